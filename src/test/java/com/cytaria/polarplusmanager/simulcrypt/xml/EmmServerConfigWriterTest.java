/*
 * Builds an EMM server configuration that holds one EMMG connection, saves it through the writer,
 * and checks that the XML text it produces keeps that EMMG's address in an ip attribute.
 */
package com.cytaria.polarplusmanager.simulcrypt.xml;

import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.Vector;

import org.junit.Test;

import com.cytaria.polarplusmanager.simulcrypt.ConnectionConfig;
import com.cytaria.polarplusmanager.simulcrypt.LogConfig;

/**
 * The EMM server file as Save writes it for a KeyCrypt (IpmuxDevice.setSimulcryptConfiguration).
 */
public class EmmServerConfigWriterTest
{
	@Test
	public void eachEmmgKeepsItsAddress() throws Exception
	{
		ConnectionConfig emmg = new ConnectionConfig();
		emmg.setAddress(InetAddress.getByName("192.0.2.10"));
		emmg.setPort(5000);
		Vector emmgs = new Vector();
		emmgs.add(emmg);
		EmmServerConfigWriter writer = new EmmServerConfigWriter(3000, 3001, 3002, null, emmgs, new LogConfig());
		writer.save();
		String xml = writer.toXmlString();
		// The whole XML text is passed as the assertion message, so a failure prints what was
		// actually written.
		assertTrue(xml, xml.contains("ip=\"192.0.2.10\""));
	}
}

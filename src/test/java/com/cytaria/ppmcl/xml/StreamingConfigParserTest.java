/*
 * Each test writes a services file under the temporary folder, wraps the given body in the root
 * element, copies the StreamingConfiguration DTD beside it, and runs StreamingConfigParser.parse
 * on it. One test checks the transponder and service entries the parser yields. The other checks
 * that a body the DTD rejects raises NetException.
 */
package com.cytaria.ppmcl.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenraro.NetException;

/**
 * The -configure services file: its entries as the command reads them, and a file that breaks
 * its DTD refused.
 */
public class StreamingConfigParserTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * REPLACE_EXISTING lets the helper run more than once per test. newFile picks a fresh name in
	 * the same folder, so the relative SYSTEM id still finds the DTD.
	 */
	private File write(String body) throws Exception
	{
		Files.copy(Paths.get("examples/ppmcl/StreamingConfiguration.dtd"), tmp.getRoot().toPath().resolve("StreamingConfiguration.dtd"),
				StandardCopyOption.REPLACE_EXISTING);
		File f = tmp.newFile();
		Files.write(f.toPath(), ("<?xml version=\"1.0\"?>\n<!DOCTYPE StreamingConfiguration SYSTEM \"StreamingConfiguration.dtd\">\n"
				+ "<StreamingConfiguration>\n" + body + "</StreamingConfiguration>\n").getBytes("ISO-8859-1"));
		return f;
	}

	@Test
	public void readsTransponderAndServices() throws Exception
	{
		StreamingConfigParser p = new StreamingConfigParser(write(
				"<TransponderConfiguration BroadcasterId=\"1\" NetworkId=\"70000\" NetworkName=\"Red\" TransponderId=\"10\"/>\n"
				+ "<ServiceConfiguration ProgramID=\"3\" Ip=\"239.1.1.1\" Port=\"5000\" SlotAssociation=\"AB\" ControlWordBiss=\"01:02:ff\"/>\n"
				+ "<ServiceConfiguration ProgramID=\"4\" Ip=\"239.1.1.2\" Port=\"5002\"/>\n").getPath());
		p.parse();
		// 70000 does not fit in 16 bits, and the expected 4464 is 70000 − 65536, its low 16 bits.
		assertEquals(4464, p.getTransponderConfig().getNetworkId());
		assertEquals("Red", p.getTransponderConfig().getNetworkName());
		assertEquals(10, p.getTransponderConfig().getTransponderId());
		ProgramEntry first = (ProgramEntry) p.getServiceConfigs().get(0);
		ProgramEntry second = (ProgramEntry) p.getServiceConfigs().get(1);
		assertEquals(3, first.getProgramId());
		assertEquals("239.1.1.1", first.getIpAddress());
		assertEquals(5000, first.getPort());
		// SlotAssociation "AB" is expected as 3, and a service without one, like the second, as 0.
		// The third control word byte, ff, reads back as the signed byte -1, and a missing
		// ControlWordBiss gives null.
		assertEquals(3, first.getSlot());
		assertEquals(-1, first.getControlWord()[2]);
		assertEquals(0, second.getSlot());
		assertNull(second.getControlWord());
	}

	@Test
	public void refusesAFileThatBreaksItsDtd() throws Exception
	{
		StreamingConfigParser p = new StreamingConfigParser(write("<ServiceConfiguration ProgramID=\"3\" Ip=\"239.1.1.1\" Port=\"5000\"/>\n").getPath());
		try
		{
			p.parse();
			fail("a services file without TransponderConfiguration was read");
		}
		catch (NetException e)
		{
			// refused
		}
	}
}

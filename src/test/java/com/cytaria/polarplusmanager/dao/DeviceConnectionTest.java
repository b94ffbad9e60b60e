package com.cytaria.polarplusmanager.dao;

import static org.junit.Assert.assertEquals;

import com.cytaria.polarcommons.albala.ModuleInfo;
import com.cytaria.polarcommons.albala.Tle3100Client;

import org.junit.Test;

import stubs.tle3100.SwitchStandIn;

/**
 * The HA switch-over through DeviceConnection against the TLE3100 switch stand-in (on the
 * client's fixed loopback ports): the cluster's reconnect finds the switch by discovery and
 * writes the default control word, then a route update sets a crosspoint that the switch takes.
 */
public class DeviceConnectionTest {

	@Test
	public void switchOverRoutesTheInputToTheOutput() throws Exception {
		System.setProperty("tle3100.broadcast", "127.0.0.1");
		SwitchStandIn avp = new SwitchStandIn("AVP1222");
		avp.start();
		try {
			ModuleInfo module = new ModuleInfo();
			module.setName("1-00042");
			// the MAC is the discovery data the licence entry would give
			DeviceConnection connection = new DeviceConnection(new Tle3100Client(new byte[] {2, 0, 0, 0, 0, 1}, module));
			connection.reconnect();
			assertEquals("127.0.0.1", connection.getAddress().getHostAddress());

			connection.setLevel(3, 1);
			connection.applySettings(); // throws unless the switch answers "OK"
			assertEquals(3, avp.getCrosspoint(1));
			assertEquals(0, avp.getCrosspoint(2));
		} finally {
			avp.stop();
			System.clearProperty("tle3100.broadcast");
		}
	}
}

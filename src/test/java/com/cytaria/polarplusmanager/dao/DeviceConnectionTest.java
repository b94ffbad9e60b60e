package com.cytaria.polarplusmanager.dao;

import static org.junit.Assert.assertEquals;

import com.cytaria.polarcommons.albala.ModuleInfo;
import com.cytaria.polarcommons.albala.Tle3100Client;
import com.cytaria.polarplusmanager.userinterface.clusters.ClusterRenderer;

import java.net.InetAddress;

import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.tle3100.SwitchStandIn;

/**
 * The HA switch-over through DeviceConnection against the TLE3100 switch stand-in (on the
 * client's fixed loopback ports): the cluster's reconnect finds the switch by discovery and
 * writes the default control word, then a route update sets a crosspoint that the switch takes.
 */
public class DeviceConnectionTest {

	private SwitchStandIn avp;

	@Before
	public void startSwitch() throws Exception {
		System.setProperty("tle3100.broadcast", "127.0.0.1");
		avp = new SwitchStandIn("AVP1222");
		avp.start();
	}

	@After
	public void stopSwitch() throws Exception {
		avp.stop();
		System.clearProperty("tle3100.broadcast");
	}

	@Test
	public void switchOverRoutesTheInputToTheOutput() throws Exception {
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
	}

	/** The switch boxes (Device Cluster, Select SDI-Switch) show a discovered switch by its name. */
	@Test
	public void switchBoxShowsTheSwitchName() throws Exception {
		byte[] mac = {2, 0, 0, 0, 0, 1};
		ModuleInfo module = (ModuleInfo) new Tle3100Client(mac).discoverModules().nextElement();
		DeviceConnection found = new DeviceConnection(new Tle3100Client(mac, module));
		JLabel shown = (JLabel) new ClusterRenderer().getListCellRendererComponent(new JList(), found, -1, true, false);
		assertEquals("AVP1222 1-00042", shown.getText());
	}

	/**
	 * Two successive IP changes as the switch settings dialog makes them (it shows the module's
	 * gateway field as the mask and its netmask field as the gateway): the second, of the address
	 * only, leaves the switch with the mask and gateway of the first.
	 */
	@Test
	public void secondAddressChangeKeepsMaskAndGateway() throws Exception {
		byte[] mac = {2, 0, 0, 0, 0, 1};
		// as the switch selection finds it
		ModuleInfo module = (ModuleInfo) new Tle3100Client(mac).discoverModules().nextElement();
		DeviceConnection connection = new DeviceConnection(new Tle3100Client(mac, module));
		InetAddress mask = InetAddress.getByName("255.255.255.0");
		InetAddress gateway = InetAddress.getByName("127.0.0.254");
		connection.setAddresses(InetAddress.getByName("127.0.0.5"), mask, gateway);
		connection.setAddresses(InetAddress.getByName("127.0.0.6"), module.getGateway(), module.getNetmask());

		connection.disconnect(); // reads the switch's settings back by discovery
		assertEquals(mask, module.getGateway());
		assertEquals(gateway, module.getNetmask());
	}
}

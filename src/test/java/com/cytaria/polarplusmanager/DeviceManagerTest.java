/*
 * Tests DeviceManager, a singleton shared by every test, through its observers and its HA module.
 * haModule uses reflection to swap in HaManager and put back the previous module, and each test
 * restores that module and its observers in finally blocks so later tests see the manager as it
 * was. The HA tests read HA.xml in the working directory, which the HA module writes. Each of them
 * refuses to run if the file already exists and deletes it afterwards.
 */
package com.cytaria.polarplusmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cytaria.polarcommons.albala.ModuleInfo;
import com.cytaria.polarcommons.albala.Tle3100Client;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.ChannelSelection;
import com.cytaria.polarplusmanager.dao.DeviceConnection;
import com.cytaria.polarplusmanager.dao.DeviceList;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.EncoderDevice;
import com.cytaria.polarplusmanager.dao.NumberedGroup;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.failover.Feed;
import com.cytaria.polarplusmanager.failover.HaManager;
import com.cytaria.polarplusmanager.notification.Notification;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Vector;

import org.junit.Test;

public class DeviceManagerTest {

	@Test
	public void observersAreToldOfGroupsAddedAndRemoved() {
		DeviceManager manager = DeviceManager.getInstance();
		final List<Integer> types = new ArrayList<>();
		Observer observer = (o, arg) -> types.add(((Notification) arg).getType());
		manager.addObserver(observer);
		// The observer is removed in finally, so a failed assertion leaves no observer on the
		// shared manager.
		try {
			RoutingTable group = new RoutingTable((byte) 7);
			manager.addGroup(group);
			assertSame(group, manager.getGroup(group.getIdentity()));
			manager.removeGroup(group.getIdentity());
			// The group is no longer known, so this removal must not notify.
			manager.removeGroup(group.getIdentity()); // unknown now: no notification

			// One notification type 1538 for the addition and one 1539 for the first removal, in
			// that order.
			assertEquals(List.of(1538, 1539), types);
		} finally {
			manager.deleteObserver(observer);
		}
	}

	/** Sets the HA module, as the program does once the licence check has passed; gives the one before. */
	private static Object haModule(Object module) throws Exception {
		// The private field is written directly, since the test sets the module without the check
		// the program runs first.
		Field field = DeviceManager.class.getDeclaredField("haModule");
		field.setAccessible(true);
		Object before = field.get(DeviceManager.getInstance());
		field.set(DeviceManager.getInstance(), module);
		return before;
	}

	private static RoutingTable group(int kind, AbstractDevice... devices) {
		// Each device gets its own new ChannelSelection.
		RoutingTable rt = new RoutingTable((byte) kind);
		for (AbstractDevice device : devices)
			rt.addEntry(device, new ChannelSelection());
		return rt;
	}

	/**
	 * A new group takes its devices out of the group they were in: the HA module drops that
	 * group. The HA module saves HA.xml in the working directory; the test removes it.
	 */
	@Test
	public void newGroupFreesItsDevicesFromTheirGroup() throws Exception {
		File saved = new File("HA.xml");
		// Stops here if the file already exists, so the finally block never deletes a file the
		// test did not create.
		assertFalse("HA.xml already in the working directory", saved.exists());
		DeviceManager manager = DeviceManager.getInstance();
		HaManager ha = HaManager.getInstance();
		Object before = haModule(ha);
		AbstractDevice first = new DvbsDevice();
		first.setAddress(InetAddress.getByName("127.0.0.1"));
		AbstractDevice second = new DvbsDevice();
		second.setAddress(InetAddress.getByName("127.0.0.2"));
		RoutingTable old = group(1, first);
		// The first device is in both groups, so creating the second group takes it out of the
		// first.
		RoutingTable mixed = group(2, first, second);
		try {
			manager.createGroup(old);
			manager.createGroup(mixed);
			List groups = Collections.list(ha.getGroups());
			// The HA module now holds only the kind 2 group; the kind 1 group was dropped.
			assertEquals(1, groups.size());
			assertEquals(2, ((Feed) groups.get(0)).getType());
		} finally {
			// Both HA groups are removed by kind, even though only one is expected to remain, so a
			// failure part way through leaves none behind.
			ha.removeGroup((byte) 1);
			ha.removeGroup((byte) 2);
			manager.removeGroup(old.getIdentity());
			manager.removeGroup(mixed.getIdentity());
			haModule(before);
			saved.delete();
		}
	}

	/**
	 * An automatic cluster of two encoders (group kind 2, its id the delay in seconds) is created
	 * and started with its delay, and a new delay is kept as well: HA.xml holds AutomaticMode/Delay.
	 */
	@Test
	public void automaticClusterKeepsItsDelay() throws Exception {
		File saved = new File("HA.xml");
		assertFalse("HA.xml already in the working directory", saved.exists());
		DeviceManager manager = DeviceManager.getInstance();
		HaManager ha = HaManager.getInstance();
		Object before = haModule(ha);
		EncoderDevice main = new EncoderDevice();
		EncoderDevice reserve = new EncoderDevice();
		DeviceList cluster = new DeviceList();
		try {
			int n = 1;
			for (EncoderDevice encoder : List.of(main, reserve)) { // createEncoder up to the licence's device count
				encoder.setAddress(InetAddress.getByName("127.0.0." + n));
				encoder.setSocketAddress(new InetSocketAddress("239.255.25." + n, 5000 + n++));
				// The category the HA module returns is kept on the device so finally can remove
				// the encoder.
				encoder.setCategory(ha.createEncoder(encoder.getDisplayName(), encoder.getAddress(),
						encoder.getDeviceName(), encoder.getSocketAddress()));
			}
			ModuleInfo found = new ModuleInfo();
			found.setName("1-00042");
			DeviceConnection sdi = new DeviceConnection(new Tle3100Client(new byte[] {2, 0, 0, 0, 0, 1}, found));
			// The main encoder maps to index 3 and the reserve encoder to slot 1 on the same
			// connection.
			sdi.setIndexTable(new Hashtable(Map.of(main, 3)));
			sdi.setSlotTable(new Hashtable(Map.of(reserve, 1)));
			cluster.setName("auto");
			cluster.setItems(new Vector(List.of(main)));
			cluster.setMappedItems(new Vector(List.of(reserve)));
			cluster.putAddress(main, new InetSocketAddress("127.0.0.1", 6001));
			cluster.setSettings(sdi);
			// Group id 2 is the delay, so HA.xml must then hold a Delay of 2.
			cluster.setGroup(new NumberedGroup((short) 2));

			manager.createClusterVariant(cluster);
			// Whitespace is stripped so the checks do not depend on how the XML is indented.
			String xml = Files.readString(saved.toPath()).replaceAll("\\s", "");
			assertTrue(xml, xml.contains("<Status>UP</Status>"));
			assertTrue(xml, xml.contains("<AutomaticMode><Delay>2</Delay></AutomaticMode>"));

			// A new group id of 5 must replace the saved delay with 5.
			manager.setWorkingMode(cluster, new NumberedGroup((short) 5));
			xml = Files.readString(saved.toPath()).replaceAll("\\s", "");
			assertTrue(xml, xml.contains("<AutomaticMode><Delay>5</Delay></AutomaticMode>"));
		} finally {
			// The cluster and both encoders are removed even when an assertion failed, then the
			// module is restored and the file deleted.
			manager.removeClusters(new Vector(List.of(cluster)));
			ha.removeEncoder(main.getCategory());
			ha.removeEncoder(reserve.getCategory());
			haModule(before);
			saved.delete();
		}
	}
}

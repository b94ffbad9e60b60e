package com.cytaria.polarplusmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cytaria.polarcommons.albala.ModuleInfo;
import com.cytaria.polarcommons.albala.Tle3100Client;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.Asw3000Device;
import com.cytaria.polarplusmanager.dao.ChannelSelection;
import com.cytaria.polarplusmanager.dao.ClusterDevice;
import com.cytaria.polarplusmanager.dao.DeviceConnection;
import com.cytaria.polarplusmanager.dao.DeviceList;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.EncoderDevice;
import com.cytaria.polarplusmanager.dao.NoneType;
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
		try {
			RoutingTable group = new RoutingTable((byte) 7);
			manager.addGroup(group);
			assertSame(group, manager.getGroup(group.getIdentity()));
			manager.removeGroup(group.getIdentity());
			manager.removeGroup(group.getIdentity()); // unknown now: no notification

			assertEquals(List.of(1538, 1539), types);
		} finally {
			manager.deleteObserver(observer);
		}
	}

	/** Sets the HA module, as the program does once the licence check has passed; gives the one before. */
	private static Object haModule(Object module) throws Exception {
		Field field = DeviceManager.class.getDeclaredField("haModule");
		field.setAccessible(true);
		Object before = field.get(DeviceManager.getInstance());
		field.set(DeviceManager.getInstance(), module);
		return before;
	}

	private static RoutingTable group(int kind, AbstractDevice... devices) {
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
		assertFalse("HA.xml already in the working directory", saved.exists());
		DeviceManager manager = DeviceManager.getInstance();
		HaManager ha = HaManager.getInstance();
		Object before = haModule(ha);
		AbstractDevice first = new DvbsDevice();
		first.setAddress(InetAddress.getByName("127.0.0.1"));
		AbstractDevice second = new DvbsDevice();
		second.setAddress(InetAddress.getByName("127.0.0.2"));
		RoutingTable old = group(1, first);
		RoutingTable mixed = group(2, first, second);
		try {
			manager.createGroup(old);
			manager.createGroup(mixed);
			List groups = Collections.list(ha.getGroups());
			assertEquals(1, groups.size());
			assertEquals(2, ((Feed) groups.get(0)).getType());
		} finally {
			ha.removeGroup((byte) 1);
			ha.removeGroup((byte) 2);
			manager.removeGroup(old.getIdentity());
			manager.removeGroup(mixed.getIdentity());
			haModule(before);
			saved.delete();
		}
	}

	/**
	 * A cluster of two groups keeps both groups. Each group is held twice, as the program holds
	 * it: the wizard's copy (version 0) and the HA module's announced copy (its switch id, here 7),
	 * which the cluster dialog offers.
	 */
	@Test
	public void clusterOfTwoGroupsKeepsBothGroups() throws Exception {
		File saved = new File("HA.xml");
		assertFalse("HA.xml already in the working directory", saved.exists());
		DeviceManager manager = DeviceManager.getInstance();
		HaManager ha = HaManager.getInstance();
		Object before = haModule(ha);
		Field switchId = HaManager.class.getDeclaredField("switchId");
		switchId.setAccessible(true);
		switchId.set(ha, 7L);
		AbstractDevice first = new DvbsDevice();
		first.setAddress(InetAddress.getByName("127.0.0.1"));
		AbstractDevice second = new DvbsDevice();
		second.setAddress(InetAddress.getByName("127.0.0.2"));
		List<RoutingTable> groups = List.of(group(1, first), group(2, second), group(1, first), group(2, second));
		ClusterDevice cluster = new ClusterDevice();
		try {
			manager.createGroup(groups.get(0));
			manager.createGroup(groups.get(1));
			groups.get(2).setVersion(7);
			groups.get(3).setVersion(7);
			manager.addGroup(groups.get(2));
			manager.addGroup(groups.get(3));
			ModuleInfo found = new ModuleInfo();
			found.setName("1-00042");
			cluster.setName("manual");
			cluster.setTime(7); // as createCluster stamps it, so that it can be removed after a failure too
			cluster.setPrimary(groups.get(2));
			cluster.setSecondary(groups.get(3));
			cluster.setSettings(new Asw3000Device(new Tle3100Client(new byte[] {2, 0, 0, 0, 0, 1}, found)));
			cluster.setWorkingMode(new NoneType());

			manager.createCluster(cluster);
			assertEquals(2, Collections.list(ha.getGroups()).size());
		} finally {
			Thread.sleep(200); // the started cluster's synchronizer sets itself up before it can stop
			manager.removeClusters(new Vector(List.of(cluster)));
			ha.removeGroup((byte) 1);
			ha.removeGroup((byte) 2);
			for (RoutingTable rt : groups)
				manager.removeGroup(rt.getIdentity());
			switchId.set(ha, 0L);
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
				encoder.setCategory(ha.createEncoder(encoder.getDisplayName(), encoder.getAddress(),
						encoder.getDeviceName(), encoder.getSocketAddress()));
			}
			ModuleInfo found = new ModuleInfo();
			found.setName("1-00042");
			DeviceConnection sdi = new DeviceConnection(new Tle3100Client(new byte[] {2, 0, 0, 0, 0, 1}, found));
			sdi.setIndexTable(new Hashtable(Map.of(main, 3)));
			sdi.setSlotTable(new Hashtable(Map.of(reserve, 1)));
			cluster.setName("auto");
			cluster.setItems(new Vector(List.of(main)));
			cluster.setMappedItems(new Vector(List.of(reserve)));
			cluster.putAddress(main, new InetSocketAddress("127.0.0.1", 6001));
			cluster.setSettings(sdi);
			cluster.setGroup(new NumberedGroup((short) 2));

			manager.createClusterVariant(cluster);
			String xml = Files.readString(saved.toPath()).replaceAll("\\s", "");
			assertTrue(xml, xml.contains("<Status>UP</Status>"));
			assertTrue(xml, xml.contains("<AutomaticMode><Delay>2</Delay></AutomaticMode>"));

			manager.setWorkingMode(cluster, new NumberedGroup((short) 5));
			xml = Files.readString(saved.toPath()).replaceAll("\\s", "");
			assertTrue(xml, xml.contains("<AutomaticMode><Delay>5</Delay></AutomaticMode>"));
		} finally {
			manager.removeClusters(new Vector(List.of(cluster)));
			ha.removeEncoder(main.getCategory());
			ha.removeEncoder(reserve.getCategory());
			haModule(before);
			saved.delete();
		}
	}
}

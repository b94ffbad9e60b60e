package com.cytaria.polarplusmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.notification.Notification;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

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
}

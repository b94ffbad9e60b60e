/*
 * Registers an observer on a ServiceInfo that records the type of each Notification it receives,
 * then calls setters and compares the recorded types in order.
 */
package com.cytaria.polarplusmanager.dao;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.Test;

import com.cytaria.polarplusmanager.notification.Notification;

public class ServiceInfoTest {

	private static List<Integer> observe(ServiceInfo info) {
		final List<Integer> types = new ArrayList<Integer>();
		info.addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				types.add(((Notification) arg).getType());
			}
		});
		return types;
	}

	/** Each real change reaches the observer with its own code; a repeated value sends nothing. */
	@Test
	public void changesReachObserverOnce() {
		ServiceInfo info = new ServiceInfo((byte) 1);
		List<Integer> types = observe(info);

		info.setName("North");
		info.setName("North");
		info.setIndex(3);
		info.setTime(42L);
		info.setGroup(new NumberedGroup((short) 7));
		// A second group built with the same number counts as the same value, so only the first
		// setGroup notifies.
		info.setGroup(new NumberedGroup((short) 7));

		assertEquals(java.util.Arrays.asList(1280, 1281, 1282, 1283), types);
	}

	/** Mode changes are silent, and a null name always notifies. */
	@Test
	public void modeIsSilentAndNullNameNotifies() {
		ServiceInfo info = new ServiceInfo((byte) 1);
		List<Integer> types = observe(info);

		info.setMode((byte) 2);
		// Both null calls report 1280, the code setName gave for North above, and the name then
		// reads as the empty string.
		info.setName(null);
		info.setName(null);

		assertEquals(java.util.Arrays.asList(1280, 1280), types);
		assertEquals("", info.getName());
	}
}

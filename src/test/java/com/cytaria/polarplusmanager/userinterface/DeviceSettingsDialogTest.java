package com.cytaria.polarplusmanager.userinterface;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.net.InetAddress;

import org.junit.Assume;
import org.junit.Test;

import com.cytaria.polarplusmanager.dao.DeviceId;

import zenraro.application.user.AddressConfig;

/**
 * The secondary unit's device settings dialog; it needs a display.
 */
public class DeviceSettingsDialogTest {

	/** Closing the dialog by its window frame gives no device, as Cancel does. */
	@Test
	public void closingByTheFrameGivesNoDevice() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MainWindowActionsTest.writeSettings();
		AddressConfig config = new AddressConfig();
		config.setName("unit");
		config.addAddressPair("192.168.1.10", "255.255.255.0");
		config.setServerAddress(InetAddress.getByName("192.168.1.1"));
		DeviceSettingsDialog dialog = new DeviceSettingsDialog(null, config, new DeviceId((byte) 32, false, false), 101);
		try {
			assertNotNull(dialog.getDevice());
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			assertNull(dialog.getDevice());
		} finally {
			dialog.dispose();
		}
	}
}

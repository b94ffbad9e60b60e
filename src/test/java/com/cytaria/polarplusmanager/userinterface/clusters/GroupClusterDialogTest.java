package com.cytaria.polarplusmanager.userinterface.clusters;

import static org.junit.Assert.assertNull;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;

import org.junit.Assume;
import org.junit.Test;

import com.cytaria.polarplusmanager.userinterface.MainWindowActionsTest;

/**
 * The group cluster dialog; it needs a display.
 */
public class GroupClusterDialogTest {

	/** Closing the create dialog by its window frame gives no cluster, as Cancel does. */
	@Test
	public void closingByTheFrameGivesNoCluster() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MainWindowActionsTest.writeSettings();
		// the switch discovery of the dialog stays on this machine
		System.setProperty("tle3100.broadcast", "127.0.0.1");
		GroupClusterDialog dialog = new GroupClusterDialog(null);
		try {
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			assertNull(dialog.getCluster());
		} finally {
			dialog.dispose();
			System.clearProperty("tle3100.broadcast");
		}
	}
}

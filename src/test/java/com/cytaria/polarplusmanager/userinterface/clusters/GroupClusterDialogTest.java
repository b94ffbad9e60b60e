package com.cytaria.polarplusmanager.userinterface.clusters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;

import javax.swing.JTextField;

import org.junit.Assume;
import org.junit.Test;

import com.cytaria.polarplusmanager.dao.ClusterDevice;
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

	/** With no free group and no switch found, the view dialog still loads, sizes and locks itself. */
	@Test
	public void emptyListsStillLoadTheDialog() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MainWindowActionsTest.writeSettings();
		System.setProperty("tle3100.broadcast", "127.0.0.1");
		GroupClusterDialog dialog = new GroupClusterDialog(null, new ClusterDevice(), 102);
		try {
			assertTrue(dialog.getWidth() > 0);
			Field name = GroupClusterDialog.class.getDeclaredField("clusterNameField");
			name.setAccessible(true);
			assertFalse(((JTextField) name.get(dialog)).isEditable());
		} finally {
			dialog.dispose();
			System.clearProperty("tle3100.broadcast");
		}
	}
}

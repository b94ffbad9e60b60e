/*
 * Builds one input whose table cache holds a PAT and one program with PMT PID 0x100, then opens
 * the program picker on that input. A program must be preselected while the dialog is open, and
 * that selection must be cleared once the window is closed by its frame.
 */
package com.cytaria.polarplusmanager.userinterface.vegamux;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.util.Vector;

import org.junit.Assume;
import org.junit.Test;

import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.userinterface.MainWindowActionsTest;

import zenraro.tables.PatTable;

/**
 * The dialog that picks a program of an input; it needs a display.
 */
public class AddProgramDialogTest {

	/** Closing the dialog by its window frame gives no program, as Cancel does. */
	@Test
	public void closingByTheFrameGivesNoProgram() throws Exception {
		// Assume makes the test count as skipped rather than failed on a headless JVM.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MainWindowActionsTest.writeSettings();
		ServiceTableCache cache = new ServiceTableCache();
		cache.addTable(new PatTable((short) 1));
		Multiplex program = new Multiplex((short) 1);
		program.setPmtPid((short) 0x100);
		// With one program in the cache the dialog has something to preselect, which is what the
		// non-null check below depends on.
		cache.addService(program, null);
		Vector inputs = new Vector();
		EntryList input = new EntryList(cache);
		input.addEntry(new AddressRange(InetAddress.getByName("239.1.0.1"), 5000));
		inputs.add(input);
		// The dialog takes an enumeration of inputs, so the vector's elements() is passed.
		AddProgramDialog dialog = new AddProgramDialog(null, inputs.elements());
		try {
			assertNotNull(dialog.getSelectedProgram());
			// Dispatching WINDOW_CLOSING runs the dialog's close handling right away on this
			// thread, with no click on a button.
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			assertNull(dialog.getSelectedProgram());
		} finally {
			dialog.dispose();
		}
	}
}

/*
 * When the window is closing, sets the owning scan dialog's openDialog field to null and does
 * nothing else with the window or event.
 */
package com.cytaria.polarplusmanager.userinterface.vegamux;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter {
	private final ScanDialog owner;

	WindowCloseHandler(ScanDialog dialog) {super(); this.owner = dialog;}

	@Override
	public final void windowClosing(WindowEvent event) {this.owner.openDialog = null;}
}

/*
 * Swing panel that only sets a BorderLayout, swallowing any exception raised while doing so.
 */
package com.cytaria.polarplusmanager.userinterface.groups;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public final class LayoutPanel extends JPanel {

	public LayoutPanel() {
		super();
		try {
			initLayout();
		} catch (Exception ex) {}
	}

	private void initLayout() {
		setLayout(new BorderLayout());
	}
}

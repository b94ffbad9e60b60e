/*
 * Base panel contract: subclasses check their input, commit it, and handle enabling, reading the
 * protected mode byte.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import javax.swing.JPanel;

public abstract class AbstractFieldPanel extends JPanel {
	public abstract boolean isInputValid();
	public abstract void commitValue();
	@Override
	public abstract void setEnabled(boolean state);
	protected byte mode;
	
	public AbstractFieldPanel(byte mode) {
		this.mode = mode;
	}
}

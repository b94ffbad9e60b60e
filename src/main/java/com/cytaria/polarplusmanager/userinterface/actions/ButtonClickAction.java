/*
 * Action that programmatically clicks the JButton that fired the event; any other event source
 * fails the cast.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

public final class ButtonClickAction extends AbstractAction {
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		JButton button = (JButton) actionEvent.getSource();
		button.doClick();
	}
}

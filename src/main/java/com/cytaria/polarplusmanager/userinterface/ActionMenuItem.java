package com.cytaria.polarplusmanager.userinterface;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * A menu item run by an action from ActionFactory: it takes the action's name, icon, tooltip and
 * enabled state, and follows later changes to them.
 */
public class ActionMenuItem extends JMenuItem {

	public ActionMenuItem(Action action) {
		super(action);
	}
}

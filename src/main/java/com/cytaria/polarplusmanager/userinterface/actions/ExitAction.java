/*
 * The label is read from the theme bundle's "Exit" entry. Triggering the action hands off to the
 * application's exit routine.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.event.ActionEvent;

/**
 * Close the application.
 */
public final class ExitAction extends BaseManagerAction
{
	/**
	 * Default constructor.
	 */
	public ExitAction()
	{
		super(ThemeManager.getInstance().getBundle().getString("Exit"));
		// The char literal ':' widens to the int 58, so that is the identifier.
		actionId = Integer.valueOf((int)':');
	}

	/**
	 * Called after the action is triggered.
	 */
	public void actionPerformed(ActionEvent e)
	{
		PolarPlusManagerApplication.getInstance().exit();
	}
}

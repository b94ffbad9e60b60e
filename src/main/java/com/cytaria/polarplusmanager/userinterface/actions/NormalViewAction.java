package com.cytaria.polarplusmanager.userinterface.actions;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

/**
 * The Class NormalViewAction.
 * 
 */
public final class NormalViewAction extends BaseManagerAction
{
	
	/**
	 * The Constructor.
	 */
	public NormalViewAction()
	{
		super("Normal View", UiConstants.normalViewIcon);
		actionId = 178;
	}

	/**
	 * The main action performed when the menu option is selected.
	 */
	public final void actionPerformed(ActionEvent actionEvent)
	{
		Object actionSource = actionEvent.getSource();
		// A selectable menu item also fires when it is deselected, and that event is ignored.
		// Sources other than menu items always switch the view.
		if(actionSource instanceof JMenuItem)
		{
			/* only act when the menu item is selected */
			if(!((JMenuItem)actionSource).isSelected())
			{
				return;
			}
		}
		DeviceManager.getInstance().getMainWindow().disableViews();
	}
}

package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.ServiceBrowserPanel;

import java.awt.event.ActionEvent;

/**
 * The Class SaveEncapsulationInfoAction.
 * 
 */
public final class SaveEncapsulationInfoAction extends BaseManagerAction
{

	/**
	 * The Constructor.
	 */
	public SaveEncapsulationInfoAction()
	{
		super("Save Encapsulation Info", ThemeManager.saveIcon);
		actionId = 133;
	}

	/**
	 * The main action that is performed when the menu option is selected.
	 */
	public final void actionPerformed(ActionEvent actionEvent)
	{
		// The returned instance is not used.
		DeviceManager.getInstance();
		// A static call with no device or selection passed, so what is saved is decided inside
		// ServiceBrowserPanel.
		ServiceBrowserPanel.saveStreamingConfig();
	}
}

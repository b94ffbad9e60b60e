package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.ServiceBrowserPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.event.ActionEvent;

/**
 * This action is used to save the output configuration.
 */
public final class SaveOutputConfigurationAction extends BaseManagerAction {

	/**
	 * Default constructor
	 */
	public SaveOutputConfigurationAction() {
		super("Save Output Configuration", ThemeManager.SAVE_ICON);
		actionId = 132;
	}

	/**
	 * Action to save the output configuration.
	 *
	 * @param e
	 *            Action event.
	 */
	public void actionPerformed(ActionEvent e) {
		DeviceManager.getInstance();
		// Saves the same streaming configuration as the transcoding save action; the getInstance
		// result is not used.
		ServiceBrowserPanel.saveStreamingConfig();
	}
}

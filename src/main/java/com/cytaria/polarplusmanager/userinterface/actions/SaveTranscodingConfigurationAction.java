package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.ServiceBrowserPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.event.ActionEvent;

/**
 * This action is used to save the transcoding configuration.
 */
public final class SaveTranscodingConfigurationAction extends BaseManagerAction {

	/**
   * Default constructor
   */
	public SaveTranscodingConfigurationAction() {
		super("Save Transcoding Configuration", ThemeManager.SAVE_ICON);
		actionId = 137;
	}

	/**
   * Action to save the Transcoding configuration.
   *
   * @param e
   *            Action event.
   */
	public void actionPerformed(ActionEvent e) {
		DeviceManager.getInstance();
		// Saves the same streaming configuration as the output save action; the getInstance result
		// is not used.
		ServiceBrowserPanel.saveStreamingConfig();
	}
}

/*
 * Menu action that asks a yes/no question and, on yes, replaces the device manager's system
 * settings with SystemSettings.loadDefault(). It then tells the user that a restart is needed
 * before the settings take effect.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.SystemSettings;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Loads the default configuration.
 */
final public class DefaultConfigAction extends BaseManagerAction
{
    public DefaultConfigAction()
    {
        super("Default Config.");
        actionId = 35;
    }

    public final void actionPerformed(final ActionEvent e)
    {
        // The dialog returns the index of the chosen entry in yesNoOptions, or CLOSED_OPTION (-1)
        // when the window is closed. The first entry is the default.
        final int opt = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Do you want to load default configuration?", "Default Configuration", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
                                                     UiConstants.yesNoOptions, UiConstants.yesNoOptions[0]);

        // YES_OPTION is 0, so only the first yesNoOptions entry loads the defaults. Closing the
        // dialog or picking any other entry does nothing.
        if (opt == JOptionPane.YES_OPTION)
        {
            // load default config.
            DeviceManager.getInstance().setSystemSettings(SystemSettings.loadDefault());

            // And inform that a restart is needed
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "The application must be restarted to apply the changes.", "Apply changes", JOptionPane.DEFAULT_OPTION,
                                         JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }
    }
}

package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

/**
 * Saves the log.
 */
final public class SaveLogAction extends BaseManagerAction
{
    public SaveLogAction()
    {
        super("Save Log as ...");
        actionId = 88;
    }

    /**
     * Delegates to the main window's log panel, whose clearData asks a file and saves the log
     * there. Nothing is caught here.
     */
    public final void actionPerformed(final ActionEvent e)
    {
        DeviceManager.getInstance().getMainWindow().contentPanel.clearData();
    }
}

/*
 * Menu action that turns device index 19 on the main window on or off, depending on whether its
 * menu item is checked.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

/**
 * Sets the MUX-ASI Mode.
 */
final public class MuxAsiAction extends BaseManagerAction
{
    public MuxAsiAction()
    {
        super("MUX-ASI");
        actionId = 300;
    }

    public final void actionPerformed(final ActionEvent e)
    {
        // The event source is cast to JMenuItem, so any other source throws ClassCastException.
        final JMenuItem jmi = (JMenuItem) e.getSource();

        // A checked item sets index 19, and an unchecked one clears the same index.
        if (jmi.isSelected())
        {
            DeviceManager.getInstance().getMainWindow().setDeviceIndex(19);
        }
        else
        {
            DeviceManager.getInstance().getMainWindow().clearDeviceIndex(19);
        }
    }
}

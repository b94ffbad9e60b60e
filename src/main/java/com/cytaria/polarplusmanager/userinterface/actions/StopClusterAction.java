/*
 * Stops the clusters selected in the main window's haPanel by passing the whole selection to
 * DeviceManager.stopClusters. It warns when nothing is selected.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Stops a Cluster.
 */
final public class StopClusterAction extends BaseManagerAction
{
    public StopClusterAction()
    {
        super("Stop Cluster");
        actionId = 75;
    }

    public final void actionPerformed(final ActionEvent e)
    {
        // The try block also covers the selection lookup, so an exception from either call ends in
        // the same error dialog showing its message.
        try
        {
            final Vector adl = DeviceManager.getInstance().getMainWindow().haPanel.getSelectedObjects();

            // Only a null selection triggers the warning. An empty list is passed to stopClusters
            // as it is.
            if (adl == null)
            {
                JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Please, select at least one Cluster to stop.", "Stop Cluster", JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                return;
            }

            // And send to DeviceManager to stop it!!
            DeviceManager.getInstance().stopClusters(adl);
        }
        catch (Exception ex)
        {
            // The message shown is the exception's own, under the Stop Cluster title.
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Stop Cluster", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
                    UiConstants.okOptions[0]);
        }
    }
}

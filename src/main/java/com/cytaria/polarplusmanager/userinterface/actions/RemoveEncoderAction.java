/*
 * Lets the user pick encoders in an encoder selection dialog, then deletes them through
 * DeviceManager and shows any failure in an error dialog.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.clusters.EncoderSelectDialog;

public final class RemoveEncoderAction extends BaseManagerAction {
    public RemoveEncoderAction() {
        super("Remove Encoder");
        actionId = 72;
    }

    public final void actionPerformed(ActionEvent e) {
        EncoderSelectDialog dialog = new EncoderSelectDialog(DeviceManager.getInstance().getMainWindow(), 103);
        dialog.setVisible(true);
        // The selection is read after setVisible returns; a null result means nothing is deleted.
        Vector vector = dialog.getSelectedEncoders();
        if (vector != null) {
            try {
                DeviceManager.getInstance();
                // Any exception from the deletion, not only network ones, is caught and its
                // message is shown.
                DeviceManager.deleteItems(vector);
            } catch (Exception ex) {
                JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Remove Encoder", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            }
        }
    }
}

/*
 * Shows an encoder selection dialog and then opens an EncoderDialog for the first chosen encoder;
 * both dialogs are created with the main window and 102. getSelectedEncoders is read right after
 * setVisible(true) returns, and a null result opens nothing.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.dao.EncoderDevice;
import com.cytaria.polarplusmanager.userinterface.clusters.EncoderDialog;
import com.cytaria.polarplusmanager.userinterface.clusters.EncoderSelectDialog;

import java.awt.event.ActionEvent;
import java.util.Vector;

public final class ViewEncoderAction extends BaseManagerAction
{
  public ViewEncoderAction()
  {
    super("View Encoder");
    this.actionId = 77;
  }

  public final void actionPerformed(ActionEvent e) {
    EncoderSelectDialog selectEncoder = new EncoderSelectDialog(DeviceManager.getInstance().getMainWindow(), 102);

    selectEncoder.setVisible(true);

    Vector encoders = selectEncoder.getSelectedEncoders();
    if (encoders != null) {
      // Only the first selected encoder is shown, and any further selections are ignored.
      EncoderDevice encoder = (EncoderDevice)encoders.firstElement();

      EncoderDialog encoderDialog = new EncoderDialog(DeviceManager.getInstance().getMainWindow(), encoder, 102);

      encoderDialog.setVisible(true);
    }
  }
}

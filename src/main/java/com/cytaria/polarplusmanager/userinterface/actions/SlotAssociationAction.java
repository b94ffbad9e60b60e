/*
 * Base action that sets the slot association of each selected, stopped service of the current
 * device. Each selected row must be in state 0 or 1; other rows are reported as not stopped. Rows
 * are reduced to their ServiceConfig, either directly or through an OrionReceiverService's
 * settings, and applyAssociation combines that service's slot with associationMode. Problems are
 * gathered into one message, which is shown after the whole selection has been processed.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.RowItem;
import zenraro.application.user.ServiceConfig;
import zenraro.application.user.orionrcv.OrionReceiverService;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public abstract class SlotAssociationAction extends BaseManagerAction
{
  /**
   * Only the value 2 is tested in slots 1 to 3; any other value selects the alternative branch.
   */
  protected byte associationMode;

  public SlotAssociationAction(String name, Icon icon)
  {
    super(name, icon);
  }

  // Derives the new association from the current one (the slot) and the requested mode
  private void applyAssociation(ServiceConfig service) throws Exception {
    // Example: slot 1 with associationMode 2 becomes 3, otherwise 0. Slot 2 gives 0 or 3, and slot
    // 3 gives 1 or 2. Slot 0 takes associationMode as is, and other slots are left unchanged.
    switch (service.getSlot())
    {
    case 1:
      if (this.associationMode == 2)
        service.setAssociation((byte)3);
      else {
        service.setAssociation((byte)0);
      }
      break;
    case 2:
      if (this.associationMode == 2)
        service.setAssociation((byte)0);
      else {
        service.setAssociation((byte)3);
      }
      break;
    case 3:
      if (this.associationMode == 2)
        service.setAssociation((byte)1);
      else
        service.setAssociation((byte)2);
      break;
    case 0:
      service.setAssociation(this.associationMode);
    }
  }

  public void actionPerformed(ActionEvent ev)
  {
    if (DeviceManager.getInstance().getCurrentDevice() == null)
    {
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any device configured.", "Slot Association", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

      return;
    }

    LinkedList selection = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedItems();
    if (selection == null)
    {
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "You must select a Service", "Slot Association", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

      return;
    }

    RowItem item = null;
    int i = 0;
    boolean error = false;
    // cues starts with a header and gains one " * description - reason" line per failing row; for
    // example, two stopped rows and one running row produce a single line.
    String cues = "Error managing the slot association of the streamings: ";
    for (i = 0; i < selection.size(); i++) {
      try {
        item = (RowItem)selection.get(i);
        if ((item.getState() != 1) && (item.getState() != 0)) {
          error = true;
          cues = cues + "\n * " + item.getDescription() + " - is not STOPPED.";
        }
        else
        {
          ServiceConfig service = null;
          if ((item instanceof ServiceConfig)) {
            service = (ServiceConfig)item;
          }
          else if ((item instanceof OrionReceiverService)) {
            service = ((OrionReceiverService)item).getSettings();
          }
          applyAssociation(service);
          // A row in state 1 is enabled again after its association changes; a row in state 0 is
          // left as it is.
          if (item.getState() == 1) {
            item.setEnabled(true);
          }

          DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.toggleItem(item);

          DeviceManager.getInstance().getMainWindow().showStatus("Slot Association");

          LOGGER.info("Slot Association");
        }
        item = null;
      }
      catch (Exception e) {
        // A failure on one row is recorded, and the loop goes on with the next row, so the other
        // rows still get their association.
        error = true;
        LOGGER.error("Error managing the slot association of the streamings : " + e.toString());

        cues = cues + "\n * " + item.getDescription() + " - General Error.";
      }

    }

    // The error dialog appears once, and only when at least one row was not stopped or failed.
    if (error)
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), cues, "Slot Association", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
  }
}

package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.SlotInfoDialog;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;

/**
 * "Get Slot Information"
 */
public final class GetSlotInfoAction
  extends BaseManagerAction

{

  //~ Constructors -------------------------------------------------------------

  /**
   * Creates a new GetSlotInfoAction object.
   */
  public GetSlotInfoAction(){
    super("Get Slot Information", UiConstants.camInfoIcon);
    actionId = 16;
  }

  //~ Methods ------------------------------------------------------------------

  /**
   * Shows the slot information dialog.
   *
   * @param evt the triggering event
   */
  public final void actionPerformed(ActionEvent evt){
    SlotInfoDialog slotInfoDialog;

    // A new dialog owned by the main frame is built on each call. No current-device check is made
    // before showing it.
    slotInfoDialog = new SlotInfoDialog(DeviceManager.getInstance().getMainWindow());
    slotInfoDialog.showDialog();
  }
}

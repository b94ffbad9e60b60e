package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

/**
 * "Delete Output".
 */
public final class DeleteOutputAction
  extends DeleteServiceAction

{

  //~ Constructors -------------------------------------------------------------

  /**
   * Creates a new DeleteOutputAction object.
   */
  public DeleteOutputAction(){
    // The delete logic comes from DeleteServiceAction; only the label, delete icon and id 209
    // change.
    super("Delete Output", ThemeManager.deleteIcon);
    actionId = 209;
  }
}

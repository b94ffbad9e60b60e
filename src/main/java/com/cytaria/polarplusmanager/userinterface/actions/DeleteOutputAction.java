/*
 * Keeps DeleteAllInputsAction's behaviour and changes only the label to "Delete Output", the icon
 * to the delete icon and the action id to 209.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

/**
 * "Delete Output".
 */
public final class DeleteOutputAction
  extends DeleteAllInputsAction

{

  //~ Constructors -------------------------------------------------------------

  /**
   * Creates a new DeleteOutputAction object.
   */
  public DeleteOutputAction(){
    super("Delete Output", ThemeManager.deleteIcon);
    actionId = 209;
  }
}

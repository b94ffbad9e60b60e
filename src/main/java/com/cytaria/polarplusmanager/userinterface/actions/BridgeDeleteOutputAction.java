/*
 * Defines the Delete Output action, which inherits the delete-all-inputs behaviour but has its own
 * label, icon and action id 41.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

/**
 * Delete Output manager action
 */
public final class BridgeDeleteOutputAction extends DeleteAllInputsAction
{
   public BridgeDeleteOutputAction()
   {
      super("Delete Output", ThemeManager.deleteOutputIcon);
      actionId = 41;
   }

}

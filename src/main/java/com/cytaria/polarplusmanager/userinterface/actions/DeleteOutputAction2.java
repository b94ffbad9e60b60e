/*
 * Reuses the behaviour of DeleteAllInputsAction under its own label, the delete-output icon and
 * action id 41.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

/**
 * Delete Output manager action
 */
public final class DeleteOutputAction2 extends DeleteAllInputsAction
{
   public DeleteOutputAction2()
   {
      super("Delete Output", ThemeManager.deleteOutputIcon);
      actionId = 41;
   }

}

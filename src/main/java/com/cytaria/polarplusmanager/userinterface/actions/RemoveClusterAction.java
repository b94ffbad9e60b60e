/*
 * Passes the objects selected in the main window's HA panel to DeviceManager.updateAdapters and
 * shows a warning when the panel reports no selection.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Remove a cluster from the list manager action
 */
public final class RemoveClusterAction extends BaseManagerAction
{

   public RemoveClusterAction()
   {
      super("Remove Cluster");
      actionId = 71;
   }

   @Override
public final void actionPerformed(ActionEvent aEvt)
   {
      Vector selectedItems;

      try
      {
         selectedItems = DeviceManager.getInstance().getMainWindow().haPanel.getSelectedObjects();

         // Only a null result counts as no selection; a non-null vector, even an empty one, is
         // passed on unchanged.
         if (selectedItems != null)
            DeviceManager.getInstance().updateAdapters(selectedItems);
         else
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
               "Please, select at least one Cluster to remove.", "Remove Cluster", JOptionPane.DEFAULT_OPTION,
               JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

      }
      catch (Exception e)
      {
         // Any exception from reading the selection or from the update is shown with its own
         // message.
         JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e.getMessage(), "Remove Cluster",
            JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
            UiConstants.okOptions[0]);
      }
   }
}

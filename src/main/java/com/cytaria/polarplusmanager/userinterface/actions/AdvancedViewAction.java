/*
 * Enables the main window's views when this action fires, with a check on the selection state of a
 * menu item.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

public final class AdvancedViewAction extends BaseManagerAction
{
  public AdvancedViewAction()
  {
    super("Advanced View", UiConstants.advancedViewIcon);

    this.actionId = 163;
  }

  public final void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();

    // Fired from a JMenuItem such as a check item, views are enabled only when the item is now
    // selected; from any other source they are enabled every time.
    if (!(source instanceof JMenuItem) || (((JMenuItem)source).isSelected()))
      DeviceManager.getInstance().getMainWindow().enableViews();
  }
}

package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

/**
 * Sets the label, the createStrmItemIcon icon and id 26, and inherits all of its handling from
 * ServiceAction.
 */
public final class EncapsulateServicesAction extends ServiceAction
{
  public EncapsulateServicesAction()
  {
    super("Encapsulate Selected Services", UiConstants.createStrmItemIcon);
    this.actionId = 26;
  }
}

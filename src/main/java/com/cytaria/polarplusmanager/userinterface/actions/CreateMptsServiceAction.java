/*
 * Configures a ServiceAction with its label, icon and action id; this class overrides no
 * behaviour.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

public final class CreateMptsServiceAction extends ServiceAction {
  public CreateMptsServiceAction() {
    super("Create MPTS Service", UiConstants.createStrmItemIcon);
    actionId = 27;
  }
}

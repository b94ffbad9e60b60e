/*
 * Reuses ModifyServiceAction unchanged, giving it only its own label and action id 110.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

public final class IpmuxModifyMultiplexedServiceAction extends ModifyServiceAction
{
  public IpmuxModifyMultiplexedServiceAction()
  {
    super("Modify Multiplexed Service");

    this.actionId = 110;
  }
}

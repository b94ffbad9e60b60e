package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * Sets its label and id 110 and inherits its behaviour from ModifyServiceAction.
 */
public final class ModifyMultiplexedServiceAction2 extends ModifyServiceAction
{
  public ModifyMultiplexedServiceAction2()
  {
    super("Modify Multiplexed Service");

    this.actionId = 110;
  }
}

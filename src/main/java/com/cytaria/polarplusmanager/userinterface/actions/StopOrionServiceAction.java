package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * Sets the label and id 155 and inherits all stop behaviour from StopServiceAction.
 */
public final class StopOrionServiceAction extends StopServiceAction
{
  public StopOrionServiceAction()
  {
    super("Stop Orion Service");

    this.actionId = 155;
  }
}

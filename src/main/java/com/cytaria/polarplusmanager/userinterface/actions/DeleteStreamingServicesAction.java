/*
 * Gives the action its own label and id 50 and inherits everything else from DeleteServiceAction.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

public final class DeleteStreamingServicesAction extends DeleteServiceAction
{
  public DeleteStreamingServicesAction()
  {
    super("Delete Streaming Service(s)");

    this.actionId = 50;
  }
}

/*
 * Reuses the inherited new-service flow under the "Add New Input" label.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

public final class MuxModulatorAddNewInputAction extends AddStreamingServiceAction
{
  public MuxModulatorAddNewInputAction()
  {
    super("Add New Input");
    actionId = 191;
  }
}

/*
 * The add-service action, labelled "Add New Input", with action id 191.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

public final class AddNewInputAction2 extends AddStreamingServiceAction
{
  public AddNewInputAction2()
  {
    super("Add New Input");
    actionId = 191;
  }
}

package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * "Add New Input".
 */
public final class AddNewInputAction
  extends AddStreamingServiceAction

{

  //~ Constructors -------------------------------------------------------------

  /**
   * Creates a new AddNewInputAction object.
   */
  public AddNewInputAction(){
    super("Add New Input");
    // Behaves as AddStreamingServiceAction; only the label and id 2 differ.
    actionId = 2;
  }
}

/*
 * Keeps ModifyServiceAction's behaviour and changes only the label to "Modify Streaming Service"
 * and the action id to 114.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * "Modify Streaming Service".
 */
public final class ModifyStreamingServiceAction
  extends ModifyServiceAction

{

  //~ Constructors -------------------------------------------------------------

  public ModifyStreamingServiceAction(){
    super("Modify Streaming Service");
    actionId = 114;
  }
}

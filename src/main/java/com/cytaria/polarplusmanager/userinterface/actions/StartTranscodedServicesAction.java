package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * Inherits its behaviour from StartServiceAction. Only the label and id 150 differ.
 */
public final class StartTranscodedServicesAction extends StartServiceAction
{
   /**
    * Constructs the object with the specified name.
    */
   public StartTranscodedServicesAction()
   {
      super("Start Transcoded Service(s)");
      actionId = 150;
   }
}

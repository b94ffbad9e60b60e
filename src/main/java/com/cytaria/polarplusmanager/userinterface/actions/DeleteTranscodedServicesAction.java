package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * Inherits its behaviour from DeleteServiceAction. Only the label and id 53 differ.
 */
public final class DeleteTranscodedServicesAction extends DeleteServiceAction
{
   /**
    * Constructs the object with the specified name.
    */
   public DeleteTranscodedServicesAction()
   {
      super("Delete Transcoded Service(s)");
      actionId = 53;
   }
}

package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * Inherits its behaviour from CopyServiceAction. Only the label and id 23 differ.
 */
public final class CopyTranscodedServiceAction extends CopyServiceAction
{
   /**
    * Constructs the object with the specified name.
    */
   public CopyTranscodedServiceAction()
   {
      super("Copy Transcoded Service");
      actionId = 23;
   }
}

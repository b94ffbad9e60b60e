/*
 * Runs the main frame's multiplexing-mode setting, but only when a current device exists.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.MainFrame2;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

public final class SetMultiplexingModeAction extends BaseManagerAction
{

   public SetMultiplexingModeAction()
   {
      super("Set Multiplexing Mode");
      actionId = 15;
   }

   @Override
public final void actionPerformed(ActionEvent evt)
   {
      // With no current device the action does nothing at all and shows no message.
      if(DeviceManager.getInstance().getCurrentDevice()!=null){
         MainFrame2.setMultiplexingMode();
      }
   }
}

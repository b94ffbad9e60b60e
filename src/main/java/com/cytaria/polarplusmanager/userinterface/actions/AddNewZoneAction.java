package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.ServiceListPanel;
import zenraro.satdata.Broadcaster;

import java.awt.event.ActionEvent;

/**
 * "Add New Zone".
 */
public final class AddNewZoneAction
  extends BaseManagerAction

{

  //~ Constructors -------------------------------------------------------------

  /**
   * Creates a new AddNewZoneAction object.
   */
  public AddNewZoneAction(){
    super("Add New Zone");
    actionId = 9;
  }

  //~ Methods ------------------------------------------------------------------

  /**
   * Asks for a new zone, adds it to the service list and selects it.
   *
   * @param evt the triggering event
   */
  public final void actionPerformed(ActionEvent evt){
    Broadcaster zone;

    DeviceManager.getInstance();
    // A null zone leaves the service list untouched.
    zone = ServiceListPanel.addNewZoneDialog();
    if (zone != null){
      DeviceManager.getInstance().getMainWindow().servicesPanel.list.addZone(zone);
      // The zone is added first, so it is already in the panel when selected.
      DeviceManager.getInstance().getMainWindow().servicesPanel.list.setSelectedZone(zone);
    }
  }
}

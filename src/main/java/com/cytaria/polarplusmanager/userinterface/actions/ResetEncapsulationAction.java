package com.cytaria.polarplusmanager.userinterface.actions;

import static com.cytaria.polarplusmanager.userinterface.UiConstants.okCancelOptions;
import static com.cytaria.polarplusmanager.userinterface.UiConstants.okOptions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.dao.RoutingTable;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * "Reset Encapsulation Info" menu entry.
 */
public final class ResetEncapsulationAction
  extends WaitCursorAction

{

  //~ Constructors -------------------------------------------------------------

  public ResetEncapsulationAction(){
    super("Reset Encapsulation Info");
    actionId = 36;
  }

  //~ Methods ------------------------------------------------------------------

  @Override
  public final void actionPerformed(ActionEvent evt){
    // Without a current device the action is refused with a message. A device
    // whose network settings map to a service in an active cluster is refused before anything is
    // deleted.
    RoutingTable rt;

    if (DeviceManager.getInstance().getCurrentDevice() == null){
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
        "No device is selected.",
        "Reset Encapsulation Info",
        JOptionPane.DEFAULT_OPTION,
        JOptionPane.ERROR_MESSAGE,
        null,
        okOptions,
        okOptions[0]);
      return;
    }

    // CHEKEO DE CLUSTER
    if (DeviceManager.getInstance().getCurrentDevice().getNetworkSettings() != null)
    {
      // si el dispositivo actual esta en un cluster, avisamos
      // Y SALIMOS

      rt = DeviceManager.getInstance().findServiceByKey(DeviceManager.getInstance().getCurrentDevice().getNetworkSettings());

      // El servicio , ¿está referenciado por algún cluster y el cluster está vivo?
      if (DeviceManager.getInstance().isServiceInCluster(rt)){
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
          "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.",
          "Reset Encapsulation Info",
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.ERROR_MESSAGE,
          null,
          okOptions,
          okOptions[0]);
        return;
      }
    
    } // DISPOSITIVO EN CLUSTER, CONMINADO A DETENER EL CLUSTER
    // END CHEKEO CLUSTERS
    
    int option = JOptionPane.showOptionDialog(DeviceManager.getInstance()
                                                           .getMainWindow(),
                                              "Do you really want to delete ALL the services?",
                                              "Reset Encapsulation Info",
                                              JOptionPane.DEFAULT_OPTION,
                                              JOptionPane.WARNING_MESSAGE,
                                              null,
                                              okCancelOptions,
                                              okCancelOptions[1]);
    // Cancel (okCancelOptions[1]) is the default button. Only index 0 proceeds, so closing the
    // dialog also aborts.
    if (option != 0){ // Cancel button pressed
      return;
    }

    // The reset itself runs in WaitCursorAction, and only after the cluster check and the
    // confirmation.
    super.actionPerformed(evt);

}
}

package com.cytaria.polarplusmanager.userinterface.actions;

import static com.cytaria.polarplusmanager.userinterface.UiConstants.okOptions;

import zenraro.application.user.BaseStream;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.RowItem;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.dao.BridgeDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * "Manual Switch Inputs"
 */
public class ManualSwitchInputAction
  extends BaseManagerAction

{

  //~ Constructors -------------------------------------------------------------

  /**
   * Creates a new ManualSwitchInputAction object.
   */
  public ManualSwitchInputAction(){
    super("Manual Switch Input");
    actionId = 160;
  }

  /**
   *
   * @param name String
   */
  public ManualSwitchInputAction(String name)
  {
      // Sets only the label; actionId keeps whatever value the superclass gives it.
      super(name);
  }

  //~ Methods ------------------------------------------------------------------

  /**
   * Switches the bridge input and updates the routing of its two streaming
   * rows.
   *
   * @param evt event that launches the action
   */
  public void actionPerformed(ActionEvent evt){
    BridgeDevice bridge;
    DeviceManager manager;

    manager = DeviceManager.getInstance();

    bridge = (BridgeDevice)manager.getCurrentDevice();

    // With no current device the old adapter is closed, and any exception from that call is
    // swallowed, so the action ends silently either way.
    if (bridge == null){
      try{
        manager.closeOldAdapter();
        return;
      } catch (Exception me){
        return;
      }
    }

    // CHEKEO CLUSTER
    RoutingTable rt;

    if (DeviceManager.getInstance().getCurrentDevice().getNetworkSettings() != null)
    {
      // si el dispositivo actual esta en un cluster, avisamos
      // Y SALIMOS

      // Recuperamos la ruta, el servicio , ¿está referenciado por algún cluster y el cluster está vivo?
      rt = DeviceManager.getInstance().findServiceByKey(DeviceManager.getInstance().getCurrentDevice().getNetworkSettings());
      if (DeviceManager.getInstance().isServiceInCluster(rt)){
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
          "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.",
          "Manual Switch Inputs",
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.ERROR_MESSAGE,
          null,
          okOptions,
          okOptions[0]);
        return;
      }
    } // DISPOSITIVO EN CLUSTER, CONMINADO A DETENER EL CLUSTER
    // END CHEKEO CLUSTERS

    try{
        // The switch is sent before the version check, so it happens even when the rows are left
        // unchanged.
        bridge.switchInput((byte) 2);

      BridgeConfig bc = bridge.getBridgeConfig();

      boolean esBackup;
      String nameFormat = bridge.getNameFormat().getValue();

      esBackup = (ByteUtils.compareVersions(nameFormat,"v1.0.6.2") >= 0);

      if (esBackup) {
         return;
      }

      // rowSource is looked up by the bridge's own address and port, and rowDestination by its
      // source address and port, both in the current mode's list.
      RowItem rowSource = manager.getStreamingListView().findForCurrentMode(bc.getAddress().getHostAddress(),bc.getPort());
      RowItem rowDestination = manager.getStreamingListView().findForCurrentMode(bc.getSourceAddress().getHostAddress(),bc.getSourcePort());


        
      byte status = bridge.getStatus();
      int option;

      // Status 1 gives mode 2, status 2 gives 3, status 3 gives 1, status 5 gives 3, and any other
      // status gives 5. For example, status 3 with flags 0 sets the source row to mode 1 and the
      // destination row to mode 4.
      switch (status)
      {
          case 1:
              option = 2;
          break;
          case 2:
              option = 3;
          break;
          case 3:
              option = 1;
          break;
          case 5:
              option = 3;
          break;
          default:
              option = 5;
          break;
      }


      byte port = bc.getFlags();

      if (port == 0)
      {
        ((BaseStream) rowSource).setRouteMode(option, (byte) 2);
        ((BaseStream) rowDestination).setRouteMode(4, (byte) 2);

      }else{ 
        ((BaseStream) rowSource).setRouteMode(4, (byte) 2);
        ((BaseStream) rowDestination).setRouteMode(option, (byte) 2);
        
      }

      // Both rows are refreshed only after their new routing has been set.
      manager.getMainWindow().streamingPanel.serviceList.toggleItem(rowSource);
      manager.getMainWindow().streamingPanel.serviceList.toggleItem(rowDestination);


    } catch (LicenceException le){
      manager.getMainWindow().showStatus("Error To Switch Input Source.");

     JOptionPane.showOptionDialog(manager.getMainWindow(),
                                  le.getMessage(),
                                  "Manual Switch Inputs",
                                  JOptionPane.DEFAULT_OPTION,
                                  JOptionPane.ERROR_MESSAGE,
                                  null,
                                  okOptions,
                                  okOptions[0]);
      return;
    }
  }
}

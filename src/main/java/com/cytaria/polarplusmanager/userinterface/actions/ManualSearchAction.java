package com.cytaria.polarplusmanager.userinterface.actions;

import static com.cytaria.polarplusmanager.userinterface.UiConstants.okOptions;
import static com.cytaria.polarplusmanager.userinterface.UiConstants.yesNoCancelOptions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.ManualCableSearchDialog;
import zenraro.application.user.ManualSearchDialog;
import zenraro.application.user.SearchDialog;
import zenraro.application.user.ServiceBrowserPanel;

import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * "Manual Search": opens the manual search dialog that fits the tuner of the
 * current device.
 */
public final class ManualSearchAction
  extends BaseManagerAction

{

  //~ Constructors -------------------------------------------------------------

  /**
   * Creates a new ManualSearchAction object.
   */
  public ManualSearchAction(){
    super("Manual Search", ThemeManager.manualSearchIcon);
    actionId = 107;
  }

  //~ Methods ------------------------------------------------------------------

  /**
   * Trigger a Manual Search and shows the search dialog for the tuner type.
   *
   * @param evt the triggering event
   */
  public final void actionPerformed(ActionEvent evt){
    // CHEKEO CLUSTERS
    RoutingTable rt;

    // A current device is required, since it is dereferenced directly. The search is refused while
    // the device's service belongs to an active cluster.
    if (DeviceManager.getInstance().getCurrentDevice().getNetworkSettings() != null)
    {
      // si el dispositivo actual esta en un cluster, avisamos
      // Y SALIMOS

      rt = DeviceManager.getInstance().findServiceByKey(DeviceManager.getInstance().getCurrentDevice().getNetworkSettings());

      // El servicio , ¿está referenciado por algún cluster y el cluster está vivo?
      if (DeviceManager.getInstance().isServiceInCluster(rt)){
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
          "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.",
          "Manual Search",
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.ERROR_MESSAGE,
          null,
          okOptions,
          okOptions[0]);
        return;
      }

    } // DISPOSITIVO EN CLUSTER, CONMINADO A DETENER EL CLUSTER
    // END CHEKEO CLUSTERS

    if ( (DeviceManager.getInstance().getModeCode() == 1)
         && (DeviceManager.getInstance().getStreamingListView().size() > 0)){
        // In mode 1 with streaming rows, Yes (0) saves and then clears, and Cancel (2) or closing
        // the dialog (-1) aborts. No clears without saving.
        int closeOption = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                                                       "There are streaming services configured. They will be deleted. Do you want to save streaming configuration?",
                                                       "Manual Search",
                                                       JOptionPane.DEFAULT_OPTION,
                                                       JOptionPane.WARNING_MESSAGE,
                                                       null,
                                                       yesNoCancelOptions,
                                                       yesNoCancelOptions[
                                                         0]);

        if (closeOption == 2 || closeOption == -1){ // Cancel button pressed, exit this action.
          return;
        }
        if (closeOption == 0){
          DeviceManager.getInstance();
          ServiceBrowserPanel.saveStreamingConfig();
        }

        // Streaming services are cleared before the search dialog opens, in every path except
        // Cancel.
        DeviceManager.getInstance().getMainWindow().streamingPanel.removeAllServices();
      
    }

    // The dialog depends on the device type. Types 0, 16 and 32 use SearchDialog, 1 uses
    // ManualSearchDialog, and 3 uses ManualCableSearchDialog. Other types only get a warning.
    switch (DeviceManager.getInstance().getCurrentDevice().getDeviceType())
    {
    case 0:
    case 16:
    case 32:
      new SearchDialog(DeviceManager.getInstance().getMainWindow());
      break;

    case 1:
      new ManualSearchDialog(DeviceManager.getInstance().getMainWindow());
      break;
      
    case 3:
      new ManualCableSearchDialog(DeviceManager.getInstance().getMainWindow());
      break;

    default:
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                                   "There isn't 'Manual Search' for this type of tuner.",
                                   "Manual Search",
                                   JOptionPane.DEFAULT_OPTION,
                                   JOptionPane.WARNING_MESSAGE,
                                   null,
                                   okOptions,
                                   okOptions[0]);
      break;

    }

    // Tab 1 is selected whenever a device is still current, including after the unsupported-tuner
    // warning.
    if (DeviceManager.getInstance().getCurrentDevice() != null){
      DeviceManager.getInstance().getMainWindow()
                             .selectTab(1);
    }
  }
}

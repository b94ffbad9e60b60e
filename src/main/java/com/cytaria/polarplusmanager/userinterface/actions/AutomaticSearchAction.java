package com.cytaria.polarplusmanager.userinterface.actions;

import static com.cytaria.polarplusmanager.userinterface.UiConstants.okOptions;
import static com.cytaria.polarplusmanager.userinterface.UiConstants.yesNoCancelOptions;

import zenraro.application.user.AutomaticSearchDialog;
import zenraro.application.user.AutomaticSearchTask;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.ServiceBrowserPanel;
import zenraro.application.user.TunerSearchDialog;

import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * "Automatic Search" on the current device.
 */
public final class AutomaticSearchAction
  extends BaseManagerAction

{

  //~ Constructors -------------------------------------------------------------

  /**
   * Creates a new AutomaticSearchAction object.
   */
  public AutomaticSearchAction(){
    super("Automatic Search", ThemeManager.automaticSearchIcon);
    actionId = 13;
  }

  //~ Methods ------------------------------------------------------------------

  /**
   * Trigger an automatic search and shows the search dialog.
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
          "Automatic Search",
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
                                                       "Automatic Search",
                                                       JOptionPane.DEFAULT_OPTION,
                                                       JOptionPane.WARNING_MESSAGE,
                                                       null,
                                                       yesNoCancelOptions,
                                                       yesNoCancelOptions[
                                                       0]);

        //Explicitly handle the Cancel option:
        if (closeOption == 2 || closeOption == -1){ // Cancel button pressed, exit this action.
          return;
        }

        if (closeOption == 0){ // Yes option chosen:
          DeviceManager.getInstance();
          ServiceBrowserPanel.saveStreamingConfig();
        }

        DeviceManager.getInstance().getMainWindow().streamingPanel.removeAllServices();
      
    }

    byte type;

    // Type 1 uses AutomaticSearchDialog. Types 2 and 12 run AutomaticSearchTask with no dialog.
    // Every other type gets a TunerSearchDialog built for that type.
    type = DeviceManager.getInstance().getCurrentDevice().getDeviceType();

    if (type == 1){
      AutomaticSearchDialog lnbDialog = new AutomaticSearchDialog(DeviceManager.getInstance().getMainWindow());
      lnbDialog.setVisible(true);
      lnbDialog.close();
    }
    else
    if (type == 2 || type == 12){
        AutomaticSearchTask searchTask = new AutomaticSearchTask();
        searchTask.runAutomaticSearch();
    }
    else
    {
        TunerSearchDialog autom = new TunerSearchDialog(DeviceManager.getInstance().getMainWindow(),type);
        autom.setVisible(true);
        autom.closeDialog();
    }

    // Tab 1 is selected afterwards as long as a device is still current.
    if (DeviceManager.getInstance().getCurrentDevice() != null){
      DeviceManager.getInstance().getMainWindow()
                             .selectTab(1);
    }
  }
}

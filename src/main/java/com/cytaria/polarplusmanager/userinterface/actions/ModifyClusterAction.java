/*
 * Edits the cluster selected in the HA panel and applies the edit. After checking the selection
 * and the user's permission, it handles two kinds of cluster. A ClusterDevice needs an ASI-Switch
 * on the network, is edited in a GroupClusterDialog, and its result is passed with the original to
 * replaceAdapterNode. A DeviceList needs an SDI-Switch, is edited in a ClusterDialog, and its
 * result is passed to removeAdapter. A null dialog result leaves the cluster untouched, and any
 * failure is shown as a message dialog.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.dao.AddressBook;
import com.cytaria.polarplusmanager.dao.ClusterDevice;
import com.cytaria.polarplusmanager.dao.DeviceList;
import com.cytaria.polarplusmanager.dao.ServiceInfo;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.clusters.ClusterDialog;
import com.cytaria.polarplusmanager.userinterface.clusters.GroupClusterDialog;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.JOptionPane;

public final class ModifyClusterAction extends BaseManagerAction {
  /**
   * Class constructor.
   */
  public ModifyClusterAction() {
    super("Modify Cluster");
    actionId = 69;
  }

  /**
   * Opens the edit dialog for the selected cluster and applies the result.
   */
  public void actionPerformed(ActionEvent actionEvent) {
    try {
      Object item = DeviceManager.getInstance().getMainWindow().haPanel.getSelectedObject();

      // Anything that is not a ServiceInfo, including no selection, gets the warning and the
      // action ends.
      if (item == null || !(item instanceof ServiceInfo)) {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            "Please, select ONE Cluster to modify.", "Modify Cluster", JOptionPane.DEFAULT_OPTION,
            JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

        return;
      }

      ServiceInfo cluster = (ServiceInfo) item;

      // Permission is checked before switch discovery, so a refused cluster never starts a network
      // search.
      if (!DeviceManager.getInstance().isAdapterActive(cluster)) {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            "You don't have permission to modify this cluster.",
            "Modify Cluster", JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

        return;
      }

      // A ServiceInfo that is neither a ClusterDevice nor a DeviceList passes both branches with
      // no dialog and no change.
      if (cluster instanceof ClusterDevice) {
        ClusterDevice clu = (ClusterDevice) cluster;

        Enumeration elems = DeviceManager.getInstance().discoveryAsiSwitchInNetwork();

        // Only whether discovery found at least one switch matters here; the enumerated switches
        // are not read.
        if (!elems.hasMoreElements()) {
          JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
              "There isn't any ASI-Switch in the network.",
              "Search ASI-Switch", JOptionPane.DEFAULT_OPTION,
              JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

          return;
        }

        GroupClusterDialog fd = new GroupClusterDialog(DeviceManager.getInstance().getMainWindow(),
            clu, 101);
        fd.setVisible(true);

        ClusterDevice result = fd.getCluster();

        // A null result from the dialog skips the update.
        if (result != null) {
          try {
            // Errors from applying the edit are shown here, and the method then ends normally.
            DeviceManager.getInstance().replaceAdapterNode(clu, result);
          } catch (Exception e) {
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                e.getMessage(), "Modify Cluster", JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
          }
        }
      } else if (cluster instanceof DeviceList) {
        Enumeration elems = DeviceManager.getInstance().discoverySdiSwitchInNetwork();

        if (!elems.hasMoreElements()) {
          JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
              "There isn't any SDI-Switch in the network.",
              "Search SDI-Switch", JOptionPane.DEFAULT_OPTION,
              JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

          return;
        }

        ClusterDialog fd = new ClusterDialog(DeviceManager.getInstance().getMainWindow(),
            (AddressBook) cluster, 101);
        fd.setVisible(true);

        AddressBook result = fd.getCluster();

        if (result != null) {
          try {
            // The dialog result is cast back to ServiceInfo for this call; a null result skips it.
            DeviceManager.getInstance().removeAdapter((ServiceInfo) result);
          } catch (Exception e) {
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                e.getMessage(), "Modify Cluster", JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
          }
        }
      }
    } catch (Exception e) {
      // Covers failures in selection, permission checks, discovery and the dialogs, showing only
      // the exception message.
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
          e.getMessage(), "Modify Cluster", JOptionPane.DEFAULT_OPTION,
          JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
    }
  }
}

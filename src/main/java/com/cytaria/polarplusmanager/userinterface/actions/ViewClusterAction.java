/*
 * Opens the cluster view for the single object selected in the HA panel, choosing the dialog by
 * the object's type. A ClusterDevice needs at least one ASI switch found on the network and opens
 * a GroupClusterDialog. A DeviceList needs an SDI switch and opens a ClusterDialog. Any other type
 * does nothing, and exceptions from any step, including the cast below, are shown as an error
 * message.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.dao.ClusterDevice;
import com.cytaria.polarplusmanager.dao.DeviceList;
import com.cytaria.polarplusmanager.dao.ServiceInfo;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.clusters.ClusterDialog;
import com.cytaria.polarplusmanager.userinterface.clusters.GroupClusterDialog;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class ViewClusterAction extends BaseManagerAction {
  
  public ViewClusterAction() {
    super("View Cluster");
    this.actionId = 76;
  }
  
  public final void actionPerformed(ActionEvent evt) {
    Vector selected;
    ServiceInfo svi;
    
    try {
      /* Get the current selection */
      selected = DeviceManager.getInstance().getMainWindow().haPanel.getSelectedObjects();
      
      /* Check the selection */
      if ((selected == null) || (selected.size() != 1)) {
        // Both no selection and more than one selected object lead to the same warning; exactly
        // one object is required.
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Please, select ONE Cluster to view.", "View Cluster", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        return;
      }
      
      // A selected object that is not a ServiceInfo makes this cast throw, and the outer catch
      // reports it.
      svi = (ServiceInfo) selected.get(0);
      
      if (svi instanceof ClusterDevice) { /* ASI cluster */
        // Switch discovery runs on each view request. An empty enumeration stops the action before
        // any dialog is built.
        Enumeration switches = DeviceManager.getInstance().discoveryAsiSwitchInNetwork();
        if (!switches.hasMoreElements()) {
          JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any ASI-Switch in the network.", "Search ASI-Switch", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
          return;
        }
        // ClusterDevice is tested first, so an object that is both a ClusterDevice and a
        // DeviceList takes this branch.
        GroupClusterDialog clusterDialog = new GroupClusterDialog(DeviceManager.getInstance().getMainWindow(), (ClusterDevice) svi, 102);
        clusterDialog.setVisible(true);
      }else if (svi instanceof DeviceList) { /* SDI cluster */
        // The SDI branch mirrors the ASI one: discovery first, then the dialog only if a switch
        // was found.
        Enumeration switches = DeviceManager.getInstance().discoverySdiSwitchInNetwork();
        if (!switches.hasMoreElements()) {
          JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any SDI-Switch in the network.", "Search SDI-Switch", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
          return;
        }
        ClusterDialog dlg = new ClusterDialog(DeviceManager.getInstance().getMainWindow(), (DeviceList) svi, 102);
        /* Display dialog */
        dlg.setVisible(true); 
      }
    }catch (Exception ex) {
      // One handler covers the selection read, both discoveries and both dialogs, and shows each
      // exception's own message.
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "View Cluster", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);      
    }
  }
}

/*
 * Lets the user pick an ASI-Switch found on the network and change its network addresses and
 * switch settings. It stops when none is found, when nothing is selected, when the switch's item
 * has a non-zero index (shown as managing an active cluster), or when the selection is not an
 * Asw3000Device. After the configuration dialog, the settings subtype decides whether the switch's
 * adapter route is set to ThreeType or NoneType. Addresses and settings are written only when they
 * differ from the current ones. Any exception while applying them is logged at debug level and its
 * message is shown.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarcommons.albala.ConfigRecord;
import com.cytaria.polarcommons.albala.ModuleInfo;
import com.cytaria.polarplusmanager.dao.Asw3000Device;
import com.cytaria.polarplusmanager.dao.MappingTable;
import com.cytaria.polarplusmanager.dao.NoneType;
import com.cytaria.polarplusmanager.dao.ServiceInfo;
import com.cytaria.polarplusmanager.dao.ThreeType;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.clusters.AsiSwitchSelectDialog;
import com.cytaria.polarplusmanager.userinterface.clusters.SwitchConfigDialog;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.JOptionPane;

public final class AsiSwitchConfigurationAction extends BaseManagerAction
{
  public AsiSwitchConfigurationAction()
  {
    super("ASI-Switch Configuration");
    
    actionId = 64;
  }

  public final void actionPerformed(ActionEvent ae)
  {
    DeviceManager.getInstance(); Enumeration switches = DeviceManager.discoveryAsiSwitchInNetwork();
    if (!switches.hasMoreElements())
    {
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
          "There isn't any ASI-Switch in the network.", 
          "Search ASI-Switch", 
          JOptionPane.DEFAULT_OPTION, 
          JOptionPane.WARNING_MESSAGE, 
          null, 
          UiConstants.okOptions, 
          UiConstants.okOptions[0]);
      return;
    }
    
    AsiSwitchSelectDialog selDialog = new AsiSwitchSelectDialog(DeviceManager.getInstance().getMainWindow(), switches);
    selDialog.setVisible(true);    
    MappingTable selectedDevice = selDialog.getSelectedSwitch();
    if (selectedDevice == null)
      return;        
    
    // The item may be null when no item is found for the switch; a null item passes this check and
    // later skips the route updates.
    ServiceInfo table = DeviceManager.getInstance().findItemForSatellite(selectedDevice);
    if ((table != null) && (table.getIndex() != 0))
    {
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
          "The selected ASI-Switch is managing an Active Cluster.", 
          "Modify ASI-Switch", 
          JOptionPane.DEFAULT_OPTION, 
          JOptionPane.WARNING_MESSAGE, 
          null, 
          UiConstants.okOptions, 
          UiConstants.okOptions[0]);
      return;
    }
    
    if (!(selectedDevice instanceof Asw3000Device))
      return;    
    Asw3000Device satDevice = (Asw3000Device)selectedDevice;
    // Any exception from reset is discarded, so the configuration dialog still opens.
    try
    {
      satDevice.reset();
    }
    catch (Exception e)
    {
    }    
    SwitchConfigDialog dialog = new SwitchConfigDialog(DeviceManager.getInstance().getMainWindow(), satDevice);
    dialog.setVisible(true);
    
    ModuleInfo tleSettings = dialog.getTleSettings();
    ConfigRecord aswSettings = dialog.getAswSettings();
    // Both the network settings and the switch settings must come back non-null; a cancel returns
    // either as null and nothing is written.
    if ((tleSettings == null) || (aswSettings == null))
      return;         
    
    try
    {
      // Subtypes 0 and 1 ensure the route group value is 3 by setting a ThreeType route. Subtype 2
      // removes a value-3 group by setting NoneType. Any other subtype leaves the route as is.
      switch (aswSettings.getSubtype())
      {
      case 0:
      case 1:        
        if ((table != null) && (table.getGroup().getValue() != 3))
        {
          DeviceManager.getInstance(); DeviceManager.setAdapterRoute(table, new ThreeType());
        }        
        break;
      case 2:
        if ((table != null) && (table.getGroup().getValue() == 3))
        {
          DeviceManager.getInstance(); DeviceManager.setAdapterRoute(table, new NoneType());
        }        
        break;
      default:
        break;
      }
      ModuleInfo tmp = satDevice.getController().getModule();      
      // Address, gateway and netmask are sent together only when the module's current values
      // differ from the dialog's.
      if (!tmp.isSameAs(tleSettings))
      {
        satDevice.setAddresses(tleSettings.getAddress(), tleSettings.getGateway(), tleSettings.getNetmask());
      }
      ConfigRecord tmpConfig = satDevice.getSettings().getControlRegister();      
      // An unchanged control register returns here, so storeSettings runs only when something
      // differs; the address update above has already been applied either way.
      if (tmpConfig.isSameAs(aswSettings))
        return;       
      satDevice.storeSettings(aswSettings);
    }
    catch (Exception e)
    {
      logger.debug("ERROR setting new Network Configuration in the ASI-Switch: " + e.toString());
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
          e.getMessage(), 
          "Modify ASI-Switch", 
          JOptionPane.DEFAULT_OPTION, 
          JOptionPane.ERROR_MESSAGE, 
          null, 
          UiConstants.okOptions, 
          UiConstants.okOptions[0]);
    }
  }
}

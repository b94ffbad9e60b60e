package com.cytaria.polarplusmanager.userinterface.actions;

import static com.cytaria.polarplusmanager.userinterface.UiConstants.okOptions;

import zenraro.NetException;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.SapConfigDialog;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.Endpoint;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * "SAP Configuration" of the current device.
 */
public final class SapConfigAction
  extends BaseManagerAction

{

  //~ Constructors -------------------------------------------------------------

  public SapConfigAction(){
    super("SAP Configuration");
    actionId = 130;
  }

  //~ Methods ------------------------------------------------------------------

  /**
   * Monta la ventana de configuración de los SAP
   *
   * @param evt the triggering event
   */
  public final void actionPerformed(ActionEvent evt){
    DeviceManager manager;
    AbstractDevice pDevice;
    Vector services;
    SapConfigDialog dialog;
    Vector sapEntries;
    int oldIndex, newIndex;
    // El fimware no es compatible
    boolean flgFirmwareNotSupportSapConfig = true;

    // The manager is kept for the final save. getCurrentDevice is called statically, and a missing
    // device ends the action without any message.
    manager = DeviceManager.getInstance();
    pDevice = DeviceManager.getCurrentDevice();
    if (pDevice == null) return;
    // An active secondary unit enables SAP configuration without any version check.
    if ( ((pDevice.getSecondaryUnit()!=null) && (pDevice.getSecondaryUnit().isActive())))
    {
      flgFirmwareNotSupportSapConfig = false;
    }
    else
    {
      // The default "-" sends a device without a name format to the firmware-version branch below.
      String version="-";
      if (pDevice.getNameFormat()!=null){
        version = pDevice.getNameFormat().getValue();
      }
    // A version with no dash is checked against a minimum per device type. Anything that
    // ByteUtils.compareVersions ranks below that minimum keeps the feature disabled.
    if (version.indexOf("-")==-1){
      switch (pDevice.getDeviceType())
      {
        case 5:
          if (ByteUtils.compareVersions(version, "v4.4")<0){flgFirmwareNotSupportSapConfig = true;}
          else{flgFirmwareNotSupportSapConfig = false;}
          break;
        case 6:
          // no está soportado por este firmware
          if (ByteUtils.compareVersions(version, "v1.0.6.3")<0){flgFirmwareNotSupportSapConfig = true;}
          else{flgFirmwareNotSupportSapConfig = false;}
      break;
      case 7:
        if (ByteUtils.compareVersions(version, "v1.7")<0){flgFirmwareNotSupportSapConfig = true;}
        else{flgFirmwareNotSupportSapConfig = false;}
              break;
        // These types skip every comparison, so the flag keeps its initial true and the warning
        // always shows.
        case 12:
        case 32:
        case 33:
          // these device types never support it
          break;
        default:
          if (ByteUtils.compareVersions(version, "v3.6.5.12")<0){flgFirmwareNotSupportSapConfig = true;}
          else{flgFirmwareNotSupportSapConfig = false;}
      }
    }
    else {
      // A dashed version depends only on the firmware version string: an empty one disables the
      // feature. If reading it throws, the flag stays true.
      try {
        String firmwareVersion = pDevice.getFirmwareVersion();
        flgFirmwareNotSupportSapConfig = firmwareVersion.equals("");
      }catch(Exception ee){
        logger.error("Error getting the firmware version : "+ee.toString(),ee);
      }
    }
    }
    // muestra el cartelito y sale
    if (flgFirmwareNotSupportSapConfig){
      // Unsupported firmware gets a warning and the action stops before reading any service.
      JOptionPane.showOptionDialog(
            DeviceManager.getInstance().getMainWindow(),
            "The Firmware version of this device does not support 'SAP Configuration' feature.\nPlease, update the firmware.",
            "SAP Configuration",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null,
            okOptions,
            okOptions[0]);
      return;
    }
    // Leemos los servicios
    services = new Vector(0);
    // readServices fills the vector passed in. On a NetException its message is shown and nothing
    // is changed.
    try{
      pDevice.getDriver().readDestinations(services);
    }
    catch (NetException ne){
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                                   ne.getMessage(),
                                   "SAP Configuration",
                                   JOptionPane.DEFAULT_OPTION,
                                   JOptionPane.ERROR_MESSAGE,
                                   null,
                                   okOptions,
                                   okOptions[0]);
      return;
    }
    // Begins the dialog
    dialog = new SapConfigDialog(DeviceManager.getInstance().getMainWindow(),services);
    // The entries are read only after setVisible; a null result is taken as cancel and nothing is
    // saved.
    dialog.setVisible(true);

    // Recuperamos las entradas de SAP_config
    sapEntries = dialog.getEntries();

    // SI se ha ido sin hacer cancel ...
    if (sapEntries != null){
      boolean loopOption,
              innerOption,
              outerOption;

      // Comprobamos si se han modificado los servicios

      outerOption = services.size() != sapEntries.size();

      // Bucle a través de los antiguos servicios
      for (oldIndex = 0; oldIndex < services.size(); oldIndex++){
        // outerOption becomes true once an old service matches none of the returned entries by
        // isSameAs, or from the start when the number of entries differs.
        innerOption = false;
        // Bucle a través de las entradas recuperadas
        for (newIndex = 0; newIndex < sapEntries.size(); newIndex++){
          loopOption = ((Endpoint)services.elementAt(oldIndex)).isSameAs((Endpoint)sapEntries.elementAt(newIndex));
          // Incorporamos al innerOption
          innerOption = innerOption || loopOption;
        }
        outerOption = outerOption || !innerOption;
      }
      // Si se modificó

      if (outerOption){
      try{
      // The device is written only when a change was detected. A LicenceException is reported and
      // nothing else is done.
      manager.addDeviceWithServices(pDevice,sapEntries);
      }catch(LicenceException le){
        JOptionPane.showOptionDialog(manager.getMainWindow(),
                                     le.getMessage(),
                                     "SAP Configuration",
                                     JOptionPane.DEFAULT_OPTION,
                                     JOptionPane.ERROR_MESSAGE,
                                     null,
                                     okOptions,
                                     okOptions[0]);
        return;
      }
      }
    }
  }
}

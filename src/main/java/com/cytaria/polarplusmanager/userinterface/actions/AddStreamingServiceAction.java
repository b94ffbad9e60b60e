/*
 * Handles the "new service" command, choosing a creation flow from the current device's type code
 * after checking that the device exists and is not in an active cluster. Type 5 uses a
 * transcoded-service dialog. Type 7 builds a candidate output and offers it together with the
 * existing outputs in AddInputDialog. Types 19 and 20 reuse the first existing output or build a
 * new one. Any other type must be supported by the system data and then goes through one of two
 * streaming-service dialogs, chosen by the session's dual mode. Every dialog result is null on
 * cancel, which ends the action without changes.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.MultiInputService;
import zenraro.application.user.RowItem;
import zenraro.application.user.ServiceConfig;
import zenraro.application.user.StreamingServiceDialog;
import zenraro.application.user.StreamingServiceDialog2;
import zenraro.application.user.TranscodedServiceDialog;
import zenraro.tables.EntrySection;
import zenraro.tables.PatTable;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.FieldLimits;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.dao.MuxModulatorDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.muxmod.MultiInputMux;
import com.cytaria.polarplusmanager.muxmod.MuxConfig;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.vegamux.AddInputDialog;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Not final, so a subclass can reuse this dispatch with its own label and action id through the
 * String constructor.
 */
public class AddStreamingServiceAction extends BaseManagerAction
{
  public AddStreamingServiceAction(String name)
  {
    super(name, ThemeManager.ADD_ICON);
    
    actionId = 10;
  }

  public AddStreamingServiceAction()
  {
    this("New Service");
  }

  /**
   * Each device-type branch returns on its own, so only one flow runs per invocation. All
   * exceptions from any branch end in the single catch at the bottom, which also resets the
   * cursor.
   */
  public void actionPerformed(ActionEvent evt)
  {
    DeviceManager.getInstance(); AbstractDevice device = DeviceManager.getCurrentDevice();
    if (device == null)
    {
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
          "There isn't any device configured !!", 
          "Add New Streaming Service", 
          JOptionPane.DEFAULT_OPTION, 
          JOptionPane.ERROR_MESSAGE, 
          null, 
          UiConstants.okOptions, 
          UiConstants.okOptions[0]);
      return;
    }
    if (device.getNetworkSettings() != null)
    {
      DeviceManager.getInstance(); RoutingTable service = DeviceManager.findServiceByKey(device.getNetworkSettings());
      if (DeviceManager.getInstance().isServiceInCluster(service))
      {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
            "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.", 
            "Add New Streaming Service", 
            JOptionPane.DEFAULT_OPTION, 
            JOptionPane.ERROR_MESSAGE, 
            null, 
            UiConstants.okOptions, 
            UiConstants.okOptions[0]);
        return;
      }
    }
    try
    {
      byte devType = device.getDeviceType();
      
      if (devType == 5)
      {
        TranscodedServiceDialog dialog = new TranscodedServiceDialog(DeviceManager.getInstance().getMainWindow());
        dialog.setVisible(true);      
        
        MultiInputService service = dialog.getServiceModel();
        if (service != null)
        {
          // A transcoded service is added to the streaming list only when the dialog produced a
          // model; a cancel just returns.
          DeviceManager.getInstance().getStreamingListView().addItem(service);
          DeviceManager.getInstance().getMainWindow().showStatus("Transcoded Service Added");
        }
        return;
      }
      if (devType == 7)
      {
        IpmuxDevice ipmu = (IpmuxDevice)device;
        
        // The candidate built here follows the same template as createMuxModulatorOutput: index 0,
        // a PAT with transport stream id 50, a section with table id extension 50, and an address
        // allocated by the streaming list for port 50000. InetAddress.getByName throws for an
        // unresolvable address string, which reaches the generic catch.
        VegaMuxService service = new VegaMuxService();
        service.setLabelAndEncoding("Create new output", "ISO-8859-1");
        EntryList holder = service.getTableHolder();
        holder.getOwner().setIndex(0);
        
        PatTable patTable = new PatTable((short)1);
        patTable.setTransportStreamId((short) 50);
        service.addTable(patTable);
        
        EntrySection psiServiceTable = new EntrySection((short)1);
        psiServiceTable.setSectionFlags((short)1);
        psiServiceTable.setTableIdExtension((short) 50);
        service.addTable(psiServiceTable);
        
        String address = DeviceManager.getInstance().getStreamingListView().allocateIpAddress(50000);        
        holder.addEntry(new AddressRange(InetAddress.getByName(address), 50000));

        // The new candidate is always element 0, so the dialog lists it before any existing
        // output.
        Vector virtualServices = new Vector(0);
        virtualServices.add(service);

        Vector allServices = DeviceManager.getInstance().getStreamingListView().getItems();
        String firmwareVersion = ipmu.getNameFormat().getVersion();
        // From firmware v2.5.3 on, running outputs are offered too
        if (ByteUtils.compareVersions(firmwareVersion, "v2.5.3") >= 0)
        {
          // Every existing row is cast to VegaMuxService; a row of another type throws
          // ClassCastException and ends in the generic error dialog.
          for (RowItem rowItem : (Vector<RowItem>) allServices)
          {
            virtualServices.add((VegaMuxService)rowItem);
          }
        }
        else
        {
          // Before v2.5.3, rows with status 2 or 3 are left out, so only those outputs can't be
          // chosen as the target.
          for (RowItem rowItem : (Vector<RowItem>) allServices)
          {
            RowItem item = rowItem;
            if ((item.getStatus() != 2) && (item.getStatus() != 3))
            {
              virtualServices.add((VegaMuxService)item);
            }
          }
        }

        AddInputDialog addInputDialog = new AddInputDialog(DeviceManager.getInstance().getMainWindow(), IpmuxDevice.getServices2(), virtualServices);
        addInputDialog.setVisible(true);
        EntryList serviceList = addInputDialog.getResult();
        if (serviceList != null)
        {
          DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
          // The dialog reports which output the entries belong to. Only the fresh candidate is
          // relabelled "Output" and added as a new row; choosing an existing output changes that
          // row in place, so the list is reloaded instead of growing.
          VegaMuxService switched = addInputDialog.getSelectedOutput();
          switched.setTableHolder(serviceList);
          if (switched.equals(service))
          {
            switched.setLabelAndEncoding("Output", "ISO-8859-1");
            DeviceManager.getInstance().getStreamingListView().addItem(switched);
          }
          else
          {
            DeviceManager.getInstance().getStreamingListView().reload();
          }

          DeviceManager.getInstance().getMainWindow().showStatus("New Input Added");
          logger.info("New Input Added");
          DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
        }
        return;
      }
      if ((devType == 20) || (devType == 19))
      {
        MuxModulatorDevice muxmod = (MuxModulatorDevice)device;
        // An existing output is reused as the target when the list is not empty, and only the
        // first element is considered. If it has status 2 or 3, the user is told to stop it and
        // service becomes null, so no dialog follows.
        Vector virtualServices = DeviceManager.getInstance().getStreamingListView().getItems();
        MultiInputMux service = null;
        boolean save2Desktop = false;
        if (virtualServices.size() > 0)
        {
          service = (MultiInputMux)virtualServices.firstElement();
          if ((service.getStatus() == 2) ||
              (service.getStatus() == 3))
          {
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
                "You must stop the service before adding a new input.", 
                "Multiplexing Selected Services", 
                JOptionPane.DEFAULT_OPTION, 
                JOptionPane.ERROR_MESSAGE, 
                null, 
                UiConstants.okOptions, 
                UiConstants.okOptions[0]);

            service = null;
          }

        }
        else
        {
          // An empty list means the output is created here, so save2Desktop marks it to be added
          // as a new row rather than reloading the list.
          save2Desktop = true;
          // Type 19 gets a plain mux output and type 20 gets a COFDM output. Either factory
          // logs and returns null on failure, which skips the dialog.
          switch (muxmod.getDeviceType())
          {
          case 19:
            service = createMuxModulatorOutput();
            break;
          case 20:
            service = createCofdmOutput();
            break;
          }

        }

        if (service != null)
        {
          // Unlike the type 7 flow, the dialog is offered exactly one output: the reused or newly
          // built one.
          Vector newService = new Vector(0);
          newService.add(service);

          AddInputDialog addInputDialog = new AddInputDialog(DeviceManager.getInstance().getMainWindow(), MuxModulatorDevice.getServiceVector(), newService);
          addInputDialog.setVisible(true);
          EntryList serviceList = addInputDialog.getResult();
          if (serviceList != null)
          {
            DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
            service.setTableHolder(serviceList);
            if (save2Desktop)
            {
              DeviceManager.getInstance().getStreamingListView().addItem(service);
            }
            else
            {
              DeviceManager.getInstance().getStreamingListView().reload();
            }
            DeviceManager.getInstance().getMainWindow().showStatus("New Input Added");
            logger.info("New Input Added");
            DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
          }
        }
        return;
      }

      // Types without a dedicated branch above must be listed as supported; otherwise the user is
      // told to run a search first and nothing is added.
      if (!DeviceManager.getInstance().getSystemData().isSupportedType(devType))
      {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
            "You must do a search before adding a New Streaming Service", 
            "No Network Error", 
            JOptionPane.DEFAULT_OPTION, 
            JOptionPane.ERROR_MESSAGE, 
            null, 
            UiConstants.okOptions, 
            UiConstants.okOptions[0]);
        return;
      }

      ServiceConfig model = null;
      // A dual-mode session gets StreamingServiceDialog2 with mode byte 1 when the firmware
      // version compares at or above v3.8.12, and 0 otherwise. For "v3.8.12" itself the comparison
      // gives 0, so the byte is 1.
      if ((device.getSessionInfo() != null) && (device.getSessionInfo().isDualMode()))
      {
        String firmwareVersion = device.getNameFormat().getVersion();
        boolean isFiService = false;
        if (ByteUtils.compareVersions(firmwareVersion, "v3.8.12") >= 0)
        {
          isFiService = true;
        }

        StreamingServiceDialog2 dialog = new StreamingServiceDialog2(DeviceManager.getInstance().getMainWindow(), (byte)(isFiService ? 1 : 0));

        dialog.setVisible(true);      
        model = dialog.getService();
      }
      else
      {
        StreamingServiceDialog dialog = new StreamingServiceDialog(DeviceManager.getInstance().getMainWindow());
        dialog.setVisible(true);
        model = dialog.getService();
      }
      if (model == null)
      {
        return;
      }
      DeviceManager.getInstance().getStreamingListView().addItem(model);
      DeviceManager.getInstance().getMainWindow().showStatus("Streaming Service Added");
      logger.info("Streaming Service Added");
    }
    catch (Exception e)
    {
      // The cursor is reset here because a failure after a wait cursor was set would otherwise
      // leave it showing. Only e.toString() is logged, without the stack trace.
      DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
      DeviceManager.getInstance().getMainWindow().showStatus("Error adding Service");
      logger.error("Error adding Service: " + e.toString());
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
          "General Error adding Service", 
          "Error Adding Services", 
          JOptionPane.DEFAULT_OPTION, 
          JOptionPane.ERROR_MESSAGE, 
          null, 
          UiConstants.okOptions, 
          UiConstants.okOptions[0]);
    }
  }

  /**
   * Builds an unsaved mux output with the fixed PAT and section template and a freshly allocated
   * address on port 50000. Any failure shows a status message, logs, and yields null, which the
   * caller treats as "no dialog".
   */
  private static MultiInputMux createMuxModulatorOutput()
  {
    MultiInputMux result = null;
    try
    {
      result = new MultiInputMux();
      result.setLabelAndEncoding("Output", "ISO-8859-1");
      EntryList serviceList = result.getTableHolder();
      serviceList.getOwner().setIndex(0);
      PatTable patTable = new PatTable((short)1);
      patTable.setTransportStreamId((short) 50);
      result.addTable(patTable);
      EntrySection psiServiceTable = new EntrySection((short)1);
      psiServiceTable.setSectionFlags((short)1);
      psiServiceTable.setTableIdExtension((short) 50);
      result.addTable(psiServiceTable);
      String address = DeviceManager.getInstance().getStreamingListView().allocateIpAddress(50000);
      serviceList.addEntry(new AddressRange(InetAddress.getByName(address), 50000));
    }
    catch (Exception e)
    {
      DeviceManager.getInstance().getMainWindow().showStatus("Error adding Service");
      logger.error("Error creating output: " + e.toString());
      result = null;
    }
    return result;
  }
  /**
   * Uses the same template as createMuxModulatorOutput but builds a MuxConfig, returned as its
   * MultiInputMux type. It also attaches one FieldLimits record, and like that factory it returns
   * null after any exception.
   */
  private static MultiInputMux createCofdmOutput() {
    MuxConfig result = null;
    try {
      result = new MuxConfig();
      result.setLabelAndEncoding("Output", "ISO-8859-1");
      EntryList serviceList = result.getTableHolder();
      serviceList.getOwner().setIndex(0);
      PatTable patTable = new PatTable((short)1);
      patTable.setTransportStreamId((short) 50);
      result.addTable(patTable);
      EntrySection psiServiceTable = new EntrySection((short)1);
      psiServiceTable.setSectionFlags((short)1);
      psiServiceTable.setTableIdExtension((short) 50);
      result.addTable(psiServiceTable);
      String address = DeviceManager.getInstance().getStreamingListView().allocateIpAddress(50000);
      serviceList.addEntry(new AddressRange(InetAddress.getByName(address), 50000));
      FieldLimits fl = new FieldLimits();
      fl.setFirstLimit(30);
      fl.setSecondLimit(842000);
      fl.setThirdLimit(8);
      fl.setFlag((byte)2);
      result.addFieldLimits(fl);
    }
    catch (Exception e) {
      DeviceManager.getInstance().getMainWindow().showStatus("Error adding Service");
      logger.error("Error creating output: " + e.toString());
      result = null;
    }
    return result;
  }
}

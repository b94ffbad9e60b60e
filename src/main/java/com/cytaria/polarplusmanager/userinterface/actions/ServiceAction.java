/*
 * Turns the services selected in the main window's services list into streaming entries for
 * whichever device is connected. actionPerformed first refuses when the device belongs to an
 * active cluster or when nothing is selected. It then picks a private builder by device type code:
 * transcoded entries, bridge inputs, inputs to an existing or newly built multiplexed output,
 * encapsulated inputs, receiver streaming services, or the default streaming services. Each
 * builder reads and writes the connection list held by DeviceManager's streaming list view,
 * applies a per-device limit or state check, and reports problems in option dialogs. Most builders
 * finish by switching the main window to tab 2.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.NetException;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.ServiceEntry2;
import zenraro.application.user.MultiInputService;
import zenraro.application.user.ServiceManager;
import zenraro.application.user.StreamInfo;
import zenraro.application.user.orionencapsulator.EncapsulatedOutput;
import zenraro.application.user.orionrcv.OrionReceiverService;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.ElementaryStream;
import zenraro.satdata.Service;
import zenraro.satdata.TStream;
import zenraro.tables.EntrySection;
import zenraro.tables.PatTable;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.cytaria.OrionDescriptor;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.BridgeDevice;
import com.cytaria.polarplusmanager.dao.CopyableValue;
import com.cytaria.polarplusmanager.dao.DataItem;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.FieldLimits;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.dao.MuxModulatorDevice;
import com.cytaria.polarplusmanager.dao.OrionEncapsulatorDevice;
import com.cytaria.polarplusmanager.dao.OrionReceiver;
import com.cytaria.polarplusmanager.dao.Priority;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.dao.UnitValue;
import com.cytaria.polarplusmanager.muxmod.MultiInputMux;
import com.cytaria.polarplusmanager.muxmod.MuxConfig;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.UiMessages;
import com.cytaria.polarplusmanager.userinterface.vegamux.OutputSelectionDialog;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Abstract base for the actions that add selected services to the current device. Subclasses
 * supply only the text and icon, and can set reuseExisting before the action fires.
 */
public abstract class ServiceAction extends BaseManagerAction {
  /**
   * Passed unchanged to addOrionReceiverFromProgram and addStreamingService when entries are built
   * from programs. False unless a subclass sets it.
   */
  protected boolean reuseExisting = false;

  public ServiceAction(String text) {
    super(text);
  }

  public ServiceAction(String text, Icon icon) {
    super(text, icon);
  }
  /**
   * 
   * Creates inputs into the Bridge
   * @param services Selected services to be added
   */
  private void createBridgeInputs(LinkedList services){
    // Only device types 6 and 21 reach this method, so the device is cast to BridgeDevice. Casting
    // null does not throw in Java, so the null check below still catches a missing device.
    BridgeDevice currentDev = (BridgeDevice)DeviceManager.getInstance().getCurrentDevice();
    if(currentDev == null) {
      DeviceManager.getInstance();
      UiMessages.showNoDevice();
      return;
    }
    BridgeConfig config = currentDev.getBridgeConfig();
    // Mode 2 limits the selection before anything is added. With a slot set (not -1), at most two
    // services are allowed; with no slot, at most one. For example, three selected with slot 3
    // gives the warning and adds nothing.
    if(config.getMode() == 2){
      if(config.getSlot() != -1){
        if(services.size()>2){
          JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
              "BRIDGE with Redundancy only can manage TWO Mpts programs.",
              "Selection Error",
              JOptionPane.DEFAULT_OPTION,
              JOptionPane.WARNING_MESSAGE,
              null,
              UiConstants.okOptions, UiConstants.okOptions[0]);
          return;
        }
      }else{
        if(services.size()>1){
          JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
              "Please, select ONLY ONE Mpts program.",
              "Selection Error",
              JOptionPane.DEFAULT_OPTION,
              JOptionPane.WARNING_MESSAGE,
              null,
              UiConstants.okOptions, UiConstants.okOptions[0]);
          return;
        }
      }
    }
    // Gathers one message per rejected or failed service, so a single dialog at the end lists them
    // all. It stays empty when every service was accepted.
    String errorMessages = "";
    for (int i = 0; i < services.size(); i++) {
      StreamInfo serviceAux = (StreamInfo) services.get(i);
      // Rejects a service whose address is the bridge's own source address and whose first PID
      // lies in [port, port + 2 × bandwidth). For example, port 5000 and bandwidth 4 reject first
      // PIDs 5000 to 5007. Next it rejects services already in the output list for the current
      // mode, then unicast services whose address differs from the device's address.
      if(serviceAux.getAddressString().equals(config.getSourceAddressString())&&
          serviceAux.getFirstPid()>=config.getPort()&&
          serviceAux.getFirstPid()<config.getPort()+(2*config.getBandwidth())){
        errorMessages = errorMessages.concat("The service "+serviceAux.getName()+" is already being multiplexed.\n");
      }else if (DeviceManager.getInstance().getStreamingListView().findForCurrentMode(serviceAux.getAddressString(), serviceAux.getFirstPid())!=null){
        errorMessages = errorMessages.concat("The service "+serviceAux.getName()+" is already in ouput list.");
      }else if(!serviceAux.getAddress().isMulticastAddress()&&!serviceAux.getAddressString().equals(currentDev.getAddress().getHostAddress())){
        errorMessages = errorMessages.concat("The service "+serviceAux.getName()+" has an UNICAST address different than the device.");
      }else{
        try {
          // A false result means a device limit was hit and addBridgeInput has already shown its
          // own dialog. The loop then stops, and later services are neither added nor listed. An
          // exception for one service is recorded and the loop goes on to the next.
          boolean created = ServiceAction.addBridgeInput(serviceAux,config.getMode()
              , config.getSlot());
          if(created){
          }else{
            break;
          }
        } catch (Exception e) {
          errorMessages = errorMessages.concat(e.getMessage() + "\n");
        }
      }
    }
    // The tab switch is skipped when no device is current any more.
    if(DeviceManager.getInstance().getCurrentDevice()!=null)DeviceManager.getInstance().getMainWindow().selectTab(2);
    if(!errorMessages.equals("")){
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
          errorMessages,
          "Creating Inputs to Multiplexing",
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.ERROR_MESSAGE,
          null,
          UiConstants.okOptions, UiConstants.okOptions[0]);
    }
  }

  /**
   * Adds one bridge input after checking capacity against the number of entries already listed. In
   * mode 2 with a slot, exactly two existing entries block it; in mode 2 without a slot, any
   * existing entry blocks it. Other modes allow 8, or 14 when the device has an enabled secondary
   * unit. Returns false after a dialog when full, true once added, and throws NetException on a
   * PID collision or any other failure.
   */
  private static boolean addBridgeInput(StreamInfo selectedService
      , byte mode, byte serviceSlot)
          throws NetException {
    int totalConnections = DeviceManager.getInstance().getStreamingListView().getCount();
    if(mode == 2){
      if(serviceSlot != -1){
        if(totalConnections==2){
          JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
              "EtherTVBRIDGE with Redundancy only can manage TWO Mpts programs.",
              "Selection Error",
              JOptionPane.DEFAULT_OPTION,
              JOptionPane.WARNING_MESSAGE,
              null,
              UiConstants.okOptions, UiConstants.okOptions[0]);
          return false;
        }
      } else if(totalConnections > 0) {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            "EtherTVBRIDGE only supports one MPTS input.",
            "Selection Error",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null,
            UiConstants.okOptions, UiConstants.okOptions[0]);
        return false;
      }
    }else{
      // Worked case: 8 entries and no enabled secondary unit gives 8 >= 8, so the input is
      // refused. With the secondary unit enabled the same count passes, because the limit becomes
      // 14.
      int maxTranscodedServices=8;
      AbstractDevice currentDev = DeviceManager.getInstance().getCurrentDevice();
      if(currentDev.getSecondaryUnit()!=null&&
          currentDev.getSecondaryUnit().isEnabled()){
        maxTranscodedServices = 14;
      }
      if(totalConnections>=maxTranscodedServices){
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            "The EtherTVBRIDGE can only stream "+maxTranscodedServices+" services at the most.",
            "Create Transcoder Service",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE,
            null,
            UiConstants.okOptions, UiConstants.okOptions[0]);
        return false;
      }
    }
    try{
      ServiceEntry2 newConn = new ServiceEntry2(selectedService);
      boolean collision = false;
      //Verify if there are a PID collision with others services
      Vector pidsUsed = new Vector(0);
      Enumeration conn = DeviceManager.getInstance().getStreamingListView().getConnections().elements();
      while(conn.hasMoreElements()){
        pidsUsed.addAll(((ServiceEntry2)conn.nextElement()).getComponentPids());
      }
      ElementaryStream[] pids = newConn.getComponents();
      for (int i = 0; i < pids.length; i++) {
        collision = (collision||pidsUsed.contains(Short.valueOf(pids[i].getId())));
      }
      // The entry is added before the collision flag is acted on. A colliding input therefore
      // stays in the list, and the NetException only carries the report back to
      // createBridgeInputs, which adds it to its error text.
      DeviceManager.getInstance().getStreamingListView().addConnection(newConn);
      DeviceManager.getInstance().getMainWindow().showStatus("Bridge Input added");
      LOGGER.info("Bridge Input Added");
      if(collision){
        throw new NetException("Collision PID in Input "+selectedService.getName());
      }
      return true;
    }catch(NetException ne){
      throw ne;
    }catch(Exception ne){
      DeviceManager.getInstance().getMainWindow().showStatus("Error creating Bridge Input");
      LOGGER.error("Error creating Bridge Input : " + ne.toString());
      throw new NetException("General Error creating Input "+selectedService.getName());
    }
  }
  /**
   *
   * Creates TRANSCODED services
   * @param services
   */
  private void addTranscodedServices(LinkedList services){
    for (int i = 0; i < services.size(); i++) {
      StreamInfo serviceAux = (StreamInfo) services.get(i);
      boolean created = ServiceAction.addTranscodedService(serviceAux);
      if(created){
      }else{
        break;
      }
    }
    if(DeviceManager.getInstance().getCurrentDevice()!=null)DeviceManager.getInstance().getMainWindow().selectTab(2);
  }


  /**
   * Returns true once the entry is in the list. Any exception during construction or adding is
   * logged, shown in the status bar and in a dialog, and yields false.
   */
  private static boolean addTranscodedService(StreamInfo selectedService){
    boolean result = false;
    try{
      MultiInputService newConn = new MultiInputService(selectedService);
      DeviceManager.getInstance().getStreamingListView().addConnection(newConn);
      DeviceManager.getInstance().getMainWindow().showStatus("Transcoded Service Added");
      LOGGER.info("Transcoded Service Added");
      result = true;
    }catch(Exception ne){
      DeviceManager.getInstance().getMainWindow().showStatus("Error adding Transcoded Service");
      LOGGER.error("Error adding Transcoded Service : " + ne.toString());
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
          "General Error adding Transcoded Service",
          "Error Adding Transcoded Service",
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.ERROR_MESSAGE,
          null,
          UiConstants.okOptions, UiConstants.okOptions[0]);
    }
    return result;
  }
  /**
   *
   * Creates inputs (MPTS) to the VegaMUX
   * @param services
   */
  private static void addToVegamuxOutput(LinkedList services){
    //Verificar si existe alguna salida Activa o Incompleta
    Vector currentOutputs =DeviceManager.getInstance().getStreamingListView().getConnections();
    Vector availableOutputs = new Vector(0);
    VegaMuxService selectedOutput = null;
    // The current device is cast to IpmuxDevice and every connection to VegaMuxService. Devices
    // whose version compares at or above v2.5.3 are offered every existing output; older ones see
    // only the outputs whose status is neither 2 nor 3.
    String version = ((IpmuxDevice)DeviceManager.getInstance().getCurrentDevice()).getNameFormat().getVersionString();
    if(ByteUtils.compareVersions(version, "v2.5.3")>=0){
        for (Iterator iter = currentOutputs.iterator(); iter.hasNext();) {
          VegaMuxService element = (VegaMuxService) iter.next();
          availableOutputs.add(element);
        }
    }else{
        for (Iterator iter = currentOutputs.iterator(); iter.hasNext();) {
          VegaMuxService element = (VegaMuxService) iter.next();
          // Outputs that are running (2) or loading (3) are not offered
          if ((element.getStatus() == 2)||
              (element.getStatus() == 3)){
          }else{
            availableOutputs.add(element);
          }
        }
    }
    // When at least one output is available, the user picks one in the dialog. If the dialog
    // returns no output, selectedOutput stays null and no input is added.
    if (availableOutputs.size()>0){
      OutputSelectionDialog selDialog = new OutputSelectionDialog(DeviceManager.getInstance().getMainWindow(), availableOutputs);
      selDialog.setVisible(true);
      selectedOutput = selDialog.getSelectedOutput();
    }else{
      // When no output is available, a default one is built. It gets the description "Output",
      // owner value 0, a PAT with transport stream id 50, and a section with flags 1 and table id
      // extension 50. Its destination comes from generateUniqueName(50000) on port 50000.
      try{
        selectedOutput = new VegaMuxService();
        selectedOutput.setDescription("Output", "ISO-8859-1");
        EntryList selOutputTable = selectedOutput.getTableHolder();
        selOutputTable.getOwner().setValue(0);
        PatTable pat1 = new PatTable((short)1);
        pat1.setTransportStreamId((short) 50);
        selectedOutput.addTable(pat1);
        EntrySection sec1 = new EntrySection((short)1);
        sec1.setSectionFlags((short)1);
        sec1.setTableIdExtension((short) 50);
        selectedOutput.addTable(sec1);
        String uniqueIp = DeviceManager.getInstance().getStreamingListView().generateUniqueName(50000);
        selOutputTable.addEntry(new AddressRange(InetAddress.getByName(uniqueIp),50000));
      }catch(Exception ne){}
    }
    if(selectedOutput!=null){
      // The wait cursor stays on while inputs are attached. It is restored at the end, or by
      // actionPerformed's catch if an exception escapes.
      DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
      for (int i = 0; i < services.size(); i++) {
        StreamInfo serviceAux = (StreamInfo) services.get(i);
        // Service types 0 and 3 become inputs whose AddressRange has mode 1, and types 1 and 4
        // mode 2; other types are skipped. An EntryList already known for the same address and
        // first PID is reused as it is, so no new range or mode is set for it.
        switch (serviceAux.getType()) {
        case 0:
        case 3:
          EntryList mcast = IpmuxDevice.findServiceByAddress(serviceAux.getAddress(), serviceAux.getFirstPid());
          if(mcast==null){
            mcast = new EntryList(new ServiceTableCache());
            AddressRange mcastAddr = new AddressRange(serviceAux.getAddress(), serviceAux.getFirstPid());
            mcastAddr.setMode((byte)1);
            mcast.setLabelAndEncoding(serviceAux.getName(), serviceAux.getCharset());
            mcast.addEntry(mcastAddr);
          }
          selectedOutput.addInput(mcast);
          break;
        case 1:
        case 4:
          EntryList ucast = IpmuxDevice.findServiceByAddress(serviceAux.getAddress(), serviceAux.getFirstPid());
          if(ucast==null){
            ucast = new EntryList(new ServiceTableCache());
            AddressRange ucastAddr = new AddressRange(serviceAux.getAddress(), serviceAux.getFirstPid());
            ucastAddr.setMode((byte)2);
            ucast.setLabelAndEncoding(serviceAux.getName(), serviceAux.getCharset());
            ucast.addEntry(ucastAddr);
          }
          selectedOutput.addInput(ucast);
          break;
        }
      }
      // An output picked from the existing list is already registered, so the view is only
      // refreshed. A newly built default output is added as a new connection.
      if(DeviceManager.getInstance().getStreamingListView().getConnections().contains(selectedOutput)){
        DeviceManager.getInstance().getStreamingListView().notifyRefresh();
      }else{
        DeviceManager.getInstance().getStreamingListView().addConnection(selectedOutput);
      }
      DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
      if(DeviceManager.getInstance().getCurrentDevice()!=null)DeviceManager.getInstance().getMainWindow().selectTab(2);
    }
  }
  /**
   *
   * Creates a default output for the Muxer/Modulator, or null on error
   */
  private static MultiInputMux createMuxOutput(){
    MultiInputMux selectedOutput = null;
    try{
      selectedOutput = new MultiInputMux();
      selectedOutput.setDescription("Output", "ISO-8859-1");
      EntryList selOutputTable = selectedOutput.getTableHolder();
      selOutputTable.getOwner().setValue(0);
      PatTable pat1 = new PatTable((short)1);
      pat1.setTransportStreamId((short) 50);
      selectedOutput.addTable(pat1);
      EntrySection sec1 = new EntrySection((short)1);
      sec1.setSectionFlags((short)1);
      sec1.setTableIdExtension((short) 50);
      selectedOutput.addTable(sec1);
      String uniqueIp = DeviceManager.getInstance().getStreamingListView().generateUniqueName(50000);
      selOutputTable.addEntry(new AddressRange(InetAddress.getByName(uniqueIp),50000));
    }catch(Exception ne){
      selectedOutput = null;
    }
    return selectedOutput;
  }
  /**
   *
   * Creates a default output for the Muxer/Modulator with default modulation
   * parameters, or null on error
   */
  private static MultiInputMux createMuxOutputWithTables(){
    MuxConfig selectedOutput = null;
    try{
      selectedOutput = new MuxConfig();
      selectedOutput.setDescription("Output", "ISO-8859-1");
      EntryList selOutputTable = selectedOutput.getTableHolder();
      selOutputTable.getOwner().setValue(0);
      PatTable pat1 = new PatTable((short)1);
      pat1.setTransportStreamId((short) 50);
      selectedOutput.addTable(pat1);
      EntrySection sec1 = new EntrySection((short)1);
      sec1.setSectionFlags((short)1);
      sec1.setTableIdExtension((short) 50);
      selectedOutput.addTable(sec1);
      String uniqueIp = DeviceManager.getInstance().getStreamingListView().generateUniqueName(50000);
      selOutputTable.addEntry(new AddressRange(InetAddress.getByName(uniqueIp),50000));
      FieldLimits defParams = new FieldLimits();
      defParams.setFirstLimit(30);
      defParams.setSecondLimit(842000);
      defParams.setThirdLimit(8);
      defParams.setFlag((byte)2);
      selectedOutput.writeParams(defParams);
    }catch(Exception ne){
      selectedOutput = null;
    }
    return selectedOutput;
  }
  /**
   *
   * Creates inputs (MPTS) to the Muxer/Modulator
   * @param services
   */
  private void addMuxedInputs(LinkedList services){
    boolean valid = true;
    // Only device types 19 and 20 reach this method, so the current device is cast to
    // MuxModulatorDevice.
    MuxModulatorDevice muxCurrentDev = (MuxModulatorDevice)DeviceManager.getInstance().getCurrentDevice();
    //Verificar si existe alguna salida Activa o Incompleta
    Vector currentOutputs =DeviceManager.getInstance().getStreamingListView().getConnections();
    MultiInputMux selectedOutput = null;
    if (currentOutputs.size()>0){
      MultiInputMux currentOutput = (MultiInputMux)currentOutputs.firstElement();
      if ((currentOutput.getStatus() == 2)||
          (currentOutput.getStatus() == 3)){
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            "You must stop the service before adding a new input.",
            "Multiplexing Selected Services",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE,
            null,
            UiConstants.okOptions, UiConstants.okOptions[0]);
      }else{
        selectedOutput = currentOutput;
      }
    }else{
      switch (muxCurrentDev.getDeviceType()) {
      case 19:
        selectedOutput = ServiceAction.createMuxOutput();
        break;
      case 20:
        selectedOutput = ServiceAction.createMuxOutputWithTables();
        break;
      default:
        break;
      }
    }
    if(selectedOutput!=null){
      DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
      for (int i = 0; i < services.size(); i++) {
        StreamInfo serviceAux = (StreamInfo) services.get(i);
        // When an output already existed, every service must have the same address as the first
        // entry of the output's first entry list. At the first mismatch the loop stops and valid
        // becomes false. Inputs attached before the mismatch remain on the output, but the view
        // refresh, registration and tab switch below are skipped.
        if(currentOutputs.size()>0){
          MultiInputMux currentOutput = (MultiInputMux)currentOutputs.firstElement();
          AddressRange firstInput = (AddressRange)((EntryList)currentOutput.getEntryLists().firstElement()).getFirstEntry();
          if(!serviceAux.getAddress().equals(firstInput.getAddress())){
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                "IP address must be the same for all the inputs",
                "Multiplexing Selected Services",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null,
                UiConstants.okOptions, UiConstants.okOptions[0]);
            valid = false;
            break;
          }
        }
        EntryList mcast =null;
        // Uses the same type mapping as the other multiplexer builder: 0 and 3 get mode 1, 1 and 4
        // get mode 2, and existing lists are reused. Any other type leaves mcast null, and the
        // null check skips it.
        switch (serviceAux.getType()) {
        case 0:
        case 3:
          mcast =  MuxModulatorDevice.findByAddress(serviceAux.getAddress(), serviceAux.getFirstPid());
          if(mcast==null){
            mcast = new EntryList(new ServiceTableCache());
            AddressRange mcastAddr = new AddressRange(serviceAux.getAddress(), serviceAux.getFirstPid());
            mcastAddr.setMode((byte)1);
            mcast.setLabelAndEncoding(serviceAux.getName(), serviceAux.getCharset());
            mcast.addEntry(mcastAddr);
          }
          break;
        case 1:
        case 4:
          mcast = MuxModulatorDevice.findByAddress(serviceAux.getAddress(), serviceAux.getFirstPid());
          if(mcast==null){
            mcast = new EntryList(new ServiceTableCache());
            AddressRange ucastAddr = new AddressRange(serviceAux.getAddress(), serviceAux.getFirstPid());
            ucastAddr.setMode((byte)2);
            mcast.setLabelAndEncoding(serviceAux.getName(), serviceAux.getCharset());
            mcast.addEntry(ucastAddr);
          }
          break;
        }
        if(mcast!=null)selectedOutput.addInput(mcast);
      }
      // When the output came from the list, the view is only refreshed; a newly built output is
      // registered.
      if(valid){
        if(DeviceManager.getInstance().getStreamingListView().getConnections().contains(selectedOutput)){
          DeviceManager.getInstance().getStreamingListView().notifyRefresh();
        }else{
          DeviceManager.getInstance().getStreamingListView().addConnection(selectedOutput);
        }
        if(DeviceManager.getInstance().getCurrentDevice()!=null)DeviceManager.getInstance().getMainWindow().selectTab(2);
      }
      DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
    }
  }
  /**
  *
  * Creates inputs (Services) to the ORION ENCAPSULATOR
  * @param services
  */
 private static void createEncapsulatedService(LinkedList services) {

  // Uses the first connection as the encapsulated output, or creates one for the current device
  // and registers it. Status 2 or 3 (must be stopped) and status 5 (incomplete) end the method
  // after a dialog. Otherwise it builds one EntryList per service and hands them all to
  // DeviceManager.createOrionInputs in one call.
  EncapsulatedOutput currentService = null;
  try {
   DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
   Vector currentServices = DeviceManager.getInstance().getStreamingListView().getConnections();

   if (currentServices.size() > 0) {
    currentService = (EncapsulatedOutput) currentServices.get(0);

   } else {
    AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
    currentService = new EncapsulatedOutput( (OrionEncapsulatorDevice) device);
    DeviceManager.getInstance().getStreamingListView().addConnection(currentService);
   }

   if (currentService.getStatus() == 2
           || currentService.getStatus() == 3) {

    JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            "You must stop the service before adding a new input.",
            "Encapsulated Selected Services",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE,
            null,
            UiConstants.okOptions, UiConstants.okOptions[0]);
    return;

   } else if (currentService.getStatus() == 5) {

    JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            "You can not modify an 'incomplete' service.",
            "Encapsulated Selected Service",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE,
            null,
            UiConstants.okOptions, UiConstants.okOptions[0]);

    return;
   }

   Vector inputs = new Vector(0);

   for (int i = 0; i < services.size(); i++) {

    StreamInfo serviceAux = (StreamInfo) services.get(i);

    DataItem serviceItem = null;
    Priority cache = null;

    // Type 3 gives an AddressRange with mode 1 and type 4 one with mode 2, both with a
    // ServiceTableCache. Type 5 gives a UnitValue with a ServiceTableCache. Type 6 gives an
    // AddressRange spanning the service's lowest to highest PID, with a CopyableValue.
    switch (serviceAux.getType()) {

    case 3:
     cache = new ServiceTableCache();
     serviceItem = new AddressRange(serviceAux.getAddress(), serviceAux.getFirstPid());
     ((AddressRange) serviceItem).setMode((byte) 1);
     break;

    case 4:
     cache = new ServiceTableCache();
     serviceItem = new AddressRange(serviceAux.getAddress(), serviceAux.getFirstPid());
     ((AddressRange) serviceItem).setMode((byte) 2);
     break;

    case 5:
     cache = new ServiceTableCache();
     serviceItem = new UnitValue();
     break;

    case 6:
     cache = new CopyableValue();
     Vector pids = serviceAux.getPidList();

     // Single-pass min/max over the PID list. For [300, 100, 500]: j=0 sets both to 300, then 100
     // lowers lowestPid, then 500 raises highestPid, giving the range 100 to 500. An empty list
     // leaves both at 0.
     int lowestPid = 0;
     int highestPid = 0;
     int currPid;

     for (int j = 0; j < pids.size(); j++) {
      currPid = ( (Integer) pids.get(j)).intValue();

      if (j == 0) {
       lowestPid = currPid;
       highestPid = currPid;

      } else if (currPid < lowestPid) {
       lowestPid = currPid;

      } else if (currPid > highestPid) {
       highestPid = currPid;
      }
     }

     serviceItem = new AddressRange(serviceAux.getAddress(), lowestPid, highestPid);
     break;
    }

    EntryList EntryListOutput = new EntryList(cache);
    EntryListOutput.setLabelAndEncoding(serviceAux.getName(), serviceAux.getCharset());
    EntryListOutput.addEntry(serviceItem);
    inputs.add(EntryListOutput);
   }

   // A LicenceException from this call shows its own message. Any other exception shows a general
   // error dialog.
   DeviceManager.getInstance().createOrionInputs(currentService, inputs);

  } catch (LicenceException e) {

   LOGGER.error("ERROR: Create Encapsulated Service.", e);
   JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
           e.getMessage(),
           "Create Encapsulated Service",
           JOptionPane.DEFAULT_OPTION,
           JOptionPane.ERROR_MESSAGE,
           null,
           UiConstants.okOptions, UiConstants.okOptions[0]);

  } catch (Exception e) {

   LOGGER.error("General error creating encapsulated service.", e);
   JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
           "General error creating encapsulated service",
           "Create Encapsulated Service",
           JOptionPane.DEFAULT_OPTION,
           JOptionPane.ERROR_MESSAGE,
           null,
           UiConstants.okOptions, UiConstants.okOptions[0]);

  } finally {

   // The finally block also runs after the early returns above, so the wait cursor is restored on
   // every path.
   if (currentService != null) {

    DeviceManager.getInstance().getMainWindow().streamingPanel.serviceManager.removeConnection(currentService);
    if (DeviceManager.getInstance().getCurrentDevice() != null)
     DeviceManager.getInstance().getMainWindow().selectTab(2);
   }

   DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
  }
 }
  /**
   * Limits depend on the receiver's mode. Mode 0 accepts a single selected item and allows one
   * output. Mode 1 checks multi-item selections and then sets the limit from the existing entries.
   * Any other mode leaves the limit at 0, so the loop shows the limit dialog at once.
   */
  private void createStreamingServices(LinkedList services) {
    int maxStreamingOutputs = 0;
    ServiceManager serviceManager = DeviceManager.getInstance().getStreamingListView();
    OrionReceiver orionDev = (OrionReceiver)DeviceManager.getInstance().getCurrentDevice();
    switch (orionDev.getMode()) {
    case 0:
      if(services.size()>1){
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            "Please, select ONLY ONE item from the list.",
            "Selection Error",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null,
            UiConstants.okOptions, UiConstants.okOptions[0]);
        return;
      }
      maxStreamingOutputs = 1;
      break;
    case 1:
      if(services.size()>1){
        String invalidService = null;
        boolean transparencyProgram = false;
        OrionDescriptor varService = null;
        // In mode 1 with several items, each Service must qualify. It qualifies either as type
        // -112 with an OrionDescriptor among its descriptors of tag -123, or as type 12 with at
        // least one sub-stream of type 13. The names of items that fail are joined with ", " and
        // shown in one dialog.
        for (int i = 0; i < services.size(); i++) {
          Service serviceAux = (Service) services.get(i);
          transparencyProgram = false;
          varService = null;
          if(serviceAux.getServiceType()==-112){
            Vector descriptors = serviceAux.getDescriptorsOfType((byte)-123);
            for (int j = 0; j < descriptors.size(); j++) {
              BaseDescriptor descriptor = (BaseDescriptor)descriptors.get(j);
              if(descriptor instanceof OrionDescriptor){
                varService = (OrionDescriptor)descriptor;
              }
            }
          }else if(serviceAux.getServiceType()==12){
            Vector subServices = serviceAux.getSubServices();
            for (Iterator iter = subServices.iterator(); iter.hasNext();) {
              ElementaryStream element = (ElementaryStream) iter.next();
              transparencyProgram = (transparencyProgram)||(element.getType()==13);
            }
          }
          if(varService==null&&!transparencyProgram){
            if(invalidService==null){
              invalidService = serviceAux.getName();
            }else{
              invalidService = invalidService.concat(", "+serviceAux.getName());
            }
          }else{//Esta seleccionando mas de un PLAYLIST
            // An Orion descriptor with link type 0 or 2 cannot be part of a multi-item selection.
            if(varService!=null&&
                (varService.getLinkType() == 2||
                    varService.getLinkType() == 0)){
              JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                  "Please, select ONLY ONE item from the list.",
                  "Selection Error",
                  JOptionPane.DEFAULT_OPTION,
                  JOptionPane.WARNING_MESSAGE,
                  null,
                  UiConstants.okOptions, UiConstants.okOptions[0]);
              return;
            }
          }
        }
        if(invalidService!=null){
          JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
              "Programs '"+invalidService+"' aren't a valid Orion Service.",
              "Selection Error",
              JOptionPane.DEFAULT_OPTION,
              JOptionPane.WARNING_MESSAGE,
              null,
              UiConstants.okOptions, UiConstants.okOptions[0]);
          return;
        }
      }
      // With exactly one entry whose link type is 0 or 2, the limit is 1, so the count check below
      // blocks any further addition. Otherwise the limit is 14 with an enabled secondary unit, and
      // 8 without.
      if(serviceManager.getCount()==1){
          OrionReceiverService conn = (OrionReceiverService)serviceManager.getConnections().get(0);
          if(conn.getLinkType()==0||
              conn.getLinkType()==2){
            maxStreamingOutputs = 1;
          }else if(orionDev.getSecondaryUnit()!=null&&
              orionDev.getSecondaryUnit().isEnabled()){
            maxStreamingOutputs = 14;
          }else{
            maxStreamingOutputs = 8;
          }
      }else if(orionDev.getSecondaryUnit()!=null&&
          orionDev.getSecondaryUnit().isEnabled()){
        maxStreamingOutputs = 14;
      }else{
        maxStreamingOutputs = 8;
      }

      break;
    }
    // The selected broadcaster's id and type are passed to setSlotValue before any entry is
    // created.
    Broadcaster selectedBroadcaster = DeviceManager.getInstance().getMainWindow().servicesPanel.list.getSelectedZone();
    DeviceManager.getInstance().setSlotValue(selectedBroadcaster.getBroadcasterId(),selectedBroadcaster.getType());
    boolean itemsAdded=false;
    for (int i = 0; i < services.size(); i++) {
      // The limit is checked against the live count before each item, so a selection larger than
      // the free room is added only in part. For example, with limit 8, 6 entries and 4 selected
      // items, two are added and the dialog appears at the third.
      if (DeviceManager.getInstance().getStreamingListView().getCount()>=maxStreamingOutputs) {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            "The maximum number of services the device can stream is  "+Integer.toString(maxStreamingOutputs),
            "Create Streaming Services",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE,
            null,
            UiConstants.okOptions, UiConstants.okOptions[0]);
        break;
      }
      try{
        // Mode 0 expects TStream items and mode 1 expects Service items, matching what the
        // selection checks above accepted. A LicenceException shows its message and the loop
        // continues with the next item.
        switch (orionDev.getMode()) {
        case 0:
          TStream serviceAux = (TStream) services.get(i);
          DeviceManager.getInstance().addOrionReceiverService(
              serviceAux,selectedBroadcaster.getBroadcasterId());
          break;
        case 1:
          Service serviceAux2 = (Service) services.get(i);
          DeviceManager.getInstance().addOrionReceiverFromProgram(
              selectedBroadcaster,serviceAux2,reuseExisting);
          break;
        }
        itemsAdded=true;
      }catch(LicenceException conn){
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            conn.getMessage(),
            "Error Adding Services",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE,
            null,
            UiConstants.okOptions, UiConstants.okOptions[0]);
      }catch(Exception e){
      }
    }
    // The tab switches only if at least one item was added.
    if(DeviceManager.getInstance().getCurrentDevice()!=null&&itemsAdded)DeviceManager.getInstance().getMainWindow().selectTab(2);
  }

  /**
   * Default builder, static, so reuseExisting comes in as a parameter. The limit follows
   * DeviceManager's mode code. In mode 0 it is 1 for device type 12, 14 with an enabled secondary
   * unit, and 8 otherwise. Mode 1 allows 1, and other codes leave 0. The services are refreshed
   * before any count is read.
   */
  private static void createServices(LinkedList services, boolean reuseExisting) {
    int maxStreamingOutputs = 0;
    Broadcaster selectedBroadcaster = DeviceManager.getInstance().getMainWindow().servicesPanel.list.getSelectedZone();
    DeviceManager.getInstance().setSlotValue(selectedBroadcaster.getBroadcasterId(),selectedBroadcaster.getType());
    byte deviceMode = DeviceManager.getInstance().getModeCode();
    DeviceManager.getInstance().getStreamingListView().refreshServices();
    switch (deviceMode) {
    case 0:
      AbstractDevice currentDev = DeviceManager.getInstance().getCurrentDevice();
      if(currentDev.getDeviceType()==12){
        maxStreamingOutputs = 1;
      }else if(currentDev.getSecondaryUnit()!=null&&
          currentDev.getSecondaryUnit().isEnabled()){
        maxStreamingOutputs = 14;
      }else{
        maxStreamingOutputs = 8;
      }
      break;
    case 1:
      maxStreamingOutputs = 1;
      break;
    }
    boolean itemsAdded=false;
    for (int i = 0; i < services.size(); i++) {
      if (DeviceManager.getInstance().getStreamingListView().getCount()>=maxStreamingOutputs) {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            "The maximum number of services the device can stream is  "+Integer.toString(maxStreamingOutputs),
            "Create Streaming Services",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE,
            null,
            UiConstants.okOptions, UiConstants.okOptions[0]);
        break;
      }
      try{
        // Mode 1 adds each TStream as an MPTS service under the broadcaster id. Other modes add
        // each Service as a streaming service, together with the whole broadcaster and
        // reuseExisting.
        if(deviceMode == 1){
          TStream serviceAux = (TStream) services.get(i);
          DeviceManager.getInstance().addMptsService(serviceAux,selectedBroadcaster.getBroadcasterId());
        }else{
          Service serviceAux = (Service) services.get(i);
          DeviceManager.getInstance().addStreamingService(selectedBroadcaster,serviceAux,reuseExisting);
        }
        itemsAdded=true;
      }catch(LicenceException conn){
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            conn.getMessage(),
            "Error Adding Services",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE,
            null,
            UiConstants.okOptions, UiConstants.okOptions[0]);
      }
    }
    if(DeviceManager.getInstance().getCurrentDevice()!=null&&itemsAdded)DeviceManager.getInstance().getMainWindow().selectTab(2);
  }

  /**
   * Entry point for the action. An exception from the checks or from any builder ends in the catch
   * below, which restores the cursor, logs, and shows a dialog. With no current device, the first
   * call on currentDev throws, and the catch reports that no device is connected.
   */
  public void actionPerformed(ActionEvent e) {
    LinkedList services = null;
    AbstractDevice currentDev = DeviceManager.getInstance().getCurrentDevice();
    try {
      // A device with network settings is looked up as a routing table. If that table is in an
      // active cluster, the action stops before reading the selection.
      if(currentDev.getNetworkSettings()!=null){
        RoutingTable firstTable = DeviceManager.getInstance().findServiceByKey(currentDev.getNetworkSettings());
        if(DeviceManager.getInstance().isServiceInCluster(firstTable)){
          JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
              "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.",
              "Create Service",
              JOptionPane.DEFAULT_OPTION,
              JOptionPane.ERROR_MESSAGE,
              null,
              UiConstants.okOptions, UiConstants.okOptions[0]);
          return;
        }
      }
      services = DeviceManager.getInstance().getMainWindow().servicesPanel.list.getSelectedServices();
      if(services==null){
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                            "You must select a Service",
                            "Selection Error",
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.WARNING_MESSAGE,
                            null,
                            UiConstants.okOptions, UiConstants.okOptions[0]);
        return;
      }
      // Chooses the builder by device type code; any type not listed goes to createServices.
      switch (currentDev.getDeviceType()) {
      case 5:
        addTranscodedServices(services);
        break;
      case 6:
      case 21:
        createBridgeInputs(services);
        break;
      case 7:
        ServiceAction.addToVegamuxOutput(services);
        break;
      case 19:
      case 20:
        addMuxedInputs(services);
        break;
      case 32:
        createStreamingServices(services);
        break;
      case 33:
       createEncapsulatedService(services);
       break;
      default:
        ServiceAction.createServices(services, reuseExisting);
      break;
      }
    }catch(Exception ex){
      DeviceManager.getInstance().getMainWindow().showStatus("Error creating services");
      DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
      String errorMsg = null;
      if(DeviceManager.getInstance().getCurrentDevice()==null){
        errorMsg = "POLARplus Manager is not connected to any device";
      }else{
        errorMsg = ex.toString();
      }
      LOGGER.error("Error creating services: " + errorMsg,ex);
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
          "General Error creating service: "+errorMsg,
          "Error creating service",
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.ERROR_MESSAGE,
          null,
          UiConstants.okOptions, UiConstants.okOptions[0]);
    }
  }
}

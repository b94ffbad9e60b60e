/*
 * Starts multiplexing on the current bridge device: it checks the inputs in the streaming list,
 * builds a bridge configuration from them, lets the user edit it and then applies it to the
 * device. actionPerformed runs a chain of checks (cluster membership, empty list, pid collisions,
 * port and address rules, clashes with other devices' services), each of which shows a dialog and
 * returns on failure. When the edited configuration is not in mode 2, inputs may be given a new
 * address and port before the bridge is applied. Up to three BackgroundTasks then share one
 * ProgressDialog, and finally the inputs' statuses are set and toggled in the service list.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import zenraro.NetException;
import zenraro.application.user.BackgroundTask;
import zenraro.application.user.BridgeDialog;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.ServiceEntry2;
import zenraro.application.user.StreamInfo;
import zenraro.application.user.UserActionAbortException;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.BridgeDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

/**
 * Abstract, with only the constructor supplied here; subclasses pass the action's name and icon
 * and may override editBridge.
 */
public abstract class StartMultiplexAction extends BaseManagerAction {
   public StartMultiplexAction(String s, Icon icon) {
      super(s, icon);
   }

   /**
    * Shows a BridgeDialog preloaded with the given configuration and returns whatever it yields;
    * actionPerformed treats a null result as a cancel and stops without touching the device.
    */
   protected BridgeConfig editBridge(BridgeConfig bridgeConfig) {
      BridgeDialog bridgeDialog = new BridgeDialog(DeviceManager.getInstance().getMainWindow(),
                                                   bridgeConfig);
      bridgeDialog.setVisible(true);
      return bridgeDialog.getBridge();
   }

   public void actionPerformed(ActionEvent actionEvent) {
      DeviceManager.getInstance();
      // The current device is cast without a type check, so it must be a BridgeDevice or null;
      // null means no device is current, and the licence check runs instead of multiplexing.
      final BridgeDevice bridgeDevice = (BridgeDevice)DeviceManager.getCurrentDevice();
      if (bridgeDevice == null) {
         DeviceManager.getInstance();
         MainFrame2.checkLicence();
         return;
      }
      // Devices without network settings skip the cluster test; a device whose service is part of
      // an active cluster is not reconfigured here.
      if (bridgeDevice.getNetworkSettings() != null) {
         DeviceManager.getInstance();
         RoutingTable serviceByKey =
            DeviceManager.findServiceByKey(bridgeDevice.getNetworkSettings());
         if (DeviceManager.getInstance().isServiceInCluster(serviceByKey)) {
            JOptionPane.showOptionDialog(
               DeviceManager.getInstance().getMainWindow(),
               "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.",
               "Start Multiplexing", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
               UiConstants.okOptions,
               UiConstants.okOptions[0]);
            return;
         }
      }
      if (DeviceManager.getInstance().getStreamingListView().getItemCount()
          == 0) {
         JOptionPane.showOptionDialog(
            DeviceManager.getInstance().getMainWindow(),
            "There isn't any defined input to be multiplexed.",
            "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
            UiConstants.okOptions,
            UiConstants.okOptions[0]);
         return;
      }

      // usedPids grows across all inputs in list order, so only the later input of a clashing pair
      // is flagged: if A holds pids 100 and 101 and B holds 101 and 102, only B lands in
      // collisions. A pid repeated inside one input also flags that input.
      Vector usedPids = new Vector(0);
      Vector collisions = new Vector(0);
      Enumeration elements = DeviceManager.getInstance()
                                          .getStreamingListView().getItems()
                                          .elements();

      // Collect the services whose component pids clash with an earlier input
      while (elements.hasMoreElements()) {
         ServiceEntry2 serviceEntry = (ServiceEntry2)
                                         elements.nextElement();
         boolean hasCollision = false;
         Vector componentPids = serviceEntry.getComponentPids();
         Enumeration pidElements = componentPids.elements();

         while (pidElements.hasMoreElements()) {
            Short pid = (Short)pidElements.nextElement();
            if (usedPids.contains(pid)) {
               hasCollision = true;
            } else {
               usedPids.add(pid);
            }
         }

         if (hasCollision) {
            LOGGER.debug("Collision in: " + serviceEntry.getName());
            collisions.add(serviceEntry);
         }
      }

      // The first name is taken outside the loop so the names are joined with commas and no
      // trailing separator.
      if (collisions.size() > 0) {
         Iterator iterator = collisions.iterator();
         String string = "There are pid collision in the services: "
                         + ((ServiceEntry2)iterator.next()).getName();

         while (iterator.hasNext()) {
            string += ", " + ((ServiceEntry2)iterator.next()).getName();
         }

         JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                                      string, "Start Multiplexing",
                                      JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
                                      UiConstants.okOptions[0]);
         return;
      }
      // Work is done on a clone, so the device's own configuration is unchanged until copyFrom
      // further down.
      BridgeConfig config = bridgeDevice.getBridgeConfig().clone();
      if (config.getMode() != 2) {
         // Modes other than 2 may move inputs to a new address and port, so the user must confirm;
         // any answer but the first option, including closing the dialog, cancels.
         int choice = JOptionPane.showOptionDialog(
            DeviceManager.getInstance().getMainWindow(),
            "The selected Streaming Service could be change the IP Address and Port.\nDo you want to continue?",
            "Start Multiplexing", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
            UiConstants.yesNoOptions,
            UiConstants.yesNoOptions[0]);
         if (choice != 0) {
            return;
         }
      }
      ServiceEntry2 firstEntry = (ServiceEntry2)
                                        DeviceManager.getInstance()
                                        .getStreamingListView().getItems()
                                        .get(0);
      // The first input always supplies the bridge's destination address and port.
      config.setAddressByName(firstEntry.getHost());
      config.setPort(firstEntry.getPort());
      // In mode 2 with a slot other than -1: with two or more inputs, a slot of 0 becomes 1 and
      // the second input becomes the source address and port; with only one input the slot is
      // forced to 0.
      if ((config.getMode() == 2)
          && (config.getSlot() != -1)) {
         if (DeviceManager.getInstance().getStreamingListView().getItemCount()
             > 1) {
            if (config.getSlot() == 0) {
               config.setSlot((byte)1);
            }
            ServiceEntry2 secondEntry = (ServiceEntry2)
                                             DeviceManager.getInstance()
                                             .getStreamingListView().getItems()
                                             .get(1);
            config.setSourceAddressByName(secondEntry.getHost());
            config.setSourcePort(secondEntry.getPort());
         } else if (config.getSlot() != 0) {
            config.setSlot((byte)0);
         }
      }
      // These values come from the configuration before the dialog: oldPort and addressString let
      // the reassignment loop tell whether the user changed the target, and singleSlot decides
      // later whether a source entry is added to the list.
      int oldPort = config.getPort();
      String addressString = config.getAddressString();
      boolean singleSlot = config.getSlot() == 0;
      boolean rangeConflict = false;
      BridgeConfig editBridge = this.editBridge(config);
      if (editBridge == null) {
         return;
      }
      Vector<ServiceEntry2> movedEntries = new Vector<ServiceEntry2>(0);
      if (editBridge.getMode() != 2) {
         int itemCount = DeviceManager.getInstance()
                                      .getStreamingListView().getItemCount();
         String newAddress = editBridge.getAddressString();
         int port = editBridge.getPort();
         // The pool holds one port per input, spaced by 2 from the base port: base 5000 with 3
         // inputs gives 5000, 5002 and 5004.
         int lastPort = port + (itemCount - 1) * 2;
         Vector ports = new Vector(itemCount);

         // Consecutive even ports starting at the base port, one per input
         for (int i = port; i <= lastPort; i += 2) {
            ports.add(new Integer(i));
         }
         String invalid = "";
         Enumeration entries = DeviceManager.getInstance()
                                              .getStreamingListView()
                                              .getItems().elements();

         while (entries.hasMoreElements()) {
            ServiceEntry2 entry =
               (ServiceEntry2)entries.nextElement();
            Integer entryPort = new Integer(entry.getPort());
            // An input already on a pool port keeps it and the port leaves the pool, unless it is
            // a type 0 input with an IP board, which is reassigned anyway. A type 0 input without
            // an IP board cannot be moved, so one outside the pool is invalid.
            if (ports.contains(entryPort)) {
               if ((entry.getType() != 0)
                   || !entry.hasIpBoard()) {
                  ports.remove(entryPort);
               }
            } else if (!entry.hasIpBoard() && (entry.getType() == 0)) {
               invalid += entry.getName() + ", ";
            }
         }
         if (!invalid.equals("")) {
            JOptionPane.showOptionDialog(
               DeviceManager.getInstance().getMainWindow(),
               "ERROR: The port of the input(s) " + invalid + " is not valid with the base port " +
               Integer.toString(port & 0xFFFF),
               "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
               UiConstants.okOptions,
               UiConstants.okOptions[0]);
            return;
         }
         Enumeration addressEntries = DeviceManager.getInstance()
                                              .getStreamingListView()
                                              .getItems().elements();

         // invalid is empty here because the previous check returns otherwise. Inputs without an
         // IP board keep their host, so each must already match the chosen address.
         while (addressEntries.hasMoreElements()) {
            ServiceEntry2 entry =
               (ServiceEntry2)addressEntries.nextElement();
            if (((entry.hasIpBoard())
                 || (entry.getHost().equals(newAddress)))) {
               continue;
            }
            invalid += entry.getName() + ", ";
         }
         if (!invalid.equals("")) {
            JOptionPane.showOptionDialog(
               DeviceManager.getInstance().getMainWindow(),
               "ERROR: The ip address of the inputs " + invalid + " are not valid with the ip address selected " +
               newAddress, "Check values", JOptionPane.DEFAULT_OPTION,
               JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
               UiConstants.okOptions[0]);
            return;
         }
         DeviceManager.getInstance();
         Enumeration devices = DeviceManager.getDevices()
                                              .elements();

         // Look for services of other devices already using the chosen address and ports
         while (devices.hasMoreElements()) {
            AbstractDevice device =
               (AbstractDevice)devices.nextElement();
            Enumeration services = device.getServices()
                                                  .elements();

            while (services.hasMoreElements()) {
               StreamInfo streamInfo = (StreamInfo)services.nextElement();
               // The address match is a substring test on the service's address text, and the
               // service's first pid is looked up in the port pool.
               if (streamInfo.getAddressText().indexOf(newAddress) != -1) {
                  Integer firstPid = new Integer(streamInfo.getFirstPid());
                  if (ports.contains(firstPid)) {
                     boolean found = false;
                     Enumeration listEntries = DeviceManager
                                                .getInstance()
                                                .getStreamingListView()
                                                .getItems().elements();
                     while (listEntries.hasMoreElements()) {
                        ServiceEntry2 listEntry = (ServiceEntry2)
                                                         listEntries
                                                         .nextElement();
                        // A service is not a clash when it is the origin of one of the listed
                        // inputs, matched by original IP, original port and name.
                        if (listEntry.getOriginalIp().equals(streamInfo
                                 .getAddressString())
                            && (listEntry.getOriginalPort() == streamInfo
                                 .getFirstPid())
                            && listEntry.getName().equals(streamInfo
                                 .getName())) {
                           found = true;
                           break;
                        }
                     }
                     if (!found) {
                        invalid += "\n " + streamInfo.getName() + " in Device " +
                             streamInfo.getName();
                     }
                  }
               }
            }
         }
         if (!invalid.equals("")) {
            // Here the clash is only a warning: the default button is the second option, and
            // continuing sets rangeConflict, which later skips the slot-specific status handling.
            int answer = JOptionPane.showOptionDialog(
               DeviceManager.getInstance().getMainWindow(),
               "ERROR: The services " + invalid +
               "\n has ip and port in the range of the multiplexed services selected.\n" +
               " Do you want to continue?", "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.yesNoOptions,
               UiConstants.yesNoOptions[1]);
            if (answer != 0) {
               return;
            }
            rangeConflict = true;
         }
         Vector items = DeviceManager.getInstance()
                                     .getStreamingListView().getItems();
         int index = 0;
         // Pool ports are handed out in list order through index, which advances only when a port
         // is actually taken. Only inputs with an IP board are moved; type 0 inputs always take
         // the new address and the next pool port.
         for (int j = 0; j < items.size(); ++j) {
            ServiceEntry2 entry = (ServiceEntry2)items.get(j);
            if (entry.hasIpBoard()) {
               if (entry.getType() == 0) {
                  int intValue = (Integer)ports.get(index);
                  entry.setHost(newAddress);
                  entry.setPort(intValue);
                  ++index;
                  movedEntries.add(entry);
               } else {
                  // Other types are left alone when neither the base port nor the address changed;
                  // otherwise the host is set to the new address if it differs, and a pool port is
                  // taken only when the base port changed and that port differs from the current
                  // one.
                  if ((((port == oldPort)) && (newAddress.equals(addressString)))) {
                     continue;
                  }
                  if (!newAddress.equals(addressString)) {
                     entry.setHost(newAddress);
                  } else if (!newAddress
                             .equals(entry.getHost())) {
                     entry.setHost(newAddress);
                  }
                  if (port != oldPort) {
                     final int newPort =
                        (Integer)ports.get(index);
                     if (newPort != entry.getPort()) {
                        entry.setPort(newPort);
                        ++index;
                     }
                  }
                  movedEntries.add(entry);
               }
            }
         }
      }
      final BridgeConfig bridge = editBridge;
      ProgressDialog progressDialog =
         new ProgressDialog();
      progressDialog.setLocation((int)(Toolkit.getDefaultToolkit()
                                          .getScreenSize().getWidth() -
                                       (double)progressDialog.getSize().width) / 2,
                                 (int)(Toolkit.getDefaultToolkit()
                                          .getScreenSize().getHeight() -
                                       (double)progressDialog.getSize().height) / 2);
      // The three tasks share one ProgressDialog: each sets its scale, does its work and hides the
      // dialog in onFinished. Each execute comes before setVisible(true), so the task is already
      // running when the dialog is shown.
      BackgroundTask backgroundTask = new BackgroundTask() {
         @Override
         public final Object compute() {
            // An abort is caught silently and falls through to return a non-null result, so the
            // flow continues as after success; any other exception shows an error and returns
            // null, which stops actionPerformed.
            try {
               progressDialog.setScale(0.5f);
               // Bandwidth is zeroed on the edited configuration before it is applied to the
               // device.
               bridge.setBandwidth(0);
               bridgeDevice.applyConfig(bridge, progressDialog);
            } catch (UserActionAbortException ex) {
            } catch (Exception ex) {
               JOptionPane
                  .showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                        "Error configurating the BRIDGE: " + ex.getMessage(),
                        "Multiplexing Streaming Services", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
               return null;
            }
            return new Object();
         }

         @Override
         public final void onFinished() {
            progressDialog.setVisible(false);
         }
      };
      backgroundTask.execute();
      progressDialog.setVisible(true);
      if (backgroundTask.getResult() == null) {
         return;
      }
      // Moved inputs are retargeted only if the reassignment loop changed any; this task always
      // returns null and its result is not checked, so errors here are only reported and the flow
      // carries on.
      if (movedEntries.size() > 0) {
         backgroundTask = new BackgroundTask() {
            @Override
            public final Object compute() {
               try {
                  progressDialog.setScale(1.0f);
                  DeviceManager.getInstance().setTargetsIpPort(movedEntries, progressDialog);
               } catch (UserActionAbortException ex) {
               } catch (NetException ex) {
                  JOptionPane
                     .showOptionDialog(DeviceManager.getInstance()
                                                    .getMainWindow(),
                                       ex.getMessage(), "Start Multiplexing", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
               } catch (Exception ex) {
                  JOptionPane
                     .showOptionDialog(DeviceManager.getInstance()
                                                    .getMainWindow(),
                                       "General error changing the ip and port of the inputs",
                                       "Start Multiplexing", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
               }
               return null;
            }

            @Override
            public final void onFinished() {
               progressDialog.setVisible(false);
            }
         };
         backgroundTask.execute();
         progressDialog.setVisible(true);
      }
      // state 2 is the status given to the inputs once the stream mode is set; it drops to 1 when
      // that task fails or is aborted.
      int state = 2;
      try {
         int counter = 0;
         int length;
         // Mode 2 sets the stream mode with a count of 1; other modes use the number of inputs in
         // the list.
         if (editBridge.getMode() == 2) {
            length = 1;
         } else {
            length = DeviceManager.getInstance()
                                  .getStreamingListView().getItemCount();
         }
         // The edited configuration is copied into the device's own configuration only now, after
         // it has been applied and before the stream mode is set.
         bridgeDevice.getBridgeConfig().copyFrom(editBridge);
         backgroundTask = new BackgroundTask() {
            @Override
            public final Object compute() {
               try {
                  progressDialog.setScale(0.2f);
                  bridgeDevice.setStreamMode(length);
                  return new Object();
               } catch (UserActionAbortException ex) {
                  return null;
               } catch (Exception ex) {
                  JOptionPane
                     .showOptionDialog(DeviceManager.getInstance()
                                                    .getMainWindow(),
                                       "Error configurating the BRIDGE: " +
                                       ex.getMessage(),
                                       "Multiplexing Streaming Services", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
               }
               return null;
            }

            @Override
            public final void onFinished() {
               progressDialog.setVisible(false);
            }
         };
         backgroundTask.execute();
         progressDialog.setVisible(true);
         if (backgroundTask.getResult() == null) {
            state = 1;
         }
      } catch (Exception ex) {
         JOptionPane.showOptionDialog(
            DeviceManager.getInstance().getMainWindow(),
            "Error configurating the BRIDGE: " + ex.getMessage(),
            "Multiplexing Streaming Services", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
            UiConstants.okOptions,
            UiConstants.okOptions[0]);
         return;
      }
      // After a confirmed range clash, every type 0 input gets the stream state and is toggled in
      // the service list, and the method ends; exceptions there are ignored.
      if (rangeConflict) {
         try {
            Enumeration entries = DeviceManager.getInstance()
                                                 .getStreamingListView()
                                                 .getItems().elements();

            while (entries.hasMoreElements()) {
               ServiceEntry2 entry =
                  (ServiceEntry2)entries.nextElement();
               if (entry.getType() != 0) {
                  continue;
               }
               entry.setStatus(state, (byte)2);
               DeviceManager.getInstance().getMainWindow()
                            .streamingPanel.serviceList
                  .toggleItem(entry);
            }
         } catch (Exception ex) {
         }
         return;
      }
      // The same status update as above is used when the edited slot is -1 or 0.
      if ((((editBridge.getSlot() == -1) || (editBridge.getSlot() == 0)))) {
         try {
            Enumeration entries = DeviceManager.getInstance()
                                                 .getStreamingListView()
                                                 .getItems().elements();

            while (entries.hasMoreElements()) {
               ServiceEntry2 entry =
                  (ServiceEntry2)entries.nextElement();
               if (entry.getType() != 0) {
                  continue;
               }
               entry.setStatus(state, (byte)2);
               DeviceManager.getInstance().getMainWindow()
                            .streamingPanel.serviceList
                  .toggleItem(entry);
            }
         } catch (Exception ex) {
         }
         return;
      }
      try {
         // Reached only when the edited slot is neither -1 nor 0. singleSlot reflects the slot
         // before the dialog, so a configuration that started with slot 0 gains a list entry for
         // its source: the first device service keyed host:port is used, or an Unknown entry with
         // flag 1 when none matches.
         if (singleSlot) {
            String sourceHost = editBridge.getSourceAddress().getHostAddress();
            int sourcePort = editBridge.getSourcePort();
            String sourceKey = sourceHost + ":" + Integer.toString(sourcePort);
            boolean found = false;
            ServiceEntry2 sourceEntry = null;
            DeviceManager.getInstance();
            Enumeration devices = DeviceManager
                                             .getDevices().elements();
            while (devices.hasMoreElements()) {
               AbstractDevice device = (AbstractDevice)
                                                   devices.nextElement();
               StreamInfo service =
                  device.getService(sourceKey);
               if (service != null) {
                  sourceEntry = new ServiceEntry2(service, 1);
                  found = true;
                  break;
               }
            }
            if (!found) {
               sourceEntry =
                  new ServiceEntry2(sourceHost, sourcePort);
               sourceEntry.setFlags((byte)1);
               sourceEntry.setNameAndCharset("Unknown", "ISO-8859-1");
            }
            DeviceManager.getInstance().getStreamingListView().addItem(sourceEntry);
         }
         InetAddress address = editBridge.getAddress();
         int basePort = editBridge.getPort();
         byte activeInput = bridgeDevice.getActiveInput();
         Enumeration entries = DeviceManager.getInstance().getStreamingListView().getItems().elements();
         while (entries.hasMoreElements()) {
            ServiceEntry2 entry =
               (ServiceEntry2)entries.nextElement();
            // The input on the bridge's address and base port gets the opposite status to all the
            // others: with activeInput 0 that input gets state and the others 4; with any other
            // activeInput it gets 4 and the others state.
            if (((entry.getHost().equals(address.getHostAddress()))
                 && (entry.getPort() == basePort))) {
               if (activeInput != 0) {
                  entry.setStatus(4, (byte)2);
               } else {
                  entry.setStatus(state, (byte)2);
               }
            } else if (activeInput == 0) {
               entry.setStatus(4, (byte)2);
            } else {
               entry.setStatus(state, (byte)2);
            }
            DeviceManager.getInstance()
                         .getMainWindow().streamingPanel.serviceList
               .toggleItem(entry);
         }
      } catch (Exception ex) {
         return;
      }
   }
}

/*
 * Drains SAP announcements from a shared SapDiscovery queue on its own thread and turns each SDP
 * payload into changes to the device, group, cluster and service registries and to the main
 * window's service and streaming lists. run polls the queue, takes one packet at a time under the
 * queue's lock and hands it to processAnnouncement, which routes on the SDP origin username and
 * session name. Announcements from the POLARplus_HA origin describe groups, encoders or cluster
 * services; a session named NONE describes a device; any other session describes a stream or, when
 * an x-type attribute is present, one component of a stream. Message type 1 removes the matching
 * entry, while any other type adds or refreshes it through handleDeviceConnection,
 * handleDeviceUpdate, applyStreamUpdate or applyChannelUpdate.
 */
package com.cytaria.polarplusmanager.sap;

import zenraro.application.user.ChannelDescriptor;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.IpServiceEntry;
import zenraro.application.user.SdpStreamParser;
import zenraro.application.user.StreamInfo;
import zenraro.application.user.ServiceEntry2;
import zenraro.application.user.StreamInfo2;
import zenraro.application.user.RowItem;
import zenraro.application.user.ServiceManager;
import zenraro.application.user.UserStream;

import com.cytaria.polarcommons.sap.SapPacket;
import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.dao.AbstractCluster;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.BridgeDevice;
import com.cytaria.polarplusmanager.dao.ClusterParser;
import com.cytaria.polarplusmanager.dao.DeviceFactory;
import com.cytaria.polarplusmanager.dao.DeviceId;
import com.cytaria.polarplusmanager.dao.EncoderDevice;
import com.cytaria.polarplusmanager.dao.DeviceKey;
import com.cytaria.polarplusmanager.dao.LongByteKey;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.dao.NodeInfoParser;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.ServiceInfo;
import com.cytaria.polarplusmanager.dao.TimedKey;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.sdp.SdpUpdater;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.vegamux.MuxEntry;
import com.cytaria.polarplusmanager.vegamux.MuxFilter;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Consumer thread for SAP packets; LOGGER, used by the static helpers, is not declared here and so
 * comes through the TraceLog interface.
 */
public final class SapDiscoveryThread
  extends Thread
  implements TraceLog
{
  /**
   * Packets waiting to be processed; run locks this object around each take, and a null queue
   * makes run return at once.
   */
  private final SapDiscovery queue;
  
  /**
   * Only stores the queue; nothing is processed until the thread is started.
   */
  public SapDiscoveryThread(SapDiscovery q)
  {
    this.queue = q;
  }
  
  /**
   * This method chooses the correct process depending on the content of the SAP announcement message.
   */
  private void processAnnouncement(SapPacket p) throws Exception
  {
    
    // Packets with any other payload type are dropped without effect; the SDP is parsed once here
    // and reused by every branch.
    if (p.getPayloadType().equals("application/sdp")) {
      SessionDescription sdp = new SessionDescription(p.getPayload());
      if (sdp.getOriginUsername().equals("POLARplus_HA")) {
        // Session names containing Group are checked before Encoder, so a name holding both words
        // is handled as a group.
        if (sdp.getSessionName().indexOf("Group") != -1) {    //UB group
          // A null key means the SDP carries no usable group and the packet is ignored for both
          // deletion and announcement.
          TimedKey key = NodeInfoParser.parseGroup(sdp);
          if (key != null) {
            // Message type 1 is a deletion; every other message type is treated as an
            // announcement.
            if (p.getMessageType() == 1) {
              com.cytaria.polarplusmanager.DeviceManager.getInstance().removeGroup(key);
            } else {
              // A group already known under this key is kept as is; only an unknown key leads to a
              // full parse with parseNodeInfo.
              RoutingTable group = com.cytaria.polarplusmanager.DeviceManager.getInstance().getGroup(key);
              if (group == null) {
                group = NodeInfoParser.parseNodeInfo(sdp);
                if (group != null) com.cytaria.polarplusmanager.DeviceManager.getInstance().addGroup(group);
              } 
              // The SDP is passed to the updater on every announcement, even for a known group;
              // the byte is 0 here, 2 for encoders and 1 for cluster services.
              SdpUpdater sdpUpdater=com.cytaria.polarplusmanager.DeviceManager.getInstance().getSdpConfig();
              if(sdpUpdater!=null) sdpUpdater.dispatchUpdate(sdp,(byte)0);
            } 
          } 
        } else if (sdp.getSessionName().indexOf("Encoder") != -1) //UD device
        {
          //parse ip,port from SDP
          DeviceKey key = DeviceFactory.parseEncoderHost(sdp);
          // As with groups, a null key skips the packet and a known encoder is not parsed again.
          if (key != null) {
            if (p.getMessageType() == 1) {
              com.cytaria.polarplusmanager.DeviceManager.getInstance().removeDeviceByKey(key);
            } else{
                AbstractDevice deviceents = com.cytaria.polarplusmanager.DeviceManager.getInstance().findDeviceByKey(key);
                if (deviceents == null) {
                  EncoderDevice encoderent = DeviceFactory.parseEncoder(sdp);
                  if(encoderent != null){
                      com.cytaria.polarplusmanager.DeviceManager.getInstance().addDevice((AbstractDevice)encoderent);
                  }
                }
                // Encoder announcements go to the getSdpSettings updater with byte 2, whether or
                // not the device was new.
                SdpUpdater sdpUpdater=com.cytaria.polarplusmanager.DeviceManager.getInstance().getSdpSettings();
                if(sdpUpdater!=null) sdpUpdater.dispatchUpdate(sdp,(byte)2);
            } 
          } 
        } else // UA services 
        {
          // One LongByteKey per cluster named in this SDP; a null result skips the packet.
          Vector keys = ClusterParser.listAddresses(sdp);
          if (keys != null) {
            Iterator it;
            // A deletion removes every listed cluster and returns, so nothing is forwarded to the
            // SDP updater.
            if (p.getMessageType() == 1) {
              it = keys.iterator(); while (it.hasNext()) { LongByteKey pp = (LongByteKey)it.next();
                com.cytaria.polarplusmanager.DeviceManager.getInstance().removeClusterByKey(pp);
              } 
              return;
            } 
            // The session name is read as a hexadecimal unit number, so 1A gives 26; a name that
            // is not hex throws NumberFormatException and ends this packet in run's catch.
            long unit = Long.parseLong(sdp.getSessionName(), 16);
            Vector currentClusters = com.cytaria.polarplusmanager.DeviceManager.getInstance().findClustersByPrefix(unit);

            // Stale keys are gathered in a separate pass and removed afterwards, which keeps the
            // removals out of the loop over currentClusters.
            Vector oldClusters = new Vector(0);
            for (it = currentClusters.iterator(); it.hasNext(); ) { ServiceInfo service = (ServiceInfo)it.next();
              LongByteKey pp = service.snapshot();
              // With registered keys A and B and announced keys B and C, only A is collected as
              // stale.
              if (!keys.contains(pp)) {
                oldClusters.add(pp);
              }
            } 
            for (it = oldClusters.iterator(); it.hasNext(); ) { LongByteKey pp = (LongByteKey)it.next();
              com.cytaria.polarplusmanager.DeviceManager.getInstance().removeClusterByKey(pp);
            } 
            // Each announced key not yet registered is parsed from the SDP and added; in the
            // example above only C is added, while B keeps its existing entry.
            it = keys.iterator(); 
            while (it.hasNext()) { 
                LongByteKey pp = (LongByteKey)it.next();
                ServiceInfo clusterAppl = com.cytaria.polarplusmanager.DeviceManager.getInstance().findCluster(pp);
                if (clusterAppl == null) {
                  clusterAppl = ClusterParser.findNode(sdp, pp);
                  if (clusterAppl != null) {
                      com.cytaria.polarplusmanager.DeviceManager.getInstance().addCluster(clusterAppl);
                  } 
                } 
            } 

            // Cluster announcements reach the getSdpParameters updater with byte 1 after the
            // registry has been brought in line.
            SdpUpdater sdpUpdater=com.cytaria.polarplusmanager.DeviceManager.getInstance().getSdpParameters();
            if(sdpUpdater!=null) sdpUpdater.dispatchUpdate(sdp,(byte)1);
          } 
        } 
      } else if (sdp.getSessionName().equals("NONE")) //Device
      {
        //Parse device ip from SDP annoucement
        DeviceKey key = DeviceFactory.parseProductEntry(sdp);
        // The key only gates processing; for an announcement the full entry is parsed again with
        // parseEntry.
        if (key != null) {
          AbstractDevice deviceents;
          // On deletion a cluster receives the key through dispatchEvent, while any other device
          // has its state reset.
          if (p.getMessageType() == 1) {
            deviceents = com.cytaria.polarplusmanager.DeviceManager.getInstance().findDeviceByKey(key);
            if (deviceents != null) {
              if (deviceents instanceof AbstractCluster) {
                ((AbstractCluster)deviceents).dispatchEvent(key);
                com.cytaria.polarplusmanager.DeviceManager.getInstance();
              } else {
                // DeviceManager without qualification is the imported zenraro class, a different
                // type from the fully qualified com.cytaria DeviceManager used in the POLARplus_HA
                // branches.
                DeviceManager.getInstance().resetDeviceState(deviceents);
              } 
            } 
          } else {
            // Connected entries are merged into their owning cluster; others update or register a
            // standalone device.
            AbstractDevice entry = DeviceFactory.parseEntry(sdp);
            if (entry.isConnected()) {
              handleDeviceConnection(entry);
            } else {
              handleDeviceUpdate(entry);
            } 
          } 
        } 
      } else //Stream
      {
          // Without an x-type attribute the SDP describes a whole stream; with one it describes a
          // component of a stream already stored on a device.
          Vector type = sdp.getAttribute("x-type");
        if (type == null) {
          byte t = StreamInfo.resolveMode(sdp);
          StreamInfo de = null;
          // resolveMode values 0 to 4 select the concrete entry class.
          switch (t) {
            
            case 0:
              de = new SdpStreamParser(sdp);
              break;
            case 1:
              de = new UserStream(sdp);
              break;
            case 2:
               de = new SdpStreamParser(sdp);
              break;
            case 3:
              de = new ChannelDescriptor(sdp);
              break;
            case 4:
              de = new IpServiceEntry(sdp);
              break;
          } 
          // an announced stream's status is its level (1 UP: listed in Available Services)
          de.setStatusCode(de.getLevel());
          // The owning device is found by the stream's source address and device type; a stream
          // for an unknown device is ignored for both deletion and announcement.
          AbstractDevice currentDevice = DeviceManager.getInstance().findDevice(de.getSourceAddress(), de.getDeviceType());
          if (currentDevice != null) {
            if (p.getMessageType() == 1) {
              // A deletion renames the device after the stream and, when the connected device is
              // of type 5, 6, 7, 19, 20, 21 or 33, takes the stream out of the services list.
              try {
                currentDevice.setName(de.getName());
                AbstractDevice connectedDevice = DeviceManager.getInstance().getCurrentDevice();
                // With no device connected there is no list to update, so processing stops after
                // the rename.
                if (connectedDevice == null) return; 
                if (connectedDevice.getDeviceType() == 5 || 
                  connectedDevice.getDeviceType() == 7 || 
                  connectedDevice.getDeviceType() == 19 || 
                  connectedDevice.getDeviceType() == 20 ||
                  connectedDevice.getDeviceType() == 6 || 
                  connectedDevice.getDeviceType() == 21 ||
                  connectedDevice.getDeviceType() == 33) {
                  DeviceManager.getInstance().getMainWindow().servicesPanel.list.removeService(de);
                } 
              } catch (Exception e2) {} 
            } else {
              // Any non-deletion merges the stream into the device and updates the panels.
              applyStreamUpdate(currentDevice, de);
            } 
          } 
        } else {
          StreamInfo2 comp = new StreamInfo2(sdp);
          // The owning device is found by the component's address and type id; unknown devices are
          // ignored.
          AbstractDevice connectedDevice = DeviceManager.getInstance().findDevice(comp.getAddress(), comp.getTypeId());
          if (connectedDevice != null) {                     
            if (connectedDevice instanceof AbstractCluster) {
              // For a cluster only the retry count is reset to 3; components are not looked up on
              // clusters.
              connectedDevice.setMaxRetries(3);
            } else {
              // The owning stream is stored under host:port built from the component, so host h
              // and port 1234 give the key h:1234; the cast expects a UserStream under that key.
              UserStream svcs = (UserStream)connectedDevice.getService(comp.getHost() + ":" + Integer.toString(comp.getPort()));
              if (svcs != null) {
                if (p.getMessageType() == 1) {
                  try {
                    connectedDevice.setName(svcs.getName());
                    AbstractDevice connectedDevice2 = DeviceManager.getInstance().getCurrentDevice();
                    if (connectedDevice2 == null) return; 
                    // Types 5, 6, 7, 19, 20 and 21 always drop the list entry; type 33 drops it
                    // only when the connected device is not the device owning the component.
                    if (connectedDevice2.getDeviceType() == 5 || 
                      connectedDevice2.getDeviceType() == 7 || 
                      connectedDevice2.getDeviceType() == 19 || 
                      connectedDevice2.getDeviceType() == 20 || 
                      connectedDevice2.getDeviceType() == 6 ||
                      connectedDevice2.getDeviceType() == 21) 
                      DeviceManager.getInstance().getMainWindow().servicesPanel.list.removeService(svcs); 
                      else if (connectedDevice2.getDeviceType() == 33 &&
                        !connectedDevice2.equals(connectedDevice)) {
                        DeviceManager.getInstance().getMainWindow().servicesPanel.list.removeService(svcs);
                    } 
                  } 
                  catch (Exception e2) {}
                }
                else {
                  // An announcement merges the component and may move the matching streaming
                  // filter.
                  applyChannelUpdate(connectedDevice, svcs, comp);
                } 
              } 
            } 
          }
        } 
      } 
    }
  }

  private static void handleDeviceConnection(AbstractDevice entry)
    throws Exception
  {
    AbstractCluster cluster = null;
    DeviceId unit = entry.getPrimaryUnit();
    
    // A lookup that throws is treated the same as a missing cluster.
    try { cluster = DeviceManager.getInstance().getServiceByKey(unit.getDeviceType(), unit.getDeviceAddress());
    } catch (Exception e) {}

    //If cluster doesn't exist, create it
    if (cluster == null) {                //no tenemos el cluster
      cluster = (AbstractCluster)DeviceFactory.createByProduct(unit);    //creamos el cluster
      cluster.addEncoder(entry);                                        // le añadimos el dispositivo
      try { 
        DeviceManager.getInstance();
        DeviceManager.addDevice(cluster); //añadimos el cluster a la lista de dispositivos
      } 
      catch (LicenceException2 ie) {
        // The dialog is modal with a single OK option, so exitAndSave runs only after the user
        // dismisses it.
        JOptionPane.showOptionDialog(
                        PolarPlusManagerApplication.getInstance().getFrame(), 
                        ie.getMessage(), 
                        "Licence", 
                        JOptionPane.DEFAULT_OPTION, 
                        JOptionPane.ERROR_MESSAGE, 
                        null, 
                        UiConstants.okOptions, 
                        UiConstants.okOptions[0]);
        PolarPlusManagerApplication.getInstance().exitAndSave();
      } catch (Exception e) {}
    } else {
      // Read before the encoder change so the check below can tell whether this entry moved the
      // cluster's address.
      InetAddress oldAddress = cluster.getIpAddress();
      if (cluster.containsEncoder(entry)) {
        cluster.applyEncoderState(entry);
      } else {
        cluster.addEncoder(entry);
      } 
      
      AbstractDevice currentDevice = DeviceManager.getInstance().getCurrentDevice();
      if (currentDevice != null && cluster.equals(currentDevice)) {
        InetAddress newAddress = cluster.getIpAddress();
        if (oldAddress != null 
          && !oldAddress.equals(newAddress) 
          && newAddress != null 
          && newAddress.getHostAddress().equals("0.0.0.0")) {
          LOGGER.debug("Device Automatic Disconnect: " + entry.getAddress().getHostAddress());
          try {
            // The old connection is dropped before connect opens a new one; if either throws,
            // checkLicence is called instead.
            currentDevice.killConnection();
            currentDevice.connect();
          } catch (Exception e1) 
            {
              LOGGER.debug("ERROR in the re-connection!! Close conection with the device.", e1);
              DeviceManager.getInstance();
              MainFrame2.checkLicence();
            } 
        } 
      } 
    } 
  }

  /**
   * Updates a standalone device from a freshly parsed entry, or registers the entry when no such
   * device is known, with the same licence dialog and exit as for clusters.
   */
  private static void handleDeviceUpdate(AbstractDevice entry) throws Exception {
    AbstractDevice currentDevice, device = null;
    try { 
      // A match that is a cluster is discarded, so the entry is registered as a new device instead
      // of being copied onto the cluster.
      if ((device = DeviceManager.getInstance().findDevice(entry.getAddress(), entry.getDeviceType())) instanceof AbstractCluster) {
        device = null;
      }
    }
    catch (Exception e) {}
    
    if (device != null) {
      currentDevice = DeviceManager.getInstance().getCurrentDevice();

      // A status change into 2 or 5 for the connected device, matched by address and type and not
      // of type 6, 19, 20 or 21, calls checkLicence and clears currentDevice so the reconnect step
      // below is skipped.
      if ((device.getStatus() != entry.getStatus()) && (entry.getStatus() == 2 || entry.getStatus() == 5) && currentDevice != null && currentDevice.getDeviceType() != 6 && currentDevice.getDeviceType() != 21 && currentDevice.getDeviceType() != 20 && currentDevice.getDeviceType() != 19 && currentDevice.getAddress().equals(entry.getAddress()) && currentDevice.getDeviceType() == entry.getDeviceType()) {
        LOGGER.debug("WAIT + kill Connection...");
          DeviceManager.getInstance();
          MainFrame2.checkLicence();
          currentDevice = null;
      } 
      
      if (currentDevice != null && device.equals(currentDevice)) {
        if (device.getIpAddress() != null && !device.getIpAddress().getHostAddress().equals("0.0.0.0") 
           && entry.getIpAddress() != null  
           && entry.getIpAddress().getHostAddress().equals("0.0.0.0")) {
          LOGGER.debug("Device Automatic Disconnect: " + entry.getAddress().getHostAddress());
          try {
              currentDevice.killConnection();
              currentDevice.connect();
          } catch (Exception e1) {
            LOGGER.debug("ERROR in the re-connection!! Close conection with the device.", e1);
            DeviceManager.getInstance();
            MainFrame2.checkLicence();
          } 
        } 
      } 
      // Copied last because the checks above need the device's old status and address.
      device.copyFrom(entry);
    } else {
      try {
          DeviceManager.getInstance();
          DeviceManager.addDevice(entry);
      }
      catch (LicenceException2 ie) {
        JOptionPane.showOptionDialog(
                        PolarPlusManagerApplication.getInstance().getFrame(), 
                        ie.getMessage(), 
                        "Licence", 
                        JOptionPane.DEFAULT_OPTION, 
                        JOptionPane.ERROR_MESSAGE, 
                        null, 
                        UiConstants.okOptions, 
                        UiConstants.okOptions[0]);
        PolarPlusManagerApplication.getInstance().exitAndSave();

      } catch (Exception e) {}
    } 
  }

  /**
   * Merges an announced stream into its device and keeps the services and streaming lists in step
   * with the connected device. needsUpdate marks a stream of the connected device, needsRefresh
   * marks connected types 5, 7, 19, 20 or a different type 33 device, and isVegaMux with
   * pidInRange cover the bridge types 6 and 21. A known stream is compared field by field, a new
   * one is stored, and finally the streaming item's status follows the stream's mode.
   */
  private static void applyStreamUpdate(AbstractDevice device, StreamInfo newService) throws Exception
  {
    AbstractDevice currentDevice = DeviceManager.getInstance().getCurrentDevice();

    boolean needsUpdate = false; boolean needsRefresh = false; boolean isVegaMux = false; boolean pidInRange = false; boolean isDeluxePlus = false;

    if (currentDevice != null) {
      // True when the connected device has this device's address and the stream's device type, or
      // when the connected device is of type 32 or 33 and equals this device.
      needsUpdate = (device.getAddress().equals(currentDevice.getAddress()) && currentDevice.getDeviceType() == newService.getDeviceType()) || (((currentDevice.getDeviceType() == 33) || (currentDevice.getDeviceType() == 32)) && currentDevice.equals(device));   
      needsRefresh = currentDevice.getDeviceType() == 7 || currentDevice.getDeviceType() == 5 || currentDevice.getDeviceType() == 19 || currentDevice.getDeviceType() == 20 || (currentDevice.getDeviceType() == 33 && !currentDevice.equals(device)); 
      // Deluxe family is judged from the connected device's secondary unit; a missing unit means
      // false.
      isDeluxePlus = currentDevice.getSecondaryUnit() != null && currentDevice.getSecondaryUnit().isDeluxeFamily();
      if (currentDevice.getDeviceType() == 6 || currentDevice.getDeviceType() == 21) {
        // The cast expects device types 6 and 21 to be BridgeDevice instances.
        BridgeDevice bridgeDevi = (BridgeDevice)currentDevice;

        isVegaMux = true;
        // pidInRange means the service matches the bridge address and the first PID lies in [port,
        // port + 2*bandwidth). For example, port 100 and bandwidth 10 accept 100 to 119.
        pidInRange = (newService.getServiceName().equals(bridgeDevi.getBridgeConfig().getAddressString()) && newService.getFirstPid() >= bridgeDevi.getBridgeConfig().getPort() && newService.getFirstPid() < bridgeDevi.getBridgeConfig().getPort() + 2 * bridgeDevi.getBridgeConfig().getBandwidth());
      }
    } 
    
    
    // The retry count is reset to 3 on every announcement for the device.
    device.setMaxRetries(3);
    // Streams are matched within the device by getKey, while list lookups below use getUniqueKey.
    StreamInfo existingService = device.getService(newService.getKey());

    if (existingService != null) {
      // Unchanged means all listed fields match and the bit rates differ by at most 200000, so
      // 2000000 against 2150000 counts as unchanged and 2000000 against 2250000 does not; bridge
      // types 6 and 21 never count as unchanged.
      if (existingService.getDisplayName().equals(newService.getDisplayName()) && 
            existingService.getServiceName().equals(newService.getServiceName()) && 
            existingService.getFirstPid() == newService.getFirstPid() && 
            existingService.getType() == newService.getType() && 
            existingService.getMode() == newService.getMode() && 
            existingService.getVersion() == newService.getVersion() && 
            existingService.isScrambled() == newService.isScrambled() && 
            device.getDeviceType()!=6 && device.getDeviceType()!=21 && 
 
            Math.abs(existingService.getBitRate() - newService.getBitRate()) <= 200000L) {
            // For an unchanged stream only a missing list entry in the bridge's PID range is added
            // back.
            if (pidInRange) {
            StreamInfo newEntry = DeviceManager.getInstance().getMainWindow().servicesPanel.list.findService(newService.getUniqueKey());
            if (newEntry == null) {
               DeviceManager.getInstance().getMainWindow().servicesPanel.list.addService(newService);
            }
          }
        } else if (newService.getMode() != existingService.getMode()) {
          // The source id for the streaming item follows the new mode: 0 gives 1, 1 gives 2, 2
          // gives 3, 5 gives 5, and any other mode leaves 0.
          int sourceId = 0;
          switch (newService.getMode()) {
          
            case 0:
              sourceId = 1;
              // Leaving mode 1 takes the stream off the list wherever that list is kept for the
              // connected device.
              if ((needsRefresh || isVegaMux) && existingService.getMode() == 1) {
              
                DeviceManager.getInstance().getMainWindow().servicesPanel.list.removeService(existingService);
              
              }
              break;
              
            case 1:
              sourceId = 2;
              // needsRefresh is only set when a device is connected, so currentDevice is not null
              // in this branch.
              if (needsRefresh && currentDevice.getDeviceType() == 33 && 
                newService.getType() != 2 && 
                newService.getType() != 8) {
                DeviceManager.getInstance().getMainWindow().servicesPanel.list.removeService(existingService);
                if (newService.getAddress().isMulticastAddress() || newService.getAddress().equals(currentDevice.getAddress())) {
                  DeviceManager.getInstance().getMainWindow().servicesPanel.list.addService(newService); 
                }
              }
              else if (!(!needsRefresh && !isVegaMux) && newService.getType() != 2 && newService.getType() != 6 && newService.getType() != 8) {
                DeviceManager.getInstance().getMainWindow().servicesPanel.list.removeService(existingService);
                // Bridge streams within the PID range are not re-listed here; they are shown
                // through the streaming view below.
                if ((newService.getAddress().isMulticastAddress() || newService.getAddress().equals(currentDevice.getAddress())) && !pidInRange) {
                  DeviceManager.getInstance().getMainWindow().servicesPanel.list.addService(newService);
                }
              }
              else if (needsUpdate && isDeluxePlus && (existingService.getMode() == 5 || existingService.getMode() == 2)) {
                try {
                  DeviceManager.getInstance().refreshService(existingService.getHandler());
                } catch (Exception e1) {}
              } 
              break;

            case 2:
              sourceId = 3;
              if ((needsRefresh || isVegaMux) && existingService.getMode() == 1) {
              
                DeviceManager.getInstance().getMainWindow().servicesPanel.list.removeService(existingService);
              
              }
              break;

            case 5:
              sourceId = 5;
              break;
          } 
          
          if (pidInRange) {
              ServiceManager streamingView = DeviceManager.getInstance().getStreamingListView();          
              ServiceEntry2 currentInstance = (ServiceEntry2)streamingView.findForCurrentMode(newService.getServiceName(), newService.getFirstPid());
            if (currentInstance != null) {
              currentInstance.setNameAndEncoding(newService.getDisplayName(), newService.getEncoding());
              currentInstance.setPidType((byte)newService.getType());
              // Statuses 4 and 0 are left untouched; any other status is replaced by the source
              // id.
              if (currentInstance.getStatus() != 4 && currentInstance.getStatus() != 0) {
                currentInstance.setStatus(sourceId, (byte)1);
              }
              DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.toggleItem(currentInstance);
            } else {
              // No streaming item exists for this name and PID, so the list entry is replaced by
              // the new stream.
              DeviceManager.getInstance().getMainWindow().servicesPanel.list.removeService(existingService);
              DeviceManager.getInstance().getMainWindow().servicesPanel.list.addService(newService);
            } 
          } 
        } else {
          // Same mode but another field differs. The streaming view refreshes only for the
          // connected device's service, and only when the version changed.
          needsUpdate = needsUpdate && (existingService.getVersion() != newService.getVersion());
        } 
      // Runs for every known stream, after the comparisons above have used its old values.
      existingService.copyFrom(newService);
    } else {
      // A stream new to the device is always stored; the list changes below depend on the
      // connected device.
      device.addService(newService);
      if (pidInRange) {
          ServiceManager streamingView = DeviceManager.getInstance().getStreamingListView();      
        ServiceEntry2 currentInstance = (ServiceEntry2)streamingView.findForCurrentMode(newService.getServiceName(), newService.getFirstPid());
        if (currentInstance != null) {
            int sourceId = 0;
            // Same mode to source id mapping as for a mode change: 0 to 1, 1 to 2, 2 to 3, 5 to 5,
            // otherwise 0.
            switch (newService.getMode()) {
                case 0:
                  sourceId = 1;
                  break;
                case 1:
                  sourceId = 2;
                  break;
                case 2:
                  sourceId = 3;
                  break;
                case 5:
                  sourceId = 5;
                  break;
            } 
            currentInstance.setNameAndEncoding(newService.getDisplayName(), newService.getEncoding());
            currentInstance.setPidType((byte)newService.getType());
            if (currentInstance.getStatus() != 4 && currentInstance.getStatus() != 0) {
                currentInstance.setStatus(sourceId, (byte)1);
            }
            DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.toggleItem(currentInstance);
        } 
        else {
          // Any entry with the same unique key is removed first, so the list holds one entry per
          // stream.
          StreamInfo oldServ = DeviceManager.getInstance().getMainWindow().servicesPanel.list.findService(newService.getUniqueKey());
          if (oldServ != null) {
              DeviceManager.getInstance().getMainWindow().servicesPanel.list.removeService(oldServ);
          } 
          DeviceManager.getInstance().getMainWindow().servicesPanel.list.addService(newService);
        } 
      }
      else if (needsRefresh && currentDevice.getDeviceType() == 33 && 
        newService.getType() != 2 && 
        newService.getType() != 8) {
            StreamInfo oldServ = DeviceManager.getInstance().getMainWindow().servicesPanel.list.findService(newService.getUniqueKey());
            if (oldServ != null) {
                DeviceManager.getInstance().getMainWindow().servicesPanel.list.removeService(oldServ);
            } 
            if (newService.getAddress().isMulticastAddress() || newService.getAddress().equals(currentDevice.getAddress())) {
                DeviceManager.getInstance().getMainWindow().servicesPanel.list.addService(newService);
            }
      }
      else if ((needsRefresh || isVegaMux) && newService.getMode() == 1 && newService.getType() != 2 && newService.getType() != 6 && newService.getType() != 8) {
        
        StreamInfo oldServ = DeviceManager.getInstance().getMainWindow().servicesPanel.list.findService(newService.getUniqueKey());
        if (oldServ != null) {
          DeviceManager.getInstance().getMainWindow().servicesPanel.list.removeService(oldServ);
        } 
        if (newService.getAddress().isMulticastAddress() || newService.getAddress().equals(currentDevice.getAddress())) {
          if (!pidInRange) DeviceManager.getInstance().getMainWindow().servicesPanel.list.addService(newService);
        } 
      } 
    } 
    
    // needsUpdate may have been cleared above when a known stream changed without a new version.
    if (needsUpdate) {
      try {
        RowItem currentInstan = null;
        ServiceManager streamingVie = DeviceManager.getInstance().getStreamingListView();          
        // Type 32 devices and type 8 services are found by service key, where null means no key. All
        // others are found by name and first PID.
        if (currentDevice.getDeviceType() == 32 && newService.getServiceKey() != null) {
            currentInstan = streamingVie.findByServiceKey(newService.getServiceKey());
        }
        else if (newService.getType() == 8 && newService.getServiceKey() != null) {
          currentInstan = streamingVie.findByServiceKey(newService.getServiceKey());
        } 
        else {
          currentInstan = streamingVie.findForCurrentMode(newService.getServiceName(), newService.getFirstPid());
        } 
        if (currentInstan != null) {
          // The item's status follows the mode with the same mapping (0 to 1, 1 to 2, 2 to 3, 5 to
          // 5), and toggleItem runs only when the status actually changes, so repeated
          // announcements leave the item alone.
          switch (newService.getMode()) {
         
            case 0:
                if (currentInstan.getStatus() != 1) {
                    currentInstan.setStatus(1, (byte)1);
                    DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.toggleItem(currentInstan);
                }
              break;
            
            case 1:
                if (currentInstan.getStatus() != 2) {
                    currentInstan.setStatus(2, (byte)1);
                    DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.toggleItem(currentInstan);
                } 
              break;

            case 2:
                if (currentInstan.getStatus() != 3) {
                    currentInstan.setStatus(3, (byte)1);
                    DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.toggleItem(currentInstan);
                } 
              break;

            case 5:
                if (currentInstan.getStatus() != 5) {
                    currentInstan.setStatus(5, (byte)1);
                    DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.toggleItem(currentInstan);
                } 
              break;
          } 
        } 
      } catch (Exception e1) { 
          // The stream is already stored on the device at this point, so a failure here only
          // affects the streaming panel.
          LOGGER.error("ERROR !! Refreshing streaming service", e1); 
      }
    }
  }

  /**
   * Merges a stream component into its UserStream and, when the owning device is the connected
   * one, moves the matching streaming filter to the component's level. The stream's state is set
   * to 1, and the component is matched by its handler, replacing the stored one or being added.
   */
  private static void applyChannelUpdate(AbstractDevice device, UserStream svcs, StreamInfo2 comp) throws Exception {
    device.setMaxRetries(3);
    svcs.setState(1);
    
    StreamInfo2 match = null;
    if ((match = svcs.getComponent(comp.getEthertvHandler())) != null) {
      match.copyFrom(comp);
    } else {
      svcs.addComponent(comp);
    } 
    
    AbstractDevice currentDevice = DeviceManager.getInstance().getCurrentDevice();
    // Only the connected device's streaming panel is touched, matched by address and device type.
    if (currentDevice != null && device.getAddress().equals(currentDevice.getAddress()) && device.getDeviceType() == currentDevice.getDeviceType()){

    RowItem entry = DeviceManager.getInstance().getStreamingListView().findByServiceKey(svcs.getServiceKey());

      if (entry != null) {
          // The cast expects items found by service key on this path to be VegaMuxService entries.
          VegaMuxService s =(VegaMuxService)entry;
          Multiplex multiplex;
          
          // Every multiplex of the table's owner is looked up as a service entry; only MuxFilter
          // entries can take a level.
          for (Iterator it = ((ServiceTableCache)s.getTableHolder().getOwner()).getServices().iterator(); it.hasNext(); ) { multiplex = (Multiplex)it.next();

              MuxEntry muxEntry =s.getServiceInfo(multiplex.getServiceId());  

              if (muxEntry instanceof MuxFilter) {

                  MuxFilter filter =(MuxFilter)muxEntry;             

              // only the first filter bound to this component is updated
              if (filter.getPriority() == comp.getEthertvHandler()) {
                // Component levels 0, 1 and 2 map to filter index 1, 2 and 3; the filter is
                // reconfigured and the item toggled only when the index differs, and any other
                // level changes nothing.
                switch (comp.getLevel()) {
                
                  case 0:
                    if (muxEntry.getIndex() != 1) {
                      muxEntry.configure(1, false);
                      
                      DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.toggleItem(s);
                    } 
                    break;
                  
                  case 1:
                    if (muxEntry.getIndex() != 2) {
                      muxEntry.configure(2, false);
                      
                      DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.toggleItem(s);
                    } 
                    break;
                  
                  case 2:
                    if (muxEntry.getIndex() != 3) {
                      muxEntry.configure(3, false);
                      
                      DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.toggleItem(s);
                    } 
                    break;
                } 
                // Ends the whole method after the first matching filter, whatever its level.
                return;
              } 
              } 
          } 
      } 
    }  
  }

  /**
   * Consumer loop: returns at once for a null queue, otherwise handles packets one at a time until
   * interrupted while waiting.
   */
  @Override
  public final void run() {
    if (this.queue == null) {
      return;
    }
    SapPacket p = null;
    while (true) {
      // Any exception from taking or processing one packet is caught below, so the loop continues
      // with the next packet.
      try {
        try {
          // Polls every 100 ms instead of blocking. An interrupt ends the thread.
          while (this.queue.isEmpty()) {
            Thread.sleep(100L);
          }
        } catch (InterruptedException e) {
          return;
        }

        // take runs under the queue's own monitor.
        synchronized (this.queue) {
          p = (SapPacket)this.queue.take();
        } 
        // Processing runs after the monitor is released, so code locking the queue is not held up
        // while a packet is handled.
        processAnnouncement(p);
      } 
      catch (Exception e) {}
    } 
  }
}

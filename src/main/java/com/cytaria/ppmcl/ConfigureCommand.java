package com.cytaria.ppmcl;

import zenraro.application.user.RowItem;
import zenraro.application.user.ServiceConfig;
import zenraro.application.user.ServiceEntry;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.Network;
import zenraro.satdata.Service;
import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.NameValuePair;
import com.cytaria.polarplusmanager.dao.TunableService;
import com.cytaria.ppmcl.xml.BroadcasterDataHandler;
import com.cytaria.ppmcl.xml.DevicesListParser;
import com.cytaria.ppmcl.xml.ProgramEntry;
import com.cytaria.ppmcl.xml.StreamingConfigParser;
import com.cytaria.ppmcl.xml.TransponderConfig;

import java.util.Iterator;
import java.util.Vector;

/**
 * Configure Command<br>
 */
public final class ConfigureCommand extends Command
{
  private int deviceId;
  private String xmlDevicesPath;
  private String xmlServicesPath;
  private String xmlScanDataPath;

  /**
   * Constructs a new ConfigureCommand object.
   */
  public ConfigureCommand(int id, String devicesPath, String scanDataPath, String servicesPath)
  {
    super();
    deviceId       = id;
    xmlDevicesPath = devicesPath;
    xmlServicesPath = servicesPath;
    xmlScanDataPath = scanDataPath;
  }

  /**
   * Checks services configuration.<br>
   *
   * <p>Checks if the given configuration is valid.
   *
   * @param services the service config list.
   * @param device the tunable object.
   * @return true if the configuration is valid.
   */
  private static boolean isValidConfiguration(Vector services, AbstractDevice device)
  {
    int maxServices = 0;
    int general = 0;
    int partial = 0;
    boolean valid = true;

    // An empty service list is always invalid.
    if (services.size() == 0)
    {
      return false;
    }

    if (valid)
    {
      // Deluxe-family secondary units accept up to 14 services, all others 8.
      if (device.getSecondaryUnit() != null && device.getSecondaryUnit().isDeluxeFamily())
      {
        maxServices = 14;
      }
      else
      {
        maxServices = 8;
      }
      // Selected channels are more than max
      if (services.size() > maxServices)
      {
        valid = false;
      }
    }

    if (valid)
    {
      // different encryption type
      byte firstEnc = ((ServiceConfig)services.get(0)).getEncryptionType();
      // Every service must share the first one's encryption type, because tuning later uses a
      // single encryption type for the whole set.
      for (Iterator iter = services.iterator(); iter.hasNext();)
      {
        ServiceConfig config = (ServiceConfig)iter.next();
        if (firstEnc != config.getEncryptionType())
        {
          valid = false;
          break;
        }
      }
    }

    // For devices with firmware, type 3 counts against both the general and partial limits, type 2
    // only general, type 1 only partial, and each limit is 8. Example: 5 of type 3 plus 4 of type
    // 2 give general 9, so the set is rejected.
    if (valid && ((TunableService)device).hasFirmware())
    {
      Iterator iter = services.iterator();
      while (iter.hasNext())
      {
        switch (((RowItem)iter.next()).getSlot())
        {
        case 3:
          general++;
          partial++;
          break;
        case 2:
          general++;
          break;
        case 1:
          partial++;
          break;
        default:
        }
      }
      if (general > 8)
      {
        valid = false;
      }
      if (partial > 8)
      {
        valid = false;
      }
    }
    return valid;
  }

  /**
   * Runs specified command.
   */
  public final void execute()
  {
    // Locate desired device id
    DevicesListParser parser = new DevicesListParser(xmlDevicesPath);
    AbstractDevice chosen = parser.findDevice(deviceId);
    // Stops if the device was not found or is not tunable
    if (chosen == null || !(chosen instanceof TunableService))
    {
      return;
    }
    TunableService tunable = (TunableService)chosen;
    // Loads broadcaster data and streaming configuration from xml files
    Broadcaster broadcaster=null;
    TransponderConfig tc = null;
    Vector serviceConfigs = null;
    // Any parse failure leaves at least one of these null, and the command ends without touching
    // the device.
    try {
        BroadcasterDataHandler bdh = new BroadcasterDataHandler(xmlScanDataPath);
        broadcaster = bdh.parse();
        StreamingConfigParser scp = new StreamingConfigParser(xmlServicesPath);
        scp.parse();
        tc = scp.getTransponderConfig();
        serviceConfigs = scp.getServiceConfigs();
    }
    catch (Exception e) {
    }
    if ((broadcaster == null) || (tc == null) || (serviceConfigs==null)) {
      return;
    }
    // looks for the network which holds requested transponder
    Network network = broadcaster.findTransportByKey(tc.getNetworkId(),tc.getNetworkName());
    TStream appropriateTstream = network.findTransportStreamById(tc.getTransponderId());
    Vector services = new Vector(0);
    for (Iterator iter=serviceConfigs.iterator(); iter.hasNext();) {
      ProgramEntry cfg = (ProgramEntry)iter.next();
      // looks for the service having the same serviceId
      Service service = appropriateTstream.getEntry(cfg.getProgramId());
      TStream stream = network.findTransportStreamById(service.getStreamId());

            // Builds the configuration of the selected service
            ServiceConfig si = null;
            if ((tunable.getSecondaryUnit() != null) && (tunable.getSecondaryUnit().isDeluxeFamily()))
            {
                // Deluxe-family units get a ServiceEntry because the casts below need it to set
                // the active flag and payload.
                si = new ServiceEntry(service, stream, true, (byte) 0);
            }
            else
            {
                si = new ServiceConfig(service, stream,true);
            }
            // Fields are copied from the program entry as the streaming file maps them; the slot
            // association goes to the PMT PID.
            si.setVersion(network.getBroadcasterId());
            si.setStatus(2, (byte) 2);
            si.setIpAddress(cfg.getIpAddress());
            si.setPort(cfg.getPort());
            // If the device has firmware, the PMT PID is needed
            if (tunable.hasFirmware()) {
              si.setPmtPid(cfg.getSlot());
            }
            // Deluxe family: channel is active only when a control word is present
            if ((tunable.getSecondaryUnit() != null) && tunable.getSecondaryUnit().isDeluxeFamily()) {
              // Without a control word the channel is still added, but marked inactive.
              if (cfg.getControlWord() != null) {
                ((ServiceEntry)si).setActive(true);
                ((ServiceEntry)si).setPayload(cfg.getControlWord());
              }
              else {
                ((ServiceEntry)si).setActive(false);
              }
            }
        services.add(si);
    }
    // Checks the configuration validity
    if (!isValidConfiguration(services, tunable)) {
      // Validation runs before connecting, so an invalid set leaves the device unchanged.
      return;
    }
    // Applying settings to box
    try
    {
      tunable.connect();
      // This is the fallback name format value, used when reading the firmware version fails.
      String fwVer = "v3.8.12";
      try {
        fwVer = tunable.getFirmwareVersion();
      } catch (Exception e1) {
      }
      tunable.setNameFormat(new NameValuePair(fwVer, ""));
      // Deletes all services on device
      tunable.deleteAllServices();
      // Tuning
      TuningParams parameters = appropriateTstream.getRange();
      // The first service's encryption type stands for all of them, since isValidConfiguration
      // required them to match.
      byte encType = ((ServiceConfig)services.get(0)).getEncryptionType();
      // Services are deleted before tuning and applying, so the device ends up holding only the
      // new set.
      tunable.tuneChannel(parameters, broadcaster.getBroadcasterId(),
                            encType, true);
      tunable.applySettings(services, null);
    }
    catch (Exception e)
    {
      // Any device error ends the command silently; finally still disconnects.
      return;
    }
    finally {
      // Disconnects from device
      tunable.disconnect();
    }
  }

}

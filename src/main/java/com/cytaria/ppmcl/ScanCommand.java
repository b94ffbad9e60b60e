package com.cytaria.ppmcl;

import zenraro.application.user.ParserXml.ChannelXmlParser;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.SystemData;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.TunableService;
import com.cytaria.ppmcl.xml.BroadcasterDataWriter;
import com.cytaria.ppmcl.xml.DevicesListParser;

/**
 * Scan Command.
 */
public final class ScanCommand extends Command
{
  private String outputPath;
  private String xmlDevicesPath;
  private int deviceId;
  private int broadcasterId;

  /**
   * Constructs a new ScanCommand object.
   */
  public ScanCommand(int id, String devicesPath, int broadcasterid, String outputpath)
  {
    super();
    deviceId = id;
    xmlDevicesPath = devicesPath;
    broadcasterId = broadcasterid;
    outputPath = outputpath;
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
    
    // Loads system data from an xml file
    SystemData sd = null;
    Broadcaster broadcaster = null;
    
    try {
        // System data is always read from OriginalData.xml in the working directory, not from a
        // command-line path.
        ChannelXmlParser channelParser = new ChannelXmlParser("OriginalData.xml");
        channelParser.parse();
        sd = (SystemData)channelParser.getResult();
        // The broadcaster is picked by the device's type and the requested id; a parse failure or
        // no match ends the command before connecting.
        broadcaster = sd.getGroup(tunable.getDeviceType(), broadcasterId);
    }
    catch (Exception e) {
    }
    
    // Some problems
    if (broadcaster == null) {
      return;
    }
    // Tuning all transponders
    try
    {
      // Services are deleted before the scan, and the file is written only after tune returns; an
      // exception at any step skips the save, and finally still disconnects.
      tunable.connect();
      // Deletes all services on device
      tunable.deleteAllServices();
      // Scan service data on all transponders
      tunable.tune(broadcaster);
      // Save the data to xml file
      BroadcasterDataWriter dvb = new BroadcasterDataWriter(outputPath, broadcaster);
      dvb.save();
    }
    catch (Exception e)
    {
      return;
    }
    finally {
      // Disconnects from device
      tunable.disconnect();
    }
  }

}

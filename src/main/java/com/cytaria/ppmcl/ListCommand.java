package com.cytaria.ppmcl;

import zenraro.NetException;
import com.cytaria.polarplusmanager.DeviceManager;
import com.cytaria.ppmcl.xml.DevicesListWriter;

import java.util.Vector;

/**
 * List Command.<br>
 */
public final class ListCommand extends Command
{
  private String outputPath;

  /**
   * Constructs a new ListCommand object.
   */
  public ListCommand(String path)
  {
    super();
    outputPath = path;
  }

  /**
   * Runs specified command.
   */
  public final void execute()
  {
    DeviceManager dm = DeviceManager.getInstance();
    DeviceManager.loadData();

    // Waits for devices to be discovered
    try
    {
      // A fixed 20-second wait gives device discovery time to run before the list is taken; an
      // interrupt simply ends the wait early.
      Thread.sleep(20000);
    }
    catch (InterruptedException e)
    {
    }
    // Shuts down the discovery service
    dm.shutdown();

    // Gets devices list
    Vector devices = dm.getDevices();

    // Builds a DOM document and saves it to the output path
    DevicesListWriter dlw = new DevicesListWriter(outputPath, devices);
    
    try
    {
      // Save errors are ignored and the command still ends normally.
      dlw.save();
    }
    catch (NetException ex1)
    {
    }
  }

}

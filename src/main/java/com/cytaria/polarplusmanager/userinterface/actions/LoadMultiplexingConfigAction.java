/*
 * Replaces the device's whole service set with one read from a multiplexing configuration file.
 * loadConfiguration first stops streaming on the device, then parses the file with
 * MultiplexConfigParser, and then hands every parsed service to device.applyServices. Progress is
 * reported through the given dialog at 2.0 and 10.0, and streamingLabel relabels the inherited
 * flow.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.NetException;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.UserActionAbortException;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.xml.MultiplexConfigParser;

import java.util.Vector;

public final class LoadMultiplexingConfigAction extends LoadStreamingConfigurationAction {

  public LoadMultiplexingConfigAction() {
    super("Load Multiplexing Configuration");
    this.actionId = 199;
    this.streamingLabel = "Multiplexing";
  }
  
  @Override
  protected final void loadConfiguration(final String fileName, final AbstractDevice device, final ProgressDialog progressDialog) throws UserActionAbortException, LicenceException {
    final Vector services;
    
    /* Remove all the services */
    progressDialog.reportProgress("Removing Services ...", 2.0f);    
    // Streaming is stopped before the file is parsed, so if parsing fails the device is left
    // stopped and nothing is applied.
    DeviceManager.getInstance().stopStreaming(device);
    
    /* Load the XML services */
    progressDialog.reportProgress("Loading XML information ...", 10.0f);    
    MultiplexConfigParser parser = null;
    // The parser is given true for its flag on every load, without checking the device's channel
    // layout. A NetException is logged and rethrown as a LicenceException with the same message.
    try {
      /* Create the parser */
      parser = new MultiplexConfigParser(fileName, true);

      /* Parse the XML and load the services */
      parser.parse();
      
      services = parser.getServices();
    } catch (NetException ex) {
      LOGGER.error("Error loading the Streaming Services Configuration.", ex);
      throw new LicenceException(ex.getMessage());
    }  
    
    /* Apply the configuration */
    device.applyServices(services, progressDialog);
  }
}

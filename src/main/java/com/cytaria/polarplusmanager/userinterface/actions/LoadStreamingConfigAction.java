/*
 * Loads a streaming configuration from an XML file onto a device, and afterwards warns when a
 * satellite device's tuning changed while slave devices depend on it. loadConfiguration stops the
 * device's streaming, parses the channel services, tunes tunable devices to the first service and
 * then applies the services as settings, reporting progress along the way. actionPerformed wraps
 * the inherited action, recording a DVB-S receiver's tuning before it runs and comparing it
 * afterwards.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.NetException;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.SatelliteTuning;
import zenraro.application.user.ServiceConfig;
import zenraro.application.user.UserActionAbortException;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.TunableService;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.xml.ChannelXmlParser;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class LoadStreamingConfigAction extends LoadStreamingConfigurationAction
{
  public LoadStreamingConfigAction()
  {
    super("Load Streaming Configuration");
    this.actionId = 85;
  }

  @Override
  protected final void loadConfiguration(String filePath, AbstractDevice device, ProgressDialog statusIndicator)
    throws UserActionAbortException, LicenceException
  {
    statusIndicator.reportProgress("Removing Services ...", 2.0F);

    DeviceManager.getInstance().stopStreaming(device);
    statusIndicator.reportProgress("Loading XML information ...", 10.0F);

    ChannelXmlParser xmlParser = null;
    Vector channelServices;
    try {
      // The secondary unit is used for parsing only when the device has one and it is enabled.
      boolean useSecondary = (device.getSecondaryUnit() != null) && (device.getSecondaryUnit().isEnabled());
      xmlParser = new ChannelXmlParser(filePath, useSecondary);
      xmlParser.parse();
      channelServices = xmlParser.getServices();
    } catch (NetException e) {
      LOGGER.error("Error loading the Streaming Services Configuration.", e);
      // Parser failures surface as LicenceException, the type this method declares, carrying the
      // original message; the stack trace is kept only in the error log.
      throw new LicenceException(e.getMessage());
    }

    boolean applySettings = true;

    // Tunable devices are tuned to the first service's channel before the settings are applied
    if (((device instanceof TunableService)) && (channelServices.size() > 0)) {
      ServiceConfig firstService = (ServiceConfig)channelServices.firstElement();

      if (statusIndicator != null)
        statusIndicator.reportProgress("Tuning channel", 0.0F);
      try
      {
        ((TunableService)device).tuneChannel(firstService.getSource(), firstService.getVersion(), firstService.getEncryptionType(), true);
      }
      catch (Exception ex) {
        int result = JOptionPane.showConfirmDialog(PolarPlusManagerApplication.getInstance().getFrame(), "Error while tuning channel. Do you want to continue loading the configuration?", "Loading Streaming Configuration", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        // 1 is NO_OPTION, so only an explicit No skips applying the settings; Yes, or closing the
        // dialog (-1), still applies them despite the tuning failure.
        if (result == 1) {
          applySettings = false;
        }
      }
    }

    if (applySettings)
      device.applySettings(channelServices, statusIndicator);
  }

  @Override
  public final void actionPerformed(ActionEvent ev)
  {
    SatelliteTuning previousTuning = null;

    AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();

    if ((device instanceof DvbsDevice)) {
      // The tuning is read before the inherited action runs so it can be compared with the tuning
      // afterwards; other device types leave previousTuning null.
      previousTuning = ((DvbsDevice)device).getReceiver().getTuning();
    }

    super.actionPerformed(ev);

    if ((device instanceof DvbsDevice)) {
      SatelliteTuning currentTuning = ((DvbsDevice)device).getReceiver().getTuning();

      // The warning shows only if getStreamingDevicesByAddress finds devices for this address and the tuning
      // changed.
      if ((DeviceManager.getInstance().getStreamingDevicesByAddress(device.getAddress()).size() > 0) && (!currentTuning.isSameAs(previousTuning)))
      {
        // streamingLabel fills the dialog title, so a label X gives "Loading X Configuration".
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "The tuning of SLAVE devices will be affected.", new StringBuilder().append("Loading ").append(this.streamingLabel).append(" Configuration").toString(), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
      }
    }
  }
}

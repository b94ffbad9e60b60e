/*
 * Shows a split view with the stream list on the left and a service tree on the right, and carries
 * out user actions on the streaming services of the current device. Saving and removing go through
 * DeviceManager, while modifyService picks an edit dialog by device type, opens it, and copies an
 * accepted result back into the existing service object before refreshing the list. Each edit sets
 * the DeviceManager dirty flag while its dialog is open and clears it afterwards. For a running
 * multiplexed service that may be edited live, startService sends the change to the device on a
 * background task while a progress dialog is shown.
 */
package zenraro.application.user;

import zenraro.NetException;
import zenraro.application.user.orionencapsulator.EncapsulatedOutput;
import zenraro.application.user.orionrcv.OrionReceiverService;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.muxmod.MultiInputMux;
import com.cytaria.polarplusmanager.userinterface.ConfigNode;
import com.cytaria.polarplusmanager.userinterface.FileExtensionFilter;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.PaintedSplitPane;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.orionencapsulator.OrionEncapsulatorDialog;
import com.cytaria.polarplusmanager.userinterface.orionrcv.ServiceDialog;
import com.cytaria.polarplusmanager.userinterface.vegamux.ModulationEditDialog;
import com.cytaria.polarplusmanager.userinterface.vegamux.ScanDialog;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public final class ServiceBrowserPanel extends PaintedPanel implements TraceLog
{
  /**
   * Set once the divider has its default position; revalidate places it only while this is false,
   * so setDividerPositioned(false) makes the next revalidate with a visible main window reset it.
   */
  private boolean dividerPositioned = false;

  public StreamListPanel serviceList;
  /**
   * The outputs given inputs here (AddEncapsulatorInputAction adds one, Encapsulate Selected
   * Services takes its output off); their rows are serviceList's, the live list's.
   */
  public ServiceManager serviceManager = new ServiceManager();
  /**
   * Holds the same ServiceManager reference as serviceManager, so both names reach one object.
   */
  public ServiceManager items = serviceManager;
  private ServiceTree streamTable = null;
  private JScrollPane tableScroll = null;

  private PaintedSplitPane splitPane = new PaintedSplitPane ();

  public ServiceBrowserPanel()
  {
    serviceList = new StreamListPanel ();
	streamTable =  new ServiceTree (2);
	tableScroll = new JScrollPane (streamTable);

    // An Exception thrown while laying out is caught and ignored here.
    try
    {
      layoutComponents ();
	}
    catch (Exception ex)
    {
    }
  }

  private void layoutComponents() throws Exception
  {
    this.setLayout (new BorderLayout ());

    streamTable.setBackground (Color.white);

    splitPane.add (serviceList, JSplitPane.LEFT);
    splitPane.add (tableScroll      , JSplitPane.RIGHT);

    splitPane.setDividerSize (4);
    splitPane.setContinuousLayout (true);
    splitPane.addComponentListener(new ComponentListener()
 	  { public void componentHidden(ComponentEvent e) {}
  		public void componentShown(ComponentEvent e) {}
		public void componentMoved(ComponentEvent e) {}
		// Resizing re-runs revalidate, which is where the divider gets its first placement once
		// the main window has become visible.
		public void componentResized(ComponentEvent e) {
            revalidate ();
 		}
	  });

	add (splitPane, BorderLayout.CENTER);
  }

  public final void setDividerPositioned (boolean dividerPositioned) {
	this.dividerPositioned = dividerPositioned;
  }

  public final JSplitPane getSplitPane() {
	return splitPane;
  }
  public final void setServices(BaseStream item)
  {
      // removeAllServices calls this with null after stopping streaming; the tree is then
      // revalidated and repainted to show the change.
      streamTable.showStreamingService(item);
	  streamTable.revalidate();
	  streamTable.repaint();
  }

  @Override
  public final void revalidate ()
  {
    // splitPane is tested for null because an override called from the superclass constructor runs
    // before this class's field initializers. A proportional divider location depends on the
    // pane's current size, so it is set only once the main window is visible.
    if( splitPane!=null && DeviceManager.getInstance().getMainWindow().isVisible() )
    {
    	if(!dividerPositioned)
    	{
          // Proportional: in a pane 1000 pixels wide the divider lands near 650.
          splitPane.setDividerLocation(0.65);
	  dividerPositioned=true;
  	}
    }
    super.revalidate ();
  }

  public final void setTableVisible(boolean visible) {
    tableScroll.setVisible(visible);
  }

    /**
     * Save the current streaming configuration in a file.
     */
    public static void saveStreamingConfig()
    {
        String startDir = DeviceManager.getInstance ().getSystemSettings ().getStreamingConfigPath ();
        File file = new File (startDir);
        // If the remembered path does not exist, the chooser opens in its parent directory
        // instead.
        if (!file.exists ())
        {
            startDir = file.getParent ();
        }

        JFileChooser fileChooser = new JFileChooser (startDir);
        FileExtensionFilter extFilter = new FileExtensionFilter (1004);
        fileChooser.addChoosableFileFilter (extFilter);

        fileChooser.setDialogTitle ("Save Streaming Configuration");
        int rc = fileChooser.showSaveDialog (DeviceManager.getInstance ().getMainWindow ());

        // if no file selected the return value will not be ok
        if (rc != JFileChooser.APPROVE_OPTION)
            return;

        // Only LicenceException is reported in a dialog; any other exception leaves this method.
        try
        {
            String cfgFile = fileChooser.getSelectedFile ().getAbsolutePath ();
            String ext = extFilter.getExtensions ();
            // The extension is appended only when ".ext" occurs nowhere in the chosen path. With
            // extension cfg, "/tmp/a" becomes "/tmp/a.cfg" and "/tmp/a.cfg" stays as is.
            if (cfgFile.indexOf ("." + ext) == -1)
                cfgFile += "." + ext;
            DeviceManager.getInstance().saveStreamingConfig (cfgFile);
        }
        catch (LicenceException ex)
        {
            JOptionPane.showOptionDialog (DeviceManager.getInstance ().getMainWindow (), ex.getMessage (), "Saving Streaming Configuration", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }
    }

  public final void removeAllServices()
  {
      AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
	  // If stopping throws LicenceException, the error dialog replaces the status message and the
	  // tree is not cleared, but the block below still runs.
	  try
      {
          DeviceManager.getInstance ().stopStreaming (device);
          DeviceManager.getInstance().getMainWindow().showStatus("All Streaming Services Removed");
		  setServices(null);
      }
      catch (LicenceException ex)
      {
        JOptionPane.showOptionDialog (DeviceManager.getInstance ().getMainWindow (), ex.getMessage (), "Removing All Services", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions [0]);
      }

      try
      {
          // For device types 2, 18 and 12, the mode given by getModeCode is re-enabled after the
          // stop: 1 calls enableMpts, 2 calls enableIpdc, and any other code does nothing.
          // Exceptions here are ignored.
          if (device.getDeviceType() == 2 ||
                   device.getDeviceType() == 18 ||
                   device.getDeviceType() == 12)
          {
               if(DeviceManager.getInstance().getModeCode() == 1)
               {
                   DeviceManager.getInstance().enableMpts();
               }
               else if(DeviceManager.getInstance().getModeCode() == 2)
               {
                   DeviceManager.getInstance().enableIpdc();
               }
          }
	  }
      catch(Exception ex) {}
  }

  public final void modifyService(final BaseStream service)
  {
      // Only a type 7 device reporting firmware v2.5.3 or later allows editing a service in status
      // 2 or 3; compareVersions >= 0 means equal or newer.
      boolean editableWhileRunning = false;
      AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();

      if (device.getDeviceType() == 7)
      {
          String version = device.getNameFormat().getVersionString();
          if (ByteUtils.compareVersions(version, "v2.5.3") >= 0)
              editableWhileRunning = true;
      }
      if (!editableWhileRunning)
      {
    	  if( service.getStatus() == 2 ||
    			  service.getStatus() == 3 )
    	  {
    		  JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
    				  "You must stop the Streaming Service before modifying it",
    				  "Modify Service",
    				  JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
    				  null, UiConstants.okOptions, UiConstants.okOptions [0]);
  	    	  return;
    	  }
      }

	  // Status 5 is refused even when editing while running is allowed.
	  if (service.getStatus() == 5)
	  {
      	  JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "You can not modify an 'incomplete' service.",
								   "Modify Service",
								   JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
								   null, UiConstants.okOptions, UiConstants.okOptions [0]);
		return;
	  }
      int port;
      String ip;

      if(device.getDeviceType() == 5) {
          // Assumes every service on a type 5 device is a MultiInputService; any other class
          // throws ClassCastException.
          MultiInputService config = (MultiInputService) service;
          TranscodedServiceDialog tmg = new TranscodedServiceDialog(
                  DeviceManager.getInstance ().getMainWindow (),
                  config, 101);
          // The dirty flag stays set across the dialog and is cleared at the end of the branch,
          // whether or not an edit came back.
          DeviceManager.getInstance().setDirty (true);
          tmg.setVisible (true);
          MultiInputService newConfig = tmg.getServiceModel();
          if(newConfig != null) {
              // Each destination of the edited copy is looked up among services of the current
              // mode with the same host and port. A different match only triggers a warning, and
              // the copy below still happens.
              for (Address dest : (Vector<Address>) newConfig.getDestinations ())
              {
                  port = dest.getPort ();
                  ip = dest.getHost ();
                  // Check IP/Port values
                  MultiInputService tmp = (MultiInputService) DeviceManager.getInstance().getStreamingListView()
                                  .findForCurrentMode (ip, port);
                  if (tmp != null)
                  {
                      if (!tmp.equals (config))
                      {
						JOptionPane.showOptionDialog(this,
                                    "There is another service with the same IP and Port Target.",
                                    "Check Values",
                                    JOptionPane.DEFAULT_OPTION,
                                    JOptionPane.WARNING_MESSAGE, null,
                                    UiConstants.okOptions, UiConstants.okOptions[0]);
                      }
                  }
              }
              // The existing object is updated in place, so every holder of config sees the new
              // values.
              config.copyFrom (newConfig);
              // the dialog marks its copy modified; Start re-sends a row it finds enabled
              config.setEnabled (newConfig.isModified ());
              serviceList.toggleItem (config);
              DeviceManager.getInstance().getMainWindow().showStatus("Transcoded Service Updated");
          }
          DeviceManager.getInstance().setDirty (false);
      }

      else if (device.getDeviceType() == 7)
      {
        VegaMuxService modService = null;
        // The caller may pass the service itself or a tree ConfigNode, which is resolved to its
        // service through the main window's list. If neither yields a service, no dialog opens.
        if( service instanceof VegaMuxService ) {
            modService = (VegaMuxService) service;
        }
        else if( service instanceof ConfigNode ) {
            ConfigNode cn = (ConfigNode)service;
            modService = DeviceManager.getInstance().getMainWindow ().streamingPanel.serviceList.findService(cn);
        }
        if( modService != null ) {
            ScanDialog md = new ScanDialog(DeviceManager.getInstance().getMainWindow (), modService, 101);
            DeviceManager.getInstance().setDirty(true);
			md.setVisible(true);
            VegaMuxService newModService = md.getResult();
            if( newModService != null ) {
                modService.copyFrom(newModService);
                DeviceManager.getInstance ().getStreamingListView ().refreshServices();
				// A service not in status 0, on firmware that allows live edits, is pushed to the
				// device at once. A failure is logged and shown, but the local copy stays updated.
				if(editableWhileRunning && modService.getStatus()!=0) {
					try {
                        startService(modService);
					} catch(Exception ex) {
                        DeviceManager.getInstance().getMainWindow ().showStatus("Error modifying multiplexed service.");
						LOGGER.error("Error modifying multiplexed service: " + ex.toString(), ex);
						JOptionPane.showOptionDialog( DeviceManager.getInstance().getMainWindow (),
								ex.getMessage (), "Error Modifying Services",
								JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
								null, UiConstants.okOptions, UiConstants.okOptions [0]);

                    }
				}
            }
            DeviceManager.getInstance().setDirty(false);
        }
      }
      else if(device.getDeviceType() == 20 || device.getDeviceType() == 19) {
          MultiInputMux modService = null;
            if( service instanceof MultiInputMux ) {
                modService = (MultiInputMux) service;
            }
            else if( service instanceof ConfigNode ) {
                  ConfigNode cn = (ConfigNode)service;
                  // Resolved as for type 7, but the found service is cast to MultiInputMux, and no
                  // push to the device follows an edit here.
                  modService = (MultiInputMux) DeviceManager.getInstance().getMainWindow ().streamingPanel.serviceList.findService(cn);
            }
            if( modService != null ) {
                  ModulationEditDialog med = new ModulationEditDialog(DeviceManager.getInstance().getMainWindow (), modService, 101);
                  DeviceManager.getInstance().setDirty(true);
                  med.setVisible(true);
                  VegaMuxService newModService = med.getResult();
                  if( newModService != null ) {
                      modService.copyFrom(newModService);
                      DeviceManager.getInstance ().getStreamingListView ().refreshServices();
                  }
                  DeviceManager.getInstance().setDirty(false);
            }
      }
      else if (device.getDeviceType() == 33) {

        EncapsulatedOutput encapsulatorService = null;
        if(service instanceof EncapsulatedOutput){
          encapsulatorService = (EncapsulatedOutput) service;
        } else {
          // Without an EncapsulatedOutput, the first node of the streaming tree is edited;
          // buildTree must then return at least one element, or get(0) throws.
          encapsulatorService = (EncapsulatedOutput)DeviceManager.getInstance().getStreamingListView ().buildTree ().get(0);
        }
        OrionEncapsulatorDialog OED = new OrionEncapsulatorDialog (DeviceManager.getInstance ().getMainWindow (), encapsulatorService, 101);
        DeviceManager.getInstance ().setDirty (true);
        OED.setVisible (true);
        EncapsulatedOutput newModService = OED.getResult ();
        if (newModService != null)
        {
          encapsulatorService.copyFrom (newModService);

          serviceList.toggleItem (encapsulatorService);
          DeviceManager.getInstance().getMainWindow().showStatus("Encapsulated Service Updated");
          LOGGER.info ("Encapsulated Service Updated");
        }
        DeviceManager.getInstance ().setDirty (false);
      }
      else if (device.getDeviceType () == 32)
      {
        // A type 32 service is cast directly, so it must be an instance of the cast class.
        OrionReceiverService orService = (OrionReceiverService) service;
        ServiceDialog SD = new ServiceDialog (DeviceManager.getInstance ().getMainWindow (), orService, 101);
        DeviceManager.getInstance ().setDirty (true);
        SD.setVisible (true);
        OrionReceiverService newModService = SD.getService ();
        if (newModService != null)
        {
          orService.copyFrom (newModService);
          DeviceManager.getInstance ().getMainWindow ().streamingPanel.serviceList.toggleItem (orService);

          DeviceManager.getInstance ().getMainWindow ().repaint();
          DeviceManager.getInstance().getMainWindow().showStatus("Orion Receiver Service Updated");
          LOGGER.info ("Orion Receiver Service Updated");
        }
        DeviceManager.getInstance ().setDirty (false);
      }
      else
      {
          // In mode 1 the service reaches the dialog through populate, and no result is read back
          // afterwards.
          if (DeviceManager.getInstance().getModeCode() == 1) {
              MptsServiceDialog OED = new MptsServiceDialog (DeviceManager.getInstance ().getMainWindow (), 101);
              OED.populate((ServiceConfig) service);
              DeviceManager.getInstance ().setDirty (true);
              OED.setVisible (true);
          } else {
              ServiceConfig modService = null;
              // With an active secondary unit the service must be a ServiceEntry, since it is cast
              // for the second dialog.
              if (device.getSecondaryUnit() != null && device.getSecondaryUnit().isActive())
              {
                  String version = device.getNameFormat().getVersionString();
                  boolean newFirmware = false;
                  // Firmware v3.8.12 or later passes 1 as the dialog's byte flag, older firmware
                  // 0.
                  if (ByteUtils.compareVersions(version, "v3.8.12") >= 0)
                      newFirmware = true;
                  StreamingServiceDialog2 OED = new StreamingServiceDialog2 (DeviceManager.getInstance ().getMainWindow (), (byte) (newFirmware ? 1 : 0), 101, (ServiceEntry) service);
                  DeviceManager.getInstance ().setDirty (true);
                  OED.setVisible (true);
                  modService = OED.getService ();
                  // the dialog marks its entry modified; Start re-sends a row it finds enabled
                  if (modService != null)
                      modService.setEnabled (modService.isModified ());
              } else {
                  StreamingServiceDialog OED = new StreamingServiceDialog (DeviceManager.getInstance ().getMainWindow (), 101, (ServiceConfig) service);
                  DeviceManager.getInstance ().setDirty (true);
                  OED.setVisible (true);
                  modService = OED.getService ();
              }
              if (modService != null)
              {
                  serviceList.toggleItem (modService);
                  DeviceManager.getInstance ().getMainWindow ().showStatus ("Streaming Service Updated");
                  LOGGER.info ("Streaming Service Updated");
              }
          }

          DeviceManager.getInstance ().setDirty (false);
      }
	  // Runs after every branch, but not after the early returns for blocked running or incomplete
	  // services.
	  serviceList.refresh();
  }

  private void startService(final VegaMuxService svc) throws Exception
  {
      // The current device must be an IpmuxDevice, or this cast throws ClassCastException.
      IpmuxDevice device = (IpmuxDevice) DeviceManager.getInstance().getCurrentDevice();

      // The edited service goes into a one-element list so the simulcrypt loop below can test
      // membership.
      Vector services = new Vector(0);
      services.add(svc);

      if (device.isSimulcryptEnabled())
      {
          Vector tmp = DeviceManager.getInstance().getStreamingListView().buildTree();
          Vector simulcrypt_services = new Vector(0);
          for (BaseStream item : (Vector<BaseStream>) tmp) {
              // Every tree item not in status 0, plus the edited service itself, forms the
              // simulcrypt configuration. Items with status 0, 2 and 0 plus the edited one keep
              // the second item and the edited one.
              if( item.getStatus() != 0 || services.contains(item) ) {
                  simulcrypt_services.add(item);
              }
          }
          device.setSimulcryptConfiguration(simulcrypt_services);
      }
      final AbstractDevice currentDevice=DeviceManager.getInstance().getCurrentDevice();
      if(currentDevice!=null)
      {
          final ProgressDialog dlgProgress = new ProgressDialog ();
          // Centres the progress dialog: a screen 1920 pixels wide and a dialog 400 wide give x =
          // 760.
          int x = (int) (Toolkit.getDefaultToolkit ().getScreenSize ().getWidth () - dlgProgress.getSize ().width) / 2;
          int y = (int) (Toolkit.getDefaultToolkit ().getScreenSize ().getHeight () - dlgProgress.getSize ().height) / 2;
          dlgProgress.setLocation (x, y);

          BackgroundTask bt = new BackgroundTask ()
          {
              @Override
              public Object compute ()
              {
                  try
                  {
                      // Returns 0 on success and 2 on user abort or any other exception. A log
                      // entry and error dialog appear only for NetException and LicenceException.
                      currentDevice.modifyService(svc, dlgProgress);
                      return new Integer (0);
                  }
                  catch (UserActionAbortException ua) {
                      return new Integer (2);
                  }

                  catch (Exception ex)
                  {
                      if (ex instanceof NetException || ex instanceof LicenceException)
                      {
                          LOGGER.error ("Starting service " + svc, ex);
                          JOptionPane.showOptionDialog (DeviceManager.getInstance ().getMainWindow (), ex.getMessage (), "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions [0]);
                      }
                  }
                  return new Integer (2);
              }

              @Override
              public void onFinished ()
              {
                  // Hides the progress dialog when the task ends.
                  dlgProgress.setVisible (false);
              }
          };
          bt.execute ();
          dlgProgress.setVisible (true);

          // The result is read after the progress dialog's setVisible(true) returns; only code 0
          // updates the list row and the status text.
          Integer resultCode = (Integer) bt.getResult ();
          if(resultCode.intValue() == 0) {
              DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.toggleItem (svc);
              DeviceManager.getInstance().getMainWindow().showStatus("Streaming Service " + svc.getDescription() + " modified");
          }
      }
      else
            DeviceManager.getInstance().getMainWindow().showStatus("No device configured");
  }
}

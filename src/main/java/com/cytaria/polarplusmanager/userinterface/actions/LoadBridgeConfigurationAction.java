/*
 * Loads a streaming configuration from an XML file the user picks and applies it to the current
 * bridge device. The action first refuses to run while the device's group belongs to an active
 * cluster. It then asks for confirmation when the streaming list is not empty, lets the user pick
 * a file and runs applyConfiguration on a background task while a progress dialog is shown.
 * applyConfiguration stops streaming, parses the file, checks the mode against the slot type,
 * applies the configuration and reloads the service list. Parse failures and a disallowed mode
 * surface as a LicenceException with a user-facing message.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.BridgeDevice;
import com.cytaria.polarplusmanager.dao.DeviceSlot;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.FileExtensionFilter;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.xml.StreamingConfigReader;

import zenraro.application.user.BackgroundTask;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.UserActionAbortException;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Load Configuration manager action
 */
public abstract class LoadBridgeConfigurationAction extends BaseManagerAction
{
   /**
    * Word inserted into dialog titles, log lines and error messages, for example "Load Streaming
    * Configuration".
    */
   protected String modeName = "Streaming";

   public LoadBridgeConfigurationAction(String _name, Icon _icon)
   {
      super(_name, _icon);
   }


   /**
    * Runs the whole load on the calling thread, here the background task. Streaming is stopped
    * before the file is parsed, so a parse or mode failure still leaves streaming stopped.
    */
   protected void applyConfiguration(String aPath, BridgeDevice devs, ProgressDialog progress) throws UserActionAbortException, LicenceException
   {
      progress.reportProgress("Removing Services ...", 2.0F);
      DeviceManager.getInstance().stopStreaming(devs);

      progress.reportProgress("Loading XML information ...", 10.0F);
      StreamingConfigReader xml = null;
      int i;
      BridgeConfig cfg = null;

      try
      {
         xml = new StreamingConfigReader(aPath);
         xml.load();
         cfg = xml.getResult();
      }
      catch (zenraro.NetException e)
      {
         throw new LicenceException("Error loading the " + modeName + " Configuration: The file may be corrupted.");
      }
      catch (Exception ex)
      {
         throw new LicenceException("General error loading the " + modeName + " Configuration.");
      }

      progress.reportProgress("Checking information ...", 10.0F);
      boolean incorrectMode = false;

      i = cfg.getMode();
      DeviceSlot sl;

      sl = (DeviceSlot) devs.getSetup();
      // The slot type limits the allowed modes: type 1 accepts only mode 2, type 2 accepts modes 0
      // and 1, and any other type accepts every mode. For example, a type 2 slot loading a mode 2
      // file is rejected here.
      switch (sl.getType2())
      {
         case 1 :
            incorrectMode = (i != 2);
            break;
         case 2 :
            incorrectMode = (i != 0 && i != 1);
            break;
         default :
            break;
      }
      if (incorrectMode)
      {
         throw new LicenceException("This working mode isn't allowed in this device.");
      }
      progress.reportProgress("Setting configuration...", 30.0F);
      // The scale is set to zero while applyConfig holds the progress dialog and is set back to
      // one afterwards.
      progress.setScale(0.0F);
      devs.applyConfig(cfg, progress);
      progress.setScale(1.0F);
      progress.reportProgress("Refresh Inputs...", 60.0F);
      DeviceManager.getInstance().loadServiceList();
   }

   /**
    * The checks run in order: cluster membership, then confirmation, then file choice. Each one
    * can end the action before anything changes on the device.
    */
   @Override
public void actionPerformed(ActionEvent evt)
   {
      AbstractDevice devs;
      RoutingTable clu;
      int answer;
      String defaultPath;

      devs = DeviceManager.getInstance().getCurrentDevice();
      if (devs.getNetworkSettings() != null)
      {
         clu = DeviceManager.getInstance().findServiceByKey(devs.getNetworkSettings());
         if (DeviceManager.getInstance().isServiceInCluster(clu))
         {
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            		"This device is into a Group that belongs to a Active Cluster.\n" 
            		+ "Please, stop the cluster before.", 
            		"Load " + modeName + " Configuration", 
            		JOptionPane.DEFAULT_OPTION,
            		JOptionPane.ERROR_MESSAGE, 
            		null, 
            		UiConstants.okOptions,
            		UiConstants.okOptions[0]);
            return; 
         }
      }

      // Confirmation is asked only when the streaming list has entries; an empty list goes
      // straight to the file chooser.
      if(DeviceManager.getInstance().getStreamingListView().getCount() > 0) {
	      answer = JOptionPane.showOptionDialog(
	    		  DeviceManager.getInstance().getMainWindow(),
	    		  "The current streaming list will be deleted. Do you want to continue?",
	    		  "Loading " + modeName + " Configuration",
	    		  JOptionPane.DEFAULT_OPTION, 
	    		  JOptionPane.QUESTION_MESSAGE,
	    		  null, 
	    		  UiConstants.yesNoOptions,
	    		  UiConstants.yesNoOptions[0]);
	
	      if (answer != JOptionPane.YES_OPTION)
	      {
	          return;
	      }
      }
      defaultPath = DeviceManager.getInstance().getSystemSettings().getDirectory();
      File dir = new File(defaultPath);
      // A remembered path that no longer exists falls back to its parent, so the chooser still
      // opens near the last location.
      if (!dir.exists())
      {
         defaultPath = dir.getParent();
      }
      JFileChooser fileSelector = new JFileChooser(defaultPath);

      fileSelector.addChoosableFileFilter(new FileExtensionFilter(1004));
      fileSelector.setDialogTitle("Loading Output Configuration");
      answer = fileSelector.showOpenDialog(DeviceManager.getInstance().getMainWindow());
      if (answer == JFileChooser.APPROVE_OPTION)
      {
         final String path = fileSelector.getSelectedFile().getAbsolutePath();
         final ProgressDialog progress = new ProgressDialog();

         progress.setLocation(
        	    (int) (java.awt.Toolkit.getDefaultToolkit().getScreenSize()
        	    		.getWidth() - progress.getSize().width) / 2,
        	    (int) (java.awt.Toolkit.getDefaultToolkit().getScreenSize()
        	    		.getHeight() - progress.getSize().height) / 2
        	    );

         (new BackgroundTask()
         {
            @Override
            public final Object compute()
            {
               try
               {
                  LOGGER.info("Loading " + modeName + " Configuration : " + path);
                  DeviceManager.getInstance().getSystemSettings().setDirectory(path); //  Save path for further use
                  // For a device that is not a BridgeDevice this cast throws, and the error dialog
                  // below shows that exception.
                  applyConfiguration(path, (BridgeDevice) devs, progress);
                  DeviceManager.getInstance().getMainWindow().showStatus(modeName + " Configuration Loaded");
                  return null;
               }
               catch (UserActionAbortException e)
               {
                  //User Abort
                  try
                  {
                     // On user abort, streaming is stopped once more and any error from that stop
                     // is ignored, so an abort shows no dialog.
                     DeviceManager.getInstance().stopStreaming(devs);
                  }
                  catch (Exception ex)
                  {}
               }
               catch (Exception e)
               {
                  LOGGER.error("General Error.", e);
                  JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
                		  e.getMessage(),
                		  "Loading " + modeName + " Configuration", 
                		  JOptionPane.DEFAULT_OPTION,
                		  JOptionPane.ERROR_MESSAGE, 
                		  null, 
                		  UiConstants.okOptions,
                		  UiConstants.okOptions[0]);
               }
               // The task yields no result, whatever the outcome.
               return null;
            }


            @Override
            public final void onFinished()
            {
               progress.setVisible(false);
            }


         }).execute();
         progress.setVisible(true);
      }
   }
}

/*
 * Saves the SDP data of each service selected in the streaming panel to a file the user picks. For
 * each selected service, it rejects a status of 0 and proposes a file name derived from the
 * service name. It then asks for a save location, reads the SDP bytes from the device driver by
 * service id and writes them out. An error for one service is reported and the loop moves on to
 * the next. The last chosen folder carries over to the next chooser and is stored in the system
 * settings at the end. A wait cursor is shown throughout and restored in a finally block.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.MultiInputService;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Obtain SDP information manager action
 */
public final class SaveSdpInformationAction extends BaseManagerAction implements TraceLog
{
   /**
    * Constructs the object with the specified name.
    */
   public SaveSdpInformationAction()
   {
      super("Save SDP Information");
      actionId = 138;
   }

   /**
    * Turns a service name into a file name: path separators, wildcard, quote, pipe, colon and
    * space characters become underscores, every dot is dropped, and .sdp is appended. For example,
    * "News 24: HD" becomes "News_24__HD.sdp" and "Ch.1" becomes "Ch1.sdp".
    */
   private static String toSdpFileName(String serviceName)
   {
      serviceName = serviceName.replace('/', '_');
      serviceName = serviceName.replace('\\', '_');
      serviceName = serviceName.replace('?', '_');
      serviceName = serviceName.replace('*', '_');
      serviceName = serviceName.replace('"', '_');
      serviceName = serviceName.replace('|', '_');
      serviceName = serviceName.replace(':', '_');
      serviceName = serviceName.replace(' ', '_');
      serviceName = serviceName.replace(".", "");
      return serviceName + ".sdp";
   }

   @Override
public final void actionPerformed(ActionEvent evt)
   {
      AbstractDevice devs;
      LinkedList sels;
      String defaultPath;
      FileOutputStream output;
      int answer;
      byte[] sdpBuffer;

      try
      {
         // The wait cursor set here is reset in the finally block on every exit, including the
         // early returns.
         DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
         devs = DeviceManager.getInstance().getCurrentDevice();
         if (devs == null)
         {
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
               "There isn't any device configured !!", "Save SDP Information", JOptionPane.DEFAULT_OPTION,
               JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            return;
         }

         sels = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedItems();
         if (sels == null || sels.size() == 0)
         {
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
               "You must select a Service", "Save SDP Information", JOptionPane.DEFAULT_OPTION,
               JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            return;
         }
         defaultPath = DeviceManager.getInstance().getSystemSettings().getDirectory();
         File dir = new File(defaultPath);

         if (!dir.exists() || !dir.isDirectory())
         {
            defaultPath = dir.getAbsolutePath();
         }

         for (Iterator it = sels.iterator(); it.hasNext();)
         {
            MultiInputService ser = (MultiInputService) it.next();

            try
            {
               //a service without configuration is reported as an error
               if (ser.getStatus() == 0)
               {
                  // Thrown to reach the per-service catch, which logs it, shows the error dialog
                  // and continues with the next service.
                  throw new Exception("Streaming Status == NO_CONFIG");
               }
               String fileName = toSdpFileName(ser.getName());
               File file = new File(fileName);
               JFileChooser fileSelector = new JFileChooser(defaultPath);

               fileSelector.setDialogTitle("Select file to save the " + ser.getName() + " service SDP Information");
               fileSelector.setSelectedFile(file);
               answer = fileSelector.showSaveDialog(DeviceManager.getInstance().getMainWindow());
               if (answer == JFileChooser.APPROVE_OPTION)
               {
                  file = fileSelector.getSelectedFile();
                  fileName = file.getName();
                  // The chosen folder, with a trailing separator added, becomes the starting
                  // folder for the next service and is later stored as the default directory.
                  defaultPath = fileSelector.getSelectedFile().getParent();
                  if (!defaultPath.endsWith(File.separator))
                  {
                     defaultPath += File.separator;
                  }
                  File testP = new File(file.getParent());

                  if (!testP.exists())
                  {
                     JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                        "Path not found: " + file.getParent(), "Save SDP Information", JOptionPane.DEFAULT_OPTION,
                        JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                     // Returning here skips the remaining selected services and leaves the stored
                     // directory unchanged.
                     return;
                  }
                  LOGGER.info("Save SDP files in " + file.toString());
                  //get sdp data.
                  sdpBuffer = devs.getDriver().getNewDriver().getSdp((byte) ser.getServiceId());
                  // The output path joins defaultPath, which now ends with a separator, and the
                  // chosen file name; the finally block closes the stream even if the write fails.
                  output = new FileOutputStream(defaultPath + fileName);
                  try
                  {
                     output.write(sdpBuffer);
                  }
                  finally
                  {
                     output.close();
                  }
               }
            }
            catch (Exception e)
            {
               // A failure for one service, whether status 0 or a driver or file error, is logged
               // and shown, and the loop goes on.
               LOGGER.error("Saving SDP information for service " + ser.getName(), e);
               JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                  "Error getting SDP information for service: " + ser.getName(), "Save SDP Information",
                  JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
                  UiConstants.okOptions[0]);
            }
         }
         // Reached only when the loop finishes, so the last folder chosen becomes the default for
         // later file dialogs.
         DeviceManager.getInstance().getSystemSettings().setDirectory(defaultPath);
      }
      catch (Exception e)
      {
         // Catches failures outside the per-service handling, such as reading the selection or the
         // settings.
         LOGGER.error("Saving sdp data", e);
         JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            "General error saving SDP Information.", "Save SDP Information", JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
      }
      finally
      {
         DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
      }
   }
}

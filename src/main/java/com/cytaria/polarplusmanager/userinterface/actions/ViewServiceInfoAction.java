/*
 * Shows the information dialog for the single service selected in the main window's streaming
 * panel. The dialog class is chosen from the current device's type code, the device manager's mode
 * code and whether the device has an enabled secondary unit. The selection is checked first: no
 * selection or more than one gives a warning and returns. Every dialog gets the main window and
 * the value 102. Any exception while choosing or showing a dialog is logged, shown in the status
 * bar and reported in an error dialog, and the finally block resets the cursor to the default and,
 * when several rows were selected, selects them again.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.MptsServiceDialog;
import zenraro.application.user.MultiInputService;
import zenraro.application.user.RowItem;
import zenraro.application.user.ServiceConfig;
import zenraro.application.user.ServiceEntry;
import zenraro.application.user.StreamingServiceDialog;
import zenraro.application.user.StreamingServiceDialog2;
import zenraro.application.user.TranscodedServiceDialog;
import zenraro.application.user.orionencapsulator.EncapsulatedOutput;
import zenraro.application.user.orionrcv.OrionReceiverService;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.muxmod.MultiInputMux;
import com.cytaria.polarplusmanager.userinterface.ConfigNode;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.orionencapsulator.OrionEncapsulatorDialog;
import com.cytaria.polarplusmanager.userinterface.vegamux.ModulationEditDialog;
import com.cytaria.polarplusmanager.userinterface.vegamux.ScanDialog;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;

public class ViewServiceInfoAction extends BaseManagerAction
{
  /**
   * Lets a caller give its own label while keeping action id 180 and the same dispatch.
   */
  public ViewServiceInfoAction(String name)
  {
    super(name);
    this.actionId = 180;
  }

  public ViewServiceInfoAction() {
    this("View Service Info.");
  }

  public void actionPerformed(ActionEvent e)
  {
    DeviceManager.getInstance();
    AbstractDevice d = DeviceManager.getCurrentDevice();

    if (d == null)
    {
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any device configured !!", "View Streaming Services Info", -1, 0, null, UiConstants.okOptions, UiConstants.okOptions[0]);

      DeviceManager.getInstance(); MainFrame2.checkLicence();
    }
    int[] selectedRows = null;
    try {
      // The row indices are read before the checks, so the finally block has them even when a
      // check returns early.
      LinkedList selection = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedItems();

      selectedRows = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedRows();
      // A null list is treated as no selection.
      if (selection == null)
      {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "You must select a Streaming Service.", "Selection Error", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

        return;
      }
      if (selection.size() > 1)
      {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Please select ONLY ONE Streaming Service.", "Selection Error", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

        return;
      }
      RowItem se = (RowItem)selection.get(0);
      DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
      // Type 5 always uses the transcoded dialog and casts the row to MultiInputService; a row of
      // another class throws ClassCastException, which the catch below reports.
      if (d.getDeviceType() == 5)
      {
        TranscodedServiceDialog asiDialog = new TranscodedServiceDialog(DeviceManager.getInstance().getMainWindow(), (MultiInputService)se, 102);

        asiDialog.setVisible(true); } else {
        if (d.getDeviceType() == 7)
        {
          VegaMuxService service = null;
          // A ConfigNode row is resolved to its service through the service list; if neither
          // branch yields a service, no dialog opens.
          if ((se instanceof VegaMuxService))
            service = (VegaMuxService)se;
          else if ((se instanceof ConfigNode))
          {
            ConfigNode node = (ConfigNode)se;
            service = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.findService(node);
          }if (service != null)
          {
            ScanDialog scanDialog = new ScanDialog(DeviceManager.getInstance().getMainWindow(), service, 102);

            scanDialog.setVisible(true);
          }
        }
        else
        {
          if ((d.getDeviceType() == 20) || (d.getDeviceType() == 19))
          {
            MultiInputMux service = null;
            // Same resolution as the type 7 branch, but for types 19 and 20 the result of
            // findService is cast to MultiInputMux.
            if ((se instanceof MultiInputMux))
              service = (MultiInputMux)se;
            else if ((se instanceof ConfigNode))
            {
              ConfigNode node = (ConfigNode)se;
              service = (MultiInputMux)DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.findService(node);
            }if (service != null)
            {
              ModulationEditDialog cInputDialog = new ModulationEditDialog(DeviceManager.getInstance().getMainWindow(), service, 102);

              cInputDialog.setVisible(true);
            }
          }
          else if (d.getDeviceType() == 33)
          {
            EncapsulatedOutput service = null;
            if ((se instanceof EncapsulatedOutput))
              service = (EncapsulatedOutput)se;
            else
            {
              // When the row is not an EncapsulatedOutput, the first service of the streaming list
              // view is used instead.
              service = (EncapsulatedOutput)DeviceManager.getInstance().getStreamingListView().getServices().get(0);
            }
            OrionEncapsulatorDialog sDialog = new OrionEncapsulatorDialog(DeviceManager.getInstance().getMainWindow(), service, 102);

            sDialog.setVisible(true);
          }
          else if (d.getDeviceType() == 32)
          {
            OrionReceiverService service = (OrionReceiverService)se;
            com.cytaria.polarplusmanager.userinterface.orionrcv.ServiceDialog sDialog = new com.cytaria.polarplusmanager.userinterface.orionrcv.ServiceDialog(DeviceManager.getInstance().getMainWindow(), service, 102);

            sDialog.setVisible(true);
          }
          else if (DeviceManager.getInstance().getModeCode() == 1)
          {
            // Mode code 1 is tested only after all the device types above, so those types never
            // reach the MPTS dialog.
            MptsServiceDialog dialog = new MptsServiceDialog(DeviceManager.getInstance().getMainWindow(), 102);
            // populate fills the MPTS dialog from the row, cast to ServiceConfig, before it is
            // shown.
            dialog.populate((ServiceConfig)se);
            dialog.setVisible(true);
          }
          else if ((d.getSecondaryUnit() != null) && (d.getSecondaryUnit().isEnabled()))
          {
            // useNucolePort is 1 when ByteUtils.compareVersions returns zero or more for the
            // device version against v3.8.12, and 0 otherwise.
            byte useNucolePort = 0;
            String version = d.getNameFormat().getVersion();
            if (ByteUtils.compareVersions(version, "v3.8.12") >= 0) useNucolePort = 1;
            StreamingServiceDialog2 sDialog = new StreamingServiceDialog2(DeviceManager.getInstance().getMainWindow(), useNucolePort, 102, (ServiceEntry)se);

            sDialog.setVisible(true);
          }
          else
          {
            // Devices that match no branch above fall back to the plain streaming dialog, with the
            // row cast to ServiceConfig.
            StreamingServiceDialog sDialog = new StreamingServiceDialog(DeviceManager.getInstance().getMainWindow(), 102, (ServiceConfig)se);

            sDialog.setVisible(true);
          }
        }
      }
    }
    catch (Exception e1)
    {
      // The error is reported in three places: the status bar, the log through the inherited
      // LOGGER, and a modal dialog.
      DeviceManager.getInstance().getMainWindow().showStatus("Error showing the Streaming Service Information");
      LOGGER.error("Error showing the Streaming Service Information.", e1);
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "General Error showing the Streaming Service Information", "Error Showing Service Information", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
    }
    finally
    {
      // Rows are selected again only when more than one row index was read; a single or empty
      // selection is left untouched.
      if ((selectedRows != null) && (selectedRows.length > 1))
        DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.selectRows(selectedRows);

      DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
    }
  }
}

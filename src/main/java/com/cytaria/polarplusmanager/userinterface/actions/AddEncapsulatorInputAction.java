/*
 * Adds a new input to the current device, which is treated as an encapsulator, after a series of
 * guard checks. It stops early when there is no current device (it runs the licence check
 * instead), when the device's service is in an active cluster, or when the first entry of the
 * streaming list has status 2, 3 or 5. Otherwise it opens AddEncapsulatorInputDialog and passes
 * the chosen entries to an EncapsulatedOutput. That output is the first streaming-list entry if
 * there is one, or a new one created for the device. A LicenceException shows its own message, and
 * any other exception shows a generic one.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.orionencapsulator.EncapsulatedOutput;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.DataItem;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.OrionEncapsulatorDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.UnitValue;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.orionencapsulator.AddEncapsulatorInputDialog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class AddEncapsulatorInputAction extends BaseManagerAction
{
  public AddEncapsulatorInputAction()
  {
    super("Add New Input ", ThemeManager.ADD_ICON);
    
    actionId = 5;
  }
  /**
   * Only the first item of the streaming list is ever examined, so this action works with at most
   * one encapsulated output per device. The wait cursor is set only after the dialog returns a
   * result, but the finally block resets it on every path through the try.
   */
  public final void actionPerformed(ActionEvent ae)
  {
    DeviceManager.getInstance(); OrionEncapsulatorDevice orion = (OrionEncapsulatorDevice) DeviceManager.getCurrentDevice();
    EncapsulatedOutput stream;
    // A null current device does not show an error dialog here; control goes to the main frame's
    // licence check and the action ends.
    if (orion == null)
    {
      DeviceManager.getInstance(); MainFrame2.checkLicence();
      return;
    }
    // The cluster check runs only when the device has network settings; without them the service
    // lookup is skipped entirely.
    if (orion.getNetworkSettings() != null)
    {
      DeviceManager.getInstance(); RoutingTable service = DeviceManager.findServiceByKey(orion.getNetworkSettings());
      if (DeviceManager.getInstance().isServiceInCluster(service))
      {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
            "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.", 
            "Add New Input", 
            JOptionPane.DEFAULT_OPTION, 
            JOptionPane.ERROR_MESSAGE, 
            null, 
            UiConstants.okOptions, 
            UiConstants.okOptions[0]);
        return;
      }
    }
    // A null stream after this block means the streaming list was empty, which later selects the
    // branch that creates a new output.
    stream = null;
    Vector items = DeviceManager.getInstance().getStreamingListView().getItems();
    if (items.size() > 0)
    {
      stream = (EncapsulatedOutput)items.get(0);
      // Statuses 2 and 3 are refused with a request to stop the service, and status 5 is refused
      // as 'incomplete'; any other status lets the dialog open.
      if ((stream.getStatus() == 2) ||
          (stream.getStatus() == 3))
      {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
            "You must stop the service before adding a new input.", 
            "Add New Input", 
            JOptionPane.DEFAULT_OPTION, 
            JOptionPane.ERROR_MESSAGE, 
            null, 
            UiConstants.okOptions, 
            UiConstants.okOptions[0]);
        return;
      }
      if (stream.getStatus() == 5)
      {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
            "You can not modify an 'incomplete' service", 
            "Add New Input", 
            JOptionPane.DEFAULT_OPTION, 
            JOptionPane.ERROR_MESSAGE, 
            null, 
            UiConstants.okOptions, 
            UiConstants.okOptions[0]);
        return;
      }
    }
    try
    {
      AddEncapsulatorInputDialog dialog = new AddEncapsulatorInputDialog(DeviceManager.getInstance().getMainWindow());
      dialog.setVisible(true);
      EntryList entries = dialog.getResult();
      // A null result means the dialog was cancelled, so nothing is created or changed and only
      // the dialog is disposed.
      if (entries != null)
      {
        DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // A new output is created and put into the streaming list view only when none existed; an
        // existing one is extended in place.
        if (stream == null)
        {
          stream = new EncapsulatedOutput(orion);
          DeviceManager.getInstance().getStreamingListView().addItem(stream);
        }
        else
        {          
          // For an output that already has an output set, a first entry of type UnitValue is
          // rejected by a LicenceException, which the first catch shows to the user with this
          // text.
          if (stream.hasOutput())
          {            
            DataItem item = entries.getFirstEntry();
            if (item instanceof UnitValue)
              throw new LicenceException("This input is already encapsulated");            
          }
        }
        stream.addService(entries);
        // The stream is added to the panel's item list in both branches, whether it was newly
        // created or already present.
        DeviceManager.getInstance().getMainWindow().streamingPanel.items.add(stream);
        DeviceManager.getInstance().getMainWindow().showStatus("NEW Orion Encapsulated Input added.");
      }
      dialog.dispose();
    }
    catch (LicenceException le)
    {
      DeviceManager.getInstance().getMainWindow().showStatus("Error creating NEW Encapsulator Input");
      logger.error("Error creating NEW Encapsulator Input.", le);
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
          le.getMessage(), 
          "Add New Input", 
          JOptionPane.DEFAULT_OPTION, 
          JOptionPane.ERROR_MESSAGE, 
          null, 
          UiConstants.okOptions, 
          UiConstants.okOptions[0]);
    }
    catch (Exception e)
    {
      DeviceManager.getInstance().getMainWindow().showStatus("Error creating NEW Encapsulator Input");
      logger.error("General error creating new Encapsulator input.", e);
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
          "General error creating new Encapsulator input", 
          "Add New Input", 
          JOptionPane.DEFAULT_OPTION, 
          JOptionPane.ERROR_MESSAGE, 
          null, 
          UiConstants.okOptions, 
          UiConstants.okOptions[0]);
    }
    finally
    {
      DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
    }
  }
}

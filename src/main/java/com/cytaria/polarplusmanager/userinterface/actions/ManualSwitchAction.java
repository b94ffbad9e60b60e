/*
 * Runs a manual switch on the one object selected in the main window's HA panel. The device
 * manager first decides through isAdapterActive whether that object may be changed. A
 * ClusterDevice is then switched by its group kind: either straight to its primary's group id, or
 * to a group the user picks in ActiveGroupDialog. An AddressBook instead gets the devices and
 * reserve mapping chosen in SelectDeviceDialog. Exceptions from these device manager calls are
 * caught and shown in modal error dialogs, so the action just returns.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.dao.AddressBook;
import com.cytaria.polarplusmanager.dao.ClusterDevice;
import com.cytaria.polarplusmanager.dao.ServiceInfo;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.clusters.ActiveGroupDialog;
import com.cytaria.polarplusmanager.userinterface.clusters.SelectDeviceDialog;

import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Manual switch action.
 */
final public class ManualSwitchAction extends BaseManagerAction
{
    /**
     * Sets the label for this action and stores 68 in the actionId field it inherits from
     * BaseManagerAction.
     */
    public ManualSwitchAction()
    {
        super("Manual Switch");
        actionId = 68;
    }

    public final void actionPerformed(final ActionEvent e)
    {
        final Vector spl = DeviceManager.getInstance().getMainWindow().haPanel.getSelectedObjects();

        // A null selection, an empty one or one with several items all fall through to the warning
        // at the end.
        if ((spl != null) && (spl.size() == 1))
        {
            // The cast assumes the panel holds only ServiceInfo objects; anything else throws
            // ClassCastException, which nothing here catches.
            final ServiceInfo si = (ServiceInfo) spl.get(0);

    		boolean inLinkedGroup = DeviceManager.getInstance().isAdapterActive(si);
    		// When isAdapterActive returns false, only the permission error is shown and nothing
    		// is sent to the device manager.
    		if(!inLinkedGroup)
    		{
                JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                                             "You don't have permission to modify this cluster.", "Manual switch",
                                             JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                                             UiConstants.okOptions, UiConstants.okOptions[0]);                   			
    		}
    		else
    		{
	            // A ServiceInfo that is neither a ClusterDevice nor an AddressBook ends the method
	            // with no change and no message.
	            if (si instanceof ClusterDevice)
	            {
	                try
	                {
	                    final ClusterDevice dclusdev = (ClusterDevice) si;
	                    // Kinds 1 and 3 switch at once without asking, kind 0 asks the user for
	                    // the group, and any other kind does nothing.
	                    switch (dclusdev.getGroup().getKind())
	                    {
	                        case 1:
	                        case 3:
	                            // The target passed is the primary member's group id, so these
	                            // kinds always switch to the primary.
	                            DeviceManager.getInstance().setAdapterMode(dclusdev, dclusdev.getPrimary().getGroupId());
	                            break;
	
	                        case 0:
	                            final ActiveGroupDialog agd = new ActiveGroupDialog(DeviceManager.getInstance().getMainWindow(), dclusdev);
	                            agd.setVisible(true);
	                            // If the dialog is cancelled, setAdapterMode is never called and
	                            // the mode stays as it was.
	                            if (agd.isConfirmed())
	                            {
	                                final byte index = agd.getSelectedGroupId();
	                                DeviceManager.getInstance().setAdapterMode(dclusdev, index);
	                            }
	                            break;
	
	                        default:
	                            break;
	                    }
	                }
	                catch (Exception ex)
	                {
	                    // This catch covers getGroup, getPrimary, the dialog and setAdapterMode,
	                    // and it shows only the exception's message.
	                    JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Change Active Group", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
	                            UiConstants.okOptions, UiConstants.okOptions[0]);
	                }
	            }
	            else if (si instanceof AddressBook)
	            {
	                final AddressBook addbk = (AddressBook) si;
	                final SelectDeviceDialog selDev = new SelectDeviceDialog(DeviceManager.getInstance().getMainWindow(), addbk);
	
	                // The results are read right after setVisible returns, so the dialog must be
	                // modal for them to hold the user's choice.
	                selDev.setVisible(true);
	
	                final Vector devices = selDev.getSelectedDevices();
	                final Hashtable remap = selDev.getReserveMapping();
	
	                // Both results must be non-null; if either one is null, for example after a
	                // cancel, no update is made.
	                if ((devices != null) && (remap != null))
	                {
	                    try
	                    {
	                        DeviceManager.getInstance().setAdapterData(si, devices, remap);
	                    }
	                    catch (Exception ex)
	                    {
	                        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Change Active Devices", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
	                                UiConstants.okOptions, UiConstants.okOptions[0]);
	                    }
	                }
	            }
    		}
        }
        else
        {
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Please, select ONE cluster", "Manual switch", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
                    UiConstants.okOptions, UiConstants.okOptions[0]);
        }
    }
}

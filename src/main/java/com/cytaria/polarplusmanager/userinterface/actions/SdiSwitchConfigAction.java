/*
 * Menu action that discovers SDI switches on the network and lets the user pick one. If the pick
 * is a DeviceConnection not tied to an active cluster, it opens a dialog for the switch's network
 * settings and writes any changed address, gateway and netmask to it. Each early stop shows a
 * warning, and write failures are logged and shown as errors.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarcommons.albala.ModuleInfo;
import com.cytaria.polarplusmanager.dao.DeviceConnection;
import com.cytaria.polarplusmanager.dao.AbstractConnection;
import com.cytaria.polarplusmanager.dao.ServiceInfo;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.clusters.ConfigDialog;
import com.cytaria.polarplusmanager.userinterface.clusters.SwitchSelectionDialog;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.JOptionPane;

public final class SdiSwitchConfigAction extends BaseManagerAction
{
	public SdiSwitchConfigAction()
	{
		super("SDI-Switch Configuration");
		
		this.actionId=73;
	}

	public final void actionPerformed(ActionEvent e)
	{
		Enumeration switches;
		AbstractConnection deviceObject;
		DeviceManager deviceMgr = DeviceManager.getInstance();
		// Discovery returns an Enumeration; an empty one ends the action with a warning, and a
		// non-empty one is handed to the selection dialog.
		if (!(switches = deviceMgr.discoverySdiSwitchInNetwork()).hasMoreElements())
		{
		    JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
		    								"There isn't any SDI-Switchs in the network.", "Search SDI-Switch",
		                                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
		                                    null, UiConstants.okOptions,
		                                    UiConstants.okOptions[0]);
		    return;
		}
		
		SwitchSelectionDialog swDlg= new SwitchSelectionDialog(DeviceManager.getInstance().getMainWindow(), switches);
		swDlg.setVisible(true);
		// A null selection ends the action without a message.
		if ((deviceObject=swDlg.getSelectedSwitch())!=null)
		{
			ServiceInfo item=deviceMgr.findItemForPort(deviceObject);
			// A found item with an index other than 0 is treated as an active cluster; a missing
			// item or index 0 lets configuration continue.
			if ( (item!=null) && (item.getIndex()!=0) )
			{
				// The switch is managing an active cluster: show alert and stop
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
													"The selected SDI-Switch is managing an Active Cluster.",
													"Modify SDI-Switch", JOptionPane.DEFAULT_OPTION,
													JOptionPane.WARNING_MESSAGE,
													null, UiConstants.okOptions,
													UiConstants.okOptions[0]);
				return;
			}
			// The selected switch is not managing an active cluster
			// continuing
			if (deviceObject instanceof DeviceConnection)
			{
				DeviceConnection connection= (DeviceConnection)deviceObject;
				ModuleInfo newCmInfo;
				
				ConfigDialog configDlg = new ConfigDialog(DeviceManager.getInstance().getMainWindow(),connection);
				configDlg.setVisible(true);
				if ((newCmInfo= configDlg.getResult())!=null)
				{
					try
					{
						ModuleInfo cmInfo= connection.getConnection().getModule();
						// When the new settings match the current module info, nothing is written.
						if (cmInfo.isSameAs(newCmInfo))
						{
							return;
						}
						// Address, gateway and netmask are written together in one call.
						connection.setAddresses(newCmInfo.getAddress(), newCmInfo.getGateway(), newCmInfo.getNetmask());
					}
					catch (Exception ex)
					{
						logger.debug("ERROR setting new Network Configuration in the ASI-Switch: "+ex.toString());
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
		                                    ex.getMessage(), "Modify SDI-Switch",
		                                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
		                                    null, UiConstants.okOptions,
		                                    UiConstants.okOptions[0]);
					}
				}
			}
		}
	}
}

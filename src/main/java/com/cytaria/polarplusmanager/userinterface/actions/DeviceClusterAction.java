/*
 * Menu action that opens the cluster dialog, then registers any cluster the dialog returns with
 * the device manager, and shows an error box if registration fails.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.dao.AddressBook;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.clusters.ClusterDialog;

public final class DeviceClusterAction extends BaseManagerAction
{
	public DeviceClusterAction()
	{
		super("Device Cluster");
		
		this.actionId=65;
	}

	public final void actionPerformed(ActionEvent e)
	{
		// The wait cursor covers only the dialog's construction and is reset before the dialog is
		// shown.
		DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		ClusterDialog clusteringDlg= new ClusterDialog(DeviceManager.getInstance().getMainWindow());
		DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
		clusteringDlg.setVisible(true);
		
		AddressBook cluster;
		// A null cluster from the dialog means nothing is added.
		if ((cluster= clusteringDlg.getCluster())!=null)
		{
			try
			{
				DeviceManager.getInstance().addAdapterLink(cluster);
			}
			catch (Exception ex)
			{
				// The exception's message is shown to the user as is, under the "Create Cluster"
				// title.
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
	                    ex.getMessage(), "Create Cluster",
	                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
	                    null, UiConstants.okOptions,
	                    UiConstants.okOptions[0]);
				return;
			}
		}
	}
}

/*
 * Panel that fills a combo box with the SDI switches found by DeviceManager and rebuilds a
 * settings area beneath it each time the choice changes. onSwitchChanged records the choice in
 * selectedSwitch and replaces settingsPanel, which stays null for switches of other types.
 * validateData checks both the choice and settingsPanel. getSelectedSwitch writes the panel's
 * input and output selections into the switch's index and slot tables before returning it.
 * selectSwitch does the reverse, loading a given switch's tables into the panel.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.dao.DeviceConnection;
import com.cytaria.polarplusmanager.dao.AbstractConnection;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Lets the user pick one of the discovered SDI switches. For a DeviceConnection it also shows an
 * InputOutputPanel for its input and output selections.
 */
@SuppressWarnings("serial")
public final class SwitchSelectionPanel extends PaintedPanel
{
	private ErrorLabel titleLabel = null;
	private JComboBox switchCombo = null;
	private JPanel settingsHost = null;
	private InputOutputPanel settingsPanel = null;
	
	/**
	 * Passed to the renderer and to each InputOutputPanel; 102 also leaves the combo disabled.
	 */
	private int mode = 0;
	
	/**
	 * Null until the combo fires a selection, so it stays null when discovery finds no switches.
	 */
	private AbstractConnection selectedSwitch = null;
	/**
	 * devices and groups are kept so that a later switch change builds its InputOutputPanel from
	 * the lists most recently passed to updateData.
	 */
	private Vector devices = null;
	private Vector groups = null;
	
	public SwitchSelectionPanel(Vector devices, Vector groups, int mode)
	{
		this.mode = mode;
		this.devices = devices;
		this.groups = groups;
		try
		{
			buildUi();
			updateComboState();
		}
		catch (Exception ex)
		{
		}
	}

	// build the graphical interface
	private void buildUi()
	{	
		titleLabel = new ErrorLabel("Available SDI switches", JLabel.LEFT);		
		switchCombo = new JComboBox();
		switchCombo.setPreferredSize(new Dimension(200, 20));
		// mode 102 is the read-only view mode
		switchCombo.setRenderer(new ClusterRenderer(mode == 102));
		
		// Discovery runs only here, while the panel is built, so switches that appear later are
		// not offered.
		Enumeration en = DeviceManager.getInstance().discoverySdiSwitchInNetwork();
		while (en.hasMoreElements())
		{
			AbstractConnection item = (AbstractConnection)en.nextElement();
			switchCombo.addItem(item);
		}
		
		switchCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent aae)
			{
				onSwitchChanged();
			}
		});
		
		settingsHost = new JPanel();
		settingsHost.setLayout(new GridBagLayout());
		settingsHost.setOpaque(false);
		
		this.setLayout(new GridBagLayout());
		this.add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		this.add(switchCombo, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		this.add(settingsHost, new GridBagConstraints(0, 1, 2, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
		// This fires the action listener even though the item is already selected, so the settings
		// panel for the first switch is built here. With no switches discovered, index 0 does not
		// exist and nothing is selected.
		if (switchCombo.getItemCount() > 0)
			switchCombo.setSelectedIndex(0);
	}
	
	// enable or disable the combobox, depending on the mode 
	private void updateComboState()
	{
		switchCombo.setEnabled(mode != 102);
	}

	private void onSwitchChanged()
	{
		selectedSwitch = (AbstractConnection)switchCombo.getSelectedItem();
		// The host is cleared before the type check, so choosing a switch that is not a
		// DeviceConnection leaves an empty settings area and settingsPanel null.
		settingsHost.removeAll();
		settingsPanel = null;
		if (selectedSwitch instanceof DeviceConnection)
		{
			settingsPanel = new InputOutputPanel(devices, groups, mode);
			settingsHost.add(settingsPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}
		// validate lays out the host again now that its children have changed.
		settingsHost.validate();
	}
	
	// validate the panel data
	public boolean validateData()
	{
		boolean result = true;
		if (selectedSwitch == null)
		{
			result = false;
			titleLabel.setError(true);
		}
		else
		{
			titleLabel.setError(false);
		}
		// An invalid InputOutputPanel fails validation even when a switch is chosen; with no
		// panel, only the switch choice counts.
		if (settingsPanel != null)
			result = settingsPanel.validateSelections() ? result : false;
		return result;
	}
	
	// update panel data
	public void updateData(Vector devices, Vector groups)
	{
		this.devices = devices;
		this.groups = groups;
		// settingsPanel is only touched when a DeviceConnection is selected, the one case where
		// onSwitchChanged has created it.
		if (selectedSwitch instanceof DeviceConnection)
			settingsPanel.refreshSelections(devices, groups);
	}
					
	// return the selected switch
	public AbstractConnection getSelectedSwitch()
	{
		// With no settings panel, the switch is returned with its tables unchanged.
		if (selectedSwitch != null && settingsPanel != null)
		{
			Hashtable inputs = settingsPanel.getInputSelections();
			Hashtable outputs = settingsPanel.getOutputSelections();
			
			selectedSwitch.setIndexTable(inputs);
			selectedSwitch.setSlotTable(outputs);
		}
		return selectedSwitch;
	}
	
	// select a switch
	public void selectSwitch(AbstractConnection rtr)
	{
		if (rtr != null)
		{
			for (int i = 0; i < switchCombo.getItemCount(); i++)
			{
				AbstractConnection item = (AbstractConnection)switchCombo.getItemAt(i);
				// Matches on id and address rather than object identity, so an equal switch passed
				// in from elsewhere still finds its combo entry; selecting it fires
				// onSwitchChanged, which rebuilds settingsPanel.
				if (item.getId() == rtr.getId() && item.getAddress().equals(rtr.getAddress()))
				{
					switchCombo.setSelectedIndex(i);
					break;
				}
			}
			// Runs after the selection, so the tables go into the panel just rebuilt for rtr; if
			// no entry matched, they go into the panel of the switch already shown.
			if (settingsPanel != null)
			{
				Hashtable inputs = rtr.getIndexTable();
				Hashtable outputs = rtr.getSlotTable();
				settingsPanel.setInputSelections(inputs);
				settingsPanel.setOutputSelections(outputs);
			}
		}
	}	
}

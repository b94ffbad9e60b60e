/*
 * Shows a modal dialog listing the given device connections in a combo box and remembers the one
 * picked with OK. The constructor builds the layout, fills the combo and sizes the dialog, and the
 * button listener sends OK and Cancel to their handlers. OK with nothing selected shows a warning
 * and leaves the dialog open. Both buttons hide the dialog, after which the caller reads
 * getSelectedSwitch, which stays null unless OK succeeded.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.dao.DeviceConnection;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog that allows selection of an SDI switch.
 */
public final class SwitchSelectionDialog extends JDialog
{
	//
	// Components
	//
	
	private ErrorLabel switchLabel = null;
	private JComboBox switchCombo = null;
	
	private JPanel buttonPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	/**
	 * Set only by a successful OK; stays null after Cancel or closing the window.
	 */
	private DeviceConnection selectedSwitch;
	
	/**
	 * Creates the dialog with the switches to choose from.
	 */
	public SwitchSelectionDialog(JFrame owner, Enumeration switches)
	{
		// The true flag makes the dialog modal, so showing it blocks the caller until one of the
		// handlers hides it.
		super(owner, "Select SDI-Switch", true);
		try
		{
			this.buildLayout();
			this.populateSwitches(switches);
	        // With the dialog at 0x0 on a 1920x1080 screen this sets 480x270.
	        this.setSize((int)((Toolkit.getDefaultToolkit().getScreenSize().getWidth()-this.getSize().width)/4),(int)((Toolkit.getDefaultToolkit().getScreenSize().getHeight()-this.getSize().height)/4));
	        // Uses the size just set: (1920 - 480) / 4 = 360 and (1080 - 270) / 4 = 202. The pack
	        // call below then resizes the dialog to its preferred size but keeps this position.
	        this.setLocation((int)((Toolkit.getDefaultToolkit().getScreenSize().getWidth()-this.getSize().width)/4),(int)((Toolkit.getDefaultToolkit().getScreenSize().getHeight()-this.getSize().height)/4));
			this.pack();
		}
		catch (Exception ex)
		{}
	}
	
	/**
	 * Builds the component layout.
	 *
	 * @exception Exception thrown when layout initialization fails.
	 */
	private void buildLayout() throws Exception
	{
		this.setContentPane(new PaintedPanel());
		
		// Switch panel
		this.switchLabel = new ErrorLabel("SDI-Switchs", 2);
		this.switchLabel.setPreferredSize(new Dimension(100, 20));
		this.switchCombo = new JComboBox();
		this.switchCombo.setPreferredSize(new Dimension(200, 20));
		// Display of each DeviceConnection item is handed to ClusterRenderer.
		this.switchCombo.setRenderer(new ClusterRenderer());
		
		// Buttons panel
		ActionListener buttonsListener = new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				String action = e.getActionCommand();
				// One listener serves both buttons and dispatches on the action command strings
				// set below, so these strings must match them.
				if (action.equals("OK"))
				{ onOk(); }
				else
				{
					if (action.equals("Cancel"))
					{ onCancel(); }
				}
			}
		};
		this.okButton = new JButton("OK");
		this.okButton.setActionCommand("OK");
		this.okButton.addActionListener(buttonsListener);
		this.cancelButton = new JButton("Cancel");
		this.cancelButton.setActionCommand("Cancel");
		this.cancelButton.addActionListener(buttonsListener);
		
		// Configure buttons layout depending on theme's layout style
		this.buttonPanel = new JPanel(new GridLayout(1, 2));
		this.buttonPanel.setOpaque(false);
		// Layout style 1 gives fixed 130x25 buttons centred side by side; any other style uses
		// equal-width grid cells.
		switch (ThemeManager.getInstance().getLayoutStyle())
		{
			case 1:
				this.buttonPanel.setLayout(new GridBagLayout());
				this.okButton.setPreferredSize(new Dimension(130, 25));
				this.cancelButton.setPreferredSize(new Dimension(130, 25));
				this.buttonPanel.add(this.okButton, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
				this.buttonPanel.add(this.cancelButton, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
				break;
				
			default:
				this.buttonPanel.setLayout(new GridLayout(1, 2));
				this.buttonPanel.add(this.okButton);
				this.buttonPanel.add(this.cancelButton);
				break;
		}
		
		// Main panel
		this.getContentPane().setLayout(new GridBagLayout());
		this.getContentPane().add(this.switchLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));
		this.getContentPane().add(this.switchCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
		// The button row spans both columns, and its weights absorb extra space below the
		// selector.
		this.getContentPane().add(this.buttonPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
	}
	
	/**
	 * Populates the switches combo.
	 */
	private void populateSwitches(Enumeration switches)
	{
		DeviceConnection sdiSwitch;
		while (switches.hasMoreElements())
		{
			// Every element must be a DeviceConnection; any other type throws ClassCastException, which
			// the constructor swallows with the combo only partly filled.
			sdiSwitch = (DeviceConnection)switches.nextElement();
			this.switchCombo.addItem(sdiSwitch);
		}
	}
	
	/**
	 * Validates whether the data in the fields is correct or not.
	 */
	private boolean validateSelection()
	{
		boolean valid = true;
		
		// An empty enumeration leaves the combo without items, so its index stays -1 and OK shows
		// this warning every time.
		if (this.switchCombo.getSelectedIndex() == -1)
		{
			valid = false;
			// The warning is owned by the application's main window rather than by this dialog.
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Please, select an SDI-Switch.", "Select SDI-Switch", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
		
		return valid;
	}
	
	/**
	 * OK button reaction.
	 */
	private void onOk()
	{
		if (this.validateSelection())
		{
			// The selection is stored before hiding, because hiding is what returns control to the
			// code waiting on this modal dialog.
			this.selectedSwitch = (DeviceConnection)this.switchCombo.getSelectedItem();
			this.setVisible(false);
		}
	}
	
	/**
	 * Cancel button reaction.
	 */
	private void onCancel()
	{ this.setVisible(false); }
	
	/**
	 * Returns the selected switch.
	 */
	public final DeviceConnection getSelectedSwitch()
	{ return this.selectedSwitch; }
}

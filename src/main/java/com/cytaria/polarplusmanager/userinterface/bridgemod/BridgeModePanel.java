/*
 * Edits a BridgeConfig through a Swing panel whose layout depends on the config's mode and slot. A
 * mode other than 2, or slot -1, gets the single-stream rows; mode 2 with slot 0 adds an optional
 * redundancy box; mode 2 with any other slot gets main and reserve input combos instead of port
 * and address rows. The constructor builds the widgets, then loadFromBridge copies the config into
 * them, and its simulated clicks run the listeners registered during building. validateInput flags
 * each failing field on its ErrorLabel and returns false, while applyToBridge parses the same
 * fields back into the shared config without range checks, so it relies on validateInput having
 * returned true first.
 */
package com.cytaria.polarplusmanager.userinterface.bridgemod;

import zenraro.NetAddressUtils;
import zenraro.application.user.DeviceManager;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.Inet4Address;
import java.net.InetAddress;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Places one bordered grid panel in the centre of a BorderLayout and keeps every widget in a field
 * so that loading, validating and applying can reach it later.
 */
public final class BridgeModePanel extends PaintedPanel 
{
	// Ui
	private JPanel mainPanel = null;

	/**
	 * Each ErrorLabel captions one input; validateInput switches it into the error state when that
	 * input fails a check and clears it when the input passes.
	 */
	private ErrorLabel bridgeModeLabel = null;
	private ErrorLabel bitRateLabel = null;
	private ErrorLabel initialPortLabel = null;
	private ErrorLabel ipAddressLabel = null;
	
	/**
	 * Read-only display of the config's mode name, filled by loadFromBridge.
	 */
	private JTextField bridgeModeField = null;
	private JCheckBox pcrRestampingCheck = null;
	/**
	 * Holds the bit rate in bits per second, which is read from and written back to the config's
	 * program number value.
	 */
	private JTextField bitRateField = null;
	private JCheckBox automaticCalculationCheck = null;
	private JTextField initialPortField = null;
	private IpAddressField ipAddressField = null;
	
	private ErrorLabel multicastLabel = null;
	private ErrorLabel unicastLabel = null;
	
	/**
	 * Each radio's name is set to its label's text, so both shared listeners can tell the two
	 * radios apart by comparing strings.
	 */
	private JRadioButton multicastRadio = null;
	private JRadioButton unicastRadio = null;
	
	/**
	 * The IPv4 and IPv6 boxes share a ButtonGroup, so at most one is selected; loadFromBridge
	 * picks one from the config address.
	 */
	private JCheckBox ipv4Check = null;
	private JCheckBox ipv6Check = null;
	
	/**
	 * The redundancy widgets from here down are created only when the slot is not -1 and stay null
	 * otherwise, so any code touching them must run only for slots that create them.
	 */
	private JCheckBox redundancyCheck = null;
	private JPanel redundancyPanel = null;
	private ErrorLabel mainInputLabel = null;
	private ErrorLabel reserveInputLabel = null;
	private ErrorLabel reserveIpLabel = null;
	private ErrorLabel reservePortLabel = null;
	private ErrorLabel timeoutLabel = null;
	private ErrorLabel redundancyModeLabel = null;
	private ErrorLabel delayLabel = null;
	private JComboBox mainInputCombo = null;
	private JComboBox reserveInputCombo = null;
	private IpAddressField reserveIpField = null;
	private JTextField reservePortField = null;
	private JTextField timeoutField = null;
	private JComboBox redundancyModeCombo = null;
	private JTextField delayField = null;
	
	// Parent
	private JDialog dialog = null;
	
	// Config
	private BridgeConfig bridgeConfig = null;

	// Constructors	
	public BridgeModePanel(JDialog dialog, BridgeConfig bridgeConfig) 
	{
		// Both fields must be set before buildUi, because buildUi already reads the config's slot
		// and mode to choose a layout.
		this.dialog = dialog;
		this.bridgeConfig = bridgeConfig;
		
		this.buildUi();
		// Loading must follow building: it fills the widgets, and its doClick calls fire the
		// listeners that buildUi registered.
		this.loadFromBridge();
	}
	
	// Build Ui
	private void buildUi()
	{
		this.mainPanel = new JPanel(new GridBagLayout());
		this.mainPanel.setOpaque(false);
		this.mainPanel.setBorder(BorderFactory.createLineBorder(Color.white, 2));
		
		this.bridgeModeLabel = new ErrorLabel("Bridge Mode : ", 2);
		this.bridgeModeField = new JTextField();
		// Not editable because the mode is shown only, never applied from this field.
		this.bridgeModeField.setEditable(false);
		
		this.pcrRestampingCheck = new JCheckBox("PCR Re-Stamping");
		this.pcrRestampingCheck.setOpaque(false);
		this.pcrRestampingCheck.setFont(UiConstants.tahomaBoldFont);
		this.pcrRestampingCheck.setForeground(Color.white);
		
		this.bitRateLabel = new ErrorLabel("Bit Rate (bits / second) :", 2);
		this.bitRateField = new JTextField();
		
		this.automaticCalculationCheck = new JCheckBox("Automatic Calculation");
		this.automaticCalculationCheck.setOpaque(false);
		this.automaticCalculationCheck.setFont(UiConstants.tahomaBoldFont);
		this.automaticCalculationCheck.setForeground(Color.white);
		
		// Ticking the box locks and empties the bit rate field, since applyToBridge then stores 0;
		// unticking unlocks it and refills it from the config.
		this.automaticCalculationCheck.addActionListener(new ActionListener()
				{
					public final void actionPerformed(final ActionEvent actionEvent) 
					{
						if(BridgeModePanel.this.automaticCalculationCheck.isSelected())
						{
							BridgeModePanel.this.bitRateField.setEditable(false);
							BridgeModePanel.this.bitRateField.setText("");
						}
						else
						{
							BridgeModePanel.this.bitRateField.setEditable(true);
							
							// The config's program number value is used as the bit rate here, as
							// in loadFromBridge and applyToBridge.
							int bitRate = BridgeModePanel.this.bridgeConfig.getProgramNumber();
						
							// Caps the value at 50,000,000 in mode 2 and 25,000,000 otherwise, the
							// same maximums validateInput accepts; for example 30,000,000 is kept
							// in mode 2 but shown as 25,000,000 in any other mode.
							if(BridgeModePanel.this.bridgeConfig.getMode() == 2)
							{
								if(bitRate > 50000000)
									bitRate = 50000000;
							}
							else
							{
								if(bitRate > 25000000)
									bitRate = 25000000;
							}
							
							// The mask turns the int into its unsigned value, so a negative
							// program number such as -1 is shown as 4294967295 rather than with a
							// minus sign.
							BridgeModePanel.this.bitRateField.setText(Long.toString((bitRate & 0xffFFffFFl)));
						}
					}
				});
		
		this.initialPortLabel = new ErrorLabel("Initial Port :", 2);
		this.initialPortField = new JTextField();
		
		this.ipAddressLabel = new ErrorLabel("IP Address :", 2);
		this.ipAddressField = new IpAddressField();
		
		this.ipv4Check = new JCheckBox("IPv4");
		this.ipv4Check.setOpaque(false);
		this.ipv4Check.setForeground(Color.white);
		this.ipv4Check.setFont(UiConstants.tahomaBoldFont);
		
		this.ipv6Check = new JCheckBox("IPv6");
		this.ipv6Check.setOpaque(false);
		this.ipv6Check.setForeground(Color.white);
		this.ipv6Check.setFont(UiConstants.tahomaBoldFont);
		// The IPv6 box starts disabled, so the user cannot select it directly; only code can
		// change it.
		this.ipv6Check.setEnabled(false);
		
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(this.ipv4Check);
		buttonGroup.add(this.ipv6Check);
		
		// Lets a click on the Multicast or Unicast caption act like a click on the matching radio;
		// the match is on the label text, so the texts here and in the radios' names must agree.
		MouseListener mouseListener = new MouseListener()
				{
					public final void mouseClicked(final MouseEvent mouseEvent) 
					{
						String text = ((ErrorLabel)mouseEvent.getSource()).getText();
						
						if(text.equals("Multicast") == true)
						{
							// doClick fires the radio's action listener just as a real click
							// would, so the address field is refreshed as well.
							BridgeModePanel.this.multicastRadio.doClick();
						}
						else if(text.equals("Unicast") == true)
						{
							BridgeModePanel.this.unicastRadio.doClick();
						}
					}
				
					public void mouseEntered(MouseEvent e){}
					public void mouseExited(MouseEvent e){}
					public void mousePressed(MouseEvent e){}
					public void mouseReleased(MouseEvent e){}
				};
		
		// Runs on every radio click, real or simulated, and decides both the shown address and
		// whether the user may edit it.
		ActionListener addressListener = new ActionListener()
				{
					public final void actionPerformed(final ActionEvent actionEvent) 
					{
						String buttonName = ((JRadioButton)actionEvent.getSource()).getName();
						
						if(buttonName.equals(BridgeModePanel.this.multicastLabel.getText()) == true)
						{
							// Multicast addresses may be typed only outside mode 2; the field
							// shows the config's address, which is cast to Inet4Address, so that
							// address must be IPv4 here.
							BridgeModePanel.this.ipAddressField.setFieldsEditable(BridgeModePanel.this.bridgeConfig.getMode() != 2);
							BridgeModePanel.this.ipAddressField.setAddress((Inet4Address)BridgeModePanel.this.bridgeConfig.getAddress());
						}
						else if(buttonName.equals(BridgeModePanel.this.unicastLabel.getText()) == true)
						{
							// Unicast always uses the current device's address from the
							// DeviceManager singleton and locks the field, so the user cannot type
							// one.
							BridgeModePanel.this.ipAddressField.setFieldsEditable(false);
							BridgeModePanel.this.ipAddressField.setAddress((Inet4Address)DeviceManager.getInstance().getCurrentDevice().getAddress());
						}
					}
				};
		
		this.multicastLabel = new ErrorLabel("Multicast");
		this.multicastLabel.addMouseListener(mouseListener);
		
		this.multicastRadio = new JRadioButton();
		// The name copies the label text ("Multicast") so addressListener can compare it against
		// multicastLabel.getText().
		this.multicastRadio.setName(this.multicastLabel.getText());
		this.multicastRadio.setOpaque(false);
		this.multicastRadio.addActionListener(addressListener);
		
		this.unicastLabel = new ErrorLabel("Unicast");
		this.unicastLabel.addMouseListener(mouseListener);
		
		this.unicastRadio = new JRadioButton();
		this.unicastRadio.setName(this.unicastLabel.getText());
		this.unicastRadio.setOpaque(false);
		this.unicastRadio.addActionListener(addressListener);
		
		// A fresh group is made for the radios; reusing the variable keeps the IPv4/IPv6 group
		// intact, since the boxes are already registered in it.
		buttonGroup = new ButtonGroup();
		buttonGroup.add(this.multicastRadio);
		buttonGroup.add(this.unicastRadio);
		
		// Slot -1 gets no redundancy widgets at all; every later use of them sits behind a slot
		// test that excludes -1.
		if(this.bridgeConfig.getSlot() != -1)
		{
			this.redundancyCheck = new JCheckBox("Enable Redundancy");
			this.redundancyCheck.setOpaque(false);
			this.redundancyCheck.setFont(UiConstants.tahomaBoldFont);
			this.redundancyCheck.setForeground(Color.white);
			
			this.redundancyCheck.addActionListener(new ActionListener()
					{
						public final void actionPerformed(final ActionEvent actionEvent) 
						{
							// Refreshes the redundancy panel on each tick or untick of the box.
							BridgeModePanel.this.updateRedundancyControls();
						}
					});

			this.redundancyPanel = new JPanel(new GridBagLayout());
			this.redundancyPanel.setOpaque(false);
			this.redundancyPanel.setBorder(BorderFactory.createLineBorder(Color.white));
			
			this.mainInputLabel = new ErrorLabel("MAIN Input :", 2);
			this.mainInputCombo = new JComboBox();
			
			this.reserveInputLabel = new ErrorLabel("RESERVE Input :", 2);
			this.reserveInputCombo = new JComboBox();
			
			this.reserveIpLabel = new ErrorLabel("Reserve IP Address: ", 2);
			this.reserveIpField = new IpAddressField();
			
			this.reservePortLabel = new ErrorLabel("Reserve Port :", 2);
			this.reservePortField = new JTextField();
			
			this.timeoutLabel = new ErrorLabel("Timeout Error Detection (ms):", 2);
			this.timeoutField = new JTextField();
			
			this.redundancyModeLabel = new ErrorLabel("Redundancy Mode :", 2);
			this.redundancyModeCombo = new JComboBox();
			// The items are added before the action listener below is registered, so the first
			// item becoming selected triggers no handler before delayLabel and delayField exist.
			this.redundancyModeCombo.addItem("AUTOMATIC");
			this.redundancyModeCombo.addItem("SEMI-AUTOMATIC");
			this.redundancyModeCombo.addItem("MANUAL");
			
			// Shows the delay row only for AUTOMATIC and resets its text to 0 on each such
			// selection; any other item, or no selection, hides the row.
			this.redundancyModeCombo.addActionListener(new ActionListener()
					{
						public final void actionPerformed(final ActionEvent actionEvent) 
						{
							String comboItem = (String)BridgeModePanel.this.redundancyModeCombo.getSelectedItem();

							if(comboItem != null)
							{
								if(comboItem.equals("AUTOMATIC"))
								{
									BridgeModePanel.this.delayLabel.setVisible(true);
									BridgeModePanel.this.delayField.setVisible(true);
									
									BridgeModePanel.this.delayField.setText("0");								
								}
								else
								{
									BridgeModePanel.this.delayLabel.setVisible(false);
									BridgeModePanel.this.delayField.setVisible(false);
								}
							}
							else
							{
								BridgeModePanel.this.delayLabel.setVisible(false);
								BridgeModePanel.this.delayField.setVisible(false);								
							}
						}
					});
			
			// Created after the combo listener is registered but before any selection change can
			// reach it, so the listener never sees these fields as null.
			this.delayLabel = new ErrorLabel("Delay (ms) :", 2);
			this.delayField = new JTextField();
		}
		
		// Three layouts: single-stream rows for slot -1 or any mode other than 2, a
		// redundancy-capable layout for mode 2 with slot 0, and an input-switching layout for mode
		// 2 with any other slot.
		if((this.bridgeConfig.getSlot() == -1) || (this.bridgeConfig.getMode() != 2))
		{
			// Rows are counted so that the port and address rows follow the optional auto calculation row
			int row = 1;
			
			this.mainPanel.add(this.bridgeModeLabel, 		new GridBagConstraints(0, 1, 2, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 	new Insets(2, 5, 0, 10), 0, 0));
			this.mainPanel.add(this.bridgeModeField, 		new GridBagConstraints(2, 1, 4, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 	new Insets(2, 0, 0, 5), 0, 0));

			row++;
			
			this.mainPanel.add(this.pcrRestampingCheck, 	new GridBagConstraints(0, 2, 6, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 5), 0, 0));

			row++;
			
			this.mainPanel.add(this.bitRateLabel, 			new GridBagConstraints(0, 3, 2, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 10), 0, 0));
			this.mainPanel.add(this.bitRateField, 			new GridBagConstraints(2, 3, 4, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 0, 0, 5), 0, 0));

			row++;
		
			// The automatic calculation row exists only in mode 2 and pushes every later row down
			// by one; with mode 2 the port row lands at 5 and the radio rows at 7 and 8, otherwise
			// at 4, 6 and 7.
			if(this.bridgeConfig.getMode() == 2)
			{
				this.mainPanel.add(this.automaticCalculationCheck, 		new GridBagConstraints(2, 4, 4, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 0, 0, 5), 0, 0));
				row++;
			}
			
			this.mainPanel.add(this.initialPortLabel, 		new GridBagConstraints(0, row, 2, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 10), 0, 0));
			this.mainPanel.add(this.initialPortField, 		new GridBagConstraints(2, row, 4, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 0, 0, 5), 0, 0));

			row++;
			
			this.mainPanel.add(this.ipAddressLabel, 		new GridBagConstraints(0, row, 2, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 10), 0, 0));
			this.mainPanel.add(this.ipAddressField, 		new GridBagConstraints(2, row, 4, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 0, 0, 5), 0, 0));

			row++;

			// Each IP version box shares a row with one radio and its caption; the radio column
			// has zero weight so the caption absorbs the spare width.
			this.mainPanel.add(this.ipv4Check, 				new GridBagConstraints(0, row, 2, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 10), 0, 0));
			
			this.mainPanel.add(this.multicastRadio, 		new GridBagConstraints(2, row, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 0, 0, 5), 0, 0));
			this.mainPanel.add(this.multicastLabel, 		new GridBagConstraints(3, row, 3, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(4, 0, 0, 10), 0, 0));

			row++;
			
			this.mainPanel.add(this.ipv6Check, 				new GridBagConstraints(0, row, 2, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 	new Insets(2, 5, 0, 10), 0, 0));

			this.mainPanel.add(this.unicastRadio, 			new GridBagConstraints(2, row, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 	new Insets(2, 0, 0, 5), 0, 0));
			this.mainPanel.add(this.unicastLabel, 			new GridBagConstraints(3, row, 3, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 	new Insets(4, 0, 0, 10), 0, 0));
		}
		else if(this.bridgeConfig.getSlot() == 0)
		{
			// Same rows as the first layout with mode 2 hard-coded (auto-calc at row 4), followed
			// by the redundancy box at row 9 and its panel at row 10.
			this.mainPanel.add(this.bridgeModeLabel, 						new GridBagConstraints(0, 1, 2, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 10), 0, 0));
			this.mainPanel.add(this.bridgeModeField, 						new GridBagConstraints(2, 1, 4, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 0, 0, 5), 0, 0));
			this.mainPanel.add(this.pcrRestampingCheck, 					new GridBagConstraints(0, 2, 6, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 5), 0, 0));

			this.mainPanel.add(this.bitRateLabel, 							new GridBagConstraints(0, 3, 2, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 10), 0, 0));
			this.mainPanel.add(this.bitRateField, 							new GridBagConstraints(2, 3, 4, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 0, 0, 5), 0, 0));
			this.mainPanel.add(this.automaticCalculationCheck, 				new GridBagConstraints(2, 4, 4, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 0, 0, 5), 0, 0));

			this.mainPanel.add(this.initialPortLabel, 						new GridBagConstraints(0, 5, 2, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 10), 0, 0));
			this.mainPanel.add(this.initialPortField, 						new GridBagConstraints(2, 5, 4, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 0, 0, 5), 0, 0));

			this.mainPanel.add(this.ipAddressLabel, 						new GridBagConstraints(0, 6, 2, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 10), 0, 0));
			this.mainPanel.add(this.ipAddressField, 						new GridBagConstraints(2, 6, 4, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 0, 0, 5), 0, 0));

			this.mainPanel.add(this.ipv4Check, 								new GridBagConstraints(0, 7, 2, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 10), 0, 0));
			this.mainPanel.add(this.ipv6Check, 								new GridBagConstraints(0, 8, 2, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 10), 0, 0));

			this.mainPanel.add(this.multicastRadio, 						new GridBagConstraints(2, 7, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 0, 0, 5), 0, 0));
			this.mainPanel.add(this.multicastLabel, 						new GridBagConstraints(3, 7, 3, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(4, 0, 0, 10), 0, 0));
			this.mainPanel.add(this.unicastRadio, 							new GridBagConstraints(2, 8, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 0, 0, 5), 0, 0));
			this.mainPanel.add(this.unicastLabel, 							new GridBagConstraints(3, 8, 3, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(4, 0, 0, 10), 0, 0));

			// The redundancy panel is its own two-column grid: captions in column 0, inputs in
			// column 1, one setting per row.
			this.redundancyPanel.add(this.reserveIpLabel,					new GridBagConstraints(0, 0, 1, 1, 1.0d, 0.2d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 10), 0, 0));
			this.redundancyPanel.add(this.reserveIpField,					new GridBagConstraints(1, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 0, 0, 5), 0, 0));

			this.redundancyPanel.add(this.reservePortLabel,					new GridBagConstraints(0, 1, 1, 1, 1.0d, 0.2d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 10), 0, 0));
			this.redundancyPanel.add(this.reservePortField,					new GridBagConstraints(1, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 0, 0, 5), 0, 0));

			this.redundancyPanel.add(this.timeoutLabel,						new GridBagConstraints(0, 2, 1, 1, 1.0d, 0.2d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 10), 0, 0));
			this.redundancyPanel.add(this.timeoutField,						new GridBagConstraints(1, 2, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 0, 0, 5), 0, 0));

			this.redundancyPanel.add(this.redundancyModeLabel,				new GridBagConstraints(0, 3, 1, 1, 1.0d, 0.2d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 2, 10), 0, 0));
			this.redundancyPanel.add(this.redundancyModeCombo,				new GridBagConstraints(1, 3, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 0, 2, 5), 0, 0));

			this.redundancyPanel.add(this.delayLabel,						new GridBagConstraints(0, 4, 1, 1, 1.0d, 0.2d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 2, 10), 0, 0));
			this.redundancyPanel.add(this.delayField,						new GridBagConstraints(1, 4, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 0, 2, 5), 0, 0));

			this.mainPanel.add(this.redundancyCheck,						new GridBagConstraints(0, 9, 6, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 5), 0, 0));			
			// The panel alone fills both ways so it can take the spare height when shown.
			this.mainPanel.add(this.redundancyPanel, 						new GridBagConstraints(0, 10, 6, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.BOTH,	new Insets(2, 5, 2, 5), 0, 0));			
		}
		else
		{
			// Mode 2 with a slot other than -1 and 0: there are no port, address or radio rows
			// here; the main and reserve inputs are chosen from combos filled by loadFromBridge.
			this.mainPanel.add(this.bridgeModeLabel, 						new GridBagConstraints(0, 0, 1, 1, 1.0d, 0.2d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 5), 0, 0));
			this.mainPanel.add(this.bridgeModeField, 						new GridBagConstraints(1, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 5), 0, 0));

			this.mainPanel.add(this.bitRateLabel, 							new GridBagConstraints(0, 1, 1, 1, 1.0d, 0.2d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 5), 0, 0));
			this.mainPanel.add(this.bitRateField, 							new GridBagConstraints(1, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 5), 0, 0));
			this.mainPanel.add(this.automaticCalculationCheck, 				new GridBagConstraints(1, 2, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 5), 0, 0));

			this.mainPanel.add(this.mainInputLabel,							new GridBagConstraints(0, 3, 1, 1, 1.0d, 0.2d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 5), 0, 0));			
			this.mainPanel.add(this.mainInputCombo,							new GridBagConstraints(1, 3, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 5), 0, 0));			

			this.mainPanel.add(this.reserveInputLabel,						new GridBagConstraints(0, 4, 1, 1, 1.0d, 0.2d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 5), 0, 0));			
			this.mainPanel.add(this.reserveInputCombo,						new GridBagConstraints(1, 4, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 5), 0, 0));			

			this.mainPanel.add(this.timeoutLabel,							new GridBagConstraints(0, 5, 1, 1, 1.0d, 0.2d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 5), 0, 0));			
			this.mainPanel.add(this.timeoutField,							new GridBagConstraints(1, 5, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 5), 0, 0));			

			this.mainPanel.add(this.redundancyModeLabel,					new GridBagConstraints(0, 6, 1, 1, 1.0d, 0.2d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 5), 0, 0));			
			this.mainPanel.add(this.redundancyModeCombo,					new GridBagConstraints(1, 6, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 5), 0, 0));			

			this.mainPanel.add(this.delayLabel,								new GridBagConstraints(0, 7, 1, 1, 1.0d, 0.2d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 5), 0, 0));			
			this.mainPanel.add(this.delayField,								new GridBagConstraints(1, 7, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,	new Insets(2, 5, 0, 5), 0, 0));			
		}
		
		this.setLayout(new BorderLayout());
		this.add(this.mainPanel, BorderLayout.CENTER);
    }

	// Update Redundancy controls
	private void updateRedundancyControls()
	{
		// Reached only from the redundancy box's listener, so redundancyCheck and redundancyPanel
		// are non-null here.
		if(this.redundancyCheck.isSelected() == true)
		{
			this.redundancyPanel.setVisible(true);

			// The config's buffer value holds the timeout in ms, read unsigned; 0 is replaced by
			// 500, the lowest timeout validateInput accepts, so an unset value shows as 500 while
			// 2000 shows as 2000.
			long timeout = this.bridgeConfig.getBuffer() & 0xffFFffFFl;

			if(timeout == 0)
				timeout = 500;
				
			this.timeoutField.setText(Long.toString(timeout));

			// The delay uses the same rule: unsigned, with 0 shown as 500.
			long delay = this.bridgeConfig.getDelay() & 0xffFFffFFl;

			if(delay == 0)
				delay = 500;
				
			this.delayField.setText(Long.toString(delay));
		}
		else
		{
			this.redundancyPanel.setVisible(false);
		}

		// Revalidating the dialog makes the layout reflow after the panel's visibility changes;
		// without it the panel can keep its old space.
		this.dialog.validate();
		this.dialog.repaint();
	}
	
	// From Bridge
	private void loadFromBridge()
	{
		// Copies the config into the widgets; what is shown depends on the mode and slot, as in
		// buildUi.
		this.bridgeModeField.setText(this.bridgeConfig.getModeName());
		
		// Mode 2 hides the PCR box and all multicast/unicast and IP version controls, since this
		// mode fixes the address.
		if(this.bridgeConfig.getMode() == 2)
		{
			this.pcrRestampingCheck.setVisible(false);
			
			multicastLabel.setVisible(false);
			unicastLabel.setVisible(false);
			multicastRadio.setVisible(false);
			unicastRadio.setVisible(false);
			ipv4Check.setVisible(false);
			ipv6Check.setVisible(false);
			
			// Bit Rate
			int bitRate = this.bridgeConfig.getProgramNumber();
			
			// In this branch the mode is 2, so the value is capped at 50,000,000 before display.
			if(this.bridgeConfig.getMode() == 2)
			{
				if(bitRate > 50000000)
					bitRate = 50000000;
			}
			else
			{
				if(bitRate > 25000000)
					bitRate = 25000000;
			}

			bitRateField.setText(Long.toString((bitRate & 0xffFFffFFl)));
			
			// Slot -1 or 0 keeps a fixed single input: the port is shown read-only and the address
			// comes from the config.
			if((this.bridgeConfig.getSlot() == -1) || (this.bridgeConfig.getSlot() == 0))
			{
				// Initial Port
				initialPortField.setEditable(false);
				// Keeps the low 16 bits of the port, so a value that reads as -1 is shown as
				// 65535.
				initialPortField.setText(Integer.toString(this.bridgeConfig.getPort() & 0xffFF));
				
				// Address
				InetAddress deviceAddress = this.bridgeConfig.getAddress();
				
				// Selects the IPv4 or IPv6 box and the multicast or unicast radio from the address
				// text; each doClick also runs addressListener.
				if(NetAddressUtils.isIpv4Address(deviceAddress.getHostAddress()) == true)
				{
					this.ipv4Check.doClick();
					
					if(NetAddressUtils.isValidMulticast(deviceAddress.getHostAddress()) == true)
					{
						this.multicastRadio.doClick();
					}
					else
					{
						this.unicastRadio.doClick();
					}
				}
				else
				{
					this.ipv6Check.doClick();

					if(NetAddressUtils.isIpv6Multicast(deviceAddress.getHostAddress()) == true)
					{
						this.multicastRadio.doClick();
					}
					else
					{
						this.unicastRadio.doClick();
					}
				}
				
				// Runs after the radio's listener so the config address and a locked field win
				// even when the unicast listener loaded the device address.
				this.ipAddressField.setFieldsEditable(false);
				this.ipAddressField.setAddress((Inet4Address)deviceAddress);
				
				// The redundancy panel only exists when the slot supports redundancy
				if(this.redundancyPanel != null)
					this.redundancyPanel.setVisible(this.bridgeConfig.getSlot() != 0);
			}
			else
			{
				String mainInputStr = this.bridgeConfig.getAddress().getHostAddress() + ":" + Integer.toString(this.bridgeConfig.getPort() & 0xffFF);
				String reserveInputStr = this.bridgeConfig.getSourceAddress().getHostAddress() + ":" + Integer.toString(this.bridgeConfig.getSourcePort());
				
				// Both combos hold the same two entries in the same order, with main preselecting
				// index 0 and reserve index 1, so the distinct-index check in validateInput passes
				// right after loading.
				this.mainInputCombo.addItem(mainInputStr);
				this.mainInputCombo.addItem(reserveInputStr);
				this.mainInputCombo.setSelectedItem(mainInputStr);

				this.reserveInputCombo.addItem(mainInputStr);
				this.reserveInputCombo.addItem(reserveInputStr);
				this.reserveInputCombo.setSelectedItem(reserveInputStr);
				
				// Timeout Error detection
				long timeout = this.bridgeConfig.getBuffer() & 0xffFFffFFl;

				if(timeout == 0)
					timeout = 500;
					
				this.timeoutField.setText(Long.toString(timeout));
				
				// Slots 1, 2 and 3 stand for AUTOMATIC, SEMI-AUTOMATIC and MANUAL, the inverse of
				// what applyToBridge writes.
				switch(this.bridgeConfig.getSlot())
				{
					case 3:
						this.redundancyModeCombo.setSelectedItem("MANUAL");
						break;
						
					case 2:
						this.redundancyModeCombo.setSelectedItem("SEMI-AUTOMATIC");
						break;

					case 1:
						this.redundancyModeCombo.setSelectedItem("AUTOMATIC");

						// Set after selecting AUTOMATIC, so this value stays in the field even if
						// the combo listener runs and writes 0.
						long delay = this.bridgeConfig.getDelay() & 0xffFFffFFl;

						if(delay == 0)
							delay = 500;
							
						this.delayField.setText(Long.toString(delay));
						
						break;
				}
			}
		}
		else
		{
			// Outside mode 2 the PCR box always starts ticked, whatever the config's mode;
			// applyToBridge turns ticked into mode 1.
			pcrRestampingCheck.setVisible(true);
			pcrRestampingCheck.setSelected(true);

			// Bit Rate
			int bitRate = this.bridgeConfig.getProgramNumber();
		
			if(this.bridgeConfig.getMode() == 2)
			{
				if(bitRate > 50000000)
					bitRate = 50000000;
			}
			else
			{
				if(bitRate > 25000000)
					bitRate = 25000000;
			}
			
			bitRateField.setText(Long.toString((bitRate & 0xffFFffFFl)));

			// Initial Port
			initialPortField.setText(Integer.toString(this.bridgeConfig.getPort() & 0xffFF));
			// The port is editable here, unlike the mode 2 single-input case.
			initialPortField.setEditable(true);
			
			// Address
			if(this.bridgeConfig.getAddressText().equals("0.0.0.0") == true)
				this.bridgeConfig.setAddress(DeviceManager.getInstance().getCurrentDevice().getAddress());
			
			// Address
			InetAddress deviceAddress = this.bridgeConfig.getAddress();
			
			if(NetAddressUtils.isIpv4Address(deviceAddress.getHostAddress()) == true)
			{
				this.ipv4Check.doClick();
				
				if(NetAddressUtils.isValidMulticast(deviceAddress.getHostAddress()) == true)
				{
					this.multicastRadio.doClick();
				}
				else
				{
					this.unicastRadio.doClick();
				}
			}
			else
			{
				this.ipv6Check.doClick();

				if(NetAddressUtils.isIpv6Multicast(deviceAddress.getHostAddress()) == true)
				{
					this.multicastRadio.doClick();
				}
				else
				{
					this.unicastRadio.doClick();
				}
			}
			
			// Editability is left as the radio listener set it: editable for multicast, since the
			// mode is not 2, and locked for unicast.
			this.ipAddressField.setAddress((Inet4Address)deviceAddress);
			
			// Shows the controls again in case an earlier load hid them.
			this.multicastLabel.setVisible(true);
			this.unicastLabel.setVisible(true);
			this.multicastRadio.setVisible(true);
			this.unicastRadio.setVisible(true);
			this.ipv4Check.setVisible(true);
			this.ipv6Check.setVisible(true);
		}
	}

	// Set Auto Calculation controls visible
	public final void setAutoCalcControlsVisible(final boolean visible)
	{
		// Hiding these controls also skips the bit rate check in validateInput, which tests
		// bitRateField.isVisible().
		this.bitRateLabel.setVisible(visible);
		this.bitRateField.setVisible(visible);
		this.automaticCalculationCheck.setVisible(visible);
	}
	
	// Validate
	public final boolean validateInput()
	{
		// Every check sets or clears its own label, so all failing fields are flagged in one pass
		// rather than stopping at the first error.
		boolean result = true;
		
		if(this.bridgeConfig.getMode() == 2)
		{
			switch(this.bridgeConfig.getSlot())
			{
				// Slot -1 in mode 2 has no editable address or port, so only the bit rate check
				// after the switch applies.
				case -1:
					break;
					
				case 0:
					// The reserve settings are checked only while redundancy is ticked; otherwise
					// their fields are ignored.
					if(this.redundancyCheck.isSelected() == true)
					{
						InetAddress address = null;
						
						try
						{
							address = this.reserveIpField.getAddress();
							
							if(address == null)
							{
								result = false;
								reserveIpLabel.setError(true);
							}
							else if(address.isMulticastAddress() == false)
							{
								result = false;
								reserveIpLabel.setError(true);
							}
							else if(address.equals(InetAddress.getByName("255.255.255.255")) == true)
							{
								result = false;
								reserveIpLabel.setError(true);
							}
							else
							{
								byte[] addressBytes = address.getAddress();

								if(addressBytes[0] == 0)
								{
									result = false;
									reserveIpLabel.setError(true);
								}
								else if((addressBytes[3] == 0) || (addressBytes[3] == -1))
								{
									result = false;
									reserveIpLabel.setError(true);
								}
								else
								{
									reserveIpLabel.setError(false);
								}
							}
						}
						catch(Exception exception)
						{
							// Any exception from reading or comparing the address counts as an
							// invalid address.
							result = false;
							reserveIpLabel.setError(true);
						}

						int port = 0;

						if(this.reservePortField.getText().equals("") == true)
						{
							result = false;
							reservePortLabel.setError(true);
						}
						else
						{
							try
							{
								port = Integer.parseInt(this.reservePortField.getText());

								// Accepts only even ports from 1026 to 65534: 5000 passes, while
								// 5001, 1025 and 65535 fail.
								if((port <= 1025) || (port >= 65535))
								{
									result = false;
									reservePortLabel.setError(true);
								}
								else
								{
									if((port % 2) != 0)
									{
										result = false;
										reservePortLabel.setError(true);
									}
									else
									{
										reservePortLabel.setError(false);
									}
								}
							}
							catch(Exception exception)
							{
								result = false;
								reservePortLabel.setError(true);
							}
						}
						
						// result is tested first, so the comparison runs only when every earlier
						// check passed and address is non-null; a reserve equal to the main
						// address and port flags all four related labels.
						if((result == true) && 
								(address.getHostAddress().equals(bridgeConfig.getAddress().getHostAddress()) == true) && 
								(port == bridgeConfig.getPort()))
						{
							result = false;
							reserveIpLabel.setError(true);
							reservePortLabel.setError(true);
							ipAddressLabel.setError(true);
							initialPortLabel.setError(true);
						}
						else
						{
							// Otherwise the main address and port labels are cleared, including
							// when an earlier reserve check failed.
							ipAddressLabel.setError(false);
							initialPortLabel.setError(false);
						}
						
						try
						{
							// The text is parsed as a long and then cast; the timeout must lie
							// between 500 and 60000 ms inclusive, and an out-of-range value is
							// routed to the catch block by throwing.
							int timeout = (int)Long.parseLong(this.timeoutField.getText());

							if((timeout < 500) || (timeout > 60000))
								throw(new Exception());
								
							this.timeoutLabel.setError(false);
						}
						catch(Exception exception)
						{
							result = false;
							this.timeoutLabel.setError(true);
						}
						
						// A mode must be selected; the delay is checked only for AUTOMATIC,
						// because only that mode stores it.
						if(this.redundancyModeCombo.getSelectedIndex() == -1)
						{
							result = false;
							this.redundancyModeLabel.setError(true);
						}
						else
						{
							this.redundancyModeLabel.setError(false);

							if(this.redundancyModeCombo.getSelectedItem().equals("AUTOMATIC") == true)
							{
								try
								{
									// The delay must lie between 0 and 60000 ms inclusive.
									int delay = (int)Long.parseLong(this.delayField.getText());

									if((delay < 0) || (delay > 60000))
										throw(new Exception());
										
									this.delayLabel.setError(false);
								}
								catch(Exception exception)
								{
									result = false;
									this.delayLabel.setError(true);
								}
							}
						}
					}
					
					break;
					
				default:
					// Slots other than -1 and 0 need both input combos to have a selection.
					if(this.mainInputCombo.getSelectedIndex() == -1)
					{
						mainInputLabel.setError(true);
						result = false;
					}
					else
					{
						mainInputLabel.setError(false);
					}

					if(this.reserveInputCombo.getSelectedIndex() == -1)
					{
						reserveInputLabel.setError(true);
						result = false;
					}
					else
					{
						reserveInputLabel.setError(false);
					}
					
					// Compared only when both combos have a selection; picking the same entry for
					// main and reserve flags both labels.
					if(result == true)
					{
						if(this.mainInputCombo.getSelectedIndex() == this.reserveInputCombo.getSelectedIndex())
						{
							result = false;
							mainInputLabel.setError(true);
							reserveInputLabel.setError(true);
						}
						else
						{
							mainInputLabel.setError(false);
							reserveInputLabel.setError(false);
						}
					}
					
					try
					{
						int timeout = (int)Long.parseLong(this.timeoutField.getText());

						if((timeout < 500) || (timeout > 60000))
							throw(new Exception());
							
						this.timeoutLabel.setError(false);
					}
					catch(Exception exception)
					{
						result = false;
						this.timeoutLabel.setError(true);
					}
					
					if(this.redundancyModeCombo.getSelectedIndex() == -1)
					{
						result = false;
						this.redundancyModeLabel.setError(true);
					}
					else
					{
						this.redundancyModeLabel.setError(false);

						if(this.redundancyModeCombo.getSelectedItem().equals("AUTOMATIC") == true)
						{
							try
							{
								int delay = (int)Long.parseLong(this.delayField.getText());

								if((delay < 0) || (delay > 60000))
									throw(new Exception());
									
								this.delayLabel.setError(false);
							}
							catch(Exception exception)
							{
								result = false;
								this.delayLabel.setError(true);
							}
						}
					}
					
					break;
			}
		}
		else
		{
			try
			{
				// Outside mode 2 the address uses the same byte rules as the reserve address, and
				// must also match the radio: a multicast address is rejected under Unicast and a
				// unicast address under Multicast.
				InetAddress address = this.ipAddressField.getAddress();
				
				if(address == null)
				{
					result = false;
					ipAddressLabel.setError(true);
				}
				else if((this.multicastRadio.isSelected() == true) && (address.isMulticastAddress() == false))
				{
					result = false;
					ipAddressLabel.setError(true);
				}
				else if((this.unicastRadio.isSelected() == true) && (address.isMulticastAddress() == true))
				{
					result = false;
					ipAddressLabel.setError(true);
				}
				else if(address.equals(InetAddress.getByName("255.255.255.255")) == true)
				{
					result = false;
					ipAddressLabel.setError(true);
				}
				else
				{
					byte[] addressBytes = address.getAddress();

					if(addressBytes[0] == 0)
					{
						result = false;
						ipAddressLabel.setError(true);
					}
					else if((addressBytes[3] == 0) || (addressBytes[3] == -1))
					{
						result = false;
						ipAddressLabel.setError(true);
					}
					else
					{
						ipAddressLabel.setError(false);
					}
				}
			}
			catch(Exception exception)
			{
				result = false;
				ipAddressLabel.setError(true);
			}

			// An empty port fails without parsing; a filled one must be an even number from 1026
			// to 65534.
			if(this.initialPortField.getText().equals("") == true)
			{
				result = false;
				initialPortLabel.setError(true);
			}
			else
			{
				try
				{
					int port = Integer.parseInt(this.initialPortField.getText());

					if((port <= 1025) || (port >= 65535))
					{
						result = false;
						initialPortLabel.setError(true);
					}
					else
					{
						if((port % 2) != 0)
						{
							result = false;
							initialPortLabel.setError(true);
						}
						else
						{
							initialPortLabel.setError(false);
						}
					}
				}
				catch(Exception exception)
				{
					result = false;
					initialPortLabel.setError(true);
				}
			}
		}

		// The bit rate is checked only when it is typed by hand and visible; automatic calculation
		// or hidden controls skip the check.
		if((this.automaticCalculationCheck.isSelected() == false) && (this.bitRateField.isVisible() == true))
		{
			try
			{
				int bitRate = 0;
				
				// Text containing commas, such as "1,000,000", goes through
				// ByteUtils.parseLongWithCommas; any other text must be a plain integer.
				if(this.bitRateField.getText().indexOf(",") != -1)
				{
					bitRate = (int)ByteUtils.parseLongWithCommas(this.bitRateField.getText());
				}
				else
				{
					bitRate = Integer.parseInt(this.bitRateField.getText());
				}
				
				// The minimum is 1,000,000 in every mode; the maximum is 50,000,000 in mode 2 and
				// 25,000,000 otherwise, the same caps used when loading.
				if(this.bridgeConfig.getMode() == 2)
				{
					if((bitRate < 1000000) || (bitRate > 50000000))
						throw(new Exception());
						
					this.bitRateLabel.setError(false);
				}
				else
				{
					if((bitRate < 1000000) || (bitRate > 25000000))
						throw(new Exception());
						
					this.bitRateLabel.setError(false);
				}
			}
			catch(Exception exception)
			{
				result = false;
				this.bitRateLabel.setError(true);
			}
		}
		
		return(result);
	}
	
	// Apply
	public final void applyToBridge()
	{
		// Parses fields without range checks, so every input it reads must already have passed
		// validateInput.
		if(this.bridgeConfig.getMode() == 2)
		{
			// A program number of 0 is stored when automatic calculation is ticked, which also
			// matches the empty field.
			if(this.automaticCalculationCheck.isSelected() == true)
				this.bridgeConfig.setProgramNumber(0);
			else
			{
				if(this.bitRateField.getText().indexOf(",") != -1)
				{
					this.bridgeConfig.setProgramNumber((int)ByteUtils.parseLongWithCommas(this.bitRateField.getText()));
				}
				else
					this.bridgeConfig.setProgramNumber(Integer.parseInt(this.bitRateField.getText()));
			}

			// Slot 0 stays 0 without redundancy; with redundancy it becomes 1, 2 or 3 according to
			// the mode combo, so a later load uses the input-switching layout.
			if(this.bridgeConfig.getSlot() == 0)
			{
				if(this.redundancyCheck.isSelected() == false)
				{
					// Turning redundancy off clears the reserve address and port in the config.
					this.bridgeConfig.setSourceAddress((InetAddress)null);
					this.bridgeConfig.setSourcePort(0);
				}
				else
				{
					this.bridgeConfig.setSourceAddress(this.reserveIpField.getAddress());
					this.bridgeConfig.setSourcePort(Integer.parseInt(this.reservePortField.getText()));
					this.bridgeConfig.setBuffer((int)Long.parseLong(this.timeoutField.getText()));
					
					// AUTOMATIC stores slot 1 plus the typed delay; SEMI-AUTOMATIC and MANUAL
					// store slots 2 and 3 with delay 0.
					String comboItem = (String)this.redundancyModeCombo.getSelectedItem();
					
					if(comboItem.equals("AUTOMATIC") == true)
					{
						this.bridgeConfig.setSlot((byte)1);
						this.bridgeConfig.setDelay((int)Long.parseLong(this.delayField.getText()));
					}
					else if(comboItem.equals("SEMI-AUTOMATIC") == true)
					{
						this.bridgeConfig.setSlot((byte)2);
						this.bridgeConfig.setDelay(0);
						
					}
					else if(comboItem.equals("MANUAL") == true)
					{
						this.bridgeConfig.setSlot((byte)3);
						this.bridgeConfig.setDelay(0);
					}
				}
			}
			else if(this.bridgeConfig.getSlot() != -1)
			{
				String comboItem = (String)this.mainInputCombo.getSelectedItem();
				String ipAddressText = comboItem.substring(0, comboItem.indexOf(":"));
				String portText = comboItem.substring(comboItem.indexOf(":") + 1);
				
				// If parsing fails, the config keeps its previous main address and port.
				try
				{
					this.bridgeConfig.setAddress(InetAddress.getByName(ipAddressText));
					this.bridgeConfig.setPort(Integer.parseInt(portText));
				}
				catch(Exception exception)
				{
					// Ignore
				}
				
				// The reserve combo is split the same way into the source address and port.
				comboItem = (String)this.reserveInputCombo.getSelectedItem();
				ipAddressText = comboItem.substring(0, comboItem.indexOf(":"));
				portText = comboItem.substring(comboItem.indexOf(":") + 1);
				
				try
				{
					this.bridgeConfig.setSourceAddress(InetAddress.getByName(ipAddressText));
					this.bridgeConfig.setSourcePort(Integer.parseInt(portText));
				}
				catch(Exception exception)
				{
					// Ignore
				}
				
				// The timeout is stored in the config's buffer value, the same value
				// loadFromBridge reads.
				this.bridgeConfig.setBuffer((int)Long.parseLong(this.timeoutField.getText()));

				comboItem = (String)this.redundancyModeCombo.getSelectedItem();
				
				if(comboItem.equals("AUTOMATIC") == true)
				{
					this.bridgeConfig.setSlot((byte)1);
					this.bridgeConfig.setDelay((int)Long.parseLong(this.delayField.getText()));
				}
				else if(comboItem.equals("SEMI-AUTOMATIC") == true)
				{
					this.bridgeConfig.setSlot((byte)2);
					this.bridgeConfig.setDelay(0);
					
				}
				else if(comboItem.equals("MANUAL") == true)
				{
					this.bridgeConfig.setSlot((byte)3);
					this.bridgeConfig.setDelay(0);
				}
			}
		}
		else
		{
			// Outside mode 2 the PCR box picks the stored mode: ticked writes 1, unticked writes
			// 0.
			if(this.pcrRestampingCheck.isSelected() == true)
				this.bridgeConfig.setMode((byte)1);
			else
				this.bridgeConfig.setMode((byte)0);
				
			// The typed address and port replace the config's values as they stand.
			this.bridgeConfig.setAddress(this.ipAddressField.getAddress());
			this.bridgeConfig.setPort(Integer.parseInt(this.initialPortField.getText()));

			// As in validateInput, comma-grouped text is parsed with ByteUtils.parseLongWithCommas
			// and anything else as a plain integer.
			if(this.bitRateField.getText().indexOf(",") != -1)
			{
				this.bridgeConfig.setProgramNumber((int)ByteUtils.parseLongWithCommas(this.bitRateField.getText()));
			}
			else
				this.bridgeConfig.setProgramNumber(Integer.parseInt(this.bitRateField.getText()));
		}
	}
}

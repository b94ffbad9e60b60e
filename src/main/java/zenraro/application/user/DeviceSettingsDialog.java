/*
 * Shows a modal form for a device's name, IP address, mask and gateway, plus a read-only MAC, and
 * reports which button closed it. The constructor copies the passed configuration, builds the
 * widgets and fills them from that copy. Each button handler sets a result code and hides the
 * dialog, which hands control back to the code that showed it. Configure writes the form into the
 * copy only after validateInput accepts every field. Advanced Options writes its values into the
 * copy whenever its second dialog is confirmed. Callers read getResult and getConfig once the
 * dialog is hidden.
 */
package zenraro.application.user;

import zenraro.ByteCodec;

import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Inet4Address;
import java.net.InetAddress;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class DeviceSettingsDialog extends JDialog
{
	private ErrorLabel titleLabel = null;

	private JPanel formPanel = null;

	private ErrorLabel nameLabel = null;

	private JTextField nameField = null;

	private ErrorLabel ipLabel = null;

	private IpAddressField ipField = null;

	private ErrorLabel maskLabel = null;

	private IpAddressField maskField = null;

	private ErrorLabel macLabel = null;

	private JTextField macField = null;

	private ErrorLabel gatewayLabel = null;

	private IpAddressField gatewayField = null;

	private JButton advancedButton = null;

	private JPanel buttonPanel = null;

	private JButton configureButton = null;

	private JButton defaultConfigButton = null;

	private JButton closeButton = null;

	// 100: configure, 200: default config, 300: cancel
	private int result = 0;

	/**
	 * Working copy that the handlers edit and getConfig returns.
	 */
	private AddressConfig config = null;

	/**
	 * Passed unchanged to each AdvancedSettingsDialog this dialog opens.
	 */
	private boolean advancedEnabled;

	/**
	 * 101 adds the Configure and Default Config buttons; 102 labels the close button "Close"
	 * instead of "Cancel".
	 */
	private int dialogMode;

	public DeviceSettingsDialog (JFrame owner, AddressConfig config,
		byte[] macAddress, boolean isPrivilegiated,
		int dialogMode)
	{
		super (owner, "Device Settings", true);

		// Edits go to the object returned by clone, which getConfig hands back. With no config,
		// fields start empty and Configure or confirmed Advanced Options creates one.
		if (config != null)
			this.config = config.clone ();
		advancedEnabled = isPrivilegiated;
		this.dialogMode = dialogMode;
		// Any exception during setup is swallowed, so the dialog may still be shown partly built.
		try
		{
			initComponents ();
			// Must follow initComponents, because it writes into the fields created there.
			loadValues (macAddress);

			setSize (new Dimension (350, 250));

			// set the location to the middle of the screen
			setLocation ((int) (Toolkit.getDefaultToolkit
				().getScreenSize ().getWidth () -
				(double) getSize ().width) / 2, (int) (Toolkit
				.getDefaultToolkit ().getScreenSize ().getHeight () -
				(double) getSize ().height) / 2);

			pack ();
		}
		catch (Exception e)
		{}
	}

	private void initComponents ()
	{
		titleLabel = new ErrorLabel ("Device Settings", 0);

		formPanel = new JPanel (new GridBagLayout ());
		formPanel.setBorder (BorderFactory.createLineBorder (Color.white,
			2));
		formPanel.setOpaque (false);

		nameLabel = new ErrorLabel ("Name :", 2);
		ipLabel = new ErrorLabel ("IP Address :", 2);
		maskLabel = new ErrorLabel ("Mask :", 2);
		macLabel = new ErrorLabel ("Mac Address :", 2);
		gatewayLabel = new ErrorLabel ("Gateway :", 2);

		nameField = new JTextField ();
		ipField = new IpAddressField ();
		// Unlike the other address fields, the mask field is built with the bounds 0 and 254.
		maskField = new IpAddressField (0, 254);
		macField = new JTextField ();
		macField.setEditable (false);
		gatewayField = new IpAddressField ();

		// create button panel listener
		ActionListener buttonListener = new ActionListener ()
		{
			public final void actionPerformed (ActionEvent e)
			{
				// Dispatch uses the button's label, so renaming a button changes which handler
				// runs; "Close" and "Cancel" both reach the final branch and call onCancel.
				String actionCommand = ((JButton) e.getSource
					()).getText ();

				if (actionCommand.equals ("Configure"))
					onConfigure ();
				else if (actionCommand.equals ("Default Config"))
					onDefaultConfig ();
				else if (actionCommand.equals ("Advanced Options"))
					onAdvancedOptions ();
				else
					onCancel ();
			}
		};

		advancedButton = new JButton ("Advanced Options");
		advancedButton.setPreferredSize (new Dimension (100, 20));
		advancedButton.addActionListener (buttonListener);

		formPanel.add (nameLabel, new GridBagConstraints (0, 0, 1, 1,
			1.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets (2, 2, 2, 2),
			0, 0));
		formPanel.add (nameField, new GridBagConstraints (1, 0, 1, 1,
			1.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets (2, 2, 2, 2),
			0, 0));

		formPanel.add (ipLabel, new GridBagConstraints (0, 1, 1, 1,
			1.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets (2, 2, 2, 2),
			0, 0));
		formPanel.add (ipField, new GridBagConstraints (1, 1, 1, 1,
			1.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets (2, 2, 2, 2),
			0, 0));

		formPanel.add (maskLabel, new GridBagConstraints (0, 2, 1, 1,
			1.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets (2, 2, 2, 2),
			0, 0));
		formPanel.add (maskField, new GridBagConstraints (1, 2, 1, 1,
			1.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets (2, 2, 2, 2),
			0, 0));

		formPanel.add (macLabel, new GridBagConstraints (0, 3, 1, 1,
			1.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets (2, 2, 2, 2),
			0, 0));
		formPanel.add (macField, new GridBagConstraints (1, 3, 1, 1,
			1.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets (2, 2, 2, 2),
			0, 0));

		formPanel.add (gatewayLabel, new GridBagConstraints (0, 4, 1, 1,
			1.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets (2, 2, 2, 2),
			0, 0));
		formPanel.add (gatewayField, new GridBagConstraints (1, 4, 1, 1,
			1.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets (2, 2, 2, 2),
			0, 0));

		// Theme 1 gives the advanced button a fixed 200 x 25 size that is not stretched; other
		// themes let it fill the cell's width.
		switch (ThemeManager.getInstance ().getThemeId ())
		{
		case 1:
			advancedButton.setPreferredSize (new Dimension (200, 25));
			formPanel.add (advancedButton,
				new GridBagConstraints (1, 6, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets (2, 2, 2, 2), 0, 0));
			break;

		default:
			formPanel.add (advancedButton,
				new GridBagConstraints (1, 6, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets (2, 2, 2, 2), 0, 0));
			break;
		}

		configureButton = new JButton ("Configure");
		configureButton.setPreferredSize (new Dimension (100, 20));
		configureButton.addActionListener (buttonListener);

		defaultConfigButton = new JButton ("Default Config");
		defaultConfigButton.setPreferredSize (new Dimension (100, 20));
		defaultConfigButton.addActionListener (buttonListener);

		closeButton = new JButton ();

		if (dialogMode == 102)
			closeButton.setText ("Close");
		else
			closeButton.setText ("Cancel");

		closeButton.setPreferredSize (new Dimension (100, 20));
		closeButton.addActionListener (buttonListener);

		// only mode 101 offers the buttons that change the configuration
		switch (ThemeManager.getInstance ().getThemeId ())
		{
		case 1:
			buttonPanel = new JPanel (new GridBagLayout ());

			configureButton.setPreferredSize (new Dimension (130, 25));
			closeButton.setPreferredSize (new Dimension (130, 25));
			defaultConfigButton.setPreferredSize (new Dimension (130,
				25));

			buttonPanel.setOpaque (false);

			if (dialogMode == 101)
			{
				buttonPanel.add (configureButton,
					new GridBagConstraints (0, 0, 2, 1, 1.0, 1.0,
					GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets (5, 2, 5,
					2), 0, 0));

				buttonPanel.add (defaultConfigButton,
					new GridBagConstraints (2, 0, 1, 1, 1.0, 1.0,
					GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets (5, 2, 5,
					2), 0, 0));
			}

			buttonPanel.add (closeButton, new GridBagConstraints (3, 0,
				1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets (5, 2, 5, 2), 0,
				0));
			break;

		default:
			buttonPanel = new JPanel ();
			buttonPanel.setOpaque (false);

			if (dialogMode == 101)
			{
				buttonPanel.add (configureButton);
				buttonPanel.add (defaultConfigButton);
			}
			buttonPanel.add (closeButton);
			break;
		}

		setContentPane (new PaintedPanel ());

		getContentPane ().setLayout (new BorderLayout (2, 0));
		getContentPane ().add (titleLabel, BorderLayout.NORTH);
		getContentPane ().add (formPanel, BorderLayout.CENTER);
		getContentPane ().add (buttonPanel, BorderLayout.SOUTH);
	}

	private void loadValues (byte[] address)
	{
		// The MAC text is filled only when a config exists; otherwise every field, the MAC
		// included, starts blank.
		if (config == null)
		{
			nameField.setText ("");
			ipField.setAddress ((Inet4Address) null);
			maskField.setAddress ((Inet4Address) null);
			macField.setText ("");
			gatewayField.setAddress ((Inet4Address) null);
		}
		else
		{
			nameField.setText (config.getName ());
			// Only the first address pair is shown: its local address as the IP and its remote
			// address as the mask, the same pair onConfigure stores with addAddressPair.
			ipField.setAddress ((Inet4Address) config.getLocalAddress (
				0));
			maskField.setAddress ((Inet4Address) config
				.getRemoteAddress (0));
			gatewayField.setAddress ((Inet4Address) config
				.getServerAddress ());
			macField.setText (ByteCodec.bytesToHexColon (address));
		}
	}

	private boolean validateInput ()
	{
		// Every check runs, even after one fails, so all bad fields get their labels flagged in
		// one pass.
		boolean result = true;

		// The name must have 1 to 39 characters.
		if (nameField.getText ().equals ("") ||
			nameField.getText ().length () > 39)
		{
			nameLabel.setError (true);
			result = false;
		}
		else
		{
			nameLabel.setError (false);
		}

		InetAddress address = ipField.getAddress ();
		byte[] bytes;

		// check if ip is set
		try
		{
			// if ip is null
			if (address == null)
			{
				result = false;
				ipLabel.setError (true);
			}
			// check for multicast address
			else if (address.isMulticastAddress ())
			{
				result = false;
				ipLabel.setError (true);
			}
			// check for 255.255.255.255
			else if (address.equals (InetAddress
				.getByName ("255.255.255.255")))
			{
				result = false;
				ipLabel.setError (true);
			}

			// split the ip in bytes
			else if ((bytes = address.getAddress ())[0] == 0)
			{
				result = false;
				ipLabel.setError (true);
			}
			else if ((bytes[3] == 0) || (bytes[3] == ((byte) 255)))
			{
				result = false;
				ipLabel.setError (true);
			}
			else
			{
				ipLabel.setError (false);
			}
		}
		catch (Exception e)
		{
			result = false;
			ipLabel.setError (true);
		}

		InetAddress mask;

		// check if mask is set
		if ((mask = maskField.getAddress ()) == null)
		{
			result = false;
			maskLabel.setError (true);
		}
		else
		{
			maskLabel.setError (false);
		}

		InetAddress gateway = gatewayField.getAddress ();

		// check if gateway is set
		try
		{
			// if gateway is null
			if (gateway == null)
			{
				result = false;
				gatewayLabel.setError (true);
			}
			// check for multicast address
			else if (gateway.isMulticastAddress ())
			{
				result = false;
				gatewayLabel.setError (true);
			}
			// check for 255.255.255.255
			else if (gateway.equals (InetAddress
				.getByName ("255.255.255.255")))
			{
				result = false;
				gatewayLabel.setError (true);
			}
			// split the ip in bytes
			else if ((bytes = gateway.getAddress ())[0] == 0)
			{
				result = false;
				gatewayLabel.setError (true);
			}
			else if ((bytes[3] == 0) || (bytes[3] == ((byte) 255)))
			{
				result = false;
				gatewayLabel.setError (true);
			}
			else
			{
				gatewayLabel.setError (false);
			}
		}
		catch (Exception e)
		{
			result = false;
			gatewayLabel.setError (true);
		}

		// Without all three addresses the subnet comparison is impossible, so it is skipped; with
		// all three it runs even if an earlier check failed.
		if (address == null || gateway == null || mask == null)
			return result;

		// check if gateway is in same subnet as IP address

		// get the bytes
		byte[] ip = address.getAddress ();
		byte[] gt = gateway.getAddress ();
		byte[] mk = mask.getAddress ();

		// compare
		for (int i = 0; i < ip.length; i++)
		{
			if ((ip[i] & mk[i]) != (gt[i] & mk[i]))
			{
				result = false;
				ipLabel.setError (true);
				maskLabel.setError (true);
				gatewayLabel.setError (true);

				JOptionPane
					.showOptionDialog (DeviceSettingsDialog.this,
					"IP Address and Gateway don't belong " +
					"to the same subnetwork.",
					"Check Values",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null,
					UiConstants.okOptions,
					UiConstants.okOptions[0]);
				// Stops at the first mismatching byte, so the message is shown only once.
				break;
			}
		}

		return result;
	}

	private void onConfigure ()
	{
		if (!validateInput ())
		{
			return;
		}

		try
		{
			// A missing config is created only after validation succeeds.
			if (config == null)
				config = new AddressConfig ();

			config.setName (nameField.getText ());
			// Clearing first leaves exactly the one pair added below as the stored addresses.
			config.clearAddresses ();
			config.addAddressPair (ipField.getAddress (), maskField
				.getAddress ());
			config.setServerAddress (gatewayField.getAddress ());

			result = 100;
			// The result is set before hiding, so the caller sees 100 once it regains control.
			setVisible (false);
		}
		catch (Exception e)
		{
			return;
		}
	}

	private void onDefaultConfig ()
	{
		// The config is not touched, so the caller decides what 200 means.
		result = 200;
		setVisible (false);
	}

	private void onAdvancedOptions ()
	{
		AdvancedSettingsDialog advancedSettingsDialog =
			new AdvancedSettingsDialog (DeviceSettingsDialog.this,
			advancedEnabled);

		// Load values
		if (config != null)
		{
			// Current values are preloaded only when a config exists; otherwise the advanced
			// dialog starts with its own values.
			advancedSettingsDialog.setTtl (config.getType ());
			advancedSettingsDialog.setQuerierEnabled (config
				.isActive ());
		}

		advancedSettingsDialog.setVisible (true);

		// Read after setVisible(true) returns; unconfirmed changes leave the config untouched.
		if (advancedSettingsDialog.isConfirmed ())
		{
			if (config == null)
				config = new AddressConfig ();
			config.setType (advancedSettingsDialog.getTtl ());
			config.setActive (advancedSettingsDialog
				.isQuerierEnabled ());
		}
	}

	private void onCancel ()
	{
		result = 300;
		setVisible (false);
	}

	/**
	 * Returns 0 if the dialog was closed without any of its buttons, for example from the window
	 * frame.
	 */
	public final int getResult ()
	{
		return result;
	}

	/**
	 * Null if no config was passed in and neither Configure nor Advanced Options succeeded.
	 */
	public final AddressConfig getConfig ()
	{
		return config;
	}
}

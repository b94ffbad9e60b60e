/*
 * Shows a modal dialog where the user picks one of three encapsulator input types and enters the
 * address and ports that type needs, then returns them to the caller as an EntryList. The type
 * combo drives updateFieldVisibility, which shows only the fields for the chosen type. Pressing OK
 * runs validateInput, which flags bad fields through their ErrorLabels. If every check passes,
 * confirm builds the result and hides the dialog. The caller opens the dialog and then reads
 * getResult, which stays null unless OK succeeded.
 */
package com.cytaria.polarplusmanager.userinterface.orionencapsulator;

import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.CopyableValue;
import com.cytaria.polarplusmanager.dao.DataItem;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.Priority;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.dao.UnitValue;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * All type decisions compare the selected combo item with == against the same string literals
 * passed to addItem in initComponents. Java interns literals, so each new or renamed type must use
 * the identical literal everywhere it is tested.
 */
public final class AddEncapsulatorInputDialog extends JDialog
{
	private JPanel			inputPanel			= null;

	private ErrorLabel		inputTypeLabel		= null;
	/**
	 * Holds the three type strings; its selection decides which fields are visible, validated and
	 * read.
	 */
	private JComboBox		inputTypeCombo		= null;
	private ErrorLabel		ipAddressLabel		= null;
	private IpAddressField	ipAddressField		= null;
	private ErrorLabel		portLabel			= null;
	private JTextField		portField			= null;
	private ErrorLabel		firstPortLabel		= null;
	private JTextField		firstPortField		= null;
	private ErrorLabel		lastPortLabel		= null;
	private JTextField		lastPortField		= null;

	private JPanel			buttonPanel			= null;

	private JButton			okButton			= null;
	private JButton			cancelButton		= null;

	/**
	 * Stays null until confirm succeeds, so a cancelled or closed dialog yields null from
	 * getResult.
	 */
	private EntryList		result				= null;

	/**
	 * Modal, so showing it blocks the caller until close or a successful confirm hides it again.
	 */
	public AddEncapsulatorInputDialog(JFrame parent)
	{
		super(parent, "Add New Encapsulator Input", true);
		try
		{
			initComponents();

			setLocation((int) ((Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 2),
					(int) ((Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2));

			pack();
		}
		catch (Exception ex)
		{
		}
	}

	public AddEncapsulatorInputDialog(JDialog parent)
	{
		super(parent, "Add New Encapsulator Input", true);
		try
		{
			initComponents();

			setLocation((int) ((Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 2),
					(int) ((Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2));

			pack();
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Hides the dialog without touching result, which is what makes Cancel report null.
	 */
	private void close()
	{
		setVisible(false);
	}

	/**
	 * Builds the result only when validation passes; otherwise the dialog stays open with the
	 * error labels set.
	 */
	private void confirm()
	{
		if (validateInput())
		{
			DataItem identifier;
			Priority listType;
			// Validation has already checked the port texts for the selected type, so the parseInt
			// calls below cannot fail here.
			String selected = (String) inputTypeCombo.getSelectedItem();

			// Both MPTS types share the ServiceTableCache list type, and Raw RTP gets
			// CopyableValue.
			if (selected == "MPTS over ASI" || selected == "MPTS over IP")
				listType = new ServiceTableCache();
			else
				listType = new CopyableValue();

			// ASI needs no address or ports, so its identifier is built without arguments; Raw RTP
			// passes the first and last port as a range.
			if (selected == "MPTS over ASI")
				identifier = new UnitValue();
			else if (selected == "MPTS over IP")
				identifier = new AddressRange(ipAddressField.getAddress(), Integer.parseInt(portField.getText()));
			else if (selected == "Raw RTP")
				identifier = new AddressRange(ipAddressField.getAddress(), Integer.parseInt(firstPortField.getText()), Integer.parseInt(lastPortField.getText()));
			else
				identifier = null;

			// The result holds exactly one entry, the identifier for the chosen input.
			result = new EntryList(listType);
			result.addEntry(identifier);

			setVisible(false);
		}
	}

	/**
	 * Runs every check for the selected type instead of stopping at the first failure, so all bad
	 * fields are flagged at once. ASI has no checks and is always valid.
	 */
	private boolean validateInput()
	{
		boolean valid = true;

		String selected = (String) inputTypeCombo.getSelectedItem();

		if (selected == "MPTS over IP" || selected == "Raw RTP")
		{
			// Check IP-address field for invalid data
			try
			{
				// A null address sets the error and then reaches the multicast test, where the
				// exception lands in the catch and marks the same error again. A non-multicast
				// address fails even after passing the earlier byte checks.
				InetAddress address = ipAddressField.getAddress();

				// Invalid if address was empty
				if (address == null)
				{
					valid = false;
					ipAddressLabel.setError(true);
				}
				// Invalid if address was broadcast
				else if (address.equals(InetAddress.getByName("255.255.255.255")))
				{
					valid = false;
					ipAddressLabel.setError(true);
				}
				else
				{
					byte[] rawAddress = address.getAddress();

					// Invalid if address started with 0
					if (rawAddress[0] == 0)
					{
						valid = false;
						ipAddressLabel.setError(true);
					}
					// Invalid if address ended with 0 or 255
					else if (rawAddress[3] == 0 || rawAddress[3] == -1)
					{
						valid = false;
						ipAddressLabel.setError(true);
					}
					else
						ipAddressLabel.setError(false);
				}

				// Invalid if address was not a multicast address
				if (!address.isMulticastAddress())
				{
					valid = false;
					ipAddressLabel.setError(true);
				}
			}
			catch (Exception ex)
			{
				// Invalid if the field could not be read
				valid = false;
				ipAddressLabel.setError(true);
			}
		}

		if (selected == "MPTS over IP")
		{
			// Check port field for invalid data
			try
			{
				int port = Integer.parseInt(portField.getText());

				// The accepted range is inclusive on both ends, so 1023 and 65535 pass and 1022
				// fails.
				if ((port < 1023) || (port > 65535))
					throw new Exception();

				portLabel.setError(false);
			}
			catch (Exception ex)
			{
				// Invalid if the field could not be read or was not a
				// number between 1023 and 65535
				valid = false;
				portLabel.setError(true);
			}
		}

		if (selected == "Raw RTP")
		{
			int firstPort = 0;

			// Check first port field for invalid data
			try
			{
				firstPort = Integer.parseInt(firstPortField.getText());

				// Checks range first, then parity. For example, 5004 passes, 5005 fails as odd and
				// 1022 fails as out of range.
				if ((firstPort < 1023) || (firstPort > 65535))
					throw new Exception();

				// Port values must be even
				if (firstPort % 2 != 0)
					throw new Exception();

				firstPortLabel.setError(false);
			}
			catch (Exception ex)
			{
				// Invalid if the field could not be read or was not an even
				// number between 1023 and 65535
				valid = false;
				firstPortLabel.setError(true);
			}

			int lastPort = 0;

			// Check last port field for invalid data
			try
			{
				lastPort = Integer.parseInt(lastPortField.getText());

				if ((lastPort < 1023) || (lastPort > 65535))
					throw new Exception();

				// Port values must be even
				if (lastPort % 2 != 0)
					throw new Exception();

				lastPortLabel.setError(false);
			}
			catch (Exception ex)
			{
				// Invalid if the field could not be read or was not an even
				// number between 1023 and 65535
				valid = false;
				lastPortLabel.setError(true);
			}

			// A port keeps whatever parseInt returned even if a later check threw, or 0 if parsing
			// failed. With first 5004 and last 5000, both labels are flagged. If the first port
			// fails to parse, it stays 0, so this test only fires for a negative last port.
			if (lastPort < firstPort)
			{
				valid = false;
				firstPortLabel.setError(true);
				lastPortLabel.setError(true);
			}
		}

		return valid;
	}

	/**
	 * Shows only the fields the selected type needs: none for ASI, address and single port for
	 * MPTS over IP, address and port range for Raw RTP. Hidden fields keep their text and error
	 * state.
	 */
	private void updateFieldVisibility()
	{
		String selected = (String) inputTypeCombo.getSelectedItem();

		if (selected == "MPTS over ASI")
		{
			ipAddressLabel.setVisible(false);
			ipAddressField.setVisible(false);
			portLabel.setVisible(false);
			portField.setVisible(false);
			firstPortLabel.setVisible(false);
			firstPortField.setVisible(false);
			lastPortLabel.setVisible(false);
			lastPortField.setVisible(false);
		}
		else if (selected == "MPTS over IP")
		{
			ipAddressLabel.setVisible(true);
			ipAddressField.setVisible(true);
			portLabel.setVisible(true);
			portField.setVisible(true);
			firstPortLabel.setVisible(false);
			firstPortField.setVisible(false);
			lastPortLabel.setVisible(false);
			lastPortField.setVisible(false);
		}
		else if (selected == "Raw RTP")
		{
			ipAddressLabel.setVisible(true);
			ipAddressField.setVisible(true);
			portLabel.setVisible(false);
			portField.setVisible(false);
			firstPortLabel.setVisible(true);
			firstPortField.setVisible(true);
			lastPortLabel.setVisible(true);
			lastPortField.setVisible(true);
		}
	}

	private void initComponents()
	{
		// ===================== Define input panel =======================
		inputPanel = new JPanel(new GridBagLayout());
		inputPanel.setBorder(BorderFactory.createLineBorder(Color.white, 2));
		inputPanel.setOpaque(false);

		// Input type label and combo
		inputTypeLabel = new ErrorLabel("Input type");

		inputTypeCombo = new JComboBox();
		inputTypeCombo.setPreferredSize(new Dimension(140, 20));
		inputTypeCombo.addItem("MPTS over ASI");
		inputTypeCombo.addItem("MPTS over IP");
		inputTypeCombo.addItem("Raw RTP");
		// Visibility follows every selection change; the listener reads fields that are created
		// later in this method, so it must not fire before they exist.
		inputTypeCombo.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent ev)
			{
				updateFieldVisibility();
			}
		});

		// IP address label and text field
		ipAddressLabel = new ErrorLabel("IP Address");

		ipAddressField = new IpAddressField();

		// Port label and text field
		portLabel = new ErrorLabel("Port");

		portField = new JTextField();
		portField.setPreferredSize(new Dimension(60, 20));

		// First port label and text field
		firstPortLabel = new ErrorLabel("First port");

		firstPortField = new JTextField();
		firstPortField.setPreferredSize(new Dimension(60, 20));

		// Last port label and text field
		lastPortLabel = new ErrorLabel("Last port");

		lastPortField = new JTextField();
		lastPortField.setPreferredSize(new Dimension(60, 20));

		// Layout
		inputPanel.add(inputTypeLabel, new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0,	0));
		// Fields fill a two-column grid, with labels in column 0 and inputs in column 1, one type
		// per row from 0 to 4.
		inputPanel.add(inputTypeCombo, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0,	0));
		inputPanel.add(ipAddressLabel, new GridBagConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		inputPanel.add(ipAddressField, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		inputPanel.add(portLabel, new GridBagConstraints(0, 2, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		inputPanel.add(portField, new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		inputPanel.add(firstPortLabel, new GridBagConstraints(0, 3, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		inputPanel.add(firstPortField, new GridBagConstraints(1, 3, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		inputPanel.add(lastPortLabel, new GridBagConstraints(0, 4, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		inputPanel.add(lastPortField, new GridBagConstraints(1, 4, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

		// ======================= Define button panel ====================
		ActionListener buttonListener = new ActionListener()
		{
			public final void actionPerformed(ActionEvent ev)
			{
				// Dispatches on the button caption, so renaming either button's text silently
				// disables it.
				String caption = ((JButton) ev.getSource()).getText();

				if (caption.equals("OK"))
					confirm();
				else if (caption.equals("Cancel"))
					close();
			}
		};

		okButton = new JButton("OK");
		okButton.addActionListener(buttonListener);

		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(buttonListener);

		buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);

		// Theme mode 1 uses larger buttons centred in a GridBagLayout. Every other mode keeps the
		// JPanel default layout with smaller buttons.
		switch (ThemeManager.getInstance().getMode())
		{
			case 1:
				okButton.setPreferredSize(new Dimension(130, 25));
				cancelButton.setPreferredSize(new Dimension(130, 25));
				buttonPanel.setLayout(new GridBagLayout());

				buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0,	0, 0), 0, 0));
				buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1,1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE,	new Insets(0, 0, 0, 0), 0, 0));
				break;

			default:
				okButton.setPreferredSize(new Dimension(100, 20));
				cancelButton.setPreferredSize(new Dimension(100, 20));

				buttonPanel.add(okButton);
				buttonPanel.add(cancelButton);
				break;
		}

		// ===================== Define window layout =====================
		setContentPane(new PaintedPanel());
		// The input panel takes all extra vertical space (weighty 1), while the button row has
		// weighty 0 and keeps its preferred height.
		getContentPane().setLayout(new GridBagLayout());

		getContentPane().add(inputPanel,
				new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		getContentPane().add(buttonPanel,
				new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// Changing the selection from the first item fires the combo listener, so the initial
		// field visibility is set here; it must stay after all fields are created.
		inputTypeCombo.setSelectedItem("Raw RTP");
	}

	/**
	 * Returns null when the dialog was cancelled or closed; otherwise it returns an EntryList
	 * holding one identifier for the chosen input.
	 */
	public final EntryList getResult()
	{
		// Return the result
		return result;
	}
}

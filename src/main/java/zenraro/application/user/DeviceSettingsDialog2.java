/*
 * Modal dialog that edits a device's name, gateway address and list of address pairs, then writes
 * them back into an AddressConfig. The constructor builds the components, fills them from the
 * device and centres the window. Every button routes through one listener that dispatches on the
 * button text. The list entries are plain strings of the form "local / remote", and the shared
 * selectedIndex field marks which entry also carries the " (selected)" suffix, a rule that the
 * add, edit, remove and select handlers each keep. Configure validates the fields, rewrites the
 * device with the selected pair first and sets confirmed before hiding, so callers read
 * isConfirmed and getDevice once setVisible returns.
 */
package zenraro.application.user;

import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Inet4Address;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/** <p>Device Settings Dialog.</p>
 *
 * <p>Shows the dialog used to edit the device general settings.</p>
 */

public final class DeviceSettingsDialog2 extends JDialog
{

	private JPanel						mainPanel;
	private ErrorLabel					titleLabel;
	private ErrorLabel					nameLabel;
	private JTextField					nameField;
	private ErrorLabel					gatewayLabel;
	private IpAddressField				gatewayField;
	private ErrorLabel					ipListLabel;
	private DefaultListModel			ipListModel;
	private JList						ipList;
	private JScrollPane					ipScrollPane;
	private JButton						selectButton;
	private JButton						addButton;
	private JButton						removeButton;
	private JButton						editButton;
	private JButton						advancedButton;

	private JPanel						buttonPanel;
	private JButton						configureButton;
	private JButton						closeButton;
	/**
	 * Working device object; saveSettings replaces it with a new AddressConfig when it is null,
	 * and getDevice returns it.
	 */
	private AddressConfig				device;
	/**
	 * Mode 101 shows the list-editing buttons; mode 102 adds no Configure button and labels the
	 * other button Close instead of Cancel.
	 */
	private int							dialogMode;
	/**
	 * Index in ipListModel of the entry that carries the " (selected)" suffix; saveSettings stores
	 * that pair first. It starts at 0 to match loadDevice, which marks the first pair.
	 */
	private int							selectedIndex = 0;

	/**
	 * Set only after saveSettings has written every field into the device.
	 */
	private boolean						confirmed = false;
	

	/** Constructs a new <i>DeviceSettingsDialog2</i> instance. */
	public DeviceSettingsDialog2(JFrame parent, AddressConfig device, boolean showAdvanced, int mode)
	{
		// The dialog is modal, so a caller's setVisible(true) blocks until one of the handlers
		// hides it.
		super(parent, "Device Settings", true);
		this.device = device.clone();
		this.dialogMode = mode;
		try
		{
			buildLayout();
			// Must follow buildLayout, since it fills and enables components created there.
			loadDevice(showAdvanced);
			setSize(new Dimension(350, 250));
			// Centres the window from the 350x250 size set on the line above; pack then resizes it
			// to the preferred size of its contents.
			setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - this.getSize().width)/2, (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - this.getSize().height)/2);
			this.pack();
		}
		catch (Exception ex) { }
	}
	
	/** Creates the dialog layout and components. */
	private void buildLayout()
	{
		titleLabel = new ErrorLabel("Device Settings", SwingConstants.CENTER);
		mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setOpaque(false);

		nameLabel = new ErrorLabel("Name :", SwingConstants.LEFT);
		nameField = new JTextField();
		
		gatewayLabel = new ErrorLabel("Gateway :", SwingConstants.LEFT);
		gatewayField = new IpAddressField();

		ipListLabel = new ErrorLabel("Device IP / Mask List:", SwingConstants.LEFT);
		ipListModel = new DefaultListModel();
		ipList = new JList( ipListModel );
		ipList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ipScrollPane = new JScrollPane(ipList);
		
		ActionListener al = new ActionListener()
		{
			public final void actionPerformed(final ActionEvent e)
			{
				// Dispatch is by button text, so changing a label changes its action; any text not
				// listed, that is Close or Cancel, falls through to closeDialog.
				String label = ( (JButton) e.getSource() ).getText();
				if (label.equals("SELECT"))
					selectEntry();
				else if (label.equals("ADD"))
					addEntry();
				else if (label.equals("EDIT"))
					editEntry();
				else if (label.equals("REMOVE"))
					removeEntry();
				else if (label.equals("Advanced Options"))
					showAdvancedOptions();
				else if (label.equals("Configure"))
					saveSettings();
				else
					closeDialog();
			}
		};
		
		selectButton = new JButton("SELECT");
		selectButton.addActionListener(al);
		// The four list buttons appear only in mode 101; in other modes the list can be viewed but
		// not changed from here.
		selectButton.setVisible(dialogMode == 101);
		
		addButton = new JButton("ADD");
		addButton.addActionListener(al);
		addButton.setVisible(dialogMode == 101);
		
		editButton = new JButton("EDIT");
		editButton.addActionListener(al);
		editButton.setVisible(dialogMode == 101);
		
		removeButton = new JButton("REMOVE");
		removeButton.addActionListener(al);
		removeButton.setVisible(dialogMode == 101);
		
		advancedButton = new JButton("Advanced Options");
		advancedButton.addActionListener(al);

		// Layout style 1 gives the buttons and the name field fixed preferred sizes with no fill;
		// any other style lets them stretch horizontally across their cells.
		switch(ThemeManager.getInstance().getLayoutStyle())
		{
			case 1:
				selectButton.setPreferredSize( new Dimension(100, 25) );
				addButton.setPreferredSize( new Dimension(100, 25) );
				editButton.setPreferredSize( new Dimension(100, 25) );
				removeButton.setPreferredSize( new Dimension(100, 25) );
				advancedButton.setPreferredSize( new Dimension(100, 25) );
				nameField.setPreferredSize( new Dimension(115, 24) );
				
				mainPanel.add( nameLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0) );
				mainPanel.add( nameField, new GridBagConstraints(2, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0) );
		
				mainPanel.add( gatewayLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0) );
				mainPanel.add( gatewayField, new GridBagConstraints(2, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0) );
		
				mainPanel.add( ipListLabel, new GridBagConstraints(0, 3, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0) );
				// The list spans rows 4 to 7, next to the four list buttons stacked one per row in
				// column 3.
				mainPanel.add( ipScrollPane, new GridBagConstraints(0, 4, 3, 4, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0) );
				mainPanel.add( selectButton, new GridBagConstraints(3, 4, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0) );
				mainPanel.add( addButton, new GridBagConstraints(3, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0) );
				mainPanel.add( editButton, new GridBagConstraints(3, 6, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0) );
				mainPanel.add( removeButton, new GridBagConstraints(3, 7, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0) );
		
				mainPanel.add( advancedButton, new GridBagConstraints(0, 8, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0) );
				break;
				
			default:
				mainPanel.add( nameLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0) );
				mainPanel.add( nameField, new GridBagConstraints(2, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0) );
		
				mainPanel.add( gatewayLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0) );
				mainPanel.add( gatewayField, new GridBagConstraints(2, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0) );
		
				mainPanel.add( ipListLabel, new GridBagConstraints(0, 3, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0) );
				mainPanel.add( ipScrollPane, new GridBagConstraints(0, 4, 3, 4, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0) );
				mainPanel.add( selectButton, new GridBagConstraints(3, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0) );
				mainPanel.add( addButton, new GridBagConstraints(3, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0) );
				mainPanel.add( editButton, new GridBagConstraints(3, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0) );
				mainPanel.add( removeButton, new GridBagConstraints(3, 7, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0) );
		
				mainPanel.add( advancedButton, new GridBagConstraints(0, 8, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0) );
			
				break;
		}

		switch(ThemeManager.getInstance().getLayoutStyle())
		{
			case 1:
				buttonPanel = new JPanel(new GridBagLayout());
				buttonPanel.setOpaque(false);
				
				configureButton = new JButton("Configure");
				configureButton.addActionListener(al);
				configureButton.setPreferredSize( new Dimension(130, 25) );
				
				closeButton = new JButton();
				closeButton.setPreferredSize( new Dimension(130, 25) );
				
				// In mode 102 the dialog only shows the settings: Configure is never added to the
				// panel below, and the remaining button reads Close.
				if (dialogMode == 102)	closeButton.setText("Close");
				else					closeButton.setText("Cancel");
				closeButton.addActionListener(al);
				
				if (dialogMode != 102)
					buttonPanel.add( configureButton, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0) );
				buttonPanel.add( closeButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0) );
				break;
				
			default:
				buttonPanel = new JPanel( new GridLayout(1, 2) );
				buttonPanel.setOpaque(false);
				
				configureButton = new JButton("Configure");
				configureButton.addActionListener(al);
				closeButton = new JButton();
				
				if (dialogMode == 102)	closeButton.setText("Close");
				else					closeButton.setText("Cancel");
				closeButton.addActionListener(al);
				
				if (dialogMode != 102)
					buttonPanel.add(configureButton);
				buttonPanel.add(closeButton);
				break;
		}
		
		setContentPane( new PaintedPanel( new BorderLayout(30, 5) ) );
		getContentPane().add(titleLabel, BorderLayout.NORTH);
		getContentPane().add(mainPanel,  BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	/** Loads the data of the specified device to the dialog components. */
	private void loadDevice(boolean showAdvanced)
	{
		if (device != null)
		{
			nameField.setText(device.getName());
			gatewayField.setAddress((Inet4Address)device.getServerAddress());
			
			for (int i = 0; i < device.getAddressCount(); i++)
			{
				// Each pair is shown as "local / remote"; the first pair gets the marker because
				// selectedIndex starts at 0 and saveSettings stores the selected pair first.
				String hosts = device.getLocalHostAddress(i).concat(" / ").concat(device.getRemoteHostAddress(i));
				if (i == 0) hosts = hosts.concat(" (selected)");
				ipListModel.addElement(hosts);
			}
		}
		else
		{
			nameField.setText("");
			// With no device the fields are cleared and the list is left empty, so the list
			// buttons end up disabled below.
			gatewayField.setAddress((Inet4Address)null);
			ipListModel.clear();
		}
		
		advancedButton.setVisible(showAdvanced);

		// Select, edit and remove need an entry to act on, so they are enabled only while the list
		// has at least one.
		selectButton.setEnabled(!ipListModel.isEmpty());
		editButton.setEnabled(!ipListModel.isEmpty());
		removeButton.setEnabled(!ipListModel.isEmpty());
	}
	
	/** Shows the dialog used to edit the advanced options. */
	private void showAdvancedOptions()
	{
		// Looks up the manager's current device rather than the one being edited; only type 5
		// opens a dialog, other types do nothing, and when there is no current device this dialog
		// is hidden.
		AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
					
		if (device != null)
		{
			switch(device.getDeviceType())
			{
				case 5:
					new AdvancedConfigDialog(this);
					break;
			}
		}
		else setVisible(false);
	}
	
	/** Checks if <code>ip</code> is not in the devices list.
	 *  Returns <code>true</code> if not.
	 */
	private boolean isIpUnique(String ip)
	{
		boolean retval = true;
		
		for (int i = 0; i < ipListModel.getSize(); i++)
		{
			String ipmask = (String)ipListModel.get(i);
			// The "(selected)" marker is stripped, then the pair text is matched exactly.
			int marker = ipmask.indexOf(" (");
			if (marker != -1) ipmask = ipmask.substring(0, marker);
			retval = retval && !ipmask.equals(ip);
		}
		return retval;
	}
	
	/** Displays the IP / Mask Dialog to allow edition of new IP / Mask pair.*/	
	private void addEntry()
	{
		// Null values open the pair dialog with empty fields; its result is read as soon as
		// setVisible returns.
		IpMaskDialog ipMaskDialog = new IpMaskDialog(this, null, null);
		ipMaskDialog.setVisible(true);

		if (ipMaskDialog.isConfirmed())
		{
			String entry = ipMaskDialog.getIpAddress().concat(" / ").concat(ipMaskDialog.getMask());
			
			if (isIpUnique(entry))
			{
				// A pair added to an empty list becomes the selected one, resetting selectedIndex,
				// which can still hold an old index after the last entry was removed.
				if (ipListModel.isEmpty())
				{
					entry = entry.concat(" (selected) ");
					selectedIndex = 0;
				}
				ipListModel.addElement(entry);
			}
			else
				JOptionPane.showOptionDialog(this, "This IP / Mask is already in the list.", "Add IP / Mask", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
		
		// Refreshed whether or not a pair was added.
		selectButton.setEnabled(!ipListModel.isEmpty());
		editButton.setEnabled(!ipListModel.isEmpty());
		removeButton.setEnabled(!ipListModel.isEmpty());
	}

	/** Displays the IP / Mask Dialog to allow edition of an existing IP / Mask pair.*/	
	private void editEntry()
	{
		int[] selection = ipList.getSelectedIndices();		
		// The list allows a single selection only, so this test fails only when nothing is
		// selected.
		if (selection.length == 1)
		{
			StringTokenizer st = new StringTokenizer((String)ipListModel.get(selection[0]), " /(");
			IpMaskDialog ipMaskDialog = new IpMaskDialog(this, st.nextToken(), st.nextToken());
			ipMaskDialog.setVisible(true);

			if (ipMaskDialog.isConfirmed())
			{
				String str = ipMaskDialog.getIpAddress().concat(" / ").concat(ipMaskDialog.getMask());
				// Editing does not move the selection, so the marker is put back when the edited
				// row is the selected one.
				if (selectedIndex == selection[0]) str = str.concat(" (selected)");
				ipListModel.set(selection[0], str);
			}
		}
		else
			JOptionPane.showOptionDialog(this, "Please, select ONLY ONE element for the IP / Mask List", "Edit IP / Mask", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
	}

	/** Removes the selected IP / Mask pair from the list. */	
	private void removeEntry()
	{
		int[] selection = ipList.getSelectedIndices();
		
		if (selection.length == 1)
		{
			ipListModel.removeElementAt(selection[0]);
			
			// Removing the selected row hands the selection to row 0 if any row remains; removing
			// a row above it shifts it up instead, for example selected 3 and removed 1 gives 2.
			if (selectedIndex == selection[0])
			{
				if (!ipListModel.isEmpty())
				{
					selectedIndex = 0;
					String str = (String)ipListModel.get(selectedIndex);
					str = str.concat(" (selected)");
					ipListModel.set(selectedIndex, str);
				}
			}
			else if (selection[0] < selectedIndex) selectedIndex--;
		}
		else
			JOptionPane.showOptionDialog(this, "Please, select ONLY ONE element for the IP / Mask List", "Remove IP / Mask", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		
		selectButton.setEnabled(!ipListModel.isEmpty());
		editButton.setEnabled(!ipListModel.isEmpty());
		removeButton.setEnabled(!ipListModel.isEmpty());
	}

	/** Select the current IP address. */	
	private void selectEntry()
	{
		int[] selection = ipList.getSelectedIndices();
		
		if (selection.length == 1)
		{
			// Strips the marker from the old selected row, then moves selectedIndex and marks the
			// chosen row; choosing the already selected row strips the marker and adds it back.
			String str = (String)ipListModel.get(selectedIndex);
			str = str.substring(0, str.indexOf(" ("));
			ipListModel.set(selectedIndex, str);
			selectedIndex = selection[0];
			str = (String)ipListModel.get(selectedIndex);
			str = str.concat(" (selected)");
			ipListModel.set(selectedIndex, str);
		}
		else
			JOptionPane.showOptionDialog(this, "Please, select ONLY ONE element for the IP / Mask List", "Select IP / Mask", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
	}

	/** Validates the dialog input
	  * @return True if the dialog data is valid.
	 */
	private boolean validateInput()
	{
		// Every check runs and sets or clears its label's error flag, so all invalid fields show
		// at once and marks from an earlier attempt go away.
		boolean retval = true;
	
		// The name must have 1 to 39 characters.
		if ( nameField.getText().equals("") || nameField.getText().length()>39 )
		{
			nameLabel.setError(true);
			retval = false;
		}
		else
			nameLabel.setError(false);

		if (gatewayField.getAddress()==null)
		{
			retval = false;
			gatewayLabel.setError(true);
		}
		else
			gatewayLabel.setError(false);

		if (ipListModel.isEmpty())
		{
			ipListLabel.setError(true);
			retval = false;
		}
		else
			ipListLabel.setError(false);
			
		return retval;
	}

	/** Sets the data of the specified device with the dialog components values. */
	private void saveSettings()
	{
		if (validateInput())
		{
			if (device==null) device = new AddressConfig();
			
			try
			{
				// Old pairs are cleared first, so the list replaces them rather than adding to
				// them.
				device.clearAddresses();

				device.setName(nameField.getText());

				device.setServerAddress(gatewayField.getAddress());
				
				// The selected pair is stored first
				StringTokenizer st = new StringTokenizer((String)ipListModel.get(selectedIndex), " /(");
				device.addHostPair(st.nextToken(), st.nextToken());

				// The remaining pairs follow in list order, skipping the selected one; for example
				// [A, B (selected), C] is stored as B, A, C, so the next load shows B first and
				// marked.
				for (int i = 0; i < ipListModel.size(); i++)
				{
					if (i != selectedIndex)
					{
						// Only the selected row carries the marker and it is skipped here, so
						// space and slash are enough as delimiters.
						st = new StringTokenizer((String)ipListModel.get(i), " /");
						device.addHostPair(st.nextToken(), st.nextToken());
					}
				}
			
				// Reached only if every device call succeeded; an exception leaves the dialog open
				// with confirmed unchanged.
				confirmed = true;
				
				setVisible(false);
				
			}
			catch (Exception ex) {  }
		}
	}

	/** Hides the dialog */
	private void closeDialog()
	{
		// Hides without changing confirmed or the device.
		setVisible(false);
	}

	/** Returns true if the dialog was confirmed. */
	public final boolean isConfirmed()		{ return confirmed; }
	/** Gets the edited device. */
	public final AddressConfig getDevice()	{ return device; }

}

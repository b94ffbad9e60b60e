/*
 * Modal dialog where the user enters a remote device by hand: its type, one to three IPv4
 * addresses and, when needed, a numeric index. On a valid OK it builds an AbstractDevice from that
 * input. The constructor first round-trips the licence backup, then buildUi assembles the form.
 * Picking a device type shows or hides the extra address rows, and validateInput and onOk later
 * read those visibility flags to decide which addresses count. Both onOk and onCancel revalidate
 * the licence and hide the dialog, but only onOk, once validateInput passes, fills the device that
 * getDevice hands back after the modal dialog closes.
 */
package zenraro.application.user;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.dao.AbstractCluster;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DeviceFactory;
import com.cytaria.polarplusmanager.dao.DeviceId;
import com.cytaria.polarplusmanager.dao.FirmwareDeviceBase;
import com.cytaria.polarplusmanager.dao.ItemRegistry;
import com.cytaria.polarplusmanager.dao.Options;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Inet4Address;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public final class ManualConnectionDialog extends JDialog
{
	private JPanel						dataPanel = null;
	private ErrorLabel            			headerLabel = null;
	private ErrorLabel						deviceTypeLabel = null;
	private JComboBox					deviceTypeCombo = null;
	private ErrorLabel 					ipLabel = null;
	private IpAddressField				ipField = null;
	private ErrorLabel 					ip2Label = null;
	private IpAddressField				ip2Field = null;
	private ErrorLabel 					ip3Label = null;
	private IpAddressField				ip3Field = null;
	private ErrorLabel                  indexLabel = null;
	private JTextField					indexField = null;
	private JCheckBox					addToListCheck = null;
	private JPanel               		buttonPanel = null;
	private JButton                    	okButton = null;
	private JButton                    	cancelButton = null;
	/**
	 * Stays null until onOk accepts the input, so a cancelled or never-confirmed dialog yields
	 * null from getDevice.
	 */
	private AbstractDevice				device = null;
	/**
	 * Index given by the caller. A value of -1 means the user must type one: buildUi then creates
	 * the index row, and validateInput and getIndexValue parse it. Any other value is used
	 * directly as the level, and no index row is built.
	 */
	private int    						index = -1;
	
	public ManualConnectionDialog(JFrame parent, int index)
	{
		super(parent, "Manual Connection", true);
		
		try
		{
			byte        licenceData[];
	    	// Reads the licence backup and writes the same bytes back, and a null backup skips the
	    	// write. If either step throws, the message is shown over the main window and the
	    	// application ends through exitAndSave.
	    	if ((licenceData = LicenceManager.getInstance().readBackup()) != null)
	    		LicenceManager.getInstance().writeBackup(licenceData);
		}
		catch(Exception ex)
		{
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
										 ex.getMessage(), 
										 "Licence", 
										 JOptionPane.DEFAULT_OPTION, 
										 JOptionPane.ERROR_MESSAGE,
										 null, 
										 UiConstants.okOptions, 
										 UiConstants.okOptions[0]);
			
			PolarPlusManagerApplication.getInstance().exitAndSave(); 
		}
		
		try
         {
			// The index must be stored before buildUi runs, because buildUi decides from it
			// whether to create the index row.
			this.index   = index;
         buildUi();
         setSize(new Dimension(350, 250));
         // Centres the dialog using the fixed 350x250 size set just above; on a 1920x1080 screen
         // the corner lands at ((1920-350)/2, (1080-250)/2) = (785, 415). pack then replaces that
         // size with the preferred size without moving the corner.
         setLocation(((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width )) / 2,
                     ((int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height)) / 2);

         pack();
         }
         catch(Exception ex)
         {
         }
	}

	private void buildUi()
	{
		// The data panel, check box and button panel below are set non-opaque, so the content
		// pane's background shows behind them.
		setContentPane(new PaintedPanel());
		getContentPane().setLayout(new GridBagLayout());
		headerLabel = new ErrorLabel("Device Connection Data");
		headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
		headerLabel.setFont(new Font("Dialog", Font.PLAIN, 18));
		
		dataPanel = new JPanel(new GridBagLayout());
		dataPanel.setBorder((LineBorder)BorderFactory.createLineBorder(Color.white, 2));
		dataPanel.setOpaque(false);

		// All three address rows are built up front, and the type listener only toggles their
		// visibility, so the grid never changes shape.
		ipLabel = new ErrorLabel("IP :", SwingConstants.LEFT);
		ipField = new IpAddressField();

		ip2Label = new ErrorLabel("IP :", SwingConstants.LEFT);
		ip2Field = new IpAddressField();

		ip3Label = new ErrorLabel("IP :", SwingConstants.LEFT);
		ip3Field = new IpAddressField();
		
		deviceTypeLabel = new ErrorLabel("Device Type :", SwingConstants.LEFT);
		deviceTypeCombo = new JComboBox();

		// These item strings are matched literally by getDeviceTypeCode, createDeviceType and
		// isCiDevice. Renaming one here without the same change there leaves it unmapped, giving
		// type code -1 and a null DeviceId.
		deviceTypeCombo.addItem("DVBS");
		deviceTypeCombo.addItem("DVBS-CI");
		deviceTypeCombo.addItem("DVBS2");
		deviceTypeCombo.addItem("DVBS2-CI");
		deviceTypeCombo.addItem("DVBT");
		deviceTypeCombo.addItem("DVBT-CI");
		deviceTypeCombo.addItem("DVBC");
		deviceTypeCombo.addItem("DVBC-CI");
		deviceTypeCombo.addItem("DVBA");
		deviceTypeCombo.addItem("BRIDGE-IN");
		deviceTypeCombo.addItem("BRIDGE-OUT");
		deviceTypeCombo.addItem("Transcoder");
		deviceTypeCombo.addItem("VegaMUX");
		deviceTypeCombo.addItem("IPSTB");
		deviceTypeCombo.addItem("CDNE");
		deviceTypeCombo.addItem("CDND");
		deviceTypeCombo.addItem("ORION-RCV");
		deviceTypeCombo.addItem("ORION-ENC");
		deviceTypeCombo.addItem("MUX-ASI");
		deviceTypeCombo.addItem("MUX-COFDM");
		deviceTypeCombo.addItem("BRIDGE-COFDM");
		deviceTypeCombo.addActionListener(new ActionListener()
	    		{
	    			public void actionPerformed(ActionEvent event)
					{
		    			// Maps the selected type to a number of address rows: ORION-RCV (code 32)
		    			// gets two, ORION-ENC (code 33) gets three, and any other type, or no
		    			// selection (-1), gets one.
		    			int    numIps = 1;
		    			
		    			if (getDeviceTypeCode() == 32)			// ORION-RCV
		    				numIps = 2;
		    			else if (getDeviceTypeCode() == 33)		// ORION-ENC
		    				numIps = 3;
		    			
						ipLabel.setVisible(true);
						ipField.setVisible(true);
						ip2Label.setVisible(numIps >= 2);
						ip2Field.setVisible(numIps >= 2);
						ip3Label.setVisible(numIps >= 3);
						ip3Field.setVisible(numIps >= 3);
						
						adjustSize();
					}
	    		});

		// Clears the first item that the combo selects by itself when items are added, so the user
		// must pick a type. The change fires the listener above, which hides the second and third
		// address rows from the start.
		deviceTypeCombo.setSelectedIndex(-1);

		if (index == -1)
		{
			indexLabel  = new ErrorLabel("Index (Hex. format: 0x1A):", SwingConstants.LEFT);
			indexField  = new JTextField();
		}
		
		// Checked by default; onOk copies its state into the device's enabled flag.
		addToListCheck = new JCheckBox("Add to Remote Devices List", true);
		addToListCheck.setForeground(Color.white);
		addToListCheck.setFont(UiConstants.tahomaBoldFont);
		addToListCheck.setOpaque(false);
		
		ActionListener buttonListener = new ActionListener()
	    {
	    	public void actionPerformed(ActionEvent event)
	    	{
	    		// Dispatches on the button caption, so the texts "OK" and "Cancel" given to the
	    		// buttons below must match these comparisons.
	    		String command = ((JButton)event.getSource()).getText();
	    		
	    		if (command.equals("OK"))
	    			onOk();
	    		else if (command.equals("Cancel"))
	    			onCancel();
	    	}
	    };  
	    
	    okButton     = new JButton("OK");
	    cancelButton = new JButton("Cancel");
	    
	    okButton.addActionListener(buttonListener);
	    cancelButton.addActionListener(buttonListener);
	    
	    // Layout mode 1 puts both buttons in a grid bag at a fixed 130x25 preferred size. Any
	    // other mode uses a one-row, two-column grid in which both buttons stretch to equal
	    // halves.
	    switch(ThemeManager.getInstance().getLayoutMode())
	    {
	    	case 1:
	    		buttonPanel = new JPanel(new GridBagLayout());
	    		
	    		okButton.setPreferredSize(new Dimension(130, 25));
		    	cancelButton.setPreferredSize(new Dimension(130, 25));
		    	
		    	buttonPanel.setOpaque(false);
		    	buttonPanel.add(okButton,     new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));
		    	buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));
	    		break;
	    		
	    	default:
	    		buttonPanel = new JPanel(new GridLayout(1, 2));
	    		
		    	buttonPanel.setOpaque(false);
		    	buttonPanel.add(okButton);
		    	buttonPanel.add(cancelButton); 
	    		break;
	    }
	    
		// row advances only after the second cell of each pair. Rows therefore run: type at 0,
		// addresses at 1 to 3, index at 4 when present, and the check box last at 4 or 5, spanning
		// both columns.
		int row = 0;
		
		dataPanel.add(deviceTypeLabel,  new GridBagConstraints(0, row  , 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL , new Insets(2, 2, 0, 2), 0, 0));
		dataPanel.add(deviceTypeCombo,  new GridBagConstraints(1, row++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL , new Insets(2, 2, 0, 2), 0, 0));
		dataPanel.add(ipLabel,          new GridBagConstraints(0, row  , 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL , new Insets(0, 2, 0, 2), 0, 0));
		dataPanel.add(ipField,          new GridBagConstraints(1, row++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL , new Insets(0, 2, 0, 2), 0, 0));
		dataPanel.add(ip2Label,         new GridBagConstraints(0, row  , 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL , new Insets(0, 2, 0, 2), 0, 0));
		dataPanel.add(ip2Field,         new GridBagConstraints(1, row++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL , new Insets(0, 2, 0, 2), 0, 0));
		dataPanel.add(ip3Label,         new GridBagConstraints(0, row  , 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL , new Insets(0, 2, 0, 2), 0, 0));
		dataPanel.add(ip3Field,         new GridBagConstraints(1, row++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL , new Insets(0, 2, 0, 2), 0, 0));
		
		if (index == -1)
		{
			dataPanel.add(indexLabel,    new GridBagConstraints(0, row  , 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL , new Insets(2, 2, 2, 2), 0, 0));
			dataPanel.add(indexField,    new GridBagConstraints(1, row++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL , new Insets(2, 2, 2, 2), 0, 0));
		}
		
		dataPanel.add(addToListCheck,   new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL , new Insets(2, 2, 2, 2), 0, 0));
		
		// The header occupies content-pane row 0, the data panel rows 1 to 3 (grid height 3), and
		// the button panel row 4.
		getContentPane().add(headerLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.10, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 20, 2, 20), 0, 0));
		getContentPane().add(dataPanel  , new GridBagConstraints(0, 1, 3, 3, 1.0, 1.00, GridBagConstraints.CENTER, GridBagConstraints.BOTH   , new Insets(5, 10, 5, 10), 0, 0));
		
		switch(ThemeManager.getInstance().getLayoutMode())
	    {
			case 1:
				getContentPane().add(buttonPanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.1, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(2, 10, 2, 10), 0, 0));
				break;
				
			default:
				getContentPane().add(buttonPanel , new GridBagConstraints(0,4,1,1, 1.0,0.1, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
				break;
	   }
	}
	
	private void adjustSize()
	{
		// The preferred size changes when address rows are hidden or shown, and setSize is called
		// only when it differs from the current size.
		Dimension oldSize = getSize();
		Dimension newSize = getPreferredSize();
		
		if (!oldSize.equals(newSize))
			setSize(newSize);
	}
	
	private void onCancel()
	{
		// On a licence read or validation failure the message is shown and the application exits;
		// a null licence skips validation. The dialog is then hidden without assigning device.
		try
		{
			byte        licenceData[];
	    	if ((licenceData = LicenceManager.getInstance().readLicence()) != null)
	    		LicenceManager.getInstance().validateLicence(licenceData);
	    }
	    catch(Exception ex)
	    {
	    	JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
										 ex.getMessage(), 
										 "Licence", 
										 JOptionPane.DEFAULT_OPTION, 
										 JOptionPane.ERROR_MESSAGE,
										 null, 
										 UiConstants.okOptions, 
										 UiConstants.okOptions[0]);
			
			PolarPlusManagerApplication.getInstance().exitAndSave(); 
	    }
		
		setVisible(false);
	}
	
	private void onOk()
	{
		try
		{
			byte        licenceData[];
	    	if ((licenceData = LicenceManager.getInstance().readLicence()) != null)
	    		LicenceManager.getInstance().validateLicence(licenceData);
	    }
	    catch(Exception ex)
	    {
	    	JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
										 ex.getMessage(), 
										 "Licence", 
										 JOptionPane.DEFAULT_OPTION, 
										 JOptionPane.ERROR_MESSAGE,
										 null, 
										 UiConstants.okOptions, 
										 UiConstants.okOptions[0]);
			
			PolarPlusManagerApplication.getInstance().exitAndSave(); 
	    }
		
		// If the input is invalid, the dialog stays open with the offending labels flagged, and
		// device is not assigned.
		if (validateInput())
		{
			// The code is narrowed to byte; every mapped code, from 0 to 33, fits.
			device = DeviceFactory.createByType((byte)getDeviceTypeCode());
			
			// Cluster devices receive every visible address in row order, so ORION-ENC passes
			// three. Other devices take only the first field.
			if (device instanceof AbstractCluster)
			{
				Vector  ips = new Vector(0);
				
				ips.add(ipField.getAddress());
				
				if (ip2Field.isVisible())
					ips.add(ip2Field.getAddress());
				
				if (ip3Field.isVisible())
					ips.add(ip3Field.getAddress());
				
				device.setAddresses(ips);
			}
			else
			{
				Inet4Address address = ipField.getAddress();
		        device.setAddress(address);
			}
			
			device.setStatus((byte)4);
			device.resetSetup();
			
			Options setup;
			
			(setup = device.getSetup()).setLevel(getIndexValue());
			
			// Only "-CI" variants get an empty ItemRegistry as firmware. The cast requires
			// DeviceFactory to return a FirmwareDeviceBase for their codes; otherwise it throws
			// ClassCastException.
			if (isCiDevice())
				((FirmwareDeviceBase)device).setFirmware(new ItemRegistry());
			
			device.setEnabled(addToListCheck.isSelected());
			// The DeviceId carries the CI flag that the numeric code alone loses, since DVBS and
			// DVBS-CI both map to code 0.
			device.setSecondaryUnit(createDeviceType());
			
			// Hiding the modal dialog returns control to the code that showed it, which can then
			// read getDevice.
			setVisible(false);
		}
	}
	
	private boolean validateInput()
	{
		// Every check runs even after one has failed, so all bad fields are flagged in a single
		// pass rather than only the first.
		boolean valid = true;
		
		if (deviceTypeCombo.getSelectedIndex() == -1)
   		{
			valid = false;
			deviceTypeLabel.setError(true);
   		}
		else
			deviceTypeLabel.setError(false);
		
		// The first address is always checked. The second and third are checked only while their
		// rows are visible, matching the addresses onOk will collect.
		if (ByteUtils.isUsableAddress(ipField.getAddress()))
			ipLabel.setError(false);
		else
		{
			valid = false;
			ipLabel.setError(true);
		}

		if (ip2Field.isVisible())
		{
			if (ByteUtils.isUsableAddress(ip2Field.getAddress()))
				ip2Label.setError(false);
			else
			{
				valid = false;
				ip2Label.setError(true);
			}
		}

		if (ip3Field.isVisible())
		{
			if (ByteUtils.isUsableAddress(ip3Field.getAddress()))
				ip3Label.setError(false);
			else
			{
				valid = false;
				ip3Label.setError(true);
			}
		}
		
		if (index == -1)
		{
			try
			{
				long value = 0;
				
				// Text containing "x" or "X" is read as hex from just after the first such letter,
				// so "0x1A" gives 26. Anything else is read as decimal, so "1A" alone fails and
				// flags the label, and empty text fails as well.
				if (indexField.getText().indexOf("x") != -1)
				{
					String hexText = indexField.getText().substring(indexField.getText().indexOf("x") + 1);
					value          = Long.parseLong(hexText, 16);
				}
				else if (indexField.getText().indexOf("X") != -1)
				{
					String hexText = indexField.getText().substring(indexField.getText().indexOf("X") + 1);
					value          = Long.parseLong(hexText, 16);
				}
				else
					value = Long.parseLong(indexField.getText());
				
				// Accepts 0 through 0xFFFFFFFF (4294967295). Throwing here reuses the catch below,
				// which flags the label.
				if ((value > 0xFFFFFFFFl) || (value < 0))
					throw new Exception();
				
				indexLabel.setError(false);
			}
			catch(Exception ex)
			{
				valid = false;
				indexLabel.setError(true);
			}
		}
		
		return valid;
	}
	
	private int getDeviceTypeCode()
	{
		// Returns -1 when nothing is selected or the name is not listed. The CI and non-CI
		// variants of a standard share one code; for example, "DVBC-CI" gives 3.
		int type = -1;
		String name;
		
		if ((name = (String)deviceTypeCombo.getSelectedItem()) != null)
		{
			if (name.equals("DVBS") || name.equals("DVBS-CI"))
				type = 0;
			else if (name.equals("DVBS2") || name.equals("DVBS2-CI"))
				type = 16;
			else if (name.equals("DVBT") || name.equals("DVBT-CI"))
				type = 1;
			else if (name.equals("DVBC") || name.equals("DVBC-CI"))
				type = 3;
			else if (name.equals("DVBA"))
				type = 2;
			else if (name.equals("BRIDGE-IN"))
				type = 18;
			else if (name.equals("BRIDGE-OUT"))
				type = 6;
			else if (name.equals("Transcoder"))
				type = 5;
			else if (name.equals("VegaMUX"))
				type = 7;
			else if (name.equals("IPSTB"))
				type = 12;
			else if (name.equals("CDNE"))
				type = 8;
			else if (name.equals("CDND"))
				type = 9;
			else if (name.equals("ORION-RCV"))
				type = 32;
			else if (name.equals("ORION-ENC"))
				type = 33;
			else if (name.equals("MUX-ASI"))
				type = 19;
			else if (name.equals("MUX-COFDM"))
				type = 20;
			else if (name.equals("BRIDGE-COFDM"))
				type = 21;
		}
		
		return type;
	}
	
	private DeviceId createDeviceType()
	{
		DeviceId type  = null;
		String   index;
		
		// Unlike getDeviceTypeCode, this gives each name its own DeviceId. The second argument is
		// true only for the four "-CI" names, and the third is false only for BRIDGE-OUT, CDNE,
		// CDND and the two ORION types.
		if (deviceTypeCombo.getSelectedIndex() != -1) // If a type is selected
		{
			if ((index = (String)deviceTypeCombo.getSelectedItem()).equals("DVBS"))
				type = new DeviceId((byte)0, false, true);
			else if (index.equals("DVBS-CI"))
				type = new DeviceId((byte)0, true, true);
			else if (index.equals("DVBS2"))
				type = new DeviceId((byte)16, false, true);
			else if (index.equals("DVBS2-CI"))
				type = new DeviceId((byte)16, true, true);
			else if (index.equals("DVBT"))
				type = new DeviceId((byte)1, false, true);
			else if (index.equals("DVBT-CI"))
				type = new DeviceId((byte)1, true, true);
			else if (index.equals("DVBC"))
				type = new DeviceId((byte)3, false, true);
			else if (index.equals("DVBC-CI"))
				type = new DeviceId((byte)3, true, true);
			else if (index.equals("DVBA"))
				type = new DeviceId((byte)2, false, true);
			else if (index.equals("BRIDGE-IN"))
				type = new DeviceId((byte)18, false, true);
			else if (index.equals("BRIDGE-OUT"))
				type = new DeviceId((byte)6, false, false);
			else if (index.equals("Transcoder"))
				type = new DeviceId((byte)5, false, true);
			else if (index.equals("VegaMUX"))
				type = new DeviceId((byte)7, false, true);
			else if (index.equals("IPSTB"))
				type = new DeviceId((byte)12, false, true);
			else if (index.equals("CDNE"))
				type = new DeviceId((byte)8, false, false);
			else if (index.equals("CDND"))
				type = new DeviceId((byte)9, false, false);
			else if (index.equals("ORION-RCV"))
				type = new DeviceId((byte)32, false, false);
			else if (index.equals("ORION-ENC"))
				type = new DeviceId((byte)33, false, false);
			else if (index.equals("MUX-ASI"))
				type = new DeviceId((byte)19, false, true);
			else if (index.equals("MUX-COFDM"))
				type = new DeviceId((byte)20, false, true);
			else if (index.equals("BRIDGE-COFDM"))
				type = new DeviceId((byte)21, false, true);
		}
		
		return type;
	}
	
	private boolean isCiDevice()
	{
		boolean result = false;
		String  name;
		
		// Any selected name containing "-CI" counts; no selection returns false.
		if ((name = (String)deviceTypeCombo.getSelectedItem()) != null)
			result = name.indexOf("-CI") != -1;
		
		return result;
	}

	private int getIndexValue()
	{
		// Called from onOk only after validateInput has accepted the text, so the parse normally
		// succeeds. A parse failure would be swallowed here and leave 0.
		int  level = 0;
		
		try
		{
			if (index == -1)
			{
				// Uses the same hex/decimal parse as validateInput, then casts to int. Values
				// above 0x7FFFFFFF wrap to negative, so 0xFFFFFFFF becomes -1.
				if (indexField.getText().indexOf("x") != -1)
				{
					String hexText = indexField.getText().substring(indexField.getText().indexOf("x") + 1);
					level          = (int)Long.parseLong(hexText, 16);
				}
				else if (indexField.getText().indexOf("X") != -1)
				{
					String hexText = indexField.getText().substring(indexField.getText().indexOf("X") + 1);
					level          = (int)Long.parseLong(hexText, 16);
				}
				else
					level = (int)Long.parseLong(indexField.getText());
			}
			else
				level = index;
		}
		catch(Exception ex)
		{
		}
		
		return level;
	}
	
	/*		Getters 		*/
	
	public AbstractDevice getDevice()
	{
		return device;
	}
}

package com.cytaria.polarplusmanager.userinterface.orionrcv;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.ServiceConfig;
import zenraro.application.user.orionrcv.OrionReceiverService;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Inet4Address;
import java.net.InetAddress;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * This panel allows the user to configure the stream output.
 */
public final class OutputStreamingPanel extends PaintedPanel implements TraceLog {
	/** Container for bit rate elements */
	private JPanel bitRatePanel;

	/** Automatic calculation label */
	private ErrorLabel automaticLabel;

	/** Automatic calculation checkbox */
	private JCheckBox automaticCheckBox;

	/** Bit rate label */
	private ErrorLabel bitRateLabel;

	/** Bit rate field */
	private JTextField bitRateField;

	/** Container for ip output elements */
	private JPanel ipOutputPanel;

	/** IP activation label */
	private ErrorLabel activateLabel;

	/** IP activation checkbox */
	private JCheckBox activateCheckBox;

	/** IP Address label */
	private ErrorLabel ipAddressLabel;

	/** IP Address field */
	private IpAddressField ipAddressField;

	/** IP Port label */
	private ErrorLabel portLabel;

	/** IP Port field */
	private JTextField portField;

	/** Mode indicating if the dialog is viewing or updating */
	private int mode;

	/** Reference to the parent dialog */
	private ServiceDialog dialog = null;

	/**
	 * Constructor that will invoke initComponents().
	 * 
	 * @param dialog reference to the parent dialog
	 * @param mode mode indicating if the dialog is viewing or updating
	 */
	public OutputStreamingPanel(ServiceDialog dialog, int mode) {
		// The panel keeps the parent dialog so that saveService writes into the dialog's cloned
		// service.
		super(new GridBagLayout());
		this.dialog = dialog;
		this.mode = mode;
		initComponents();
	}

	/**
	 * This method initializes the form.
	 */
	private void initComponents() {
		// Initialize bit rate controls
		this.automaticLabel = new ErrorLabel("Automatic Calculation: ", 2);
		this.automaticCheckBox = new JCheckBox();
		this.automaticCheckBox.setOpaque(false);
		this.automaticCheckBox.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				// Selecting automatic calculation disables the manual bit rate entry.
				updateBitRateFields();
			}
		});

		this.bitRateLabel = new ErrorLabel("Bit Rate (bps): ", 2);
		this.bitRateField = new JTextField();

		// Create the bit rate container and add the components
		this.bitRatePanel = new JPanel(new GridBagLayout());
		this.bitRatePanel.setOpaque(false);
		this.bitRatePanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(
		    Color.white, new Color(148, 145, 140)), "Bit Rate Information"));
		this.bitRatePanel.add(this.automaticLabel, new GridBagConstraints(0, 0, 2, 1,
		    1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
		    new Insets(5, 5, 5, 5), 0, 0));
		this.bitRatePanel.add(this.automaticCheckBox,
		    new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
		        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		this.bitRatePanel.add(this.bitRateLabel,
		    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
		        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.bitRatePanel.add(this.bitRateField,
		    new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
		        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		// Initialize ip output controls
		this.activateLabel = new ErrorLabel("Activate IP Output ", 2);
		this.activateCheckBox = new JCheckBox();
		this.activateCheckBox.setOpaque(false);
		this.activateCheckBox.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				updateIpOutputFields();
			}
		});

		this.ipAddressLabel = new ErrorLabel("IP Address: ", 2);
		this.ipAddressField = new IpAddressField();
		this.portLabel = new ErrorLabel("Port : ", 2);
		this.portField = new JTextField();

		// Create the ip output container and add the components
		this.ipOutputPanel = new JPanel(new GridBagLayout());
		this.ipOutputPanel.setOpaque(false);
		this.ipOutputPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(
		    Color.white, new Color(148, 145, 140)), "IP Output Information"));
		this.ipOutputPanel.add(this.activateLabel, new GridBagConstraints(0, 0, 2, 1,
		    1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
		    new Insets(5, 5, 5, 5), 0, 0));
		this.ipOutputPanel.add(this.activateCheckBox,
		    new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
		        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		this.ipOutputPanel.add(this.ipAddressLabel, new GridBagConstraints(0, 1, 1, 1,
		    0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
		    new Insets(5, 5, 5, 5), 0, 0));
		this.ipOutputPanel.add(this.ipAddressField, new GridBagConstraints(1, 1, 2, 1,
		    0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
		    new Insets(5, 5, 5, 5), 0, 0));
		this.ipOutputPanel.add(this.portLabel, new GridBagConstraints(0, 2, 1, 1, 0.0,
		    0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
		        5, 5, 5, 5), 0, 0));
		this.ipOutputPanel.add(this.portField, new GridBagConstraints(1, 2, 2, 1, 0.0,
		    0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
		        5, 5, 5, 5), 0, 0));

		// Create the filler panel
		final JPanel fillerPanel = new JPanel();
		fillerPanel.setOpaque(false);

		// Add the components to the layout
		add(this.bitRatePanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
		    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5,
		        5, 5), 0, 0));
		add(this.ipOutputPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
		    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5,
		        5, 5), 0, 0));
		add(fillerPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
		    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5),
		    0, 0));
	}

	/**
	 * Updates the ip output fields based on the selected status.
	 */
	private void updateIpOutputFields() {
		// Not in view mode
		if (this.mode != 102) {
			// In view mode the fields keep the state set by applyViewMode.
			boolean selected = this.activateCheckBox.isSelected();
			this.ipAddressField.setEnabled(selected);
			this.portField.setEnabled(selected);
		}
	}

	/**
	 * Updates the bit rate fields based on the selected status.
	 */
	private void updateBitRateFields() {
		// Not in view mode
		if (this.mode != 102) {
			boolean selected = this.automaticCheckBox.isSelected();
			this.bitRateLabel.setEnabled(!selected);
			this.bitRateField.setEnabled(!selected);
		}
	}

	/**
	 * Sets the enabled status of the bit rate controls.
	 * 
	 * @param enabled the enabled status
	 */
	private void setBitRateEnabled(boolean enabled) {
		this.automaticLabel.setEnabled(enabled);
		this.automaticCheckBox.setEnabled(enabled);
		this.bitRateLabel.setEnabled(enabled);
		this.bitRateField.setEnabled(enabled);
	}

	/**
	 * This method sets the enabled status for the ip output controls.
	 * 
	 * @param enabled the enabled status
	 */
	protected final void setControlsEnabled(boolean enabled) {
		this.activateLabel.setEnabled(enabled);
		this.activateCheckBox.setEnabled(enabled);
		this.ipAddressLabel.setEnabled(enabled);
		this.ipAddressField.setEnabled(enabled);
		this.portLabel.setEnabled(enabled);
		this.portField.setEnabled(enabled);

		// Disabling also clears the activate checkbox, so validation and saving then skip the IP
		// output.
		if (enabled)
			updateIpOutputFields();
		else
			this.activateCheckBox.setSelected(false);
	}

	/**
	 * This method applies the view only mode.
	 */
	protected final void applyViewMode() {
		if (this.mode == 102) {
			this.automaticCheckBox.setEnabled(false);
			this.bitRateField.setEditable(false);

			this.activateCheckBox.setEnabled(false);
			this.ipAddressField.setFieldsEditable(false);
			this.portField.setEditable(false);
		}
	}

	/**
	 * This method loads the bit rate and ip info for the specified service.
	 * 
	 * @param service reference to an OrionReceiverService object
	 */
	protected final void loadService(OrionReceiverService service) {
		// Without a bridge the bit rate controls are disabled, which also makes validateInputs and
		// saveService skip the bit rate.
		if (service.hasBridge()) {
			BridgeConfig bridge = service.getBridge();
			if (bridge.getProgramNumber() == 0)
				this.automaticCheckBox.setSelected(true);
			else
				this.bitRateField.setText(Integer.toString(bridge.getProgramNumber()));
			updateBitRateFields();
		}
		else {
			setBitRateEnabled(false);
		}
		if (service.isIpOutputEnabled()) {
			// doClick() selects the checkbox and runs its listener, which enables the address and
			// port fields in modify mode.
			this.activateCheckBox.doClick();
			ServiceConfig info = service.getSettings();
			// Only IPv4 addresses are accepted here, because of the Inet4Address cast.
			this.ipAddressField.setAddress((Inet4Address) info.getInetAddress());
			// Link types 1 and 3 have no port. The field is fixed at "0" and made read-only, which
			// also skips the port and duplicate checks in validateInputs.
			if ((service.getLinkType() == 3)
			    || (service.getLinkType() == 1)) {
				this.portField.setText("0");
				this.portField.setEditable(false);
			}
			else {
				this.portField.setText(Integer.toString(info.getPort()));
			}
		}
		else {
			// With the checkbox left unselected, this disables the address and port fields in
			// modify mode.
			updateIpOutputFields();
		}
	}

	/**
	 * This method validates the inputs.
	 * 
	 * @return true if all of the input data is valid
	 */
	protected final boolean validateInputs() {
		boolean status = true;

		// Bit Rate
		if (this.automaticCheckBox.isEnabled()) {
			if (this.automaticCheckBox.isSelected()) {
				this.bitRateLabel.setError(false);
			}
			else {
				int bitRate = 0;
				boolean error = false;
				try {
					if (this.bitRateField.getText().indexOf(",") != -1) {
						bitRate = (int) ByteUtils.parseLongWithCommas(this.bitRateField
						    .getText());
					}
					else {
						bitRate = Integer.parseInt(this.bitRateField.getText());
					}
					// The accepted range is 1,000,000 to 50,000,000 inclusive. Unparsable text
					// takes the same error path.
					if ((bitRate < 1000000) || (bitRate > 50000000))
						throw new Exception();
					else
						this.bitRateLabel.setError(false);
				}
				catch (Exception ex) {
					error = true;
				}

				if (error)
				{
					status = false;
					this.bitRateLabel.setError(true);
				}
			}
		}
		else {
			this.bitRateLabel.setError(false);
		}

		// IP Address and port
		if (this.activateCheckBox.isSelected()) {
			InetAddress ip = this.ipAddressField.getAddress();
			int port = 0;

			// Valid IP address?
			try {
				boolean error = false;
				if (ip == null) {
					error = true;
				}
				else if (ip.equals(InetAddress.getByName("255.255.255.255"))) {
					error = true;
				}
				else {
					byte[] b = ip.getAddress();
					if (b[0] == 0) {
						error = true;
					}
					else if (b[3] != 0 && b[3] != (byte) 255)
						this.ipAddressLabel.setError(false);
					else {
						error = true;
					}
				}

				// Flag an invalid IP address
				if (error) {
					this.ipAddressLabel.setError(true);
					status = false;
				}
			}
			catch (Exception ex) {
				status = false;
				this.ipAddressLabel.setError(true);
			}

			// Valid port?
			if (this.portField.isEditable()) {
				try {
					port = Integer.parseInt(this.portField.getText());
					// Ports from 1023 to 65535 inclusive are accepted.
					if ((port < 1023) || (port > 65535))
						throw new Exception();
					else
						this.portLabel.setError(false);
				}
				catch (Exception ex) {
					status = false;
					this.portLabel.setError(true);
				}
			}

			// Check for duplicate IP and port
			if (status) {
				if (this.portField.isEditable()) {
					OrionReceiverService existing = (OrionReceiverService) DeviceManager.getInstance()
					    .getStreamingListView().findServiceByAddress(ip.getHostAddress(),
					        port);
					OrionReceiverService current = this.dialog.getService();
					ServiceConfig info = current.getSettings();
					if ((existing != null)
					    && !(current.isIpOutputEnabled() && ip.equals(info.getInetAddress()) && (port == info
					        .getPort()))) {
						status = false;
						JOptionPane.showOptionDialog(this,
						    "There is another service with the same IP and Port Target.",
						    "Check Values", JOptionPane.DEFAULT_OPTION,
						    JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
						    UiConstants.okOptions[0]);
						this.ipAddressLabel.setError(true);
						this.portLabel.setError(true);
					}
				}
			}
		}
		else {
			this.ipAddressLabel.setError(false);
			this.portLabel.setError(false);
		}
		return status;
	}

	/**
	 * This method saves the bit rate and ip info to the dialog's OrionReceiverService.
	 */
	protected final void saveService() {
		// saveService assumes validateInputs already passed, so the parsing below is not guarded.
		// When the port field is read-only it holds "0", which parses to 0.
		OrionReceiverService service = this.dialog.getService();
		// Save Bit Rate info
		if (this.automaticCheckBox.isEnabled()) {
			BridgeConfig bridge = service.getBridge();
			// Automatic calculation is stored as program number 0. The bridge is not null here,
			// because the checkbox is enabled only when the service has one.
			if (this.automaticCheckBox.isSelected())
				bridge.setProgramNumber(0);
			else if (this.bitRateField.getText().indexOf(",") != -1)
				bridge.setProgramNumber((int) ByteUtils.parseLongWithCommas(this.bitRateField.getText()));
			else
				bridge.setProgramNumber(Integer.parseInt(this.bitRateField.getText()));
			service.setBridge(bridge);
		}

		// Save output info
		if (this.activateCheckBox.isSelected())
			service.useAddress(this.ipAddressField.getAddress(),
			    Integer.parseInt(this.portField.getText()));
		else if (service.isIpOutputEnabled()) {
			// When IP output is switched off for a service that had it enabled, the service goes
			// back to its discovered receiver instead of keeping the old address.
			service.useDiscoveredReceiver();
		}
	}
}

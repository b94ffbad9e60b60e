/*
 * Modal dialog that edits the list of SAP endpoints of the current device. The constructor reads
 * the device type, group membership and firmware version, builds the form, and then pre-fills it
 * from the given Endpoint vector. A shared listener keeps the form consistent while the user
 * clicks: it enables the unicast address fields only while Unicast is ticked, and it re-ticks
 * Multicast for grouped devices. OK runs validateInput and, only if every check passes,
 * applyChanges rebuilds the entries vector and hides the dialog; Cancel just hides it. Callers
 * read the result through getEntries, which stays null unless OK succeeded.
 */
package zenraro.application.user;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.Endpoint;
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
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Dialogo de configuracion del SAP del dispositivo
 */
public final class SapConfigDialog extends JDialog {
	private JPanel contentPanel = null;
	private ErrorLabel cadenceField = null;
	private JTextField cadenceText = null;
	private JPanel modesPanel = null;
	private JCheckBox multicastBox = null;
	private JCheckBox unicastBox = null;
	private JRadioButton tcpButton = null;
	private JRadioButton udpButton = null;
	private ErrorLabel ipAddressField = null;
	private IpAddressField ipAddressInput = null;
	private ErrorLabel portField = null;
	private JTextField portText = null;
	private JPanel buttonPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;

	/**
	 * True when the current device reports network settings; in that case the listener refuses to
	 * let Multicast be unticked.
	 */
	private boolean hasDeviceGroup = false;
	private boolean modesHidden = false;
	/**
	 * Set by the device-type switch in the constructor. When false, the TCP/UDP radios are hidden
	 * and the unicast box reads Unicast - UDP, but the hidden UDP radio is still clicked, so
	 * unicast is saved as a UDP endpoint.
	 */
	private boolean newerFirmware = false;

	/**
	 * Stays -1 if reading the current device fails. Types 5 and 7 are the only ones that show,
	 * validate and save a cadence.
	 */
	private byte deviceType = -1;
	/**
	 * Result built by applyChanges; it is null until OK is pressed with valid input, so a Cancel
	 * before that leaves it null.
	 */
	private Vector entries = null;

	/**
	 * Creacion de la ventana
	 */
	public SapConfigDialog(JFrame owner, Vector currentEntries) {
		super(owner, "SAP Configuration", true);

		try {
			AbstractDevice current = DeviceManager.getInstance()
					.getCurrentDevice();
			deviceType = current.getDeviceType();
			hasDeviceGroup = (current.getNetworkSettings() != null);
			// Determina si el dispositivo permite elegir entre TCP y UDP
			switch (deviceType) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 16:
			case 18:
				newerFirmware = ByteUtils.compareVersions(current
						.getNameFormat().getVersion(), "v3.6.5.15") >= 0;
				break;
			case 5:
			case 6:
			case 7:
			case 19:
			case 20:
			case 21:
				newerFirmware = true;
				break;
			default:
				break;
			}

			// buildUi must run before loadEntries, because loading clicks the boxes and fills
			// fields that buildUi creates.
			buildUi();
			loadEntries(currentEntries);

			setSize(new Dimension(350, 250));
			// Centres the dialog using the 350x250 size set just above; pack then resizes it to
			// its preferred size while keeping this top-left corner.
			setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize()
					.getWidth() - getSize().width) / 2, (int) (Toolkit
					.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2);
			pack();
		} catch (Exception e) {
			// Los errores de inicializacion se ignoran
		}
	}

	/*
	 * Construye la interfaz del usuario.
	 */
	private void buildUi() {
		// One listener serves both check boxes and both buttons. It tells them apart by source
		// type and label text, so renaming a label changes what the listener does.
		ActionListener listener = new ActionListener() {
			public final void actionPerformed(ActionEvent actionEvent) {
				Object source = null;
				if ((source = actionEvent.getSource()) instanceof JCheckBox) {
					String text = null;
					if ((text = ((JCheckBox) source).getText()).equals("Unicast")
							|| text.equals("Unicast - UDP")) {
						boolean selected = ((JCheckBox) source).isSelected();
						tcpButton.setEnabled(selected);
						udpButton.setEnabled(selected);
						ipAddressField.setEnabled(selected);
						ipAddressInput.setEnabled(selected);
						portField.setEnabled(selected);
						portText.setEnabled(selected);
						// Ticking Unicast clicks UDP so that a transport is always chosen.
						// Unticking only disables the fields and keeps the radio choice.
						if (selected) {
							udpButton.doClick();
						}
					} else if (text.equals("Multicast")) {
						boolean selected = ((JCheckBox) source).isSelected();

						// Unticking Multicast on a grouped device shows a notice and then clicks
						// the box again. That second event arrives with selected true, so it does
						// not loop.
						if (hasDeviceGroup && !selected) {
							JOptionPane
									.showOptionDialog(
											DeviceManager.getInstance()
													.getMainWindow(),
											"If device configured belongs to a group, it has to have active 'Multicast' SAP configuration.",
											"Check Multicast",
											JOptionPane.DEFAULT_OPTION,
											JOptionPane.OK_OPTION,
											null,
											UiConstants.okOptions,
											UiConstants.okOptions[0]);
							multicastBox.doClick();
						}
					}
				} else {
					// Any source that is not a check box is one of the two buttons, the only other
					// components given this listener.
					String text = ((JButton) source).getText();
					if (text.equals("OK")) {
						applyChanges();
					} else {
						hideDialog();
					}
				}
			}
		};

		contentPanel = new JPanel();
		contentPanel.setOpaque(false);
		contentPanel.setLayout(new GridBagLayout());

		// Solo estos tipos de dispositivo tienen cadencia
		if ((deviceType == 7) || (deviceType == 5)) {
			// The cadence label and field exist only for types 7 and 5; for every other type they
			// stay null.
			cadenceField = new ErrorLabel("Cadence (ms):", 2);
			cadenceText = new JTextField();
		}

		modesPanel = new JPanel(new GridBagLayout());
		modesPanel.setOpaque(false);
		modesPanel.setPreferredSize(new Dimension(325, 300));
		modesPanel.setBorder(new TitledBorder("Modes"));

		multicastBox = new JCheckBox("Multicast");
		multicastBox.setFont(UiConstants.tahomaBoldFont);
		multicastBox.setForeground(Color.white);
		multicastBox.setOpaque(false);
		multicastBox.addActionListener(listener);

		unicastBox = new JCheckBox();
		if (newerFirmware) {
			unicastBox.setText("Unicast");
		} else {
			unicastBox.setText("Unicast - UDP");
		}
		unicastBox.setFont(UiConstants.tahomaBoldFont);
		unicastBox.setForeground(Color.white);
		unicastBox.setOpaque(false);
		unicastBox.addActionListener(listener);

		tcpButton = new JRadioButton("TCP");
		tcpButton.setFont(UiConstants.tahomaBoldFont);
		tcpButton.setForeground(Color.white);
		tcpButton.setOpaque(false);
		tcpButton.setEnabled(false);
		tcpButton.setVisible(newerFirmware);

		udpButton = new JRadioButton("UDP");
		udpButton.setFont(UiConstants.tahomaBoldFont);
		udpButton.setForeground(Color.white);
		udpButton.setOpaque(false);
		udpButton.setEnabled(false);
		udpButton.setVisible(newerFirmware);

		// Multicast and Unicast are independent, so both modes can be selected at the same time.

		ButtonGroup secondGroup = new ButtonGroup();
		// The group allows only one transport to be selected, so applyChanges adds at most one
		// unicast endpoint.
		secondGroup.add(tcpButton);
		secondGroup.add(udpButton);

		// Address and port start disabled and are enabled by the listener when Unicast is ticked.
		ipAddressField = new ErrorLabel("IP Address : ", 2);
		ipAddressField.setEnabled(false);
		ipAddressInput = new IpAddressField();
		ipAddressInput.setEnabled(false);

		portField = new ErrorLabel("Port : ", 2);
		portField.setEnabled(false);
		portText = new JTextField();
		portText.setEnabled(false);

		modesPanel.add(multicastBox, new GridBagConstraints(0, 0, 2, 1, 1.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0));
		modesPanel.add(unicastBox, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0));

		modesPanel.add(tcpButton, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0));
		modesPanel.add(udpButton, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0));

		modesPanel.add(ipAddressField, new GridBagConstraints(0, 3, 1, 1, 1.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0));
		modesPanel.add(ipAddressInput, new GridBagConstraints(1, 3, 1, 1, 1.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0));

		modesPanel.add(portField, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0));
		modesPanel.add(portText, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0));

		// Moves the modes panel to row 1 when the cadence row takes row 0.
		int currentRow = 0;
		if ((deviceType == 7) || (deviceType == 5)) {
			contentPanel.add(cadenceField, new GridBagConstraints(0, 0, 1, 1,
					1.0, 1.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
			contentPanel.add(cadenceText, new GridBagConstraints(1, 0, 1, 1,
					1.0, 1.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
			currentRow++;
		}

		if (!modesHidden) {
			contentPanel.add(modesPanel, new GridBagConstraints(0, currentRow,
					2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		}

		okButton = new JButton("OK");
		cancelButton = new JButton("Cancel");
		okButton.addActionListener(listener);
		cancelButton.addActionListener(listener);

		// Layout style 1 uses a centred grid with 130x25 buttons; any other style uses a plain
		// panel with 100x20 buttons.
		switch (ThemeManager.getInstance().getLayoutStyle()) {
		case 1:
			buttonPanel = new JPanel(new GridBagLayout());
			okButton.setPreferredSize(new Dimension(130, 25));
			cancelButton.setPreferredSize(new Dimension(130, 25));
			buttonPanel.setOpaque(false);
			buttonPanel
					.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
							GridBagConstraints.CENTER, GridBagConstraints.NONE,
							new Insets(5, 2, 5, 2), 0, 0));
			buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1.0,
					1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(5, 2, 5, 2), 0, 0));
			break;
		default:
			buttonPanel = new JPanel();
			buttonPanel.setOpaque(false);
			okButton.setPreferredSize(new Dimension(100, 20));
			cancelButton.setPreferredSize(new Dimension(100, 20));
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
			break;
		}

		setContentPane(new PaintedPanel());
		getContentPane().setLayout(new BorderLayout(10, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Treats -1 as no cadence. loadEntries passes -1 for devices without a cadence field, so the
	 * null cadenceText is never touched.
	 */
	private void setCadence(int cadence) {
		if (cadence != -1) {
			long temporal = cadence;
			cadenceText.setText(Long.toString(temporal));
		}
	}

	/*
	 * Carga las configuraciones SAP del dispositivo.
	 */
	private void loadEntries(Vector currentEntries) {
		int cadence = -1;
		boolean unicastUdpMode = false;
		boolean unicastTcpMode = false;
		boolean multicastMode = false;
		InetAddress ipAddress = null;
		int port = 0;

		Iterator iterator = currentEntries.iterator();
		while (iterator.hasNext()) {
			// Entries are read in order, so with several entries the last one's timeout, address
			// and port win. Types other than 1, 2 and 4 are ignored.
			Endpoint next = (Endpoint) iterator.next();
			if ((deviceType == 7) || (deviceType == 5)) {
				cadence = next.getTimeout();
			}

			// 1: multicast, 2: unicast UDP, 4: unicast TCP
			switch (next.getType()) {
			case 1:
				multicastMode = true;
				break;
			case 2:
				unicastUdpMode = true;
				ipAddress = next.getAddress();
				port = next.getPort();
				break;
			case 4:
				unicastTcpMode = true;
				ipAddress = next.getAddress();
				port = next.getPort();
				break;
			}
		}

		setCadence(cadence);
		if (multicastMode) {
			// doClick runs the shared listener just as a user click would, so the unicast click
			// below also enables the address fields and selects UDP.
			multicastBox.doClick();
		}
		// If both modes were loaded, both boxes end up selected.
		if (unicastUdpMode || unicastTcpMode) {
			unicastBox.doClick();

			// These calls override the UDP default set by the click. The group keeps a single
			// selection, so if both TCP and UDP entries were loaded, UDP ends up selected;
			// setSelected(false) on an unselected button changes nothing.
			tcpButton.setSelected(unicastTcpMode);
			udpButton.setSelected(unicastUdpMode);

			if (ipAddress != null) {
				ipAddressInput.setAddress((Inet4Address) ipAddress);
				// Masking keeps the low 16 bits, so a port stored as -1 shows as 65535.
				portText.setText(Integer.toString(port & 0x0000FFFF));
			}
		}
	}

	/**
	 * Esconde el cuadro de dialogo de la vista
	 */
	private void hideDialog() {
		setVisible(false);
	}

	/**
	 * Verifica la validez de los datos
	 */
	private boolean validateInput() {
		// Checks do not stop at the first failure. Each failing check flags its label and shows
		// its own message, so one OK can raise several dialogs.
		boolean validInput = true;

		if ((deviceType == 7) || (deviceType == 5)) {
			try {
				long cadence = Long.parseLong(cadenceText.getText());
				// Accepts the unsigned 32-bit range: 4294967295 passes, while -1 or a non-number
				// fails.
				if ((cadence < 0) || (cadence > 4294967295L)) {
					throw new Exception();
				}
				cadenceField.setError(false);
			} catch (Exception e) {
				validInput = false;
				cadenceField.setError(true);
			}
		}

		if (!multicastBox.isSelected() && !unicastBox.isSelected()) {
			validInput = false;
			multicastBox.setForeground(Color.red);
			unicastBox.setForeground(Color.red);
			JOptionPane.showOptionDialog(this,
					"Please, select at least one of the options 'Multicast' or 'Unicast'.",
					"Check Values", JOptionPane.DEFAULT_OPTION,
					JOptionPane.OK_OPTION, null, UiConstants.okOptions,
					UiConstants.okOptions[0]);
		} else {
			multicastBox.setForeground(Color.white);
			unicastBox.setForeground(Color.white);
		}

		// Address and port flags are cleared first, so an earlier error does not linger after
		// Unicast is unticked.
		ipAddressField.setError(false);
		portField.setError(false);
		if (unicastBox.isSelected()) {
			InetAddress ipAddress = ipAddressInput.getAddress();
			if (!ByteUtils.isUsableAddress(ipAddress)) {
				validInput = false;
				ipAddressField.setError(true);
				JOptionPane
						.showOptionDialog(
								this,
								"The IP Address must to be valid UNICAST one.",
								"Check Values", JOptionPane.DEFAULT_OPTION,
								JOptionPane.OK_OPTION, null,
								UiConstants.okOptions, UiConstants.okOptions[0]);
			} else {
				// Se compara la subred con la del dispositivo configurado
				String auxiliarField = ipAddress.getHostAddress();
				auxiliarField = auxiliarField.substring(0, auxiliarField
						.lastIndexOf("."));
				ipAddress = DeviceManager.getInstance().getCurrentDevice()
						.getAddress();
				String compareTo = ipAddress.getHostAddress();
				compareTo = compareTo.substring(0, compareTo.lastIndexOf("."));
				if (!auxiliarField.equals(compareTo)) {
					validInput = false;
					ipAddressField.setError(true);
					JOptionPane
							.showOptionDialog(
									this,
									"The IP Address doesn't belong to same sub-network than configured device.",
									"Check Values", JOptionPane.DEFAULT_OPTION,
									JOptionPane.OK_OPTION, null,
									UiConstants.okOptions,
									UiConstants.okOptions[0]);
				}
			}

			try {
				// Accepts 1025 to 65535 inclusive; 1024, 65536 or an empty field fail.
				int port = Integer.parseInt(portText.getText());
				if ((port < 1025) || (port > 65535)) {
					throw new Exception();
				}
			} catch (Exception e) {
				validInput = false;
				portField.setError(true);
				JOptionPane.showOptionDialog(this,
						"Port Target value must be between 1025 and 65535 both excluded.",
						"Check Values", JOptionPane.DEFAULT_OPTION,
						JOptionPane.OK_OPTION, null, UiConstants.okOptions,
						UiConstants.okOptions[0]);
			}
		}

		return validInput;
	}

	/**
	 * Genera las entradas de configuracion a partir de los datos introducidos
	 */
	private void applyChanges() {
		if (validateInput()) {
			// A fresh vector replaces any earlier result. Multicast, if ticked, is added before
			// the unicast endpoint.
			entries = new Vector(0);
			if (multicastBox.isSelected()) {
				// Only the timeout is set here; the type and other fields keep whatever the
				// Endpoint constructor gives them.
				Endpoint temporal = new Endpoint();
				if ((deviceType == 7) || (deviceType == 5)) {
					// The cast keeps the low 32 bits, so the largest accepted cadence, 4294967295,
					// is stored as -1.
					temporal.setTimeout((int) Long.parseLong(cadenceText
							.getText()));
				}
				entries.add(temporal);
			}

			if (unicastBox.isSelected()) {
				long cadence = 0;
				try {
					// Without a cadence field, cadenceText is null and the exception sets cadence
					// to -1. Values above 2147483647 keep the low 32 bits when the timeout is set.
					cadence = Long.parseLong(cadenceText.getText());
				} catch (Exception e) {
					cadence = -1;
				}

				if (tcpButton.isSelected()) {
					Endpoint temporal = new Endpoint();
					temporal.setType((byte) 4);
					temporal.setAddress(ipAddressInput.getAddress());
					// Parsing cannot fail here, because validateInput already parsed the same port
					// text and range-checked it.
					temporal.setPort(Integer.parseInt(portText.getText()));
					// A cadence of 0, or the -1 marker for devices without a cadence field, leaves
					// the endpoint timeout unset.
					if (cadence > 0) {
						temporal.setTimeout((int) cadence);
					}
					entries.add(temporal);
				}

				if (udpButton.isSelected()) {
					Endpoint temporal = new Endpoint();
					temporal.setType((byte) 2);
					temporal.setAddress(ipAddressInput.getAddress());
					temporal.setPort(Integer.parseInt(portText.getText()));
					if (cadence > 0) {
						temporal.setTimeout((int) cadence);
					}
					entries.add(temporal);
				}
			}

			// Reached only after a valid OK; Cancel hides the dialog without touching entries.
			setVisible(false);
		}
	}

	/**
	 * Retorna con el valor de las entradas de configuracion del SAP del
	 * dispositivo
	 */
	public final Vector getEntries() {
		// Returns null if the dialog was closed without a valid OK.
		return entries;
	}

}

/*
 * Modal dialog for editing system settings on two tabs: general values (language, profile, command
 * timeout, device-off timeout, log retention) and the first two parts of a multicast address. The
 * constructor takes a clone of the given settings, builds the tabs and buttons, then copies the
 * clone's values into the widgets through loadConfig. OK runs validateInput, which checks every
 * field and marks bad ones and their tab, and only on success does applyConfig write the parsed
 * values into the clone and hide the dialog. Cancel sets the settings to null, so getConfig
 * returns either the edited clone or null.
 */
package zenraro.application.user;

import com.cytaria.polarplusmanager.userinterface.ColoredTabbedPane;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This dialog provides the interface for editing the system's configuration.
 * 
 */
public final class SystemConfigDialog extends JDialog {
	private ColoredTabbedPane tabs;
	private JPanel buttonPanel;
	private JButton okButton;
	private JButton cancelButton;
	private PaintedPanel generalPanel;
	private ErrorLabel languagesLabel;
	private ErrorLabel profilesLabel;
	private ErrorLabel commandTimeoutLabel;
	private ErrorLabel logRetentionLabel;
	private JComboBox languageCombo;
	private JComboBox profileCombo;
	private JTextField commandTimeoutField;
	private JTextField logDaysField;
	private JCheckBox deviceOffCheckBox;
	private JTextField deviceOffTimeoutField;
	private PaintedPanel streamingPanel;
	private ErrorLabel multicastLabel;
	private JTextField multicastFirstField;
	private ErrorLabel multicastDotLabel;
	private JTextField multicastSecondField;
	private ErrorLabel multicastSuffixLabel;
	/**
	 * Starts as the clone taken in the constructor and becomes the dialog's result; cancel nulls
	 * it, and getConfig returns it once the modal dialog is hidden.
	 */
	private SystemSettings config = null;

	/**
	 * Constructs a new instance of the dialog
	 * 
	 * @param owner
	 *            the JFrame that is the owner for the dialog
	 * 
	 * @param config
	 *            the current SystemSettings; the dialog edits a clone of it
	 */
	public SystemConfigDialog(JFrame owner, SystemSettings config) {
		// Modal: showing the dialog blocks the caller until OK succeeds or Cancel hides it.
		super(owner, "System Configuration", true);
		try {
			// All later setters are called on the object returned by clone(), not on the argument
			// itself.
			this.config = config.clone();
			buildLayout();
			loadConfig();
			pack();
			setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - this.getSize().width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - this.getSize().height) / 2);
		} catch (Exception e) {
			// Errors during construction are ignored
		}
	}

	private void buildLayout() throws Exception {
		this.setContentPane(new PaintedPanel());
		this.getContentPane().setLayout(new GridBagLayout());

		this.languagesLabel = new ErrorLabel("Languages ", SwingConstants.LEFT);
		this.profilesLabel = new ErrorLabel("Profiles ", SwingConstants.LEFT);
		this.commandTimeoutLabel = new ErrorLabel("Command Timeout(ms):", SwingConstants.LEFT);
		this.logRetentionLabel = new ErrorLabel("Don't keep log files that are older than (days)",
				SwingConstants.LEFT);

		this.languageCombo = new JComboBox();
		// Both combo boxes are disabled, so they only display the choices and the current one;
		// validateInput still requires each to have a selection.
		this.languageCombo.setEnabled(false);
		this.profileCombo = new JComboBox();
		this.profileCombo.setEnabled(false);

		this.commandTimeoutField = new JTextField();
		this.logDaysField = new JTextField();

		this.deviceOffTimeoutField = new JTextField();
		this.deviceOffCheckBox = new JCheckBox("Enabled 'Device OFF' timeout (seconds)");
		this.deviceOffCheckBox.setOpaque(false);
		this.deviceOffCheckBox.setForeground(Color.white);
		this.deviceOffCheckBox.setFont(UiConstants.tahomaBoldFont);
		// Keeps the timeout field usable only while the box is ticked; loadConfig relies on this
		// listener by calling doClick.
		this.deviceOffCheckBox.addActionListener(new ActionListener() {

			public final void actionPerformed(ActionEvent e) {
				boolean isSelected = deviceOffCheckBox.isSelected();
				deviceOffTimeoutField.setEnabled(isSelected);
			}

		});

		this.generalPanel = new PaintedPanel(new GridBagLayout());
		generalPanel.add(languagesLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		generalPanel.add(languageCombo, new GridBagConstraints(1, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

		generalPanel.add(profilesLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		generalPanel.add(profileCombo, new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

		generalPanel.add(commandTimeoutLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		generalPanel.add(commandTimeoutField, new GridBagConstraints(1, 2, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

		generalPanel.add(deviceOffCheckBox, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		generalPanel.add(deviceOffTimeoutField, new GridBagConstraints(2, 3, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

		generalPanel.add(logRetentionLabel, new GridBagConstraints(0, 4, 2, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		generalPanel.add(logDaysField, new GridBagConstraints(2, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

		this.streamingPanel = new PaintedPanel(new GridBagLayout());
		this.multicastLabel = new ErrorLabel("Class D Multicast Address");
		this.multicastFirstField = new JTextField();
		this.multicastFirstField.setPreferredSize(new Dimension(32, 18));
		this.multicastFirstField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.multicastDotLabel = new ErrorLabel(" . ");
		this.multicastSecondField = new JTextField();
		this.multicastSecondField.setPreferredSize(new Dimension(32, 18));
		this.multicastSecondField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.multicastSuffixLabel = new ErrorLabel(" . X . X");
		streamingPanel.add(multicastLabel, new GridBagConstraints(0, 0, 1, 1, 0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(7, 5, 0, 5), 0, 0));
		streamingPanel.add(multicastFirstField, new GridBagConstraints(1, 0, 1, 1, 0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		streamingPanel.add(multicastDotLabel, new GridBagConstraints(2, 0, 1, 1, 0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
		streamingPanel.add(multicastSecondField, new GridBagConstraints(3, 0, 1, 1, 0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
		streamingPanel.add(multicastSuffixLabel, new GridBagConstraints(4, 0, 1, 1, 0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(10, 0, 0, 5), 0, 0));

		// One listener serves both buttons and picks the action by button text, so changing the
		// text of OK or Cancel would stop that button from doing anything.
		ActionListener buttonListener = new ActionListener() {

			public final void actionPerformed(ActionEvent e) {
				String buttonText = ((JButton) e.getSource()).getText();
				if (buttonText.equals("OK"))
					applyConfig();
				else if (buttonText.equals("Cancel"))
					cancel();
			}

		};

		this.buttonPanel = new JPanel();
		this.buttonPanel.setOpaque(false);
		this.okButton = new JButton();
		this.okButton.setText("OK");
		this.okButton.setPreferredSize(new Dimension(100, 20));
		this.okButton.addActionListener(buttonListener);
		this.cancelButton = new JButton();
		this.cancelButton.setText("Cancel");
		this.cancelButton.setPreferredSize(new Dimension(100, 20));
		this.cancelButton.addActionListener(buttonListener);

		this.tabs = new ColoredTabbedPane();
		tabs.add("General Configuration", generalPanel);
		tabs.add("Streaming Configuration", streamingPanel);
		tabs.setOpaque(false);

		// Any layout style other than 1 keeps the panel's default flow layout with 100x20 buttons;
		// style 1 switches to a grid with 130x25 buttons.
		switch (ThemeManager.getInstance().getLayoutStyle()) {
		default:
			this.buttonPanel.add(this.okButton);
			this.buttonPanel.add(this.cancelButton);
			break;
		case 1:
			this.buttonPanel.setLayout(new GridBagLayout());
			this.okButton.setPreferredSize(new Dimension(130, 25));
			this.cancelButton.setPreferredSize(new Dimension(130, 25));
			this.buttonPanel.add(this.okButton, new GridBagConstraints(0, 2, 1, 1, 1.0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
			this.buttonPanel.add(this.cancelButton, new GridBagConstraints(1, 2, 1, 1, 1.0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			break;
		}

		// The tabs take rows 1 to 3 and fill both directions, above the button panel in row 4.
		this.getContentPane().add(tabs,
				new GridBagConstraints(0, 1, 1, 3, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(10, 5, 0, 5), 0, 0));
		this.getContentPane().add(buttonPanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.5, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
	}

	private void loadConfig() {
		// Initialize language
		Vector languages = config.getLanguageList();
		String currentLanguage = config.getLanguage();
		for (int i = 0; i < languages.size(); i++)
			this.languageCombo.addItem(languages.get(i));
		// With an empty language list nothing is selected, and validateInput later flags the
		// label.
		this.languageCombo.setSelectedItem(currentLanguage);

		// Initialize profile
		Vector profiles = config.getProfiles();
		String currentProfile = config.getProfile();
		for (int i = 0; i < profiles.size(); i++)
			this.profileCombo.addItem(profiles.get(i));
		this.profileCombo.setSelectedItem(currentProfile);

		// Initialize command timeout
		int timeout = config.getCommandTimeout();
		this.commandTimeoutField.setText(Integer.toString(timeout));

		// Initialize idle timeout
		int offTimeout = config.getDeviceOffTimeout();
		// A stored device-off timeout of 0 means the feature is off: the box stays unticked and
		// the field is disabled; any other value, say 30, ticks the box through doClick, whose
		// action listener enables the field, and shows "30".
		if (offTimeout == 0) {
			this.deviceOffTimeoutField.setEnabled(false);
		} else {
			this.deviceOffCheckBox.doClick();
			this.deviceOffTimeoutField.setText(Integer.toString(offTimeout));
		}

		// Initialize keep days
		int days = config.getLogDays();
		this.logDaysField.setText(Integer.toString(days));

		// Initialize Multicast Address
		String multicastAddress = config.getMulticastAddress();
		// Splits the stored address on dots and shows only the first two parts, so "239.12.X.X"
		// yields "239" and "12"; applyConfig rebuilds the rest as X.X.
		StringTokenizer st = new StringTokenizer(multicastAddress, ".", false);
		this.multicastFirstField.setText(st.nextToken());
		this.multicastSecondField.setText(st.nextToken());
	}

	private void cancel() {
		config = null;
		this.setVisible(false);
	}

	/**
	 * Checks every field without stopping at the first failure, so each bad value is flagged at
	 * once; a non-number and an out-of-range number end in the same catch block.
	 */
	private boolean validateInput() {
		boolean goodInput = true;

		// Check languages selection

		if (this.languageCombo.getSelectedIndex() == -1) {
			goodInput = false;
			this.languagesLabel.setError(true);
		} else {
			this.languagesLabel.setError(false);
		}

		// Check profiles selection

		if (this.profileCombo.getSelectedIndex() == -1) {
			goodInput = false;
			this.profilesLabel.setError(true);
		} else {
			this.profilesLabel.setError(false);
		}

		// Check command timeout - 0 or more

		int timeout;
		try {
			timeout = Integer.parseInt(this.commandTimeoutField.getText());
			if (timeout < 0)
				throw new Exception();
			this.commandTimeoutLabel.setError(false);
		} catch (Exception e) {
			goodInput = false;
			this.commandTimeoutLabel.setError(true);
		}

		// Check device off timeout - 0 or more seconds if enabled

		int deviceOffTimeout = 0;
		try {
			if (this.deviceOffCheckBox.isSelected()) {
				String timeoutField = this.deviceOffTimeoutField.getText();
				deviceOffTimeout = Integer.parseInt(timeoutField);
			}
			// When the box is unticked the value stays 0 and the field text is ignored, so any
			// text there passes.
			if (deviceOffTimeout < 0)
				throw new Exception();
			// The check box serves as this row's label, so its text colour signals the error
			// instead of setError.
			this.deviceOffCheckBox.setForeground(Color.white);
		} catch (Exception e) {
			goodInput = false;
			this.deviceOffCheckBox.setForeground(Color.red);
		}

		// Check keep days value - between 0-366

		int days;
		try {
			days = Integer.parseInt(this.logDaysField.getText());
			if ((days < 0) || (days > 366))
				throw new Exception();
			this.logRetentionLabel.setError(false);
		} catch (Exception e) {
			goodInput = false;
			this.logRetentionLabel.setError(true);
		}

		// Set before the multicast check, so tab 0's alert reflects only the general fields above;
		// tab 1's alert comes from the multicast result alone.
		if (goodInput)
			tabs.setTabAlert(0, false);
		else
			tabs.setTabAlert(0, true);

		// Check multicast address - first value 224-239 and second value 0-255

		int addrFirst;
		int addrSecond;
		try {
			addrFirst = Integer.parseInt(this.multicastFirstField.getText());
			// 224 to 239 is the IPv4 class D range for the first part, e.g. 239 passes and 240
			// fails.
			if ((addrFirst < 224) || (addrFirst > 239))
				throw new Exception();
			addrSecond = Integer.parseInt(this.multicastSecondField.getText());
			if ((addrSecond < 0) || (addrSecond > 255))
				throw new Exception();
			this.multicastLabel.setError(false);
			tabs.setTabAlert(1, false);
		} catch (Exception e) {
			goodInput = false;
			this.multicastLabel.setError(true);
			tabs.setTabAlert(1, true);
		}

		return goodInput;
	}

	private void applyConfig() {
		// When any field fails, nothing is written and the dialog stays open; the flagged labels
		// and tabs show what to fix.
		if (!validateInput())
			return;

		String language = (String) this.languageCombo.getSelectedItem();
		config.setLanguage(language);

		String profile = (String) this.profileCombo.getSelectedItem();
		config.setProfile(profile);

		// validateInput has just parsed and range-checked these same texts, so the parseInt calls
		// below get valid numbers.
		String timeoutField = this.commandTimeoutField.getText();
		int commandTimeout = Integer.parseInt(timeoutField);
		config.setCommandTimeout(commandTimeout);

		// An unticked box writes 0, the same value loadConfig reads as off, so turning the feature
		// off survives the next load.
		int deviceOffTimeout = 0;
		if (this.deviceOffCheckBox.isSelected()) {
			timeoutField = this.deviceOffTimeoutField.getText();
			deviceOffTimeout = Integer.parseInt(timeoutField);
		}
		config.setDeviceOffTimeout(deviceOffTimeout);

		String daysField = this.logDaysField.getText();
		int logDays = Integer.parseInt(daysField);
		config.setLogDays(logDays);

		String firstField = this.multicastFirstField.getText();
		int addrFirst = Integer.parseInt(firstField);
		String secondField = this.multicastSecondField.getText();
		int addrSecond = Integer.parseInt(secondField);
		// The stored address always ends in .X.X, e.g. fields 239 and 5 give "239.5.X.X"; parsing
		// first also drops leading zeros, so "007" is saved as 7.
		String multicastAddress = addrFirst + "." + addrSecond + ".X.X";
		config.setMulticastAddress(multicastAddress);

		this.setVisible(false);
	}

	/**
	 * Returns the updated SystemSettings if OK was pressed, or null if the
	 * dialog was canceled.
	 * 
	 * @return a SystemSettings object
	 */
	public final SystemSettings getConfig() {
		return this.config;
	}
}

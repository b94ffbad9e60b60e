/*
 * Builds a modal Swing dialog that edits one SatelliteLink's LNB settings and returns the user's
 * choice through getResult and getLnbSettings. The constructors build every widget, fill the LNB
 * type and dish group combos, then copy the given link's values into them; the three-argument form
 * also mirrors a second link into read-only panels. Master mode exposes editable frequency, power
 * and tone groups, while slave mode only picks a host from the dish group combo and greys the
 * rest. When a master link was given and the chosen host equals the link's own host, read-only
 * panels take the editable panels' grid cells. Much of the state changes through listeners, since
 * doClick and combo selections call setMaster, setSlave, setBandMode, onLnbTypeChanged and
 * onDishGroupChanged, so the order of steps in loadSettings and setMaster matters.
 */
package zenraro.application.user;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.InetAddress;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Dialog for editing the LNB settings of a device, either as master or as
 * slave of a dish group.
 */

public final class LnbSettingsDialog extends JDialog implements TraceLog {
	/**
	 * Band modes passed to setBandMode: bandSingle enables only the single frequency field,
	 * bandTwo only the low, high and switch fields, and bandBoth enables all four.
	 */
	private int bandSingle = 0, bandTwo = 1, bandBoth = 2;

	private JPanel modePanel = null;
	private ErrorLabel masterLabel = null, slaveLabel = null;
	private JRadioButton masterRadio = null, slaveRadio = null;
	private ErrorLabel dishGroupLabel = null;
	private JComboBox dishGroupCombo = null;
	/**
	 * Editable frequency group; it shares its content-pane cell with masterFrequenciesPanel, and
	 * the code keeps only one of the two visible at a time.
	 */
	private JPanel frequenciesPanel = null;
	private TitledBorder frequenciesBorder = null;
	private ErrorLabel lnbTypeLabel = null;
	private JComboBox lnbTypeCombo = null;
	private ErrorLabel singleBandLabel = null;
	private JRadioButton singleBandRadio = null;
	private ErrorLabel frequencyLabel = null;
	private JTextField frequencyField = null;
	private ErrorLabel twoBandsLabel = null;
	private JRadioButton twoBandsRadio = null;
	private ErrorLabel lowFrequencyLabel = null;
	private JTextField lowFrequencyField = null;
	private ErrorLabel highFrequencyLabel = null;
	private JTextField highFrequencyField = null;
	private ErrorLabel switchFrequencyLabel = null;
	private JTextField switchFrequencyField = null;

	/**
	 * Read-only copy of the frequency group, filled from masterLnb by loadMasterSettings; its text
	 * fields are made non-editable, and the band choice is shown by icons on the labels instead of
	 * radio buttons.
	 */
	private JPanel masterFrequenciesPanel = null;
	private TitledBorder masterFrequenciesBorder = null;
	private ErrorLabel masterLnbTypeLabel = null;
	private JTextField masterLnbTypeField = null;
	private ErrorLabel masterSingleBandLabel = null;
	private ErrorLabel masterFrequencyLabel = null;
	private JTextField masterFrequencyField = null;
	private ErrorLabel masterTwoBandsLabel = null;
	private ErrorLabel masterLowFrequencyLabel = null;
	private JTextField masterLowFrequencyField = null;
	private ErrorLabel masterHighFrequencyLabel = null;
	private JTextField masterHighFrequencyField = null;
	private ErrorLabel masterSwitchFrequencyLabel = null;
	private JTextField masterSwitchFrequencyField = null;

	/**
	 * Editable power group; loadSettings and getLnbSettings map its radios to polarization codes
	 * 0x03 automatic, 0x02 vertical, 0x01 horizontal and 0x00 off.
	 */
	private JPanel powerPanel = null;
	private TitledBorder powerBorder = null;
	private ErrorLabel autoPowerLabel = null, vertPowerLabel = null, horizPowerLabel = null, offPowerLabel = null;
	private JRadioButton autoPowerRadio = null, vertPowerRadio = null, horizPowerRadio = null, offPowerRadio = null;
	/**
	 * Read-only power labels; loadMasterSettings gives exactly one of them checkedIcon for a code
	 * from 0 to 3.
	 */
	private JPanel masterPowerPanel = null;
	private TitledBorder masterPowerBorder = null;
	private ErrorLabel masterAutoPowerLabel = null, masterVertPowerLabel = null, masterHorizPowerLabel = null, masterOffPowerLabel = null;

	/**
	 * Editable tone group; its radios map to tone codes 2 automatic, 1 on and 0 off.
	 */
	private JPanel tonePanel = null;
	private TitledBorder toneBorder = null;
	private ErrorLabel autoToneLabel = null, onToneLabel = null, offToneLabel = null;
	private JRadioButton autoToneRadio = null, onToneRadio = null, offToneRadio = null;
	private JPanel masterTonePanel = null;
	private TitledBorder masterToneBorder = null;
	private ErrorLabel masterAutoToneLabel = null, masterOnToneLabel = null, masterOffToneLabel = null;

	private JPanel buttonPanel = null;
	private JButton okButton = null, defaultButton = null, cancelButton = null;

	/**
	 * Loaded at the end of initComponents; if loading throws, both stay null and
	 * loadMasterSettings then sets null icons.
	 */
	private ImageIcon checkedIcon = null, uncheckedIcon = null;
	/**
	 * Link whose values fill the editable widgets; the dialog reads it but never changes it, and
	 * getLnbSettings returns a new object instead.
	 */
	private SatelliteLink lnb = null;
	/**
	 * Second link shown read-only; it is null with the two-argument constructor, and while it is
	 * null onDishGroupChanged does nothing, so the read-only panels never appear.
	 */
	private SatelliteLink masterLnb = null;
	// 100 = OK, 200 = default settings, 300 = cancel
	private int result = 0;

	/**
	 * Edits _lnb with no master link, so loadMasterSettings is not called. initComponents must run
	 * before loadSettings because loadSettings clicks the radios and selects items in the combos
	 * that initComponents creates and fills.
	 */
	public LnbSettingsDialog(JFrame father, SatelliteLink _lnb) {
		super(father, "LNB Settings", true);
		setResizable(false);
		lnb = _lnb;
		try {
			initComponents();
			loadSettings();
			// The quarter-screen size only feeds the centring formula; pack then resizes the
			// dialog to its preferred size and keeps that location. On a 1920 by 1080 screen the
			// size is 480 by 270 and the location (720, 405).
			setSize(new Dimension((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 4),
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 4)));
			setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 2,
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2);
			pack();
		} catch (Exception e) {
		}
	}

	/**
	 * masterLnb is assigned before initComponents because combo selection events fired during
	 * setup and loadSettings reach onDishGroupChanged, which reads it.
	 */
	public LnbSettingsDialog(JFrame father, SatelliteLink _lnb, SatelliteLink _masterLnb) {
		super(father, "LNB Settings", true);
		setResizable(false);
		lnb = _lnb;
		masterLnb = _masterLnb;
		try {
			initComponents();
			loadSettings();
			// Runs after loadSettings, so in the single-band user-defined case it sees the band
			// radio state that loadSettings left behind.
			loadMasterSettings();
			setSize(new Dimension((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 4),
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 4)));
			setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 2,
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2);
			pack();
		} catch (Exception e) {
		}
	}

	/**
	 * Builds every panel, wires the listeners, places each editable panel and its read-only twin
	 * in one shared cell with the twin hidden, fills both combos, then loads the icons.
	 */
	private void initComponents() {
		setContentPane(new PaintedPanel());
		getContentPane().setLayout(new GridBagLayout());

		// Buttons are routed by their text and radios by their action command, which each radio
		// copies from its label's text; changing a label or button text without changing these
		// comparisons disconnects the handler. Only the Master, Slave, Single Band and Two Bands
		// radios get this listener, since the power and tone radios affect no other widget.
		ActionListener actionListener = new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				Object obj = event.getSource();
				String label = "";
				if (obj instanceof JButton) {
					label = ((JButton) obj).getText();
					if (label.equals("OK")) {
						onOk();
						return;
					}
					if (label.equals("Default Settings")) {
						onDefault();
						return;
					}
					if (label.equals("Cancel")) {
						onCancel();
					}
				} else if (obj instanceof JRadioButton) {
					label = event.getActionCommand();
					if (label.equals("Master")) {
						setMaster();
						return;
					}
					if (label.equals("Slave")) {
						setSlave();
						return;
					}
					if (label.equals("Single Band")) {
						selectSingleBand();
						return;
					}
					if (label.equals("Two Bands")) {
						selectTwoBands();
					}
				}
			}
		};

		// Clicking a label selects the radio button next to it
		MouseListener mouseListener = new MouseListener() {
			// The label's text picks the radio, and doClick both selects it and fires its action
			// listener exactly as a real click would. Labels in the read-only master panels get no
			// mouse listener.
			public final void mouseClicked(MouseEvent event) {
				String label = ((ErrorLabel) event.getSource()).getText();
				if (label.equals("Master")) {
					masterRadio.doClick();
					return;
				}
				if (label.equals("Slave")) {
					slaveRadio.doClick();
					return;
				}
				if (label.equals("Single Band")) {
					singleBandRadio.doClick();
					return;
				}
				if (label.equals("Two Bands")) {
					twoBandsRadio.doClick();
					return;
				}
				if (label.equals("Automatic (14 V / 18 V)")) {
					autoPowerRadio.doClick();
					return;
				}
				if (label.equals("14 V (Vertical Polarization)")) {
					vertPowerRadio.doClick();
					return;
				}
				if (label.equals("18 V (Horizontal Polarization)")) {
					horizPowerRadio.doClick();
					return;
				}
				if (label.equals("0 V (No supply)")) {
					offPowerRadio.doClick();
					return;
				}
				if (label.equals("Automatic (High / Low Band)")) {
					autoToneRadio.doClick();
					return;
				}
				if (label.equals("ON (High Band)")) {
					onToneRadio.doClick();
					return;
				}
				if (label.equals("OFF (Low Band)")) {
					offToneRadio.doClick();
					return;
				}
			}

			public final void mouseEntered(MouseEvent event) {
			}

			public final void mouseExited(MouseEvent event) {
			}

			public final void mousePressed(MouseEvent event) {
			}

			public final void mouseReleased(MouseEvent event) {
			}
		};

		// Row 0 holds the Master and Slave pairs, joined in one ButtonGroup; row 1 holds the dish
		// group label and combo.
		modePanel = new JPanel(new GridBagLayout());
		modePanel.setOpaque(false);
		modePanel.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)));
		masterLabel = new ErrorLabel("Master");
		masterLabel.addMouseListener(mouseListener);
		masterRadio = new JRadioButton();
		masterRadio.setOpaque(false);
		masterRadio.setActionCommand(masterLabel.getText());
		masterRadio.addActionListener(actionListener);
		modePanel.add(masterRadio, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
		modePanel.add(masterLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
		slaveLabel = new ErrorLabel("Slave");
		slaveLabel.addMouseListener(mouseListener);
		slaveRadio = new JRadioButton();
		slaveRadio.setOpaque(false);
		slaveRadio.setActionCommand(slaveLabel.getText());
		slaveRadio.addActionListener(actionListener);
		modePanel.add(slaveRadio, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
		modePanel.add(slaveLabel, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
		ButtonGroup group = new ButtonGroup();
		group.add(masterRadio);
		group.add(slaveRadio);
		dishGroupLabel = new ErrorLabel("Dish Group :", 2);
		modePanel.add(dishGroupLabel, new GridBagConstraints(0, 1, 2, 1, 0.5, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		dishGroupCombo = new JComboBox();
		// Every selection set on this combo, by the user or by setSelectedItem in loadSettings and
		// setSlaveEnabled, calls onDishGroupChanged.
		dishGroupCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				onDishGroupChanged();
			}
		});
		modePanel.add(dishGroupCombo,
				new GridBagConstraints(2, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

		frequenciesBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Frequencies");
		frequenciesPanel = new JPanel(new GridBagLayout());
		frequenciesPanel.setOpaque(false);
		frequenciesPanel.setBorder(frequenciesBorder);
		lnbTypeLabel = new ErrorLabel("LNB Type :", 2);
		frequenciesPanel.add(lnbTypeLabel,
				new GridBagConstraints(0, 0, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		lnbTypeCombo = new JComboBox();
		// Every selection set on this combo, by the user or by loadSettings, runs
		// onLnbTypeChanged, which clears all four frequency fields before refilling them.
		lnbTypeCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				onLnbTypeChanged();
			}
		});
		frequenciesPanel.add(lnbTypeCombo,
				new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		singleBandLabel = new ErrorLabel("Single Band");
		singleBandLabel.addMouseListener(mouseListener);
		singleBandRadio = new JRadioButton();
		singleBandRadio.setOpaque(false);
		singleBandRadio.setActionCommand(singleBandLabel.getText());
		singleBandRadio.addActionListener(actionListener);
		frequenciesPanel.add(singleBandRadio,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 0), 0, 0));
		frequenciesPanel.add(singleBandLabel,
				new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 2, 2), 0, 0));
		frequencyLabel = new ErrorLabel("   Frequency (KHz) :", 2);
		frequenciesPanel.add(frequencyLabel,
				new GridBagConstraints(0, 2, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		frequencyField = new JTextField();
		frequenciesPanel.add(frequencyField,
				new GridBagConstraints(2, 2, 1, 1, 0.5, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		twoBandsLabel = new ErrorLabel("Two Bands");
		twoBandsLabel.addMouseListener(mouseListener);
		twoBandsRadio = new JRadioButton();
		twoBandsRadio.setOpaque(false);
		twoBandsRadio.setActionCommand(twoBandsLabel.getText());
		twoBandsRadio.addActionListener(actionListener);
		frequenciesPanel.add(twoBandsRadio,
				new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 0), 0, 0));
		frequenciesPanel.add(twoBandsLabel,
				new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 2, 2), 0, 0));
		lowFrequencyLabel = new ErrorLabel("   Low Frequency (KHz):", 2);
		frequenciesPanel.add(lowFrequencyLabel,
				new GridBagConstraints(0, 4, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		lowFrequencyField = new JTextField();
		frequenciesPanel.add(lowFrequencyField,
				new GridBagConstraints(2, 4, 1, 1, 0.5, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		highFrequencyLabel = new ErrorLabel("   High Frequency (KHz): ", 2);
		frequenciesPanel.add(highFrequencyLabel,
				new GridBagConstraints(0, 5, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		highFrequencyField = new JTextField();
		frequenciesPanel.add(highFrequencyField,
				new GridBagConstraints(2, 5, 1, 1, 0.5, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		switchFrequencyLabel = new ErrorLabel("   Switch Frequency (KHz) : ", 2);
		frequenciesPanel.add(switchFrequencyLabel,
				new GridBagConstraints(0, 6, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		switchFrequencyField = new JTextField();
		frequenciesPanel.add(switchFrequencyField,
				new GridBagConstraints(2, 6, 1, 1, 0.5, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		// The group variable is reused for each set of radios; Single Band and Two Bands share one
		// group, so selecting one clears the other.
		group = new ButtonGroup();
		group.add(singleBandRadio);
		group.add(twoBandsRadio);

		masterFrequenciesBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Frequencies of Master");
		masterFrequenciesPanel = new JPanel(new GridBagLayout());
		masterFrequenciesPanel.setOpaque(false);
		masterFrequenciesPanel.setBorder(masterFrequenciesBorder);
		masterLnbTypeLabel = new ErrorLabel("LNB Type :", 2);
		masterFrequenciesPanel.add(masterLnbTypeLabel,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 8, 2), 0, 0));
		masterLnbTypeField = new JTextField();
		masterLnbTypeField.setEditable(false);
		masterFrequenciesPanel.add(masterLnbTypeField,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		masterSingleBandLabel = new ErrorLabel(" Single Band");
		masterFrequenciesPanel.add(masterSingleBandLabel,
				new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 4, 2), 0, 0));
		masterFrequencyLabel = new ErrorLabel("   Frequency (KHz) :", 2);
		masterFrequenciesPanel.add(masterFrequencyLabel,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 5, 2), 0, 0));
		masterFrequencyField = new JTextField();
		masterFrequencyField.setEditable(false);
		masterFrequenciesPanel.add(masterFrequencyField,
				new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 2, 2, 2), 0, 0));
		masterTwoBandsLabel = new ErrorLabel(" Two Bands");
		masterFrequenciesPanel.add(masterTwoBandsLabel,
				new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 2, 2, 2), 0, 0));
		masterLowFrequencyLabel = new ErrorLabel("   Low Frequency (KHz):", 2);
		masterFrequenciesPanel.add(masterLowFrequencyLabel,
				new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 2, 5, 2), 0, 0));
		masterLowFrequencyField = new JTextField();
		masterLowFrequencyField.setEditable(false);
		masterFrequenciesPanel.add(masterLowFrequencyField,
				new GridBagConstraints(1, 4, 1, 1, 0.5, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 2, 2, 2), 0, 0));
		masterHighFrequencyLabel = new ErrorLabel("   High Frequency (KHz): ", 2);
		masterFrequenciesPanel.add(masterHighFrequencyLabel,
				new GridBagConstraints(0, 5, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 2, 5, 2), 0, 0));
		masterHighFrequencyField = new JTextField();
		masterHighFrequencyField.setEditable(false);
		masterFrequenciesPanel.add(masterHighFrequencyField,
				new GridBagConstraints(1, 5, 1, 1, 0.5, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 2, 2, 2), 0, 0));
		masterSwitchFrequencyLabel = new ErrorLabel("   Switch Frequency (KHz) : ", 2);
		masterFrequenciesPanel.add(masterSwitchFrequencyLabel,
				new GridBagConstraints(0, 6, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 2, 5, 2), 0, 0));
		masterSwitchFrequencyField = new JTextField();
		masterSwitchFrequencyField.setEditable(false);
		masterFrequenciesPanel.add(masterSwitchFrequencyField,
				new GridBagConstraints(1, 6, 1, 1, 0.5, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 2, 2, 2), 0, 0));

		powerBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "LNB Power");
		powerPanel = new JPanel(new GridBagLayout());
		powerPanel.setOpaque(false);
		powerPanel.setBorder(powerBorder);
		// One constraints object is reused: RELATIVE puts each radio in the next-to-last cell of
		// its row and REMAINDER puts its label last and ends the row, so each radio and label pair
		// takes its own row.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.LINE_START;
		autoPowerLabel = new ErrorLabel("Automatic (14 V / 18 V)", 2);
		autoPowerLabel.addMouseListener(mouseListener);
		autoPowerRadio = new JRadioButton();
		autoPowerRadio.setOpaque(false);
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		powerPanel.add(autoPowerRadio, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		powerPanel.add(autoPowerLabel, constraints);
		vertPowerLabel = new ErrorLabel("14 V (Vertical Polarization)", 2);
		vertPowerLabel.addMouseListener(mouseListener);
		vertPowerRadio = new JRadioButton();
		vertPowerRadio.setOpaque(false);
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		powerPanel.add(vertPowerRadio, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		powerPanel.add(vertPowerLabel, constraints);
		horizPowerLabel = new ErrorLabel("18 V (Horizontal Polarization)", 2);
		horizPowerLabel.addMouseListener(mouseListener);
		horizPowerRadio = new JRadioButton();
		horizPowerRadio.setOpaque(false);
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		powerPanel.add(horizPowerRadio, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		powerPanel.add(horizPowerLabel, constraints);
		offPowerLabel = new ErrorLabel("0 V (No supply)", 2);
		offPowerLabel.addMouseListener(mouseListener);
		offPowerRadio = new JRadioButton();
		offPowerRadio.setOpaque(false);
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		powerPanel.add(offPowerRadio, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		powerPanel.add(offPowerLabel, constraints);
		group = new ButtonGroup();
		group.add(autoPowerRadio);
		group.add(vertPowerRadio);
		group.add(horizPowerRadio);
		group.add(offPowerRadio);
		masterPowerBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "LNB Power of Master");
		// One label per power code in a four-row grid; with no radios here, the user cannot change
		// the master's values.
		masterPowerPanel = new JPanel(new GridLayout(4, 1));
		masterPowerPanel.setOpaque(false);
		masterPowerPanel.setBorder(masterPowerBorder);
		masterAutoPowerLabel = new ErrorLabel(" Automatic (14 V / 18 V)");
		masterPowerPanel.add(masterAutoPowerLabel);
		masterVertPowerLabel = new ErrorLabel(" 14 V (Vertical Polarization)");
		masterPowerPanel.add(masterVertPowerLabel);
		masterHorizPowerLabel = new ErrorLabel(" 18 V (Horizontal Polarization)");
		masterPowerPanel.add(masterHorizPowerLabel);
		masterOffPowerLabel = new ErrorLabel(" 0 V (No supply)");
		masterPowerPanel.add(masterOffPowerLabel);

		toneBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Tone 22 KHz");
		tonePanel = new JPanel(new GridBagLayout());
		tonePanel.setOpaque(false);
		tonePanel.setBorder(toneBorder);
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.LINE_START;
		autoToneLabel = new ErrorLabel("Automatic (High / Low Band)", 2);
		autoToneLabel.addMouseListener(mouseListener);
		autoToneRadio = new JRadioButton();
		autoToneRadio.setOpaque(false);
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		tonePanel.add(autoToneRadio, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		tonePanel.add(autoToneLabel, constraints);
		onToneLabel = new ErrorLabel("ON (High Band)", 2);
		onToneLabel.addMouseListener(mouseListener);
		onToneRadio = new JRadioButton();
		onToneRadio.setOpaque(false);
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		tonePanel.add(onToneRadio, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		tonePanel.add(onToneLabel, constraints);
		offToneLabel = new ErrorLabel("OFF (Low Band)", 2);
		offToneLabel.addMouseListener(mouseListener);
		offToneRadio = new JRadioButton();
		offToneRadio.setOpaque(false);
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		tonePanel.add(offToneRadio, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		tonePanel.add(offToneLabel, constraints);
		group = new ButtonGroup();
		group.add(autoToneRadio);
		group.add(onToneRadio);
		group.add(offToneRadio);
		masterToneBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Tone 22 KHz of Master");
		masterTonePanel = new JPanel(new GridLayout(3, 1));
		masterTonePanel.setOpaque(false);
		masterTonePanel.setBorder(masterToneBorder);
		masterAutoToneLabel = new ErrorLabel(" Automatic (High / Low Band)");
		masterTonePanel.add(masterAutoToneLabel);
		masterOnToneLabel = new ErrorLabel(" ON (High Band)");
		masterTonePanel.add(masterOnToneLabel);
		masterOffToneLabel = new ErrorLabel(" OFF (Low Band)");
		masterTonePanel.add(masterOffToneLabel);

		okButton = new JButton("OK");
		okButton.addActionListener(actionListener);
		defaultButton = new JButton("Default Settings");
		defaultButton.addActionListener(actionListener);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(actionListener);
		buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		// Style 1 gives each button a fixed 130 by 25 preferred size in a GridBagLayout; every
		// other style puts the three buttons in one row of equal GridLayout cells.
		switch (ThemeManager.getInstance().getStyle()) {
		case 1:
			okButton.setPreferredSize(new Dimension(130, 25));
			defaultButton.setPreferredSize(new Dimension(130, 25));
			cancelButton.setPreferredSize(new Dimension(130, 25));
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.add(okButton, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
			buttonPanel.add(defaultButton, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			buttonPanel.add(cancelButton, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			break;
		default:
			buttonPanel.setLayout(new GridLayout(1, 3));
			buttonPanel.add(okButton);
			buttonPanel.add(defaultButton);
			buttonPanel.add(cancelButton);
			break;
		}

		// The read-only panels start hidden; onDishGroupChanged shows them and setEnabledState
		// with any mode other than 11 hides them again.
		masterFrequenciesPanel.setVisible(false);
		masterPowerPanel.setVisible(false);
		masterTonePanel.setVisible(false);

		// Each editable panel and its read-only twin get identical constraints, so both sit in the
		// same cell and GridBagLayout lays out only the visible one.
		getContentPane().add(modePanel, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 2, 10), 0, 0));
		getContentPane().add(frequenciesPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 2, 10), 0, 0));
		getContentPane().add(masterFrequenciesPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 2, 10), 0, 0));
		getContentPane().add(powerPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 2, 2), 0, 0));
		getContentPane().add(masterPowerPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 2, 2), 0, 0));
		getContentPane().add(tonePanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 10), 0, 0));
		getContentPane().add(masterTonePanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 10), 0, 0));
		getContentPane().add(buttonPanel, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 2, 10), 0, 0));
		// The entry order in lnbTypeCombo must match the indices 0 to 7 used by loadSettings and
		// onLnbTypeChanged.
		initLnbTypes();
		loadDishGroups();
		try {
			checkedIcon = new ImageIcon(UiConstants.class.getResource("images/checkedRadio.png"));
			uncheckedIcon = new ImageIcon(UiConstants.class.getResource("images/uncheckedRadio.png"));
		} catch (Exception e) {
		}
	}

	/**
	 * With no current device it shows an error, calls MainFrame2.checkLicence and hides without
	 * setting result, so getResult stays 0. If validateInput passes, result becomes 100 and the
	 * dialog hides; otherwise a warning appears and the dialog stays open with the failing fields
	 * marked.
	 */
	private void onOk() {
		if (DeviceManager.getInstance().getCurrentDevice() == null) {
			JOptionPane.showOptionDialog(this, "There isn't any device configured.", "LNB Configuration", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			DeviceManager.getInstance();
			MainFrame2.checkLicence();
			setVisible(false);
			return;
		}
		if (validateInput()) {
			result = 100;
			setVisible(false);
			return;
		}
		JOptionPane.showOptionDialog(this, "There are some invalid values (in red).", "Checking Data", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
	}

	/**
	 * The dialog hides in both branches, but result becomes 200 only when a current device exists.
	 */
	private void onDefault() {
		if (DeviceManager.getInstance().getCurrentDevice() == null) {
			JOptionPane.showOptionDialog(this, "There isn't any device configured.", "LNB Configuration", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			DeviceManager.getInstance();
			MainFrame2.checkLicence();
		} else {
			result = 200;
		}
		setVisible(false);
	}

	/**
	 * Leaves the widgets untouched; callers tell this case apart only by result 300.
	 */
	private void onCancel() {
		result = 300;
		setVisible(false);
	}

	/**
	 * Copies lnb into the editable widgets, and loads nothing when there is no current device.
	 * Several steps work through listeners: clicking masterRadio runs setMaster, clicking
	 * slaveRadio runs setSlave, and setting the LNB type index runs onLnbTypeChanged.
	 */
	private void loadSettings() {
		AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
		if (device == null) {
			return;
		}
		// When the device's service is in a cluster, OK and Default are hidden, leaving Cancel as
		// the only button that sets a result.
		if (device.getNetworkSettings() != null) {
			RoutingTable table = DeviceManager.getInstance().findServiceByKey(DeviceManager.getInstance().getCurrentDevice().getNetworkSettings());
			if (DeviceManager.getInstance().isServiceInCluster(table)) {
				okButton.setVisible(false);
				defaultButton.setVisible(false);
			}
		}
		// Device type 32 is held in master mode: Slave is disabled and the dish group cleared and
		// disabled. The click runs setMaster, which also shows the disconnection warning if lnb
		// has a host.
		if (device.getDeviceType() == 32) {
			masterRadio.doClick();
			slaveRadio.setEnabled(false);
			dishGroupCombo.setSelectedItem(null);
			dishGroupCombo.setEnabled(false);
		} else {
			if (lnb.isUnspecifiedHost()) {
				masterRadio.doClick();
				dishGroupCombo.setSelectedItem(null);
			} else {
				// In slave mode the link's host is selected; if the combo lacks that string, the
				// selection is null or different, so the host is appended and selected. For
				// example, a list of two other hosts with lnb naming a third ends with three
				// entries and the third selected.
				String host = lnb.getHost();
				slaveRadio.doClick();
				dishGroupCombo.setSelectedItem(host);
				if (dishGroupCombo.getSelectedItem() == null || !((String) dishGroupCombo.getSelectedItem()).equals(host)) {
					dishGroupCombo.addItem(host);
					dishGroupCombo.setSelectedItem(host);
				}
			}
		}
		// A nonzero loFrequency marks a two-band link. The triple 9750000, 10600000, 11600000
		// selects index 0, whose listener writes those same values back; any other triple selects
		// index 7 and copies lo, low and high into the low, high and switch fields, after the
		// index change because the listener clears the fields first.
		if (lnb.getLoFrequency() != 0) {
			if ((lnb.getLoFrequency() == 9750000) && (lnb.getLowFrequency() == 10600000) && (lnb.getHighFrequency() == 11600000)) {
				lnbTypeCombo.setSelectedIndex(0);
			} else {
				lnbTypeCombo.setSelectedIndex(7);
				twoBandsRadio.doClick();
				lowFrequencyField.setText(Integer.toString(lnb.getLoFrequency()));
				highFrequencyField.setText(Integer.toString(lnb.getLowFrequency()));
				switchFrequencyField.setText(Integer.toString(lnb.getHighFrequency()));
			}
		} else {
			// With loFrequency 0 the link is single-band and lowFrequency alone picks the preset:
			// 10750000 selects index 4, whose listener writes 10750000 into the frequency field. A
			// value with no preset, such as 12000000, selects index 7, clicks Single Band and
			// writes the value itself.
			int frequency = lnb.getLowFrequency();
			if (frequency == 10000000) {
				lnbTypeCombo.setSelectedIndex(1);
			} else if (frequency == 9750000) {
				lnbTypeCombo.setSelectedIndex(2);
			} else if (frequency == 10000000) {
				lnbTypeCombo.setSelectedIndex(3);
			} else if (frequency == 10750000) {
				lnbTypeCombo.setSelectedIndex(4);
			} else if (frequency == 11000000) {
				lnbTypeCombo.setSelectedIndex(5);
			} else if (frequency == 5150000) {
				lnbTypeCombo.setSelectedIndex(6);
			} else {
				lnbTypeCombo.setSelectedIndex(7);
				singleBandRadio.doClick();
				frequencyField.setText(Integer.toString(lnb.getLowFrequency()));
			}
		}
		// Power and tone are set after the master click because setMaster resets both to
		// Automatic; a code outside the listed cases leaves that earlier selection in place.
		switch (lnb.getPolarization()) {
		case 0x00:
			offPowerRadio.setSelected(true);
			break;
		case 0x01:
			horizPowerRadio.setSelected(true);
			break;
		case 0x02:
			vertPowerRadio.setSelected(true);
			break;
		case 0x03:
			autoPowerRadio.setSelected(true);
			break;
		}
		switch (lnb.getToneBurst()) {
		case 0:
			offToneRadio.setSelected(true);
			break;
		case 1:
			onToneRadio.setSelected(true);
			break;
		case 2:
			autoToneRadio.setSelected(true);
			break;
		}
	}

	/**
	 * Mirrors masterLnb into the read-only panels using the checked and unchecked icons. With no
	 * master link it disables the band radios and the three two-band fields and returns, leaving
	 * the LNB type combo and the single frequency field as they were.
	 */
	private void loadMasterSettings() {
		if (masterLnb == null) {
			singleBandLabel.setEnabled(false);
			singleBandRadio.setEnabled(false);
			twoBandsLabel.setEnabled(false);
			twoBandsRadio.setEnabled(false);
			lowFrequencyLabel.setEnabled(false);
			highFrequencyLabel.setEnabled(false);
			switchFrequencyLabel.setEnabled(false);
			lowFrequencyField.setEnabled(false);
			highFrequencyField.setEnabled(false);
			switchFrequencyField.setEnabled(false);
			return;
		}
		// Same two-band test as loadSettings: the known triple is named as the universal type, and
		// any other triple is shown as User Defined with lo, low and high in the low, high and
		// switch fields.
		if (masterLnb.getLoFrequency() != 0) {
			masterSingleBandLabel.setIcon(uncheckedIcon);
			masterTwoBandsLabel.setIcon(checkedIcon);
			if ((masterLnb.getLoFrequency() == 9750000) && (masterLnb.getLowFrequency() == 10600000) && (masterLnb.getHighFrequency() == 11600000)) {
				masterLnbTypeField.setText("Universal LNB (10.7-11.8 GHz and 11.6-12.7 GHz)");
				masterLowFrequencyField.setText(Integer.toString(9750000));
				masterHighFrequencyField.setText(Integer.toString(10600000));
				masterSwitchFrequencyField.setText(Integer.toString(11600000));
			} else {
				masterLnbTypeField.setText("User Defined");
				masterLowFrequencyField.setText(Integer.toString(masterLnb.getLoFrequency()));
				masterHighFrequencyField.setText(Integer.toString(masterLnb.getLowFrequency()));
				masterSwitchFrequencyField.setText(Integer.toString(masterLnb.getHighFrequency()));
			}
		} else {
			// For a single-band master the frequency is always shown, and the type text names the
			// preset whose value equals lowFrequency, or User Defined when none does.
			masterSingleBandLabel.setIcon(checkedIcon);
			masterTwoBandsLabel.setIcon(uncheckedIcon);
			int frequency = masterLnb.getLowFrequency();
			masterFrequencyField.setText(Integer.toString(frequency));
			if (frequency == 10000000)
				masterLnbTypeField.setText("Standard LNB (Marconi Switching LNB)");
			else if (frequency == 9750000)
				masterLnbTypeField.setText("Enhanced LNB (10.7 - 11.7 GHz)");
			else if (frequency == 10000000)
				masterLnbTypeField.setText("Old Standard FSS LNB (10.9 - 11.7 GHz)");
			else if (frequency == 10750000)
				masterLnbTypeField.setText("DBS LNB (11.7 - 12.5 GHz)");
			else if (frequency == 11000000)
				masterLnbTypeField.setText("Telecom LNB (11.95 - 12.75 GHz)");
			else if (frequency == 5150000)
				masterLnbTypeField.setText("C Band LNB");
			else {
				masterLnbTypeField.setText("User Defined");
				// This acts on the editable Single Band radio, not the read-only panel: it is
				// clicked unless Two Bands is already selected, which runs setBandMode with
				// bandSingle.
				if (!twoBandsRadio.isSelected())
					singleBandRadio.doClick();
			}
		}
		// Each case gives exactly one label the checked icon; a code outside 0 to 3 sets no icons
		// here.
		switch (masterLnb.getPolarization()) {
		case 0x00:
			masterAutoPowerLabel.setIcon(uncheckedIcon);
			masterVertPowerLabel.setIcon(uncheckedIcon);
			masterHorizPowerLabel.setIcon(uncheckedIcon);
			masterOffPowerLabel.setIcon(checkedIcon);
			break;
		case 0x01:
			masterAutoPowerLabel.setIcon(uncheckedIcon);
			masterVertPowerLabel.setIcon(uncheckedIcon);
			masterHorizPowerLabel.setIcon(checkedIcon);
			masterOffPowerLabel.setIcon(uncheckedIcon);
			break;
		case 0x02:
			masterAutoPowerLabel.setIcon(uncheckedIcon);
			masterVertPowerLabel.setIcon(checkedIcon);
			masterHorizPowerLabel.setIcon(uncheckedIcon);
			masterOffPowerLabel.setIcon(uncheckedIcon);
			break;
		case 0x03:
			masterAutoPowerLabel.setIcon(checkedIcon);
			masterVertPowerLabel.setIcon(uncheckedIcon);
			masterHorizPowerLabel.setIcon(uncheckedIcon);
			masterOffPowerLabel.setIcon(uncheckedIcon);
			break;
		}
		// Same pattern for the tone labels; a code outside 0 to 2 sets no icons.
		switch (masterLnb.getToneBurst()) {
		case 0:
			masterAutoToneLabel.setIcon(uncheckedIcon);
			masterOnToneLabel.setIcon(uncheckedIcon);
			masterOffToneLabel.setIcon(checkedIcon);
			break;
		case 1:
			masterAutoToneLabel.setIcon(uncheckedIcon);
			masterOnToneLabel.setIcon(checkedIcon);
			masterOffToneLabel.setIcon(uncheckedIcon);
			break;
		case 2:
			masterAutoToneLabel.setIcon(checkedIcon);
			masterOnToneLabel.setIcon(uncheckedIcon);
			masterOffToneLabel.setIcon(uncheckedIcon);
			break;
		}
	}

	/**
	 * Checks only what the current mode uses, marks each failing label or border red and resets
	 * each passing one, so repeated OK clicks refresh the marks. Every check runs even after an
	 * earlier failure, so all bad fields are marked at once, and true is returned only when all of
	 * them pass.
	 */
	private boolean validateInput() {
		boolean out = true;
		String value = "";
		if (masterRadio.isSelected()) {
			if (singleBandRadio.isSelected()) {
				frequenciesBorder.setTitleColor(Color.black);
				value = frequencyField.getText();
				if (value.equals("")) {
					frequencyLabel.setError(true);
					out = false;
				} else {
					// A field passes when Integer.parseInt accepts its text: "10600000" and "-5"
					// pass, while "10.6", text with a leading space, and "3000000000", which is
					// above the int range, fail.
					try {
						Integer.parseInt(value);
						frequencyLabel.setError(false);
					} catch (Exception e) {
						frequencyLabel.setError(true);
						out = false;
					}
				}
			} else if (twoBandsRadio.isSelected()) {
				// All three two-band fields are checked independently, so any combination of them
				// can be marked.
				frequenciesBorder.setTitleColor(Color.black);
				value = highFrequencyField.getText();
				if (value.equals("")) {
					highFrequencyLabel.setError(true);
					out = false;
				} else {
					try {
						Integer.parseInt(value);
						highFrequencyLabel.setError(false);
					} catch (Exception e) {
						highFrequencyLabel.setError(true);
						out = false;
					}
				}
				value = lowFrequencyField.getText();
				if (value.equals("")) {
					lowFrequencyLabel.setError(true);
					out = false;
				} else {
					try {
						Integer.parseInt(value);
						lowFrequencyLabel.setError(false);
					} catch (Exception e) {
						lowFrequencyLabel.setError(true);
						out = false;
					}
				}
				value = switchFrequencyField.getText();
				if (value.equals("")) {
					switchFrequencyLabel.setError(true);
					out = false;
				} else {
					try {
						Integer.parseInt(value);
						switchFrequencyLabel.setError(false);
					} catch (Exception e) {
						switchFrequencyLabel.setError(true);
						out = false;
					}
				}
			} else {
				// Neither band radio is selected, for instance with User Defined chosen before any
				// band was picked, so the whole Frequencies title turns red.
				frequenciesBorder.setTitleColor(Color.red);
				out = false;
			}
			if (!(autoPowerRadio.isSelected() || horizPowerRadio.isSelected() || vertPowerRadio.isSelected() || offPowerRadio.isSelected())) {
				powerBorder.setTitleColor(Color.red);
				out = false;
			} else
				powerBorder.setTitleColor(Color.black);
			if (!(autoToneRadio.isSelected() || onToneRadio.isSelected() || offToneRadio.isSelected())) {
				toneBorder.setTitleColor(Color.red);
				out = false;
			} else
				toneBorder.setTitleColor(Color.black);
		} else if (slaveRadio.isSelected()) {
			// Slave mode needs only a selected host; the frequency, power and tone widgets are not
			// checked because getLnbSettings ignores them in this mode.
			value = (String) dishGroupCombo.getSelectedItem();
			if (value == null) {
				dishGroupLabel.setError(true);
				out = false;
			} else
				dishGroupLabel.setError(false);
		} else {
			// Neither Master nor Slave is selected, so the user is told to choose one and the
			// check fails.
			JOptionPane.showOptionDialog(this, "Please, select one of : Master or Slave", "LNB Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			out = false;
		}
		return out;
	}

	/**
	 * The warning appears whenever lnb has a host, including the forced master case in
	 * loadSettings. setEnabledState must come before onLnbTypeChanged: it enables all four
	 * frequency fields, and the type handler then narrows them to the current band and refills the
	 * preset values. Power and tone are reset to Automatic, discarding earlier choices.
	 */
	private void setMaster() {
		if (!lnb.isUnspecifiedHost())
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Ensure the antenna cable of THIS SLAVE device is disconnected before setting it as MASTER, otherwise the tuner/LNB may result damaged !!", "LNB Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		setEnabledState(10);
		setSlaveEnabled(false);
		onLnbTypeChanged();
		autoPowerRadio.doClick();
		autoToneRadio.doClick();
	}

	/**
	 * Greys out the master settings and enables the dish group combo; it leaves the visible panels
	 * alone, since onDishGroupChanged decides which set shows.
	 */
	private void setSlave() {
		setEnabledState(11);
		setSlaveEnabled(true);
	}

	/**
	 * Called from the action listener when the Single Band radio fires, including through doClick.
	 */
	public final void selectSingleBand() {
		setBandMode(bandSingle);
	}

	/**
	 * Called from the action listener when the Two Bands radio fires, including through doClick.
	 */
	public final void selectTwoBands() {
		setBandMode(bandTwo);
	}

	/**
	 * Disabling also clears the selection; the resulting combo event reaches onDishGroupChanged,
	 * which returns on a null item.
	 */
	private void setSlaveEnabled(boolean enabled) {
		dishGroupCombo.setEnabled(enabled);
		if (!enabled) {
			dishGroupCombo.setSelectedItem(null);
			dishGroupLabel.setForeground(Color.gray);
		} else
			dishGroupLabel.setError(false);
	}

	/**
	 * For bandTwo, oneBand is false and twoBand true: the frequency label turns grey and its field
	 * is disabled, while the three two-band labels turn white and their fields are enabled.
	 * Neither the radios nor the fields' text change.
	 */
	private void setBandMode(int mode) {
		boolean oneBand = false, twoBand = false;
		if ((mode == bandSingle) || (mode == bandBoth))
			oneBand = true;
		if ((mode == bandTwo) || (mode == bandBoth))
			twoBand = true;
		if (oneBand)
			frequencyLabel.setError(false);
		else
			frequencyLabel.setForeground(Color.gray);
		frequencyField.setEnabled(oneBand);
		Color conditionColor = Color.white;
		if (!twoBand)
			conditionColor = Color.gray;
		lowFrequencyLabel.setForeground(conditionColor);
		lowFrequencyField.setEnabled(twoBand);
		highFrequencyLabel.setForeground(conditionColor);
		highFrequencyField.setEnabled(twoBand);
		switchFrequencyLabel.setForeground(conditionColor);
		switchFrequencyField.setEnabled(twoBand);
	}

	/**
	 * Runs first in onLnbTypeChanged, so switching to a preset never leaves values from the
	 * previous type in fields the new preset does not fill.
	 */
	private void clearFrequencies() {
		frequencyField.setText("");
		lowFrequencyField.setText("");
		highFrequencyField.setText("");
		switchFrequencyField.setText("");
	}

	/**
	 * Fills the dish group combo with the host address strings of DvbsDevice entries, skipping
	 * those with a non-null address3 and the current device itself. These strings are compared
	 * with lnb.getHost(). With no current device the combo stays empty.
	 */
	private void loadDishGroups() {
		AbstractDevice currentDevice = DeviceManager.getInstance().getCurrentDevice();
		if (currentDevice == null)
			return;
		InetAddress current = currentDevice.getAddress();
		AbstractDevice item = null;
		for (Enumeration en = DeviceManager.getInstance().getDevices().elements(); en.hasMoreElements();) {
			item = (AbstractDevice) en.nextElement();
			if (item instanceof DvbsDevice) {
				DvbsDevice device = (DvbsDevice) item;
				if (device.getAddress3() != null)
					continue;
				if (!device.getAddress().equals(current))
					dishGroupCombo.addItem(device.getAddress().getHostAddress());
			}
		}
	}

	/**
	 * Index 7, User Defined, is the only entry that lets the user pick the band; indices 0 to 6
	 * are presets.
	 */
	private void initLnbTypes() {
		lnbTypeCombo.addItem("Universal LNB (10.7-11.8 GHz and 11.6-12.7 GHz)");
		lnbTypeCombo.addItem("Standard LNB (Marconi Switching LNB)");
		lnbTypeCombo.addItem("Enhanced LNB (10.7 - 11.7 GHz)");
		lnbTypeCombo.addItem("Old Standard FSS LNB (10.9 - 11.7 GHz)");
		lnbTypeCombo.addItem("DBS LNB (11.7 - 12.5 GHz)");
		lnbTypeCombo.addItem("Telecom LNB (11.95 - 12.75 GHz)");
		lnbTypeCombo.addItem("C Band LNB");
		lnbTypeCombo.addItem("User Defined");
	}

	/**
	 * Picking the same host as lnb shows the master's read-only panels in place of the editable
	 * ones; any other host brings the editable panels back but greys them through setEnabledState
	 * with mode 11. A null selection, as after setSlaveEnabled(false), changes nothing.
	 */
	private void onDishGroupChanged() {
		if (masterLnb == null)
			return;
		String selected = (String) dishGroupCombo.getSelectedItem();
		if (selected == null)
			return;
		if (selected.equals(lnb.getHost())) {
			masterFrequenciesPanel.setVisible(true);
			masterPowerPanel.setVisible(true);
			masterTonePanel.setVisible(true);
			frequenciesPanel.setVisible(false);
			powerPanel.setVisible(false);
			tonePanel.setVisible(false);
		} else {
			masterFrequenciesPanel.setVisible(false);
			masterPowerPanel.setVisible(false);
			masterTonePanel.setVisible(false);
			frequenciesPanel.setVisible(true);
			powerPanel.setVisible(true);
			tonePanel.setVisible(true);
			setEnabledState(11);
		}
	}

	/**
	 * Indices 0 to 6 lock the band radios to the preset's band and write fixed frequencies, for
	 * example index 2 enables only Single Band, clicks it and writes 9750000. The preset fields
	 * stay enabled and editable after the click. Index 7 enables both band radios and keeps the
	 * current band, or enables all four fields with bandBoth when neither is selected; the fields
	 * stay empty after clearFrequencies.
	 */
	private void onLnbTypeChanged() {
		clearFrequencies();
		switch (lnbTypeCombo.getSelectedIndex()) {
		case 0:
			twoBandsLabel.setEnabled(true);
			twoBandsRadio.setEnabled(true);
			singleBandLabel.setEnabled(false);
			singleBandRadio.setEnabled(false);
			// The click fires the radio's listener, so setBandMode with bandTwo enables the three
			// two-band fields and disables the single frequency field.
			twoBandsRadio.doClick();
			lowFrequencyField.setText(Integer.toString(9750000));
			highFrequencyField.setText(Integer.toString(10600000));
			switchFrequencyField.setText(Integer.toString(11600000));
			break;
		case 1:
			singleBandLabel.setEnabled(true);
			singleBandRadio.setEnabled(true);
			twoBandsLabel.setEnabled(false);
			twoBandsRadio.setEnabled(false);
			singleBandRadio.doClick();
			frequencyField.setText(Integer.toString(10000000));
			break;
		case 2:
			singleBandLabel.setEnabled(true);
			singleBandRadio.setEnabled(true);
			twoBandsLabel.setEnabled(false);
			twoBandsRadio.setEnabled(false);
			singleBandRadio.doClick();
			frequencyField.setText(Integer.toString(9750000));
			break;
		case 3:
			singleBandLabel.setEnabled(true);
			singleBandRadio.setEnabled(true);
			twoBandsLabel.setEnabled(false);
			twoBandsRadio.setEnabled(false);
			singleBandRadio.doClick();
			frequencyField.setText(Integer.toString(10000000));
			break;
		case 4:
			singleBandLabel.setEnabled(true);
			singleBandRadio.setEnabled(true);
			twoBandsLabel.setEnabled(false);
			twoBandsRadio.setEnabled(false);
			singleBandRadio.doClick();
			frequencyField.setText(Integer.toString(10750000));
			break;
		case 5:
			singleBandLabel.setEnabled(true);
			singleBandRadio.setEnabled(true);
			twoBandsLabel.setEnabled(false);
			twoBandsRadio.setEnabled(false);
			singleBandRadio.doClick();
			frequencyField.setText(Integer.toString(11000000));
			break;
		case 6:
			singleBandLabel.setEnabled(true);
			singleBandRadio.setEnabled(true);
			twoBandsLabel.setEnabled(false);
			twoBandsRadio.setEnabled(false);
			singleBandRadio.doClick();
			frequencyField.setText(Integer.toString(5150000));
			break;
		case 7:
			singleBandLabel.setEnabled(true);
			singleBandRadio.setEnabled(true);
			twoBandsLabel.setEnabled(true);
			twoBandsRadio.setEnabled(true);
			// The band radios' selection survives the earlier presets, so a user switching to User
			// Defined keeps the last band and just gains the other radio.
			if (singleBandRadio.isSelected()) {
				setBandMode(bandSingle);
			} else if (twoBandsRadio.isSelected()) {
				setBandMode(bandTwo);
			} else
				setBandMode(bandBoth);
			break;
		}
	}

	// Mode 11 (slave) greys out and disables the editable settings; any other
	// mode shows and enables them
	private void setEnabledState(int mode) {
		// Mode 10 comes from setMaster. Any non-slave mode also swaps the editable panels back in,
		// undoing onDishGroupChanged. Neither branch touches the dish group combo or the Master
		// and Slave radios.
		Color conditionColor = Color.white;
		boolean conditional = true;
		if (mode == 11) {
			conditionColor = Color.gray;
			conditional = false;
		} else {
			masterFrequenciesPanel.setVisible(false);
			masterPowerPanel.setVisible(false);
			masterTonePanel.setVisible(false);
			frequenciesPanel.setVisible(true);
			powerPanel.setVisible(true);
			tonePanel.setVisible(true);
		}
		lnbTypeLabel.setForeground(conditionColor);
		lnbTypeCombo.setEnabled(conditional);
		singleBandLabel.setEnabled(conditional);
		singleBandRadio.setEnabled(conditional);
		frequencyLabel.setForeground(conditionColor);
		frequencyField.setEnabled(conditional);
		twoBandsLabel.setEnabled(conditional);
		twoBandsRadio.setEnabled(conditional);
		lowFrequencyLabel.setForeground(conditionColor);
		highFrequencyLabel.setForeground(conditionColor);
		switchFrequencyLabel.setForeground(conditionColor);
		lowFrequencyField.setEnabled(conditional);
		highFrequencyField.setEnabled(conditional);
		switchFrequencyField.setEnabled(conditional);
		autoPowerLabel.setEnabled(conditional);
		vertPowerLabel.setEnabled(conditional);
		horizPowerLabel.setEnabled(conditional);
		offPowerLabel.setEnabled(conditional);
		autoPowerRadio.setEnabled(conditional);
		vertPowerRadio.setEnabled(conditional);
		horizPowerRadio.setEnabled(conditional);
		offPowerRadio.setEnabled(conditional);
		autoToneLabel.setEnabled(conditional);
		onToneLabel.setEnabled(conditional);
		offToneLabel.setEnabled(conditional);
		autoToneRadio.setEnabled(conditional);
		onToneRadio.setEnabled(conditional);
		offToneRadio.setEnabled(conditional);
	}

	/**
	 * Builds a new link from the widgets; call it only after result 100, since parseInt throws
	 * NumberFormatException on any text validateInput would reject. A single-band master gets lo
	 * and high set to 0 and low from the field, which is how loadSettings recognises single band;
	 * any other master case maps the low, high and switch fields to lo, low and high.
	 */
	public final SatelliteLink getLnbSettings() {
		SatelliteLink info = new SatelliteLink();
		if (masterRadio.isSelected()) {
			if (singleBandRadio.isSelected()) {
				info.setLoFrequency(0);
				info.setHighFrequency(0);
				info.setLowFrequency(Integer.parseInt(frequencyField.getText()));
			} else {
				info.setLoFrequency(Integer.parseInt(lowFrequencyField.getText()));
				info.setLowFrequency(Integer.parseInt(highFrequencyField.getText()));
				info.setHighFrequency(Integer.parseInt(switchFrequencyField.getText()));
			}
			// Mirror of the power switch in loadSettings; with no power radio selected the chain
			// falls through to 0x00.
			if (autoPowerRadio.isSelected())
				info.setPolarization((byte) 0x03);
			else if (vertPowerRadio.isSelected())
				info.setPolarization((byte) 0x02);
			else if (horizPowerRadio.isSelected())
				info.setPolarization((byte) 0x01);
			else
				info.setPolarization((byte) 0x00);
			// Mirror of the tone switch in loadSettings; with no tone radio selected the chain
			// falls through to 0x00.
			if (autoToneRadio.isSelected())
				info.setToneBurst((byte) 0x02);
			else if (onToneRadio.isSelected())
				info.setToneBurst((byte) 0x01);
			else
				info.setToneBurst((byte) 0x00);
		} else
			info.setHost((String) dishGroupCombo.getSelectedItem());
		// A slave result carries only the host string; its frequencies, power and tone are
		// whatever a new SatelliteLink holds.
		return info;
	}

	/**
	 * Stays 0 until a button handler sets a code, so it is still 0 when onOk finds no current
	 * device or the dialog is closed without a button.
	 */
	public final int getResult() {
		return (result);
	}
}

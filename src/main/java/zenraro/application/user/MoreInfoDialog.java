/*
 * Builds and fills a modal dialog that shows one device's firmware version and date, connection
 * address, tuning parameters, CAM slot states and signal readings. The constructor calls
 * buildLayout first and populateFields second. buildLayout creates the optional panels only when
 * the device's type and data call for them. populateFields then writes into the components that
 * buildLayout created, so the two methods must use matching conditions. The panels are stacked in
 * one column of the content pane's GridBagLayout, with a running row counter that skips the panels
 * that are not shown.
 */
package zenraro.application.user;

import zenraro.satdata.Broadcaster;
import zenraro.satdata.TuningParams;

import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.FirmwareDeviceBase;
import com.cytaria.polarplusmanager.dao.TunableService;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.MeterPanel;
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
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Informs the user about the device
 */
public final class MoreInfoDialog extends JDialog {

    /**
     * Every component is created in buildLayout. The firmware and connection components always
     * exist. Tuning components exist only when the device has tuning data, and each type-specific
     * row exists only for its device type. Slot labels exist only when the device has firmware,
     * signal components only when it has a tuner, and snr components only when the tuner bandwidth
     * is above -1.0. In every other case these fields stay null.
     */
    private JPanel firmwarePanel;
    private ErrorLabel versionLabel;
    private JTextField versionField;
    private ErrorLabel dateLabel;
    private JTextField dateField;
    private JPanel connectionPanel;
    private ErrorLabel ipLabel;
    private JTextField ipField;
    private JPanel tuningPanel;
    private ErrorLabel tuningLabel;
    private JTextField tuningValueField;
    private JPanel slotPanel;
    private ErrorLabel frequencyLabel;
    private JTextField frequencyField;
    private JPanel signalPanel;
    private ErrorLabel standardLabel;
    private JTextField standardField;
    private JPanel buttonPanel;
    private ErrorLabel polarizationLabel;
    private JTextField polarizationField;
    private ErrorLabel symbolRateLabel;
    private JTextField symbolRateField;
    private ErrorLabel modulationLabel;
    private JTextField modulationField;
    private ErrorLabel bandwidthLabel;
    private JTextField bandwidthField;
    private ErrorLabel slotALabel;
    private JTextField snrField;
    private ErrorLabel slotBLabel;
    private JTextField berField;
    private ErrorLabel snrLabel;
    private ErrorLabel berLabel;
    private ErrorLabel powerLabel;
    private MeterPanel signalMeter;
    private JButton okButton;

    
    /**
     * Constructor
     * 
     * @param deviceNetwork
     */
    public MoreInfoDialog(AbstractDevice deviceNetwork) {

        // The owner is the application's main frame and the modal flag is true, so once the dialog
        // is made visible it blocks input to that frame.
        super(PolarPlusManagerApplication.getInstance().getFrame(), true);

        // If building or filling the dialog throws, the stack trace is printed and the constructor
        // still returns the partly built dialog.
        try {
            buildLayout(deviceNetwork);
            // This must follow buildLayout, because populateFields only sets text on fields that
            // buildLayout has already created.
            populateFields(deviceNetwork);
    
            setSize(500, 250);
    
            // Places the dialog one third of the way into the free screen space on each axis. For
            // example, on a 1920x1080 screen with a 500x250 dialog, x = (1920-500)/3 = 473 and y =
            // (1080-250)/3 = 276.
            setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 3,
                    (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 3);
    
            // pack resizes the dialog to its components' preferred sizes, replacing the 500x250
            // size. The location computed above from the earlier size is kept.
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * creates new window elements and assembles the dialog window
     */
    private void buildLayout(AbstractDevice deviceNetwork) {

        // The title is the localized prefix followed directly by the device's display name, with
        // no separator added here.
        setTitle(ThemeManager.getInstance().getBundle().getString("MoreInfoAbout") + deviceNetwork.getDisplayName());

        // Every sub-panel below is set non-opaque so that this painted content pane shows through
        // behind it.
        setContentPane(new PaintedPanel());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());

        // firmware panel
        firmwarePanel = new JPanel(new GridBagLayout());
        // The firmware panel is always built and always added at the top. It holds two
        // label-and-field rows, for version and date.
        firmwarePanel.setOpaque(false);
        firmwarePanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                new Color(148, 145, 140)), ThemeManager.getInstance().getBundle().getString("FirmwareInformation")));
        versionLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Version"), SwingConstants.LEFT);
        firmwarePanel.add(versionLabel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 5, 0), 0, 0));

        versionField = new JTextField();
        versionField.setEditable(false);
        firmwarePanel.add(versionField,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 5, 0), 0, 0));

        dateLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Date"), SwingConstants.LEFT);
        firmwarePanel.add(dateLabel,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 5, 0), 0, 0));

        dateField = new JTextField();
        dateField.setEditable(false);
        firmwarePanel.add(dateField,
                new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 5, 0), 0, 0));

        // connection panel
        connectionPanel = new JPanel(new GridBagLayout());
        // The connection panel is always built. It is added to the dialog only when the device
        // reports an IP address, which is the same test populateFields uses before writing
        // ipField.
        connectionPanel.setOpaque(false);
        connectionPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145,
                140)), ThemeManager.getInstance().getBundle().getString("ClientConnectionInformation")));

        ipLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("IPAddressConnected"), SwingConstants.LEFT);
        connectionPanel.add(ipLabel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(5, 0, 5, 0), 0, 0));

        ipField = new JTextField();
        ipField.setEditable(false);
        ipField.setPreferredSize(new Dimension(200, 20));
        connectionPanel.add(ipField,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 5, 0), 0, 0));

        // tuning panel
        SatelliteTuning tuning = null;
        ChannelSettings tuner = null;

        // Resolves the same objects populateFields resolves later. hasSlots follows hasFirmware.
        // tuner and tuning are set only when the device is both a FirmwareDeviceBase and a
        // TunableService; otherwise they stay null and the tuning and signal panels are skipped.
        boolean hasSlots = false;
        if (deviceNetwork instanceof FirmwareDeviceBase) {
            final FirmwareDeviceBase stb = (FirmwareDeviceBase) deviceNetwork;
            hasSlots = stb.hasFirmware();
            if (deviceNetwork instanceof TunableService) {
                final TunableService rx = (TunableService) deviceNetwork;
                tuner = rx.getTuner();
                tuning = rx.getReceiver().getTuning();
            }
        }

        // Rows 0 and 1 are common to every device type: a caption label whose text is chosen per
        // type in the switch below, and the frequency. The rows added from row 2 onward depend on
        // the device type.
        if (tuning != null) {
            tuningPanel = new JPanel(new GridBagLayout());
            tuningPanel.setOpaque(false);
            tuningPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145,
                    140)), ThemeManager.getInstance().getBundle().getString("TuningInformation")));

            tuningLabel = new ErrorLabel();
            tuningLabel.setHorizontalAlignment(SwingConstants.LEFT);
            tuningPanel.add(tuningLabel,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            new Insets(5, 0, 5, 0), 0, 0));

            tuningValueField = new JTextField();
            tuningValueField.setEditable(false);
            tuningValueField.setPreferredSize(new Dimension(200, 20));
            tuningPanel.add(tuningValueField, new GridBagConstraints(1, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

            frequencyLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("FrequencyKHz"), SwingConstants.LEFT);
            tuningPanel.add(frequencyLabel,
                    new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            new Insets(5, 0, 5, 0), 0, 0));

            frequencyField = new JTextField();
            frequencyField.setEditable(false);
            tuningPanel
                    .add(frequencyField, new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,
                            0, 5, 0), 0, 0));

            // Cable adds modulation and symbol rate at rows 2-3, and terrestrial adds bandwidth at
            // row 2. Case 16 adds standard at row 2 and falls through to the satellite rows.
            // Satellite adds polarization and symbol rate at rows 3-4, leaving row 2 empty when it
            // is reached directly. Any other type gets only rows 0-1, with no caption text.
            switch (deviceNetwork.getDeviceType()) {
            case 3: // cable
                tuningLabel.setText(ThemeManager.getInstance().getBundle().getString("CableOperator"));

                modulationLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Modulation"), SwingConstants.LEFT);
                tuningPanel.add(modulationLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

                modulationField = new JTextField();
                modulationField.setEditable(false);
                tuningPanel.add(modulationField, new GridBagConstraints(1, 2, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
    
                symbolRateLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("SymbolRate"), SwingConstants.LEFT);
                tuningPanel.add(symbolRateLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

                symbolRateField = new JTextField();
                symbolRateField.setEditable(false);
                tuningPanel.add(symbolRateField, new GridBagConstraints(1, 3, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
                break;
            case 1: // terrestrial
                tuningLabel.setText(ThemeManager.getInstance().getBundle().getString("Zone"));

                // This caption is a literal string, unlike the other captions, which come from the
                // theme's resource bundle.
                bandwidthLabel = new ErrorLabel("Bandwidth :", SwingConstants.LEFT);
                tuningPanel.add(bandwidthLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

                bandwidthField = new JTextField();
                bandwidthField.setEditable(false);
                tuningPanel.add(bandwidthField, new GridBagConstraints(1, 2, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
                break;
            case 16:
                standardLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Standard"), SwingConstants.LEFT);
                tuningPanel.add(standardLabel,
                        new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                                GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

                standardField = new JTextField();
                standardField.setEditable(false);
                tuningPanel.add(standardField, new GridBagConstraints(1, 2, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
                // continues with the satellite rows
            case 0: // satellite
                // Case 16 reaches this line through the fall-through, so its caption also reads as
                // the satellite caption.
                tuningLabel.setText(ThemeManager.getInstance().getBundle().getString("Satellite"));

                polarizationLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Polarization"), SwingConstants.LEFT);
                tuningPanel.add(polarizationLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

                polarizationField = new JTextField();
                polarizationField.setEditable(false);
                tuningPanel.add(polarizationField,
                        new GridBagConstraints(1, 3, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

                symbolRateLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("SymbolRate"), SwingConstants.LEFT);
                tuningPanel.add(symbolRateLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

                symbolRateField = new JTextField();
                symbolRateField.setEditable(false);
                tuningPanel.add(symbolRateField, new GridBagConstraints(1, 4, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,
                        0, 5, 0), 0, 0));
                break;
            }
        }

        // slot panel
        if (hasSlots) {
            // Both slot labels start with the not-inserted template formatted with their letter.
            // populateFields replaces a label's text and adds an icon only for a slot that reports
            // an inserted CAM.
            slotPanel = new JPanel(new GridBagLayout());
            slotPanel.setOpaque(false);
            slotPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145,
                    140)), ThemeManager.getInstance().getBundle().getString("SlotInformation")));

            MessageFormat slotTemp = new MessageFormat(ThemeManager.getInstance().getBundle().getString(
                    "SlotCamNotInsertedTemplate"));

            slotALabel = new ErrorLabel(slotTemp.format(new Object[] { "A" }), SwingConstants.LEFT);
            slotALabel.setFont(UiConstants.trebuchetBoldLargeFont);
            slotBLabel = new ErrorLabel(slotTemp.format(new Object[] { "B" }), SwingConstants.LEFT);
            slotBLabel.setFont(UiConstants.trebuchetBoldLargeFont);
            slotPanel
                    .add(slotALabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2,
                            2), 0, 0));
            slotPanel
                    .add(slotBLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2,
                            2), 0, 0));
        }

        // signal panel
        if (tuner != null) {
            // The snr row is added only when the tuner bandwidth is above -1.0, and populateFields
            // uses the same test before writing snrField. The ber and power rows are always
            // present. The power row's value cell is a nested panel holding an icon followed by
            // the level meter.
            signalPanel = new JPanel(new GridBagLayout());
            signalPanel.setOpaque(false);
            signalPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145,
                    140)), ThemeManager.getInstance().getBundle().getString("SignalInformation")));

            if (tuner.getBandwidth() > -1.0) {
                snrLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("SignalNoiseRatio"), SwingConstants.LEFT);
                snrLabel.setPreferredSize(new Dimension(147, 20));
                signalPanel.add(snrLabel,
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

                snrField = new JTextField();
                snrField.setEditable(false);
                snrField.setPreferredSize(new Dimension(200, 20));
                signalPanel.add(snrField,
                        new GridBagConstraints(1, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 1), 0, 0));
            }

            berLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Ber"), SwingConstants.LEFT);
            berLabel.setPreferredSize(new Dimension(147, 20));
            signalPanel.add(berLabel,
                    new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

            berField = new JTextField();
            berField.setEditable(false);
            berField.setPreferredSize(new Dimension(200, 20));
            signalPanel.add(berField,
                    new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 1), 0, 0));

            powerLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Power"), SwingConstants.LEFT);
            powerLabel.setPreferredSize(new Dimension(147, 20));
            signalPanel.add(powerLabel,
                    new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

            JPanel panelTemp = new JPanel(new GridBagLayout());
            panelTemp.setOpaque(false);
            panelTemp.add(new ErrorLabel(new ImageIcon(UiConstants.class
                    .getResource("images/sat.png"))), new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 2), 0, 0));
            signalMeter = new MeterPanel();
            signalMeter.setPreferredSize(new Dimension(250, 20));
            signalMeter.setBackground(Color.GRAY);
            panelTemp.add(signalMeter, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 1), 0, 0));
            signalPanel
                    .add(panelTemp, new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5,
                            0), 0, 0));
        }

        // Hiding and then disposing releases the dialog. The window-close button does the same
        // through DISPOSE_ON_CLOSE.
        okButton = new JButton(ThemeManager.getInstance().getBundle().getString("Ok"));
        okButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                MoreInfoDialog.this.setVisible(false);
                MoreInfoDialog.this.dispose();
            }
        });

        buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);

        // Layout style 1 uses a GridBagLayout with a 130x25 button. Any other style keeps the
        // panel's default FlowLayout with a 400x22 button.
        switch (ThemeManager.getInstance().getLayoutStyle()) {
        case 1:
            buttonPanel.setLayout(new GridBagLayout());
            okButton.setPreferredSize(new Dimension(130, 25));
            buttonPanel.add(okButton,
                    new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
            break;
        default:
            okButton.setPreferredSize(new Dimension(400, 22));
            buttonPanel.add(okButton);
            break;
        }

        // Each panel occupies three grid rows, except the slot panel, which occupies six. The
        // counter advances only for panels that are actually added. For example, with no IP
        // address but with tuning, slots and tuner: firmware takes rows 0-2, tuning 3-5, slots
        // 6-11, signal 12-14, and the buttons go at row 15.
        int currentPos = 0;
        getContentPane().add(firmwarePanel,
                new GridBagConstraints(0, 0, 1, 3, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(5, 5, 5, 5), 0, 0));
        currentPos += 3;
        if (deviceNetwork.getIpAddress() != null) {
            // The fixed row 3 equals currentPos at this point, because only the firmware panel has
            // been placed before it.
            getContentPane().add(connectionPanel,
                    new GridBagConstraints(0, 3, 1, 3, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets(5, 5, 5, 5), 0, 0));
            currentPos += 3;
        }

        if (tuning != null) {
            getContentPane().add(tuningPanel,
                    new GridBagConstraints(0, currentPos, 1, 3, 1.0, 1.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            currentPos += 3;
        }

        if (hasSlots) {
            getContentPane().add(
                    slotPanel,
                    new GridBagConstraints(0, currentPos, 1, 6, 1.0, 1.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            currentPos += 6;
        }

        if (tuner != null) {
            getContentPane().add(
                    signalPanel,
                    new GridBagConstraints(0, currentPos, 1, 3, 1.0, 1.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            currentPos += 3;
        }

        getContentPane().add(buttonPanel,
                new GridBagConstraints(0, currentPos, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 5), 0, 0));
    }


    /**
     * Fills the dialog fields with the device's data
     * 
     * @param deviceNetwork
     */
    private void populateFields(AbstractDevice deviceNetwork) {
        // Given null, the method returns before touching any field.
        if (deviceNetwork == null) {
            return;
        }

        // Version and date both come from the device's name format object and are written without
        // checks.
        versionField.setText(deviceNetwork.getNameFormat().getVersion());
        dateField.setText(deviceNetwork.getNameFormat().getDate());

        SatelliteTuning tuning = null;
        ChannelSettings tuner = null;
        CamSlotInfo slot1 = null;
        CamSlotInfo slot0 = null;

        // Item 1 of the firmware fills the slot A label and item 0 fills the slot B label. Both
        // stay null when the device has no firmware, and then the slot labels keep their
        // not-inserted text.
        if (deviceNetwork instanceof FirmwareDeviceBase) {
            final FirmwareDeviceBase stb = (FirmwareDeviceBase) deviceNetwork;
            if (stb.hasFirmware()) {
                slot1 = stb.getFirmware().getItem(1);
                slot0 = stb.getFirmware().getItem(0);
            }
            if (deviceNetwork instanceof TunableService) {
                final TunableService rx = (TunableService) deviceNetwork;
                tuner = rx.getTuner();
                tuning = rx.getReceiver().getTuning();
            }
        }

        if (tuning != null) {
            frequencyField.setText(Integer.toString(tuning.getFrequency()));
            // The broadcaster is looked up by the device type together with the tuning's
            // broadcaster id. When none is found, the caption field is left empty rather than
            // showing the id.
            Broadcaster cableOp = DeviceManager.getInstance().getSystemData().findBroadcaster(deviceNetwork.getDeviceType(), tuning.getBroadcasterId());

            if (cableOp == null) {
                tuningValueField.setText("");
            } else {
                tuningValueField.setText(cableOp.toString());
            }

            // This switch uses the tuning's system type, not the device type that chose the rows
            // in buildLayout. Type 0 fills bandwidth. Type 16 fills polarization and symbol rate,
            // and fills standard only for device type 16. Type 32 fills modulation and symbol
            // rate. Any other value leaves these fields blank.
            switch (tuning.getSystemType()) {
            case 0:
                bandwidthField.setText(TuningParams.describe(tuning.getBandwidth()));
                break;
            case 16:
                if (deviceNetwork.getDeviceType() == 16) {
                    standardField.setText(TuningParams.describeSystem(tuning.getSystemVariant()));
                }
                polarizationField.setText(TuningParams.describe(tuning.getPolarization()));
                symbolRateField.setText(Integer.toString(tuning.getSymbolRate()));
                break;
            case 32:
                modulationField.setText(TuningParams.describeModulation(tuning.getSystemByte()));
                symbolRateField.setText(Integer.toString(tuning.getSymbolRate()));
                break;
            }
        }

        if (tuner != null) {
            // The tuner's bandwidth value is shown in snrField, with exactly 0.0 displayed as " -
            // ". The outer check matches the one that decided whether snrField was created.
            if (tuner.getBandwidth() > -1.0) {
                if (tuner.getBandwidth() == 0.0) {
                    snrField.setText(" - ");
                } else {
                    snrField.setText(String.valueOf(tuner.getBandwidth()));
                }
            }
            // The meter level comes from the tuner's channel, and berField shows the tuner's
            // frequency. A value of 0.0 or less is displayed as " - ".
            signalMeter.setLevel(tuner.getChannel());
            if (tuner.getFrequency() > 0.0) {
                berField.setText(String.valueOf(tuner.getFrequency()));
            } else {
                berField.setText(" - ");
            }
        }

        if (deviceNetwork.getIpAddress() != null) {
            final String ipConnected = deviceNetwork.getIpAddress().getHostAddress();

            // An all-zero address is shown as the localized "None" text instead of the raw
            // address.
            if (ipConnected.equals("0.0.0.0")) { //$NON-NLS-1$
                ipField.setText(ThemeManager.getInstance().getBundle().getString("None"));
            } else {
                ipField.setText(ipConnected);
            }
        }

        // For an inserted slot, an empty CAM name gives the template text followed by the status
        // message. A non-empty name gives "name - status", so a name "X" with status "OK" shows "X
        // - OK". The slot letter's icon is also set.
        final MessageFormat slotTemp = new MessageFormat(ThemeManager.getInstance().getBundle().getString("SlotTemplate"));
        if ((slot1 != null) && (slot1.isInserted())) {
            String slotText = slotTemp.format(new Object[] { "A" }); //$NON-NLS-1$

            if (slot1.getName().equals("")) { //$NON-NLS-1$
                slotALabel.setText(slotText + slot1.getStatusMessage());
            } else {
                slotALabel.setText(slot1.getName() + " - " + slot1.getStatusMessage()); //$NON-NLS-1$
            }

            slotALabel.setIcon(new ImageIcon(UiConstants.class.getResource("images/cam_a.png"))); //$NON-NLS-1$
        }

        if ((slot0 != null) && (slot0.isInserted())) {
            String slotText = slotTemp.format(new Object[] { "B" }); //$NON-NLS-1$

            if (slot0.getName().equals("")) { //$NON-NLS-1$
                slotBLabel.setText(slotText + slot0.getStatusMessage());
            } else {
                slotBLabel.setText(slot0.getName() + " - " + slot0.getStatusMessage()); //$NON-NLS-1$
            }

            slotBLabel.setIcon(new ImageIcon(UiConstants.class.getResource("images/cam_b.png"))); //$NON-NLS-1$
        }
    }
}

/*
 * A modal dialog that edits one Broadcaster: its name and its ordered list of FrequencyRange
 * bands. It works on its own Broadcaster, either new or a clone of the one passed in, and writes
 * the name and band list back into it only when OK passes validation. Selecting a band in the list
 * copies it into the form fields through showBand. Add and Modify check those fields and then
 * build a fresh FrequencyRange from them into the list model. Cancel or closing the window sets
 * the working zone to null, so getZone tells the caller whether the edit was accepted.
 */
package zenraro.application.user;

import zenraro.satdata.Broadcaster;
import zenraro.satdata.FrequencyRange;
import zenraro.satdata.SystemData;

import com.cytaria.polarcommons.KeyedComboBox;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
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
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Built as modal, so a caller that makes it visible blocks until saveZone or cancelEdit hides it,
 * and can then read getZone.
 */
public final class ZoneEditorDialog extends JDialog {
    private ErrorLabel zoneNameLabel;
    private JTextField zoneNameField;
    private ErrorLabel bandListLabel;
    private JList bandList;
    private DefaultListModel bandListModel;
    private JButton removeButton;
    private JButton loadDefaultButton;
    private ErrorLabel bandNameLabel;
    private JTextField bandNameField;
    private ErrorLabel firstChannelLabel;
    private JTextField firstChannelField;
    private ErrorLabel firstFrequencyLabel;
    private JTextField firstFrequencyField;
    private ErrorLabel lastChannelLabel;
    private JTextField lastChannelField;
    private ErrorLabel lastFrequencyLabel;
    private JTextField lastFrequencyField;
    private ErrorLabel bandwidthLabel;
    private KeyedComboBox bandwidthCombo;
    private ErrorLabel fftModeLabel;
    private KeyedComboBox fftModeCombo;
    private JButton addButton;
    private JButton modifyButton;
    private JButton clearButton;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * The working copy that OK fills in; set to null by cancelEdit.
     */
    private Broadcaster zone = null;

    public ZoneEditorDialog(JFrame frame) {
        super(frame, "Add New Zone", true);

        try {
            this.zone = new Broadcaster(1);
            this.initComponents();
            // Sizes to a quarter of the screen and centres on that size: on 1920x1080 that is
            // 480x270 at (720, 405). The pack call below then resizes to the preferred size, so
            // the quarter-screen size only decides the top-left corner.
            this.setSize(new Dimension(
                    (int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 4.0D),
                    (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 4.0D)));
            this.setLocation(
                    (int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - this.getSize().width) / 2,
                    (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - this.getSize().height)
                            / 2);
            this.pack();
        } catch (Exception ignored) {
        }
    }

    /**
     * Works on source.clone() rather than on source itself. populateBands must come after
     * initComponents because it writes into the fields and list created there.
     */
    public ZoneEditorDialog(JFrame frame, Broadcaster source) {
        super(frame, "Modify Zone", true);

        try {
            this.zone = source.clone();
            this.initComponents();
            this.populateBands();
            this.setSize(new Dimension(
                    (int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 4.0D),
                    (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 4.0D)));
            this.setLocation(
                    (int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - this.getSize().width) / 2,
                    (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - this.getSize().height)
                            / 2);
            this.pack();
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates every widget and lays them out; every other method reads these fields, so this must
     * run first in each constructor.
     */
    private void initComponents() {
        this.zoneNameLabel = new ErrorLabel("Zone Name", 2);
        this.zoneNameField = new JTextField();
        this.bandListLabel = new ErrorLabel("Band List", 2);
        this.bandListModel = new DefaultListModel();
        this.bandList = new JList(this.bandListModel);
        this.bandList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // When nothing is selected, getSelectedValue returns null and showBand blanks the form.
        // Clearing or changing the selection therefore always refreshes the fields.
        this.bandList.addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent event) {
                try {
                    FrequencyRange selected = (FrequencyRange)((JList)event.getSource()).getSelectedValue();
                    ZoneEditorDialog.this.showBand(selected);
                } catch (Exception ignored) {
                }
            }
        });
        JScrollPane bandScroll = new JScrollPane(this.bandList);
        // Dispatches on the button's text, so renaming any button needs the matching string
        // changed here too.
        ActionListener buttonListener = new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                String command = ((JButton)event.getSource()).getText();
                if (command.equals("Remove")) {
                    ZoneEditorDialog.this.removeBand();
                } else if (command.equals("Load Default Bands")) {
                    ZoneEditorDialog.this.loadDefaultBands();
                } else if (command.equals("Add")) {
                    ZoneEditorDialog.this.addBand();
                } else if (command.equals("Modify")) {
                    ZoneEditorDialog.this.modifyBand();
                } else if (command.equals("Clear")) {
                    ZoneEditorDialog.this.clearFields();
                } else if (command.equals("OK")) {
                    ZoneEditorDialog.this.saveZone();
                } else if (command.equals("Cancel")) {
                    ZoneEditorDialog.this.cancelEdit();
                }

            }
        };
        this.removeButton = new JButton("Remove");
        this.removeButton.addActionListener(buttonListener);
        this.loadDefaultButton = new JButton("Load Default Bands");
        this.loadDefaultButton.addActionListener(buttonListener);
        this.bandNameLabel = new ErrorLabel("Band Name", 2);
        this.bandNameField = new JTextField();
        this.firstChannelLabel = new ErrorLabel("First Number Channel", 2);
        this.firstChannelField = new JTextField();
        this.firstFrequencyLabel = new ErrorLabel("First Frequency (KHz)", 2);
        this.firstFrequencyField = new JTextField();
        this.lastChannelLabel = new ErrorLabel("Last Number Channel", 2);
        this.lastChannelField = new JTextField();
        this.lastFrequencyLabel = new ErrorLabel("Last Frequency (KHz)", 2);
        this.lastFrequencyField = new JTextField();
        this.bandwidthLabel = new ErrorLabel("Bandwidth", 2);
        this.bandwidthCombo = new KeyedComboBox();
        // Each entry's key is the bandwidth in MHz. These keys are what createBandFromInputs
        // stores and what showBand selects by, and 8 is preselected.
        this.bandwidthCombo.addKeyedItem("8 MHz", new Integer(8));
        this.bandwidthCombo.addKeyedItem("7 MHz", new Integer(7));
        this.bandwidthCombo.addKeyedItem("6 MHz", new Integer(6));
        this.bandwidthCombo.selectByValue(new Integer(8));
        this.fftModeLabel = new ErrorLabel("FFT Mode", 2);
        this.fftModeCombo = new KeyedComboBox();
        // Keys 8 and 2 are written into the band's polarization field by createBandFromInputs.
        this.fftModeCombo.addKeyedItem("8K", new Integer(8));
        this.fftModeCombo.addKeyedItem("2K", new Integer(2));
        this.addButton = new JButton("Add");
        this.addButton.addActionListener(buttonListener);
        this.modifyButton = new JButton("Modify");
        this.modifyButton.addActionListener(buttonListener);
        this.clearButton = new JButton("Clear");
        this.clearButton.addActionListener(buttonListener);
        // Column 2 of this grid holds the Add, Modify and Clear buttons beside the fields.
        PaintedPanel bandPanel;
        (bandPanel = new PaintedPanel(new GridBagLayout()))
                .setBorder(new TitledBorder(
                        BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Band Information"));
        bandPanel.add(this.bandNameLabel,
                new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 0), 0, 0));
        bandPanel.add(this.bandNameField, new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0, 0));
        bandPanel.add(this.firstChannelLabel,
                new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 0), 0, 0));
        bandPanel.add(this.firstChannelField,
                new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0, 0));
        bandPanel.add(this.addButton, new GridBagConstraints(2, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0, 0));
        bandPanel.add(this.firstFrequencyLabel,
                new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 0), 0, 0));
        bandPanel.add(this.firstFrequencyField,
                new GridBagConstraints(1, 2, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0, 0));
        bandPanel.add(this.lastChannelLabel,
                new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 0), 0, 0));
        bandPanel.add(this.lastChannelField,
                new GridBagConstraints(1, 3, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0, 0));
        bandPanel.add(this.modifyButton,
                new GridBagConstraints(2, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0, 0));
        bandPanel.add(this.lastFrequencyLabel,
                new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 0), 0, 0));
        bandPanel.add(this.lastFrequencyField,
                new GridBagConstraints(1, 4, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0, 0));
        bandPanel.add(this.bandwidthLabel,
                new GridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 0), 0, 0));
        bandPanel.add(this.bandwidthCombo,
                new GridBagConstraints(1, 5, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0, 0));
        bandPanel.add(this.clearButton, new GridBagConstraints(2, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0, 0));
        bandPanel.add(this.fftModeLabel,
                new GridBagConstraints(0, 6, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 0), 0, 0));
        bandPanel.add(this.fftModeCombo,
                new GridBagConstraints(1, 6, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0, 0));
        this.okButton = new JButton("OK");
        this.cancelButton = new JButton("Cancel");
        this.okButton.addActionListener(buttonListener);
        this.cancelButton.addActionListener(buttonListener);
        // Closing from the window frame discards the edit, just as Cancel does.
        this.addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent event) {
                ZoneEditorDialog.this.cancelEdit();
            }
        });
        PaintedPanel buttonPanel = new PaintedPanel(new GridBagLayout());
        // Theme styles 1 and 3 give larger fixed-size buttons that do not stretch. Every other
        // style gives smaller buttons that fill their grid cells.
        switch (ThemeManager.getInstance().getStyle()) {
            case 1:
            case 3:
                this.okButton.setPreferredSize(new Dimension(130, 25));
                this.cancelButton.setPreferredSize(new Dimension(130, 25));
                buttonPanel.add(this.okButton,
                        new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
                buttonPanel.add(this.cancelButton,
                        new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
                break;
            default:
                this.okButton.setPreferredSize(new Dimension(60, 20));
                this.cancelButton.setPreferredSize(new Dimension(60, 20));
                buttonPanel.add(this.okButton,
                        new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));
                buttonPanel.add(this.cancelButton,
                        new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        }

        // The cast below relies on the content pane installed on this line.
        this.setContentPane(new PaintedPanel());
        JPanel contentPane;
        (contentPane = (JPanel)this.getContentPane()).setLayout(new GridBagLayout());
        // Grid rows: 0 holds the zone name, 1 the list caption, and 2 to 3 the list across two
        // columns, with Remove and Load Default Bands in column 2. Row 5 holds the band form and
        // row 6 the OK and Cancel buttons.
        contentPane.add(this.zoneNameLabel,
                new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
        contentPane.add(this.zoneNameField,
                new GridBagConstraints(1, 0, 2, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
        contentPane.add(this.bandListLabel,
                new GridBagConstraints(0, 1, 3, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        contentPane.add(bandScroll, new GridBagConstraints(0, 2, 2, 2, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
        contentPane.add(this.removeButton,
                new GridBagConstraints(2, 2, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        contentPane.add(this.loadDefaultButton,
                new GridBagConstraints(2, 3, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        contentPane.add(bandPanel, new GridBagConstraints(0, 5, 3, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        contentPane.add(buttonPanel, new GridBagConstraints(0, 6, 3, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    }

    /**
     * Copies the zone's name and bands into the widgets, dropping whatever the list held before.
     * Selecting index 0 makes the selection listener show that band. An empty list produces no
     * selection event, so the form is blanked by an explicit call.
     */
    private void populateBands() {
        this.zoneNameField.setText(this.zone.getBroadcasterName());
        this.bandListModel.removeAllElements();

        // Unchecked cast: each element must be a FrequencyRange, or the loop throws
        // ClassCastException.
        for (FrequencyRange band : (Vector<FrequencyRange>) this.zone.getFrequencyRanges()) {
            this.bandListModel.addElement(band);
        }

        if (this.bandListModel.getSize() > 0) {
            this.bandList.setSelectedIndex(0);
        } else {
            this.showBand(null);
        }

    }

    /**
     * A null band blanks every text field, resets bandwidth to its first entry (8 MHz) and leaves
     * FFT mode unselected, which validateBandInputs will then flag. Error marks are cleared in
     * both cases.
     */
    private void showBand(FrequencyRange band) {
        if (band == null) {
            this.bandNameField.setText("");
            this.firstChannelField.setText("");
            this.firstFrequencyField.setText("");
            this.lastChannelField.setText("");
            this.lastFrequencyField.setText("");
            this.bandwidthCombo.setSelectedIndex(0);
            this.fftModeCombo.setSelectedIndex(-1);
        } else {
            this.bandNameField.setText(band.getLabel());
            this.firstChannelField.setText(Integer.toString(band.getBaseIndex()));
            // AND with ~0 keeps every bit, so the value is shown unchanged, with a minus sign if
            // it is negative.
            this.firstFrequencyField.setText(Long.toString(band.getRangeStart() & ~0));
            this.lastChannelField.setText(Integer.toString(band.getLastIndex()));
            this.lastFrequencyField.setText(Long.toString(band.getRangeEnd() & ~0));
            this.bandwidthCombo.selectByValue(new Integer(band.getStepMhz()));
            // The FFT combo is keyed on the band's polarization value, the same field
            // createBandFromInputs fills from it.
            this.fftModeCombo.selectByValue(new Integer(band.getPolarization()));
        }

        this.bandNameLabel.setError(false);
        this.firstChannelLabel.setError(false);
        this.firstFrequencyLabel.setError(false);
        this.lastChannelLabel.setError(false);
        this.lastFrequencyLabel.setError(false);
        this.bandwidthLabel.setError(false);
        this.fftModeLabel.setError(false);
    }

    /**
     * Changes only the list model; the zone itself is not touched until OK. Clearing the selection
     * afterwards blanks the form through the selection listener.
     */
    private void removeBand() {
        int selectedIndex;
        if ((selectedIndex = this.bandList.getSelectedIndex()) == -1) {
            JOptionPane.showOptionDialog(this, "Please, select one item from the list.", "Remove Band", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
                    UiConstants.okOptions, UiConstants.okOptions[0]);
        } else {
            this.bandListModel.remove(selectedIndex);
            this.bandList.clearSelection();
        }

    }

    /**
     * On success, the defaults are copied into the working zone and everything is redisplayed from
     * it. Any band edits not yet saved with OK are replaced, and so is the name field. Messages
     * open over the main window, not over this dialog.
     */
    private void loadDefaultBands() {
        try {
            Broadcaster defaults;
            if ((defaults = SystemData.loadGroup(1, this.zone.getBroadcasterId())) != null) {
                this.zone.copyFrom(defaults);
                this.populateBands();
            } else {
                JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                        "There isn't any Default Information for " + this.zone.getBroadcasterName(),
                        "Load Default Information", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
                        UiConstants.okOptions, UiConstants.okOptions[0]);
            }
        } catch (Exception e) {
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e.getMessage(),
                    "Load Default Information", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
                    UiConstants.okOptions[0]);
        }

    }

    /**
     * Checks every field instead of stopping at the first bad one, so each bad field gets its own
     * mark. An unparsable number counts as 0 in the order checks. First channel "abc" with last
     * "5" marks only the first (0 > 5 is false). First "10" with last "x" marks both (10 > 0).
     */
    private boolean validateBandInputs() {
        boolean valid = true;
        String name;
        if ((name = this.bandNameField.getText()).equals("")) {
            this.bandNameLabel.setError(true);
            valid = false;
        } else {
            this.bandNameLabel.setError(false);
        }

        int firstChannel = 0;

        try {
            firstChannel = Integer.parseInt(this.firstChannelField.getText());
            this.firstChannelLabel.setError(false);
        } catch (Exception e) {
            this.firstChannelLabel.setError(true);
            valid = false;
        }

        int lastChannel = 0;

        try {
            lastChannel = Integer.parseInt(this.lastChannelField.getText());
            this.lastChannelLabel.setError(false);
        } catch (Exception e) {
            this.lastChannelLabel.setError(true);
            valid = false;
        }

        // Equal first and last values pass, so a band of a single channel is allowed.
        if (firstChannel > lastChannel) {
            this.firstChannelLabel.setError(true);
            this.lastChannelLabel.setError(true);
            valid = false;
        }

        long firstFrequency = 0L;

        try {
            firstFrequency = Long.parseLong(this.firstFrequencyField.getText());
            this.firstFrequencyLabel.setError(false);
        } catch (Exception e) {
            this.firstFrequencyLabel.setError(true);
            valid = false;
        }

        long lastFrequency = 0L;

        try {
            lastFrequency = Long.parseLong(this.lastFrequencyField.getText());
            this.lastFrequencyLabel.setError(false);
        } catch (Exception e) {
            this.lastFrequencyLabel.setError(true);
            valid = false;
        }

        if (firstFrequency > lastFrequency) {
            this.firstFrequencyLabel.setError(true);
            this.lastFrequencyLabel.setError(true);
            valid = false;
        }

        if (this.bandwidthCombo.getSelectedIndex() == -1) {
            this.bandwidthLabel.setError(true);
            valid = false;
        } else {
            this.bandwidthLabel.setError(false);
        }

        // Catches the unselected FFT mode that showBand(null) leaves behind.
        if (this.fftModeCombo.getSelectedIndex() == -1) {
            this.fftModeLabel.setError(true);
            valid = false;
        } else {
            this.fftModeLabel.setError(false);
        }

        return valid;
    }

    /**
     * Assumes validateBandInputs has passed; otherwise a parse throws NumberFormatException.
     * Frequencies are read as long and then cast to int, so anything above Integer.MAX_VALUE
     * wraps: 3000000000 becomes -1294967296.
     */
    private FrequencyRange createBandFromInputs() {
        FrequencyRange band;
        (band = new FrequencyRange()).setLabel(this.bandNameField.getText());
        band.setBaseIndex(Integer.parseInt(this.firstChannelField.getText()));
        band.setRangeStart((int)Long.parseLong(this.firstFrequencyField.getText()));
        band.setLastIndex(Integer.parseInt(this.lastChannelField.getText()));
        band.setRangeEnd((int)Long.parseLong(this.lastFrequencyField.getText()));
        band.setStepMhz(((Integer)this.bandwidthCombo.getSelectedValue()).intValue());
        // The FFT key, 8 or 2, is narrowed to a byte for the polarization field.
        band.setPolarization(((Integer)this.fftModeCombo.getSelectedValue()).byteValue());
        return band;
    }

    /**
     * Selecting the new last row makes the listener redisplay it and clear the error marks.
     */
    private void addBand() {
        if (this.validateBandInputs()) {
            FrequencyRange band = this.createBandFromInputs();
            this.bandListModel.addElement(band);
            this.bandList.setSelectedIndex(this.bandListModel.getSize() - 1);
        }

    }

    /**
     * The replacement band is built only from the form. It keeps just the slot of the band it
     * replaces, so any other state the old object held is dropped. The selection stays on the same
     * index.
     */
    private void modifyBand() {
        int selectedIndex;
        if ((selectedIndex = this.bandList.getSelectedIndex()) == -1) {
            JOptionPane.showOptionDialog(this, "Please, select one item from the list.", "Modify Band", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
                    UiConstants.okOptions, UiConstants.okOptions[0]);
        } else if (this.validateBandInputs()) {
            FrequencyRange band;
            (band = this.createBandFromInputs()).setSlot(((FrequencyRange)this.bandListModel.get(selectedIndex)).getSlot());
            this.bandListModel.set(selectedIndex, band);
        }

    }

    /**
     * Clearing the selection first means a later Modify reports that nothing is selected. showBand
     * is also called directly because clearing an empty selection fires no event.
     */
    private void clearFields() {
        this.bandList.clearSelection();
        this.showBand(null);
    }

    /**
     * Accepts names of 1 to 25 characters: 25 passes and 26 fails. A name made only of spaces is
     * not rejected.
     */
    private boolean validateZoneName() {
        boolean valid = true;
        String name;
        if ((name = this.zoneNameField.getText()).equals("")) {
            this.zoneNameLabel.setError(true);
            valid = false;
        } else if (name.length() > 25) {
            this.zoneNameLabel.setError(true);
            valid = false;
        } else {
            this.zoneNameLabel.setError(false);
        }

        return valid;
    }

    /**
     * The only place band edits reach the zone. The list is copied into a new Vector in display
     * order, replacing the zone's ranges. Hiding the dialog returns control to the caller waiting
     * on the modal dialog. An invalid name keeps the dialog open with its label marked.
     */
    private void saveZone() {
        if (this.validateZoneName()) {
            this.zone.setBroadcasterName(this.zoneNameField.getText());
            Vector bands = new Vector(0);
            Enumeration elements = this.bandListModel.elements();

            while(elements.hasMoreElements()) {
                FrequencyRange band = (FrequencyRange)elements.nextElement();
                bands.add(band);
            }

            this.zone.setFrequencyRanges(bands);
            this.setVisible(false);
        }

    }

    /**
     * Dropping the working copy is how getZone signals a cancelled edit; any band changes made in
     * the list are lost.
     */
    private void cancelEdit() {
        this.zone = null;
        this.setVisible(false);
    }

    /**
     * Returns null after Cancel or a close from the window frame, otherwise the edited zone.
     */
    public final Broadcaster getZone() {
        return this.zone;
    }
}

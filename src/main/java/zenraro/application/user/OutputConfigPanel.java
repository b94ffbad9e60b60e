/*
 * Swing panel for the output settings of a multi-input service: a TTL scope, the streaming mode,
 * and then either a PMT PID, PID remaps and one IP/port target for the SPTS modes, or a
 * per-component destination table for Raw-RTP. loadConfig stores a MultiInputService as
 * serviceConfig and selects the mode, which fires onStreamingModeChanged to fill the controls from
 * that object; addComponent and onPidRemapUpdated later change the same object. validateFields
 * marks bad input on the ErrorLabels, and writeConfig parses the same texts into a given config.
 * The remap list holds only display strings, which getRemapTable parses back into a PID table.
 * Mode 102 makes the panel read-only.
 */
package zenraro.application.user;

import zenraro.NetAddressUtils;
import zenraro.satdata.ElementaryStream;
import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Implements ActionListener for the five TTL radio buttons and the ADD and REMOVE buttons, which
 * all register this instance; actionPerformed tells them apart by source type and text.
 */
final class OutputConfigPanel extends PaintedPanel implements ActionListener {

    /**
     * Mode passed in by the dialog. The value 102 makes the panel read-only: inputs are disabled
     * or hidden, label clicks are ignored and the ADD and REMOVE buttons are never created, so
     * setRemapControlsVisible checks them for null.
     */
    private int mode;

    /**
     * Built in buildUi with a flag that is true in mode 102, and installed as the streaming-mode
     * box's renderer.
     */
    private ComboRenderer comboRenderer = null;

    private JPanel ttlPanel = null;
    private ErrorLabel ttlLabel = null;
    private JTextField ttlField = null;
    private ErrorLabel subnetLabel = null;
    private ErrorLabel organizationLabel = null;
    private ErrorLabel regionLabel = null;
    private ErrorLabel continentLabel = null;
    private ErrorLabel globalScopeLabel = null;
    private JRadioButton subnetButton = null;
    private JRadioButton organizationButton = null;
    private JRadioButton regionButton = null;
    private JRadioButton continentButton = null;
    private JRadioButton globalScopeButton = null;

    private JPanel streamingPanel = null;
    private ErrorLabel streamingModeLabel = null;
    private JComboBox streamingModeBox = null;
    private ErrorLabel pmtPidLabel = null;
    private JCheckBox pmtPidCheck = null;
    private ErrorLabel ismaLabel = null;
    private JCheckBox ismaCheck = null;
    private ErrorLabel rtcpLabel = null;
    private JCheckBox rtcpCheck = null;
    private JTextField pmtPidField = null;
    private ErrorLabel remappedLabel = null;
    private JList remapList = null;
    private DefaultListModel remapModel = null;
    private JScrollPane remapScroll = null;
    /**
     * Created only outside mode 102; addRemapEntry enables REMOVE on each new entry and
     * onRemoveRemapping disables it once the list is empty.
     */
    private JButton addButton, removeButton;

    private JPanel ipPanel;
    private ErrorLabel portLabel;
    private JTextField portField;
    private ErrorLabel ipLabel;
    private IpAddressField ipAddressField;
    private ErrorLabel multicastLabel, unicastLabel;
    private JRadioButton multicastButton, unicastButton;
    /**
     * One ButtonGroup holds both boxes; setIpAddress clicks one of them based on the address text,
     * and both are hidden in mode 102.
     */
    private JCheckBox ipv4Check, ipv6Check;

    private JPanel componentsPanel;
    private JTable componentsTable;
    private JTableHeader tableHeader;
    private ComponentTableModel componentsModel;
    private JScrollPane tableScroll;

    /**
     * Cast from the constructor's JDialog; supplies the service's elementary streams, from which
     * remapping, validation and the Raw-RTP table are built.
     */
    private TranscodedServiceDialog parentDialog;
    /**
     * Set by loadConfig, then read and changed by the mode handler, addComponent and
     * onPidRemapUpdated; writeConfig writes into whatever config it is passed instead.
     */
    private MultiInputService serviceConfig;

    /**
     * Positions of the three entries in the streaming-mode box, matching the order in which
     * buildUi adds them; getStreamingModeCode, writeConfig and loadConfig map them to transport
     * codes 0, 1 and 6 (or 7 with ISMA).
     */
    private int sptsUdpIndex = 0;
    private int sptsRtpIndex = 1;
    private int rawRtpIndex = 2;

    /**
     * The parent must be a TranscodedServiceDialog, or the cast throws ClassCastException. Any
     * exception while the controls are built is caught and the constructor just returns, which can
     * leave later fields null.
     */
    public OutputConfigPanel(JDialog parent, int mode) {
        super();
        parentDialog = (TranscodedServiceDialog) parent;
        this.mode = mode;
        try {
            buildUi();
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Adds one display line to the remap list in the form PID: 0xHEX (DEC) --- Remapped: 0xHEX
     * (DEC); for 256 mapped to 300 that is "PID: 0x100 (256) --- Remapped: 0x12C (300)".
     * getRemapTable and onPidRemapUpdated parse these lines and depend on the parentheses and the
     * --- separator. Masking with 0xffff shows a negative short as its unsigned value.
     */
    private void addRemapEntry(short originalPid, short targetPid) {
        String desplegableEntry = "PID: ";
        desplegableEntry += "0x" + Integer.toHexString(originalPid & 0xffff).toUpperCase() + " (" + Integer.toString(originalPid & 0xffff) + ")";
        desplegableEntry += " --- Remapped: ";
        desplegableEntry += "0x" + Integer.toHexString(targetPid & 0xffff).toUpperCase() + " (" + Integer.toString(targetPid & 0xffff) + ")";
        remapModel.addElement(desplegableEntry);
        // REMOVE exists only outside mode 102.
        if (this.mode != 102) {
            removeButton.setEnabled(true);
        }
    }

    /**
     * Rebuilds the remap table from the list strings, keying Short source PIDs to Short target
     * PIDs; an empty list gives an empty table.
     */
    private Hashtable getRemapTable() {
        Hashtable pidRemap = new Hashtable(0);
        Enumeration remaps = remapModel.elements();
        String act = "";
        StringTokenizer tok = null;
        while (remaps.hasMoreElements()) {
            act = (String) remaps.nextElement();
            // With ( and ) as delimiters, the example line splits into "PID: 0x100 ", "256", " ---
            // Remapped: 0x12C " and "300", so the second and fourth tokens are the decimal PIDs
            // and the hex text is skipped.
            tok = new StringTokenizer(act, "()");
            tok.nextToken();
            short from = (short) Integer.parseInt(tok.nextToken());
            tok.nextToken();
            short to = (short) Integer.parseInt(tok.nextToken());
            // If two lines share a source PID, the later line overwrites the earlier one in the
            // table.
            pidRemap.put(new Short(from), new Short(to));
        }
        return pidRemap;
    }

    /**
     * Offers only component PIDs that have no remap entry yet, so this dialog cannot give a PID
     * two entries; when every PID is already taken, it shows a warning and returns.
     */
    private void onAddRemapping() {


        Hashtable pidRemap = getRemapTable();


        Vector avaliableComponents = new Vector(0);
        Vector currentComponents = parentDialog.getComponentList();
        ElementaryStream aux = null;
        Enumeration componentsEnum = currentComponents.elements();
        while (componentsEnum.hasMoreElements()) {
            aux = (ElementaryStream) componentsEnum.nextElement();
            // Keys are Short, so the stream id is wrapped the same way getRemapTable stores it
            // before the lookup.
            if (!pidRemap.containsKey(new Short(aux.getId()))) {
                avaliableComponents.add(new Short(aux.getId()));
            }
        }
        if (avaliableComponents.size() == 0) {
            JOptionPane.showOptionDialog(this, "There aren't any more PIDs in the service to remap.", "Add Remapping", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            return;
        }
        Object[] fakeComps = avaliableComponents.toArray();
        // The picker's result is read right after it is constructed, and the picker is closed on
        // both the confirmed and the cancelled path.
        ComponentPicker picker = new ComponentPicker(parentDialog, fakeComps, 100);
        if (picker.isConfirmed()) {
            addRemapEntry(picker.getSelectedPid(), picker.getRemappedPid());
        }
        picker.close();
    }

    private void onRemoveRemapping() {
        int[] selectedIndices = remapList.getSelectedIndices();
        if (selectedIndices.length == 0) {
            JOptionPane.showOptionDialog(this, "Please, select some items to remove.", "Remove", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            return;
        }

        // Removal runs from the highest selected index down, because each removal shifts later
        // rows up; with rows 1 and 3 selected, removing 1 first would move the old row 3 to index
        // 2 and delete the wrong row.
        for (int i = selectedIndices.length - 1; i >= 0; i--) {
            remapModel.remove(selectedIndices[i]);
        }

        // removeButton is non-null here because this handler is reached only from that button.
        if(remapModel.isEmpty())
            removeButton.setEnabled(false);
    }

    /**
     * Runs on every action event from the streaming-mode box, including the one loadConfig
     * triggers, and refills the controls for the chosen mode from serviceConfig. SPTS-UDP and
     * SPTS-RTP show the PMT, remap and single IP/port controls; Raw-RTP shows the per-component
     * table instead.
     */
    private void onStreamingModeChanged() {
        // This local mode is a box index, and it hides the read-only field of the same name.
        int mode = streamingModeBox.getSelectedIndex();
        boolean preMuxed = mode == sptsUdpIndex || mode == sptsRtpIndex;
        setRemapControlsVisible(preMuxed);
        componentsPanel.setVisible(!preMuxed);
        ipPanel.setVisible(preMuxed);
        if (preMuxed) {
            // A mask of 8191 or 0 counts as no PMT override; writeConfig stores 8191 when the box
            // is unchecked.
            boolean active = serviceConfig.getPidMask() != 8191 && serviceConfig.getPidMask() != 0;
            pmtPidCheck.setSelected(active);
            pmtPidField.setEnabled(active);
            if (active) {
                String pmtText = "0x" + Integer.toHexString(serviceConfig.getPidMask() & 0xffff).toUpperCase();
                pmtPidField.setText(pmtText);
            } else {
                pmtPidField.setText("");
            }

            // The list is cleared and rebuilt from the config's mapping, skipping identity pairs;
            // writeConfig maps every unremapped component to itself, so without the skip each such
            // PID would reappear as an entry.
            remapModel.clear();
            if (serviceConfig.getPidMapping() != null) {
                Enumeration mappingKeys = serviceConfig.getPidMapping().keys();
                short pid = 0;
                short mappedPid = 0;
                while (mappingKeys.hasMoreElements()) {
                    pid = (Short) mappingKeys.nextElement();
                    mappedPid = serviceConfig.lookupPid(pid);
                    if (pid != mappedPid) {
                        addRemapEntry(pid, mappedPid);
                    }
                }
            }
            // Only the first destination feeds the single IP and port fields.
            Address addr = serviceConfig.getDestination(0);
            if (addr != null) {
                portField.setText(String.valueOf(addr.getPort()));
                setIpAddress(addr.getHost());
            }
        } else {
            // When there are fewer destinations than the count the dialog reports, all
            // destinations are rebuilt with one per component on a single host. Ports start at the
            // first existing destination's port, or at 50000 with the default host when there is
            // none, and rise by 2; for three components and a first destination on port 6000 this
            // gives 6000, 6002 and 6004.
            if (serviceConfig.getDestinations().size() < parentDialog.getComponentCount()) {
                int port = 50000;
                String host = DeviceManager.getInstance().getStreamingListView().getDefaultHost(port);
                if (serviceConfig.getDestinations().size() != 0) {
                    Address addr = serviceConfig.getDestination(0);
                    port = addr.getPort();
                    host = addr.getHost();
                }
                serviceConfig.clearDestinations();
                for (int i = 0; i < parentDialog.getComponentList().size(); i++) {
                    Address addr = new Address(host, port, 50000);
                    port += 2;
                    serviceConfig.addDestination(addr);
                }

                componentsModel.setData(parentDialog.getComponentList(), serviceConfig.getDestinations());
            } else if (parentDialog.getComponentList().size() > 0) {
                componentsModel.setData(parentDialog.getComponentList(), serviceConfig.getDestinations());
            }
        }

    }

    /**
     * Creates the four titled sub-panels and their controls and wires their listeners, with mode
     * 102 disabling or hiding inputs. It assigns the fields every other method reads, so it must
     * finish before any of them runs.
     */
    private void buildUi() {
        // Makes a click on a scope or cast label act like a click on its radio button by matching
        // the label text; those texts must stay equal to the label strings and to the strings in
        // actionPerformed.
        MouseListener mouseListener = new MouseListener() {

            public final void mouseClicked(MouseEvent e) {
                if (mode == 102) {
                    return;
                }
                String text = ((ErrorLabel) e.getSource()).getText();
                if (text.equals("Restricted to the same subnet (1)")) {
                    subnetButton.doClick();
                } else if (text.equals("Restricted to the same organization (1 - 31)")) {
                    organizationButton.doClick();
                } else if (text.equals("Restricted to the same region (32 - 63)")) {
                    regionButton.doClick();
                } else if (text.equals("Restricted to the same continent (64 - 127)")) {
                    continentButton.doClick();
                } else if (text.equals("Global Scope (128 - 255)")) {
                    globalScopeButton.doClick();
                } else if (text.equals("Multicast")) {
                    multicastButton.doClick();
                } else if (text.equals("Unicast")) {
                    unicastButton.doClick();
                }
            }

            public final void mouseReleased(MouseEvent e) {
            }

            public final void mouseEntered(MouseEvent e) {
            }

            public final void mouseExited(MouseEvent e) {
            }

            public final void mousePressed(MouseEvent e) {
            }
        };
        comboRenderer = new ComboRenderer(mode == 102);
 
        // TTL Panel
        ttlPanel = new JPanel();
        ttlPanel.setLayout(new GridBagLayout());
        ttlPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "TTL Configuration"));
        ttlPanel.setOpaque(false);
        ttlLabel = new ErrorLabel("TTL Value: ", JLabel.LEFT);
        ttlField = new JTextField();
        ttlField.setEditable(mode != 102);
        subnetLabel = new ErrorLabel("Restricted to the same subnet (1)");
        subnetLabel.addMouseListener(mouseListener);
        subnetButton = new JRadioButton();
        subnetButton.setOpaque(false);
        // Each scope radio uses its label text as its action command, which actionPerformed
        // matches to fill the TTL field.
        subnetButton.setActionCommand(subnetLabel.getText());
        subnetButton.addActionListener(this);
        subnetButton.setEnabled(mode != 102);
        organizationLabel = new ErrorLabel("Restricted to the same organization (1 - 31)");
        organizationLabel.addMouseListener(mouseListener);
        organizationButton = new JRadioButton();
        organizationButton.setOpaque(false);
        organizationButton.setActionCommand(organizationLabel.getText());
        organizationButton.addActionListener(this);
        organizationButton.setEnabled(mode != 102);
        regionLabel = new ErrorLabel("Restricted to the same region (32 - 63)");
        regionLabel.addMouseListener(mouseListener);
        regionButton = new JRadioButton();
        regionButton.setOpaque(false);
        regionButton.setActionCommand(regionLabel.getText());
        regionButton.addActionListener(this);
        regionButton.setEnabled(mode != 102);
        continentLabel = new ErrorLabel("Restricted to the same continent (64 - 127)");
        continentLabel.addMouseListener(mouseListener);
        continentButton = new JRadioButton();
        continentButton.setOpaque(false);
        continentButton.setActionCommand(continentLabel.getText());
        continentButton.addActionListener(this);
        continentButton.setEnabled(mode != 102);
        globalScopeLabel = new ErrorLabel("Global Scope (128 - 255)");
        globalScopeLabel.addMouseListener(mouseListener);
        globalScopeButton = new JRadioButton();
        globalScopeButton.setOpaque(false);
        globalScopeButton.setActionCommand(globalScopeLabel.getText());
        globalScopeButton.addActionListener(this);
        globalScopeButton.setEnabled(mode != 102);
        // The five scope radios share one group, so selecting one clears the others.
        ButtonGroup group = new ButtonGroup();
        group.add(subnetButton);
        group.add(organizationButton);
        group.add(regionButton);
        group.add(continentButton);
        group.add(globalScopeButton);
        ttlPanel.add(ttlLabel, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        ttlPanel.add(ttlField, new GridBagConstraints(2, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        ttlPanel.add(subnetButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        ttlPanel.add(subnetLabel, new GridBagConstraints(1, 1, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        ttlPanel.add(organizationButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        ttlPanel.add(organizationLabel, new GridBagConstraints(1, 2, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        ttlPanel.add(regionButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        ttlPanel.add(regionLabel, new GridBagConstraints(1, 3, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        ttlPanel.add(continentButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        ttlPanel.add(continentLabel, new GridBagConstraints(1, 4, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        ttlPanel.add(globalScopeButton, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        ttlPanel.add(globalScopeLabel, new GridBagConstraints(1, 5, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // Streaming Information Panel
        streamingPanel = new JPanel();
        streamingPanel.setLayout(new GridBagLayout());
        streamingPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Streaming Information"));
        streamingPanel.setOpaque(false);

        streamingModeLabel = new ErrorLabel("Streaming Mode: ", JLabel.LEFT);
        streamingModeBox = new JComboBox();
        streamingModeBox.addItem("SPTS-UDP");
        streamingModeBox.addItem("SPTS-RTP");
        streamingModeBox.addItem("Raw-RTP");
        streamingModeBox.setEnabled(mode != 102);
        streamingModeBox.setRenderer(comboRenderer);
        // This listener is added after the three items, so filling the box cannot reach
        // onStreamingModeChanged before loadConfig has set serviceConfig.
        streamingModeBox.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                onStreamingModeChanged();
            }
        });

        pmtPidLabel = new ErrorLabel("Change PMT PID", JLabel.LEFT);
        pmtPidLabel.setEnabled(true);
        // Clicking the label toggles the check box, except in mode 102.
        pmtPidLabel.addMouseListener(new MouseAdapter() {

            public final void mouseClicked(MouseEvent e) {
                if (mode != 102) {
                    pmtPidCheck.doClick();
                }
            }
        });
        pmtPidCheck = new JCheckBox();
        pmtPidCheck.setOpaque(false);
        pmtPidCheck.setEnabled(mode != 102);
        // The PMT field follows the check box; validateFields and writeConfig read the field only
        // when the box is both enabled and checked.
        pmtPidCheck.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                boolean checked = ((JCheckBox) e.getSource()).isSelected();
                pmtPidField.setEnabled(checked);
            }
        });
        ismaLabel = new ErrorLabel("ISMA Compliant", JLabel.LEFT);
        ismaLabel.setEnabled(true);
        ismaCheck = new JCheckBox();
        ismaCheck.setOpaque(false);
        ismaCheck.setEnabled(mode != 102);
        rtcpLabel = new ErrorLabel("Include RTCP", JLabel.LEFT);
        rtcpLabel.setEnabled(true);
        rtcpCheck = new JCheckBox();
        rtcpCheck.setOpaque(false);
        rtcpCheck.setEnabled(mode != 102);
        pmtPidField = new JTextField();
        pmtPidField.setEditable(mode != 102);
        remappedLabel = new ErrorLabel("PID Remapped: ", JLabel.LEFT);
        remapModel = new DefaultListModel();
        remapList = new JList(remapModel);
        remapScroll = new JScrollPane(remapList);

        // ADD and REMOVE are built and placed only when the panel is editable.
        if (mode != 102) {
            addButton = new JButton("ADD");
            addButton.addActionListener(this);
            removeButton = new JButton("REMOVE");
            removeButton.addActionListener(this);
        }

        streamingPanel.add(streamingModeLabel, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        streamingPanel.add(streamingModeBox, new GridBagConstraints(2, 0, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        // ISMA/RTCP and the PMT controls occupy the same grid cells in row 1 (columns 0, 1 and 3);
        // setRemapControlsVisible shows one set and hides the other.
        streamingPanel.add(ismaCheck, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        streamingPanel.add(ismaLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
        streamingPanel.add(rtcpCheck, new GridBagConstraints(2, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        streamingPanel.add(rtcpLabel, new GridBagConstraints(3, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
        streamingPanel.add(pmtPidCheck, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
        streamingPanel.add(pmtPidLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
        streamingPanel.add(pmtPidField, new GridBagConstraints(3, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        streamingPanel.add(remappedLabel, new GridBagConstraints(0, 2, 5, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        streamingPanel.add(remapScroll, new GridBagConstraints(0, 3, 4, 5, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        if (mode != 102) {
            streamingPanel.add(addButton, new GridBagConstraints(4, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
            streamingPanel.add(removeButton, new GridBagConstraints(4, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        }

        // IP Panel
        ipPanel = new JPanel(new GridBagLayout());
        ipPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "IP Configuration"));
        ipPanel.setOpaque(false);

        ipLabel = new ErrorLabel("IP Target: ", JLabel.LEFT);
        ipAddressField = new IpAddressField();
        ipAddressField.setFieldsEditable(mode != 102);
 
        ipv4Check = new JCheckBox("IPv4");
        ipv4Check.setOpaque(false);
        ipv4Check.setForeground(Color.white);
        ipv4Check.setFont(UiConstants.tahomaBoldFont);
        ipv4Check.setVisible(mode != 102);

        ipv6Check = new JCheckBox("IPv6");
        ipv6Check.setOpaque(false);
        ipv6Check.setForeground(Color.white);
        ipv6Check.setFont(UiConstants.tahomaBoldFont);
        ipv6Check.setVisible(mode != 102);
 
        ButtonGroup ipGroup = new ButtonGroup();
        ipGroup.add(ipv4Check);
        ipGroup.add(ipv6Check);

        multicastLabel = new ErrorLabel("Multicast");
        multicastLabel.addMouseListener(mouseListener);
        multicastLabel.setVisible(mode != 102);
        // The cast radios have no action listener; the label listener clicks them, and
        // setIpAddress and validateFields read their selection.
        multicastButton = new JRadioButton();
        multicastButton.setOpaque(false);
        multicastButton.setVisible(mode != 102);
        unicastLabel = new ErrorLabel("Unicast");
        unicastLabel.addMouseListener(mouseListener);
        unicastLabel.setVisible(mode != 102);
        unicastButton = new JRadioButton();
        unicastButton.setOpaque(false);
        unicastButton.setVisible(mode != 102);
        ButtonGroup multiUniGroup = new ButtonGroup();
        multiUniGroup.add(multicastButton);
        multiUniGroup.add(unicastButton);

        portLabel = new ErrorLabel("Port Target: ", JLabel.LEFT);
        portField = new JTextField();
        portField.setEditable(mode != 102);

        ipPanel.add(ipLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
        ipPanel.add(ipAddressField, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        ipPanel.add(ipv4Check, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        ipPanel.add(ipv6Check, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        ipPanel.add(multicastButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
        ipPanel.add(multicastLabel, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
        ipPanel.add(unicastButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
        ipPanel.add(unicastLabel, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
        ipPanel.add(portLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
        ipPanel.add(portField, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));

        // Components Configuration Panel
        componentsPanel = new JPanel(new BorderLayout());
        componentsPanel.setOpaque(false);
        componentsPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Components Configuration"));
        // The table model receives the same mode value, so it can apply the read-only setting to
        // the rows.
        componentsModel = new ComponentTableModel(mode);
        componentsTable = new JTable(componentsModel);
        tableHeader = componentsTable.getTableHeader();
        tableHeader.setReorderingAllowed(false);
        // A header click sorts the table through onColumnHeaderClicked.
        tableHeader.addMouseListener(new MouseAdapter() {

            public final void mouseClicked(MouseEvent e) {
                onColumnHeaderClicked(e);
            }
        });

        // The sort renderer wraps the header's previous renderer, which is fetched before being
        // replaced.
        tableHeader.setDefaultRenderer(new SortHeaderRenderer(tableHeader.getDefaultRenderer()));
        tableScroll = new JScrollPane(componentsTable);
        tableScroll.setPreferredSize(new Dimension(200, 200));
        tableScroll.getViewport().setBackground(Color.white);
        componentsPanel.add(tableScroll);
        // Stays hidden until a Raw-RTP selection makes onStreamingModeChanged show it.
        componentsPanel.setVisible(false);

        // Build by adding the panels
        setLayout(new GridBagLayout());
        add(ttlPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        add(streamingPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        // The IP panel and the components panel share grid cell (0, 2); the mode handler keeps
        // exactly one of them visible.
        add(ipPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        add(componentsPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    }

    /**
     * Fills the address field and derives the IP version and the cast radios from the text. A
     * colon means IPv6, and NetAddressUtils.isIpv6Multicast decides the cast; otherwise IPv4 is
     * chosen and NetAddressUtils.isValidMulticast decides. doClick on the version box lets its
     * group clear the other box.
     */
    private void setIpAddress(String ipAddress) {
        ipAddressField.setAddressText(ipAddress);

        boolean containsColon = ipAddress.indexOf(":") != -1;
        boolean multicast;
        if (containsColon) {
            multicast = NetAddressUtils.isIpv6Multicast(ipAddress);
            ipv6Check.doClick();
        } else {
            multicast = NetAddressUtils.isValidMulticast(ipAddress);
            ipv4Check.doClick();
        }

        multicastButton.setSelected(multicast);
        unicastButton.setSelected(!multicast);
    }

    /**
     * True is for the SPTS modes: it shows the PMT and remap controls and hides ISMA and RTCP, and
     * false does the reverse. ADD and REMOVE are null in mode 102, hence the checks.
     */
    private void setRemapControlsVisible(boolean value) {
        ismaCheck.setVisible(!value);
        ismaLabel.setVisible(!value);
        rtcpCheck.setVisible(!value);
        rtcpLabel.setVisible(!value);


        pmtPidCheck.setVisible(value);
        pmtPidLabel.setVisible(value);
        remappedLabel.setVisible(value);
        remapScroll.setVisible(value);
        remapList.setVisible(value);
        pmtPidField.setVisible(value);
        if (addButton != null) {
            addButton.setVisible(value);
        }
        if (removeButton != null) {
            removeButton.setVisible(value);
        }
    }

    /**
     * Writes the TTL and selects the matching scope. Because 1 hits the first branch, organization
     * covers 2 to 31 here, although validateFields accepts 1 to 31 for it. For 40 the region
     * button is chosen. A value outside 1 to 255, such as 0, selects nothing, and the group keeps
     * its previous choice.
     */
    private void setTtl(int ttl){
        ttlField.setText(Integer.toString(ttl));
        if (ttl == 1) {
            subnetButton.setSelected(true);
        } else if (ttl >= 1 && ttl < 32) {
            organizationButton.setSelected(true);
        } else if (ttl >= 32 && ttl < 64) {
            regionButton.setSelected(true);
        } else if (ttl >= 64 && ttl < 128) {
            continentButton.setSelected(true);
        } else if (ttl >= 128 && ttl <= 255) {
            globalScopeButton.setSelected(true);
        }
    }

    /**
     * Sorts by the clicked column, converting the view column under the mouse to the model index
     * that the table model sorts by. Editing is stopped first, so an open cell editor is closed
     * before rows move; the result of stopTableEditing is not checked here.
     */
    private void onColumnHeaderClicked(MouseEvent e) {
        TableColumnModel tableModel = tableHeader.getColumnModel();
        int viewColumn = tableModel.getColumnIndexAtX(e.getX());
        int modelColumn = tableModel.getColumn(viewColumn).getModelIndex();
  
        stopTableEditing();
        componentsModel.sortByColumn(modelColumn);
        tableHeader.repaint();
    }

    /**
     * Dispatches by source type: a scope radio puts the low end of its range into the TTL field,
     * and a button runs the add or remove handler chosen by its text.
     */
    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source instanceof JRadioButton) {
            String radioText = e.getActionCommand();
            if (radioText.equals("Restricted to the same subnet (1)")) {
                ttlField.setText("1");
            } else if (radioText.equals("Restricted to the same organization (1 - 31)")) {
                // The value is 2 rather than 1 because setTtl reads 1 back as subnet, so a stored
                // 2 reloads with the organization button still chosen.
                ttlField.setText("2");
            } else if (radioText.equals("Restricted to the same region (32 - 63)")) {
                ttlField.setText("32");
            } else if (radioText.equals("Restricted to the same continent (64 - 127)")) {
                ttlField.setText("64");
            } else if (radioText.equals("Global Scope (128 - 255)")) {
                ttlField.setText("128");
            }
        } else if (source instanceof JButton) {
            String text = ((JButton) source).getText();
            if (text.equals("ADD")) {
                onAddRemapping();
            } else if (text.equals("REMOVE")) {
                onRemoveRemapping();
            }
        }

    }

    /**
     * Adds a destination for a new component, but only in Raw-RTP; in the other modes nothing
     * changes. The host is copied from the first table row, so all rows share it as validateFields
     * requires; when the table is empty, the default host is used.
     */
    public final void addComponent() {
        int selectedIndex = streamingModeBox.getSelectedIndex();
        if (selectedIndex == rawRtpIndex) {
            Address addr = null;
            String newHost = "";
            if (componentsModel.getRowCount() > 0) {
                newHost = ((Address) componentsModel.getRowItem(0)).getHost();
            } else {
                newHost = DeviceManager.getInstance().getStreamingListView().getDefaultHost(50000);
            }
            // first even port from 50000 not used by any row
            int newPort = 49998;
            boolean validParams = false;
            while (!validParams) {
                newPort += 2;
                validParams = true;
                for (int k = 0; k < componentsModel.getRowCount(); k++) {
                    Address act = (Address) componentsModel.getRowItem(k);
                    validParams = validParams && !(act.getPort() == newPort);
                }
            }
            addr = new Address(newHost, newPort, 50000);
            serviceConfig.addDestination(addr);
            // The table is rebuilt from the dialog's components and serviceConfig's destinations,
            // so it reflects the added destination.
            componentsModel.setData(parentDialog.getComponentList(), serviceConfig.getDestinations());
        }
    }

    /**
     * Returns the transport code for the box selection: 0, 1 or 6, and -1 when nothing is
     * selected. Unlike writeConfig, it never returns 7 for ISMA.
     */
    public final int getStreamingModeCode() {
        int streamingMode = -1;
        int selectedIndex = streamingModeBox.getSelectedIndex();
        if (selectedIndex == sptsUdpIndex) {
            streamingMode = 0;
        } else if (selectedIndex == sptsRtpIndex) {
            streamingMode = 1;
        } else if (selectedIndex == rawRtpIndex) {
            streamingMode = 6;
        }
        return streamingMode;
    }

    /**
     * In Raw-RTP this gives one host string per table row, taken from model column 1. Otherwise it
     * gives at most one entry, the address field's host address, and an empty vector when the
     * field yields no address.
     */
    public final Vector getDestinationAddresses() {
        Vector addresses = new Vector(1);
        InetAddress address = null;

        if (streamingModeBox.getSelectedIndex() == rawRtpIndex) {
            for (int k = 0; k < componentsModel.getRowCount(); k++) {
                addresses.add((String) componentsModel.getCellValue(k, 1));
            }
        } else {
            address = ipAddressField.getAddress();
            if (address != null) {
                addresses.add(address.getHostAddress());
            }
        }
        return addresses;
    }

    /**
     * Uses the same split as getDestinationAddresses, reading column 2 or the port field. Text
     * that is empty or not a number makes the Integer constructor throw NumberFormatException;
     * validateFields flags such port text in the SPTS modes.
     */
    public final Vector getPortNumbers() {
        Vector ports = new Vector(1);
        Integer newPort = null;
        if (streamingModeBox.getSelectedIndex() == rawRtpIndex) {
            for (int k = 0; k < componentsModel.getRowCount(); k++) {
                newPort = new Integer((String) componentsModel.getCellValue(k, 2));
                ports.add(newPort);
            }
        } else {
            newPort = new Integer(portField.getText());
            ports.add(newPort);
        }
        return ports;
    }

    /**
     * Checks the inputs for the current mode and marks each bad one by turning its ErrorLabel, or
     * the components panel title, red; it returns true only if nothing failed. Checks keep running
     * after a failure so that several errors show at once, except the IP checks, which return at
     * the first failure because they come last in their branch.
     */
    public final boolean validateFields() {
        // Only the TTL labels are reset up front; most other labels are reset by their own checks
        // when they pass.
        boolean ok = true;

        //Reset error labels

        ttlLabel.setError(false);
        subnetLabel.setError(false);
        organizationLabel.setError(false);
        regionLabel.setError(false);
        continentLabel.setError(false);
        globalScopeLabel.setError(false);

        //Check TTL mode

        if (subnetButton.isSelected()) {
            // new Short throws for text that is empty, not a number or outside the short range,
            // and the catch treats that like a value outside the scope's range. For example, 40
            // passes with the region button, while 40 with the continent button marks the
            // continent label.
            try {
                short value = (new Short(ttlField.getText())).shortValue();
                if (value != 1) {
                    throw new Exception();
                }
            } catch (Exception ex) {
                ok = false;
                subnetLabel.setError(true);
            }
        } else if (organizationButton.isSelected()) {
            try {
                short value = (new Short(ttlField.getText())).shortValue();
                if (value < 1 || value > 31) {
                    throw new Exception();
                }
            } catch (Exception ex) {
                ok = false;
                organizationLabel.setError(true);
            }
        } else if (regionButton.isSelected()) {
            try {
                short value = (new Short(ttlField.getText())).shortValue();
                if (value < 32 || value > 63) {
                    throw new Exception();
                }
            } catch (Exception ex) {
                ok = false;
                regionLabel.setError(true);
            }
        } else if (continentButton.isSelected()) {
            try {
                short value = (new Short(ttlField.getText())).shortValue();
                if (value < 64 || value > 127) {
                    throw new Exception();
                }
            } catch (Exception ex) {
                ok = false;
                continentLabel.setError(true);
            }
        } else if (globalScopeButton.isSelected()) {
            try {
                short value = (new Short(ttlField.getText())).shortValue();
                if (value < 128 || value > 255) {
                    throw new Exception();
                }
            } catch (Exception ex) {
                ok = false;
                globalScopeLabel.setError(true);
            }
        } else {
            // When no scope is selected at all, the TTL label itself is marked.
            ok = false;
            ttlLabel.setError(true);
        }
        // -1 means no entry is selected in the box.
        int streamingMode = streamingModeBox.getSelectedIndex();
        if (streamingMode == -1) {
            ok = false;
            streamingModeLabel.setError(true);
        } else if (streamingMode == sptsUdpIndex || streamingMode == sptsRtpIndex) {
            streamingModeLabel.setError(false);
            String data = "";
            Short pmtPid = new Short("0");
            Vector pidList = new Vector();
            Hashtable pidRemap = getRemapTable();
            ElementaryStream aux = null;
            Vector currentComponents = parentDialog.getComponentList();
            Enumeration componentsEnum = null;
            boolean repeated = false;
            Short newPid = null;
            // The PMT text is read as hex when it contains x or X, after its first two characters
            // are dropped, so "0x1F0" gives 496; otherwise it is read as decimal. Values from 32
            // to 8190 are accepted, and the PMT PID becomes the first entry in pidList.
            if (pmtPidCheck.isEnabled() && pmtPidCheck.isSelected()) {
                try {
                    data = pmtPidField.getText();
                    if (data.indexOf('x') != -1 || data.indexOf('X') != -1) {
                        int index = data.length();
                        data = data.substring(2, index);
                        pmtPid = new Short((short) Integer.parseInt(data, 16));
                    } else {
                        pmtPid = new Short((short) Integer.parseInt(data));
                    }
                    if ((pmtPid.shortValue() < 32) || (pmtPid.shortValue() >= 8191)) {
                        throw new Exception();
                    } else {
                        pidList.add(pmtPid);
                        pmtPidLabel.setError(false);
                    }
                } catch (Exception ex) {
                    ok = false;
                    pmtPidLabel.setError(true);
                }
            } else {
                pmtPidLabel.setError(false);
            }
            // Each component's outgoing PID is its remap target, or its own id if it is not
            // remapped. A PID already in pidList, whether the PMT or an earlier component, counts
            // as a repeat, and a clash with the PMT also marks the PMT label; with PMT 0x100 and
            // an unremapped component 0x100, both errors show.
            componentsEnum = currentComponents.elements();
            aux = null;
            while (componentsEnum.hasMoreElements()) {
                aux = (ElementaryStream) componentsEnum.nextElement();
                newPid = new Short(aux.getId());
                if (pidRemap.containsKey(new Short(aux.getId()))) {
                    newPid = (Short) pidRemap.get(new Short(aux.getId()));
                }
                if (pidList.contains(newPid)) {
                    if (newPid.equals(pmtPid)) {
                        pmtPidLabel.setError(true);
                    }
                    repeated = true;
                } else {
                    pidList.add(newPid);
                }
            }
            if (repeated) {
                ok = false;
                remappedLabel.setError(true);
                TitledBorder border = (TitledBorder) componentsPanel.getBorder();
                border.setTitleColor(Color.red);
            } else {
                remappedLabel.setError(false);
                TitledBorder border = (TitledBorder) componentsPanel.getBorder();
                border.setTitleColor(Color.white);
            }
            // The port must be even and within 1025 to 65535: 5004 passes, while 5005 and 1024
            // fail.
            if (portField.getText().equals("")) {
                ok = false;
                portLabel.setError(true);
            } else {
                int portNumber = 0;
                try {
                    data = portField.getText();
                    portNumber = Integer.parseInt(data);
                    if (portNumber < 1025 || portNumber > 65535) {
                        ok = false;
                        portLabel.setError(true);
                    } else if (portNumber % 2 != 0) {
                        ok = false;
                        portLabel.setError(true);
                    } else {
                        portLabel.setError(false);
                    }
                } catch (Exception ex) {
                    ok = false;
                    portLabel.setError(true);
                }
            }
            // A multicast choice needs a multicast address, and a unicast choice needs a
            // non-multicast one. The all-ones broadcast address, a first byte of 0, and a fourth
            // byte of 0 or 255 are refused. Java bytes are signed, so 255 appears as -1.
            try {
                InetAddress tmpInet = ipAddressField.getAddress();
                if (tmpInet == null) {
                    ok = false;
                    ipLabel.setError(true);
                    return ok;
                }
                if (multicastButton.isSelected() && !tmpInet.isMulticastAddress()) {
                    ok = false;
                    ipLabel.setError(true);
                    return ok;
                }
                if (unicastButton.isSelected() && tmpInet.isMulticastAddress()) {
                    ok = false;
                    ipLabel.setError(true);
                    return ok;
                }
                if (tmpInet.equals(InetAddress.getByName("255.255.255.255"))) {
                    ok = false;
                    ipLabel.setError(true);
                    return ok;
                }
                byte[] ipBytes = tmpInet.getAddress();
                if (ipBytes[0] == 0) {
                    ok = false;
                    ipLabel.setError(true);
                    return ok;
                }
                if (ipBytes[3] == 0 || ipBytes[3] == -1) {
                    ok = false;
                    ipLabel.setError(true);
                    return ok;
                }
                ipLabel.setError(false);
            } catch (Exception ex) {
                ok = false;
                ipLabel.setError(true);
            }
 
        } else if (streamingMode == rawRtpIndex) {
            // Raw-RTP: an editor that will not stop, or a row with no Address, marks the table
            // malformed. After that, every row must share the first row's host and use an even
            // port in 1025 to 65535. Failures are shown only by turning the Components
            // Configuration title red.
            boolean malFormated = !stopTableEditing();
            Address tmpAddress = null;
            if (!malFormated)
                for (int k = 0; k < componentsModel.getRowCount(); k++) {
                    tmpAddress = (Address) componentsModel.getRowItem(k);
                    malFormated = malFormated || (tmpAddress == null);
                }
            
            if (!malFormated) {
                String firstHost = null;
                int currentPort = 0;
                for (int k = 0; k < componentsModel.getRowCount(); k++) {
                    tmpAddress = (Address) componentsModel.getRowItem(k);
                    if (k == 0) {
                        firstHost = tmpAddress.getHost();
                    } else {
                        malFormated = malFormated || (!firstHost.equals(tmpAddress.getHost()));
                    }
                    currentPort = tmpAddress.getPort();
                    if (currentPort < 1025 || currentPort > 65535) {
                        malFormated = true;
                    } else {
                        malFormated = malFormated || !(currentPort % 2 == 0);
                    }
                }

            }
            if (malFormated) {
                ok = false;
                TitledBorder border = (TitledBorder) componentsPanel.getBorder();
                border.setTitleColor(Color.red);
            } else {
                TitledBorder border = (TitledBorder) componentsPanel.getBorder();
                border.setTitleColor(Color.white);
            }
        } else {
            streamingModeLabel.setError(false);
        }
 
        return ok;
    }

    /**
     * Copies the panel's values into config and returns it. An unparsable TTL or port text throws
     * NumberFormatException here; validateFields flags that same text.
     */
    public final MultiInputService writeConfig(MultiInputService config) {
        int streamingMode = -1;
        int selectedOption = streamingModeBox.getSelectedIndex();
        if (selectedOption == sptsUdpIndex) {
            streamingMode = 0;
        } else if (selectedOption == sptsRtpIndex) {
            streamingMode = 1;
        } else if (selectedOption == rawRtpIndex) {
            streamingMode = 6;
            // ISMA raises Raw-RTP's code from 6 to 7, and the RTCP box is stored through setActive
            // only in this mode; loadConfig reads both back.
            if (ismaCheck.isSelected()) {
                streamingMode = 7;
            }

            config.setActive(rtcpCheck.isSelected());
        }
        config.setTransportMode((byte) streamingMode);
        // The TTL is narrowed to a byte, so 255 is stored as -1, and loadConfig's & 0xFF turns it
        // back into 255.
        config.setProfile((byte) Short.parseShort(ttlField.getText()));
        if (streamingMode == 0 || streamingMode == 1) {
            String data = "";
            // The text is read as hex or decimal, as in validateFields. An unchecked or disabled
            // box stores 8191, which the load path treats as no PMT override.
            if (pmtPidCheck.isEnabled() && pmtPidCheck.isSelected()) {
                data = pmtPidField.getText();
                if (data.indexOf('x') != -1 || data.indexOf('X') != -1) {
                    int index = data.length();
                    data = data.substring(2, index);
                    config.setPidMask((short) Integer.parseInt(data, 16));
                } else {
                    config.setPidMask((short) Integer.parseInt(pmtPidField.getText()));
                }
            } else {
                config.setPidMask((short) 8191);
            }
            // After the remap table is stored, each component without an entry is mapped to
            // itself, so every component PID ends up with a mapping; onStreamingModeChanged hides
            // those identity pairs when it rebuilds the list.
            config.clearPidMapping();
            config.setPidMapping(getRemapTable());
            Enumeration components = parentDialog.getComponentList().elements();
            ElementaryStream actComponent = null;
            while (components.hasMoreElements()) {
                actComponent = (ElementaryStream) components.nextElement();
                if (!config.hasPidMapping(actComponent.getId())) {
                    config.mapPid(actComponent.getId(), actComponent.getId());
                }
            }
            String ipTarget = "";
            // When the field has no address, getAddress returns null and the call throws, which
            // leaves the host empty.
            try {
                ipTarget = ipAddressField.getAddress().getHostAddress();
            } catch (Exception ex) {
                ipTarget = "";
            }
            data = portField.getText();
            int targetPort = Integer.parseInt(data);
            // The SPTS branch writes exactly one destination, with id 50000.
            config.clearDestinations();
            Address tmpAddress = new Address();
            tmpAddress.setHost(ipTarget);
            tmpAddress.setId(50000);
            tmpAddress.setPort(targetPort);
            config.addDestination(tmpAddress);

        } else {
            config.clearPidMapping();
            // Rows back in the dialog's component order, the order its PIDs are saved in, so each
            // PID keeps the destination shown in its row however the table was sorted.
            componentsModel.setData(parentDialog.getComponentList(), config.getDestinations());
            // Destinations are replaced by the table rows in row order; if the table has no rows,
            // a single default destination on port 50000 is written instead, so this branch never
            // leaves the config without one.
            config.clearDestinations();
            for (int k = 0; k < componentsModel.getRowCount(); k++) {
                config.addDestination((Address) componentsModel.getRowItem(k));
            }
            if (config.getDestinationCount() == 0) {
                int srcPort = 50000;
                String srcHost = DeviceManager.getInstance().getStreamingListView().getDefaultHost(srcPort);

                Address defaultAddress = new Address(srcHost, 50000, 50000);
                config.addDestination(defaultAddress);
            }
        }

        return config;
    }

 
    /**
     * Returns false when an open cell editor refuses to stop, and also when an edit was stopped
     * while the model reports itself sorted; with no edit open, it returns true. The model's edit
     * state is reset first in every case. validateFields counts false as a malformed table.
     */
    private boolean stopTableEditing() {
        boolean done = true;

        componentsModel.resetEditState();
     
        if (componentsTable.isEditing()) {
            done = componentsTable.getCellEditor().stopCellEditing();
            if (done && !componentsModel.isSorted()) {
                done = true;
            } else {
                done = false;
            }
        }
        return done;
    }

    /**
     * Drops the destination at index from serviceConfig, ignoring any exception from that call,
     * and refreshes the table in Raw-RTP. It then removes the remap list entries whose source PID
     * is oldPid and removes oldPid's mapping from serviceConfig.
     */
    public final void onPidRemapUpdated(short oldPid, int index) {
        try {
            serviceConfig.removeDestination(index);
        } catch (Exception ex) {
        }
        if (streamingModeBox.getSelectedIndex() == rawRtpIndex) {
            componentsModel.setData(parentDialog.getComponentList(), serviceConfig.getDestinations());
        }
        Enumeration remaps = remapModel.elements();
        String item = "";
        String originalPid = "";
        while (remaps.hasMoreElements()) {
            item = (String) remaps.nextElement();
            // Only the text before --- is searched, so "(256)" matches a source PID of 256 but not
            // a target of 256.
            int endIndex = item.indexOf("---");
            originalPid = item.substring(0, endIndex);
            if (originalPid.indexOf("(" + String.valueOf(oldPid) + ")") != -1) {
                remapModel.removeElement(item);
            }
        }
        serviceConfig.removePidMapping(oldPid);
    }

    /**
     * Stores config as serviceConfig before anything else, because selecting the box index below
     * fires onStreamingModeChanged, which reads it.
     */
    public final void loadConfig(MultiInputService config) {
        this.serviceConfig = config;
 
        setTtl(config.getProfile() & 0XFF);

        int mode;
        // Maps transport codes to box indices: 0 and 1 go to the SPTS entries, and 6 and 7 both go
        // to Raw-RTP with ISMA cleared or set. Here too the local mode hides the read-only field.
        switch (mode = config.getTransportMode()) {
            case 0:
                mode = sptsUdpIndex;
                break;
            case 1:
                mode = sptsRtpIndex;
                break;
            case 6:
                mode = rawRtpIndex;
                ismaCheck.setSelected(false);
                break;
            case 7:
                mode = rawRtpIndex;
                ismaCheck.setSelected(true);
                break;
        }
        rtcpCheck.setSelected(config.isActive());
        // This fires onStreamingModeChanged, which fills the PMT, remap, IP and table controls for
        // the chosen mode.
        streamingModeBox.setSelectedIndex(mode);

        // Any mask other than 8191, including 0, is written to the field here, even in Raw-RTP
        // where the field is hidden; the check box keeps the state the mode handler gave it.
        if (serviceConfig.getPidMask() != 8191) {
            String pmtText = "0x" + Integer.toHexString(serviceConfig.getPidMask() & 0xffff).toUpperCase();
            pmtPidField.setText(pmtText);
        }
        setRemapControlsVisible(mode == sptsUdpIndex || mode == sptsRtpIndex);
    }
}

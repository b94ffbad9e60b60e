/*
 * Edits a SimulcryptConfig in a modal dialog with seven tabs: CA systems with their ECMG host/port
 * lists, scrambling control groups, EMMS ports, timeouts, logs, consoles and advanced ports. The
 * constructor builds the widgets, applies the access mode, copies config values into them and
 * centres the window; the caller shows the dialog and then reads getConfig, which is null after
 * Cancel or after closing the window. The CA and SCG tabs edit one selected entry at a time: the
 * ECMG table and the SCG detail fields hold that entry's values. Those values are validated and
 * written back into its descriptor when the selection moves, when an entry is added, or when Save
 * is pressed. Save runs validateAll, which flags each failing tab, and only when everything passes
 * does saveConfig rebuild the config's services and components from the tables and copy the other
 * fields.
 */
package com.cytaria.polarplusmanager.userinterface.simulcrypt;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.SortableTableModel;

import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.dao.OrionEncapsulatorDevice;
import com.cytaria.polarplusmanager.dao.SimulcryptDevice;
import com.cytaria.polarplusmanager.simulcrypt.CaDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.DhParams;
import com.cytaria.polarplusmanager.simulcrypt.HostPort;
import com.cytaria.polarplusmanager.simulcrypt.LogConfig;
import com.cytaria.polarplusmanager.simulcrypt.ServiceDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.SimulcryptConfig;
import com.cytaria.polarplusmanager.userinterface.ColoredTabbedPane;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * The state that ties the handlers together is config, the working object that every load and save
 * goes through, plus two cursors. selectedCas and selectedScg name the entries whose values the
 * ECMG table and the SCG detail form were last loaded from. Both forms hold pending edits that
 * exist only in widgets until saveEcmgList or saveScg copies them into those entries.
 */
public final class SimulcryptConfigDialog extends JDialog {
    private PaintedPanel mainPanel;
    private CasTableModel casTableModel;
    private JTable casTable;
    private JScrollPane casScrollPane;
    private JButton casAddButton;
    private JButton casRemoveButton;
    private TitledBorder ecmgBorder;
    private JPanel ecmgPanel;
    private EcmgTableModel ecmgTableModel;
    private JTable ecmgTable;
    private JScrollPane ecmgScrollPane;
    private JButton ecmgAddButton;
    private JButton ecmgRemoveButton;
    private PaintedPanel scgPanel;
    private ScgTableModel scgTableModel;
    private JTable scgTable;
    private JScrollPane scgScrollPane;
    private JButton scgAddButton;
    private JButton scgRemoveButton;
    private TitledBorder scgBorder;
    private JPanel scgDetailsPanel;
    private ErrorLabel minCryptoperiodLabel;
    private JTextField minCryptoperiodField;
    private ErrorLabel encryptionEnabledLabel;
    private JCheckBox encryptionEnabledBox;
    private ErrorLabel encryptionTypeLabel;
    private JComboBox encryptionTypeCombo;
    private ErrorLabel bissModeLabel;
    private JCheckBox bissModeBox;
    private ErrorLabel fixedKeyLabel;
    private ErrorLabel hexPrefixLabel;
    private JTextField fixedKeyField;
    private ErrorLabel rateLabel;
    private JTextField rateField;
    private ErrorLabel scramblerLabel;
    private JComboBox scramblerCombo;
    private PaintedPanel emmsPanel;
    private ErrorLabel tcpPortLabel;
    private JTextField tcpPortField;
    private ErrorLabel udpPortLabel;
    private JTextField udpPortField;
    private PaintedPanel timeoutsPanel;
    private ErrorLabel connectionTimeoutLabel;
    private JTextField connectionTimeoutField;
    private ErrorLabel reconnectTimeoutLabel;
    private JTextField reconnectTimeoutField;
    private ErrorLabel channelSetupTimeoutLabel;
    private JTextField channelSetupTimeoutField;
    private ErrorLabel channelReceptionTimeoutLabel;
    private JTextField channelReceptionTimeoutField;
    private ErrorLabel channelTestTimeoutLabel;
    private JTextField channelTestTimeoutField;
    private ErrorLabel streamSetupTimeoutLabel;
    private JTextField streamSetupTimeoutField;
    private ErrorLabel streamCloseTimeoutLabel;
    private JTextField streamCloseTimeoutField;
    private PaintedPanel logsPanel;
    private ColoredTabbedPane logsTabs;
    private LogPanel scsLogPanel;
    private LogPanel csaLogPanel;
    private LogPanel emmsLogPanel;
    private PaintedPanel consolePanel;
    private ColoredTabbedPane consoleTabs;
    private ConsolePanel scsConsolePanel;
    private ConsolePanel emmsConsolePanel;
    private PaintedPanel advancePanel;
    private ErrorLabel csaBasePortLabel;
    private JTextField csaBasePortField;
    private ErrorLabel emmsPortLabel;
    private JTextField emmsPortField;
    private ColoredTabbedPane mainTabs;
    private JButton saveButton;
    private JButton cancelButton;
    /**
     * Access mode passed in by the caller. Only the value 102 changes behaviour in this code: it
     * switches the editors to read-only in applyAccessMode, setScgFieldsEnabled and the log and
     * console panels. Every other value leaves the widgets editable.
     */
    private byte accessMode;
    /**
     * Working configuration that every load reads and saveConfig writes. Cancel and the
     * window-closing handler set it to null, so getConfig then returns null to the caller.
     */
    private SimulcryptConfig config;
    /**
     * CA system whose component list is shown in the ECMG table; null when no CA row is selected.
     * Its list changes only in saveEcmgList, so ECMG additions, removals and edits stay in the
     * table until the CA selection moves, a CA is added or Save runs.
     */
    private ServiceDescriptor selectedCas;
    /**
     * Group whose values fill the SCG detail fields; null clears and disables those fields. As
     * with selectedCas, the fields reach this descriptor only through saveScg.
     */
    private CaDescriptor selectedScg;

    /**
     * Order matters. config must be set before initComponents, which reads config.getCsaLog() to
     * decide whether a CSA log tab exists. applyAccessMode needs every widget and log panel built.
     * loadConfig fills widgets that must already exist, and pack must precede the centring so the
     * size is known.
     */
    public SimulcryptConfigDialog(SimulcryptConfig simulcryptConfig, byte b) {
        try {
            setModal(true);
            accessMode = b;
            // All edits go to the object returned by clone(); the caller collects that object
            // through getConfig once the modal dialog returns.
            config = simulcryptConfig.clone();
            initComponents();
            applyAccessMode();
            loadConfig();
            pack();
            // Centres the packed dialog: on a 1920 x 1080 screen a 600 x 400 dialog is placed at
            // (660, 340). Before pack the size would still be 0 x 0 and the dialog would sit
            // off-centre.
            setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 2, (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2);
        } catch (Exception exception) {
            return;
        }
    }

    private void initComponents() {
        setTitle("SimulCrypt");
        // Closing the window from the title bar counts as Cancel: clearing config makes getConfig
        // return null.
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent e) {
                config = null;
            }
        });
        // CA Systems tab: the CA table with its Add/Remove column in row 0, and the titled ECMG
        // panel below it for the selected CA.
        mainPanel = new PaintedPanel(new GridBagLayout());
        casTableModel = new CasTableModel();
        casTable = new JTable(casTableModel);
        casTable.getTableHeader().setReorderingAllowed(false);
        casScrollPane = new JScrollPane(casTable);
        casScrollPane.getViewport().setBackground(Color.white);
        casScrollPane.setPreferredSize(new Dimension(350, 80));
        // Column 2 (Simulcrypt version) gets a combo editor whose only choice is the string "2".
        // CasTableModel.setValueAt parses the chosen string back into a byte.
        TableColumn tableColumn = casTable.getColumnModel().getColumn(2);
        JComboBox versionEditorCombo = new JComboBox();
        versionEditorCombo.addItem(Byte.toString((byte) 2));
        tableColumn.setCellEditor(new DefaultCellEditor(versionEditorCombo));
        ListSelectionModel listSelectionModel = casTable.getSelectionModel();
        // Selection changes here may first validate and save the ECMG list of the CA being left;
        // see onCasSelectionChanged.
        listSelectionModel.addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent e) {
                onCasSelectionChanged(e);
            }
        });
        casAddButton = new JButton("Add");
        casAddButton.setPreferredSize(new Dimension(80, 20));
        casAddButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                addCas();
            }
        });
        casRemoveButton = new JButton("Remove");
        casRemoveButton.setPreferredSize(new Dimension(80, 20));
        casRemoveButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                removeCas();
            }
        });
        JPanel casButtonPanel;
        (casButtonPanel = new JPanel(new GridBagLayout())).add(casAddButton, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
        casButtonPanel.add(casRemoveButton, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
        casButtonPanel.setOpaque(false);
        // The title of this border is rewritten by refreshEcmgList to name the selected CA. Its
        // colour is set by validateEcmgList: red when the list has duplicate rows.
        ecmgBorder = new TitledBorder("ECMG List");
        ecmgPanel = new JPanel(new GridBagLayout());
        ecmgPanel.setOpaque(false);
        ecmgPanel.setBorder(ecmgBorder);
        ecmgTableModel = new EcmgTableModel();
        ecmgTable = new JTable(ecmgTableModel);
        ecmgTable.getTableHeader().setReorderingAllowed(false);
        ecmgScrollPane = new JScrollPane(ecmgTable);
        ecmgScrollPane.getViewport().setBackground(Color.white);
        ecmgScrollPane.setPreferredSize(new Dimension(200, 80));
        ListSelectionModel listSelectionModel1 = ecmgTable.getSelectionModel();
        listSelectionModel1.addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent e) {
                onEcmgSelectionChanged(e);
            }
        });
        ecmgAddButton = new JButton("Add");
        ecmgAddButton.setPreferredSize(new Dimension(80, 20));
        ecmgAddButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                addEcmg();
            }
        });
        ecmgRemoveButton = new JButton("Remove");
        ecmgRemoveButton.setPreferredSize(new Dimension(80, 20));
        ecmgRemoveButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                removeEcmg();
            }
        });
        JPanel ecmgButtonPanel;
        (ecmgButtonPanel = new JPanel(new GridBagLayout())).add(ecmgAddButton, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
        ecmgButtonPanel.add(ecmgRemoveButton, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
        ecmgButtonPanel.setOpaque(false);
        ecmgPanel.add(ecmgScrollPane, new GridBagConstraints(0, 0, 1, 1, 0.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 0), 0, 0));
        ecmgPanel.add(ecmgButtonPanel, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 5), 0, 0));
        mainPanel.add(casScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 0), 0, 0));
        mainPanel.add(casButtonPanel, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 5), 0, 0));
        // The ECMG panel spans both columns of row 1, so it sits under the CA table and its
        // buttons.
        mainPanel.add(ecmgPanel, new GridBagConstraints(0, 1, 2, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 5), 0, 0));

        // SCGs tab: a one-column id table with Add/Remove, and below it one detail form that is
        // reused for whichever group is selected.
        scgPanel = new PaintedPanel(new GridBagLayout());
        scgTableModel = new ScgTableModel();
        scgTable = new JTable(scgTableModel);
        scgTable.getTableHeader().setReorderingAllowed(false);
        scgScrollPane = new JScrollPane(scgTable);
        scgScrollPane.getViewport().setBackground(Color.white);
        scgScrollPane.setPreferredSize(new Dimension(100, 80));
        ListSelectionModel listSelectionModel2 = scgTable.getSelectionModel();
        listSelectionModel2.addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent e) {
                onScgSelectionChanged(e);
            }
        });
        scgAddButton = new JButton("Add");
        scgAddButton.setPreferredSize(new Dimension(80, 20));
        scgAddButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                addScg();
            }
        });
        scgRemoveButton = new JButton("Remove");
        scgRemoveButton.setPreferredSize(new Dimension(80, 20));
        scgRemoveButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                removeScg();
            }
        });
        JPanel scgButtonPanel;
        (scgButtonPanel = new JPanel(new GridBagLayout())).add(scgAddButton, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
        scgButtonPanel.add(scgRemoveButton, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
        scgButtonPanel.setOpaque(false);
        // refreshScgDetails appends the selected group's unsigned id to this title.
        scgBorder = new TitledBorder("Scrambling Control Group");
        scgDetailsPanel = new JPanel(new GridBagLayout());
        scgDetailsPanel.setOpaque(false);
        scgDetailsPanel.setBorder(scgBorder);

        // Detail widgets start empty. refreshScgDetails fills them from selectedScg, and saveScg
        // copies them back once validateScg accepts them.
        minCryptoperiodLabel = new ErrorLabel("Min. cryptoperiod (100 ms. units)");
        minCryptoperiodField = new JTextField();
        minCryptoperiodField.setPreferredSize(new Dimension(80, 20));
        encryptionEnabledLabel = new ErrorLabel("Encryption enabled");
        encryptionEnabledBox = new JCheckBox();
        encryptionEnabledBox.setOpaque(false);
        encryptionTypeLabel = new ErrorLabel("Encryption type");
        encryptionTypeCombo = new JComboBox();
        encryptionTypeCombo.setRenderer(new ComboRenderer(false));
        encryptionTypeCombo.setPreferredSize(new Dimension(80, 20));
        encryptionTypeCombo.addItem("CSA");
        bissModeLabel = new ErrorLabel("BISS mode");
        bissModeBox = new JCheckBox();
        bissModeBox.setOpaque(false);
        // Toggling BISS mode enables the fixed-key row and refills or clears the key field; see
        // onBissModeChanged.
        bissModeBox.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                onBissModeChanged();
            }
        });
        fixedKeyLabel = new ErrorLabel("Fixed key");
        // Only a visual prefix. parseFixedKey reads the field as bare hex, so a 0x typed into the
        // field fails validation.
        hexPrefixLabel = new ErrorLabel("0x");
        fixedKeyField = new JTextField();
        fixedKeyField.setPreferredSize(new Dimension(150, 20));
        rateLabel = new ErrorLabel("Rate");
        rateField = new JTextField();
        rateField.setPreferredSize(new Dimension(80, 20));
        scramblerLabel = new ErrorLabel("Scrambler");
        scramblerCombo = new JComboBox();
        scramblerCombo.setPreferredSize(new Dimension(100, 20));
        // Values that are a SimulcryptDevice or an IpmuxDevice are shown by their IP address text.
        // Any other value keeps the label text set by ComboRenderer.
        scramblerCombo.setRenderer(new ComboRenderer(false) {
            @Override
            public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if ((value instanceof SimulcryptDevice) || (value instanceof IpmuxDevice)) {
                    AbstractDevice abstractDevice = (AbstractDevice) value;
                    label.setText(abstractDevice.getAddress().getHostAddress());
                }
                return label;
            }

        });
        scgDetailsPanel.add(minCryptoperiodLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
        scgDetailsPanel.add(minCryptoperiodField, new GridBagConstraints(1, 0, 2, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
        scgDetailsPanel.add(encryptionEnabledLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
        scgDetailsPanel.add(encryptionEnabledBox, new GridBagConstraints(1, 1, 2, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
        scgDetailsPanel.add(encryptionTypeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
        scgDetailsPanel.add(encryptionTypeCombo, new GridBagConstraints(1, 2, 2, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
        scgDetailsPanel.add(bissModeLabel, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
        scgDetailsPanel.add(bissModeBox, new GridBagConstraints(1, 3, 2, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
        scgDetailsPanel.add(fixedKeyLabel, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 25, 0, 0), 0, 0));
        scgDetailsPanel.add(hexPrefixLabel, new GridBagConstraints(1, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(6, 5, 0, 0), 0, 0));
        scgDetailsPanel.add(fixedKeyField, new GridBagConstraints(2, 4, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
        scgDetailsPanel.add(rateLabel, new GridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
        scgDetailsPanel.add(rateField, new GridBagConstraints(1, 5, 2, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
        scgDetailsPanel.add(scramblerLabel, new GridBagConstraints(0, 6, 1, 1, 0.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 0), 0, 0));
        scgDetailsPanel.add(scramblerCombo, new GridBagConstraints(1, 6, 2, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
        scgPanel.add(scgScrollPane, new GridBagConstraints(0, 0, 1, 1, 0.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 0), 0, 0));
        scgPanel.add(scgButtonPanel, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 5), 0, 0));
        scgPanel.add(scgDetailsPanel, new GridBagConstraints(0, 1, 2, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 5), 0, 0));
        // EMMS tab: TCP and UDP port fields, loaded from getMainPort and getSecondaryPort and
        // accepted by validateAll in the range 0 to 65535.
        emmsPanel = new PaintedPanel(new GridBagLayout());
        tcpPortLabel = new ErrorLabel("TCP port");
        tcpPortField = new JTextField();
        tcpPortField.setPreferredSize(new Dimension(100, 20));
        udpPortLabel = new ErrorLabel("UDP port");
        udpPortField = new JTextField();
        udpPortField.setPreferredSize(new Dimension(100, 20));
        emmsPanel.add(tcpPortLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
        emmsPanel.add(tcpPortField, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
        emmsPanel.add(udpPortLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 0), 0, 0));
        emmsPanel.add(udpPortField, new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));

        timeoutsPanel = new PaintedPanel(new GridBagLayout());
        // Each timeout field holds an unsigned 32-bit count. loadConfig masks the stored int with
        // 0xffffffffL, and validateAll accepts 0 to 4294967295.
        connectionTimeoutLabel = new ErrorLabel("Connection timeout (10 x ms)");
        connectionTimeoutField = new JTextField();
        connectionTimeoutField.setPreferredSize(new Dimension(100, 20));
        reconnectTimeoutLabel = new ErrorLabel("Reconnect timeout (10 x ms)");
        reconnectTimeoutField = new JTextField();
        reconnectTimeoutField.setPreferredSize(new Dimension(100, 20));
        JPanel tcpPanel;
        (tcpPanel = new JPanel(new GridBagLayout())).add(connectionTimeoutLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
        tcpPanel.add(connectionTimeoutField, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
        tcpPanel.add(reconnectTimeoutLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 0), 0, 0));
        tcpPanel.add(reconnectTimeoutField, new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
        tcpPanel.setOpaque(false);
        tcpPanel.setBorder(new TitledBorder("TCP"));
        channelSetupTimeoutLabel = new ErrorLabel("Simulcrypt channel setup message timeout (10 x ms)");
        channelSetupTimeoutField = new JTextField();
        channelSetupTimeoutField.setPreferredSize(new Dimension(100, 20));
        channelReceptionTimeoutLabel = new ErrorLabel("Simulcrypt channel messages reception timeout (10 x ms)");
        channelReceptionTimeoutField = new JTextField();
        channelReceptionTimeoutField.setPreferredSize(new Dimension(100, 20));
        channelTestTimeoutLabel = new ErrorLabel("Simulcrypt channel test message timeout (10 x ms)");
        channelTestTimeoutField = new JTextField();
        channelTestTimeoutField.setPreferredSize(new Dimension(100, 20));
        JPanel channelPanel;
        (channelPanel = new JPanel(new GridBagLayout())).add(channelSetupTimeoutLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
        channelPanel.add(channelSetupTimeoutField, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
        channelPanel.add(channelReceptionTimeoutLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
        channelPanel.add(channelReceptionTimeoutField, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
        channelPanel.add(channelTestTimeoutLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 0), 0, 0));
        channelPanel.add(channelTestTimeoutField, new GridBagConstraints(1, 2, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
        channelPanel.setOpaque(false);
        channelPanel.setBorder(new TitledBorder("Channel"));
        streamSetupTimeoutLabel = new ErrorLabel("Simulcrypt stream setup message timeout (10 x ms)");
        streamSetupTimeoutField = new JTextField();
        streamSetupTimeoutField.setPreferredSize(new Dimension(100, 20));
        streamCloseTimeoutLabel = new ErrorLabel("Simulcrypt stream close message timeout (10 x ms)");
        streamCloseTimeoutField = new JTextField();
        streamCloseTimeoutField.setPreferredSize(new Dimension(100, 20));
        JPanel streamPanel;
        (streamPanel = new JPanel(new GridBagLayout())).add(streamSetupTimeoutLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
        streamPanel.add(streamSetupTimeoutField, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
        streamPanel.add(streamCloseTimeoutLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 0), 0, 0));
        streamPanel.add(streamCloseTimeoutField, new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
        streamPanel.setOpaque(false);
        streamPanel.setBorder(new TitledBorder("Stream"));
        timeoutsPanel.add(tcpPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new java.awt.Insets(5, 5, 0, 5), 0, 0));
        timeoutsPanel.add(channelPanel, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new java.awt.Insets(5, 5, 0, 5), 0, 0));
        timeoutsPanel.add(streamPanel, new GridBagConstraints(0, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new java.awt.Insets(5, 5, 5, 5), 0, 0));
        timeoutsPanel.add(new ErrorLabel(), new GridBagConstraints(0, 3, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));

        // Logs tab: one LogPanel per log, each a full form with its own validation, placed in
        // sub-tabs whose indexes validateAll uses.
        logsPanel = new PaintedPanel(new GridBagLayout());
        logsTabs = new ColoredTabbedPane();
        scsLogPanel = new LogPanel();
        emmsLogPanel = new LogPanel();
        // The CSA log tab exists only when the loaded config already has a CSA log. Later uses of
        // csaLogPanel check for null, and saveConfig stores a null CSA log when the tab is absent.
        // Adding SCS, EMMS and then CSA fixes the sub-tab indexes 0, 1 and 2 used for logsTabs
        // alerts.
        if (config.getCsaLog() != null) {
            csaLogPanel = new LogPanel();
        }
        logsTabs.add("SCS", scsLogPanel);
        logsTabs.add("EMMS", emmsLogPanel);
        if (csaLogPanel != null) {
            logsTabs.add("CSA", csaLogPanel);
        }
        logsPanel.add(logsTabs, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));
        consolePanel = new PaintedPanel(new GridBagLayout());
        consoleTabs = new ColoredTabbedPane();
        scsConsolePanel = new ConsolePanel();
        emmsConsolePanel = new ConsolePanel();
        consoleTabs.add("SCS", scsConsolePanel);
        consoleTabs.add("EMMS", emmsConsolePanel);
        consolePanel.add(consoleTabs, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));
        // Advance tab: the CSA base port field, whose stored value is also where findFreeScgId
        // starts searching, and the EMMs port. validateAll accepts 1023 to 65535 for both.
        advancePanel = new PaintedPanel(new GridBagLayout());
        csaBasePortLabel = new ErrorLabel("CSA base port");
        csaBasePortField = new JTextField();
        csaBasePortField.setPreferredSize(new Dimension(100, 20));
        emmsPortLabel = new ErrorLabel("EMMs port");
        emmsPortField = new JTextField();
        emmsPortField.setPreferredSize(new Dimension(100, 20));
        advancePanel.add(csaBasePortLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
        advancePanel.add(csaBasePortField, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
        advancePanel.add(emmsPortLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 0), 0, 0));
        advancePanel.add(emmsPortField, new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));

        // Adding the tabs in this order fixes the indexes validateAll passes to setTabAlert: 0 CA
        // Systems, 1 SCGs, 2 EMMS, 3 Timeouts, 4 Logs, 5 Console, 6 Advance.
        mainTabs = new ColoredTabbedPane();
        mainTabs.add("CA Systems", mainPanel);
        mainTabs.add("SCGs", scgPanel);
        mainTabs.add("EMMS", emmsPanel);
        mainTabs.add("Timeouts", timeoutsPanel);
        mainTabs.add("Logs", logsPanel);
        mainTabs.add("Console", consolePanel);
        mainTabs.add("Advance", advancePanel);
        // Save closes the dialog only after validateAll passes. Cancel clears config and closes;
        // see onSave and onCancel.
        saveButton = new JButton("Save");
        saveButton.setPreferredSize(new Dimension(130, 25));
        saveButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                onSave();
            }

        });
        cancelButton = new JButton("Cancel");
        cancelButton.setPreferredSize(new Dimension(130, 25));
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                onCancel();
            }

        });
        setContentPane(new PaintedPanel(new GridBagLayout()));
        getContentPane().add(mainTabs, new GridBagConstraints(0, 0, 2, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 0, 5), 0, 0));
        getContentPane().add(saveButton, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(10, 5, 10, 0), 0, 0));
        getContentPane().add(cancelButton, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(10, 5, 10, 5), 0, 0));
    }

    /**
     * For access mode 102 the editors become read-only: the tables stop editing, Add/Remove and
     * Save are hidden, fields become non-editable, and Cancel is relabelled OK. Because Save is
     * hidden and OK still runs onCancel, read-only use ends with getConfig returning null.
     */
    private void applyAccessMode() {
        switch (accessMode) {
            case 102: // 'f'
                casTableModel.setEditable(false);
                casAddButton.setVisible(false);
                casRemoveButton.setVisible(false);
                ecmgTableModel.setEditable(false);
                ecmgAddButton.setVisible(false);
                ecmgRemoveButton.setVisible(false);
                scgAddButton.setVisible(false);
                scgRemoveButton.setVisible(false);
                minCryptoperiodField.setEditable(false);
                encryptionEnabledBox.setEnabled(false);
                ((ComboRenderer) encryptionTypeCombo.getRenderer()).setBlackText(true);
                encryptionTypeCombo.setEnabled(false);
                bissModeBox.setEnabled(false);
                fixedKeyField.setEditable(false);
                rateField.setEditable(false);
                ((ComboRenderer) scramblerCombo.getRenderer()).setBlackText(true);
                scramblerCombo.setEnabled(false);
                tcpPortField.setEditable(false);
                udpPortField.setEditable(false);
                connectionTimeoutField.setEditable(false);
                reconnectTimeoutField.setEditable(false);
                channelSetupTimeoutField.setEditable(false);
                channelReceptionTimeoutField.setEditable(false);
                channelTestTimeoutField.setEditable(false);
                streamSetupTimeoutField.setEditable(false);
                streamCloseTimeoutField.setEditable(false);
                scsLogPanel.applyReadOnly();
                emmsLogPanel.applyReadOnly();
                if (csaLogPanel != null) {
                    csaLogPanel.applyReadOnly();
                }
                scsConsolePanel.applyReadOnly();
                emmsConsolePanel.applyReadOnly();
                csaBasePortField.setEditable(false);
                emmsPortField.setEditable(false);
                saveButton.setVisible(false);
                cancelButton.setText("OK");
                break;
        }
    }

    /**
     * Fills the widgets from config. The scrambler combo gets a single device: the config's parent
     * when set. Otherwise it gets the current device if that is an IpmuxDevice, or getDevice(1) of
     * an OrionEncapsulatorDevice. With any other current device the combo stays empty, and
     * validateScg will then reject every group.
     */
    private void loadConfig() {
        SimulcryptDevice simulcryptDevice;
        if ((simulcryptDevice = config.getParent()) == null) {
            DeviceManager.getInstance();
            AbstractDevice abstractDevice;
            if ((abstractDevice = DeviceManager.getCurrentDevice()) instanceof IpmuxDevice) {
                scramblerCombo.addItem(abstractDevice);
            } else if (abstractDevice instanceof OrionEncapsulatorDevice) {
                OrionEncapsulatorDevice orionEncapsulatorDevice = (OrionEncapsulatorDevice) abstractDevice;
                scramblerCombo.addItem(orionEncapsulatorDevice.getDevice(1));
            }
        } else {
            scramblerCombo.addItem(simulcryptDevice);
        }
        // CA rows are added in the order the config's service collection enumerates them.
        for (Enumeration enumeration = config.getServices().elements(); enumeration.hasMoreElements(); ) {
            ServiceDescriptor serviceDescriptor = (ServiceDescriptor) enumeration.nextElement();
            casTableModel.addEntry(serviceDescriptor);
        }

        // Selecting row 0 fires onCasSelectionChanged, which sets selectedCas and calls
        // refreshEcmgList. With no rows the refresh is called directly, so the ECMG panel and
        // buttons still reach their empty state.
        if (casTable.getRowCount() > 0) {
            casTable.setRowSelectionInterval(0, 0);
        } else {
            refreshEcmgList();
        }
        for (Enumeration enumeration = config.getComponentEnumeration(); enumeration.hasMoreElements(); ) {
            CaDescriptor caDescriptor = (CaDescriptor) enumeration.nextElement();
            scgTableModel.addEntry(caDescriptor);
        }

        // Same pattern for groups: selecting row 0 goes through onScgSelectionChanged, while an
        // empty table clears and disables the detail form directly.
        if (scgTable.getRowCount() > 0) {
            scgTable.setRowSelectionInterval(0, 0);
        } else {
            refreshScgDetails();
        }
        tcpPortField.setText(Integer.toString(config.getMainPort()));
        udpPortField.setText(Integer.toString(config.getSecondaryPort()));
        // Each timeout is an int shown unsigned: a stored -1 appears as 4294967295. saveConfig
        // casts it back to the same int.
        connectionTimeoutField.setText(Long.toString((long) config.getInitialDelay() & 0xffffffffL));
        reconnectTimeoutField.setText(Long.toString((long) config.getRetryDelay() & 0xffffffffL));
        channelSetupTimeoutField.setText(Long.toString((long) config.getMaxRetries() & 0xffffffffL));
        channelReceptionTimeoutField.setText(Long.toString((long) config.getKeepAliveInterval() & 0xffffffffL));
        channelTestTimeoutField.setText(Long.toString((long) config.getAckTimeout() & 0xffffffffL));
        streamSetupTimeoutField.setText(Long.toString((long) config.getResendCount() & 0xffffffffL));
        streamCloseTimeoutField.setText(Long.toString((long) config.getPauseTime() & 0xffffffffL));
        scsLogPanel.setConfig(config.getScsLog());
        if (csaLogPanel != null) {
            csaLogPanel.setConfig(config.getCsaLog());
        }
        emmsLogPanel.setConfig(config.getEmmsLog());
        // A null console config shows that console as inactive; see ConsolePanel.setConsoleConfig.
        scsConsolePanel.setConsoleConfig(config.getPrimaryConfig());
        emmsConsolePanel.setConsoleConfig(config.getSecondaryConfig());
        // The CSA base port field shows getEmmBasePort and the EMMs port field shows
        // getEmmAltPort. saveConfig writes them back through the matching setters.
        csaBasePortField.setText(Integer.toString(config.getEmmBasePort()));
        emmsPortField.setText(Integer.toString(config.getEmmAltPort()));
    }

    /**
     * Rebuilds the ECMG table from selectedCas's component list and sets the panel title and
     * button states. clearRows discards whatever the table held, so a caller leaving another CA
     * must run saveEcmgList before changing selectedCas.
     */
    private void refreshEcmgList() {
        ecmgTableModel.clearRows();
        if (selectedCas != null) {
            ecmgBorder.setTitle("ECMG List for " + selectedCas.getName());
            casRemoveButton.setEnabled(true);
            ecmgAddButton.setEnabled(true);
            // The loop body is empty: each HostPort is added in the update clause.
            for (ListIterator listIterator = selectedCas.getComponents().listIterator(); listIterator.hasNext(); ecmgTableModel.addEntry((HostPort) listIterator.next())) {
            }
        } else {
            ecmgBorder.setTitle("ECMG List");
            casRemoveButton.setEnabled(false);
            ecmgAddButton.setEnabled(false);
            ecmgRemoveButton.setEnabled(false);
        }
        // Selecting row 0 fires onEcmgSelectionChanged, which enables Remove. An empty table
        // leaves Remove disabled.
        if (ecmgTable.getRowCount() > 0) {
            ecmgTable.setRowSelectionInterval(0, 0);
        } else {
            ecmgRemoveButton.setEnabled(false);
        }
        ecmgPanel.repaint();
    }

    /**
     * Copies selectedScg into the detail form, or clears and disables the form when it is null.
     * This only reads the descriptor; a caller leaving a group must save it first.
     */
    private void refreshScgDetails() {
        if (selectedScg == null) {
            scgBorder.setTitle("Scrambling Control Group");
            scgRemoveButton.setEnabled(false);
            setScgFieldsEnabled(false);
            minCryptoperiodField.setText("");
            encryptionEnabledBox.setSelected(false);
            encryptionTypeCombo.setSelectedItem(null);
            bissModeBox.setSelected(false);
            fixedKeyField.setText("");
            rateField.setText("");
            scramblerCombo.setSelectedItem(null);
        } else {
            // The id is a short shown unsigned, as in the table: a stored -1 gives the title
            // suffix 65535.
            scgBorder.setTitle("Scrambling Control Group " + Integer.toString(selectedScg.getServiceId() & 0xffff));
            scgRemoveButton.setEnabled(true);
            setScgFieldsEnabled(true);
            minCryptoperiodField.setText(Integer.toString(selectedScg.getTimeout()));
            encryptionEnabledBox.setSelected(selectedScg.isEnabled());
            encryptionTypeCombo.setSelectedItem(selectedScg.getAlgorithm());
            bissModeBox.setSelected(selectedScg.isActive());
            // The key is shown only in BISS mode, as lowercase hex left-padded with zeros to 12
            // digits: key 0xABC appears as 000000000abc. Outside BISS mode the key row is disabled
            // and blank.
            if (selectedScg.isActive()) {
                fixedKeyLabel.setEnabled(true);
                hexPrefixLabel.setEnabled(true);
                fixedKeyField.setEnabled(true);
                String s;
                for (s = Long.toHexString(selectedScg.getKeyValue()); s.length() < 12; s = "0" + s) {
                }
                fixedKeyField.setText(s);
            } else {
                fixedKeyLabel.setEnabled(false);
                hexPrefixLabel.setEnabled(false);
                fixedKeyField.setEnabled(false);
                fixedKeyField.setText("");
            }
            // Rate is stored as a short and shown unsigned, matching saveScg's (short) cast. 40000
            // is stored as -25536 and shows as 40000 again.
            rateField.setText(Integer.toString(selectedScg.getVersion() & 0xffff));
            SimulcryptDevice simulcryptDevice;
            // With no stored record, the combo is pointed at the same fallback device loadConfig
            // chose. A non-editable JComboBox ignores setSelectedItem for an object that is not in
            // its list, so the previous selection then stays.
            if ((simulcryptDevice = selectedScg.getRecord()) == null) {
                DeviceManager.getInstance();
                AbstractDevice abstractDevice;
                if ((abstractDevice = DeviceManager.getCurrentDevice()) instanceof IpmuxDevice) {
                    scramblerCombo.setSelectedItem(abstractDevice);
                } else if (abstractDevice instanceof OrionEncapsulatorDevice) {
                    OrionEncapsulatorDevice orionEncapsulatorDevice = (OrionEncapsulatorDevice) abstractDevice;
                    scramblerCombo.setSelectedItem(orionEncapsulatorDevice.getDevice(1));
                }
            } else {
                scramblerCombo.setSelectedItem(simulcryptDevice);
            }
        }
        scgDetailsPanel.repaint();
    }

    /**
     * In read-only mode the check boxes and combos stay disabled whatever enabled says, so loading
     * a group cannot turn them back on. The labels and text fields follow enabled in every mode;
     * the text fields are already non-editable from applyAccessMode.
     */
    private void setScgFieldsEnabled(boolean enabled) {
        switch (accessMode) {
            case 102: // 'f'
                encryptionEnabledBox.setEnabled(false);
                bissModeBox.setEnabled(false);
                encryptionTypeCombo.setEnabled(false);
                scramblerCombo.setEnabled(false);
                break;

            default:
                encryptionEnabledBox.setEnabled(enabled);
                bissModeBox.setEnabled(enabled);
                encryptionTypeCombo.setEnabled(enabled);
                scramblerCombo.setEnabled(enabled);
                break;

        }
        // This also enables the fixed-key widgets. refreshScgDetails disables them again right
        // after when the group is not in BISS mode.
        minCryptoperiodLabel.setEnabled(enabled);
        minCryptoperiodField.setEnabled(enabled);
        encryptionEnabledLabel.setEnabled(enabled);
        encryptionTypeLabel.setEnabled(enabled);
        bissModeLabel.setEnabled(enabled);
        fixedKeyLabel.setEnabled(enabled);
        hexPrefixLabel.setEnabled(enabled);
        fixedKeyField.setEnabled(enabled);
        rateLabel.setEnabled(enabled);
        rateField.setEnabled(enabled);
        scramblerLabel.setEnabled(enabled);
    }

    /**
     * Ignores events sent while the selection is still adjusting. When the selection moves to a
     * different CA, the previous CA's ECMG list is validated and saved if that CA is still in the
     * table. If the list has duplicates, the old row is reselected; this fires the handler again,
     * which finds the same entry and does nothing, so the user stays on the list to fix it.
     */
    private void onCasSelectionChanged(ListSelectionEvent e) {
        int i;
        if (e.getValueIsAdjusting()) {
            return;
        }
        if ((i = casTable.getSelectedRow()) == -1) {
            selectedCas = null;
            refreshEcmgList();
            return;
        }
        ServiceDescriptor serviceDescriptor;
        // Compared with equals, so reselecting an entry equal to selectedCas keeps the current
        // ECMG table, including unsaved edits.
        if (!(serviceDescriptor = casTableModel.getEntry(i)).equals(selectedCas)) {
            int j;
            // A previous CA that has just been removed has index -1, so its list is neither
            // checked nor saved.
            if ((j = casTableModel.indexOfEntry(selectedCas)) != -1) {
                if (!validateEcmgList()) {
                    casTable.setRowSelectionInterval(j, j);
                    return;
                }
                saveEcmgList();
            }
            selectedCas = serviceDescriptor;
            refreshEcmgList();
        }
    }

    /**
     * Only enables or disables Remove. ECMG rows have no detail form, so there is nothing to save
     * when this selection moves.
     */
    private void onEcmgSelectionChanged(ListSelectionEvent e) {
        int i;
        if (e.getValueIsAdjusting()) {
            return;
        }
        if ((i = ecmgTable.getSelectedRow()) == -1) {
            ecmgRemoveButton.setEnabled(false);
        } else {
            ecmgRemoveButton.setEnabled(true);
        }
    }

    /**
     * Same protocol as onCasSelectionChanged, for the SCG table. Leaving a group requires its
     * detail fields to pass validateScg, and they are saved into it before the new group's values
     * replace them. A failing group gets its row reselected.
     */
    private void onScgSelectionChanged(ListSelectionEvent e) {
        int i;
        if (e.getValueIsAdjusting()) {
            return;
        }
        if ((i = scgTable.getSelectedRow()) == -1) {
            selectedScg = null;
            refreshScgDetails();
            return;
        }
        CaDescriptor caDescriptor;
        if (!(caDescriptor = scgTableModel.getEntry(i)).equals(selectedScg)) {
            int j;
            if ((j = scgTableModel.indexOfEntry(selectedScg)) != -1) {
                if (!validateScg()) {
                    scgTable.setRowSelectionInterval(j, j);
                    return;
                }
                saveScg();
            }
            selectedScg = caDescriptor;
            refreshScgDetails();
        }
    }

    /**
     * First saves the current CA's ECMG list, and stops without opening the dialog if that list
     * has duplicates. It then collects the id of every CA row so that the dialog can reject a
     * Super CASId already in use.
     */
    private void addCas() {
        boolean proceed = true;
        if (selectedCas != null) {
            if (validateEcmgList()) {
                saveEcmgList();
            } else {
                proceed = false;
            }
        }
        if (proceed) {
            final Vector existingIds = new Vector(0);
            for (int i = 0; i < casTable.getRowCount(); i++) {
                ServiceDescriptor serviceDescriptor = casTableModel.getEntry(i);
                // Ids are boxed as Integer so that usedIds.contains compares them by value with
                // the Integer built in validateInput.
                existingIds.add(new Integer(serviceDescriptor.getId()));
            }

            // Modal form for a new CA system. result stays null unless Save passes validation,
            // which is how addCas tells a cancelled dialog from a completed one.
            class CasDialog extends JDialog {
                private JPanel formPanel;
                private ErrorLabel superCasIdLabel;
                private JTextField superCasIdField;
                private ErrorLabel nameLabel;
                private JTextField nameField;
                private ErrorLabel versionLabel;
                private JComboBox versionCombo;
                private JPanel buttonPanel;
                private JButton saveButton;
                private JButton cancelButton;
                private Vector usedIds;
                private ServiceDescriptor result;

                private void buildUi() {
                    setTitle("Add CA System");
                    setModal(true);
                    formPanel = new JPanel(new GridBagLayout());
                    formPanel.setOpaque(false);
                    superCasIdLabel = new ErrorLabel("Super CASId");
                    superCasIdField = new JTextField();
                    superCasIdField.setPreferredSize(new Dimension(100, 20));
                    nameLabel = new ErrorLabel("Name");
                    nameField = new JTextField();
                    nameField.setPreferredSize(new Dimension(150, 20));
                    versionLabel = new ErrorLabel("Simulcrypt Version");
                    versionCombo = new JComboBox();
                    versionCombo.setPreferredSize(new Dimension(40, 20));
                    // Version 2 is the only choice. It is a Byte, which buildResult casts and
                    // unboxes into the descriptor's type.
                    versionCombo.addItem(new Byte((byte) 2));
                    formPanel.add(superCasIdLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
                    formPanel.add(superCasIdField, new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 0, 5, 5), 0, 0));
                    formPanel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(0, 5, 5, 5), 0, 0));
                    formPanel.add(nameField, new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 5, 5), 0, 0));
                    formPanel.add(versionLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(0, 5, 5, 5), 0, 0));
                    formPanel.add(versionCombo, new GridBagConstraints(1, 2, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 5, 5), 0, 0));
                    saveButton = new JButton("Save");
                    saveButton.setPreferredSize(new Dimension(130, 25));
                    saveButton.addActionListener(new ActionListener() {
                        public final void actionPerformed(ActionEvent e) {
                            onSave();
                        }
                    });
                    cancelButton = new JButton("Cancel");
                    cancelButton.setPreferredSize(new Dimension(130, 25));
                    cancelButton.addActionListener(new ActionListener() {
                        public final void actionPerformed(ActionEvent e) {
                            onCancel();
                        }

                    });
                    buttonPanel = new JPanel(new GridBagLayout());
                    buttonPanel.setOpaque(false);
                    buttonPanel.add(saveButton, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
                    buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
                    setContentPane(new PaintedPanel());
                    getContentPane().setLayout(new GridBagLayout());
                    getContentPane().add(formPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));
                    getContentPane().add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));
                }

                /**
                 * The dialog closes only once a valid result is built; Cancel closes it with
                 * result still null.
                 */
                private void onSave() {
                    if (validateInput()) {
                        buildResult();
                        setVisible(false);
                    }
                }

                private void onCancel() {
                    setVisible(false);
                }

                /**
                 * Reads decimal unless the text contains x or X; then the first two characters are
                 * skipped and the rest is read as hex. "0x10000" and "65536" both give 65536. Any
                 * parse failure returns -1, which validateInput rejects as below the minimum.
                 */
                private long parseSuperCasId() {
                    long l = -1L;
                    try {
                        if (superCasIdField.getText().indexOf("x") == -1 && superCasIdField.getText().indexOf("X") == -1) {
                            l = Long.parseLong(superCasIdField.getText());
                        } else {
                            l = Long.parseLong(superCasIdField.getText().substring(2), 16);
                        }
                    } catch (Exception exception) {
                    }
                    return l;
                }

                private boolean validateInput() {
                    boolean valid = true;
                    long l;
                    // Accepted ids run from 65536 to 4294967295. The duplicate test casts to int,
                    // so an id above 2147483647 is looked up in its negative int form; 4294967295
                    // is looked up as -1.
                    if ((l = parseSuperCasId()) < 65536L || l > 0xffffffffL) {
                        superCasIdLabel.setError(true);
                        valid = false;
                    } else if (usedIds.contains(new Integer((int) l))) {
                        JOptionPane.showOptionDialog(null, "The value entered for the Super CASId already exits", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                        superCasIdLabel.setError(true);
                        valid = false;
                    } else {
                        superCasIdLabel.setError(false);
                    }
                    if (nameField.getText().equals("")) {
                        nameLabel.setError(true);
                        valid = false;
                    } else {
                        nameLabel.setError(false);
                    }
                    return valid;
                }

                private void buildResult() {
                    // The id goes through the same int cast as in validateInput. An id of
                    // 4294967295 is stored as -1, which CasTableModel displays as 0xFFFFFFFF.
                    result = new ServiceDescriptor((int) parseSuperCasId());
                    result.setName(nameField.getText());
                    Byte byte1 = (Byte) versionCombo.getSelectedItem();
                    result.setType(byte1.byteValue());
                }

                public final ServiceDescriptor getResult() {
                    return result;
                }

                {
                    // Instance initializer of the local class. It builds the form, captures the
                    // enclosing method's existingIds as usedIds for validateInput, then sizes and
                    // centres the dialog.
                    try {
                        buildUi();
                        usedIds = existingIds;
                        pack();
                        setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - (double) getSize().width) / 2, (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - (double) getSize().height) / 2);
                    } catch (Exception exception) {
                    }
                }

            }
            // setVisible(true) blocks because the dialog is modal, so getResult is read only after
            // the form has closed.
            final CasDialog casDialog = new CasDialog();
            casDialog.setVisible(true);
            ServiceDescriptor serviceDescriptor1;
            if ((serviceDescriptor1 = casDialog.getResult()) != null) {
                casTableModel.addEntry(serviceDescriptor1);
                // Selecting the new row fires onCasSelectionChanged, which makes it selectedCas
                // and shows its empty ECMG list.
                int j = casTableModel.indexOfEntry(serviceDescriptor1);
                casTable.setRowSelectionInterval(j, j);
            }
        }
    }

    /**
     * Entries are collected first and removed afterwards, because removing by row index would
     * shift the indexes of the other selected rows. Selecting row 0 then moves selectedCas off a
     * removed entry; since that entry's index is now -1, its ECMG list is not validated or saved.
     */
    private void removeCas() {
        int[] selectedRows = casTable.getSelectedRows();
        Vector vector = new Vector(0);
        for (int i = 0; i < selectedRows.length; i++) {
            vector.add(casTableModel.getEntry(selectedRows[i]));
        }

        for (Enumeration enumeration = vector.elements(); enumeration.hasMoreElements(); ) {
            ServiceDescriptor serviceDescriptor = (ServiceDescriptor) enumeration.nextElement();
            casTableModel.removeEntry(serviceDescriptor);
        }

        if (casTable.getRowCount() > 0) {
            casTable.setRowSelectionInterval(0, 0);
        }

    }

    /**
     * Opens a modal form for one ECMG address and appends the result to the ECMG table. The row
     * reaches the selected CA only when saveEcmgList runs. Add is enabled only while a CA is
     * selected (see refreshEcmgList). Duplicates are not checked here but by validateEcmgList.
     */
    private void addEcmg() {
        // Modal form for one ECMG IP and port; result stays null unless Save passes validation.
        class EcmgDialog extends JDialog {
            private JPanel panel;
            private ErrorLabel ipLabel;
            private IpAddressField ipField;
            private ErrorLabel portLabel;
            private JTextField portField;
            private JPanel buttonPanel;
            private JButton saveButton;
            private JButton cancelButton;
            private HostPort result;

            private void buildUi() {
                setTitle("Add Ecmg");
                setModal(true);
                panel = new JPanel(new GridBagLayout());
                panel.setOpaque(false);
                ipLabel = new ErrorLabel("IP");
                ipField = new IpAddressField();
                portLabel = new ErrorLabel("Port");
                portField = new JTextField();
                portField.setPreferredSize(new Dimension(60, 20));
                panel.add(ipLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(10, 10, 0, 5), 0, 0));
                panel.add(ipField, new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(10, 0, 0, 5), 0, 0));
                panel.add(portLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 10, 5, 5), 0, 0));
                panel.add(portField, new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 0, 5, 5), 0, 0));
                saveButton = new JButton("Save");
                saveButton.setPreferredSize(new Dimension(80, 25));
                saveButton.addActionListener(new ActionListener() {
                    public final void actionPerformed(ActionEvent e) {
                        onSave();
                    }
                });
                cancelButton = new JButton("Cancel");
                cancelButton.setPreferredSize(new Dimension(80, 25));
                cancelButton.addActionListener(new ActionListener() {
                    public final void actionPerformed(ActionEvent e) {
                        onCancel();
                    }
                });
                buttonPanel = new JPanel(new GridBagLayout());
                buttonPanel.setOpaque(false);
                buttonPanel.add(saveButton, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
                buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
                setContentPane(new PaintedPanel());
                getContentPane().setLayout(new GridBagLayout());
                getContentPane().add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));
                getContentPane().add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));
            }

            private void onSave() {
                if (validateInput()) {
                    buildResult();
                    setVisible(false);
                }
            }

            private void onCancel() {
                setVisible(false);
            }

            /**
             * The IP must parse in IpAddressField and must not be multicast; the port must be 1023
             * to 65535. Both checks run every time, so both labels show their state together.
             */
            private boolean validateInput() {
                boolean valid = true;
                try {
                    Inet4Address inet4Address;
                    if ((inet4Address = ipField.getAddress()).isMulticastAddress()) {
                        throw new Exception();
                    }
                    ipLabel.setError(false);
                } catch (Exception exception) {
                    ipLabel.setError(true);
                    valid = false;
                }
                try {
                    int i = Integer.parseInt(portField.getText());
                    if (i < 1023 || i > 65535) {
                        throw new Exception();
                    }
                    portLabel.setError(false);
                } catch (Exception exception1) {
                    portLabel.setError(true);
                    valid = false;
                }
                return valid;
            }

            /**
             * Parses the same fields again after validateInput has accepted them. If parsing
             * throws, result stays null and addEcmg adds nothing.
             */
            private void buildResult() {
                try {
                    Inet4Address inet4Address = ipField.getAddress();
                    int i = Integer.parseInt(portField.getText());
                    result = new HostPort(inet4Address, i);
                } catch (Exception exception) {

                    return;
                }
            }

            public final HostPort getResult() {
                return result;
            }

            {
                try {
                    buildUi();
                    pack();
                    setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - (double) getSize().width) / 2, (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - (double) getSize().height) / 2);
                } catch (Exception exception) {
                }
            }
        }
        final EcmgDialog ecmgDialog = new EcmgDialog();
        ecmgDialog.setVisible(true);
        HostPort hostPort;
        if ((hostPort = ecmgDialog.getResult()) != null) {
            ecmgTableModel.addEntry(hostPort);
            // indexOfEntry matches by equals. If an equal HostPort was already listed, the earlier
            // row is the one selected.
            int i = ecmgTableModel.indexOfEntry(hostPort);
            ecmgTable.setRowSelectionInterval(i, i);
        }
    }

    /**
     * Same collect-then-remove order as removeCas. The change stays in the table until
     * saveEcmgList copies it into the selected CA.
     */
    private void removeEcmg() {
        int[] selectedRows = ecmgTable.getSelectedRows();
        Vector vector = new Vector(0);
        for (int i = 0; i < selectedRows.length; i++) {
            vector.add(ecmgTableModel.getEntry(selectedRows[i]));
        }

        for (Enumeration enumeration = vector.elements(); enumeration.hasMoreElements(); ) {
            HostPort hostPort = (HostPort) enumeration.nextElement();
            ecmgTableModel.removeEntry(hostPort);
        }

        if (ecmgTable.getRowCount() > 0) {
            ecmgTable.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * First saves the current group's fields, and stops if they fail validateScg. It then adds a
     * group with the smallest free id and selects it; the selection handler loads its default
     * values into the form.
     */
    private void addScg() {
        boolean proceed = true;
        if (selectedScg != null) {
            if (validateScg()) {
                saveScg();
            } else {
                proceed = false;
            }
        }
        if (proceed) {
            if (scgTable.getRowCount() == 65535) {
                JOptionPane.showOptionDialog(null, "Its impossible to add a new Scrambling Control Group", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                return;
            }
            // The search starts at 1, so id 0 is never generated. Ids are shorts and are shown
            // unsigned, so after 32767 the search continues at -32768, which is displayed as
            // 32768. The 65535-row limit above equals the number of non-zero short values.
            short scgId = 1;

            // Example: with rows holding ids 1, 2 and 4, findByServiceId finds 1 and 2, misses 3,
            // and the new group gets id 3.
            do {
                if (scgTableModel.findByServiceId(scgId) == null) {
                    break;
                }
                scgId++;
            } while (true);
            CaDescriptor caDescriptor;
            scgTableModel.addEntry(caDescriptor = new CaDescriptor(scgId));
            int i = scgTableModel.indexOfEntry(caDescriptor);
            scgTable.setRowSelectionInterval(i, i);
        }
    }

    /**
     * Same collect-then-remove order as removeCas. Selecting row 0 afterwards moves selectedScg
     * off a removed group, whose index is -1, so its fields are not saved.
     */
    private void removeScg() {
        int[] selectedRows = scgTable.getSelectedRows();
        Vector vector = new Vector(0);
        for (int i = 0; i < selectedRows.length; i++) {
            vector.add(scgTableModel.getEntry(selectedRows[i]));
        }

        for (Enumeration enumeration = vector.elements(); enumeration.hasMoreElements(); ) {
            CaDescriptor caDescriptor = (CaDescriptor) enumeration.nextElement();
            scgTableModel.removeEntry(caDescriptor);
        }

        if (scgTable.getRowCount() > 0) {
            scgTable.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Checking the box reloads the key stored in selectedScg, padded as in refreshScgDetails,
     * instead of keeping earlier field text. Unchecking clears the field, and saveScg then stores
     * key 0.
     */
    private void onBissModeChanged() {
        if (bissModeBox.isSelected()) {
            fixedKeyLabel.setEnabled(true);
            hexPrefixLabel.setEnabled(true);
            fixedKeyField.setEnabled(true);
            String s;
            for (s = Long.toHexString(selectedScg.getKeyValue()); s.length() < 12; s = "0" + s) {
            }
            fixedKeyField.setText(s);
        } else {
            fixedKeyLabel.setEnabled(false);
            hexPrefixLabel.setEnabled(false);
            fixedKeyField.setEnabled(false);
            fixedKeyField.setText("");
        }
    }

    /**
     * Closes the dialog only when every tab validates. Otherwise the dialog stays open with the
     * failing tabs and fields marked.
     */
    private void onSave() {
        if (validateAll()) {
            saveConfig();
            setVisible(false);
        }
    }

    /**
     * Clearing config tells the caller, through getConfig, that nothing is to be applied.
     */
    private void onCancel() {
        config = null;
        setVisible(false);
    }

    private boolean validateEcmgList() {
        boolean valid = true;
        if (selectedCas != null) {
            Vector vector = new Vector(0);
            for (int i = 0; i < ecmgTable.getRowCount(); i++) {
                HostPort hostPort = ecmgTableModel.getEntry(i);
                if (!vector.contains(hostPort)) {
                    vector.add(hostPort);
                }
            }

            if (vector.size() != ecmgTable.getRowCount()) {
                ecmgBorder.setTitleColor(Color.red);
                valid = false;
            } else {
                ecmgBorder.setTitleColor(Color.white);
            }
            ecmgPanel.repaint();
        }
        return valid;
    }

    /**
     * Replaces the selected CA's component list with a new list of the table's rows, in row order.
     * This is the only path by which ECMG table changes reach a ServiceDescriptor.
     */
    private void saveEcmgList() {
        if (selectedCas != null) {
            LinkedList linkedList = new LinkedList();
            for (int i = 0; i < ecmgTable.getRowCount(); i++) {
                linkedList.add(ecmgTableModel.getEntry(i));
            }

            selectedCas.setComponents(linkedList);
        }
    }

    /**
     * Parses the field as bare hex. Any failure, including an empty field or a 0x prefix, returns
     * -1, which validateScg rejects.
     */
    private long parseFixedKey() {
        long l = -1L;
        try {
            l = Long.parseLong(fixedKeyField.getText(), 16);
        } catch (Exception exception) {
        }
        return l;
    }

    /**
     * Checks selectedScg's detail fields and marks each bad one; with no group selected it passes.
     * Min. cryptoperiod and rate must be 1 to 65535. In BISS mode the fixed key must be 1 to
     * 0xFFFFFFFFFFFF. A scrambler device must be selected. Every check runs, so all errors show
     * together.
     */
    private boolean validateScg() {
        boolean valid = true;
        if (selectedScg != null) {
            try {
                int i;
                if ((i = Integer.parseInt(minCryptoperiodField.getText())) <= 0 || i > 65535) {
                    throw new Exception();
                }

                minCryptoperiodLabel.setError(false);
            } catch (Exception exception) {
                minCryptoperiodLabel.setError(true);
                valid = false;
            }
            if (bissModeBox.isSelected()) {
                long l;
                // 0xffffffffffffL is the largest 48-bit value, which fits the 12 hex digits that
                // refreshScgDetails pads the key to.
                if ((l = parseFixedKey()) <= 0L || l > 0xffffffffffffL) {
                    fixedKeyLabel.setError(true);
                    valid = false;
                } else {
                    fixedKeyLabel.setError(false);
                }
            }
            try {
                int j;
                if ((j = Integer.parseInt(rateField.getText())) <= 0 || j > 65535) {
                    throw new Exception();
                }

                rateLabel.setError(false);
            } catch (Exception exception1) {
                rateLabel.setError(true);
                valid = false;
            }
            AbstractDevice abstractDevice;
            // The combo has no selection when loadConfig found no suitable device, or when
            // refreshScgDetails selected null for an empty form. Either way the group fails
            // validation.
            if ((abstractDevice = (AbstractDevice) scramblerCombo.getSelectedItem()) == null) {
                scramblerLabel.setError(true);
                valid = false;
            } else {
                scramblerLabel.setError(false);
            }
        }
        return valid;
    }

    /**
     * Picks a key index for a group, starting one above the config's EMM base port. It moves up
     * past any index held by another row or reported by isPidInUse on the device. That device is
     * the current device when it is an IpmuxDevice, otherwise getDevice(1) of it taken as an
     * OrionEncapsulatorDevice. Example: base 5000, other rows holding 5001 and 5002, and 5003
     * reported in use give 5004.
     */
    private int findFreeScgId() {
        DeviceManager.getInstance();
        AbstractDevice abstractDevice = DeviceManager.getCurrentDevice();
        IpmuxDevice ipmuxDevice;
        if (abstractDevice instanceof IpmuxDevice) {
            ipmuxDevice = (IpmuxDevice) abstractDevice;
        } else {
            OrionEncapsulatorDevice orionEncapsulatorDevice;
            ipmuxDevice = (IpmuxDevice) (orionEncapsulatorDevice = (OrionEncapsulatorDevice) abstractDevice).getDevice(1);
        }
        int j = config.getEmmBasePort() + 1;
        boolean taken;
        for (taken = true; taken; ) {
            taken = false;
            for (int i = 0; i < scgTable.getRowCount() && !taken; i++) {
                CaDescriptor caDescriptor;
                // The selected group is skipped by identity, so its own value never blocks a
                // candidate. After each hit the inner scan stops and the outer loop rescans the
                // rows with the incremented value.
                if ((caDescriptor = scgTableModel.getEntry(i)) != selectedScg && caDescriptor.getKeyIndex() == j) {
                    taken = true;
                    j++;
                }
            }

            if (!taken && ipmuxDevice.isPidInUse(j)) {
                taken = true;
                j++;
            }
        }

        return j;
    }

    /**
     * Copies the detail fields into selectedScg. Every caller runs it only after validateScg has
     * passed (selection change, addScg, and saveConfig after validateAll), so the parses match the
     * checked ranges. Without BISS mode the key is stored as 0. The scrambler is kept as the
     * record only when it is a SimulcryptDevice; a fallback device is stored as null, and
     * refreshScgDetails falls back again next time.
     */
    private void saveScg() {
        try {
            if (selectedScg == null) {
                return;
            }
            selectedScg.setTimeout(Integer.parseInt(minCryptoperiodField.getText()));
            selectedScg.setEnabled(encryptionEnabledBox.isSelected());
            selectedScg.setAlgorithm((String) encryptionTypeCombo.getSelectedItem());
            selectedScg.setActive(bissModeBox.isSelected());
            if (bissModeBox.isSelected()) {
                selectedScg.setKeyValue(parseFixedKey());
            } else {
                selectedScg.setKeyValue(0L);
            }
            selectedScg.setVersion((short) Integer.parseInt(rateField.getText()));
            AbstractDevice abstractDevice;
            if ((abstractDevice = (AbstractDevice) scramblerCombo.getSelectedItem()) instanceof SimulcryptDevice) {
                selectedScg.setRecord((SimulcryptDevice) abstractDevice);
            } else {
                selectedScg.setRecord((SimulcryptDevice) null);
            }
            // A key index is assigned once, while the group still has 0; later saves keep it.
            if (selectedScg.getKeyIndex() != 0) {
                return;
            }
            selectedScg.setKeyIndex(findFreeScgId());
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Runs every check even after one fails, so all errors are marked in one pass, and sets each
     * main tab's alert at the index fixed in initComponents. The ECMG and SCG checks cover only
     * the selected CA and group. Other entries are checked only when the user leaves them, so
     * entries never visited keep the values they were loaded with.
     */
    private boolean validateAll() {
        boolean allValid = true;
        if (validateEcmgList()) {
            mainTabs.setTabAlert(0, false);
        } else {
            mainTabs.setTabAlert(0, true);
            allValid = false;
        }
        if (validateScg()) {
            mainTabs.setTabAlert(1, false);
        } else {
            mainTabs.setTabAlert(1, true);
            allValid = false;
        }
        boolean emmsValid = true;
        try {
            int i;
            // EMMS ports accept 0 to 65535, unlike the Advance ports and ECMG ports, which must be
            // at least 1023.
            if ((i = Integer.parseInt(tcpPortField.getText())) < 0 || i > 65535) {
                throw new Exception();
            }

            tcpPortLabel.setError(false);
        } catch (Exception e) {
            tcpPortLabel.setError(true);
            emmsValid = false;
        }
        try {
            int j;
            if ((j = Integer.parseInt(udpPortField.getText())) < 0 || j > 65535) {
                throw new Exception();
            }

            udpPortLabel.setError(false);
        } catch (Exception e) {
            udpPortLabel.setError(true);
            emmsValid = false;
        }
        if (emmsValid) {
            mainTabs.setTabAlert(2, false);
        } else {
            mainTabs.setTabAlert(2, true);
            allValid = false;
        }
        boolean timeoutsValid = true;
        try {
            long l;
            // Each of the seven timeout checks parses as long and accepts 0 to 4294967295, the
            // unsigned 32-bit range loadConfig displays.
            if ((l = Long.parseLong(connectionTimeoutField.getText())) < 0L || l > 0xffffffffL) {
                throw new Exception();
            }

            connectionTimeoutLabel.setError(false);
        } catch (Exception e) {
            connectionTimeoutLabel.setError(true);
            timeoutsValid = false;
        }
        try {
            long l;
            if ((l = Long.parseLong(reconnectTimeoutField.getText())) < 0L || l > 0xffffffffL) {
                throw new Exception();
            }

            reconnectTimeoutLabel.setError(false);
        } catch (Exception e) {
            reconnectTimeoutLabel.setError(true);
            timeoutsValid = false;
        }
        try {
            long l;
            if ((l = Long.parseLong(channelSetupTimeoutField.getText())) < 0L || l > 0xffffffffL) {
                throw new Exception();
            }

            channelSetupTimeoutLabel.setError(false);
        } catch (Exception e) {
            channelSetupTimeoutLabel.setError(true);
            timeoutsValid = false;
        }
        try {
            long l;
            if ((l = Long.parseLong(channelReceptionTimeoutField.getText())) < 0L || l > 0xffffffffL) {
                throw new Exception();
            }

            channelReceptionTimeoutLabel.setError(false);
        } catch (Exception e) {
            channelReceptionTimeoutLabel.setError(true);
            timeoutsValid = false;
        }
        try {
            long l;
            if ((l = Long.parseLong(channelTestTimeoutField.getText())) < 0L || l > 0xffffffffL) {
                throw new Exception();
            }

            channelTestTimeoutLabel.setError(false);
        } catch (Exception e) {
            channelTestTimeoutLabel.setError(true);
            timeoutsValid = false;
        }
        try {
            long l;
            if ((l = Long.parseLong(streamSetupTimeoutField.getText())) < 0L || l > 0xffffffffL) {
                throw new Exception();
            }

            streamSetupTimeoutLabel.setError(false);
        } catch (Exception e) {
            streamSetupTimeoutLabel.setError(true);
            timeoutsValid = false;
        }
        try {
            long l;
            if ((l = Long.parseLong(streamCloseTimeoutField.getText())) < 0L || l > 0xffffffffL) {
                throw new Exception();
            }

            streamCloseTimeoutLabel.setError(false);
        } catch (Exception e) {
            streamCloseTimeoutLabel.setError(true);
            timeoutsValid = false;
        }
        if (timeoutsValid) {
            mainTabs.setTabAlert(3, false);
        } else {
            mainTabs.setTabAlert(3, true);
            allValid = false;
        }
        boolean logsValid = true;
        // Log sub-tab alerts use indexes 0 SCS, 1 EMMS and 2 CSA, the order the tabs were added.
        // The CSA check runs only when that tab exists. Any failure also sets the alert on main
        // tab 4.
        if (scsLogPanel.validateInput()) {
            logsTabs.setTabAlert(0, false);
        } else {
            logsTabs.setTabAlert(0, true);
            logsValid = false;
        }
        if (emmsLogPanel.validateInput()) {
            logsTabs.setTabAlert(1, false);
        } else {
            logsTabs.setTabAlert(1, true);
            logsValid = false;
        }
        if (csaLogPanel != null) {
            if (csaLogPanel.validateInput()) {
                logsTabs.setTabAlert(2, false);
            } else {
                logsTabs.setTabAlert(2, true);
                logsValid = false;
            }
        }
        if (logsValid) {
            mainTabs.setTabAlert(4, false);
        } else {
            mainTabs.setTabAlert(4, true);
            allValid = false;
        }
        boolean consoleValid = true;
        if (scsConsolePanel.validateInput()) {
            consoleTabs.setTabAlert(0, false);
        } else {
            consoleTabs.setTabAlert(0, true);
            consoleValid = false;
        }
        if (emmsConsolePanel.validateInput()) {
            consoleTabs.setTabAlert(1, false);
        } else {
            consoleTabs.setTabAlert(1, true);
            consoleValid = false;
        }
        if (consoleValid) {
            mainTabs.setTabAlert(5, false);
        } else {
            mainTabs.setTabAlert(5, true);
            allValid = false;
        }
        boolean advancedValid = true;
        try {
            int k;
            // Both Advance ports must be 1023 to 65535, the same range the ECMG port checks use.
            if ((k = Integer.parseInt(csaBasePortField.getText())) < 1023 || k > 65535) {
                throw new Exception();
            }

            csaBasePortLabel.setError(false);
        } catch (Exception e) {
            csaBasePortLabel.setError(true);
            advancedValid = false;
        }
        try {
            int l;
            if ((l = Integer.parseInt(emmsPortField.getText())) < 1023 || l > 65535) {
                throw new Exception();
            }

            emmsPortLabel.setError(false);
        } catch (Exception e) {
            emmsPortLabel.setError(true);
            advancedValid = false;
        }
        if (advancedValid) {
            mainTabs.setTabAlert(6, false);
        } else {
            mainTabs.setTabAlert(6, true);
            allValid = false;
        }
        return allValid;
    }

    /**
     * Rebuilds config from the widgets. The service list is cleared, and saveEcmgList runs before
     * the CA rows are re-added, so the selected CA carries the ECMG table's current rows. saveScg
     * plays the same part for the selected group. saveConfig is reached only after validateAll, so
     * the parses match the ranges checked there.
     */
    private void saveConfig() {
        try {
            config.clearServices();
            saveEcmgList();
            for (int i = 0; i < casTable.getRowCount(); i++) {
                ServiceDescriptor serviceDescriptor = casTableModel.getEntry(i);
                config.addService(serviceDescriptor);
            }
            config.clearComponents();
            saveScg();
            for (int j = 0; j < scgTable.getRowCount(); j++) {
                CaDescriptor caDescriptor = scgTableModel.getEntry(j);
                config.addComponent(caDescriptor);
            }
            int k = Integer.parseInt(tcpPortField.getText());
            config.setMainPort(k);
            int l = Integer.parseInt(udpPortField.getText());
            config.setSecondaryPort(l);
            long l1 = Long.parseLong(connectionTimeoutField.getText());
            // The int cast narrows values above 2147483647: 4294967295 is stored as -1, which
            // loadConfig's 0xffffffffL mask shows again as 4294967295.
            config.setInitialDelay((int) l1);
            long l2 = Long.parseLong(reconnectTimeoutField.getText());
            config.setRetryDelay((int) l2);
            long l3 = Long.parseLong(channelSetupTimeoutField.getText());
            config.setMaxRetries((int) l3);
            long l4 = Long.parseLong(channelReceptionTimeoutField.getText());
            config.setKeepAliveInterval((int) l4);
            long l5 = Long.parseLong(channelTestTimeoutField.getText());
            config.setAckTimeout((int) l5);
            long l6 = Long.parseLong(streamSetupTimeoutField.getText());
            config.setResendCount((int) l6);
            long l7 = Long.parseLong(streamCloseTimeoutField.getText());
            config.setPauseTime((int) l7);
            config.setScsLog(scsLogPanel.getConfig());
            if (csaLogPanel == null) {
                config.setCsaLog((LogConfig) null);
            } else {
                config.setCsaLog(csaLogPanel.getConfig());
            }
            config.setEmmsLog(emmsLogPanel.getConfig());
            config.setPrimaryConfig(scsConsolePanel.getConsoleConfig());
            config.setSecondaryConfig(emmsConsolePanel.getConsoleConfig());
            int i1 = Integer.parseInt(csaBasePortField.getText());
            config.setEmmBasePort(i1);
            int j1 = Integer.parseInt(emmsPortField.getText());
            config.setEmmAltPort(j1);
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Returns the edited working config after Save, or null after Cancel, OK in read-only mode, or
     * closing the window. Read it once setVisible(true) on the modal dialog has returned.
     */
    public final SimulcryptConfig getConfig() {
        return config;
    }

    /**
     * Model for the CA rows: each row is a ServiceDescriptor shown as hex id, name and version.
     * Only the name and version columns are editable, and only while editable is true; read-only
     * mode clears it.
     */
    private final class CasTableModel extends SortableTableModel {
        private String[] headers;
        private Class[] types;
        private boolean editable;

        {
            headers = new String[]{
                "Super CAS Id", "Name", "Simulcrypt version"
            };
            types = new Class[]{
                String.class, String.class, String.class
            };
            editable = true;
            columnNames = headers;
            columnClasses = types;
        }

        @Override
        protected final Object getCellValue(int row, int column) {
            ServiceDescriptor serviceDescriptor = (ServiceDescriptor) rows.get(row);
            switch (column) {
                case 0:
                    // Ids are shown as upper-case hex: 65537 becomes 0x10001.
                    return "0x" + Integer.toHexString(serviceDescriptor.getId()).toUpperCase();

                case 1:
                    return serviceDescriptor.getName();

                case 2:
                    return Byte.toString(serviceDescriptor.getType());
            }
            return null;
        }

        public final void addEntry(ServiceDescriptor serviceDescriptor) {
            rows.add(serviceDescriptor);
            invalidateSort();
            fireTableDataChanged();
        }

        public final void removeEntry(ServiceDescriptor serviceDescriptor) {
            rows.remove(serviceDescriptor);
            invalidateSort();
            fireTableDataChanged();
        }

        public final ServiceDescriptor getEntry(int row) {
            return (ServiceDescriptor) super.getRow(row);
        }

        /**
         * Finds an entry's row by equals and returns the first match, or -1 when there is none.
         */
        public final int indexOfEntry(ServiceDescriptor serviceDescriptor) {
            for (int i = 0; i < getRowCount(); i++) {
                ServiceDescriptor serviceDescriptor1 = (ServiceDescriptor) super.getRow(i);
                if (serviceDescriptor1.equals(serviceDescriptor)) {
                    return i;
                }
            }
            return -1;
        }

        public final void setEditable(boolean flag) {
            editable = flag;
        }

        @Override
        public final boolean isCellEditable(int row, int column) {
            switch (column) {
                case 1:
                case 2:
                    return editable;
            }
            return false;
        }

        @Override
        public final void setValueAt(Object value, int row, int column) {
            // Column 0, the id, is never changed. An empty name is refused with an error dialog
            // and the old name kept.
            ServiceDescriptor serviceDescriptor = (ServiceDescriptor) super.getRow(row);
            switch (column) {
                case 0:
                    break;

                case 1:
                    String s = (String) value;
                    if (s.equals("")) {
                        JOptionPane.showOptionDialog(null, "The value entered for the name is not valid.", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                        return;
                    }
                    serviceDescriptor.setName((String) value);
                    break;

                case 2:
                    // The combo editor for this column offers only "2", so the parse gives 2.
                    serviceDescriptor.setType(Byte.parseByte((String) value));
                    break;
            }
        }

    }

    /**
     * Model for the ECMG rows of the selected CA: each row is a HostPort shown as IP text and
     * port. Both columns are editable unless editable has been cleared by read-only mode.
     */
    private final class EcmgTableModel extends SortableTableModel {
        private String[] headers;
        private Class[] types;
        private boolean editable;

        {
            headers = new String[]{
                "IP", "Port"
            };
            types = new Class[]{
                String.class, String.class
            };
            editable = true;
            columnNames = headers;
            columnClasses = types;
        }

        @Override
        protected final Object getCellValue(int row, int column) {
            HostPort hostPort = (HostPort) rows.get(row);
            switch (column) {
                case 0:
                    return hostPort.getAddress().getHostAddress();

                case 1:
                    return Integer.toString(hostPort.getPort());
            }
            return null;
        }

        public final void addEntry(HostPort hostPort) {
            rows.add(hostPort);
            invalidateSort();
            fireTableDataChanged();
        }

        public final void removeEntry(HostPort hostPort) {
            rows.remove(hostPort);
            invalidateSort();
            fireTableDataChanged();
        }

        public final HostPort getEntry(int row) {
            return (HostPort) super.getRow(row);
        }

        public final int indexOfEntry(HostPort hostPort) {
            for (int i = 0; i < getRowCount(); i++) {
                HostPort hostPort1 = (HostPort) super.getRow(i);
                if (hostPort1.equals(hostPort)) {
                    return i;
                }
            }
            return -1;
        }

        public final void setEditable(boolean flag) {
            editable = flag;
        }

        @Override
        public final boolean isCellEditable(int row, int column) {
            return editable;
        }

        @Override
        public final void setValueAt(Object value, int row, int column) {
            HostPort hostPort = (HostPort) super.getRow(row);
            switch (column) {
                case 0:
                    try {
                        // InetAddress.getByName accepts literal addresses and also host names,
                        // which it resolves. A multicast address or a failed lookup keeps the old
                        // address and shows an error dialog.
                        InetAddress inetAddress = InetAddress.getByName((String) value);
                        if (inetAddress.isMulticastAddress()) {
                            throw new Exception();
                        }
                        hostPort.setAddress(inetAddress);
                    } catch (Exception e) {
                        JOptionPane.showOptionDialog(null, "The value entered for the IP is not valid.", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                    }
                    break;

                case 1:
                    try {
                        int k = Integer.parseInt((String) value);
                        // Same 1023 to 65535 range as the add dialog; a bad value keeps the old
                        // port.
                        if (k < 1023 || k > 65535) {
                            throw new Exception();
                        }
                        hostPort.setPort(k);
                    } catch (Exception e) {
                        JOptionPane.showOptionDialog(null, "The value entered for the port is not valid.", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                    }
                    break;
            }
        }

    }

    /**
     * Read-only, single-column model that lists groups by their id shown unsigned. Rows are added
     * and removed only through addScg, removeScg and loadConfig.
     */
    private final class ScgTableModel extends SortableTableModel {
        private String[] headers;
        private Class[] types;

        {
            headers = new String[]{
                "Id"
            };
            types = new Class[]{
                String.class
            };
            columnNames = headers;
            columnClasses = types;
        }

        @Override
        protected final Object getCellValue(int row, int column) {
            CaDescriptor caDescriptor = (CaDescriptor) rows.get(row);
            switch (column) {
                case 0:
                    return Integer.toString(caDescriptor.getServiceId() & 0xffff);
            }
            return null;
        }

        public final void addEntry(CaDescriptor caDescriptor) {
            rows.add(caDescriptor);
            invalidateSort();
            fireTableDataChanged();
        }

        public final void removeEntry(CaDescriptor caDescriptor) {
            rows.remove(caDescriptor);
            invalidateSort();
            fireTableDataChanged();
        }

        public final CaDescriptor getEntry(int row) {
            return (CaDescriptor) super.getRow(row);
        }

        /**
         * Compares the raw short id, the same form addScg generates. Returns the first match or
         * null.
         */
        public final CaDescriptor findByServiceId(short s) {
            for (int i = 0; i < getRowCount(); i++) {
                CaDescriptor caDescriptor = (CaDescriptor) super.getRow(i);
                if (caDescriptor.getServiceId() == s) {
                    return caDescriptor;
                }
            }

            return null;
        }

        public final int indexOfEntry(CaDescriptor caDescriptor) {
            for (int i = 0; i < getRowCount(); i++) {
                CaDescriptor caDescriptor1 = (CaDescriptor) super.getRow(i);
                if (caDescriptor1.equals(caDescriptor)) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public final boolean isCellEditable(int row, int column) {
            return false;
        }

    }

    /**
     * Form for one LogConfig: a default level, six per-category levels, a file name and a maximum
     * size. The per-category combos add NOT SET and DEFAULT. DEFAULT means no level is stored for
     * that category, and setConfig and getConfig translate it both ways.
     */
    private final class LogPanel extends PaintedPanel {
        private ErrorLabel defaultLevelLabel;
        private JComboBox defaultLevelCombo;
        private ErrorLabel appLevelLabel;
        private JComboBox appLevelCombo;
        private ErrorLabel commLevelLabel;
        private JComboBox commLevelCombo;
        private ErrorLabel channelLevelLabel;
        private JComboBox channelLevelCombo;
        private ErrorLabel streamLevelLabel;
        private JComboBox streamLevelCombo;
        private ErrorLabel scgLevelLabel;
        private JComboBox scgLevelCombo;
        private ErrorLabel ecmLevelLabel;
        private JComboBox ecmLevelCombo;
        private ErrorLabel fileNameLabel;
        private JTextField fileNameField;
        private ErrorLabel maxSizeLabel;
        private JTextField maxSizeField;

        private void buildUi() {
            defaultLevelLabel = new ErrorLabel("Default level");
            defaultLevelCombo = new JComboBox();
            defaultLevelCombo.setRenderer(new ComboRenderer(false));
            defaultLevelCombo.addItem("DEBUG");
            defaultLevelCombo.addItem("INFO");
            defaultLevelCombo.addItem("NOTICE");
            defaultLevelCombo.addItem("WARN");
            defaultLevelCombo.addItem("ERROR");
            defaultLevelCombo.addItem("CRITICAL");
            defaultLevelCombo.addItem("ALERT");
            appLevelLabel = new ErrorLabel("Application level");
            appLevelCombo = new JComboBox();
            appLevelCombo.setRenderer(new ComboRenderer(false));
            appLevelCombo.addItem("DEBUG");
            appLevelCombo.addItem("INFO");
            appLevelCombo.addItem("NOTICE");
            appLevelCombo.addItem("WARN");
            appLevelCombo.addItem("ERROR");
            appLevelCombo.addItem("CRITICAL");
            appLevelCombo.addItem("ALERT");
            appLevelCombo.addItem("NOT SET");
            appLevelCombo.addItem("DEFAULT");
            commLevelLabel = new ErrorLabel("Communications level");
            commLevelCombo = new JComboBox();
            commLevelCombo.setRenderer(new ComboRenderer(false));
            commLevelCombo.addItem("DEBUG");
            commLevelCombo.addItem("INFO");
            commLevelCombo.addItem("NOTICE");
            commLevelCombo.addItem("WARN");
            commLevelCombo.addItem("ERROR");
            commLevelCombo.addItem("CRITICAL");
            commLevelCombo.addItem("ALERT");
            commLevelCombo.addItem("NOT SET");
            commLevelCombo.addItem("DEFAULT");
            channelLevelLabel = new ErrorLabel("Channel level");
            channelLevelCombo = new JComboBox();
            channelLevelCombo.setRenderer(new ComboRenderer(false));
            channelLevelCombo.addItem("DEBUG");
            channelLevelCombo.addItem("INFO");
            channelLevelCombo.addItem("NOTICE");
            channelLevelCombo.addItem("WARN");
            channelLevelCombo.addItem("ERROR");
            channelLevelCombo.addItem("CRITICAL");
            channelLevelCombo.addItem("ALERT");
            channelLevelCombo.addItem("NOT SET");
            channelLevelCombo.addItem("DEFAULT");
            streamLevelLabel = new ErrorLabel("Stream level");
            streamLevelCombo = new JComboBox();
            streamLevelCombo.setRenderer(new ComboRenderer(false));
            streamLevelCombo.addItem("DEBUG");
            streamLevelCombo.addItem("INFO");
            streamLevelCombo.addItem("NOTICE");
            streamLevelCombo.addItem("WARN");
            streamLevelCombo.addItem("ERROR");
            streamLevelCombo.addItem("CRITICAL");
            streamLevelCombo.addItem("ALERT");
            streamLevelCombo.addItem("NOT SET");
            streamLevelCombo.addItem("DEFAULT");
            scgLevelLabel = new ErrorLabel("Scrambling Control Group level");
            scgLevelCombo = new JComboBox();
            scgLevelCombo.setRenderer(new ComboRenderer(false));
            scgLevelCombo.addItem("DEBUG");
            scgLevelCombo.addItem("INFO");
            scgLevelCombo.addItem("NOTICE");
            scgLevelCombo.addItem("WARN");
            scgLevelCombo.addItem("ERROR");
            scgLevelCombo.addItem("CRITICAL");
            scgLevelCombo.addItem("ALERT");
            scgLevelCombo.addItem("NOT SET");
            scgLevelCombo.addItem("DEFAULT");
            ecmLevelLabel = new ErrorLabel("ECM level");
            ecmLevelCombo = new JComboBox();
            ecmLevelCombo.setRenderer(new ComboRenderer(false));
            ecmLevelCombo.addItem("DEBUG");
            ecmLevelCombo.addItem("INFO");
            ecmLevelCombo.addItem("NOTICE");
            ecmLevelCombo.addItem("WARN");
            ecmLevelCombo.addItem("ERROR");
            ecmLevelCombo.addItem("CRITICAL");
            ecmLevelCombo.addItem("ALERT");
            ecmLevelCombo.addItem("NOT SET");
            ecmLevelCombo.addItem("DEFAULT");
            fileNameLabel = new ErrorLabel("File name");
            fileNameField = new JTextField();
            fileNameField.setPreferredSize(new Dimension(200, 20));
            maxSizeLabel = new ErrorLabel("Maximum size (bytes)");
            maxSizeField = new JTextField();
            maxSizeField.setPreferredSize(new Dimension(120, 20));
            setLayout(new GridBagLayout());
            add(defaultLevelLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
            add(defaultLevelCombo, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
            add(appLevelLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
            add(appLevelCombo, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
            add(commLevelLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
            add(commLevelCombo, new GridBagConstraints(1, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
            add(channelLevelLabel, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
            add(channelLevelCombo, new GridBagConstraints(1, 3, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
            add(streamLevelLabel, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
            add(streamLevelCombo, new GridBagConstraints(1, 4, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
            add(scgLevelLabel, new GridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
            add(scgLevelCombo, new GridBagConstraints(1, 5, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
            add(ecmLevelLabel, new GridBagConstraints(0, 6, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
            add(ecmLevelCombo, new GridBagConstraints(1, 6, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
            add(fileNameLabel, new GridBagConstraints(0, 7, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
            add(fileNameField, new GridBagConstraints(1, 7, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
            add(maxSizeLabel, new GridBagConstraints(0, 8, 1, 1, 0.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
            add(maxSizeField, new GridBagConstraints(1, 8, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
        }

        /**
         * Uses the same access-mode test as applyAccessMode, which calls it once for each log
         * panel.
         */
        public final void applyReadOnly() {
            switch (accessMode) {
                case 102: // 'f'
                    ((ComboRenderer) defaultLevelCombo.getRenderer()).setBlackText(true);
                    defaultLevelCombo.setEnabled(false);
                    ((ComboRenderer) appLevelCombo.getRenderer()).setBlackText(true);
                    appLevelCombo.setEnabled(false);
                    ((ComboRenderer) commLevelCombo.getRenderer()).setBlackText(true);
                    commLevelCombo.setEnabled(false);
                    ((ComboRenderer) channelLevelCombo.getRenderer()).setBlackText(true);
                    channelLevelCombo.setEnabled(false);
                    ((ComboRenderer) streamLevelCombo.getRenderer()).setBlackText(true);
                    streamLevelCombo.setEnabled(false);
                    ((ComboRenderer) scgLevelCombo.getRenderer()).setBlackText(true);
                    scgLevelCombo.setEnabled(false);
                    ((ComboRenderer) ecmLevelCombo.getRenderer()).setBlackText(true);
                    ecmLevelCombo.setEnabled(false);
                    fileNameField.setEditable(false);
                    maxSizeField.setEditable(false);
                    break;
            }
        }

        /**
         * Categories are keyed 0 to 5 in the order application, communications, channel, stream,
         * scrambling control group and ECM. A category with no stored name shows DEFAULT.
         * logConfig must not be null, since every line dereferences it.
         */
        public final void setConfig(LogConfig logConfig) {
            defaultLevelCombo.setSelectedItem(logConfig.getLevel());
            String levelName;
            if ((levelName = logConfig.getLevelName(Integer.valueOf(0))) == null) {
                appLevelCombo.setSelectedItem("DEFAULT");
            } else {
                appLevelCombo.setSelectedItem(levelName);
            }
            if ((levelName = logConfig.getLevelName(Integer.valueOf(1))) == null) {
                commLevelCombo.setSelectedItem("DEFAULT");
            } else {
                commLevelCombo.setSelectedItem(levelName);
            }
            if ((levelName = logConfig.getLevelName(Integer.valueOf(2))) == null) {
                channelLevelCombo.setSelectedItem("DEFAULT");
            } else {
                channelLevelCombo.setSelectedItem(levelName);
            }
            if ((levelName = logConfig.getLevelName(Integer.valueOf(3))) == null) {
                streamLevelCombo.setSelectedItem("DEFAULT");
            } else {
                streamLevelCombo.setSelectedItem(levelName);
            }
            if ((levelName = logConfig.getLevelName(Integer.valueOf(4))) == null) {
                scgLevelCombo.setSelectedItem("DEFAULT");
            } else {
                scgLevelCombo.setSelectedItem(levelName);
            }
            if ((levelName = logConfig.getLevelName(Integer.valueOf(5))) == null) {
                ecmLevelCombo.setSelectedItem("DEFAULT");
            } else {
                ecmLevelCombo.setSelectedItem(levelName);
            }
            fileNameField.setText(logConfig.getName());
            maxSizeField.setText(Integer.toString(logConfig.getMaxFileSize()));
        }

        /**
         * The file name must be non-empty and the maximum size 1 to 4294967295 bytes. Both checks
         * run, so both labels are updated.
         */
        public final boolean validateInput() {
            boolean valid = true;
            if (fileNameField.getText().equals("")) {
                fileNameLabel.setError(true);
                valid = false;
            } else {
                fileNameLabel.setError(false);
            }
            try {
                long l = Long.parseLong(maxSizeField.getText());
                if (l <= 0L || l > 0xffffffffL) {
                    throw new Exception();
                }
                maxSizeLabel.setError(false);
            } catch (Exception exception) {
                maxSizeLabel.setError(true);
                valid = false;
            }
            return valid;
        }

        /**
         * Builds a new LogConfig from the widgets rather than editing the loaded one. DEFAULT
         * entries call removeLevelName for their key. If the size fails to parse, setMaxFileSize
         * is skipped; after validateInput has passed, the parse succeeds.
         */
        public final LogConfig getConfig() {
            LogConfig logConfig = new LogConfig();
            logConfig.setLevel((String) defaultLevelCombo.getSelectedItem());
            String s;
            if ((s = (String) appLevelCombo.getSelectedItem()).equals("DEFAULT")) {
                logConfig.removeLevelName(0);
            } else {
                logConfig.setLevelName(Integer.valueOf(0), s);
            }
            if ((s = (String) commLevelCombo.getSelectedItem()).equals("DEFAULT")) {
                logConfig.removeLevelName(1);
            } else {
                logConfig.setLevelName(Integer.valueOf(1), s);
            }
            if ((s = (String) channelLevelCombo.getSelectedItem()).equals("DEFAULT")) {
                logConfig.removeLevelName(2);
            } else {
                logConfig.setLevelName(Integer.valueOf(2), s);
            }
            if ((s = (String) streamLevelCombo.getSelectedItem()).equals("DEFAULT")) {
                logConfig.removeLevelName(3);
            } else {
                logConfig.setLevelName(Integer.valueOf(3), s);
            }
            if ((s = (String) scgLevelCombo.getSelectedItem()).equals("DEFAULT")) {
                logConfig.removeLevelName(4);
            } else {
                logConfig.setLevelName(Integer.valueOf(4), s);
            }
            if ((s = (String) ecmLevelCombo.getSelectedItem()).equals("DEFAULT")) {
                logConfig.removeLevelName(5);
            } else {
                logConfig.setLevelName(Integer.valueOf(5), s);
            }
            logConfig.setName(fileNameField.getText());
            try {
                logConfig.setMaxFileSize((int) Long.parseLong(maxSizeField.getText()));
            } catch (Exception exception) {
            }
            return logConfig;
        }

        {
            try {
                buildUi();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Form for one console setting held in a DhParams: an active check box, a port stored as its
     * prime, and a client limit stored as its generator. Inactive maps to null both when loading
     * and when saving.
     */
    private final class ConsolePanel extends PaintedPanel {
        private ErrorLabel activeLabel;
        private JCheckBox activeCheckBox;
        private ErrorLabel portLabel;
        private JTextField portField;
        private ErrorLabel maxClientsLabel;
        private JTextField maxClientsField;

        private void buildUi() {
            activeLabel = new ErrorLabel("Active console");
            activeCheckBox = new JCheckBox();
            activeCheckBox.setOpaque(false);
            activeCheckBox.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onActiveChanged();
                }
            });
            portLabel = new ErrorLabel("Port");
            portField = new JTextField();
            portField.setPreferredSize(new Dimension(60, 20));
            maxClientsLabel = new ErrorLabel("Max. number of clients");
            maxClientsField = new JTextField();
            maxClientsField.setPreferredSize(new Dimension(60, 20));
            JPanel fieldsPanel = new JPanel(new GridBagLayout());
            fieldsPanel.setOpaque(false);
            fieldsPanel.add(portLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
            fieldsPanel.add(portField, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
            fieldsPanel.add(maxClientsLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 0), 0, 0));
            fieldsPanel.add(maxClientsField, new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 5, 5), 0, 0));
            setLayout(new GridBagLayout());
            add(activeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 0), 0, 0));
            add(activeCheckBox, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new java.awt.Insets(5, 5, 0, 5), 0, 0));
            add(fieldsPanel, new GridBagConstraints(0, 1, 2, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new java.awt.Insets(5, 15, 5, 5), 0, 0));
        }

        private void setFieldsEnabled(boolean enabled) {
            portLabel.setEnabled(enabled);
            portField.setEnabled(enabled);
            maxClientsLabel.setEnabled(enabled);
            maxClientsField.setEnabled(enabled);
        }

        /**
         * Turning the console on refills the defaults, port 23 and 2 clients, replacing anything
         * typed before. Turning it off clears both fields.
         */
        private void onActiveChanged() {
            if (activeCheckBox.isSelected()) {
                setFieldsEnabled(true);
                portField.setText(Integer.toString(23));
                maxClientsField.setText(Integer.toString(2));
            } else {
                setFieldsEnabled(false);
                portField.setText("");
                maxClientsField.setText("");
            }
        }

        public final void applyReadOnly() {
            switch (accessMode) {
                case 102: // 'f'
                    activeCheckBox.setEnabled(false);
                    portField.setEditable(false);
                    maxClientsField.setEditable(false);
                    break;
            }
        }

        /**
         * Null means inactive: the box is cleared and the fields are blanked and disabled.
         * Otherwise the prime fills the port field and the generator fills the client-limit field.
         */
        public final void setConsoleConfig(DhParams dhParams) {
            if (dhParams == null) {
                activeCheckBox.setSelected(false);
                setFieldsEnabled(false);
                portField.setText("");
                maxClientsField.setText("");
                return;
            } else {
                activeCheckBox.setSelected(true);
                setFieldsEnabled(true);
                portField.setText(Integer.toString(dhParams.getPrime()));
                maxClientsField.setText(Integer.toString(dhParams.getGenerator()));
                return;
            }
        }

        /**
         * Checks only while active: the port must be 1 to 65535 and the client limit 1 to
         * 4294967295. A valid client limit returns at once with the port result; a bad one marks
         * its label and falls through to return false.
         */
        public final boolean validateInput() {
            boolean valid = true;
            if (activeCheckBox.isSelected()) {
                try {
                    int i = Integer.parseInt(portField.getText());
                    if (i <= 0 || i > 65535) {
                        throw new Exception();
                    }
                    portLabel.setError(false);
                } catch (Exception exception) {
                    portLabel.setError(true);
                    valid = false;
                }
                try {
                    Long long1;
                    if ((long1 = Long.parseLong(maxClientsField.getText())) <= 0L || long1 > 0xffffffffL) {
                        throw new Exception();
                    }
                    maxClientsLabel.setError(false);
                    return valid;
                } catch (Exception exception1) {
                    maxClientsLabel.setError(true);
                }
                valid = false;
            }
            return valid;
        }

        /**
         * Returns null when inactive. Otherwise it returns a new DhParams with the port and the
         * client limit, the latter narrowed to int.
         */
        public final DhParams getConsoleConfig() {
            DhParams dhParams = null;
            if (activeCheckBox.isSelected()) {
                try {
                    dhParams = new DhParams();
                    dhParams.setPrime(Integer.parseInt(portField.getText()));
                    dhParams.setGenerator((int) Long.parseLong(maxClientsField.getText()));
                } catch (Exception exception) {
                }
            }
            return dhParams;
        }

        {
            // Builds the widgets when the panel is constructed, so applyReadOnly and
            // setConsoleConfig can be called straight after.
            try {
                buildUi();
            } catch (Exception exception) {
            }
        }
    }
}

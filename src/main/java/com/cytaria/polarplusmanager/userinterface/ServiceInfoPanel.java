/*
 * Swing panel for editing the service-information tables of one multiplex: two text fields hold
 * the transport stream id and original network id, and a tabbed pane holds one
 * ServiceInfoTablePanel per table. loadMux reads the ServiceTableCache reached through
 * mux.getTableHolder().getOwner(), builds the tabs, and fills the fields. Edits flow back in three
 * ways: commitChanges on focus loss renames the service, commitTables saves every tab, and
 * addTable/removeTable register or drop tables in the mux. The table combo box and the selected
 * tab are kept in step by two listeners. setEditMode must run before loadMux, and loadMux before
 * any other call that touches mux.
 */
package com.cytaria.polarplusmanager.userinterface;

import zenraro.application.user.DeviceManager;
import zenraro.tables.ConditionalAccessTable;
import zenraro.tables.ContentIdentifierTable;
import zenraro.tables.EntrySection;
import zenraro.tables.EventInformationTable;
import zenraro.tables.NetworkInformationTable;
import zenraro.tables.NetworkSection;
import zenraro.tables.PagedSection;
import zenraro.tables.SelectionInformationTable;
import zenraro.tables.ServiceDescriptionTable;
import zenraro.tables.SpacerSection;
import zenraro.tables.TableEntry;
import zenraro.tables.Table;
import zenraro.tables.TimeDateTable;
import zenraro.tables.TimeOffsetTable;
import zenraro.tables.TrailerTable;
import zenraro.tables.TransportStreamDescriptionTable;
import zenraro.tables.TransportStreamEntry;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.OrionEncapsulatorDevice;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;
import com.cytaria.polarplusmanager.vegamux.ServiceRef;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The first word of each tab title is the link between tabs and combo items: getTableTitle
 * produces it, and the selection listeners compare it with the combo text.
 */
public final class ServiceInfoPanel extends PaintedPanel implements TraceLog {

    private ErrorLabel tsIdLabel = new ErrorLabel();
    private JTextField tsIdField = new JTextField();
    private ErrorLabel networkIdLabel = new ErrorLabel();
    private JTextField networkIdField = new JTextField();
    private ErrorLabel tablesLabel = new ErrorLabel();
    private JComboBox tableCombo = new JComboBox();
    private JButton addButton = new JButton();
    private JButton removeButton = new JButton();
    /**
     * Holds one ServiceInfoTablePanel per table; tab order is set by insertionIndex.
     */
    private ColoredTabbedPane tableTabs = new ColoredTabbedPane();
    /**
     * Passed into every ServiceInfoTablePanel when it is created, so panels that already exist
     * keep the mode they were built with; the value 102 makes the id fields read-only and disables
     * Add and Remove.
     */
    private byte mode;
    /**
     * Null until loadMux is called; every method that reads the cache or changes tables
     * dereferences it.
     */
    private VegaMuxService mux;

    /**
     * Constructs a Service Information Panel
     *  
     */
    public ServiceInfoPanel() {
        // A failure while building the UI is only logged, so the panel can be returned partly
        // built.
        try {
            buildUi();
        } catch (Exception e) {
            LOGGER.error("Creating Service Information Panel", e);
        }
    }

    private void buildUi() {
        tsIdLabel.setText("Transport Stream Id");
        networkIdLabel.setText("Original Network Id");
        tablesLabel.setText("Service Information Tables");
        addButton.setText("Add");
        removeButton.setText("Remove");

        // One listener serves both id fields: leaving either field validates both ids and, if they
        // pass, pushes them into the cache.
        FocusAdapter focusListener = new FocusAdapter() {

            public final void focusLost(FocusEvent e) {
                commitChanges();
            }
        };

        tsIdField.addFocusListener(focusListener);
        networkIdField.addFocusListener(focusListener);

        // Picking a combo item may select the matching tab, which fires the tab listener in turn;
        // the two listeners settle once the combo text and the first word of the tab title agree.
        tableCombo.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                updateButtonsForSelection();
            }
        });

        addButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                addTable();
            }
        });

        removeButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                removeTable();
            }
        });

        tableTabs.addChangeListener(new ChangeListener() {

            public final void stateChanged(ChangeEvent e) {
                syncComboWithTab();
            }
        });

        //Create Combo Box
        tableCombo.addItem("BAT");
        // Items must equal the first word of the tab titles. PAT, PMT and SDT are listed, but
        // addTable builds no table for them, so they only serve to find or show existing tabs.
        tableCombo.addItem("CAT");
        tableCombo.addItem("CIT");
        tableCombo.addItem("DIT");
        tableCombo.addItem("EIT");
        tableCombo.addItem("NIT");
        tableCombo.addItem("PAT");
        tableCombo.addItem("PMT");
        tableCombo.addItem("RST");
        tableCombo.addItem("SDT");
        tableCombo.addItem("SIT");
        tableCombo.addItem("TDT");
        tableCombo.addItem("TOT");
        tableCombo.addItem("TSDT");

        //Layout Panel
        this.setLayout(new GridBagLayout());

        this.add(tsIdLabel, new GridBagConstraints(0, 0, 1, 1, 0,
                0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(2, 2, 0, 0), 0, 0));
        this.add(tsIdField, new GridBagConstraints(1, 0, 1, 1, 0.1,
                0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 0, 0), 0, 0));
        this.add(networkIdLabel, new GridBagConstraints(2, 0, 1, 1, 0,
                0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(2, 2, 0, 0), 0, 0));
        this.add(networkIdField, new GridBagConstraints(3, 0, 1, 1, 1.0,
                0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 0, 0), 0, 0));
        this.add(tablesLabel, new GridBagConstraints(0, 2, 1, 1, 0,
                0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(2, 2, 0, 0), 0, 0));
        this.add(tableCombo, new GridBagConstraints(1, 2, 1, 1, 1.0,
                0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 0, 0), 0, 0));
        // Add and Remove share grid cell (2,2); the selection handlers make one visible and hide
        // the other, so only one shows at a time.
        this.add(addButton, new GridBagConstraints(2, 2, 1, 1, 0,
                0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(2, 2, 0, 0), 0, 0));
        this.add(removeButton, new GridBagConstraints(2, 2, 1, 1, 0,
                0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(2, 2, 0, 0), 0, 0));
        // The tab pane spans all four columns and takes all spare width and height.
        this.add(tableTabs, new GridBagConstraints(0, 3, 4, 1, 1.0,
                1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Runs when the combo selection changes. If no tab is selected, as when the pane is empty,
     * nothing is updated. Otherwise, if the selected tab does not already show the chosen table
     * type, it selects the first tab whose title starts with that type. A match shows Remove, and
     * a miss shows Add. For example, choosing "NIT" with no NIT tab shows an enabled Add, and
     * choosing "PMT" with no PMT tab shows Add disabled.
     */
    private void updateButtonsForSelection() {
        int tabIndex = tableTabs.getSelectedIndex();

        if (tabIndex != -1) {
            String title = tableTabs.getTitleAt(tabIndex);
            StringTokenizer st = new StringTokenizer(title, " ");
            String tavleType = st.nextToken();
            String table = (String) tableCombo.getSelectedItem();

            if (!tavleType.equals(table)) {
                tabIndex = -1;
                for (int i = 0; i < tableTabs.getTabCount(); i++) {
                    // startsWith lets a combo item "PMT" match titles of the form "PMT <service
                    // name>".
                    if (tableTabs.getTitleAt(i).startsWith(table)) {
                        tabIndex = i;
                        tableTabs.setSelectedIndex(tabIndex);
                        break;
                    }
                }
            }

            if (tabIndex != -1) {
                addButton.setVisible(false);
                removeButton.setVisible(true);
                // PAT, SDT and PMT tabs can never be removed from this panel.
                if (table.equals("PAT") || table.equals("SDT")
                        || table.equals("PMT")) {
                    removeButton.setEnabled(false);
                } else {
                    removeButton.setEnabled(true);
                }
            } else {
                addButton.setVisible(true);
                removeButton.setVisible(false);
                // PMT tables cannot be added from here; addTable has no branch that builds one.
                if (table.equals("PMT")) {
                    addButton.setEnabled(false);
                } else {
                    addButton.setEnabled(true);
                }
            }
            // In this mode no table can be added to or removed from
            // MUX
            if (mode == 102) {
                addButton.setEnabled(false);
                removeButton.setEnabled(false);
            }
        }
    }

    /**
     * Runs when the tab selection changes. If the combo already names the tab's type, only the
     * buttons are updated; otherwise the combo is moved to that type.
     */
    private void syncComboWithTab() {
        int tabIndex = tableTabs.getSelectedIndex();

        if (tabIndex != -1) {
            String title = tableTabs.getTitleAt(tabIndex);
            StringTokenizer st = new StringTokenizer(title, " ");
            String tableType = st.nextToken();
            String table = (String) tableCombo.getSelectedItem();
            if (tableType.equals(table)) {
                addButton.setVisible(false);
                removeButton.setVisible(true);
                if (table.equals("PAT") || table.equals("SDT")
                        || table.equals("PMT")) {
                    removeButton.setEnabled(false);
                } else {
                    removeButton.setEnabled(true);
                }
                // In this mode no table can be added to or removed from
                // MUX
                if (mode == 102) {
                    addButton.setEnabled(false);
                    removeButton.setEnabled(false);
                }
            } else {
                // Changing the combo selection fires its action listener, and
                // updateButtonsForSelection then finds the types equal and sets the buttons.
                tableCombo.setSelectedItem(tableType);
            }
        }
    }

    /**
     * Builds the Byte list handed to each ServiceInfoTablePanel, chosen by table tag. An unknown
     * tag yields an empty vector. For EIT, the extra entry depends on the version string of the
     * current device.
     */
    private static Vector createDescriptors(byte tag) {
        Vector descriptors = new Vector(0);
        switch (tag) {
        case 0: // PAT
            descriptors.add(new Byte((byte) 0));
            break;
        case 1: // CAT
            descriptors.add(new Byte((byte) 0));
            break;
        case 2: // PMT
            descriptors.add(new Byte((byte) 0));
            break;
        case 3: // TSDT
            descriptors.add(new Byte((byte) 2));
            break;
        case 0x40: // NIT
            descriptors.add(new Byte((byte) 0));
            descriptors.add(new Byte((byte) 2));
            break;
        case 0x42: // SDT
            descriptors.add(new Byte((byte) 0));
            break;
        case 0x4A: // BAT
            descriptors.add(new Byte((byte) 2));
            break;
        case 0x4E: // EIT
            descriptors.add(new Byte((byte) 2));
            // For an OrionEncapsulatorDevice the version comes from its encoder 1, not from the
            // device itself; the same lookup is repeated in addTable and must stay in step with
            // it.
            DeviceManager dm;
            dm = DeviceManager.getInstance();
            AbstractDevice device = dm.getCurrentDevice();
            String deviceVersion;
            if (device instanceof OrionEncapsulatorDevice) {
                OrionEncapsulatorDevice multiDevice = (OrionEncapsulatorDevice) device;
                AbstractDevice enc = multiDevice.getEncoder(1);
                deviceVersion = enc.getNameFormat().getPattern();
            } else {
                deviceVersion = device.getNameFormat().getPattern();
            }
            // Devices from version v1.8 on take one more descriptor kind
            if (ByteUtils.compareVersions(deviceVersion, "v1.8") >= 0) {
                descriptors.add(new Byte((byte) 1));
            }
            break;
        case 0x70: // TDT
            descriptors.add(new Byte((byte) 2));
            break;
        case 0x71: // RST
            descriptors.add(new Byte((byte) 2));
            break;
        case 0x73: // TOT
            descriptors.add(new Byte((byte) 2));
            break;
        case 0x77: // CIT
            descriptors.add(new Byte((byte) 2));
            break;
        case 0x7E: // DIT
            descriptors.add(new Byte((byte) 2));
            break;
        case 0x7F: // SIT
            descriptors.add(new Byte((byte) 2));
            break;
        }
        return descriptors;
    }

    /**
     * Creates an empty table of the type named in the combo, pairs it with a ServiceRef, registers
     * both in the mux, and opens a tab for it in tag order. Combo items with no branch here,
     * namely PAT, PMT and SDT, leave t null, and nothing happens.
     */
    private void addTable() {
        String tableType = (String) tableCombo.getSelectedItem();
        Table t = null;
        ServiceRef um = null;
        ServiceTableCache cache;
        cache = (ServiceTableCache) mux.getTableHolder().getOwner();

        if (tableType.equals("BAT")) {
            t = new NetworkSection();
            um = new ServiceRef((byte) 2);
        } else if (tableType.equals("CAT")) {
            t = new ConditionalAccessTable();
            // CAT and NIT are the only tables given a maximum size here, and both use ServiceRef
            // 0.
            t.setMaxSize(100);
            um = new ServiceRef((byte) 0);
        } else if (tableType.equals("CIT")) {
            t = new ContentIdentifierTable();
            um = new ServiceRef((byte) 2);
        } else if (tableType.equals("DIT")) {
            t = new TrailerTable();
            um = new ServiceRef((byte) 2);
        } else if (tableType.equals("EIT")) {
            t = new EventInformationTable();
            DeviceManager dm;
            dm = DeviceManager.getInstance();
            AbstractDevice device = dm.getCurrentDevice();
            String deviceVersion;
            if (device instanceof OrionEncapsulatorDevice) {
                OrionEncapsulatorDevice multiDevice = (OrionEncapsulatorDevice) device;
                AbstractDevice enc = multiDevice.getEncoder(1);
                deviceVersion = enc.getNameFormat().getPattern();
            } else {
                deviceVersion = device.getNameFormat().getPattern();
            }
            // The ServiceRef for EIT follows the same v1.8 device check that createDescriptors
            // uses, so the descriptor list and the reference change together.
            if (ByteUtils.compareVersions(deviceVersion, "v1.8") >= 0) {
                um = new ServiceRef((byte) 3);
            } else {
                um = new ServiceRef((byte) 2);
            }
            // While an EIT exists, every entry of the tag-0x42 table is set read-only and its tab
            // is redrawn; removeTable reverses this when the EIT tab is removed.
            EntrySection sit = (EntrySection) cache.getTable((byte) 0x42);
            if (sit != null) {
                @SuppressWarnings("unchecked") Vector<TableEntry> list = sit.listEntries();
                for (TableEntry entry : list) {
                    entry.setReadOnly(true);
                }
                int index = findTabIndex(sit);
                ServiceInfoTablePanel panel = (ServiceInfoTablePanel) tableTabs
                        .getComponentAt(index);
                panel.refreshFields();
            }
        } else if (tableType.equals("NIT")) {
            // A new NIT is seeded with one TransportStreamEntry carrying the cache's current
            // transport stream id and original network id.
            t = new NetworkInformationTable((short) 1);
            TransportStreamEntry netEnt = new TransportStreamEntry(cache
                    .getTransportStreamId(), cache
                            .getOriginalNetworkId());
        	((NetworkInformationTable)t).addService(netEnt);
            t.setMaxSize(100);
            um = new ServiceRef((byte) 0);
        } else if (tableType.equals("RST")) {
            t = new SpacerSection();
            um = new ServiceRef((byte) 2);
        } else if (tableType.equals("SIT")) {
            t = new SelectionInformationTable();
            um = new ServiceRef((byte) 2);
        } else if (tableType.equals("TDT")) {
            t = new TimeDateTable();
            um = new ServiceRef((byte) 2);
        } else if (tableType.equals("TOT")) {
            t = new TimeOffsetTable();
            um = new ServiceRef((byte) 2);
        } else if (tableType.equals("TSDT")) {
            t = new TransportStreamDescriptionTable();
            um = new ServiceRef((byte) 2);
        }

        if (t != null) {
            // The table is registered with the mux before its panel is bound, so the mux already
            // knows the table when the tab appears.
            mux.putTableState(t, um);
            Vector des = createDescriptors(t.getTag());
            ServiceInfoTablePanel panel = new ServiceInfoTablePanel(des,
                    mode);
            panel.bind(t, um, cache);
            int index = insertionIndex(t);
            String title = getTableTitle(t);
            // The tab is added first and titled afterwards; selecting it fires the tab listener,
            // which keeps the combo in step.
            tableTabs.add(panel, index);
            tableTabs.setTitleAt(index, title);
            tableTabs.setSelectedComponent(panel);
        }
    }

    /**
     * Removes the selected tab and drops its table from the mux.
     */
    private void removeTable() {
        ServiceInfoTablePanel panel = (ServiceInfoTablePanel) tableTabs
                .getSelectedComponent();
        tableTabs.remove(panel);
        mux.removeTable(panel.getServiceEntry());
        ServiceTableCache cache;
        EntrySection eit;
        // Tag 0x4E is EIT; removing it makes the entries of the tag-0x42 table editable again,
        // undoing what addTable did.
        if (panel.getServiceEntry().getTag() == 0x4E) {
            cache = (ServiceTableCache) mux.getTableHolder().getOwner();
            eit = (EntrySection) cache.getTable((byte) 0x42);
            if (eit != null) {
                @SuppressWarnings("unchecked") Vector<TableEntry> list = eit.listEntries();
                for (TableEntry entry : list) {
                    entry.setReadOnly(false);
                }
                int index = findTabIndex(eit);
                ServiceInfoTablePanel pmtPanel = (ServiceInfoTablePanel) tableTabs
                        .getComponentAt(index);
                pmtPanel.refreshFields();
            }
        }
    }

    /**
     * Maps a table tag to its tab title, and an unknown tag gives "". A PMT title adds the name of
     * the service found in the cache by the table's identifier, for example "PMT News"; only the
     * first word is used when matching the combo.
     */
    private String getTableTitle(Table entry) {
        String title = "";

        switch (entry.getTag()) {
        case 0: // PAT
            title = "PAT";
            break;
        case 1: // CAT
            title = "CAT";
            break;
        case 2: // PMT
            ServiceTableCache cache;
            cache = (ServiceTableCache) mux.getTableHolder().getOwner();
            Multiplex service = cache
                    .getService(entry.getIdentifier());
            title = "PMT " + service.getName();
            break;
        case 3: // TSDT
            title = "TSDT";
            break;
        case 0x40: // NIT
            title = "NIT";
            break;
        case 0x42: // SDT
            title = "SDT";
            break;
        case 0x4A: // BAT
            title = "BAT";
            break;
        case 0x4E: // EIT
            title = "EIT";
            break;
        case 0x70: // TDT
            title = "TDT";
            break;
        case 0x71: // RST
            title = "RST";
            break;
        case 0x73: // TOT
            title = "TOT";
            break;
        case 0x77: // CIT
            title = "CIT";
            break;
        case 0x7E: // DIT
            title = "DIT";
            break;
        case 0x7F: // SIT
            title = "SIT";
            break;
        }
        return title;
    }

    /**
     * Linear scan comparing each tab's table with equals; it stops at the first match and returns
     * -1 when none is found.
     */
    private int findTabIndex(Table entry) {
        int result = -1;

        for (int i = 0; i < tableTabs.getTabCount() && result == -1; i++) {
            ServiceInfoTablePanel panel = (ServiceInfoTablePanel) tableTabs
                    .getComponentAt(i);
            if (panel.getServiceEntry().equals(entry)) {
                result = i;
            }
        }

        return result;
    }

    /**
     * Keeps PAT, SDT and PMT at the front in that order and appends every other tag at the end.
     * PAT goes to 0, SDT goes after a leading PAT, and PMT goes after PAT and/or SDT. For example,
     * with tabs [PAT, SDT, NIT], a PMT goes to index 2. A new PMT lands before existing PMTs.
     * Because PAT, SDT and PMT always go to the front, the result does not depend on the order the
     * cache lists tables.
     */
    private int insertionIndex(Table t) {
        String title;
        int result = 0;

        switch (t.getTag()) {
        case 0: { // PAT
            // Insertion index always 0
        }
            break;
        case 2: // PMT
            if (tableTabs.getTabCount() > 0) {
                title = tableTabs.getTitleAt(0);
                if ((title.equals("PAT")) || (title.equals("SDT"))) {
                    result++;
                    if (tableTabs.getTabCount() > 1) {
                        title = tableTabs.getTitleAt(1);
                        if (title.equals("SDT")) {
                            result++;
                        }
                    }
                }
            }
            break;
        case 0x42: // SDT
            if (tableTabs.getTabCount() > 0) {
                title = tableTabs.getTitleAt(0);
                if (title.equals("PAT")) {
                    result++;
                }
            }
            break;
        default:
            result = tableTabs.getTabCount();
        }
        return result;
    }

    /**
     * Reads the network id field. Text with no x is parsed as decimal, and otherwise everything
     * after the first two characters is parsed as hex. For example, "0x1A2B" gives 6699. Any parse
     * error, including empty text, gives -1. The value is cut to a short, so "0xFFFF" also becomes
     * -1 and counts as invalid, while values above 32767 wrap negative.
     */
    private short getOriginalNetworkId() {
        short result = -1;

        try {
            if ((networkIdField.getText().indexOf("x") == -1)
                    && (networkIdField.getText().indexOf("X") == -1)) {
                int network = Integer.parseInt(networkIdField.getText());
                result = (short) network;
            } else {
                int network = Integer.parseInt(networkIdField.getText()
                        .substring(2), 16);
                result = (short) network;
            }
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Same parsing as getOriginalNetworkId, but for the transport stream id field, with the same
     * -1 result for errors and for 0xFFFF.
     */
    private short getTransportStreamId() {
        short result = -1;

        try {
            if ((tsIdField.getText().indexOf("x") == -1)
                    && (tsIdField.getText().indexOf("X") == -1)) {
                int ts = Integer.parseInt(tsIdField.getText());
                result = (short) ts;
            } else {
                int ts = Integer.parseInt(tsIdField.getText()
                        .substring(2), 16);
                result = (short) ts;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Only sets or clears the label's error mark; it does not compare with the cache.
     */
    private boolean validateNetworkId() {
        boolean result = false;
        int id = getOriginalNetworkId();
        if (id != -1) {
            result = true;
            networkIdLabel.setError(false);
        } else {
            networkIdLabel.setError(true);
        }

        return result;
    }

    /**
     * Checks the transport stream id. When it is parseable and differs from the cache, every NIT
     * tab whose selected source is 0 is validated and saved. Then the cache's tag-0x40 table is
     * searched for an entry that already uses the new id, and a match makes the result false and
     * flags both the label and that tab. As a side effect, a call can save NIT panel contents.
     */
    private boolean validateTransportStreamId() {
        boolean result = false;
        boolean change = false;
        ServiceTableCache cache;
        cache = (ServiceTableCache) mux.getTableHolder().getOwner();

        int id = getTransportStreamId();
        if (id != -1) {
            result = true;
            tsIdLabel.setError(false);
            if (cache.getTransportStreamId() != id) {
                change = true;
            }
        } else {
            tsIdLabel.setError(true);
        }

        if (change) {
            for (int i = 0; i < tableTabs.getTabCount(); i++) {
                ServiceInfoTablePanel panel = (ServiceInfoTablePanel) tableTabs
                        .getComponentAt(i);

                if (panel.getServiceEntry().getTag() == 0x40
                        && panel.getSelectedSource() == 0) {
                    boolean ok = panel.validateInput();
                    if (ok) {
                        panel.saveSelected();
                        PagedSection nit;
                        nit = (PagedSection) cache
                                .getTable((byte) 0x40);

                        Enumeration list = nit.getServices().elements();
                        // The scan stops as soon as result turns false, so once any check has
                        // failed, later NIT tabs are flagged without being scanned.
                        while (list.hasMoreElements() && result) {
                            TransportStreamEntry service = (TransportStreamEntry) list.nextElement();
                            if (service.getTransportStreamId() == id) {
                                result = false;
                            }
                        }

                        if (result) {
                            tableTabs.setTabAlert(i, false);
                        } else {
                            tsIdLabel.setError(true);
                            tableTabs.setTabAlert(i, true);
                        }

                    } else {
                        result = false;
                        tableTabs.setTabAlert(i, true);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Because of short-circuit evaluation, the network id label is not revalidated when the
     * transport stream id fails. When both ids pass, the cache's service is renamed and every NIT
     * tab is redrawn to show the new values.
     */
    private void commitChanges() {
        if (validateTransportStreamId() && validateNetworkId()) {
            short ts = getTransportStreamId();
            short network = getOriginalNetworkId();
            ServiceTableCache cache;
            cache = (ServiceTableCache) mux.getTableHolder().getOwner();
            cache.renameService(ts, network);

            for (int i = 0; i < tableTabs.getTabCount(); i++) {
                ServiceInfoTablePanel panel = (ServiceInfoTablePanel) tableTabs
                        .getComponentAt(i);
                if (panel.getServiceEntry().getTag() == 0x40) {
                    panel.refreshFields();
                }
            }
        }
    }

    /**
     * Must be called before loadMux so that newly built tabs receive the mode. Values other than
     * 102 do not make the fields editable again.
     */
    public final void setEditMode(byte updateMode) {
        mode = updateMode;
        if (mode == 102) {
            tsIdField.setEditable(false);
            networkIdField.setEditable(false);
        }
    }

    /**
     * Sets the mux and rebuilds the whole panel from its cache. The id fields show -1 as empty and
     * any other value as uppercase hex.
     */
    public final void loadMux(VegaMuxService newMux) {
        ServiceTableCache cache;

        mux = newMux;

        cache = (ServiceTableCache) mux.getTableHolder().getOwner();
        short tsId = cache.getTransportStreamId();
        if (tsId == -1) {
            tsIdField.setText("");
        } else {
            // Masking with 0xFFFF shows the short as unsigned, so (short) 0x8000 displays as
            // "0x8000" and not as a negative number.
            tsIdField.setText("0x"
                    + Integer.toHexString(tsId & 0xFFFF)
                    .toUpperCase());
        }

        short networkId = cache.getOriginalNetworkId();
        if (networkId == -1) {
            networkIdField.setText("");
        } else {
            networkIdField.setText("0x"
                    + Integer.toHexString(networkId & 0xFFFF)
                    .toUpperCase());
        }

        // All old tabs are dropped; each table from the cache gets a new panel, inserted at its
        // ordered position.
        tableTabs.removeAll();
        Enumeration tableKeys = cache.getTableKeys();
        while (tableKeys.hasMoreElements()) {
            Table t = (Table) tableKeys.nextElement();
            ServiceRef um = mux.getTableState(t);
            Vector des = createDescriptors(t.getTag());
            ServiceInfoTablePanel panel = new ServiceInfoTablePanel(des,
                    mode);
            panel.bind(t, um, cache);
            int index = insertionIndex(t);
            String title = getTableTitle(t);
            tableTabs.insertTab(title, null, panel, null, index);
        }

        // Selecting PAT fires the combo listener, which selects the PAT tab if there is one and
        // sets the buttons.
        tableCombo.setSelectedItem("PAT");
    }

    /**
     * Brings the panel in line with the cache without rebuilding it from scratch: the id fields
     * are reloaded, tabs whose table is no longer in the cache are removed, new tables get tabs,
     * and the rest are redrawn.
     */
    public final void refreshTables() {
        ServiceTableCache cache;

        cache = (ServiceTableCache) mux.getTableHolder().getOwner();
        short tsId = cache.getTransportStreamId();
        if (tsId == -1) {
            tsIdField.setText("");
        } else {
            tsIdField.setText("0x"
                    + Integer.toHexString(tsId & 0xFFFF)
                    .toUpperCase());
        }

        short networkId = cache.getOriginalNetworkId();
        if (networkId == -1) {
            networkIdField.setText("");
        } else {
            networkIdField.setText("0x"
                    + Integer.toHexString(networkId & 0xFFFF)
                    .toUpperCase());
        }

        Vector removeTabs = new Vector(0);

        // Remove all tabs for which the table does not exist anymore
        for (int i = 0; i < tableTabs.getTabCount(); i++) {
            // A tab is kept only if the cache still returns an equal table for its tag and
            // identifier.
            ServiceInfoTablePanel panel = (ServiceInfoTablePanel) tableTabs
                    .getComponentAt(i);

            Table t = panel.getServiceEntry();
            Object target = cache.getTableByIdAndId(t
                    .getTag(), t.getIdentifier());

            if (!(t.equals(target))) {
                removeTabs.add(panel);
            }
        }

        // Removal happens after the scan so that removing tabs does not shift indices while they
        // are still being read.
        Enumeration list = removeTabs.elements();
        while (list.hasMoreElements()) {
            ServiceInfoTablePanel removePanel = (ServiceInfoTablePanel) list
                    .nextElement();
            tableTabs.remove(removePanel);
        }

        // Update existing and insert new tabs
        Enumeration tableKeys = cache.getTableKeys();
        // Existing tabs are retitled as well as refreshed, so a PMT title follows changes to its
        // service name.
        while (tableKeys.hasMoreElements()) {
            Table t = (Table) tableKeys.nextElement();
            String title = getTableTitle(t);
            int index = findTabIndex(t);
            if (index == -1) {

                ServiceRef um = mux.getTableState(t);
                Vector des = createDescriptors(t.getTag());
                ServiceInfoTablePanel panel = new ServiceInfoTablePanel(
                        des, mode);
                panel.bind(t, um, cache);
                int insertionIndex = insertionIndex(t);
                tableTabs.insertTab(title, null, panel, null, insertionIndex);
            } else {
                ServiceInfoTablePanel panel = (ServiceInfoTablePanel) tableTabs
                        .getComponentAt(index);
                panel.refreshFields();
                tableTabs.setTitleAt(index, title);
            }
        }
    }

    /**
     * Validates both ids and every tab. All tabs are checked even after a failure, so every tab's
     * alert mark is updated. The id check can save NIT panels as a side effect.
     */
    public final boolean validateAll() {
        boolean elemValid;
        boolean allValid = true;

        elemValid = validateTransportStreamId();

        if (elemValid && validateNetworkId()) {
            allValid = true;
        } else {
            allValid = false;
        }

        for (int i = 0; i < tableTabs.getTabCount(); i++) {
            ServiceInfoTablePanel serviceInfoPanel = (ServiceInfoTablePanel) tableTabs
                    .getComponentAt(i);
            boolean valid;
            valid = serviceInfoPanel.validateInput();
            if (valid) {
                tableTabs.setTabAlert(i, false);
            } else {
                allValid = false;
                tableTabs.setTabAlert(i, true);
            }
        }
        return allValid;
    }

    /**
     * Commit changes of the components represented by this panel
     */
    public final void commitTables() {
        // Saves every tab's panel in tab order; no validation is done here.
        for (int i = 0; i < tableTabs.getTabCount(); i++) {
            ServiceInfoTablePanel panel = (ServiceInfoTablePanel) tableTabs
                    .getComponentAt(i);
            panel.saveSelected();
        }
    }

}

/*
 * Edits a network information table held as a PagedSection: a network id, a list of network
 * descriptors, and a list of transport stream entries, each with its own descriptor list. It can
 * also import, export or merge that table as XML. bind or reset loads the bound table into three
 * JTables. Selecting a row shows an editor panel for that descriptor, and the selection handlers
 * validate and commit the old panel before switching, so edits flow into the shared descriptor and
 * entry objects. The selectedTs, selectedNetworkDescriptor and selectedTsDescriptor fields track
 * what each editor shows. Callers are expected to bind first, check isDataValid, then call build
 * to write the edits back into the bound table.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.NetException;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.SortHeaderRenderer;
import zenraro.application.user.SortableTableModel;
import zenraro.tables.PagedSection;
import zenraro.tables.ServiceEntry;
import zenraro.tables.TransportStreamEntry;
import zenraro.tables.Table;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.ByteListDescriptor;
import zenraro.tables.descriptor.CableDeliveryDescriptor;
import zenraro.tables.descriptor.ChannelListDescriptor;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.EntryListDescriptor;
import zenraro.tables.descriptor.ExtendedEsDescriptor;
import zenraro.tables.descriptor.IntValueDescriptor;
import zenraro.tables.descriptor.LinkageDescriptor;
import zenraro.tables.descriptor.MultilingualNameDescriptor;
import zenraro.tables.descriptor.NameDescriptor;
import zenraro.tables.descriptor.NamedDescriptor;
import zenraro.tables.descriptor.SatelliteDeliveryDescriptor;
import zenraro.tables.descriptor.SatelliteListDescriptor;
import zenraro.tables.descriptor.ScheduleDescriptor;
import zenraro.tables.descriptor.ServiceListDescriptor;
import zenraro.tables.descriptor.StatusDescriptor;
import zenraro.tables.descriptor.TextDescriptor3;
import zenraro.tables.descriptor.ValuePair;

import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.FileExtensionFilter;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.actions.ButtonClickAction;
import com.cytaria.polarplusmanager.xml.NitReader;
import com.cytaria.polarplusmanager.xml.NitXmlWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Panel for editing NIT information
 */
public final class NitConfigPanel extends AbstractDescriptorPanel {

    /**
     * Column setup for the two single-column descriptor tables; each row is shown by its
     * descriptor as a string.
     */
    private static final String[] networkDescriptorHeader = {"Network Descriptor"};
    private static final Class[] networkDescriptorTypes = {String.class};
    private static final String[] tsDescriptorHeader = {"Transport Stream Descriptor"};
    private static final Class[] tsDescriptorTypes = {String.class};

    // Network Descriptor
    private ErrorLabel networkIdLabel = new ErrorLabel();
    private JTextField networkIdField = new JTextField();
    private JButton exportNitButton = new JButton();
    private JButton importNitButton = new JButton();
    private ErrorLabel possibleNetworkDescriptorsLabel = new ErrorLabel();
    private JComboBox networkDescriptorCombo = new JComboBox();
    private JButton addNetworkDescriptorButton = new JButton();
    /**
     * Rows of this model are the network descriptor objects themselves; build and buildNit copy
     * them back into a fresh DescriptorList in table row order.
     */
    private DescriptorTableModel networkDescriptorModel = new DescriptorTableModel(networkDescriptorHeader, networkDescriptorTypes);
    private JTable networkDescriptorTable = new JTable(networkDescriptorModel);
    private JScrollPane networkDescriptorScroll = new JScrollPane(networkDescriptorTable);
    private JButton removeNetworkDescriptorButton = new JButton();
    private JScrollPane networkDescriptorInfoScroll = new JScrollPane();
    private TitledBorder networkDescriptorBorder = new TitledBorder("Information for Descriptor ");

    /**
     * Table model listing the transport streams of the NIT.
     */
    private final class TransportStreamTableModel extends SortableTableModel {
        {
            // Instance initializer for the two columns; both are declared as strings because
            // getCellValue formats each id as hex text rather than returning a number.
            columnNames = new String[] {"Transport Stream Id", "Original Network Id"};
            columnClasses = new Class[] {String.class, String.class};
        }
        /**
         * Ids are stored as shorts, so masking with 0xFFFF turns a negative short back into its
         * unsigned value before formatting. For example, an id stored as -1 is shown as "0xFFFF"
         * and 4660 as "0x1234". Any other column index yields an empty string.
         */
        @Override
        protected final Object getCellValue(int row, int column) {
            ServiceEntry ts = (ServiceEntry)rows.get(row);
            String result = "";
            switch (column) {
                case 0:
                    result = "0x" + Integer.toHexString(ts.getTransportStreamId() & 0xFFFF).toUpperCase();
                    break;
                case 1:
                    result = "0x" + Integer.toHexString(ts.getOriginalNetworkId() & 0xFFFF).toUpperCase();
                    break;
            }
            return result;
        }
        /**
         * Appends the entry at the end of the backing row list and notifies the table, so the new
         * row appears and any sort is applied again.
         */
        public final void addService(ServiceEntry ts) {
            rows.add(ts);
            invalidateSort();
            fireTableDataChanged();
        }
        public final ServiceEntry getServiceEntry(int index) {
            return (ServiceEntry)super.getRow(index);
        }
        /**
         * Linear scan that returns the first row whose transport stream id and original network id
         * both match, or null when none does. aggregateTs uses it to detect clashes between a
         * loaded file and the table.
         */
        public final ServiceEntry findService(short tsId, short originalNetworkId) {
            ServiceEntry entry = null;
            for (int i = 0; i < getRowCount(); i++) {
                ServiceEntry current = (ServiceEntry)super.getRow(i);
                if (current.getTransportStreamId() == tsId && current.getOriginalNetworkId() == originalNetworkId) {
                    entry = current;
                    break;
                }
            }
            return entry;
        }
        /**
         * Linear scan using equals. Under the equals contract a null argument never matches a row,
         * so it yields -1; onTsSelectionChanged relies on this to treat the first selection as
         * having no previous row to validate.
         */
        public final int indexOf(ServiceEntry entry) {
            int result = -1;
            for (int i = 0; i < getRowCount(); i++) {
                ServiceEntry current = (ServiceEntry)super.getRow(i);
                if (current.equals(entry)) {
                    result = i;
                    break;
                }
            }
            return result;
        }
    }

    // Transport Stream
    private TransportStreamTableModel tsModel = new TransportStreamTableModel();
    /**
     * Selection changes on this table drive onTsSelectionChanged, which loads the chosen entry's
     * descriptors into the lower table.
     */
    private JTable tsTable = new JTable(tsModel);
    /**
     * Kept as a field so the sort click handler can map a mouse x position to a column and repaint
     * the header afterwards.
     */
    private JTableHeader tsTableHeader = null;
    private JScrollPane tsScroll = new JScrollPane(tsTable);
    private JButton addTsButton = new JButton();
    private JButton removeTsButton = new JButton();
    private JButton aggregateTsButton = new JButton();
    private JPanel tsDescriptorsPanel = new JPanel();
    private TitledBorder tsDescriptorsBorder = new TitledBorder("Transport Stream Descriptors");
    private ErrorLabel possibleTsDescriptorsLabel = new ErrorLabel();
    private JComboBox tsDescriptorCombo = new JComboBox();
    private JButton addTsDescriptorButton = new JButton();
    private DescriptorTableModel tsDescriptorModel = new DescriptorTableModel(tsDescriptorHeader, tsDescriptorTypes);
    private JTable tsDescriptorTable = new JTable(tsDescriptorModel);
    private JScrollPane tsDescriptorScroll = new JScrollPane(tsDescriptorTable);
    private JButton removeTsDescriptorButton = new JButton();
    private JScrollPane tsDescriptorInfoScroll = new JScrollPane();
    private TitledBorder tsDescriptorBorder = new TitledBorder("Information for Descriptor ");

    /**
     * Owner for the add-stream dialog and for the message boxes shown by aggregateTs, addTs and
     * removeTs.
     */
    private JDialog parentDialog;
    /**
     * Entry whose descriptors are currently listed in the lower table; commitTs writes that
     * table's rows back into this entry.
     */
    private ServiceEntry selectedTs;
    /**
     * Descriptor whose editor panel is currently in the network info viewport; null when the
     * viewport is empty.
     */
    private BaseDescriptor selectedNetworkDescriptor;
    private BaseDescriptor selectedTsDescriptor;
    /**
     * Ids of the panel's own transport stream, read from the cache in bind and reset. A row
     * matching both ids cannot be removed, and only that row gets service and channel lists
     * prefilled from the cache.
     */
    private short originalTsId;
    private short originalNetworkId;

    /**
     * Public Constructor
     *
     * @param kind Edit Mode for the panel.
     */
    public NitConfigPanel(byte kind) {
        // super stores kind, which the rest of the class reads. initComponents must run before
        // updateEditability, because the latter hides and disables the components that the former
        // creates and lays out.
        super(kind);
        try {
            initComponents();
            updateEditability();
        } catch (Exception e) {
            /* Initialisation errors are ignored. */
        }
    }

    /**
     * Initialises ui components.
     */
    private void initComponents() {
        networkIdLabel.setPreferredSize(new Dimension(96, 20));
        networkIdField.setPreferredSize(new Dimension(96, 20));
        exportNitButton.setPreferredSize(new Dimension(86, 20));
        importNitButton.setPreferredSize(new Dimension(86, 20));
        possibleNetworkDescriptorsLabel.setPreferredSize(new Dimension(200, 20));
        networkDescriptorCombo.setPreferredSize(new Dimension(200, 20));
        addNetworkDescriptorButton.setPreferredSize(new Dimension(80, 20));
        removeNetworkDescriptorButton.setPreferredSize(new Dimension(80, 20));
        addTsButton.setPreferredSize(new Dimension(100, 20));
        removeTsButton.setPreferredSize(new Dimension(100, 20));
        aggregateTsButton.setPreferredSize(new Dimension(100, 20));
        possibleTsDescriptorsLabel.setPreferredSize(new Dimension(196, 20));
        tsDescriptorCombo.setPreferredSize(new Dimension(196, 20));
        addTsDescriptorButton.setPreferredSize(new Dimension(80, 20));
        removeTsDescriptorButton.setPreferredSize(new Dimension(80, 20));
        networkIdLabel.setText("Network Id");
        exportNitButton.setText("Export Nit");
        importNitButton.setText("Import Nit");
        possibleNetworkDescriptorsLabel.setText("Possible network descriptors");
        addNetworkDescriptorButton.setText("Add");
        removeNetworkDescriptorButton.setText("Remove");
        addTsButton.setText("Add");
        removeTsButton.setText("Remove");
        aggregateTsButton.setText("Aggregate TS");
        possibleTsDescriptorsLabel.setText("Possible TS descriptors");
        addTsDescriptorButton.setText("Add");
        removeTsDescriptorButton.setText("Remove");
        // Combo entries are inserted at fixed positions. addNetworkDescriptor and addTsDescriptor
        // map the selected position straight to a descriptor class, so the insert order here and
        // the switch cases there must stay in step.
        String networkName = TextDescriptor3.getTagName((byte)74);
        networkDescriptorCombo.insertItemAt(networkName, 0);
        String multilingualNetworkName = TextDescriptor3.getTagName((byte)91);
        networkDescriptorCombo.insertItemAt(multilingualNetworkName, 1);
        String networkDescriptor = TextDescriptor3.getTagName((byte)64);
        networkDescriptorCombo.insertItemAt(networkDescriptor, 2);
        String satelliteDeliveryName = TextDescriptor3.getTagName((byte)68);
        tsDescriptorCombo.insertItemAt(satelliteDeliveryName, 0);
        String cableDelivery = TextDescriptor3.getTagName((byte)109);
        tsDescriptorCombo.insertItemAt(cableDelivery, 1);
        String serviceList = TextDescriptor3.getTagName((byte)108);
        tsDescriptorCombo.insertItemAt(serviceList, 2);
        String defaultAuthority = TextDescriptor3.getTagName((byte)115);
        tsDescriptorCombo.insertItemAt(defaultAuthority, 3);
        String linkage = TextDescriptor3.getTagName((byte)98);
        tsDescriptorCombo.insertItemAt(linkage, 4);
        // Two entries share the same extended tag and differ only in the second byte;
        // addTsDescriptor creates the matching ChannelListDescriptor variant for positions 5 and
        // 6.
        String hdChannelListDescriptor = TextDescriptor3.getExtendedTagName((byte)-125, (byte)0x00);
        tsDescriptorCombo.insertItemAt(hdChannelListDescriptor, 5);
        String ddChannelListDescriptor = TextDescriptor3.getExtendedTagName((byte)-125, (byte)0x01);
        tsDescriptorCombo.insertItemAt(ddChannelListDescriptor, 6);
        String centreFrequency = TextDescriptor3.getTagName((byte)95);
        tsDescriptorCombo.insertItemAt(centreFrequency, 7);
        String satelliteDelivery = TextDescriptor3.getTagName((byte)67);
        tsDescriptorCombo.insertItemAt(satelliteDelivery, 8);
        String terrestrialDelivery = TextDescriptor3.getTagName((byte)65);
        tsDescriptorCombo.insertItemAt(terrestrialDelivery, 9);
        String serviceListDescriptor = TextDescriptor3.getTagName((byte)66);
        tsDescriptorCombo.insertItemAt(serviceListDescriptor, 10);
        String privateDataSpecifier = TextDescriptor3.getTagName((byte)90);
        tsDescriptorCombo.insertItemAt(privateDataSpecifier, 11);
        String preferredName = TextDescriptor3.getTagName((byte)119);
        tsDescriptorCombo.insertItemAt(preferredName, 12);
        // Each button simply forwards to a private method, so all logic lives in those methods and
        // not in the listeners.
        exportNitButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                exportNit();
            }
        });
        importNitButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                importNit();
            }
        });
        addNetworkDescriptorButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                addNetworkDescriptor();
            }
        });
        removeNetworkDescriptorButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                removeNetworkDescriptor();
            }
        });
        addTsButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                addTs();
            }
        });
        removeTsButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                removeTs();
            }
        });
        aggregateTsButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                aggregateTs();
            }
        });
        addTsDescriptorButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                addTsDescriptor();
            }
        });
        removeTsDescriptorButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                removeTsDescriptor();
            }
        });
        // Three selection listeners form the core of the editor. Any selection change, including
        // those made by code through setRowSelectionInterval, goes through the handlers that
        // validate, commit and refresh the info panels.
        ListSelectionModel lsm = networkDescriptorTable.getSelectionModel();
        lsm.addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent e) {
                onNetworkSelectionChanged(e);
            }
        });
        lsm = tsTable.getSelectionModel();
        lsm.addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent e) {
                onTsSelectionChanged(e);
            }
        });
        lsm = tsDescriptorTable.getSelectionModel();
        lsm.addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent e) {
                onTsDescriptorSelectionChanged(e);
            }
        });
        networkDescriptorScroll.getViewport().setBackground(Color.white);
        networkDescriptorScroll.setPreferredSize(new Dimension(240, 100));
        networkDescriptorTable.getTableHeader().setReorderingAllowed(false);
        networkDescriptorInfoScroll.setOpaque(false);
        networkDescriptorInfoScroll.setBorder(networkDescriptorBorder);
        networkDescriptorInfoScroll.setPreferredSize(new Dimension(250, 100));
        networkDescriptorInfoScroll.getViewport().setOpaque(false);
        tsScroll.getViewport().setBackground(Color.white);
        tsScroll.setPreferredSize(new Dimension(314, 100));
        tsTableHeader = tsTable.getTableHeader();
        tsTableHeader.setReorderingAllowed(false);
        // Clicks on the transport stream header toggle sorting by the clicked column; the wrapping
        // renderer below draws the header cells.
        tsTableHeader.addMouseListener(new MouseAdapter() {
            public final void mouseClicked(MouseEvent e) {
                onNetworkHeaderClicked(e);
            }
        });
        tsTableHeader.setDefaultRenderer(new SortHeaderRenderer(tsTableHeader.getDefaultRenderer()));
        tsDescriptorScroll.getViewport().setBackground(Color.white);
        tsDescriptorScroll.setPreferredSize(new Dimension(240, 100));
        tsDescriptorTable.getTableHeader().setReorderingAllowed(false);
        tsDescriptorInfoScroll.setOpaque(false);
        tsDescriptorInfoScroll.setBorder(tsDescriptorBorder);
        tsDescriptorInfoScroll.setPreferredSize(new Dimension(236, 100));
        tsDescriptorInfoScroll.getViewport().setOpaque(false);
        tsDescriptorsPanel.setOpaque(false);
        tsDescriptorsPanel.setPreferredSize(new Dimension(580, 160));
        tsDescriptorsPanel.setBorder(tsDescriptorsBorder);
        tsDescriptorsPanel.setLayout(new GridBagLayout());
        // The transport stream descriptor controls are grouped in their own bordered sub-panel,
        // which is placed as a single cell of the main grid.
        tsDescriptorsPanel.add(possibleTsDescriptorsLabel, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        tsDescriptorsPanel.add(tsDescriptorCombo, new GridBagConstraints(2, 0, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        tsDescriptorsPanel.add(tsDescriptorScroll, new GridBagConstraints(0, 1, 2, 2, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        tsDescriptorsPanel.add(addTsDescriptorButton, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        tsDescriptorsPanel.add(removeTsDescriptorButton, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        tsDescriptorsPanel.add(tsDescriptorInfoScroll, new GridBagConstraints(3, 1, 1, 2, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        setLayout(new GridBagLayout());
        add(networkIdLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(networkIdField, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(exportNitButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(importNitButton, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 25, 2, 2), 0, 0));
        add(possibleNetworkDescriptorsLabel, new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(networkDescriptorCombo, new GridBagConstraints(2, 1, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(networkDescriptorScroll, new GridBagConstraints(0, 2, 2, 2, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        add(addNetworkDescriptorButton, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(removeNetworkDescriptorButton, new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        // The non-zero weights go to the network info scroll and the descriptor sub-panel, so
        // extra height and width are shared between them when the panel grows.
        add(networkDescriptorInfoScroll, new GridBagConstraints(3, 2, 1, 2, 0, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        add(tsScroll, new GridBagConstraints(0, 4, 3, 3, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        add(addTsButton, new GridBagConstraints(3, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(removeTsButton, new GridBagConstraints(3, 5, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(aggregateTsButton, new GridBagConstraints(3, 6, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(tsDescriptorsPanel, new GridBagConstraints(0, 7, 4, 1, 1, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    }

    /**
     * Clicking on the transport stream header sorts records either ascending or descending.
     *
     * @param e Mouse Event.
     */
    private void onNetworkHeaderClicked(MouseEvent e) {
        // getColumnIndexAtX returns -1 when the click falls outside every column. The view index
        // is then converted to a model index, so toggleSort receives the model column even if the
        // view order differed.
        TableColumnModel columnModel = tsTableHeader.getColumnModel();
        int columnIndex = columnModel.getColumnIndexAtX(e.getX());
        int modelIndex;
        if ((modelIndex = (columnIndex == -1) ? -1 : (columnModel.getColumn(columnIndex)).getModelIndex()) != -1) {
            tsModel.toggleSort(modelIndex);
            tsTableHeader.repaint();
        }
    }

    /**
     * Update the initial tabbed pane editability.
     */
    private void updateEditability() {
        setTsInfoEnabled(false);    /* Initally no descriptor selected in the TS table. */
        // Only kind 102 changes anything here. It makes the network id read-only, disables both
        // combos and hides every add, remove, import, export and aggregate button. Any other kind
        // keeps the controls as initComponents left them.
        switch (kind) {
            case 102:
                networkIdField.setEditable(false);
                networkDescriptorCombo.setEnabled(false);
                exportNitButton.setVisible(false);
                importNitButton.setVisible(false);
                addNetworkDescriptorButton.setVisible(false);
                removeNetworkDescriptorButton.setVisible(false);
                addTsButton.setVisible(false);
                removeTsButton.setVisible(false);
                aggregateTsButton.setVisible(false);
                // Transport stream descriptor panel.
                setDescriptorPanelsEnabled(false);
                tsDescriptorCombo.setEnabled(false);
                addTsDescriptorButton.setVisible(false);
                removeTsDescriptorButton.setVisible(false);
        }
    }

    /**
     * Refres the Information panel for the selected network descriptop,
     */
    private void refreshNetworkInfo() {
        // The viewport holds at most one component, the editor for the selected descriptor. It is
        // emptied first so that isNetworkInfoValid and commitNetworkInfo, which read component 0,
        // always see the current editor.
        networkDescriptorInfoScroll.getViewport().removeAll();
        AbstractFieldPanel infoPanel = null;
        if (selectedNetworkDescriptor != null) {
            networkDescriptorBorder.setTitle("Information for " + selectedNetworkDescriptor.toString() + " ");
            // The first matching instanceof check chooses the editor class. Each editor gets the
            // descriptor object itself and kind, and writes into that object when committed.
            if (selectedNetworkDescriptor instanceof NamedDescriptor) {
                infoPanel = new NetworkNamePanel((NamedDescriptor)selectedNetworkDescriptor, kind);
            } else
            if (selectedNetworkDescriptor instanceof MultilingualNameDescriptor) {
                infoPanel = new DataPanel((MultilingualNameDescriptor)selectedNetworkDescriptor, kind);
            } else
            if (selectedNetworkDescriptor instanceof ExtendedEsDescriptor) {
                infoPanel = new ExtendedEsDescriptorPanel((ExtendedEsDescriptor)selectedNetworkDescriptor, kind);
            }
            networkDescriptorInfoScroll.getViewport().add(infoPanel);
        } else {
            networkDescriptorBorder.setTitle("Information for Descriptor ");
        }
        // validate and repaint are needed after swapping the viewport's child, or the old editor
        // may stay on screen.
        networkDescriptorInfoScroll.getViewport().validate();
        networkDescriptorInfoScroll.repaint();
    }

    /**
     * Reloads the descriptor list of the selected transport stream.
     */
    private void refreshTsDescriptorList() {
        // Reload the descriptor list for the selected transport stream.
        tsDescriptorModel.clearRows();
        // Clearing the selected descriptor means that selecting row 0 below is seen as a change.
        // The handler then rebuilds the info panel for the new stream instead of skipping it as
        // the same descriptor.
        selectedTsDescriptor = null;
        // With no stream selected, the info panel is emptied and the descriptor controls are
        // disabled, leaving an empty, inert lower section.
        if (selectedTs == null) {
            refreshTsInfo();
            setDescriptorPanelsEnabled(false);
            return;
        }
        Iterator descriptors = selectedTs.getDescriptors().getItems().iterator();
        while (descriptors.hasNext()) {
            BaseDescriptor descriptor = (BaseDescriptor)descriptors.next();
            tsDescriptorModel.addDescriptor(descriptor);
        }
        // Selecting row 0 refreshes the info panel through onTsDescriptorSelectionChanged. With no
        // rows, that handler never fires, so refreshTsInfo is called directly to clear the old
        // editor.
        if (tsDescriptorTable.getRowCount() > 0) {
            tsDescriptorTable.setRowSelectionInterval(0, 0);
        } else {
            refreshTsInfo();
        }
    }

    /**
     * Refresh the information panel for the selcted transport stream descriptor.
     */
    private void refreshTsInfo() {
        tsDescriptorInfoScroll.getViewport().removeAll();
        AbstractFieldPanel infoPanel = null;
        // The border title repeats the descriptor's toString, which is the same text the
        // descriptor table shows.
        if (selectedTsDescriptor != null) {
            tsDescriptorBorder.setTitle("Information for " + selectedTsDescriptor.toString() + " ");
            // Same dispatch pattern as the network side: the first matching instanceof picks the
            // editor class, and an editor receives the descriptor object it will commit into.
            if (selectedTsDescriptor instanceof SatelliteDeliveryDescriptor) {
                infoPanel = new SatelliteTransponderPanel((SatelliteDeliveryDescriptor)selectedTsDescriptor, kind);
            } else
            if (selectedTsDescriptor instanceof ScheduleDescriptor) {
                infoPanel = new DvbtParametersPanel((ScheduleDescriptor)selectedTsDescriptor, kind);
            } else
            if (selectedTsDescriptor instanceof CableDeliveryDescriptor) {
                infoPanel = new TransmissionPanel((CableDeliveryDescriptor)selectedTsDescriptor, kind);
            } else
            if (selectedTsDescriptor instanceof ServiceListDescriptor) {
                infoPanel = new ServiceListPanel((ServiceListDescriptor)selectedTsDescriptor, kind);
            } else
            if (selectedTsDescriptor instanceof ByteListDescriptor) {
                infoPanel = new RawDataDescriptorEditor((ByteListDescriptor)selectedTsDescriptor, kind);
            } else
            if (selectedTsDescriptor instanceof IntValueDescriptor) {
                infoPanel = new PrivateDataSpecifierPanel((IntValueDescriptor)selectedTsDescriptor, kind);
            } else
            if (selectedTsDescriptor instanceof LinkageDescriptor) {
                infoPanel = new CentreFrequencyPanel((LinkageDescriptor)selectedTsDescriptor, kind);
            } else
            if (selectedTsDescriptor instanceof NameDescriptor) {
                infoPanel = new DefaultAuthorityPanel((NameDescriptor)selectedTsDescriptor, kind);
            } else
            if (selectedTsDescriptor instanceof StatusDescriptor) {
                infoPanel = new TimeSlicingPanel((StatusDescriptor)selectedTsDescriptor, kind);
            } else
            if (selectedTsDescriptor instanceof EntryListDescriptor) {
                infoPanel = new PrivateDataPanel((EntryListDescriptor)selectedTsDescriptor, kind);
            } else
            if (selectedTsDescriptor instanceof SatelliteListDescriptor) {
                infoPanel = new SatelliteListDescriptorPanel((SatelliteListDescriptor)selectedTsDescriptor, kind);
            } else
            if (selectedTsDescriptor instanceof ChannelListDescriptor) {
                infoPanel = new ChannelListDescriptorPanel((ChannelListDescriptor)selectedTsDescriptor, kind);
            }
            tsDescriptorInfoScroll.getViewport().add(infoPanel);
        } else {
            tsDescriptorBorder.setTitle("Information for Descriptor ");
        }
        tsDescriptorInfoScroll.getViewport().validate();
        tsDescriptorInfoScroll.repaint();
    }

    /**
     * Export the constructed NIT to an XML File.
     */
    private void exportNit() {
        // Export is refused silently when validation fails; the error labels set by isDataValid
        // are the only feedback.
        if (!isDataValid()) return;
        String lastDirectory = DeviceManager.getInstance().getSystemSettings().getLastDirectory();
        File file = new File(lastDirectory);
        // When the stored directory no longer exists, its parent is offered instead, so the
        // chooser still opens near the last place used.
        if (!file.exists()) lastDirectory = file.getParent();
        JFileChooser fileChooser = new JFileChooser(lastDirectory);
        FileExtensionFilter filter = new FileExtensionFilter(1008);
        fileChooser.addChoosableFileFilter(filter);
        fileChooser.setDialogTitle("Save NIT Configuration");
        int result = fileChooser.showSaveDialog(DeviceManager.getInstance().getMainWindow());
        if (result != JFileChooser.APPROVE_OPTION) return;
        try {
            String fileName = fileChooser.getSelectedFile().getAbsolutePath();
            String extension = filter.getExtensions();
            // The extension is added only if the name does not end with ".<extension>".
            if (!fileName.endsWith("." + extension)) fileName = fileName.concat("." + extension);
            // The last-directory setting is updated to the chosen file's folder before writing, so
            // it changes even if the save then fails.
            file = new File(fileName);
            DeviceManager.getInstance().getSystemSettings().setLastDirectory(file.getParent());
            try {
                // The file is written from a fresh table built by buildNit, not from the bound
                // table, so exporting leaves the bound table unchanged apart from the committed
                // editor values.
                NitXmlWriter nitWriter = new NitXmlWriter(fileName, buildNit());
                nitWriter.save();
            } catch (NetException e) {          /* Passed on unchanged. */
                // Rethrowing keeps the NetException's own message. Every other failure is wrapped
                // with a general message, so the outer catch always has a message to show.
                throw e;
            } catch (Exception e) {             /* But this is the general exceptionHandler. */
                throw new NetException("General error saving the NIT Configuration.", e);
            }
        } catch (Exception e) {
            // Any failure ends here as a single error box carrying the exception's message. No
            // exception leaves this method.
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e.getMessage(), "Export NIT Configuration",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }
    }

    /**
     * Builds the NIT handled by this panel.
     *
     * @return NIT handlesd by this panel, or <code>null</code> if it could not be built.
     */
    private PagedSection buildNit() {
        // Builds a new PagedSection from the panel's current state, parallel to build but without
        // touching the bound table's id or lists. Any exception, such as an unparsable network id,
        // makes it return null.
        PagedSection nit = null;
        try {
            // The three commits must come first: they push the editor panels' values into the
            // descriptor objects and store the descriptor table into the selected entry, which are
            // the objects copied below.
            commitNetworkInfo();    /* Just in case the last edited information is not committed. */
            commitTsInfo();
            commitTs();
            String str;
            int nid;
            // A text containing 'x' or 'X' anywhere is read as hex after skipping its first two
            // characters. For example, "0x1A" gives 26, while "26" is read as decimal 26.
            if ((str = networkIdField.getText()).indexOf("x") == -1 && str.indexOf("X") == -1) {
                nid = Integer.parseInt(str);
            } else {
                nid = Integer.parseInt(str.substring(2), 16);
            }
            // The id is narrowed to short, so 65535 is stored as -1. It reads back as 0xFFFF when
            // it is masked for display.
            nit = new PagedSection((short)nid);
            nit.setMaxSize(10000);
            DescriptorList descriptors = new DescriptorList();
            for (int r = 0; r < networkDescriptorTable.getRowCount(); r++) {
                BaseDescriptor descriptor = networkDescriptorModel.getDescriptor(r);
                descriptors.add(descriptor);
            }
            nit.setDescriptors(descriptors);
            nit.clearServices();
            for (int r = 0; r < tsTable.getRowCount(); r++) {
                nit.addService(tsModel.getServiceEntry(r));
            }
        } catch (Exception e) {
            nit = null;
        }
        return nit;
    }

    /**
     * Loads a NIT Configuration from an XML File.
     *
     * @return NIT loaded or <code>null</code> if a problem occurred.
     */
    private static PagedSection loadNit() {
        // Static because it only deals with file choice and parsing; it returns null on cancel or
        // on any error. The error dialogs are shown here, so callers only need to test for null.
        PagedSection nit = null;
        String lastDirectory = DeviceManager.getInstance().getSystemSettings().getLastDirectory();
        File file = new File(lastDirectory);
        if (!file.exists()) lastDirectory = file.getParent();
        JFileChooser fileChooser = new JFileChooser(lastDirectory);
        FileExtensionFilter filter = new FileExtensionFilter(1008);
        fileChooser.addChoosableFileFilter(filter);
        fileChooser.setDialogTitle("Load NIT Configuration");
        int result = fileChooser.showOpenDialog(DeviceManager.getInstance().getMainWindow());
        // Cancelling the chooser returns null without any message.
        if (result != JFileChooser.APPROVE_OPTION) return nit;
        try {
            String fileName = fileChooser.getSelectedFile().getAbsolutePath();
            file = new File(fileName);
            DeviceManager.getInstance().getSystemSettings().setLastDirectory(file.getParent());
            // Parsing errors from the reader come out as NetException and get the "file may be
            // corrupted" message. Any other exception gets the general message.
            NitReader nitReader = new NitReader(fileName);
            nitReader.load();
            nit = nitReader.getNit();
        } catch (NetException e) {
            nit = null;
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Error loading the NIT Configuration: The file may be corrupted.",
                    "Import NIT Configuration", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        } catch (Exception e) {         /* But this is the general exceptionHandler. */
            nit = null;
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "General error loading the Streaming Configuration.",
                    "Import NIT Configuration", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }
        return nit;
    }

    /**
     * Imports an NIT from an XML File.
     */
    private void importNit() {
        // The loaded table replaces the bound table's content through copyFrom. reset then
        // rebuilds every list and editor from the bound table, so the panel shows the imported
        // content.
        PagedSection nit = loadNit();
        if (nit != null) {
            ((PagedSection)descriptor).copyFrom(nit);
            reset();
        }
    }

    /**
     * Adds a list of Service Entries to the current configurarion list. The transport stream identifiers and the
     * original network id should not be duplicated.
     */
    private void aggregateTs() {
        // Merges the transport stream entries of a loaded file into the table. The first pass only
        // collects clashes and the second pass adds rows, so either every entry is added or none
        // is.
        PagedSection nit = loadNit();
        if (nit != null) {
            String tsIds = null;
            Iterator services = nit.getServices().iterator();
            while (services.hasNext()) {
                ServiceEntry entry = (ServiceEntry)services.next();
                if (tsModel.findService(entry.getTransportStreamId(), entry.getOriginalNetworkId()) != null) {
                    // Builds a comma-separated list of clashing pairs in lower-case hex. For
                    // example, two clashes give "0x1 original network id 0x2, 0x3 original network
                    // id 0x4".
                    if (tsIds == null) tsIds = new String(); else tsIds = tsIds.concat(", ");
                    tsIds = tsIds.concat("0x" + Integer.toHexString(entry.getTransportStreamId() & 0xFFFF));
                    tsIds = tsIds.concat(" original network id 0x" + Integer.toHexString(entry.getOriginalNetworkId() & 0xFFFF));
                }
            }
            // A null list means no loaded entry matched an existing row on both ids, so all
            // entries are appended in file order.
            if (tsIds == null) {
                services = nit.getServices().iterator();
                while (services.hasNext()) {
                    tsModel.addService((ServiceEntry)services.next());
                }
            } else {
                JOptionPane.showOptionDialog(parentDialog, "The Transport Stream Identifiers '" + tsIds +
                        "' are duplicated in the file and in the panel.", "Aggregate TS Information", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            }
        }
    }

    /**
     * Adds a new descriptor to the list.
     */
    private void addNetworkDescriptor() {
        // The selected combo position picks the class: 0 gives ExtendedEsDescriptor, 1 gives
        // MultilingualNameDescriptor and 2 gives NamedDescriptor. With no selection the index is
        // -1, descriptor stays null, and nothing is added.
        TextDescriptor3 descriptor = null;
        switch (networkDescriptorCombo.getSelectedIndex()) {
            case 0:
                descriptor = new ExtendedEsDescriptor();
                break;
            case 1:
                descriptor = new MultilingualNameDescriptor();
                break;
            case 2:
                descriptor = new NamedDescriptor();
                break;
        }
        if (descriptor != null) {
            networkDescriptorModel.addDescriptor(descriptor);       /* No commit needed here. */
            // Selecting the new row runs onNetworkSelectionChanged, which commits the old editor
            // and opens the new one. If the old editor holds invalid input, the handler puts the
            // selection back on the old row, so the new descriptor is listed but not shown.
            int index = networkDescriptorModel.indexOf(descriptor);
            networkDescriptorTable.setRowSelectionInterval(index, index);
            Rectangle rect = networkDescriptorTable.getCellRect(index, 0, true);
            networkDescriptorTable.scrollRectToVisible(rect);
        }
    }

    /**
     * Adds a new Transport Stream to the list.
     */
    private void addTs() {
        // Modal dialog local to this method that asks for the two ids. It is created, shown,
        // disposed and then read through getResult, all within addTs.
        class AddTsDialog extends JDialog {
            private ErrorLabel                      tsIdLabel;                      // Label for Trnsport Stream Id
            private JTextField                      tsIdField;                      // Text Field for Transport Stream Id
            private ErrorLabel                      originalNetworkIdLabel;         // Label & Texst Field for Original Network Id
            private JTextField                      originalNetworkIdField;
            private JButton                         okButton;                       // Ok and Cancel Button
            private JButton                         cancelButton;
            private ServiceEntry                    result = null;                  // Resulting transport stream to add (or null if canceled)

            /**
             * The final true makes the dialog modal, so setVisible(true) in addTs blocks until
             * accept or cancel hides it.
             */
            AddTsDialog() {
                super(parentDialog, "New Transport Stream Information", true);
            }

            {
                // The instance initializer runs after the superclass constructor, so buildUi and
                // sizing happen with the owner and title already set.
                try {
                    buildUi();
                    // Set initial dialog size
                    setPreferredSize(new Dimension((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()/5), (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight()/8)));
                    // The preferred size is a fifth of the screen width by an eighth of its
                    // height, and the dialog is then centred. On a 1920 by 1080 screen that gives
                    // 384 by 135, with the top-left corner at 768, 472.
                    pack();
                    setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width)/2, (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height)/2);
                } catch(Exception e) {
                    /* Initialisation errors are ignored. */
                }
            }
            
            /**
             * Constructs the UI
             */
            private void buildUi() {
                // Transport Stream Id and Original Network Id Labels and Fields
                tsIdLabel = new ErrorLabel("Transport Stream Id:");
                originalNetworkIdLabel = new ErrorLabel("Original Network Id:");
                tsIdField = new JTextField();
                tsIdField.setPreferredSize(new Dimension(80, 20));
                originalNetworkIdField = new JTextField();
                originalNetworkIdField.setPreferredSize(new Dimension(80, 20));
                // Ok and Cancel Buttons.
                okButton = new JButton("OK");
                okButton.setPreferredSize(new Dimension(80, 20));
                okButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        accept();
                    }
                });
                cancelButton = new JButton("Cancel");
                cancelButton.setPreferredSize(new Dimension(80, 20));
                cancelButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        cancel();
                    }
                });
                // Button Shortcuts
                okButton.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "enter");
                okButton.getActionMap().put("enter", new ButtonClickAction());
                // Escape is registered in the WHEN_IN_FOCUSED_WINDOW map, so it works from either
                // text field. Enter above uses the button's default focused-only map and works
                // only while OK has focus. Both keystrokes fire on key release.
                cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "esc");
                cancelButton.getActionMap().put("esc", new ButtonClickAction());
                // Panel Construction
                JPanel panel = new PaintedPanel(new GridBagLayout());
                // PaintedPanel becomes the content pane, and the labels, fields and buttons are
                // placed on a two-column grid.
                setContentPane(panel);
                panel.add(tsIdLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
                panel.add(tsIdField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
                panel.add(originalNetworkIdLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
                panel.add(originalNetworkIdField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
                panel.add(okButton, new GridBagConstraints(0, 2, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
                panel.add(cancelButton, new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
            }
            
            /**
             * Sets the resulting transport stream to the entered data or leaves it null if input is invalid
             */
            private void accept() {
                // Input is validated first, so the parsing below cannot fail. The dialog stays
                // open with the error labels set when either id is bad, and result then stays
                // null.
                if (validateInput()) {
                    int tsId;
                    if (tsIdField.getText().indexOf("x") == -1 && tsIdField.getText().indexOf("X") == -1) {
                        tsId = Integer.parseInt(tsIdField.getText());
                    } else {
                        tsId = Integer.parseInt(tsIdField.getText().substring(2), 16);
                    }
                    int originalNetworkId;
                    if (originalNetworkIdField.getText().indexOf("x") == -1 && originalNetworkIdField.getText().indexOf("X") == -1) {
                        originalNetworkId = Integer.parseInt(originalNetworkIdField.getText());
                    } else {
                        originalNetworkId = Integer.parseInt(originalNetworkIdField.getText().substring(2), 16);
                    }
                    // Both ids are narrowed to short, so 65535 is stored as -1. The duplicate
                    // check in addTs and the table display treat it consistently, because both
                    // compare shorts and mask them.
                    result = new TransportStreamEntry((short)tsId, (short)originalNetworkId);
                    setVisible(false);
                }
            }
            
            /**
             * Cancels input.
             */
            private void cancel() {
                setVisible(false);
            }
            
            /**
             * Validates that both identifiers are numbers between 0 and 65535, in decimal or "0x" hexadecimal form.
             * @return true if dialog is correctly completed
             */
            private boolean validateInput() {
                // Each field is checked in its own try block, so both labels are updated on every
                // call even when the first field already fails. A parse error and an out-of-range
                // value both end in the catch through the thrown exception.
                boolean isValid = true;
                try {
                    int tsId;
                    if (tsIdField.getText().indexOf("x") == -1 && tsIdField.getText().indexOf("X") == -1) {
                        tsId = Integer.parseInt(tsIdField.getText());
                    } else {
                        tsId = Integer.parseInt(tsIdField.getText().substring(2), 16);
                    }
                    // For example, "0x10000" parses to 65536 and is rejected, while "0xFFFF" gives
                    // 65535 and is accepted.
                    if (tsId < 0 || tsId > 65535) {
                        throw new Exception();
                    }
                    tsIdLabel.setError(false);
                } catch (Exception e) {
                    isValid = false;
                    tsIdLabel.setError(true);
                }
                try {
                    int originalNetworkId;
                    if (originalNetworkIdField.getText().indexOf("x") == -1 && originalNetworkIdField.getText().indexOf("X") == -1) {
                        originalNetworkId = Integer.parseInt(originalNetworkIdField.getText());
                    } else {
                        originalNetworkId = Integer.parseInt(originalNetworkIdField.getText().substring(2), 16);
                    }
                    if (originalNetworkId < 0 || originalNetworkId > 65535) {
                        throw new Exception();
                    }
                    originalNetworkIdLabel.setError(false);
                } catch (Exception e) {
                    isValid = false;
                    originalNetworkIdLabel.setError(true);
                }
                return isValid;
            }
            
            /**
             * Returns the TS the user entered. If user hit the exit button then the TS will be <code>null</code>.
             *
             * @return    ServiceEntry with the identifiers the user entered or <code>null</code>.
             */
            public final ServiceEntry getResult() {
                return result;
            }
        }
        // Closing the dialog through its window frame also leaves result null, which is handled
        // the same way as Cancel.
        AddTsDialog addDialog = new AddTsDialog();
        addDialog.setVisible(true);
        addDialog.dispose();
        ServiceEntry entry;
        // An entry equal on both ids to any existing row is refused with a message, so the table
        // never holds two rows with the same id pair added this way.
        if ((entry = addDialog.getResult()) != null) {
            for (int i = 0; i < tsModel.getRowCount(); i++) {
                ServiceEntry tsEntry = tsModel.getServiceEntry(i);
                if (tsEntry.getTransportStreamId() == entry.getTransportStreamId() && tsEntry.getOriginalNetworkId() == entry.getOriginalNetworkId()) {
                    JOptionPane.showOptionDialog(parentDialog, "This Transport Stream is already added to the list.", "Add Transport Stream",
                            JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                    return;
                }
            }
            // Selecting the new row runs onTsSelectionChanged, which commits the previous stream's
            // descriptors and loads the new, empty descriptor list.
            tsModel.addService(entry);      /* No commit needed here. */
            int index = tsModel.indexOf(entry);
            tsTable.setRowSelectionInterval(index, index);
            Rectangle rect = tsTable.getCellRect(index, 0, true);
            tsTable.scrollRectToVisible(rect);
        }
    }

    /**
     * Adds a new Transport Stream Descriptor to the list.
     */
    private void addTsDescriptor() {
        // The selected combo position picks the descriptor class, positionally matched to the
        // inserts in initComponents. A selected index of -1 leaves descriptor null, and nothing is
        // added.
        TextDescriptor3 descriptor = null;
        switch (tsDescriptorCombo.getSelectedIndex()) {
            case 0:
                descriptor = new CableDeliveryDescriptor();
                break;
            case 1:
                descriptor = new EntryListDescriptor();
                break;
            case 2:
                descriptor = new SatelliteListDescriptor();
                break;
            case 3:
                descriptor = new NameDescriptor();
                break;
            case 4:
                descriptor = new LinkageDescriptor();
                break;
            // Cases 5, 6 and 9 read selectedTs, so they rely on a transport stream being selected
            // when the add button is pressed.
            case 5:
                ChannelListDescriptor hdChannelListDescriptor = new ChannelListDescriptor();
                // Prefilling happens only for the panel's own stream. There, one entry is added
                // per service in cache order, with channel numbers counting from 1; three cached
                // services get channels 1, 2 and 3. For any other stream the list starts empty.
                if (selectedTs.getTransportStreamId() == originalTsId && selectedTs.getOriginalNetworkId() == originalNetworkId) {
                    short channelNumber = 1;
                    Iterator multiplexes = cache.getServices().iterator();
                    while (multiplexes.hasNext()) {
                        Multiplex multiplex = (Multiplex)multiplexes.next();
                        ValuePair valuePair = new ValuePair(multiplex.getServiceId(), true, channelNumber);
                        hdChannelListDescriptor.addEntry(valuePair);
                        channelNumber++;
                    }
                }
                descriptor = hdChannelListDescriptor;
                break;
            case 6:
                // Same prefill as case 5; the only difference is the constructor argument of 1
                // used for this variant.
                ChannelListDescriptor ddChannelListDescriptor = new ChannelListDescriptor((byte)1);
                if (selectedTs.getTransportStreamId() == originalTsId && selectedTs.getOriginalNetworkId() == originalNetworkId) {
                    short channelNumber = 1;
                    Iterator multiplexes = cache.getServices().iterator();
                    while (multiplexes.hasNext()) {
                        Multiplex multiplex = (Multiplex)multiplexes.next();
                        ValuePair valuePair = new ValuePair(multiplex.getServiceId(), true, channelNumber);
                        ddChannelListDescriptor.addEntry(valuePair);
                        channelNumber++;
                    }
                }
                descriptor = ddChannelListDescriptor;
                break;
            case 7:
                descriptor = new IntValueDescriptor();
                break;
            case 8:
                descriptor = new SatelliteDeliveryDescriptor();
                break;
            case 9:
                ServiceListDescriptor serviceListDescriptor = new ServiceListDescriptor();
                // For the panel's own stream, each cached service contributes its service id and
                // stream type, in cache order.
                if (selectedTs.getTransportStreamId() == originalTsId && selectedTs.getOriginalNetworkId() == originalNetworkId) {
                    Iterator multiplexes = cache.getServices().iterator();
                    while (multiplexes.hasNext()) {
                        Multiplex multiplex = (Multiplex)multiplexes.next();
                        serviceListDescriptor.addEntry(multiplex.getServiceId(), multiplex.getStreamType());
                    }
                }
                descriptor = serviceListDescriptor;
                break;
            case 10:
                descriptor = new ByteListDescriptor();
                break;
            case 11:
                descriptor = new ScheduleDescriptor();
                break;
            case 12:
                descriptor = new StatusDescriptor();
                break;
        }
        // Selecting the new row runs onTsDescriptorSelectionChanged. That handler validates and
        // commits the previous editor first, and keeps the old row selected if that editor's input
        // is invalid.
        if (descriptor != null) {
            tsDescriptorModel.addDescriptor(descriptor);        /* No commit needed here. */
            int index = tsDescriptorModel.indexOf(descriptor);
            tsDescriptorTable.setRowSelectionInterval(index, index);
            Rectangle rect = tsDescriptorTable.getCellRect(index, 0, true);
            tsDescriptorTable.scrollRectToVisible(rect);
        }
    }

    /**
     * Removes the selected descriptor from the list of Network Descriptors.
     */
    private void removeNetworkDescriptor() {
        // Rows are removed from the highest selected index down, so earlier indices still point at
        // the intended rows after each removal.
        int[] selection = networkDescriptorTable.getSelectedRows();
        for (int i = selection.length - 1; i >= 0; i--) {
            networkDescriptorModel.removeRowAt(selection[i]);
        }
        // Selecting row 0 lets the selection handler open an editor for a remaining descriptor.
        // With no rows left, no event can do that, so the info panel is cleared directly.
        if (networkDescriptorTable.getRowCount() > 0) {
            networkDescriptorTable.setRowSelectionInterval(0, 0);
            Rectangle rect = networkDescriptorTable.getCellRect(0, 0, true);
            networkDescriptorTable.scrollRectToVisible(rect);
        } else {
            selectedNetworkDescriptor = null;
            refreshNetworkInfo();
        }
    }

    /**
     * Removes the selected transport stream(s) from the list. The panel's own transport stream is kept.
     */
    private void removeTs() {
        // Walks the selection from the last index down so that removals do not shift indices still
        // to be visited. Rows matching the panel's own ids are skipped and noted.
        ServiceEntry entry;
        boolean badRemove = false;
        int[] selection = tsTable.getSelectedRows();
        for (int i = selection.length - 1; i >= 0; i--) {
            entry = tsModel.getServiceEntry(selection[i]);
            if (entry.getTransportStreamId() == originalTsId && entry.getOriginalNetworkId() == originalNetworkId) {
                badRemove = true;
            } else {
                tsModel.removeRowAt(selection[i]);
            }
        }
        // One warning covers every protected row that was selected; the other selected rows have
        // already been removed.
        if (badRemove) {
            JOptionPane.showOptionDialog(parentDialog, "Can not remove this transport stream information from table.", "Remove TS",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }
        if (tsTable.getRowCount() > 0) {
            tsTable.setRowSelectionInterval(0, 0);
            Rectangle rect = tsTable.getCellRect(0, 0, true);
            tsTable.scrollRectToVisible(rect);
        } else {
            // With the table empty, no selection event will fire, so the descriptor list is
            // cleared and its controls disabled through refreshTsDescriptorList.
            selectedTs = null;
            refreshTsDescriptorList();
        }
    }

    /**
     * Removes Ts Descriptors.
     */
    private void removeTsDescriptor() {
        // Same reverse-order removal as the other tables. Afterwards the first remaining
        // descriptor is selected, or the editor is cleared when none remain.
        int[] selection = tsDescriptorTable.getSelectedRows();
        for (int i = selection.length - 1; i >= 0; i--) {
            tsDescriptorModel.removeRowAt(selection[i]);
        }
        if (tsDescriptorTable.getRowCount() > 0) {
            tsDescriptorTable.setRowSelectionInterval(0, 0);
            Rectangle rect = tsDescriptorTable.getCellRect(0, 0, true);
            tsDescriptorTable.scrollRectToVisible(rect);
        } else {
            selectedTsDescriptor = null;
            refreshTsInfo();
        }
    }

    /**
     * Refreshes the information panel for selected Network Descriptor.
     *
     * @param event List Selection Event.
     */
    private void onNetworkSelectionChanged(ListSelectionEvent event) {
        // Events that are still adjusting are skipped, so the commit and refresh run once per
        // finished selection change.
        if (event.getValueIsAdjusting()) return;
        int rowIndex;
        if ((rowIndex = networkDescriptorTable.getSelectedRow()) != -1) {
            BaseDescriptor descriptor = networkDescriptorModel.getDescriptor(rowIndex);
            // Reselecting the descriptor already shown does nothing. This is what makes the revert
            // below harmless: it fires another event, and that event stops here.
            if (!descriptor.equals(selectedNetworkDescriptor)) {
                int oldRowIndex;
                // The old editor is validated only when its descriptor is still in the table. If
                // the input is invalid, the selection moves back and the user stays on the faulty
                // editor; otherwise its values are committed before the editor is replaced.
                if ((oldRowIndex = networkDescriptorModel.indexOf(selectedNetworkDescriptor)) != -1) {
                    if (!isNetworkInfoValid()) {
                        networkDescriptorTable.setRowSelectionInterval(oldRowIndex, oldRowIndex);
                        return;
                    }
                    commitNetworkInfo();
                }
                selectedNetworkDescriptor = descriptor;
                refreshNetworkInfo();
            }
        }
    }

    /**
     * Refreshes the information panel for selected Transport Stream.
     *
     * @param event List Selection Event.
     */
    private void onTsSelectionChanged(ListSelectionEvent event) {
        // Any selected row enables the descriptor controls, and a cleared selection disables them,
        // even when the selected stream itself does not change.
        if (event.getValueIsAdjusting()) return;
        int rowIndex;
        if ((rowIndex = tsTable.getSelectedRow()) != -1) {
            setDescriptorPanelsEnabled(true);
            ServiceEntry entry = tsModel.getServiceEntry(rowIndex);
            if (!entry.equals(selectedTs)) {
                int oldRowIndex;
                // The previous stream is committed only when it is still a row; indexOf returns -1
                // for null or removed entries. Validation uses the descriptor editor, because the
                // stream's own ids are not editable here.
                if ((oldRowIndex = tsModel.indexOf(selectedTs)) != -1) {
                    if (!isTsInfoValid()) {
                        tsTable.setRowSelectionInterval(oldRowIndex, oldRowIndex);
                        return;
                    }
                    // Order matters: commitTsInfo writes the editor into its descriptor, then
                    // commitTs stores the descriptor table into the old selectedTs. Both must run
                    // before selectedTs is reassigned, or the list would be attached to the new
                    // entry.
                    commitTsInfo();
                    commitTs();
                }
                selectedTs = entry;
                refreshTsDescriptorList();
            }
        } else {
            setDescriptorPanelsEnabled(false);
        }
    }

    /**
     * Refreshes the information panel for selected Transport Stream Descriptor.
     *
     * @param event List Selection Event.
     */
    private void onTsDescriptorSelectionChanged(ListSelectionEvent event) {
        // Mirrors the network handler for the lower table: it ignores adjusting events, skips
        // reselection of the same descriptor, and reverts to the old row when its editor is
        // invalid.
        if (event.getValueIsAdjusting()) return;
        int rowIndex;
        if ((rowIndex = tsDescriptorTable.getSelectedRow()) != -1) {
            BaseDescriptor descriptor = tsDescriptorModel.getDescriptor(rowIndex);
            if (!descriptor.equals(selectedTsDescriptor)) {
                int oldRowIndex;
                if ((oldRowIndex = tsDescriptorModel.indexOf(selectedTsDescriptor)) != -1) {
                    if (!isTsInfoValid()) {
                        tsDescriptorTable.setRowSelectionInterval(oldRowIndex, oldRowIndex);
                        return;
                    }
                    commitTsInfo();
                }
                selectedTsDescriptor = descriptor;
                refreshTsInfo();
            }
        }
    }

    /**
     * Checks if the data in the network descriptor information panel is valid.
     *
     * @return true if information is valid.
     */
    private boolean isNetworkInfoValid() {
        // The viewport's only child is the editor added by refreshNetworkInfo. An empty viewport,
        // meaning no descriptor is selected, counts as valid.
        if (networkDescriptorInfoScroll.getViewport().getComponentCount() > 0) {
            boolean isValid = true;
            AbstractFieldPanel infoPanel = (AbstractFieldPanel)networkDescriptorInfoScroll.getViewport().getComponent(0);
            if (!infoPanel.isInputValid()) {
                isValid = false;
            }
            return isValid;
        } else {
            return true;
        }
    }

    /**
     * Checks if the data in the transport stream descriptor information panel is valid.
     *
     * @return true if information is valid.
     */
    private boolean isTsInfoValid() {
        // Same check for the transport stream descriptor editor. isDataValid and both lower-table
        // selection handlers rely on it.
        if (tsDescriptorInfoScroll.getViewport().getComponentCount() > 0) {
            boolean isValid = true;
            AbstractFieldPanel infoPanel = (AbstractFieldPanel)tsDescriptorInfoScroll.getViewport().getComponent(0);
            if (!infoPanel.isInputValid()) {
                isValid = false;
            }
            return isValid;
        } else {
            return true;
        }
    }

    /**
     * Commit descriptor information for selected network descriptor table.
     */
    private void commitNetworkInfo() {
        // Writes the editor's fields into the descriptor object it was built with. It does nothing
        // when no editor is shown.
        if (networkDescriptorInfoScroll.getViewport().getComponentCount() > 0) {
            AbstractFieldPanel infoPanel = (AbstractFieldPanel)networkDescriptorInfoScroll.getViewport().getComponent(0);
            infoPanel.commitValue();
        }
    }

    /**
     * Commit the descriptor list of the selected Transport Stream.
     */
    private void commitTs() {
        // Replaces the entry's descriptor list with a new list built from the table rows in row
        // order. Additions and removals in the descriptor table reach the entry only through this
        // call.
        if (selectedTs != null) {
            DescriptorList descriptors = new DescriptorList();
            for (int r = 0; r < tsDescriptorTable.getRowCount(); r++) {
                BaseDescriptor descriptor = tsDescriptorModel.getDescriptor(r);
                descriptors.add(descriptor);
            }
            selectedTs.setDescriptors(descriptors);
        }
    }

    /**
     * Commit descriptor information for selected transport stream descriptor table.
     */
    private void commitTsInfo() {
        // Same commit for the transport stream descriptor editor; it must run before commitTs so
        // that the listed descriptor objects carry the edited values.
        if (tsDescriptorInfoScroll.getViewport().getComponentCount() > 0) {
            AbstractFieldPanel infoPanel = (AbstractFieldPanel)tsDescriptorInfoScroll.getViewport().getComponent(0);
            infoPanel.commitValue();
        }
    }

    /**
     * Enable or Disable the panels dealing with Transport Stream descriptors.
     *
     * @param enabled precise whether to enable or disable the underlying components.
     */
    private void setDescriptorPanelsEnabled(boolean enabled) {
        addTsDescriptorButton.setEnabled(enabled);
        possibleTsDescriptorsLabel.setEnabled(enabled);
        removeTsDescriptorButton.setEnabled(enabled);
        tsDescriptorTable.setEnabled(enabled);
        // The combo follows the enabled flag only when kind is 101. For other kinds it keeps the
        // state set in updateEditability.
        if (kind == 101) tsDescriptorCombo.setEnabled(enabled);
        setTsInfoEnabled(enabled);
    }

    /**
     * Enable or Disable the panel dealing with the Network Information.
     *
     * @param enabled precise whether to enable or disable the underlying component.
     */
    private void setNetworkInfoEnabled(boolean enabled) {
        // Only the editor itself is toggled; it is found as the viewport's first component, as in
        // the validity checks.
        if (networkDescriptorInfoScroll.getViewport().getComponentCount() > 0) {
            AbstractFieldPanel infoPanel = (AbstractFieldPanel)networkDescriptorInfoScroll.getViewport().getComponent(0);
            infoPanel.setEnabled(enabled);
        }
    }

    /**
     * Enable or Disable the panel dealing with the Transport Stream Information.
     *
     * @param enabled precise whether to enable or disable the underlying component.
     */
    private void setTsInfoEnabled(boolean enabled) {
        if (tsDescriptorInfoScroll.getViewport().getComponentCount() > 0) {
            AbstractFieldPanel infoPanel = (AbstractFieldPanel)tsDescriptorInfoScroll.getViewport().getComponent(0);
            infoPanel.setEnabled(enabled);
        }
    }

    /**
     * Binds this Panel to the Descriptor and <code>ServiceTableCache</code> passed in as parameter.
     *
     * @param descriptor Table to be edited, not <code>null</code>.
     * @param cache Table Cache linked to this Panel.
     */
    @Override
    public final void bind(Table descriptor, ServiceTableCache cache) {
        // Stores the table and cache in the fields inherited from the superclass, then fills both
        // tables. Selecting the first rows triggers the handlers, which open the first network
        // editor and load the first stream's descriptors.
        this.descriptor = descriptor;
        this.cache = cache;
        // The panel's own stream ids come from the cache, not from the table, so they stay fixed
        // while rows are added or removed.
        originalTsId = cache.getTransportStreamId();
        originalNetworkId = cache.getOriginalNetworkId();
        PagedSection nit = (PagedSection)descriptor;
        // The id is shown as upper-case hex with a "0x" prefix, which the parsers elsewhere
        // recognise by the 'x'. For example, an extension of 4096 is shown as "0x1000".
        networkIdField.setText("0x" + Integer.toHexString(nit.getOptionalTableIdExtension().shortValue() & 0xFFFF).toUpperCase());
        Iterator descriptors = nit.getDescriptors().getItems().iterator();
        while (descriptors.hasNext()) {
            BaseDescriptor networkDescriptor = (BaseDescriptor)descriptors.next();
            networkDescriptorModel.addDescriptor(networkDescriptor);
        }
        if (networkDescriptorTable.getRowCount() > 0) {
            networkDescriptorTable.setRowSelectionInterval(0, 0);
        }
        Iterator services = nit.getServices().iterator();
        while (services.hasNext()) {
            ServiceEntry entry = (ServiceEntry)services.next();
            tsModel.addService(entry);
        }
        if (tsTable.getRowCount() > 0) {
            tsTable.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Reloads records from the linked descriptor.
     */
    @Override
    public final void reset() {
        // Reloads everything from the bound table while trying to keep the current selections. The
        // cache ids are read again, since importNit may have replaced the content.
        PagedSection nit = (PagedSection)descriptor;
        originalTsId = cache.getTransportStreamId();
        originalNetworkId = cache.getOriginalNetworkId();
        networkIdField.setText("0x" + Integer.toHexString(nit.getOptionalTableIdExtension().shortValue() & 0xFFFF).toUpperCase());
        networkDescriptorModel.clearRows();
        Iterator descriptors = nit.getDescriptors().getItems().iterator();
        while (descriptors.hasNext()) {
            BaseDescriptor networkDescriptor = (BaseDescriptor)descriptors.next();
            networkDescriptorModel.addDescriptor(networkDescriptor);
        }
        // The previously selected descriptor keeps its row if it is still present; otherwise row 0
        // is used, or -1 when the table is empty.
        int currentIndex = -1;
        if (selectedNetworkDescriptor != null) {
            currentIndex = networkDescriptorModel.indexOf(selectedNetworkDescriptor);
            // Clearing the field makes the selection handler treat the chosen row as new, so it
            // rebuilds the editor from the reloaded data.
            selectedNetworkDescriptor = null;
        }
        if (currentIndex == -1 && networkDescriptorTable.getRowCount() > 0) {
            currentIndex = 0;
        }
        // With no rows, no selection event will clear the editor, so it is refreshed directly to
        // the empty state.
        if (currentIndex == -1) {
            refreshNetworkInfo();
        } else {
            networkDescriptorTable.setRowSelectionInterval(currentIndex, currentIndex);
        }
        tsModel.clearRows();
        Iterator services = nit.getServices().iterator();
        while (services.hasNext()) {
            ServiceEntry entry = (ServiceEntry)services.next();
            tsModel.addService(entry);
        }
        // The same keep-or-first rule applies to the transport stream table. The descriptor list
        // is reloaded through the selection handler, or directly when the table is empty.
        currentIndex = -1;
        if (selectedTs != null) {
            currentIndex = tsModel.indexOf(selectedTs);
            selectedTs = null;  /* Clear to refresh transport stream descriptors. */
        }
        if (currentIndex == -1 && tsTable.getRowCount() > 0) {
            currentIndex = 0;
        }
        if (currentIndex == -1) {
            refreshTsDescriptorList();
        } else {
            tsTable.setRowSelectionInterval(currentIndex, currentIndex);
        }
    }

    /**
     * Checks if the information held by the panel are valid.
     *
     * @return <code>true</code> if and only if the information validated by the Panel is valid.
     */
    @Override
    public final boolean isDataValid() {
        // Checks the network id and both open editors, and flags the network id label. Every check
        // runs even after a failure, so each error label reflects the current input.
        boolean isValid = true;
        try {
            int nid;
            String str = networkIdField.getText();
            // Text with an 'x' is parsed as hex after its first two characters, otherwise as
            // decimal. The result must fall in 0 to 65535; for example "70000" fails the range
            // check and "0xG1" fails to parse.
            if (str.indexOf("x") == -1 && str.indexOf("X") == -1) {
                nid = Integer.parseInt(networkIdField.getText());
            } else {
                nid = Integer.parseInt(str.substring(2), 16);
            }
            if (nid >= 0 && nid <= 65535) {
                networkIdLabel.setError(false);
            } else {
                networkIdLabel.setError(true);
                isValid = false;
            }
        } catch (Exception e) {
            networkIdLabel.setError(true);
            isValid = false;
        }
        if (!isNetworkInfoValid()) {
            isValid = false;
        }
        if (!isTsInfoValid()) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Updates the NIT referenced by the Panel using values set by the current Panel. This method should be invoked
     * only if the validation returns positive, but no validation should be performed.
     */
    @Override
    public final void build() {
        // Commits the editors and the selected stream's descriptor table first, in the same order
        // as buildNit, so the objects copied below hold the latest edits.
        commitNetworkInfo();
        commitTsInfo();
        commitTs();
        PagedSection nit = (PagedSection)descriptor;
        int nid;
        String str = networkIdField.getText();
        if (str.indexOf("x") == -1 && str.indexOf("X") == -1) {
            nid = Integer.parseInt(str);
        } else {
            nid = Integer.parseInt(str.substring(2), 16);
        }
        // The parsed id becomes the bound table's id extension as a short, using the same hex or
        // decimal rule as isDataValid.
        nit.setTableIdExtension((short)nid);
        DescriptorList descriptors = new DescriptorList();
        for (int r = 0; r < networkDescriptorTable.getRowCount(); r++) {
            BaseDescriptor descriptor = networkDescriptorModel.getDescriptor(r);
            descriptors.add(descriptor);
        }
        nit.setDescriptors(descriptors);
        // The bound table's services are cleared and refilled from the rows in table order, so
        // removals and additions in the table take effect here.
        nit.clearServices();
        for (int r = 0; r < tsTable.getRowCount(); r++) {
            nit.addService(tsModel.getServiceEntry(r));
        }
    }

    /**
     * Sets this panel enabled.
     *
     * @param enabled Whether to enable all UI components or not.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        // Toggles every control, then the open editors, through the helper methods, which respect
        // the kind-specific combo rule.
        exportNitButton.setEnabled(enabled);
        importNitButton.setEnabled(enabled);
        // Network Descriptor.
        networkIdLabel.setEnabled(enabled);
        networkIdField.setEnabled(enabled);
        possibleNetworkDescriptorsLabel.setEnabled(enabled);
        if (kind == 101) networkDescriptorCombo.setEnabled(enabled);
        addNetworkDescriptorButton.setEnabled(enabled);
        networkDescriptorTable.setEnabled(enabled);
        removeNetworkDescriptorButton.setEnabled(enabled);
        setNetworkInfoEnabled(enabled);
        // Transport Stream information.
        addTsButton.setEnabled(enabled);
        removeTsButton.setEnabled(enabled);
        aggregateTsButton.setEnabled(enabled);
        tsTable.setEnabled(enabled);
        // Only when kind is 101: enabling selects the first stream, which loads its descriptors
        // through the handler, and disabling clears the selection, which disables the descriptor
        // controls through the same handler.
        if (kind == 101) {
            if (enabled) {
                if (tsTable.getRowCount() > 0) {
                    tsTable.setRowSelectionInterval(0, 0);
                }
            } else {
                tsTable.clearSelection();
            }
        }
        // Transport Stream Descriptor Information.
        setDescriptorPanelsEnabled(enabled);
    }
}

/*
 * Builds a Swing editor for the descriptors of a PmtTable: its program-level descriptor list, its
 * elementary streams, and the descriptor list of whichever stream is selected. bind fills three
 * table models from the table, and selecting a descriptor row builds an AbstractFieldPanel editor
 * for it inside an info scroll pane. Before leaving a row, the old editor is checked with
 * isInputValid: invalid input snaps the selection back, valid input is saved with commitValue. The
 * ES descriptor table holds one stream's list at a time and is written back with setDescriptors
 * before another stream is loaded. build flushes everything into the table, reset reloads from it,
 * and with kind 102 descriptors cannot be added or removed.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.application.user.SortableTableModel;
import zenraro.tables.Attribute;
import zenraro.tables.PmtTable;
import zenraro.tables.Table;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.ByteDescriptor;
import zenraro.tables.descriptor.ClockDescriptor;
import zenraro.tables.descriptor.CodeEntryListDescriptor;
import zenraro.tables.descriptor.CodeListDescriptor;
import zenraro.tables.descriptor.ComponentTagDescriptor;
import zenraro.tables.descriptor.ConditionalAccessDescriptor;
import zenraro.tables.descriptor.DataDescriptor;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.FmcDescriptor;
import zenraro.tables.descriptor.ExtendedInfoDescriptor;
import zenraro.tables.descriptor.FlagDescriptor;
import zenraro.tables.descriptor.FlagsDescriptor;
import zenraro.tables.descriptor.GenericDescriptor;
import zenraro.tables.descriptor.IntValueDescriptor;
import zenraro.tables.descriptor.LanguageDescriptor;
import zenraro.tables.descriptor.ListDescriptor;
import zenraro.tables.descriptor.Mpeg4AudioDescriptor;
import zenraro.tables.descriptor.Mpeg4VideoDescriptor;
import zenraro.tables.descriptor.ObjectDescriptor;
import zenraro.tables.descriptor.PackedDescriptor;
import zenraro.tables.descriptor.RangeDescriptor;
import zenraro.tables.descriptor.RegistrationDescriptor;
import zenraro.tables.descriptor.ShortValueDescriptor;
import zenraro.tables.descriptor.SingleByteDescriptor;
import zenraro.tables.descriptor.StreamFlagsDescriptor;
import zenraro.tables.descriptor.SubtitleDescriptor;
import zenraro.tables.descriptor.TextDescriptor3;
import zenraro.tables.descriptor.ThreeValueDescriptor;
import zenraro.tables.descriptor.TrackListDescriptor;
import zenraro.tables.descriptor.UnknownDescriptor;
import zenraro.tables.descriptor.ValueDescriptor;
import zenraro.tables.descriptor.VbiDataDescriptor;
import zenraro.tables.descriptor.VideoStreamDescriptor;
import zenraro.tables.descriptor.cytaria.OrionDescriptor;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Reads the inherited fields kind, descriptor and cache. The descriptor must be a PmtTable,
 * because bind, reset and build all cast it to one.
 */
public final class DescriptorEditorPanel extends AbstractDescriptorPanel {
    /**
     * The program and ES descriptor tables each have a single String column.
     */
    private static final String[] programDescriptorHeaders = {"Program Descriptor "};
    private static final Class[] programDescriptorColumnTypes = {String.class};
    private static final String[] esDescriptorHeaders = {"Elementary Stream Descriptor "};
    private static final Class[] esDescriptorColumnTypes = {String.class};
    /**
     * Program half of the panel: the chooser and Add button create program descriptors, the table
     * lists them, and programInfoScroll hosts the editor for the selected one.
     */
    private ErrorLabel programDescriptorsLabel = new ErrorLabel();
    private JComboBox programDescriptorChooser = new JComboBox();
    private JButton addProgramDescriptorButton = new JButton();
    private DescriptorTableModel programDescriptorModel = new DescriptorTableModel(programDescriptorHeaders, programDescriptorColumnTypes);
    private JTable programDescriptorTable = new JTable(programDescriptorModel);
    private JScrollPane programDescriptorScroll = new JScrollPane(programDescriptorTable);
    private JButton removeProgramDescriptorButton = new JButton();
    private JScrollPane programInfoScroll = new JScrollPane();
    private TitledBorder programInfoBorder = new TitledBorder("Information for Descriptor ");
    /**
     * Lists the table's elementary streams, one row per Attribute. Selecting a row loads that
     * stream's descriptors into esDescriptorModel.
     */
    private EsStreamTableModel esStreamModel = new EsStreamTableModel();
    private JTable esStreamTable = new JTable(esStreamModel);
    private JScrollPane esStreamScroll = new JScrollPane(esStreamTable);
    /**
     * Groups the ES descriptor chooser, table, buttons and editor. These controls are enabled only
     * while a stream row is selected (see setEsControlsEnabled).
     */
    private JPanel esPanel = new JPanel();
    private TitledBorder esPanelBorder = new TitledBorder("Information for Elementary Stream ");
    private ErrorLabel esDescriptorsLabel = new ErrorLabel();
    private JComboBox esDescriptorChooser = new JComboBox();
    private JButton addEsDescriptorButton = new JButton();
    /**
     * Working copy of the selected stream's descriptors. Its rows reach the stream only through
     * saveEsDescriptors.
     */
    private DescriptorTableModel esDescriptorModel = new DescriptorTableModel(esDescriptorHeaders, esDescriptorColumnTypes);
    private JTable esDescriptorTable = new JTable(esDescriptorModel);
    private JScrollPane esDescriptorScroll = new JScrollPane(esDescriptorTable);
    private JButton removeEsDescriptorButton = new JButton();
    private JScrollPane esInfoScroll = new JScrollPane();
    private TitledBorder esInfoBorder = new TitledBorder("Information for Descriptor ");
    /**
     * Descriptor whose editor is shown in programInfoScroll, or null when none is. The selection
     * listener compares the newly selected row with it to decide whether to validate, commit and
     * rebuild.
     */
    private BaseDescriptor selectedProgramDescriptor;
    /**
     * Stream whose descriptors currently fill esDescriptorModel. saveEsDescriptors writes the
     * table rows back into this object.
     */
    private Attribute selectedEsStream;
    /**
     * Descriptor whose editor is shown in esInfoScroll, or null. It is reset to null whenever the
     * ES table is refilled for another stream.
     */
    private BaseDescriptor selectedEsDescriptor;

    /**
     * Lays out the widgets and wires the listeners, then restricts them for the given kind. No
     * data is shown until bind is called.
     */
    public DescriptorEditorPanel(byte kind) {
        super(kind);
        try {
            initComponents();
            updateControlsForMode();
        } catch (Exception e) {
        }
    }

    /**
     * Sets labels, chooser contents, listeners and the GridBag layout. The position of each
     * chooser item is a contract with addProgramDescriptor and addEsDescriptor, whose switches map
     * the selected index to a descriptor class.
     */
    private void initComponents() {
        programDescriptorsLabel.setText("Possible program descriptors");
        addProgramDescriptorButton.setText("Add");
        removeProgramDescriptorButton.setText("Remove");
        esDescriptorsLabel.setText("Possible ES descriptors");
        addEsDescriptorButton.setText("Add");
        removeEsDescriptorButton.setText("Remove");
        programDescriptorScroll.getViewport().setBackground(Color.white);
        programDescriptorTable.getTableHeader().setReorderingAllowed(false);
        programInfoScroll.setOpaque(false);
        programInfoScroll.setBorder(programInfoBorder);
        programInfoScroll.getViewport().setOpaque(false);
        // Each item is a display name returned by the library for a tag value. Only its index
        // decides what Add creates: index 9 here becomes Mpeg4VideoDescriptor in
        // addProgramDescriptor. Inserting, removing or reordering an item must be mirrored in that
        // switch, or every later index would create the wrong type.
        programDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 9), 0);
        programDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 2), 1);
        programDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 3), 2);
        programDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 5), 3);
        programDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 6), 4);
        programDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 11), 5);
        programDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 12), 6);
        programDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 14), 7);
        programDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 16), 8);
        programDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 27), 9);
        programDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 28), 10);
        programDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 29), 11);
        programDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 17), 12);
        // Entries 13 to 22 take their names from TextDescriptor3 instead of GenericDescriptor. In
        // addProgramDescriptor they map, in order, to TrackListDescriptor through
        // PackedDescriptor.
        programDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 81), 13);
        programDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 82), 14);
        programDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 86), 15);
        programDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 89), 16);
        programDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 95), 17);
        programDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 96), 18);
        programDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 101), 19);
        programDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 102), 20);
        programDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 106), 21);
        programDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 123), 22);
        // The last entry, index 23, makes addProgramDescriptor create an UnknownDescriptor.
        programDescriptorChooser.insertItemAt("Other..", 23);
        // The buttons and selection listeners only delegate to private methods of the outer panel,
        // so all logic stays in those methods.
        addProgramDescriptorButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent actionEvent) {
                DescriptorEditorPanel.this.addProgramDescriptor();
            }
        });
        removeProgramDescriptorButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent actionEvent) {
                DescriptorEditorPanel.this.removeProgramDescriptor();
            }
        });
        // Changes to the program table selection are handled by onProgramSelectionChanged, which
        // swaps the program editor.
        ListSelectionModel selectionModel;
        (selectionModel = programDescriptorTable.getSelectionModel()).addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent listSelectionEvent) {
                DescriptorEditorPanel.this.onProgramSelectionChanged(listSelectionEvent);
            }
        });
        esStreamScroll.getViewport().setBackground(Color.white);
        esStreamTable.getTableHeader().setReorderingAllowed(false);
        // Changes to the stream table selection are handled by onEsStreamSelectionChanged, which
        // saves the old stream's descriptors and loads the new one's.
        ListSelectionModel selectionModel1;
        (selectionModel1 = esStreamTable.getSelectionModel()).addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent listSelectionEvent) {
                DescriptorEditorPanel.this.onEsStreamSelectionChanged(listSelectionEvent);
            }
        });
        esDescriptorScroll.getViewport().setBackground(Color.white);
        esDescriptorTable.getTableHeader().setReorderingAllowed(false);
        // The ES chooser has more entries than the program chooser, so the same type can sit at
        // different indices. ConditionalAccessDescriptor is 0 in both, but VideoStreamDescriptor
        // is 1 in the program chooser and 3 here. These positions must match the switch in
        // addEsDescriptor.
        esDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 9), 0);
        esDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 10), 1);
        // This entry's name comes from ObjectDescriptor. Its index, 2, creates a
        // ShortValueDescriptor, which showEsDescriptorInfo edits with EsIdPanel.
        esDescriptorChooser.insertItemAt(ObjectDescriptor.describeTag((byte) 31), 2);
        esDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 2), 3);
        esDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 3), 4);
        esDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 5), 5);
        esDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 6), 6);
        esDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 11), 7);
        esDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 12), 8);
        esDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 14), 9);
        esDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 16), 10);
        esDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 27), 11);
        esDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 28), 12);
        esDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 29), 13);
        // Index 14 creates an FmcDescriptor, an entry the program chooser does not have.
        esDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 31), 14);
        esDescriptorChooser.insertItemAt(GenericDescriptor.tagName((byte) 17), 15);
        esDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 81), 16);
        esDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 82), 17);
        esDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 86), 18);
        esDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 89), 19);
        esDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 95), 20);
        esDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 96), 21);
        esDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 101), 22);
        esDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 102), 23);
        esDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 106), 24);
        esDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 123), 25);
        // Indices 26 and 27 create VbiDataDescriptor and CodeEntryListDescriptor, and index 28
        // ("Other..") creates an UnknownDescriptor.
        esDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 69), 26);
        esDescriptorChooser.insertItemAt(TextDescriptor3.getTagName((byte) 70), 27);
        esDescriptorChooser.insertItemAt("Other..", 28);
        addEsDescriptorButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent actionEvent) {
                DescriptorEditorPanel.this.addEsDescriptor();
            }
        });
        removeEsDescriptorButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent actionEvent) {
                DescriptorEditorPanel.this.removeEsDescriptor();
            }
        });
        // Changes to the ES descriptor table selection are handled by
        // onEsDescriptorSelectionChanged, which swaps the ES editor.
        ListSelectionModel selectionModel2;
        (selectionModel2 = esDescriptorTable.getSelectionModel()).addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent listSelectionEvent) {
                DescriptorEditorPanel.this.onEsDescriptorSelectionChanged(listSelectionEvent);
            }
        });
        // Preferred sizes give the GridBag layout its starting dimensions. Scroll panes with BOTH
        // fill then stretch into any space their weights give them.
        programDescriptorScroll.setPreferredSize(new Dimension(290, 100));
        programInfoScroll.setPreferredSize(new Dimension(180, 225));
        esStreamScroll.setPreferredSize(new Dimension(375, 80));
        addProgramDescriptorButton.setPreferredSize(new Dimension(80, 20));
        removeProgramDescriptorButton.setPreferredSize(new Dimension(80, 20));
        programDescriptorChooser.setPreferredSize(new Dimension(200, 20));
        esDescriptorScroll.setPreferredSize(new Dimension(255, 80));
        addEsDescriptorButton.setPreferredSize(new Dimension(80, 20));
        removeEsDescriptorButton.setPreferredSize(new Dimension(80, 20));
        esDescriptorChooser.setPreferredSize(new Dimension(200, 20));
        // The ES editor area is transparent like the program one, so the parent's background shows
        // behind its border and editor.
        esInfoScroll.setOpaque(false);
        esInfoScroll.setBorder(esInfoBorder);
        esInfoScroll.setPreferredSize(new Dimension(180, 118));
        esInfoScroll.getViewport().setOpaque(false);
        // esPanel is transparent as well. Its GridBagLayout places the ES controls in the same
        // pattern as the outer program controls.
        esPanel.setOpaque(false);
        esPanel.setPreferredSize(new Dimension(563, 150));
        esPanel.setBorder(esPanelBorder);
        esPanel.setLayout(new GridBagLayout());
        JPanel panel;
        (panel = new JPanel(new FlowLayout())).setOpaque(false);
        panel.add(esDescriptorsLabel);
        panel.add(esDescriptorChooser);
        // The info area in column 2 spans all three rows next to the chooser, the table and the
        // buttons.
        esPanel.add(panel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        esPanel.add(esInfoScroll, new GridBagConstraints(2, 0, 1, 3, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        esPanel.add(esDescriptorScroll, new GridBagConstraints(0, 1, 1, 2, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        esPanel.add(addEsDescriptorButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        esPanel.add(removeEsDescriptorButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        // Outer grid: row 0 holds the chooser, rows 1-2 the program table with Add and Remove
        // beside it, row 3 the stream table, and row 4 the ES panel across all three columns.
        // Column 2 holds the program editor, spanning rows 0-3.
        setLayout(new GridBagLayout());
        JPanel panel1;
        (panel1 = new JPanel(new FlowLayout())).setOpaque(false);
        panel1.add(programDescriptorsLabel);
        panel1.add(programDescriptorChooser);
        add(panel1, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        // programInfoScroll and esPanel both have weighty 0.5, so extra height is shared between
        // the program editor area and the ES panel. Only esPanel has a non-zero weightx, so it
        // takes all extra width.
        add(programInfoScroll, new GridBagConstraints(2, 0, 1, 4, 0.0, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        add(programDescriptorScroll, new GridBagConstraints(0, 1, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        add(addProgramDescriptorButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(removeProgramDescriptorButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(esStreamScroll, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        add(esPanel, new GridBagConstraints(0, 4, 3, 1, 1.0, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    }

    /**
     * For kind 102 the choosers are disabled and Add and Remove are hidden, so no descriptor can
     * be added or removed. Rows can still be selected. Any other kind leaves these controls as
     * built.
     */
    private void updateControlsForMode() {
        if (kind == 102) {
            programDescriptorChooser.setEnabled(false);
            addProgramDescriptorButton.setVisible(false);
            removeProgramDescriptorButton.setVisible(false);
            esDescriptorChooser.setEnabled(false);
            addEsDescriptorButton.setVisible(false);
            removeEsDescriptorButton.setVisible(false);
        }
    }

    /**
     * Creates a new descriptor of the type matching the chooser index, appends it, selects its row
     * and scrolls to it. Selecting the row runs onProgramSelectionChanged, which validates and
     * commits the previous editor before opening the new one. If that editor is invalid, the
     * selection snaps back and the new row stays in the table unselected.
     */
    private void addProgramDescriptor() {
        BaseDescriptor baseDescriptor = null;
        int selectedIndex;
        // getSelectedIndex returns -1 when nothing is chosen. Like any index without a case, this
        // leaves baseDescriptor null, so nothing is added.
        switch (selectedIndex = programDescriptorChooser.getSelectedIndex()) {
            case 0:
                baseDescriptor = new ConditionalAccessDescriptor();
                break;
            case 1:
                baseDescriptor = new VideoStreamDescriptor();
                break;
            case 2:
                baseDescriptor = new StreamFlagsDescriptor();
                break;
            case 3:
                baseDescriptor = new RegistrationDescriptor();
                break;
            case 4:
                baseDescriptor = new SingleByteDescriptor();
                break;
            case 5:
                baseDescriptor = new ListDescriptor();
                break;
            case 6:
                baseDescriptor = new ValueDescriptor();
                break;
            case 7:
                baseDescriptor = new ClockDescriptor();
                break;
            case 8:
                baseDescriptor = new RangeDescriptor();
                break;
            case 9:
                baseDescriptor = new Mpeg4VideoDescriptor();
                break;
            case 10:
                baseDescriptor = new Mpeg4AudioDescriptor();
                break;
            case 11:
                baseDescriptor = new ExtendedInfoDescriptor();
                break;
            case 12:
                baseDescriptor = new FlagDescriptor();
                break;
            case 13:
                baseDescriptor = new TrackListDescriptor();
                break;
            case 14:
                baseDescriptor = new ComponentTagDescriptor();
                break;
            case 15:
                baseDescriptor = new CodeListDescriptor();
                break;
            case 16:
                baseDescriptor = new SubtitleDescriptor();
                break;
            case 17:
                baseDescriptor = new IntValueDescriptor();
                break;
            case 18:
                baseDescriptor = new ThreeValueDescriptor();
                break;
            case 19:
                baseDescriptor = new ByteDescriptor();
                break;
            case 20:
                baseDescriptor = new DataDescriptor();
                break;
            case 21:
                baseDescriptor = new FlagsDescriptor();
                break;
            case 22:
                baseDescriptor = new PackedDescriptor();
                break;
            case 23:
                baseDescriptor = new UnknownDescriptor();
                break;
        }
        // Null here only when no case matched, so the table is untouched.
        if (baseDescriptor != null) {
            programDescriptorModel.addDescriptor(baseDescriptor);
            // The row is located with indexOf instead of being assumed last, so this works
            // wherever the model places the new descriptor.
            int index = programDescriptorModel.indexOf(baseDescriptor);
            // Setting the selection fires the listener that builds the new editor.
            // scrollRectToVisible then brings the row into view in programDescriptorScroll.
            programDescriptorTable.setRowSelectionInterval(index, index);
            Rectangle cellRect = programDescriptorTable.getCellRect(index, 0, true);
            programDescriptorTable.scrollRectToVisible(cellRect);
        }
    }

    /**
     * Same flow as addProgramDescriptor, with indices following esDescriptorChooser.
     * FmcDescriptor, VbiDataDescriptor and CodeEntryListDescriptor can be created only
     * here.
     */
    private void addEsDescriptor() {
        BaseDescriptor baseDescriptor = null;
        int selectedIndex;
        switch (selectedIndex = esDescriptorChooser.getSelectedIndex()) {
            case 0:
                baseDescriptor = new ConditionalAccessDescriptor();
                break;
            case 1:
                baseDescriptor = new LanguageDescriptor();
                break;
            case 2:
                baseDescriptor = new ShortValueDescriptor();
                break;
            case 3:
                baseDescriptor = new VideoStreamDescriptor();
                break;
            case 4:
                baseDescriptor = new StreamFlagsDescriptor();
                break;
            case 5:
                baseDescriptor = new RegistrationDescriptor();
                break;
            case 6:
                baseDescriptor = new SingleByteDescriptor();
                break;
            case 7:
                baseDescriptor = new ListDescriptor();
                break;
            case 8:
                baseDescriptor = new ValueDescriptor();
                break;
            case 9:
                baseDescriptor = new ClockDescriptor();
                break;
            case 10:
                baseDescriptor = new RangeDescriptor();
                break;
            case 11:
                baseDescriptor = new Mpeg4VideoDescriptor();
                break;
            case 12:
                baseDescriptor = new Mpeg4AudioDescriptor();
                break;
            case 13:
                baseDescriptor = new ExtendedInfoDescriptor();
                break;
            case 14:
                baseDescriptor = new FmcDescriptor();
                break;
            case 15:
                baseDescriptor = new FlagDescriptor();
                break;
            case 16:
                baseDescriptor = new TrackListDescriptor();
                break;
            case 17:
                baseDescriptor = new ComponentTagDescriptor();
                break;
            case 18:
                baseDescriptor = new CodeListDescriptor();
                break;
            case 19:
                baseDescriptor = new SubtitleDescriptor();
                break;
            case 20:
                baseDescriptor = new IntValueDescriptor();
                break;
            case 21:
                baseDescriptor = new ThreeValueDescriptor();
                break;
            case 22:
                baseDescriptor = new ByteDescriptor();
                break;
            case 23:
                baseDescriptor = new DataDescriptor();
                break;
            case 24:
                baseDescriptor = new FlagsDescriptor();
                break;
            case 25:
                baseDescriptor = new PackedDescriptor();
                break;
            case 26:
                baseDescriptor = new VbiDataDescriptor();
                break;
            case 27:
                baseDescriptor = new CodeEntryListDescriptor();
                break;
            case 28:
                baseDescriptor = new UnknownDescriptor();
                break;
        }
        // Selecting the new row runs onEsDescriptorSelectionChanged, which commits the previous ES
        // editor first. The new descriptor joins the stream's own list only when saveEsDescriptors
        // runs, either on a stream change or in build.
        if (baseDescriptor != null) {
            esDescriptorModel.addDescriptor(baseDescriptor);
            int index = esDescriptorModel.indexOf(baseDescriptor);
            esDescriptorTable.setRowSelectionInterval(index, index);
            Rectangle cellRect = esDescriptorTable.getCellRect(index, 0, true);
            esDescriptorTable.scrollRectToVisible(cellRect);
        }
    }

    /**
     * Removes every selected row, then selects row 0 if any rows remain, so an editor stays open.
     * On an empty table no selection event would fire, so the field is cleared and the editor area
     * emptied directly.
     */
    private void removeProgramDescriptor() {
        int[] selectedRows;
        // Rows are removed from the highest index down so earlier indices stay valid. With rows 1
        // and 3 selected, removing 3 then 1 is correct. Removing 1 first would shift old row 3 to
        // index 2, and removeRowAt(3) would delete old row 4.
        for (int i = (selectedRows = programDescriptorTable.getSelectedRows()).length - 1; i >= 0; --i) {
            programDescriptorModel.removeRowAt(selectedRows[i]);
        }
        // When row 0 is selected, the listener looks up the old selectedProgramDescriptor. If it
        // was removed, indexOf gives -1, so its editor is neither validated nor committed.
        if (programDescriptorTable.getRowCount() > 0) {
            programDescriptorTable.setRowSelectionInterval(0, 0);
            Rectangle cellRect = programDescriptorTable.getCellRect(0, 0, true);
            programDescriptorTable.scrollRectToVisible(cellRect);
        } else {
            selectedProgramDescriptor = null;
            showProgramDescriptorInfo();
        }
    }

    /**
     * Same approach as removeProgramDescriptor for the ES descriptor table. Removed rows leave the
     * stream's own list only when saveEsDescriptors next writes the table back.
     */
    private void removeEsDescriptor() {
        int[] selectedRows;
        for (int i = (selectedRows = esDescriptorTable.getSelectedRows()).length - 1; i >= 0; --i) {
            esDescriptorModel.removeRowAt(selectedRows[i]);
        }
        if (esDescriptorTable.getRowCount() > 0) {
            esDescriptorTable.setRowSelectionInterval(0, 0);
            Rectangle cellRect = esDescriptorTable.getCellRect(0, 0, true);
            esDescriptorTable.scrollRectToVisible(cellRect);
        } else {
            selectedEsDescriptor = null;
            showEsDescriptorInfo();
        }
    }

    /**
     * Acts only on the final event of a selection change. When a different descriptor is picked
     * and the previous one is still in the table, the previous editor is checked. Invalid input
     * reselects the old row and changes nothing else; valid input is committed into its descriptor
     * before the new editor is built.
     */
    private void onProgramSelectionChanged(ListSelectionEvent listSelectionEvent) {
        if (listSelectionEvent.getValueIsAdjusting()) {
            return;
        }
        int selectedRow;
        BaseDescriptor baseDescriptor;
        // The equals test also absorbs the nested event from the snap-back below: reselecting row
        // n makes the selected descriptor equal selectedProgramDescriptor, so that nested call
        // does nothing. A cleared selection (-1) leaves the current editor as it is.
        if ((selectedRow = programDescriptorTable.getSelectedRow()) != -1 && !(baseDescriptor = programDescriptorModel.getDescriptor(selectedRow)).equals(selectedProgramDescriptor)) {
            int n;
            // The result is -1 when nothing was selected before or the old descriptor has been
            // removed. In that case there is no live editor worth validating or committing.
            if ((n = programDescriptorModel.indexOf(selectedProgramDescriptor)) != -1) {
                // Keep the previous row selected while its editor holds invalid input
                if (!isProgramInfoValid()) {
                    programDescriptorTable.setRowSelectionInterval(n, n);
                    return;
                }
                commitProgramInfo();
            }
            selectedProgramDescriptor = baseDescriptor;
            showProgramDescriptorInfo();
        }
    }

    /**
     * Any selected stream enables the ES controls, and no selection disables them. Switching away
     * from a stream still listed first validates the open ES editor, then commits it and writes
     * the whole ES descriptor table back into that stream. Edited values and added or removed rows
     * are thus kept before the table is refilled for the new stream.
     */
    private void onEsStreamSelectionChanged(ListSelectionEvent listSelectionEvent) {
        if (listSelectionEvent.getValueIsAdjusting()) {
            return;
        }
        int selectedRow;
        if ((selectedRow = esStreamTable.getSelectedRow()) != -1) {
            setEsControlsEnabled(true);
            Attribute stream;
            if (!(stream = esStreamModel.getStreamAt(selectedRow)).equals(selectedEsStream)) {
                int n;
                if ((n = esStreamModel.indexOfStream(selectedEsStream)) != -1) {
                    // On invalid input the old stream row is reselected. selectedEsStream and the
                    // ES descriptor table keep the old stream's data, and the nested event is
                    // absorbed by the equals test.
                    if (!isEsInfoValid()) {
                        esStreamTable.setRowSelectionInterval(n, n);
                        return;
                    }
                    // Both calls must come before showEsStreamDescriptors. It clears the ES
                    // descriptor table, and the old stream's unsaved rows would be lost with it.
                    commitEsInfo();
                    saveEsDescriptors();
                }
                selectedEsStream = stream;
                showEsStreamDescriptors();
            }
        } else {
            setEsControlsEnabled(false);
        }
    }

    /**
     * Same validate, commit and switch pattern as onProgramSelectionChanged, applied to the
     * current stream's descriptors. Committing here only updates the open descriptor; the list
     * reaches the stream through saveEsDescriptors.
     */
    private void onEsDescriptorSelectionChanged(ListSelectionEvent listSelectionEvent) {
        if (listSelectionEvent.getValueIsAdjusting()) {
            return;
        }
        int selectedRow;
        BaseDescriptor baseDescriptor;
        if ((selectedRow = esDescriptorTable.getSelectedRow()) != -1 && !(baseDescriptor = esDescriptorModel.getDescriptor(selectedRow)).equals(selectedEsDescriptor)) {
            int n;
            if ((n = esDescriptorModel.indexOf(selectedEsDescriptor)) != -1) {
                if (!isEsInfoValid()) {
                    esDescriptorTable.setRowSelectionInterval(n, n);
                    return;
                }
                commitEsInfo();
            }
            selectedEsDescriptor = baseDescriptor;
            showEsDescriptorInfo();
        }
    }

    /**
     * The viewport holds at most the one editor that showProgramDescriptorInfo added after
     * removeAll. An empty viewport has nothing to check and counts as valid. The child is cast to
     * AbstractFieldPanel, so nothing else may be placed in this viewport.
     */
    private boolean isProgramInfoValid() {
        if (programInfoScroll.getViewport().getComponentCount() > 0) {
            AbstractFieldPanel abstractFieldPanel;
            return (abstractFieldPanel = (AbstractFieldPanel) programInfoScroll.getViewport().getComponent(0)).isInputValid();
        }
        return true;
    }

    /**
     * Writes the open editor's input into its descriptor through commitValue. Does nothing when no
     * editor is shown. The selection listeners call isProgramInfoValid before this.
     */
    private void commitProgramInfo() {
        if (programInfoScroll.getViewport().getComponentCount() > 0) {
            AbstractFieldPanel abstractFieldPanel;
            (abstractFieldPanel = (AbstractFieldPanel) programInfoScroll.getViewport().getComponent(0)).commitValue();
        }
    }

    // Stores the rows of the ES descriptor table into the selected stream
    private void saveEsDescriptors() {
        // Does nothing until a stream has been selected. Builds a new DescriptorList from model
        // rows 0 to getRowCount()-1 and replaces the stream's list with it, so rows removed from
        // the table drop out of the stream and added rows join it.
        if (selectedEsStream != null) {
            final DescriptorList descriptorList = new DescriptorList();
            for (int i = 0; i < esDescriptorTable.getRowCount(); ++i) {
                descriptorList.add(esDescriptorModel.getDescriptor(i));
            }
            selectedEsStream.setDescriptors(descriptorList);
        }
    }

    /**
     * Same single-child rule as isProgramInfoValid, applied to the ES editor area. An empty area
     * counts as valid.
     */
    private boolean isEsInfoValid() {
        if (esInfoScroll.getViewport().getComponentCount() > 0) {
            AbstractFieldPanel abstractFieldPanel;
            return (abstractFieldPanel = (AbstractFieldPanel) esInfoScroll.getViewport().getComponent(0)).isInputValid();
        }
        return true;
    }

    /**
     * Commits the open ES editor, if one is shown, into selectedEsDescriptor's object. The list
     * still has to be saved separately into the stream.
     */
    private void commitEsInfo() {
        if (esInfoScroll.getViewport().getComponentCount() > 0) {
            AbstractFieldPanel abstractFieldPanel;
            (abstractFieldPanel = (AbstractFieldPanel) esInfoScroll.getViewport().getComponent(0)).commitValue();
        }
    }

    /**
     * Replaces the editor in programInfoScroll with one for selectedProgramDescriptor and retitles
     * the border with its toString. With no selection the viewport stays empty and the default
     * title returns.
     */
    private void showProgramDescriptorInfo() {
        programInfoScroll.getViewport().removeAll();
        AbstractFieldPanel abstractFieldPanel = null;
        if (selectedProgramDescriptor != null) {
            programInfoBorder.setTitle(new StringBuilder()
                .append("Information for ")
                .append(selectedProgramDescriptor.toString())
                .append(" ")
                .toString());
            // The first matching instanceof picks the editor, so if one descriptor class extends
            // another, the earlier branch wins. Every editor receives kind. The chain also covers
            // FmcDescriptor and OrionDescriptor, which the program chooser never creates but bind
            // and reset can load from the table.
            if (selectedProgramDescriptor instanceof ExtendedInfoDescriptor) {
                abstractFieldPanel = new EsDescriptorPanel((ExtendedInfoDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof ConditionalAccessDescriptor) {
                abstractFieldPanel = new CaDescriptorPanel((ConditionalAccessDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof RangeDescriptor) {
                abstractFieldPanel = new SbParamsPanel((RangeDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof ClockDescriptor) {
                abstractFieldPanel = new MaximumBitratePanel((ClockDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof ValueDescriptor) {
                abstractFieldPanel = new BoundsPanel((ValueDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof ListDescriptor) {
                abstractFieldPanel = new ClockReferenceEditor((ListDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof SingleByteDescriptor) {
                abstractFieldPanel = new AlignmentTypePanel((SingleByteDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof VideoStreamDescriptor) {
                abstractFieldPanel = new Mpeg2VideoPanel((VideoStreamDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof StreamFlagsDescriptor) {
                abstractFieldPanel = new AudioHeaderPanel((StreamFlagsDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof RegistrationDescriptor) {
                abstractFieldPanel = new RegistrationDescriptorPanel((RegistrationDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof Mpeg4VideoDescriptor) {
                abstractFieldPanel = new VisualProfilePanel((Mpeg4VideoDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof Mpeg4AudioDescriptor) {
                abstractFieldPanel = new AudioProfilePanel((Mpeg4AudioDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof FmcDescriptor) {
                abstractFieldPanel = new HexBlockPanel((FmcDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof FlagDescriptor) {
                abstractFieldPanel = new LeakValidPanel((FlagDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof UnknownDescriptor) {
                abstractFieldPanel = new ShortTagDataPanel((UnknownDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof TrackListDescriptor) {
                abstractFieldPanel = new TrackListDescriptorPanel((TrackListDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof ComponentTagDescriptor) {
                abstractFieldPanel = new ComponentTagPanel((ComponentTagDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof CodeListDescriptor) {
                abstractFieldPanel = new RawDataPanel((CodeListDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof SubtitleDescriptor) {
                abstractFieldPanel = new SubtitleDescriptorPanel((SubtitleDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof IntValueDescriptor) {
                abstractFieldPanel = new PrivateDataSpecifierPanel((IntValueDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof ThreeValueDescriptor) {
                abstractFieldPanel = new ServiceIdPanel((ThreeValueDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof ByteDescriptor) {
                abstractFieldPanel = new ScramblingModePanel((ByteDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof DataDescriptor) {
                abstractFieldPanel = new DataBroadcastPanel((DataDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof FlagsDescriptor) {
                abstractFieldPanel = new Ac3DescriptorPanel((FlagsDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof PackedDescriptor) {
                abstractFieldPanel = new AudioDescriptorPanel((PackedDescriptor) selectedProgramDescriptor, kind);
            } else if (selectedProgramDescriptor instanceof OrionDescriptor) {
                abstractFieldPanel = new TagDataPanel((OrionDescriptor) selectedProgramDescriptor, kind);
            }
            programInfoScroll.getViewport().add(abstractFieldPanel);
        } else {
            programInfoBorder.setTitle("Information for Descriptor ");
        }
        // validate lays out the newly added child and repaint redraws the pane and its retitled
        // border. Without them, the previous editor could stay on screen after removeAll.
        programInfoScroll.getViewport().validate();
        programInfoScroll.repaint();
    }

    /**
     * Refills the ES descriptor table from selectedEsStream's list, in list order.
     * selectedEsDescriptor is cleared first, so the row-0 selection below differs from it and the
     * listener builds a fresh editor. With no stream or no descriptors no selection fires, so the
     * editor area is cleared directly.
     */
    private void showEsStreamDescriptors() {
        esDescriptorModel.clearRows();
        selectedEsDescriptor = null;
        if (selectedEsStream != null) {
            for (BaseDescriptor baseDescriptor : (Vector<BaseDescriptor>) selectedEsStream.getDescriptors().getItems()) {
                esDescriptorModel.addDescriptor(baseDescriptor);
            }
        }
        if (esDescriptorTable.getRowCount() > 0) {
            esDescriptorTable.setRowSelectionInterval(0, 0);
        } else {
            showEsDescriptorInfo();
        }
    }

    /**
     * Enables or disables the ES descriptor controls together. The chooser is changed only for
     * kind 101, so for any other kind it keeps the state set elsewhere, such as the disable
     * applied for kind 102.
     */
    private void setEsControlsEnabled(final boolean enabled) {
        esDescriptorsLabel.setEnabled(enabled);
        if (kind == 101) {
            esDescriptorChooser.setEnabled(enabled);
        }
        addEsDescriptorButton.setEnabled(enabled);
        esDescriptorTable.setEnabled(enabled);
        removeEsDescriptorButton.setEnabled(enabled);
    }

    /**
     * Counterpart of showProgramDescriptorInfo for the ES editor area, with the same retitling,
     * single child and validate-and-repaint steps.
     */
    private void showEsDescriptorInfo() {
        esInfoScroll.getViewport().removeAll();
        AbstractFieldPanel abstractFieldPanel = null;
        if (selectedEsDescriptor != null) {
            esInfoBorder.setTitle(new StringBuilder()
                .append("Information for ")
                .append(selectedEsDescriptor.toString())
                .append(" ")
                .toString());
            // This chain tests LanguageDescriptor and ShortValueDescriptor first and
            // ExtendedInfoDescriptor near the end. It also has branches for VbiDataDescriptor
            // (HexDataPanel) and CodeEntryListDescriptor, which only the ES chooser creates. As
            // before, the first matching branch chooses the editor.
            if (selectedEsDescriptor instanceof LanguageDescriptor) {
                abstractFieldPanel = new LanguageDescriptorPanel((LanguageDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof ShortValueDescriptor) {
                abstractFieldPanel = new EsIdPanel((ShortValueDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof ConditionalAccessDescriptor) {
                abstractFieldPanel = new CaDescriptorPanel((ConditionalAccessDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof RangeDescriptor) {
                abstractFieldPanel = new SbParamsPanel((RangeDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof ClockDescriptor) {
                abstractFieldPanel = new MaximumBitratePanel((ClockDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof ValueDescriptor) {
                abstractFieldPanel = new BoundsPanel((ValueDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof ListDescriptor) {
                abstractFieldPanel = new ClockReferenceEditor((ListDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof SingleByteDescriptor) {
                abstractFieldPanel = new AlignmentTypePanel((SingleByteDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof VideoStreamDescriptor) {
                abstractFieldPanel = new Mpeg2VideoPanel((VideoStreamDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof StreamFlagsDescriptor) {
                abstractFieldPanel = new AudioHeaderPanel((StreamFlagsDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof RegistrationDescriptor) {
                abstractFieldPanel = new RegistrationDescriptorPanel((RegistrationDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof Mpeg4VideoDescriptor) {
                abstractFieldPanel = new VisualProfilePanel((Mpeg4VideoDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof Mpeg4AudioDescriptor) {
                abstractFieldPanel = new AudioProfilePanel((Mpeg4AudioDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof FmcDescriptor) {
                abstractFieldPanel = new HexBlockPanel((FmcDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof FlagDescriptor) {
                abstractFieldPanel = new LeakValidPanel((FlagDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof UnknownDescriptor) {
                abstractFieldPanel = new ShortTagDataPanel((UnknownDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof TrackListDescriptor) {
                abstractFieldPanel = new TrackListDescriptorPanel((TrackListDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof ComponentTagDescriptor) {
                abstractFieldPanel = new ComponentTagPanel((ComponentTagDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof CodeListDescriptor) {
                abstractFieldPanel = new RawDataPanel((CodeListDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof SubtitleDescriptor) {
                abstractFieldPanel = new SubtitleDescriptorPanel((SubtitleDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof IntValueDescriptor) {
                abstractFieldPanel = new PrivateDataSpecifierPanel((IntValueDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof ThreeValueDescriptor) {
                abstractFieldPanel = new ServiceIdPanel((ThreeValueDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof ByteDescriptor) {
                abstractFieldPanel = new ScramblingModePanel((ByteDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof DataDescriptor) {
                abstractFieldPanel = new DataBroadcastPanel((DataDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof FlagsDescriptor) {
                abstractFieldPanel = new Ac3DescriptorPanel((FlagsDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof PackedDescriptor) {
                abstractFieldPanel = new AudioDescriptorPanel((PackedDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof ExtendedInfoDescriptor) {
                abstractFieldPanel = new EsDescriptorPanel((ExtendedInfoDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof VbiDataDescriptor) {
                abstractFieldPanel = new HexDataPanel((VbiDataDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof CodeEntryListDescriptor) {
                abstractFieldPanel = new CodeEntryListDescriptorPanel((CodeEntryListDescriptor) selectedEsDescriptor, kind);
            } else if (selectedEsDescriptor instanceof OrionDescriptor) {
                abstractFieldPanel = new TagDataPanel((OrionDescriptor) selectedEsDescriptor, kind);
            }
            esInfoScroll.getViewport().add(abstractFieldPanel);
        } else {
            esInfoBorder.setTitle("Information for Descriptor ");
        }
        esInfoScroll.getViewport().validate();
        esInfoScroll.repaint();
    }

    /**
     * Loads a table into the panel: stores it and the cache in the inherited fields, casts it to
     * PmtTable, and appends its program descriptors and streams. Rows are appended without
     * clearing first; reset is the path that clears and reloads. Selecting row 0 in each table
     * fires the listeners that open the first descriptor's editor and load the first stream's
     * descriptors.
     */
    @Override
    public final void bind(final Table descriptor, final ServiceTableCache serviceTableCache) {
        this.descriptor = descriptor;
        this.cache = serviceTableCache;
        PmtTable pmtTable;
        for (BaseDescriptor baseDescriptor : (Vector<BaseDescriptor>) (pmtTable = (PmtTable) descriptor).getProgramDescriptors().getItems()) {
            programDescriptorModel.addDescriptor(baseDescriptor);
        }
        if (programDescriptorTable.getRowCount() > 0) {
            programDescriptorTable.setRowSelectionInterval(0, 0);
        }
        for (Attribute stream : (Vector<Attribute>) pmtTable.getStreams()) {
            esStreamModel.addStream(stream);
        }
        // With no streams no selection event fires, so the ES controls are disabled here directly.
        if (esStreamTable.getRowCount() > 0) {
            esStreamTable.setRowSelectionInterval(0, 0);
        } else {
            setEsControlsEnabled(false);
        }
    }

    /**
     * Reloads both lists from the table, keeping the previously selected descriptor and stream if
     * they are still present by equals. Otherwise it selects row 0, or clears the editor when a
     * list is empty. Example: if the selected stream sat at row 2 and is still in the table, row 2
     * is reselected; if it is gone, row 0 is.
     */
    @Override
    public final void reset() {
        final PmtTable pmtTable = (PmtTable) descriptor;
        programDescriptorModel.clearRows();
        for (BaseDescriptor baseDescriptor : (Vector<BaseDescriptor>) pmtTable.getProgramDescriptors().getItems()) {
            programDescriptorModel.addDescriptor(baseDescriptor);
        }
        int indexOf = -1;
        if (selectedProgramDescriptor != null) {
            indexOf = programDescriptorModel.indexOf(selectedProgramDescriptor);
            // Nulling the field makes the reselection count as a change in
            // onProgramSelectionChanged. The editor is then rebuilt for the reloaded descriptor
            // instead of being skipped by the equals test.
            selectedProgramDescriptor = null;
        }
        if (indexOf == -1 && programDescriptorTable.getRowCount() > 0) {
            indexOf = 0;
        }
        if (indexOf != -1) {
            programDescriptorTable.setRowSelectionInterval(indexOf, indexOf);
        } else {
            showProgramDescriptorInfo();
        }
        // When no stream remains, showEsStreamDescriptors runs with selectedEsStream now null. It
        // empties the ES descriptor table and its editor area.
        esStreamModel.clearRows();
        for (Attribute stream : (Vector<Attribute>) pmtTable.getStreams()) {
            esStreamModel.addStream(stream);
        }
        int indexOfStream = -1;
        if (selectedEsStream != null) {
            indexOfStream = esStreamModel.indexOfStream(selectedEsStream);
            selectedEsStream = null;
        }
        if (indexOfStream == -1 && esStreamTable.getRowCount() > 0) {
            indexOfStream = 0;
        }
        if (indexOfStream != -1) {
            esStreamTable.setRowSelectionInterval(indexOfStream, indexOfStream);
        } else {
            showEsStreamDescriptors();
        }
    }

    @Override
    public final boolean isDataValid() {
        boolean valid = true;
        if (!isProgramInfoValid()) {
            valid = false;
        }
        if (!isEsInfoValid()) {
            valid = false;
        }
        return valid;
    }

    @Override
    public final void build() {
        commitEsInfo();
        saveEsDescriptors();
        commitProgramInfo();
        final PmtTable pmtTable = (PmtTable) descriptor;
        final DescriptorList descriptorList = new DescriptorList();
        for (int i = 0; i < programDescriptorTable.getRowCount(); ++i) {
            descriptorList.add(programDescriptorModel.getDescriptor(i));
        }
        pmtTable.setProgramDescriptors(descriptorList);
        // Streams are passed in row order. They are the Attribute objects that bind or reset read
        // from the table, now carrying any lists set by saveEsDescriptors.
        for (int j = 0; j < esStreamTable.getRowCount(); ++j) {
            pmtTable.add(esStreamModel.getStreamAt(j));
        }
    }

    /**
     * One-column model over Attribute rows that shows each stream's id in hex. Rows hold the
     * Attribute objects passed to addStream, so setDescriptors on a row changes that same object.
     */
    private final class EsStreamTableModel extends SortableTableModel {
        EsStreamTableModel() {
            final String[] columnNames = {"Elementary Stream PID"};
            final Class[] columnClasses = {String.class};
            this.columnNames = columnNames;
            this.columnClasses = columnClasses;
        }

        @Override
        protected final Object getCellValue(final int row, final int column) {
            // Masks the id to its low 16 bits and prints it as uppercase hex with a 0x prefix and
            // no zero padding. For example, id 481 gives 0x1E1, and an id of -1 gives 0xFFFF.
            final Attribute attribute = (Attribute) this.rows.get(row);
            return new StringBuilder().append("0x").append(Integer.toHexString(attribute.getId() & 0xFFFF).toUpperCase()).toString();
        }

        /**
         * Appends the stream, then calls the inherited invalidateSort and fireTableDataChanged so
         * the JTable shows the new row.
         */
        public final void addStream(final Attribute stream) {
            this.rows.add(stream);
            this.invalidateSort();
            this.fireTableDataChanged();
        }

        public final Attribute getStreamAt(int i) {
            return (Attribute) super.getRow(i);
        }

        /**
         * Linear search by equals that returns the first matching row index, or -1 when no row
         * matches. The selection listener and reset treat -1 as the stream no longer being listed.
         */
        public final int indexOfStream(final Attribute stream) {
            for (int i = 0; i < this.getRowCount(); ++i) {
                final Attribute attribute;
                if ((attribute = (Attribute) super.getRow(i)).equals(stream)) {
                    return i;
                }
            }
            return -1;
        }
    }
}

/*
 * Edits the programs of an entry section: a program list on top, and below it the selected
 * program's running status, two EIT flags and its descriptor list, with a type-specific editor
 * panel for the selected descriptor. bind fills the program table from the section, and selecting
 * a row runs onProgramSelected, which validates and commits the open descriptor editor and saves
 * the previous program before showProgramDetails loads the new one; selecting a descriptor row
 * swaps the editor in the same way. selectedProgram and selectedDescriptor hold the current choice
 * and are what the save and commit steps write into. build commits and saves the current program,
 * then adds every listed entry back to the section. When kind is 102 the status combo, the type
 * combo and the Add and Remove buttons stay locked.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.application.user.SortableTableModel;
import zenraro.tables.EntrySection;
import zenraro.tables.Table;
import zenraro.tables.TableEntry;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.ByteListDescriptor;
import zenraro.tables.descriptor.ConstantPoolIndexDescriptor;
import zenraro.tables.descriptor.DataBroadcastIdDescriptor;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.EntryDescriptor;
import zenraro.tables.descriptor.ExtendedEsDescriptor;
import zenraro.tables.descriptor.IntDescriptor;
import zenraro.tables.descriptor.IntValueDescriptor;
import zenraro.tables.descriptor.LanguageNameDescriptor;
import zenraro.tables.descriptor.NameDescriptor;
import zenraro.tables.descriptor.ServiceDescriptor;
import zenraro.tables.descriptor.ShortDescriptor;
import zenraro.tables.descriptor.ShortListDescriptor;
import zenraro.tables.descriptor.TableDescriptor;
import zenraro.tables.descriptor.TextDescriptor;
import zenraro.tables.descriptor.TextDescriptor3;
import zenraro.tables.descriptor.TrackListDescriptor;
import zenraro.tables.descriptor.UnknownDescriptor;

import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class ProgramDescriptorPanel extends AbstractDescriptorPanel {
	/**
	 * Single-column table model whose rows are the section's TableEntry objects, each shown by its
	 * name.
	 */
	private final class ProgramTableModel extends SortableTableModel {
		{
			String[] names = {"Program"};
			Class[] classes = {String.class};
			columnNames = names;
			columnClasses = classes;
		}

		@Override
		protected final Object getCellValue(int row, int column) {
			TableEntry entry = (TableEntry) rows.get(row);
			return entry.getName();
		}

		/**
		 * Appends without checking for duplicates; the sort is invalidated before listeners are
		 * told, since the appended row may not belong at the end.
		 */
		public final void addRow(TableEntry entry) {
			rows.add(entry);
			invalidateSort();
			fireTableDataChanged();
		}

		public final TableEntry getEntry(int row) {
			return (TableEntry) super.getRow(row);
		}

		/**
		 * Linear scan by equals that returns -1 when the entry is absent, which includes a null
		 * entry because equals(null) is false; onProgramSelected and reset treat that -1 as no
		 * previous program to save.
		 */
		public final int indexOfEntry(TableEntry entry) {
			for (int i = 0; i < getRowCount(); i++) {
				TableEntry current = (TableEntry) super.getRow(i);
				if (current.equals(entry)) {
					return i;
				}
			}
			return -1;
		}
	}

	private ProgramTableModel programModel = new ProgramTableModel();
	private JTable programTable = new JTable(programModel);
	
	private JScrollPane programScroll = new JScrollPane(programTable);
	private JPanel detailsPanel = new JPanel();
	/**
	 * showProgramDetails rewrites this title with the program name, and detailsPanel.repaint makes
	 * the change visible.
	 */
	private TitledBorder programBorder = new TitledBorder("Information for Program ");
	
	private ErrorLabel statusLabel = new ErrorLabel();
	private JComboBox statusCombo = new JComboBox();
	private ErrorLabel eitScheduleLabel = new ErrorLabel();
	private JCheckBox eitScheduleCheck = new JCheckBox();
	
	private ErrorLabel eitPresentFollowingLabel = new ErrorLabel();
	private JCheckBox eitPresentFollowingCheck = new JCheckBox();
	private ErrorLabel descriptorsLabel = new ErrorLabel();
	private JComboBox descriptorTypeCombo = new JComboBox();
	
	private JButton addButton = new JButton();
	private DescriptorTableModel descriptorTableModel = new DescriptorTableModel();
	private JTable descriptorTable = new JTable(descriptorTableModel);
	
	private JScrollPane descriptorScroll = new JScrollPane(descriptorTable);
	private JButton removeButton = new JButton();	
	private JScrollPane descriptorEditorScroll = new JScrollPane();
	private TitledBorder descriptorBorder = new TitledBorder("Information for Descriptor ");
	
	/**
	 * The program whose details are in the form; onProgramSelected compares against it to ignore
	 * reselection of the same row, and saveProgramDetails writes the widgets into it before a
	 * switch.
	 */
	private TableEntry selectedProgram;
	/**
	 * The descriptor whose editor is in descriptorEditorScroll; while it is non-null,
	 * showDescriptorEditor has put an AbstractFieldPanel at component 0 of the viewport, which the
	 * validate and commit methods cast and use.
	 */
	private BaseDescriptor selectedDescriptor;

	/**
	 * Builds the widgets first and then locks controls according to kind; any exception while
	 * doing so is swallowed, leaving the panel partly built.
	 */
	public ProgramDescriptorPanel(byte mode) {
		super(mode);
		try {
			buildLayout();
			updateControlState();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Configures the widgets and lays them out with GridBag: the program table above a details
	 * panel whose rows hold the status, the two EIT checks, the type combo with Add, the
	 * descriptor table with Remove, and a six-row editor area.
	 */
	private void buildLayout() {
		statusLabel.setText("Status");
		eitScheduleLabel.setText("EIT schedule");
		eitScheduleLabel.setAlignmentX(2.0F);
		eitScheduleCheck.setEnabled(false);
		eitScheduleCheck.setOpaque(false);
		eitPresentFollowingLabel.setText("EIT present following");
		eitPresentFollowingLabel.setAlignmentX(2.0F);
		eitPresentFollowingCheck.setEnabled(false);
		eitPresentFollowingCheck.setOpaque(false);
		descriptorsLabel.setText("Possible descriptors");
		addButton.setText("Add");
		removeButton.setText("Remove");
		programScroll.getViewport().setBackground(Color.white);
		programScroll.setPreferredSize(new Dimension(100, 90));
		programTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ListSelectionModel programSelectionModel = programTable.getSelectionModel();
		// Each program selection change goes through onProgramSelected, which may put the
		// selection back if the open descriptor editor is invalid.
		programSelectionModel.addListSelectionListener(new ListSelectionListener() {
			public final void valueChanged(ListSelectionEvent event) {
				onProgramSelected(event);
			}
		});
		// applyStatusToProgram and showProgramDetails match these five strings verbatim and map
		// them to modes 0 to 4 in this order, so renaming one must be done in all three places.
		statusCombo.addItem("Undefined");
		statusCombo.addItem("Not running");
		statusCombo.addItem("Starts in a few seconds");
		statusCombo.addItem("Pausing");
		statusCombo.addItem("Running");
		statusCombo.setRenderer(new ComboRenderer(kind == 102));
		// Every selection change, including the programmatic ones in showProgramDetails, writes
		// the mode straight into selectedProgram.
		statusCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				applyStatusToProgram();
			}
		});
		// Combo positions 0 to 15 are the case labels in addDescriptor, so an entry cannot be
		// moved or inserted here without changing that switch in the same way.
		String name0x53 = TextDescriptor3.getTagName((byte) 0x53);
		descriptorTypeCombo.insertItemAt(name0x53, 0);
		String name0x64 = TextDescriptor3.getTagName((byte) 0x64);
		descriptorTypeCombo.insertItemAt(name0x64, 1);
		String name0x5d = TextDescriptor3.getTagName((byte) 0x5d);
		descriptorTypeCombo.insertItemAt(name0x5d, 2);
		String name0x5f = TextDescriptor3.getTagName((byte) 0x5f);
		descriptorTypeCombo.insertItemAt(name0x5f, 3);
		String name0x48 = TextDescriptor3.getTagName((byte) 0x48);
		descriptorTypeCombo.insertItemAt(name0x48, 4);
		String name0x42 = TextDescriptor3.getTagName((byte) 0x42);
		descriptorTypeCombo.insertItemAt(name0x42, 5);
		String name0x47 = TextDescriptor3.getTagName((byte) 0x47);
		descriptorTypeCombo.insertItemAt(name0x47, 6);
		String name0x49 = TextDescriptor3.getTagName((byte) 0x49);
		descriptorTypeCombo.insertItemAt(name0x49, 7);
		String name0x4a = TextDescriptor3.getTagName((byte) 0x4a);
		descriptorTypeCombo.insertItemAt(name0x4a, 8);
		String name0x4b = TextDescriptor3.getTagName((byte) 0x4b);
		descriptorTypeCombo.insertItemAt(name0x4b, 9);
		String name0x4c = TextDescriptor3.getTagName((byte) 0x4c);
		descriptorTypeCombo.insertItemAt(name0x4c, 10);
		String name0x50 = TextDescriptor3.getTagName((byte) 0x50);
		descriptorTypeCombo.insertItemAt(name0x50, 11);
		String name0x51 = TextDescriptor3.getTagName((byte) 0x51);
		descriptorTypeCombo.insertItemAt(name0x51, 12);
		String name0x57 = TextDescriptor3.getTagName((byte) 0x57);
		descriptorTypeCombo.insertItemAt(name0x57, 13);
		String name0x73 = TextDescriptor3.getTagName((byte) 0x73);
		descriptorTypeCombo.insertItemAt(name0x73, 14);
		// Position 15 makes addDescriptor create an UnknownDescriptor.
		descriptorTypeCombo.insertItemAt("Other..", 15);
		addButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				addDescriptor();
			}
		});
		removeButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				removeDescriptors();
			}
		});
		descriptorScroll.getViewport().setBackground(Color.white);
		descriptorScroll.setPreferredSize(new Dimension(90, 80));
		descriptorTable.getTableHeader().setReorderingAllowed(false);
		// Descriptor rows are sorted on column 0, so a row's index is not its insertion order; for
		// that reason addDescriptor looks up the new row with indexOf.
		descriptorTableModel.toggleSort(0);
		ListSelectionModel descriptorSelectionModel = descriptorTable.getSelectionModel();
		descriptorSelectionModel.addListSelectionListener(new ListSelectionListener() {
			public final void valueChanged(ListSelectionEvent event) {
				onDescriptorSelected(event);
			}
		});
		addButton.setPreferredSize(new Dimension(80, 20));
		removeButton.setPreferredSize(new Dimension(80, 20));
		descriptorEditorScroll.setOpaque(false);
		descriptorEditorScroll.setBorder(descriptorBorder);
		descriptorEditorScroll.setPreferredSize(new Dimension(200, 140));
		descriptorEditorScroll.getViewport().setOpaque(false);
		detailsPanel.setOpaque(false);
		detailsPanel.setBorder(programBorder);
		detailsPanel.setLayout(new GridBagLayout());
		detailsPanel.add(statusLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
			new Insets(0, 2, 0, 2), 0, 0));
		detailsPanel.add(statusCombo, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
			new Insets(0, 2, 0, 2), 0, 0));
		detailsPanel.add(eitPresentFollowingLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
			new Insets(0, 2, 0, 2), 0, 0));
		detailsPanel.add(eitPresentFollowingCheck, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
			new Insets(0, 2, 0, 2), 0, 0));
		detailsPanel.add(eitScheduleLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
			new Insets(0, 2, 0, 2), 0, 0));
		detailsPanel.add(eitScheduleCheck, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
			new Insets(0, 2, 0, 2), 0, 0));
		detailsPanel.add(descriptorsLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
			new Insets(0, 2, 0, 2), 0, 0));
		detailsPanel.add(descriptorTypeCombo, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
			new Insets(0, 2, 0, 2), 0, 0));
		detailsPanel.add(addButton, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
			new Insets(0, 2, 0, 2), 0, 0));
		detailsPanel.add(descriptorScroll, new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
			new Insets(2, 2, 0, 2), 0, 0));
		detailsPanel.add(removeButton, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
			new Insets(2, 2, 0, 2), 0, 0));
		// The editor area spans all four columns and six rows and shares the spare height with the
		// descriptor table.
		detailsPanel.add(descriptorEditorScroll, new GridBagConstraints(0, 4, 4, 6, 1.0, 1.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
			new Insets(0, 2, 0, 2), 0, 0));
		setLayout(new GridBagLayout());
		// The program list and the details panel get equal weight, so they split the spare height
		// between them.
		add(programScroll, new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
			new Insets(2, 2, 2, 2), 0, 0));
		add(detailsPanel, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
			new Insets(2, 2, 2, 2), 0, 0));
	}
	
	/**
	 * The EIT checkboxes are display-only in every kind. For kind 102 the editing controls are
	 * disabled or hidden here, and showProgramDetails never turns them back on because it enables
	 * them only for kind 101.
	 */
	private void updateControlState() {
		eitScheduleCheck.setEnabled(false);
		eitPresentFollowingCheck.setEnabled(false);
		if (kind == 102) {
			statusCombo.setEnabled(false);
			descriptorTypeCombo.setEnabled(false);
			addButton.setVisible(false);
			removeButton.setVisible(false);
		}
	}
	
	/**
	 * A program switch runs in a fixed order: check the open editor, commit it, check the
	 * descriptor list, then save the old program. A failed check reselects the old row, which
	 * re-enters this listener but stops at the equals test, so nothing is saved. selectedProgram
	 * is replaced only after the save, because saveProgramDetails writes the current widgets into
	 * whatever selectedProgram holds.
	 */
	private void onProgramSelected(ListSelectionEvent event) {
		// Ignores the intermediate events sent while the selection is still being adjusted.
		if (event.getValueIsAdjusting()) {
			return;
		}
		int row = programTable.getSelectedRow();
		if (row != -1) {
			TableEntry newProgram = programModel.getEntry(row);
			if (!newProgram.equals(selectedProgram)) {
				// -1 means there was no previous program, as on the first selection or after
				// reset, so there is nothing to validate or save.
				int oldRow = programModel.indexOfEntry(selectedProgram);
				if (oldRow != -1) {
					if (!isDescriptorEditorValid()) {
						programTable.setRowSelectionInterval(oldRow, oldRow);
						return;
					}
					commitDescriptorEditor();
					if (!isDescriptorListValid()) {
						programTable.setRowSelectionInterval(oldRow, oldRow);
						return;
					}
					saveProgramDetails();
				}
				selectedProgram = newProgram;
				showProgramDetails();
			}
		}
	}
	
	/**
	 * Maps the combo text to modes 0 to 4, so Pausing gives 3; with no program, or with no combo
	 * selection (index -1), the mode is left unchanged.
	 */
	private void applyStatusToProgram() {
		if (selectedProgram != null && statusCombo.getSelectedItem() != null) {
			String status = (String) statusCombo.getSelectedItem();
			if (status.equals("Undefined")) {
				selectedProgram.setMode((byte) 0);
			}
			else if (status.equals("Not running")) {
				selectedProgram.setMode((byte) 1);
			}
			else if (status.equals("Starts in a few seconds")) {
				selectedProgram.setMode((byte) 2);
			}
			else if (status.equals("Pausing")) {
				selectedProgram.setMode((byte) 3);
			}
			else if (status.equals("Running")) {
				selectedProgram.setMode((byte) 4);
			}
		}
	}
	
	/**
	 * Returns true unconditionally, so the list check in onProgramSelected and isDataValid never
	 * blocks.
	 */
	private static boolean isDescriptorListValid() {
		return true;
	}
	
	/**
	 * Writes the widgets back into selectedProgram: the status through applyStatusToProgram, the
	 * EIT present following box into the read-only flag, the EIT schedule box into the hidden
	 * flag, and a new DescriptorList built from the descriptor table in row order. Callers commit
	 * the descriptor editor first so the descriptors carry its latest values.
	 */
	private void saveProgramDetails() {
		if (selectedProgram != null) {
			applyStatusToProgram();
			if (eitPresentFollowingCheck.isSelected()) {
				selectedProgram.setReadOnly(true);
			}
			else {
				selectedProgram.setReadOnly(false);
			}
			if (eitScheduleCheck.isSelected()) {
				selectedProgram.setHidden(true);
			}
			else {
				selectedProgram.setHidden(false);
			}
			DescriptorList descriptors = new DescriptorList();
			for (int i = 0; i < descriptorTable.getRowCount(); i++) {
				BaseDescriptor descriptor = descriptorTableModel.getDescriptor(i);
				descriptors.add(descriptor);
			}
			selectedProgram.setAttributes(descriptors);
		}
	}

	/**
	 * Clears the descriptor table, then either shows an empty, disabled form or loads
	 * selectedProgram. Loading sets the status combo, whose listener writes the same mode back,
	 * then fills the descriptors and selects row 0 so that onDescriptorSelected opens its editor.
	 */
	private void showProgramDetails() {
		descriptorTableModel.clearRows();
		if (selectedProgram == null) {
			programBorder.setTitle("Information for Program ");
			statusCombo.setSelectedItem("Undefined");
			statusCombo.setEnabled(false);
			eitScheduleCheck.setSelected(false);
			eitPresentFollowingCheck.setSelected(false);
			descriptorTypeCombo.setEnabled(false);
			addButton.setEnabled(false);
			removeButton.setEnabled(false);
		}
		else {
			String programName = selectedProgram.getName();
			if (programName != null) {
				programBorder.setTitle("Information for Program " + programName);
				// Modes 0 to 4 mirror applyStatusToProgram. Any other mode leaves the combo without a
				// selection, so the program's mode is kept.
				switch (selectedProgram.getMode()) {
				default:
					statusCombo.setSelectedIndex(-1);
					break;
				case 0:
					statusCombo.setSelectedItem("Undefined");
					break;
				case 1:
					statusCombo.setSelectedItem("Not running");
					break;
				case 2:
					statusCombo.setSelectedItem("Starts in a few seconds");
					break;
				case 3:
					statusCombo.setSelectedItem("Pausing");
					break;
				case 4:
					statusCombo.setSelectedItem("Running");
					break;
				}
				boolean eitSchedule = selectedProgram.isHidden();
				boolean eitPresentFollowing = selectedProgram.isReadOnly();
				eitScheduleCheck.setSelected(eitSchedule);
				eitPresentFollowingCheck.setSelected(eitPresentFollowing);
				DescriptorList attributes = selectedProgram.getAttributes();
				Vector list = attributes.getItems();
				for (int i = 0; i < list.size(); i++) {
					BaseDescriptor descriptor = (BaseDescriptor) list.get(i);
					descriptorTableModel.addDescriptor(descriptor);
				}
				// onProgramSelected has already committed the previous program's editor before
				// this selection triggers onDescriptorSelected.
				if (descriptorTable.getRowCount() > 0) {
					descriptorTable.setRowSelectionInterval(0, 0);
				}
				else {
					// With no descriptors, no selection event fires, so the editor area is emptied
					// here.
					selectedDescriptor = null;
					showDescriptorEditor();
				}
				// Only kind 101 re-enables editing, and Remove stays off while a ServiceDescriptor
				// is selected so that descriptor cannot be deleted from the program.
				if (kind == 101) {
					statusCombo.setEnabled(true);
					descriptorTypeCombo.setEnabled(true);
					addButton.setEnabled(true);
					if (selectedDescriptor instanceof ServiceDescriptor) {
						removeButton.setEnabled(false);
					}
					else {
						removeButton.setEnabled(true);
					}
				}
			}
			else {
				// A program with a null name is not kept as the selection, and the descriptor
				// table stays empty.
				selectedProgram = null;
			}
		}
		detailsPanel.repaint();
	}
	
	/**
	 * Uses the same guard as onProgramSelected: an invalid editor puts the selection back on the
	 * old row, otherwise the old editor is committed before the new one is built. oldRow is -1
	 * when the previous descriptor was just removed or belongs to another program, and then no
	 * commit happens.
	 */
	private void onDescriptorSelected(ListSelectionEvent event) {
		if (event.getValueIsAdjusting()) {
			return;
		}
		int row = descriptorTable.getSelectedRow();
		if (row != -1) {
			BaseDescriptor newDescriptor = descriptorTableModel.getDescriptor(row);
			if (!newDescriptor.equals(selectedDescriptor)) {
				int oldRow = descriptorTableModel.indexOf(selectedDescriptor);
				if (oldRow != -1) {
					if (!isDescriptorEditorValid()) {
						descriptorTable.setRowSelectionInterval(oldRow, oldRow);
						return;
					}
					commitDescriptorEditor();
				}
				selectedDescriptor = newDescriptor;
				showDescriptorEditor();
				if (kind == 101) {
					if (selectedDescriptor instanceof ServiceDescriptor) {
						removeButton.setEnabled(false);
					}
					else {
						removeButton.setEnabled(true);
					}
				}
			}
		}
	}
	
	/**
	 * Asks the editor panel in the viewport whether its input parses; with no descriptor selected
	 * there is no panel and the answer is true.
	 */
	private boolean isDescriptorEditorValid() {
		boolean result = true;
		if (selectedDescriptor != null) {
			JViewport viewport = descriptorEditorScroll.getViewport();
			AbstractFieldPanel panel = (AbstractFieldPanel) viewport.getComponent(0);
			result = panel.isInputValid();
		}
		return result;
	}
	
	/**
	 * Pushes the editor panel's values into the selected descriptor; it does nothing when no
	 * descriptor is selected.
	 */
	private void commitDescriptorEditor() {
		if (selectedDescriptor != null) {
			JViewport viewport = descriptorEditorScroll.getViewport();
			AbstractFieldPanel panel = (AbstractFieldPanel) viewport.getComponent(0);
			panel.commitValue();
		}
	}

	/**
	 * Replaces the viewport content with a new editor for selectedDescriptor chosen by its runtime
	 * type; the instanceof checks run top to bottom and the first match wins. Every editor
	 * receives kind. validate is needed after removeAll and add so the viewport lays out the new
	 * panel.
	 */
	private void showDescriptorEditor() {
		descriptorEditorScroll.getViewport().removeAll();
		AbstractFieldPanel panel = null;
		if (selectedDescriptor != null) {
			descriptorBorder.setTitle("Information for " + selectedDescriptor.toString() + " ");
			if (selectedDescriptor instanceof ServiceDescriptor) {
				panel = new ServiceDescriptorPanel((ServiceDescriptor) selectedDescriptor, kind);
			}
			else if (selectedDescriptor instanceof EntryDescriptor) {
				panel = new ServiceNamePanel((EntryDescriptor) selectedDescriptor, kind);
			}
			else if (selectedDescriptor instanceof ShortListDescriptor) {
				panel = new CaIdentifierPanel((ShortListDescriptor) selectedDescriptor, kind);
			}
			else if (selectedDescriptor instanceof IntValueDescriptor) {
				panel = new PrivateDataSpecifierPanel((IntValueDescriptor) selectedDescriptor, kind);
			}
			else if (selectedDescriptor instanceof DataBroadcastIdDescriptor) {
				panel = new DataBroadcastIdPanel((DataBroadcastIdDescriptor) selectedDescriptor, kind);
			}
			else if (selectedDescriptor instanceof ByteListDescriptor) {
				panel = new RawDataDescriptorEditor((ByteListDescriptor) selectedDescriptor, kind);
			}
			else if (selectedDescriptor instanceof TextDescriptor) {
				panel = new BouquetNameEditor((TextDescriptor) selectedDescriptor, kind);
			}
			else if (selectedDescriptor instanceof IntDescriptor) {
				panel = new CountryAvailabilityPanel((IntDescriptor) selectedDescriptor, kind);
			}
			else if (selectedDescriptor instanceof ExtendedEsDescriptor) {
				panel = new ExtendedEsDescriptorPanel((ExtendedEsDescriptor) selectedDescriptor, kind);
			}
			else if (selectedDescriptor instanceof TableDescriptor) {
				panel = new DataDescriptorPanel((TableDescriptor) selectedDescriptor, kind);
			}
			else if (selectedDescriptor instanceof ShortDescriptor) {
				panel = new ReferenceServiceIdPanel((ShortDescriptor) selectedDescriptor, kind);
			}
			else if (selectedDescriptor instanceof LanguageNameDescriptor) {
				panel = new DataEditor((LanguageNameDescriptor) selectedDescriptor, kind);
			}
			else if (selectedDescriptor instanceof TrackListDescriptor) {
				panel = new TrackListDescriptorPanel((TrackListDescriptor) selectedDescriptor, kind);
			}
			else if (selectedDescriptor instanceof ConstantPoolIndexDescriptor) {
				panel = new PhoneNumberPanel((ConstantPoolIndexDescriptor) selectedDescriptor, kind);
			}
			else if (selectedDescriptor instanceof NameDescriptor) {
				panel = new DefaultAuthorityPanel((NameDescriptor) selectedDescriptor, kind);
			}
			else if (selectedDescriptor instanceof UnknownDescriptor) {
				panel = new ShortTagDataPanel((UnknownDescriptor) selectedDescriptor, kind);
			}
			descriptorEditorScroll.getViewport().add(panel);
		}
		else {
			descriptorBorder.setTitle("Information for Descriptor ");
		}
		descriptorEditorScroll.getViewport().validate();
		descriptorEditorScroll.repaint();
	}
	
	/**
	 * Creates an empty descriptor of the type picked in the combo; index -1 (nothing picked)
	 * matches no case and adds nothing. Index 4 instead builds a ServiceDescriptor from the cached
	 * service whose id is the selected program's id.
	 */
	private void addDescriptor() {
		BaseDescriptor descriptor = null;
		int index = descriptorTypeCombo.getSelectedIndex();
		switch (index) {
		case 0x0:
			descriptor = new ShortListDescriptor();
			break;
		case 0x1:
			descriptor = new DataBroadcastIdDescriptor();
			break;
		case 0x2:
			descriptor = new EntryDescriptor();
			break;
		case 0x3:
			descriptor = new IntValueDescriptor();
			break;
		case 0x4:
			Multiplex service = cache.getService(selectedProgram.getId());
			descriptor = new ServiceDescriptor(service.getStreamType(), service.getText(), service.getTextCharset(), service.getName(), service.getNameCharset());
			break;
		case 0x5:
			descriptor = new ByteListDescriptor();
			break;
		case 0x6:
			descriptor = new TextDescriptor();
			break;
		case 0x7:
			descriptor = new IntDescriptor();
			break;
		case 0x8:
			descriptor = new ExtendedEsDescriptor();
			break;
		case 0x9:
			descriptor = new TableDescriptor();
			break;
		case 0xa:
			descriptor = new ShortDescriptor();
			break;
		case 0xb:
			descriptor = new LanguageNameDescriptor();
			break;
		case 0xc:
			descriptor = new TrackListDescriptor();
			break;
		case 0xd:
			descriptor = new ConstantPoolIndexDescriptor();
			break;
		case 0xe:
			descriptor = new NameDescriptor();
			break;
		case 0xf:
			descriptor = new UnknownDescriptor();
		}
		if (descriptor != null) {
			// The new row is found with indexOf because the sorted table may place it anywhere.
			// Selecting it fires onDescriptorSelected, which commits the previous editor and opens
			// one for the new descriptor, or returns to the old row if that editor is invalid.
			descriptorTableModel.addDescriptor(descriptor);
			index = descriptorTableModel.indexOf(descriptor);
			descriptorTable.setRowSelectionInterval(index, index);
			Rectangle rect = descriptorTable.getCellRect(index, 0, true);
			descriptorTable.scrollRectToVisible(rect);
		}
	}
	
	/**
	 * Removes rows from the highest selected index down so that earlier removals do not shift
	 * later ones; for a selection of [1, 3], row 3 goes first, then row 1. Afterwards row 0 is
	 * selected, or the editor is cleared when the table is empty.
	 */
	private void removeDescriptors() {
		int[] indices = descriptorTable.getSelectedRows();
		for (int i = indices.length - 1; i >= 0; i--) {
			descriptorTableModel.removeRowAt(indices[i]);
		}
		if (descriptorTable.getRowCount() > 0) {
			descriptorTable.setRowSelectionInterval(0, 0);
			Rectangle rect = descriptorTable.getCellRect(0, 0, true);
			descriptorTable.scrollRectToVisible(rect);
		}
		else {
			selectedDescriptor = null;
			showDescriptorEditor();
		}
	}

	/**
	 * Stores the table and cache in the inherited descriptor and cache fields, which reset and
	 * build read later, and appends the section's entries to the program table. Selecting row 0
	 * loads the first program through onProgramSelected; an empty section shows the blank form
	 * directly.
	 */
	@Override
	public final void bind(Table table, ServiceTableCache cache) {
		descriptor = table;
		this.cache = cache;
		EntrySection section = (EntrySection) table;
		Vector entries = section.listEntries();
		for (int i = 0; i < entries.size(); i++) {
			TableEntry entry = (TableEntry) entries.get(i);
			programModel.addRow(entry);
		}
		if (programTable.getRowCount() > 0) {
			programTable.setRowSelectionInterval(0, 0);
		}
		else {
			showProgramDetails();
		}
	}

	@Override
	public final void reset() {
		if (cache != null) {
			EntrySection section = (EntrySection) descriptor;
			programModel.clearRows();
			Vector entries = section.listEntries();
			for (int i = 0; i < entries.size(); i++) {
				TableEntry entry = (TableEntry) entries.get(i);
				programModel.addRow(entry);
			}
			int row = -1;
			if (selectedProgram != null) {
				row = programModel.indexOfEntry(selectedProgram);
				selectedDescriptor = null;
				selectedProgram = null;
			}
			if (row == -1) {
				if (programTable.getRowCount() > 0) {
					row = 0;
				}
			}
			if (row == -1) {
				showProgramDetails();
				showDescriptorEditor();
			}
			else {
				programTable.setRowSelectionInterval(row, row);
			}
		}
	}

	@Override
	public final boolean isDataValid() {
		boolean result = true;
		if (!isDescriptorEditorValid()) {
			result = false;
		}
		if (!isDescriptorListValid()) {
			result = false;
		}
		return result;
	}

	@Override
	public final void build() {
		commitDescriptorEditor();
		saveProgramDetails();
		EntrySection section = (EntrySection) descriptor;
		for (int i = 0; i < programTable.getRowCount(); i++) {
			TableEntry entry = programModel.getEntry(i);
			section.addEntry(entry);
		}
	}
}

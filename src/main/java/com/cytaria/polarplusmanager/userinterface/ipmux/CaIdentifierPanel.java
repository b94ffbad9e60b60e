/*
 * Edits a list of 16-bit CA identifiers held by a ShortListDescriptor. The constructor copies the
 * descriptor's values into a one-column table model. The Add button opens a modal dialog that
 * parses a decimal or x-prefixed hex number and appends it, and Remove deletes the selected rows.
 * Cells are shown as uppercase hex and can be edited in place, with bad entries flagged through
 * the model's error flag. isInputValid finishes any open cell edit and reports that flag, and
 * commitValue writes every row back to the descriptor as a new Vector of Short.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.SortableTableModel;

import zenraro.tables.descriptor.ShortListDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public final class CaIdentifierPanel extends AbstractFieldPanel {

	/**
	 * Holds the identifiers as Short rows; the table, the add dialog and commitValue all read or
	 * change this one model.
	 */
	private IdentifierTableModel identifierModel;
	private JTable identifierTable;
	private JScrollPane tableScroll;

	private JPanel buttonPanel;
	private JButton addButton;
	private JButton removeButton;

	/**
	 * Read once by loadIdentifiers and replaced as a whole by commitValue.
	 */
	private ShortListDescriptor descriptor;

	public CaIdentifierPanel(final ShortListDescriptor descriptor,
			                 final byte               mode) {
		super(mode);

		// The components are built before initialize, which wires listeners and layout onto them;
		// loadIdentifiers needs the descriptor, and applyReadOnly comes last so it overrides the
		// editable state the model starts with.
		try {
            identifierModel = new IdentifierTableModel();
            identifierTable = new JTable(identifierModel);
            tableScroll = new JScrollPane(identifierTable);
            buttonPanel = new JPanel();
            addButton = new JButton();
            removeButton = new JButton();

			this.descriptor = descriptor;

			initialize();
			loadIdentifiers();
			applyReadOnly();
		}
		catch (Exception ex) {
			// Errors during setup are ignored
		}
	}

	private void initialize() {
		// Panel appearance
		setOpaque(false);

		// Buttons
		addButton.setText("Add");
		removeButton.setText("Remove");

		addButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				showAddDialog();
			}
		});

		removeButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				removeSelected();
			}
		});

		// Identifier table
		tableScroll.getViewport().setBackground(Color.white);
		tableScroll.setPreferredSize(new Dimension(100, 70));

		identifierTable.getTableHeader().setReorderingAllowed(false);
		// Column 0 is the model's only column.
		identifierModel.toggleSort(0);

		// Button panel
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(new GridBagLayout());

		addButton.setPreferredSize(new Dimension(80,20));
		removeButton.setPreferredSize(new Dimension(80,20));

		// Add sits in grid row 0 and Remove in row 1, so the two buttons stack vertically beside
		// the table.
		buttonPanel.add(addButton,
			new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.CENTER,
			                                       GridBagConstraints.NONE,
			                                       new Insets(0,2,0,2),0,0));

		buttonPanel.add(removeButton,
			new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.CENTER,
			                                       GridBagConstraints.NONE,
			                                       new Insets(0,2,0,2),0,0));

		// Main panel
		setLayout(new GridBagLayout());

		add(tableScroll,
			new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.NORTHWEST,
			                                       GridBagConstraints.BOTH,
			                                       new Insets(0,2,0,2),0,0));

		// A weight x of 0 keeps the button column at its preferred width, so the table in column
		// 0, with weight 1.0, takes all the extra horizontal space.
		add(buttonPanel,
			new GridBagConstraints(1,0,1,1,0.0,1.0,GridBagConstraints.NORTHWEST,
			                                       GridBagConstraints.BOTH,
			                                       new Insets(0,0,0,2),0,0));

	}

	private void applyReadOnly() {
		// Disable everything in read-only mode
		if (mode == 102) {
			// Besides the buttons being hidden, cells become non-editable, so the table cannot
			// change the list either.
			identifierModel.setEditable(false);
			addButton.setVisible(false);
			removeButton.setVisible(false);
		}
	}

	private void loadIdentifiers() {
		Vector values;
		Short  value;

		values = descriptor.getValues();

		// Each value is cast to Short and added in the descriptor's order; each add marks the sort
		// stale.
		for (Iterator iterator=values.iterator(); iterator.hasNext(); ) {
			value = (Short)iterator.next();

			identifierModel.addIdentifier(value);
		}
	}

	private void showAddDialog() {
		AddDialog addDialog;

		addDialog = new AddDialog();

		// The dialog is modal, so setVisible(true) blocks until onOk or onCancel hides it, and
		// only then is it disposed.
		addDialog.setVisible(true);
		addDialog.dispose();
	}

	private void removeSelected() {
		int[] selectedRows;

		selectedRows = identifierTable.getSelectedRows();

		// Remove in reverse order else the row numbers no longer match
		for (int i=selectedRows.length-1; i >= 0; i--) {
			// With rows 1 and 3 selected, row 3 is removed first, so index 1 still points at the
			// same entry.
			identifierModel.removeRowAt(selectedRows[i]);
		}
	}

	@Override
	public final boolean isInputValid() {
		// Only an open cell edit can hold unchecked text; values added through the dialog are
		// range-checked before they reach the model.
		if (identifierTable.isEditing()) {
			// The flag is cleared first so an error from an earlier edit does not fail this check;
			// stopCellEditing then passes the text to setValueAt, which sets the flag again on bad
			// input.
			identifierModel.clearError();

			identifierTable.getCellEditor().stopCellEditing();

			if (identifierModel.hasError())
				return false;
		}

		return true;
	}

	@Override
	public final void commitValue() {
		Vector vector;
		Short  value;

		vector = new Vector(0);

		// Rows are read by index up to the table's row count; an empty table writes an empty
		// Vector.
		for (int i=0; i < identifierTable.getRowCount(); i++) {
			value   = identifierModel.getIdentifier(i);

			vector.add(value);
		}

		descriptor.setValues(vector);
	}

	@Override
	public final void setEnabled(boolean enable) {
		// Only an editable panel follows the enabled state
		if (mode == 101) {
			// Any mode other than 101, including 102, leaves the state set by applyReadOnly
			// untouched.
			identifierModel.setEditable(enable);
			addButton.setEnabled(enable);
			removeButton.setEnabled(enable);
		}
	}

 	/**
 	 * Modal dialog owned by the application's main window; it appends to identifierModel only on a
 	 * valid OK and otherwise just hides.
 	 */
 	private class AddDialog extends JDialog {

		private ErrorLabel idLabel;
		private JTextField idField;

		private JPanel okCancelPanel;
		private JButton okButton;
		private JButton cancelButton;

		public AddDialog() {
			super(DeviceManager.getInstance().getMainWindow(),
			      "Add CA Identifier", true);

			idLabel = new ErrorLabel();
			idField = new JTextField();

			okCancelPanel = new JPanel();
			okButton = new JButton();
			cancelButton = new JButton();

			try {
				layoutDialog();
				pack();
				// Centres the dialog once pack has fixed its size: a 300-pixel-wide dialog on a
				// 1920-pixel screen gets x = (1920-300)/2 = 810.
				setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()-getSize().width)/2,
					        (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight()-getSize().height)/2);
			} catch (Exception ex) {
				// Errors during setup are ignored
			}
		}

		private void layoutDialog() {
			// Specify component sizes
			idLabel.setPreferredSize(new Dimension(80,20));
			idField.setPreferredSize(new Dimension(60,20));
			okButton.setPreferredSize(new Dimension(80,20));
			cancelButton.setPreferredSize(new Dimension(80,20));

			// Setup components
			idLabel.setText("CA Identifier");

			okButton.setText("Ok");
			cancelButton.setText("Cancel");

			// Initialize listeners
			okButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent event) {
					onOk();
				}
			});

			cancelButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent event) {
					onCancel();
				}
			});

			// OK/Cancel Panel
			okCancelPanel.setOpaque(false);
			okCancelPanel.setLayout(new GridBagLayout());

			okCancelPanel.add(okButton,
				new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.CENTER,
				                                        GridBagConstraints.BOTH,
				                                        new Insets(5,5,5,5),0,0));

			okCancelPanel.add(cancelButton,
				new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.CENTER,
				                                        GridBagConstraints.BOTH,
				                                        new Insets(5,0,5,5),0,0));

			// Main panel
			setContentPane(new PaintedPanel());

			((JPanel)getContentPane()).setLayout(new GridBagLayout());

			getContentPane().add(idLabel,
				new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,
				                                        GridBagConstraints.NONE,
				                                        new Insets(5,5,0,5),0,0));

			getContentPane().add(idField,
				new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,
				                                        GridBagConstraints.NONE,
				                                        new Insets(5,0,0,5),0,0));

			getContentPane().add(okCancelPanel,
				new GridBagConstraints(0,1,2,1,1.0,1.0,GridBagConstraints.CENTER,
				                                        GridBagConstraints.NONE,
				                                        new Insets(5,5,5,5),0,0));
		}

		/**
		 * Text containing x or X is read as hex after dropping its first two characters, so "0x1F"
		 * gives 31; other text is read as decimal. Only 0 to 65535 passes, and a parse failure or
		 * an out-of-range number marks the label as an error and returns false.
		 */
		private boolean isValidInput() {
			try {
			    int identifier = 0;

			        if((idField.getText().indexOf("x")==-1) &&(idField.getText().indexOf("X")==-1))	
					identifier = Integer.parseInt(idField.getText());
				   else
					identifier = Integer.parseInt(idField.getText().substring(2), 16);
								
				if (identifier >= 0 &&
					identifier <= 65535) {
					idLabel.setError(false);

					return true;
				}

				idLabel.setError(true);
			}
			catch (Exception exception) {
				idLabel.setError(true);
			}

			return false;
		}

		private void onOk() {
			if (isValidInput()) {
				try {
				int identifier = 0;	
				
				 // The text is parsed again the same way isValidInput has just accepted it.
				 if((idField.getText().indexOf("x")==-1) &&(idField.getText().indexOf("X")==-1))
					identifier = Integer.parseInt(idField.getText());
				  else
					identifier = Integer.parseInt(idField.getText().substring(2), 16);	
									
					// Values above 32767 wrap on the cast to short, e.g. 40000 is stored as
					// -25536; getCellValue masks with 0xFFFF, so it is still shown as 0x9C40.
					identifierModel.addIdentifier(new Short((short)identifier));
				}
				catch (Exception exception) {
					// Ignore
				}

				// The dialog closes only after valid input; otherwise it stays open with the label
				// marked.
				setVisible(false);
			}
		}

		private void onCancel() {
			setVisible(false);
		}
 	}

	/**
	 * Table model over Short rows with a single column. The column class is String, so the cell
	 * editor hands setValueAt a String, and hasError carries a failed edit back to isInputValid.
	 */
	private static final class IdentifierTableModel
		extends SortableTableModel {

		private String[] columnNames;
		private Class[]  columnClasses;
		private boolean  editable;
		private boolean  hasError;

		public IdentifierTableModel() {
			columnNames    = new String[] {"CA Identifier"};
			columnClasses  = new Class[]  {String.class};
			editable       = true;
			hasError       = false;
			super.columnNames = columnNames;
			super.columnClasses = columnClasses;
		}

		@Override
		protected final Object getCellValue(int rowIndex, int columnIndex) {
			int identifier;

			// The mask turns a negative short back into its unsigned value: -1 becomes 65535 and
			// is shown as 0xFFFF.
			identifier = ((Short)rows.get(rowIndex)).intValue() & 0xFFFF;			
			return ("0x"+Integer.toHexString(identifier&0xFFFF).toUpperCase());
		}

		public final Short getIdentifier(int rowIndex) {
			return ((Short)super.getRow(rowIndex));
		}

		public final void addIdentifier(Short identifier) {
			rows.add(identifier);
			// Marks the current order stale and notifies the table so the new row appears.
			invalidateSort();
			this.fireTableDataChanged();
		}

		public final void setEditable(boolean editable) {
			this.editable = editable;
		}

		@Override
		public final boolean isCellEditable(int rowIndex, int columnIndex) {
			return editable;
		}

		@Override
		public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			switch(columnIndex) {
			case 0:
				try {
					int identifier = 0;

					// Accepts the same decimal or x-prefixed hex forms as the add dialog. A parse
					// failure or a value outside 0 to 65535 lands in the catch, which shows an
					// error dialog and sets hasError while leaving the row unchanged.
					if((((String)aValue).indexOf("x")==-1) &&(((String)aValue).indexOf("X")==-1))
						identifier = Integer.parseInt(((String)aValue));
					else
						identifier = Integer.parseInt(((String)aValue).substring(2),16);

					if (identifier < 0 ||
						identifier > 65535) {
						throw (new Exception());
					}
					this.rows.set(rowIndex, new Short((short)identifier));
				}
				catch (Exception exception) {
					JOptionPane.showOptionDialog(null,
							"The value entered for the CA identifier is not valid.",
		       				"Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
		    		   		null, UiConstants.okOptions, UiConstants.okOptions[0]);
		    		   	hasError = true;
				}
			}
		}

		public final boolean hasError() {
			return hasError;
		}

		public final void clearError() {
			hasError = false;
		}
	}
}

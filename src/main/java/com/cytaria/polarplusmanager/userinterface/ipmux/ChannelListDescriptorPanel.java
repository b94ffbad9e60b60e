package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.application.user.SortableTableModel;
import zenraro.application.user.UserApplication;
import zenraro.tables.descriptor.ChannelListDescriptor;
import zenraro.tables.descriptor.ValuePair;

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
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Panel to edit a service list made of service Id, visible flag and
 * Logical Channel Number entries.
 */
public final class ChannelListDescriptorPanel
		extends AbstractFieldPanel
{
	/**
	 * Table model to control the contents of the table.
	 */
	private ServiceTableModel tableModel;
	private JTable table;
	private JScrollPane scrollPane;
	private JPanel buttonPanel;
	private JButton addButton;
	private JButton removeButton;
	
	/**
	 * Descriptor to access the service list.
	 */
	private ChannelListDescriptor descriptor;
	
	/**
	 * Creates the panel.
	 * 
	 * @param descriptor Descriptor to access the service list.
	 * @param mode Display mode.
	 */
	public ChannelListDescriptorPanel(ChannelListDescriptor descriptor, byte mode)
	{
		// Call the constructor of the parent class.
		super(mode);
		// The order matters: initComponents creates the model that populateTable fills, and
		// updateControls must run last because it changes buttons that only exist after
		// initComponents.
		try
		{
			// Save the descriptor.
			this.descriptor = descriptor;
			
			// Create the user interface.
			initComponents();
			
			// Populate the table.
			populateTable();
			
			// Update the controls.
			updateControls();
		}
		catch (Exception exception)
		{
		}
	}

	/**
	 * Table model holding the service entries.
	 */
	private final class ServiceTableModel
			extends SortableTableModel
	{
		/**
		 * Column names.
		 */
		private String[] columnNames =
			{"Service Id", "Visible", "LCN"};
		
		/**
		 * Column classes.
		 */
		private Class[] columnClasses =
			{String.class, Boolean.class, Short.class};
		
		/**
		 * Indicates whether the cells in the table can be edited.
		 */
		private boolean editable = true;
		
		/**
		 * Indicates whether an invalid value has been entered.
		 */
		private boolean hasError = false;
		
		{
			// Pass the column definitions to the parent model.
			super.columnNames = columnNames;
			// Field initializers run in textual order before this block, so both arrays are
			// already set here; moving the block above them would pass null arrays.
			super.columnClasses = columnClasses;
		}
		
		/**
		 * Returns the value at the specified row and column.
		 * 
		 * @param row Row index.
		 * @param column Column index.
		 */
		@Override
		protected final Object getCellValue(int row, int column)
		{
			// A column outside 0 to 2 returns null.
			Object value = null;
			ValuePair entry;
			
			// Retrieve the value pair at the requested row.
			entry = (ValuePair) rows.get(row);
			
			// Determine what value to return depending on the column 
			// requested.
			switch (column)
			{
				case 0:		// Service Id
					// The service Id is held in a signed short, so masking with 0xFFFF shows it as
					// unsigned 0 to 65535; a stored -1 shows as 65535.
					value = Integer.toString(entry.getFirstValue() & 0xFFFF);
					break;
				
				case 1:		// Visible
					value = new Boolean(entry.isFlag());
					break;
				
				case 2:		// Logical Channel Number
					value = new Short(entry.getSecondValue());
					break;
			}
			
			return value;
		}
		
		/**
		 * Returns the entry at the specified row.
		 * 
		 * @param row Row index.
		 * @return The requested value pair.
		 */
		public final ValuePair getEntry(int row)
		{
			return (ValuePair) getRow(row);
		}
		
		/**
		 * Add a value pair to the table.
		 * 
		 * @param entry Value pair to add.
		 */
		public final void addEntry(ValuePair entry)
		{
			// Add the entry to the table and update the table.
			rows.add(entry);
			// The new row is appended at the end, so the sort is invalidated before listeners are
			// told to redraw.
			invalidateSort();
			fireTableDataChanged();
		}
		
		/**
		 * Set the editable status of the cells in the table.
		 * 
		 * @param editable true if the cells in the table can be edited, 
		 * false otherwise.
		 */
		public final void setEditable(boolean editable)
		{
			this.editable = editable;
		}
		
		/**
		 * Indicate whether the cell at the specified row and column can 
		 * be edited.
		 * 
		 * @param row Row index.
		 * @param column Column index.
		 */
		@Override
		public final boolean isCellEditable(int row, int column)
		{
			// All cells share the same editable status.
			return editable;
		}
		
		/**
		 * Set the value for the specified cell.
		 * 
		 * @param value New value.
		 * @param row Row index.
		 * @param column Column index.
		 */
		@Override
		public final void setValueAt(Object value, int row, int column)
		{
			ValuePair entry;
			
			// Retrieve the entry corresponding to the specified row.
			entry = (ValuePair) getRow(row);
			
			// Determine in which column the value must be set.
			switch (column)
			{
				case 0:		// Service Id
					try
					{
						int intValue;
						
						// Any 'x' or 'X' anywhere marks the text as hexadecimal, and the first two
						// characters are dropped as the prefix: "0x1F" gives 31, while "1x" leaves
						// an empty string and fails to parse.
						if ((((String) value).indexOf("x") == -1) && 
							(((String) value).indexOf("X") == -1))
						{
							// Convert value to integer.
							intValue = Integer.parseInt((String) value);
						}
						else
						{
							// Convert value to hexadecimal integer.
							intValue = Integer.parseInt(
								((String) value).substring(2), 16);
						}
						
						// Validate value.
						if ((intValue < 0) || (intValue > 65535))
						{
							// Out-of-range and unparsable input both end in the catch below; the
							// entry keeps its old value and only the error flag records the
							// failure, with no message shown.
							throw new Exception();
						}
						
						// Set new value.
						entry.setFirstValue((short) intValue);
					}
					catch (Exception exception)
					{
						// Set error condition.
						hasError = true;
					}
					break;
					
				case 1:		// Visible
					entry.setFlag(((Boolean) value).booleanValue());
					break;
					
				case 2:		// Logical Channel Number
					try
					{
						short shortValue;
						
						// Validate value.
						shortValue = ((Short) value).shortValue();
						// The Logical Channel Number is limited to 0 to 999; a rejected value
						// leaves the entry unchanged and sets the error flag.
						if ((shortValue < 0) || (shortValue > 999))
							throw new Exception();
						
						entry.setSecondValue(shortValue);
					}
					catch (Exception exception)
					{
						// Show error message.
						JOptionPane.showOptionDialog(null, 
							"The value entered for the Logical Channel Number " + 
							"must be a number between 0 and 999.", 
							"Error", JOptionPane.DEFAULT_OPTION, 
							JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, 
							UiConstants.okOptions[0]);
						
						// Set error condition.
						hasError = true;
					}
					break;
			}
		}
		
		/**
		 * Returns true if an error has been detected, otherwise 
		 * returns false.
		 */
		public final boolean hasError()
		{
			return hasError;
		}
		
		/**
		 * Clear the input error flag.
		 */
		public final void clearError()
		{
			hasError = false;
		}
	}

	/**
	 * Create and initialize the controls.
	 */
	private void initComponents()
	{
		// Create the table model to store the data.
		tableModel = new ServiceTableModel();
		
		// Create the table.
		table = new JTable(tableModel);
		
		// Create the scroll pane.
		scrollPane = new JScrollPane(table);
		scrollPane.getViewport().setBackground(Color.white);
		scrollPane.setPreferredSize(new Dimension(100, 70));
		
		// Disable table column reordering.
		table.getTableHeader().setReorderingAllowed(false);
		
		// Sort the table by service Id.
		tableModel.toggleSort(0);
		
		// Create the add button.
		addButton = new JButton("Add");
		addButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent event)
			{
				// Insert a new value pair to the table.
				addService();
			}
		});
		
		// Create the remove button.
		removeButton = new JButton("Remove");
		removeButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent event)
			{
				// Remove selected rows.
				removeSelected();
			}
		});
		
		// Create the button panel.
		buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setOpaque(false);
		addButton.setPreferredSize(new Dimension(80, 20));
		removeButton.setPreferredSize(new Dimension(80, 20));
		buttonPanel.add(addButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
			new Insets(0, 2, 0, 2), 0, 0));
		buttonPanel.add(removeButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
			new Insets(0, 2, 0, 2), 0, 0));
		
		// Add the controls to the panel.
		setLayout(new GridBagLayout());
		setOpaque(false);
		// The table takes all extra vertical space, while the button row below has zero vertical
		// weight and keeps its height.
		add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
			new Insets(0, 2, 0, 2), 0, 0));
		add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
			new Insets(0, 0, 0, 2), 0, 0));
	}
	
	/**
	 * Update the controls in the panel according to the current display mode.
	 */
	private void updateControls()
	{
		// Determine what controls to update according to the current mode.
		switch (mode)
		{
			// Any other mode keeps the defaults: cells editable and both buttons visible.
			case 102:		// Read-only mode
				tableModel.setEditable(false);
				addButton.setVisible(false);
				removeButton.setVisible(false);
				break;
		}
	}
	
	/**
	 * Populate the table.
	 */
	private void populateTable()
	{
		Vector entries;
		ListIterator iterator;
		
		// Retrieve the entries to show in the table.
		entries = descriptor.getEntries();
		
		// Add the entry to the table.
		iterator = entries.listIterator();
		while (iterator.hasNext())
		{
			tableModel.addEntry((ValuePair) iterator.next());
		}
	}
	
	/**
	 * Dialog to enter a new service entry.
	 */
	private final class ServiceDialog
			extends JDialog
	{
		private ErrorLabel serviceIdLabel = new ErrorLabel();
		private JTextField serviceIdField = new JTextField();
		private ErrorLabel visibleLabel = new ErrorLabel();
		private JCheckBox visibleCheck = new JCheckBox();
		private ErrorLabel lcnLabel = new ErrorLabel();
		private JTextField lcnField = new JTextField();
		private JPanel buttonPanel = new JPanel();
		private JButton okButton = new JButton();
		private JButton cancelButton = new JButton();
		
		private ValuePair entry;
		
		private ServiceDialog()
		{
			// The dialog is modal, so setVisible(true) in addService blocks until the dialog is
			// hidden.
			super(UserApplication.getInstance().getMainWindow(), 
				"Service Channel Number", true);
			try
			{
				// Clear the entry.
				entry = null;
				
				// Create the controls in the dialog.
				buildControls();
				
				// Load the entry.
				loadEntry();
				
				// Size the dialog and center it on the screen.
				pack();
				// The cast applies to the width difference and the division is integer: on a 1280
				// pixel wide screen a 300 pixel dialog gets x = 490.
				setLocation((int) (Toolkit.getDefaultToolkit().
					getScreenSize().getWidth() - getSize().width) / 2, 
					(int) (Toolkit.getDefaultToolkit().
					getScreenSize().getHeight() - getSize().height) / 2);
			}
			catch (Exception exception)
			{
			}
		}
		
		/**
		 * Create and initialize the controls.
		 */
		private void buildControls()
		{
			// Initialize the service Id controls.
			serviceIdLabel.setText("Service Id");
			serviceIdLabel.setPreferredSize(new Dimension(65, 20));
			serviceIdField.setPreferredSize(new Dimension(80, 20));
			
			// Initialize the visible controls.
			visibleLabel.setText("Visible");
			visibleLabel.setPreferredSize(new Dimension(40, 20));
			visibleCheck.setOpaque(false);
			
			// Initialize the Logical Channel Number controls.
			lcnLabel.setText("Logical Channel Number");
			lcnLabel.setPreferredSize(new Dimension(140, 20));
			lcnField.setPreferredSize(new Dimension(80, 20));
			
			// Create the 'Ok' and the 'Cancel' buttons.
			okButton.setText("Ok");
			okButton.setPreferredSize(new Dimension(80, 20));
			cancelButton.setText("Cancel");
			cancelButton.setPreferredSize(new Dimension(80, 20));
			okButton.addActionListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent event)
				{
					acceptEntry();
				}
			});
			cancelButton.addActionListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent event)
				{
					cancelEdit();
				}
			});
			
			// Create the button panel.
			buttonPanel.setOpaque(false);
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
				new Insets(5, 5, 5, 5), 0, 0));
			buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, 
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
				new Insets(5, 0, 5, 5), 0, 0));
			
			// Add the controls to the panel.
			PaintedPanel contentPane = new PaintedPanel(new GridBagLayout());
			setContentPane(contentPane);
			contentPane.add(serviceIdLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
				new Insets(5, 5, 0, 0), 0, 0));
			contentPane.add(serviceIdField, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
				new Insets(5, 5, 0, 5), 0, 0));
			contentPane.add(visibleLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
				new Insets(5, 5, 0, 0), 0, 0));
			contentPane.add(visibleCheck, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
				new Insets(5, 0, 0, 5), 0, 0));
			contentPane.add(lcnLabel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
				new Insets(5, 5, 0, 0), 0, 0));
			contentPane.add(lcnField, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
				new Insets(5, 5, 0, 5), 0, 0));
			contentPane.add(buttonPanel, new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0, 
				GridBagConstraints.CENTER, GridBagConstraints.NONE, 
				new Insets(5, 5, 5, 5), 0, 0));
		}
		
		/**
		 * Load the entry.
		 */
		private void loadEntry()
		{
			if (entry != null)
			{
				// Load Service Id field.
				serviceIdField.setText(Integer.toString(entry.getFirstValue() & 0xFFFF));
				
				// Load visible field.
				if (entry.isFlag()) visibleCheck.setSelected(true);
				
				// Load Logical Channel Number field.
				lcnField.setText(Short.toString(entry.getSecondValue()));
			}
		}
		
		/**
		 * Validate the inputs on the dialog.
		 * 
		 * @return true if the fields contain valid values, otherwise returns false.
		 */
		private boolean validateInput()
		{
			// Both fields are checked independently, so both labels can be marked at once; only
			// the Logical Channel Number failure also shows a message.
			boolean inputValid = true;
			
			try
			{
				int intValue;
				
				// Validate Service Id.
				if ((serviceIdField.getText().indexOf("x") == -1) && 
					(serviceIdField.getText().indexOf("X") == -1))
				{
					// Convert value to integer.
					intValue = Integer.parseInt(serviceIdField.getText());
				}
				else
				{
					// Convert value to hexadecimal integer.
					intValue = Integer.parseInt(serviceIdField.getText().substring(2), 16);
				}
				if ((intValue < 0) || (intValue > 65535))
				{
					throw new Exception();
				}
				
				// Disable error condition.
				serviceIdLabel.setError(false);
			}
			catch (Exception exception)
			{
				// Indicate that the value entered is invalid.
				serviceIdLabel.setError(true);
				inputValid = false;
			}
			
			try
			{
				short shortValue;
				
				// Validate Logical Channel Number.
				shortValue = Short.parseShort(lcnField.getText());
				if ((shortValue < 0) || (shortValue > 999))
					throw new Exception();
				
				// Disable error condition.
				lcnLabel.setError(false);
			}
			catch (Exception exception)
			{
				// Mark the field as invalid and show error message.
				lcnLabel.setError(true);
				inputValid = false;
				JOptionPane.showOptionDialog(null, 
					"The value entered for the Logical Channel Number " + 
					"must be a number between 0 and 999.", 
					"Error", JOptionPane.DEFAULT_OPTION, 
					JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, 
					UiConstants.okOptions[0]);
			}
			
			return inputValid;
		}
		
		/**
		 * Accept the entered value.
		 */
		private void acceptEntry()
		{
			// Validate the inputs on the dialog.
			if (validateInput())
			{
				// Retrieve value from the dialog and set dialog as invisible.
				try
				{
					short serviceId, lcn;
					boolean visible;
					
					// Retrieve value.
					if ((serviceIdField.getText().indexOf("x") == -1) && 
						(serviceIdField.getText().indexOf("X") == -1))
					{
						// The text is parsed again after validation, so the same hex rule applies;
						// 0xFFFF is stored as -1.
						serviceId = (short) Integer.parseInt(serviceIdField.getText());
					}
					else
					{
						serviceId = (short) Integer.parseInt(serviceIdField.getText().substring(2), 16);
					}
					
					visible = visibleCheck.isSelected();
					lcn = Short.parseShort(lcnField.getText());
					
					// Set value in entry.
					if (entry == null) entry = new ValuePair();
					entry.setFirstValue(serviceId);
					entry.setFlag(visible);
					entry.setSecondValue(lcn);
				}
				catch (Exception exception)
				{
				}
				
				// Set dialog as not visible.
				setVisible(false);
			}
		}
		
		/**
		 * Cancel the edition of information.
		 */
		private void cancelEdit()
		{
			// Clear the entry contents.
			entry = null;
			
			// Hide the dialog.
			setVisible(false);
		}
		
		/**
		 * Retrieve the value pair built in this dialog.
		 * 
		 * @return The value pair built in this dialog.
		 */
		public final ValuePair getEntry()
		{
			// Null unless Ok was pressed with valid input.
			return entry;
		}
	}
	
	/**
	 * Insert a new value pair to the table.
	 */
	private void addService()
	{
		ValuePair entry;
		ServiceDialog dialog;
		
		// Show edit dialog.
		(dialog = new ServiceDialog()).setVisible(true);
		dialog.dispose();
		
		// Add the entry to the table.
		if ((entry = dialog.getEntry()) != null)
		{
			// Nothing is added when the dialog was cancelled or closed.
			tableModel.addEntry(entry);
		}
	}
	
	/**
	 * Remove the selected rows in the table.
	 */
	private void removeSelected()
	{
		// JTable returns the selected indices in ascending order.
		int[] rows = table.getSelectedRows();
		
		// Eliminate all selected rows from the table.
		for (int i = rows.length - 1; i >= 0; i--)
		{
			tableModel.removeRowAt(rows[i]);
		}
	}
	
	/**
	 * Validate input in this field.
	 * 
	 * @return true if valid input has been entered in this field, otherwise false.
	 */
	@Override
	public final boolean isInputValid()
	{
		// Only an edit still in progress is checked. The error flag is cleared first, so the
		// result reflects only the commit made here.
		boolean isInputValid = true;
		boolean hasError = false;
		
		// Clear the error flag.
		tableModel.clearError();
		
		// If the user is editing a cell in the table, commit the values.
		if (table.isEditing())
		{
			// Complete the edition in the current table cell.
			hasError = ((table.getCellEditor().stopCellEditing()) ? false : true);
			
			// If an error has occurred reject the values.
			if (hasError || tableModel.hasError())
			{
				isInputValid = false;
			}
		}
		
		return isInputValid;
	}
	
	/**
	 * Commit the updated value to the descriptor.
	 */
	@Override
	public final void commitValue()
	{
		Vector entries;
		
		// Create a vector with the entries in the table.
		entries = new Vector(0);
		// Entries are collected in the table's current row order, so the descriptor receives them
		// in the displayed order.
		for (int i=0; i<table.getRowCount(); i++)
		{
			entries.add(tableModel.getEntry(i));
		}
		
		// Send the updated values to the descriptor.
		descriptor.setEntries(entries);
	}
	
	/**
	 * Enable/disable all controls on this panel.
	 * 
	 * @param enabled true if the controls on the panel must be enabled; 
	 * false if the controls on the panel must be disabled.
	 */
	@Override
	public final void setEnabled(boolean enabled)
	{
		// Only mode 101 reacts. In read-only mode the cells stay non-editable and the buttons stay
		// hidden whatever is requested.
		switch (mode)
		{
			case 101:		// Editable mode
				tableModel.setEditable(enabled);
				addButton.setEnabled(enabled);
				removeButton.setEnabled(enabled);
				break;
		}
	}
}

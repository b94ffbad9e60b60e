/*
 * Shows the multilingual service-name entries of an EntryDescriptor as a sortable three-column
 * table (language code, service name, provider name) and writes edits back to it. loadEntries
 * copies each entry into the inner table model. Rows then change through cell edits checked in
 * setValueAt, the modal Add dialog, or removal of the selected rows. isInputValid ends any open
 * cell edit and reports whether it was accepted. commitValue then rebuilds the descriptor from the
 * rows, keeping an entry's stored charsets only where its text is unchanged. Mode 102 makes the
 * panel read-only; setEnabled acts only in mode 101.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.SortableTableModel;
import zenraro.tables.descriptor.EncodedStringEntry;
import zenraro.tables.descriptor.EntryDescriptor;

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
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public final class ServiceNamePanel extends AbstractFieldPanel {

	/**
	 * Table model holding one row per language: language code, service name and provider name.
	 */
	private final static class ServiceNameTableModel extends SortableTableModel {
		/**
		 * Assigned to the superclass fields in the constructor, which is how SortableTableModel
		 * receives the headers and column types.
		 */
		private String[] columnNames = { "Language code", "Service name", "Provider name" };

		private Class[] columnClasses = { String.class, String.class, String.class };

		/**
		 * One flag covers every cell; it is cleared in read-only mode and follows setEnabled in
		 * mode 101.
		 */
		private boolean editable = true;

		/**
		 * Set when setValueAt rejects an edited value; isInputValid clears it before ending an
		 * edit and reads it afterwards.
		 */
		private boolean dirty = false;

		public ServiceNameTableModel() {
			super.columnNames = this.columnNames;
			super.columnClasses = this.columnClasses;
		}

		@Override
		protected final Object getCellValue(int row, int col) {
			// Each row is a LinkedList of exactly three Strings in column order, as built by
			// addRow.
			LinkedList rowEntry = (LinkedList) rows.get(row);

			switch (col) {
			case 0:
				return (String) rowEntry.get(0);
			case 1:
				return (String) rowEntry.get(1);
			case 2:
				return (String) rowEntry.get(2);
			}

			return null;
		}

		public final LinkedList getRowList(int row) {
			return (LinkedList) super.getRow(row);
		}

		public final void addRow(String languageCode, String serviceName, String providerName) {
			LinkedList rowEntry = new LinkedList();

			rowEntry.add(languageCode);
			rowEntry.add(serviceName);
			rowEntry.add(providerName);

			rows.add(rowEntry);

			// Marks the sort stale so the new row, appended at the end of rows, gets placed by the
			// next sort before listeners redraw.
			invalidateSort();
			fireTableDataChanged();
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
			LinkedList row = getRowList(rowIndex);

			switch (columnIndex) {
			case 0:
				// Only an exact length of 3 is accepted: "eng" replaces the old code, while "en"
				// or "engl" leaves the old value in the row and raises the error dialog.
				if (((String) aValue).length() == 3) {
					// Remove and then insert at the same index, so the row keeps its three-slot
					// order.
					row.remove(0);
					row.add(0, aValue);
				} else {
					JOptionPane.showOptionDialog(null,
							"The value entered for the Language code is not valid.", "Error",
							JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
							UiConstants.okOptions, UiConstants.okOptions[0]);

					// The row is left unchanged; the flag lets isInputValid report the failed edit
					// even though stopCellEditing itself succeeded.
					dirty = true;
				}
				break;
			case 1:
				// Service and provider names only need to be non-empty; whitespace-only text is
				// accepted.
				if (((String) aValue).length() != 0) {
					row.remove(1);
					row.add(1, aValue);
				} else {
					JOptionPane.showOptionDialog(null,
							"The value entered for the Service name is not valid.", "Error",
							JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
							UiConstants.okOptions, UiConstants.okOptions[0]);

					dirty = true;
				}
				break;
			case 2:
				if (((String) aValue).length() != 0) {
					row.remove(2);
					row.add(2, aValue);
				} else {
					JOptionPane.showOptionDialog(null,
							"The value entered for the Provider name is not valid.", "Error",
							JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
							UiConstants.okOptions, UiConstants.okOptions[0]);

					dirty = true;
				}
				break;
			}
		}

		public final boolean isDirty() {
			return dirty;
		}

		public final void clearDirty() {
			dirty = false;
		}
	}

	private ServiceNameTableModel model = new ServiceNameTableModel();

	private JTable table = new JTable(model);

	private JScrollPane scrollPane = new JScrollPane(table);

	private JPanel buttonPanel = new JPanel();

	private JButton addButton = new JButton();

	private JButton removeButton = new JButton();

	private EntryDescriptor descriptor;

	public ServiceNamePanel(EntryDescriptor descriptor, byte mode) {
		// The descriptor must be stored before loadEntries reads it, and buildLayout must run
		// before updateVisibility hides the button panel.
		super(mode);

		try {
			this.descriptor = descriptor;
			buildLayout();
			loadEntries();
			updateVisibility();
		} catch (Exception ex) {
		}
	}

	private void buildLayout() {
		setOpaque(false);

		addButton.setPreferredSize(new Dimension(80, 20));
		removeButton.setPreferredSize(new Dimension(80, 20));

		addButton.setText("Add");
		removeButton.setText("Remove");

		addButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				showAddDialog();
			}
		});

		removeButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				removeSelected();
			}
		});

		// Table
		scrollPane.getViewport().setBackground(Color.white);
		// The table column gets all extra width (weightx 1.0), while the button column (weightx
		// 0.0) stays at the buttons' preferred size.
		scrollPane.setPreferredSize(new Dimension(100, 70));
		table.getTableHeader().setReorderingAllowed(false);
		// Asks the model to sort on the language-code column, so loaded rows appear ordered by
		// code.
		model.toggleSort(0);

		// Button panel
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(new GridBagLayout());
		buttonPanel.add(addButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
		buttonPanel.add(removeButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));

		// Main panel
		setLayout(new GridBagLayout());

		add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
		add(buttonPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 2), 0, 0));
	}

	private void updateVisibility() {
		// Mode 102 is read-only: cells can't be edited and the Add and Remove buttons are hidden.
		if (super.mode == 102) {
			model.setEditable(false);
			buttonPanel.setVisible(false);
		}
	}

	private void loadEntries() {
		Vector entries;
		EncodedStringEntry entry;

		// Each entry becomes one row; the provider name is taken from getProviderName.
		entries = descriptor.getEntries();
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			entry = (EncodedStringEntry) iterator.next();

			String languageCode = entry.getLanguageCode();
			String serviceName = entry.getServiceName();
			String providerName = entry.getProviderName();

			model.addRow(languageCode, serviceName, providerName);
		}
	}

	private void showAddDialog() {
		// Modal, so setVisible(true) below blocks until onOk or onCancel hides the dialog, after
		// which it is disposed.
		JDialog dialog = new JDialog(DeviceManager.getInstance().getMainWindow(),
				"Add Multilingual Service Name", true) {
			private ErrorLabel languageLabel = new ErrorLabel();

			private JTextField languageInput = new JTextField();

			private ErrorLabel serviceLabel = new ErrorLabel();

			private JTextField serviceInput = new JTextField();

			private ErrorLabel providerLabel = new ErrorLabel();

			private JTextField providerInput = new JTextField();

			private JPanel dialogButtonPanel = new JPanel();

			private JButton okButton = new JButton();

			private JButton cancelButton = new JButton();

			{
				try {
					layoutComponents();

					// pack must run first so getSize returns the real dialog size used for
					// centring.
					pack();

					// Centres on the screen: a 1920-pixel-wide screen and a 400-pixel-wide dialog
					// give cx = (1920 - 400) / 2 = 760.
					int cx = (int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - this
							.getSize().width) / 2;
					int cy = (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - this
							.getSize().height) / 2;

					setLocation(cx, cy);
				} catch (Exception ex) {
				}
			}

			private void layoutComponents() {
				languageLabel.setPreferredSize(new Dimension(120, 20));
				languageInput.setPreferredSize(new Dimension(80, 20));

				serviceLabel.setPreferredSize(new Dimension(120, 20));
				serviceInput.setPreferredSize(new Dimension(200, 20));

				providerLabel.setPreferredSize(new Dimension(120, 20));
				providerInput.setPreferredSize(new Dimension(200, 20));

				okButton.setPreferredSize(new Dimension(80, 20));
				cancelButton.setPreferredSize(new Dimension(80, 20));

				languageLabel.setText("Language code");
				serviceLabel.setText("Service name");
				providerLabel.setText("Provider name");

				okButton.setText("Ok");
				cancelButton.setText("Cancel");

				okButton.addActionListener(new ActionListener() {
					public final void actionPerformed(ActionEvent e) {
						onOk();
					}
				});

				cancelButton.addActionListener(new ActionListener() {
					public final void actionPerformed(ActionEvent e) {
						onCancel();
					}
				});

				dialogButtonPanel.setOpaque(false);
				dialogButtonPanel.setLayout(new GridBagLayout());
				dialogButtonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5,
								5, 5), 0, 0));
				dialogButtonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0,
								5, 5), 0, 0));

				setContentPane(new PaintedPanel());

				JPanel mainPanel = (JPanel) getContentPane();

				mainPanel.setLayout(new GridBagLayout());

				mainPanel.add(languageLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5),
						0, 0));
				mainPanel.add(languageInput, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5),
						0, 0));

				mainPanel.add(serviceLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5),
						0, 0));
				mainPanel.add(serviceInput, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5),
						0, 0));

				mainPanel.add(providerLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5),
						0, 0));
				mainPanel.add(providerInput, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5),
						0, 0));

				mainPanel.add(dialogButtonPanel, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5),
						0, 0));
			}

			private boolean validateInput() {
				boolean valid = true;

				// Every field is checked without stopping at the first failure, so each invalid
				// field is flagged and each fixed one is cleared in one pass.
				if (languageInput.getText().length() != 3) {
					languageLabel.setError(true);
					valid = false;
				} else
					languageLabel.setError(false);

				if (serviceInput.getText().equals("")) {
					serviceLabel.setError(true);
					valid = false;
				} else
					serviceLabel.setError(false);

				if (providerInput.getText().equals("")) {
					providerLabel.setError(true);
					valid = false;
				} else
					providerLabel.setError(false);

				return valid;
			}

			private void onOk() {
				if (validateInput()) {
					// Rows are added without checking for duplicates, so two rows may share a
					// language code.
					model.addRow(languageInput.getText(), serviceInput.getText(), providerInput
							.getText());
					setVisible(false);
				}
			}

			private void onCancel() {
				setVisible(false);
			}
		};

		dialog.setVisible(true);
		dialog.dispose();
	}

	private void removeSelected() {
		int[] selectedRows;

		selectedRows = table.getSelectedRows();
		// getSelectedRows returns ascending indices, so removal runs from the last one. For
		// selection {1, 3}, removing 1 first would shift old row 3 to index 2.
		for (int i = selectedRows.length - 1; i >= 0; i--)
			model.removeRowAt(selectedRows[i]);
	}

	@Override
	public final boolean isInputValid() {
		boolean valid = true;
		boolean stopCellEditing;

		if (table.isEditing()) {
			// Cleared first so a rejection left over from an earlier edit doesn't fail this check.
			model.clearDirty();

			// Stopping the editor makes JTable pass the edited value to setValueAt, which sets
			// dirty if it rejects it; either failure makes the input invalid.
			stopCellEditing = table.getCellEditor().stopCellEditing();

			valid = stopCellEditing && !model.isDirty();
		}

		return valid;
	}

	@Override
	public final void commitValue() {
		EncodedStringEntry existingEntry;
		// The old entries are copied before clear so their stored charsets can still be looked up
		// while the rows are written back.
		EntryDescriptor oldDescriptor = descriptor.clone();

		descriptor.clear();
		for (int i = 0; i < table.getRowCount(); i++) {
			LinkedList row = model.getRowList(i);

			String languageCode = (String) row.get(0);
			String serviceName = (String) row.get(1);
			String providerName = (String) row.get(2);

			String charset1;
			String charset2;

			if ((existingEntry = oldDescriptor.findEntry(languageCode)) != null) {
				// A changed service name is stored as UTF-8, while an unchanged one keeps its
				// existing charset. For example, "eng" with only its provider renamed keeps its
				// service charset and gets UTF-8 for the provider.
				if (existingEntry.getServiceName().compareTo(serviceName) != 0)
					charset1 = "UTF-8";
				else
					charset1 = existingEntry.getCharset();

				if (existingEntry.getProviderName().compareTo(providerName) != 0)
					charset2 = "UTF-8";
				else
					charset2 = existingEntry.getProviderCharset();
			} else {
				// A language code with no old entry gets UTF-8 for both names.
				charset1 = "UTF-8";
				charset2 = "UTF-8";
			}

			descriptor.addEntry(languageCode, serviceName, charset1, providerName, charset2);
		}
	}

	@Override
	public final void setEnabled(boolean enabled) {
		// Only mode 101 reacts to enabling; in other modes, including read-only 102, this override
		// changes nothing.
		if (super.mode == 101) {
			addButton.setEnabled(enabled);
			removeButton.setEnabled(enabled);

			model.setEditable(enabled);
		}
	}
}

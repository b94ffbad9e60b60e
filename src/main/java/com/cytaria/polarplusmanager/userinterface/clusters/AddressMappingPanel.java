package com.cytaria.polarplusmanager.userinterface.clusters;

import zenraro.application.user.SortableTableModel;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.EncoderDevice;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Panel for configuring the remapped addresses of a set of {@link AbstractDevice}s.
 */
public final class AddressMappingPanel extends PaintedPanel {
	/**
	 * Table model
	 */
	private MappingTableModel tableModel;

	/**
	 * UI component
	 */
	private JTable table;
	/**
	 * UI container
	 */
	private JScrollPane scrollPane;

	/**
	 * dialog mode
	 */
	private int mode;

	/**
	 * Constructor.
	 * @param dialogMode open mode (102 opens the panel read-only)
	 */
	public AddressMappingPanel(final int dialogMode) {
		// The mode has to be set before buildUi(), which reads it to decide whether the remapped
		// column can be edited.
		this.mode = dialogMode;
		try {
			buildUi();
		} catch (Exception e) {
		}
	}

	/**
	 * GUI initialisation.
	 */
	private void buildUi() {
		tableModel = new MappingTableModel();
		tableModel.toggleSort(0); // sort on service name
		// Only mode 102 makes the remapped address column read-only; any other value leaves it
		// editable.
		tableModel.setEditable(mode != 102);
		table = new JTable(tableModel);
		table.getTableHeader().setReorderingAllowed(false);
		scrollPane = new JScrollPane(table);
		scrollPane.getViewport().setBackground(Color.white);
		scrollPane.setPreferredSize(new Dimension(500, 200));

		this.setLayout(new GridBagLayout());
		this.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Sets the {@link AbstractDevice}s to be displayed.
	 * <br>
	 * Already existing rows are preserved.
	 */
	public final void setMembers(final Vector members) {
		// remove deleted services
		for (int i = 0; i < table.getRowCount(); i++) {
			MappingRow currentRow = tableModel.rowAt(i);
			if (members.contains(currentRow.getDevice()) == false) {
				tableModel.removeRow(currentRow);
				// removeRow() shifts the later rows down by one, so the index steps back to avoid
				// skipping the row that moved into this slot.
				i--;
			}
		}
		// add new services
		for (final Enumeration e = members.elements() ; e.hasMoreElements() ;) {
			AbstractDevice service = (AbstractDevice) e.nextElement();
			// Rows already shown keep their remapped address. A new device starts with null, so
			// validateAddresses() fails until an address is entered for it.
			if (tableModel.findRow(service) == null) {
				// new service
				MappingRow newRow = new MappingRow(service,
						null);
				tableModel.addRow(newRow);
			}
		}
	}

	/**
	 * Validate the remapped addresses input.
	 */
	public final boolean validateAddresses() {
		boolean retVal = true;

		// close edit dialog
		if (table.isEditing()) {
			// Commits a pending cell edit through setValueAt() before checking. If the editor
			// refuses to stop, validation fails.
			retVal = table.getCellEditor().stopCellEditing();
		}

		if (retVal == true) {
			if (table.getRowCount() != 0) {
				Vector existingMappings = new Vector(0);
				for (int i = 0; i < table.getRowCount(); i++) {
					MappingRow currentRow = tableModel.rowAt(i);
					InetSocketAddress remapped = currentRow.getRemapped();
					if (remapped != null) {
						// mapping remapped
						if (existingMappings.contains(remapped) == true) {
							// double address, avoid collisions
							retVal = false;
							break;
						} else {
							existingMappings.add(currentRow.getRemapped());
						}
					} else {
						// A row without a remapped address makes the whole mapping invalid.
						retVal = false;
						break;
					}
				}
			} else {
				// An empty table is never valid.
				retVal = false;
			}
		}

		return retVal;
	}

	/**
	 * Returns the current address mapping.
	 */
	public final Hashtable getMappings() {
		Hashtable retVal = new Hashtable();

		for (int i = 0; i < table.getRowCount(); i++) {
			MappingRow currentRow = tableModel.rowAt(i);
			// Hashtable rejects null values, so every row needs a remapped address here, which is
			// what validateAddresses() checks.
			retVal.put(currentRow.getDevice(), currentRow.getRemapped());
		}

		return retVal;
	}

	/**
	 * Adds the given address mappings to the displayed ones.
	 */
	public final void setMappings(final Hashtable mappings) {
		// add mappings to table model
		for (final Enumeration e = mappings.keys() ; e.hasMoreElements() ;) {
			AbstractDevice service = (AbstractDevice) e.nextElement();
			InetSocketAddress remapped = (InetSocketAddress) mappings.get(service);
			MappingRow newRow = new MappingRow(service, remapped);
			// Each entry is appended as a new row without a findRow() lookup. addRow() reapplies
			// the sort, so the Hashtable's iteration order does not matter.
			tableModel.addRow(newRow);
		}
	}

	/**
	 * An abstract data set.
	 * <br>
	 * Encapsulates an {@link AbstractDevice} instance and its optional remapped {@link InetSocketAddress}.
	 */
	private static final class MappingRow {
		private AbstractDevice device;
		private InetSocketAddress remapped;

		MappingRow(final AbstractDevice myDevice,
				final InetSocketAddress initialRemapped) {
			this.device = myDevice;
			this.remapped = initialRemapped;
		}

		/**
		 * Returns the service device.
		 */
		public final AbstractDevice getDevice() {
			return this.device;
		}

		/**
		 * Returns the remapped address of the service.
		 * <br>
		 * Returns <tt>null</tt> if the service has not been assigned a remap address yet.
		 */
		public final InetSocketAddress getRemapped() {
			return this.remapped;
		}

		/**
		 * Sets a new remapped address of the service.
		 */
		public final void setRemapped(final InetSocketAddress newRemapped) {
			this.remapped = newRemapped;
		}
	}

	/**
	 * A thin table model for displaying service address mappings.
	 * <br>
	 * It is possible to sort the table.
	 */
	private static final class MappingTableModel extends SortableTableModel {
		private String[] columnNames = { "Service", "Original address", "Remapped address" };
		private Class[] columnTypes = { String.class, String.class, String.class };
		private boolean editable = true;

		{
			// Instance initialisers run in textual order after the field initialisers above, so
			// both arrays already exist when they are handed to the superclass fields.
			super.columnNames = columnNames;
			super.columnClasses = columnTypes;
		}

		@Override
		protected final Object getCellValue(final int rowIndex, final int columnIndex) {
			Object retVal = null;

			MappingRow currentRow = (MappingRow) this.rows.get(rowIndex);

			switch (columnIndex) {
			case 0: {
				// objectName
				AbstractDevice currentDevice = currentRow.getDevice();
				// Devices that are not EncoderDevice show an empty name and original address.
				if (currentDevice instanceof EncoderDevice) {
					EncoderDevice encoder = (EncoderDevice) currentDevice;
					retVal = encoder.getDeviceName();
				}
				break;
			}
			case 1: {
				// default address
				AbstractDevice currentDevice = currentRow.getDevice();
				if (currentDevice instanceof EncoderDevice) {
					EncoderDevice encoder = (EncoderDevice) currentDevice;
					final InetSocketAddress destination = encoder.getSocketAddress();
					retVal = destination.getAddress().getHostAddress() + ":" + destination.getPort();
				}
				break;
			}
			case 2: // remapped address
				InetSocketAddress address = currentRow.getRemapped();
				if (address != null) {
					retVal = address.getAddress().getHostAddress() + ":" + address.getPort();
				}
				break;
			}

			return retVal;
		}

		/**
		 * Adds a new row to the data model.
		 */
		public final void addRow(final MappingRow newRow) {
			this.rows.add(newRow);
			invalidateSort(); // force sort
			fireTableDataChanged();
		}

		/**
		 * Removes an existing row from the data model.
		 */
		public final void removeRow(final MappingRow deleteRow) {
			this.rows.remove(deleteRow);
			invalidateSort(); // force sort
			fireTableDataChanged();
		}

		/**
		 * Finds an existing row from the data model and returns an instance of it.
		 * <br><tt>null</tt> if not found
		 */
		public final MappingRow findRow(final AbstractDevice deviceToFind) {
			MappingRow retVal = null;

			// Stops at the first row whose device equals the one searched for.
			for (int i = 0; (i < this.getRowCount()) && (retVal == null); i++) {
				MappingRow currentRow = (MappingRow) super.getRow(i);
				if (currentRow.getDevice().equals(deviceToFind)) {
					retVal = currentRow;
				}
			}

			return retVal;
		}

		/**
		 * Returns the table row at the given index.
		 */
		public final MappingRow rowAt(final int index) {
			return (MappingRow) super.getRow(index);
		}

		/**
		 * Sets whether the remapped addresses may be edited.
		 */
		public final void setEditable(final boolean value) {
			this.editable = value;
		}

		/**
		 * Only the remapped address column is editable, and only when editing is enabled.
		 */
		@Override
		public final boolean isCellEditable(final int rowIndex, final int columnIndex) {
			boolean retVal = false;

			switch (columnIndex) {
			case 0: // objectName
			case 1: // default address
				// do nothing
				break;
			case 2: // remapped address
				retVal = editable;
				break;
			}

			return retVal;
		}

		/**
		 * Propagates user input to the table.
		 */
		@Override
		public final void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
			switch (columnIndex) {
			case 0: // objectName
			case 1: // default address
				// do nothing
				break;
			case 2: // new address
				String input = (String) aValue;
				InetSocketAddress newAddress = null;
				int separatorIndex = -1;
				if ((separatorIndex = input.indexOf(":")) != -1) {
					String hostString = input.substring(0, separatorIndex);
					String portString = input.substring(separatorIndex + 1, input.length());
					try {
						// getByName() may resolve a host name through DNS. An unknown host, a
						// non-numeric port or a port outside 0-65535 leaves the previous address
						// unchanged.
						InetAddress host = InetAddress.getByName(hostString);
						int port = Integer.parseInt(portString);
						newAddress = new InetSocketAddress(host, port);
					} catch (Exception ex) {
						// invalid input is ignored
					}
				}
				if (newAddress != null) {
					MappingRow editRow = (MappingRow) super.getRow(rowIndex);
					editRow.setRemapped(newAddress);
				}
				break;
			}
		}
	}
}

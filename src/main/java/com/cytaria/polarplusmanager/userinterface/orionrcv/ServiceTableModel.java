package com.cytaria.polarplusmanager.userinterface.orionrcv;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.RowItem;
import zenraro.application.user.SortableTableModel;
import zenraro.application.user.ServiceConfig;
import zenraro.application.user.orionrcv.OrionReceiverService;
import zenraro.application.user.orionrcv.PeerEndpoint;
import zenraro.satdata.TuningParams;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.net.InetSocketAddress;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Implementation of the sortable table model for displaying OrionReceiverService objects in a
 * streaming view.
 */
public final class ServiceTableModel extends SortableTableModel {
	/** Array of column titles */
	private static String[] columnNames6 = { " ", "Name", "Status", "Bit Rate", "IP Target",
	    "Port", "Redundancy", "Active Sources" };

	/** Array of column classes */
	private static Class[] columnClasses6 = { String.class, String.class, String.class, String.class,
	    String.class, String.class, String.class, Vector.class };

	/** Flag set when an invalid value has been entered in the Bit Rate column */
	private boolean bitRateError = false;

	/**
	 * Creates the model with the streaming columns.
	 */
	public ServiceTableModel() {
		// Column titles and classes are shared static arrays, so every instance of this model has
		// the same eight columns in this order.
		super(columnNames6, columnClasses6);
	}

	/**
	 * This overridden method returns the cell value at the given row/column.
	 * 
	 * @param row the row index
	 * @param column the column index
	 * @return the cell's value
	 */
	@Override
	protected final Object getCellValue(int row, int column) {
		// Any failure while building a cell, such as an empty target list or an unexpected row
		// type, is caught below and shows as an empty cell instead of breaking the table repaint.
		try {
			String ip;
			OrionReceiverService os = (OrionReceiverService) rows.get(row);
			switch (column) {
				// Unlabelled first column
				case 0:
					ServiceConfig config = os.getSettings();
					return config.getDisplayName();

					// Name
				case 1:
					return os.getDescription();

					// Status
				case 2:
					return os.getStatusName();

					// Bit Rate
				case 3:
					// " - " is the placeholder for every text column when the value does not
					// apply.
					ip = " - ";
					if (os.hasBridge()) {
						BridgeConfig bridge = os.getBridge();
						// The Bit Rate column shows the bridge program number, which is the value
						// that setValueAt writes for this column.
						long program = bridge.getProgramNumber();
						ip = Long.toString(program & 0xFFFFFFFFL);
					}
					return ip;

					// IP Target
				case 4:
					ip = " - ";
					if (os.isIpOutputEnabled()) {
						Vector targets = os.buildTargets();
						// Only the first target address is shown here, while the Port column lists
						// the ports of all targets.
						InetSocketAddress address = (InetSocketAddress) targets.get(0);
						ip = address.getAddress().getHostAddress();
					}
					return ip;

					// Port
				case 5:
					ip = " - ";
					if (os.isIpOutputEnabled()) {
						Vector targets = os.buildTargets();
						for (int i = 0; i < targets.size(); i++) {
							InetSocketAddress address = (InetSocketAddress) targets.get(i);
							int port = address.getPort();
							// Ports are joined in target order. For example, targets on ports 5000
							// and 5002 give "5000, 5002".
							if (ip.equals(" - "))
								ip = Integer.toString(port & 0xFFFF);
							else
								ip = ip.concat(", " + Integer.toString(port & 0xFFFF));
						}
					}
					return ip;

					// Redundancy
				case 6:
					ip = " - ";
					if (os.hasBridge()) {
						BridgeConfig bridge = os.getBridge();
						// Slot values other than 1, 2 and 3 leave the placeholder.
						switch (bridge.getSlot()) {
						// Automatic
							case 1:
								ip = "AUTOMATIC";
								break;

							// Semi-Automatic
							case 2:
								ip = "SEMI-AUTO";
								break;

							// Manual
							case 3:
								ip = "MANUAL";
								break;
						}
					}
					return ip;

					// Active Sources
				case 7:
					Vector list = new Vector(0);

					// Find the current active source
					Object current = os.findActiveEndpoint();
					PeerEndpoint peer;

					ServiceConfig config2 = os.getSettings();

					// Link types 0 and 2 list the tuned source plus an optional peer. Types 1 and
					// 3 list one entry that is always marked active. Any other type gives an empty
					// list.
					switch (os.getLinkType()) {
						case 0:
						case 2:
							ListEntry listEntry = new ListEntry();
							TuningParams source = config2.getSource();

							// The entry text has the form "<frequency> <polarization> (<system>)".
							String freq = Integer.toString(source.getFrequency());
							String entry = freq.concat(" " + source.polarizationName());
							entry = entry.concat(" (" + source.getSystemName() + ")");
							listEntry.setText(entry);

							boolean active = false;
							// An entry is marked active only when the endpoint reported by
							// findActiveEndpoint() equals it, so a null result leaves every entry
							// inactive.
							if ((current != null) && (current.equals(config2)))
								active = true;
							listEntry.setActive(active);
							list.add(listEntry);

							// Get the peer address (if any)
							if ((peer = os.getPeer()) != null) {
								ListEntry listEntry2 = new ListEntry();
								ip = peer.getAddress().getHostAddress();
								String port = Integer.toString(peer.getPort());

								listEntry2.setText(ip.concat(":").concat(port));
								boolean active2 = false;
								if ((current != null) && (current.equals(peer)))
									active2 = true;
								listEntry2.setActive(active2);
								list.add(listEntry2);
							}
							break;

						case 1:
						case 3:
							ListEntry listEntry3 = new ListEntry();
							listEntry3.setText(config2.getName());
							listEntry3.setActive(true);
							list.add(listEntry3);
							break;
					}

					return list;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * This overriden method sets the cell data for the given row and column. An invalid bit rate
	 * shows an error dialog and sets the bit rate error flag.
	 * 
	 * @param rowIndex the row number
	 * @param columnIndex the column number
	 */
	@Override
	public final void setValueAt(Object value, int rowIndex, int columnIndex) {
		// Only the Bit Rate column accepts edits. Values for other columns are ignored.
		switch (columnIndex) {
			// Bit Rate
			case 3:
				try {
					int rate = 0;
					String valueString = (String) value;
					// Text containing commas, such as "2,000,000", goes through
					// parseLongWithCommas. Plain digits use parseInt.
					if (valueString.indexOf(",") != -1) {
						rate = (int) ByteUtils.parseLongWithCommas(valueString);
					}
					else {
						rate = Integer.parseInt(valueString);
					}

					// The accepted range is 1,000,000 to 50,000,000 inclusive, the same bounds
					// OutputStreamingPanel checks. Values outside it take the same error path as
					// unparsable text.
					if ((rate < 1000000) || (rate > 50000000)) {
						throw new Exception();
					}

					OrionReceiverService psl = getService(rowIndex);
					BridgeConfig bridge = psl.getBridge();
					// isCellEditable only allows this column when a bridge exists, so this branch
					// is reached only by direct calls.
					if (bridge == null) {
						bridge = new BridgeConfig();
						bridge.setMode((byte) 2);
					}
					bridge.setProgramNumber(rate);
					psl.setBridge(bridge);
					psl.setDirty(true);
				}
				catch (Exception ex) {
					// On any error the row is left unchanged, a modal message is shown, and the
					// flag is set so the caller can tell the edit failed.
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							"Bit Rate value must be between 1000000 and 50000000",
							"Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
							null, UiConstants.okOptions, UiConstants.okOptions[0]);
					bitRateError = true;
				}
				break;
		}
	}

	/**
	 * Overridden method to determine if a cell's data is allowed to be editted. Currently only the
	 * following cells are allowed to be editable:
	 * <ul>
	 * <li>Bit Rate - if the service has a bridge configuration</li>
	 * </ul>
	 * 
	 * @param rowIndex row number
	 * @param columnIndex column number
	 * @return true if the cell can be editted
	 */
	@Override
	public final boolean isCellEditable(int rowIndex, int columnIndex) {
		boolean isEditable = false;
		switch (columnIndex) {
			// Bit Rate
			case 3:
				OrionReceiverService service = getService(rowIndex);
				if (service.hasBridge()) {
					isEditable = true;
				}
				break;
		}
		return isEditable;
	}

	/**
	 * Returns whether an invalid bit rate has been entered.
	 * 
	 * @return the bit rate error flag
	 */
	public final boolean isSorted() {
		// The flag stays true until getSortKeys() is called.
		return bitRateError;
	}

	/**
	 * Clears the bit rate error flag.
	 */
	public final void getSortKeys() {
		bitRateError = false;
	}

	/**
	 * This method replaces the current contents of the table with the given collection.
	 * 
	 * @param services vector of OrionReceiverService objects
	 */
	public final void setServices(Vector services) {
		// The vector is copied into a new list, so later changes to the caller's vector do not
		// affect the table.
		rows = new LinkedList(services);
		invalidateSort();
		fireTableDataChanged();
	}

	/**
	 * This method adds the given object to the list.
	 * 
	 * @param object reference to added object
	 * @return index at which the object was added
	 */
	public final int addService(RowItem object) {
		int index;
		// New rows are always appended. With 3 rows the new index is 3, and listeners are told
		// about that single row.
		index = rows.size();
		rows.add(object);
		invalidateSort();
		fireTableRowsInserted(index, index);
		return index;
	}

	/**
	 * This convenience method returns a reference to the OrionReceiverService at the specified index.
	 * 
	 * @param index the index of the desired OrionReceiverService
	 * @return reference to OrionReceiverService
	 */
	public final OrionReceiverService getService(int index) {
		return (OrionReceiverService) super.getRow(index);
	}

	/**
	 * This method removes the OrionReceiverService object from the list.
	 * 
	 * @param object reference to an OrionReceiverService object
	 */
	public final void removeService(RowItem object) {
		super.removeRow(object);
	}

	/**
	 * This method delegates to the superclass refresh.
	 */
	public final void clearRows2() {
		super.refresh();
	}
}

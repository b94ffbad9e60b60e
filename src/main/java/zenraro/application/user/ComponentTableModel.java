package zenraro.application.user;

import zenraro.satdata.ElementaryStream;

import java.util.Vector;

/**
 * Raw-RTP destination table of a transcoded service: one row per component with the Address it
 * is sent to. The host and port cells are editable unless the mode is 102 (read only).
 */
final class ComponentTableModel extends SortableTableModel {

	private static final String[] columnNames = { "Component", "IP Address", "Port" };

	private final int mode;
	/** Component of each row (in view order) and its destination. */
	private Vector components = new Vector(0);
	private Vector destinations = new Vector(0);
	/** Column the rows were last sorted by, or -1. */
	private int sortColumn = -1;
	/** Set when a cell was changed since the last resetEditState. */
	private boolean edited = false;

	public ComponentTableModel(int mode) {
		this.mode = mode;
	}

	/**
	 * Pairs component i with destination i; components without a destination are not shown.
	 * Destinations beyond the components are the ones the service held before them (a new
	 * service's default on port 50000, when Raw-RTP is chosen before components are added): they
	 * are dropped from the front of destinationList, so each component keeps its own.
	 */
	public final void setData(Vector componentList, Vector destinationList) {
		while (destinationList.size() > componentList.size())
			destinationList.remove(0);
		components = new Vector(0);
		destinations = new Vector(0);
		int count = Math.min(componentList.size(), destinationList.size());
		for (int i = 0; i < count; i++) {
			components.add(componentList.get(i));
			destinations.add(destinationList.get(i));
		}
		sortColumn = -1;
		fireTableDataChanged();
	}

	/** The Address of the row. */
	public final Object getRowItem(int row) {
		return destinations.get(row);
	}

	public final Object getCellValue(int row, int col) {
		Address address = (Address) destinations.get(row);
		switch (col) {
			case 0:
				return String.valueOf(components.get(row));
			case 1:
				return address.getHost();
			case 2:
				return Integer.toString(address.getPort());
			default:
				return null;
		}
	}

	/**
	 * Reorders the rows by the column (PIDs and ports numerically, the host as text).
	 */
	public final void sortByColumn(int col) {
		int count = destinations.size();
		for (int i = 1; i < count; i++) {
			for (int j = i; j > 0 && compareRows(j - 1, j, col) > 0; j--) {
				Object c = components.get(j);
				components.set(j, components.get(j - 1));
				components.set(j - 1, c);
				Object d = destinations.get(j);
				destinations.set(j, destinations.get(j - 1));
				destinations.set(j - 1, d);
			}
		}
		sortColumn = col;
		fireTableDataChanged();
	}

	private int compareRows(int row1, int row2, int col) {
		if (col == 0)
			return ((ElementaryStream) components.get(row1)).getId() - ((ElementaryStream) components.get(row2)).getId();
		if (col == 2)
			return ((Address) destinations.get(row1)).getPort() - ((Address) destinations.get(row2)).getPort();
		return ((String) getCellValue(row1, col)).compareTo((String) getCellValue(row2, col));
	}

	public final boolean isSorted() {
		return sortColumn != -1;
	}

	public final boolean isEdited() {
		return edited;
	}

	public final void resetEditState() {
		edited = false;
	}

	public final int getRowCount() {
		return destinations.size();
	}

	public final int getColumnCount() {
		return columnNames.length;
	}

	public final String getColumnName(int col) {
		return columnNames[col];
	}

	public final Class getColumnClass(int col) {
		return String.class;
	}

	public final Object getValueAt(int row, int col) {
		return getCellValue(row, col);
	}

	public final boolean isCellEditable(int row, int col) {
		return mode != 102 && col > 0;
	}

	/**
	 * Stores an edited host or port in the row's Address. A port that is not a number is
	 * ignored.
	 */
	public final void setValueAt(Object value, int row, int col) {
		Address address = (Address) destinations.get(row);
		String text = String.valueOf(value).trim();
		if (col == 1) {
			address.setHost(text);
		}
		else if (col == 2) {
			try {
				address.setPort(Integer.parseInt(text));
			}
			catch (NumberFormatException e) {
				return;
			}
		}
		else
			return;
		edited = true;
		sortColumn = -1;
		fireTableCellUpdated(row, col);
	}
}

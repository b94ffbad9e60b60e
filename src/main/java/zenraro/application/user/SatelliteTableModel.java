package zenraro.application.user;

import zenraro.satdata.Broadcaster;

import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * 
 * Satellite table model.
 *  
 */
final class SatelliteTableModel extends SortableTableModel implements TraceLog {

	/* column headers */
	private static final String[] cableColumnNames = {ThemeManager.getInstance().getBundle().getString("CableOperatorName")};
	/**
	 * Column order must match the cases in getCellValue: 0 is the name and 1 is the orbital
	 * position.
	 */
	private static final String[] satelliteColumnNames = { ThemeManager.getInstance().getBundle().getString("SatelliteName"), ThemeManager.getInstance().getBundle().getString("OrbitalPosition")};
	
	/* Classes contained in each of the above columns */
	private static final Class[] cableColumnClasses = { String.class };
	private static final Class[] satelliteColumnClasses = { String.class, String.class};
	
	/**
	 * Starts in the satellite layout until setColumnLayout is called.
	 */
	public SatelliteTableModel() {
		super(satelliteColumnNames,satelliteColumnClasses);
	}

	/**
	 * The table supports two view modes, satellite mode and cable mode.
	 * This function retrieves the contents of a given satellite/cable cell.
	 * 0 -> Satellite name or cable operator
	 * 1 -> Orbital position
	 * @param row Row of the cell
	 * @param column Column of the cell
	 */
	@Override
	protected final Object getCellValue(int row, int column) {
		
		// Column 1 is only requested in the satellite layout. Any column other than 0 or 1 gives
		// null.
		Broadcaster broadcaster = (Broadcaster)rows.get(row);
		
		switch (column) {				
	        case 0:
	        	return broadcaster.getBroadcasterName();
	        case 1:
	        	return broadcaster.getPosition();	
		}
		
		return null;
	}	
	
	/*
	 * Assign the available satellites.
	 *
	 *@param hashtable hashtable containing all the available satellite configurations.
	 */
	public final void setSatellites(Hashtable hashtable) {
		
		/* Sort the satellites */
		Object[] transientVect = hashtable.values().toArray();
		// Uses natural ordering, so every value in the table must be Comparable or the sort throws
		// ClassCastException.
		Arrays.sort(transientVect);

		// A new list replaces the old one, so lists handed out earlier are not changed.
		rows = new LinkedList(); 
		for (int i = 0; i < transientVect.length; i++) {
			rows.add(transientVect[i]);
		}
		
		/* Invalidate sort order */
		this.invalidateSort();
		
		/* Refresh table */
		this.fireTableDataChanged();		
	}
	
	/*
	 * Switches the table between showing satellites or cable operators.
	 */
	public final void setColumnLayout(int deviceType) {
		/* satellite view */
		switch (deviceType) {
			// Device types 0, 16 and 32 use the satellite columns and 3 uses the cable column. Any
			// other value keeps the current layout but still fires a structure change.
			case 0:
			case 16:
			case 32:
				this.columnNames = satelliteColumnNames;
				this.columnClasses = satelliteColumnClasses;
				break;
			case 3:
				this.columnNames = cableColumnNames;
				this.columnClasses = cableColumnClasses;
				break;
		}
		/* Refresh the layout of the table */
		this.fireTableStructureChanged();
	}	
	
	/*
	 * Add a single satellite to the list.
	 *
	 *@param s satellite to add
	 */
	public final void addSatellite(Broadcaster s) {
		
		// The size is read before adding, so it equals the new row's index.
		int index = rows.size();
		
		/* Add */
		this.rows.add(s);
		
		/* Invalidate sort order */
		this.invalidateSort();
		
		/* Refresh */
		this.fireTableRowsInserted(index, index);
	}

	/**
	 * @return Satellite at given row
	 */
	public final Broadcaster getSatellite(int row) {
		return (Broadcaster)super.getRow(row);
	}

	
	/**
	 * Remove a single satellite from the list
	 *
	 * @param s Satellite to remove.
	 */
	public final void removeSatellite(Broadcaster s) {
		super.removeRow(s);
	}
}

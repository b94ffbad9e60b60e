/*
 * A Swing table model that shows TStream rows with their tuning parameters, in one of three column
 * layouts picked by an integer mode. setSearchMode stores the mode and swaps the header names and
 * classes, and getCellValue uses the same mode to choose the reader that fills each cell, so the
 * two must agree on column count and order. Rows come from a Hashtable's values, either replacing
 * the list (setItems) or appended to it (addItems). Each of these marks the sort as stale before
 * firing its table event.
 */
package zenraro.application.user;

import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

final class BandTableModel extends SortableTableModel {
    /**
     * Starts at 0, which selects the satellite readers and matches the headers the constructor
     * passes, so a new model is consistent before setSearchMode is ever called.
     */
    private int mode;

    public BandTableModel() {
        super(new String[]{"Frequency", "Polarization", "Symbol Rate", "TStreamId", "Network"},
                new Class[]{String.class, String.class, String.class, String.class, String.class});
    }

    /**
     * Reads the TStream at the row index and its tuning parameters. Column 0 joins frequency and
     * system name, so a frequency of 11778 with system name S shows as "11778 - S".
     */
    private Object getSatelliteValue(int row, int column) {
        TStream stream;
        TuningParams params = (stream = (TStream) this.rows.get(row)).getRange();
        switch (column) {
            case 0:
                return Integer.toString(params.getFrequency()) + " - " + params.getSystemName();
            case 1:
                return params.polarizationName();
            case 2:
                return Integer.toString(params.getSymbolRate());
            case 3:
                return Integer.toString(stream.getStreamId() & '\uffff');
            case 4:
                return stream.getName();
            default:
                return null;
        }
    }

    /**
     * This layout has four columns, so column 4 and beyond fall through to null.
     */
    private Object getTerrestrialValue(int row, int column) {
        TStream stream;
        TuningParams params = (stream = (TStream) this.rows.get(row)).getRange();
        switch (column) {
            case 0:
                return Integer.toString(params.getFrequency());
            case 1:
                return params.bandwidthName();
            case 2:
                return Integer.toString(stream.getStreamId() & '\uffff');
            case 3:
                return stream.getName();
            default:
                return null;
        }
    }

    private Object getCableValue(int row, int column) {
        TStream stream;
        TuningParams params = (stream = (TStream) this.rows.get(row)).getRange();
        switch (column) {
            case 0:
                return Integer.toString(params.getFrequency());
            case 1:
                return params.getModulationName();
            case 2:
                return Integer.toString(params.getSymbolRate());
            case 3:
                return Integer.toString(stream.getStreamId() & '\uffff');
            case 4:
                return stream.getName();
            default:
                return null;
        }
    }

    @Override
    protected final Object getCellValue(int row, int column) {
        // Modes 0, 16 and 32 use the satellite layout, mode 1 the terrestrial one and mode 3 the
        // cable one. Any other mode yields empty cells. These cases must stay in step with the
        // headers chosen in setSearchMode.
        switch (this.mode) {
            case 0:
            case 16:
            case 32:
                return this.getSatelliteValue(row, column);
            case 1:
                return this.getTerrestrialValue(row, column);
            case 3:
                return this.getCableValue(row, column);
            default:
                return null;
        }
    }

    /**
     * Replaces the list with the hashtable's values in enumeration order, which Hashtable leaves
     * unspecified; the sort is invalidated for that reason. An empty table gives an empty model.
     */
    public final void setItems(Hashtable streams) {
        this.rows = new LinkedList();
        Enumeration elements = streams.elements();

        while (elements.hasMoreElements()) {
            TStream stream = (TStream) elements.nextElement();
            this.rows.add(stream);
        }

        this.invalidateSort();
        this.fireTableDataChanged();
    }

    /**
     * Appends without checking for streams already in the list, so adding one again gives a second
     * row. With 3 rows and 2 new streams, rows 3 to 4 are reported as inserted; if nothing is
     * added, no event fires.
     */
    public final void addItems(Hashtable streams) {
        int firstNewRow = this.rows.size();
        Enumeration elements = streams.elements();

        while (elements.hasMoreElements()) {
            TStream stream = (TStream) elements.nextElement();
            this.rows.add(stream);
        }

        this.invalidateSort();
        if (this.rows.size() > firstNewRow) {
            this.fireTableRowsInserted(firstNewRow, this.rows.size() - 1);
        }
    }

    /**
     * Empties every row through the superclass and returns nothing.
     */
    public final void isSorted() {
        super.removeAllRows();
    }

    public final TStream getItemAt(int row) {
        return (TStream) super.getRow(row);
    }

    public final void removeItem(TStream stream) {
        super.removeRow(stream);
    }

    /**
     * Any mode other than 1 or 3 gets the satellite headers. The terrestrial layout has four
     * columns, not five, so fireTableStructureChanged is needed for a view to rebuild its columns
     * for the new count.
     */
    public final void setSearchMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                this.columnNames = new String[]{"Frequency", "Bandwidth", "TStreamId", "Subzone"};
                this.columnClasses = new Class[]{String.class, String.class, String.class, String.class};
                break;
            case 3:
                this.columnNames = new String[]{"Frequency", "Modulation", "Symbol Rate", "TStreamId", "Network"};
                this.columnClasses = new Class[]{String.class, String.class, String.class, String.class, String.class};
                break;
            default:
                this.columnNames = new String[]{"Frequency", "Polarization", "Symbol Rate", "TStreamId", "Network"};
                this.columnClasses = new Class[]{String.class, String.class, String.class, String.class, String.class};
        }

        this.fireTableStructureChanged();
    }
}

package com.cytaria.polarplusmanager.userinterface.asiloop;

import zenraro.application.user.SortableTableModel;

import java.util.LinkedList;
import java.util.Vector;

/**
 * <P>
 * Presents the list of existed PID Values inside the ASI Loop with a JTable component.
 * </P>
 */
public final class PidValueTableModel extends SortableTableModel {

    /* 
     * (non-Javadoc)
     * @see zenraro.application.user.SortableTableModel#getCellValue(int, int)
     */
    @Override
    protected final Object getCellValue(int row, int column) {
        try {
            Object cell = null;
            switch (column) {
                // Only column 0 holds data. Other columns, a bad row index, or a non-Short row all
                // give null.
                case 0:		cell = (Short) rows.get(row);
                            break;

                default:	break;
            }
            return cell;
        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * Gets previous Pid values to the table and fills the structure of information for
     * the table.
     * @param pids Vector of PID value existed on the ASI Loop.
     */
    public final void setPids(Vector pids) {
        // The vector is copied into a new list, so later changes to it do not affect the table.
        rows = new LinkedList(pids);
        this.invalidateSort();
        this.fireTableDataChanged();
    }

    /**
     * Append a number of PID values to the kept structure of PID values.
     * @param pids Vector of PID values.
     */
    public final void appendPids(Vector pids) {
        // Example: with 3 rows and 2 PIDs appended, rows 3 to 4 are reported as inserted.
        int firstInsertedRow = rows.size();
        rows.addAll(pids);
        int lastInsertedRow = rows.size() - 1;
        this.invalidateSort();
        if (lastInsertedRow >= firstInsertedRow) {
            this.fireTableRowsInserted(firstInsertedRow, lastInsertedRow);
        }
    }

    /**
     * Removes every PID value from the table.
     */
    public final void clearPids() {
        clearRows();
    }

    /**
     * Returns a PID value accesed by the specified index.
     * @param index Index of the PID value
     * @return Short value of the PID.
     */
    public final short getPid(int index) {
        // Every stored row must be a Short, otherwise the cast throws ClassCastException.
        return ((Short) super.getRow(index)).shortValue();
    }

    /**
     * Adds a new PID value at the structure.
     * @param pid Short Value of the PID.
     */
    public final void addPid(short pid) {
        super.addRow(new Short(pid));
    }

    /**
     * Returns the index of stored PID value.
     * @param pid Short PID Value.
     * @return Integer index value where is allocated the PID. -1 if it is not allocated.
     */
    public final int indexOfPid(short pid) {
        short stored;
        int indx = -1;
        // Linear search that returns the first matching row.
        for (int i = 0; i < this.getRowCount(); i++) {
            stored = this.getPid(i);
            if (stored == pid) {
                indx = i;
                break;
            }
        }
        return indx;
    }
    
    private static final String[] COLUMN_NAMES = new String[] {"PID Value"};
    private static final Class[] COLUMN_CLASSES = new Class[] {String.class};
    
    /**
     * Default constructor. Creates by default a table model with a single column.
     */
    public PidValueTableModel() {
        super(COLUMN_NAMES, COLUMN_CLASSES);
    }
};

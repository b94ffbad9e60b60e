package zenraro.application.user;

import java.util.Arrays;
import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

/**
 * Extension of the AbstractTableModel that provides
 * sorting capabilities.<br>
 * Please note that comparison is done using the values
 * returned by the getCellValue method.
 */
public abstract class SortableTableModel extends AbstractTableModel
{
	/** Array with the model column names */
	protected String columnNames[] = null;
	/** Array with the model column classes*/
	protected Class columnClasses[] =  null;
	/** Used to store the rows in the model */
	protected LinkedList rows;
	
	/** Current sort column */
	private int sortColumn = -1;
	
	/**
	 * 1 means ascending and 2 means descending. getSortOrder reports 0 for columns that are not
	 * sorted.
	 */
	private int sortOrder = 1;
    
	/**
	 * sortKeys maps a view row to a model row, and rowOrder is its inverse. Both are built lazily
	 * and must be cleared by invalidateSort whenever rows or sort settings change.
	 */
	private SortKey[] sortKeys;
    private int[] rowOrder;
	
    /** Table model constructor. */
    public SortableTableModel()
    {
    	rows = new LinkedList();
    }
    
	public SortableTableModel(String columnNames[], Class columnClasses[])
	{
		rows = new LinkedList();
		this.columnNames = columnNames;
		this.columnClasses = columnClasses;
	}

    private boolean isSorted()
    {
        if (sortColumn != -1) return true;
        else return false;
    }
    
    private int getSortedRow(int row) { return getSortKeys()[row].index; }
    
    private int toViewRow(int row) { return getRowOrder()[row]; }
    
    private SortKey[] getSortKeys()
    {
        if (sortKeys == null)
        {
            int rowCount = rows.size();
            sortKeys = new SortKey[rowCount];
            for (int i = 0; i < rowCount; i++) sortKeys[i] = new SortKey(i);
            // Without a sort column, the keys stay in model order. Arrays.sort on objects is
            // stable, so equal values keep model order.
            if (isSorted()) Arrays.sort(sortKeys);
        }
        
        return sortKeys;
    }
    
    private int[] getRowOrder()
    {
        if (rowOrder == null)
        {
            int rowCount = getSortKeys().length;
            rowOrder = new int[rowCount];
            // This builds the inverse permutation. Keys with indices [2,0,1] give rowOrder
            // [1,2,0].
            for (int i = 0; i < rowCount; i++) rowOrder[getSortedRow(i)] = i;
        }
        
        return rowOrder;
    }
    
    public final void refreshSort()
    {
        invalidateSort();
        fireTableDataChanged();
    }
    
    protected final void invalidateSort()
    {
        sortKeys = null;
        rowOrder = null;
    }
        
    /**
     * Gets the value of <code>col</code>
     * column for the specified row.
     * @param row Row index.
     * @param col Column index.
     * @return Value for specified row and column.
     */
	protected abstract Object getCellValue(int row, int col);
    
    /** Refresh all model data. */
    public final void refresh()
    {
    	invalidateSort();
        fireTableDataChanged();
    }
    
	/** Removes all rows from the model. */
	public final void clearRows()
	{
		rows.clear();
		invalidateSort();
		fireTableDataChanged();
    }

	/** Appends a row at the end of the model. */
	public final void addRow(Object row)
	{
		int index = rows.size();
		rows.add(row);
		invalidateSort();
		fireTableRowsInserted(index, index);
	}

	/** Removes all rows from the model. */
	public final void clear()
	{
		clearRows();
	}

	/** Returns the row stored in the given index. */
	public final Object getRow(int index)
	{
		// The index is a view row. An out-of-range index returns null.
		try { return rows.get(getSortedRow(index)); }
		catch (Exception e) { return null; }
	}
		
	/** Returns the class of the specified column. */
    public Class getColumnClass(int col) { return columnClasses[col]; }
    
    /** Returns the column count in the model. */
    public int getColumnCount() { return columnNames.length; }
    
    /** Returns the name of the specified column. */
    public String getColumnName(int col) { return columnNames[col]; }

    /** Returns the number of rows in the model. */
    public int getRowCount() { return rows.size(); }
    
	/** Returns the model row index of a row. */
	public final int getRowIndex(Object row)
	{
		// Returns -1 for a row not in the model, because indexOf's -1 throws on the array lookup.
		try { return toViewRow(rows.indexOf(row)); }
		catch (Exception e) { return -1; }
	}
	
	/** Gets the current sort order of the specified column. */
	public final int getSortOrder(int col)
	{
	    if (col == sortColumn)
	    	return sortOrder;
	    else
	        return 0;
	}

    /**
     * Gets the value of the cell specified by the parameters.
     *
     * @param row    Table model row index.
     * @param col    Table model column index.
     *
     * @return       Specified cell value.
     */
    public Object getValueAt(int row, int col)
    {
        try { return getCellValue(getSortedRow(row), col); }
        catch (Exception e) { return null; }
    }
    
    /** No table cells are editable. */
    public boolean isCellEditable(int row, int col) { return false; }

	/** Removes all the rows of the model. */
	public final void removeAllRows()
	{
		int rowCount = rows.size();
		rows.clear();
		invalidateSort();
		if (rowCount > 0) fireTableRowsDeleted(0, rowCount - 1);
    }
    
	/** Removes a row from the model. */
	public final void removeRow(Object row)
	{
		int index = getRowIndex(row);
		if (index != -1) removeRowAt(index);
	}
	
    /** Removes the row stored in the given model index. */
    public final void removeRowAt(int index)
    {
        // The view index is converted to the model row before removal. The event reports the view
        // index.
        rows.remove(getSortedRow(index));
        invalidateSort();
        fireTableRowsDeleted(index, index);
    }
    
	/** Toggles the sorting status of the specified table column.*/
	public final void toggleSort(int index)
	{
		// Sorting the same column again flips between ascending and descending. A new column
		// always starts ascending.
		if (index==-1) // No sort
		{
			sortColumn = -1;
			sortOrder = 0;
		}
		else
    	if (index == sortColumn)
    		if (sortOrder == 1)
				sortOrder = 2;
			else
				sortOrder = 1;
		else
    	{
    		sortColumn = index;
    		sortOrder = 1; // Ascending Order
    	}
    	refreshSort();
    }

    private class SortKey implements Comparable
    {
        private int index;
        
        SortKey(int index) { this.index = index; }
        
        public final int compareTo(Object o)
        {
            int row1 = index;
            int row2 = ((SortKey)o).index;
            
            // Values of the sort column must be mutually Comparable, or Arrays.sort throws
            // ClassCastException. Nulls come first in ascending order.
            Object o1 = getCellValue(row1, sortColumn);
            Object o2 = getCellValue(row2, sortColumn);

			int comparison = 0;
            // Define null less than everything.
            if (o1==null && o2==null)
                comparison = 0;
            else if (o1==null)
                comparison = -1;
            else if (o2==null)
                comparison = 1;
            else
            	comparison = ((Comparable)o1).compareTo(o2);

            // Only order 2 reverses the comparison. Order 0 compares as ascending.
            if (comparison != 0)
                if (sortOrder == 2)
                    return -comparison;
                else
                    return comparison;
            else
                return 0;
        }
    }
}

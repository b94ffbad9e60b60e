package zenraro.application.user;

final class CaTableModel extends SortableTableModel {


  // Specific columns of this model
  private static String[] caColumnNames = new String[] {
    "Name",
    "IP_Port",
    "Level",
    "Type"
  };

  /**
   * One class per column; order and length must match caColumnNames and the cases of getCellValue.
   */
  private static final Class[] caColumnClasses = new Class[] {
    String.class,
    String.class,
    String.class,
    String.class
  };


  /** Constructor */
  public CaTableModel() {
    super(caColumnNames, caColumnClasses);
  }



  @Override
  protected final Object getCellValue(int rowIndex, int columnIndex) {
    StreamInfo row = (StreamInfo) rows.get(rowIndex);

    switch (columnIndex) {
      case 0:
        return row.getName();

      case 1:
        if (row.getAddress() == null) {
          // Rows without an address show an empty cell instead of the IP and port.
          return "";
        } else {
          return row.getIpPort();
        }

      case 2:
        return row.getLevel();

      case 3:
        return row.getTypeName();

      default:
        return null;
    }

  }//getCellValue()



  public final void isSorted() {
    // Removes every row.
    super.removeAllRows();
  }



  public final void addRow(StreamInfo row) {
    int rowIndex = rows.size();

    // Add the row
    rows.add(row);

    // Force row sorting
    invalidateSort();

    fireTableRowsInserted(rowIndex, rowIndex);
  }



  /**
   * index must lie between 0 and the row count, otherwise the Vector throws.
   */
  public final void insertRow(int index, StreamInfo row) {
    // Add the row
    rows.add(index, row);

    // Force row sorting
    invalidateSort();

    fireTableRowsInserted(index, index);
  }



  /**
   * Returns the StreamInfo at the specified position in this Vector.
   * @param index index of element to return.
   * @return the StreamInfo at the specified position in this Vector
   */
  public final StreamInfo getStreamInfo(int index) {
    return (StreamInfo) super.getRow(index);
  }



  /**
   * Removes a stream registry from TableModel  object.
   */
  public final void removeRow(StreamInfo streamRow) {
    super.removeRow(streamRow);
  }



}//class

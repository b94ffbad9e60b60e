/*
 * Holds an int index and two DualStringMap tables created empty; the getters return the tables
 * themselves, so callers fill them in place, and the no-argument constructor leaves the index at
 * 0.
 */
package zenraro.satdata;

public final class TablePair
{
  private int          index;
  private DualStringMap firstTable;
  private DualStringMap secondTable;


  public TablePair()
  {
    this.firstTable = new DualStringMap();
    this.secondTable = new DualStringMap();
  }

  public TablePair(int index)
  {
    this.index = index;
    this.firstTable = new DualStringMap();
    this.secondTable = new DualStringMap();
  }

  public final int getIndex()
  {
    return this.index;
  }

  public final DualStringMap getFirstTable() {
    return this.firstTable;
  }

  public final DualStringMap getSecondTable() {
    return this.secondTable;
  }
}

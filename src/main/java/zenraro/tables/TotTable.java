package zenraro.tables;

import java.util.Vector;

/**
 * Represents a Time Offset Table (TOT). Its content is neither parsed nor
 * encoded.
 */
public class TotTable extends Table {

  @Override
  public final byte getTag() {
    return (byte) 0x73;
  }

  /**
   * This table has no identifier.
   * @return Always -1
   */
  @Override
  public final short getIdentifier() {
    return -1;
  }

  /**
   * Retrieves this TOT's PID, which is the kind of this table.
   * @return PID
   */
  @Override
  public final short getKind() {
    // The kind is fixed at 0x14 for every instance.
    return 0x14;
  }

  @Override
  public final void parse(final Vector subTables) {
    // noop
  }

  @Override
  public final Vector getNested() {
    // Nothing is serialized, so the result is always empty.
    final Vector rv = new Vector(0);
    return rv;
  }

  private static TotTable newInstance() {
    return new TotTable();
  }

  @Override
  public final Table clone() {
    // Returns a fresh instance, so the maxSize and type set on this one are not carried over.
    return newInstance();
  }

}

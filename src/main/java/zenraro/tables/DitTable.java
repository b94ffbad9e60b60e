package zenraro.tables;

/**
 * Discontinuity information table (DIT, table id 0x7E); see TrailerTable.
 */
public final class DitTable extends TrailerTable {
	public DitTable() {
		super();
	}
}

package zenraro.tables;

/**
 * Time and date table (TDT, table id 0x70); see PaddingTable.
 */
public final class TdtTable extends PaddingTable {
	public TdtTable() {
		super();
	}
}

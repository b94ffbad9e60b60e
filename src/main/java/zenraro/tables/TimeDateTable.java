package zenraro.tables;

/**
 * Time and date table (TDT, table id 0x70) as named by the service information panel; see PaddingTable.
 */
public final class TimeDateTable extends PaddingTable {
	public TimeDateTable() {
		super();
	}
}

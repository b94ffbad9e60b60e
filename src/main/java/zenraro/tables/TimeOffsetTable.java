package zenraro.tables;

/**
 * Time offset table (TOT, table id 0x73) as named by the service information panel; see TotTable.
 */
public final class TimeOffsetTable extends TotTable {
	public TimeOffsetTable() {
		super();
	}
}

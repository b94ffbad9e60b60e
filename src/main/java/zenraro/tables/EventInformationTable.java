package zenraro.tables;

/**
 * Event information table (EIT, table id 0x4E) as named by the service information panel; see IndexedTable.
 */
public final class EventInformationTable extends IndexedTable {
	public EventInformationTable() {
		super();
	}
}

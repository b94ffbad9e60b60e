package zenraro.tables;

/**
 * Event information table (EIT, table id 0x4E); see IndexedTable.
 */
public final class EitTable extends IndexedTable {
	public EitTable() {
		super();
	}

	public void setServiceId(short id) {
		setSectionId(id);
	}
}

package zenraro.tables;

/**
 * IP/MAC notification table (INT, table id 0x4C); see RecordTable.
 */
public final class IntTable extends RecordTable {
	public IntTable() {
		super();
	}

	/** The PID the table is sent on. */
	public void setPid(short pid) {
		setIndex(pid);
	}
}

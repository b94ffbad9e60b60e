package zenraro.tables;

/**
 * Bouquet association table (BAT, table id 0x4A); see NetworkSection.
 */
public final class BatTable extends NetworkSection {
	public BatTable() {
		super();
	}

	/** The PID the table is sent on. */
	public void setPid(short pid) {
		setTableType(pid);
	}

	public void setBouquetId(short id) {
		setExtensionId(id);
	}
}

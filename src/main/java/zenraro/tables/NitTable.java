package zenraro.tables;

/**
 * Network information table (NIT, table id 0x40); see PagedSection.
 */
public final class NitTable extends PagedSection {
	public NitTable() {
		super();
	}

	public NitTable(short tableIdExtension) {
		super(tableIdExtension);
	}

	/** The PID the table is sent on. */
	public void setPid(short pid) {
		setTableType(pid);
	}

	public void setNetworkId(short id) {
		setTableIdExtension(id);
	}
}

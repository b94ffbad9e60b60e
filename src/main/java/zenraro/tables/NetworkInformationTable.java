package zenraro.tables;

/**
 * Network information table (NIT, table id 0x40) as named by the service information panel; see PagedSection.
 */
public final class NetworkInformationTable extends PagedSection {
	public NetworkInformationTable() {
		super();
	}

	public NetworkInformationTable(short tableIdExtension) {
		super(tableIdExtension);
	}
}

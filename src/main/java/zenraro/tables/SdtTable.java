package zenraro.tables;

/**
 * Service description table (SDT, table id 0x42); see EntrySection.
 */
public final class SdtTable extends EntrySection {
	public SdtTable() {
		super();
	}

	public SdtTable(short id) {
		super(id);
	}

	/** Reads the service entries again from the sections given to setSections. */
	public void decode() {
		if (getSections() != null) {
			parse(getSections());
		}
	}

	public void setTransportStreamId(short id) {
		setTableIdExtension(id);
	}
}

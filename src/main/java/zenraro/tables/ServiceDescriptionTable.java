package zenraro.tables;

/**
 * Service description table (SDT, table id 0x42) as named by the service information panel; see EntrySection.
 */
public final class ServiceDescriptionTable extends EntrySection {
	public ServiceDescriptionTable() {
		super();
	}

	public ServiceDescriptionTable(short id) {
		super(id);
	}
}

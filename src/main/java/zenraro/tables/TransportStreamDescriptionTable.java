package zenraro.tables;

/**
 * Transport stream description table (TSDT, table id 0x03) as named by the service information panel; see StuffingSection.
 */
public final class TransportStreamDescriptionTable extends StuffingSection {
	public TransportStreamDescriptionTable() {
		super();
	}
}

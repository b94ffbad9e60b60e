package zenraro.tables;

/**
 * Selection information table (SIT, table id 0x7F) as named by the service information panel; see PlaceholderSection.
 */
public final class SelectionInformationTable extends PlaceholderSection {
	public SelectionInformationTable() {
		super();
	}
}

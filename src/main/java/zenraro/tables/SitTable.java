package zenraro.tables;

/**
 * Selection information table (SIT, table id 0x7F); see PlaceholderSection.
 */
public final class SitTable extends PlaceholderSection {
	public SitTable() {
		super();
	}
}

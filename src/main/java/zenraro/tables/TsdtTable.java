package zenraro.tables;

/**
 * Transport stream description table (TSDT, table id 0x03); see StuffingSection.
 */
public final class TsdtTable extends StuffingSection {
	public TsdtTable() {
		super();
	}
}

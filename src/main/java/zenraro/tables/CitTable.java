package zenraro.tables;

/**
 * Content identifier table (CIT, table id 0x77); see NullTable.
 */
public final class CitTable extends NullTable {
	public CitTable() {
		super();
	}
}

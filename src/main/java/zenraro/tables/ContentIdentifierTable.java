package zenraro.tables;

/**
 * Content identifier table (CIT, table id 0x77) as named by the service information panel; see NullTable.
 */
public final class ContentIdentifierTable extends NullTable {
	public ContentIdentifierTable() {
		super();
	}
}

package zenraro.tables;

/**
 * Conditional access table (CAT, table id 0x01) as named by the service information panel; see DescriptorTable.
 */
public final class ConditionalAccessTable extends DescriptorTable {
	public ConditionalAccessTable() {
		super();
	}
}

package zenraro.tables;

/**
 * Conditional access table (CAT, table id 0x01) under its usual name; the work is done by DescriptorTable.
 */
public final class CatTable extends DescriptorTable {
	public CatTable() {
		super();
	}
}

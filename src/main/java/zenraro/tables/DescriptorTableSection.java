package zenraro.tables;

/**
 * Conditional access table (table id 0x01) as named by the RPC reader; see DescriptorTable.
 */
public final class DescriptorTableSection extends DescriptorTable {
	public DescriptorTableSection() {
		super();
	}
}

package zenraro.tables;

/**
 * Running status table (RST, table id 0x71); see SpacerSection.
 */
public final class RstTable extends SpacerSection {
	public RstTable() {
		super();
	}
}

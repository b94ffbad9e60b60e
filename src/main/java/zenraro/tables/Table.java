/*
 * Abstract base for tables holding a version byte in type and a maxSize of 25000 by default;
 * subclasses supply tag, parsing, section building and cloning.
 */
package zenraro.tables;

import java.util.Vector;

public abstract class Table extends PsiTable {
	protected byte type;
	protected int maxSize;

	public Table() {
		this.maxSize = 25000;
	}

	public final byte getType() {
		return this.type;
	}

	public final void setType(byte value) {
		this.type = value;
	}

	public final int getMaxSize() {
		return this.maxSize;
	}

	public final void setMaxSize(int value) {
		this.maxSize = value;
	}

	/**
	 * Both arrays need at least 8 elements; byte 0 takes the tag with mask -1, byte 5 gets 1 in
	 * both, byte 6 gets -1 in both, the rest get 0, and 8 is returned.
	 */
	public final byte writeHeader(byte[] values, byte[] mask) {
		values[0] = this.getTag();
		mask[0] = -1;
		values[1] = 0;
		mask[1] = 0;
		values[2] = 0;
		mask[2] = 0;
		values[3] = 0;
		mask[3] = 0;
		values[4] = 0;
		mask[4] = 0;
		values[5] = 1;
		mask[5] = 1;
		values[6] = -1;
		mask[6] = -1;
		values[7] = 0;
		mask[7] = 0;
		return 8;
	}

	public abstract void parse(Vector sections);

	public abstract Vector getNested();

	@Override
	public abstract Table clone();
}

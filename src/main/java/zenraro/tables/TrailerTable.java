/*
 * Table with tag 126 and kind 30 that keeps no content: parse ignores the sections, getNested
 * produces none, and clone makes a new instance carrying default type and maxSize.
 */
package zenraro.tables;

import java.util.Vector;

public class TrailerTable extends Table {
	public TrailerTable() {
		super();
	}

	private static TrailerTable create() {
		return new TrailerTable();
	}

	@Override
	public final byte getTag() {
		return (byte) 126;
	}

	@Override
	public final short getIdentifier() {
		return -1;
	}

	@Override
	public final short getKind() {
		return 30;
	}

	@Override
	public final void parse(Vector sections) {
	}

	@Override
	public final Vector getNested() {
		return new Vector(0);
	}

	@Override
	public final Table clone() {
		return create();
	}
}

/*
 * Stateless Table with tag 112 and kind 20: parse discards its input, getNested returns an empty
 * Vector, and clone gives a new instance with default type and maxSize.
 */
package zenraro.tables;

import java.util.Vector;

public class PaddingTable extends Table {
	public PaddingTable() {
		super();
	}

	private static PaddingTable create() {
		return new PaddingTable();
	}

	@Override
	public final byte getTag() {
		return (byte) 112;
	}

	@Override
	public final short getIdentifier() {
		return -1;
	}

	@Override
	public final short getKind() {
		return 20;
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

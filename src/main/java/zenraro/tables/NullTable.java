/*
 * Table with tag 118 and kind 18 that holds nothing: parse ignores its sections, getNested yields
 * none, and clone returns a fresh instance without copying type or maxSize.
 */
package zenraro.tables;

import java.util.Vector;

public class NullTable extends Table {
	public NullTable() {
		super();
	}

	private static NullTable create() {
		return new NullTable();
	}

	@Override
	public final byte getTag() {
		return (byte) 119;
	}

	@Override
	public final short getIdentifier() {
		return -1;
	}

	@Override
	public final short getKind() {
		return 18;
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

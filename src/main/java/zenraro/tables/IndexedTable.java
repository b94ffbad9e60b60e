/*
 * ContainerSection reporting tag 78; clone builds its copy through the private section-id
 * constructor and hands it the same entries object.
 */
package zenraro.tables;

public class IndexedTable extends ContainerSection {
	public IndexedTable() {
		super();
	}

	private IndexedTable(short value) {
		super(value);
	}

	private IndexedTable copy() {
		IndexedTable clone = new IndexedTable(this.sectionId);
		clone.setMaxSize(this.maxSize);
		clone.setType(this.type);
		clone.setEntries(this.entries);
		return clone;
	}

	@Override
	public final byte getTag() {
		return (byte) 78;
	}

	@Override
	public final Table clone() {
		return copy();
	}
}

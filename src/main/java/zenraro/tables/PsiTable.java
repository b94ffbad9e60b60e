package zenraro.tables;

import java.util.Vector;

/**
 * The names the multiplex and configuration code uses for a table: table id (the tag), table id
 * extension (the identifier), PID (the kind), version number (the type) and cadence (the max
 * size, which the configuration files store as the cadence).
 */
public abstract class PsiTable extends DescribedItem {

	public abstract void parse(Vector sections);

	public abstract byte getType();

	public abstract void setType(byte value);

	public abstract int getMaxSize();

	public abstract void setMaxSize(int value);

	private Vector sections;

	/** Builds the table from sections (a Vector of SectionPacket), which are kept. */
	public final void setSections(Vector sections) {
		this.sections = sections;
		parse(sections);
	}

	/** The sections last given to setSections, or null. */
	public final Vector getSections() {
		return sections;
	}

	/** The version number is kept as the type. */
	public final void setVersion(byte value) {
		setType(value);
	}

	public final void setCadence(int value) {
		setMaxSize(value);
	}

	public final void setPeriod(int value) {
		setMaxSize(value);
	}

	public final byte getTableId() {
		return getTag();
	}

	public final byte getId() {
		return getTag();
	}

	public short getTableIdExtension() {
		return getIdentifier();
	}

	public final short getSubtableId() {
		return getIdentifier();
	}

	/** The table id extension used as the service filter; -1 means none. */
	public final short getServiceId() {
		return getIdentifier();
	}

	public final short getPid() {
		return getKind();
	}

	public final byte getVersionNumber() {
		return getType();
	}
}

package zenraro.tables;

/**
 * A section as named by the multiplex configuration reader; see SectionPacket.
 */
public final class TableSection extends SectionPacket {
	public TableSection() {
		super();
	}

	public TableSection(byte[] stream, int offset) {
		super(stream, offset);
	}

	// The names the multiplex configuration files give the header fields.
	public void setSectionSyntaxIndicator(byte value) {
		setSectionSyntax(value);
	}

	public void setTableIdExtension(short value) {
		setExtensionId(value);
	}

	public void setVersionNumber(byte value) {
		setVersion(value);
	}

	public void setCurrentNextIndicator(byte value) {
		setCurrentNext(value);
	}

	public void setPrivateData(byte[] data) {
		setPayload(data);
	}
}

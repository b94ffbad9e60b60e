package zenraro.tables.descriptor;

/**
 * Two small byte fields of one packed sub-record (for example field parity and line offset).
 */
public final class BytePair {

	private byte first;
	private byte second;

	public byte getFirst() {
		return first;
	}

	public void setFirst(byte first) {
		this.first = first;
	}

	public byte getSecond() {
		return second;
	}

	public void setSecond(byte second) {
		this.second = second;
	}

	@Override
	public BytePair clone() {
		BytePair bp = new BytePair();
		bp.first = first;
		bp.second = second;
		return bp;
	}
}

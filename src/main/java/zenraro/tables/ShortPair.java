/*
 * Pair of shorts that is equal only when both match but orders on major alone, descending:
 * compareMajor returns 1 when the other major is larger, so 5 sorts before 2. hashCode is always
 * 0, which agrees with equals but puts every instance in one hash bucket.
 */
package zenraro.tables;

public final class ShortPair implements Comparable, StreamKey {
	private short major;
	private short minor;

	public ShortPair(short host, short port) {
		super();
		this.major = -1;
		this.minor = -1;
		this.minor = port;
		this.major = host;
	}

	public final short getMajor() {
		return this.major;
	}

	/** The major value (the transport stream id of a network's stream key). */
	public final short getId() {
		return this.major;
	}

	private int compareMajor(ShortPair other) {
		if (other.major == this.major) {
			return 0;
		} else {
			return other.major > this.major ? 1 : -1;
		}
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof ShortPair && ((ShortPair) obj).major == this.major
				&& ((ShortPair) obj).minor == this.minor) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final int hashCode() {
		return 0;
	}

	public final int compareTo(Object o) {
		return this.compareMajor((ShortPair) o);
	}
}

package zenraro.tables.descriptor;

/**
 * Root of all MPEG/DVB descriptors: a tag byte, a length byte and length bytes of body. The raw
 * bytes read by the parsing constructor (header and body) are kept as the payload, which serialize
 * starts from; typed descriptors write their own fields over it. extra holds the extension tag (or
 * owner) byte.
 */
public class BaseDescriptor implements Cloneable {

	protected byte tag;
	protected byte length;
	protected byte extra;
	private byte[] payload = new byte[0];

	public BaseDescriptor() {
	}

	public BaseDescriptor(byte tag) {
		this.tag = tag;
	}

	/**
	 * Reads the header at offset and keeps the whole descriptor (clipped to the buffer end) as the
	 * payload.
	 */
	public BaseDescriptor(byte[] buffer, int offset) {
		this.tag = buffer[offset];
		this.length = buffer[offset + 1];
		int n = Math.max(0, Math.min(getTotalSize(), buffer.length - offset));
		this.payload = new byte[n];
		System.arraycopy(buffer, offset, this.payload, 0, n);
	}

	public byte getTag() {
		return tag;
	}

	public void setTag(byte tag) {
		this.tag = tag;
	}

	/** Body length, 0..255. */
	public int getLength() {
		return length & 0xFF;
	}

	public void setLength(byte length) {
		this.length = length;
	}

	/** Header plus body. */
	public int getTotalSize() {
		return getLength() + 2;
	}

	/** The raw descriptor bytes (header included) as read, or as set. */
	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public byte getExtra() {
		return extra;
	}

	public void setExtra(byte extra) {
		this.extra = extra;
	}

	/**
	 * The raw bytes as far as the current length holds them, under the current tag and length.
	 */
	public byte[] serialize() {
		byte[] block = new byte[getTotalSize()];
		if (payload != null) {
			System.arraycopy(payload, 0, block, 0, Math.min(payload.length, block.length));
		}
		block[0] = tag;
		block[1] = length;
		return block;
	}

	@Override
	public BaseDescriptor clone() {
		BaseDescriptor d = new BaseDescriptor(tag);
		d.setLength(length);
		d.setPayload(payload.clone());
		d.setExtra(extra);
		return d;
	}
}

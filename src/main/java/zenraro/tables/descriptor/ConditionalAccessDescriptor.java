/*
 * Reads and writes the CA descriptor's four fixed bytes and trailing private data, keeping length
 * in step when private data is set, and maps a system id to a name.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;

/**
 * CA descriptor (tag 0x09): 16-bit CA system id, 13-bit CA PID and private data bytes.
 */
public final class ConditionalAccessDescriptor extends GenericDescriptor {

	private short systemId;
	private short pid;
	private byte[] privateData = new byte[0];

	public ConditionalAccessDescriptor() {
		super((byte) 0x09);
		length = 4;
	}

	public ConditionalAccessDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
		systemId = ByteUtils.readShort(buffer, offset + 2);
		pid = (short) ByteUtils.readBits(buffer, offset + 4, 3, 13);
		// Private bytes are what the length declares beyond the four fixed bytes, clipped to the
		// buffer and never negative; a length of 6 gives two bytes starting at offset + 6.
		int n = Math.max(0, Math.min(getLength() - 4, buffer.length - offset - 6));
		privateData = new byte[n];
		System.arraycopy(buffer, offset + 6, privateData, 0, n);
	}

	public short getSystemId() {
		return systemId;
	}

	public void setSystemId(short systemId) {
		this.systemId = systemId;
	}

	public short getPid() {
		return pid;
	}

	/** Same as getPid. */
	public short getCaPid() {
		return pid;
	}

	public void setPid(short pid) {
		this.pid = pid;
	}

	public byte[] getPrivateData() {
		return privateData;
	}

	/** The length follows: 4 bytes plus the private data. */
	public void setPrivateData(byte[] privateData) {
		this.privateData = privateData;
		// The cast wraps above 255, so private data longer than 251 bytes yields a smaller length.
		length = (byte) (4 + privateData.length);
	}

	/**
	 * Name of the CA system, from the high byte of its id (ETSI TS 101 162 allocations).
	 */
	public static String getSystemName(short systemId) {
		// Only the high byte counts, and the mask removes sign extension; 0x0B00 gives 0x0B, while
		// (short) 0x8000 gives 0x80 and falls to the default.
		switch ((systemId >> 8) & 0xFF) {
			case 0x01: return "Seca Mediaguard";
			case 0x05: return "Viaccess";
			case 0x06: return "Irdeto";
			case 0x09: return "NDS Videoguard";
			case 0x0B: return "Conax";
			case 0x0D: return "Cryptoworks";
			case 0x0E: return "PowerVu";
			case 0x10: return "RAS";
			case 0x17: return "BetaCrypt";
			case 0x18: return "Nagravision";
			case 0x22: return "Codicrypt";
			case 0x26: return "BISS";
			case 0x4A: return "DRE-Crypt";
			default: return "Unknown";
		}
	}

	@Override
	public byte[] serialize() {
		byte[] array = super.serialize();
		ByteUtils.putShort(array, 2, systemId);
		// The three reserved bits above the PID are set; pid 0x0100 is written as 0xE100.
		ByteUtils.putShort(array, 4, (short) (0xE000 | (pid & 0x1FFF)));
		System.arraycopy(privateData, 0, array, 6, Math.min(privateData.length, array.length - 6));
		return array;
	}

	@Override
	public ConditionalAccessDescriptor clone() {
		ConditionalAccessDescriptor d = new ConditionalAccessDescriptor();
		d.setSystemId(systemId);
		d.setPid(pid);
		d.setPrivateData(privateData.clone());
		// Runs after setPrivateData so the clone keeps the source's length even where it differs
		// from 4 plus the private data length.
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}
}

/*
 * Maps the cable delivery descriptor between its 11-byte body and separate fields; the parsing
 * constructor and serialize use the same layout, and serialize writes the reserved bits as ones.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;

/**
 * Cable delivery system descriptor (tag 0x44). Frequency and symbol rate are kept as the raw BCD
 * fields (32 and 28 bits).
 */
public final class CableDeliveryDescriptor extends TextDescriptor3 {

	private int frequency;
	private byte fecOuter;
	private byte modulation;
	private int symbolRate;
	private byte fecInner;

	public CableDeliveryDescriptor() {
		super((byte) 0x44);
		length = 11;
	}

	public CableDeliveryDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
		// From here offset points at the body, so the frequency occupies body bytes 0 to 3 and the
		// modulation body byte 6.
		offset += 2;
		frequency = ByteUtils.readBits(buffer, offset, 0, 32);
		// 12 reserved bits, then the outer FEC in the low nibble of the second byte
		fecOuter = (byte) ByteUtils.readBits(buffer, offset + 5, 4, 4);
		modulation = buffer[offset + 6];
		symbolRate = ByteUtils.readBits(buffer, offset + 7, 0, 28);
		fecInner = (byte) ByteUtils.readBits(buffer, offset + 7, 28, 4);
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public byte getFecOuter() {
		return fecOuter;
	}

	public void setFecOuter(byte fecOuter) {
		this.fecOuter = fecOuter;
	}

	public byte getModulation() {
		return modulation;
	}

	public void setModulation(byte modulation) {
		this.modulation = modulation;
	}

	public int getSymbolRate() {
		return symbolRate;
	}

	public void setSymbolRate(int symbolRate) {
		this.symbolRate = symbolRate;
	}

	public byte getFecInner() {
		return fecInner;
	}

	public void setFecInner(byte fecInner) {
		this.fecInner = fecInner;
	}

	@Override
	public byte[] serialize() {
		byte[] array = super.serialize();
		ByteUtils.putInt(array, 2, frequency);
		array[6] = (byte) 0xFF;
		array[7] = (byte) (0xF0 | (fecOuter & 0x0F));
		array[8] = modulation;
		// The 28-bit symbol rate fills the top of the last four bytes and the inner FEC the low
		// nibble; for symbolRate 0x0123456 and fecInner 5 the int is 0x01234565, and any
		// symbolRate bits above 28 are shifted out.
		ByteUtils.putInt(array, 9, (symbolRate << 4) | (fecInner & 0x0F));
		return array;
	}

	@Override
	public CableDeliveryDescriptor clone() {
		// The default constructor sets length 11, and setLength below then carries over the
		// source's own length.
		CableDeliveryDescriptor d = new CableDeliveryDescriptor();
		d.frequency = frequency;
		d.fecOuter = fecOuter;
		d.modulation = modulation;
		d.symbolRate = symbolRate;
		d.fecInner = fecInner;
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}
}

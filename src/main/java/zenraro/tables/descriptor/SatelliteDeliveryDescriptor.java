/*
 * Unpacks an 11-byte satellite delivery body into fields and repacks them in serialize. The fields
 * are frequency, orbital position, a packed flags byte, and a symbol rate that shares a word with
 * the inner FEC. toSatelliteInfo turns the stored BCD frequency and symbol rate into plain
 * integers for a TuningParams object.
 */
package zenraro.tables.descriptor;

import zenraro.ByteCodec;
import zenraro.satdata.TuningParams;
import com.cytaria.polarcommons.ByteUtils;

public final class SatelliteDeliveryDescriptor extends TextDescriptor3 {

    private int frequency;
    private short orbitalPosition;
    private byte westEastFlag;
    private byte polarization;
    private byte modulation;
    private byte fecOuter;
    private int symbolRate;
    private byte fecInner;

    public SatelliteDeliveryDescriptor() {
		super((byte)0x43);
		length = 11;
	}

    public SatelliteDeliveryDescriptor(byte [] buffer, int offset) {
		super(buffer, offset);
		offset += 2;

		frequency = ByteUtils.readBits(buffer,offset,0,32);
		offset += 4;
		
		orbitalPosition = (short)ByteUtils.readBits(buffer,offset,0,16);
		offset += 2;
		
		// Bit 0 is the top bit. The west/east flag comes first, then two polarization bits, then
		// bits 3 and 4 are skipped. One modulation bit and two outer FEC bits follow.
		westEastFlag = (byte)ByteUtils.readBits(buffer,offset,0,1);
		polarization = (byte)ByteUtils.readBits(buffer,offset,1,2);
		modulation = (byte)ByteUtils.readBits(buffer,offset,5,1);
		fecOuter = (byte)ByteUtils.readBits(buffer,offset,6,2);
		offset++;

		// The last four bytes hold a 28-bit symbol rate, with the 4-bit inner FEC in the low
		// nibble.
		symbolRate = ByteUtils.readBits(buffer,offset,0,28);
		fecInner = (byte)ByteUtils.readBits(buffer,offset,28,4);
	}
    
	public final int getFrequency() {
		return frequency;
	}

	public final void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public final short getOrbitalPosition() {
		return orbitalPosition;
	}

	public final void setOrbitalPosition(short orbitalPosition) {
		this.orbitalPosition = orbitalPosition;
	}

	public final byte getWestEastFlag() {
		return westEastFlag;
	}

	public final void setWestEastFlag(byte westEastFlag) {
		this.westEastFlag = westEastFlag;
	}

	public final byte getPolarization() {
		return polarization;
	}

	public final void setPolarization(byte polarization) {
		this.polarization = polarization;
	}

	public final byte getFecOuter() {
		return fecOuter;
	}

	public final void setFecOuter(byte fecOuter) {
		this.fecOuter = fecOuter;
	}

	public final byte getModulation() {
		return modulation;
	}

	public final void setModulation(byte modulation) {
		this.modulation = modulation;
	}

	public final int getSymbolRate() {
		return symbolRate;
	}

	public final void setSymbolRate(int symbolRate) {
		this.symbolRate = symbolRate;
	}

	public final byte getFecInner() {
		return fecInner;
	}

	public final void setFecInner(byte fecInner) {
		this.fecInner = fecInner;
	}

	@Override
	public final byte[] serialize() {
		byte[] bytes = super.serialize();

		System.arraycopy(ByteUtils.intToBytes(frequency),0,bytes,2,4);
		System.arraycopy(ByteUtils.shortToBytes(orbitalPosition),0,bytes,6,2);
		
		// Nothing is masked, so each field must already fit its bit width. For example, west/east
		// 1, polarization 2, modulation 1 and outer FEC 2 give 0x80+0x40+0x04+0x02 = 0xC6.
		bytes[8] = (byte)((westEastFlag << 7) + (polarization << 5) + (modulation << 2) + (fecOuter));
		
		// The symbol rate moves up four bits and fecInner fills the low nibble, so only the symbol
		// rate's low 28 bits survive.
		int bytes4int = (symbolRate << 4) + (int)fecInner;
		System.arraycopy(ByteUtils.intToBytes(bytes4int),0,bytes,9,4);

		return bytes;
	}
	
    public final TuningParams toSatelliteInfo() {
		// Both raw fields are turned into their four big-endian bytes and passed to decodeBcd;
		// only the frequency result is scaled by 10.
		int frequency = ByteCodec.decodeBcd(ByteUtils.intToBytes(this.frequency),0,8)*10;
		int symbolRate = ByteCodec.decodeBcd(ByteUtils.intToBytes(this.symbolRate),0,7);
		TuningParams si = new TuningParams();
		si.setFrequency(frequency);
		si.setPolarization(polarization);
		// Orbital position, the west/east flag and the outer FEC are not carried into
		// TuningParams.
		si.setModulation((byte)16);
		si.setSymbolRate(symbolRate);
		si.setFecInner(fecInner);
		si.setModulationCode(modulation);
		return si;
    }
    
    private SatelliteDeliveryDescriptor copy() {
    	SatelliteDeliveryDescriptor desc = new SatelliteDeliveryDescriptor();
		desc.setFrequency(getFrequency());
		desc.setOrbitalPosition(getOrbitalPosition());
		desc.setWestEastFlag(getWestEastFlag());
		desc.setPolarization(getPolarization());
		desc.setModulation(getModulation());
		desc.setFecOuter(getFecOuter());
		desc.setSymbolRate(getSymbolRate());
		desc.setFecInner(getFecInner());
		desc.setLength(length);
		desc.setPayload(getPayload().clone());
		desc.setExtra(getExtra());        
        return desc;
    }

	@Override
	public final TextDescriptor3 clone() {
		return copy();
	}
}

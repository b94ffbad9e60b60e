/*
 * Holds one set of tuning values: frequency, bandwidth, symbol rate, polarization, broadcaster id
 * and a system byte whose high nibble is a system type and low nibble a variant. isSameAs decides
 * whether two tunings count as the same. It compares system bytes and, for type 16, also
 * polarization and which side of a fixed switch frequency each lies on. toString picks the fields
 * to show by system type, using TuningParams helpers for names. The system byte starts at zero and
 * can only gain bits, through OR.
 */
package zenraro.application.user;

import zenraro.satdata.TuningParams;

public final class SatelliteTuning
{
	private int frequency;
	private int bandwidth;
	private int symbolRate;
	private byte systemByte;
	private byte polarization;
	private int broadcasterId;

	public final int getFrequency() {
		return frequency;
	}

	public final int getBandwidth() {
		return bandwidth;
	}

	public final int getSymbolRate() {
		return symbolRate;
	}

	public final byte getSystemType() {
		return (byte) (systemByte & 0xF0);
	}

	public final byte getSystemVariant() {
		return (byte) (systemByte & 0x0F);
	}

	public final byte getSystemByte() {
		return systemByte;
	}

	public final byte getPolarization() {
		return polarization;
	}

	public final int getBroadcasterId() {
		return broadcasterId;
	}

	public final boolean isSameAs(SatelliteTuning other) {
        boolean ret = false;
		try {
		  ret = (getSystemByte() == other.getSystemByte() ? true : false);

		  //for system type 16 the polarization must match too and both frequencies
		  //must lie on the same side of the switch frequency
		  if (getSystemType() == 16)
		  {
			  // The frequencies must lie on the same side of 11600000: 11500000 and 11700000
			  // differ, and a frequency equal to 11600000 matches neither side, so the result is
			  // false.
			  int switchFrequency = 11600000;
			  ret = (ret && getPolarization() == other.getPolarization()) &&
					  ((getFrequency() < switchFrequency && other.getFrequency() < switchFrequency) ||
						(getFrequency() > switchFrequency && other.getFrequency() > switchFrequency));
		  }
		}
		catch (Exception ex)
		{
		  // Any exception, for example from a null other, yields false instead of propagating.
		  ret = false;
		}
		return ret;
	}

	@Override
	public final String toString() {
		String ret = new String();
		// System types other than 16, 32 and 0 leave ret empty, so the result then begins with the
		// broadcaster id separator.
		switch (getSystemType())
		{
		   case 16: ret = "Frequency: " + frequency + " | SRate: " + symbolRate +
		                                     " | Pol: " + TuningParams.polarizationName(polarization) + " | " +
		                                     TuningParams.describeSystem(systemByte);
									   break;
		   case 32: ret   = "Frequency: " + frequency + " | SRate: " + symbolRate +
		                                      " | Modulation: " + TuningParams.describeModulation(systemByte);
									   break;
		   case 0: ret = "Frequency: " + frequency + " | Bandwidth: " + TuningParams.bandwidthName(bandwidth);
                                       break;

		}
		ret += " | BroadcasterId: " + broadcasterId;

		return ret;
	}

	public final void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public final void setBandwidth(int bandwidth) {
		this.bandwidth = bandwidth;
	}

	public final void setSymbolRate(int symbolRate) {
		this.symbolRate = symbolRate;
	}

	public final void orSystemFlags(byte flags) {
		// Bits can only be set, here and in mergeSystemFlags, which does the same; once set, a bit
		// stays for this object's life.
		systemByte |= flags;
	}

	public final void mergeSystemFlags(byte flags) {
		systemByte |= flags;
	}

	public final void setPolarization(byte polarization) {
		this.polarization = polarization;
	}

	public final void setBroadcasterId(int broadcasterId) {
		this.broadcasterId = broadcasterId;
	}
}

/*
 * Describes one slice of a frequency band and converts between index numbers and frequency values
 * in both directions. An index from baseIndex to lastIndex maps linearly onto a value starting at
 * rangeStart, moving stepMhz times 1000 per index. toValue and toIndex each check their own
 * inclusive bounds first and throw a plain Exception when the input falls outside them. toEntries
 * expands the whole value range into one TuningParams per step, and copyFrom and duplicate copy
 * every field.
 */
package zenraro.satdata;

import java.util.Vector;

/**
 * <pre>
 * CLASS FrequencyRange
 * DESC  Defieix els slots en què es divideix la freqència d'un convertidor LNB de
 *         banda ampla
 * </pre>
 */
public final class FrequencyRange
{
	/**
	 * Starts at -1, which Broadcaster.addRange treats as unassigned and replaces with the first
	 * free slot from 10; the slot is also the key under which a broadcaster stores this range.
	 */
	private byte slot;
	private String label;
	private int rangeStart;
	private int rangeEnd;
	private int baseIndex;
	private int lastIndex;
	private int stepMhz;
	private byte polarization;

	public FrequencyRange()
	{
		slot = -1;
	}

	public final byte getSlot()
	{
		return slot;
	}

	public final void setSlot(byte slot)
	{
		this.slot = slot;
	}

	public final String getLabel()
	{
		return label;
	}

	public final void setLabel(String label)
	{
		this.label = label;
	}

	public final int getRangeStart()
	{
		return rangeStart;
	}

	public final void setRangeStart(int start)
	{
		rangeStart = start;
	}

	public final int getRangeEnd()
	{
		return rangeEnd;
	}

	public final void setRangeEnd(int end)
	{
		rangeEnd = end;
	}

	/**
	 * Example: baseIndex 10, stepMhz 8, rangeStart 474000; index 12 gives (12-10)*8*1000+474000 =
	 * 490000.
	 */
	public final int toValue(int index) throws Exception
	{
		if (!isIndexInRange(index))
			throw new Exception();
		return (index - baseIndex) * stepMhz * 1000 + rangeStart;
	}

	public final boolean isValueInRange(int value)
	{
		boolean inRange = false;
		if ((value >= rangeStart) && (value <= rangeEnd))
			inRange = true;
		return inRange;
	}

	public final int getBaseIndex()
	{
		return baseIndex;
	}

	public final void setBaseIndex(int start)
	{
		baseIndex = start;
	}

	public final int getLastIndex()
	{
		return lastIndex;
	}

	public final void setLastIndex(int end)
	{
		lastIndex = end;
	}

	/**
	 * Inverse of toValue; integer division rounds down onto a step, so 493000 with the settings
	 * above gives 19000/8000 = 2, plus 10 = 12.
	 */
	public final int toIndex(int value) throws Exception
	{
		if (!isValueInRange(value))
			throw new Exception();
		return (value - rangeStart) / (stepMhz * 1000) + baseIndex;
	}

	public final boolean isIndexInRange(int index)
	{
		boolean inRange = false;
		if ((index >= baseIndex) && (index <= lastIndex))
			inRange = true;
		return inRange;
	}

	public final int getStepMhz()
	{
		return stepMhz;
	}

	public final void setStepMhz(int mhz)
	{
		stepMhz = mhz;
	}

	public final byte getPolarization()
	{
		return polarization;
	}

	public final void setPolarization(byte value)
	{
		polarization = value;
	}

	/**
	 * Takes every field from the given range, slot included; the label string is shared rather
	 * than copied.
	 */
	public final void copyFrom(FrequencyRange range)
	{
		setSlot(range.getSlot());
		setLabel(range.getLabel());
		setRangeStart(range.getRangeStart());
		setRangeEnd(range.getRangeEnd());
		setBaseIndex(range.getBaseIndex());
		setLastIndex(range.getLastIndex());
		setStepMhz(range.getStepMhz());
		setPolarization(range.getPolarization());
	}

	private FrequencyRange duplicate()
	{
		FrequencyRange range = new FrequencyRange();
		range.setSlot(getSlot());
		range.setLabel(getLabel());
		range.setRangeStart(getRangeStart());
		range.setRangeEnd(getRangeEnd());
		range.setBaseIndex(getBaseIndex());
		range.setLastIndex(getLastIndex());
		range.setStepMhz(getStepMhz());
		range.setPolarization(getPolarization());
		return range;
	}

	/**
	 * <pre>
	 * METHOD toEntries
	 * DESC   Genera els Transponders asociats a aquest rang
	 * </pre>
	 */
	public final Vector toEntries()
	{
		// Both bounds are included, so start 474000, end 490000 and step 8 yield three entries,
		// each with modulation 0, bandwidth equal to the step and the polarization byte as its
		// transmission mode.
		Vector transponders = new Vector(0);
		for (int frequency = getRangeStart();frequency <= getRangeEnd();frequency += getStepMhz() * 1000)
		{
			TuningParams transponder = new TuningParams();
			transponder.setModulation((byte)0);
			transponder.setBandwidth(getStepMhz());
			transponder.setTransmissionMode((int)getPolarization());
			transponder.setFrequency(frequency);
			transponders.add(transponder);
		}
		return transponders;
	}

	@Override
	public final String toString()
	{
		return label;
	}

	/**
	 * Returns a new range built field by field through duplicate.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException
	{
		return duplicate();
	}
}

package zenraro.satdata;

import java.util.Iterator;
import java.util.Vector;

/**
 * <pre>
 * CLASS ElementRecord
 * DESC    Record of five values with nested entries
 * </pre>
 */
public final class ElementRecord
{
	private short firstValue;
	private short secondValue;
	private short thirdValue;
	private short fourthValue;
	private short fifthValue;

	/**
	 * Holds nested ElementRecord items added through addEntry. getEntries returns this same
	 * Vector, so changes through it alter the record.
	 */
	private Vector entries = new Vector(0);

	/**
	 * <pre>
	 * METHOD getFirstValue
	 * </pre>
	 */
	public final short getFirstValue()
	{
		return firstValue;
	}

	/**
	 * <pre>
	 * METHOD getSecondValue
	 * </pre>
	 */
	public final short getSecondValue()
	{
		return secondValue;
	}

	/**
	 * <pre>
	 * METHOD getThirdValue
	 * </pre>
	 */
	public final short getThirdValue()
	{
		return thirdValue;
	}

	/**
	 * <pre>
	 * METHOD getFourthValue
	 * </pre>
	 */
	public final short getFourthValue()
	{
		return fourthValue;
	}

	/**
	 * <pre>
	 * METHOD getFifthValue
	 * </pre>
	 */
	public final short getFifthValue()
	{
		return fifthValue;
	}

	/**
	 * <pre>
	 * METHOD getEntries
	 * </pre>
	 */
	public final Vector getEntries()
	{
		return entries;
	}

	/**
	 * <pre>
	 * METHOD setFirstValue
	 * </pre>
	 */
	public final void setFirstValue(short value)
	{
		firstValue = value;
	}

	/**
	 * <pre>
	 * METHOD setSecondValue
	 * </pre>
	 */
	public final void setSecondValue(short value)
	{
		secondValue = value;
	}

	/**
	 * <pre>
	 * METHOD setThirdValue
	 * </pre>
	 */
	public final void setThirdValue(short value)
	{
		thirdValue = value;
	}

	/**
	 * <pre>
	 * METHOD setFourthValue
	 * </pre>
	 */
	public final void setFourthValue(short value)
	{
		fourthValue = value;
	}

	/**
	 * <pre>
	 * METHOD setFifthValue
	 * </pre>
	 */
	public final void setFifthValue(short value)
	{
		fifthValue = value;
	}

	/*
	 * METHOD addEntry
	 * PARAM  (ElementRecord)
	 */
	public final void addEntry(ElementRecord value)
	{
		// No check is made for duplicates or for a record that contains itself.
		entries.add(value);
	}

	/**
	 * <pre>
	 * METHOD clone
	 * </pre>
	 */
	@Override
	public final ElementRecord clone()
	{
		ElementRecord record = new ElementRecord();
		record.setFirstValue(this.getFirstValue());
		record.setSecondValue(this.getSecondValue());
		record.setThirdValue(this.getThirdValue());
		record.setFourthValue(this.getFourthValue());
		record.setFifthValue(this.getFifthValue());
		// Entries are cloned recursively, so the copy shares no nested records, and an entry that
		// reaches back to its own record would recurse without end. The five values are shorts and
		// copy by value.
		Vector entries = new Vector(0);
		for (Iterator iterator = this.entries.iterator();iterator.hasNext();)
		{
			ElementRecord entry = (ElementRecord)iterator.next();
			entries.add(entry.clone());
		}
		record.entries = entries;
		return record;
	}
}

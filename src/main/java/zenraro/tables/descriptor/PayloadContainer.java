/*
 * Holds a type, a subtype, and either a list of BytePair sub-records or a raw payload array. Which
 * of the two clone copies depends on the type. The getters return the live Vector and array, so
 * changes made by callers show up in the container.
 */
package zenraro.tables.descriptor;

import java.util.Iterator;
import java.util.Vector;

public final class PayloadContainer
{
	private byte type;
	private byte subtype;
	private Vector subRecords;
	private byte payload[];

	//-------------------------------------------------------------------------------------------
	public PayloadContainer()
	{
		// Both start empty instead of null, so clone can copy either one without a null check.
		this.subRecords = new Vector(0);
		this.payload = new byte[0];
	}

	//-------------------------------------------------------------------------------------------
	public final byte getType()
	{
		return this.type;
	}

	//-------------------------------------------------------------------------------------------
	public final byte getSubtype()
	{
		return this.subtype;
	}

	//-------------------------------------------------------------------------------------------
	public final void setType(byte rhs)
	{
		this.type = rhs;
	}

	//-------------------------------------------------------------------------------------------
	public final void setSubtype(byte rhs)
	{
		this.subtype = rhs;
	}

	//-------------------------------------------------------------------------------------------
	public final Vector getSubRecords()
	{
		return this.subRecords;
	}

	//-------------------------------------------------------------------------------------------
	public final boolean addSubRecord(BytePair item)
	{
		// Returns the result of Vector.add, which is true for each call.
		return this.subRecords.add(item);
	}

	//-------------------------------------------------------------------------------------------
	public final byte[] getPayload()
	{
		return this.payload;
	}

	//-------------------------------------------------------------------------------------------
	public final void setPayload(byte[] rhs)
	{
		this.payload = rhs;
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final PayloadContainer clone()
	{
		PayloadContainer result = new PayloadContainer();

		result.setType(this.getType());
		result.setSubtype(this.getSubtype());

		// Types 1, 2 and 4-7 copy sub-records. Every other type, including 0, 3 and negatives,
		// copies the payload. For example, type 5 copies sub-records and type 3 copies the
		// payload. The part that is not copied stays at its empty default in the clone.
		if ((this.getType() > 0 && this.getType() < 3) ||
		    (this.getType() > 3 && this.getType() < 8))
		{
			Vector copiedSubRecords = new Vector(0);
			for (Iterator it = this.subRecords.iterator(); it.hasNext();)
			{
				BytePair item = (BytePair)it.next();

				copiedSubRecords.add(item.clone());
			}

			// Assigned directly, because the class has no setter for the list.
			result.subRecords = copiedSubRecords;
		}
		else
		{
			// The payload array is cloned, so the copy does not share it.
			result.setPayload(this.getPayload().clone());
		}

		return result;
	}
}

/*
 * Holds an InetAddress paired with a one-byte mask as a plain value record, with getters, setters
 * and a copying clone; nothing here checks that the mask fits the address.
 */
package zenraro.tables.descriptor;

import java.net.InetAddress;

public final class AddressRecord
{
	private InetAddress address;
	private byte        mask;

	//-------------------------------------------------------------------------------------------
	public final InetAddress getAddress()
	{
		return this.address;
	}

	//-------------------------------------------------------------------------------------------
	public final byte getMask()
	{
		return this.mask;
	}

	//-------------------------------------------------------------------------------------------
	public final void setAddress(InetAddress rhs)
	{
		this.address = rhs;
	}

	//-------------------------------------------------------------------------------------------
	public final void setMask(byte rhs)
	{
		this.mask = rhs;
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final AddressRecord clone()
	{
		// The copy shares the same InetAddress object with this record; only that reference and
		// the mask byte are copied.
		AddressRecord result = new AddressRecord();

		result.setAddress(this.getAddress());
		result.setMask(this.getMask());

		return result;
	}
}

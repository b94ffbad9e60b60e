package zenraro.tables.descriptor;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Vector;

public final class MethodHandleDescriptor
extends TextDescriptor3
{
	private Vector entries = new Vector(0);

	public MethodHandleDescriptor()
	{
		super((byte) 0x0F);
	}

	/**
	 * Deserializes the specified input data to an instance of this class.
	 *
	 * @param buffer The byte array to deserialize.
	 * @param offset The offset at which to begin deserialization.
	 */
	public MethodHandleDescriptor(byte[] buffer, int offset)
	{
		super(buffer, offset);
		try
		{
			byte buf[] = new byte[4];
			for(int i = 2; i < (getTotalSize()); )
			{
				AddressRecord l = new AddressRecord();
				System.arraycopy(buffer, (offset + i), buf, 0, 4);
				l.setAddress(InetAddress.getByAddress(buf)); i += 4;
				l.setMask(buffer[offset+i]); i++;
				entries.add(l);
			}
		}
		catch(Exception ex)
		{
			// If an error occurs, rather than to report it, accept it by ignoring it.
		}
	}

	private void setEntries(Vector entries)
	{
		this.entries = entries;
		length = (byte) (5 * entries.size());
	}

	@Override
	public final byte[] serialize()
	{
		byte[] buffer = super.serialize();
		int i = 2;
		Iterator itEntries = entries.iterator();
		while(itEntries.hasNext())
		{
			AddressRecord l =
					(AddressRecord) itEntries.next();
			System.arraycopy(l.getAddress().getAddress(),
			                            0, buffer, i, 4); i += 4;
			buffer[i] = l.getMask();                      i++;
		}
		return buffer;
	}

	private MethodHandleDescriptor copy()
	{
		MethodHandleDescriptor d = new MethodHandleDescriptor();
		Vector v = new Vector(0);
		Iterator it = entries.iterator();
		while(it.hasNext()) v.add(((AddressRecord) it.next()).clone());
		d.setEntries(v);
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}

	@Override
	public final TextDescriptor3 clone()
	{
		return copy();
	}
}

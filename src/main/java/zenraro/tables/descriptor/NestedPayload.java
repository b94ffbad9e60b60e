package zenraro.tables.descriptor;

import com.cytaria.polarcommons.BerLength;
import com.cytaria.polarcommons.ByteUtils;
import java.util.Iterator;
import java.util.Vector;

public final class NestedPayload
extends ObjectDescriptor
{
	private BerLength bits;
	private short     index;
	private boolean   raw;
	private boolean   extended;
	// Used when the raw flag is set
	private byte[]    rawData;
	// Used when the raw flag is clear
	private byte codeA, codeB, codeC, codeD, codeE;
	private Vector items = new Vector(0);

	/**
	 * Constructs an instance of this class.
	 */
	public NestedPayload()
	{
		super((byte) 0x02);

		bits    = new BerLength(24, 7);
		rawData = new byte[0];
	}

	/**
	 * Deserializes the specified input data to an instance of this class.
	 *
	 * @param buffer The byte array to deserialize.
	 * @param offset The offset at which to begin deserialization.
	 */
	public NestedPayload(byte[] buffer, int offset)
	{
		super((byte) 0x02);

		int i = offset + 1;
		bits = new BerLength(buffer, i, 0, 0);
		i += (bits.getBitCount()/8);
		index = (short)
			ByteUtils.readBits(buffer, i, 0, 10);
		if(ByteUtils.readBits(buffer, i, 10, 1) == 1) raw = true;
		else                                          raw = false;
		if(ByteUtils.readBits(buffer, i, 11, 1) == 1) extended = true;
		else                                          extended = false;
		i += 2;
		if(raw)
		{
			rawData = new byte[bits.getValue() - 2];
			System.arraycopy(buffer, i, rawData, 0, rawData.length);
		}
		else
		{
			codeA = buffer[i];  i++;
			codeB = buffer[i];  i++;
			codeC = buffer[i];  i++;
			codeD = buffer[i];  i++;
			codeE = buffer[i];  i++;
			NestedDescriptor ad;
			while(i < offset + 1 + bits.getBitCount()/8
			                + bits.getValue())
			{
				ad = new NestedDescriptor(buffer, i);
				items.add(ad);
				i += ad.getTotalSize();
			}
		}
	}

	/**
	 * Returns the length of this information unit.
	 * @return An integer value representing the length.
	 */
	@Override
	public final int getLength()
	{
		return bits.getValue();
	}

	/**
	 * Returns the total encoded size of this object.
	 * @return An integer value specifying the size.
	 */
	@Override
	public final int getTotalSize()
	{
		int size = 1;
		if(bits != null) size += (bits.getValue() +
                                 (bits.getBitCount()/8));
		return size;
	}

	/**
	 * Replaces the existing 24-bit length specification by a new specification.
	 * @param bits The new value.
	 */
	private void resetBits(int bits)
	{
		this.bits = new BerLength(24, bits);
	}

	/**
	 * Returns the index of this entry.
	 * @return A short value for the index.
	 */
	public final short getId()
	{
		return index;
	}

	/**
	 * Indicates whether or not this entry carries raw data.
	 * @return A boolean value denoting the format.
	 */
	public final boolean isUrl()
	{
		return raw;
	}

	/**
	 * Sets whether or not this entry carries raw data.
	 * @param raw The new boolean value.
	 */
	private void setRaw(boolean raw)
	{
		if(this.raw)
		{
			if(!raw)
			{
				int bits = getLength() - rawData.length;
				bits += 5;
				Iterator it = items.iterator();
				while(it.hasNext())
				{
					NestedDescriptor ad =
							(NestedDescriptor) it.next();
					bits += ad.getTotalSize();
				}
				resetBits(bits);
			}
		}
		else
		{
			if(raw)
			{
				int bits = getLength() - 5;
				Iterator it = items.iterator();
				while(it.hasNext())
				{
					NestedDescriptor ad =
							(NestedDescriptor) it.next();
					bits -= ad.getTotalSize();
				}
				bits += rawData.length;
				resetBits(bits);
			}
		}
		this.raw = raw;
	}

	/**
	 * Returns whether or not the extended flag of this entry is set.
	 * @return A boolean value denoting the flag.
	 */
	public final boolean isUpStream()
	{
		return extended;
	}

	/**
	 * Returns the raw payload data of this entry.
	 * @return A byte array representing the payload data.
	 */
	public final byte[] getUrl()
	{
		return rawData;
	}

	/**
	 * Assigns new raw payload data to this entry.
	 * @param data The new byte array containing the data to assign.
	 */
	private void setRawData(byte[] data)
	{
		resetBits(getLength() - rawData.length);
		rawData = data;
		resetBits(getLength() + rawData.length);
	}

	public final byte getSceneProfile()
	{
		return codeB;
	}

	public final byte getAudioProfile()
	{
		return codeC;
	}

	public final byte getVisualProfile()
	{
		return codeD;
	}

	public final byte getGraphicsProfile()
	{
		return codeE;
	}

	/**
	 * Returns the payload list contained by this entry.
	 * @return A vector representing the list.
	 */
	public final Vector getEsDescriptors()
	{
		return items;
	}

	/**
	 * Sets the payload list contained by this entry.
	 * @param p A vector representing the new list.
	 */
	private void setItems(Vector p)
	{
		Iterator it;
		it = items.iterator();
		while(it.hasNext())
		{
			NestedDescriptor ad =
					(NestedDescriptor) it.next();
			resetBits(getLength() - ad.getTotalSize());
		}
		items = p;
		it = items.iterator();
		while(it.hasNext())
		{
			NestedDescriptor ad =
					(NestedDescriptor) it.next();
			resetBits(getLength() + ad.getTotalSize());
		}
	}

	@Override
	public final byte[] serialize()
	{
		int s, i = 0;
		byte[] buffer = new byte[s = getTotalSize()];
		try
		{
			buffer[i] = 0x02;                    i++;
			int p = 2;
			if(!raw)
			{
				p += 5;
				Iterator it = items.iterator();
				while(it.hasNext())
				{
					NestedDescriptor ad =
							(NestedDescriptor) it.next();
					p += ad.getTotalSize();
				}
			}
			else p += rawData.length;
			BerLength l = new BerLength((s - 1 - p) * 8, p);
			byte[] lengthBytes = l.encode(0);
			System.arraycopy(lengthBytes, 0, buffer, i, lengthBytes.length);
                                                         i += lengthBytes.length;
			short s1 = (short) (index << 6);
			if(raw) s1 += 0x0020;
			if(extended) s1 += 0x0010;
			s1 += 0x000F;
			System.arraycopy(ByteUtils.shortToBytes(s1), 0, buffer, i, 2);  i += 2;
			if(!raw)
			{
				buffer[i] = codeA; i++;
				buffer[i] = codeB; i++;
				buffer[i] = codeC; i++;
				buffer[i] = codeD; i++;
				buffer[i] = codeE; i++;
				Iterator it = items.iterator();
				while(it.hasNext())
				{
					NestedDescriptor ad =
							(NestedDescriptor) it.next();
					System.arraycopy(ad.serialize(), 0, buffer,
					                     i, ad.getTotalSize());
					i += ad.getTotalSize();
				}
			}
			else System.arraycopy(rawData, 0, buffer, i, rawData.length);
		}
		catch (Exception e)
		{
		}
		return buffer;
	}

	/**
	 * Returns a clone of this entry.
	 * @return The cloned object.
	 */
	@Override
	public final NestedPayload clone()
	{
		NestedPayload p = new NestedPayload();
		p.index = getId();
		p.setRaw(isUrl());
		p.extended = isUpStream();
		if(!isUrl())
		{
            p.codeA = codeA;
			p.codeB = getSceneProfile();
			p.codeC = getAudioProfile();
			p.codeD = getVisualProfile();
			p.codeE = getGraphicsProfile();
			Vector v = new Vector(0);
			Iterator it = items.iterator();
			while(it.hasNext())
			{
				NestedDescriptor ad = (NestedDescriptor) it.next();
				v.add(ad);
			}
			p.setItems(v);
		}
		else p.setRawData(getUrl().clone());
		p.setPayload(getPayload().clone());
		p.setExtra(getExtra());
        p.resetBits(getLength());
		return p;
	}
}

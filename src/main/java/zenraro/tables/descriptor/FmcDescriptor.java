/*
 * Reads and writes a GenericDescriptor with tag 31 that holds a list of 3-byte IndexEntry records
 * after a two-byte header. Each record is a 16-bit index followed by a type byte. The parsing
 * constructor rejects a block too short for even one record. setEntries keeps length at three
 * bytes per record, and deepCopy clones each record.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;
import java.util.Iterator;
import java.util.Vector;

public final class FmcDescriptor extends GenericDescriptor
{
	private Vector entries;

	//-------------------------------------------------------------------------------------------
	public FmcDescriptor()
	{
		super(TAG);

		this.entries = new Vector(0);
	}

	//-------------------------------------------------------------------------------------------
	public FmcDescriptor(byte block[], int offset) throws Exception
	{
		super(block, offset);

		this.entries = new Vector(0);

		// A total size under 5 cannot hold the two header bytes plus one 3-byte record, so
		// construction fails with a bare Exception.
		if (super.getTotalSize() < 5) throw new Exception();

		int ofs;
		// Each pass uses three bytes. A total size of 8 reads records at offsets 2 and 5.
		for (ofs = 2; ofs < super.getTotalSize();)
		{
			IndexEntry item = new IndexEntry();

			item.setIndex(ByteUtils.readShort(block, offset + ofs)); ofs += 2;

			item.setType(block[offset + ofs]); ofs++;

			this.entries.add(item);
		}
	}

	//-------------------------------------------------------------------------------------------
	public final Vector getEntries()
	{
		return this.entries;
	}

	//-------------------------------------------------------------------------------------------
	public final void setEntries(Vector rhs)
	{
		this.entries = rhs;
		// Three bytes per record, narrowed to a byte.
		this.length = (byte)(3*this.entries.size());
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final byte[] serialize()
	{
		byte block[] = super.serialize();

		int ofs = 2;
		for (Iterator it = this.entries.iterator(); it.hasNext();)
		{
			IndexEntry item = (IndexEntry)it.next();

			// ofs is relative to the block from super.serialize(), so records start right after
			// its two header bytes.
			ByteUtils.putShort(block, ofs, item.getIndex()); ofs += 2;
			block[ofs] = item.getType(); ofs++;
		}

		return block;
	}

	//-------------------------------------------------------------------------------------------
	private FmcDescriptor deepCopy()
	{
		FmcDescriptor result = new FmcDescriptor();

		// Each IndexEntry is cloned, so the copy owns its records.
		Vector copiedEntries = new Vector(0);
		for (Iterator it = this.entries.iterator(); it.hasNext();)
		{
			IndexEntry item = (IndexEntry)it.next();

			copiedEntries.add(item.clone());
		}

		result.setEntries(copiedEntries);

		// Runs after setEntries, so the source length replaces the count-based one.
		result.setLength(this.length);
		result.setPayload(super.getPayload().clone());
		result.setExtra(super.getExtra());

		return result;
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final GenericDescriptor clone()
	{
		return this.deepCopy();
	}

	//-------------------------------------------------------------------------------------------
	private static final byte TAG = 31;
}

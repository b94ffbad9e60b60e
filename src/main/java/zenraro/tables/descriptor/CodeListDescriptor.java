/*
 * Reads and writes a list of 5-byte entries after a two-byte header. Each entry is a 3-byte label,
 * then one byte packing a kind and a magazine number, then a page number byte. The parsing
 * constructor loops until the base total size and builds ComponentEntry items. serialize writes
 * the same layout into the block from super.serialize(), and setCodes keeps length at five bytes
 * per entry.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;
import java.util.Iterator;
import java.util.Vector;

public final class CodeListDescriptor extends TextDescriptor3
{
	private Vector codes;

	//-------------------------------------------------------------------------------------------
	public CodeListDescriptor()
	{
		super(TAG);

		this.codes = new Vector(0);
	}

	//-------------------------------------------------------------------------------------------
	public CodeListDescriptor(byte block[], int offset)
	{
		super(block, offset);

		this.codes = new Vector(0);

		int ofs = 2;
		while (ofs < super.getTotalSize())
		{
			ComponentEntry item = new ComponentEntry();

			// Uses the platform default charset, which is also what getBytes() uses in serialize,
			// so labels round-trip only when both sides share that charset.
			item.setLabel(new String(block, offset + ofs, 3)); ofs += 3;
			// Kind is the top five bits and the magazine number the low three, the same packing
			// serialize uses.
			item.setKind((byte)ByteUtils.readBits(block, offset + ofs, 0, 5));
			item.setMagazineNumber((byte)ByteUtils.readBits(block, offset + ofs, 5, 3)); ofs++;
			// The page number is stored as a raw byte, so values above 0x7F come back negative.
			item.setPageNumber(block[offset + ofs]); ofs++;

			this.codes.add(item);
		}
	}

	//-------------------------------------------------------------------------------------------
	public final Vector getCodes()
	{
		return this.codes;
	}

	//-------------------------------------------------------------------------------------------
	public final void setCodes(Vector rhs)
	{
		this.codes = rhs;
		// Five bytes per entry, narrowed to a byte.
		this.length = (byte)(5*this.codes.size());
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final byte[] serialize()
	{
		byte block[] = super.serialize();

		int ofs = 2;
		for (Iterator it = this.codes.iterator(); it.hasNext();)
		{
			ComponentEntry item = (ComponentEntry)it.next();

			byte kind = item.getKind();
			byte magazineNumber = item.getMagazineNumber();
			byte pageNumber = item.getPageNumber();

			byte b[] = item.getLabel().getBytes();
			// Copies exactly three bytes. A label that encodes to fewer makes arraycopy throw, and
			// any bytes past the third are dropped.
			System.arraycopy(b, 0, block, ofs, 3); ofs += 3;

			// b is reused as scratch. Kind goes to bits 3-7 and the magazine number to bits 0-2, so
			// kind 2 with magazine 5 gives 0x10 + 5 = 0x15.
			b[0] = (byte)(((kind << 3) & 0x000000F8) + (magazineNumber & 0x00000007));
			block[ofs] = b[0]; ofs++;

			block[ofs] = pageNumber; ofs++;
		}

		return block;
	}

	//-------------------------------------------------------------------------------------------
	private CodeListDescriptor deepCopy()
	{
		// Each ComponentEntry is cloned, so edits to the copy do not reach this list.
		CodeListDescriptor result = new CodeListDescriptor();

		Vector items = new Vector(0);
		for (Iterator it = this.codes.iterator(); it.hasNext();)
		{
			ComponentEntry item = (ComponentEntry)it.next();

			items.add(item.clone());
		}

		result.setCodes(items);
		// Runs after setCodes, so the source length replaces the count-based one.
		result.setLength(this.length);
		result.setPayload(super.getPayload().clone());
		result.setExtra(super.getExtra());

		return result;
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final TextDescriptor3 clone()
					{
		return this.deepCopy();
					}

	//-------------------------------------------------------------------------------------------
	private static final byte TAG = (byte)0x56;
}

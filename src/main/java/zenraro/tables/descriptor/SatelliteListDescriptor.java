/*
 * Reads and writes a list of ElementRecord satellites. Each satellite has a 10-byte header of
 * three 16-bit values, three bytes packing two 12-bit values, and a byte count of the linked data
 * that follows. That count is followed by 8-byte linked records: one byte, two 16-bit values, and
 * three bytes packing two 12-bit values. setSatellites recomputes length from this layout.
 * serialize writes it back after the two-byte header, and deepCopy clones each satellite.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;
import zenraro.satdata.ElementRecord;
import java.util.Iterator;
import java.util.Vector;

public final class SatelliteListDescriptor extends TextDescriptor3
{
	private Vector satellites;

	//-------------------------------------------------------------------------------------------
	public SatelliteListDescriptor()
	{
		super(TAG);

		this.satellites = new Vector(0);
	}

	//-------------------------------------------------------------------------------------------
	public SatelliteListDescriptor(byte block[], int offset)
	{
		super(block, offset);

		this.satellites = new Vector(0);

		// ofs marks the absolute start of the payload, and n tracks the position within it.
		int ofs = offset + 2;
		int n = 0;

		while (n < super.getLength())
		{
			ElementRecord satellite = new ElementRecord();
			satellite.setFirstValue(ByteUtils.readShort(block, ofs + n));
			satellite.setSecondValue(ByteUtils.readShort(block, ofs + n + 2));
			satellite.setThirdValue(ByteUtils.readShort(block, ofs + n + 4));
			// Bits 0-11 of the three bytes at +6 give the fourth value, and bits 12-23 give the
			// fifth.
			int angle = ByteUtils.readBits(block, ofs + n + 6, 0, 12);
			satellite.setFourthValue((short)angle);
			int level = ByteUtils.readBits(block, ofs + n + 6, 12, 12);
			satellite.setFifthValue((short)level);
			// The byte at +9 counts linked bytes, not records, which is why the loop steps by 8. A
			// count of 16 reads records at +10 and +18.
			int linkCount = block[ofs + n + 9] & 0x000000FF;
			for (int k = 0; k < linkCount; k += 8)
			{
				ElementRecord record = new ElementRecord();
				// The byte is not masked, so values above 0x7F arrive negative.
				record.setFirstValue(block[ofs + n + 10 + k]);
				record.setSecondValue(ByteUtils.readShort(block, ofs + n + 10 + k + 1));
				record.setThirdValue(ByteUtils.readShort(block, ofs + n + 10 + k + 3));
				angle = ByteUtils.readBits(block, ofs + n + 10 + k + 5, 0, 12);
				record.setFourthValue((short)angle);
				level = ByteUtils.readBits(block, ofs + n + 10 + k + 5, 12, 12);
				record.setFifthValue((short)level);

				satellite.addEntry(record);
			}

			this.satellites.add(satellite);

			// Moves past the 10-byte header and then past the linked bytes counted at +9.
			n += 10;
			n += linkCount;
		}
	}

	//-------------------------------------------------------------------------------------------
	public final Vector getSatellites()
	{
		return this.satellites;
	}

	//-------------------------------------------------------------------------------------------
	public final void setSatellites(Vector rhs)
	{
		this.satellites = rhs;

		int bytes = 0;
		for (Iterator it = this.satellites.iterator(); it.hasNext();)
		{
			ElementRecord item = (ElementRecord)it.next();

			// 10-byte header per satellite plus 8 bytes per linked record
			bytes += 10 + 8*item.getEntries().size();
		}

		// The summed size is narrowed to a byte.
		this.length = (byte)bytes;
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final byte[] serialize()
	{
		byte block[] = super.serialize();

		int ofs = 2;
		for (Iterator it = this.satellites.iterator(); it.hasNext();)
		{
			ElementRecord satellite = (ElementRecord)it.next();

			byte value[] = ByteUtils.shortToBytes(satellite.getFirstValue());
			System.arraycopy(value, 0, block, ofs, 2); ofs += 2;
			value = ByteUtils.shortToBytes(satellite.getSecondValue());
			System.arraycopy(value, 0, block, ofs, 2); ofs += 2;
			value = ByteUtils.shortToBytes(satellite.getThirdValue());
			System.arraycopy(value, 0, block, ofs, 2); ofs += 2;
			// The fourth value is shifted into the upper 12 of 24 bits and the fifth is masked to
			// the lower 12. Fourth 0x123 with fifth 0x456 gives 0x123456.
			int fields = (satellite.getFourthValue() << 12) | (satellite.getFifthValue() & 0x00000FFF);
			value = ByteUtils.intToBytes(fields);
			// Writes bytes 1 to 3 of the array from intToBytes, three bytes in all, which matches
			// the three bytes parsing reads.
			System.arraycopy(value, 1, block, ofs, 3); ofs += 3;
			// Writes the linked byte count, eight per record, so parsing steps through the same
			// records.
			block[ofs] = (byte)(8*satellite.getEntries().size());
			ofs++;
			for (Iterator jt = satellite.getEntries().iterator(); jt.hasNext();)
			{
				ElementRecord record = (ElementRecord)jt.next();

				// The first value is narrowed to one byte, as parsing reads it.
				block[ofs] = (byte)record.getFirstValue(); ofs++;
				value = ByteUtils.shortToBytes(record.getSecondValue());
				System.arraycopy(value, 0, block, ofs, 2); ofs += 2;
				value = ByteUtils.shortToBytes(record.getThirdValue());
				System.arraycopy(value, 0, block, ofs, 2); ofs += 2;
				fields = (record.getFourthValue() << 12) | (record.getFifthValue() & 0x00000FFF);
				value = ByteUtils.intToBytes(fields);
				System.arraycopy(value, 1, block, ofs, 3); ofs += 3;
			}
		}

		return block;
	}

	//-------------------------------------------------------------------------------------------
	private SatelliteListDescriptor deepCopy()
	{
		SatelliteListDescriptor result = new SatelliteListDescriptor();

		Vector copiedSatellites = new Vector(0);
		for (Iterator it = this.satellites.iterator(); it.hasNext();)
		{
			ElementRecord item = (ElementRecord)it.next();

			copiedSatellites.add(item.clone());
		}

		result.setSatellites(copiedSatellites);
		// Runs after setSatellites, so the source length replaces the computed one.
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
	private static final byte TAG = 108;
}

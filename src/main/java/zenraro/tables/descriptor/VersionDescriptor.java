/*
 * Parses a payload of 10-byte groups. Each group holds a four-part dotted version, a flag byte, a
 * second four-part version and a second flag byte, stored in four parallel arrays that share one
 * index. deepCopy copies all four arrays along with the base fields.
 */
package zenraro.tables.descriptor;

public final class VersionDescriptor extends TextDescriptor3
{
	private String versions[];
	private byte versionFlags[];

	private String altVersions[];
	private byte altFlags[];

	//-------------------------------------------------------------------------------------------
	public VersionDescriptor()
	{
		super(TAG);
	}

	//-------------------------------------------------------------------------------------------
	public VersionDescriptor(byte block[], int offset)
	{
		super(block, offset);

		int ofs = offset + 2;
		// Bytes past the last full group are ignored, so a length of 25 gives two groups. Under 10
		// bytes, all four arrays stay null.
		int size = super.getLength()/10;
		if (size > 0)
		{
			this.versions = new String[size];
			this.versionFlags = new byte[size];
			this.altVersions = new String[size];
			this.altFlags = new byte[size];

			int index;
			for (index = 0; index < size; index++)
			{
				this.versions[index] = "" + Integer.toString(block[ofs + 0] & 0x00FF) + 
					"." + Integer.toString(block[ofs + 1] & 0x00FF) + 
					"." + Integer.toString(block[ofs + 2] & 0x00FF) + 
					"." + Integer.toString(block[ofs + 3] & 0x00FF);
				// The flag is kept as a raw signed byte.
				this.versionFlags[index] = block[ofs + 4];

				this.altVersions[index] = "" + Integer.toString(block[ofs + 5] & 0x00FF) + 
					"." + Integer.toString(block[ofs + 6] & 0x00FF) + 
					"." + Integer.toString(block[ofs + 7] & 0x00FF) + 
					"." + Integer.toString(block[ofs + 8] & 0x00FF);
				this.altFlags[index] = block[ofs + 9];

				ofs += 10;
			}
		}
	}

	//-------------------------------------------------------------------------------------------
	private VersionDescriptor deepCopy()
	{
		VersionDescriptor result = new VersionDescriptor();

		// Each array is cloned on its own, so the copy shares no array with the source. Null
		// arrays stay null.
		result.versions = (this.versions == null) ? null : this.versions.clone();
		result.versionFlags = (this.versionFlags == null) ? null : this.versionFlags.clone();
		result.altVersions = (this.altVersions == null) ? null : this.altVersions.clone();
		result.altFlags = (this.altFlags == null) ? null : this.altFlags.clone();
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
	private static final byte TAG = (byte)0x10;
}

/*
 * Holds the header fields and payload of one table section and converts between that form and raw
 * bytes. The stream constructor splits a section into fields and keeps the payload without the
 * header or, in the long form, without the trailing 4-byte CRC. toBytes rebuilds the header and,
 * in the long form, appends a CRC over everything before it. sectionLength is not derived from the
 * payload, so callers must set it to match before toBytes.
 */
package zenraro.tables;

import com.cytaria.polarcommons.ByteUtils;

public class SectionPacket {
	private byte tableId;
	private byte sectionSyntax;
	private short sectionLength;
	private short extensionId;
	private byte version;
	private byte currentNext;
	private byte sectionNumber;
	private byte lastSectionNumber;
	private byte[] payload;
	
	public SectionPacket() {
		
	}
	
	/**
	 * With syntax 0 the payload is the sectionLength bytes after the 3-byte header. Otherwise five
	 * more header bytes follow and the payload is sectionLength - 9 bytes, leaving out the CRC; a
	 * length of 25 yields 16 payload bytes starting offset + 8. Either form throws
	 * IllegalArgumentException if the declared length runs past the array.
	 */
	public SectionPacket( byte[] stream, int offset ) {
		int skip;
		
		skip = offset;
		
		this.tableId = stream[ skip ];
		skip++;
		
		this.sectionSyntax = (byte) ByteUtils.readBits( stream, skip, 0, 1 );
		
		this.sectionLength = (short) ByteUtils.readBits( stream, skip, 4, 12 );
		skip += 2;
		
		if (this.sectionSyntax == 0) {
			if (this.sectionLength > stream.length - skip) {
				throw new IllegalArgumentException( "Section length exceeds available data" );
			}
			this.payload = new byte[ this.sectionLength ];
			System.arraycopy( stream, skip, this.payload, 0, this.sectionLength );
		} else {
			this.extensionId = (short) ByteUtils.readBits( stream, skip, 0, 16 );
			skip += 2;
			
			this.version = (byte) ByteUtils.readBits( stream, skip, 2, 5 );
			this.currentNext = (byte) ByteUtils.readBits( stream, skip, 7, 1 );
			skip++;
			
			this.sectionNumber = stream[ skip ];
			skip++;
			
			this.lastSectionNumber = stream[ skip ];
			skip++;
			
			if (this.sectionLength < 9 || this.sectionLength - 9 > stream.length - skip) {
				throw new IllegalArgumentException( "Invalid section length" );
			}
			
			this.payload = new byte[ this.sectionLength - 9 ];
			System.arraycopy( stream, skip, this.payload, 0, this.sectionLength - 9 );
		}
	}
	
	/**
	 * Builds a 256-entry table for an MSB-first CRC-32 with generator 0x04c11db7. Entry i is what
	 * eight shift steps produce when i is fed in as the top byte.
	 */
	private static  int[] buildCrcTable() {
		int[] table;
		int temp;
		int crc;
		int j;
		
		table = new int[ 256 ];
		
		for (int i = 0; i < 256; i++) {
			temp = 0;
			crc = i << 24;
			for (j = 8; j > 0; j--) {
				if ((((temp ^ crc) >>> 31) != 0)) {
					temp = ((temp << 1) >>> 0) ^ 0x04c11db7;
				} else {
					temp = ((temp << 1) >>> 0);
				}
				crc = ((crc << 1) >>> 0);
			}
			table[ i ] = temp;
		}
		
		return table;
	}
	
	/**
	 * Computes a table-driven CRC over the first length bytes, starting from all ones with no
	 * final inversion. The table is rebuilt on each call.
	 */
	private int computeCrc( byte[] stream, int length ) {
		byte[] input;
		int[] table;
		int temp;
		
		input = stream;
		temp = 0xffffffff;
		
		table = SectionPacket.buildCrcTable();
		
		for (int i = 0; i < length; i++) {
			temp = ((temp << 8) >>> 0) ^ table[ ((temp >>> 24) ^ (input[ i ] & 0xff)) & 0xff];
		}
		
		return temp;
	}
	
	public final byte getTableId() {
		return this.tableId;
	}
	
	public final void setTableId( byte id ) {
		this.tableId = id;
	}
	
	public final void setSectionSyntax( byte syntax ) {
		this.sectionSyntax = syntax;
	}
	
	public final short getSectionLength() {
		return this.sectionLength;
	}
	
	public final void setSectionLength( short length ) {
		this.sectionLength = length;
	}
	
	public final short getExtensionId() {
		return this.extensionId;
	}
	
	public final void setExtensionId( short extensionId ) {
		this.extensionId = extensionId;
	}
	
	public final byte getVersion() {
		return this.version;
	}
	
	public final void setVersion( byte newValue ) {
		this.version = newValue;
	}
	
	public final void setCurrentNext( byte newValue ) {
		this.currentNext = newValue;
	}
	
	public final byte getSectionNumber() {
		return this.sectionNumber;
	}
	
	public final void setSectionNumber( byte newValue ) {
		this.sectionNumber = newValue;
	}
	
	public final byte getLastSectionNumber() {
		return this.lastSectionNumber;
	}
	
	public final void setLastSectionNumber( byte newValue ) {
		this.lastSectionNumber = newValue;
	}
	
	public final byte[] getPayload() {
		return this.payload;
	}
	
	public final void setPayload( byte[] stream ) {
		this.payload = stream;
	}
	
	public final byte[] toBytes() {
		byte[] stream;
		byte[] target;
		int length;
		int skip;
		int calculated;
		
		stream = new byte[ 3 + this.sectionLength ];
		skip = 0;
		
		stream[ 0 ] = this.tableId;
		
		// 12288 sets bits 12 and 13, and the syntax flag goes in bit 15. A long-form length of 30
		// writes 32768 + 12288 + 30 = 45086.
		length = (this.sectionSyntax << 15) + 12288 + this.sectionLength;
		
		System.arraycopy( ByteUtils.shortToBytes( (short) length ), 0, stream, 1, 2 );
		
		if (this.sectionSyntax == 0) {
			System.arraycopy( this.payload, 0, stream, 3, this.payload.length );
		} else {
			System.arraycopy( ByteUtils.shortToBytes( this.extensionId ), 0, stream, 3, 2 );
			
			// 192 sets the top two bits, with the version in bits 1 to 5 and the current/next flag
			// in bit 0.
			stream[ 5 ] = (byte) (192 + (this.version << 1) + this.currentNext);

			stream[ 6 ] = this.sectionNumber;
			stream[ 7 ] = this.lastSectionNumber;
			
			System.arraycopy( this.payload, 0, stream, 8, this.payload.length );
			
			skip = 8 + this.payload.length;
			
			// The CRC covers every byte before the last four, which is where it is written.
			calculated = this.computeCrc( stream, stream.length - 4 );
			
			System.arraycopy( ByteUtils.intToBytes( calculated ), 0, stream, skip, 4 );
		}
		
		target = stream;
		
		return target;
	}
}

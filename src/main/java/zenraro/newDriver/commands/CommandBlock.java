/*
 * Encodes and decodes one command block: a one-byte count with that many header bytes, a flags
 * byte, a two-byte tag, a two-byte total of descriptor bytes, then the descriptors. The parsing
 * constructor and encode walk this same layout with a running offset, and size() counts the same
 * fields so a caller can size the buffer first. Any failure while parsing becomes
 * CommandException(2), any failure while encoding CommandException(3).
 */
package zenraro.newDriver.commands;

import zenraro.newDriver.descriptors.Descriptor2;
import com.cytaria.polarcommons.ByteUtils;

import java.util.Enumeration;
import java.util.Vector;

public final class CommandBlock {
	
	/**
	 * Holds Byte objects, since encode casts each element to Byte; the count is written as one
	 * byte, so more than 255 entries do not read back the same.
	 */
	private Vector header; //bytes 1-n
	private byte flags; //byte n+1
	private short tag; //bytes n+2,n+3
	private Vector descriptors;
	
	public CommandBlock() {
		header = new Vector(0);
		descriptors = new Vector(0);
	}
	
	public CommandBlock(byte[] buffer, int offset) throws CommandException {
		try {
			int headerlength=buffer[offset]&0xff;
			offset++;
			header = new Vector(headerlength);
			for(int j=0;j<headerlength;j++) {
				header.add(new Byte(buffer[offset]));
				offset++;
			}
			flags = buffer[offset];
			offset++;
			// Only the low 13 bits of these two bytes are the tag; encode sets the top three bits
			// to ones.
			tag = (short)ByteUtils.readBits(buffer, offset, 3, 13);
			offset += 2;
			descriptors = new Vector(0);
			int length=ByteUtils.readShort(buffer, offset);
			offset += 2;
			// Subtracts each parsed descriptor's size from the two-byte total until nothing is
			// left; a total of zero leaves the list empty.
			while (length>0) {
				Descriptor2 d = Descriptor2.parse(buffer, offset);
				descriptors.add(d);
				offset+=d.size();
				length-=d.size();
			}
		} catch (Exception e) {
			throw new CommandException(2);
		}
	}
	
	public final int size () {
		// One count byte, the header, the flags byte and two tag bytes, plus two bytes for the
		// descriptor total; a 2-byte header and one 6-byte descriptor give 4+2+2+6 = 14.
		return 4+header.size()+2+descriptorsSize();
	}
	
	public final Vector getHeader() {
		return header;
	}
	
	public final void setHeader(Vector header) {
		this.header = header;
	}
	
	public final void setFlags(byte flags) {
		this.flags = flags;
	}
	
	public final short getTag() {
		return tag;
	}
	
	public final void setTag(short tag) {
		this.tag = tag;
	}
	
	private int descriptorsSize() {
		int retval=0;
		Enumeration e = descriptors.elements();
		while (e.hasMoreElements()) {
			Descriptor2 d = (Descriptor2)e.nextElement();
			retval+=d.size();
		}
		return retval;
	}
	
	public final Vector getDescriptors() {
		return descriptors;
	}
	
	public final void addDescriptor(Descriptor2 d) {
		descriptors.add(d);
	}
	
	public final int encode(byte[] buffer, int offset) throws CommandException {
		try {
			buffer[offset]=(byte)header.size();
			offset++;
			for(int j=0;j<header.size();j++) {
				buffer[offset]=((Byte)header.get(j)).byteValue();
				offset++;
			}
			buffer[offset]=flags;
			offset++;
			
			ByteUtils.putShort(buffer, offset, (short)(0xE000|(tag&0x1FFF)));
			offset+=2;
			ByteUtils.putShort(buffer, offset, (short)(descriptorsSize()));
			offset+=2;
			for(int j=0;j<descriptors.size();j++) {
				Descriptor2 d = (Descriptor2)descriptors.get(j);
				offset = d.write(buffer, offset);
		    }
		} catch (Exception e) {
			throw new CommandException(3);
		}
		return offset;
	}

	/**
	 * The route ids are the header of the block.
	 */
	public final void setRoutes(Vector routes) {
		setHeader(routes);
	}

	/**
	 * The flags byte carries the stream type of the block.
	 */
	public final void setStreamType(byte streamType) {
		setFlags(streamType);
	}
}

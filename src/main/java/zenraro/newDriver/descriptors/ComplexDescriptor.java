/*
 * Reads and writes a descriptor with a one-byte type and a two-byte length. Its payload is a kind
 * byte, a two-byte data length, kind-dependent data, a code byte, a mode byte and a mode-dependent
 * tail. Kind 1 holds address ranges, kind 2 pairs a two-byte key with each range, and kind 3 pairs
 * a NameDescriptor with each range. Modes 1 and 2 add a mask and range mappings, and modes 4 and 5
 * add one filter byte. The builder methods grow length and datalength to match.
 */
package zenraro.newDriver.descriptors;

import zenraro.newDriver.commands.CommandException;
import com.cytaria.polarcommons.ByteUtils;

import java.util.Vector;

public final class ComplexDescriptor extends Descriptor {
	
	private byte kind;
	private short datalength;
	private byte code;
	private byte mode;
	private short mask=(short)0x1FFF;
	private Vector items;
	private Vector subitems;
	private Vector keys;
	private Vector pairs;
	private boolean enabled=false;
	
	/**
	 * Length 5 covers kind, datalength, code and mode. Kind stays 0 until addAddressRange or
	 * setPids sets it, and encode rejects kind 0 with CommandException(3).
	 */
	public ComplexDescriptor(byte code, byte mode) {
		super((byte)34);
		datalength=0;
		this.code=code;
		this.mode=mode;
		length=5;
	}
	
	public ComplexDescriptor(byte[] buffer, int offset) throws CommandException {
		// Here the length is two bytes, read right after the type.
		super(buffer[offset++]);
		length=ByteUtils.readShort(buffer, offset);
		offset+=2;
		try {
			kind=buffer[offset];
			offset++;
			datalength=ByteUtils.readShort(buffer, offset);
			offset+=2;
			int count=0;
			AddressRangeDescriptor ard=null;
			RangeDescriptor rd=null;
			switch (kind) {
			case 1:
				// Kind 1 holds its ranges, read until datalength bytes are used.
				items = new Vector(1);
				while(count<datalength) {
                ard = (AddressRangeDescriptor)Descriptor2.parse(buffer, offset);
                offset+=ard.size();
                count+=ard.size();
                items.add(ard);
				}
				break;
			case 2:
				keys = new Vector(1);
				items = new Vector(1);
				while(count<datalength) {
                    short key = ByteUtils.readShort(buffer, offset);
                    offset+=2;
                    count+=2;
                    keys.add(new Short(key));
                    ard = (AddressRangeDescriptor)Descriptor2.parse(buffer, offset);
                    offset+=ard.size();
                    count+=ard.size();
                    items.add(ard);
                }
				break;
			case 3:
				items = new Vector(1);
				pairs = new Vector(1);
				NameDescriptor nd = null;
				while(count<datalength) {
                    nd = (NameDescriptor)Descriptor2.parse(buffer, offset);
                    offset+=nd.size();
                    count+=nd.size();
                    pairs.add(nd);
                    ard = (AddressRangeDescriptor)Descriptor2.parse(buffer, offset);
                    offset+=ard.size();
                    count+=ard.size();
                    items.add(ard);
                }
				break;
			default:
				// Other kinds end in CommandException(2) through the catch below.
				throw new Exception();
			}
			
			code=buffer[offset];
			offset++;
			mode=buffer[offset];
			offset++;
			if(mode==1||mode==2) {
                mask=ByteUtils.readShort(buffer, offset);
                offset+=2;
                subitems=new Vector(3);
                // bytes already consumed: kind, datalength, data, code, mode, mask
                count=5+datalength+2;
                // For example, length 19 with datalength 0 starts count at 7, and two ranges of
                // size 6 bring it to 19.
                while(count<length) {
                    rd=(RangeDescriptor)Descriptor2.parse(buffer, offset);
                    offset+=rd.size();
                    count+=rd.size();
                    subitems.add(rd);
                }
			} else if ((mode == 4)||(mode == 5)) {
                // Only the value 1 sets the filter; any other value leaves it false.
                if(buffer[offset] == 1) {
                  enabled = true;
                }
            }
		} catch (Exception e) {
			throw new CommandException(2);
		}
	}
	
	public final int getKind() {
		return kind;
	}
	
	public final byte getCode() {
		return code;
	}
	
	public final byte getMode() {
		return mode;
	}
	
	public final short getRemap() {
		return mask;
	}
	
	public final Vector getAddressRanges() {
		return items;
	}
	
	public final Vector getPidMappings() {
		return subitems;
	}
	
	public final Vector getPids() {
		return keys;
	}
	
	/**
	 * Writes the layout the parsing constructor reads and returns the offset just past it. Length
	 * and datalength go out as stored, so they must already match the data. Any failure, including
	 * a kind outside 1 to 3, becomes CommandException(3).
	 */
	public final int encode(byte[] buffer, int offset) throws CommandException {
		try{
			buffer[offset] = type;
			offset += 1;
			ByteUtils.putShort(buffer, offset, length);
			offset += 2;
			buffer[offset] = kind;
			offset += 1;
			ByteUtils.putShort(buffer, offset, datalength);
			offset += 2;
			AddressRangeDescriptor ard = null;
			switch (kind) {
			case 1:
				for (int j = 0; j < items.size(); j++) {
				ard = (AddressRangeDescriptor)items.get(j);
				offset = ard.write(buffer, offset);
				}
				break;
			case 2:
				// Takes the range at each key's index, so items needs at least as many ranges as
				// there are keys.
				for (int j = 0; j < keys.size(); j++) {
                    ByteUtils.putShort(buffer, offset, ((Short)keys.get(j)).shortValue());
                    offset += 2;
                    ard = (AddressRangeDescriptor)items.get(j);
                    offset = ard.write(buffer, offset);
                }
				break;
			case 3:
				NameDescriptor nd = null;
				for (int j = 0; j < pairs.size(); j++) {
                    nd = (NameDescriptor)pairs.get(j);
                    offset = nd.write(buffer, offset);
                    ard = (AddressRangeDescriptor)items.get(j);
                    offset = ard.write(buffer, offset);
                }
				break;
			default: throw new Exception();
            }

			buffer[offset] = code;
			offset += 1;
			buffer[offset] = mode;
			offset += 1;
			if(mode==1||mode==2) {
				ByteUtils.putShort(buffer, offset, mask);
				offset += 2;
				// With no mappings, only the mask is written.
				if (subitems != null) {
					RangeDescriptor rd = null;
					for (int i = 0; i < subitems.size(); i++) {
						rd = (RangeDescriptor)subitems.get(i);
						offset = rd.write(buffer, offset);
					}
				}
			} else if ((mode == 4)||(mode == 5)) {
				if(enabled)
					buffer[offset] = (byte)1;
				else
					buffer[offset] = (byte)0;
				offset++;
			}
		} catch (Exception e1) {
			throw new CommandException(3);
		} 
		return offset;
	}
	
	/**
	 * Sets kind 1, so for kind 2 setPids must be called after the ranges are added.
	 */
	public final void addAddressRange(AddressRangeDescriptor ard) {
		if (items == null) {
			items = new Vector(2);
		}
		kind = 1;
		items.add(ard);
		datalength += ard.size();
		length += ard.size();
	}
	
	/**
	 * Adds two bytes per key to both datalength and length. It adds again on each call, even when
	 * replacing an earlier vector.
	 */
	public final void setPids(Vector ind) {
		keys = null;
		keys = ind;
		kind = 2;
		int d = ind.size()*2;
		datalength += d;
		length += d;
	}
	
	/**
	 * Each call adds 2 to length for the mask word written in modes 1 and 2.
	 */
	public final void setRemap(short mask) {
		this.mask = mask;
		length += 2;
	}
	
	public final void addPidMapping(RangeDescriptor rd) {
		if (subitems == null) {
			subitems = new Vector(2);
		}
		subitems.add(rd);
		length += rd.size();
	}
	
	public final boolean getFilter() {
		return enabled;
	}
	
	/**
	 * Each call adds 1 to length for the filter byte written in modes 4 and 5.
	 */
	public final void setFilter(boolean b) {
		enabled = b;
		length += 1;
	}
}

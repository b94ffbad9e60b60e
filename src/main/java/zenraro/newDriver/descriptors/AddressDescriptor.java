/*
 * Encodes one IP address as a type/length header, a family byte and the raw address bytes. It is
 * built either from an InetAddress or by parsing a buffer. Parse errors surface as
 * CommandException(2) and write errors as CommandException(3).
 */
package zenraro.newDriver.descriptors;

import zenraro.newDriver.commands.CommandException;

import java.net.Inet6Address;
import java.net.InetAddress;

public final class AddressDescriptor extends Descriptor2{

	private byte addressfamily;
	private InetAddress addr;
	
	/**
	 * Length counts the family byte plus the address: 1+16 gives 17 for IPv6, and 1+4 gives 5 for
	 * anything else.
	 */
	public AddressDescriptor(InetAddress address) {
		super(Descriptor2.ADDRESS_DESC_T);
		if(address instanceof Inet6Address) {
			length=17;
			addressfamily=2;
			addr = address;
		} else {
			length=5;
			addressfamily=1;
			addr = address;
		}
	}
	
	public AddressDescriptor(byte[] buffer, int offset) throws CommandException {
		// Arguments are evaluated left to right, so the first byte is the type and the second the
		// length. Offset then points at the family byte.
		super(buffer[offset++], buffer[offset++]);
		try {
			// With length 0 nothing more is read, so the family stays 0 and the address stays
			// null.
			if(length>0) {
				addressfamily=buffer[offset++];
				if (addressfamily==1) {
					byte[] tmp = new byte[4];
					System.arraycopy(buffer, offset, tmp, 0, tmp.length);
					addr = InetAddress.getByAddress(tmp);
				} else if (addressfamily==2) {
					byte[] tmp = new byte[16];
					System.arraycopy(buffer, offset, tmp, 0, tmp.length);
					addr = InetAddress.getByAddress(tmp);
				} else {
					throw new CommandException(2);
				}
				
			}
		} catch (CommandException e) {
			throw e;
		} catch (Exception e) {
			throw new CommandException(2);
		}
	}
	
	/** Same as size(). */
	public final int getSize() {
		return size();
	}

	public final InetAddress getAddress() {
		return addr;
	}
	
	@Override
	public final int write(byte[] buffer, int offset) throws CommandException {
		try {
			buffer[offset]=type;
			offset++;
			buffer[offset]=length;
			offset++;
			buffer[offset]=addressfamily;
			offset++;
			System.arraycopy(addr.getAddress(), 0, buffer, offset, addr.getAddress().length);
			offset += addr.getAddress().length;
			return offset;
		} catch (Exception e) {
			throw new CommandException(3);
		}
	}
}

/*
 * Holds a peer's socket addresses with a record type and a tag, and converts them to and from a
 * wire form. That form is a type byte, a family byte (1 for 4-byte addresses, 2 for 16-byte ones),
 * the address bytes and a 2-byte port. write and readSingle handle one address, with a tag added
 * for type 1, while writeList and readList add a count byte and a list for type 2. getSize matches
 * write, and getEncodedSize matches writeList. Sizing and writing need at least one address.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Vector;

public final class PeerAddress {
	
	private byte type;
	
	/**
	 * The list starts empty rather than null, so getSocketAddress returns null before any address
	 * is added.
	 */
	private Vector addresses = new Vector(0);
	
	private short tag;
	
	public PeerAddress() { }
	
	public PeerAddress ( byte recordType, InetAddress peerAddress, int port ) {
		this();
		type = recordType;
		addresses.add(new InetSocketAddress(peerAddress, port));
	}
	
	public final int getSize() {
		// Counts type and family bytes, the address and the port: 8 for IPv4 and 20 for IPv6, plus
		// 2 for the tag when type is 1.
		int size = 2 + getSocketAddress().getAddress().getAddress().length + 2;
		if (type == 1) {
			size += 2;
		}
		return size;
	}
	
	public final int getEncodedSize() {
		int size = 2;
		int length = 0;
		length = getSocketAddress().getAddress().getAddress().length;
		switch (type) {
			case 0 :
			case 1 :
				size += length + 2;
				break;
			case 2 :
				// The first address's length is used for every element, so three IPv4 addresses
				// give 2 + 1 + 3 * 6 = 21. Any other type counts only the two leading bytes.
				size += 1 + (length + 2) * addresses.size();
				break;
		}
		return size;
	}
	
	/**
	 * @return Returns the type.
	 */
	public final byte getType() {
		return type;
	}
	/**
	 * @param recordType The type to set.
	 */
	public final void setType(byte recordType) {
		type = recordType;
	}
	/**
	 * @return Returns the first socket address, or null if there is none.
	 */
	public final InetSocketAddress getSocketAddress() {
		InetSocketAddress socketAddress = null;
		if (addresses.size() > 0) {
			socketAddress = (InetSocketAddress) addresses.firstElement();
		}
		return socketAddress;
	}
	
	public final Vector getAddresses() {
		return addresses;
	}
	
	/**
	 * @param socketAddress The only socket address to keep.
	 */
	public final void setSocketAddress(InetSocketAddress socketAddress) {
		addresses.clear();
		addresses.add(socketAddress);
	}
	
	public final void addSocketAddress ( InetSocketAddress socketAddress ) {
		addresses.add(socketAddress);
	}
	
	/**
	 * @return Returns the tag.
	 */
	public final short getTag() {
		return tag;
	}
	/**
	 * @param tg The tag to set.
	 */
	public final void setTag(short tg) {
		tag = tg;
	}
	
	public final int write ( byte[] buffer, int offset ) throws CommandException {
		try {
			int position = offset;
			buffer[position] = type;
			++position;
			byte[] address;
			// The family byte follows the raw address length. Any length other than 4 or 16 throws
			// and ends as code 3.
			switch ((address = getSocketAddress().getAddress().getAddress()).length){
			case 4 :
				buffer[position] = 1;
				++position;
				break;
			case 16 :
				buffer[position] = 2;
				++position;
				break;
			default :
				throw new Exception("Wrong address");
			}
			System.arraycopy(address, 0, buffer, position, address.length);
			position += address.length;
			// Ports above 32767 are stored with the high bit set and are recovered by the 0xffff
			// mask in both read methods.
			ByteUtils.putShort(buffer, position,(short) getSocketAddress().getPort());
			position += 2;
			if (type == 1) {
				ByteUtils.putShort(buffer, position, tag);
				position += 2;
			}
			return position;
		}
		catch(Exception e) {
			throw new CommandException(3);
		}
	}
	
	public final int writeList ( byte[] buffer, int offset ) throws CommandException {
		try {
			int position = offset;
			buffer[position] = type;
			++position;
			int family = 0;
			// The first address's family decides how many bytes are copied for each listed
			// address.
			switch (getSocketAddress().getAddress().getAddress().length){
			case 4 :
				family = 0x01;
				break;
			case 16 :
				family = 0x02;
				break;
			default :
				throw new Exception("Wrong address");
			}
			buffer[position] = (byte) family;
			++position;
			// Types other than 0, 1 and 2 write only the type and family bytes, matching
			// getEncodedSize.
			switch(type) {
			case 0 :
			case 1 :
				InetSocketAddress socketAddress = (InetSocketAddress) addresses.firstElement();
				if (family == 0x01) {
					System.arraycopy(socketAddress.getAddress().getAddress(), 0, buffer, position, 4);
					position += 4;
				}
				else {
					System.arraycopy(socketAddress.getAddress().getAddress(), 0, buffer, position, 16);
					position += 16;
				}
				ByteUtils.putShort(buffer, position,(short) socketAddress.getPort());
				position += 2;
				break;
			case 2 :
				// The count takes one byte and readList reads it back unsigned, so 0 to 255
				// addresses round-trip.
				buffer[position] = (byte) addresses.size();
				position += 1;
				for (int i=0; i<addresses.size(); i++) {
					socketAddress = (InetSocketAddress) addresses.get(i);
					if (family == 0x01) {
						System.arraycopy(socketAddress.getAddress().getAddress(), 0, buffer, position, 4);
						position += 4;
					}
					else {
						System.arraycopy(socketAddress.getAddress().getAddress(), 0, buffer, position, 16);
						position += 16;
					}
					ByteUtils.putShort(buffer, position, (short) socketAddress.getPort());
					position += 2;
				}
				break;
			}
			return position;
		}
		catch(Exception e) {
			throw new CommandException(3);
		}
	}
	
	public final void readSingle ( byte[] buffer, int offset ) throws CommandException {
		try {
			int position = offset;
			type = buffer[position];
			++position;
			// Families other than 1 and 2 throw and end as code 2.
			int family = buffer[position];
			++position;
			byte[] address = null;
			switch(family) {
			case 1 :
				address = new byte[4];
				break;
			case 2 :
				address = new byte[16];
				break;
			default :
				throw new Exception();
			}
			System.arraycopy(buffer, position, address, 0, address.length);
			position += address.length;
			InetAddress peerAddress = InetAddress.getByAddress(address);
			// The mask turns the signed short into a port from 0 to 65535.
			int port = 0xffff & ByteUtils.readShort(buffer, position);
			position += 2;
			setSocketAddress(new InetSocketAddress(peerAddress, port));
			if (type == 1) {
				tag = ByteUtils.readShort(buffer, position);
			}
		}
		catch(Exception e) {
			throw new CommandException(2);
		}
	}
	
	public final void readList ( byte[] buffer, int offset ) throws CommandException {
		try {
			int position = offset;
			type = buffer[position];
			++position;
			int family = buffer[position];
			++position;
			int elements = 1;
			// Only type 2 carries a count byte; any other type reads exactly one address.
			if (type == 2) {
				elements = (0xff & buffer[position]);
				++position;
			}
			// A fresh list replaces the old one, so earlier addresses are dropped.
			addresses = new Vector(elements);
			for (int i=0; i<elements; i++) {
				InetAddress address = null;
				// Any family value other than 1 is read as a 16-byte address.
				if (family == 0x01) {
					byte[] addr = new byte[4];
					System.arraycopy(buffer, position, addr, 0, 4);
					position += 4;
					address = InetAddress.getByAddress(addr);
				}
				else {
					byte[] addr = new byte[16];
					System.arraycopy(buffer, position, addr, 0, 16);
					position += 16;
					address = InetAddress.getByAddress(addr);
				}
				int port = 0xffff & ByteUtils.readShort(buffer, position);
				position += 2;
				InetSocketAddress socketAddress = new InetSocketAddress(address, port);
				addresses.add(socketAddress);
			}
		}
		catch(Exception e) {
			throw new CommandException(2);
		}
	}

}

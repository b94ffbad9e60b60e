/*
 * Pairs an IpAddressDescriptor with a two-byte port behind a type/length header, and reads or
 * writes them in that order.
 */
package zenraro.newDriver.descriptors;

import zenraro.newDriver.commands.CommandException;
import com.cytaria.polarcommons.ByteUtils;

public final class NameDescriptor extends Descriptor2{
	
	private IpAddressDescriptor addressInfo;
	private int port;
	
	public NameDescriptor(String name, boolean ipv6, byte filter, int port) {
		super(Descriptor2.NAME_DESC_T);
		addressInfo = new IpAddressDescriptor(name, filter, ipv6);
		this.port = port;
		// Length covers the nested descriptor plus 2 port bytes, cast to a byte.
		length = (byte)(2+addressInfo.size());
	}
	
	public NameDescriptor(byte[] buffer, int offset) throws CommandException {
		super(buffer[offset++], buffer[offset++]);
		try {
			addressInfo=new IpAddressDescriptor(buffer, offset);
			// The port follows the nested descriptor. Masking with 0xFFFF keeps it unsigned, so
			// bytes FF FF give 65535, not -1.
			port = ByteUtils.readShort(buffer, offset+addressInfo.size())&0xFFFF;
		} catch (CommandException e) {
			throw e;
		} catch (Exception e) {
			throw new CommandException(2);
		}
	}
	
	public final IpAddressDescriptor getAddressInfo() {
		return addressInfo;
	}
	
	public final int getPort() {
		return port;
	}
	
	@Override
	public final int write(byte[] buffer, int offset) throws CommandException{
		try {
			buffer[offset]=type;
			offset++;
			buffer[offset]=length;
			offset++;
			offset = addressInfo.write(buffer, offset);
			// Ports above 32767 become negative shorts but keep the same two bytes.
			ByteUtils.putShort(buffer, offset, (short)port);
			offset += 2;
			return offset;
		} catch (Exception e) {
			throw new CommandException(3);
		}
	}
}

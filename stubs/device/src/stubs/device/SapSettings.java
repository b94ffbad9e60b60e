// STAND-IN FOR A DEVICE (test and demo aid, not part of the program): the SAP settings of DeviceStandIn.
package stubs.device;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import zenraro.newDriver.descriptors.AddressDescriptor;
import zenraro.newDriver.descriptors.Descriptor2;

/**
 * STAND-IN FOR A DEVICE, not part of the program: the SAP settings the newer driver sets and
 * reads (DeviceController.setDestinations and readDestinations over RpcManager). One setting is
 * kept: the announcement id, the flags (1 announce, 2 and 4 also to an address), the address and
 * port; both forms of the requests read and write it. At power on: id 700, flags 1, as the
 * program's defaults.
 */
final class SapSettings
{
	private int id = 700;
	private byte flags = 1;
	private byte[] address = new byte[4];
	private short port = 0;

	boolean knows(int code)
	{
		return code == 51380224 || code == 51380225 || code == 51380226 || code == 51380227
				|| code == -251326464 || code == -251326463;
	}

	/** The reply body of a SAP request. */
	byte[] answer(int code, byte[] in)
	{
		try
		{
			switch (code)
			{
			case 51380224: // start and stop announcing: the stand-in sends no announcements
			case 51380225:
				return new byte[0];
			case 51380227: // ConnectionCommand: id, then flags, then address and port when flag 2 or 4 is set
				id = ByteBuffer.wrap(in).getInt();
				if (in.length > 4)
					flags = in[4];
				if (in.length > 4 && (flags & 6) != 0)
				{
					AddressDescriptor d = (AddressDescriptor) Descriptor2.parse(in, 5);
					address = d.getAddress().getAddress();
					port = ByteBuffer.wrap(in).getShort(5 + d.size());
				}
				return new byte[0];
			case 51380226: // as DescriptorResponse reads it
				ByteBuffer out = ByteBuffer.allocate(32).putInt(id).put(flags);
				if ((flags & 6) != 0)
				{
					byte[] d = new byte[20];
					int end = new AddressDescriptor(InetAddress.getByAddress(address)).write(d, 0);
					out.put(d, 0, end).putShort(port);
				}
				return java.util.Arrays.copyOf(out.array(), out.position());
			case -251326464: // AddressCommand: flags, then a 4-byte address and the port (little-endian) when flag 2 or 4 is set
				flags = in[0];
				if ((flags & 6) != 0)
				{
					address = java.util.Arrays.copyOfRange(in, 1, 5);
					port = ByteBuffer.wrap(in).order(ByteOrder.LITTLE_ENDIAN).getShort(5);
				}
				return new byte[0];
			default: // -251326463, as DeviceController reads it: flags, address, port
				return ByteBuffer.allocate(7).put(flags).put(address).putShort(port).array();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}
}

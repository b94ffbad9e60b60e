// STAND-IN PART (test and demo aid, not part of the program): the transcoded services of a transcoder (device type 5).
package stubs.device;

import com.cytaria.polarplusmanager.dao.DeviceId;

import zenraro.newDriver.commands.DescriptorBlock2;
import zenraro.newDriver.descriptors.AddressRangeDescriptor;
import zenraro.newDriver.descriptors.ComplexDescriptor;
import zenraro.newDriver.descriptors.NameDescriptor;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * The transcoded services of a device whose identity reports a transcoder unit (device type 5),
 * as RpcManager's transcoded-service requests set, start, stop, remove and read them. Each one is
 * kept as the DescriptorBlock2 the program serialized (DescriptorListCommand's body) with its
 * state byte (0 stopped, 2 running), the byte DescriptorBlock2(byte[], int) reads after the items
 * and DeviceController.buildStreamingService turns into the status.
 */
final class Transcoder
{
	static final int LIST = 134217728;
	static final int SET = 134217729;
	static final int GET = 134217730;
	static final int RESTART = 134217731;
	static final int STOP = 134217732;
	static final int REMOVE = 134217733;
	static final int REMOVE_ALL = 134217734;
	static final int SDP = 134217736;
	private static final byte STOPPED = 0;
	private static final byte RUNNING = 2;

	/** Id -> the service's block as sent, then its state byte. */
	private final Map<Byte, byte[]> services = new TreeMap<Byte, byte[]>();

	/** Whether the request is one of these and the unit reported (secondary unit code) is a transcoder. */
	boolean serves(short unitCode, int code)
	{
		return new DeviceId(unitCode, 0).getDeviceType() == 5 && (code >= LIST && code <= REMOVE_ALL || code == SDP);
	}

	/** The CommandReply reply (code, option, body length, status, body); status 3 for a malformed request or an unknown id. */
	byte[] answer(int code, int option, byte[] in)
	{
		return envelope(code, option, reply(code, in));
	}

	/** The CommandReply reply of a body, or of status 3 and no body where there is none. */
	static byte[] envelope(int code, int option, byte[] out)
	{
		int status = out == null ? 3 : 0;
		out = out == null ? new byte[0] : out;
		return ByteBuffer.allocate(16 + out.length).putInt(code).putInt(option).putInt(out.length)
				.putInt(status).put(out).array();
	}

	private byte[] reply(int code, byte[] in)
	{
		if (code == LIST)
		{
			byte[] ids = new byte[1 + services.size()];
			ids[0] = (byte) services.size();
			int i = 1;
			for (Byte id : services.keySet())
				ids[i++] = id;
			return ids;
		}
		if (code == SET)
		{
			if (parse(Arrays.copyOf(in, in.length + 1)) == null)
				return null;
			// the id the new service gets: the lowest one not in use; it is kept stopped until restarted
			byte id = 1;
			while (services.containsKey(id))
				id++;
			services.put(id, Arrays.copyOf(in, in.length + 1));
			return new byte[] {id};
		}
		if (code == REMOVE_ALL)
		{
			services.clear();
			return new byte[0];
		}
		byte[] kept = in.length < 1 ? null : services.get(in[0]);
		if (kept == null)
			return null;
		switch (code)
		{
		case GET:
			return kept.clone();
		case RESTART:
		case STOP:
			kept[kept.length - 1] = code == RESTART ? RUNNING : STOPPED;
			return new byte[0];
		case REMOVE:
			services.remove(in[0]);
			return new byte[0];
		default:
			return sdp(in[0], parse(kept)).getBytes();
		}
	}

	/**
	 * The block with its state byte read as the program reads it; null unless it is read by its
	 * declared lengths to its last byte and the program serializes it back to the same bytes.
	 */
	private static DescriptorBlock2 parse(byte[] kept)
	{
		try
		{
			DescriptorBlock2 block = new DescriptorBlock2(kept, 0);
			byte[] again = new byte[kept.length + 64];
			int end = block.serialize(again, 0);
			if (block.getTotalSize() != kept.length || end != kept.length - 1
					|| !Arrays.equals(Arrays.copyOf(again, end), Arrays.copyOf(kept, end)))
				return null;
			return block;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * A session description of the service: its name, its source (the name descriptor) as the
	 * origin, and one media line with its connection per destination (MPEG-2 TS payload type 33
	 * for the SPTS modes, dynamic types for the raw and ISMA RTP modes).
	 */
	private static String sdp(byte id, DescriptorBlock2 block)
	{
		StringBuilder s = new StringBuilder("v=0\r\n");
		if (block.getFormat() == 5)
		{
			NameDescriptor source = (NameDescriptor) block.getEntries().get(0);
			s.append("o=- ").append(id & 0xff).append(" 1 IN ").append(family(source.getAddressInfo().getAddress()))
					.append(' ').append(source.getAddressInfo().getAddress()).append("\r\n");
		}
		s.append("s=").append(block.getName()).append("\r\nt=0 0\r\n");
		int n = 0;
		for (Object item : block.getItems())
		{
			ComplexDescriptor payload = (ComplexDescriptor) item;
			boolean raw = payload.getMode() == 4 || payload.getMode() == 5;
			for (Object range : payload.getAddressRanges())
			{
				AddressRangeDescriptor destination = (AddressRangeDescriptor) range;
				String address = destination.getAddressInfo().getAddress();
				s.append("m=").append(n == 0 ? "video " : raw ? "audio " : "video ").append(destination.getPort())
						.append(payload.getMode() == 1 ? " udp " : " RTP/AVP ").append(raw ? 96 + n : 33).append("\r\n");
				s.append("c=IN ").append(family(address)).append(' ').append(address).append("\r\n");
				n++;
			}
		}
		return s.toString();
	}

	private static String family(String address)
	{
		return address.indexOf(':') >= 0 ? "IP6" : "IP4";
	}
}

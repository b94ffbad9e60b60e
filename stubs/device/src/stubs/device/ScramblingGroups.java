// STAND-IN FOR A DEVICE (test and demo aid, not part of the program): the scrambling control groups of an IP multiplexer.
package stubs.device;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * STAND-IN FOR A DEVICE, not part of the program: the scrambling control groups that an IP
 * multiplexer with firmware v2.5 or later keeps for its simulcrypt (MultiplexOutputBuilder's
 * getServiceRecords and updateServiceRecords over RpcManager): add 150995104, get 150995105,
 * modify 150995106, remove 150995107 and the list 150995108. A group is the IpAddressInfo the
 * request carries (the group id, the kind, and for kind 1 the index, the address type, the
 * address and the port), kept as sent under its id and read back the same; the list is the count
 * and the ids, each a big-endian short. Its own choices: none at power on; an add of an id that is
 * kept, or a get, modify or remove of one that is not, gets status 3.
 */
final class ScramblingGroups
{
	static final int ADD = 150995104;
	static final int GET = 150995105;
	static final int MODIFY = 150995106;
	static final int REMOVE = 150995107;
	static final int LIST = 150995108;

	/** Group id -> its record as sent. */
	private final Map<Short, byte[]> groups = new TreeMap<Short, byte[]>();

	boolean knows(int code)
	{
		return code >= ADD && code <= LIST;
	}

	/** The CommandReply reply (code, option, body length, status, body); status 3 when it is refused. */
	byte[] answer(int code, int option, byte[] in)
	{
		return Transcoder.envelope(code, option, reply(code, in));
	}

	private byte[] reply(int code, byte[] in)
	{
		if (code == LIST)
		{
			ByteBuffer ids = ByteBuffer.allocate(2 + 2 * groups.size()).putShort((short) groups.size());
			for (Short id : groups.keySet())
				ids.putShort(id);
			return ids.array();
		}
		if (in.length < 2)
			return null;
		Short id = ByteBuffer.wrap(in).getShort();
		// an add takes a new id, the others one that is kept
		if (groups.containsKey(id) == (code == ADD))
			return null;
		switch (code)
		{
		case GET:
			return groups.get(id);
		case REMOVE:
			groups.remove(id);
			break;
		default:
			groups.put(id, Arrays.copyOf(in, in.length));
		}
		return new byte[0];
	}
}

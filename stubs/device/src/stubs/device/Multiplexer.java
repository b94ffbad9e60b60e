// STAND-IN FOR A DEVICE (test and demo aid, not part of the program): the multiplexer of DeviceStandIn.
package stubs.device;

import java.util.Map;
import java.util.TreeMap;

/**
 * STAND-IN FOR A DEVICE, not part of the program: the IP multiplexer that building an MPTS talks
 * to (com.cytaria.polarplusmanager.vegamux.MultiplexManager and MuxConfigurator over RpcManager,
 * commands 0x090000nn). It keeps what it is given: outputs (socket descriptors, each with its
 * state), sockets (peer addresses), and per output the program maps, components and table
 * sections stored into it (the records as the requests carry them). A store gets the lowest
 * free id of its list, which the reply carries; the list of outputs is their ids. A record for an
 * output that is not there gets status 3.
 */
final class Multiplexer
{
	/** Lists of records: kind -> (output id, or 0 for the device's own lists) -> id -> record. */
	private final Map<String, Map<Byte, TreeMap<Byte, byte[]>>> lists = new TreeMap<String, Map<Byte, TreeMap<Byte, byte[]>>>();
	static final String OUTPUT = "output";
	static final String SOCKET = "socket";
	static final String PROGRAM = "program";
	static final String COMPONENT = "component";
	static final String SECTION = "section";
	static final String TABLES = "service information";

	/**
	 * What a command does: {kind, action, scope}; action A store (reply: new id), S set the
	 * output's one record, L list the ids; scope: where the output the record belongs to is
	 * named, -1 nowhere (the device's own list), 0 the first body byte, 1 the byte behind the
	 * name (a length byte and the name) that starts the body.
	 */
	private static Object[] command(int code)
	{
		switch (code)
		{
		case 150994976: return new Object[] {OUTPUT, 'A', -1};
		case 150994992: return new Object[] {SOCKET, 'A', -1};
		case 150995024: return new Object[] {PROGRAM, 'A', 0};
		case 150995040: return new Object[] {COMPONENT, 'A', 0};
		case 150995008: return new Object[] {SECTION, 'A', 0};
		case 150994951: return new Object[] {OUTPUT, 'L', -1};
		// the older firmware's commands (MultiplexManager)
		case 150994944: return new Object[] {OUTPUT, 'A', -1};
		case 150994952: return new Object[] {SOCKET, 'A', -1};
		case 150994956: return new Object[] {PROGRAM, 'A', 1};
		case 150994946: return new Object[] {TABLES, 'S', 0};
		default: return null;
		}
	}

	boolean knows(int code)
	{
		return command(code) != null;
	}

	/** The reply body of a multiplexer command, null when the output it names is not there. */
	byte[] answer(int code, byte[] in)
	{
		Object[] c = command(code);
		int scope = (Integer) c[2];
		byte owner = scope < 0 ? 0 : in[scope == 1 ? 1 + in[0] : 0];
		if (scope >= 0 && !list(OUTPUT, (byte) 0).containsKey(owner))
			return null;
		TreeMap<Byte, byte[]> list = list((String) c[0], owner);
		switch ((Character) c[1])
		{
		case 'A':
			byte id = 1;
			while (list.containsKey(id))
				id++;
			list.put(id, in);
			return new byte[] {id};
		case 'S':
			list.put((byte) 0, in);
			return new byte[0];
		default:
			byte[] ids = new byte[1 + list.size()];
			ids[0] = (byte) list.size();
			int i = 1;
			for (Byte k : list.keySet())
				ids[i++] = k;
			return ids;
		}
	}

	private TreeMap<Byte, byte[]> list(String kind, byte owner)
	{
		if (!lists.containsKey(kind))
			lists.put(kind, new TreeMap<Byte, TreeMap<Byte, byte[]>>());
		if (!lists.get(kind).containsKey(owner))
			lists.get(kind).put(owner, new TreeMap<Byte, byte[]>());
		return lists.get(kind).get(owner);
	}
}

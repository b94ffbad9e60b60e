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
 * free id of its list, which the reply carries; a list is the count and the ids. A read gives the
 * record back as it was stored (without the output id that starts it), followed by its state
 * byte. An output's state byte (the last field of PeerInfo and SocketAddressInfo, which
 * RpcManager maps 0, 1, 2 to the statuses 1 stopped, 2 running, 3) is what start and stop last
 * made it: own choice, 0 stopped (as it is stored) and 1 running; other records report 0 (a
 * program map's start, 150994958, is taken for a stored one and not reported). Removing an output takes the records stored into it with it;
 * deleting a socket takes it from its list. A record or output that is not there gets status 3.
 */
final class Multiplexer
{
	/** Lists of records: kind -> (output id, or 0 for the device's own lists) -> id -> record. */
	private final Map<String, Map<Byte, TreeMap<Byte, byte[]>>> lists = new TreeMap<String, Map<Byte, TreeMap<Byte, byte[]>>>();
	/** Output id -> its state byte (1 running), for the outputs started. */
	private final Map<Byte, Byte> states = new TreeMap<Byte, Byte>();
	static final String OUTPUT = "output";
	static final String SOCKET = "socket";
	static final String PROGRAM = "program";
	static final String COMPONENT = "component";
	static final String SECTION = "section";
	static final String TABLES = "service information";

	/**
	 * What a command does: {kind, action, scope}; action A store (reply: new id), S set the
	 * output's one record, G get it, L list the ids, R read the record whose id follows the
	 * output id (or starts the body), + start and - stop the output whose id is the body, D
	 * remove the record whose id is the body (or follows the output id), M replace the record
	 * whose id is the body's first byte (or follows the output id) with the rest; scope: where
	 * the output the record belongs to is named, -1 nowhere (the device's own list), 0 the first body byte, 1 the byte behind the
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
		case 150994955: return new Object[] {SOCKET, 'L', -1};
		case 150994961: return new Object[] {PROGRAM, 'L', 0};
		case 150994967: return new Object[] {COMPONENT, 'L', 0};
		case 150995012: return new Object[] {SECTION, 'L', 0};
		case 150994945: // the older layout (PeerInfo), as 150994944 stores it
		case 150994977: return new Object[] {OUTPUT, 'R', -1};
		case 150994953: // the older layout (StatusReply), as 150994952 stores it
		case 150994993: return new Object[] {SOCKET, 'R', -1};
		case 150995025: return new Object[] {PROGRAM, 'R', 0};
		case 150995041: return new Object[] {COMPONENT, 'R', 0};
		case 150995009: return new Object[] {SECTION, 'R', 0};
		case 150994947: return new Object[] {TABLES, 'G', 0};
		// the older firmware's commands (MultiplexManager)
		case 150994944: return new Object[] {OUTPUT, 'A', -1};
		case 150994952: return new Object[] {SOCKET, 'A', -1};
		case 150994956: return new Object[] {PROGRAM, 'A', 1};
		case 150994946: return new Object[] {TABLES, 'S', 0};
		case 150994962: return new Object[] {COMPONENT, 'A', 0}; // setExternalComponent (RpcManager.writeChannelGroup)
		case 150994963: return new Object[] {COMPONENT, 'R', 0}; // getExternalComponent (readChannelGroup)
		case 150994948: return new Object[] {OUTPUT, '+', -1}; // RpcManager.startInput
		case 150994949: return new Object[] {OUTPUT, '-', -1}; // stopInput
		case 150994950: return new Object[] {OUTPUT, 'D', -1}; // removeInput
		case 150994954: return new Object[] {SOCKET, 'D', -1}; // deleteInput: an id of the socket list (150994955)
		// what an edit of a built output sends (MuxConfigurator.modify)
		case 150994978: return new Object[] {OUTPUT, 'M', -1}; // modifyOutput
		case 150995026: return new Object[] {PROGRAM, 'M', 0}; // modifyProgramMap
		case 150995042: return new Object[] {COMPONENT, 'M', 0}; // modifyExternalComponent
		case 150995010: return new Object[] {SECTION, 'M', 0}; // modifyTableSection
		case 150994960: return new Object[] {PROGRAM, 'D', 0}; // removeProgramMap
		case 150994966: return new Object[] {COMPONENT, 'D', 0}; // removeExternalComponent
		case 150995011: return new Object[] {SECTION, 'D', 0}; // removeTableSection
		case 150994958: return new Object[] {PROGRAM, '+', 0}; // startProgramMap
		default: return null;
		}
	}

	/** Removing all services (150995056, MultiplexManager.reset's one command) empties it. */
	void clear()
	{
		lists.clear();
		states.clear();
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
		case 'G':
		case 'R':
			byte[] record = list.get(c[1].equals('G') ? 0 : in[scope < 0 ? 0 : 1]);
			if (record == null)
				return null;
			// the record without its output id, then the state byte
			byte[] read = java.util.Arrays.copyOfRange(record, scope < 0 ? 0 : 1, record.length + 1);
			if (c[0].equals(OUTPUT) && states.containsKey(in[0]))
				read[read.length - 1] = states.get(in[0]);
			return read;
		case 'M':
			byte edited = in[scope < 0 ? 0 : 1];
			if (!list.containsKey(edited))
				return null;
			// kept as a store keeps it: the output id (of a record in an output), then the record
			byte[] kept = java.util.Arrays.copyOfRange(in, 1, in.length);
			if (scope >= 0)
				kept[0] = owner;
			list.put(edited, kept);
			return new byte[0];
		case '+':
		case '-':
		case 'D':
			byte target = in[scope < 0 ? 0 : 1];
			if (!list.containsKey(target))
				return null;
			if (c[0].equals(OUTPUT))
				states.remove(target);
			if (c[1].equals('+') && c[0].equals(OUTPUT))
				states.put(target, (byte) 1);
			else if (c[1].equals('D'))
			{
				list.remove(target);
				// an output's own lists (programs, components, sections, tables) go with it
				if (c[0].equals(OUTPUT))
				{
					for (Map<Byte, TreeMap<Byte, byte[]>> owned : lists.values())
						owned.remove(target);
				}
			}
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

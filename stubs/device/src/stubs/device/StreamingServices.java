// STAND-IN FOR A DEVICE (test and demo aid, not part of the program): the streaming services of DeviceStandIn.
package stubs.device;

import zenraro.newDriver.commands.NamedRecord;
import zenraro.newDriver.descriptors.AddressRangeDescriptor;
import zenraro.newDriver.descriptors.PolicyDescriptor;
import zenraro.newDriver.descriptors.RangeDescriptor;
import zenraro.tables.Attribute;
import zenraro.tables.PmtTable;
import zenraro.tables.descriptor.TextDescriptor3;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.function.IntFunction;

/**
 * The streaming services DeviceStandIn holds, by the id each got, as the program sets them: the
 * record of SET (0xF1020006, ExtendedQuery: the service record with address, ports and name, the
 * ids, mode, output mode, PMT PID, children, number) or the named record of SET_CONFIG
 * (0x02000001, NamedRecord). Each is kept as it came, with the PMT of its program on the
 * transponder tuned then in place of the request's empty extra block; the PMT PID field names the
 * program (the program fills it with the service id). Its other form is built when it is kept, so
 * that INFORMATION (0xF1020009, DetailedResponse) and CONFIG (0x02000002, StateReply) both answer
 * for it. The id is the one DeviceStandIn gives at SET (the lowest free one): the program reads
 * a service back under it (the request's byte, which it keeps: setSlotIndex, setServiceId), while
 * the record's service-id field keeps the stream id as it was sent. Each service is running or
 * stopped: STOP (0xF102000A) and RESUME (0xF102000B) with its id set it, and each read-back
 * reports it, INFORMATION in its trailer (2 running, 0 stopped: the program's statuses 3 and 1)
 * and CONFIG in its classification (2 or 0, likewise). Its own choices: IPv4 records only; a
 * service runs once set, as createPmt marks it; a built flow spec maps no PIDs.
 */
final class StreamingServices
{
	static final int SET = -251527162;
	static final int INFORMATION = -251527159;
	static final int SET_CONFIG = 33554433;
	static final int CONFIG = 33554434;
	static final int STOP = -251527158;
	static final int RESUME = -251527157;
	/** Device protocol of each stream type (0 UDP, 1 RTP, ...), as DeviceController.createStructures maps them. */
	private static final byte[] PROTOCOLS = {1, 2, 0, 5, 6};

	/** Id -> {DetailedResponse form, NamedRecord form}. */
	private final Map<Byte, byte[][]> records = new TreeMap<Byte, byte[][]>();
	/** Ids of the services stopped. */
	private final Set<Byte> stopped = new TreeSet<Byte>();
	/** The sections on a PID of the transponder tuned (DeviceStandIn.sections). */
	private final IntFunction<List<byte[]>> sections;

	StreamingServices(IntFunction<List<byte[]>> sections)
	{
		this.sections = sections;
	}

	/** Keeps the service the request (SET or SET_CONFIG) gives under its id; false when the record is malformed. */
	boolean keep(byte id, int code, byte[] in)
	{
		try
		{
			if (code == SET)
			{
				// the prefix and the service record (its name length at its byte 11), then the ids
				int at = 13 + (in[12] & 0xff);
				int extra = at + 17 + (in[at + 10] & 0xff);
				byte[] pmt = pmt(ByteBuffer.wrap(in).getShort(at + 8));
				byte[] information = ByteBuffer.allocate(extra + 4 + pmt.length).put(in, 0, extra).putShort((short) pmt.length)
						.put(pmt).put(in, extra + 2 + ByteBuffer.wrap(in).getShort(extra), 2).array();
				records.put(id, new byte[][] {information, named(information, at, pmt)});
			}
			else
				records.put(id, new byte[][] {information(new NamedRecord(in, 0)), in});
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** The reply body of INFORMATION (with the trailer) or CONFIG (with the classification) for an id; null when none has it. */
	byte[] read(int code, byte id)
	{
		byte[][] record = records.get(id);
		if (record == null)
			return null;
		byte state = (byte) (stopped.contains(id) ? 0 : 2);
		if (code == CONFIG)
		{
			byte[] out = record[1].clone();
			out[1 + (out[0] & 0xff)] = state;
			return out;
		}
		byte[] out = Arrays.copyOf(record[0], record[0].length + 1);
		out[record[0].length] = state;
		return out;
	}

	/** STOP or RESUME of an id; false when none has it. */
	boolean run(int code, byte id)
	{
		if (!records.containsKey(id))
			return false;
		if (code == STOP)
			stopped.add(id);
		else
			stopped.remove(id);
		return true;
	}

	void remove(byte id)
	{
		records.remove(id);
		stopped.remove(id);
	}

	void clear()
	{
		records.clear();
		stopped.clear();
	}

	/** The PMT section of a program (PMT PID 0x100 * id) on the transponder tuned; empty when there is none. */
	private byte[] pmt(short program)
	{
		List<byte[]> found = program > 0 && program < 32 ? sections.apply(0x100 * program) : null;
		return found == null || found.isEmpty() ? new byte[0] : found.get(0);
	}

	/** The named record of a SET record (its service record at 1, the ids at at); an unknown stream type takes protocol 2, as in createStructures. */
	private static byte[] named(byte[] in, int at, byte[] pmt) throws Exception
	{
		ByteBuffer b = ByteBuffer.wrap(in);
		short nameLength = (short) (in[12] & 0xff);
		byte[] name = Arrays.copyOfRange(in, 13, 13 + nameLength);
		String encoding = nameLength == 0 ? "ISO-8859-1" : TextDescriptor3.getCharsetName(name, nameLength);
		NamedRecord record = new NamedRecord(TextDescriptor3.decodeText(name, nameLength), encoding,
				in[at + 6] == 1, Short.reverseBytes(b.getShort(at + 2)), Short.reverseBytes(b.getShort(at)), b.getShort(at + 8),
				(short) b.getInt(at + 11 + (in[at + 10] & 0xff)));
		byte protocol = in[11] >= 0 && in[11] < PROTOCOLS.length ? PROTOCOLS[in[11]] : 2;
		Vector pids = new Vector();
		if (pmt.length > 0)
			for (Object stream : new PmtTable(pmt).getStreams())
				pids.add(Short.valueOf(((Attribute) stream).getPid()));
		record.setPidMode((byte) 1);
		record.setPids(pids);
		PolicyDescriptor flow = new PolicyDescriptor((byte) 2, protocol);
		flow.setSlotAssociation(in[at + 5]);
		String address = (in[3] & 0xff) + "." + (in[4] & 0xff) + "." + (in[5] & 0xff) + "." + (in[6] & 0xff);
		flow.addAddressRange(new AddressRangeDescriptor(address, false, (byte) 0, Short.reverseBytes(b.getShort(7)) & 0xffff,
				Short.reverseBytes(b.getShort(9)) & 0xffff));
		if (protocol == 1 || protocol == 2)
			flow.addPidMapping(new RangeDescriptor((short) 0x1fff, (short) 0x1fff));
		Vector children = new Vector();
		for (int i = 0; i < (in[at + 10] & 0xff); i++)
			children.add(Byte.valueOf(in[at + 11 + i]));
		flow.setCategory((byte) (children.isEmpty() ? 0 : 1));
		flow.setChildCount(children.size());
		flow.setChildren(children);
		record.setFlowSpec(flow);
		byte[] out = new byte[record.computeSize()];
		record.serialize(out, 0);
		return out;
	}

	/** The DetailedResponse form of a named record (without the trailer): SET's layout, as the program sends it. */
	private byte[] information(NamedRecord record) throws Exception
	{
		PolicyDescriptor flow = record.getFlowSpec();
		AddressRangeDescriptor range = flow == null ? null : (AddressRangeDescriptor) flow.getAddressRanges().firstElement();
		byte[] address = range == null ? new byte[4] : InetAddress.getByName(range.getAddressInfo().getAddress()).getAddress();
		int protocol = flow == null ? -1 : flow.getProtocol();
		int streamType = 0;
		while (streamType < PROTOCOLS.length && PROTOCOLS[streamType] != protocol)
			streamType++;
		byte[] name = TextDescriptor3.encodeText(record.getName(), record.getEncoding());
		Vector children = flow == null || flow.getCategory() != 1 ? new Vector() : flow.getChildren();
		byte[] pmt = pmt(record.getPmtPid());
		ByteBuffer b = ByteBuffer.allocate(1 + 18 + name.length + 5 + children.size() + 10 + pmt.length).put((byte) -16)
				.put((byte) 0).put((byte) 1).put(address)
				.putShort(Short.reverseBytes((short) (range == null ? 0 : range.getPort())))
				.putShort(Short.reverseBytes((short) (range == null ? 0 : range.getSecondaryPort())))
				.put((byte) (streamType % PROTOCOLS.length)).put((byte) name.length).put(name)
				.putShort(Short.reverseBytes(record.getStreamId())).putShort(Short.reverseBytes(record.getNetworkId()))
				.put((byte) 16).put(flow == null ? 0 : flow.getSlotAssociation())
				.put((byte) (record.isHidden() ? 1 : 0)).put((byte) -16).putShort(record.getPmtPid()).put((byte) children.size());
		for (Object child : children)
			b.put((Byte) child);
		return b.putInt(record.getServiceNumber()).putShort((short) 0).putShort((short) pmt.length).put(pmt).putShort((short) 0).array();
	}
}

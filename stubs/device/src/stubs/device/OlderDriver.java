// STAND-IN FOR A DEVICE (test and demo aid, not part of the program): see the class comment.
package stubs.device;

import com.cytaria.polarcommons.AesCipher;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * STAND-IN FOR A DEVICE, its older-driver side; not part of the program. DeviceStandIn hands it
 * the connections whose first byte is 0: the protocol of zenraro.driver.rpc.SocketRpcClient and
 * BridgeDriver. A request is a 12-byte header (0, sequence, short procedure, int reply capacity,
 * int payload length) and the payload; a reply is a 16-byte header (1, the sequence, int return
 * code at 4, int remote error at 8, int payload length at 12) and the payload. With a key each
 * payload is AES-CBC with its header (a request's padded with 1 2 3 4) as the vector. Procedure 0
 * opens the connection, 1 the adapter, 2 reads the filtered section, 4 carries the ioctls as
 * IoctlHelper lays them out, 5 closes the adapter. Tuner, received services and their
 * PAT/SDT/PMT sections, PID filter, slots, service information, identity and reading timeout are
 * DeviceStandIn's state, asked through its newer-RPC answer; the bridge configuration (Bridge) and the
 * excluded PIDs (Cipher) are DeviceStandIn's too; the streaming services (each under
 * the handler it gets, the lowest free one, running or stopped) and the
 * IP and SAP settings are kept here. An ioctl it does not know gets return
 * code 16777216 (not implemented).
 */
final class OlderDriver
{
	private static final int NOT_IMPLEMENTED = 16777216;
	private static final int INVALID = 16777218;
	/** The firmware a device on the older driver reports (DeviceStandIn's, v3.8.12, is the newer driver's). */
	private static final String FIRMWARE = "v3.7.5 stand-in";

	private final DeviceStandIn device;
	private final byte[] key;
	private boolean opened = false;
	/** Streaming services by handler, each as the program set it (service data, PMT, ids, type, number). */
	private final Map<Byte, byte[]> streams = new TreeMap<Byte, byte[]>();
	private byte[] settings = defaultSettings();
	/** SAP announcement: flags, IPv4 address, port. */
	private byte[] sap = new byte[7];

	OlderDriver(DeviceStandIn device, byte[] key)
	{
		this.device = device;
		this.key = key;
	}

	/** IP settings as AddressConfig lays them out: the loopback address as local, the rest empty. */
	private static byte[] defaultSettings()
	{
		return Arrays.copyOf(InetAddress.getLoopbackAddress().getAddress(), 57);
	}

	/** Answers one connection until the program closes it. */
	void serve(DataInputStream in, DataOutputStream out) throws Exception
	{
		AesCipher aes = new AesCipher(false);
		while (true)
		{
			byte[] header = new byte[16];
			in.readFully(header, 0, 12);
			byte[] payload = new byte[ByteBuffer.wrap(header).getInt(8)];
			in.readFully(payload);
			if (key != null)
			{
				header[12] = 1;
				header[13] = 2;
				header[14] = 3;
				header[15] = 4;
				payload = aes.decryptCbc(payload, key, header);
			}
			ByteBuffer answer = answer(ByteBuffer.wrap(header).getShort(2), ByteBuffer.wrap(payload));
			byte[] data = Arrays.copyOfRange(answer.array(), 8, answer.capacity());
			int length = key == null ? data.length : data.length + 16 - data.length % 16;
			ByteBuffer reply = ByteBuffer.allocate(16 + length).put((byte) 1).put(header[1]).putShort((short) 0)
					.putInt(answer.getInt(0)).putInt(answer.getInt(4)).putInt(length);
			if (key != null)
				data = aes.encryptCbc(data, 0, data.length, key, Arrays.copyOf(reply.array(), 16));
			out.write(reply.put(data).array()); // in one write: a second one would wait for the program's acknowledgement
			out.flush();
		}
	}

	/** Return code, remote error, then the reply payload of one procedure. */
	private synchronized ByteBuffer answer(int procedure, ByteBuffer p)
	{
		int code = 0;
		byte[] data = new byte[0];
		switch (procedure)
		{
		case 0:
			break;
		case 1: // the adapter open ioctl (0); opening it twice answers "already opened"
			code = p.get(0) != 0 ? NOT_IMPLEMENTED : opened ? 16777222 : 0;
			opened = true;
			break;
		case 5:
			code = opened ? 0 : 16777224;
			opened = false;
			break;
		case 2: // read of the filtered section: its length, then the section as the newer read gives it
			ByteBuffer read = ByteBuffer.wrap(device.answer(ByteBuffer.allocate(8).putInt(0, 2).putInt(4, Integer.MAX_VALUE)));
			byte[] section = Arrays.copyOfRange(read.array(), 20, 20 + Math.min(read.getInt(16), p.getInt(1)));
			if (section.length < 4)
				section = new byte[0]; // no such section on the transponder
			data = ByteBuffer.allocate(4 + section.length).putInt(section.length).put(section).array();
			break;
		case 4: // ioctl: device id, input length, reply length, input
			byte[] out = ioctl(p.getInt(1), Arrays.copyOfRange(p.array(), 13, 13 + p.getInt(5)));
			if (out == null)
				code = NOT_IMPLEMENTED;
			else
			{
				out = Arrays.copyOf(out, Math.min(out.length, p.getInt(9)));
				data = ByteBuffer.allocate(4 + out.length).putInt(out.length).put(out).array();
			}
			break;
		default:
			return ByteBuffer.allocate(8).putInt(0).putInt(5); // wrong function id
		}
		return ByteBuffer.allocate(8 + data.length).putInt(code).putInt(0).put(data);
	}

	/** The reply bytes of one ioctl; null when it is not known. */
	private byte[] ioctl(int deviceId, byte[] buffer)
	{
		switch (deviceId)
		{
		case 256: // MAC address length, little-endian
			return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(mac().length).array();
		case 257:
			return mac();
		case 264: // firmware version: before v3.8.12, whose streaming services need the newer driver
			return FIRMWARE.getBytes();
		case 270: // primary and secondary unit ids
			return data(ask(614, 0, new byte[0]));
		case 770: // reading timeout, little-endian
			ask(523, ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getInt(0), new byte[0]);
			return new byte[0];
		case 263:
			return command(buffer);
		}
		return null;
	}

	private byte[] mac()
	{
		byte[] data = data(ask(513, 0, new byte[0]));
		return Arrays.copyOfRange(data, 4, data.length);
	}

	/**
	 * An ioctl with its 20-byte header (id, device, family, length, status, all little-endian):
	 * the header back with the reply length and status, then the reply.
	 */
	private byte[] command(byte[] buffer)
	{
		int id = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
		byte[] in = Arrays.copyOfRange(buffer, 20, buffer.length);
		int status = 0;
		byte[] out = new byte[0];
		int code = 0;
		switch (id)
		{
		case 17039361: // tuner init: the status the program polls (TunerControl.init, also every 5 s from SAP); the tuning stays
			break;
		case 17039363:
			code = DeviceStandIn.SET_TUNER;
			in = frame(in);
			break;
		case 17039364: // tuner configuration
		case 17039366: // tuner information
			code = DeviceStandIn.GET_TUNER;
			break;
		case 17039365:
			code = DeviceStandIn.TUNE;
			in = frame(in);
			break;
		case 16842753:
			code = DeviceStandIn.START_FILTERING;
			break;
		case 16908289: // filter type (the section read point)
			code = DeviceStandIn.FILTER_TYPE;
			break;
		case 16842757: // point, length, header bytes, mask bytes
			code = DeviceStandIn.SET_FILTER;
			break;
		case 16842759: // PID (little-endian int), then the points
			code = DeviceStandIn.SET_PID_FILTER;
			break;
		case 16842763:
			code = DeviceStandIn.RESUME_PID_FILTER;
			break;
		case 16842765:
			code = DeviceStandIn.REMOVE_PID_FILTER;
			break;
		case 17170432:
			code = DeviceStandIn.START_SI;
			break;
		case 17170433:
			code = DeviceStandIn.STOP_SI;
			break;
		case 17235968:
			code = DeviceStandIn.SLOT_STATUS;
			break;
		case 17235969:
			code = DeviceStandIn.SLOT_COMMAND;
			break;
		case 17235970: // CI menu: flag byte and frame both ways, as the newer request (flag 0: the last part)
			code = DeviceStandIn.MMI;
			break;
		case 17367040: // BISS control word set and read
			code = DeviceStandIn.SET_CONTROL_WORD;
			break;
		case 17367041:
			code = DeviceStandIn.GET_CONTROL_WORD;
			break;
		case 16908294: // streaming service set: the lowest free handler takes it
			byte handler = 1;
			while (streams.containsKey(handler))
				handler++;
			// kept as it is read, with the state byte after the stream type: running
			int at = state(in);
			byte[] service = new byte[in.length + 1];
			System.arraycopy(in, 0, service, 0, at);
			service[at] = 1;
			System.arraycopy(in, at, service, at + 1, in.length - at);
			streams.put(handler, service);
			out = new byte[] {handler};
			break;
		case 16908296: // handlers: a count, then one byte each
			ByteBuffer handlers = ByteBuffer.allocate(4 + streams.size()).putInt(streams.size());
			for (Byte h : streams.keySet())
				handlers.put(h);
			out = handlers.array();
			break;
		case 16908297: // the service as it was set
			if (in.length < 1 || !streams.containsKey(in[0]))
				status = INVALID;
			else
				out = streams.get(in[0]);
			break;
		case 16908298: // stop and resume: the state byte, 0 stopped, 1 running
		case 16908299:
			byte[] stream = in.length < 1 ? null : streams.get(in[0]);
			if (stream == null)
				status = INVALID;
			else
				stream[state(stream)] = (byte) (id == 16908299 ? 1 : 0);
			break;
		case 16908295:
			if (in.length < 1 || streams.remove(in[0]) == null)
				status = INVALID;
			break;
		case 16908301:
			streams.clear();
			break;
		case 16908302: // bridge configuration set and read, short and long form, rights, input switch and read: DeviceStandIn's bridge
		case 16908303:
		case 16908305:
		case 16908306:
		case 16908307:
		case 16908308:
		case 16908309:
			out = device.bridge.ioctl(id, in);
			break;
		case 17301504: // encryption and decryption units: off, on, the excluded PIDs read and set
		case 17301505:
		case 17301506:
		case 17301507:
			out = device.cipher.ioctl(id, in);
			status = out == null ? INVALID : 0;
			out = out == null ? new byte[0] : out;
			break;
		case 17104896: // IP settings
			out = settings;
			break;
		case 17104897:
			settings = in;
			break;
		case 17104898:
			settings = defaultSettings();
			break;
		case 17104899: // restart: no streaming services, the tuner at its defaults
			streams.clear();
			ask(524, DeviceStandIn.RESET_TUNER, new byte[0]);
			break;
		case 17108992: // SAP: flags, address, port; kept with the port in network order, as it is read
			sap = ByteBuffer.allocate(7).put(in, 0, 5).putShort(ByteBuffer.wrap(in).order(ByteOrder.LITTLE_ENDIAN).getShort(5)).array();
			break;
		case 17108993:
			out = sap;
			break;
		default:
			return null;
		}
		if (code != 0)
		{
			ByteBuffer a = ask(524, code, in);
			if (a == null) // a frame that takes no reply (CLOSE_MMI): the program skips this one
				return buffer;
			status = a.getInt(40);
			if (id != 17039361)
				out = Arrays.copyOfRange(a.array(), 44, a.capacity());
		}
		return ByteBuffer.allocate(20 + out.length).put(buffer, 0, 12).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(out.length).putInt(status).put(out).array();
	}

	/**
	 * Where a service's state byte is: after the stream type, where ServiceConfig reads a code on
	 * the scale of the streams' status (0 as 1, stop; 1 as 3, running; into getRecordStatus). Its own choices: a service runs once set, as createPmt
	 * marks it; bit 0 of the first byte, the IP remapping the program sets, stays as set.
	 */
	private static int state(byte[] service)
	{
		return 7 + (service.length > 1 && service[1] == 2 ? 16 : 4);
	}

	/** A 12-byte cable or terrestrial frame (frequency at 0) with its frequency where the stand-in's tuner keeps it (18). */
	private static byte[] frame(byte[] in)
	{
		if (in.length != 12)
			return in;
		byte[] frame = Arrays.copyOf(in, 32);
		System.arraycopy(in, 0, frame, 18, 4);
		return frame;
	}

	/**
	 * Asks DeviceStandIn's newer-RPC layer: a request id and its int at 28 (the command code of
	 * request 524, the value of the others), and a command body. Its answer has the request's data
	 * at 28; a command's status at 40 and reply at 44.
	 */
	private ByteBuffer ask(int request, int value, byte[] body)
	{
		ByteBuffer r = ByteBuffer.allocate(44 + body.length).putInt(0, 4).putInt(4, Integer.MAX_VALUE)
				.putInt(16, request).putInt(20, Integer.MAX_VALUE).putInt(28, value).putInt(40, body.length);
		r.position(44);
		r.put(body);
		byte[] answer = device.answer(r);
		return answer == null ? null : ByteBuffer.wrap(answer);
	}

	private static byte[] data(ByteBuffer answer)
	{
		return Arrays.copyOfRange(answer.array(), 28, answer.capacity());
	}
}

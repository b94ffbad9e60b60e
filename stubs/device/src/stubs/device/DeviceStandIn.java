// STAND-IN FOR A DEVICE (test and demo aid, not part of the program): see the class comment.
package stubs.device;

import com.cytaria.polarcommons.AesCipher;

import zenraro.application.user.AddressConfig;
import zenraro.newDriver.commands.FileTransfer;
import zenraro.newDriver.descriptors.AddressDescriptor;
import zenraro.newDriver.descriptors.AddressPairDescriptor;
import zenraro.newDriver.descriptors.Descriptor2;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * STAND-IN FOR A DEVICE, for running and testing the program on a machine without one. Not part
 * of the program. It listens on loopback TCP and answers the record-marked RPC that
 * zenraro.newDriver.FragmentingRpcClient and RpcSession send (32-byte header, AES-CBC when a key
 * is given), layer by layer as RpcResponse, ResponseHeader, ResultResponse and CommandReply read
 * it. Each answer is computed from the request and the state held here (identity, reading timeout,
 * tuner configuration, services, outputs, slots); the services a tuning finds come from a small
 * table file (transponders.txt), both as the service list and as the PAT, SDT and PMT sections a
 * scan filters. It also keeps the files uploaded to it (firmware, licence) and its log, its own
 * record of what it was asked (a file of type 4, one text line per request); its IP
 * configuration; a small CI menu tree (CiMenu); the multiplexer outputs and services it is given
 * (Multiplexer); its SAP settings (SapSettings); its bridge configuration (Bridge); the
 * excluded PIDs of an encryption or decryption unit (Cipher); and, started from main, the firmware ports (FirmwarePorts: UDP 70 power commands, TCP 69 firmware upload). Requests the
 * program sends without reading a reply (restart, CLOSE_MMI, the IP settings reset, an IP
 * configuration that moves the device) get none. A command it does not know gets status 6 (not
 * supported). Connections of the older driver (BridgeDriver) are answered by OlderDriver
 * from the same state.
 */
public final class DeviceStandIn
{
	// Command codes (CommandReply layer, SizedMessage request 524) the program's jobs send.
	static final int SERVICE_LIST = 134217728;
	static final int REMOVE_ALL_SERVICES = 150995056;
	static final int SET_TUNER = -251396093;
	static final int GET_TUNER = -251396092;
	static final int TUNE = -251396091;
	static final int RESET_TUNER = -251396090;
	static final int STOP_SI = -251265023;
	static final int START_SI = -251265024;
	static final int SLOT_STATUS = -251199488;
	static final int SLOT_COMMAND = -251199487;
	static final int OUTPUTS = -251527160;
	static final int REMOVE_OUTPUT = -251527161;
	static final int REMOVE_ALL_OUTPUTS = -251527155;
	// Section filtering (RpcManager.filterTable): what a scan reads PAT, SDT and PMT through.
	static final int START_FILTERING = -251592703;
	static final int FILTER_TYPE = -251527167;
	static final int SET_FILTER = -251592699;
	static final int SET_PID_FILTER = -251592697;
	static final int REMOVE_PID_FILTER = -251592691;
	static final int RESUME_PID_FILTER = -251592693;
	// Device control, files, IP configuration, CI menu and streaming services.
	static final int START_DEVICE = 2;
	static final int STOP_DEVICE = 3;
	static final int UPLOAD_FILES = 4;
	static final int LIST_FILES = 5;
	static final int GET_FILES = 6;
	static final int GENERAL_CONFIG = 117440512;
	static final int SET_GENERAL_CONFIG = 117440513;
	static final int IP_CONFIG = -251330560;
	static final int SET_IP_CONFIG = -251330559;
	static final int UPDATE_IP_SETTINGS = -251330558;
	static final int MMI = -251199486;
	static final int SET_STREAMING_SERVICE = -251527162;
	static final int SET_CONTROL_WORD = -251068416;
	static final int GET_CONTROL_WORD = -251068415;
	/** File type of the log (DeviceController.saveLog). */
	static final byte LOG = 4;

	/** Frequency (kHz) -> service id -> name, loaded from the data file. */
	private final Map<Integer, Map<Integer, String>> table = new TreeMap<Integer, Map<Integer, String>>();
	/** Service id -> its line  type  id  service-type  stream-type  [program descriptors] (hex); without one a TV service (1, video 2). */
	private final Map<Integer, String[]> types = new TreeMap<Integer, String[]>();
	/** The network of its transponders when the data file names one (a line  network  name), else null: no NIT. */
	private NetworkInformation network;
	private final byte[] key;
	private final OlderDriver older;
	private ServerSocket server;

	// Device state.
	private String firmware = "v3.8.12 stand-in";
	private final byte[] mac = {0x00, 0x1b, 0x2c, 0x00, 0x00, 0x01};
	private short primaryCode = 1;
	private int primaryAddress = 1;
	private short secondaryCode = 0;
	private int secondaryAddress = 0;
	private int readingTimeout = 0;
	private byte[] tunerConfig = defaultTunerConfig();
	private final List<Byte> services = new ArrayList<Byte>();
	/** Ids of the streaming services (none at power on); each one's record is kept in streaming. */
	private final List<Byte> outputs = new ArrayList<Byte>();
	private final byte[] slots = new byte[2];
	private boolean serviceInformation = true;
	private int filterPid = -1;
	private byte[] filter = new byte[0];
	private byte[] mask = new byte[0];
	/** Frequency (kHz) of the transponder tuned, 0 when none. */
	private int frequency = 0;
	/** Powered off or suspended over the firmware port: no request is answered. */
	private boolean suspended = false;
	/** File type -> name -> data, as uploaded. */
	private final Map<Byte, Map<String, byte[]>> files = new TreeMap<Byte, Map<String, byte[]>>();
	private final StringBuilder log = new StringBuilder();
	private AddressConfig ipConfig = defaultIpConfig();
	private final CiMenu ciMenu = new CiMenu();
	private final Multiplexer multiplexer = new Multiplexer();
	private final StreamingServices streaming = new StreamingServices(this::sections);
	private final SapSettings sap = new SapSettings();
	/** The bridge configuration, its input and rights, shared with OlderDriver. */
	final Bridge bridge = new Bridge();
	/** The excluded PIDs of an encryption or decryption unit, shared with OlderDriver. */
	final Cipher cipher = new Cipher();
	private final Transcoder transcoder = new Transcoder();
	private final ScramblingGroups scramblingGroups = new ScramblingGroups();
	/** BISS control words by stream id as set: the on/off byte, then the 6-byte word (zeros when off). */
	private final Map<Byte, byte[]> controlWords = new TreeMap<Byte, byte[]>();

	public DeviceStandIn(File data, byte[] key) throws IOException
	{
		this.key = key;
		this.older = new OlderDriver(this, key);
		BufferedReader in = new BufferedReader(new FileReader(data));
		try
		{
			for (String line; (line = in.readLine()) != null;)
			{
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				if (line.startsWith("units"))
				{
					// the units it reports (request 614), four hex numbers as its announcement's x-product gives them
					String[] u = line.split("\\s+");
					primaryCode = (short) Integer.parseInt(u[1], 16);
					primaryAddress = (int) Long.parseLong(u[2], 16);
					secondaryCode = (short) Integer.parseInt(u[3], 16);
					secondaryAddress = (int) Long.parseLong(u[4], 16);
					continue;
				}
				if (line.startsWith("firmware"))
				{
					// the firmware version it reports on the newer driver (request 0xF1010008), as "firmware v4.2.1"
					firmware = line.split("\\s+")[1] + " stand-in";
					continue;
				}
				if (line.startsWith("type"))
				{
					types.put(Integer.valueOf(line.split("\\s+")[1]), line.split("\\s+"));
					continue;
				}
				if (line.startsWith("network"))
				{
					network = new NetworkInformation(line.substring(7).trim());
					continue;
				}
				String[] f = line.split("\\s+", 3);
				Integer freq = Integer.valueOf(f[0]);
				if (!table.containsKey(freq))
					table.put(freq, new TreeMap<Integer, String>());
				table.get(freq).put(Integer.valueOf(f[1]), f.length > 2 ? f[2] : "");
			}
		}
		finally
		{
			in.close();
		}
	}

	/** The IP configuration at power on and after its reset (request 0xF1050002): loopback. */
	private static AddressConfig defaultIpConfig()
	{
		AddressConfig config = new AddressConfig();
		try
		{
			config.setName("stand-in");
			config.setServerAddress(InetAddress.getByName("127.0.0.1"));
			config.addAddressPair(InetAddress.getByName("127.0.0.1"), InetAddress.getByName("255.0.0.0"));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		return config;
	}

	/** LNB limits 9750/10600/11700 MHz as SatelliteTuner lays them out, nothing tuned. */
	private static byte[] defaultTunerConfig()
	{
		return ByteBuffer.allocate(32).putInt(0, 9750000).putInt(4, 10600000).putInt(8, 11700000).array();
	}

	/** Starts listening on loopback; port 0 takes a free one. Returns the port. */
	public int start(int port) throws IOException
	{
		server = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::acceptLoop, "device-stand-in");
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	public void stop() throws IOException
	{
		server.close();
	}

	private void acceptLoop()
	{
		while (!server.isClosed())
		{
			try
			{
				final Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "device-stand-in-client");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				// server closed
			}
		}
	}

	private void serve(Socket s)
	{
		try (Socket socket = s)
		{
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			// the older driver's header starts with a zero byte, the record mark of a last fragment with 0x80
			in.mark(1);
			boolean olderDriver = in.read() == 0;
			in.reset();
			if (olderDriver)
			{
				older.serve(in, out);
				return;
			}
			AesCipher aes = new AesCipher(false);
			while (true)
			{
				// record-marked fragments up to the last one
				java.io.ByteArrayOutputStream msg = new java.io.ByteArrayOutputStream();
				int marker;
				do
				{
					marker = in.readInt();
					if ((marker & 0x7fffffff) > 1 << 20)
						return; // not this protocol: drop the connection
					byte[] part = new byte[marker & 0x7fffffff];
					in.readFully(part);
					msg.write(part);
				}
				while ((marker & 0x80000000) == 0);
				byte[] data = msg.toByteArray();
				ByteBuffer session = ByteBuffer.wrap(data);
				byte[] body = Arrays.copyOfRange(data, 32, data.length);
				if (key != null)
					body = aes.decryptCbc(body, key, aes.deriveBlock(session.getInt(28)));
				byte[] payload = answer(ByteBuffer.wrap(body));
				if (payload == null)
					continue;
				int vector = 0;
				if (key != null)
				{
					vector = session.getInt(28) ^ 0x5a5a5a5a;
					payload = aes.encryptCbc(payload, 0, payload.length, key, aes.deriveBlock(vector));
				}
				ByteBuffer reply = ByteBuffer.allocate(20 + payload.length);
				reply.putInt(session.getInt(0)).putInt(1).putInt(0).putInt(vector).putInt(0).put(payload);
				out.writeInt(0x80000000 | reply.capacity());
				out.write(reply.array());
				out.flush();
			}
		}
		catch (Exception e)
		{
			// connection closed by the program
		}
	}

	/** The ResponseHeader layer and what it holds; null when the request takes no reply. */
	synchronized byte[] answer(ByteBuffer r)
	{
		int kind = r.getInt(0);
		record("request " + (kind == 4 ? r.getInt(16) + (r.getInt(16) == 524 ? " command " + r.getInt(28) : "") : "kind " + kind));
		if (suspended)
			return null;
		if (kind == 5)
			return null;
		if (kind == 1)
			return ByteBuffer.allocate(12).putInt(1).putInt(0).putInt(0).array();
		if (kind == 2)
		{
			// read of the filtered data (PayloadMessage): a DataBlockResponse
			byte[] data = filteredData();
			return ByteBuffer.allocate(20 + data.length).putInt(2).putInt(0).putInt(Math.min(8 + data.length, r.getInt(4)))
					.putInt(1).putInt(data.length).put(data).array();
		}
		if (kind != 4)
			return ByteBuffer.allocate(12).putInt(kind).putInt(1).putInt(0).array();
		int packetSequence = r.getInt(4);
		int requestId = r.getInt(16);
		int payloadSize = r.getInt(20);
		byte[] result = result(r, requestId, payloadSize);
		if (result == null)
			return null;
		return ByteBuffer.allocate(12 + result.length).putInt(4).putInt(0)
				.putInt(Math.min(result.length, packetSequence)).put(result).array();
	}

	/** The ResultResponse layer: status 1, request id, error code, sequence, then the data; null for no reply. */
	private byte[] result(ByteBuffer r, int requestId, int payloadSize)
	{
		byte[] data;
		int error = 0;
		switch (requestId)
		{
		case 513: // MAC address
			data = ByteBuffer.allocate(4 + mac.length).putInt(mac.length).put(mac).array();
			break;
		case 522: // reading timeout read
			data = ByteBuffer.allocate(4).putInt(readingTimeout).array();
			break;
		case 523: // reading timeout set
			readingTimeout = r.getInt(28);
			data = new byte[0];
			break;
		case 614: // primary and secondary unit ids
			data = ByteBuffer.allocate(12).putShort(primaryCode).putInt(primaryAddress)
					.putShort(secondaryCode).putInt(secondaryAddress).array();
			break;
		case -251657976: // product name, the firmware version
			data = firmware.getBytes();
			break;
		case 519: // restart: the program reads no reply
			restart();
			return null;
		case 520: // flush: nothing is kept back, the reply carries no data
			data = new byte[0];
			break;
		case 524:
			data = command(r);
			if (data == null)
				return null;
			break;
		default:
			data = new byte[0];
			error = 1;
		}
		return ByteBuffer.allocate(16 + data.length).putInt(1).putInt(requestId).putInt(error)
				.putInt(Math.min(data.length, payloadSize)).put(data).array();
	}

	/** The CommandReply layer: code, option, body length, status, then the body; null for no reply. */
	private byte[] command(ByteBuffer r)
	{
		int code = r.getInt(28);
		int option = r.getInt(32);
		int bodyLength = r.getInt(40);
		byte[] in = new byte[Math.max(0, Math.min(bodyLength, r.capacity() - 44))];
		r.position(44);
		r.get(in);
		if (transcoder.serves(secondaryCode, code))
			return transcoder.answer(code, option, in);
		if (scramblingGroups.knows(code))
			return scramblingGroups.answer(code, option, in);
		int status = 0;
		byte[] out = new byte[0];
		switch (code)
		{
		case SET_TUNER:
			tune(in);
			break;
		case TUNE:
			out = new byte[] {(byte) (tune(in) ? 1 : 0)};
			break;
		case GET_TUNER:
			out = tunerConfig.clone();
			break;
		case RESET_TUNER:
			tunerConfig = defaultTunerConfig();
			frequency = 0;
			services.clear();
			out = tunerConfig.clone();
			break;
		case SERVICE_LIST:
			out = new byte[1 + services.size()];
			out[0] = (byte) services.size();
			for (int i = 0; i < services.size(); i++)
				out[1 + i] = services.get(i);
			break;
		case REMOVE_ALL_SERVICES:
			services.clear();
			multiplexer.clear();
			break;
		case STOP_SI:
			serviceInformation = false;
			break;
		case START_SI:
			serviceInformation = true;
			break;
		case SLOT_STATUS:
			if (in.length < 1 || in[0] < 0 || in[0] >= slots.length)
				status = 3;
			else
			{
				// as CamSlotInfo reads it: the state, no CA system ids, the module's name
				byte[] name = slots[in[0]] == 0 ? new byte[0] : "Stand-in CAM".getBytes();
				out = ByteBuffer.allocate(2 + name.length).put(slots[in[0]]).put((byte) 0).put(name).array();
			}
			break;
		case SLOT_COMMAND:
			if (in.length < 2 || in[0] < 0 || in[0] >= slots.length)
				status = 3;
			else
				slots[in[0]] = in[1];
			break;
		case OUTPUTS:
			ByteBuffer b = ByteBuffer.allocate(4 + outputs.size()).putInt(outputs.size());
			for (Byte o : outputs)
				b.put(o);
			out = b.array();
			break;
		case REMOVE_OUTPUT:
			if (in.length < 1 || !outputs.remove(Byte.valueOf(in[0])))
				status = 3;
			else
				streaming.remove(in[0]);
			break;
		case REMOVE_ALL_OUTPUTS:
			outputs.clear();
			streaming.clear();
			break;
		case SET_STREAMING_SERVICE:
		case StreamingServices.SET_CONFIG:
			// the id the new streaming service gets: the lowest one not in use
			byte id = 1;
			while (outputs.contains(Byte.valueOf(id)))
				id++;
			if (!streaming.keep(id, code, in))
				status = 3;
			else
			{
				outputs.add(Byte.valueOf(id));
				out = new byte[] {id};
			}
			break;
		case SET_CONTROL_WORD: // stream id, on/off, word
			controlWords.put(in[0], Arrays.copyOfRange(in, 1, 8));
			break;
		case GET_CONTROL_WORD: // none set: off, a zero word
			out = controlWords.containsKey(in[0]) ? controlWords.get(in[0]) : new byte[7];
			break;
		case StreamingServices.INFORMATION:
		case StreamingServices.CONFIG:
			out = in.length < 1 ? null : streaming.read(code, in[0]);
			status = out == null ? 3 : 0;
			out = out == null ? new byte[0] : out;
			break;
		case StreamingServices.STOP:
		case StreamingServices.RESUME:
			status = in.length > 0 && streaming.run(code, in[0]) ? 0 : 3;
			break;
		case Bridge.RIGHTS:
		case Bridge.SET:
		case Bridge.CONFIG:
		case Bridge.ACTIVE_INPUT:
		case Bridge.SET_COFDM:
		case Bridge.COFDM:
		case Cipher.CONFIG:
		case Cipher.SET_CONFIG:
			out = code == Cipher.CONFIG || code == Cipher.SET_CONFIG ? cipher.answer(code, in) : bridge.answer(code, in);
			status = out == null ? 3 : 0;
			out = out == null ? new byte[0] : out;
			break;
		case START_DEVICE:
		case STOP_DEVICE:
			// start and stop (simulcrypt) take effect outside this stand-in; its log records them
			break;
		case UPLOAD_FILES:
			out = upload(in);
			break;
		case LIST_FILES:
			out = listFiles(in);
			break;
		case GET_FILES:
			out = getFiles(in);
			break;
		case GENERAL_CONFIG:
		case IP_CONFIG:
			out = code == IP_CONFIG ? ipConfig.toBytes() : generalConfig();
			break;
		case SET_GENERAL_CONFIG:
		case SET_IP_CONFIG:
			// a configuration that changes the addresses moves the device: it does not answer
			status = setIpConfig(code, in);
			if (status < 0)
				return null;
			break;
		case UPDATE_IP_SETTINGS: // the IP settings back to their defaults, as the older driver's ioctl 0x01050002
			ipConfig = defaultIpConfig();
			return null;
		case MMI:
			// the flag byte, then the frame; no reply to a frame that expects none (CLOSE_MMI)
			byte[] frame = ciMenu.answer(Arrays.copyOfRange(in, 1, in.length), firmware, slots);
			if (frame == null)
				return null;
			out = new byte[1 + frame.length];
			System.arraycopy(frame, 0, out, 1, frame.length);
			break;
		case START_FILTERING:
		case FILTER_TYPE:
		case RESUME_PID_FILTER:
			break;
		case SET_FILTER:
			// type, header length, header (filter) bytes, then the mask bytes
			int n = in.length > 1 ? in[1] & 0xff : 0;
			if (in.length < 2 + 2 * n)
				status = 3;
			else
			{
				filter = Arrays.copyOfRange(in, 2, 2 + n);
				mask = Arrays.copyOfRange(in, 2 + n, 2 + 2 * n);
			}
			break;
		case SET_PID_FILTER:
			if (in.length < 4)
				status = 3;
			else
				filterPid = ByteBuffer.wrap(in).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(0);
			break;
		case REMOVE_PID_FILTER:
			filterPid = -1;
			break;
		default:
			byte[] reply = multiplexer.knows(code) ? multiplexer.answer(code, in) : sap.knows(code) ? sap.answer(code, in) : null;
			if (reply == null)
				status = multiplexer.knows(code) || sap.knows(code) ? 3 : 6;
			else
				out = reply;
		}
		return ByteBuffer.allocate(16 + out.length).putInt(code).putInt(option).putInt(out.length)
				.putInt(status).put(out).array();
	}

	/**
	 * Takes a tuner configuration and receives the services of that transponder from the table:
	 * a 32-byte frame as SatelliteTuner lays it out (frequency at 18; 18 bytes set the LNB only and
	 * keep the transponder tuned before), or the 12-byte frame of GenericTuner and TunerDevice
	 * (cable, terrestrial: frequency at 0). Returns whether the transponder is there.
	 */
	private boolean tune(byte[] config)
	{
		if (config.length == 12)
			tunerConfig = config.clone();
		else
			System.arraycopy(config, 0, tunerConfig = Arrays.copyOf(tunerConfig, 32), 0, Math.min(config.length, 32));
		if (config.length != 12 && config.length < 22)
			return table.containsKey(frequency);
		services.clear();
		frequency = ByteBuffer.wrap(config).getInt(config.length == 12 ? 0 : 18);
		Map<Integer, String> found = table.get(frequency);
		if (found == null)
			return false;
		for (Integer id : found.keySet())
			services.add(id.byteValue());
		return true;
	}

	/** Restart (request 519) or reset over the firmware port: tuner and services as at power on, no streaming services (as OlderDriver's restart). */
	private void restart()
	{
		tunerConfig = defaultTunerConfig();
		frequency = 0;
		services.clear();
		outputs.clear();
		streaming.clear();
		suspended = false;
	}

	/** Power commands of the firmware port (FirmwarePorts): 0x1004 off/suspend, 0x1003 resume, 0x1002 reset. */
	synchronized void power(int command)
	{
		record("power command 0x" + Integer.toHexString(command));
		if (command == 0x1002)
			restart();
		else if (command == 0x1004 || command == 0x1003)
			suspended = command == 0x1004;
	}

	/** One line of the device log. */
	private void record(String line)
	{
		log.append(new java.util.Date()).append(' ').append(line).append('\n');
	}

	/** Keeps a file as uploaded under its type and name. */
	synchronized void store(byte type, String name, byte[] data)
	{
		record("file " + name + " type " + type + ", " + data.length + " bytes");
		if (!files.containsKey(type))
			files.put(type, new TreeMap<String, byte[]>());
		files.get(type).put(name, data);
	}

	/** The files of a type; the log (type 4) is the device's record so far. */
	private Map<String, byte[]> files(byte type)
	{
		Map<String, byte[]> found = new TreeMap<String, byte[]>();
		if (files.containsKey(type))
			found.putAll(files.get(type));
		if (type == LOG)
			found.put("stand-in.log", log.toString().getBytes());
		return found;
	}

	/** ListCommand: count, then items (number, type, name length, name, data length, data); the reply numbers them back. */
	private byte[] upload(byte[] in)
	{
		byte[] out = new byte[1 + in[0]];
		out[0] = in[0];
		for (int i = 0, at = 1; i < in[0]; i++)
		{
			FileTransfer file = fileAt(in, at, true);
			out[1 + i] = in[at];
			at += file.computeSize();
			store(file.getType(), file.getName(), file.getData());
		}
		return out;
	}

	private static FileTransfer fileAt(byte[] in, int at, boolean numbered)
	{
		try
		{
			return new FileTransfer(in, at, numbered);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	/** ByteVectorCommand: the types asked; the reply is a count and the names (type, length, name) of those files. */
	private byte[] listFiles(byte[] types)
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		int count = 0;
		for (byte type : types)
			for (String name : files(type).keySet())
			{
				out.write(type);
				out.write(name.length());
				out.write(name.getBytes(), 0, name.length());
				count++;
			}
		byte[] names = out.toByteArray();
		return ByteBuffer.allocate(1 + names.length).put((byte) count).put(names).array();
	}

	/** ItemListCommand: count, then names (type, length, name); the reply is a count and the files (type, name, data length, data). */
	private byte[] getFiles(byte[] in)
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		out.write(0);
		int count = 0;
		for (int i = 0, at = 1; i < in[0]; i++, at += 2 + in[at + 1])
		{
			String name = new String(in, at + 2, in[at + 1]);
			byte[] data = files(in[at]).get(name);
			if (data == null)
				continue;
			out.write(in[at]);
			out.write(name.length());
			out.write(name.getBytes(), 0, name.length());
			out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
			out.write(data, 0, data.length);
			count++;
		}
		byte[] reply = out.toByteArray();
		reply[0] = (byte) count;
		return reply;
	}

	/** The general configuration as ConnectCommand writes it: name, DNS flag, gateway, address pairs. */
	private byte[] generalConfig()
	{
		try
		{
			List<Descriptor2> parts = new ArrayList<Descriptor2>();
			parts.add(new AddressDescriptor(ipConfig.getServerAddress()));
			for (int i = 0; i < ipConfig.getAddressCount(); i++)
				parts.add(new AddressPairDescriptor(ipConfig.getLocalHostAddress(i), ipConfig.getRemoteHostAddress(i)));
			byte[] out = new byte[2 + ipConfig.getName().length() + 256];
			out[0] = (byte) ipConfig.getName().length();
			System.arraycopy(ipConfig.getName().getBytes(), 0, out, 1, out[0]);
			out[1 + out[0]] = (byte) (ipConfig.isActive() ? 1 : 0);
			int at = 2 + out[0];
			for (Descriptor2 d : parts)
				at = d.write(out, at);
			return Arrays.copyOf(out, at);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A new IP configuration (the 57-byte AddressConfig record, or the general configuration);
	 * returns status 0, 3 when malformed, or -1 when it changes the addresses: the device then
	 * moves to them and does not answer (the program waits for no reply then).
	 */
	private int setIpConfig(int code, byte[] in)
	{
		AddressConfig config;
		try
		{
			if (code == SET_IP_CONFIG)
				config = new AddressConfig(in);
			else
			{
				config = new AddressConfig();
				config.setName(new String(in, 1, in[0]));
				config.setActive(in[1 + in[0]] == 1);
				int at = 2 + in[0];
				AddressDescriptor gateway = (AddressDescriptor) Descriptor2.parse(in, at);
				config.setServerAddress(gateway.getAddress());
				for (at += gateway.size(); at < in.length; at += ((Descriptor2) Descriptor2.parse(in, at)).size())
				{
					AddressPairDescriptor pair = (AddressPairDescriptor) Descriptor2.parse(in, at);
					config.addAddressPair(pair.getFirstAddress(), pair.getSecondAddress());
				}
			}
		}
		catch (Exception e)
		{
			return 3;
		}
		boolean moves = !config.getLocalAddresses().equals(ipConfig.getLocalAddresses())
				|| !config.getRemoteAddresses().equals(ipConfig.getRemoteAddresses())
				|| !config.getServerAddress().equals(ipConfig.getServerAddress());
		ipConfig = config;
		return moves ? -1 : 0;
	}

	/**
	 * The section of the filtered PID that matches the filter and mask, behind the two-byte word
	 * (offset in 4-byte units, PID) that RpcManager.filterTable reads; one zero byte (no data)
	 * when the transponder carries no such section.
	 */
	private byte[] filteredData()
	{
		for (byte[] section : sections(filterPid))
		{
			boolean matches = true;
			for (int j = 0; j < filter.length && j < section.length; j++)
				matches &= (section[j] & mask[j]) == (filter[j] & mask[j]);
			if (matches)
				return ByteBuffer.allocate(4 + section.length).putShort((short) ((1 << 13) | filterPid)).putShort((short) 0)
						.put(section).array();
		}
		return new byte[1];
	}

	/**
	 * The sections on a PID of the tuned transponder, built from the table: PAT on PID 0, SDT on
	 * 0x11, the NIT on 0x10 when the data names the network (NetworkInformation), and one PMT per
	 * service on PID 0x100 * id (PCR and video on the next PID, audio after); a service's  type  line
	 * sets its SDT service type, its first stream's type and the PMT's program descriptors.
	 */
	private List<byte[]> sections(int pid)
	{
		List<byte[]> out = new ArrayList<byte[]>();
		int freq = frequency;
		Map<Integer, String> found = table.get(freq);
		if (found == null)
			return out;
		short tsId = (short) (new ArrayList<Integer>(table.keySet()).indexOf(freq) + 1);
		if (pid == 0)
		{
			ByteBuffer pat = ByteBuffer.allocate(4 * found.size());
			for (Integer id : found.keySet())
				pat.putShort(id.shortValue()).putShort((short) (0xe000 | (id << 8)));
			out.add(section(0x00, tsId, pat.array()));
		}
		else if (pid == 0x11)
		{
			ByteBuffer sdt = ByteBuffer.allocate(3 + found.size() * 128).putShort(NetworkInformation.NETWORK_ID).put((byte) 0xff);
			for (Map.Entry<Integer, String> e : found.entrySet())
			{
				byte[] provider = "Stand-in".getBytes();
				byte[] name = e.getValue().getBytes();
				int descriptor = 2 + 3 + provider.length + name.length;
				sdt.putShort(e.getKey().shortValue()).put((byte) 0xfc).putShort((short) (0x8000 | descriptor))
						.put((byte) 0x48).put((byte) (descriptor - 2)).put((byte) typeOf(e.getKey(), 2, 1))
						.put((byte) provider.length).put(provider).put((byte) name.length).put(name);
			}
			out.add(section(0x42, tsId, Arrays.copyOf(sdt.array(), sdt.position())));
		}
		else if (pid == 0x10 && network != null)
			out.add(section(0x40, NetworkInformation.NETWORK_ID, network.payload(table.keySet(), freq, tunerConfig)));
		else if (found.containsKey(pid >> 8) && (pid & 0xff) == 0)
		{
			int id = pid >> 8;
			byte[] info = types.containsKey(id) && types.get(id).length > 4 ? zenraro.ByteCodec.hexColonToBytes(types.get(id)[4]) : new byte[0];
			byte[] pmt = ByteBuffer.allocate(14 + info.length).putShort((short) (0xe000 | (pid + 1))).putShort((short) (0xf000 | info.length)).put(info)
					.put((byte) typeOf(id, 3, 2)).putShort((short) (0xe000 | (pid + 1))).putShort((short) 0xf000)
					.put((byte) 4).putShort((short) (0xe000 | (pid + 2))).putShort((short) 0xf000).array();
			out.add(section(0x02, (short) id, pmt));
		}
		return out;
	}

	/** Field i (hex) of a service's  type  line, or the TV service's value when it has none. */
	private int typeOf(int id, int i, int tv)
	{
		return types.containsKey(id) ? Integer.parseInt(types.get(id)[i], 16) : tv;
	}

	/** A long-form section, single and current, with its CRC, as the program's SectionPacket writes it. */
	private static byte[] section(int tableId, short extension, byte[] payload)
	{
		zenraro.tables.SectionPacket p = new zenraro.tables.SectionPacket();
		p.setTableId((byte) tableId);
		p.setSectionSyntax((byte) 1);
		p.setSectionLength((short) (9 + payload.length));
		p.setExtensionId(extension);
		p.setCurrentNext((byte) 1);
		p.setPayload(payload);
		return p.toBytes();
	}

	/** Names of the services the device holds now, by id (for a look at its state). */
	public synchronized Map<Integer, String> getServices()
	{
		Map<Integer, String> names = new TreeMap<Integer, String>();
		int freq = frequency;
		for (Byte id : services)
			names.put(id & 0xff, table.containsKey(freq) ? table.get(freq).get(id & 0xff) : "");
		return names;
	}

	/** Usage: DeviceStandIn [-data file] [port] [aes-key-hex]; the port may also be given as -Dstubs.device.port. */
	public static void main(String[] args) throws Exception
	{
		File data = new File("stubs/device/transponders.txt");
		int port = Integer.getInteger("stubs.device.port", 16384);
		byte[] key = null;
		int i = 0;
		if (args.length > 1 && args[0].equals("-data"))
		{
			data = new File(args[1]);
			i = 2;
		}
		if (args.length > i)
			port = Integer.parseInt(args[i]);
		if (args.length > i + 1)
			key = zenraro.ByteCodec.hexColonToBytes(args[i + 1]);
		DeviceStandIn device = new DeviceStandIn(data, key);
		System.out.println("Device stand-in listening on 127.0.0.1:" + device.start(port));
		try
		{
			new FirmwarePorts(device).start(70, 69);
			System.out.println("Firmware ports: UDP 127.0.0.1:70, TCP 127.0.0.1:69");
		}
		catch (IOException e)
		{
			System.out.println("Firmware ports not opened: " + e.getMessage());
		}
		Thread.currentThread().join();
	}
}

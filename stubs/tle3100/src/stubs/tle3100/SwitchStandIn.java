// STAND-IN FOR A TLE3100 SWITCH (test and demo aid, not part of the program): see the class comment.
package stubs.tle3100;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * STAND-IN FOR ONE TLE3100 SWITCH (an AVP1222 SDI switch or an ASW3000 ASI switch), for running
 * and testing the program on a machine without one. Not part of the program. It speaks what
 * com.cytaria.polarcommons.albala.Tle3100Client sends, on loopback and on the client's own ports:
 * <ul>
 * <li>UDP 3001: a discovery (DeviceMac) is answered with its identity (ExtendedDeviceInfo: MAC,
 * device id, address, mask, gateway, name TLE3100P01); an IP configuration (IpConfig) for its MAC is
 * taken and its resulting settings are echoed (DeviceInfo). It keeps listening on 127.0.0.1.</li>
 * <li>TCP 3000: ASCII-hex frames ending in a checksum and a newline. The model query ('i') is
 * answered with the model text (no checksum: the client takes the text to the end of the frame).
 * An AVP1222 takes the control word ('d', 13 bytes: the inputs routed to outputs 2 and 1, then
 * control3 to control5); an ASW3000 takes the control register ('d', 35 bytes), returns it ('c'),
 * backs it up ('e') and reports its status register ('s'). A write is answered "OK", or "NA" when
 * the frame is for the other model.</li>
 * </ul>
 * The status register is computed from the control register: no stream reaches either input
 * here, so every alarm check the register enables fails on both inputs (the alarm bits share the
 * layout of the register's enable flags), each input with a failing check is in alarm, and the
 * measured traffic and null-packet ratios are 0. The level it reports is the one it was started
 * with.
 */
public final class SwitchStandIn
{
	static final int DISCOVERY = 1057030402;
	static final int IP_CONFIG = 2080440578;
	static final int DEVICE_INFO = 1543569664;
	static final int EXTENDED_DEVICE_INFO = 553713920;

	// Switch state.
	private final String model;
	/** The level its status register reports (bytes 22-23): 0 by default, 2 for an ASW3000 that offers the HA modes. */
	private int level;
	private final byte[] mac = {0x00, 0x1b, 0x2c, 0x31, 0x00, 0x01};
	private final short[] deviceId = {1, 42}; // "1-00042"
	private byte[] address = {127, 0, 0, 1};
	private byte[] netmask = {(byte) 255, 0, 0, 0};
	private byte[] gateway = {127, 0, 0, 1};
	/** AVP1222 control word: control1 (input routed to output 1), control2 (output 2), control3 to control5. */
	private final int[] control = new int[5];
	/** ASW3000 control register, bytes 4-31 of its frame, and its backup. */
	private byte[] register = "0000000000000000000000000000".getBytes();
	private byte[] backup = register.clone();

	private DatagramSocket udp;
	private ServerSocket tcp;
	private Thread udpThread;
	private Thread tcpThread;

	public SwitchStandIn(String model)
	{
		this.model = model;
	}

	/** Starts listening on 127.0.0.1, UDP 3001 and TCP 3000. */
	public void start() throws Exception
	{
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		udp = new DatagramSocket(3001, loopback);
		tcp = new ServerSocket(3000, 8, loopback);
		udpThread = new Thread(this::udpLoop, "tle3100-stand-in-udp");
		udpThread.setDaemon(true);
		udpThread.start();
		tcpThread = new Thread(this::acceptLoop, "tle3100-stand-in-tcp");
		tcpThread.setDaemon(true);
		tcpThread.start();
	}

	public void stop() throws Exception
	{
		udp.close();
		tcp.close();
		udpThread.join(); // each port is free once its blocked receive or accept has ended
		tcpThread.join();
	}

	/** The input routed to output 1 or 2 (a look at the control word it was given). */
	public synchronized int getCrosspoint(int output)
	{
		return control[output - 1];
	}

	private void udpLoop()
	{
		byte[] buffer = new byte[100];
		while (!udp.isClosed())
		{
			try
			{
				DatagramPacket p = new DatagramPacket(buffer, buffer.length);
				udp.receive(p);
				byte[] reply = answer(Arrays.copyOf(buffer, p.getLength()));
				if (reply != null)
					udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
			}
			catch (Exception e)
			{
				// socket closed
			}
		}
	}

	/** A UDP packet: discovery or IP configuration; null for anything else. */
	synchronized byte[] answer(byte[] d)
	{
		ByteBuffer b = ByteBuffer.wrap(d);
		byte[] sender = Arrays.copyOfRange(d, 4, 10);
		if (d.length >= 10 && b.getInt(0) == DISCOVERY)
		{
			log("discovery from " + hex(sender));
			return identity(EXTENDED_DEVICE_INFO, sender);
		}
		if (d.length >= 38 && b.getInt(0) == IP_CONFIG && Arrays.equals(Arrays.copyOfRange(d, 10, 16), mac))
		{
			address = Arrays.copyOfRange(d, 26, 30);
			netmask = Arrays.copyOfRange(d, 30, 34);
			gateway = Arrays.copyOfRange(d, 34, 38);
			log("IP configuration " + dotted(address) + " / " + dotted(netmask) + " gw " + dotted(gateway));
			return identity(DEVICE_INFO, sender);
		}
		return null;
	}

	private byte[] identity(int type, byte[] sender)
	{
		byte[] name = "TLE3100P01".getBytes();
		return ByteBuffer.allocate(32 + name.length).putInt(type).put(mac).put(sender).putShort(deviceId[0])
				.putShort(deviceId[1]).put(address).put(netmask).put(gateway).put(name).array();
	}

	private void acceptLoop()
	{
		while (!tcp.isClosed())
		{
			try
			{
				final Socket s = tcp.accept();
				Thread t = new Thread(() -> serve(s), "tle3100-stand-in-client");
				t.setDaemon(true);
				t.start();
			}
			catch (Exception e)
			{
				// server closed
			}
		}
	}

	private void serve(Socket s)
	{
		try (Socket socket = s)
		{
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			for (int c; (c = in.read()) != -1;)
			{
				// the shorter frames are padded with zero bytes after their newline
				if (c == 0 && frame.size() == 0)
					continue;
				if (c != '\n')
				{
					frame.write(c);
					continue;
				}
				byte[] reply = answerFrame(frame.toByteArray());
				frame.reset();
				if (reply != null)
				{
					out.write(reply);
					out.flush();
				}
			}
		}
		catch (Exception e)
		{
			// connection closed by the program
		}
	}

	/** A TCP frame without its newline: marker, address pair, channel, fields, checksum pair. */
	synchronized byte[] answerFrame(byte[] f)
	{
		byte[] head = Arrays.copyOf(f, 4);
		boolean avp = model.startsWith("AVP1222");
		byte[] reply = null;
		switch (f[0])
		{
		case 'i':
			reply = new byte[4 + model.length() + 1];
			System.arraycopy(head, 0, reply, 0, 4);
			System.arraycopy(model.getBytes(), 0, reply, 4, model.length());
			reply[reply.length - 1] = '\n';
			break;
		case 'd':
			if (f.length == 12 && avp)
			{
				control[1] = f[4] & 15;
				control[0] = f[5] & 15;
				control[2] = (f[6] & 15) >> 2;
				control[3] = f[7] & 15;
				control[4] = pair(f, 8);
				log("control word: output 1 <- input " + control[0] + ", output 2 <- input " + control[1]
						+ ", control3 " + control[2] + ", control4 " + control[3] + ", control5 " + control[4]);
			}
			else if (f.length == 34 && !avp)
				register = Arrays.copyOfRange(f, 4, 32);
			reply = frame(head, (f.length == 12) == avp ? "OK" : "NA");
			break;
		case 'e':
			if (!avp)
				backup = register.clone();
			reply = frame(head, avp ? "NA" : "OK");
			break;
		case 'c':
			reply = frame(head, new String(register));
			break;
		case 's':
			reply = frame(head, status());
			break;
		}
		log(new String(f) + " -> " + (reply == null ? "(none)" : new String(reply).trim()));
		return reply;
	}

	/** Status register fields (bytes 4-23), computed from the control register. */
	private String status()
	{
		int failing = pair(register, 4) & 0xfe;
		String alarm = failing != 0 ? "80" : "00";
		String checks = hex2(failing);
		return alarm + alarm + checks + checks + "0000" + "0000" + "00" + hex2(level);
	}

	private static byte[] frame(byte[] head, String body)
	{
		byte[] f = new byte[head.length + body.length() + 3];
		System.arraycopy(head, 0, f, 0, head.length);
		System.arraycopy(body.getBytes(), 0, f, head.length, body.length());
		int sum = 0;
		for (int i = 0; i < f.length - 3; i++)
			sum += f[i] & 0xff;
		System.arraycopy(hex2(sum & 0xff).getBytes(), 0, f, f.length - 3, 2);
		f[f.length - 1] = '\n';
		return f;
	}

	/** Two ASCII-hex characters as the protocol writes them ('0'..'?'). */
	private static String hex2(int value)
	{
		return "" + (char) (((value >> 4) & 15) + '0') + (char) ((value & 15) + '0');
	}

	private static int pair(byte[] data, int offset)
	{
		return ((data[offset] & 15) << 4) | (data[offset + 1] & 15);
	}

	private static String hex(byte[] data)
	{
		StringBuilder s = new StringBuilder();
		for (byte b : data)
			s.append(String.format(s.length() == 0 ? "%02x" : ":%02x", b));
		return s.toString();
	}

	private static String dotted(byte[] a)
	{
		return (a[0] & 0xff) + "." + (a[1] & 0xff) + "." + (a[2] & 0xff) + "." + (a[3] & 0xff);
	}

	private static void log(String line)
	{
		System.out.println("[tle3100 stand-in] " + line);
	}

	/** Usage: SwitchStandIn [model [level]]  (AVP1222 by default; ASW3000 for an ASI switch; level 0 by default). */
	public static void main(String[] args) throws Exception
	{
		SwitchStandIn sw = new SwitchStandIn(args.length > 0 ? args[0] : "AVP1222");
		sw.level = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		sw.start();
		System.out.println("TLE3100 switch stand-in (" + sw.model + ", level " + sw.level + ") on 127.0.0.1: UDP 3001, TCP 3000");
		Thread.currentThread().join();
	}
}

// STAND-IN FOR A DEVICE (test and demo aid, not part of the program): the firmware ports of DeviceStandIn.
package stubs.device;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

import zenraro.ByteCodec;

/**
 * STAND-IN FOR A DEVICE, not part of the program: the two ports zenraro.driver.applevel
 * .FirmwareUploader reaches at the device's own address, here on loopback. UDP: a datagram of
 * the magic word 0x1AFABADA and a command (0x1004 power off/suspend, 0x1003 resume, 0x1002
 * reset), handed to DeviceStandIn.power. TCP: a firmware upload as uploadBlocks sends it (data
 * length, upload type, 1024-byte blocks, then the CRC-32; a normal upload, type 0x90000000, ends
 * with a reboot byte). The program reads up to four bytes per acknowledgement and checks the
 * first ones, so each is four bytes here: 0xBE 0xBA, the block number and 0 for a block; 0xCA
 * 0xFE 0 0 for a CRC that matches the data, four zeros for one that does not. The firmware received is kept as a file of type 1,
 * named after the upload type and its CRC.
 */
final class FirmwarePorts
{
	private static final int MAGIC = 0x1AFABADA;

	private final DeviceStandIn device;

	FirmwarePorts(DeviceStandIn device)
	{
		this.device = device;
	}

	/** Listens on loopback: the power commands on UDP, the upload on TCP. */
	void start(int udpPort, int tcpPort) throws IOException
	{
		final DatagramSocket udp = new DatagramSocket(udpPort, InetAddress.getLoopbackAddress());
		final ServerSocket tcp = new ServerSocket(tcpPort, 1, InetAddress.getLoopbackAddress());
		daemon(() -> {
			byte[] buffer = new byte[64];
			while (true)
			{
				DatagramPacket p = new DatagramPacket(buffer, buffer.length);
				try
				{
					udp.receive(p);
				}
				catch (IOException e)
				{
					return;
				}
				ByteBuffer b = ByteBuffer.wrap(buffer, 0, p.getLength());
				if (p.getLength() >= 8 && b.getInt(0) == MAGIC)
					device.power(b.getInt(4));
			}
		});
		daemon(() -> {
			while (true)
			{
				try (Socket s = tcp.accept())
				{
					upload(new DataInputStream(s.getInputStream()), new DataOutputStream(s.getOutputStream()));
				}
				catch (IOException e)
				{
					// upload broken off by the program
				}
			}
		});
	}

	private void upload(DataInputStream in, DataOutputStream out) throws IOException
	{
		byte[] data = new byte[in.readInt()];
		int type = in.readInt();
		for (int block = 0; block * 1024 < data.length; block++)
		{
			in.readFully(data, block * 1024, Math.min(1024, data.length - block * 1024));
			out.write(new byte[] {(byte) 0xBE, (byte) 0xBA, (byte) block, 0});
			out.flush();
		}
		int crc = in.readInt();
		ByteCodec.initCrcTable();
		boolean intact = crc == ByteCodec.crc32(data, data.length);
		out.write(intact ? new byte[] {(byte) 0xCA, (byte) 0xFE, 0, 0} : new byte[] {0, 0, 0, 0});
		out.flush();
		if (!intact)
			return;
		device.store((byte) 1, String.format("firmware-%08x-%08x.bin", type, crc), data);
		if (type == 0x90000000)
			in.read(); // the reboot byte
	}

	private static void daemon(Runnable r)
	{
		Thread t = new Thread(r, "device-stand-in-firmware-port");
		t.setDaemon(true);
		t.start();
	}
}

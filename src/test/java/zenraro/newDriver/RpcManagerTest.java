/*
 * Tests RpcManager against a daemon thread on a loopback ServerSocket. The thread reads
 * record-marked frames, strips the 32-byte header and decrypts the body when a key is set. It
 * records each request and answers with a reply the test queued earlier. Each test queues replies
 * before calling the manager. It then inspects the replies' effects or the recorded requests,
 * whose index 0 is always the open request.
 */
package zenraro.newDriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Test;

import com.cytaria.polarcommons.AesCipher;

import zenraro.NetException;
import zenraro.newDriver.commands.CommandException;
import zenraro.newDriver.commands.SocketAddressInfo;

/**
 * RpcManager against a device stand-in on loopback that speaks the record-marked framing.
 */
public class RpcManagerTest
{
	/**
	 * Command codes placed at offset 28 of requests and in the command layer of replies.
	 */
	private static final int SCRAMBLING_GROUPS = 150995108;
	private static final int SET_BISS = -251068416;

	/**
	 * Replaced on each open(); closing it in tearDown makes the device thread's read fail, which
	 * ends its loop.
	 */
	private ServerSocket server;
	/**
	 * take() blocks the device thread until the test has queued the reply for the next call.
	 */
	private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
	/** Requests as the device saw them, from the packet on (decrypted). */
	private final List<ByteBuffer> requests = new CopyOnWriteArrayList<ByteBuffer>();

	@After
	public void tearDown() throws Exception
	{
		server.close();
	}

	private RpcManager open(final byte[] key) throws Exception
	{
		// Port 0 picks a free port and the backlog is 1; the manager connects to getLocalPort().
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread device = new Thread(() -> serve(key));
		// A daemon thread, so a thread blocked in take() does not keep the JVM alive.
		device.setDaemon(true);
		device.start();
		RpcManager manager = new RpcManager(InetAddress.getLoopbackAddress(), server.getLocalPort(), key);
		manager.open();
		return manager;
	}

	private void serve(byte[] key)
	{
		try (Socket s = server.accept())
		{
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			AesCipher aes = new AesCipher(false);
			while (true)
			{
				// The high bit of the record mark flags the last fragment, so masking it off
				// leaves the byte length.
				byte[] data = new byte[in.readInt() & 0x7fffffff];
				in.readFully(data);
				ByteBuffer header = ByteBuffer.wrap(data);
				// Only bytes after the 32-byte header are encrypted; the header int at offset 28
				// supplies the IV through deriveBlock.
				byte[] body = Arrays.copyOfRange(data, 32, data.length);
				if (key != null)
					body = aes.decryptCbc(body, key, aes.deriveBlock(header.getInt(28)));
				ByteBuffer request = ByteBuffer.wrap(body);
				requests.add(request);
				int kind = request.getInt(0);
				// Kind 5 gets no reply, so the loop goes straight to the next frame.
				if (kind == 5)
					continue;
				// open gets a bare ResponseHeader; everything else the reply queued by the test
				byte[] payload = kind == 1 ? ByteBuffer.allocate(12).putInt(1).array() : replies.take();
				// Sent in the reply header, so the manager can derive the same IV that encrypted
				// the payload.
				int vector = key == null ? 0 : 0x5a5a1234;
				if (key != null)
					payload = aes.encryptCbc(payload, 0, payload.length, key, aes.deriveBlock(vector));
				ByteBuffer reply = ByteBuffer.allocate(20 + payload.length);
				// A 20-byte reply header: it echoes the request's first header int, then 1, 0, the
				// IV value and 0.
				reply.putInt(header.getInt(0)).putInt(1).putInt(0).putInt(vector).putInt(0).put(payload);
				out.writeInt(0x80000000 | reply.capacity());
				out.write(reply.array());
				out.flush();
			}
		}
		catch (Exception e)
		{
			// connection closed by the test
		}
	}

	/** ResponseHeader, ResultResponse and CommandReply layers, then the body. */
	private static byte[] reply(int headerId, int headerStatus, int headerLength, int resultCode, int resultError,
			int resultSequence, int commandId, int length, int status, byte[] body)
	{
		// 44 bytes is the 11 ints written before the body.
		return ByteBuffer.allocate(44 + body.length).putInt(headerId).putInt(headerStatus).putInt(headerLength)
				.putInt(1).putInt(resultCode).putInt(resultError).putInt(resultSequence)
				.putInt(commandId).putInt(0).putInt(length).putInt(status).put(body).array();
	}

	private static byte[] groups(int commandId, int length, int status)
	{
		// A 6-byte body: a short count of 2, then 100 and 200 as big-endian shorts, which matches
		// the length argument 6.
		return reply(4, 0, 0, 524, 0, 0, commandId, length, status, new byte[] {0, 2, 0, 100, 0, (byte) 200});
	}

	@Test
	public void requestIsEncodedLayerByLayer() throws Exception
	{
		RpcManager manager = open(null);
		replies.add(reply(4, 0, 0, 524, 0, 0, SET_BISS, 0, 0, new byte[0]));
		manager.setBissControlWord((byte) 3, true, new byte[] {1, 2, 3, 4, 5, 6});

		// Index 1, because index 0 holds the open request.
		ByteBuffer r = requests.get(1);
		// Packet: kind 4, sequence = SizedMessage length, body length
		assertEquals(4, r.getInt(0));
		assertEquals(32, r.getInt(4));
		// 52 bytes in all: a 12-byte Packet, then 40 bytes made of a 16-byte SizedMessage, a
		// 16-byte Command and an 8-byte body.
		assertEquals(40, r.getInt(8));
		// SizedMessage: kind 1, request 524, payload size, extended size
		assertEquals(1, r.getInt(12));
		assertEquals(524, r.getInt(16));
		assertEquals(16, r.getInt(20));
		assertEquals(24, r.getInt(24));
		// Command: code, option, data length, body length, then stream id, flag and control word
		assertEquals(SET_BISS, r.getInt(28));
		assertEquals(0, r.getInt(32));
		assertEquals(0, r.getInt(36));
		assertEquals(8, r.getInt(40));
		// Stream id 3, then 1 for true, then the six control-word bytes.
		assertArrayEquals(new byte[] {3, 1, 1, 2, 3, 4, 5, 6}, Arrays.copyOfRange(r.array(), 44, 52));
		assertEquals(52, r.capacity());
	}

	@Test
	public void replyIsDecodedIntoItsClass() throws Exception
	{
		RpcManager manager = open(null);
		replies.add(groups(SCRAMBLING_GROUPS, 6, 0));
		assertEquals(new Vector<Short>(Arrays.asList((short) 100, (short) 200)), manager.getScramblingGroups());
	}

	@Test
	public void eachLayerRefusesAReplyThatBreaksIt() throws Exception
	{
		RpcManager manager = open(null);
		// packet sequence is 532 and payload size 516 for this query
		byte[] ok = {0, 2, 0, 100, 0, (byte) 200};
		// Each case breaks one field. Wrong lengths or sequences (533, 517) give 4, a wrong kind
		// or id (5, 520, another command) gives 2, and a nonzero header status or result error
		// gives 1. A command status of 6 surfaces as code 6, while 0 in the header length field is
		// accepted.
		Object[][] cases = {
			{reply(4, 0, 533, 524, 0, 0, SCRAMBLING_GROUPS, 6, 0, ok), 4},
			{reply(5, 0, 0, 524, 0, 0, SCRAMBLING_GROUPS, 6, 0, ok), 2},
			{reply(4, 3, 0, 524, 0, 0, SCRAMBLING_GROUPS, 6, 0, ok), 1},
			{reply(4, 0, 0, 524, 0, 517, SCRAMBLING_GROUPS, 6, 0, ok), 4},
			{reply(4, 0, 0, 520, 0, 0, SCRAMBLING_GROUPS, 6, 0, ok), 2},
			{reply(4, 0, 0, 524, 9, 0, SCRAMBLING_GROUPS, 6, 0, ok), 1},
			{groups(SCRAMBLING_GROUPS, 517, 0), 4},
			{groups(-251133950, 6, 0), 2},
			{groups(SCRAMBLING_GROUPS, 6, 6), 6},
		};
		for (Object[] c : cases)
		{
			replies.add((byte[]) c[0]);
			try
			{
				manager.getScramblingGroups();
				fail("accepted a reply that should give code " + c[1]);
			}
			catch (NetException e)
			{
				// The manager throws NetException, so the expected text is taken from a
				// CommandException built with the same code.
				assertEquals(new CommandException((Integer) c[1]).getMessage(), e.getMessage());
			}
		}
	}

	@Test
	public void keyedExchangeDecryptsToTheSamePayload() throws Exception
	{
		// 16 ASCII bytes give an AES-128 key shared by the manager and the device thread.
		byte[] key = "0123456789abcdef".getBytes("US-ASCII");
		RpcManager manager = open(key);
		replies.add(groups(SCRAMBLING_GROUPS, 6, 0));
		assertEquals(new Vector<Short>(Arrays.asList((short) 100, (short) 200)), manager.getScramblingGroups());
		// After decryption, the request keeps the same layout as an unkeyed one, with the command
		// code at offset 28.
		ByteBuffer r = requests.get(1);
		assertEquals(SCRAMBLING_GROUPS, r.getInt(28));
		assertEquals(500, r.getInt(36));
	}

	@Test
	public void outputWithAnIpv6AddressIsAddedAndModified() throws Exception
	{
		RpcManager manager = open(null);
		Hashtable<Integer, Integer> settings = new Hashtable<Integer, Integer>();
		settings.put(150994976, 1);
		settings.put(150994978, 1);
		// Both output commands' codes are entered in the settings table before addOutput and
		// modifyOutput are called.
		manager.setSettings(settings);
		SocketAddressInfo output = new SocketAddressInfo();
		output.setInetAddress(InetAddress.getByName("ff0e:0:0:0:0:0:0:1"));
		replies.add(reply(4, 0, 0, 524, 0, 0, 150994976, 1, 0, new byte[] {3}));
		// addOutput returns the single byte of the reply body, 3.
		assertEquals(3, manager.addOutput(output));
		replies.add(reply(4, 0, 0, 524, 0, 0, 150994978, 0, 0, new byte[0]));
		manager.modifyOutput(output, (byte) 3);
		// Index 2 follows open at 0 and addOutput at 1, so it is the modify request.
		assertEquals(150994978, requests.get(2).getInt(28));
	}
}

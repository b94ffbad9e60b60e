/*
 * Checks RpcSession and RpcResponse, the framing and AES layer that RpcManager puts around each
 * exchange, without any socket. A request is built from a FlagCommand inside a SizedMessage inside
 * a Packet, and its keyed form is checked against its plain form. A reply is assembled by hand,
 * encrypted, and decoded back into its nested response classes.
 */
package zenraro.newDriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import com.cytaria.polarcommons.AesCipher;

import zenraro.newDriver.commands.FlagCommand;
import zenraro.newDriver.commands.Packet;
import zenraro.newDriver.commands.ResultResponse;
import zenraro.newDriver.commands.ShortListResponse;
import zenraro.newDriver.commands.SizedMessage;

/**
 * The wrapping and unwrapping RpcManager does around each exchange, without the socket.
 */
public class RpcSessionTest
{
	/**
	 * A 16-byte AES key used both for the request and for the reply.
	 */
	private static final byte[] KEY = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

	private static byte[] request(byte[] key) throws Exception
	{
		// Stream id 3, flag off and no control word, wrapped with request code 524 and given
		// sequence 7.
		FlagCommand query = new FlagCommand((byte) 3, false, null);
		SizedMessage sized = new SizedMessage(524, query.size(), query);
		RpcSession session = new RpcSession(new Packet(4, sized.getLength(), sized));
		session.setSequenceNumber(7);
		return session.buildRequest(key);
	}

	@Test
	public void keyedRequestDecryptsToThePlainOne() throws Exception
	{
		byte[] plain = request(null);
		assertEquals(7, ByteBuffer.wrap(plain).getInt(0));
		// packet, SizedMessage and command headers, then stream id, flag off and six zero bytes
		assertEquals(-251068416, ByteBuffer.wrap(plain).getInt(60));
		assertArrayEquals(new byte[] {3, 0, 0, 0, 0, 0, 0, 0}, Arrays.copyOfRange(plain, 76, 84));

		byte[] keyed = request(KEY);
		AesCipher aes = new AesCipher(false);
		// The outer 32 bytes stay plain, and their int at offset 28 derives the IV, so decrypting
		// the rest must give the plain bytes from offset 32 onward.
		byte[] body = aes.decryptCbc(Arrays.copyOfRange(keyed, 32, keyed.length), KEY,
				aes.deriveBlock(ByteBuffer.wrap(keyed).getInt(28)));
		assertArrayEquals(Arrays.copyOfRange(plain, 32, plain.length), body);
	}

	@Test
	public void keyedReplyDecodesIntoItsClass() throws Exception
	{
		// 50 bytes: eleven ints for the ResponseHeader, ResultResponse and command layers (44
		// bytes), then a short count of 2 and the shorts 100 and 200.
		byte[] payload = ByteBuffer.allocate(50).putInt(4).putInt(0).putInt(0).putInt(1).putInt(524).putInt(0).putInt(0)
				.putInt(150995108).putInt(0).putInt(6).putInt(0).putShort((short) 2).putShort((short) 100).putShort((short) 200).array();
		AesCipher aes = new AesCipher(false);
		byte[] secret = aes.encryptCbc(payload, 0, payload.length, KEY, aes.deriveBlock(99));
		// A 20-byte outer header with sequence 7 and the vector 99 at offset 12, from which
		// RpcResponse derives the IV to decrypt the payload.
		byte[] reply = ByteBuffer.allocate(20 + secret.length).putInt(7).putInt(1).putInt(0).putInt(99).putInt(0).put(secret).array();

		RpcResponse response = new RpcResponse(reply, KEY);
		// The decoded result nests a ResultResponse whose data is a ShortListResponse.
		ShortListResponse groups = (ShortListResponse) ((ResultResponse) response.getResult().getBody()).getData();
		assertEquals(new Vector<Short>(Arrays.asList((short) 100, (short) 200)), groups.getValues());
	}
}

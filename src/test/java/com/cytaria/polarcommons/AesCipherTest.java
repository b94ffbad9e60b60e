package com.cytaria.polarcommons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class AesCipherTest {

	private static final byte[] KEY = "0123456789abcdef".getBytes();

	@Test
	public void rpcBodyRoundTripsThroughCbcWithTheDerivedVector() throws Exception {
		AesCipher cipher = new AesCipher(false);
		byte[] frame = "hdr:record-marked rpc body".getBytes();
		int random = 0x1234ABCD;

		// as RpcSession: encrypt part of a frame with the IV derived from the random word
		byte[] sent = cipher.encryptCbc(frame, 4, frame.length - 4, KEY, cipher.deriveBlock(random));
		int length = frame.length - 4;
		assertEquals(length + 16 - length % 16, sent.length);

		// as RpcResponse: the other end derives the same IV from the same word
		byte[] received = cipher.decryptCbc(sent, KEY, cipher.deriveBlock(random));
		assertArrayEquals(Arrays.copyOfRange(frame, 4, frame.length), received);

		assertFalse(Arrays.equals(sent,
				cipher.encryptCbc(frame, 4, length, KEY, cipher.deriveBlock(random + 1))));
	}
}

package com.cytaria.polarcommons;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES work of the device links and the licence reader, on the JDK's javax.crypto: CBC with
 * padding of 1 to 16 bytes for RPC bodies, ECB on whole blocks for the licence exchange.
 */
public final class AesCipher {

	/**
	 * @param trace unused by the callers, which all pass false
	 */
	public AesCipher(boolean trace) {
	}

	/** The 16-byte block (a key or an IV) that both ends derive from the same 32-bit value. */
	public byte[] deriveBlock(int seed) throws Exception {
		return MessageDigest.getInstance("MD5").digest(ByteBuffer.allocate(4).putInt(seed).array());
	}

	/** Encrypts length bytes of data from offset; the result is padded to the next whole block. */
	public byte[] encryptCbc(byte[] data, int offset, int length, byte[] key, byte[] iv) throws Exception {
		return cbc(Cipher.ENCRYPT_MODE, key, iv).doFinal(data, offset, length);
	}

	public byte[] decryptCbc(byte[] data, byte[] key, byte[] iv) throws Exception {
		return cbc(Cipher.DECRYPT_MODE, key, iv).doFinal(data);
	}

	public byte[] encryptEcb(byte[] data, byte[] key) throws Exception {
		return ecb(Cipher.ENCRYPT_MODE, key).doFinal(data);
	}

	public byte[] decryptEcb(byte[] data, byte[] key) throws Exception {
		return ecb(Cipher.DECRYPT_MODE, key).doFinal(data);
	}

	/**
	 * Reads an encrypted firmware file (.ofx). Its key belongs to the device maker's release
	 * system, which is not part of this program, so such a file cannot be opened here.
	 */
	public byte[] readFirmware(String path) throws IOException {
		throw new IOException("No key to decrypt the firmware file " + path);
	}

	private static Cipher cbc(int mode, byte[] key, byte[] iv) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv, 0, 16));
		return c;
	}

	private static Cipher ecb(int mode, byte[] key) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
		c.init(mode, new SecretKeySpec(key, "AES"));
		return c;
	}
}

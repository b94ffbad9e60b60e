/*
 * Runs an external helper program when constructed, either in place or from a temporary copy, and
 * then hands the arguments and a result value to CP.i. getKeyA, getKeyB and getChallenge each
 * fetch a byte response from CP and parse a fixed layout, decrypting its parts with AesCipher.
 * Each retries only on RESOURCE_UNAVAIL, up to retryLimit times. verifyKeyA and verifyKeyB throw
 * CHECK_FAILED when the matching CP call returns false. Instance methods lock the manager and
 * static methods lock the class, so the two groups do not exclude each other.
 */
package com.cytaria.polarcommons;

import com.cytaria.commons.CP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

public final class LicenceManager
{
	/**
	 * Created with false in the constructor, this cipher is shared by every read and query method
	 * for key derivation and decryption.
	 */
	private AesCipher crypto;
	private String binaryPath;
	private String tempPath;
	private String updatePath;
	private String registerPath;
	private int retryLimit;
	
	// ----------------------------------------------------------------
	//	Constructor
	// ----------------------------------------------------------------
	
	public LicenceManager(String arguments, boolean moveRegister) throws Exception
	{
		this.crypto = null;
		// Relative paths resolve against the working directory, so binaryPath and updatePath name
		// the same file.
		this.binaryPath = "bin/slupdate.exe";
		this.tempPath = "bin/sltemp.exe";
		this.updatePath = "./bin/slupdate.exe";
		this.registerPath = "./bin/slregister.exe";
		// With a limit of 3, a method makes at most four attempts: the first try plus three
		// retries.
		this.retryLimit = 3;
		
		this.crypto = new AesCipher(false);
		String runPath;
		
		// In this branch the helper is copied to tempPath, and the copy is run instead of the
		// original.
		if (moveRegister)
		{
			FileInputStream fis = null;
            FileOutputStream fos = null;
            byte[] buffer;
            try
            {
                //read slupdate.exe
                fis = new FileInputStream(this.binaryPath);
                // The buffer is sized with available() and filled with a single read call.
                buffer = new byte[fis.available()];
                fis.read(buffer);
                fis.close();
                fis = null;
    
                //write temp file
                fos = new FileOutputStream(this.tempPath);
                fos.write(buffer);
                fos.close();
                fos = null;
            }
            catch (Exception e)
            {
            	// Any I/O failure is reported as COMMUNICATION_FAILED, and the original cause is
            	// not kept.
            	throw new LicenceException(LicenceException.COMMUNICATION_FAILED);
			}
            finally
            {
                // The streams are set to null after a normal close, so this finally block only
                // closes a stream left open by a failure.
                if (fis != null)
                    fis.close();
                if (fos != null)
                    fos.close();
            }
            runPath = this.tempPath;
		}
		else
		{
			runPath = this.updatePath;
		}
		// Runtime.exec(String) splits the command on whitespace, so arguments that contain spaces
		// reach the helper as separate arguments.
		runPath += (" " + arguments);
		
		Runtime rt = Runtime.getRuntime();
		Process pr = rt.exec(runPath);
		int exitValue = pr.waitFor();
		
		// The temporary copy is removed whether or not the helper succeeded, and the delete result
		// is ignored.
		File f = new File(this.tempPath);
		if (f.exists())
		{
			f.delete();
		}
		
		if (exitValue == 0)
		{
			//exit value zero means failure
			throw new LicenceException(LicenceException.COMMUNICATION_FAILED);
		}
		else
		{
			// When the helper ran in place, the exit code is replaced by a value read from the
			// first four bytes of the register file; in the copy case, the exit code itself goes
			// to CP.i.
			if (!moveRegister)
			{
				//read the value from the register file
                byte[] buffer;
                FileInputStream fis = null;
                try
                {
                    fis = new FileInputStream(this.registerPath);
                    buffer = new byte[4];
                    fis.read(buffer);
                    fis.close();
                    fis = null;
                    
                    exitValue = ByteUtils.readIntLittleEndian(buffer, 0);
                }
                catch (Exception e)
                {
                	throw new LicenceException(LicenceException.COMMUNICATION_FAILED);
                }
                finally
                {
                	if (fis != null)
                    {
                     fis.close();
                    }
                }
            }
			
			//Pass licence arguments and value to the native library
			CP.i(".", arguments, exitValue);
		}
	}
	
	
	// ----------------------------------------------------------------
	//	Implementation
	// ----------------------------------------------------------------
	
	
	private byte[] readKeyA() throws LicenceException, Exception
	{
		boolean invalidChallenge = false;
		// The response layout is: bytes 0 to 3 hold a challenge id, 4 to 19 an encrypted
		// challenge, 20 to 35 an encrypted nonce and 36 to 51 an encrypted key. A response shorter
		// than 52 bytes makes arraycopy throw.
		byte[] response = CP.a();
		//1. Create Challenge Key
		byte[] nonce = new byte[16];
		int challengeId = ByteUtils.readBits(response, 0, 0, 32);
		byte[] challengeKey = this.crypto.deriveBlock(challengeId);
		//2. Extract Challenge
		byte[] encryptedChallenge = new byte[16];
		System.arraycopy(response, 4, encryptedChallenge, 0, encryptedChallenge.length);
		// The nonce array is still all zero bytes here, so this test flags a response whose
		// challenge bytes are all zero and whose id is 0. In that case bytes 20 to 35 hold error
		// text instead of ciphertext.
		if (Arrays.equals(encryptedChallenge, nonce) && (challengeId == 0))
		{
			invalidChallenge = true;
		}
		else
		{
			//3. Decrypt Challenge
			byte[] decryptedChallenge = this.crypto.decryptEcb(encryptedChallenge, challengeKey);
			//4. Reconstruct Challenge ID
			String className = new String(decryptedChallenge);
			// The decrypted block is read as a NUL-terminated decimal string; for example, "12345"
			// followed by zeros gives 12345. Without a NUL, substring throws. Neither that nor a
			// parse error is a LicenceException, so getKeyA does not retry them.
			className = className.substring(0, className.indexOf(0));
			challengeId = Integer.parseInt(className);
			//5. Construct Nonce Key
			nonce = this.crypto.deriveBlock(challengeId);
		}
		//1. Extract Nonce
		byte[] encryptedNonce = new byte[16];
		System.arraycopy(response, 20, encryptedNonce, 0, encryptedNonce.length);
		if (invalidChallenge)
		{
			String nonceStr = new String(encryptedNonce);
			nonceStr = nonceStr.substring(0, nonceStr.indexOf(0));
			// The error text is matched by prefix in this order, so the first test that matches
			// decides the exception.
			if (nonceStr.startsWith("0x14"))
			{
				//Licence expired
				throw new LicenceException(LicenceException.EXPIRED);
			}
			else if (nonceStr.startsWith("0x109"))
			{
				//Resource not available
				throw new LicenceException(LicenceException.RESOURCE_UNAVAIL);
			}
			else if (nonceStr.compareTo("0x300") >= 0 && nonceStr.compareTo("0x310") < 0)
			{
				//other errors (0x300 - 0x30F)
				throw new LicenceException(LicenceException.ERROR_IN_LIC_SYSTEM, nonceStr);
			}
			else
			{
				throw new LicenceException(LicenceException.CHECK_FAILED);
			}
		}
		// The nonce variable now holds the block derived from the decrypted id, and it is the key
		// for both this check and the key decryption below.
		byte[] readerCheck = this.crypto.decryptEcb(encryptedNonce, nonce);
		// A first decrypted byte equal to the character '0' counts as a failed check.
		if (readerCheck[0] == '0')
		{
			throw new LicenceException(LicenceException.CHECK_FAILED);
		}
		//1. Read KeyA
		byte[] encryptedKey = new byte[16];
		System.arraycopy(response, 36, encryptedKey, 0, encryptedKey.length);
		byte[] keyA = this.crypto.decryptEcb(encryptedKey, nonce);
		
		return keyA;
	}
	
	
	/**
	 * Uses the same response layout and error handling as readKeyA; only the CP call that supplies
	 * the response differs.
	 */
	private byte[] readKeyB() throws LicenceException, Exception
	{
		boolean invalidChallenge = false;
		byte[] response = CP.c();
		//1. Create Challenge Key
		byte[] nonce = new byte[16];
		int challengeId = ByteUtils.readBits(response, 0, 0, 32);
		byte[] challengeKey = this.crypto.deriveBlock(challengeId);
		//2. Extract Challenge
		byte[] encryptedChallenge = new byte[16];
		System.arraycopy(response, 4, encryptedChallenge, 0, encryptedChallenge.length);
		if (Arrays.equals(encryptedChallenge, nonce) && (challengeId == 0))
		{
			invalidChallenge = true;
		}
		else
		{
			//3. Decrypt Challenge
			byte[] decryptedChallenge = this.crypto.decryptEcb(encryptedChallenge, challengeKey);
			//4. Reconstruct Challenge ID
			String className = new String(decryptedChallenge);
			className = className.substring(0, className.indexOf(0));
			challengeId = Integer.parseInt(className);
			//5. Construct Nonce Key
			nonce = this.crypto.deriveBlock(challengeId);
		}
		//1. Extract Nonce
		byte[] encryptedNonce = new byte[16];
		System.arraycopy(response, 20, encryptedNonce, 0, encryptedNonce.length);
		if (invalidChallenge)
		{
			String nonceStr = new String(encryptedNonce);
			nonceStr = nonceStr.substring(0, nonceStr.indexOf(0));
			if (nonceStr.startsWith("0x14"))
			{
				//Licence expired
				throw new LicenceException(LicenceException.EXPIRED);
			}
			else if (nonceStr.startsWith("0x109"))
			{
				//Resource not available
				throw new LicenceException(LicenceException.RESOURCE_UNAVAIL);
			}
			else if (nonceStr.compareTo("0x300") >= 0 && nonceStr.compareTo("0x310") < 0)
			{
				//other errors (0x300 - 0x30F)
				throw new LicenceException(LicenceException.ERROR_IN_LIC_SYSTEM, nonceStr);
			}
			else
			{
				throw new LicenceException(LicenceException.CHECK_FAILED);
			}
		}
		byte[] readerCheck = this.crypto.decryptEcb(encryptedNonce, nonce);
		if (readerCheck[0] == '0')
		{
			throw new LicenceException(LicenceException.CHECK_FAILED);
		}
		//1. Read KeyB
		byte[] encryptedKey = new byte[16];
		System.arraycopy(response, 36, encryptedKey, 0, encryptedKey.length);
		byte[] keyB = this.crypto.decryptEcb(encryptedKey, nonce);
		
		return keyB;
	}
	
	
	private byte[] queryChallenge() throws LicenceException, Exception
	{
		//1. Create nonce from seed
		SecureRandom rand = new SecureRandom();
		// Only the seed travels in the request; the block derived from it is the local key used to
		// encrypt the challenge.
		int nonceSeed = rand.nextInt();
		byte[] nonce = this.crypto.deriveBlock(nonceSeed);
		//2. Create challenge ID
		int challengeId = rand.nextInt();
		byte[] challengeKey = this.crypto.deriveBlock(challengeId);
		//3. Create challenge
		byte[] plainChallenge, encryptedChallenge, challenge;
		String className = String.valueOf(challengeId);
		// One extra zero byte ends the string, matching the indexOf(0) parsing used for
		// challenges. For example, id -42 gives "-42" and a NUL, 4 bytes in all. Digits and '-'
		// are single bytes, so the copy length equals the string length.
		plainChallenge = new byte[className.length() + 1];
		System.arraycopy(className.getBytes(), 0, plainChallenge, 0, className.length());
		//4. Encrypt plain challenge using nonce
		encryptedChallenge = this.crypto.encryptEcb(plainChallenge, nonce);
		//5. Create Request (concatenate nonce seed and challenge)
		challenge = new byte[20];
		// The request is 20 bytes: the seed in big-endian order, then the encrypted challenge from
		// offset 4, which must be at most 16 bytes or arraycopy throws.
		ByteUtils.writeInt(challenge, 0, nonceSeed);
		System.arraycopy(encryptedChallenge, 0, challenge, 4, encryptedChallenge.length);
		//6. Query response
		byte[] response = CP.g(challenge);
		//7. Verify status code (first four bytes)
		int responseStatus = ByteUtils.readIntLittleEndian(response, 0);
		// A status of -1 marks an error, and its code is read big-endian from bytes 4 to 7 and
		// formatted as "0x" plus uppercase hex; for example, 0x305 becomes "0x305" and falls in
		// the third branch.
		if (responseStatus == -1)
		{
			//-1 => error in challenge/response
			int errorCode = ByteUtils.readInt(response, 4);
			String errorCodeStr = "0x"+Integer.toHexString(errorCode).toUpperCase();
			if (errorCodeStr.equals("0x14"))
			{
				//Licence expired
				throw new LicenceException(LicenceException.EXPIRED);
			}
			else if (errorCodeStr.startsWith("0x109"))
			{
				//Resource not available
				throw new LicenceException(LicenceException.RESOURCE_UNAVAIL);
			}
			else if (errorCodeStr.compareTo("0x300") >= 0 && errorCodeStr.compareTo("0x310") < 0)
			{
				//other errors (0x300 - 0x30F)
				throw new LicenceException(LicenceException.ERROR_IN_LIC_SYSTEM, errorCodeStr);
			}
			else
			{
				throw new LicenceException(LicenceException.CHECK_FAILED);
			}
		}
		//8. Decrypt encrypted response (first 4 bytes are used as length)
		byte[] responseKey = new byte[responseStatus];
		byte[] responseDec = new byte[response.length - 4];
		System.arraycopy(response, 4, responseDec, 0, responseDec.length);
		responseDec = this.crypto.decryptEcb(responseDec, challengeKey);
		System.arraycopy(responseDec, 0, responseKey, 0, responseStatus);

		//9. Return decrypted check
		return responseKey;
	}
	
	// ----------------------------------------------------------------
	//	Public Interface
	// ----------------------------------------------------------------

	public final synchronized byte[] getKeyA() throws Exception
	{
		byte[] keyA = (byte[])null;
		
		int counter = 0;
		
		// Only RESOURCE_UNAVAIL is retried, at once and with no delay; every other
		// LicenceException and any other exception propagates on the first failure.
		while (keyA == null)
		{
			try
			{
				keyA = readKeyA();
			}
			catch (LicenceException x)
			{
				if (x.getCode() == LicenceException.RESOURCE_UNAVAIL)
				{
					if (counter == this.retryLimit)
					{
						throw x;
					}
					counter++;
				}
				else
				{
					throw x;
				}
			}
		}
		return keyA;
	}

	/**
	 * Static synchronized, so this locks the class object and not a manager instance.
	 */
	public static synchronized void verifyKeyA(byte[] keyA) throws Exception
    {
        boolean verify;
        
        verify = CP.ba(keyA);
        if(!verify)
        {
            throw new LicenceException(LicenceException.CHECK_FAILED);
        }
    }
	
	/**
	 * Uses the same retry rule as getKeyA, applied to readKeyB.
	 */
	public final synchronized byte[] getKeyB() throws Exception
	{
		byte[] keyB = (byte[])null;
		
		int counter = 0;
		
		while (keyB == null)
		{
			try
			{
				keyB = readKeyB();
			}
			catch (LicenceException x)
			{
				if (x.getCode() == LicenceException.RESOURCE_UNAVAIL)
				{
					if (counter == this.retryLimit)
					{
						throw x;
					}
					counter++;
				}
				else
				{
					throw x;
				}
			}
		}
		return keyB;
	}

	public static synchronized void verifyKeyB(byte[] keyB) throws Exception
    {
        boolean verify;
        
        // Like verifyKeyA, but passes the key to CP.dc.
        verify = CP.dc(keyB);
        if(!verify)
        {
            throw new LicenceException(LicenceException.CHECK_FAILED);
        }
    }

	public final synchronized byte[] getChallenge() throws Exception
	{
		byte[] response = (byte[])null;
		
		int counter = 0;
		
		while (response == null)
		{
			try
			{
				// Each retry builds a new request with a fresh random seed and challenge id.
				response = queryChallenge();
			}
			catch (LicenceException x)
			{
				if (x.getCode() == LicenceException.RESOURCE_UNAVAIL)
				{
					if (counter == this.retryLimit)
					{
						throw x;
					}
					counter++;
				}
				else
				{
					throw x;
				}
			}
		}
		return response;
	}
}

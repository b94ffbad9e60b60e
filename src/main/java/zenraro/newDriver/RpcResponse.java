/*
 * Decodes an assembled RPC reply into transaction id, status, kind and either version bounds or a
 * ResponseHeader. The constructor reads three 4-byte fields and dispatches on status. Accepted
 * replies go to parseData, which can decrypt the body with the key, and denied replies go to
 * parseStatus. Format problems become RpcError, with most mapped to X_BAD_RPCREPLY.
 */
package zenraro.newDriver;

import zenraro.ByteCodec;
import zenraro.newDriver.commands.ResponseHeader;
import zenraro.newDriver.commands.CommandException;

import com.cytaria.polarcommons.AesCipher;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.log.TraceLog;

public final class RpcResponse implements TraceLog
{
	public static final int MSG_ACCEPTED = 0;
	public static final int MSG_DENIED = 1;

	private int transactionId;

	private int status;
	private int kind;
	private int minVersion;
	private int maxVersion;
	private ResponseHeader result;

	/**
	 * Layout: transaction id at offset 0, message type at 4 (must be 1), status at 8, and the rest
	 * from offset 12. An RpcError from the helpers passes through unchanged, and any other
	 * exception becomes X_BAD_RPCREPLY.
	 */
	public RpcResponse(byte[] data, byte[] key) throws RpcError
	{
		try
		{
			final int mtype;
			int pos = 0;
			transactionId = ByteUtils.readInt(data, pos);
			pos += 4;
			if ((mtype = ByteUtils.readInt(data, pos)) != 1)
				throw new Exception();
			pos += 4;
			status = ByteUtils.readInt(data, pos);
			pos += 4;
			switch (status)
			{
			case MSG_ACCEPTED:
				parseData(data, pos, key);
				break;
			case MSG_DENIED:
				parseStatus(data, pos);
				break;
			default:
				throw new Exception();
			}
		}
		catch (final RpcError rpcError)
		{
			throw rpcError;
		}
		catch (final Exception re)
		{
			throw new RpcError(RpcError.X_BAD_RPCREPLY);
		}
	}

	public final int getTransactionId()
	{
		return transactionId;
	}

	public final int getKind()
	{
		return kind;
	}

	public final ResponseHeader getResult()
	{
		return result;
	}

	public final int getStatus()
	{
		return status;
	}

	public final int getMinVersion()
	{
		return minVersion;
	}

	public final int getMaxVersion()
	{
		return maxVersion;
	}

	/**
	 * Reads a 4-byte vector and a 4-byte kind, so the body starts 8 bytes later, at offset 20 for
	 * a reply whose data begins at 12. A nonzero vector without a key is rejected.
	 */
	private void parseData(byte[] data, int pos, byte[] key) throws RpcError
	{
		final int vector = ByteUtils.readInt(data, pos);
		pos += 4;
		if ((vector != 0) && (key == null))
			throw new RpcError(RpcError.X_BAD_RPCREPLY);
		kind = ByteUtils.readInt(data, pos);
		pos += 4;
		switch (kind)
		{
		case 0:
			try
			{
				byte[] inputData = null;
				int dataPos = 0;
				if (key != null)
				{
					final AesCipher aes = new AesCipher(false);
					// The CBC initialisation block is derived from the vector, even when the
					// vector is zero. The body after the kind field is decrypted and parsed from
					// offset 0.
					final byte[] iv = aes.deriveBlock(vector);
					inputData = new byte[data.length - pos];
					System.arraycopy(data, pos, inputData, 0, inputData.length);
					inputData = aes.decryptCbc(inputData, key, iv);
				}
				else
				{
					// Unencrypted replies are parsed in place, starting after the kind field.
					inputData = data;
					dataPos = pos;
				}
				LOGGER.debug("Total data to receive: " + inputData.length);
				if (inputData.length < 500)
					LOGGER.debug("Data received: " + ByteCodec.bytesToHexColon(inputData));
				else
					LOGGER.debug("Data received...");
				result = new ResponseHeader(inputData, dataPos);
			}
			catch (final CommandException ce)
			{
				// The command's message is kept, so the caller sees why the body was rejected.
				throw new RpcError(ce.getMessage());
			}
			catch (final Exception re)
			{
				throw new RpcError(RpcError.X_BAD_RPCREPLY);
			}
			break;
		case 2:
			// Kind 2 carries the lowest and highest supported versions, which invoke reports as an
			// incompatibility.
			minVersion = ByteUtils.readInt(data, pos);
			pos += 4;
			maxVersion = ByteUtils.readInt(data, pos);
			break;
		case 6:
			throw new RpcError(RpcError.X_BAD_TOKEN);
		default:
			throw new RpcError(RpcError.X_RPCAUTH_UNKNOWN);
		}
	}

	private void parseStatus(byte[] data, int pos) throws RpcError
	{
		// State 0 is accepted without error, and the version fields stay zero.
		final int state = ByteUtils.readInt(data, pos);
		switch (state)
		{
		case 0:
			break;
		case 1:
			throw new RpcError(RpcError.X_REMOTE_DECODE_ERROR);
		default:
			throw new RpcError(RpcError.X_BAD_RPCREPLY);
		}
	}
}

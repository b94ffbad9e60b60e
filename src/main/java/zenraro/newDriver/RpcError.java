/*
 * Error that carries either a numeric code or a text message. The E_ codes cover failures the
 * messages attribute to the remote program or procedure. The X_ codes are raised by the
 * fragmenting client and the response parser. getMessage derives and caches a text for the code
 * when none was given, and getCode reports X_RPCAUTH_UNKNOWN for errors built from text alone.
 */
package zenraro.newDriver;

public final class RpcError extends zenraro.NetException
{
	public static final int E_PROG_UNAVAIL = 1;
	public static final int E_PROC_UNAVAIL = 3;
	public static final int E_GARBAGE_ARGS = 4;

	public static final int E_RPC_GENERAL = 5;

	public static final int X_NO_CONNECTION = 101;
	public static final int X_CANT_CONNECT = 102;
	public static final int X_CANT_DISCONNECT = 103;
	public static final int X_READ_PROBLEM = 104;
	public static final int X_WRITE_PROBLEM = 105;
	public static final int X_RECEIVE_TIMEOUT = 106;

	public static final int X_BAD_RPCREPLY = 107;
	public static final int X_BAD_RPCCALL = 108;
	public static final int X_RPCAUTH_UNKNOWN = 109;
	public static final int X_REMOTE_DECODE_ERROR = 110;
	public static final int X_BAD_TOKEN = 111;

	/**
	 * code stays 0 when the error is built from a message; message stays null when it is built
	 * from a code.
	 */
	private int code = 0;
	private String message = null;

	public RpcError(int code)
	{
		this.code = code;
	}

	public RpcError(String message)
	{
		this.message = message;
	}

	/**
	 * The first call on a text-only error stores X_RPCAUTH_UNKNOWN, so later calls return it as
	 * well.
	 */
	public final int getCode()
	{
		if ((this.code == 0) && (this.message != null))
			this.code = X_RPCAUTH_UNKNOWN;
		return this.code;
	}

	@Override
	public final String getMessage()
	{
		if (this.message == null)
			switch (this.code)
			{
			case 0:
				this.message = "OK !!";
				break;

			case E_PROG_UNAVAIL:
				this.message = "Remote device hasn't exported this program.";
				break;

			case E_PROC_UNAVAIL:
				this.message = "Remote program can't support procedure.";
				break;
			case E_GARBAGE_ARGS:
				this.message = "Remote procedure can't decode params.";
				break;

			case E_RPC_GENERAL:
				this.message = "General error: Command execution error in remote device.";
				break;

			case X_NO_CONNECTION:
				this.message = "General error in the connection with the device.";
				break;
			case X_CANT_CONNECT:
				this.message = "Cannot open the connection.";
				break;
			case X_CANT_DISCONNECT:
				this.message = "Cannot close the connection.";
				break;
			case X_READ_PROBLEM:
				this.message = "Error getting the response.";
				break;
			case X_WRITE_PROBLEM:
				this.message = "Error sending the command.";
				break;
			case X_RECEIVE_TIMEOUT:
				this.message = "Connection Timeout.";
				break;

			case X_BAD_RPCREPLY:
				this.message = "Acme Protocol: Error in the structure of the response.";
				break;
			case X_BAD_RPCCALL:
				this.message = "Acme Protocol: Error in the structure of the command.";
				break;

			case X_REMOTE_DECODE_ERROR:
				this.message = "Acme call decoding failure in the remote device";
				break;

			case X_RPCAUTH_UNKNOWN:
				this.message = "General Error.";
				break;
			default:
				this.message = "Error in the communication !! Try it later.";
				break;
			}
		return this.message;
	}
}

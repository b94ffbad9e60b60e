/*
 * Connection failure whose message is "Connection: " followed by the error text for its code.
 */
package zenraro.driver.rpc;

public final class RpcConnectionException extends RpcException
{
	public RpcConnectionException()
	{
		this(-1);
	}

	public RpcConnectionException(int code)
	{
		super("Connection: " + ErrorTexts.errorText(code));
	}
}

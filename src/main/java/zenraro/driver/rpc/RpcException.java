/*
 * Base of the socket RPC client's exceptions; it hands its message to the shared network
 * exception.
 */
package zenraro.driver.rpc;

public class RpcException extends zenraro.NetException
{
	public RpcException()
	{
		this("");
	}

	public RpcException(String errorMessage)
	{
		super(errorMessage);
	}
}

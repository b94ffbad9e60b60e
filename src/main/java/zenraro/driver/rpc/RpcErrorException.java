/*
 * Protocol or remote failure whose message is the error text for its code.
 */
package zenraro.driver.rpc;

public final class RpcErrorException extends RpcException
{
	public RpcErrorException()
	{
		this(-1);
	}

	public RpcErrorException(int errorCode)
	{
		super(ErrorTexts.errorText(errorCode));
	}
}

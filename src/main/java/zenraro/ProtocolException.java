/*
 * Copies only the wrapped NetException's message, not its cause, and adds an integer code.
 */
package zenraro;

public class ProtocolException extends NetException
{
   private int	 code;
   
   public ProtocolException(int code, NetException e)
   {
	  super(e.getMessage());
	  this.code = code;
   }
   
   public final int getCode()
   {
	  return code;
   }
}

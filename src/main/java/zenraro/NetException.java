/*
 * Checked exception whose constructors pass an optional message and cause straight to Exception.
 */
package zenraro;

public class NetException extends Exception
{
    public NetException()
    {
  }

   public NetException(String message)
   {
	  super(message);
   }

   public NetException(String message, Throwable cause)
   {
	  super(message, cause);
   }
}

/*
 * Converts a driver error code into an exception message through a static lookup, which the
 * constructor calls before passing the text to the superclass, so the message is fixed at
 * construction.
 */
package zenraro.driver;

import zenraro.NetException;

public final class ErrorCodeException extends NetException {

	private static String messageFor(int errorCode){
        String message = new String("Unknown Command");
        // Six consecutive codes get specific texts; any other value, such as 0 or one past the
        // last case, gets the fallback.
        switch(errorCode)
        {
            case 4194304 :
                message = new String("Void argument");
                break;
            case 4194305 :
                message = new String("Out of range");
                break;
            case 4194306 :
                message = new String("Overflow");
                break;
            case 4194307 :
                message = new String("Not initd");
                break;
            case 4194308 :
                message = new String("No resources");
                break;
            case 4194309 :
                message = new String("Pid not set");
                break;
            default :
            	message = new String("Unknown Command");
            break;
        }
		return message;	
	}
	
	public ErrorCodeException(int errorCode) {
		super(messageFor(errorCode));
	}
}

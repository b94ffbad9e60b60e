/*
 * Wraps an integer command error code in an exception whose message comes from a fixed lookup done
 * before the superclass constructor runs.
 */
package zenraro.driver;

import zenraro.NetException;

public final class CommandException extends NetException {

	public CommandException(int errorCode) {
		super(messageFor(errorCode));
	}
	
	private static String messageFor(int errorCode){
        String message = new String("Unknown Command");
        switch(errorCode)
        {
            case 1:
                message = new String("Unexpected");
                break;
            case 2:
                message = new String("Error in the length of the command data.");
                break;
            // Any other code, zero and negatives included, gets the fallback text.
            default:
            	message = new String("Unknown Command");
            break;
        }
		return message;	
	}
}

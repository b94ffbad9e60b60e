/*
 * Exception that turns one of six consecutive error codes into a short message at construction
 * time.
 */
package zenraro.driver;

import zenraro.NetException;

public final class ErrorCodeException extends NetException {

	/**
	 * Only exact matches on 4194304 through 4194309 select a specific text. Every other value,
	 * including neighbouring codes, falls to the default "Unknown Command", so a new code needs
	 * its own case here.
	 */
	private static String messageFor(int errorCode){
        String tex1 = new String("Unknown Command");
        switch(errorCode)
        {
            case 4194304 :
                tex1 = new String("Void argument");
                break;
            case 4194305 :
                tex1 = new String("Out of range");
                break;
            case 4194306 :
                tex1 = new String("Overflow");
                break;
            case 4194307 :
                tex1 = new String("Not initd");
                break;
            case 4194308 :
                tex1 = new String("No resources");
                break;
            case 4194309 :
                tex1 = new String("Pid not set");
                break;
            default :
            	tex1 = new String("Unknown Command");
            break;
        }
		return tex1;	
	}
	
	public ErrorCodeException(int errorCode) {
		super(messageFor(errorCode));
	}
}

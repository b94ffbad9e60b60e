package zenraro.driver;

import zenraro.NetException;

/**
 * Exception for a missing initialization.
 */
public final class InitException extends NetException
{
	/**
	 * The initializaion exeption.
	 */
	public InitException() {
		// This default text is used when the caller gives no message.
		super("Initialization requiered");
    }

	/**
	 * Custom exception.
	 * 
	 * @param message what the exception will say.
	 */
	public InitException(String message) {
		super(message);
    }
}

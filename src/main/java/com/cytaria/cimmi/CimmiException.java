package com.cytaria.cimmi;

/**
 * Provides information about the communication error during transmission between the CAM/Terminal.
 */
public final class CimmiException extends Exception {

	/**
	 * Codes given to the constructor; getMessage maps each one to a fixed text.
	 */
	public final static int NoError = 0;
	public final static int InvalidStructure = 1;
	public final static int InvalidApdu = 2;
	public final static int InvalidLengthField = 3;

	private int errorCode = 0;

	/**
	 * Creates the exception with the error code.
	 */
	public CimmiException(int errorCode) {
		// No message goes to the superclass; getMessage builds it from the code.
		super();
		this.errorCode = errorCode;
	}

	/**
	 * Gets the error message using the error code in the exception.
	 */
	@Override
	public final String getMessage() {
		String msg = null;

		switch (this.errorCode) {
			case InvalidStructure:
				msg = "Error in the structure of the SPDU.";
				break;
			case InvalidApdu:
				msg = "Error in the structure of the APDU.";
				break;
			case InvalidLengthField:
				msg = "Error in the structure of the Length Field.";
				break;
			case CimmiException.NoError:
				msg = "OK !!";
				break;
			// Any code other than the four constants gets this generic text.
			default:
				msg = "Error in the communication with the CAM !! Try it later.";
				break;
		}

		return msg;
	}
}

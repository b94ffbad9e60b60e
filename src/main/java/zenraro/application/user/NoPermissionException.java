/*
 * Permission error; the no-argument constructor supplies a fixed English message, and getMessage
 * defers to the superclass.
 */
package zenraro.application.user;

import zenraro.NetException;

public final class NoPermissionException extends PermissionException {

	public NoPermissionException(String message) {
		super(message);
	}
	
	public NoPermissionException() {
		super("You don't have permissions to configure this device.");
	}
	
	@Override
	public final String getMessage() {
		return super.getMessage();
	}
}

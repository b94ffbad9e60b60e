package zenraro.application.user;

import zenraro.NetException;

/**
 * The device refused the command because the user has no permission to configure it.
 */
public class PermissionException extends NetException {

	public PermissionException() {
		super("You don't have permissions to configure this device.");
	}

	public PermissionException(String message) {
		super(message);
	}
}

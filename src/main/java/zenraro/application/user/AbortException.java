package zenraro.application.user;

/**
 * A task stopped by the user part way. It passes through unchanged so a user cancel is not
 * reported as a failure.
 */
public class AbortException extends TaskCancelledException {

	public AbortException() {
		super();
	}

	public AbortException(String message) {
		super(message);
	}
}

package zenraro.application.user;

import zenraro.NetException;

/**
 * Thrown when the user cancels a running task. Callers swallow it, as a cancel is no failure.
 */
public class TaskCancelledException extends NetException {

	public TaskCancelledException() {
		super();
	}

	public TaskCancelledException(String message) {
		super(message);
	}
}

package zenraro.application.user;

/**
 * The application's state is held by DeviceManager; this name gives access to it.
 */
public final class ApplicationManager {

	private ApplicationManager() {
	}

	public static DeviceManager getInstance() {
		return DeviceManager.getInstance();
	}
}

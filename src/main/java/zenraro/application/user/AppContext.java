package zenraro.application.user;

/**
 * The application's state is held by DeviceManager; this name gives access to it.
 */
public final class AppContext {

	private AppContext() {
	}

	public static DeviceManager getInstance() {
		return DeviceManager.getInstance();
	}
}

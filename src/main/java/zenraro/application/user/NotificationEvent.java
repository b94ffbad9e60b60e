/*
 * Holds a byte type code and an object value, set once in the constructor with no setters;
 * ChangeNotifier creates one per notification for its observers.
 */
package zenraro.application.user;

public final class NotificationEvent
{
	private byte type;
	private Object value;

	public NotificationEvent(byte type, Object value) {
		this.type = type;
		this.value = value;
	}

	public final byte getType() {
		return type;
	}

	public final Object getValue() {
		return value;
	}
}

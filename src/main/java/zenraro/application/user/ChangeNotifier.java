/*
 * Wraps a type code and value in a NotificationEvent, marks the Observable changed, then notifies
 * observers.
 */
package zenraro.application.user;

import java.util.Observable;

public abstract class ChangeNotifier extends Observable
{
    protected final void notifyChange(byte type, Object value)
    {
        NotificationEvent event = new NotificationEvent (type, value);
        // Required first, because Observable.notifyObservers does nothing unless setChanged was
        // called.
        setChanged ();
        notifyObservers (event);
    }
}

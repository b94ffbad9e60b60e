/*
 * Base for panels that run a LogCleaner thread: startPolling starts one when none is alive,
 * stopPolling interrupts a live one and drops it, and setPollInterval passes the interval to the
 * current one. Subclasses supply refreshing, clearing, listing entries and stop handling.
 */
package zenraro.application.user;

import com.cytaria.polarplusmanager.userinterface.PaintedPanel;

import java.text.SimpleDateFormat;
import java.util.Enumeration;

public abstract class PollingPanel extends PaintedPanel
{
	protected LogCleaner pollThread = null;

	protected static SimpleDateFormat dateFormat =
		new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");

	protected final void startPolling ()
	{
		try
		{
			// A Thread can be started only once, so one that has ended is replaced
			// by a new one.
			if (pollThread == null)
			{
				pollThread = new LogCleaner ();
				pollThread.start ();
			}

			else if (!pollThread.isAlive ())
			{
				pollThread = new LogCleaner ();
				pollThread.start ();
			}
		}
		catch (Exception e)
		{}
	}

	public final void stopPolling ()
	{
		try
		{
			if (pollThread == null)
			{
			}
			else if (pollThread.isAlive ())
			{
				pollThread.interrupt ();
				// Dropping the reference lets a later startPolling create a new thread; a thread
				// that has already ended is kept until startPolling replaces it.
				pollThread = null;
			}
		}
		catch (Exception e)
		{}
	}

	public final void setPollInterval (int pollInterval)
	{
		// With no thread, the interval is discarded, not stored for later.
		if (pollThread != null)
			pollThread.setPollInterval (pollInterval);
	}

	public abstract void refreshData ();

	public abstract void clearData ();

	public abstract Enumeration getEntries ();

	public abstract void onStop ();
}

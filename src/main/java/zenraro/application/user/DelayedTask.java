package zenraro.application.user;

import com.cytaria.polarplusmanager.dao.AbstractDevice;

import java.util.Timer;
import java.util.TimerTask;

public final class DelayedTask {
	private AbstractDevice device;
	
	private Timer timer;

	/**
	 * delay is in seconds, so 5 becomes 5000 ms. Each task owns its timer thread.
	 */
	public DelayedTask(AbstractDevice device, long delay) {
		this.device = device;
		
		// create new timer
		timer = new Timer();
		
		// schedule and start task
		timer.schedule(createTask(), delay * 1000);
	}
	
	private TimerTask createTask() {
		return new TimerTask() {
			@Override
			public final void run() {
				// remove device from manager
				DeviceManager.getInstance().removeDevice(device);
				
				// stop timer thread, its only task has run
				timer.cancel();
			}
		};
	}
	
	/**
	 * Cancelling drops the removal if it has not run yet.
	 */
	public final void cancel() {
		// cancel timer task
		timer.cancel();
	}
}

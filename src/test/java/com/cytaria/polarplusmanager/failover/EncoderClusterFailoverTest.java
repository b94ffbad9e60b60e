package com.cytaria.polarplusmanager.failover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.cytaria.polarplusmanager.dao.AbstractConnection;
import com.cytaria.polarplusmanager.ha.notification.EmptyNotification512;

public class EncoderClusterFailoverTest {

	/** Records what the monitor asks of the SDI switch. */
	static final class RecordingSwitch extends AbstractConnection {
		final List<String> calls = new ArrayList<String>();

		RecordingSwitch() {
			super(0);
		}

		public boolean isSameDevice(AbstractConnection ac) {
			return ac == this;
		}

		public void disconnect() {
			calls.add("disconnect");
		}

		public void applySettings() {
			calls.add("apply");
		}

		public void reset() {
			calls.add("reset");
		}

		public void setLevel(int level, int channel) {
			calls.add("level " + level + "/" + channel);
		}
	}

	private EncoderCluster cluster;
	private EncoderEntry main;
	private EncoderEntry reserve;
	private RecordingSwitch sdi;

	@Before
	public void setUp() {
		cluster = new EncoderCluster(1L, (byte) 1);
		main = new EncoderEntry((byte) 1);
		reserve = new EncoderEntry((byte) 2);
		cluster.setMainEncoder(main);
		cluster.setReserveEncoder(reserve);
		cluster.setRemappedAddresses(new Hashtable());

		Hashtable inputs = new Hashtable();
		inputs.put(main, Integer.valueOf(3));
		Hashtable outputs = new Hashtable();
		outputs.put(reserve, Integer.valueOf(1));
		sdi = new RecordingSwitch();
		sdi.setIndexTable(inputs);
		sdi.setSlotTable(outputs);
		cluster.setSdiSwitch(sdi);
		cluster.setState((byte) 1);
	}

	/** A main encoder that goes down is replaced at once by the idle reserve encoder. */
	@Test
	public void failedMainEncoderIsReplacedByReserve() {
		cluster.setMode(new SemiautomaticMode());
		SourceMonitor monitor = new SourceMonitor(cluster);

		main.setState((byte) 1);
		monitor.update(main, new EmptyNotification512());

		assertSame(reserve, cluster.getBackup(main));
		assertSame(main, cluster.findReplacement(reserve));
		assertEquals("[level 3/1, apply]", sdi.calls.toString());
		assertEquals(1, cluster.getState());
	}

	/** A main encoder that is up again takes over from its reserve once the hold time has passed. */
	@Test
	public void recoveredMainEncoderTakesOverAfterHoldTime() throws Exception {
		cluster.setMode(new Interval((short) 1));
		cluster.setRoute(reserve, main);
		SourceMonitor monitor = new SourceMonitor(cluster);

		main.setState((byte) 3);
		monitor.update(main, new EmptyNotification512());
		assertSame(reserve, cluster.getBackup(main));

		long end = System.currentTimeMillis() + 5000;
		while (cluster.getBackup(main) != null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}

		assertNull(cluster.getBackup(main));
		assertEquals("[level 0/1, apply]", sdi.calls.toString());
	}

	/**
	 * The monitor handles a reserve encoder's change while another thread holds the main
	 * encoder's lock, as main.setState does while it notifies the monitor; it must not wait for it.
	 */
	@Test
	public void sourceChangeIsHandledWhileAnotherSourceNotifies() throws Exception {
		cluster.setMode(new SemiautomaticMode());
		cluster.setRoute(reserve, main);
		final SourceMonitor monitor = new SourceMonitor(cluster);
		reserve.setState((byte) 3);

		Thread worker = new Thread(() -> monitor.update(reserve, new EmptyNotification512()));
		synchronized (main) {
			worker.start();
			worker.join(2000);
			assertFalse("monitor blocked on the main encoder's lock", worker.isAlive());
		}
	}
}

package zenraro.application.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import org.junit.Test;

/**
 * The polling panels' log cleaner thread.
 */
public class PollingPanelTest {

	/** A new poll interval goes to the cleaner thread; no log is deleted with it as an age in days. */
	@Test
	public void setPollIntervalSetsTheIntervalAndKeepsLogs() throws Exception {
		File log = new File("pollingpaneltest_"
				+ new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date(System.currentTimeMillis() - 3 * 86400000L))
				+ ".log");
		try {
			assertTrue(log.createNewFile());
			PollingPanel panel = new PollingPanel() {
				public void refreshData() { }
				public void clearData() { }
				public Enumeration getEntries() { return null; }
				public void onStop() { }
			};
			panel.pollThread = new LogCleaner();
			panel.setPollInterval(2);
			assertTrue(log.exists());
			Field interval = LogCleaner.class.getDeclaredField("pollInterval");
			interval.setAccessible(true);
			assertEquals(2L, interval.get(panel.pollThread));
		} finally {
			log.delete();
		}
	}
}

/*
 * Opens the Orion receiver service dialog on a service that has no settings yet and expects
 * exactly one error to be logged. A temporary log4j appender on the trace logger collects the
 * events, and it is removed in finally so that later tests do not keep feeding it.
 */
package com.cytaria.polarplusmanager.userinterface.orionrcv;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Assume;
import org.junit.Test;

import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.MainWindowActionsTest;

import zenraro.application.user.orionrcv.OrionReceiverService;

/**
 * The Orion receiver service dialog; it needs a display.
 */
public class ServiceDialogTest {

	/** A service whose clone fails (it has no settings yet) is reported in the log, not dropped. */
	@Test
	public void failedConstructionIsLogged() throws Exception {
		// Assume marks the test as skipped, not failed, when the JVM has no display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MainWindowActionsTest.writeSettings();
		final List<LoggingEvent> errors = new ArrayList<LoggingEvent>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				// Only ERROR and above are counted, so lower-level trace output from building the
				// dialog does not change the count.
				if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
					errors.add(event);
				}
			}
			public void close() {}
			public boolean requiresLayout() {return false;}
		};
		TraceLog.LOGGER.addAppender(appender);
		ServiceDialog dialog = null;
		try {
			dialog = new ServiceDialog(null, new OrionReceiverService(), 101);
			assertEquals(1, errors.size());
		} finally {
			// The appender is removed before the dialog is disposed, so nothing logged during
			// disposal is collected.
			TraceLog.LOGGER.removeAppender(appender);
			if (dialog != null) {
				dialog.dispose();
			}
		}
	}
}

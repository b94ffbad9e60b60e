package com.cytaria.polarplusmanager.statesMachines;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StateMachineTest {

	/** A stopped stream started, run, timed out and stopped again. */
	@Test
	public void streamGoesThroughStartRunTimeoutStop() {
		StateMachine machine = new StateMachine(1);

		assertEquals(2, machine.process(2, true));   // STOP -> WAIT
		assertEquals(2, machine.process(2, false));  // WAIT -> RUNNING
		assertEquals(5, machine.process(5, false));  // RUNNING -> WAIT on timeout
		assertEquals(1, machine.process(1, true));   // WAIT -> STOP
	}

	/** An event that keeps the state returns the code of the last change. */
	@Test
	public void eventWithoutChangeKeepsPreviousCode() {
		StateMachine machine = new StateMachine(1);

		assertEquals(1, machine.process(4, true));   // idle in STOP
		assertEquals(1, machine.process(2, false));  // start while disabled stays in STOP
		assertEquals(1, machine.process(9, true));   // unknown event
	}
}

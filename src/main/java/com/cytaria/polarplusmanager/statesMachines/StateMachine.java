/*
 * Holds one object per concrete stream state in a table keyed by StreamState, plus the current
 * state and the last accepted status code. The constructor and setStateFromCode choose a state
 * directly from a code. process passes each status to the current state's transition and switches
 * to the state returned, storing that status as the new code. An ERROR result leaves both the
 * state and the code unchanged.
 */
package com.cytaria.polarplusmanager.statesMachines;

import java.util.Hashtable;

public final class StateMachine {

    private StreamStateBase currentState = null;
    /**
     * Raw Hashtable from StreamState to its state object; ERROR has no entry, so looking it up
     * would give null.
     */
    private Hashtable states = null;
    private int currentCode = 0;

    public StateMachine(int currentCode) {
        super();
        this.states = new Hashtable(0);

        StreamStateBase unknownState = new UnknownState();
        StreamStateBase noConfigState = new NoConfigState();
        StreamStateBase runningState = new RunningState();
        StreamStateBase waitState = new WaitState();
        StreamStateBase stopState = new StopState();

        this.states.put(unknownState.getState(), unknownState);
        this.states.put(noConfigState.getState(), noConfigState);
        this.states.put(runningState.getState(), runningState);
        this.states.put(waitState.getState(), waitState);
        this.states.put(stopState.getState(), stopState);

        StreamState currentState = StreamState.STREAM_STATE_UNKNOWN;

        // Codes -1, 0 and 4 give NOCONF, 1 gives STOP, 2 gives RUNNING, and 3 and 5 give WAIT; any
        // other code leaves UNKNOWN.
        switch (currentCode) {
        case -1:
            currentState = StreamState.STREAM_STATE_NOCONF;
            break;
        case 0:
            currentState = StreamState.STREAM_STATE_NOCONF;
            break;
        case 4:
            currentState = StreamState.STREAM_STATE_NOCONF;
            break;
        case 1:
            currentState = StreamState.STREAM_STATE_STOP;
            break;
        case 2:
            currentState = StreamState.STREAM_STATE_RUNNING;
            break;
        case 3:
            currentState = StreamState.STREAM_STATE_WAIT;
            break;
        case 5:
            currentState = StreamState.STREAM_STATE_WAIT;
            break;
        }

        this.currentState = (StreamStateBase) this.states.get(currentState);
        this.currentCode = currentCode;
    }

    public final int process(int status, boolean enabled) {
        // Only the current state receives the flag; a state switched to here gets it on the next
        // call.
        this.currentState.setEnabled(enabled);
        StreamState state = null;

        // Example: in WAIT with enabled true, status 1 makes WaitState return STOP, so the code
        // becomes 1 and StopState is current. A result equal to the current state changes nothing,
        // even if status differs from the stored code.
        if ((state = this.currentState.transition(status)) != this.currentState
                .getState()) {
            if (state == StreamState.STREAM_STATE_ERROR) {
                return this.currentCode;
            }

            this.currentCode = status;
            this.currentState = (StreamStateBase) this.states.get(state);
        }

        return this.currentCode;
    }

    public final void setStateFromCode(int currentCode) {
        StreamState currentState = StreamState.STREAM_STATE_UNKNOWN;

        switch (currentCode) {
        case 0:
        case 4:
        case -1:
            currentState = StreamState.STREAM_STATE_NOCONF;
            break;
        case 1:
            currentState = StreamState.STREAM_STATE_STOP;
            break;
        case 2:
            currentState = StreamState.STREAM_STATE_RUNNING;
            break;
        case 5:
        case 3:
            currentState = StreamState.STREAM_STATE_WAIT;
            break;
        }
        
        this.currentState = (StreamStateBase) this.states.get(currentState);
        this.currentCode = currentCode;
    }

}

/*
 * Stopped stream state. When enabled, start and reset both move it to WAIT; otherwise, and for
 * stop, init, idle and timeout, it stays STOP.
 */
package com.cytaria.polarplusmanager.statesMachines;

public final class StopState extends StreamStateBase {

    public StopState() {
        super(StreamState.STREAM_STATE_STOP);
    }

    @Override
    protected final StreamState onTimeout() {
        return super.state;
    }

    @Override
    protected final StreamState onInit() {
        return super.state;
    }

    @Override
    protected final StreamState onIdle() {
        return super.state;
    }

    @Override
    protected final StreamState onStart() {
        // The enabled flag is the one process set just before this transition.
        if (super.enabled) {
            return StreamState.STREAM_STATE_WAIT;
        }
        return super.state;
    }

    @Override
    protected final StreamState onStop() {
        return super.state;
    }

    @Override
    protected final StreamState onReset() {
        if (super.enabled) {
            return StreamState.STREAM_STATE_WAIT;
        }
        return super.state;
    }

}

/*
 * Running stream state. A timeout clears the error count and drops back to WAIT. An enabled stop
 * clears the count and goes to STOP. A disabled reset clears the count and goes to WAIT. Every
 * other event leaves it running.
 */
package com.cytaria.polarplusmanager.statesMachines;

public final class RunningState extends StreamStateBase {

    public RunningState() {
        super(StreamState.STREAM_STATE_RUNNING);
    }

    @Override
    protected final StreamState onTimeout() {
        super.resetErrorCount();
        return StreamState.STREAM_STATE_WAIT;
    }

    @Override
    protected final StreamState onInit() {
        if (!super.enabled) {
            return super.state;
        } else {
            return super.state;
        }
    }

    @Override
    protected final StreamState onIdle() {
        return super.state;
    }

    @Override
    protected final StreamState onStart() {
        // The error count is cleared even though the state does not change.
        super.resetErrorCount();
        return super.state;
    }

    @Override
    protected final StreamState onStop() {
        if (super.enabled) {
            super.resetErrorCount();
            return StreamState.STREAM_STATE_STOP;
        } else {
            return super.state;
        }
    }

    @Override
    protected final StreamState onReset() {
        if (super.enabled) {
            return super.state;
        } else {
            super.resetErrorCount();
            return StreamState.STREAM_STATE_WAIT;
        }
    }

}

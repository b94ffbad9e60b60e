/*
 * Waiting stream state. Stop goes to STOP while enabled, and start goes to RUNNING while disabled.
 * Init, idle, reset and timeout, and a start while enabled, keep it waiting.
 */
package com.cytaria.polarplusmanager.statesMachines;

public final class WaitState extends StreamStateBase {

    public WaitState() {
        super(StreamState.STREAM_STATE_WAIT);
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
        if (!super.enabled) {
            return StreamState.STREAM_STATE_RUNNING;
        }
        return super.state;
    }

    @Override
    protected final StreamState onStop() {
        // A stop while disabled is ignored.
        return super.enabled ? StreamState.STREAM_STATE_STOP : super.state;
    }

    @Override
    protected final StreamState onReset() {
        return super.state;
    }

}

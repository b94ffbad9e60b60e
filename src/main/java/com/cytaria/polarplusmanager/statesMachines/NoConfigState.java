/*
 * Stream state for a stream with no configuration, entered from codes -1, 0 and 4. Start and reset
 * move it to WAIT. Stop moves it to STOP only while enabled. Init, idle and timeout keep it where
 * it is.
 */
package com.cytaria.polarplusmanager.statesMachines;

public final class NoConfigState extends StreamStateBase {

    public NoConfigState() {
        super(StreamState.STREAM_STATE_NOCONF);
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
        return StreamState.STREAM_STATE_WAIT;
    }

    @Override
    protected final StreamState onStop() {
        return (!super.enabled) ? super.state : StreamState.STREAM_STATE_STOP;
    }

    @Override
    protected final StreamState onReset() {
        return StreamState.STREAM_STATE_WAIT;
    }

}

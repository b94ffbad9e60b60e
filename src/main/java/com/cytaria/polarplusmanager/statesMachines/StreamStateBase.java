/*
 * Base for each stream state. It holds its fixed StreamState, an enabled flag the state machine
 * sets before each transition, and an error counter. transition maps a status code to one of six
 * abstract handlers. Each handler returns the state to move to, or its own state to stay put.
 */
package com.cytaria.polarplusmanager.statesMachines;

public abstract class StreamStateBase {

    private static final int STREAM_ERRORCOUNT_MAXIMUM = 2;

    protected final StreamState state;
    protected boolean enabled;
    protected int errorCount;

    public StreamStateBase(StreamState state) {
        super();
        this.state = state;
        this.enabled = false;
        this.errorCount = 0;
    }

    @Override
    public final String toString() {
        switch (this.state) {
        case STREAM_STATE_NOCONF:
            return "NO CONFIG STATE";
        case STREAM_STATE_STOP:
            return "STOP STATE";
        case STREAM_STATE_WAIT:
            return "WAIT STATE";
        case STREAM_STATE_RUNNING:
            return "RUNNING STATE";
        case STREAM_STATE_ERROR:
            return "ERROR STATE";
        default:
            return "UNKNOWN STATE";
        }

    }

    protected final StreamState failIfExhausted() {
        if (this.exceedsErrorLimit()) {
            return StreamState.STREAM_STATE_ERROR;
        }
        return this.state;
    }

    protected final boolean exceedsErrorLimit() {
        // Pre-increment makes the counter grow on every call: with the maximum of 2, calls give 1,
        // 2, then 3, so the third call is the first to return true.
        if (++this.errorCount > STREAM_ERRORCOUNT_MAXIMUM) {
            return true;
        }
        return false;
    }

    protected final void resetErrorCount() {
        this.errorCount = 0;
    }

    protected abstract StreamState onInit();

    protected abstract StreamState onIdle();

    protected abstract StreamState onStart();

    protected abstract StreamState onStop();

    protected abstract StreamState onReset();

    protected abstract StreamState onTimeout();

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final StreamState getState() {
        return this.state;
    }

    /**
     * Codes are 0 init, 1 stop, 2 start, 3 reset, 4 idle and 5 timeout; any other code returns the
     * own state, so nothing changes.
     */
    public final StreamState transition(int status) {
        switch (status) {
        case 1:
            return this.onStop();
        case 0:
            return this.onInit();
        case 2:
            return this.onStart();
        case 3:
            return this.onReset();
        case 4:
            return this.onIdle();
        case 5:
            return this.onTimeout();
        }
        return this.state;
    }
}

/*
 * State for unrecognised codes. Every event increments the error count and stays UNKNOWN until the
 * third event, which returns ERROR. Every later event also returns ERROR, since the count only
 * grows here.
 */
package com.cytaria.polarplusmanager.statesMachines;

public final class UnknownState extends StreamStateBase {

    public UnknownState() {
        super(StreamState.STREAM_STATE_UNKNOWN);
    }

    @Override
    protected final StreamState onTimeout() {
        return super.failIfExhausted();
    }

    @Override
    protected final StreamState onInit() {
        return super.failIfExhausted();
    }

    @Override
    protected final StreamState onIdle() {
        return super.failIfExhausted();
    }

    @Override
    protected final StreamState onStart() {
        return super.failIfExhausted();
    }

    @Override
    protected final StreamState onStop() {
        return super.failIfExhausted();
    }

    @Override
    protected final StreamState onReset() {
        return super.failIfExhausted();
    }

}

/*
 * Stream states; ERROR only signals exhausted retries and has no state object.
 */
package com.cytaria.polarplusmanager.statesMachines;

public enum StreamState {
    STREAM_STATE_UNKNOWN, STREAM_STATE_NOCONF, STREAM_STATE_STOP, STREAM_STATE_WAIT, STREAM_STATE_RUNNING, STREAM_STATE_ERROR
}

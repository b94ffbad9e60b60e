package com.cytaria.polarplusmanager.dao;

/**
 * Key made of a timestamp and a code.
 */
public final class LongByteKey {

    /** Timestamp. */
    private long timestamp;

    /** Code. */
    private byte code;


    /**
     * Constructor.
     *
     * @param timestamp
     * @param code
     */
    public LongByteKey(long timestamp, byte code) {
        this.timestamp = timestamp;
        this.code = code;
    }


    /**
     * @return the timestamp
     */
    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * @return the code
     */
    public final byte getCode() {
        return code;
    }


    /**
     * This function will check if the supplied object is equal.
     *
     * @param obj
     *            the other object
     * @return true if equal
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof LongByteKey) {
            LongByteKey other = (LongByteKey) obj;
            // Two keys are equal only when both the timestamp and the code match.
            return other.getTimestamp() == this.timestamp && other.getCode() == this.code;
        }
        return false;
    }

    /**
     * This will override the standard hashing function.
     *
     * @return hash code
     */
    @Override
    public final int hashCode() {
        // constant hash code for all instances
        return 0;
    }
}

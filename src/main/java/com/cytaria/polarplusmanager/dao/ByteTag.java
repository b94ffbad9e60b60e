package com.cytaria.polarplusmanager.dao;

/**
 * Base class holding a byte value.
 */
public class ByteTag {

    /** Value. */
    protected byte value;


    /**
     * Constructor.
     *
     * @param m the value
     */
    protected ByteTag(byte m) {
        value = m;
    }


    /**
     * @return the value
     */
    public final byte getValue() {
        return value;
    }

    /**
     * @return the value, read as a mode
     */
    public final byte getMode() {
        return value;
    }

    public final byte getKind() {
        return value;
    }

    public final byte getCode() {
        return value;
    }

    /**
     * Interface implementation.
     *
     * @param obj object to compare
     * @return true if equal, false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        // A null or non-ByteTag argument throws inside the try and yields false. Different
        // subclasses with the same byte compare equal.
        try {
            // cast
            ByteTag casted = (ByteTag) obj;

            result = (casted.getValue() == getValue()) ? true : false;
        } catch (Exception e) {
            // nothing to do - likely an invalid cast
        }

        return result;
    }
}

package com.cytaria.polarplusmanager.dao;

/**
 * Implementation of the copyable value.
 */
public final class CopyableValue extends Priority {

    /**
     * Perform a deep copy.
     *
     * @return the copy
     */
    private CopyableValue copy() {
        // The copy carries only the value, so it is a separate instance that compares equal to
        // this one.
        CopyableValue result = new CopyableValue();

        // copy all by simple value transfer
        result.setValue(value);

        return result;
    }


    /**
     * This function will check if the supplied object is equal.
     *
     * @param obj the other object
     * @return true if equal
     */
    @Override
    public final boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof CopyableValue) {
            CopyableValue other = (CopyableValue) obj;

            // Equality requires a CopyableValue and depends on the value alone.
            result = value == other.getValue();
        }

        return result;
    }

    /**
     * Clone this object.
     *
     * @return the cloned object
     */
    @Override
    public final Priority clone() {
        // Returns the copy instead of calling Object.clone.
        return copy();
    }
}

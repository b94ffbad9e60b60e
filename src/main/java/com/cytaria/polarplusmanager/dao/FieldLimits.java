package com.cytaria.polarplusmanager.dao;

/**
 * Holder of limit, flag and mode values.
 */
public final class FieldLimits {

    /** Value. */
    private int firstLimit = -1;

    /**
     * Like the limits, the flag starts at -1, which no validator accepts.
     */
    private byte flag = -1;

    private int secondLimit = -1;

    private int thirdLimit = -1;

    /**
     * @return the value
     */
    public final int getFirstLimit() {
        return firstLimit;
    }

    /**
     * @return the flag
     */
    public final byte getFlag() {
        return flag;
    }

    /**
     * @return the second limit
     */
    public final int getSecondLimit() {
        return secondLimit;
    }

    /**
     * @return the third limit
     */
    public final int getThirdLimit() {
        return thirdLimit;
    }

    /**
     * @param firstLimit
     *            the value to set
     */
    public final void setFirstLimit(int firstLimit) {
        this.firstLimit = firstLimit;
    }

    /**
     * @param flag
     *            the flag to set
     */
    public final void setFlag(byte flag) {
        this.flag = flag;
    }

    /**
     * @param secondLimit
     *            the second limit to set
     */
    public final void setSecondLimit(int secondLimit) {
        this.secondLimit = secondLimit;

    }

    /**
     * @param thirdLimit
     *            the third limit to set
     */
    public final void setThirdLimit(int thirdLimit) {
        this.thirdLimit = thirdLimit;
    }

    /**
     * Check if the first limit value is valid.
     *
     * @param value to check
     * @return true if valid, false otherwise
     */
    public static boolean isValidLimit(int value) {
        // Only 30, 55, 95, 160 and 255 are accepted. The setters never call these validators, so
        // callers must check.
        boolean result = false;

        switch (value) {
        case 30:
        case 55:
        case 95:
        case 160:
        case 255:
            result = true;
            break;
        default:
            break;
        }

        return result;
    }

    /**
     * Check if the flag is valid.
     *
     * @param value to check
     * @return true if valid, false otherwise
     */
    public static boolean isValidFlag(byte value) {
        boolean result = false;

        // Only the two values 0x02 and 0x08 are accepted.
        if (value == 0x02 || value == 0x08) {
            result = true;
        }

        return result;
    }

    /**
     * Check if the mode is valid.
     *
     * @param value to check
     * @return true if valid, false otherwise
     */
    public static boolean isValidMode(int value) {
        boolean result = false;

        // Only modes 6, 7 and 8 are accepted.
        if (value == 6 || value == 7 || value == 8) {
            result = true;
        }

        return result;
    }
}

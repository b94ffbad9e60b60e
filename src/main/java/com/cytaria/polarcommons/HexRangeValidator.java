/*
 * Decides whether a string is a hexadecimal number within an inclusive min to max range, and keeps
 * a message about the latest failed check for the caller to show.
 */
package com.cytaria.polarcommons;

/**
 * This class validates that an entry is in a range of hexadecimal values.
 * 
 * 
 */
final class HexRangeValidator {
    private int min;

    private int max;

    protected String errorMessage;

    public HexRangeValidator(final int min, final int max) {
        this.min = min;
        this.max = max;
    }

    public final boolean isValid(final String check) {
        // An empty string passes, so a cleared field is accepted.
        if (check.length() == 0) {
            return true;
        }
        boolean result = false;
        int value;
        try {
            // Radix 16 accepts either letter case, so "1f" and "1F" both give 31.
            value = Integer.parseInt(check, 16);
        } catch (final Exception exception) {
            this.errorMessage = "Field must contain a hexadecimal number";
            return false;
        }
        if (value >= this.min && value <= this.max) {
            result = true;
        } else {

            // With min 0 and max 255 this reads "... range 0 : FF".
            this.errorMessage = "Field must contain a hexadecimal number in the range "
                    + Integer.toHexString(this.min).toUpperCase() + " : "
                    + Integer.toHexString(this.max).toUpperCase();
        }
        return result;
    }

    /**
     * Successful checks leave this unchanged, so it holds the last failure's message, or null if
     * none has failed.
     */
    public final String getErrorMessage() {
        return this.errorMessage;
    }
}

package com.cytaria.cimmi;

/**
 * Represents an APDU with two paired bytes and a string value.
 */
public final class FlagStringApdu extends BaseApdu {

    /**
     * Body: a blind answer byte, an answer length byte, then text filling the rest of the declared
     * length.
     */
    private byte answerLength;
    private boolean blind;
    private boolean rightAligned;
    private String text;

    /**
     * Creates a new APDU.
     */
    public FlagStringApdu() throws CimmiException {
        super(10455047);
    }

    /**
     * Gets the second byte (after flag byte) of the APDU.
     */
    public final byte getAnswerLength() {
        return this.answerLength;
    }

    /**
     * Gets the text in the APDU.
     */
    public final String getText() {
        return this.text;
    }

    /**
     * Writes the APDU to the byte array.
     */
    @Override
    public final int writeHeader(byte[] data, int offset) throws CimmiException {
        try {
            offset = super.writeHeader(data, offset);
            // Written as exactly 1 or 0, so any other bits seen on read are not reproduced.
            if (blind) {
                data[offset++] = 1;
            } else {
                data[offset++] = 0;
            }
            data[offset++] = this.answerLength;
            java.lang.System.arraycopy(this.text.getBytes(), 0, data, offset, this.text.length());
            return this.text.length();
        } catch (Exception ex) {
            throw new CimmiException(CimmiException.InvalidApdu);
        }
    }

    /**
     * Gets a value indicating whether the prompt text is right aligned.
     */
    public final boolean isRightAligned() {
        return this.rightAligned;
    }

    /**
     * Gets a value indicating whether the answer is blind, typed without being shown.
     */
    public final boolean isBlind() {
        return this.blind;
    }

    /** 
     * Reads the APDU from the byte array.
     */
    @Override
    public final int readHeader(byte[] data, int offset) throws CimmiException {
        try {
            offset = super.readHeader(data, offset);

            // Only the lowest bit counts, so 0x03 reads as blind and 0x02 as not.
            this.blind = (data[offset++] & 0x01) == 1;
            this.answerLength = data[offset++];
            // The text takes the length minus the two leading bytes. Listed control bytes become
            // spaces and the ends are trimmed, so getText can be shorter than the raw text.
            this.text = BaseApdu.trimControlChars(new String(data, offset, this.length - 2));

            return offset;

        } catch (Exception ex) {
            throw new CimmiException(CimmiException.InvalidApdu);
        }
    }

}

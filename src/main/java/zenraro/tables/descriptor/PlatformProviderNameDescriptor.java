/*
 * Parses and rebuilds a descriptor body made of a three-byte language code followed by
 * charset-tagged text. The stream constructor reads the code and clamps the text span to both the
 * declared length and the buffer end. It then uses the static helpers of TextDescriptor3 to detect
 * the charset and decode the text, and serialize writes the same layout back through encodeText.
 */
package zenraro.tables.descriptor;

public final class PlatformProviderNameDescriptor extends TextDescriptor3 {

    private String text;
    private String charsetName = "ISO-8859-1";
    private String languageCode;

    public PlatformProviderNameDescriptor() {
        super((byte) 0x0d);
        length = 3;
    }

    public PlatformProviderNameDescriptor(byte[] bytes, int index) {
        super(bytes, index);

        // Skips the two header bytes so index points at the language code.
        index += 2;
        languageCode = new String(bytes, index, 3);
        index += 3;

        // The text span is the declared length minus the three code bytes, clamped to the bytes
        // actually left and never negative; e.g. length 10 with 6 bytes remaining gives min(7, 6)
        // = 6.
        int available = Math.max(0, Math.min(getLength() - 3, bytes.length - index));
        Short len = Short.valueOf((short) available);
        if (len != 0) {
            byte[] array = new byte[len];
            System.arraycopy(bytes, index, array, 0, len);
            charsetName = getCharsetName(array, len);
            text = decodeText(array, len);
        } else {
            text = new String();
            charsetName = "ISO-8859-1";
        }
    }

    private void setTextAndCharset(String text, String charset) {
        if (text != null) {
            this.text = text;
        } else {
            this.text = "";
        }
        if (charset != null) {
            this.charsetName = charset;
        } else {
            this.charsetName = "ISO-8859-1";
        }
        // Length counts the three code bytes plus the encoded text, including any charset selector
        // prefix.
        length = (byte) (3 + getEncodedLength(this.text, this.charsetName));
    }

    @Override
    public final byte[] serialize() {
        byte[] ser = super.serialize();
        int index = 2;

        System.arraycopy(languageCode.getBytes(), 0, ser, index, 3);
        index += 3;

        short len = getEncodedLength(text, charsetName);
        System.arraycopy(encodeText(text, charsetName), 0, ser, index, len);

        return ser;
    }

    private PlatformProviderNameDescriptor copy() {
        PlatformProviderNameDescriptor dc = new PlatformProviderNameDescriptor();
        dc.languageCode = this.languageCode;
        dc.setTextAndCharset(this.text, this.charsetName);
        // Runs after setTextAndCharset, so the source's length replaces the one that call
        // computed.
        dc.setLength(length);
        dc.setPayload(this.getPayload().clone());
        dc.setExtra(this.getExtra());
        return dc;
    }

    @Override
    public final TextDescriptor3 clone() {
        return copy();
    }
}

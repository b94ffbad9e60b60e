/*
 * Parses the hello reply: it checks marker 105, reads the address and channel, and keeps every
 * byte from offset 4 onward as text.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

public final class HelloResponse extends Response {

    private String text = "";


    // =========================================================================
    // === Constructors ========================================================

    public HelloResponse(byte[] data) throws Exception {
        super((byte) 105);

        if (data[0] != marker)
            throw new Exception();

        this.address = fromAsciiPair(data, 1);
        this.channel = lowNibble(data[3]);

        // Decoded with the default charset; trim strips the trailing line feed and any other
        // leading or trailing bytes at or below space.
        this.text = new String(data, 4, data.length - 4);
        this.text = text.trim();
    }


    // =========================================================================
    // === Getters & Setters ===================================================

    public final String getText() {
        return text;
    }
}

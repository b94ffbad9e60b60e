/*
 * Maps descriptor tag bytes to display names and converts text between Java strings and a byte
 * form in which an optional leading selector names the charset. getEncodedLength sizes the output,
 * and encodeText writes the selector and then the charset bytes into an array of exactly that
 * size. getCharsetName and decodeText read the selector back, and decodeText strips it before
 * decoding. A first byte of 0x20 or more means there is no selector and the text is ISO-8859-1.
 * The class also serves as a plain descriptor with its own clone.
 */
package zenraro.tables.descriptor;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;

public class TextDescriptor3 extends BaseDescriptor {

    public TextDescriptor3(byte tag) {
        super(tag);
    }

    public TextDescriptor3(byte[] stream, int startIndex) {
        super(stream, startIndex);
    }

    public static String getTagName(byte tag) {
        return getExtendedTagName(tag, (byte) 0);
    }

    /**
     * Only tag 0x83 looks at extTag, and every other tag ignores it. Any tag not listed returns
     * "Reserved".
     */
    public static String getExtendedTagName(byte tag, byte extTag) {
        switch (tag) {
            case 0x40:
                return "Network Name Descriptor";
            case 0x41:
                return "Service List Descriptor";
            case 0x42:
                return "Stuffing Descriptor";
            case 0x43:
                return "Satellite Delivery System Descriptor";
            case 0x44:
                return "Cable Delivery System Descriptor";
            case (byte) 0x45:
                return "VBI Data Descriptor";
            case (byte) 0x46:
                return "VBI Teletext Descriptor";
            case (byte) 0x47:
                return "Bouquet Name Descriptor";
            case (byte) 0x48:
                return "Service Descriptor";
            case (byte) 0x49:
                return "Country Availability Descriptor";
            case (byte) 0x4a:
                return "Linkage Descriptor";
            case (byte) 0x4b:
                return "NVOD Reference Descriptor";
            case (byte) 0x4c:
                return "Time Shifted Service Descriptor";
            case (byte) 0x4d:
                return "Short Event Descriptor";
            case (byte) 0x4e:
                return "Extended Event Descriptor";
            case (byte) 0x4f:
                return "Time Shifted Event Descriptor";
            case (byte) 0x50:
                return "Component Descriptor";
            case (byte) 0x51:
                return "Mosaic Descriptor";
            case (byte) 0x52:
                return "Stream Identifier Descriptor";
            case (byte) 0x53:
                return "CA Identifier Descriptor";
            case (byte) 0x54:
                return "Content Descriptor";
            case (byte) 0x55:
                return "Parental Rating Descriptor";
            case (byte) 0x56:
                return "Teletext Descriptor";
            case (byte) 0x57:
                return "Telephone Descriptor";
            case (byte) 0x58:
                return "Local Time Offset Descriptor";
            case (byte) 0x59:
                return "Subtitling Descriptor";
            case (byte) 0x5a:
                return "Terrestrial Delivery System Descriptor";
            case (byte) 0x5b:
                return "Multilingual Network Name Descriptor";
            case (byte) 0x5c:
                return "Multilingual Bouquet Name Descriptor";
            case (byte) 0x5d:
                return "Multilingual Service Name Descriptor";
            case (byte) 0x5e:
                return "Multilingual Component Name Descriptor";
            case (byte) 0x5f:
                return "Private Data Specifier Descriptor";
            case (byte) 0x60:
                return "Service Move Descriptor";
            case (byte) 0x61:
                return "Short Smoothing Buffer Descriptor";
            case (byte) 0x62:
                return "Frequency List Descriptor";
            case (byte) 0x63:
                return "Partial Transport Stream Descriptor";
            case (byte) 0x64:
                return "Data Broadcast Descriptor";
            case (byte) 0x65:
                return "Scrambling Descriptor";
            case (byte) 0x66:
                return "Data Broadcast ID Descriptor";
            case (byte) 0x6a:
                return "AC-3 Descriptor";
            case (byte) 0x6b:
                return "Ancillary Data Descriptor";
            case (byte) 0x6c:
                return "Cell List Descriptor";
            case (byte) 0x6d:
                return "Cell Frequency Link Descriptor";
            case (byte) 0x6e:
                return "Announcement Support Descriptor";
            case (byte) 0x6f:
                return "Application Signalling Descriptor";
            case (byte) 0x70:
                return "Adaptation Field Data Descritpor";
            case (byte) 0x71:
                return "Service Identifier Descriptor";
            case (byte) 0x72:
                return "Service Availability Descriptor";
            case (byte) 0x73:
                return "Default Authority Descriptor";
            case (byte) 0x74:
                return "Related Content Descriptor";
            case (byte) 0x77:
                return "Time Slice and FEC Identifier Descriptor";
            case (byte) 0x78:
                return "ECM Repetition Rate Descriptor";
            case (byte) 0x7a:
                return "Enhanced AC3 Descriptor";
            case (byte) 0x7b:
                return "DTS Audio Descriptor";
            case (byte) 0x7c:
                return "AAC Descriptor";
            case (byte) 0x7f:
                return "Extension Descriptor";
            // The cast turns 0x83 into the signed byte value -125, which is what a byte tag
            // holding 0x83 compares equal to.
            case (byte) 0x83:
                switch (extTag) {
                    case 1:
                        return "Logical Channel Descriptor (STB fix)";
                    default:
                        return "Logical Channel Descriptor";
                }
            default:
                return "Reserved";
        }
    }

    /**
     * Returns the byte count of text in the given charset plus the selector size, which is 0 for
     * ISO-8859-1, 3 for ISO-8859-2 to -4 and 1 for any other charset. It returns 0 when charset or
     * text is null or the charset is unsupported or illegal; e.g. "abc" in ISO-8859-5 gives 3 + 1
     * = 4.
     */
    public static short getEncodedLength(String text, String charset) {

        short len = 0;

        try {
            if ((charset != null) && Charset.isSupported(charset) && (text != null)) {
                len += (short) text.getBytes(charset).length;

                // every charset but ISO-8859-1 needs a selector prefix; ISO-8859-2..4 take three bytes
                if (0 != charset.compareTo("ISO-8859-1")) {
                    ++len;
                    if ((0 == charset.compareTo("ISO-8859-2"))
                            || (0 == charset.compareTo("ISO-8859-3"))
                            || (0 == charset.compareTo("ISO-8859-4"))) {
                        len += 2;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            len = 0;
        } catch (IllegalCharsetNameException ex) {
            len = 0;
        }

        return len;
    }

    /**
     * Builds an array sized by getEncodedLength, writes the selector for charset and then the text
     * bytes after it; e.g. "Az" in ISO-8859-3 gives 0x10 0x00 0x03 followed by two text bytes. A
     * length of 0, which includes an unsupported charset, returns an empty array.
     */
    public static byte[] encodeText(String text, String charset) {

        short index = 0;

        short len = getEncodedLength(text, charset);
        byte[] array = new byte[len];

        if (0 != len) {

            try {
                // ISO-8859-1 gets no selector, so its text starts at index 0.
                if (0 != charset.compareTo("ISO-8859-1")) {
                    if (0 == charset.compareTo("ISO-8859-2")) {
                        array[index] = 0x10;
                        array[++index] = 0x00;
                        array[++index] = 0x02;
                        ++index;
                    } else if (0 == charset.compareTo("ISO-8859-3")) {
                        array[index] = 0x10;
                        array[++index] = 0x00;
                        array[++index] = 0x03;
                        ++index;
                    } else if (0 == charset.compareTo("ISO-8859-4")) {
                        array[index] = 0x10;
                        array[++index] = 0x00;
                        array[++index] = 0x04;
                        ++index;
                    } else if (0 == charset.compareTo("ISO-8859-5")) {
                        array[index] = 0x01;
                        ++index;
                    } else if (0 == charset.compareTo("ISO-8859-6")) {
                        array[index] = 0x02;
                        ++index;
                    } else if (0 == charset.compareTo("ISO-8859-7")) {
                        array[index] = 0x03;
                        ++index;
                    } else if (0 == charset.compareTo("ISO-8859-8")) {
                        array[index] = 0x04;
                        ++index;
                    } else if (0 == charset.compareTo("ISO-8859-9")) {
                        array[index] = 0x05;
                        ++index;
                    } else if (0 == charset.compareTo("ISO-8859-10")) {
                        array[index] = 0x06;
                        ++index;
                    } else if (0 == charset.compareTo("ISO-8859-11")) {
                        array[index] = 0x07;
                        ++index;
                    } else if (0 == charset.compareTo("ISO-8859-12")) {
                        array[index] = 0x08;
                        ++index;
                    } else if (0 == charset.compareTo("ISO-8859-13")) {
                        array[index] = 0x09;
                        ++index;
                    } else if (0 == charset.compareTo("ISO-8859-14")) {
                        array[index] = 0x0a;
                        ++index;
                    } else if (0 == charset.compareTo("ISO-8859-15")) {
                        array[index] = 0x0b;
                        ++index;
                    } else if (0 == charset.compareTo("UTF-16")) {
                        array[index] = 0x11;
                        ++index;
                    } else if (0 == charset.compareTo("KSC-5601-1987")) {
                        array[index] = 0x12;
                        ++index;
                    } else if (0 == charset.compareTo("GB-2312-1980")) {
                        array[index] = 0x13;
                        ++index;
                    } else if (0 == charset.compareTo("Big5")) {
                        array[index] = 0x14;
                        ++index;
                    } else // utf-8
                    {
                        array[index] = 0x15;
                        ++index;
                    }
                }

                // Here index is 3, 1 or 0, matching the prefix getEncodedLength counted, so the
                // copy fills the array exactly to its end.
                System.arraycopy(text.getBytes(charset), 0, array, index, text.getBytes(charset).length);
            } catch (UnsupportedEncodingException ex) {
                // A failure to encode yields an empty array rather than a partly filled one.
                array = new byte[0];
            }
        }

        return array;
    }

    /**
     * Reads only the selector byte, plus the two ID bytes after a 0x10, and returns a charset
     * name. It returns "Undefined charset" for an empty input, an unknown selector, or a 0x10
     * selector with fewer than three bytes. For 0x12 and 0x13 it returns KSC-5601-1987 and
     * GB-2312-1980, the same names encodeText matches.
     */
    public static String getCharsetName(byte[] bytes, short len) {
        String charset = null;

        if (len >= 1) {
            short chset = (short) (bytes[0] & 0xff);
            if ((chset >= 0x20) && (chset <= 0xff)) {
                charset = new String("ISO-8859-1");
            } else if ((chset >= 0x01) && (chset <= 0x0b)) {
                // Selectors 0x01 to 0x0b map to part number selector + 4; e.g. 0x05 gives
                // ISO-8859-9.
                charset = new String("ISO-8859-" + Short.toString((short) (chset + 0x04)));
            } else if (chset == 0x10) {
                if (len >= 3) {
                    // The two bytes after 0x10 form a 16-bit part number; e.g. 0x00 0x02 gives
                    // ISO-8859-2.
                    short chID = (short) (bytes[1] << 8);
                    chID |= bytes[2];
                    charset = new String("ISO-8859-" + Short.toString(chID));
                } else {
                    charset = new String("Undefined charset");
                }
            } else if (chset == 0x11) {
                charset = new String("UTF-16");
            } else if (chset == 0x12) {
                charset = new String("KSC-5601-1987");
            } else {
                if (chset == 0x13) {
                    charset = new String("GB-2312-1980");
                } else if (chset == 0x14) {
                    charset = new String("Big5");
                } else if (chset == 0x15) {
                    charset = new String("UTF-8");
                } else {
                    charset = new String("Undefined charset");
                }
            }
        } else {
            charset = new String("Undefined charset");
        }

        return charset;
    }

    /** Same as getCharsetName. */
    public static String detectCharset(byte[] bytes, short len) {
        return getCharsetName(bytes, len);
    }

    /**
     * Decodes the first len bytes of array by reading the selector as getCharsetName does,
     * dropping the 1 or 3 selector bytes and decoding the rest. It returns "" for len 0, an
     * unknown selector, a 0x10 selector shorter than three bytes, or a charset Java does not
     * support. Requires len to be no more than array.length.
     */
    public static String decodeText(byte[] array, short len) {
        String str = "";
        byte[] bytes = null;

        try {
            if (len >= 1) {
                short chset = (short) (array[0] & 0xff);
                if ((chset >= 0x20) && (chset <= 0xff)) {
                    String charset = new String("ISO-8859-1");
                    // There is no selector to strip here. This branch decodes the first len bytes
                    // of the array.
                    str = new String(array, 0, len, charset);
                } else if ((chset >= 0x01) && (chset <= 0x0b)) {
                    // E.g. array 0x01 'A' 'B' with len 3 decodes "AB" as ISO-8859-5.
                    String charset = new String("ISO-8859-" + Short.toString((short) (chset + 0x04)));
                    bytes = new byte[len - 1];
                    System.arraycopy(array, 1, bytes, 0, len - 1);
                    str = new String(bytes, charset);
                } else if (chset == 0x10) {
                    if (len >= 3) {
                        short chID = (short) (array[1] << 8);
                        chID |= array[2];
                        String charset = new String("ISO-8859-" + Short.toString(chID));
                        bytes = new byte[len - 3];
                        System.arraycopy(array, 3, bytes, 0, len - 3);
                        str = new String(bytes, charset);
                    }
                } else if (chset == 0x11) {
                    String charset = new String("UTF-16");
                    bytes = new byte[len - 1];
                    System.arraycopy(array, 1, bytes, 0, len - 1);
                    str = new String(bytes, charset);
                } else if (chset == 0x12) {
                    // Uses Java's names EUC-KR and GB2312 here rather than the names
                    // getCharsetName returns.
                    String charset = new String("EUC-KR");
                    bytes = new byte[len - 1];
                    System.arraycopy(array, 1, bytes, 0, len - 1);
                    str = new String(bytes, charset);
                } else if (chset == 0x13) {
                    String charset = new String("GB2312");
                    bytes = new byte[len - 1];
                    System.arraycopy(array, 1, bytes, 0, len - 1);
                    str = new String(bytes, charset);
                } else if (chset == 0x14) {
                    String charset = new String("Big5");
                    bytes = new byte[len - 1];
                    System.arraycopy(array, 1, bytes, 0, len - 1);
                    str = new String(bytes, charset);
                } else if (chset == 0x15) {
                    String charset = new String("UTF-8");
                    bytes = new byte[len - 1];
                    System.arraycopy(array, 1, bytes, 0, len - 1);
                    str = new String(bytes, charset);
                }
            }
        } catch (UnsupportedEncodingException ex) {
            str = new String("");
        }

        return str;
    }

    @Override
    public String toString() {
        // The name comes from the tag and the extra byte held by the base class, so tag 0x83 with
        // extra 1 gives the STB variant.
        return getExtendedTagName(tag, extra);
    }

    @Override
    public TextDescriptor3 clone() {
        // The payload array is cloned so the copy does not share it with this descriptor.
        TextDescriptor3 desc = new TextDescriptor3(tag);
        desc.setLength(length);
        desc.setPayload(this.getPayload().clone());
        desc.setExtra(this.getExtra());
        return desc;
    }
}

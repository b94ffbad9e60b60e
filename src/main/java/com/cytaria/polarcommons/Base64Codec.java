package com.cytaria.polarcommons;

import java.util.Vector;

/**
 * Base64Codec can be used to encode data into base64
 * and decode it again.
 */
public final class Base64Codec {

    // The alphabet for base64 encoding
    private Vector alphabet;
    
    /*
     * Constructs a new Base64Codec instance.
     */
    public Base64Codec() {
        // The index in this vector is the 6-bit value each character encodes. Encode looks
        // characters up by value and decode by indexOf, so both depend on this order and on each
        // entry being a one-character string.
        alphabet = new Vector(64);
        alphabet.add(0, "A");
        alphabet.add(1, "B");
        alphabet.add(2, "C");
        alphabet.add(3, "D");
        alphabet.add(4, "E");
        alphabet.add(5, "F");
        alphabet.add(6, "G");
        alphabet.add(7, "H");
        alphabet.add(8, "I");
        alphabet.add(9, "J");
        alphabet.add(10, "K");
        alphabet.add(11, "L");
        alphabet.add(12, "M");
        alphabet.add(13, "N");
        alphabet.add(14, "O");
        alphabet.add(15, "P");
        alphabet.add(16, "Q");
        alphabet.add(17, "R");
        alphabet.add(18, "S");
        alphabet.add(19, "T");
        alphabet.add(20, "U");
        alphabet.add(21, "V");
        alphabet.add(22, "W");
        alphabet.add(23, "X");
        alphabet.add(24, "Y");
        alphabet.add(25, "Z");
        alphabet.add(26, "a");
        alphabet.add(27, "b");
        alphabet.add(28, "c");
        alphabet.add(29, "d");
        alphabet.add(30, "e");
        alphabet.add(31, "f");
        alphabet.add(32, "g");
        alphabet.add(33, "h");
        alphabet.add(34, "i");
        alphabet.add(35, "j");
        alphabet.add(36, "k");
        alphabet.add(37, "l");
        alphabet.add(38, "m");
        alphabet.add(39, "n");
        alphabet.add(40, "o");
        alphabet.add(41, "p");
        alphabet.add(42, "q");
        alphabet.add(43, "r");
        alphabet.add(44, "s");
        alphabet.add(45, "t");
        alphabet.add(46, "u");
        alphabet.add(47, "v");
        alphabet.add(48, "w");
        alphabet.add(49, "x");
        alphabet.add(50, "y");
        alphabet.add(51, "z");
        alphabet.add(52, "0");
        alphabet.add(53, "1");
        alphabet.add(54, "2");
        alphabet.add(55, "3");
        alphabet.add(56, "4");
        alphabet.add(57, "5");
        alphabet.add(58, "6");
        alphabet.add(59, "7");
        alphabet.add(60, "8");
        alphabet.add(61, "9");
	    alphabet.add(62, "+");
	    alphabet.add(63, "/");
    }

    /**
     * Encodes a byte array into base64.
     *
     * @param in The byte array containing the data to be encoded.
     * @return The encoded data as string.
     */
    public final String encode(byte in[]) {
        // Spawn counters
        int i = 0;
        String encodedString = "";

        // Calculate how many "full" 3-byte blocks we can generate
        int fullBlocks = in.length / 3;
        // Each 3-byte group yields four characters from its 24 bits, read at offsets 0, 6, 12 and
        // 18. An empty array yields an empty string.
        for (i = 0; i < fullBlocks; i++) {
            // Read the bits from the next block
            int currentSextet = ByteUtils.readBits(in, i * 3, 0, 6);
            encodedString += alphabet.get(currentSextet);

            currentSextet = ByteUtils.readBits(in, i * 3, 6, 6);
            encodedString += alphabet.get(currentSextet);

            currentSextet = ByteUtils.readBits(in, i * 3, 12, 6);
            encodedString += alphabet.get(currentSextet);

            currentSextet = ByteUtils.readBits(in, i * 3, 18, 6);
            encodedString += alphabet.get(currentSextet);
        }

        // Check how many bytes are left over after the full blocks
        switch (in.length % 3) {
            // Only one more byte to encode
            case (1): {
                // Place the byte inside of a short to allow shifting
                byte shortBytes[] = new byte[2];
                // Shifting by 4 puts the byte in bits 4 to 11 of the 16-bit short, followed by
                // four zero bits that complete the second sextet.
                ByteUtils.putShort(shortBytes, 0, (short)(in[in.length - 1] << 4));

                // Reading from offset 4 skips the top four bits, which hold sign extension for a
                // negative byte. Example: 0xFF becomes 0xFFF0, giving sextets 63 and 48, so the
                // output ends "/w==".
                int x = ByteUtils.readBits(shortBytes, 0, 4, 6);
                encodedString += alphabet.get(x);

                x = ByteUtils.readBits(shortBytes, 0, 10, 6);
                encodedString += alphabet.get(x);

                // Two padding characters are required
                encodedString += "==";
            } break;
            // The two bytes plus two appended zero bits make 18 bits, read as three sextets.
            case (2): {
                // Extract the two bytes from the input array into an int
                int twoBytes = ByteUtils.readBits(in, in.length - 2, 0, 16) << 2;

                // Place those bits into four bytes so that we can read
                // each 6-bit sequence
                byte fourBytes[] = new byte[4];
                ByteUtils.putInt(fourBytes, 0, twoBytes);

                // The 18 bits sit at the low end of the int, so reading from byte 1 at offsets 6,
                // 12 and 18 covers them. Example: 0x00 0x01 gives 4 after the shift, sextets 0, 0
                // and 4, so "AAE=".
                int x = ByteUtils.readBits(fourBytes, 1, 6, 6);
                encodedString += alphabet.get(x);

                x = ByteUtils.readBits(fourBytes, 1, 12, 6);
                encodedString += alphabet.get(x);

                x = ByteUtils.readBits(fourBytes, 1, 18, 6);
                encodedString += alphabet.get(x);

                // One padding character required
                encodedString += "=";
            } break;
            // A length divisible by three needs no padding.
            default:
                break;
        }

        // Return with the base64 encoded string
        return encodedString;
    }

    /**
     * Decodes a byte array from base64-encoded string.
     * 
     * @param in String containing the data to decode.
     * @return Array of byte containing the decoded data.
     */
    public final byte[] decode(String in) {
        // Remove the '=' padding
        String unpadded = in.replace("=", "");
        // Every '=' in the string counts as padding, so it must appear only at the end. The block
        // loops index the padded string with positions counted on the unpadded one.
        int padding = in.length() - unpadded.length();
        
        // Calculate the amount of 4-byte blocks of encoded data
        int fullBlocks = unpadded.length() / 4;
        
        // Create the array of decoded bytes
        int arrayLen = fullBlocks * 3;
        // Two '=' mean the last group holds one byte, and one '=' means two bytes. Example: "AAE="
        // has no full group and one '=', so arrayLen is 2.
        switch (padding) {
        case 2:
            arrayLen += 1;
            break;
        
        case 1:
            arrayLen += 2;
            break;
            
        default:
            break;
        }
        
        byte decodedData[] = new byte[arrayLen];
        
        // Do the full four-byte blocks first
        for (int i = 0; i < fullBlocks; i++) {
            // Extract the current block
            int block =
                (alphabet.indexOf(in.substring(i * 4, (i * 4) + 1)) << 18) +
                (alphabet.indexOf(in.substring((i * 4) + 1, (i * 4) + 2)) << 12) + 
                (alphabet.indexOf(in.substring((i * 4) + 2, (i * 4) + 3)) << 6) + 
                alphabet.indexOf(in.substring((i * 4) + 3, (i * 4) + 4));
             
            // Place the decoded bytes into the output array
            byte fourBytes[] = new byte[4];
            // The four sextets form a 24-bit value. The copy skips the int's first byte, which
            // that value never reaches.
            ByteUtils.putInt(fourBytes, 0, block);
            System.arraycopy(fourBytes, 1, decodedData, i * 3, 3);
        }          
        
        // Handle padding problems
        switch (padding) {
        case 1: {
            // Three characters carry 18 bits, and dropping the low two padding bits of the third
            // leaves 16. Example: "AAE=" gives 0 + 0 + (4 >> 2) = 1, decoded as bytes 0x00 0x01.
            int twoByteBlock =
                (alphabet.indexOf(in.substring(fullBlocks * 4, (fullBlocks * 4) + 1)) << 10) +
                (alphabet.indexOf(in.substring((fullBlocks * 4) + 1, (fullBlocks * 4) + 2)) << 4) +
                (alphabet.indexOf(in.substring((fullBlocks * 4) + 2, (fullBlocks * 4) + 3)) >> 2);

            byte twoBytes[] = new byte[4];
            ByteUtils.putInt(twoBytes, 0, twoByteBlock);
            // The 16-bit value sits in the last two bytes, so copying starts at index 2.
            System.arraycopy(twoBytes, 2, decodedData, fullBlocks * 3, 2);
        } break;
        
        case 2: {
            // Two characters carry 12 bits. The top eight form the byte, and the low four padding
            // bits are shifted away. Example: "/w==" gives (63 << 2) + (48 >> 4) = 255, stored as
            // -1.
            byte oneByte =
                (byte)((alphabet.indexOf(in.substring(fullBlocks * 4, (fullBlocks * 4) + 1)) << 2) +
                (alphabet.indexOf(in.substring((fullBlocks * 4) + 1, (fullBlocks * 4) + 2)) >> 4));
            decodedData[fullBlocks * 3] = oneByte;
        } break;

        default:
            break;
        }
        
        return decodedData;
    }
}

/*
 * Holds two addresses of one family, both IPv4 or both IPv6, as a descriptor: a type byte, a
 * length byte, then an address-type byte and both raw addresses. One constructor parses two
 * strings and chooses the family from the first string alone. The other reads the same layout from
 * a buffer. write emits that layout, so the getters can rebuild the text either way.
 */
package zenraro.newDriver.descriptors;

import zenraro.newDriver.commands.CommandException;
import com.cytaria.polarcommons.ByteUtils;

import java.util.StringTokenizer;

public final class AddressPairDescriptor extends Descriptor2 {
    private byte addressType;
    private byte[] firstAddress;
    private byte[] secondAddress;

    // --- Konstruktoren

    public AddressPairDescriptor(String address1, String address2) {
        super(Descriptor2.ADDRESS_PAIR_DESC_T);
        int pos = 0;

        // A colon in the first string selects IPv6 for both addresses, so the second string is
        // split on colons too. Length counts only the body: 1 type byte + 2 × 16 = 33, or 1 + 2 ×
        // 4 = 9 for IPv4.
        if (address1.indexOf(":") != -1) {
            // IP6
            length = 33;
            addressType = 2;
            firstAddress = new byte[16];
            // Each hex group fills the next 16-bit slot. StringTokenizer skips empty tokens, so
            // any unfilled slots stay zero. Bad hex throws NumberFormatException out of the
            // constructor.
            StringTokenizer st1 = new StringTokenizer(address1, ":");
            while (st1.hasMoreTokens()) {
                String s = st1.nextToken();
                int i = Integer.parseInt(s, 16);
                ByteUtils.putShort(firstAddress, pos, (short) i);
                pos += 2;
            }

            pos = 0;
            secondAddress = new byte[16];
            StringTokenizer st2 = new StringTokenizer(address2, ":");
            while (st2.hasMoreTokens()) {
                String s = st2.nextToken();
                int i = Integer.parseInt(s, 16);
                ByteUtils.putShort(secondAddress, pos, (short) i);
                pos += 2;
            }
        } else {
            // IP4
            length = 9;
            addressType = 1;
            firstAddress = new byte[4];
            StringTokenizer st1 = new StringTokenizer(address1, ".");
            while (st1.hasMoreTokens()) {
                String s = st1.nextToken();
                int i = Integer.parseInt(s);
                // Masking keeps the low 8 bits, so 300 is stored as 44. A fifth part overruns the
                // 4-byte array and throws ArrayIndexOutOfBoundsException.
                firstAddress[pos++] = (byte) (i & 0xff);
            }

            pos = 0;
            secondAddress = new byte[4];
            StringTokenizer st2 = new StringTokenizer(address2, ".");
            while (st2.hasMoreTokens()) {
                String s = st2.nextToken();
                int i = Integer.parseInt(s);
                secondAddress[pos++] = (byte) (i & 0xff);
            }
        }
    }

    public AddressPairDescriptor(byte[] data, int pos) throws CommandException {
        // Arguments are evaluated left to right, so the first byte becomes the type and the second
        // the length, taken as stored. These reads sit outside the try, so a buffer too short for
        // the header throws its index error unwrapped.
        super(data[pos++], data[pos++]);

        try {
            addressType = data[pos++];
            if (addressType == 1) {
                // IPv4
                firstAddress = new byte[4];
                System.arraycopy(data, pos, firstAddress, 0, firstAddress.length);
                pos += firstAddress.length;
                secondAddress = new byte[4];
                System.arraycopy(data, pos, secondAddress, 0, secondAddress.length);
            } else if (addressType == 2) {
                // IPv6
                firstAddress = new byte[16];
                System.arraycopy(data, pos, firstAddress, 0, firstAddress.length);
                pos += firstAddress.length;
                secondAddress = new byte[16];
                System.arraycopy(data, pos, secondAddress, 0, secondAddress.length);
            } else {
                throw new CommandException(2);
            }
        } catch (CommandException ce) {
            throw ce;
        } catch (Exception e) {
            // Other failures, such as arraycopy running past a truncated buffer, get the same code
            // 2 as an unknown address type.
            throw new CommandException(2);
        }
    }

    // --- Methoden

    public final String getFirstAddress() {
        // For IPv4, masking with 0xff prints byte 0xC0 as 192 rather than -64. For IPv6 the result
        // is eight uppercase hex groups without leading zeros or :: compression, e.g.
        // 2001:DB8:0:0:0:0:0:1.
        String help = "";

        if (addressType == 1) {
            // IP4
            for (int i = 0; i < 4; i++) {
                help = help.concat(Integer.toString(firstAddress[i] & 0xff));
                if (i != 3) {
                    help = help.concat(".");
                }
            }
        } else if (addressType == 2) {
            // IP6
            for (int i = 0; i < 16; i += 2) {
                help = help.concat(Integer.toHexString(ByteUtils.readShort(firstAddress, i) & 0xffff).toUpperCase());
                if (i != 14) {
                    help = help.concat(":");
                }
            }
        }

        return help;
    }

    public final String getSecondAddress() {
        String help = "";

        if (addressType == 1) {
            // IP4
            for (int i = 0; i < 4; i++) {
                help = help.concat(Integer.toString(secondAddress[i] & 0xff));
                if (i != 3) {
                    help = help.concat(".");
                }
            }
        } else if (addressType == 2) {
            // IP6
            for (int i = 0; i < 16; i += 2) {
                help = help.concat(Integer.toHexString(ByteUtils.readShort(secondAddress, i) & 0xffff).toUpperCase());
                if (i != 14) {
                    help = help.concat(":");
                }
            }
        }

        return help;
    }

    @Override
    public final int write(byte[] data, int pos) throws CommandException {
        try {
            // Returns the index just past the last byte, which is pos + 11 for IPv4. A buffer that
            // is too small fails with code 3.
            data[pos] = type;
            pos++;

            data[pos] = length;
            pos++;

            data[pos] = addressType;
            pos++;

            System.arraycopy(firstAddress, 0, data, pos, firstAddress.length);
            pos += firstAddress.length;
            System.arraycopy(secondAddress, 0, data, pos, secondAddress.length);
            pos += secondAddress.length;

            return pos;
        } catch (Exception e) {
            throw new CommandException(3);
        }
    }
}

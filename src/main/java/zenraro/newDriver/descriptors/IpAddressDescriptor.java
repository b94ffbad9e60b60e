/*
 * Holds an IPv4 or IPv6 address with a three-bit priority and a one-bit flag, and moves it between
 * text, object and wire form. The string constructor parses dotted decimal or colon-separated hex
 * into 4 or 16 bytes, and the byte-array constructor decodes a body. getAddress renders the bytes
 * back to text. write emits type, length, a priority/flag byte, the address type byte and the
 * address bytes. Address type 1 carries 4 address bytes and type 2 carries 16.
 */
package zenraro.newDriver.descriptors;

import zenraro.newDriver.commands.CommandException;
import com.cytaria.polarcommons.ByteUtils;

import java.util.StringTokenizer;

public final class IpAddressDescriptor extends Descriptor2 {
    private byte addressType;
    private byte[] address;
    private byte priority;
    private boolean flag;

    // --- Konstruktoren

    public IpAddressDescriptor(String address, byte priority, boolean flag) {
        super(Descriptor2.IP_ADDRESS_DESC_T);
        int pos = 0;

        // Any colon selects IPv6; otherwise the string is read as dotted decimal.
        if (address.indexOf(":") != -1) {
            // IP6
            length = 18;
            addressType = 2;
            this.address = new byte[16];
            int gap = address.indexOf("::");
            StringTokenizer st = new StringTokenizer(gap == -1 ? address : address.substring(0, gap), ":");
            // Groups are stored two bytes each from the start, in the order given. Groups after a
            // double colon are stored at the end; the bytes in between stay zero.
            while (st.hasMoreTokens()) {
                String a = st.nextToken();
                int i = Integer.parseInt(a, 16);
                ByteUtils.putShort(this.address, pos, (short) i);
                pos += 2;
            }
            if (gap != -1) {
                st = new StringTokenizer(address.substring(gap + 2), ":");
                // Example: with two groups before the double colon and one after, they fill bytes
                // 0 to 3 and bytes 14 to 15.
                pos = 16 - 2 * st.countTokens();
                while (st.hasMoreTokens()) {
                    int i = Integer.parseInt(st.nextToken(), 16);
                    ByteUtils.putShort(this.address, pos, (short) i);
                    pos += 2;
                }
            }
        } else {
            // IP4
            length = 6;
            addressType = 1;
            this.address = new byte[4];
            StringTokenizer st = new StringTokenizer(address, ".");
            while (st.hasMoreTokens()) {
                String a = st.nextToken();
                int i = Integer.parseInt(a);
                // Each decimal part keeps only its low eight bits.
                this.address[pos++] = (byte) (i & 0xff);
            }
        }

        this.priority = priority;
        this.flag = flag;
    }

    public IpAddressDescriptor(byte[] data, int pos) throws CommandException {
        // The length is taken from the data as given and is not compared with the address type.
        super(data[pos++], data[pos++]);

        try {
            // priority in the upper three bits, flag in bit 4
            priority = (byte) ((data[pos] & 0xe0) >> 5);
            flag = (data[pos] & 0x10) == 16;
            pos++;

            addressType = data[pos++];
            if (addressType == 1) {
                // IPv4
                address = new byte[4];
                System.arraycopy(data, pos, address, 0, address.length);
            } else if (addressType == 2) {
                // IPv6
                address = new byte[16];
                System.arraycopy(data, pos, address, 0, address.length);
            } else {
                throw new CommandException(2);
            }
        } catch (CommandException ce) {
            // Rethrown as is, so the unknown-type error is not rewrapped by the generic catch
            // below.
            throw ce;
        } catch (Exception e) {
            throw new CommandException(2);
        }
    }

    // --- Methoden

    public final byte getAddressType() {
        return addressType;
    }

    public final String getAddress() {
        String help = "";

        if (addressType == 1) {
            // IP4
            for (int i = 0; i < 4; i++) {
                help = help.concat(Integer.toString(address[i] & 0xff));
                if (i != 3) {
                    help = help.concat(".");
                }
            }
        } else if (addressType == 2) {
            // IP6
            for (int i = 0; i < 16; i += 2) {
                // Each of the eight groups is printed in uppercase hex without zero compression,
                // so a zero group appears as 0.
                help = help.concat(Integer.toHexString(ByteUtils.readShort(address, i) & 0xffff).toUpperCase());
                if (i != 14) {
                    help = help.concat(":");
                }
            }
        }

        return help;
    }

    public final byte getPriority() {
        return priority;
    }

    public final boolean isFlag() {
        return flag;
    }

    @Override
    public final int write(byte[] data, int pos) throws CommandException {
        try {
            data[pos] = type;
            pos++;

            data[pos] = length;
            pos++;

            // Example: priority 5 with the flag set gives 0xA0 | 0x10 = 0xB0; the mask drops any
            // priority bits above the third.
            byte help = (byte) (((priority << 5) & 0xe0));
            if (flag) {
                help |= 0x10;
            }
            data[pos] = help;
            pos++;

            data[pos] = addressType;
            pos++;

            System.arraycopy(address, 0, data, pos, address.length);
            pos += address.length;

            return pos;
        } catch (Exception e) {
            throw new CommandException(3);
        }
    }
}

/*
 * Pairs a nested IP address descriptor with a start port and an end port. The body is that whole
 * descriptor, header included, followed by two 16-bit ports. write emits the layout that the byte
 * constructor reads.
 */
package zenraro.newDriver.descriptors;

import zenraro.newDriver.commands.CommandException;
import com.cytaria.polarcommons.ByteUtils;

public final class AddressRangeDescriptor extends Descriptor2 {
    private IpAddressDescriptor address;
    private int startPort;
    private int endPort;

    // --- Konstruktoren

    public AddressRangeDescriptor(String address, boolean flag, byte priority, int startPort, int endPort) {
        super(Descriptor2.ADDRESS_RANGE_DESC_t);

        this.address = new IpAddressDescriptor(address, priority, flag);
        this.startPort = startPort;
        this.endPort = endPort;
        // Length is 4 port bytes plus the nested descriptor's full size; for IPv4 that is 4 + (2 +
        // 6) = 12.
        length = (byte) (4 + this.address.size());
    }

    public AddressRangeDescriptor(byte[] data, int pos) throws CommandException {
        super(data[pos++], data[pos++]);

        try {
            address = new IpAddressDescriptor(data, pos);
            // Advances by the nested descriptor's size, which comes from that descriptor's own
            // length byte.
            pos += address.size();
            // Masking with 0xffff makes the port unsigned, so a stored 0xFFFF reads as 65535
            // rather than -1.
            startPort = ByteUtils.readShort(data, pos) & 0xffff;
            pos += 2;
            endPort = ByteUtils.readShort(data, pos) & 0xffff;
        } catch (CommandException ce) {
            throw ce;
        } catch (Exception e) {
            throw new CommandException(2);
        }
    }

    // --- Methoden

    public final IpAddressDescriptor getAddressInfo() {
        return address;
    }

    public final int getPort() {
        return startPort;
    }

    public final int getSecondaryPort() {
        return endPort;
    }

    @Override
    public final int write(byte[] data, int pos) throws CommandException {
        try {
            data[pos] = type;
            pos++;

            data[pos] = length;
            pos++;

            pos = address.write(data, pos);

            // The cast keeps only the low 16 bits, so a port above 65535 is not written intact.
            ByteUtils.putShort(data, pos, (short) startPort);
            pos += 2;
            ByteUtils.putShort(data, pos, (short) endPort);
            pos += 2;

            return pos;
        } catch (Exception e) {
            throw new CommandException(3);
        }
    }
}

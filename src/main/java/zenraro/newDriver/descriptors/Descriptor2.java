/*
 * Encodes descriptors as a type byte, then a length byte, then a body of that many bytes, and
 * decodes them from a byte array. The static parse method reads the type byte at the given
 * position and passes the array and position to the matching subclass constructor, which reads its
 * own header and body. Subclasses write themselves back with write, which returns the position
 * after the last byte written. size gives the full encoded size, including the two header bytes.
 */
package zenraro.newDriver.descriptors;

import zenraro.newDriver.commands.CommandException;

public abstract class Descriptor2 {
    public static final byte RANGE_DESC_T                   = 0x12;
    public static final byte ADDRESS_DESC_T                 = 0x11;
    public static final byte ADDRESS_PAIR_DESC_T            = 0x10;
    public static final byte ADDRESS_RANGE_DESC_t           = 0x08;
    public static final byte IP_ADDRESS_DESC_T              = 0x01;
    public static final byte FLOW_SPEC_DESC_T               = 0x21;
    public static final byte GROUP_DESC_T                   = 0x30;
    public static final byte NAME_DESC_T                    = 0x07;

    protected byte type;
    /**
     * Signed byte. Lengths above 127 read as negative, so size() masks it with 0xFF.
     */
    protected byte length;

    // --- Konstruktoren

    public Descriptor2(byte type) {
        // Length starts at zero; subclasses set it once their body is known.
        this.type = type;
    }

    public Descriptor2(byte type, byte length) {
        this.type = type;
        this.length = length;
    }

    // --- Methoden
    
    public final byte getType() {
        return type;
    }

    public final byte getLength() {
        return length;
    }

    public final int size() {
        // Example: a stored length of (byte) 200 reads as -56; masking gives 200, so size returns
        // 202.
        return 2 + (length & 0xFF);
    }

    public abstract int write(byte[] data, int pos) throws CommandException;

    public static Descriptor2 parse(byte[] data, int pos) throws CommandException {
        Descriptor2 desc = null;
        switch (data[pos]) {
            case Descriptor2.RANGE_DESC_T:
                desc = new RangeDescriptor(data, pos);
                break;

            case Descriptor2.ADDRESS_DESC_T:
                desc = new AddressDescriptor(data, pos);
                break;

            case Descriptor2.ADDRESS_PAIR_DESC_T:
                desc = new AddressPairDescriptor(data, pos);
                break;

            case Descriptor2.ADDRESS_RANGE_DESC_t:
                desc = new AddressRangeDescriptor(data, pos);
                break;

            case Descriptor2.IP_ADDRESS_DESC_T:
                desc = new IpAddressDescriptor(data, pos);
                break;

            case Descriptor2.FLOW_SPEC_DESC_T:
                desc = new FlowSpecDescriptor(data, pos);
                break;

            case Descriptor2.GROUP_DESC_T:
                desc = new GroupDescriptor(data, pos);
                break;

            case Descriptor2.NAME_DESC_T:
                desc = new NameDescriptor(data, pos);
                break;
        }

        // A type byte that matches no case leaves desc null, so parse returns null instead of
        // throwing.
        return desc;
    }
}

/*
 * Holds a descriptor whose body is a single byte, read from and written to offset 2, right after
 * the header.
 */
package zenraro.tables.descriptor;

public final class SingleByteDescriptor extends GenericDescriptor {

    private byte value;

    public SingleByteDescriptor() {
        super((byte) 0x06);
        // A default instance starts with value zero and a one-byte body.
        length = 1;
    }

    public SingleByteDescriptor(byte[] stream, int startIndex) {
        super(stream, startIndex);
        // The stream must hold at least startIndex plus three bytes.
        value = stream[startIndex + 2];
    }

    public final byte getValue() {
        return value;
    }

    public final void setValue(byte value) {
        this.value = value;
    }

    @Override
    public final byte[] serialize() {
        byte[] array = super.serialize();
        array[2] = value;
        return array;
    }

    private SingleByteDescriptor copy() {
        SingleByteDescriptor dc = new SingleByteDescriptor();
        dc.setValue(this.getValue());
        // The source's length is copied over rather than kept at one.
        dc.setLength(length);
        dc.setPayload(this.getPayload().clone());
        dc.setExtra(this.getExtra());
        return dc;
    }

    @Override
    public final GenericDescriptor clone() {
        return copy();
    }
}

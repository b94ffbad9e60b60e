/*
 * Reads and writes one address entry: a 2-byte family and a kind byte. Only when kind is 1 do an
 * index byte, an address-type byte, the 4 or 16 address bytes and a 2-byte port follow. size, the
 * parsing constructor and write all follow this layout, so a change to one needs the others. Read
 * failures become CommandException(2) and write failures CommandException(3).
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class IpAddressInfo
{
    private short family;
    private byte kind;
    private short index;
    private byte[] address;
    private int port;
    
    public IpAddressInfo() {
        this.kind = 1;
        this.address = null;
        this.port = 0;
        // defaults to 127.0.0.1
        final byte[] address = new byte[4];
        address[0] = Byte.MAX_VALUE;
        address[3] = 1;
        this.address = address;
    }
    
    /**
     * When kind is not 1, index, address and port keep their defaults and nothing further is read.
     */
    public IpAddressInfo(final byte[] array, int offset) throws CommandException {
        this.kind = 1;
        this.address = null;
        this.port = 0;
        try {
            this.family = ByteUtils.readShort(array, offset);
            offset += 2;
            this.kind = array[offset];
            ++offset;
            if (this.kind == 1) {
                // The index byte is sign-extended, so 0xFF reads back as -1.
                this.index = (short)array[offset];
                ++offset;
                final byte addressType = array[offset];
                ++offset;
                // Type 1 is taken as 4 address bytes; any other type is taken as 16.
                if (addressType == 1) {
                    this.address = new byte[4];
                    System.arraycopy(array, offset, this.address, 0, 4);
                    offset += 4;
                }
                else {
                    this.address = new byte[16];
                    System.arraycopy(array, offset, this.address, 0, 16);
                    offset += 16;
                }
                // The mask makes the port unsigned; for example, bytes 0xFF 0xFF give 65535.
                this.port = (ByteUtils.readShort(array, offset) & 0xFFFF);
            }
        }
        catch (Exception ex) {
            throw new CommandException(2);
        }
    }
    
    public final int size() {
        // For kind 1 this is 3 + 1 index + 1 type + the address + 2 port, so 11 bytes for IPv4 and
        // 23 for IPv6; any other kind gives 3.
        return (this.kind == 1) ? (3 + (2 + this.address.length + 2)) : 3;
    }
    
    public final void setFamily(final short family) {
        this.family = family;
    }
    
    public final short getIndex() {
        return this.index;
    }
    
    public final void setIndex(final short index) {
        this.index = index;
    }
    
    public final int getPort() {
        return this.port;
    }
    
    public final void setPort(final int port) {
        // Keeps the low 16 bits, so 70000 becomes 4464.
        this.port = (port & 0xFFFF);
    }
    
    public final int write(final byte[] array, int offset) throws CommandException {
        try {
            ByteUtils.putShort(array, offset, this.family);
            offset += 2;
            array[offset] = this.kind;
            ++offset;
            if (this.kind == 1) {
                array[offset] = (byte)this.index;
                ++offset;
                if (this.address.length == 4) {
                    array[offset] = 1;
                }
                else if (this.address.length == 16) {
                    array[offset] = 2;
                }
                ++offset;
                System.arraycopy(this.address, 0, array, offset, this.address.length);
                offset += this.address.length;
                ByteUtils.putShort(array, offset, (short)this.port);
                offset += 2;
            }
            return offset;
        }
        catch (Exception ex) {
            throw new CommandException(3);
        }
    }
}

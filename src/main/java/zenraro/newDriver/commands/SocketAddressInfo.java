/*
 * Reads and writes a socket description. It starts with a length-prefixed name and a family byte;
 * families 0 and 1 then add an address-type byte, 4 or 16 address bytes, a port and a flag byte. A
 * timeout int, a level byte and an optional scope byte follow. The name is decoded and encoded
 * through TextDescriptor3, and the charset it detects is kept in domain and used again when
 * encoding. write and size both leave out the scope byte when scope is -1, while the parsing
 * constructor always reads it. Read failures become CommandException(2) and write failures
 * CommandException(3).
 */
package zenraro.newDriver.commands;

import zenraro.tables.descriptor.TextDescriptor3;
import com.cytaria.polarcommons.ByteUtils;
import java.net.InetAddress;

public final class SocketAddressInfo
{
    private String name;
    /**
     * Charset name passed to TextDescriptor3 for the name; the default constructor uses
     * ISO-8859-1.
     */
    private String domain;
    private byte family;
    /**
     * Its length decides the type byte that write emits: 4 gives 1, and 16 gives 2.
     */
    private byte[] address;
    private int port;
    private byte flag;
    private int timeout;
    private byte level;
    /**
     * -1 means absent: such a scope is neither written nor counted by size.
     */
    private byte scope;
    
    public SocketAddressInfo() {
        this.address = null;
        this.port = 0;
        this.flag = 0;
        this.timeout = 0;
        this.level = 0;
        // Starting at -1 keeps the scope byte out of write and size until setScope is called.
        this.scope = -1;
        this.name = "";
        this.domain = "ISO-8859-1";
    }
    
    public SocketAddressInfo(final byte[] array, int offset) throws CommandException {
        this.address = null;
        this.port = 0;
        this.flag = 0;
        this.timeout = 0;
        this.level = 0;
        this.scope = -1;
        try {
            // The length prefix is read as an unsigned byte, 0 to 255.
            final short length = (short)(array[offset] & 0xFF);
            ++offset;
            final byte[] nameBytes = new byte[length];
            System.arraycopy(array, offset, nameBytes, 0, length);
            this.name = TextDescriptor3.decodeText(nameBytes, length);
            this.domain = TextDescriptor3.detectCharset(nameBytes, length);
            offset += length;
            this.family = array[offset];
            ++offset;
            if (this.family == 0 || this.family == 1) {
                // 1 = IPv4, 2 = IPv6
                final int addressType = array[offset];
                ++offset;
                // Only types 1 and 2 set an address; any other type leaves it null, so the copy
                // below fails and ends in CommandException(2).
                if (addressType == 1) {
                    this.address = new byte[4];
                }
                else if (addressType == 2) {
                    this.address = new byte[16];
                }
                System.arraycopy(array, offset, this.address, 0, this.address.length);
                offset += this.address.length;
                this.port = (ByteUtils.readShort(array, offset) & 0xFFFF);
                offset += 2;
                this.flag = array[offset];
                ++offset;
            }
            // Timeout, level and scope are read for every family, including those without an
            // address block.
            this.timeout = ByteUtils.readInt(array, offset);
            offset += 4;
            this.level = array[offset];
            ++offset;
            // A scope byte of 0xFF reads as -1, which write and size then treat as absent.
            this.scope = array[offset];
        }
        catch (Exception ex) {
            throw new CommandException(2);
        }
    }
    
    public final int size() {
        // For example, a 3-byte encoded name gives 1 + 3 + 1 + 4 + 1 = 10. An IPv4 address for
        // family 0 or 1 adds 1 + 4 + 2 + 1 = 8, and a set scope adds 1 more, 19 in all.
        int size = 1 + TextDescriptor3.getEncodedLength(this.name, this.domain) + 1 + 4 + 1;
        if (this.family == 0 || this.family == 1) {
            size += 1 + this.address.length + 2 + 1;
        }
        if (this.scope != -1) {
            ++size;
        }
        return size;
    }
    
    public final String getName() {
        return this.name;
    }
    
    public final void setNames(final String name, final String domain) {
        this.name = name;
        this.domain = domain;
    }
    
    public final String getDomain() {
        return this.domain;
    }
    
    public final byte getFamily() {
        return this.family;
    }
    
    public final void setFamily(final byte family) {
        this.family = family;
    }
    
    /**
     * Returns null when the address cannot be turned into an InetAddress, for example when it was
     * never set.
     */
    public final InetAddress getInetAddress() {
        InetAddress inetAddress = null;
        try {
            inetAddress = InetAddress.getByAddress(this.address);
        }
        catch (Exception ex) {}
        return inetAddress;
    }
    
    public final void setInetAddress(final InetAddress inetAddress) {
        // getAddress yields 4 bytes for IPv4 and 16 for IPv6, which write maps to types 1 and 2.
        this.address = inetAddress.getAddress();
    }
    
    public final int getPort() {
        return this.port;
    }
    
    public final void setPort(final int port) {
        // Keeps the low 16 bits, so 65537 becomes 1.
        this.port = (port & 0xFFFF);
    }
    
    public final void setFlag(final byte flag) {
        this.flag = flag;
    }

    /**
     * The state of the socket as read back: the scope, which the reads map from the device's 0, 1
     * and 2 to 1, 2 and 3.
     */
    public final byte getState() {
        return this.scope;
    }
    
    public final int getTimeout() {
        return this.timeout;
    }
    
    public final void setTimeout(final int timeout) {
        this.timeout = timeout;
    }
    
    public final byte getLevel() {
        return this.level;
    }
    
    public final void setLevel(final byte level) {
        this.level = level;
    }
    
    public final byte getScope() {
        return this.scope;
    }
    
    public final void setScope(final byte scope) {
        this.scope = scope;
    }
    
    public final int write(final byte[] array, int offset) throws CommandException {
        try {
            // The length comes from the same name and charset as the encoded bytes, so the
            // one-byte prefix and the copied bytes agree.
            final int length = TextDescriptor3.getEncodedLength(this.name, this.domain);
            array[offset] = (byte)length;
            ++offset;
            System.arraycopy(TextDescriptor3.encodeText(this.name, this.domain), 0, array, offset, length);
            offset += length;
            array[offset] = this.family;
            ++offset;
            if (this.family == 0 || this.family == 1) {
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
                array[offset] = this.flag;
                ++offset;
            }
            ByteUtils.putInt(array, offset, this.timeout);
            offset += 4;
            array[offset] = this.level;
            ++offset;
            if (this.scope != -1) {
                array[offset] = this.scope;
                ++offset;
            }
            return offset;
        }
        catch (Exception ex) {
            throw new CommandException(3);
        }
    }

    /**
     * The second name passed to setNames is the encoding of the first.
     */
    public final String getEncoding() {
        return getDomain();
    }
}

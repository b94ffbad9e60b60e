/*
 * Builds a command carrying a session id, in one of two layouts chosen by the constructor. Mode
 * 100 sends only the 4-byte session id; mode 101 adds a flags byte and, when flag bit 2 or 4 is
 * set, an address descriptor and a 2-byte port. Each constructor sets replyLength to the byte
 * count its layout adds.
 */
package zenraro.newDriver.commands;

import zenraro.newDriver.descriptors.AddressDescriptor;
import com.cytaria.polarcommons.ByteUtils;
import java.net.InetAddress;

public final class ConnectionCommand extends Command {

    private byte mode;
    private int sessionId;
    private byte flags;
    private AddressDescriptor address;
    private int port;

    public ConnectionCommand(int sessionId) {
        super(51380227);
        this.mode = 100;
        this.sessionId = sessionId;
        this.replyLength = 4; // sessionId size
    }

    /**
     * The address stays null here, so write only succeeds when the flags have bits 2 and 4 clear;
     * otherwise it ends in CommandException(3).
     */
    public ConnectionCommand(int sessionId, byte flags) {
        super(51380227);
        this.mode = 101;
        this.sessionId = sessionId;
        this.flags = flags;
        this.address = null;
        this.port = 0;
        this.replyLength = 5; // sessionId size + flags size
    }

    public ConnectionCommand(int sessionId, byte flags, InetAddress address, int port) {
        super(51380227);
        this.mode = 101;
        this.sessionId = sessionId;
        this.flags = flags;
        this.address = new AddressDescriptor(address);
        this.port = port;
        // The address and port are counted here only when the flags make write emit them.
        this.replyLength = 5; // sessionId size + flags size
        if ((flags & 4) == 4 || (flags & 2) == 2) {
            this.replyLength += this.address.size() // address size
                    + 2; // port size
        }
    }

    @Override
    public final int write(byte[] bytes, int writePos) throws CommandException {
        try {
            writePos = super.write(bytes, writePos);
            ByteUtils.putInt(bytes, writePos, sessionId);
            writePos += 4;

            if (mode == 101) {
                bytes[writePos] = flags;
                writePos++;

                if ((flags & 4) == 4 || (flags & 2) == 2) {

                    writePos = address.write(bytes, writePos);
                    // The cast keeps the low 16 bits, so port 65535 is sent as the same two bytes
                    // as (short) -1.
                    ByteUtils.putShort(bytes, writePos, (short) port);
                    writePos += 2;
                }
            }

            return writePos;
        }
        catch (Exception e) {
            throw new CommandException(3);
        }
    }
}

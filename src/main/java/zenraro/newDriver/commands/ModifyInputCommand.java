package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class ModifyInputCommand extends Command {
    private PeerAddress payload;
    private byte inputId;


    public ModifyInputCommand(PeerAddress payload, byte inputId) {
        super(150994994, 0);
        this.payload = payload;
        this.inputId = inputId;
        // One byte for the input id plus the payload's encoded size.
        this.replyLength = payload.getEncodedSize() + 1;
    }

    @Override
    public final int write(byte[] buffer, int offset) throws CommandException {
        try {
            // The header ints are written directly here, not through super.write. The input id
            // byte and the payload list follow them.
            ByteUtils.putInt(buffer, offset, this.commandCode);
            offset += 4;
            ByteUtils.putInt(buffer, offset, this.option);
            offset += 4;
            ByteUtils.putInt(buffer, offset, this.dataLength);
            offset += 4;
            ByteUtils.putInt(buffer, offset, this.replyLength);
            offset += 4;
            buffer[offset] = this.inputId;
            ++offset;
            this.payload.writeList(buffer, offset);
            offset += this.payload.getEncodedSize();
            return offset;
        } catch (Exception e) {
            throw new CommandException(3);
        }
    }
}

/*
 * Frames an optional command behind a 16-byte prefix of four ints (kind, requestId, payloadSize
 * and extendedPayloadSize), then lets the command write itself after it. getLength adds 16 to the
 * payloadSize the caller supplies, while getExtendedLength adds 16 to the command's headerSize, or
 * to 0 when there is no command.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class SizedMessage extends Message {
    private BaseCommand command;
    private int requestId;
    private int kind;
    private int payloadSize;
    private int extendedPayloadSize;

    private SizedMessage(int kind, int requestId, int payloadSize, BaseCommand command) {
        this.kind = kind;
        this.requestId = requestId;
        this.payloadSize = payloadSize;
        // The extended size comes from the command itself, not from the caller.
        this.extendedPayloadSize = command.headerSize();
        this.command = command;
    }

    public SizedMessage(int requestId, int payloadSize, BaseCommand command) {
        this(1, requestId, payloadSize, command);
    }

    public SizedMessage(int requestId, int payloadSize) {
        // With no command, serialize writes only the 16-byte prefix.
        this.kind = 1;
        this.requestId = requestId;
        this.payloadSize = payloadSize;
        this.extendedPayloadSize = 0;
        this.command = null;
    }

    public final int getRequestId() {
        return this.requestId;
    }

    public final int getPayloadSize() {
        return this.payloadSize;
    }

    @Override
    public final int getLength() {
        // For example, a payloadSize of 20 gives 36.
        return 16 + this.payloadSize;
    }

    @Override
    public final int getExtendedLength() {
        return 16 + this.extendedPayloadSize;
    }

    @Override
    public final int serialize(byte[] buffer, int offset) throws CommandException {
        try {
            ByteUtils.putInt(buffer, offset, this.kind);
            offset += 4;
            ByteUtils.putInt(buffer, offset, this.requestId);
            offset += 4;
            ByteUtils.putInt(buffer, offset, this.payloadSize);
            offset += 4;
            ByteUtils.putInt(buffer, offset, this.extendedPayloadSize);
            offset += 4;
            if (this.command != null) {
                offset = this.command.write(buffer, offset);
            }

            return offset;
        } catch (CommandException e) {
            throw e;
        } catch (Exception e) {
            throw new CommandException(3);
        }
    }
}

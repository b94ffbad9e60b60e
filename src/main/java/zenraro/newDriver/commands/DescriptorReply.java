/*
 * Wraps a DescriptorBlock2 parsed from the payload 16 bytes past the reply's start. The descriptor
 * stays null when status is nonzero.
 */
package zenraro.newDriver.commands;

public final class DescriptorReply extends CommandReply {
    private DescriptorBlock2 descriptor;

    public DescriptorReply(byte[] data, int offset) throws CommandException {
        super(data, offset);
        descriptor = null;
        try {
            int dataOffset = offset + 16;
            if (status != 0) {
                return;
            }

            descriptor = new DescriptorBlock2(data, dataOffset);
        } catch (CommandException exception) {
            throw exception;
        } catch (Exception exception2) {
            throw new CommandException(2);
        }
    }

    public final DescriptorBlock2 getDescriptor() {
        return descriptor;
    }
}

/*
 * Builds a command made of an opcode byte followed by a DataBlock body. The body is written
 * compactly in mode 1, or with descriptors in any other mode. The constructor and write branch on
 * the same mode field, so the size counted in replyLength and the bytes written use the same form.
 */
package zenraro.newDriver.commands;

public final class SubCommand extends Command {

    private byte opcode;
    private DataBlock body;
    private int mode = 0;

    public SubCommand(byte opcode, DataBlock body, int mode) {
        super(150995040, 1);
        this.opcode = opcode;
        this.body = body;
        this.mode = mode;
        switch (mode) {
            case 1: {
                this.replyLength = 1 + body.getCompactSize(); // opcode size + body size
                // Mode 1 also sets the inherited option field to 1.
                this.option = 1;
                break;
            }
            default: {
                this.replyLength = 1 + body.getSizeWithDescriptors(); // opcode size + body size
                break;
            }
        }
    }

    @Override
    public final int write(byte[] bytes, int writePos) throws CommandException {
        try {
            writePos = super.write(bytes, writePos);

            bytes[writePos] = this.opcode;
            writePos++;

            // Must branch the same way as the constructor; mode 0 and, for example, 2 both take
            // the descriptor form.
            switch (this.mode) {
                case 1: {
                    writePos = body.writeCompact(bytes, writePos);
                    break;
                }
                default: {
                    writePos = body.writeWithDescriptors(bytes, writePos);
                }
            }
            return writePos;
        }
        catch (Exception e) {
            throw new CommandException(3);
        }
    }
}

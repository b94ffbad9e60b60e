/*
 * Decodes a result frame of four 4-byte ints, status, length, errorCode and sequence, then hands
 * the rest to Reply.create with that length. Status must be 1, and a nonzero errorCode leaves data
 * null.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class ResultResponse extends ResponseBody {

    private int status;
    private int length;
    private int errorCode;
    private int sequence;
    private Reply data;

    public ResultResponse(byte[] bytes, int readPos) throws CommandException {

        try {
            this.status = ByteUtils.readInt(bytes, readPos);
            readPos += 4;

            if (this.status != 1) {
                throw new CommandException(2);
            }

            this.length = ByteUtils.readInt(bytes, readPos);
            readPos += 4;

            this.errorCode = ByteUtils.readInt(bytes, readPos);
            readPos += 4;

            this.sequence = ByteUtils.readInt(bytes, readPos);
            readPos += 4;

            if (this.errorCode != 0) {
                return;
            }
            // The payload starts 16 bytes after the original readPos, right after the four ints.
            this.data = Reply.create(this.length, bytes, readPos);
        }
        catch (CommandException e) {
            throw e;
        }
        catch (Exception e) {
            throw new CommandException(2);
        }
    }

    public final int getLength() {
        return this.length;
    }

    public final int getSequence() {
        return this.sequence;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final Reply getData() {
        return data;
    }
}

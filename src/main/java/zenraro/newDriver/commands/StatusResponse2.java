/*
 * Accepts a response only when its first 4-byte int equals 1; any other value or a read error
 * gives CommandException(2).
 */
package zenraro.newDriver.commands;

import com.cytaria.commons.ByteUtils;

public final class StatusResponse2 extends ResponseBody {

    private int result;

    public StatusResponse2(byte[] bytes, int readPos) throws CommandException {
        try {
            result = ByteUtils.readInt(bytes, readPos);
            if (result != 1) {
                throw new Exception();
            }
        }
        catch (Exception e) {
            throw new CommandException(2);
        }
    }
}

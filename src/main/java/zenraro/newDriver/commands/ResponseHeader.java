/*
 * Reads a 12-byte response header of three ints: request id, status and length. Only for status 0
 * does it pass the rest of the array to ResponseBody.parse, keyed by the request id; otherwise
 * body stays null.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class ResponseHeader
{
    private int requestId;
    private int status;
    private int length;
    private ResponseBody body = null;
    
    public ResponseHeader(final byte[] array, int offset) throws CommandException {
        try {
            this.requestId = ByteUtils.readInt(array, offset);
            offset += 4;
            this.status = ByteUtils.readInt(array, offset);
            offset += 4;
            this.length = ByteUtils.readInt(array, offset);
            offset += 4;
            if (this.status != 0) {
                return;
            }
            this.body = ResponseBody.parse(this.requestId, array, offset);
        }
        catch (final CommandException ex) {
            // A CommandException from the body parser passes through with its own code; any other
            // failure becomes code 2.
            throw ex;
        }
        catch (Exception ex2) {
            throw new CommandException(2);
        }
    }
    
    public final ResponseBody getBody() {
        return this.body;
    }
    
    public final int getRequestId() {
        return this.requestId;
    }
    
    public final int getLength() {
        return this.length;
    }
    
    public final int getStatus() {
        return this.status;
    }
}

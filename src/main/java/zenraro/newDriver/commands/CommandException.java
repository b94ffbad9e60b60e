/*
 * Wraps an integer code and turns it into a fixed message when getMessage is called. In the
 * classes here, code 2 marks a reply whose payload could not be parsed and code 3 marks a request
 * that could not be written into its buffer.
 */
package zenraro.newDriver.commands;

import zenraro.NetException;

public final class CommandException extends NetException {
    private int errorCode = 0;

    public CommandException(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public final String getMessage() {
        String message = null;
        switch (this.errorCode) {
            case 0:
                message = "OK !!";
                break;
            case 1:
                message = "ERROR: Command execution error in remote device.";
                break;
            case 2:
                message = "Error in the structure of the reply.";
                break;
            case 3:
                message = "Error in the request params.";
                break;
            case 4:
                message = "Error in the length of the reply.";
                break;
            case 5:
                message = "Communication not initialized !!";
                break;
            case 6:
                message = "Command not supported";
                break;
            // Any code outside 0 to 6, negative codes included, falls back to the generic
            // communication message.
            default:
                message = "Error in the communication !! Try it later.";
        }

        return message;
    }
}

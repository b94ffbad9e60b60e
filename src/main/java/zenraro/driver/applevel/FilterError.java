/*
 * Exception for filter operations whose integer code is a bit set: describeErrors names each flag
 * that is set and puts that list in front of the message from ProtocolException, and getMessage
 * returns the result.
 */
package zenraro.driver.applevel;

import zenraro.ProtocolException;
import zenraro.driver.UnitException;
import zenraro.driver.ErrorCodeException;

public final class FilterError extends ProtocolException
{

    /**
     * Bit masks tested against getCode(); several can be set at once, e.g. code 6 means Set Pid
     * and Remove Pid.
     */
    public static int SET_FILTER_FLAG = 1;
    public static int SET_PID_FLAG = 2;
    public static int REMOVE_PID_FLAG = 4;
    public static int READ_DATA_FLAG = 8;

    @Override
    public String getMessage()
    {
        return describeErrors();
    }

    public final String describeErrors()
    {
        String errors = "";
        if((getCode() & SET_FILTER_FLAG) != 0)
            errors = (new StringBuilder(String.valueOf(errors))).append("Set Filter ").toString();
        if((getCode() & SET_PID_FLAG) != 0)
            errors = (new StringBuilder(String.valueOf(errors))).append("Set Pid ").toString();
        if((getCode() & REMOVE_PID_FLAG) != 0)
            errors = (new StringBuilder(String.valueOf(errors))).append("Remove Pid ").toString();
        if((getCode() & READ_DATA_FLAG) != 0)
            errors = (new StringBuilder(String.valueOf(errors))).append("Read data ").toString();
        String message;
        // Uses super.getMessage(), not getMessage(), so there is no recursion. Code 5 gives
        // "Filter errors: Set Filter Remove Pid - " plus the base message, while a code with none
        // of the four bits gives the base message alone.
        if(!errors.equals(""))
            message = (new StringBuilder("Filter errors: ")).append(errors).append("- ").append(super.getMessage()).toString();
        else
            message = super.getMessage();
        return message;
    }

    public FilterError(int code, ErrorCodeException e)
    {
        super(code, e);
    }

    public FilterError(int code, UnitException e)
    {
        super(code, e);
    }
}

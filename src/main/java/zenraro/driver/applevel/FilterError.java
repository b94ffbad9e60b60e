/*
 * Exception whose code from getCode() is a bit mask of failed filter operations; its message lists
 * each flagged operation ahead of the message built by ProtocolException.
 */
package zenraro.driver.applevel;

import zenraro.ProtocolException;
import zenraro.driver.UnitException;
import zenraro.driver.ErrorCodeException;

public final class FilterError extends ProtocolException
{

    public static int SET_FILTER_FLAG = 1;
    public static int SET_PID_FLAG = 2;
    public static int REMOVE_PID_FLAG = 4;
    public static int READ_DATA_FLAG = 8;

    @Override
    public String getMessage()
    {
        return describeErrors();
    }

    /**
     * Tests the four bits in a fixed order and appends one label per set bit. For example, code 9
     * (1|8) yields "Filter errors: Set Filter Read data - " followed by the base message. When
     * none of these bits is set (code 0 or 16), only the base message is returned.
     */
    public final String describeErrors()
    {
        String s = "";
        if((getCode() & SET_FILTER_FLAG) != 0)
            s = (new StringBuilder(String.valueOf(s))).append("Set Filter ").toString();
        if((getCode() & SET_PID_FLAG) != 0)
            s = (new StringBuilder(String.valueOf(s))).append("Set Pid ").toString();
        if((getCode() & REMOVE_PID_FLAG) != 0)
            s = (new StringBuilder(String.valueOf(s))).append("Remove Pid ").toString();
        if((getCode() & READ_DATA_FLAG) != 0)
            s = (new StringBuilder(String.valueOf(s))).append("Read data ").toString();
        String s1;
        if(!s.equals(""))
            s1 = (new StringBuilder("Filter errors: ")).append(s).append("- ").append(super.getMessage()).toString();
        else
            s1 = super.getMessage();
        return s1;
    }

    public FilterError(int i, ErrorCodeException errorcodeexception)
    {
        super(i, errorcodeexception);
    }

    public FilterError(int i, UnitException unitexception)
    {
        super(i, unitexception);
    }
}

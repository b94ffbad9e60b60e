/*
 * Turns an ioctl result code into an exception whose message is a readable description. The
 * no-argument constructor uses code 0, whose text is "Ok".
 */
package zenraro.driver;

import zenraro.NetException;

public final class IoctlException extends NetException
{
  public IoctlException()
  {
    this(0);
  }

  public IoctlException(int code) {
    super(describeError(code));
  }

  /**
   * Codes with no case fall through to one fixed fallback text. Two distinct codes share the same
   * timeout message.
   */
  private static String describeError(int code)
  {
    switch (code)
    {
    case 0: return "Ok";
    case 16777216: return "Function not implemented";
    case 16777217: return "No memory";
    case 16777218: return "Invalid arguments";
    case 16777220: return "Already initiated";
    case 16777221: return "Not initiated";
    case 16777222: return "Already opened";
    case 16777223: return "Open Failed";
    case 16777224: return "Not Opened";
    case 16777225: return "Close Failed";
    case 16777226: return "Read Failed";
    case 16777227: return "Read Timeout";
    case 16777228: return "Read No Data";
    case 16777229: return "IOCTL Failed";
    case 67108874: return "Read Timeout";
    }return "Unknwon Command";
  }
}

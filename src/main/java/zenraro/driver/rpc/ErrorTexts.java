/*
 * Maps the numeric error codes of the socket RPC client to short English texts. Codes 0 to 14 each
 * have their own text, and any other value yields "Unexpected Command", including the -1 used by
 * the exceptions' no-argument constructors.
 */
package zenraro.driver.rpc;

final class ErrorTexts
{
  public static String errorText(int error) {
    switch (error) {
    case 0:
      return "Ok";
    case 1:
      return "Unknown Command";
    case 2:
      return "Wrong Reply";
    case 3:
      return "Wrong Query";
    case 4:
      return "ERROR in response. Try it later.";
    case 5:
      return "Wrong Function Id";
    case 6:
      return "Wrong Params";
    case 7:
      return "Wrong command length";
    case 8:
      return "No Memory";
    case 9:
      return "Invalid Socket";
    case 10:
      return "Timeout";
    case 11:
      return "Open";
    case 12:
      return "Close";
    case 13:
      return "Write";
    case 14:
      return "Read";
    }
    return "Unexpected Command";
  }
}

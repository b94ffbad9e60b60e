/*
 * Exception whose message is looked up from a numeric unit error code, with -1 read as
 * "Unexpected" and any unlisted code read as "Unknown Command".
 */
package zenraro.driver;

import zenraro.NetException;

public final class UnitException extends NetException
{

  public UnitException(int paramInt) {
    super(describeError(paramInt));
  }

  /**
   * Starts from the default message and replaces it only when the code matches a case; each case
   * ends in break, so exactly one message applies.
   */
  private static String describeError(int paramInt) {
    String str = new String("Unknown Command");
    switch (paramInt) {
    case -1:
      str = new String("Unexpected");
      break;
    case 10485760:
      str = new String("Unit Not Init");
      break;
    case 10485761:
      str = new String("Unit Disable");
      break;
    case 10485762:
      str = new String("No More Rfd");
      break;
    case 10485763:
      str = new String("No Ethernet Buffer");
      break;
    case 10485764:
      str = new String("Rfd Not Read");
      break;
    case 10485765:
      str = new String("Invalid Filter");
      break;
    case 10485766:
      str = new String("Unknown Service");
      break;
    case 10485767:
      str = new String("Service Not Supported");
      break;
    case 10485768:
      str = new String("Scrambled Not Supported");
      break;
    case 10485769:
      str = new String("Fragmentation Not Supported");
      break;
    case 10485770:
      str = new String("Fragmentation Needed");
      break;
    case 10485771:
      str = new String("Invalid Data");
      break;
    case 10485772:
      str = new String("Invalid Rfd");
      break;
    case 67108880:
      str = new String("Maximum Number of Pids Reached.");
      break;
    case 67108882:
      str = new String("There aren't any available resources.");
      break;
    }
    return str;
  }
}

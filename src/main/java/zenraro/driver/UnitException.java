/*
 * Maps a unit error code to an exception with a readable message. The class keeps no field for the
 * code itself.
 */
package zenraro.driver;

import zenraro.NetException;

public final class UnitException extends NetException
{

  public UnitException(int code) {
    super(describeError(code));
  }

  /**
   * Starts from the "Unknown Command" text and replaces it only when the code matches a case, so
   * an unlisted code keeps that default, and -1 gives "Unexpected". Each case ends in break, so
   * exactly one message is chosen.
   */
  private static String describeError(int code) {
    String message = new String("Unknown Command");
    switch (code) {
    case -1:
      message = new String("Unexpected");
      break;
    case 10485760:
      message = new String("Unit Not Init");
      break;
    case 10485761:
      message = new String("Unit Disable");
      break;
    case 10485762:
      message = new String("No More Rfd");
      break;
    case 10485763:
      message = new String("No Ethernet Buffer");
      break;
    case 10485764:
      message = new String("Rfd Not Read");
      break;
    case 10485765:
      message = new String("Invalid Filter");
      break;
    case 10485766:
      message = new String("Unknown Service");
      break;
    case 10485767:
      message = new String("Service Not Supported");
      break;
    case 10485768:
      message = new String("Scrambled Not Supported");
      break;
    case 10485769:
      message = new String("Fragmentation Not Supported");
      break;
    case 10485770:
      message = new String("Fragmentation Needed");
      break;
    case 10485771:
      message = new String("Invalid Data");
      break;
    case 10485772:
      message = new String("Invalid Rfd");
      break;
    case 67108880:
      message = new String("Maximum Number of Pids Reached.");
      break;
    case 67108882:
      message = new String("There aren't any available resources.");
      break;
    }
    return message;
  }
}

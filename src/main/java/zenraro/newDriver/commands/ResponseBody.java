/*
 * Chooses a reply parser by option: 0, 2 and 4 build StatusResponse2, DataBlockResponse and
 * ResultResponse, 1 and 5 return null, and any other option throws CommandException(2), so callers
 * must handle null.
 */
package zenraro.newDriver.commands;

public class ResponseBody
{
  public static ResponseBody parse(int option, byte[] data, int offset) throws CommandException
  {
    ResponseBody reply = null;

    switch (option) {
      case 0:
        reply = new StatusResponse2(data, offset);
        break;

      // these options carry no reply object
      case 1:
      case 5:
        break;

      case 2:
        reply = new DataBlockResponse(data, offset);
        break;

      case 4:
        reply = new ResultResponse(data, offset);
        break;

      default:
        throw new CommandException(2);
    }

    return reply;
  }
}

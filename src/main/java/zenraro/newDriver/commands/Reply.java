/*
 * create maps a reply code to the class that parses the buffer at offset and returns the parsed
 * reply.
 */
package zenraro.newDriver.commands;

public class Reply {

   public static Reply create(int code, byte[] buffer, int offset) throws CommandException {
      Reply reply = null;
      switch (code) {
         case 513:
            reply = new LengthPrefixedData(buffer, offset);
            break;
         // These codes are accepted but parse nothing, so create returns null for them.
         case 519:
         case 521:
         case 523:
            break;
         case 520:
            reply = new EmptyReply(buffer, offset);
            break;
         case 522:
            reply = new ValueResponse(buffer, offset);
            break;
         case 524:
            reply = CommandReply.parse(buffer, offset);
            break;
         case 614:
            reply = new ShortIntPairResponse(buffer, offset);
            break;
         case -251657976:
            reply = new TextReply(buffer, offset);
            break;
         // Unknown codes fail as CommandException(2), the same code the parsers use.
         default:
            throw new CommandException(2);
      }
      return reply;
   }
}

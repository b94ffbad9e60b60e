/*
 * Decodes replies from an RPC buffer. parse reads only the first int at offset and passes the same
 * buffer and offset to a subclass. Each subclass runs this constructor first, which rereads the
 * full 16-byte header. It then decodes its own body from offset + 16, as IpConfigurationResponse
 * and ObjectCommand do, and leaves the body unset when status is nonzero. Any read failure, in
 * parse or in a constructor, surfaces as CommandException with code 2.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

/**
 * Reply to a Command: a 16-byte header of four ints, command id, variant (the option of the
 * command, echoed), data length and status, then the body. parse picks the reply class by the
 * command id; commands whose reply has no body get an EmptyResponse.
 */
public class CommandReply extends Reply
{
    /**
     * Read from the first header int, so it holds the same value parse switched on.
     */
    protected int commandId;

    /**
     * Subclasses branch on this; ObjectCommand reads a compact body when it is 1 and the
     * descriptor form otherwise.
     */
    protected int variant;

    /**
     * Kept as read; IpConfigurationResponse sizes its payload from the end of the buffer, not from
     * this value.
     */
    protected int length;

    protected int status;

    public CommandReply(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        // Any exception from these reads, for example from a buffer too short for the header, is
        // rethrown as CommandException(2).
        try
        {
            commandId = ByteUtils.readInt(rpcBuffer, offset);
            offset += 4;
            variant = ByteUtils.readInt(rpcBuffer, offset);
            offset += 4;
            length = ByteUtils.readInt(rpcBuffer, offset);
            offset += 4;
            // status is the last header field and is never checked here; each subclass decides
            // what a nonzero value means for its body.
            status = ByteUtils.readInt(rpcBuffer, offset);
        }
        catch (Exception e)
        {
            throw new CommandException(2);
        }
    }

    public final int getCommandId()
    {
        return  commandId;
    }

    public final int getVariant()
    {
        return  variant;
    }

    public final int getLength()
    {
        return  length;
    }

    public final int getStatus()
    {
        return  status;
    }

    /**
     * offset is not advanced here, so the chosen subclass rereads the whole header from the same
     * offset.
     */
    public static CommandReply parse(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        // The catch always throws, so the switch never sees this initial 0.
        int code = 0;

        try
        {
            code = ByteUtils.readInt(rpcBuffer, offset);
        }
        catch (Exception e)
        {
            throw new CommandException(2);
        }

        // Dispatch is by exact int value; the negative cases are ids with the high bit set.
        switch (code)
        {
            case 4:
                return new ByteVectorResponse(rpcBuffer, offset);
            case 5:
                return new StringListReply(rpcBuffer, offset);
            case 6:
                return new AttributeListResponse(rpcBuffer, offset);
            // Two ids share ModeResponse; ByteResponse, StateResponse, FlagByteResponse, ByteReply
            // and ShortListResponse are shared the same way.
            case 33554433:
            case -251527162:
                return new ModeResponse(rpcBuffer, offset);
            case 33554434:
                return new StateReply(rpcBuffer, offset);
            case 51380226:
                return new DescriptorResponse(rpcBuffer, offset);
            case 117440512:
                return new NamedDescriptorResponse(rpcBuffer, offset);
            case 134217728:
                return new ByteVectorReply(rpcBuffer, offset);
            case 134217729:
            case 150994944:
                return new ByteResponse(rpcBuffer, offset);
            case 134217730:
                return new DescriptorReply(rpcBuffer, offset);
            case 134217736:
                return new RemainingDataResponse(rpcBuffer, offset);
            case 150994945:
                return new PeerInfo(rpcBuffer, offset);
            case 150994947:
                return new EntryListResponse(rpcBuffer, offset);
            case 150994951:
                return new ByteListInfo(rpcBuffer, offset);
            // 150994952 is the code InputDescriptorCommand sends.
            case 150994952:
            // 150994992 is the code AddInputInfoCommand sends, so its reply decodes as a
            // StateResponse.
            case 150994992:
                return new StateResponse(rpcBuffer, offset);
            case 150994953:
                return new StatusReply(rpcBuffer, offset);
            case 150994955:
                return new ByteListResponse(rpcBuffer, offset);
            case 150994956:
            case 150995024:
                return new FlagByteResponse(rpcBuffer, offset);
            case 150994957:
                return new EntryResponse(rpcBuffer, offset);
            case 150994961:
                return new ProgramMapListResponse(rpcBuffer, offset);
            case 150994962:
            case 150995040:
                return new ByteReply(rpcBuffer, offset);
            case 150994963:
                return new AttributeResponse(rpcBuffer, offset);
            case 150994967:
                return new UnsignedByteListReply(rpcBuffer, offset);
            // 150994976 is the code AddOutputCommand sends.
            case 150994976:
                return new CodeReply(rpcBuffer, offset);
            case 150994977:
                return new InfoReply(rpcBuffer, offset);
            case 150994993:
                return new PeerAddressResponse(rpcBuffer, offset);
            // 150995008 is the code AddTableSectionCommand sends.
            case 150995008:
                return new OptionalByteResponse(rpcBuffer, offset);
            case 150995009:
                return new TableSectionResponse(rpcBuffer, offset);
            case 150995012:
                return new OptionalByteListResponse(rpcBuffer, offset);
            case 150995025:
                return new ModelResponse(rpcBuffer, offset);
            case 150995041:
                // Despite its name, ObjectCommand extends CommandReply; it reads a DataBlock whose
                // encoding depends on the variant, then one suffix byte.
                return new ObjectCommand(rpcBuffer, offset);
            case 150995105:
                return new PayloadResponse(rpcBuffer, offset);
            case 150995108:
            case -251133950:
                return new ShortListResponse(rpcBuffer, offset);
            case -251527160:
                return new ByteListReply(rpcBuffer, offset);
            case -251527159:
                return new DetailedResponse(rpcBuffer, offset);
            case -251527151:
                return new CodeResponse(rpcBuffer, offset);
            case -251527149:
                return new RawDataResponse(rpcBuffer, offset);
            case -251527147:
                return new LevelResponse(rpcBuffer, offset);
            case -251527145:
                return new BridgeInfo(rpcBuffer, offset);
            case -251396092:
                return new FixedLengthDataResponse(rpcBuffer, offset);
            case -251396091:
                return new FlagResponse(rpcBuffer, offset);
            case -251396090:
                return new CopiedDataResponse(rpcBuffer, offset);
            // This reply takes every byte of the buffer past the header as its payload.
            case -251330560:
                return new IpConfigurationResponse(rpcBuffer, offset);
            case -251326463:
                return new RawDataReply(rpcBuffer, offset);
            case -251199488:
                return new FixedLengthBlobResponse(rpcBuffer, offset);
            case -251199486:
                return new BooleanDataResponse(rpcBuffer, offset);
            // -251068415 is the code BissControlWordCommand sends.
            case -251068415:
                return new ByteArrayResponse(rpcBuffer, offset);
            // Unmatched ids fall through to EmptyResponse, among them the codes of
            // DeleteInputCommand, ModifyInputCommand, ModifyOutputCommand,
            // AddScramblingGroupCommand and ParamCommand.
            default:
                return new EmptyResponse(rpcBuffer, offset);
        }
    }
}

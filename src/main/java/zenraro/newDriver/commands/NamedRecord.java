/*
 * Converts a service record in both directions between its object form and the byte layout
 * described below. The two builders set processing to 0 or 1. The buffer constructor accepts any
 * processing value but reads the PID block only for 1. computeSize must match serialize byte for
 * byte so that callers can size the buffer first. Both use TextDescriptor3 for the name and hand
 * the optional flow spec to PolicyDescriptor.
 */
package zenraro.newDriver.commands;

import zenraro.newDriver.descriptors.PolicyDescriptor;
import zenraro.tables.descriptor.TextDescriptor3;
import com.cytaria.polarcommons.ByteUtils;
import java.util.Vector;

/**
 * Streaming service record. Layout: name length byte and encoded name, classification, hidden
 * (1 or 0), processing, network id and stream id (shorts); processing 1 adds the PMT PID, the
 * service number, the PID mode, a PID count byte and the PIDs (shorts). Last comes a byte that
 * is 1 when a flow spec (PolicyDescriptor) follows, else 0.
 */
public final class NamedRecord
{
    private String name;
    private String encoding;
    private byte classification = 0;
    private boolean hidden = false;
    private byte processing = 0;
    private short networkId;
    private short streamId;
    private short pmtPid;
    private short serviceNumber;
    private byte pidMode = 0;
    /**
     * Starts empty, so a record built without setPids serializes a PID count of 0.
     */
    private Vector pids = new Vector(0);
    /**
     * When this is null, the trailing flag byte is written as 0 and no flow spec follows it.
     */
    private PolicyDescriptor flowSpec = null;

    /**
     * Record with only the network and stream ids (processing 0).
     */
    public NamedRecord(String theName, String theEncoding, short theNetworkId, short theStreamId)
    {
        name = theName;
        encoding = theEncoding;
        networkId = theNetworkId;
        streamId = theStreamId;
    }

    /**
     * Full record (processing 1).
     */
    public NamedRecord(String theName, String theEncoding, boolean theHidden, short theNetworkId,
                       short theStreamId, short thePmtPid, short theServiceNumber)
    {
        // The short constructor sets the name, the encoding and both ids. Apart from the fields
        // set here, everything keeps its default: pidMode stays 0 and there are no PIDs until
        // setPids is called.
        this(theName, theEncoding, theNetworkId, theStreamId);
        hidden = theHidden;
        processing = 1;
        pmtPid = thePmtPid;
        serviceNumber = theServiceNumber;
    }

    public NamedRecord(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        try
        {
            // Masked with 0xFF so that lengths from 128 to 255 stay positive.
            short nameLength = (short) (rpcBuffer[offset] & 0xFF);
            offset++;
            if  (nameLength != 0)
            {
                byte [] nameBytes = new byte[nameLength];
                System.arraycopy(rpcBuffer, offset, nameBytes, 0, nameLength);
                encoding = TextDescriptor3.getCharsetName(nameBytes, nameLength);
                name = TextDescriptor3.decodeText(nameBytes, nameLength);
                offset += nameLength;
            }
            else
            {
                // With an empty name the encoding stays null, because there are no bytes to derive
                // a charset from.
                name = "";
            }
            classification = rpcBuffer[offset++];
            // Any value other than exactly 1, including 2, reads as not hidden.
            hidden = rpcBuffer[offset++] == 1;
            processing = rpcBuffer[offset++];
            networkId = ByteUtils.readShort(rpcBuffer, offset);
            offset += 2;
            streamId = ByteUtils.readShort(rpcBuffer, offset);
            offset += 2;
            // The PID block is present only for processing 1; for 0 or any other value, the next
            // byte read is the flow spec flag.
            if  (processing == 1)
            {
                pmtPid = ByteUtils.readShort(rpcBuffer, offset);
                offset += 2;
                serviceNumber = ByteUtils.readShort(rpcBuffer, offset);
                offset += 2;
                pidMode = rpcBuffer[offset++];
                // Unsigned count: 0 to 255 PIDs of two bytes each.
                int count = rpcBuffer[offset++] & 0xFF;
                for (int i = 0; i < count; i++)
                {
                    pids.add(new Short(ByteUtils.readShort(rpcBuffer, offset)));
                    offset += 2;
                }
            }
            // A flag of 1 hands the buffer from this position on to PolicyDescriptor; any other
            // value leaves flowSpec null. This constructor does not track how many bytes the
            // descriptor consumes.
            if  (rpcBuffer[offset++] == 1)
            {
                flowSpec = new PolicyDescriptor(rpcBuffer, offset);
            }
        }
        catch (CommandException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new CommandException(2);
        }
    }

    /**
     * Byte count that serialize() writes.
     */
    public final int computeSize()
    {
        // One name length byte, then the encoded name, 3 bytes for classification, hidden and
        // processing, 4 bytes for the two id shorts, and 1 flow spec flag byte. Example: a 4-byte
        // encoded name with processing 1, three PIDs and no flow spec gives 1+4+3+4+1 = 13, plus
        // 6+6 = 25.
        int size = 1 + TextDescriptor3.getEncodedLength(name, encoding) + 3 + 4 + 1;
        if  (processing == 1)
        {
            // The 6 covers pmtPid and serviceNumber (2 bytes each) plus the pidMode and count
            // bytes.
            size += 6 + 2 * pids.size();
        }
        if  (flowSpec != null)
        {
            // flowSpec.size() must equal the number of bytes flowSpec.encode writes, or this count
            // and serialize will differ.
            size += flowSpec.size();
        }
        return  size;
    }

    public final int serialize(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        try
        {
            short nameLength = TextDescriptor3.getEncodedLength(name, encoding);
            // Only the low 8 bits of the encoded length are written, so a name must encode to at
            // most 255 bytes for the constructor to read it back.
            rpcBuffer[offset++] = (byte) nameLength;
            System.arraycopy(TextDescriptor3.encodeText(name, encoding), 0, rpcBuffer, offset, nameLength);
            offset += nameLength;
            rpcBuffer[offset++] = classification;
            rpcBuffer[offset++] = (byte) (hidden ? 1 : 0);
            rpcBuffer[offset++] = processing;
            ByteUtils.putShort(rpcBuffer, offset, networkId);
            offset += 2;
            ByteUtils.putShort(rpcBuffer, offset, streamId);
            offset += 2;
            if  (processing == 1)
            {
                ByteUtils.putShort(rpcBuffer, offset, pmtPid);
                offset += 2;
                ByteUtils.putShort(rpcBuffer, offset, serviceNumber);
                offset += 2;
                rpcBuffer[offset++] = pidMode;
                // The same limit applies to the PID list: the count byte can hold at most 255.
                rpcBuffer[offset++] = (byte) pids.size();
                for (int i = 0; i < pids.size(); i++)
                {
                    // Elements must be Short; any other type fails the cast and becomes
                    // CommandException(3).
                    ByteUtils.putShort(rpcBuffer, offset, ((Short) pids.get(i)).shortValue());
                    offset += 2;
                }
            }
            // The flag byte mirrors the reader: either 1 followed by the descriptor, or a single
            // 0.
            if  (flowSpec != null)
            {
                rpcBuffer[offset++] = 1;
                offset = flowSpec.encode(rpcBuffer, offset);
            }
            else
            {
                rpcBuffer[offset++] = 0;
            }
            return  offset;
        }
        catch (CommandException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new CommandException(3);
        }
    }

    public final String getName()
    {
        return  name;
    }

    public final String getEncoding()
    {
        return  encoding;
    }

    public final byte getClassification()
    {
        return  classification;
    }

    public final boolean isHidden()
    {
        return  hidden;
    }

    public final byte getProcessing()
    {
        return  processing;
    }

    public final short getNetworkId()
    {
        return  networkId;
    }

    public final short getStreamId()
    {
        return  streamId;
    }

    public final short getPmtPid()
    {
        return  pmtPid;
    }

    public final short getServiceNumber()
    {
        return  serviceNumber;
    }

    public final byte getPidMode()
    {
        return  pidMode;
    }

    public final void setPidMode(byte thePidMode)
    {
        pidMode = thePidMode;
    }

    public final Vector getPids()
    {
        return  pids;
    }

    /**
     * The vector is stored as given and getPids returns that same object, so changes the caller
     * makes to it change what serialize writes.
     */
    public final void setPids(Vector thePids)
    {
        pids = thePids;
    }

    public final PolicyDescriptor getFlowSpec()
    {
        return  flowSpec;
    }

    public final void setFlowSpec(PolicyDescriptor theFlowSpec)
    {
        flowSpec = theFlowSpec;
    }
}

package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file sent to or read from the device. Wire form: the item number (only when sent), one type
 * byte, one name length byte and the name, a 4-byte data length and the data.
 */
public final class FileTransfer
{
    private byte prefix = 0;
    private byte type;
    private String name;
    private byte [] data;

    /**
     * Reads the whole file; it is sent under its own name.
     */
    public FileTransfer(byte  theType, File  file)
        throws IOException
    {
        this(theType, file.getName(), new FileInputStream(file));
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public FileTransfer(byte  theType, String  theName, InputStream  in)
        throws IOException
    {
        type = theType;
        name = theName;
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte [] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1)
            {
                out.write(chunk, 0, n);
            }
            data = out.toByteArray();
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Replies carry no item number, so withPrefix is false there.
     */
    public FileTransfer(byte []  rpcBuffer, int  offset, boolean  withPrefix)
        throws CommandException
    {
        try
        {
            if  (withPrefix)
            {
                prefix = rpcBuffer[offset++];
            }
            type = rpcBuffer[offset++];
            int nameLength = rpcBuffer[offset++] & 0xFF;
            name = new String(rpcBuffer, offset, nameLength);
            offset += nameLength;
            int length = ByteUtils.readInt(rpcBuffer, offset);
            offset += 4;
            data = new byte[length];
            System.arraycopy(rpcBuffer, offset, data, 0, length);
        }
        catch (Exception e)
        {
            throw new CommandException(2);
        }
    }

    /**
     * Bytes that serialize writes, item number included.
     */
    public final int computeSize()
    {
        return  3 + name.getBytes().length + 4 + data.length;
    }

    public final int serialize(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        try
        {
            byte [] nameBytes = name.getBytes();
            rpcBuffer[offset++] = prefix;
            rpcBuffer[offset++] = type;
            rpcBuffer[offset++] = (byte) nameBytes.length;
            System.arraycopy(nameBytes, 0, rpcBuffer, offset, nameBytes.length);
            offset += nameBytes.length;
            ByteUtils.putInt(rpcBuffer, offset, data.length);
            offset += 4;
            System.arraycopy(data, 0, rpcBuffer, offset, data.length);
            offset += data.length;
            return  offset;
        }
        catch (Exception e)
        {
            throw new CommandException(3);
        }
    }

    public final void setPrefix(byte  thePrefix)
    {
        prefix = thePrefix;
    }

    public final byte getType()
    {
        return  type;
    }

    public final String getName()
    {
        return  name;
    }

    public final void setName(String  theName)
    {
        name = theName;
    }

    public final byte [] getData()
    {
        return  data;
    }
}

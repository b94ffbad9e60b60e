/*
 * Appends a status byte to the 16-byte command header and, when the status has bit 0x04 or 0x02
 * set, a 4-byte address and a 2-byte port. Both constructors fix the reply length at 7 bytes (1 +
 * 4 + 2).
 */
package zenraro.newDriver.commands;

import java.net.InetAddress;

import com.cytaria.polarcommons.ByteUtils;

public final class AddressCommand extends Command
{
    private byte status;
    private InetAddress address;
    private int port;

    /**
     * The address stays null, so write succeeds only for a status with neither 0x04 nor 0x02 set;
     * otherwise it throws CommandException(3).
     */
    public AddressCommand(byte  theStatus)
    {
        super(-251326464);

        status      = theStatus;
        address     = null;
        port        = 0;
        replyLength = 1 + 4 + 2;
    }

    public AddressCommand(byte  theStatus, InetAddress addr, int thePort)
    {
        super(-251326464);

        this.status = theStatus;
        this.address = addr;
        this.port = thePort;

        replyLength = 1 + 4 + 2;
    }

    @Override
    public final int write(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        try
        {
            offset =  super.write(rpcBuffer, offset);

            rpcBuffer[offset] = status;
            offset++;

            // For example, status 0x06 or 0x04 writes 7 bytes after the header, while status 0x01
            // writes only the status byte.
            if ((status & 0x04) == 0x04
                || (status & 0x02) == 0x02)
            {
                // Copies the first four bytes of getAddress(), which for an IPv4 address is the
                // whole address; the short cast keeps the low 16 bits of the port.
                System.arraycopy(address.getAddress(), 0,
                    rpcBuffer, offset,
                    4);

                offset += 4;

                ByteUtils.putShortLittleEndian(rpcBuffer,
                                    offset,
                                    (short)port);
                offset += 2;
            }
        }
        catch (Exception e)
        {
            throw new CommandException(3);
        }

        return  offset;
    }
}

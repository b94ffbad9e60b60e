/*
 * Turns one Packet into an RPC request frame: a 32-byte header holding the sequence number, fixed
 * fields and a random value, followed by the body the packet writes itself. With a key, the body
 * is padded to whole 16-byte blocks and AES-CBC encrypted in place. The IV comes from the random
 * value that is also stored in the header.
 */
package zenraro.newDriver;

import zenraro.ByteCodec;
import zenraro.newDriver.commands.CommandException;
import zenraro.newDriver.commands.Packet;

import com.cytaria.polarcommons.AesCipher;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.security.SecureRandom;

public final class RpcSession implements TraceLog
{
    /**
     * buildRequest only reads this; it starts at 0 and changes only through setSequenceNumber.
     */
    private int sequenceNumber = 0;
    private Packet command;

    public RpcSession(Packet  theCommand)
    {
         command = theCommand;
    }

    public final int getSequenceNumber()
    {
        return sequenceNumber;
    }

    /**
     * With a null key the body stays plain and the random field is 0. A CommandException keeps its
     * message in the RpcError; any other failure becomes X_BAD_RPCCALL.
     */
    public final byte [] buildRequest(byte [] encryptionKey)
        throws RpcError
    {
    	AesCipher                      cipher   = null;

    	cipher = new AesCipher(false);

        int     random      = 0;

        try {
            byte [] bytes       = null;
            int     messageSize = command.getTotalLength();
            int     paddedSize  = 0;

            if  (encryptionKey != null)
            {
                // Padding
                paddedSize = messageSize + (16 - messageSize % 16);
                random     = (new SecureRandom()).nextInt();
            }
            else
            {
                paddedSize = messageSize;
            }

            // Bytes 6 and 7 and the padding tail are never written, so they stay zero from
            // allocation.
            bytes = new byte[32 + paddedSize];

            // Sequence number.
            ByteUtils.putInt(bytes, 0, sequenceNumber);

            ByteUtils.putShort(bytes, 4, (short)0);

            ByteUtils.putInt(bytes, 8, 2);

            ByteUtils.putInt(bytes, 12, 805306368);

            ByteUtils.putInt(bytes, 16, 1);

            ByteUtils.putInt(bytes, 20, 1);

            ByteUtils.putInt(bytes, 24, 0);

            // Random
            ByteUtils.putInt(bytes, 28, random);

            command.write(bytes, 32);

            LOGGER.debug("Mandando RPC...");

            if  (bytes.length < 500)
            {
                LOGGER.debug("Commando RPC: " + ByteCodec.bytesToHexColon(bytes));
            }
            else
            {
                LOGGER.debug("Comando RPC... ");
            }


            if  (encryptionKey != null)
            {
            	byte [] encrypt = null;

                // Only messageSize bytes are encrypted, and paddedSize bytes of the result are
                // then copied back over the plain body.
                encrypt = cipher.encryptCbc(bytes,
                            32,
                            messageSize,
                            encryptionKey,
                            cipher.deriveBlock(random));

                System.arraycopy(encrypt,
                    0,
                    bytes,
                    32,
                    paddedSize);
            }


            return  bytes;
        } catch  (CommandException e)
        {

            throw new RpcError(e.getMessage());
        } catch  (Exception e)
        {
            throw new RpcError(RpcError.X_BAD_RPCCALL);
        }
    }

    public final void setSequenceNumber(int theSequenceNumber)
    {
        sequenceNumber = theSequenceNumber;
    }


}

/*
 * Sends common interface slot commands to the device over the RPC client held in the device field.
 * Each method builds a fresh ioctl buffer, writes its payload from offset 20 and sends it under
 * code 263. It then checks three things in order: the transport result, the status read back from
 * the buffer, and the reply length. A nonzero transport result or status becomes an
 * IoctlException, and a reply length the command does not allow becomes an RpcException.
 */
package zenraro.driver;

import zenraro.driver.rpc.RpcException;
import zenraro.driver.rpc.SocketRpcClient;
import com.cytaria.polarplusmanager.log.TraceLog;
import java.io.ByteArrayOutputStream;

public final class CiSlotController
  implements TraceLog
{
  /**
   * The only state kept between calls; it is set once in the constructor and used by every
   * command.
   */
  private SocketRpcClient device;

  public CiSlotController(SocketRpcClient device)
  {
    this.device = device;
  }

  /**
   * Returns the reply payload for the given slot, or null when the reply length is zero.
   */
  public final byte[] getSlotStatus(byte slot)
    throws RpcException, IoctlException
  {
    int j = 0;
    byte[] result = null;

    IoctlHelper ioctlHelper = new IoctlHelper();
    int[] length = new int[1];
    byte[] ioctlBuff = IoctlHelper.buildIoctlBuffer(17235968, 3, 1, 156, 156);
    ioctlBuff[20] = slot;
    int i = 0;
    length[0] = ioctlBuff.length;

    if ((i = ioctlHelper.sendIoctl(263, ioctlBuff, ioctlBuff.length, length, this.device)) == 0) {
      if ((j = IoctlHelper.getStatus(ioctlBuff)) == 0) {
        int k = IoctlHelper.getLength(ioctlBuff);
        // The bound keeps the copy from offset 20 inside the buffer, so a negative or oversized
        // length is treated as a malformed reply.
        if ((k < 0) || (k > ioctlBuff.length - 20)) {
          LOGGER.error("ciCmdStatusSlotGet: Error in command : invalid outputLen " + k);
          throw new RpcException("General Error in Command.");
        }
        if (k != 0) {
          result = new byte[k];
          System.arraycopy(ioctlBuff, 20, result, 0, k);
        }
        return result;
      }
      LOGGER.error("ciCmdStatusSlotGet: Error in command IOCTL : " + j);
      throw new IoctlException(j);
    }

    throw new IoctlException(i);
  }

  public final void configureSlot(byte slot, byte command)
    throws RpcException, IoctlException
  {
    int j = 0;

    IoctlHelper ioctlHelper = new IoctlHelper();
    int[] length = new int[1];
    // The request payload is two bytes, slot then command, and a successful reply must carry no
    // payload.
    byte[] ioctlBuff = IoctlHelper.buildIoctlBuffer(17235969, 3, 2, 0, 2);
    ioctlBuff[20] = slot;
    ioctlBuff[21] = command;
    int i = 0;
    length[0] = ioctlBuff.length;

    if ((i = ioctlHelper.sendIoctl(263, ioctlBuff, ioctlBuff.length, length, this.device)) == 0) {
      if ((j = IoctlHelper.getStatus(ioctlBuff)) == 0) {
        int k = IoctlHelper.getLength(ioctlBuff);
        if (k != 0) {
          LOGGER.error("ciCmdConfigSlot: Error in command : outputLen != 0 ");
          throw new RpcException("General Error in Command.");
        }
        return;
      }
      LOGGER.error("ciCmdConfigSlot: Error in command IOCTL : " + j);
      throw new IoctlException(j);
    }

    throw new IoctlException(i);
  }

  /**
   * Sends an SPDU and gathers a reply that may arrive in several chunks. The first request puts a
   * zero flag byte at offset 20 and the SPDU after it, so a 5-byte SPDU gives a 6-byte payload.
   * Each reply starts with a flag byte, and its other k - 1 bytes are appended, so k = 10 adds 9
   * bytes. While the flag is nonzero, a one-byte request with flag 1 fetches the next chunk.
   */
  public final byte[] sendSpduToMmi(byte[] spdu, boolean awaitReply)
    throws RpcException, IoctlException
  {
    int i = 0;

    int[] length = new int[1];
    int j = 0;
    ByteArrayOutputStream reply = new ByteArrayOutputStream();

    byte[] ioctlBuff = IoctlHelper.buildIoctlBuffer(17235970, 3, spdu.length + 1, 1000, 1000);
    ioctlBuff[20] = 0;
    System.arraycopy(spdu, 0, ioctlBuff, 21, spdu.length);

    boolean lastChunk = false;

    while (!lastChunk) {
      length[0] = ioctlBuff.length;
      if ((j = IoctlHelper.executeIoctl(263, ioctlBuff, ioctlBuff.length, length, this.device, awaitReply)) != 0) {
        throw new IoctlException(j);
      }
      if ((i = IoctlHelper.getStatus(ioctlBuff)) == 0) {
        int k = IoctlHelper.getLength(ioctlBuff);
        if (k > ioctlBuff.length - 20) {
          LOGGER.error("ciSendSpduToMmi: Error in command : invalid outputLen " + k);
          throw new RpcException("General Error in Command.");
        }
        if (k > 0) {
          // a response with byte 20 == 0 carries the last chunk
          lastChunk = ioctlBuff[20] == 0;
          reply.write(ioctlBuff, 21, k - 1);
        }

        if (!lastChunk) {
          ioctlBuff = IoctlHelper.buildIoctlBuffer(17235970, 3, 1, 1000, 1000);
          ioctlBuff[20] = 1;
          length[0] = ioctlBuff.length;
        }
      } else {
        LOGGER.error("ciSendSpduToMmi: Error in command IOCTL : " + i);
        throw new IoctlException(i);
      }
    }

    return reply.toByteArray();
  }
}

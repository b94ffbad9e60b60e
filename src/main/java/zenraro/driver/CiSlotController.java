/*
 * Sends slot commands to the device as request-263 ioctls, each built by
 * IoctlHelper.buildIoctlBuffer with a command code and with any argument bytes placed from offset
 * 20. Every method checks three things in turn: the transport result code, the status that
 * IoctlHelper.getStatus reads back from the buffer, and the reply length from
 * IoctlHelper.getLength. A nonzero code raises IoctlException and a bad length raises
 * RpcException. Reply data is read from offset 20 of the same buffer, and sendSpduToMmi keeps
 * issuing follow-up requests until the device marks the last chunk.
 */
package zenraro.driver;

import zenraro.driver.rpc.RpcException;
import zenraro.driver.rpc.SocketRpcClient;
import com.cytaria.polarplusmanager.log.TraceLog;
import java.io.ByteArrayOutputStream;

public final class CiSlotController
  implements TraceLog
{
  private SocketRpcClient device;

  public CiSlotController(SocketRpcClient paramSocketRpcClient)
  {
    this.device = paramSocketRpcClient;
  }

  /**
   * Returns null when the reply length is 0, otherwise the reply bytes; for example, a length of 5
   * yields a copy of buffer bytes 20 to 24.
   */
  public final byte[] getSlotStatus(byte paramByte)
    throws RpcException, IoctlException
  {
    int j = 0;
    byte[] arrayOfByte = null;

    IoctlHelper localIoctlHelper = new IoctlHelper();
    int[] length = new int[1];
    byte[] ioctlBuff = IoctlHelper.buildIoctlBuffer(17235968, 3, 1, 156, 156);
    // The slot number is the only argument byte.
    ioctlBuff[20] = paramByte;
    int i = 0;
    // In/out length slot for the call, starting at the whole buffer size.
    length[0] = ioctlBuff.length;

    if ((i = localIoctlHelper.sendIoctl(263, ioctlBuff, ioctlBuff.length, length, this.device)) == 0) {
      if ((j = IoctlHelper.getStatus(ioctlBuff)) == 0) {
        int k = IoctlHelper.getLength(ioctlBuff);
        // Rejects a reply length that is negative or that would run past the end of the buffer, so
        // the copy below stays in bounds.
        if ((k < 0) || (k > ioctlBuff.length - 20)) {
          LOGGER.error("ciCmdStatusSlotGet: Error in command : invalid outputLen " + k);
          throw new RpcException("General Error in Command.");
        }
        if (k != 0) {
          arrayOfByte = new byte[k];
          System.arraycopy(ioctlBuff, 20, arrayOfByte, 0, k);
        }
        return arrayOfByte;
      }
      LOGGER.error("ciCmdStatusSlotGet: Error in command IOCTL : " + j);
      throw new IoctlException(j);
    }

    throw new IoctlException(i);
  }

  public final void configureSlot(byte paramByte1, byte paramByte2)
    throws RpcException, IoctlException
  {
    int j = 0;

    IoctlHelper localIoctlHelper = new IoctlHelper();
    int[] arrayOfInt = new int[1];
    // Carries two argument bytes and expects no reply data back.
    byte[] ioctlBuff = IoctlHelper.buildIoctlBuffer(17235969, 3, 2, 0, 2);
    ioctlBuff[20] = paramByte1;
    ioctlBuff[21] = paramByte2;
    int i = 0;
    arrayOfInt[0] = ioctlBuff.length;

    if ((i = localIoctlHelper.sendIoctl(263, ioctlBuff, ioctlBuff.length, arrayOfInt, this.device)) == 0) {
      if ((j = IoctlHelper.getStatus(ioctlBuff)) == 0) {
        int k = IoctlHelper.getLength(ioctlBuff);
        // A successful configure must return zero payload bytes; any reply data is treated as an
        // error.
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

  public final byte[] sendSpduToMmi(byte[] paramArrayOfByte, boolean paramBoolean)
    throws RpcException, IoctlException
  {
    int i = 0;

    int[] arrayOfInt = new int[1];
    int j = 0;
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();

    // The request payload is one flag byte (0 on the first send) followed by the SPDU, so its
    // length is the SPDU length plus one.
    byte[] ioctlBuff = IoctlHelper.buildIoctlBuffer(17235970, 3, paramArrayOfByte.length + 1, 1000, 1000);
    ioctlBuff[20] = 0;
    System.arraycopy(paramArrayOfByte, 0, ioctlBuff, 21, paramArrayOfByte.length);

    boolean bool = false;

    // Example: a reply of length 11 with byte 20 set to 1 appends 10 bytes and sends a follow-up,
    // then a reply of length 4 with byte 20 set to 0 appends 3 bytes and ends the loop.
    while (!bool) {
      arrayOfInt[0] = ioctlBuff.length;
      // Unlike the other methods, this one calls the static executeIoctl and passes the caller's
      // flag through.
      if ((j = IoctlHelper.executeIoctl(263, ioctlBuff, ioctlBuff.length, arrayOfInt, this.device, paramBoolean)) != 0) {
        throw new IoctlException(j);
      }
      if ((i = IoctlHelper.getStatus(ioctlBuff)) == 0) {
        int k = IoctlHelper.getLength(ioctlBuff);
        // A negative reply length is not rejected here, unlike in getSlotStatus.
        if (k > ioctlBuff.length - 20) {
          LOGGER.error("ciSendSpduToMmi: Error in command : invalid outputLen " + k);
          throw new RpcException("General Error in Command.");
        }
        if (k > 0) {
          // a response with byte 20 == 0 carries the last chunk
          bool = ioctlBuff[20] == 0;
          localByteArrayOutputStream.write(ioctlBuff, 21, k - 1);
        }

        // A reply of length 0 also leaves the loop running, so another follow-up request is sent.
        if (!bool) {
          // Follow-up requests carry only the flag byte, set to 1.
          ioctlBuff = IoctlHelper.buildIoctlBuffer(17235970, 3, 1, 1000, 1000);
          ioctlBuff[20] = 1;
          arrayOfInt[0] = ioctlBuff.length;
        }
      } else {
        LOGGER.error("ciSendSpduToMmi: Error in command IOCTL : " + i);
        throw new IoctlException(i);
      }
    }

    return localByteArrayOutputStream.toByteArray();
  }
}

/*
 * Disables, enables, reads and writes a loop configuration on the device through ioctl code 263
 * and the shared RPC client. The configuration travels as a 16-bit entry count followed by that
 * many 16-bit entries, starting at payload offset 20, and ByteUtils converts in both directions.
 * getLoopConfig and setLoopConfig use the same layout, so a Vector read by one can be passed to
 * the other. A nonzero transport result or status raises IoctlException, and an unexpected reply
 * length raises RpcException. Errors here are logged at debug level.
 */
package zenraro.driver;

import zenraro.driver.rpc.RpcException;
import zenraro.driver.rpc.SocketRpcClient;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.log.TraceLog;
import java.util.Vector;

public final class LoopController
  implements TraceLog
{
  private SocketRpcClient device;

  public LoopController(SocketRpcClient device)
  {
    this.device = device;
  }

  /**
   * Only the header is sent, and a successful reply must carry no payload. enableLoop follows the
   * same steps with its own command.
   */
  public final void disableLoop()
    throws RpcException, IoctlException
  {
    int j = 0;

    IoctlHelper ioctlHelper = new IoctlHelper();
    int[] length = new int[1];
    byte[] ioctlBuff = IoctlHelper.buildIoctlBuffer(17301504, 3, 0, 0, 0);
    length[0] = ioctlBuff.length;
    int i = 0;
    if ((i = ioctlHelper.sendIoctl(263, ioctlBuff, 20, length, this.device)) == 0) {
      if ((j = IoctlHelper.getStatus(ioctlBuff)) == 0) {
        int k = IoctlHelper.getLength(ioctlBuff);
        if (k != 0) {
          LOGGER.debug("asiLoopDisable: Error in command : outputLen != 0");
          throw new RpcException("General Error in Command.");
        }
        return;
      }
      LOGGER.debug("asiLoopDisable: Error in command IOCTL :" + j);
      throw new IoctlException(j);
    }

    throw new IoctlException(i);
  }

  public final void enableLoop()
    throws RpcException, IoctlException
  {
    int j = 0;

    IoctlHelper ioctlHelper = new IoctlHelper();
    byte[] ioctlBuff = IoctlHelper.buildIoctlBuffer(17301505, 3, 0, 0, 0);
    int i = 0;
    int[] length = new int[1];
    length[0] = ioctlBuff.length;

    if ((i = ioctlHelper.sendIoctl(263, ioctlBuff, 20, length, this.device)) == 0) {
      if ((j = IoctlHelper.getStatus(ioctlBuff)) == 0) {
        int k = IoctlHelper.getLength(ioctlBuff);
        if (k != 0) {
          LOGGER.debug("asiLoopEnable: Error in command : outputLen != 0");
          throw new RpcException("General Error in Command.");
        }
        return;
      }
      LOGGER.debug("asiLoopEnable: Error in command IOCTL :" + j);
      throw new IoctlException(j);
    }

    throw new IoctlException(i);
  }

  /**
   * Returns the entries as Short objects. An empty reply is an error here, not an empty list.
   */
  public final Vector getLoopConfig()
    throws RpcException, IoctlException
  {
    int j = 0;

    IoctlHelper ioctlHelper = new IoctlHelper();
    int[] length = new int[1];
    byte[] ioctlBuff = IoctlHelper.buildIoctlBuffer(17301506, 3, 0, 128, 128);
    length[0] = ioctlBuff.length;
    int i = 0;
    if ((i = ioctlHelper.sendIoctl(263, ioctlBuff, 20, length, this.device)) == 0)
    {
      if ((j = IoctlHelper.getStatus(ioctlBuff)) == 0)
      {
        int k = IoctlHelper.getLength(ioctlBuff);
        if (k != 0)
        {
          int m = 20;
          int n = ByteUtils.readShort(ioctlBuff, m);
          m += 2;
          // Each entry takes two bytes after the count, so the count may not exceed the remaining
          // bytes divided by two. With n = 3 the entries are read at offsets 22, 24 and 26.
          if ((n < 0) || (n > (ioctlBuff.length - m) / 2)) {
            LOGGER.debug("asiLoopConfigGet: Error in command : invalid entry count " + n);
            throw new RpcException("General Error in Command.");
          }

          Vector entries = new Vector(n);
          for (int index = 0; index < n; index++) {
            int entry = ByteUtils.readShort(ioctlBuff, m);
            m += 2;
            entries.add(new Short((short)entry));
          }
          return entries;
        }
        LOGGER.debug("asiLoopConfigGet: Error in command : outputLen = 0");
        throw new RpcException("General Error in Command.");
      }

      LOGGER.debug("asiLoopConfigGet: Error in command IOCTL :" + j);
      throw new IoctlException(j);
    }

    throw new IoctlException(i);
  }

  /**
   * Expects a Vector of Short, and any other element type fails the cast. The payload is 2 bytes
   * of count plus 2 per entry, so three entries give 8 bytes, and 28 bytes are sent including the
   * header.
   */
  public final void setLoopConfig(Vector entries)
    throws RpcException, IoctlException
  {
    int j = 0;

    int i = 0;

    i = 2 + entries.size() * 2;
    IoctlHelper ioctlHelper = new IoctlHelper();
    int[] length = new int[1];
    byte[] ioctlBuff = IoctlHelper.buildIoctlBuffer(17301507, 3, i, 0, i);

    int k = 20;
    byte[] bytes = ByteUtils.shortToBytes((short)entries.size());
    System.arraycopy(bytes, 0, ioctlBuff, 20, 2);
    k += 2;

    for (int m = 0; m < entries.size(); m++) {
      Short entry = (Short)entries.get(m);

      bytes = ByteUtils.shortToBytes(entry.shortValue());
      System.arraycopy(bytes, 0, ioctlBuff, k, 2);
      k += 2;
    }

    length[0] = ioctlBuff.length;
    int m = 0;
    if ((j = ioctlHelper.sendIoctl(263, ioctlBuff, 20 + i, length, this.device)) == 0) {
      if ((m = IoctlHelper.getStatus(ioctlBuff)) == 0) {
        int n = IoctlHelper.getLength(ioctlBuff);
        if (n != 0) {
          LOGGER.debug("asiLoopConfigSet: Error in command : outputLen != 0");
          throw new RpcException("General Error in Command.");
        }
        return;
      }
      LOGGER.debug("asiLoopConfigSet: Error in command IOCTL :" + m);
      throw new IoctlException(m);
    }

    throw new IoctlException(j);
  }
}

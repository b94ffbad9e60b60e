/*
 * Writes and reads a 7-byte SAP configuration on the device through ioctl code 263 and the shared
 * RPC client. The layout is a state byte at offset 20, four IPv4 address bytes at 21 to 24, and a
 * little-endian port at 25 and 26.
 */
package zenraro.driver;

import zenraro.driver.rpc.RpcException;
import zenraro.driver.rpc.SocketRpcClient;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.log.TraceLog;
import java.net.InetAddress;

public final class SapConfigController
  implements TraceLog
{
  private SocketRpcClient device;

  public SapConfigController(SocketRpcClient device)
  {
    this.device = device;
  }

  /**
   * With a null address only the state byte is set. The port is cast to short, so its low 16 bits
   * are kept, and port 8080 is written as bytes 90 1F. The final argument false is the same flag
   * that setSetting exposes as awaitReply.
   */
  public final void configureSap(byte state, InetAddress address, int port)
    throws RpcException, IoctlException
  {
    int j = 0;
    int[] length = null;
    byte[] ioctlBuff = IoctlHelper.buildIoctlBuffer(17108992, 3, 7, 0, 7);
    ioctlBuff[20] = state;
    if (address != null) {
      System.arraycopy(address.getAddress(), 0, ioctlBuff, 21, 4);
      ByteUtils.putShortLittleEndian(ioctlBuff, 25, (short)port);
    }
    int i = 0;
    length = new int[1];
    length[0] = ioctlBuff.length;

    if ((i = IoctlHelper.executeIoctl(263, ioctlBuff, ioctlBuff.length, length, this.device, false)) == 0) {
      if ((j = IoctlHelper.getStatus(ioctlBuff)) == 0) {
        int k = IoctlHelper.getLength(ioctlBuff);
        if (k != 0) {
          LOGGER.error("sapCmdConfigurationSet: Error in command : outputLen != 0 ");
          throw new RpcException("General Error in Command.");
        }
        return;
      }
      LOGGER.error("sapCmdConfigurationSet: Error in command IOCTL : " + j);
      throw new IoctlException(j);
    }

    throw new IoctlException(i);
  }

  /**
   * Returns the 7 configuration bytes from offset 20 when the reply length is nonzero, and null
   * when it is zero.
   */
  public final byte[] getSapConfiguration()
    throws RpcException, IoctlException
  {
    byte[] result = null;
    int[] length = null;

    int j = 0;
    IoctlHelper ioctlHelper = new IoctlHelper();
    byte[] ioctlBuff = IoctlHelper.buildIoctlBuffer(17108993, 3, 0, 7, 7);
    int i = 0;
    length = new int[1];
    length[0] = ioctlBuff.length;

    if ((i = ioctlHelper.sendIoctl(263, ioctlBuff, ioctlBuff.length, length, this.device)) == 0) {
      if ((j = IoctlHelper.getStatus(ioctlBuff)) == 0) {
        int k = IoctlHelper.getLength(ioctlBuff);
        if (k != 0) {
          result = new byte[7];
          System.arraycopy(ioctlBuff, 20, result, 0, result.length);
        }
        return result;
      }
      LOGGER.error("sapCmdConfigurationGet: Error in command IOCTL : " + j);
      throw new IoctlException(j);
    }

    throw new IoctlException(i);
  }
}

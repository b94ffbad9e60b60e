/*
 * Reads, writes and resets the device IP settings through ioctl code 263 on the shared RPC client.
 * Reading checks the transport result, status and length as the other controllers do, but a
 * nonzero status raises CommandException. Writing and resetting report nothing back and return 0.
 */
package zenraro.driver;

import zenraro.driver.rpc.RpcConnectionException;
import zenraro.driver.rpc.RpcException;
import zenraro.driver.rpc.SocketRpcClient;
import com.cytaria.polarplusmanager.log.TraceLog;

public final class IpSettingController
  implements TraceLog
{
  private SocketRpcClient device;

  public IpSettingController(SocketRpcClient device)
  {
    this.device = device;
  }

  /**
   * Only the 20 header bytes are sent as input. The reply payload is copied out from offset 20,
   * and null is returned when it is empty.
   */
  public final byte[] getSetting()
    throws RpcException, IoctlException, CommandException
  {
    byte[] result = null;
    int j = 0;

    IoctlHelper ioctlHelper = new IoctlHelper();
    int[] length = new int[1];
    byte[] ioctlBuff = IoctlHelper.buildIoctlBuffer(17104896, 3, 0, 57, 57);
    length[0] = ioctlBuff.length;
    int i = 0;
    if ((i = ioctlHelper.sendIoctl(263, ioctlBuff, 20, length, this.device)) == 0) {
      if ((j = IoctlHelper.getStatus(ioctlBuff)) == 0) {
        int k = IoctlHelper.getLength(ioctlBuff);
        if (k > ioctlBuff.length - 20) {
          LOGGER.error("ipCmdConfigGetSetting: Error in command : invalid outputLen " + k);
          throw new RpcException("General Error in Command.");
        }
        if (k >= 1) {
          result = new byte[k];
          System.arraycopy(ioctlBuff, 20, result, 0, k);
        }
        return result;
      }
      LOGGER.error("ipCmdConfigGetSetting: Error in command IOCTL : " + j);
      throw new CommandException(j);
    }

    throw new IoctlException(i);
  }

  /**
   * The settings bytes become the payload from offset 20. awaitReply is passed straight through to
   * choose whether the call waits for the device.
   */
  public final int setSetting(byte[] settings, boolean awaitReply)
    throws RpcException, IoctlException, CommandException
  {
    byte[] ioctlBuff = IoctlHelper.buildIoctlBuffer(17104897, 3, settings.length, 0, settings.length);
    System.arraycopy(settings, 0, ioctlBuff, 20, settings.length);

    int[] length = new int[1];
    length[0] = 20;
    // the result code and connection errors are ignored
    try
    {
      IoctlHelper.executeIoctl(263, ioctlBuff, ioctlBuff.length, length, this.device, awaitReply);
    }
    catch (RpcConnectionException e)
    {
    }
    return 0;
  }

  public final int resetSetting()
    throws RpcException, IoctlException, CommandException
  {
    byte[] ioctlBuff = IoctlHelper.buildIoctlBuffer(17104898, 3, 0, 57, 57);
    int[] length = new int[1];
    length[0] = ioctlBuff.length;
    // the result code and connection errors are ignored
    try {
      // Sent with only the header as input and with false as the final flag, the same flag that
      // setSetting exposes as awaitReply.
      IoctlHelper.executeIoctl(263, ioctlBuff, 20, length, this.device, false);
    }
    catch (RpcConnectionException e) {
    }
    return 0;
  }
}

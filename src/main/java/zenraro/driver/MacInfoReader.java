/*
 * Reads the MAC address, firmware version and product identifier from the device, each with its
 * own ioctl code sent through IoctlHelper over the shared RPC client. A nonzero result becomes a
 * NetException. For the first two reads that exception is wrapped in a ProtocolException that
 * carries the code.
 */
package zenraro.driver;

import zenraro.NetException;
import zenraro.ProtocolException;
import zenraro.driver.rpc.SocketRpcClient;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.log.TraceLog;

public final class MacInfoReader
  implements TraceLog
{
  private SocketRpcClient device;

  public MacInfoReader(SocketRpcClient device)
  {
    this.device = device;
  }

  /**
   * Works in two steps: code 256 fills a 4-byte buffer with the address length as a little-endian
   * int, then code 257 fetches that many bytes. If the first reply holds 06 00 00 00, j is 6 and a
   * 6-byte address is returned. A negative length is rejected before any buffer is sized from it.
   */
  public final byte[] getMacAddress()
    throws NetException
  {
    int[] ioctlLen = new int[1];

    ioctlLen[0] = 4;
    byte[] macAddress = new byte[Math.max(ioctlLen[0], 0)];
    IoctlHelper ioctlHelper = new IoctlHelper();

    int rc = 0;

    if ((rc = ioctlHelper.sendIoctl(256, macAddress, 0, ioctlLen, this.device)) != 0) {
      throw new ProtocolException(rc, 
        new NetException("IOCTL GET DEV MAC ADDRESS LEN Error"));
    }

    int j = ByteUtils.readIntLittleEndian(macAddress, 0);
    if (j < 0) {
      throw new NetException("IOCTL GET DEV MAC ADDRESS LEN Error");
    }
    ioctlLen[0] = j;
    byte[] tempData = new byte[Math.max(ioctlLen[0], 0)];
    if ((rc = ioctlHelper.sendIoctl(257, tempData, 0, ioctlLen, this.device)) != 0) {
      throw new ProtocolException(rc, 
        new NetException("IOCTL GET DEV MAC ADDRESS Error"));
    }

    byte[] result = new byte[j];
    System.arraycopy(tempData, 0, result, 0, j);
    return result;
  }

  public final String getFirmwareVersion()
    throws NetException
  {
    int[] ioctlLen = new int[1];

    ioctlLen[0] = 255;
    byte[] buffer = new byte[Math.max(ioctlLen[0], 0)];
    IoctlHelper ioctlHelper = new IoctlHelper();

    int rc = 0;

    if ((rc = ioctlHelper.sendIoctl(264, buffer, 0, ioctlLen, this.device)) != 0) {
      throw new ProtocolException(rc, 
        new NetException("IOCTL GET DEV FIRMWARE VERSION Error"));
    }

    String firmwareVersion = "";

    // A zero in the first four bytes gives an empty string. Otherwise the string spans the first
    // ioctlLen[0] bytes of the buffer, those four included, after that count is checked against
    // the 255-byte buffer.
    int j = ByteUtils.readIntLittleEndian(buffer, 0);
    if (j != 0) {
      if ((ioctlLen[0] < 0) || (ioctlLen[0] > buffer.length)) {
        throw new NetException("IOCTL GET DEV FIRMWARE VERSION Error");
      }
      firmwareVersion = new String(buffer, 0, ioctlLen[0]);
    }
    return firmwareVersion;
  }

  public final byte[] getProductIdentifier()
    throws NetException
  {
    int[] ioctlLen = new int[1];

    ioctlLen[0] = 12;
    byte[] buffer = new byte[Math.max(ioctlLen[0], 0)];
    IoctlHelper ioctlHelper = new IoctlHelper();

    int rc = 0;

    // Unlike the other two reads, the result code is put into the message text, not wrapped in a
    // ProtocolException.
    if ((rc = ioctlHelper.sendIoctl(270, buffer, 0, ioctlLen, this.device)) != 0) {
      throw new NetException("IOCTL GET  DEVICE PRODUCT IDENTIFIER Error :" + rc);
    }

    byte[] tempData = new byte[12];

    System.arraycopy(buffer, 0, tempData, 0, tempData.length);
    return tempData;
  }
}

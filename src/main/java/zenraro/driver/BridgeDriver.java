/*
 * Wraps one shared SocketRpcClient to drive a networked receiver: the open and close sequences,
 * timeouts, section-table reads, streaming services, bridge and input settings, product
 * identifiers, IP, CI slot, loop, control-word and SAP settings. Most instance methods build a
 * fresh helper (TunerControl, MpegCommands, RxuCommands, MacInfoReader, IpSettingController,
 * StreamControl, CiSlotController, LoopController, CasControl, SapConfigController) around that
 * client for a single call, and rewrap the helper's exceptions as NetException with a message. Two
 * flags carry state between calls: opened links open, close and release, and serviceInfoRunning
 * links the stop and start of service information. The two static methods open their own client on
 * port 16384 and free it in a finally block. readSectionTable is the most involved path: it sets
 * up a filter, reads under a temporary timeout, checks the section header, and always tears the
 * filter down.
 */
package zenraro.driver;

import zenraro.ByteCodec;
import zenraro.NetException;
import zenraro.driver.applevel.FilterError;
import zenraro.driver.rpc.RpcException;
import zenraro.driver.rpc.SocketRpcClient;
import com.cytaria.cimmi.ApduFrame;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.dao.DeviceId;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.net.InetAddress;
import java.util.List;
import java.util.Vector;

/**
 * LOGGER is not declared in this class, so it comes from the TraceLog interface. The static
 * methods can use it for the same reason.
 */
public final class BridgeDriver implements TraceLog {
   /**
    * Every instance operation goes through this one client. release frees its resources but keeps
    * the reference, so later calls reuse the same object.
    */
   private SocketRpcClient rpc;
   /**
    * Set only when open gets through its whole sequence. close sends its query ioctl only while
    * this is true, and release or close clears it.
    */
   private boolean opened = false;
   /**
    * Starts false. stopServiceInformation sets it true and startServiceInformation sets it false,
    * so each of those two methods sends its remote call only when the flag is in the other state.
    * A failed call forces it back so that the same call is tried again next time.
    */
   private boolean serviceInfoRunning = false;

   public BridgeDriver(InetAddress driverAddress, int driverPort, byte[] identifier) {
      this.rpc = new SocketRpcClient(driverAddress, driverPort, identifier);
      // Masking the port with 0xFFFF logs it as an unsigned 16-bit value, so a port passed as -1
      // prints as 65535.
      LOGGER.debug("Open RPC Manager to " + driverAddress.getHostAddress() + ":" + Integer.toString(driverPort & '\uffff'));
   }

   /**
    * Sends a one-byte ioctl command through RPC procedure 1. len and q are one-element arrays
    * handed to invoke, and the method returns q[0] after the call as the reply code.
    */
   private int sendIoctl(byte command) throws RpcException {
      int[] q = new int[1];
      int[] len = new int[1];
      byte[] data = new byte[1];
      len[0] = 1;
      data[0] = command;
      LOGGER.debug("IOCTL Command: " + ByteCodec.bytesToHexColon(data));
      // The payload length is given as 1 in len[0] to match the single command byte.
      this.rpc.invoke((short)1, data, len, q);
      return q[0];
   }

   /**
    * Same shape as sendIoctl but on procedure 5 with a zero byte. Only close uses it, and it
    * returns q[0] as the result.
    */
   private int queryIoctl() throws RpcException {
      int[] q = new int[1];
      int[] len = new int[1];
      byte[] data = new byte[1];
      len[0] = 1;
      data[0] = 0;
      LOGGER.debug("IOCTL Command : " + ByteCodec.bytesToHexColon(data));
      this.rpc.invoke((short)5, data, len, q);
      return q[0];
   }

   /**
    * Sends the caller's buffer on procedure 0 with a count of 1, len[0] set to 0 and the trailing
    * true flag. open is the only caller and passes a one-byte zero buffer.
    */
   private int sendCommand(byte[] data) throws RpcException {
      int[] q = new int[1];
      int[] len = new int[1];
      len[0] = 0;
      this.rpc.invoke((short)0, data, 1, len, q, true);
      return q[0];
   }

   public final InetAddress getAddress() {
      return this.rpc.getAddress();
   }

   /**
    * Synchronized so that two threads cannot both see opened as false and run the sequence twice.
    * The order is the procedure 0 command, then ioctl 0, then a status check, then setTimeout with
    * retry. The flag is set only after all of these succeed, so a failed open leaves it false and
    * the next call repeats everything.
    */
   public final synchronized void open(int timeout) throws NetException {
      try {
         byte[] data = new byte[1];
         if (!this.opened) {
            this.sendCommand(data);
            int status = 0;
            status = this.sendIoctl((byte)0);
            // A status of 0 or the one other accepted value passes. Anything else throws with the
            // status in upper-case hex, so a status of 5 reports "0x5".
            if (status != 0 && status != 16777222) {
               throw new InitException("Driver Adapter Opening failed.\nOpen returned 0x" + Integer.toHexString(status & ~0).toUpperCase());
            }

            // If the timeout ioctl throws, the flag stays false and the exception goes to the
            // handlers below.
            this.setTimeout(timeout, true);
            this.opened = true;
         }

      } catch (NetException error) {
         // NetException and its subtypes pass through unchanged. Any other exception is replaced
         // by an InitException with the generic message, and its cause is dropped.
         throw error;
      } catch (Exception error) {
         throw new InitException("Driver Adapter Opening failed.");
      }
   }

   /**
    * Does nothing unless open succeeded. A nonzero query reply is only logged at debug level and
    * an RPC failure is only logged, so close does not report failure to the caller.
    */
   public final void close() throws NetException {
      if (this.opened) {
         try {
            int queryValue = this.queryIoctl();
            if (queryValue != 0) {
               LOGGER.debug("Error closing mpegapi: 0x " + Integer.toHexString(queryValue).toUpperCase());
            }
         } catch (RpcException error) {
            LOGGER.error("Error closing mpegapi: " + error.toString());
         } finally {
            this.release();
            this.opened = false;
         }

      }
   }

   /**
    * Frees the client's resources and clears opened without sending the query ioctl that close
    * sends. close uses it as its last step.
    */
   public final void release() {
      this.rpc.releaseResources();
      this.opened = false;
   }

   /**
    * Aborts the client but leaves opened unchanged, so a later close still tries the query ioctl.
    */
   public final void disconnect() {
      this.rpc.abort();
   }

   /**
    * Sets the timeout on the client first and then tells the device through ioctl 770. The device
    * gets the value as 4 little-endian bytes, so 10000 (0x2710) goes out as 10 27 00 00.
    */
   public final int setTimeout(int timeout, boolean retry) throws RpcException {
      // The retry flag goes only to the client and is not part of the ioctl payload.
      this.rpc.setTimeout(timeout, retry);
      int[] len = new int[1];
      len[0] = 4;
      byte[] timeout4 = new byte[4];
      ByteUtils.putIntLittleEndian(timeout4, 0, timeout);
      IoctlHelper params = new IoctlHelper();
      int q = params.sendIoctl(770, timeout4, 4, len, this.rpc);
      // A nonzero reply is logged and returned rather than thrown, so callers that ignore the
      // result never see a rejected timeout.
      if (q != 0) {
         LOGGER.debug("Timeout Not Set ");
      }

      return q;
   }

   /**
    * Each TunerControl wrapper builds a new helper per call, so no tuner state is kept between
    * calls. This one returns readStatus.
    */
   public final byte[] readPayload() throws NetException {
      TunerControl tc = new TunerControl(this.rpc);
      return tc.readStatus();
   }

   /**
    * Forwards the bytes to TunerControl.setConfig and returns its code unchanged.
    */
   public final int writeData(byte[] data) throws NetException {
      TunerControl tc = new TunerControl(this.rpc);
      return tc.setConfig(data);
   }

   /**
    * Returns TunerControl.readInfo unchanged.
    */
   public final byte[] readFrame() throws NetException {
      TunerControl tc = new TunerControl(this.rpc);
      return tc.readInfo();
   }

   /**
    * Works without an instance: it opens its own client to the given address on port 16384 with
    * the caller's identifier and sends the bytes through TunerControl.setConfig.
    */
   public static int setSlaveConfiguration(InetAddress address, byte[] data, byte[] identifier) throws NetException {
      boolean done = false;
      SocketRpcClient client = null;

      int result;
      try {
         client = new SocketRpcClient(address, 16384, identifier);
         TunerControl tc = new TunerControl(client);
         result = tc.setConfig(data);
      } catch (NetException error) {
         LOGGER.error("Error setting Slave Configuration : " + error.toString());
         // A NetException keeps its message in the new exception. Any other exception is logged,
         // then replaced by a NetException with a fixed message.
         throw new NetException("Error getting Master LNB Configuration:" + error.getMessage());
      } catch (Exception error) {
         LOGGER.error("Error setting Slave Configuration: " + error.toString());
         throw new NetException("Error getting Master LNB Configuration.");
      } finally {
         if (client != null) {
            client.releaseResources();
         }

      }

      return result;
   }

   /**
    * Returns TunerControl.init's code as the status.
    */
   public final int getStatus() throws NetException {
      TunerControl tc = new TunerControl(this.rpc);
      return tc.init();
   }

   /**
    * Forwards the bytes to TunerControl.tune and returns its code.
    */
   public final int applyConfig(byte[] data) throws NetException {
      TunerControl tc = new TunerControl(this.rpc);
      return tc.tune(data);
   }

   /**
    * Reads one section from the given pid on filter point 15. The loop makes up to 20 read
    * attempts and returns the first section whose header passes the byte check, or null if none
    * does. mask and filter must each hold at least length bytes. Every read lands in a 5500-byte
    * scratch buffer.
    */
   public final byte[] readSectionTable(short pid, byte[] mask, byte[] filter, byte length, int timeout) throws NetException {
      boolean config = false;
      byte[] data = new byte[5500];
      short mpegPoint = 0;
      byte[] answer = (byte[])null;
      int[] poolHandler = new int[1];
      int[] bytesRead = new int[1];
      MpegCommands mpeg = new MpegCommands(this.rpc);
      RxuCommands rxuc = new RxuCommands(this.rpc);

      try {
         // The MPEG side must report state 0 before anything is configured. Otherwise this throws
         // a FilterError with READ_DATA_FLAG, which the outer handler rethrows without logging its
         // details.
         int timeoutInfo = mpeg.getState();
         if (timeoutInfo != 0) {
            LOGGER.error("Mpeg Resume - Error " + timeoutInfo);
            throw new FilterError(FilterError.READ_DATA_FLAG, new ErrorCodeException(timeoutInfo));
         }

         // Stays at 10000 only if getTimeout throws. In that case the NetException handler
         // restores 10000 instead of the real earlier value.
         int originalTimeout = 10000;

         try {
            int status = 0;
            originalTimeout = this.rpc.getTimeout();
            mpegPoint = 15;
            // Puts point 15 into mode 2. A nonzero status throws with SET_FILTER_FLAG, wrapped in
            // a UnitException rather than an ErrorCodeException.
            status = rxuc.setDirectStreamingValue((byte)15, (byte)2, (short)1);
            if (status != 0) {
               LOGGER.error("Mpeg Type Set - Error " + status);
               throw new FilterError(FilterError.SET_FILTER_FLAG, new UnitException(status));
            }

            for(int cont = 0; cont < 20; ++cont) {
               int q;
               // Configuration runs once, on the first attempt. Later attempts only read again
               // through the filter already in place.
               if (!config) {
                  LOGGER.debug("Set Filters to table...");
                  // Installs the mask and filter bytes on point 15. A nonzero result aborts the
                  // read with SET_FILTER_FLAG.
                  q = mpeg.setFilter((byte)mpegPoint, mask, filter, length);
                  if (q != 0) {
                     throw new FilterError(FilterError.SET_FILTER_FLAG, new ErrorCodeException(q));
                  }

                  int[] pidToAdd = new int[1];
                  pidToAdd[0] = pid;
                  byte[] filterToAdd = new byte[1];
                  filterToAdd[0] = (byte)mpegPoint;
                  // Calls the same setCounter(pid) that the failure and cleanup paths use. A
                  // nonzero result is reported with REMOVE_PID_FLAG.
                  q = mpeg.setCounter(pid);
                  if (q != 0) {
                     throw new FilterError(FilterError.REMOVE_PID_FLAG, new ErrorCodeException(q));
                  }

                  LOGGER.debug("Set PID with the new filter created...");
                  // Attaches the pid to filter point 15. The one-byte array names the point and
                  // the count is 1.
                  q = mpeg.writeData(pid, filterToAdd, (byte)1);
                  if (q != 0) {
                     throw new FilterError(FilterError.SET_PID_FLAG, new ErrorCodeException(q));
                  }

                  // The result of setLimit is not checked, so its failure does not stop the read.
                  mpeg.setLimit(pid);
                  config = true;
               }

               // Both arrays are reset before each attempt: poolHandler carries the pid in, and
               // bytesRead gives the buffer capacity of 5500. readPacket then reports through them
               // the pid it read and the byte count.
               poolHandler[0] = pid;
               bytesRead[0] = 5500;
               LOGGER.debug("Get Data...");
               // The caller's timeout applies only to readPacket, and without retry. The saved
               // timeout goes back with retry right after, even when the read returned an error
               // code.
               this.setTimeout(timeout, false);
               q = mpeg.readPacket(poolHandler, new short[1], data, bytesRead);
               this.setTimeout(originalTimeout, true);
               // On a read error the flags always include READ_DATA_FLAG, plus REMOVE_PID_FLAG
               // when the follow-up setCounter also fails. The exception carries the read's own
               // error code, not the setCounter result.
               if (q != 0) {
                  int responseError = q;
                  q = FilterError.READ_DATA_FLAG;
                  int errorsFound = mpeg.setCounter(pid);
                  if (errorsFound != 0) {
                     q |= FilterError.REMOVE_PID_FLAG;
                  }

                  throw new FilterError(q, new ErrorCodeException(responseError));
               }

               // A section from another pid is logged and the loop goes on to the next attempt
               // instead of failing.
               if (poolHandler[0] != pid) {
                  LOGGER.error("ERROR in the value of the PID: The configured point is different than the read point.");
               } else {
                  // the masked header bytes of the read section must match the requested ones
                  boolean errorFilterRead = false;

                  // Each filter byte selects the bits to compare, and the matching mask byte holds
                  // their expected value. With filter[0]=0xFF and mask[0]=0x42, data[0] must be
                  // exactly 0x42, while a filter byte of 0 ignores that header byte. A length of 0
                  // or below skips the check.
                  for(int k = 0; k < length; ++k) {
                     if ((data[k] & filter[k]) != (mask[k] & filter[k])) {
                        errorFilterRead = true;
                     }
                  }

                  if (!errorFilterRead) {
                     // Copies only the bytesRead[0] bytes the read reported, so the caller gets no
                     // trailing bytes from the scratch buffer.
                     answer = new byte[bytesRead[0]];
                     System.arraycopy(data, 0, answer, 0, bytesRead[0]);
                     break;
                  }

                  // A header mismatch is logged and the next attempt starts. After 20 such
                  // attempts, answer is still null.
                  LOGGER.error("Error in the data of the head of the Table");
               }
            }
         } catch (FilterError filterError) {
            // Logs the FilterError's flag description before rethrowing it unchanged.
            LOGGER.error(filterError.describeErrors());
            throw filterError;
         } catch (NetException error) {
            // Restores the saved timeout on other network failures, since a failure inside
            // readPacket skips the restore in the loop. An error during the restore is ignored so
            // the first error is the one thrown.
            LOGGER.error(error);

            try {
               this.setTimeout(originalTimeout, true);
            } catch (Exception ignored) {
            }

            throw error;
         } finally {
            // Cleanup runs on every exit. The pid is detached and point 15 is returned to mode 0,
            // and errors are ignored so they cannot mask the result or the first exception.
            try {
               mpeg.setCounter(pid);
            } catch (Exception ignored) {
            }

            try {
               rxuc.setDirectStreamingValue((byte)15, (byte)0, (short)0);
            } catch (Exception ignored) {
            }

         }

         // Null when all 20 attempts ended with a pid mismatch or a header mismatch.
         return answer;
      } catch (FilterError filterError) {
         throw filterError;
      }
   }

   /**
    * The helper's int result is narrowed to a byte, so 0x105 would come back as 5. UnitException
    * and IoctlException become a NetException carrying only their message.
    */
   public final byte setStreamingService(byte[] serviceRecord, byte[] pmt, short streamId, short networkId, byte mode, byte outputMode) throws NetException {
      try {
         RxuCommands directStreaming = new RxuCommands(this.rpc);
         return (byte)directStreaming.setStreamingParams(serviceRecord, pmt, streamId, networkId, mode, outputMode);
      } catch (UnitException error) {
         throw new NetException("Error setting Streaming Service:" + error.getMessage());
      } catch (IoctlException error) {
         throw new NetException("Error setting Streaming Service:" + error.getMessage());
      }
   }

   /**
    * Returns the helper's raw List unchanged.
    */
   public final List getStreamingHandlers() throws NetException {
      try {
         RxuCommands directStreaming = new RxuCommands(this.rpc);
         return directStreaming.getHandlersStreaming();
      } catch (UnitException error) {
         throw new NetException("Error getting streaming handlers: " + error.getMessage());
      } catch (IoctlException error) {
         throw new NetException("Error getting streaming handlers: " + error.getMessage());
      }
   }

   public final byte[] getStreamingInfo(byte addressHandler) throws NetException {
      try {
         RxuCommands directStreaming = new RxuCommands(this.rpc);
         return directStreaming.getStreamingInfo(addressHandler);
      } catch (UnitException error) {
         throw new NetException("Error getting streaming info: " + error.getMessage());
      } catch (IoctlException error) {
         throw new NetException("Error getting streaming info: " + error.getMessage());
      }
   }

   /**
    * Unlike the message-only wrappers, this one and removeStreamingService keep the original
    * exception as the cause.
    */
   public final void stopStreamingService(byte addressHandler) throws NetException {
      try {
         RxuCommands directStreaming = new RxuCommands(this.rpc);
         directStreaming.stopDirectStreaming(addressHandler);
      } catch (UnitException error) {
         throw new NetException("Error stopping Streaming Service.", error);
      } catch (IoctlException error) {
         throw new NetException("Error stopping Streaming Service.", error);
      }
   }

   public final void removeStreamingService(byte addressHandler) throws NetException {
      try {
         RxuCommands directStreaming = new RxuCommands(this.rpc);
         directStreaming.removeDirectStreaming(addressHandler);
      } catch (UnitException error) {
         throw new NetException("Error removing Streaming Service.", error);
      } catch (IoctlException error) {
         throw new NetException("Error removing Streaming Service.", error);
      }
   }

   /**
    * Static counterpart of clearStreamingServices: it uses a temporary client on port 16384 that
    * is freed in finally. Failures other than UnitException and IoctlException lose their detail.
    */
   public static void removeAllStreamingServices(InetAddress address, byte[] identifier) throws NetException {
      SocketRpcClient client = null;

      try {
         client = new SocketRpcClient(address, 16384, identifier);
         RxuCommands directStreaming = new RxuCommands(client);
         directStreaming.resetDirectStreaming();
      } catch (UnitException error) {
         throw new NetException("Error removing Streaming Services: " + error.getMessage());
      } catch (IoctlException error) {
         throw new NetException("Error removing Streaming Services: " + error.getMessage());
      } catch (Exception error) {
         throw new NetException("Error removing Streaming Services.");
      } finally {
         if (client != null) {
            client.releaseResources();
         }

      }

   }

   public final void resumeStreamingService(byte addressHandler) throws NetException {
      try {
         RxuCommands directStreaming = new RxuCommands(this.rpc);
         directStreaming.resumeDirectStreaming(addressHandler);
      } catch (UnitException error) {
         throw new NetException("Error resuming Streaming Service: " + error.getMessage());
      } catch (IoctlException error) {
         throw new NetException("Error resuming Streaming Service: " + error.getMessage());
      }
   }

   /**
    * Sends the same reset as removeAllStreamingServices, but over this instance's shared client.
    */
   public final void clearStreamingServices() throws NetException {
      try {
         RxuCommands directStreaming = new RxuCommands(this.rpc);
         directStreaming.resetDirectStreaming();
      } catch (UnitException error) {
         throw new NetException("Error Removing ALL the Streaming Services: " + error.getMessage());
      } catch (IoctlException error) {
         throw new NetException("Error Removing ALL the StreamingServices: " + error.getMessage());
      }
   }

   /**
    * Sends through setIpmucConfiguration. The matching readers are getBridgeConfiguration, which
    * calls getStreamingConfig, and readBridgeConfiguration for the redundancy data.
    */
   public final void setBridgeConfiguration(byte[] data) throws NetException {
      try {
         RxuCommands rxuc = new RxuCommands(this.rpc);
         rxuc.setIpmucConfiguration(data);
      } catch (UnitException error) {
         throw new NetException("Error Setting the BRIDGE Configuration: " + error.getMessage());
      } catch (IoctlException error) {
         throw new NetException("Error Setting the BRIDGE Configuration: " + error.getMessage());
      }
   }

   public final byte[] getBridgeConfiguration() throws NetException {
      try {
         RxuCommands rxuc = new RxuCommands(this.rpc);
         return rxuc.getStreamingConfig();
      } catch (UnitException error) {
         throw new NetException("Error Getting the BRIDGE Configuration: " + error.getMessage());
      } catch (IoctlException error) {
         throw new NetException("Error Getting the BRIDGE Configuration: " + error.getMessage());
      }
   }

   /**
    * Writes the redundancy configuration and keeps the helper's exception as the cause.
    */
   public final void writeBridgeConfiguration(byte[] data) throws NetException {
      try {
         RxuCommands rxuc = new RxuCommands(this.rpc);
         rxuc.setBridgeRedundancyConfiguration(data);
      } catch (UnitException error) {
         throw new NetException("Error Setting the BRIDGE Configuration.", error);
      } catch (IoctlException error) {
         throw new NetException("Error Setting the BRIDGE Configuration.", error);
      }
   }

   public final byte[] readBridgeConfiguration() throws NetException {
      try {
         RxuCommands rxuc = new RxuCommands(this.rpc);
         return rxuc.getBridgeRedundancyConfiguration();
      } catch (UnitException error) {
         throw new NetException("Error Getting the BRIDGE Configuration: " + error.getMessage());
      } catch (IoctlException error) {
         throw new NetException("Error Getting the BRIDGE Configuration: " + error.getMessage());
      }
   }

   /**
    * Both flags go to the helper unchanged. An IoctlException is reported as a general error, not
    * as a switch error.
    */
   public final void switchInput(byte userMode, boolean destination) throws NetException {
      try {
         RxuCommands rxuc = new RxuCommands(this.rpc);
         rxuc.setBridgeInputSourceSwitch(userMode, destination);
      } catch (UnitException error) {
         throw new NetException("Error switching the Input in BRIDGE with Redundancy: " + error.getMessage());
      } catch (IoctlException error) {
         throw new NetException("General error: " + error.getMessage());
      }
   }

   public final byte getActiveInput() throws NetException {
      try {
         RxuCommands rxuc = new RxuCommands(this.rpc);
         return rxuc.getBridgeInputSource();
      } catch (UnitException error) {
         throw new NetException("Error getting the value of Active Input: " + error.getMessage());
      } catch (IoctlException error) {
         throw new NetException("General error: " + error.getMessage());
      }
   }

   public final byte getBridgeRights() throws NetException {
      try {
         RxuCommands rxuc = new RxuCommands(this.rpc);
         return rxuc.getBridgePersonalization();
      } catch (UnitException error) {
         throw new NetException("Error Getting the BRIDGE Rights: " + error.getMessage());
      } catch (IoctlException error) {
         throw new NetException("Error Getting the BRIDGE Rights: " + error.getMessage());
      }
   }

   /**
    * Returns MacInfoReader.getMacAddress bytes unchanged.
    */
   public final byte[] getRawProductInfo() throws NetException {
      MacInfoReader macInfo = new MacInfoReader(this.rpc);
      return macInfo.getMacAddress();
   }

   public final String getProductName() throws NetException {
      MacInfoReader macInfo = new MacInfoReader(this.rpc);
      return macInfo.getFirmwareVersion();
   }

   /**
    * Splits the helper's buffer into two identifiers of six bytes each: a short code, then an int
    * address. The first sits at offsets 0 and 2, the second at 6 and 8, so 12 bytes are read in
    * all.
    */
   public final DeviceId[] getProductIdentifiers() throws NetException {
      try {
         MacInfoReader macInfo = new MacInfoReader(this.rpc);
         byte[] readInfo = macInfo.getProductIdentifier();
         DeviceId[] result = new DeviceId[2];
         DeviceId id0 = new DeviceId();
         DeviceId id1 = new DeviceId();
         // Any non-network exception raised while decoding becomes a generic NetException.
         id0.setDeviceCode(ByteUtils.readShort(readInfo, 0));
         id0.setDeviceAddress(ByteUtils.readInt(readInfo, 2));
         id1.setDeviceCode(ByteUtils.readShort(readInfo, 6));
         id1.setDeviceAddress(ByteUtils.readInt(readInfo, 8));
         result[0] = id0;
         result[1] = id1;
         return result;
      } catch (NetException error) {
         throw error;
      } catch (Exception error) {
         throw new NetException("General error getting product identifier.");
      }
   }

   public final byte[] getDeviceSettings() throws NetException {
      try {
         IpSettingController ipSettings = new IpSettingController(this.rpc);
         return ipSettings.getSetting();
      } catch (CommandException error) {
         throw new NetException("Error getting the Device Settings: " + error.getMessage());
      } catch (IoctlException error) {
         throw new NetException("Error getting the Device Settings: " + error.getMessage());
      }
   }

   /**
    * Returns the helper's code from setSetting. awaitReply is passed through unchanged.
    */
   public final int setDeviceSettings(byte[] data, boolean awaitReply) throws NetException {
      try {
         IpSettingController ipSettings = new IpSettingController(this.rpc);
         return ipSettings.setSetting(data, awaitReply);
      } catch (CommandException error) {
         throw new NetException("Error updating the Device Settings: " + error.getMessage());
      } catch (IoctlException error) {
         throw new NetException("Error updating the Device Settings: " + error.getMessage());
      }
   }

   /**
    * Calls resetSetting and returns its code, even though the name says get.
    */
   public final int getDeviceSettingsCode() throws NetException {
      try {
         IpSettingController ipSettings = new IpSettingController(this.rpc);
         return ipSettings.resetSetting();
      } catch (CommandException error) {
         throw new NetException("Error updating the Device Settings:" + error.getMessage());
      } catch (IoctlException error) {
         throw new NetException("Error updating the Device Settings:" + error.getMessage());
      }
   }

   /**
    * Restarts the device through ioctl 17104899 (0x01050003, after the IP setting get, set and
    * reset): the bare 20-byte header goes out and the reply status is read back.
    */
   public final void restart() throws NetException {
      byte[] ioctlBuffer = IoctlHelper.buildIoctlBuffer(17104899, 3, 0, 0, 0);
      int[] iBuffer = new int[1];
      iBuffer[0] = ioctlBuffer.length;
      // The ioctl is sent with a length of 20, and iBuffer holds the buffer's own length. A
      // nonzero return here is a transport-level failure and throws IoctlException.
      int retValue = new IoctlHelper().sendIoctl(263, ioctlBuffer, 20, iBuffer, this.rpc);
      if (retValue != 0) {
         throw new IoctlException(retValue);
      }
      // The device status is read from the same buffer after the call. A nonzero status is logged
      // and thrown as a UnitException.
      int status = IoctlHelper.getStatus(ioctlBuffer);
      if (status != 0) {
         LOGGER.error("Error restarting the device: " + status);
         throw new UnitException(status);
      }
   }

   /**
    * Synchronized together with startServiceInformation so that the flag and the remote call
    * change as a pair.
    */
   public final synchronized void stopServiceInformation() throws NetException {
      try {
         LOGGER.debug("Stop Service Information = " + !this.serviceInfoRunning);
         if (!this.serviceInfoRunning) {
            StreamControl streamControl = new StreamControl(this.rpc);
            streamControl.stop();
            // Set only after stop succeeds. A second call then does nothing until start runs.
            this.serviceInfoRunning = true;
         }
      } catch (IoctlException error) {
         // Forcing the flag to false after a failure lets the next call send the stop again.
         this.serviceInfoRunning = false;
         throw new NetException("Error stopping the service information process:" + error.getMessage());
      }
   }

   public final synchronized void startServiceInformation() throws NetException {
      try {
         LOGGER.debug("Start Service Information = " + this.serviceInfoRunning);
         if (this.serviceInfoRunning) {
            StreamControl streamControl = new StreamControl(this.rpc);
            streamControl.start();
            this.serviceInfoRunning = false;
         }
      } catch (IoctlException error) {
         // After a failed start the flag is set back to true, so the next start call tries again.
         this.serviceInfoRunning = true;
         throw new NetException("Error starting the service information process: " + error.getMessage());
      }
   }

   public final byte[] getStatusSlot(int idSlot) throws NetException {
      try {
         CiSlotController ciController = new CiSlotController(this.rpc);
         return ciController.getSlotStatus((byte)idSlot);
      } catch (NetException error) {
         throw new NetException("Error getting the Status Slot : " + error.getMessage());
      }
   }

   /**
    * The message numbers slots from one: idSlot 0 is reported as "slot 1". Both ints are narrowed
    * to bytes before sending.
    */
   public final void sendSlotCommand(int idSlot, int commandCi) throws NetException {
      try {
         CiSlotController ciController = new CiSlotController(this.rpc);
         ciController.configureSlot((byte)idSlot, (byte)commandCi);
      } catch (NetException error) {
         throw new NetException("Error sending a command to slot " + Integer.toString(idSlot + 1) + " : " + error.getMessage());
      }
   }

   public final ApduFrame sendMmiCommand(ApduFrame outFrame, boolean awaitReply) throws NetException {
      byte[] inFrame = null;

      try {
         CiSlotController ciController = new CiSlotController(this.rpc);
         // The frame is serialized, and the reply is parsed as a new ApduFrame starting at offset
         // 0.
         byte[] sendData = outFrame.toBytes();
         inFrame = ciController.sendSpduToMmi(sendData, awaitReply);
         return new ApduFrame(inFrame, 0);
      } catch (Exception error) {
         // Catches every exception, including ones from parsing the reply, and puts the outgoing
         // frame's getStatus value in the message.
         throw new NetException("Error sending a MMI Command to SLOT " + outFrame.getStatus() + " : " + error.getMessage());
      }
   }

   /**
    * The LoopController wrappers keep only the message of a failure, and the device calls are
    * one-to-one.
    */
   public final void enableDevice() throws NetException {
      try {
         LoopController loopc = new LoopController(this.rpc);
         loopc.enableLoop();
      } catch (NetException error) {
         throw new NetException("Error enabling the device: " + error.getMessage());
      }
   }

   public final void disableDevice() throws NetException {
      try {
         LoopController loopc = new LoopController(this.rpc);
         loopc.disableLoop();
      } catch (NetException error) {
         throw new NetException("Error disabling the device: " + error.getMessage());
      }
   }

   /**
    * Returns the helper's raw Vector unchanged.
    */
   public final Vector getDeviceConfiguration() throws NetException {
      try {
         LoopController loopc = new LoopController(this.rpc);
         return loopc.getLoopConfig();
      } catch (NetException error) {
         throw new NetException("Error getting the configuration of the device: " + error.getMessage());
      }
   }

   public final void setDeviceConfiguration(Vector service) throws NetException {
      try {
         LoopController loopc = new LoopController(this.rpc);
         loopc.setLoopConfig(service);
      } catch (NetException error) {
         throw new NetException("Error setting the configuration of the device: " + error.getMessage());
      }
   }

   /**
    * Failures of any kind become a NetException carrying their message. The key bytes are passed
    * on unchanged.
    */
   public final void setControlWord(byte id, boolean active, byte[] key) throws NetException {
      try {
         CasControl casControl = new CasControl(this.rpc);
         casControl.setControlWord(id, active, key);
      } catch (Exception error) {
         throw new NetException("Error setting the control word information: " + error.getMessage());
      }
   }

   public final byte[] getControlWord(byte id) throws NetException {
      try {
         CasControl casControl = new CasControl(this.rpc);
         return casControl.getControlWord(id);
      } catch (Exception error) {
         throw new NetException("Error getting the control word information: " + error.getMessage());
      }
   }

   /**
    * Passes state, address and port unchanged to the SAP helper.
    */
   public final void setSapConfiguration(byte state, InetAddress ipSAP, int portSAP) throws NetException {
      try {
         SapConfigController sapConfigC = new SapConfigController(this.rpc);
         sapConfigC.configureSap(state, ipSAP, portSAP);
      } catch (Exception error) {
         throw new NetException("Error setting the sap configuration: " + error.getMessage());
      }
   }

   public final byte[] getSapConfiguration() throws NetException {
      try {
         SapConfigController sapConfigC = new SapConfigController(this.rpc);
         return sapConfigC.getSapConfiguration();
      } catch (Exception error) {
         throw new NetException("Error getting the sap configuration: " + error.getMessage());
      }
   }

   /*
    * The names DeviceController and BridgeManager call; each is the operation above.
    */
   public final void beginScan() throws NetException {
      // Scanning begins by stopping service information, which sets serviceInfoRunning to true.
      stopServiceInformation();
   }

   public final void endScan() throws NetException {
      // Ends the scan by restarting service information, which clears the flag.
      startServiceInformation();
   }

   public final void enableAsiLoop() throws NetException {
      enableDevice();
   }

   public final void disableAsiLoop() throws NetException {
      disableDevice();
   }

   public final Vector getCipherConfiguration() throws NetException {
      return getDeviceConfiguration();
   }

   public final void setCipherConfiguration(Vector service) throws NetException {
      setDeviceConfiguration(service);
   }

   public final byte[] getBissControlWord(byte id) throws NetException {
      return getControlWord(id);
   }

   public final void setBissControlWord(byte id, boolean active, byte[] key) throws NetException {
      setControlWord(id, active, key);
   }

   public final String getFirmwareVersion() throws NetException {
      return getProductName();
   }

   public final byte[] readDeviceData() throws NetException {
      return getRawProductInfo();
   }

   public final DeviceId[] getSlotInfos() throws NetException {
      return getProductIdentifiers();
   }

   public final byte[] getIpConfiguration() throws NetException {
      return getDeviceSettings();
   }

   public final int setIpConfiguration(byte[] data, boolean awaitReply) throws NetException {
      return setDeviceSettings(data, awaitReply);
   }

   public final byte[] getSapSettings() throws NetException {
      return getSapConfiguration();
   }

   public final void setSapConfigurationAddress(byte state, InetAddress ipSAP, int portSAP) throws NetException {
      setSapConfiguration(state, ipSAP, portSAP);
   }

   public final byte[] getSlotStatus(int idSlot) throws NetException {
      return getStatusSlot(idSlot);
   }

   public final byte[] readStreamingService(byte addressHandler) throws NetException {
      return getStreamingInfo(addressHandler);
   }

   public final int setReadTimeout(int timeout) throws NetException {
      // Always asks for retry and returns the device's ioctl code rather than throwing on a
      // rejection.
      return setTimeout(timeout, true);
   }

   public final void enableService(short id) throws NetException {
      // The short id is narrowed to a byte, so 300 becomes 44.
      resumeStreamingService((byte) id);
   }

   /** Removes the service (AbstractDevice.deleteService); a stop is DeviceController.stopService. */
   public final void disableService(short id) throws NetException {
      // The id is narrowed to a byte as in enableService.
      removeStreamingService((byte) id);
   }

   public final void deleteService(short id) throws NetException {
      removeStreamingService((byte) id);
   }

   public final void start() throws NetException {
      // Runs the full close: the query ioctl if open, then release.
      close();
   }

   public final void stop() {
      // Releases without the query ioctl that close sends.
      release();
   }

   public final byte[] getConfiguration() throws NetException {
      // Returns getStreamingConfig data, not the redundancy block that getLongConfiguration reads.
      return getBridgeConfiguration();
   }

   public final byte[] getLongConfiguration() throws NetException {
      return readBridgeConfiguration();
   }

   public final void setConfigurationOld(byte[] data) throws NetException {
      setBridgeConfiguration(data);
   }

   public final void setConfiguration(byte[] data) throws NetException {
      writeBridgeConfiguration(data);
   }

   public final byte getRights() throws NetException {
      return getBridgeRights();
   }

   public final byte getSlotState() throws NetException {
      return getActiveInput();
   }

   public final void setOutputMode(byte userMode, boolean destination) throws NetException {
      switchInput(userMode, destination);
   }
}

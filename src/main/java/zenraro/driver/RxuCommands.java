package zenraro.driver;

import zenraro.driver.rpc.RpcException;
import zenraro.driver.rpc.SocketRpcClient;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.util.List;
import java.util.Vector;

/**
 * RXU commands.
 */
public final class RxuCommands implements TraceLog
{
	/**
	 * Most commands follow one pattern. They build a header, send it allowing a reply as long as
	 * the whole buffer, and turn a non-zero return code into IoctlException and a non-zero reply
	 * status into UnitException.
	 */
	private SocketRpcClient rpc;

	/**
	 * Creates the commands on an RPC channel.
	 * 
	 * @param rpc RPC channel.
	 */
	public RxuCommands(final SocketRpcClient rpc) {
		this.rpc = rpc;
	}

	/**
	 * Gives the values to the corresponding position in ioctlBuffer.
	 * Then we send the ioctlBuffer and return the status.
	 * 
	 * @param handler to send
	 * @param paramToSet Value to send with the handler.
	 * @param vpid Vpid to send.
	 * @return The status.
	 * @throws RpcException
	 * @throws IoctlException
	 */
	public final int setDirectStreamingValue(final byte handler,final byte paramToSet,
											 final short vpid)
									throws RpcException, IoctlException
	{
		// The 24-byte buffer holds the vpid little-endian at 20 and 21, a packed byte at 22 and a
		// zero at 23; all 24 bytes are sent.
		IoctlHelper ioctlHelper = new IoctlHelper();
		byte[]		ioctlBuffer = ioctlHelper.buildIoctlBuffer
											(16908289,
											 3,
											 4,
											 4, 4);

		ByteUtils.putShortLittleEndian(ioctlBuffer, 20, vpid);
		// Handler goes in the high nibble and paramToSet in the low one, keeping only the low 4
		// bits of each. For example, handler 3 and param 5 give 0x35.
		ioctlBuffer[22] = (byte) ((((handler & 0x0F) << 4) |
							(paramToSet & 0x0F)) & 0xFF);

		int[] iBuffer = new int[1];
		iBuffer[0] = ioctlBuffer.length;

		int retValue = ioctlHelper.sendIoctl
							(263, ioctlBuffer, 24, iBuffer, rpc);

		// A non-zero status is returned to the caller here, not thrown.
		if (retValue == 0)
			return ioctlHelper.getStatus(ioctlBuffer);
		else
			throw new IoctlException(retValue);
	}
	
	/**
	 * Try to remove a stream based on its handler.
	 * 
	 * @param handler Stream identifier.
	 * @throws RpcException
	 * @throws IoctlException
	 * @throws UnitException
	 */
	public final void removeDirectStreaming(final byte handler)
								throws RpcException, IoctlException, UnitException
	{
		// Only the handler byte follows the header, so 21 bytes are sent and 21 are allowed back.
		IoctlHelper ioctlHelper = new IoctlHelper();
		byte[]		ioctlBuffer = ioctlHelper.buildIoctlBuffer
											(16908295,
											 3,
											 1,
											 1, 1);
		ioctlBuffer[20] = handler;

		int[] iBuffer = new int[1];
		iBuffer[0] = ioctlBuffer.length;

		int retValue = ioctlHelper.sendIoctl
											(263, ioctlBuffer, 21, iBuffer, rpc);
		if (retValue == 0) {
			int status = ioctlHelper.getStatus(ioctlBuffer);
			if (status != 0) {
				LOGGER.error("rxuDirectStreamingRemove: Error in command IOCTL : "
														+ status);
				throw new UnitException(status);
			}
		}
		else
			throw new IoctlException(retValue);
	}

	/**
	 * Try to resume a paused stream based on its handler.
	 * 
	 * @param handler Stream identifier.
	 * 
	 * @throws RpcException
	 * @throws IoctlException
	 * @throws UnitException
	 */
	public final void resumeDirectStreaming(final byte handler)
														throws RpcException, IoctlException, UnitException
	{
		// The request has the same shape as in removeDirectStreaming, with its own IOCTL id.
		IoctlHelper ioctlHelper = new IoctlHelper();
		byte[]		ioctlBuffer = ioctlHelper.buildIoctlBuffer
											(16908299,
											 3,
											 1,
											 1, 1);
		ioctlBuffer[20] = handler;

		int[] iBuffer = new int[1];
		iBuffer[0] = ioctlBuffer.length;

			int retValue = ioctlHelper.sendIoctl
											(263, ioctlBuffer, 21, iBuffer, rpc);
		if (retValue == 0) {
			int status = ioctlHelper.getStatus(ioctlBuffer);
			if (status != 0) {
				LOGGER.error("rxuDirectStreamingResume: Error in command IOCTL : "
														+ status);
				throw new UnitException(status);
			}
		}
		else
			throw new IoctlException(retValue);
	}

	/**
	 * Try to stop a stream based on its handler.
	 * 
	 * @param handler Stream identifier.
	 * @throws RpcException
	 * @throws IoctlException
	 * @throws UnitException
	 */
	public final void stopDirectStreaming(final byte handler) 
														throws RpcException, IoctlException, UnitException
	{
		// The request has the same shape as in removeDirectStreaming, with its own IOCTL id.
		IoctlHelper ioctlHelper = new IoctlHelper();
		byte[]		ioctlBuffer = ioctlHelper.buildIoctlBuffer
											(16908298,
											 3,
											 1,
											 1, 1);
		ioctlBuffer[20] = handler;

		int[] iBuffer = new int[1];
		iBuffer[0] = ioctlBuffer.length;

		int retValue = ioctlHelper.sendIoctl
											(263, ioctlBuffer, 21, iBuffer, rpc);
		if (retValue == 0) {
			int status = ioctlHelper.getStatus(ioctlBuffer);
			if (status != 0) {
				LOGGER.error("rxuDirectStreamingStop: Error in command IOCTL : "
														+ status);
				throw new UnitException(status);
			}
		}
		else
			throw new IoctlException(retValue);
	}

	/**
	 * Set a streaming service (its record and PMT) in the RXU.
	 * 
	 * @param serviceRecord The service record (address, ports, name).
	 * @param pmt	The PMT section of the service.
	 * @param streamId The stream id.
	 * @param networkId  The network id.
	 * @param mode Mode.
	 * @param outputMode	Output mode.
	 * @return A handler, or the status when no handler is returned.
	 * @throws RpcException
	 * @throws IoctlException
	 * @throws UnitException
	 */
	public final int setStreamingParams(final byte[] serviceRecord,final byte[] pmt, 
										final short streamId,final short networkId,final byte mode,
										final byte outputMode)
										throws RpcException, IoctlException, UnitException
	{
		byte handler = 0;
		// The payload is the record and the PMT, two 2-byte ids and two single bytes.
		int length = serviceRecord.length + pmt.length +
					 2 + 2 + 1 + 1 ;

		// Ioctl buffer creation
		IoctlHelper ioctlHelper = new IoctlHelper();
		byte[]		ioctlBuffer = ioctlHelper.buildIoctlBuffer
											(16908294,
											 3,
											 length,
											 1, length);

		int index = 0;

		// Filling
		System.arraycopy(serviceRecord, index, ioctlBuffer, 20,
						 serviceRecord.length);
		index += serviceRecord.length;

		int aux = 20 + index;
		System.arraycopy(pmt, 0, ioctlBuffer, aux,
						 pmt.length);
		index += pmt.length;

		aux = 20 + index;
		ByteUtils.putShortLittleEndian(ioctlBuffer, aux, streamId);
		index += 2;

		aux = 20 + index;
		ByteUtils.putShortLittleEndian(ioctlBuffer, aux, networkId);
		index += 2;

		aux = 20 + index;
		ioctlBuffer[aux] = mode;
		index++;

		aux = 20 + index;
		ioctlBuffer[aux] = outputMode;

		int[] iBuffer = new int[1];
		iBuffer[0] = ioctlBuffer.length;

		int retValue = ioctlHelper.sendIoctl
											(263, ioctlBuffer, length + 20, iBuffer, rpc);

		if (retValue == 0) {
			int status = ioctlHelper.getStatus(ioctlBuffer);
			if (status == 0) {
				int outputLen = ioctlHelper.getLength(ioctlBuffer);
				// The first reply byte is the handler, widened to int with its sign, so 0x80
				// returns -128. Without reply data the status, 0 here, is returned.
				if (outputLen >= 1) {
					handler = ioctlBuffer[20];
					return handler;
				}
				return status;
			}
			else {
				LOGGER.error("rxuDirectStreamingSet: Error iin command IOCTL : "
										+ status);
				throw new UnitException(status);
			}
		}
		else
			throw new IoctlException(retValue);
	}
	
	/**
	 * Get the streaming handlers.
	 * 
	 * @return A vector of bytes with the Handlers.
	 * @throws RpcException
	 * @throws IoctlException
	 * @throws UnitException
	 */
	public final List getHandlersStreaming() 
													throws RpcException, IoctlException,	UnitException
	{
		// Only the header is sent, and 40 spare bytes take the reply. The reply holds a count at
		// 20, read with ByteUtils.readInt, then one handler byte per entry from 24.
		List handlers = new Vector(0);
		int size;

		// Command preparation
		IoctlHelper ioctlHelper = new IoctlHelper();
		byte[]		ioctlBuffer = ioctlHelper.buildIoctlBuffer
											(16908296,
											 3,
											 0,
											 40, 40);

		int[] iBuffer = new int[1];
		iBuffer[0] = ioctlBuffer.length;

		int retValue = ioctlHelper.sendIoctl
											(263, ioctlBuffer, 20, iBuffer, rpc);
		if (retValue == 0) {
			int status = ioctlHelper.getStatus(ioctlBuffer);

			if (status == 0) {
				int length = ioctlHelper.getLength(ioctlBuffer);

				if (length >= 1) {
					size = ByteUtils.readInt(ioctlBuffer, 20);
					// The count must fit the 36 bytes after offset 24 in the 60-byte buffer;
					// otherwise nothing is read.
					if (size < 0 || size > ioctlBuffer.length - 24) {
						LOGGER.error("rxuHandlersStreamingGet: Error in the length of the command IOCTL.");
						throw new IoctlException(16777218);
					}

					for (int index = 0; index < size; index++)
						handlers.add(new Byte(ioctlBuffer[20 + 4 + index]));

					return handlers;
				}
				else {
					// A successful status with no reply data still ends in a UnitException with
					// its own fixed code.
					LOGGER
							.error("rxuHandlersStreamingGet: Error in command IOCTL : "
									+ status);
					throw new UnitException(10485771);
				}
			}
			else {
				LOGGER
						.error("rxuHandlersStreamingGet: Error in command IOCTL :"
								+ status);
				throw new UnitException(status);
			}
		}
		else
			throw new IoctlException(retValue);
	}

	/**
	 * Get the information of a stream based on its handler.
	 * 
	 * @param handler Identification of the stream.
	 * @return The data.
	 * @throws RpcException
	 * @throws IoctlException
	 * @throws UnitException
	 */
	public final byte[] getStreamingInfo(final byte handler)
										throws RpcException, IoctlException,UnitException
	{
		// Sends only the handler byte and leaves 400 bytes after the header for the reply.
		IoctlHelper ioctlHelper = new IoctlHelper();
		byte[]		ioctlBuffer = ioctlHelper.buildIoctlBuffer
											(16908297,
											 3,
											 1,
											 400, 400);
		ioctlBuffer[20] = handler;

		int[] iBuffer = new int[1];
		iBuffer[0] = ioctlBuffer.length;

		int retValue = ioctlHelper.sendIoctl
											(263, ioctlBuffer, 21, iBuffer, rpc);

		byte buffer[] = null;
		if (retValue == 0) {
			int status = ioctlHelper.getStatus(ioctlBuffer);
			if (status == 0) {
				int length = ioctlHelper.getLength(ioctlBuffer);
				// A length beyond the space after the header is rejected before copying; a zero
				// length returns null.
				if (length > ioctlBuffer.length - 20) {
					LOGGER.error("rxuStreamingInfoGet: Error in the length of the command IOCTL.");
					throw new IoctlException(16777218);
				}
				if (length >= 1) {
					buffer = new byte[length];
					System.arraycopy(ioctlBuffer, 20, buffer, 0, length);
				}
			}
			else {
				LOGGER.error("rxuStreamingInfoGet: Error in command IOCTL : "
										+ status);
				throw new UnitException(status);
			}
		}
		else
			throw new IoctlException(retValue);
		return buffer;
	}

	/**
	 * Resets the direct streaming.
	 * 
	 * @throws RpcException
	 * @throws IoctlException
	 * @throws UnitException
	 */
	public final void resetDirectStreaming()
														throws RpcException, IoctlException, UnitException
	{
		// There is no payload and no reply space, so the buffer is the bare 20-byte header.
		IoctlHelper ioctlHelper = new IoctlHelper();
		byte[]		ioctlBuffer = ioctlHelper.buildIoctlBuffer
											(16908301,
											 3,
											 0,
											 0, 0);

		int[] iBuffer = new int[1];
		iBuffer[0] = ioctlBuffer.length;

		int retValue = ioctlHelper.sendIoctl
											(263, ioctlBuffer, 20, iBuffer, rpc);
		if (retValue == 0) {
			int status = ioctlHelper.getStatus(ioctlBuffer);
			if (status != 0) {
				LOGGER.error("rxuDirectStreamingReset: Error in command IOCTL : "
														+ status);
				throw new UnitException(status);
			}
		}
		else
			throw new IoctlException(retValue);
	}

	/**
	 * Send the IPMUC configuration.
	 * 
	 * @param configBuffer Configuration buffer.
	 * @return The status.
	 * @throws RpcException
	 * @throws IoctlException
	 * @throws UnitException
	 */
	public final int setIpmucConfiguration(final byte[] configBuffer)
											throws RpcException, IoctlException, UnitException
	{
		// The configuration follows the header and is sent whole; no reply data is expected.
		int			status;
		int			length = configBuffer.length;
		IoctlHelper ioctlHelper = new IoctlHelper();
		byte[]		ioctlBuffer = ioctlHelper.buildIoctlBuffer
											(16908302,
											 3,
											 length,
											 0, length);
		System.arraycopy(configBuffer, 0, ioctlBuffer, 20, configBuffer.length);

		int[] iBuffer = new int[1];
		iBuffer[0] = ioctlBuffer.length;

		int retValue = ioctlHelper.sendIoctl
											(263, ioctlBuffer, length + 20, iBuffer, rpc);

		if (retValue == 0) {
			status = ioctlHelper.getStatus(ioctlBuffer);
			if (status == 0) {
				int outputLen = ioctlHelper.getLength(ioctlBuffer);
				// Any reply data counts as failure, and the exception then carries status 0.
				if (outputLen != 0) {
					LOGGER.error("rxuIpmucConfigurationSet: Error in command IOCTL : "
											+ status);
					throw new UnitException(status);
				}
			}
			else {
				LOGGER.error("rxuIpmucConfigurationSet: Error in command IOCTL : "
										+ status);
				throw new UnitException(status);
			}
		}
		else
			throw new IoctlException(retValue);
		// Only reached with status 0.
		return status;
	}

	/**
	 * Get the streaming configuration.
	 * 
	 * @return Configuration.
	 * @throws RpcException
	 * @throws IoctlException
	 * @throws UnitException
	 */
	public final byte[] getStreamingConfig() 
											throws RpcException, IoctlException, UnitException
	{
		// Reply handling matches getStreamingInfo, with 20 bytes of reply space and null for an
		// empty reply.
		IoctlHelper ioctlHelper = new IoctlHelper();
		byte[]		ioctlBuffer = ioctlHelper.buildIoctlBuffer
											(16908303,
											 3,
											 0,
											 20, 20);

		int[] iBuffer = new int[1];
		iBuffer[0] = ioctlBuffer.length;

		int retValue = ioctlHelper.sendIoctl
											(263, ioctlBuffer, 20, iBuffer, rpc);

		byte buffer[] = null;
		if (retValue == 0) {
			int status = ioctlHelper.getStatus(ioctlBuffer);
			if (status == 0) {
				int length = ioctlHelper.getLength(ioctlBuffer);
				if (length > ioctlBuffer.length - 20) {
					LOGGER.error("rxuStreamingInfoGet: Error in the length of the command IOCTL.");
					throw new IoctlException(16777218);
				}
				if (length >= 1) {
					buffer = new byte[length];
					System.arraycopy(ioctlBuffer, 20, buffer, 0, length);
				}
			}
			else {
				LOGGER.error("rxuStreamingInfoGet: Error in command IOCTL : "
										+ status);
				throw new UnitException(status);
			}
		}
		else
			throw new IoctlException(retValue);
		return buffer;
	}
	
	/**
	 * Set the Bridge redundancy configuration.
	 * 
	 * @param configBuffer Configuration buffer.
	 * @return The status.
	 * @throws RpcException
	 * @throws IoctlException
	 * @throws UnitException
	 */
	public final int setBridgeRedundancyConfiguration(final byte[] configBuffer)
											throws RpcException, IoctlException, UnitException
	{
		// Handling matches setIpmucConfiguration: reply data of any length is a failure carrying
		// status 0.
		int			status;
		int			length = configBuffer.length;
		IoctlHelper ioctlHelper = new IoctlHelper();
		byte[]		ioctlBuffer = ioctlHelper.buildIoctlBuffer
											(16908306,
											 3,
											 length,
											 0, length);
		System.arraycopy(configBuffer, 0, ioctlBuffer, 20, configBuffer.length);

		int[] iBuffer = new int[1];
		iBuffer[0] = ioctlBuffer.length;

		int retValue = ioctlHelper.sendIoctl
											(263, ioctlBuffer, length + 20, iBuffer, rpc);

		if (retValue == 0) {
			status = ioctlHelper.getStatus(ioctlBuffer);
			if (status == 0) {
				int outputLen = ioctlHelper.getLength(ioctlBuffer);
				if (outputLen != 0) {
					LOGGER.error("rxuBridgeRedundancyConfigurationSet: Error in command IOCTL : " + status);
					throw new UnitException(status);
				}
			}
			else {
				LOGGER.error("rxuBridgeRedundancyConfigurationSet: Error in command IOCTL : " + status);
				throw new UnitException(status);
			}
		}
		else
			throw new IoctlException(retValue);
		return status;
	}

	/**
	 * Get the Bridge redundancy configuration.
	 *
	 * @return The configuration.
	 * @throws RpcException
	 * @throws IoctlException
	 * @throws UnitException
	 */
	public final byte[] getBridgeRedundancyConfiguration() 
											throws RpcException, IoctlException, UnitException
	{
		// Sends only the header and allows 30 bytes of reply; an empty reply returns null.
		IoctlHelper ioctlHelper = new IoctlHelper();
		byte[]		ioctlBuffer = ioctlHelper.buildIoctlBuffer
											(16908307,
											 3,
											 0,
											 30, 30);

		int[] iBuffer = new int[1];
		iBuffer[0] = ioctlBuffer.length;

		int retValue = ioctlHelper.sendIoctl
											(263, ioctlBuffer, 20, iBuffer, rpc);

		byte buffer[] = null;
		if (retValue == 0) {
			int status = ioctlHelper.getStatus(ioctlBuffer);
			if (status == 0) {
				int length = ioctlHelper.getLength(ioctlBuffer);
				if (length > ioctlBuffer.length - 20) {
					LOGGER.error("rxuBridgeRedundancyConfigurationGet: Error in the length of the command IOCTL.");
					throw new IoctlException(16777218);
				}
				if (length >= 1) {
					buffer = new byte[length];
					System.arraycopy(ioctlBuffer, 20, buffer, 0, length);
				}
			}
			else {
				LOGGER.error("rxuBridgeRedundancyConfigurationGet: Error in command IOCTL : " + status);
				throw new UnitException(status);
			}
		}
		else
			throw new IoctlException(retValue);
		return buffer;
	}		
	
	/**
	 * Set the input source of the Bridge.  
	 * 
	 * @param bridgeSource Source to select.
	 * @param enabled	Set if enabled.
	 * @throws RpcException
	 * @throws IoctlException
	 * @throws UnitException
	 */
	public final void setBridgeInputSourceSwitch(final byte bridgeSource, final boolean enabled)
											throws RpcException, IoctlException, UnitException
	{
		// The source byte is sent only when enabled; otherwise the command is the bare header.
		int length = 0;
		if (enabled)
			length = 1;
		
		IoctlHelper ioctlHelper = new IoctlHelper();
		byte[]		ioctlBuffer = ioctlHelper.buildIoctlBuffer
																		(16908308,
																		 3,
																		 length,
																		 0, length);
		if (enabled)
			ioctlBuffer[20] = bridgeSource; //select bridge source

		int[] iBuffer = new int[1];
		iBuffer[0] = ioctlBuffer.length;

		int retValue = ioctlHelper.sendIoctl
											(263, ioctlBuffer, length + 20, iBuffer, rpc);

		if (retValue == 0) {
			int status = ioctlHelper.getStatus(ioctlBuffer);
			if (status != 0) {
				LOGGER.error("rxuBridgeInputSourceSwitch: Error in command IOCTL : " + status);
				throw new UnitException(status);
			}
		}
		else
			throw new IoctlException(retValue);
	}
			
	/**
	 * Get the selected source for the Bridge. 
	 *  
	 * @return Source in use.
	 * @throws RpcException
	 * @throws IoctlException
	 * @throws UnitException
	 */
	public final byte getBridgeInputSource()
											throws RpcException, IoctlException, UnitException
	{
		int			length;
		// 0xFF, which is -1 as a byte, is returned unless the reply is exactly one byte.
		byte		bridgeSource = (byte)0xFF;
		IoctlHelper ioctlHelper = new IoctlHelper();
		byte[]		ioctlBuffer = ioctlHelper.buildIoctlBuffer
																		(16908309,
																		 3,
																		 0,
																		 1, 1);

		int[] iBuffer = new int[1];
		iBuffer[0] = ioctlBuffer.length;

		int retValue = ioctlHelper.sendIoctl
											(263, ioctlBuffer, 20, iBuffer, rpc);

		if (retValue == 0) {
			int status = ioctlHelper.getStatus(ioctlBuffer);
			if (status == 0) {
				length = ioctlHelper.getLength(ioctlBuffer);
				if (length == 1)
					bridgeSource = ioctlBuffer[20];
			}
			else {
				LOGGER.error("rxuBridgeInputSourceSwitch: Error in command IOCTL : " + status);
				throw new UnitException(status);
			}
		}
		else
			throw new IoctlException(retValue);
		return bridgeSource;
	}
	
	/**
	 * Get the bridge personalization. 
	 * 
	 * @return The personalization.
	 * @throws RpcException
	 * @throws IoctlException
	 * @throws UnitException
	 */
	public final byte getBridgePersonalization()
										throws RpcException, IoctlException,UnitException
	{
		int length;
		IoctlHelper ioctlHelper = new IoctlHelper();
		byte[]		ioctlBuffer = ioctlHelper.buildIoctlBuffer
								(16908305,
												3,
												0,
												1, 1);
		
        int[] iBuffer = new int[1];
        iBuffer[0] = ioctlBuffer.length;
        
        int retValue = ioctlHelper.sendIoctl(263, ioctlBuffer, 20, iBuffer, rpc);
		
		if (retValue == 0)
		{
		    int status = ioctlHelper.getStatus(ioctlBuffer);
		    if (status == 0)
		    {
		    	length = ioctlHelper.getLength(ioctlBuffer);
		    	// Unlike getBridgeInputSource, a reply of any length other than one byte is an
		    	// error here.
		    	if (length == 1)
		    	{
		    		return ioctlBuffer[20];
		    	}
		    	else
		    	{
		    		LOGGER.error("rxuBridgePersonalizationGet: Error in the length of the command IOCTL.");
		    		throw new IoctlException (16777218);
		    	}
		    }
		    else
		    {
		    	LOGGER.error("rxuBridgePersonalizationGet: Error in command IOCTL : " + status);
		    	throw new UnitException (status);
		    }
		}
		else
		{
			throw new IoctlException (retValue);
		}
	}
}

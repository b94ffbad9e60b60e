package zenraro.driver;

import zenraro.ByteCodec;
import zenraro.driver.rpc.RpcException;
import zenraro.driver.rpc.SocketRpcClient;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.log.TraceLog;

/**
 *  IOCTL helper methods.
*/
public final class IoctlHelper implements TraceLog
{
	/**
	 * Get the IOCTL buffer. 
	 * 
	 * @param ioctlId IOCTL identification.
	 * @param devElId Devivce id.
	 * @param deviceFamily	Device family.
	 * @param channel Channel.
	 * @param dataCount Extra data count.
	 * @return Full data buffer.
	 */
	public static byte[] buildIoctlBuffer(final int ioctlId, final int devElId, final int deviceFamily, final int channel, int dataCount) {
		// The header is 20 bytes: four little-endian ints at 0, 4, 8 and 12, then zeros at 16 to
		// 19 for the status. Extra data starts at 20, so dataCount 4 gives a 24-byte buffer.
		byte[] buffer = new byte[20 + dataCount];
		ByteUtils.putIntLittleEndian(buffer, 0, ioctlId);
		ByteUtils.putIntLittleEndian(buffer, 4, devElId);
		ByteUtils.putIntLittleEndian(buffer, 8, deviceFamily);
		ByteUtils.putIntLittleEndian(buffer, 12, channel);
		return buffer;
	}

	/**
	 * Return length.
	 * 
	 * @param ioctlBuffer IOCTL command buffer.
	 */
	public static int getLength(final byte[] ioctlBuffer) {
		// Meant for after executeIoctl has copied the reply over the buffer. If the reply is 12
		// bytes or shorter, this still reads the channel written by buildIoctlBuffer.
		return ByteUtils.readIntLittleEndian(ioctlBuffer, 12);
	}

	/**
	 * Get status code.
	 * 
	 * @param ioctlBuffer IOCTL command buffer.
	 */
	public static int getStatus(final byte[] ioctlBuffer) {
		// If the reply is 16 bytes or shorter, these bytes keep the zeros from buildIoctlBuffer.
		return ByteUtils.readIntLittleEndian(ioctlBuffer, 16);
	}

	/**
	 * Send the command.
	 * 
	 * @param deviceId IOCTL command code.
	 * @param ioctlBuffer the command and the buffer.
	 * @param intN Length of the input data.
	 * @param lengthBuffer Expected response length; receives the returned length.
	 * @param rpc RPC channel.
	 * @return The return code.
	 * @throws RpcException
	 */
	public final int sendIoctl(final int deviceId, final byte[] ioctlBuffer,
			final int intN, final int[] lengthBuffer, final SocketRpcClient rpc) throws RpcException {
		return executeIoctl(deviceId, ioctlBuffer, intN, lengthBuffer, rpc, true);
	}

	/**
	 * Sends the command and copies the response into the buffer.
	 *
	 * @param deviceId IOCTL command code.
	 * @param ioctlBuffer the command and the buffer.
	 * @param intN  Length of the input data.
	 * @param lengthBuffer Expected response length; receives the returned length.
	 * @param rpc  RPC Channel.
	 * @param f	 Flag passed on to the RPC call.
	 * @return The return code.
	 * @throws RpcException
	 */
	public static int executeIoctl(final int deviceId, final byte[] ioctlBuffer,
			final int intN, final int[] lengthBuffer, final SocketRpcClient rpc, final boolean f) throws RpcException {
		// The request is a 13-byte header plus the input, and the reply is a 4-byte length plus
		// data, so one packet is sized for the larger. For intN 21 and an expected 21: pIn 34,
		// pOut 25, size 34.
		int pIn = 13 + intN;
		int pOut = 4 + lengthBuffer[0];
		int size = pIn > pOut ? pIn : pOut;

		int[] pOutLenBuffer = new int[1];
		int[] retcBuffer = new int[1];
		byte[] packetBuffer = new byte[size];

		pOutLenBuffer[0] = pIn;

		packetBuffer[0] = 0;
		ByteUtils.putInt(packetBuffer, 1, deviceId);
		ByteUtils.putInt(packetBuffer, 5, intN);
		ByteUtils.putInt(packetBuffer, 9, lengthBuffer[0]);
		// intN must not exceed ioctlBuffer.length, or this copy throws.
		System.arraycopy(ioctlBuffer, 0, packetBuffer, 13, intN);

		LOGGER.debug("IOCTL Command: " + ByteCodec.bytesToHexColon(packetBuffer));

		rpc.invoke((short) 4, packetBuffer, pOut, pOutLenBuffer, retcBuffer, f);
		if (retcBuffer[0] == 0) {
			int retLength = ByteUtils.readInt(packetBuffer, 0);
			// The reported length is clamped so the copy below cannot overrun either buffer. A
			// negative length becomes 0; 50 against a 21-byte ioctlBuffer becomes 21.
			int maxLength = Math.min(packetBuffer.length - 4, ioctlBuffer.length);
			if (retLength < 0 || retLength > maxLength) {
				LOGGER.error("IOCTL RetLength out of range: " + retLength);
				retLength = retLength < 0 ? 0 : maxLength;
			}
			lengthBuffer[0] = retLength;
			LOGGER.debug("IOCTL RetLength: " + lengthBuffer[0]);
			LOGGER.debug("IOCTL Response: " + ByteCodec.bytesToHexColon(packetBuffer));

			// The reply overwrites the start of ioctlBuffer, header included, so getStatus and
			// getLength then read reply fields.
			System.arraycopy(packetBuffer, 4, ioctlBuffer, 0, lengthBuffer[0]);
		} else
			LOGGER.error("IOCTL Error: " + retcBuffer[0]);
		return retcBuffer[0];
	}
}

/*
 * Sends one command at a time to a remote service over a single reused TCP socket and reads back
 * the reply that matches it. invoke writes a 12-byte request header and then the payload. When a
 * key is set, the payload is AES-CBC encrypted and padded to 16-byte blocks. invoke then reads
 * 16-byte reply headers until one carries its own sequence number, skipping earlier replies.
 * openSocket opens the socket lazily, and closeSocket drops it after read or write failures so the
 * next call reconnects. Each invoke also replaces a timer whose half-hourly task asks
 * DeviceManager to close the old adapter unless it is dirty.
 */
package zenraro.driver.rpc;

import zenraro.ByteCodec;
import zenraro.application.user.DeviceManager;

import com.cytaria.polarcommons.AesCipher;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public final class SocketRpcClient implements TraceLog
{
	private InetAddress address;
	private int port;
	private Socket socket = null;
	/**
	 * Zero until setTimeout runs; openSocket then substitutes 15000 ms. With desencriptar set, the
	 * stored value is 5000 ms larger than the one asked for.
	 */
	private int timeout;
	/**
	 * Static and a byte: shared by all instances and wraps around, so older replies are told apart
	 * by comparison modulo 256.
	 */
	private static byte sequence = 0;
	private byte[] key = null; // Clave de encriptacion; null si no se encripta.
	private Timer timer = new Timer();

	/**
	 * Rebuilds the address from its literal text and raw bytes, so no name lookup is tied to it.
	 * On any failure it keeps the given object as is.
	 */
	public SocketRpcClient(InetAddress address, int port, byte[] key)
	{
		try
		{
			this.address = InetAddress.getByAddress(address.getHostAddress(), address.getAddress());
		}
		catch (final Exception est)
		{
			this.address = address;
		}
		this.port = port;
		this.key = key;
	}

	/**
	 * Errors from closing are swallowed. The socket field is cleared first, so the next invoke
	 * opens a fresh connection.
	 */
	public final void abort()
	{
		try
		{
			this.closeSocket();
			LOGGER.debug("LSM -- abortAction");
		}
		catch (final Exception est)
		{
		}
	}

	public final InetAddress getAddress()
	{
		return this.address;
	}

	public final void releaseResources()
	{
		try
		{
			this.key = null;
			this.closeSocket();
			LOGGER.debug("LSM -- freeResources");
		}
		catch (final Exception est)
		{
		}
	}

	/**
	 * Example: setTimeout(8000, true) stores 13000 ms. The value reaches the socket now if one is
	 * open, or later in openSocket.
	 */
	public final void setTimeout(int timeout, boolean desencriptar)
	{
		if (desencriptar)
			this.timeout = timeout + 5000;
		else
			this.timeout = timeout;
		if (this.socket != null)
			try
			{
				this.socket.setSoTimeout(this.timeout);
			}
			catch (final Exception est)
			{
			}
	}

	/**
	 * Undoes the 5000 ms added for decryption. A socket timeout of 13000 reads back as 8000. With
	 * no socket, the null access is caught and 10000 is returned.
	 */
	public final int getTimeout()
	{
		int tiempo = 0;
		try
		{
			tiempo = this.socket.getSoTimeout();
			if (tiempo > 10000)
				tiempo = tiempo - 5000;
		}
		catch (final Exception est)
		{
			tiempo = 10000;
		}
		return tiempo;
	}

	/**
	 * Uses the whole array length as the reply buffer size and always waits for the reply.
	 */
	public final void invoke(short command, byte[] data, int[] dataLength, int[] realSize) throws RpcException
	{
		this.invoke(command, data, data.length, dataLength, realSize, true);
	}

	/**
	 * Synchronized per instance, so one socket never carries two interleaved exchanges.
	 * dataLength[0] gives the request length on entry and holds the reply length on return.
	 * realSize[0] receives the reply header's size field.
	 */
	public synchronized final void invoke(short command, byte[] data, int sizeData, int[] dataLength, int[] realSize, boolean escribirResultado)
			throws RpcException
	{
		final byte requestSequence;
		// The class lock makes the increment atomic across instances, since the counter is static.
		synchronized (SocketRpcClient.class) { requestSequence = ++sequence; }
		final byte[] u_header = new byte[16];
		OutputStream ost = null;
		InputStream ist = null;
		try
		{
			// A cancelled java.util.Timer cannot schedule again, so a new one is built each call.
			// This also restarts the half-hour countdown.
			this.timer.cancel();
			this.timer = new Timer();
			final TimerTask desactivate = new TimerTask()
			{
				@Override
				public final void run()
				{
					try
					{
						if (DeviceManager.getInstance().isDirty())
							return;
						else
						{
							DeviceManager.getInstance().closeOldAdapter();
							SocketRpcClient.this.timer.cancel();
						}
					}
					catch (final LicenceException2 e)
					{
					}
				}
			};
			// First run after 30 minutes, then every 30 minutes until the task or closeSocket
			// cancels the timer.
			this.timer.schedule(desactivate, 1800000, 1800000); // Media Hora.

			// A null key means plain traffic. The key is read once here, so the whole exchange
			// uses the same mode.
			final boolean isToken = (this.key != null);
			this.openSocket();
			ost = this.socket.getOutputStream();
			ist = this.socket.getInputStream();
			int sizeToSend = 0;
			AesCipher aes = null;
			if (isToken)
			{
				// Rounds the declared buffer size up to a whole AES block and always adds at least
				// one byte: 20 becomes 32, and 32 becomes 48.
				sizeData += 16 - sizeData % 16;
				final int length = dataLength[0];
				final int mod = length % 16;
				// Encrypted payload length after padding. A 20-byte command is announced as 32
				// bytes.
				sizeToSend = length + 16 - mod;
			}

			LOGGER.debug("Sending RPC...");
			u_header[0] = 0; // tipo request
			u_header[1] = requestSequence;
			ByteUtils.putShort(u_header, 2, command);
			ByteUtils.putInt(u_header, 4, sizeData);
			if (isToken)
				ByteUtils.putInt(u_header, 8, sizeToSend);
			else
				ByteUtils.putInt(u_header, 8, dataLength[0]);
			// Drains bytes already waiting, so leftovers from an aborted exchange are not read as
			// this reply's header.
			final InputStream in = this.socket.getInputStream();
			final int available = in.available();
			in.skip(available);

			// Only the first 12 header bytes go on the wire. Bytes 12 to 15 are filled below, only
			// for encryption.
			this.writeFully(ost, u_header, 0, 12);

			LOGGER.debug("Length of the Command IOCTL = " + dataLength[0]);
			LOGGER.debug("Header Command RPC: " + ByteCodec.bytesToHexColon(u_header));

			if (isToken)
			{
				final byte[] vector = new byte[4];
				vector[0] = 0x01;
				vector[1] = 0x02;
				vector[2] = 0x03;
				vector[3] = 0x04;
				byte[] encryptedRequest = null;

				aes = new AesCipher(false);
				final byte[] nexCommand = new byte[dataLength[0]];

				System.arraycopy(data, 0, nexCommand, 0, dataLength[0]);

				byte[] temp = null;
				try
				{
					// The whole 16-byte header, including these four bytes, is passed to
					// encryptCbc along with the key, so both ends must build it the same way.
					System.arraycopy(vector, 0, u_header, 12, vector.length);
					temp = aes.encryptCbc(nexCommand, 0, dataLength[0], this.key, u_header);
				}
				catch (final Exception est)
				{
					throw new RpcException("ERROR in the data to be send");
				}
				finally
				{
					encryptedRequest = temp;
				}
				// encryptedRequest is non-null here, because a failed encryption has already
				// thrown from the catch.
				this.writeFully(ost, encryptedRequest, 0, encryptedRequest.length);
			}
			else
				this.writeFully(ost, data, 0, dataLength[0]);

			// Fire-and-forget calls return with any reply still unread. The drain before the next
			// request discards it.
			if (!escribirResultado)
			{
				LOGGER.debug("Don't wait response.");
				return;
			}

			int oldSequence = 0;
			boolean sequenceOk = false;
			while (true)
			{
				if (sequenceOk)
				{
					// Reply header layout: byte 0 is type, byte 1 is sequence, offset 4 is real
					// size, offset 8 is remote error code, offset 12 is payload length.
					realSize[0] = ByteUtils.readInt(u_header, 4);
					final int procError = ByteUtils.readInt(u_header, 8); // Error en procedimiento remoto.
					final int bufLen = ByteUtils.readInt(u_header, 12);
					// The payload must fit the caller's buffer as declared, after padding when
					// encrypted. Otherwise error 7 is raised before anything is read.
					if (bufLen > sizeData)
						throw new RpcErrorException(7);

					if (isToken)
					{
						final byte[] valueEncrypted = new byte[bufLen];
						this.readFully(ist, valueEncrypted, 0, bufLen);

						byte[] valueDecrypted = null;
						try
						{
							// The received header is passed in the same position that the request
							// header took during encryption.
							valueDecrypted = aes.decryptCbc(valueEncrypted, this.key, u_header);
						}
						catch (final Exception est)
						{
							throw new RpcException("ERROR in the data to be send");
						}
						catch (final Throwable est)
						{
							throw est;
						}
						// Copies the decrypted bytes over the start of the caller's buffer and
						// reports their count through dataLength[0].
						System.arraycopy(valueDecrypted, 0, data, 0, valueDecrypted.length);
						dataLength[0] = valueDecrypted.length;
					}
					else
					{
						dataLength[0] = bufLen;
						this.readFully(ist, data, 0, bufLen);
					}

					// The payload is consumed before a remote error is raised, which keeps the
					// stream aligned for the next call.
					if (procError != 0)
						throw new RpcErrorException(procError);

					LOGGER.debug("Received response_OK. ");
					return;
				}
				// Reads headers until the sequence matches. A skipped earlier reply costs one
				// header read plus a skip of its payload.
				while (true)
				{
					// The header buffer is reused. The request header is no longer needed once it
					// has been sent.
					this.readFully(ist, u_header, 0, 16);
					LOGGER.debug("Header Response RPC: " + ByteCodec.bytesToHexColon(u_header));
					// Type 1 marks a reply. Anything else raises error 2.
					if (u_header[0] != 1)
						throw new RpcErrorException(2);
					// A reply with an earlier sequence, compared modulo 256, is skipped by its
					// payload length. A later one means the stream is out of step.
					if (u_header[1] != requestSequence)
					{
						// Respuesta de una peticion anterior: se descarta su contenido.
						if ((byte) (requestSequence - u_header[1]) > 0)
							this.socket.getInputStream().skip(ByteUtils.readInt(u_header, 12));
						else
							throw new RpcErrorException(4);
					}
					else
					{
						sequenceOk = true;
						break;
					}
				}
			}
		}
		catch (final IOException ioe)
		{
			// Any I/O failure not already mapped, such as from getOutputStream or skip, becomes a
			// generic connection exception.
			throw new RpcConnectionException();
		}
		catch (final RpcException re)
		{
			// Drains what is readable so the next call starts at a header boundary. A failure here
			// is ignored so the original exception still propagates.
			try
			{
				final InputStream in = this.socket.getInputStream();
				final int available = in.available();
				in.skip(available);
			}
			catch (final Exception est)
			{
			}
			throw re;
		}
	}

	/**
	 * OutputStream.write sends the whole range or throws, so adding size ends the loop after a
	 * single write.
	 */
	private void writeFully(OutputStream ost, byte[] data, int pos, int size) throws RpcConnectionException
	{
		int total = 0;
		try
		{
			while (total < size)
			{
				ost.write(data, pos + total, size - total);
				total += size;
			}
		}
		catch (final InterruptedIOException ioe)
		{
			// A send timeout leaves the socket open. Other send errors close it so the next call
			// reconnects.
			LOGGER.debug("Socket Timeout sending: ", ioe);
			throw new RpcConnectionException(10);
		}
		catch (final IOException e)
		{
			// Se cierra el socket tras el error.
			LOGGER.debug("Error sending: ", e);
			try
			{
				this.closeSocket();
			}
			catch (final Exception est)
			{
			}
			throw new RpcConnectionException(13);
		}
	}

	private void readFully(InputStream ist, byte[] data, int pos, int size) throws RpcConnectionException
	{
		int total = 0;
		// Rejects a read that would overrun the buffer with error 7, before any bytes are
		// consumed.
		if ((data.length - pos) < size)
			throw new RpcConnectionException(7);
		try
		{
			int r = 0;
			while (total < size)
			{
				r = ist.read(data, pos + total, size - total);
				// End of stream before size bytes arrive is handled like any other read error: the
				// socket is closed and error 14 is raised.
				if (r == -1)// fin de datos
					throw new IOException();
				else
					total += r;
			}
		}
		catch (final InterruptedIOException ioe)
		{
			// A receive timeout raises error 10 and keeps the socket. The next request's drain
			// discards any late bytes.
			LOGGER.debug("Socket Timeout receiving: " + this.address + ":" + this.port + " " + ioe.getMessage());
			throw new RpcConnectionException(10);
		}
		catch (final IOException ioe)
		{
			LOGGER.debug("Error receiving: " + ioe.toString());
			// Se cierra el socket tras el error.
			try
			{
				this.closeSocket();
			}
			catch (final Exception est)
			{
			}
			throw new RpcConnectionException(14);
		}
	}

	private void openSocket() throws RpcConnectionException
	{
		try
		{
			// Reuses the open connection. A new socket is made only after closeSocket has cleared
			// the field.
			if (this.socket != null)
				return;
			LOGGER.debug("!!!!!!!!!!!!!!!  NEW Socket ...");
			this.socket = new Socket(this.address, this.port);
			// Sin SO_LINGER al cerrar.
			this.socket.setSoLinger(false, 0);
			// The stored timeout is also updated here, so getTimeout reports 15000 afterwards.
			if (this.timeout == 0)
				this.timeout = 15000;
			LOGGER.debug("------------------ Set TIMEOUT = " + this.timeout);
			this.socket.setSoTimeout(this.timeout);
		}
		catch (final IOException ioe)
		{
			LOGGER.error("ERROR Opening Socket " + this.socket, ioe);
			throw new RpcConnectionException(11);
		}
	}

	private void closeSocket() throws RpcConnectionException
	{
		try
		{
			// Cancelling the timer stops the half-hour task for this client until the next invoke
			// schedules a new one.
			this.timer.cancel();
			if (this.socket == null)
				return;
			final Socket socketAux = this.socket;
			// Clearing the field before the shutdown calls means a failing shutdown still leaves
			// the client ready to reconnect.
			this.socket = null;
			try
			{
				final InputStream in = socketAux.getInputStream();
				final int available = in.available();
				in.skip(available);
				socketAux.shutdownInput();
				socketAux.shutdownOutput();
			}
			finally
			{
				// Closing in finally releases the socket even when draining or shutdown throws.
				// The IOException is still reported as error 12.
				socketAux.close();
			}
			this.timer.cancel();
			LOGGER.debug("" + this.address.getHostAddress() + ":" + Integer.toString(this.port & 0xFFFF) + "... Closed Socket !!!!!!!!!!!!!!");
		}
		catch (final IOException ioe)
		{
			LOGGER.debug("Error al cerrar socket: " + ioe.toString());
			throw new RpcConnectionException(12);
		}
	}
}

/*
 * Sends RPC requests over a reused TCP socket with record-marking framing and returns the decoded
 * reply. invoke stamps the command with a shared sequence number and asks it to build the request
 * bytes, optionally encrypted with the key. It sends them with a 4-byte fragment marker, then
 * gathers reply fragments until one has the last-fragment bit. The assembled bytes go to
 * RpcResponse, and invoke rejects replies whose transaction id, status or kind does not match.
 * Read and write failures close the socket so the next call reconnects, and each invoke replaces a
 * half-hour timer that asks DeviceManager to close the old adapter unless it is dirty.
 */
package zenraro.newDriver;

import zenraro.ByteCodec;
import zenraro.application.user.DeviceManager;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public final class FragmentingRpcClient implements TraceLog
{
	private InetAddress address = null;
	private Socket socket = null;
	private int port = 16384;
	/**
	 * Static, so request numbers are unique across all clients in the process. It is incremented
	 * under the class lock.
	 */
	private static int sequence = 0;
	private byte[] key = null; // Clave de encriptacion; null si no se encripta.
	private Timer timer = new Timer();

	public FragmentingRpcClient(InetAddress address, int port, byte[] key)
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
	 * Synchronized per instance, so requests on one socket never interleave. Returns null when
	 * existeRespuesta is false, and otherwise returns the parsed reply after checking it.
	 */
	public synchronized final RpcResponse invoke(RpcSession command, boolean existeRespuesta) throws RpcError
	{
		RpcResponse response = null;
		InputStream ist = null;
		final byte[] ubfLen = new byte[4];
		int totalSize;
		try
		{
			this.timer.cancel();
			// A cancelled Timer cannot accept new tasks, so a new one is created and the countdown
			// restarts on every call.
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
							FragmentingRpcClient.this.timer.cancel();
						}
					}
					catch (final LicenceException2 e)
					{
					}
				}
			};
			this.timer.schedule(desactivate, 1800000, 1800000); // Media Hora.
			this.openSocket();
			final OutputStream ost = this.socket.getOutputStream();
			ist = this.socket.getInputStream();
			// The number is set before buildRequest so it is part of the encoded request and can
			// be matched against the reply's transaction id.
			synchronized (FragmentingRpcClient.class) { command.setSequenceNumber(++sequence); }
			byte[] data = command.buildRequest(this.key);
			int position = 0;
			totalSize = data.length;
			// Discards bytes already waiting, such as an unread reply from a call made without
			// waiting.
			final InputStream in = this.socket.getInputStream();
			final int available = in.available();
			in.skip(available);
			while (totalSize > 2147483647)
			{
				ByteUtils.putInt(ubfLen, 0, makeFragmentHeader(false, 2147483647));
				LOGGER.debug("Fragment_Header: " + ByteCodec.bytesToHexColon(ubfLen));
				final byte[] segment = new byte[ubfLen.length + 2147483647];
				System.arraycopy(ubfLen, 0, segment, 0, ubfLen.length);
				System.arraycopy(data, position, segment, ubfLen.length, 2147483647);
				this.writeFully(ost, segment, 0, segment.length);
				totalSize -= 2147483647;
				position += 2147483647;
			}
			// Sends the request as a final fragment. For 100 bytes the marker is 0x80000064: the
			// high bit is set and the low bits hold 100.
			ByteUtils.putInt(ubfLen, 0, makeFragmentHeader(true, totalSize));
			LOGGER.debug("Fragment_Header: " + ByteCodec.bytesToHexColon(ubfLen));

			// Marker and body go out in a single write from one combined buffer.
			final byte[] tempData = new byte[ubfLen.length + totalSize];
			System.arraycopy(ubfLen, 0, tempData, 0, ubfLen.length);
			System.arraycopy(data, position, tempData, ubfLen.length, totalSize);
			this.writeFully(ost, tempData, 0, tempData.length);

			if (!existeRespuesta)
				return null;
			LOGGER.debug("Recibiendo RPC...");
			int recordMarker = 0;
			final ByteArrayOutputStream received = new ByteArrayOutputStream();
			this.readFully(ist, ubfLen, 0, ubfLen.length);
			LOGGER.debug("Fragment_Header: " + ByteCodec.bytesToHexColon(ubfLen));
			recordMarker = ByteUtils.readInt(ubfLen, 0);

			// Fragments are appended in arrival order. A marker of 0x00000010 adds 16 bytes and
			// the loop continues, while 0x80000008 adds its 8 bytes below and ends the read.
			while (!isLastFragment(recordMarker))
			{
				this.readFragment(ist, received, getFragmentLength(recordMarker));
				this.readFully(ist, ubfLen, 0, ubfLen.length);
				LOGGER.debug("Fragment_Header: " + ByteCodec.bytesToHexColon(ubfLen));
				recordMarker = ByteUtils.readInt(ubfLen, 0);
			}
			this.readFragment(ist, received, getFragmentLength(recordMarker));
			data = received.toByteArray();

			// The same key that built the request is used to decrypt the reply.
			response = new RpcResponse(data, this.key);
			// The transaction id must echo this request's sequence number. A stale or foreign
			// reply becomes X_BAD_RPCREPLY.
			if ((command.getSequenceNumber()) != (response.getTransactionId()))
				throw new RpcError(RpcError.X_BAD_RPCREPLY);

			final int responseStatus = response.getStatus();
			// The version numbers come from the reply object. A denied reply fills only status, so
			// they remain zero here.
			if (responseStatus == RpcResponse.MSG_DENIED)
				throw new RpcError("RPC Version incompatibles!!" + "\nThe remote device has " + response.getMinVersion() + ", " + response.getMaxVersion()
						+ " versions.");

			final int responseKind = response.getKind();
			if (responseKind != 0)
			{
				if (responseKind == 2)
					throw new RpcError("Remote Program Version incompatibles !!" + " The remote device used " + response.getMinVersion() + ", "
							+ response.getMaxVersion() + " versions.");
				throw new RpcError(responseKind);
			}
		}
		catch (final RpcError re)
		{
			// The socket may already be null because readFully or writeFully closed it. The inner
			// catch absorbs that, and the original error is rethrown.
			LOGGER.error("ERROR in RPC Command : " + command, re);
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
		catch (final Exception ie)
		{
			// Any non-RpcError failure, including an I/O or null-socket error, is reported as lost
			// connection.
			throw new RpcError(RpcError.X_NO_CONNECTION);
		}
		return response;
	}

	/**
	 * Affects only the currently open socket. openSocket always sets 15000 ms on a new one, so the
	 * value does not survive a reconnect.
	 */
	public final synchronized void setTimeout(int timeout)
	{
		try
		{
			if (this.socket == null)
				return;
			this.socket.setSoTimeout(timeout);
		}
		catch (final Exception est)
		{
		}
	}

	private void closeSocket() throws RpcError
	{
		try
		{
			// Called after read or write errors as well as on abort and release, so the half-hour
			// task stops with the connection.
			this.timer.cancel();
			if (this.socket == null)
				return;
			final Socket socketAux = this.socket;
			// The field is cleared before shutdown, so the next invoke opens a new socket even if
			// shutdown throws.
			this.socket = null;
			socketAux.shutdownInput();
			socketAux.shutdownOutput();
			socketAux.close();
			LOGGER.debug("" + this.address.getHostAddress() + ":" + Integer.toString(this.port & 0xFFFF) + "... Closed Socket !!!!!!!!!!!!!!");
		}
		catch (final IOException ioe)
		{
			throw new RpcError(RpcError.X_CANT_DISCONNECT);
		}
	}

	// Los 31 bits bajos de la cabecera de fragmento son la longitud.
	private static int getFragmentLength(int recordMarker)
	{
		// Example: 0x80000010 gives 16 for a last fragment, and 0x00000010 also gives 16.
		return recordMarker & 0x7fffffff;
	}

	// El bit alto de la cabecera marca el ultimo fragmento.
	private static boolean isLastFragment(int recordMarker)
	{
		// Masking keeps only bit 31, which equals Integer.MIN_VALUE exactly when set.
		if ((recordMarker & 0x80000000) == Integer.MIN_VALUE)
			return true;
		return false;
	}

	private void openSocket() throws RpcError
	{
		try
		{
			if (this.socket != null)
				return;
			LOGGER.debug(" !!!!!!!!!!!!!!!  NEW Socket ...");
			this.socket = new Socket(this.address, this.port);
			this.socket.setSoLinger(false, 0);
			this.socket.setSoTimeout(15000);
		}
		catch (final IOException ioe)
		{
			throw new RpcError(RpcError.X_CANT_CONNECT);
		}
	}

	/**
	 * Unlike writeFully, a timeout here also closes the socket, so a late reply cannot be mistaken
	 * for the next call's reply.
	 */
	private void readFully(InputStream ist, byte[] data, int pos, int size) throws RpcError
	{
		int total = 0;

		try
		{
			while (total < size)
			{
				final int r = ist.read(data, pos + total, size - total);
				// End of stream before size bytes arrive is reported as X_READ_PROBLEM.
				if (r == -1)
					throw new IOException();
				else
					total += r;
			}
		}
		catch (final InterruptedIOException ioe)
		{
			LOGGER.debug("Socket Timeout receiving: " + this.address + ":" + this.port + " " + ioe.getMessage());
			try
			{
				this.closeSocket();
			}
			catch (final Exception est)
			{
			}
			throw new RpcError(RpcError.X_RECEIVE_TIMEOUT);
		}
		catch (final IOException ioe)
		{
			LOGGER.debug("Error receiving: " + ioe.toString());
			try
			{
				this.closeSocket();
			}
			catch (final Exception est)
			{
			}
			throw new RpcError(RpcError.X_READ_PROBLEM);
		}
	}

	// Lee un fragmento por bloques, de modo que la memoria crece con los datos realmente recibidos.
	private void readFragment(InputStream ist, ByteArrayOutputStream out, int length) throws RpcError
	{
		// Written as a subtraction so the size check cannot overflow int. Accumulated fragments
		// must total at most Integer.MAX_VALUE bytes.
		if (out.size() > Integer.MAX_VALUE - length)
			throw new RpcError(RpcError.X_BAD_RPCREPLY);
		// Example: length 20000 is read as 8192, 8192 and 3616 bytes. Length 0 makes an empty
		// chunk and reads nothing.
		final byte[] chunk = new byte[Math.min(length, 8192)];
		int remaining = length;
		while (remaining > 0)
		{
			final int n = Math.min(remaining, chunk.length);
			this.readFully(ist, chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
	}

	private void writeFully(OutputStream out, byte[] data, int pos, int size) throws RpcError
	{
		int total = 0;
		try
		{
			while (total < size)
			{
				out.write(data, pos + total, size - total);
				// OutputStream.write sends the whole range or throws, so one pass is enough.
				total += size;
			}
		}
		catch (final InterruptedIOException ioe)
		{
			LOGGER.debug("Socket Timeout sending: ", ioe);
			// A send timeout keeps the socket open. Other send errors close it before reporting
			// X_WRITE_PROBLEM.
			throw new RpcError(RpcError.X_RECEIVE_TIMEOUT);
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
			throw new RpcError(RpcError.X_WRITE_PROBLEM);
		}
	}

	// Cabecera de fragmento: longitud con el bit alto activo en el ultimo fragmento.
	private static int makeFragmentHeader(boolean last, int length)
	{
		// Example: last with 100 gives 0x80000064, and not last with 100 gives 0x00000064.
		int header;
		if (last)
			header = length | 0x80000000;
		else
			header = length & 0x7fffffff;
		return header;
	}
}

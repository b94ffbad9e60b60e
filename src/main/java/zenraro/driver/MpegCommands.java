/*
 * Reads packets, sets filters, writes data and sets counters for a packet stream over
 * SocketRpcClient. Reading uses a direct RPC call whose reply is a length prefix followed by a
 * packet, which readPacket splits into pid, type and payload. The other methods pack an ioctl
 * buffer with IoctlHelper and return the reply's status word. Transport failures throw
 * IoctlException, while nonzero statuses are returned rather than thrown.
 */
package zenraro.driver;

import zenraro.ByteCodec;
import zenraro.driver.rpc.RpcException;
import zenraro.driver.rpc.SocketRpcClient;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.log.TraceLog;

public final class MpegCommands implements TraceLog {

	protected SocketRpcClient rpcClient = null;

	public MpegCommands(SocketRpcClient rpcClient) {
        this.rpcClient = rpcClient; 
    }
	
    /**
     * The out parameters are one-element arrays. length[0] is the byte count requested on entry
     * and the payload length on return. An empty read throws IoctlException with a fixed code.
     */
    public final int readPacket(int pid[], short type[], byte data[], int length[]) throws RpcException, IoctlException {

		int err;
		int rpPos;

		if( (err = mpegRead(data, length)) == 0 )
		{
			if(length[0] == 0 )
			throw new IoctlException(16777228);

			/* Header size comes from the upper 3 bits of the first byte */
			rpPos = (data[0] & 0xE0) >> 3;

			// The pid is the low five bits of byte 0 above byte 1. For example, bytes 0x41 and
			// 0x23 give a header of (0x40>>3) = 8 bytes and pid 0x123. The type is little-endian
			// from bytes 4 and 5.
			pid[0] = data[1] & 0xFF;
			pid[0] |= ((data[0] & 0x1F)<<8);
			type[0] = (short)((data[5] & 0xFF)<<8); 
			type[0] |= (data[4] & 0xFF);

			// Moves the payload down over the header, so 100 bytes read with an 8-byte header
			// leave 92 bytes at offset 0.
			System.arraycopy(data, rpPos, data, 0, length[0]-rpPos);
			length[0] = length[0] - rpPos;

			return 0;
		}

		throw new IoctlException(err);

	}
 

   /**
    * The request is a zero byte followed by the requested length in bytes 1 to 4. The buffer is at
    * least 5 bytes so that this fits even for 0 bytes requested (0+4 is raised to 5). A request
    * for 188 bytes uses 192.
    */
   private int mpegRead(byte rpBuffer[], int rpLength[]) throws RpcException {

		int size_linux_toread = (rpLength[0]+4);
		int size_tool_hdr = 5;
		int size_buffer = size_tool_hdr > (size_linux_toread) ? size_tool_hdr:size_linux_toread;
		int err[] = new int[1];
		int rpReadLenToRealBuffer = 0;
		byte msgbuff[] = new byte [size_buffer];
		byte auxbuff[] = new byte [size_tool_hdr];
		int iobufflen[] = new int[1];
		iobufflen[0] = size_tool_hdr;
		
		msgbuff[0] = 0x00;
		ByteUtils.putInt(msgbuff, 1, rpLength[0]);

		System.arraycopy(msgbuff, 0, auxbuff, 0, auxbuff.length);
		LOGGER.debug("MPEG_READ: "+ByteCodec.bytesToHexColon(auxbuff));
		rpcClient.invoke ((short)2, msgbuff, size_linux_toread, iobufflen, err, true);

		if (err[0]==0)
		{
			{
				try {
					// The reply holds the actual byte count at offset 0 and the data from offset
					// 4. Any failure while copying, such as a count larger than either buffer, is
					// logged and rethrown as RpcException.
					rpReadLenToRealBuffer = ByteUtils.readInt(msgbuff, 0);
					System.arraycopy(msgbuff, 4, rpBuffer, 0, rpReadLenToRealBuffer);
	        		rpLength[0] = rpReadLenToRealBuffer;
					LOGGER.debug("MPEG_READ_RetLength: "+rpLength[0]);
				}
				catch (Exception e) {
					LOGGER.error("io_length:"+String.valueOf(rpLength[0]));
					throw new RpcException("Error in Rpc data. Exception: "+e.toString());
				}
			}
		}
		// A nonzero error code is returned as is, and readPacket turns it into IoctlException.
		return (err[0]);
	}
 
    public final int setFilter(byte filter, byte filter_a[], byte filter_b[], byte count) throws RpcException, IoctlException {
		
		int r;
		// The payload is the filter byte, the count byte, then count bytes of filter_a and count
		// bytes of filter_b. For count 4 that is 10 bytes, so 30 bytes are sent.
		int packetsize = 2*count;

		int cid = 16842757;
		IoctlHelper ioctlHelper = new IoctlHelper ();
        byte ibuff[] = IoctlHelper.buildIoctlBuffer (cid, 3, packetsize+2, packetsize+2, packetsize+2);

		ibuff[20] = filter;
		ibuff[20+1] = (byte)(count&255);
		
		System.arraycopy(filter_a, 0, ibuff, 20+2, count);
        System.arraycopy(filter_b, 0, ibuff, 20+2+count, count);
		
        int[] ibufflen = new int[1];
		ibufflen[0] = ibuff.length;

		r =  ioctlHelper.sendIoctl (263, ibuff, packetsize+2+20, ibufflen, rpcClient);
		
		if (r==0)
		{
			int status = IoctlHelper.getStatus (ibuff);		
			return status;
		} else throw new IoctlException(r);
		
	}

    public final int writeData(int size_data, byte data[], byte nlen) throws RpcException, IoctlException   {
		
		int r;

		int cid = 16842759;
		IoctlHelper ioctlHelper = new IoctlHelper ();
        byte ibuff[] = ioctlHelper.buildIoctlBuffer (cid, 3, nlen+1+4, nlen+1+4, nlen+1+4);

		// The payload is size_data as little-endian at 20, nlen at 24, then nlen bytes of data
		// from 25. For nlen 10, 35 bytes are sent.
		ByteUtils.putIntLittleEndian(ibuff, 20, size_data);
		ibuff[20+4] = nlen;
        System.arraycopy(data, 0, ibuff, 20+5, nlen);
        int[] ibufflen = new int[1];
		ibufflen[0] = ibuff.length;
		  
		r = ioctlHelper.sendIoctl (263, ibuff, nlen+1+4+20, ibufflen, rpcClient);
		
		if (r==0)
		{
			int status = IoctlHelper.getStatus (ibuff);		
			return status;
		}
		else throw new IoctlException(r);
		
	}

    /**
     * Sends count as a four-byte little-endian payload, 24 bytes in all, and returns the reply
     * status. setLimit uses the same layout with another command id.
     */
    public final int setCounter(int count) throws RpcException, IoctlException{
		
	    int r;

		int cid = 16842765;
		IoctlHelper ioctlHelper = new IoctlHelper ();
        byte ibuff[] = ioctlHelper.buildIoctlBuffer (cid, 3, 4, 4, 4);

		ByteUtils.putIntLittleEndian(ibuff, 20, count);
		int[] ibufflen = new int[1];
		ibufflen[0] = ibuff.length;

		r =  ioctlHelper.sendIoctl (263, ibuff, 4+20, ibufflen, rpcClient);
		
		if (r==0)
		  {
			  int status = IoctlHelper.getStatus (ibuff);		
			  return status;
		  }
		else throw new IoctlException(r);
	}

    public final int setLimit(int limit) throws RpcException, IoctlException{
		
	    int r;

		int cid = 16842763;
		IoctlHelper ioctlHelper = new IoctlHelper ();
        byte ibuff[] = ioctlHelper.buildIoctlBuffer (cid, 3, 4, 4, 4);

		ByteUtils.putIntLittleEndian(ibuff, 20, limit);
		int[] ibufflen = new int[1];
		ibufflen[0] = ibuff.length;

		r =  ioctlHelper.sendIoctl (263, ibuff, 4+20, ibufflen, rpcClient);
		
		if (r==0)
		  {
			  int status = IoctlHelper.getStatus (ibuff);		
			  return status;
		  }
		else throw new IoctlException(r);
		
	}
    
    /**
     * Sends only the 20 bytes before the payload and returns the reply's status word as the state.
     */
    public final int getState() throws RpcException, IoctlException{
		
	    int r;

		int cid = 16842753;
		IoctlHelper ioctlHelper = new IoctlHelper ();
        byte ibuff[] = ioctlHelper.buildIoctlBuffer (cid, 3, 0, 0, 0);

		int[] ibufflen = new int[1];
		ibufflen[0] = ibuff.length;

		r =  ioctlHelper.sendIoctl (263, ibuff, 20, ibufflen, rpcClient);
		
		if (r==0)
		  {
			  int status = IoctlHelper.getStatus (ibuff);		
			  return status;
		  }
		else throw new IoctlException(r);
		
	}
 

}

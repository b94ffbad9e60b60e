/*
 * Sets and reads a per-stream control word over SocketRpcClient by packing an ioctl buffer with
 * IoctlHelper and sending it. Each call builds its own buffer, writes its payload from offset 20,
 * sends it, then reads the status and output length back out of that same buffer. A nonzero
 * transport result or status becomes an IoctlException. The only shared state is the client given
 * to the constructor.
 */
package zenraro.driver;

import zenraro.driver.rpc.RpcException;
import zenraro.driver.rpc.SocketRpcClient;
import com.cytaria.polarplusmanager.log.TraceLog;

public final class CasControl implements TraceLog {

	private SocketRpcClient rpcClient = null;

	public CasControl(SocketRpcClient rpcClient) {
        this.rpcClient = rpcClient; 
    }

	/**
	 * Payload is the stream id at offset 20, a flag byte at 21 and the control word from 22. When
	 * flag is false, the caller's array is ignored and six zero bytes are sent instead. Success
	 * needs a transport result of 0, a status of 0 and an output length of 0; any other outcome
	 * throws.
	 */
	public final void setControlWord(byte stream_id, boolean flag, byte ctrl_word[]) throws RpcException, IoctlException {
        
        int r;
		
        int cid = 17367040;

        IoctlHelper ioctlHelper = new IoctlHelper ();
        byte ibuff[] = ioctlHelper.buildIoctlBuffer (cid, 3, 8, 0, 8);

        ibuff[20] = stream_id;

        if( flag == true )
        {
        	 ibuff[20+1] = 1;
        }
        else
        {
       	 	ibuff[20+1] = 0;
        	ctrl_word = new byte[6];
        }

        System.arraycopy(ctrl_word, 0, ibuff, 20+2, ctrl_word.length);

        int[] ibufflen = new int[1];
		ibufflen[0] = ibuff.length;
 
        r =  ioctlHelper.sendIoctl (263, ibuff, ibuff.length, ibufflen, rpcClient);

        // The reply overwrites ibuff, so status and length must be read from it only after
        // sendIoctl returns.
        if (r==0)
        {
            /* Check the length and status values */
            int status = IoctlHelper.getStatus (ibuff);
            if (status == 0)
            {
                int outputLen = IoctlHelper.getLength (ibuff);

                if (outputLen == 0)
                {
                }
                else
                {
                	LOGGER.error("casCmdControlWordSet: Error in command : outputLen != 0 ");
                	throw new RpcException("General Error in Command."); 
                }
            }
            else
            {
            	LOGGER.error("casCmdControlWordSet: Error in command IOCTL : "+status);
                throw new IoctlException(status);
            }
        }
        else 
            throw new IoctlException(r);
	}

	/**
	 * Returns seven bytes copied from offset 20 of the reply buffer, or null when the status is 0
	 * but the output length is 0.
	 */
	public final byte[] getControlWord(byte stream_id) throws RpcException, IoctlException {
        
        int r; byte[] ret=null;
		
        int cid = 17367041;

        IoctlHelper ioctlHelper = new IoctlHelper ();
        byte ibuff[] = ioctlHelper.buildIoctlBuffer (cid, 3, 1, 7, 7);
        
        ibuff[20] = stream_id;
       
        int[] ibufflen = new int[1];
		ibufflen[0] = ibuff.length;
 
        r =  ioctlHelper.sendIoctl (263, ibuff, ibuff.length, ibufflen, rpcClient);

        if (r==0)
        {
            /* Check the length and status values */
            int status = IoctlHelper.getStatus (ibuff);
            if (status == 0)
            {
                int outputLen = IoctlHelper.getLength (ibuff);

                if (outputLen != 0)
                {
                	ret = new byte[7];
                	System.arraycopy(ibuff, 20, ret, 0, ret.length);
                }
                
            }
            else
            {
            	LOGGER.error("casCmdControlWordGet: Error in command IOCTL : "+status);
            	throw new IoctlException(status);
          }
        }
        else 
            throw new IoctlException(r);
       
		return ret;
	}
	
}

/*
 * Starts and stops a stream by sending payload-free ioctl requests through SocketRpcClient with
 * IoctlHelper. Both methods send only the first 20 bytes of the built buffer. They succeed only
 * when the transport result, the returned status and the returned output length are all 0.
 */
package zenraro.driver;

import zenraro.driver.rpc.RpcException;
import zenraro.driver.rpc.SocketRpcClient;
import com.cytaria.polarplusmanager.log.TraceLog;

public final class StreamControl implements TraceLog {

	private SocketRpcClient rpcClient = null;

	public StreamControl(SocketRpcClient rpcClient) {
        this.rpcClient = rpcClient; 
    }

	/**
	 * A nonzero status is logged and thrown as IoctlException. A nonzero output length throws
	 * RpcException with no log entry.
	 */
	public final void stop() throws RpcException, IoctlException {
        
        int r;
		
        int cid = 17170433;

        IoctlHelper ioctlHelper = new IoctlHelper ();
        byte ibuff[] = ioctlHelper.buildIoctlBuffer (cid, 3, 0, 0, 0);
        int ibufflen[] = new int[1];
		ibufflen[0] = ibuff.length;
 
        r =  ioctlHelper.sendIoctl (263, ibuff, 20, ibufflen, rpcClient);

        // Status and length are read from ibuff after the call, because the same buffer carries
        // both request and reply.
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
                throw new RpcException("Error in params !!"); 
            }
            else
            {
            	LOGGER.error("siCmdStop: Error in command IOCTL : "+status);
            	throw new IoctlException(status);
            }
        }
        else 
            throw new IoctlException(r);
    
	}
	
	/**
	 * Same checks and exceptions as stop, differing only in command id and log text.
	 */
	public final void start() throws RpcException, IoctlException {
        
        int r;
		
        int cid = 17170432;

        IoctlHelper ioctlHelper = new IoctlHelper ();
        byte ibuff[] = ioctlHelper.buildIoctlBuffer (cid, 3, 0, 0, 0);
        int ibufflen[] = new int[1];
		ibufflen[0] = ibuff.length;
 
        r =  ioctlHelper.sendIoctl (263, ibuff, 20, ibufflen, rpcClient);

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
                throw new RpcException("Error in params !!"); 
            }
            else
            {
           		LOGGER.error("siCmdStart: Error in command IOCTL : "+status);
            	throw new IoctlException(status);
            }
        }
        else 
            throw new IoctlException(r);
    
	}
}

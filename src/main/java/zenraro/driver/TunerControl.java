/*
 * Initialises, configures, tunes and queries a tuner over SocketRpcClient. Each method packs an
 * ioctl buffer with IoctlHelper and reads status, length and data back from that same buffer. Only
 * a nonzero transport result is thrown as IoctlException. Command-level failures surface as a -1
 * return from init, tune and setConfig, or as a null array from readStatus and readInfo. No call
 * order is enforced here.
 */
package zenraro.driver;

import zenraro.NetException;
import zenraro.driver.rpc.SocketRpcClient;
import com.cytaria.polarplusmanager.log.TraceLog;

public final class TunerControl implements TraceLog {

    protected SocketRpcClient rpcClient = null;

    public TunerControl(SocketRpcClient rpcClient) {
        this.rpcClient = rpcClient; 
    }

    /**
     * Returns 0 only when both the status and the output length are 0, and -1 otherwise.
     */
    public final int init() throws NetException {
		int r;

		/* peticion */

		int cid = 17039361;
		byte ibuff[] = IoctlHelper.buildIoctlBuffer (cid, 3, 0, 0, 0);
		int ibufflen[] = new int[1];
		ibufflen[0] = ibuff.length;

		LOGGER.debug ("Tuner INIT");

		IoctlHelper ioctlHelper = new IoctlHelper ();
		r = ioctlHelper.sendIoctl (263, ibuff, 20, ibufflen, rpcClient);
	    if (r==0) {
		    /* respuesta */
		    int status = IoctlHelper.getStatus (ibuff);
		    int outputLen = IoctlHelper.getLength (ibuff);

		    if ( (status != 0) || (outputLen != 0)) {
			    return -1;
		    }
		    return 0;
	    } else
	    {
			throw new IoctlException(r);
	    }
	}

	/**
	 * The input array is copied whole after the first 20 bytes, and the send length is 20 plus its
	 * length, so an empty array sends just those 20.
	 */
	public final int tune(byte rpInputData[]) throws NetException {
		int r;

		/* peticion */

		int sizedata= rpInputData.length;

		int cid = 17039365;
		byte ibuff[] = IoctlHelper.buildIoctlBuffer (cid, 3, sizedata, 1, sizedata);

		System.arraycopy(rpInputData, 0, ibuff, 20, rpInputData.length);

		int ibufflen[] = new int[1];
		ibufflen[0] = ibuff.length;

		IoctlHelper ioctlHelper = new IoctlHelper ();
		r =  ioctlHelper.sendIoctl(263, ibuff, 20+sizedata, ibufflen, rpcClient);
	    if (r==0) {
		    /* respuesta */
		    int status = IoctlHelper.getStatus (ibuff);
		    /*  Checks the length and status values */
		    r = -1;
		    // r is reused here: after transport success it is reset to -1. It becomes 0 only when
		    // the status is 0, at least one output byte came back, and the first byte equals 1.
		    if(status==0) {
				int outputLen = IoctlHelper.getLength (ibuff);
				if (outputLen >= 1) {
					/* Weak check on expected message. */
					byte tmp = ibuff[20];

					if (tmp==1) {
						r = 0;
					    LOGGER.debug("tunerTune: Tuner OK");
					} else {
						LOGGER.debug("tunerTune: Unexpected error");
				    }
			    }
			}
			else
				LOGGER.debug("tunerTune: Error in command IOCTL : "+status);

	    } else
	    {
			throw new IoctlException(r);
	    }
        return r;
	}

	/**
	 * Same request layout as tune, but success is judged like init: status and output length both
	 * 0 give 0, and anything else gives -1.
	 */
	public final int setConfig(byte rpInputData[]) throws NetException {
		/*
	      Configuracion del Tuner.
      */
		int r;

		/* peticion */

		int sizedata= rpInputData.length;

		int cid = 17039363;
		byte ibuff[] = IoctlHelper.buildIoctlBuffer (cid, 3, sizedata, 1, sizedata);
		System.arraycopy(rpInputData, 0, ibuff, 20, rpInputData.length);
		int ibufflen[] = new int[1];
		ibufflen[0] = ibuff.length;

		IoctlHelper ioctlHelper = new IoctlHelper ();
		r =  ioctlHelper.sendIoctl(263, ibuff, 20+sizedata, ibufflen, rpcClient);
	    if (r==0) {
		    /* respuesta */
		    int status = IoctlHelper.getStatus (ibuff);
		    int outputLen = IoctlHelper.getLength (ibuff);

		    if ( (status != 0) || (outputLen != 0)) {
			    return -1;
		    }
		    return 0;
	    } else
	    {
			throw new IoctlException(r);
	    }
	}

	/**
	 * Sends 52 bytes (20 plus 32) and returns a copy of outputLen bytes from offset 20. A nonzero
	 * status or an empty reply returns null instead of throwing.
	 */
	public final byte[] readStatus() throws NetException {
		int r;

		/* peticion */
		byte rpStatus[] = null;

		int cid = 17039364;
		byte ibuff[] = IoctlHelper.buildIoctlBuffer (cid, 3, 0, 32, 32);

		int ibufflen[] = new int[1];
		ibufflen[0] = ibuff.length;

		IoctlHelper ioctlHelper = new IoctlHelper ();
		r =  ioctlHelper.sendIoctl(263, ibuff, 20+32, ibufflen, rpcClient);
	    if (r==0) {
		    /* respuesta */
		    int status = IoctlHelper.getStatus (ibuff);
		    if(status==0) {
		    	int outputLen = IoctlHelper.getLength (ibuff);
		    	if (outputLen >= 1) {
		    		rpStatus = new byte[outputLen];
		    		System.arraycopy(ibuff, 20, rpStatus, 0, outputLen);
				}
			}

	    } else
	    {
			throw new IoctlException(r);
	    }
	    return rpStatus;
	}

	/**
	 * Same request and result rules as readStatus, with another command id.
	 */
	public final byte[] readInfo() throws NetException {
		/*
		  Lee la informacion del Tuner.
   */
		int r;

		/* peticion */
		byte rpStatus[] = null;

		int cid = 17039366;
		byte ibuff[] = IoctlHelper.buildIoctlBuffer (cid, 3, 0, 32, 32);

		int ibufflen[] = new int[1];
		ibufflen[0] = ibuff.length;

		IoctlHelper ioctlHelper = new IoctlHelper ();
		r =  ioctlHelper.sendIoctl(263, ibuff, 20+32, ibufflen, rpcClient);
	    if (r==0) {
		    /* respuesta */
		    int status = IoctlHelper.getStatus (ibuff);
		    if(status==0) {
				int outputLen = IoctlHelper.getLength (ibuff);
				if(outputLen>=1)
				{
					rpStatus = new byte[outputLen];
					System.arraycopy(ibuff, 20, rpStatus, 0, outputLen);
			}
	}
 
	    } else
	    {
		throw new IoctlException(r);
	    }
	    return rpStatus;
	}

}

/*
 * Holds a conditional-access descriptor's system id, PID and private bytes, and exposes them by
 * field name for display. getFieldNames lists the names that getValue accepts. getValue returns
 * the ids as unsigned decimal strings and the private bytes formatted by NetAddressUtils.
 */
package zenraro.satdata;

import zenraro.NetAddressUtils;

public final class CaDescriptor {
    private short systemId;
    private short pid;
    private byte[] privateData;

    private static String[] fieldNames = {"CASystemId", "CAPid", "CAPrivateData"};
	
    /**
     * The private data is copied here, so later changes to the caller's array do not reach this
     * descriptor; null stays null.
     */
    public CaDescriptor(short systemId, short pid, byte[] privateData) {
		this.systemId = systemId;
		this.pid = pid;
		if (privateData != null) {
			this.privateData = new byte[privateData.length];
			System.arraycopy(privateData, 0, this.privateData, 0, privateData.length);
		} else {
			this.privateData = null;
		}
	}

	public final short getSystemId() {
		return systemId;
	}

	public final short getPid() {
		return pid;
	}

	public final byte[] getPrivateData() {
		return privateData;
	}

	@Override
	public final String toString() {
		// Masking with 0xFFFF reads the short as unsigned, so a systemId of -1 prints as FFFF
		// rather than FFFFFFFF.
		return "CA System Id: 0x" + Integer.toHexString(0XFFFF & systemId).toUpperCase() + " - CA Pid: 0x"
				+ Integer.toHexString(0XFFFF & pid).toUpperCase();
	}

    public static String[] getFieldNames() {
        return fieldNames;
    }

	public final String getValue(String fieldName){
		if(fieldName.equals("CASystemId")){
			return Integer.toString(0XFFFF & systemId);
		}
		else if(fieldName.equals("CAPid")){
			return Integer.toString(0XFFFF & pid);
		}
		else if(fieldName.equals("CAPrivateData")){
			return NetAddressUtils.formatMacAddress(privateData);
		}
		// A name not in fieldNames yields an empty string rather than an exception.
		return "";
	}
	
	@Override
	public final CaDescriptor clone(){
		return new CaDescriptor(this.systemId, this.pid,
				this.privateData == null ? null : this.privateData.clone());
	}
}

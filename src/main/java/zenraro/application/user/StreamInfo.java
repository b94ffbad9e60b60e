package zenraro.application.user;

import com.cytaria.polarplusmanager.StreamChannel;

import java.net.InetAddress;
import java.util.Vector;

/**
 *  StreamChannel that also stores the stream bit rate
 *  and the service type.
 */
public class StreamInfo extends StreamChannel
{
	/** The entire stream BitRate */
	protected long bitRate = -1;

	/** Stream name (SDP session name) */
	protected String name = "";
	/** SDP origin: session version and address */
	protected long sessionVersion = 0;
	protected InetAddress originAddress = null;
	/** Type of the device that announces the stream */
	protected int deviceType = -1;
	/** Stream level: 0 DOWN, 1 UP, 2 WAIT, 5 BAD */
	protected int level = -1;
	/** Ethertv handler of the stream (-1 none) and number of the CI slot used */
	protected byte handler = -1;
	protected int slotNumber = 0;
	/** Addresses (StreamAddress) of the stream components */
	protected Vector addresses = new Vector(0);

	public String getName()				{ return name; }
	/** Sets the stream name and its charset. */
	public final void setNameAndEncoding(String name, String charset)
	{
		this.name = name;
		this.charset = charset;
	}
	/** Sets the status, forced (see StreamChannel.setStatus action 2). */
	public final void setStatusCode(int code)	{ setStatus(code, (byte) 2); }
	public final String getServiceName()	{ return name; }
	public final String getDisplayName()	{ return name; }
	/** Charset of the name (and description). */
	public final String getEncoding()		{ return charset; }
	/** The SDP session version the stream was announced with. */
	public final long getVersion()			{ return sessionVersion; }
	public final long getSessionVersion()	{ return sessionVersion; }
	public final InetAddress getOriginAddress()	{ return originAddress; }
	public final int getDeviceType()		{ return deviceType; }
	/** The stream address (the SDP connection address of the first media), kept as remoteAddress. */
	public final InetAddress getAddress()	{ return remoteAddress; }
	/** The stream address as text, "" when there is none. */
	public final String getAddressString()	{ return (remoteAddress != null) ? remoteAddress.getHostAddress() : ""; }
	public final String getHostAddress()	{ return getAddressString(); }
	public final String getAddressText()	{ return getAddressString(); }
	/** First port of the stream, or -1. */
	public final int getPort()
	{
		return (ports.size() > 0) ? (((Integer) ports.get(0)).intValue() & 0xFFFF) : -1;
	}
	/** "address:port" of the stream. */
	public final String getIpPort()			{ return getAddressString() + ":" + getPort(); }
	public final int getLevel()				{ return level; }
	/** The announced level (see getLevel). */
	public final int getMode()				{ return level; }
	public final String getLevelName()
	{
		switch (level)
		{
			case 0: return "DOWN";
			case 1: return "UP";
			case 2: return "WAIT";
			case 5: return "BAD";
			default: return "---";
		}
	}
	public final byte getHandler()			{ return handler; }
	public final int getSlotNumber()		{ return slotNumber; }
	public final Vector getStreamAddresses()	{ return addresses; }
	/** Key of the stream in the lists: its address and ports (or handler). */
	public final String getStreamKey()		{ return getAddressPortsText(); }
	public final String getServiceKey()		{ return getAddressPortsText(); }
	public final String getKey()			{ return getAddressPortsText(); }
	public final String getUniqueKey()		{ return getAddressPortsText(); }
	/** The stream is identified by its first port. */
	public final int getIdentifier()		{ return getPort(); }
	/** PID of the service: its first PID. */
	public final short getPid()				{ return (short) getFirstPid(); }
	/** Status polls left before the stream is taken as lost: its priority, 1 as made and again at each announcement (copyFrom). */
	public final int getCountdown()			{ return getPriority(); }
	public final void setCountdown(int value)	{ setPriority(value); }

	/** Returns the stream BitRate. */
	public final long getBitRate()			{ return bitRate; }
	public final String getBitRateText()	{ return Long.toString(bitRate); }
	/** Sets the stream BitRate. Small changes below 200000 bps are ignored. */
	public final void setBitRate(long value)
	{
		// The bit rate changes only when it moves by more than 200000 bps or crosses to or from
		// zero. From 1000000, a new value of 1150000 is ignored but 0 is taken. From the initial
		// -1, only 0 or a value above 199999 is taken.
		if ( (Math.abs(bitRate - value) > 200000) ||
			 ((bitRate == 0) && (value != 0)) ||
			 ((value == 0) && (bitRate != 0)) )
		{
			bitRate = value;
			notifyChange((byte) 32, null);
		}
	}

	/** Returns the first pid. */
	public final int getFirstPid()
	{
		int pid = -1;
		// Returns -1 when there are no ports.
		if (ports.size()>0) pid = ( (Integer)ports.get(0)).intValue();
		return pid;
	}

	/** Returns the service type. */
	public final int getType()			{ return serviceType; }
	/** Returns the service type name. */
	public final String getTypeName()
	{
		String str = new String("---");
		
		switch (serviceType)
		{
			case 0: str = "SPTS-UDP"; break;
			case 1: str = "SPTS-RTP"; break;
			case 2:	str = "MPE"; break;
			case 3:	str = "MPTS-UDP"; break;
			case 4:	str = "MPTS-RTP"; break;
			case 5:	str = "MPTS-ASI"; break;
			case 6:	str = "Raw-RTP"; break;
			case 7:	str = "ISMA-RTP"; break;
			case 8:	str = "IPDC";
		}
		
		return str;
	}
	/** Sets the service type. */
	public final void setType(int value)
	{
		if (serviceType!=value)
		{
			serviceType = value;
			notifyChange((byte) 33, null);
		}
	}

	/** Sets the stream data of <i>this</i> StreamInfo to same as <i>from</i>. */
	public final void copyFrom(StreamInfo from)
	{
		setTimestamp(from.getTimestamp());
		setDescription(from.getDescription(), from.getCharset());
		setState(from.getState());
		// The setBitRate threshold applies here too, so a source bit rate within 200000 of the
		// current one is not copied.
		setBitRate(from.getBitRate());
		setType(from.getType());
		setSlot(from.getSlot());
		setScrambling(from.getScrambling());
		setPorts(new Vector(from.getPorts()));
		setFilters(new Vector(from.getFilters()));
		setFlags(from.getFlags());
		level = from.getLevel();
		setStatusCode(from.getStatus());
		setPriority(1);
	}

	/** Builds and returns a String with all the available channel information
	*  arranged in a list-like single-line format.
	*/ 
	public String toString()
	{
		String ret = "";
		
		try
		{
			int padding = 0;
			String pad = new String("                              ");
			
			padding = 0;
			// The description is cut to 21 chars plus "..." and padded to 25, so the pad substring
			// never goes negative.
			if (description.length()>21) ret = description.substring(0,21) + "...";
			else ret = description;
			ret = ret.concat(pad.substring(0, 25 - ret.length()));
			
			String addsp = getAddressPorts();
			
			if (addsp.length()>26) addsp = addsp.substring(0,26) + "...";
			ret = ret.concat(addsp);
			ret = ret.concat(pad.substring(0, 30 - addsp.length()));

			ret = ret.concat(getTypeName());
			ret = ret.concat(pad.substring(0, 15 - getTypeName().length()));
			
			if (getType()== 2 || getType() == 6 || getType() == 7)
				ret = ret.concat("bps(IP): " + getBitRateText());
			else
				ret = ret.concat("bps(TS): " + getBitRateText());

			// The bit rate column is 10 - length wide, with at least 2 spaces. "1500000" gets 3
			// spaces.
			padding = 19 - getBitRateText().length() - 9;
			if (padding <2) padding = 2;
			ret = ret.concat(pad.substring(0, padding));
			
			
			if (slot != 0) ret = ret.concat(getSlotName());
		
			padding = 10 - getSlotName().length();
			if (padding <2) padding = 2;
			ret = ret.concat(pad.substring(0, padding));


			if (scrambling != -1) ret = ret.concat(getScramblingName());

		} catch (Exception e) { }
		
		return ret;
	}

	/** Destination text of the stream ("Target Information" column): address:port. */
	public final String getTarget()			{ return getIpPort(); }

	/** The stream's (first) port, as DeviceManager.findDevice(address, port) takes it. */
	public final int getPortNumber()		{ return getPort(); }

	/** PIDs (Integer) of the stream's addresses, in announcement order. */
	public final Vector getPidList()
	{
		Vector pids = new Vector(addresses.size());
		for (int i = 0; i < addresses.size(); i++)
		{
			Object a = addresses.get(i);
			if (a instanceof StreamAddress)
				pids.add(Integer.valueOf(((StreamAddress) a).getPid()));
		}
		return pids;
	}

	/** Source (origin) address of the announcement, the address of the announcing device. */
	public final InetAddress getSourceAddress()	{ return originAddress; }
}

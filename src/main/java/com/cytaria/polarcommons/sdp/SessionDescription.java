/*
 * Parses SDP text into typed session-level fields and a list of SdpMedia objects, and serialises
 * the model back to CRLF-terminated SDP text. The byte constructor decodes as UTF-8, hands
 * everything before the first "m=" line to parseHeaders, and turns each later block into an
 * SdpMedia. parseHeaders sets the charset field from the first "a=charset" value. The constructor
 * may then decode the bytes again to re-read only the session name. toString emits lines in a
 * fixed order and returns null when required data (origin, session name, a timing or a media
 * block) cannot be rendered.
 */
package com.cytaria.polarcommons.sdp;

import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Represents an SDP session description.
 * 
 * @see SdpMedia
 * @see SdpConnection
 * @see SdpTiming
 */
public final class SessionDescription {

	private int version;
	
	private String originUsername;
	private long originSessionId;
	private long originSessionVersion;
	private String originNetType;
	private String originAddrType;
	private InetAddress originAddress;
	
	private String sessionName;
	
	/**
	 * Holds the first "a=charset" value after parsing, or "UTF-8" when that attribute is absent;
	 * it only affects getCharset and the session-name re-read, since toString writes a=charset
	 * only from the attributes map.
	 */
	private String charset;
	
	private String info;
	private String uri;
	/**
	 * Emails and phones start null and are created by addEmail/addPhone on the first matching
	 * line, so toString checks for null before looping.
	 */
	private Vector emails;
	private Vector phones;
	
	private SdpConnection connection;
	private String bandwidthType;
	private int bandwidthValue;
	
	private Vector times;
	
	/**
	 * Maps each adjustment time (as a Long) to its offset text; it stays null until the first "z="
	 * pair is parsed.
	 */
	private Hashtable zoneAdjustments;
	
	private String keyMethod;
	private String keyValue;
	
	/**
	 * Maps an attribute name to a Vector of its values in insertion order, or to null for a flag
	 * attribute such as "a=recvonly".
	 */
	private HashMap attributes;
	private Vector mediaDescriptions;
	
	/**
	 * Numeric origin and bandwidth fields use -1 to mean "unset", and toString tests for that
	 * value. Times and attributes are created eagerly; the other collections are created on first
	 * use.
	 */
	public SessionDescription(){
		this.version = 0;
		
		this.originUsername = null;
		this.originSessionId = -1;
		this.originSessionVersion = -1;
		this.originNetType = null;
		this.originAddrType = null;
		this.originAddress = null;
		
		this.sessionName = null;
		
		this.charset = null;
		
		this.info = null;
		this.uri = null;
		this.emails = null;
		this.phones = null;
		
		this.connection = null;
		this.bandwidthType = null;
		this.bandwidthValue = -1;
		
		this.times = new Vector(0);
		
		this.zoneAdjustments = null;
		
		this.keyMethod = null;
		this.keyValue = null;
		
		this.attributes = new HashMap(0);
		this.mediaDescriptions = null;
	}
	
	/**
	 * Decodes as UTF-8 first. Text before the first line starting "m=" is session level; each later piece
	 * becomes one SdpMedia with its "m=" prefix put back.
	 */
	public SessionDescription(byte[] data) throws Exception{
		this();
		
		//decide charset already and parse session 
		String sData = null;
		sData = new String(data,"UTF-8");
		// "(?m)" makes ^ match after every newline, so the text splits at each line that starts
		// with "m=". That prefix is consumed, and piece 0 holds the session-level lines.
		String[] tmp = sData.split("(?m)^m=");
		parseHeaders(tmp[0]);
		// The "m=" removed by the split is put back so each SdpMedia receives a complete media
		// block.
		for (int i=1; i<tmp.length; i++) addMediaDescription(new SdpMedia("m="+tmp[i]));
		
		//check for alternative charset to use
		if (this.charset.compareTo("UTF-8")!=0 && Charset.isSupported(this.charset)==true){
			// Only ISO-8859-* names, UTF-16 and Big5 cause a second decode. Any other supported
			// non-UTF-8 charset keeps the UTF-8 reading.
			if (this.charset.contains("ISO-8859-") || this.charset.compareTo("UTF-16")==0 || this.charset.compareTo("Big5")==0) {
				parseBodyWithCharset(data);
			}
		}
	}
	
	/**
	 * Decodes the whole frame with the declared charset and re-reads only the session-level "s="
	 * line, overwriting the name that the UTF-8 pass set. All other fields keep their UTF-8
	 * values.
	 */
	private void parseBodyWithCharset(byte[] data) throws Exception{
		String frame = null;
		frame = new String(data,this.charset);
		
		String[] tmp = frame.split("(?m)^m=");
		
		String[] lines = tmp[0].split("\n");
		
		for (int i=0; i<lines.length; i++){
			lines[i] = lines[i].trim();
			int res = lines[i].indexOf("=");
			if (res>-1){
				String name = lines[i].substring(0, res);
				String value = lines[i].substring(res+1);
				switch (name.charAt(0)){
					case 's':
						this.sessionName = value;
						break;
				}
			}
		}
		return;
	}
	
	private void parseHeaders(String data) throws Exception{
		int res = 0;
		String name = null;
		String value = null;
		SdpTiming timing = null;
		
		// Splitting on "\n" and then trimming also strips a trailing "\r", so both LF and CRLF
		// line endings are accepted.
		String[] lines = data.split("\n");
		
		for (int i=0; i<lines.length; i++){
			lines[i] = lines[i].trim();
			res = lines[i].indexOf("=");
			if (res>-1){
				name = lines[i].substring(0, res);
				value = lines[i].substring(res+1);
				
				// Only the first character of the text before "=" selects the field, and letters
				// without a case are ignored.
				switch (name.charAt(0)){
					case 'v':
						this.version = Integer.parseInt(value);
						break;
					case 'o':
						String[] originTmp = value.split(" ");
						this.originUsername = originTmp[0];
						this.originSessionId = Long.parseLong(originTmp[1]);
						this.originSessionVersion = Long.parseLong(originTmp[2]);
						this.originNetType = originTmp[3];
						this.originAddrType = originTmp[4];
						this.originAddress = InetAddress.getByName(originTmp[5]);
						break;
					case 's':
						sessionName = value;
						break;
					case 'i':
						this.info = value;
						break;
					case 'u':
						this.uri = value;
						break;
					case 'e':
						addEmail(value);
						break;
					case 'p':
						addPhone(value);
						break;
					case 'c':
						// SdpConnection receives the whole trimmed line, "c=" included, not just
						// the value.
						this.connection = new SdpConnection(lines[i]);
						break;
					case 'b':
						// "b=AS:128" gives type "AS" and value 128.
						String[] bTmp = value.split(":");
						this.bandwidthType = bTmp[0];
						this.bandwidthValue = Integer.parseInt(bTmp[1]);
						break;
					case 't':
						String[] timeTmp = value.split(" ");
						// "t=0 0" creates an SdpTiming with start 0 and stop 0. The timing is also
						// kept in a local so that following "r=" lines can attach to it.
						Long startTime = new Long(timeTmp[0]);
						Long stopTime = new Long(timeTmp[1]);
						timing = new SdpTiming();
						timing.setStartTime(startTime.longValue());
						timing.setStopTime(stopTime.longValue());
						addTime(timing);
						break;
					case 'r':
						String[] rTmp = value.split(" ");
						// Repeat data is applied to the SdpTiming created by the most recent "t="
						// line in this block. Tokens after the second become offsets, so "r=7d 1h
						// 0 25h" gives interval 7d, duration 1h and offsets [0, 25h].
						timing.setRepeatInterval(rTmp[0]);
						timing.setActiveDuration(rTmp[1]);
						String[] offsets = new String[rTmp.length-2];
						for (int j=2; j<rTmp.length; j++){
							offsets[j-2] = rTmp[j];
						}
						timing.setOffsets(offsets);
						break;
					case 'z':
						String[] zTmp = value.split(" ");
						// Tokens are read in (time, offset) pairs, and an odd trailing token is
						// ignored. "z=2882844526 -1h 2898848070 0" adds two entries.
						for (int j=0; j<zTmp.length/2; j++){
							Long time = new Long(zTmp[2*j]);
							String offset = zTmp[2*j+1];
							addZoneAdjustment(time.longValue(), offset);
						}
						break;
					case 'k':
						// The limit of 2 keeps any further colons in the key, so "k=base64:ab:cd"
						// gives method "base64" and value "ab:cd". "k=prompt" leaves keyValue
						// null.
						String[] kTmp = value.split(":", 2);
						this.keyMethod = kTmp[0];
						if (kTmp.length>1) this.keyValue = kTmp[1];
						break;
					case 'a':
						// The text is split at the first colon only: "a=charset:ISO-8859-1" adds
						// value "ISO-8859-1" under "charset", while "a=recvonly" adds a flag with
						// no value.
						res = value.indexOf(":");
						if (res==-1){
							this.addAttribute(value, null);
						} else {
							this.addAttribute(value.substring(0, res), value.substring(res+1));
						}
						break;
				}
			}
		}
		
		// The charset is chosen only after every line is read, so an "a=charset" line anywhere in
		// the session block counts. Only its first value is used.
		Vector tmpCharsetVec=null;
		if ((tmpCharsetVec=getAttribute("charset"))!=null) {
			this.charset = (String)tmpCharsetVec.get(0);
		} else {
			this.charset = "UTF-8";//assume UTF-8 on defaults if value is missing
		}
		
		return;
	}
	
	public final String getOriginUsername() {
		return originUsername;
	}
	public final void setOriginUsername(String originUsername) {
		this.originUsername = originUsername;
	}
	public final long getOriginSessionId() {
		return originSessionId;
	}
	public final void setOriginSessionId(long originSessionId) {
		this.originSessionId = originSessionId;
	}
	public final long getOriginSessionVersion() {
		return originSessionVersion;
	}
	public final void setOriginSessionVersion(long originSessionVersion) {
		this.originSessionVersion = originSessionVersion;
	}
	public final void setOriginNetType(String originNetType) {
		this.originNetType = originNetType;
	}
	public final String getOriginNetType(){
		return this.originAddrType;
	}
	public final void setOriginAddrType(String originAddrType) {
		this.originAddrType = originAddrType;
	}
	public final InetAddress getOriginAddress() {
		return originAddress;
	}
	public final void setOriginAddress(InetAddress originAddress) {
		this.originAddress = originAddress;
	}

	public final String getSessionName() {
		return sessionName;
	}

	/**
	 * A null charset keeps the current one, so callers can change only the name.
	 */
	public final void setSessionNameAndCharset(String sessionName, String charset) {
		this.sessionName = sessionName;
		if (charset!=null) this.charset = charset;
	}
	
	public final String getCharset(){
		return this.charset;
	}
	
	private void addEmail(String email){
		if (emails==null){
			emails = new Vector(0);
		}
		emails.add(email);
	}
	private void addPhone(String phone){
		if (phones==null){
			phones = new Vector(0);
		}
		phones.add(phone);
	}

	public final void addTime(SdpTiming time){
		if (times==null){
			times = new Vector(0);
		}
		times.add(time);
	}
	private void addZoneAdjustment(long time, String offset){
		if (zoneAdjustments==null){
			zoneAdjustments = new Hashtable();
		}
		zoneAdjustments.put(new Long(time), offset);
	}
	
	/**
	 * Returns the live Vector, so changes to it alter this session. Both a missing name and a flag
	 * attribute give null.
	 */
	public final Vector getAttribute(String name){
		Vector result = null;		
		if (attributes.containsKey(name)){
			result = (Vector) attributes.get(name);
		}
		return result;
	}
	/**
	 * An existing name with a null value is left unchanged. A value added to an existing flag
	 * turns it into a one-element list. Values are appended, duplicates included, so adding "x"
	 * twice lists it twice.
	 */
	public final void addAttribute(String name, String value){
		if (attributes.containsKey(name)){
			Vector temp = (Vector) attributes.get(name);
			if (value==null) return;
			if (temp==null){
				temp = new Vector(0);
				attributes.put(name, temp);
			}
			temp.add(value);
		} else {
			if (value==null){
				attributes.put(name, null);
			} else {
				Vector temp = new Vector(0);
				temp.add(value);
				attributes.put(name, temp);
			}
		}
	}
	public final void removeAttribute(String name){
		if (attributes.containsKey(name)){
			attributes.remove(name);
		}
	}
	/**
	 * Removes the first equal value and drops the name once its list is empty. Flag attributes
	 * have no list and are not affected.
	 */
	public final void removeAttributeValue(String name, String value){
		Vector temp = getAttribute(name);
		if (temp!=null){
			temp.remove(value);
			if (temp.size()==0) removeAttribute(name);
		}
	}
	
	public final SdpConnection getConnection() {
		return this.connection;
	}
	
	/**
	 * Null when the parsed data had no "m=" lines.
	 */
	public final Vector getMediaDescriptions() {
		return this.mediaDescriptions;
	}

	private void addMediaDescription(SdpMedia in){
		if (mediaDescriptions==null){
			mediaDescriptions = new Vector(0);
		}
		mediaDescriptions.add(in);
	}
	
	/**
	 * Builds the text in the order v, o, s, i, u, e, p, c, b, t, z, k, a, then media. It returns
	 * null instead of partial text when the origin is incomplete, the name is null, or any timing
	 * or media part renders as null.
	 */
	@Override
	public final String toString(){
		String result = "v="+Integer.toString(version)+"\r\n";
		// Because -1 marks an unset id or version, a session whose id or version is -1 cannot be
		// rendered.
		if (	this.originUsername!=null && 
				this.originSessionId!=-1 && 
				this.originSessionVersion!=-1 && 
				this.originNetType!=null && 
				this.originAddrType!=null && 
				this.originAddress!=null
				){
			result += "o="+originUsername+" "+
					Long.toString(originSessionId)+" "+
					Long.toString(originSessionVersion)+" "+
					originNetType+" "+
					originAddrType+" "+
					originAddress.getHostAddress()+"\r\n";
		} else {
			return null;
		}
		
		if (sessionName!=null){
			result += "s="+sessionName+"\r\n";
		} else {
			return null;
		}
		
		if (info!=null){
			result += "i="+info+"\r\n";
		}
		if (uri!=null){
			result += "u="+uri+"\r\n";
		}
		if (emails!=null){
			for (int i=0; i<emails.size(); i++){
				result += "e="+(String) emails.get(i)+"\r\n";
			}
		}
		if (phones!=null){
			for (int i=0; i<phones.size(); i++){
				result += "p="+(String) phones.get(i)+"\r\n";
			}
		}
		if (connection!=null){
			result += connection.toString();
		}
		// The bandwidth line is written only when both parts are set. The type is skipped when the
		// value is still -1.
		if (bandwidthType!=null && bandwidthValue!=-1){
			result += "b="+bandwidthType+":"+Long.toString(bandwidthValue)+"\r\n";
		}
		
		// An empty times list writes no "t=" line and does not make the result null.
		if (times!=null){
			for (int i=0; i<times.size(); i++){
				SdpTiming timing = (SdpTiming) times.get(i);
				String timingOutput = timing.toString();
				if (timingOutput!=null){
					result += timingOutput;
				} else {
					return null;
				}
			}
		} else {
			return null;
		}
		
		// The pairs come out in Hashtable enumeration order, not parse order, and each pair is
		// followed by a space before the CRLF.
		if (zoneAdjustments!=null){
			result += "z=";
			Enumeration enumerator = zoneAdjustments.keys();
			while (enumerator.hasMoreElements()){
				Long time = (Long) enumerator.nextElement();
				String temp = (String) zoneAdjustments.get(time);
				result += time.toString()+" "+temp+" ";
			}
			result+="\r\n";
		}
		
		// "prompt" is written without a value. Any other method is written only when it has a
		// value, as "k=method:value".
		if (keyMethod!=null && !keyMethod.equals("prompt")){
			if (keyValue!=null) result+="k="+keyMethod+":"+keyValue+"\r\n";
		}
		if ("prompt".equals(keyMethod)){
			result += "k="+keyMethod+"\r\n";
		}
		
		// Attribute order follows HashMap iteration. A flag prints as "a=name", and each list
		// value prints as its own "a=name:value" line.
		Iterator iterator = attributes.keySet().iterator();
		while (iterator.hasNext()){
			String key = (String) iterator.next();
			Vector temp = (Vector) attributes.get(key);
			if (temp==null){
				result+="a="+key+"\r\n";
			}else{
				for (int i=0; i<temp.size(); i++){
					String value = (String) temp.get(i);
					result+="a="+key+":"+value+"\r\n";
				}
			}
		}
		
		// Media blocks are appended last, in parse order, each rendered by SdpMedia.toString.
		if (mediaDescriptions!=null){
			for (int i=0; i<mediaDescriptions.size(); i++){
				SdpMedia media = (SdpMedia) mediaDescriptions.get(i);
				String mediaDataOutput = media.toString();
				if (mediaDataOutput!=null){
					result += mediaDataOutput;
				}else{
					return null;
				}
			}
		}
		
		return result;
	}
	
}

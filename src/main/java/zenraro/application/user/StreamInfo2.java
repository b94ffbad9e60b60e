package zenraro.application.user;

import com.cytaria.polarcommons.sdp.SdpConnection;
import com.cytaria.polarcommons.sdp.SdpMedia;
import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.dao.DeviceFactory;

import java.net.InetAddress;
import java.util.Vector;

/**
 * Stream information built from a Session Description Protocol (SDP)
 * description (see RFC 2327).
 */
public final class StreamInfo2
extends ChangeNotifier {

	protected String 	name = "";
	protected String 	encoding = "ISO-8859-1";
	
	protected InetAddress 	address = null;
	
	protected InetAddress 	mediaAddress = null;
	
	// If new status are added, also a label in English must be added at getLevelName().
	protected int 		level = -1;
	protected int 		port;
	protected Vector 	pids = new Vector(0);
	protected byte 		ethertvHandler = -1;
	protected int 		typeId = -1;


	public
	StreamInfo2( SessionDescription sdp ) throws Exception {
		// Any unsupported input makes the constructor throw a plain Exception. Only IP4 origins
		// are accepted.
		if( !sdp.getOriginNetType().equals( "IP4" )) {
			// Address type not IP4.
			throw new Exception();
		}
		this.address = sdp.getOriginAddress();
		this.name = sdp.getSessionName();
		this.encoding = sdp.getCharset();
		// The type id comes from a device created from the origin username.
		this.typeId = DeviceFactory.createByTypeName( sdp.getOriginUsername()).getDeviceType();

		// Get the multimedia level or status.
		Vector attributes = null;
		// Only the first x-level value counts. DOWN and WAIT match case-insensitively; UP and BAD
		// match as case-sensitive prefixes. Any other value throws, and if x-level is absent the
		// level stays -1.
		if( (attributes = sdp.getAttribute( "x-level" )) != null ) {
			String temp = (String)attributes.get(0);
			if( temp.equalsIgnoreCase( "DOWN" ))
				this.level = 0;
			else
				if( temp.startsWith( "UP" ))
					this.level = 1;
				else
					if( temp.equalsIgnoreCase( "WAIT" ))
						this.level = 2;
					else
						if( temp.startsWith( "BAD" ))
							this.level = 5;
						else
							throw new Exception();
		}

		// For video programs.
		// Important to define the URL used to access to the video/audio.
		// This is the first media description of the stream.
		SdpMedia mediaDescription = null;
		// Only the first media description is used; an empty list throws.
		mediaDescription = (SdpMedia)sdp.getMediaDescriptions().get( 0 );
		Vector medConns = mediaDescription.getConnections();
		SdpConnection conn = null;
		// A connection on the media line takes precedence over the session-level one.
		if( medConns.size() > 0 ) {
			conn = (SdpConnection)medConns.firstElement();
		}
		else {
			conn = sdp.getConnection();
		}

		// Internet URL addresses should always be "IP4"
		if( conn == null ) {
			// No connection field information!
			throw new Exception();
		}
		else if( !conn.getAddrType().equals( "IP4" )) {
			// Address type not IP4.
			throw new Exception();
		}
		this.mediaAddress = conn.getAddress();
		this.port = mediaDescription.getPort();

		if(( attributes = mediaDescription.getAttribute( "x-ethertv-handler" )) != null ) {
			// The value is parsed as an int and then narrowed to a byte, so 200 becomes -56.
			this.ethertvHandler = (byte)Integer.parseInt((String)attributes.get(0));
		}


		// Get the video program pids of the document.
		if(( attributes = mediaDescription.getAttribute( "x-iptv-videopid" )) != null ) {
			// Pid kinds are video 2, audio 1, PCR 3 and data 4, appended in that order. A
			// non-numeric value throws NumberFormatException.
			for( int i=0; i<attributes.size(); i++ ) {
				String pidName = (String)attributes.get( i );
				StreamAddress pid = new StreamAddress(
				    2, Integer.parseInt( pidName ));
				this.pids.add( pid );
			}
		}

		// Get the audio program pids of the document.
		if(( attributes = mediaDescription.getAttribute( "x-iptv-audiopid" )) != null ) {
			for( int i=0; i<attributes.size(); i++ ) {
				String pidName = (String)attributes.get( i );
				StreamAddress pid = new StreamAddress(
				    1, Integer.parseInt( pidName ));
				this.pids.add( pid );
			}
		}

		// Get the PCR of the program.
		if(( attributes = mediaDescription.getAttribute( "x-ethertv-pcrpid" )) != null ) {

			String pidName = (String)attributes.get( 0 );
			StreamAddress pid = new StreamAddress(
			    3, Integer.parseInt( pidName ));
			this.pids.add( pid );
		}

		// Get the DATA of the program.
		if(( attributes = mediaDescription.getAttribute( "x-ethertv-datapid" )) != null ) {

			for( int i=0; i<attributes.size(); i++ ) {
				String pidName = (String)attributes.get( i );
				StreamAddress pid = new StreamAddress(
				    4, Integer.parseInt( pidName ));
				this.pids.add( pid );
			}
		}
	}


	/**
	 * Just to notify the changes.
	 */
	private void
	setNameEncoding( String name, String encoding ) {
		// Encoding is only updated together with a name change, and only when non-null. Event 42
		// fires just for a real change.
		if(	this.name == null && name != null ||
		      this.name != null && !this.name.equals( name )) {

			this.name = name;
			if( encoding != null ) {
				this.encoding = encoding;
			}
			this.notifyChange( (byte)42, null );
		}
	}


	public final InetAddress
	getAddress() {
		return this.address;
	}


	public final int
	getTypeId() {
		return this.typeId;
	}


	public final String
	getHostAddress() {
		String dotAddr = null;
		if( this.mediaAddress == null )
			dotAddr = new String("0.0.0.0");
		else
			dotAddr = this.mediaAddress.getHostAddress();

		return dotAddr;
	}


	public final int
	getLevel() {
		return this.level;
	}


	public final String
	getLevelName() {
		String levelLabel = new String( "---" );
		switch( this.level ) {

		    case 0 :
			levelLabel = "DOWN";
			break;

		    case 1 :
			levelLabel = "UP";
			break;

		    case 2 :
			levelLabel = "WAIT";
			break;

		    case 5 :
			// Level 5 is parsed from a "BAD" value but is shown as "INCOMPLETE".
			levelLabel = "INCOMPLETE";
			break;

		    default :
			break;
		}
		return levelLabel;
	}


	/**
	 * Just to notify the changes.
	 */
	private void
	setLevel( int level ) {
		// Event 41 fires only when the level actually changes.
		if( this.level != level ) {
			this.level = level;
			this.notifyChange( (byte)41, null );
		}
	}


	public final int
	getPort() {
		return this.port;
	}

	public final String
	getName() {
		return this.name;
	}


	public final Vector
	getPids() {
		// This is the live vector, not a copy.
		return this.pids;
	}


	/**
	 * Just to notify the changes.
	 */
	private void
	setPids( Vector pids ) {

		// Look first at the number of pids.
		if( this.pids.size() != pids.size()) {
			// Clearing the old vector also empties any reference previously returned by getPids.
			this.pids.clear();
			this.pids = pids;
			this.notifyChange( (byte)43, null );
		}
		else {
			// Look one by one.
			for( int k=0; k<pids.size(); k++ ) {
				StreamAddress pid = (StreamAddress)pids.get( k );
				boolean found = false;
				for( int h=0; h<this.pids.size(); h++ ) {
					StreamAddress hPid = (StreamAddress)this.pids.get( h );
					if(	pid.getStreamType() == hPid.getStreamType() &&
					      pid.getPid() == hPid.getPid()) {
						found = true;
						break;
					}
				}
				if( !found ) {
					this.pids.clear();
					this.pids = pids;
					this.notifyChange( (byte)43, null );
					break;
				}
			}
		}
	}


	public final byte
	getEthertvHandler() {
		return this.ethertvHandler;
	}







	/**
	 * Syncronize the values of this object
	 * and the new object.
	 */
	public final void
	copyFrom( StreamInfo2 newSdlc ) {
		// Address, media address, port and type id are not synchronized. The handler is copied
		// without an event.
		this.setNameEncoding( newSdlc.getName(), newSdlc.encoding );
		this.setLevel( newSdlc.getLevel());
		this.ethertvHandler = newSdlc.getEthertvHandler();
		// Copying into a new Vector keeps this object from sharing, and later clearing, newSdlc's
		// vector.
		Vector pids = new Vector( newSdlc.getPids());
		this.setPids( pids );
	}


	/**
	 * To print the descriptor into the tree.
	 */
	public String
	toString() {
		return this.name;
	}

	/**
	 * Number matched against StreamInfo.getNumber when the component tree groups this stream
	 * under its announcement: the x-ethertv-handler number of the SDP (-1 when absent).
	 */
	public final int getNumber() {
		return ethertvHandler;
	}

	/** Dotted media (connection) address, as the device's stream keys use it (getHostAddress). */
	public final String getHost() {
		return getHostAddress();
	}
}

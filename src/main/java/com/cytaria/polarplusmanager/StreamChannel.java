package com.cytaria.polarplusmanager;

import zenraro.application.user.ChangeNotifier;
import zenraro.application.user.RowItem;
import zenraro.application.user.StreamAddress;

import com.cytaria.polarcommons.sdp.SdpMedia;
import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.statesMachines.StateMachine;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Vector;

/**
 * 
 * <pre>
 *		 Class that encapsulates the streaming information and states of a device
 * 		 to a def. streaming service.	
 * </pre>
 * 
 */
public class StreamChannel extends ChangeNotifier implements TraceLog {

	/* ------------------------------------------
	 * atributos 
	 * ------------------------------------------ */
	protected String	description = "";
	/**
	 * Fallback charset; setDescription puts it back whenever it is given a null charset.
	 */
	protected String	charset = "ISO-8859-1";
	protected int		status = 0;
	protected boolean	enabled = false;
	protected StateMachine	statusMachine = null;
	protected InetAddress	localAddress = null;		/* mapped interface IP address */
	protected InetAddress	remoteAddress = null;	
	/**
	 * -1 marks a state that was never set. getStateName shows it as "---", and the first setState
	 * to another value reports -1 as the previous state.
	 */
	protected int			state = -1;
	protected long			timestamp = -1;
	protected Vector		ports = null;
	protected Vector		filters = null;
	protected int 			scrambling = -1;
	protected byte			slot = 0;			/* 00- No slot
								   				 * 01- Slot B  
								   				 * 02- Slot A
								   				 * 03- Slot A+B */
	protected int			serviceType = -1;
	protected int			number = -1;
	protected int			priority = 1;
	protected byte			flags = -1;

	/* ------------------------------------------
	 * metodes 
	 * ------------------------------------------ */

	/**
	 * constructor
	 */
	public StreamChannel() 
	{
		// Both lists start empty rather than null, so getAddressPorts and the size check in
		// setFilters work before any setter runs.
		this.ports = new Vector ( 0 );
		this.filters = new Vector ( 0 );
	}

	/**
	 * retorna el mode de streaming extragut del Session Description Protocol
	 */
	public static byte resolveMode ( SessionDescription sdp ) throws Exception
	{
		// extreu el mode de conversio
		byte mode = 0;
		// Only the first media description and its first format are read, so an SDP with no media
		// throws here. The result is 0 by default. It is 2 for RTP/AVP and 3 or 4 for udp when the
		// first format is not "33". It becomes 1 or 0 when x-ethertv-tsmode says MPTS or SPTS.
		SdpMedia media = (SdpMedia)sdp.getMediaDescriptions().get(0);
		if ( media.getProtocol().equalsIgnoreCase( "RTP/AVP" ) )
		{
			if ( !media.getFormats()[0].equals( Byte.toString( (byte)33 ) ) )
				mode = 2;
		}
		else if ( media.getProtocol().equalsIgnoreCase( "udp" ) )
		{
			if ( !media.getFormats()[0].equals( Byte.toString( (byte)33 ) ) ) 
			{
				// Several connection lines select mode 4; a single one selects mode 3.
				if ( media.getConnections().size() > 1 ) mode = 4; 
				else mode = 3;
			}
		}
		else 
			throw new Exception ( );
		Vector attributes = null;
		// The tsmode attribute overrides the mode the protocol gave, using only its first value;
		// any other value keeps the earlier mode. Example: udp, format "96" and one connection
		// give 3, and adding x-ethertv-tsmode MPTS turns it into 1.
		if ( ( attributes = media.getAttribute("x-ethertv-tsmode" ) ) != null )
		{
			String tsmode;
			if ( ( tsmode = (String)attributes.get(0) ).equalsIgnoreCase("MPTS") )
				mode = 1;
			else if ( tsmode.equalsIgnoreCase("SPTS" ) ) 
				mode = 0;
		}
		return mode;
	}
 
	/**
	 * asigna el servei com el que és mapejat ara mateix
	 */
	public void setDescription ( String description, String charset )
	{
		/* si ha canviat la descripció del canal */
		if ( (this.description == null && description != null ) || (this.description != null && !this.description.equals( description ) ) )
		{
			/* assigna el valor */
			if ( charset != null )
			{
				// This runs only when the text differs from the current one, and change 30 is sent
				// each time. With a null charset the description is cleared to "" whatever text
				// was passed.
				this.charset = charset;
				this.description = description;
			}
			else
			{
				this.charset = "ISO-8859-1";
				this.description = "";
			}

			/* notifica el canvi */
			notifyChange ( (byte)30, null );
		}
	}

	/**
	 * retorna la adreça local a la que esta atachada la interficie
	 */
	public final String getLocalAddressString ( ) 
	{
		String address = null; 
		if ( localAddress == null ) address = new String ( "0.0.0.0" ); 
		else address =  localAddress.getHostAddress ( ); 
		return address;
	}

	/**
	 * accessors
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * accessors
	 */
	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * retorna l'adreça remota
	 */
	public final String getRemoteAddressString ( ) 
	{
		String address = null; 
		if ( remoteAddress == null ) address = new String ( "0.0.0.0" ); 
		else address = remoteAddress.getHostAddress ( ); 
		return address;
	}

	/**
	 * retorna la adreça remota
	 */
	public final InetAddress getRemoteAddress ( ) 
	{
		return remoteAddress;
	}

	/**
	 * retorna la adreça local de la interficie
	 */
	public final InetAddress getLocalAddress ( )
	{
		return localAddress;	
	}

	/**
	 * retorna l'estat del canal
	 */
	public final int getState ( )
	{
		return this.state;
	}

	/**
	 * retorna el nom de l'estat del canal
	 */
	public final String getStateName ( )
	{
		// States other than 0, 1, 2 and 5, including the initial -1, show as "---".
		String stateName = new String ( "---" );
		switch ( this.state )
		{
		case 1:
			stateName = "UP";
			break;
		case 2:
			stateName = "WAIT";
			break;
		case 0:
			stateName = "DOWN";
			break;
		case 5:
			stateName = "INCOMPLETE";
			break;
		}
		return stateName;
	}

	/**
	 * ficat del estado del canal
	 */
	public final void setState(int state)
	{
		// si ha canviat el estat
		if ( this.state != state )
		{
			// guarda l'estat anterior per informar a la resta de gent
			Integer diff = new Integer ( this.state );

			// ficat el nou estat
			this.state = state;
			// Listeners get change 31 with the previous state as argument, not the new one.
			// Setting the same state sends nothing.
			notifyChange ( (byte)31 , diff );
		}
	}

	/**
	 * retorna el nou temps de l'ultima mostra
	 */
	public final long getTimestamp ( ) 
	{
		return timestamp;		
	}

	/**
	 * asigna el nou temps de l'ultim missatge rebut per el canal
	 */
	public final void setTimestamp ( long timestamp ) 
	{
		this.timestamp = timestamp;
	}

	/**
	 * retorna la adreça i la llista de ports del canal junts
	 */
	public final String getAddressPorts ( ) 
	{
		String text = new String ( );

		// afegeix la adreça ip
		if ( remoteAddress instanceof Inet6Address ) text = text.concat( "[" ).concat( getRemoteAddressString ( ) ).concat( "]:" );
		else text = text.concat( getRemoteAddressString ( ) ).concat( ":" );

		// creo el toString per la adreces
		for ( int i = 0; i < this.ports.size ( ); i++ )
		{
			if ( i != 0 ) text = text.concat( "," );
			// Ports must be Integer objects. The mask prints them as unsigned 16-bit, so a stored
			// -1 shows as 65535.
			text = text.concat( Integer.toString( ( ( (Integer)ports.get(i) ).intValue( ) & 0x0000FFFF ) ) );
		}

		return text;// retorna el missatge
	}

	/**
	 * retorna la adreça i la llista de ports del canal junts
	 */
	public String getAddressPortsText ( ) 
	{
		// Produces the same text as getAddressPorts, but this one is not final and may be
		// overridden.
		String text = new String ( );

		// afegeix la adreça ip
		if ( remoteAddress instanceof Inet6Address ) text = text.concat( "[" ).concat( getRemoteAddressString ( ) ).concat( "]:" );
		else text = text.concat( getRemoteAddressString ( ) ).concat( ":" );

		// creo el toString per la adreces
		for ( int i = 0; i < this.ports.size ( ); i++ )
		{
			if ( i != 0 ) text = text.concat( "," );
			text = text.concat( Integer.toString( ( ( (Integer)ports.get(i) ).intValue( ) & 0x0000FFFF ) ) );
		}

		return text;// retorna el missatge
	}

	/**
	 * retorna la llista de ports
	 */
	public final Vector getPorts ( ) 
	{ 
		return ports;
	}

	/**
	 * asigna una nova llista de ports
	 */
	public final void setPorts ( Vector ports ) 
	{ 
		// Keeps the caller's vector itself, so later changes to it show through getPorts and
		// getAddressPorts.
		this.ports = ports; 
	}

	/**
	 * retorna la llista de filtres que conté el canal
	 */
	public final Vector getFilters ( )
	{
		return filters; 
	}

	/**
	 * assigna la llista de servicis configurats en el canal
	 */
	public final void setFilters ( Vector filters )
	{
		// el tamany del canal i el nou son diferents
		if ( this.filters.size ()  != filters.size () )
		{
			// notifica el canvi de servicis
			this.filters.clear ();
			// The old vector is emptied before it is replaced, so a caller still holding it from
			// getFilters sees it cleared. A null argument already fails at the size check above.
			this.filters = filters;
			notifyChange ( (byte)36, null );
		}
		else
		{ 
			// comprova que funcionin els mateixos servicis
			int i, j;
			// When the sizes are equal, each new filter must match some current one. The first
			// miss replaces the list and sends change 36 once, then returns.
			for ( i =  0; i < filters.size ( ); i++ )
			{
				// valida la coincidencia dels dos filtres
				StreamAddress streamAddress1 = (StreamAddress)filters.get( i );
				boolean found = false;

				// servicis UDP
				if ( ( this.serviceType == 6 ) ||
					 ( this.serviceType == 8 ) )
				{
					// compara les adreces ip/ports
					for ( j = 0; j < this.filters.size ( ); j++ )
					{
						// compara els filtres
						StreamAddress streamAddress2 = (StreamAddress)this.filters.get( j );
						// Service types 6 and 8 match on stream type, port and address. Every
						// other type matches on stream type and PID only.
						if ( streamAddress1.getStreamType ( ) == streamAddress2.getStreamType ( ) &&
							 streamAddress1.getPort ( ) == streamAddress2.getPort ( ) &&
							 streamAddress1.getAddress ( ).equals ( streamAddress2.getAddress ( ) ) )
						{
							found = true;
							break;
						}
					}
				}
				else
					// servicis TS, DVBS DVBC/T
				{
					// compara els PIDs
					for ( j = 0; j < this.filters.size( ); j++ )
					{
						// compara els filtres
						StreamAddress streamAddress2 = (StreamAddress)this.filters.get( j );
						if ( streamAddress1.getStreamType ( ) == streamAddress2.getStreamType ( ) &&
							 streamAddress1.getPid ( ) == streamAddress2.getPid ( ) ) 
						{
							found = true;
							break;
						}
					}
				}

				// si no s'ha trobat el filtre
				if ( !found )
				{
					this.filters.clear ();
					this.filters = filters;
					notifyChange ( (byte)36, null );
					return;
				}
			}
		}
		// Reached when the sizes are equal and every filter matched: the list is kept and nothing
		// is notified.
		return;
	}

	/**
	 * retorna el slot ocupat per el servei streaming
	 */
	public byte getSlot (  )
	{
		return slot;
	}

	/**
	 * retorna el nom del slot ocupat per el servei streaming
	 */
	public String getSlotName ( )
	{
		String slotName = "";
		// Slot values outside 0 to 3 also give an empty name.
		switch ( slot )
		{
		case 2: slotName = "SLOT-A";
		break;
		case 1: slotName = "SLOT-B";
		break;
		case 3: slotName = "SLOT-A/SLOT-B";
		break;
		case 0: slotName = "";
		break;
		}
		return slotName;
	}

	/**
	 * assigna el slot usat per el servei streaming
	 */
	public void setSlot ( byte slot ) 
	{
		// si s'ha definit el slot que ocupa el servei de entrada
		if ( this.slot != slot )
		{
			// notifica el canvi
			this.slot = slot;
			// Change 34 is sent only when the slot actually changes, and change 35 for scrambling
			// follows the same rule.
			notifyChange ( (byte)34, null );
		}
	}

	/**
	 * retorna si el servei està escramblejat o no
	 */
	public final int getScrambling ( )
	{
		return scrambling; 
	}

	/**
	 * retorna el estat de scrambling del servei associat al streaming channel
	 */
	public boolean isScrambled (  )
	{
		// valida el scrambling del servei
		if ( scrambling == 1 ) return true;
		// Only 1 counts as scrambled; the initial -1 and 0 both give false.
		return false;
	}

	/**
	 * retorna el nom de l'estat de scrambling del servei
	 */
	public final String getScramblingName ( )
	{
		String scramblingName =  "";
		// Values other than 0 and 1, including the initial -1, give an empty name.
		switch ( scrambling )
		{
		case 1: 
			scramblingName = "Scrambled";
			break;
		case 0: 
			scramblingName = "Free";
			break;
		}
		return scramblingName;
	}

	/**
	 * asigna el scrambling del servei
	 */
	public final void setScrambling ( int scrambling )
	{
		// si ha canviat el scrambling
		if ( this.scrambling != scrambling )
		{
			// notifica el canvi
			this.scrambling =  scrambling;
			notifyChange ( (byte)35, null );
		}
	}

	/**
	 * retorna la prioritat del servei
	 */
	public final synchronized int getPriority ( )
	{
		// Priority is the only field accessed under the object lock; the other accessors are
		// unsynchronized.
		return priority;
	}

	/** 
	 * asigna el num de prioritat
	 */
	public final synchronized void setPriority ( int priority )
	{
		this.priority = priority;
	}

	/**
	 * retorna els flags que descriuen les accions a fer al servei
	 */
	public final byte getFlags ( )
	{
		return flags;
	}

	/**
	 * defineix els flags del servei
	 */
	public final void setFlags ( byte flags )
	{ 
		this.flags = flags; 
	}

	/**
	 * retorna la descripció del servei
	 */
	public String getDescription ( )
	{
		return description;
	}

	/**
	 * retorna el charset de la descripció del servei
	 */
	public final String getCharset ( )
	{
		return charset;
	}

	/**
	 * retorna el estat del servei streaming
	 */
	public final int getStatus ( )
	{
		return status;
	}

	/**
	 * retorna el nom del estat en el que es troba el streaming
	 */
	public final String getStatusName ( )
	{
		/* preparela el texte el resultat */
		String result = "";

		/* segons el estat */
		switch ( status ) 
		{
		// Statuses 2 and 3 share the name "Running", and setStatusByName maps it back to 2, so 3
		// does not survive a round trip through the name. Values not listed give "".
		case 5:
			result = "Incomplete";
			break;

		case 4:
			result = "Reserve";
			break;

		case 1:
			result = "Stop";
			break;  	    	        	        			

		case 0:
			result = "No Config";
			break;

		case 2:
			result = "Running";
			break;

		case 3:
			result = "Running";
			break;

		case -1:
			result = "Error";
			break;
		}
		return result;
	}

	/**
	 * assigna el estat del streaming a partir del estat intern en text
	 */
	public final void setStatusByName ( String statusName, byte action )
	{
		// An unrecognised name yields -1, which getStatusName shows as "Error". A null name
		// throws.
		int status = -1;

		// validate the action saved for this status
		if ( statusName.equals( "Stop" ) ) status = 1;
		else if ( statusName.equals( "Running" ) ) status = 2;
		else if ( statusName.equals( "No Config" ) ) status = 0;
		else if ( statusName.equals( "Reserve" ) ) status = 4;
		else if ( statusName.equals( "Incomplete" ) ) status = 5;

		// set the calculated status 
		setStatus ( status, action );
	}

	/**
	 * crea la máquina d'estat a partir del valor
	 */
	public final void setStatus ( int status, byte action ) 
	{
		// dependen de la acció a fer 
		switch ( action )
		{
		// Actions 0 and 1 behave alike. The first call seeds the state machine with the status and
		// adopts it directly. Later calls let the machine derive the status from the suggested
		// one, passing true for action 0 and false for action 1. No path here sends a change
		// notification.
		case 0:
			if ( statusMachine == null ) 
			{
				statusMachine = new StateMachine ( status );
				this.status = status;
			}
			else 
			{
				// segons l'estat suggerit per el desti 
				this.status = statusMachine.process ( status, true );
			}
			break;

		case 1:
			if ( statusMachine == null ) 
			{
				statusMachine = new StateMachine ( status );
				this.status = status;
			}
			else
			{
				// segons l'estat suggerit per el desti 
				this.status = statusMachine.process ( status, false );
			}
			break;

		// Action 2 forces the given status and resyncs the machine to it instead of letting the
		// machine choose.
		case 2:
			if ( statusMachine == null ) 
			{
				statusMachine = new StateMachine ( status );
				this.status = status;
			}
			else
			{
				// respecta el estat calculat saltant el fluxe d'enviament de missatges 
				this.status = status;
				statusMachine.setStateFromCode ( this.status );
			}
			break;

		default:
			// An unknown action only logs; status and machine stay as they were.
			LOGGER.debug ( "Unknown action id for streaming status change " + action );
			break;
		}
		// A row (RowItem) keeps its status as its state too: the row actions read it with getState.
		if ( this instanceof RowItem )
			this.state = this.status;
	}

	/**
	 * retorna la descripció del servei en format text
	 */
	public String toString ( )
	{
		// Can return null if setDescription stored a null text with a non-null charset.
		return description;
	}
}

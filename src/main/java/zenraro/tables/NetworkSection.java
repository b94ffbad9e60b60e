/*
 * Section with tag 74 that keeps only its extension id and its kind, which is 17 unless
 * setTableType changes it. parse takes the extension id and version from the first packet and
 * ignores payloads. getNested returns an empty vector, so no packets are produced from it.
 */
package zenraro.tables;

import java.util.Iterator;
import java.util.Vector;

public class NetworkSection extends Table {
	private short extensionId;
	private short tableType;
	
	public NetworkSection() {
		this( (short) -1 );
	}
	
	/**
	 * Private, so other code gets the -1 identifier through the no-argument constructor and sets
	 * the id with setExtensionId.
	 */
	private NetworkSection( short extensionId ) {
		super();
		
		this.tableType = 17;
		
		this.extensionId = extensionId;
	}
	
	@Override
	public final short getKind() {
		return this.tableType;
	}
	
	public final void setTableType( short value ) {
		this.tableType = value;
	}
	
	@Override
	public final byte getTag() {
		return 74;
	}
	
	@Override
	public final short getIdentifier() {
		return this.extensionId;
	}
	
	public final void setExtensionId( short value ) {
		this.extensionId = value;
	}
	
	@Override
	public final void parse( Vector packets ) {
		SectionPacket packet;
		boolean initialized;
		
		initialized = false;
		for (Iterator io = packets.iterator(); io.hasNext(); ) {
			packet = (SectionPacket) io.next();
			
			if (initialized == false) {
				initialized = true;
				this.extensionId = Short.valueOf( packet.getExtensionId() );
				this.type = packet.getVersion();
			}
		}
	}
	
	@Override
	public final Vector getNested() {
		Vector result;
		
		result = new Vector( 0 );
		
		return result;
	}
	
	/**
	 * Copies type, size limit, kind and extension id into a fresh section.
	 */
	private NetworkSection copySection() {
		NetworkSection section;
		
		section = new NetworkSection();
		section.setType( this.type );
		section.setMaxSize( this.maxSize );
		section.setTableType( this.tableType );
		section.setExtensionId( this.extensionId );
		
		return section;
	}
	
	@Override
	public final Table clone() {
		Table table;
		
		table = this.copySection();
		
		return table;
	}
}

/*
 * Reads SectionHeader records from the payloads of a list of SectionPacket objects into a shared
 * entries vector. The kind is fixed at 18 and the identifier comes from the packets' extension id.
 * getNested always returns an empty vector.
 */
package zenraro.tables;

import java.util.Iterator;
import java.util.Vector;

/**
 * Implements an abstract DVB table section.
 */
public abstract class ContainerSection extends Table implements Cloneable {
	protected short sectionId;
	protected Vector entries;
	
	public ContainerSection() {
		this( (short) -1 );
	}
	
	public ContainerSection( short identifier ) {
		super();
		
		this.entries = new Vector( 0 );
		
		this.sectionId = identifier;
	}
	
	@Override
	public final short getKind() {
		return 18;
	}
	
	@Override
	public final short getIdentifier() {
		return this.sectionId;
	}
	
	public final void setSectionId( short id ) {
		this.sectionId = id;
	}
	
	public final void setEntries( Vector value ) {
		this.entries = value;
	}
	
	@Override
	public final void parse( Vector packets ) {
		SectionPacket packet;
		SectionHeader header;
		byte[] stream;
		short length;
		
		for (Iterator io = packets.iterator(); io.hasNext(); ) {
			packet = (SectionPacket) io.next();
			
			this.sectionId = packet.getExtensionId();
			
			// Headers are read from payload offset 6 while the offset is below the section length
			// minus 15, and each header advances by its own length. A section length of 40 gives a
			// limit of 25. Entries are appended and never cleared, so a second parse adds to the
			// first.
			length = (short) (packet.getSectionLength() - 11 - 4);
			stream = packet.getPayload();
			
			for (int i = 6; i < length; i += header.getLength()) {
				header = new SectionHeader( stream, i );
				this.entries.add( header );
			}
		}
	}
	
	@Override
	public final Vector getNested() {
		Vector result;
		
		result = new Vector( 0 );
		
		return result;
	}
}

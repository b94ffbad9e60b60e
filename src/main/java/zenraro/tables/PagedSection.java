/*
 * Holds a section's top-level descriptor list and its service entries, each service identified by
 * its transport stream id and original network id pair. parse reads packets into these two lists.
 * getNested writes them back as one or more numbered section packets through splitIntoChunks,
 * which fills each payload first with remaining descriptors and then with services. Both lists are
 * handed out directly by their getters, so callers mutate the section's own state. clone and
 * copyFrom produce deep copies by cloning the descriptor list and every service.
 */
package zenraro.tables;

import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.ByteListDescriptor;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.EntryListDescriptor;
import zenraro.tables.descriptor.IntValueDescriptor;
import zenraro.tables.descriptor.MultilingualNameDescriptor;
import zenraro.tables.descriptor.NamedDescriptor;
import zenraro.tables.descriptor.ExtendedEsDescriptor;
import zenraro.tables.descriptor.SatelliteListDescriptor;
import zenraro.tables.descriptor.StatusDescriptor;
import zenraro.tables.descriptor.UnknownDescriptor;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Vector;

/**
 * Implements a DVB SI-table section.
 */
public class PagedSection extends Table implements TraceLog {
	private short tableIdExtension;
	private DescriptorList descriptors;
	private Vector services;
	/**
	 * Value returned by getKind. It starts at 16 and changes only through setTableType, which
	 * copySection and copyFrom also use.
	 */
	private short tableType;
	
	public PagedSection() {
		this( (short) -1 );
	}
	
	public PagedSection( short tableIdExtension ) {
		super();
		
		this.tableType = 16;
		
		this.descriptors = new DescriptorList();
		this.services = new Vector( 0 );
		
		this.tableIdExtension = tableIdExtension;
		
		this.maxSize = 10000;
	}
	
	private static BaseDescriptor parseDescriptor( byte[] stream, int offset ) {
		BaseDescriptor descriptor;
		
		// Dispatches on the first byte read as unsigned, so tags above 127 still match. Any tag
		// not listed becomes an UnknownDescriptor rather than failing.
		switch (stream[ offset ] & 0xff) {

		case 64:
			descriptor = new NamedDescriptor( stream, offset );
			break;
		case 91:
			descriptor = new MultilingualNameDescriptor( stream, offset );
			break;
		case 95:
			descriptor = new IntValueDescriptor( stream, offset );
			break;
		case 119:
			descriptor = new StatusDescriptor( stream, offset );
			break;
		case 108:
			descriptor = new SatelliteListDescriptor( stream, offset );
			break;
		case 109:
			descriptor = new EntryListDescriptor( stream, offset );
			break;
		case 74:
			descriptor = new ExtendedEsDescriptor( stream, offset );
			break;
		case 66:
			descriptor = new ByteListDescriptor( stream, offset );
			break;
		default:
			descriptor = new UnknownDescriptor( stream, offset );
			break;
		}
		
		return descriptor;
	}
	
	/**
	 * Writes descriptors starting at index count, skipping those placed in earlier chunks. It
	 * stops at the first one that would take the stream past 1011 bytes, so descriptor order is
	 * kept across chunks. Returns how many were written.
	 */
	private int writeDescriptors( ByteArrayOutputStream stream, int count ) throws Exception {
		BaseDescriptor descriptor;
		int result;
		int index;
		
		result = 0;
		
		index = 0;
		for (Iterator io = this.descriptors.getItems().iterator(); io.hasNext(); ) {
			descriptor = (BaseDescriptor) io.next();
			
			if (index >= count) {
				if (stream.size() + descriptor.getTotalSize() > 1011) {
					break;
				}
				stream.write( descriptor.serialize() );
				result++;
			}
			
			index++;
		}
		
		return result;
	}
	
	/**
	 * Appends services from index count while each fits within maxSize, counting 6 header bytes
	 * (two ids and the loop length) plus its descriptors. The first service that does not fit ends
	 * the loop, so the next chunk resumes there. Returns the number written.
	 */
	private int writeServices( ByteArrayOutputStream stream, int count, int maxSize )
	throws Exception {
		ServiceEntry entry;
		DescriptorList descriptors;
		BaseDescriptor descriptor;
		int result;
		boolean shouldBreak;
		
		result = 0;
		
		shouldBreak = false;
		for (int i = count; i < this.services.size() && shouldBreak == false; i++) {
			entry = (ServiceEntry) this.services.get( i );
			
			if ((stream.size() + 6 + entry.getDescriptors().getTotalLength()) <= maxSize) {
				stream.write( ByteUtils.shortToBytes( entry.getTransportStreamId() ) );
				stream.write( ByteUtils.shortToBytes( entry.getOriginalNetworkId() ) );
				
				descriptors = entry.getDescriptors();
				// Adding 61440 sets the top four bits of the 16-bit field and leaves the
				// descriptor loop length in the low 12 bits, which parse reads back from bit
				// offset 4.
				stream.write( ByteUtils.shortToBytes( (short) (61440 + descriptors.getTotalLength()) ) );
				
				for (Iterator io = descriptors.getItems().iterator(); io.hasNext(); ) {
					descriptor = (BaseDescriptor) io.next();
					stream.write( descriptor.serialize() );
				}
				
				result++;
			} else {
				shouldBreak = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Each chunk is a payload holding a descriptor loop and then a service loop, each preceded by
	 * a 2-byte length. At least one chunk is always produced: with no descriptors and no services
	 * it holds two empty loops, 4 bytes in all.
	 */
	private Vector splitIntoChunks()
	throws Exception {
		ByteArrayOutputStream stream;
		ByteArrayOutputStream substream;
		byte[] target;
		Vector result;
		int savedServices;
		int savedDescriptors;
		int totalServices;
		int totalDescriptors;
		int serviceDelta;
		int descriptorDelta;
		boolean finished;
		
		result = new Vector( 0 );
		
		// determine total number of descriptors
		totalDescriptors = this.descriptors.size();
		savedDescriptors = 0;
		
		// determine total number of services
		totalServices = this.services.size();
		savedServices = 0;
		
		finished = false;
		while (finished == false) {
			stream = new ByteArrayOutputStream();
			substream = new ByteArrayOutputStream();
			
			descriptorDelta = this.writeDescriptors( substream, savedDescriptors );
			savedDescriptors += descriptorDelta;
			
			stream.write( ByteUtils.shortToBytes( (short) (61440 + substream.size()) ) );
			stream.write( substream.toByteArray() );
			
			// While descriptors are still pending, the service loop in this chunk is written
			// empty, so services start only once every descriptor is placed.
			if (savedDescriptors < totalDescriptors) {
				stream.write( ByteUtils.shortToBytes( (short) 0xf000 ) );
			} else {
				substream = new ByteArrayOutputStream();
				
				// The service budget leaves room for the 2-byte service loop length. For example,
				// with 100 descriptor bytes the stream holds 102, services may use 1015 - 102 - 2
				// = 911, and the payload stays at most 1015 bytes.
				serviceDelta = this.writeServices( substream, savedServices, 1015 - stream.size() - 2 );
				savedServices += serviceDelta;
				
				stream.write( ByteUtils.shortToBytes( (short) (61440 + substream.size()) ) );
				stream.write( substream.toByteArray() );
			}
			
			// escape if everything has been processed
			if (savedDescriptors == totalDescriptors && savedServices == totalServices) {
				finished = true;
			}
			
			target = stream.toByteArray();
			result.add( target );
		}
		
		return result;
	}
	
	@Override
	public final short getKind() {
		return this.tableType;
	}
	
	public final void setTableType( short tableType ) {
		this.tableType = tableType;
	}
	
	@Override
	public final byte getTag() {
		return 64;
	}
	
	@Override
	public final short getIdentifier() {
		return this.tableIdExtension;
	}
	
	@Override
	public final void parse( Vector packets ) {
		SectionPacket packet;
		BaseDescriptor descriptor;
		ServiceEntry entry;
		byte[] stream;
		int index;
		boolean initialized;
		int count;
		int servicesLength;

		count = 0;
		
		initialized = false;
		for (Iterator io = packets.iterator(); io.hasNext(); ) {
			packet = (SectionPacket) io.next();
			
			if (initialized == false) {
				initialized = true;
				// Extension and version are taken from the first packet only. Descriptors and
				// services from every packet are appended to the lists already held.
				this.tableIdExtension = packet.getExtensionId();
				this.type = packet.getVersion();
			}
			
			stream = packet.getPayload();
			
			// The descriptor loop length is the 12 bits after the first four, and descriptors
			// begin at byte 2.
			count = ByteUtils.readBits( stream, 0, 4, 12 );

			index = 0;
			while (index < count) {
				try {
					descriptor = PagedSection.parseDescriptor( stream, 2+index );
					index += descriptor.getTotalSize();
					
					this.descriptors.add( descriptor );
				} catch (Exception e) {
					// A descriptor that fails to parse is skipped one byte at a time until a parse
					// succeeds or the loop length is used up.
					index++;
				}
			}
			
			// The service loop length follows the descriptor loop in the same 12-bit layout, and
			// entries start two bytes after it.
			index = 2+ count;
			
			servicesLength = ByteUtils.readBits( stream, index, 4, 12 );
			index += 2;
			
			count = 0;
			while (count < servicesLength) {
				entry = new TransportStreamEntry( stream, index+count );
				count += entry.getLength();
				
				// A service repeating an existing id pair is logged and dropped, so the first one
				// read wins, whereas addService would merge it.
				if (this.findService( entry.getTransportStreamId(),
				                      entry.getOriginalNetworkId() ) != null) {
					LOGGER.debug( "Error. There should not be a dupplicate key ( Transport Stream ID - Original Network ID)." );
				} else {
					this.services.add( entry );
				}
			}
		}
	}
	
	@Override
	public final Vector getNested() {
		Vector result;
		SectionPacket packet;
		Vector buffer;
		byte[] stream;
		
		result = new Vector( 0 );
		
		// An exception anywhere yields only the packets built before it, which is none if chunking
		// itself fails.
		try {
			buffer = this.splitIntoChunks();
			
			for (int i = 0; i < buffer.size(); i++) {
				stream = (byte[]) buffer.get( i );
				
				packet = new SectionPacket();
				packet.setTableId( this.getTag() );
				packet.setSectionSyntax( (byte) 1 );
				// Each chunk becomes section i, with the last section number set to the chunk
				// count minus one; the length is the payload plus 9.
				packet.setSectionLength( (short) (9 + stream.length) );
				packet.setExtensionId( this.tableIdExtension );
				packet.setVersion( (byte) 0 );
				packet.setCurrentNext( (byte) 1 );
				packet.setSectionNumber( (byte) i );
				packet.setLastSectionNumber( (byte) (buffer.size()-1) );
				packet.setPayload( stream );
				
				result.add( packet );
			}
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	public final Short getOptionalTableIdExtension() {
		Short result;
		
		// -1, the value the no-argument constructor sets, is reported as null.
		if (this.tableIdExtension == -1) {
			result = null;
		} else {
			result = new Short( this.tableIdExtension );
		}
		
		return result;
	}
	
	public final void setTableIdExtension( short id ) {
		this.tableIdExtension = id;
	}
	
	public final DescriptorList getDescriptors() {
		return this.descriptors;
	}
	
	public final void setDescriptors( DescriptorList descriptors ) {
		this.descriptors = descriptors;
	}
	
	/**
	 * Returns the live Vector, so changes made by the caller alter this section.
	 */
	public final Vector getServices() {
		return this.services;
	}
	
	public final int getServiceCount() {
		return this.services.size();
	}
	
	public final TransportStreamEntry findService( short transportStreamId, short originalNetworkId ) {
		TransportStreamEntry target;
		
		target = null;
		
		// A linear scan that returns the first entry matching both ids. target is reset after each
		// miss, so null comes back when nothing matches.
		for (Iterator io = this.services.iterator(); io.hasNext(); ) {
			target = (TransportStreamEntry) io.next();
			
			if (target.getTransportStreamId() == transportStreamId &&
			    target.getOriginalNetworkId() == originalNetworkId) {
				break;
			}
			
			target = null;
		}
		
		return target;
	}
	
	public final void removeService( short transportStreamId, short originalNetworkId ) {
		ServiceEntry entry;
		
		entry = this.findService( transportStreamId, originalNetworkId );
		if (entry != null) {
			this.services.remove( entry );
		}
	}
	
	/**
	 * An entry whose id pair already exists takes the new values through copyFrom and keeps its
	 * position; otherwise the value itself is appended.
	 */
	public final void addService( ServiceEntry value ) {
		ServiceEntry entry;
		
		entry = this.findService( value.getTransportStreamId(), value.getOriginalNetworkId() );
		if (entry == null) {
			this.services.add( value );
		} else {
			entry.copyFrom( value );
		}
	}
	
	public final void clearServices() {
		this.services.clear();
	}
	
	/**
	 * Services are cloned and added through addService, so any entries sharing an id pair collapse
	 * into one.
	 */
	private PagedSection copySection() {
		PagedSection section;
		ServiceEntry entry;
		
		section = new PagedSection( this.tableIdExtension );
		section.setMaxSize( this.maxSize );
		section.setType( this.type );
		section.setTableType( this.tableType );
		section.setDescriptors( this.descriptors.clone() );

		for (Iterator io = this.services.iterator(); io.hasNext(); ) {
			entry = (ServiceEntry) io.next();
			
			section.addService( entry.clone() );
		}
		
		return section;
	}
	
	/**
	 * Unlike copySection, services are cloned straight into a new Vector without the id check, and
	 * the previous Vector is replaced rather than cleared.
	 */
	public final void copyFrom( PagedSection section ) {
		this.setTableIdExtension( section.getIdentifier() );
		this.setMaxSize( section.getMaxSize() );
		this.setType( section.getType() );
		this.setTableType( section.getKind() );
		this.setDescriptors( section.getDescriptors().clone() );
		Vector copy = new Vector( 0 );
		for (Iterator io = section.getServices().iterator(); io.hasNext(); ) {
			copy.add( ((ServiceEntry) io.next()).clone() );
		}
		this.services = copy;
	}
	
	@Override
	public final Table clone() {
		Table table;
		
		table = this.copySection();
		
		return table;
	}
}

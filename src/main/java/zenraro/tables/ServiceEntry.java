/*
 * Holds one transport-stream record: transport stream id, original network id and a
 * DescriptorList, plus the byte length the record took when parsed. The byte constructor reads the
 * two ids and a 12-bit descriptor loop length. It then builds descriptors back to back through
 * parseDescriptor until that length is used up. clone gives the copy a cloned descriptor list,
 * while copyFrom shares the source's list.
 */
package zenraro.tables;

import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.ChannelListDescriptor;
import zenraro.tables.descriptor.ByteListDescriptor;
import zenraro.tables.descriptor.CableDeliveryDescriptor;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.EntryListDescriptor;
import zenraro.tables.descriptor.ExtendedEsDescriptor;
import zenraro.tables.descriptor.LinkageDescriptor;
import zenraro.tables.descriptor.NameDescriptor;
import zenraro.tables.descriptor.SatelliteDeliveryDescriptor;
import zenraro.tables.descriptor.SatelliteListDescriptor;
import zenraro.tables.descriptor.ScheduleDescriptor;
import zenraro.tables.descriptor.ServiceListDescriptor;
import zenraro.tables.descriptor.IntValueDescriptor;
import zenraro.tables.descriptor.StatusDescriptor;
import zenraro.tables.descriptor.UnknownDescriptor;
import com.cytaria.polarcommons.ByteUtils;

/**
 * Represents a transport stream entry with its descriptors.
 */
public class ServiceEntry {
	private short transportStreamId;
	private short originalNetworkId;
	private DescriptorList descriptors;
	/**
	 * Set to 6 plus the descriptor loop length when parsed, and left at 0 for entries built from
	 * the two ids.
	 */
	private int length;
	
	public ServiceEntry( short transportStreamId, short originalNetworkId ) {
		super();
		
		this.descriptors = new DescriptorList();
		
		this.transportStreamId = transportStreamId;
		this.originalNetworkId = originalNetworkId;
	}
	
	public ServiceEntry( byte[] stream, int offset ) {
		BaseDescriptor descriptor;
		short descriptorsLength;
		int count;
		
		this.descriptors = new DescriptorList();
		
		this.transportStreamId = ByteUtils.readShort( stream, offset );
		this.originalNetworkId = ByteUtils.readShort( stream, offset+2 );
		
		descriptorsLength = (short) ByteUtils.readBits( stream, offset+4, 4, 12 );
		
		count = 0;
		// Each descriptor advances by its own total size from offset + 6. A loop length of 20
		// holding descriptors of 8 and 12 bytes yields two descriptors and a record length of 26.
		while (count < descriptorsLength) {
			descriptor = ServiceEntry.parseDescriptor( stream, offset + 6 + count );
			count += descriptor.getTotalSize();
			
			this.descriptors.add( descriptor );
		}
		
		this.length = descriptorsLength + 6;
	}
	
	private static BaseDescriptor parseDescriptor( byte[] stream, int offset ) {
		BaseDescriptor descriptor;
		
		// Tags are compared as signed bytes, so case -125 matches byte value 131; every other
		// listed tag is below 128. Unlisted tags become UnknownDescriptor.
		switch ((int) stream[ offset ]) {
		case 65:
			descriptor = new ServiceListDescriptor( stream, offset );
			break;
		case -125:
			descriptor = new ChannelListDescriptor( stream, offset );
			break;
		case 115:
			descriptor = new NameDescriptor( stream, offset );
			break;
		case 67:
			descriptor = new SatelliteDeliveryDescriptor( stream, offset );
			break;
		case 68:
			descriptor = new CableDeliveryDescriptor( stream, offset );
			break;
		case 98:
			descriptor = new LinkageDescriptor( stream, offset );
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
		case 95:
			descriptor = new IntValueDescriptor( stream, offset );
			break;
		case 74:
			descriptor = new ExtendedEsDescriptor( stream, offset );
			break;
		case 66:
			descriptor = new ByteListDescriptor( stream, offset );
			break;
		case 90:
			descriptor = new ScheduleDescriptor( stream, offset );
			break;
		default:
			descriptor = new UnknownDescriptor( stream, offset );
			break;
		}
		
		return descriptor;
	}
	
	public final short getTransportStreamId() {
		return this.transportStreamId;
	}
	
	public final short getOriginalNetworkId() {
		return this.originalNetworkId;
	}
	
	public final void setTransportStreamId( short id ) {
		this.transportStreamId = id;
	}
	
	public final void setOriginalNetworkId( short id ) {
		this.originalNetworkId = id;
	}
	
	public final DescriptorList getDescriptors() {
		return this.descriptors;
	}
	
	public final void setDescriptors( DescriptorList descriptors ) {
		this.descriptors = descriptors;
	}
	
	public final int getLength() {
		return this.length;
	}
	
	@Override
	public final ServiceEntry clone() {
		ServiceEntry entry;
		
		// The copy is a TransportStreamEntry, a subtype of this class, with a cloned descriptor
		// list and the same recorded length.
		entry = new TransportStreamEntry( this.transportStreamId, this.originalNetworkId );
		entry.setDescriptors( this.descriptors.clone() );
		entry.length = this.length;
		
		return entry;
	}
	
	/**
	 * The descriptor list is shared with the source, not copied.
	 */
	public final void copyFrom( ServiceEntry entry ) {
		this.setTransportStreamId( entry.getTransportStreamId() );
		this.setOriginalNetworkId( entry.getOriginalNetworkId() );
		this.setDescriptors( entry.getDescriptors() );
		this.length = entry.getLength();
	}
}

/*
 * Keeps a set of table entries keyed by their 16-bit id, together with a 16-bit flags word and a
 * table id extension, and converts them to and from section packets. parse fills the map from
 * incoming packets and merges entries that repeat an id. getNested runs encodePayload over the map
 * in ascending id order to build a single packet. addEntry stores the given instance or copies its
 * values into the existing one, and clone builds a deep copy through copyTable.
 */
package zenraro.tables;

import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.ServiceDescriptor;
import zenraro.tables.descriptor.TextDescriptor3;
import com.cytaria.polarcommons.ByteUtils;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class EntrySection extends Table {
	private short tableIdExtension;
	private short sectionFlags;
	/**
	 * Maps a Short id to its TableEntry. Being a TreeMap, iteration yields entries in ascending
	 * signed id order, which fixes the order they are encoded in.
	 */
	private TreeMap entries;
	
	/**
	 * Uses -1 as the extension until parse or setTableIdExtension replaces it.
	 */
	public EntrySection() {
		this( (short) -1 );
	}
	
	public EntrySection( short id ) {
		super();
		
		this.entries = new TreeMap();
		
		this.maxSize = 20000;
		
		this.tableIdExtension = id;
	}
	
	private byte[] encodePayload() {
		TableEntry entry;
		BaseDescriptor descriptor;
		byte[] stream;
		byte[] target;
		int length;
		int count;
		
		// Sizes the buffer up front: 3 header bytes (two flag bytes plus one fixed byte) and, per
		// entry, 5 header bytes plus its attribute bytes. For example, two entries with 10 and 0
		// attribute bytes give 3 + 15 + 5 = 23.
		length = 3;
		for (Iterator io = this.listEntries().iterator(); io.hasNext(); ) {
			length += 5 + ((TableEntry) io.next()).getAttributesSize();
		}
		
		stream = new byte[ length ];
		count = 0;
		
		System.arraycopy( ByteUtils.shortToBytes( this.sectionFlags ), 0, stream, count, 2 );
		count += 2;
		
		stream[ count ] = (byte) 255;
		count++;
		
		for (Iterator io = this.listEntries().iterator(); io.hasNext(); ) {
			entry = (TableEntry) io.next();
			
			System.arraycopy( ByteUtils.shortToBytes( entry.getId() ), 0, stream, count, 2 );
			count += 2;
			
			// The fixed byte 252 leaves the low two bits clear, so hidden adds 2 and read-only
			// adds 1; an entry that is both gives 255.
			stream[ count ] = (byte) 252;
			if (entry.isHidden() == true) {
				stream[ count ] += 2;
			}
			if (entry.isReadOnly() == true) {
				stream[ count ] += 1;
			}
			count++;
			
			// Packs the 16-bit field as mode in the top three bits, enabled in bit 12 and
			// attribute size in the low 12 bits. For example, mode 1, enabled, with 20 attribute
			// bytes gives 8192 + 4096 + 20 = 12308. length can be reused here because the buffer
			// is already allocated.
			length = (short) (entry.getMode() << 13);
			if (entry.isEnabled() == true) {
				length += 4096;
			}
			length += entry.getAttributesSize();
			
			System.arraycopy( ByteUtils.shortToBytes( (short) length ), 0, stream, count, 2 );
			count += 2;
			
			for (Iterator id = entry.getAttributes().getItems().iterator(); id.hasNext(); ) {
				descriptor = (BaseDescriptor) id.next();
				
				// count advances by each descriptor's total size, so the next descriptor or entry
				// header follows directly after it.
				System.arraycopy( descriptor.serialize(), 0, stream, count, descriptor.getTotalSize() );
				count += descriptor.getTotalSize();
			}
		}
		
		target = stream;
		
		return target;
	}
	
	public final short getTableIdExtension() {
		return this.tableIdExtension;
	}
	
	public final void setTableIdExtension( short id ) {
		this.tableIdExtension = id;
	}
	
	public final short getSectionFlags() {
		return this.sectionFlags;
	}
	
	public final void setSectionFlags( short value ) {
		this.sectionFlags = value;
	}
	
	/**
	 * Returns a fresh Vector of the entries in id order, so callers may reorder or shrink it
	 * without touching the map; the entry objects themselves are shared.
	 */
	public final Vector listEntries() {
		Vector result;
		
		result = new Vector( this.entries.values() );
		
		return result;
	}
	
	public final TableEntry findEntry( short id ) {
		TableEntry target;
		
		// Returns null when no entry has this id.
		target = (TableEntry) this.entries.get( new Short( id ) );
		
		return target;
	}
	
	/**
	 * A repeated id does not replace the stored object: the existing entry takes the new values
	 * through copyFrom, so references to it held elsewhere see the update.
	 */
	public final void addEntry( TableEntry entry ) {
		TableEntry target;
		
		target = this.findEntry( entry.getId() );
		if (target == null) {
			this.entries.put( new Short( entry.getId() ), entry );
		} else {
			target.copyFrom( entry );
		}
	}
	
	/**
	 * Removing an id that is not present changes nothing.
	 */
	public final void removeEntry( short id ) {
		this.entries.remove( new Short( id ) );
	}
	
	@Override
	public final short getKind() {
		return 17;
	}
	
	@Override
	public final byte getTag() {
		return 66;
	}
	
	@Override
	public final short getIdentifier() {
		return this.tableIdExtension;
	}
	
	@Override
	public final void parse( Vector packets ) {
		SectionPacket packet;
		TableEntry entry;
		byte[] stream;
		boolean initialized;
		int count;
		
		initialized = false;
		for (Iterator io = packets.iterator(); io.hasNext(); ) {
			packet = (SectionPacket) io.next();
			
			if (initialized == false) {
				initialized = true;
				// Extension and version come from the first packet only. Flags are reread from
				// every packet, so the last packet's value is kept.
				this.tableIdExtension = packet.getExtensionId();
				this.type = packet.getVersion();
			}
			
			stream = packet.getPayload();
			
			this.sectionFlags = (short) ByteUtils.readBits( stream, 0, 0, 16 );
			
			// Entries start after the two flag bytes and the fixed byte. Each TableEntry reports
			// its own length so the loop can step to the next one, and entries repeating an id are
			// merged by addEntry.
			count = 3;
			while (count < stream.length) {
				entry = new TableEntry( stream, count );
				count += entry.getLength();
				
				this.addEntry( entry );
			}
		}
	}
	
	@Override
	public final Vector getNested() {
		Vector result;
		SectionPacket packet;
		byte[] stream;
		
		result = new Vector( 0 );
		
		stream = this.encodePayload();
		
		packet = new SectionPacket();
		packet.setTableId( this.getTag() );
		packet.setSectionSyntax( (byte) 1 );
		// The whole table goes into one section, numbered 0 with last section number 0. Its length
		// counts the payload plus 9 bytes.
		packet.setSectionLength( (short) (9 + stream.length) );
		packet.setExtensionId( this.tableIdExtension );
		packet.setVersion( (byte) 0 );
		packet.setCurrentNext( (byte) 1 );
		packet.setSectionNumber( (byte) 0 );
		packet.setLastSectionNumber( (byte) 0 );
		packet.setPayload( stream );
		
		result.add( packet );
		
		return result;
	}
	
	/**
	 * Builds a deep copy: scalar fields are copied and each entry is cloned before insertion, so
	 * later changes to the copy's entries do not reach this table.
	 */
	private EntrySection copyTable() {
		EntrySection target;
		TableEntry entry;
		
		target = new EntrySection();
		target.setMaxSize( this.maxSize );
		target.setType( this.type );
		target.setTableIdExtension( this.tableIdExtension );
		target.setSectionFlags( this.sectionFlags );
		
		for (Iterator io = this.listEntries().iterator(); io.hasNext(); ) {
			entry = (TableEntry) io.next();
			
			target.addEntry( entry.clone() );
		}
		
		return target;
	}
	
	public final void recalcDescriptorLengths() {
		TableEntry entry;
		ServiceDescriptor descriptor;
		Vector list;
		String providerName;
		String serviceName;
		String providerEncoding;
		String serviceEncoding;
		int length;
		
		for (Iterator io = this.listEntries().iterator(); io.hasNext(); ) {
			entry = (TableEntry) io.next();
			
			// Only descriptors found under tag 72 are rechecked, and each one is cast to
			// ServiceDescriptor.
			list = entry.getAttributes().findAll( (byte) 72 );
			
			for (Iterator id = list.iterator(); id.hasNext(); ) {
				descriptor = (ServiceDescriptor) id.next();
				
				providerName = descriptor.getProviderName();
				providerEncoding = descriptor.getProviderEncoding();
				serviceName = descriptor.getServiceName();
				serviceEncoding = descriptor.getServiceEncoding();
				
				// The expected length is 3 bytes plus the encoded provider and service names; for
				// example, names encoding to 5 and 10 bytes give 18. A descriptor whose stored
				// length already matches is left in place.
				length = 3+ TextDescriptor3.getEncodedLength( providerName, providerEncoding );
				length += TextDescriptor3.getEncodedLength( serviceName, serviceEncoding );
				
				if (descriptor.getLength() - length != 0) {
					entry.getAttributes().remove( descriptor );
					// The length is stored as a byte, so values above 127 become negative.
					descriptor.setLength( (byte) length );
					entry.getAttributes().add( descriptor );
				}
			}
		}
	}
	
	@Override
	public final Table clone() {
		Table table;
		
		table = this.copyTable();
		
		return table;
	}
}

package zenraro.tables.descriptor;

import java.util.Iterator;
import java.util.Vector;

/**
 * Descriptor holding a list of entries, each made of a 3 character
 * code and two encoded strings.
 */
public final class EntryDescriptor extends TextDescriptor3 {

  /**
   * Each entry stored here is counted in length, and addEntry and setEntries keep that count in
   * step with the list.
   */
  private Vector entries = new Vector( 0 );

  /**
   * Creates an empty descriptor.
   */
  public EntryDescriptor() {
    super( ( byte )93 );
  }

  /**
   * Parses the Descriptor information from a byte array.
   *
   * @param payload A byte array containing the information that
   * should be contained in the descriptor.
   * @param offset The position of the descriptor in the payload array.
   */
  public EntryDescriptor( byte[] payload, int offset ) {
    super( payload, offset );
    EncodedStringEntry entry;
    // The body starts after the two header bytes, the same offset serialize writes from.
    int pos = 2;
    short strLen;
    byte[] value;
    // The end is bounded by both the declared size and the bytes actually present, so a truncated
    // buffer stops the loop instead of reading past its end.
    int end = Math.min( getTotalSize(), payload.length - offset );

    // An entry needs at least its 3 code bytes and the first length byte.
    while( pos + 4 <= end ) {
      entry = new EncodedStringEntry();
      entry.setName( new String( payload, offset + pos, 3 ) );
      pos += 3;

      strLen = ( short )( payload[ offset + pos ] & 0xFF );
      pos++;
      // Uses >= rather than > so that one byte is left for the second length field read below. A
      // partial entry is dropped and is never added.
      if( pos + strLen >= end ) {
        break;
      }
      value = new byte[ strLen ];
      System.arraycopy( payload, offset + pos, value, 0, strLen );
      entry.setNameAndCharset( decodeText( value, strLen ), getCharsetName( value, strLen ) );
      pos += strLen;

      strLen = ( short )( payload[ offset + pos ] & 0xFF );
      pos++;
      // The second string may end exactly at end, because nothing is read after it.
      if( pos + strLen > end ) {
        break;
      }
      value = new byte[ strLen ];
      System.arraycopy( payload, offset + pos, value, 0, strLen );
      entry.setValueWithCharset( decodeText( value, strLen ), getCharsetName( value, strLen ) );
      pos += strLen;

      entries.add( entry );
    }
  }

  /**
   * Clears the contents of <code>this</code> descriptor.
   */
  public final void clear() {
    entries.clear();
    length = 0;
  }

  /**
   * Getter method for the entries encoded in this EntryDescriptor.
   *
   * @return Vector containing encoded entries.
   */
  public final Vector getEntries() {
    return entries;
  }

  /**
   * Setter method for the entries contained in this EntryDescriptor.
   *
   * @param vEntries Vector containing the entries that should be
   * contained in this EntryDescriptor.
   */
  private void setEntries( final Vector vEntries ) {
    Iterator iter;
    EncodedStringEntry entry;

    length = 0;
    entries = vEntries;
    for( iter = entries.iterator(); iter.hasNext(); ) {
      entry = ( EncodedStringEntry )iter.next();
      // Each entry takes 2 length bytes, 3 code bytes and both encoded strings. For example, code
      // "abc" with encoded strings of 4 and 10 bytes gives 2 + 3 + 4 + 10 = 19.
      length += 2 + 3 + entry.getEncodedLength() + entry.getNameEncodedLength();
    }
  }

  /**
   * Adds a new entry into the list of contained entries.
   *
   * @param tableId A string with the 3 character code of the new entry.
   * @param eventId Text stored as the second string of the entry.
   * @param startDate Charset used to encode eventId.
   * @param date Text stored as the first string of the entry.
   * @param time Charset used to encode date.
   */
  public final void addEntry( final String tableId, final String eventId,
                              final String startDate, final String date, final String time ) {
    EncodedStringEntry entry;

    entry = new EncodedStringEntry();
    entry.setName( tableId );
    entry.setValueWithCharset( eventId, startDate );
    entry.setNameAndCharset( date, time );
    entries.add( entry );
    // Uses the same per-entry size as setEntries, so length matches what serialize writes.
    length += 3 + 2 +
      getEncodedLength( eventId, startDate ) +
      getEncodedLength( date, time );
  }

  /**
   * Searches for an entry in this descriptor with a given code.
   *
   * @param sTableId Code of the entry to be searched.
   * @return Returns the EncodedStringEntry associated with the code
   * sTableId or null if no entry is associated with it.
   */
  public final EncodedStringEntry findEntry( final String sTableId ) {
    Iterator it;
    EncodedStringEntry entry;

    for( it = entries.iterator(); it.hasNext(); ) {
      entry = ( EncodedStringEntry )it.next();
      // An exact, case-sensitive match is required. With duplicate codes, the first one added is
      // returned.
      if( entry.getName().compareTo( sTableId ) == 0 ) {
        return entry;
      }
    }
    return null;
  }

  /**
   * Serializes the contents of the descriptor into a byte array.
   *
   * @return byte array containing a serialized descriptor.
   */
  @Override
  public final byte[] serialize() {
    int offset, strLen;
    byte[] descriptor, value;
    Iterator iter;
    EncodedStringEntry entry;

    descriptor = super.serialize();

    offset = 2;
    for( iter = entries.iterator(); iter.hasNext(); ) {
      entry = ( EncodedStringEntry )iter.next();

      // Only the first 3 bytes of the code are written, so a code shorter than 3 bytes makes
      // arraycopy throw.
      System.arraycopy( entry.getName().getBytes(), 0, descriptor, offset, 3 );
      offset += 3;

      // Each length field is one byte, so each encoded string must fit in 255 bytes.
      descriptor[ offset ] = ( byte )entry.getNameEncodedLength();
      offset++;
      value = encodeText( entry.getProviderName(), entry.getProviderCharset() );
      System.arraycopy( value, 0, descriptor, offset, entry.getNameEncodedLength() );
      offset += entry.getNameEncodedLength();

      descriptor[ offset ] = ( byte )entry.getEncodedLength();
      offset++;
      value = encodeText( entry.getValue(), entry.getCharset() );
      System.arraycopy( value, 0, descriptor, offset, entry.getEncodedLength() );
      offset += entry.getEncodedLength();
    }
    return descriptor;
  }

  /**
   * Clones <code>this</code> descriptor.
   *
   * @return A new element of the EntryDescriptor class which is a
   * exact copy of <code>this</code> descriptor.
   */
  @Override
  public final EntryDescriptor clone() {
    EntryDescriptor clone;
    EncodedStringEntry entry;
    Iterator it;
    Vector vect;

    clone = new EntryDescriptor();
    vect = new Vector( 0 );
    for( it = entries.iterator(); it.hasNext(); ) {
      entry = ( EncodedStringEntry )it.next();
      // Entries are cloned one by one, so the clone never shares the entry list or its entries
      // with this descriptor.
      vect.add( entry.clone() );
    }
    clone.setEntries( vect );
    // Replaces the length that setEntries just recomputed with this descriptor's own length.
    clone.setLength( length );
    clone.setPayload ( getPayload().clone() );
    clone.setExtra(getExtra());
    return clone;
  }

}

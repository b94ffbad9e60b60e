package zenraro.tables.descriptor.cytaria;

import zenraro.tables.descriptor.BaseDescriptor;

import com.cytaria.polarcommons.ByteUtils;

import com.cytaria.polarplusmanager.log.TraceLog;

import java.net.InetAddress;

/**
 * Custom descriptor carrying the address, port and parameters of an
 * Orion server.
 */
public final class OrionDescriptor extends BaseDescriptor
    implements TraceLog {

  private byte serviceType = ( byte )0x01; // 8 bits

  private byte extraFlags; // 3 bits

  private boolean flagEnabled = false; // 1 bit

  private short port; // 16 bits

  private int sequenceNumber; // 16 bits

  private byte[] address;

  private byte paramA; // 8 bits

  private byte linkType = 0; // 8 bits

  private byte portCount = 0; // 8 bits

  /**
   * These are the body lengths per service type, not counting the address. setAddress adds the
   * address size.
   */
  private static byte LENGTH_TYPE_1 = ( byte )7;

  private static byte LENGTH_TYPE_2 = ( byte )9;

  /**
   * Creates a new Orion descriptor according to the ServiceType
   * provided
   * 
   * @param serviceType Service type of the new descriptor.
   */
  public OrionDescriptor( final byte serviceType ) {
    // As an unsigned byte, -123 is 0x85.
    this.tag = -123;
    this.paramA = 1;

    this.serviceType = serviceType;

    // Any other service type leaves length unchanged.
    switch( serviceType ) {
      case 0x01:
        this.length = LENGTH_TYPE_1;
        break;
      case 0x02:
        this.length = LENGTH_TYPE_2;
        break;
    }
  }

  /**
   * Creates a new OrionDescriptor from a byte array.
   * 
   * @param descriptor Byte array containing a serialized
   *          descriptor.
   * @param offset the offset in the buffer where the Orion
   *          descriptor begins
   * @throws Exception if the service type is unknown
   */
  public OrionDescriptor( final byte[] descriptor, final int offset )
      throws Exception {
    super( descriptor, offset );
    int pos = 2;

    this.serviceType = ( byte )ByteUtils.readBits( descriptor, offset + pos, 0, 8 );
    pos++;
    this.port = ByteUtils.readShort( descriptor, offset + pos );
    pos += 2;
    // extraFlags is the top 3 bits and the enabled flag is the next bit of the same byte.
    // serialize writes them as extraFlags << 5 and 0x10.
    this.extraFlags = ( byte )ByteUtils.readBits( descriptor, offset + pos, 0, 3 );
    this.flagEnabled =
        ( ( ByteUtils.readBits( descriptor, offset + pos, 3, 1 ) == ( byte )0x1 ) ? true
            : false );
    pos++;
    this.address = ByteUtils.readIpAddress( descriptor, offset + pos );
    // Skips the address bytes plus one more byte, the same step serialize takes.
    pos += ( address.length + 1 );
    this.sequenceNumber =
        ByteUtils.readShort( descriptor, offset + pos ) & 0x0000FFFF;
    pos += 2;
    switch( this.serviceType ) {
      case 0x01:
        // For type 1, paramA is not on the wire and is set to the service type, which is 1.
        this.paramA = this.serviceType;
        break;
      case 0x02:
        this.paramA = descriptor[ pos + offset ];
        pos++;
        this.linkType = descriptor[ pos + offset ];
        pos++;
        // The port count is present only when the link type is 3.
        if( this.linkType == 3 ) {
          this.portCount = descriptor[ pos + offset ];
        }
        break;
      default:
        // Unknown service types reject the whole descriptor.
        throw new Exception();
    }
  }

  /**
   * Serializes this descriptor into a byte array.
   * 
   * @return byte array byte array containing a serialized
   *         descriptor.
   */
  @Override
  public final byte[] serialize() {
    byte[] descriptor = null;

    try {
      descriptor = super.serialize();
      int pos = 2;
      // Service Type
      descriptor[ pos ] = this.serviceType;
      pos++;
      ByteUtils.putShort( descriptor, pos, this.port );
      pos += 2;
      if( flagEnabled ) {
        // The byte is assigned, not ORed, so bit 4 is set over whatever super.serialize left
        // there. extraFlags is then masked into bits 7 to 5.
        descriptor[ pos ] = ( byte )0x10;
      }
      descriptor[ pos ] |= ( byte )( ( this.extraFlags << 5 ) & 0xE0 );
      pos++;
      ByteUtils.putIpAddress( descriptor, pos, this.address );
      pos += ( address.length + 1 );
      ByteUtils.putShort( descriptor, pos, ( short )this.sequenceNumber );
      pos += 2;
      if( this.serviceType == 0x02 ) {
        descriptor[ pos ] = this.paramA;
        pos++;
        descriptor[ pos ] = this.linkType;
        pos++;
        if( this.linkType == 3 ) {
          descriptor[ pos ] = this.portCount;
        }
      }
    }
    catch( Exception e ) {
      // Any failure is logged and null is returned, so callers of serialize and getPayload must
      // handle null.
      LOGGER.error( "Processing orion service descriptor", e );
      descriptor = null;
    }
    return descriptor;
  }

  /**
   * Getter method for ServiceType.
   * 
   * @return the Service Type.
   */
  public final byte getServiceType() {
    return this.serviceType;
  }

  /**
   * Getter method for ExtraFlags.
   * 
   * @return the Extra Flags.
   */
  public final byte getExtraFlags() {
    return this.extraFlags;
  }

  /**
   * Getter method for Port.
   * 
   * @return the port.
   */
  public final short getPort() {
    return this.port;
  }

  /**
   * Getter method for sequence number.
   * 
   * @return sequenceNumber
   */
  public final int getSequenceNumber() {
    return this.sequenceNumber;
  }

  /**
   * Getter method for IP Address.
   * 
   * @return IP Address, or null if it cannot be built
   */
  public final InetAddress getAddress() {
    InetAddress address = null;

    try {
      address = InetAddress.getByAddress( this.address );
    }
    catch( Exception e ) {
      address = null;
    }
    return address;
  }

  /**
   * Getter method for the link type.
   * 
   * @return the link type
   */
  public final byte getParamB() {
    return this.linkType;
  }

  /**
   * Getter method for the port count.
   * 
   * @return the port count
   */
  public final byte getParamC() {
    return this.portCount;
  }

  /**
   * Setter method for Port.
   * 
   * @param port
   */
  public final void setPort( final short port ) {
    this.port = port;
  }

  /**
   * Setter method for Sequence Number.
   * 
   * @param sequenceNumber
   */
  public final void setSequenceNumber( final int sequenceNumber ) {
    this.sequenceNumber = sequenceNumber;
  }

  /**
   * Setter method for IP Address.
   * 
   * @param address
   */
  public final void setAddress( final InetAddress address ) {
    // The address contributes 4 bytes for IPv4 and 16 for IPv6. Each call adds to length without
    // removing the size of any earlier address.
    this.address = address.getAddress();
    this.length += this.address.length;
  }

  /**
   * Setter method for ParameterA.
   * 
   * @param paramA
   */
  public final void setParamA( final byte paramA ) {
    this.paramA = paramA;
  }

  /**
   * Setter method for the link type.
   * 
   * @param linkType
   */
  public final void setLinkType( final byte linkType ) {
    this.linkType = linkType;
  }

  /**
   * Setter method for the port count.
   * 
   * @param portCount
   */
  public final void setPortCount( final byte portCount ) {
    this.portCount = portCount;
    // Every call adds one byte to length, whatever the link type is.
    this.length++;
  }

  /**
   * Getter method for payload.
   * 
   * @return payload.
   */
  @Override
  public final byte[] getPayload() {
    // The payload is rebuilt from the fields on each call, not stored.
    return this.serialize();
  }

  // The names the device manager uses: the port carries the service tag, service type 1 is a
  // plain address, the link type is 1..3, the sequence number is the first port and the port count
  // belongs to link type 3.
  public final short getServiceTag() {
    return this.port;
  }

  public final byte getAddressType() {
    return this.serviceType;
  }

  public final byte getLinkType() {
    return this.linkType;
  }

  public final int getStartPort() {
    return this.sequenceNumber;
  }

  public final byte getPortCount() {
    return this.portCount;
  }

  /**
   * Returns a string representation of this object.
   */
  @Override
  public final String toString() {
    return "Orion Descriptor";
  }

  @Override
  public final BaseDescriptor clone() {
    // The constructor picks an initial length from the service type. setAddress
    // and setPortCount then add to it, until setLength below replaces it.
    OrionDescriptor clone = new OrionDescriptor( this.getServiceType() );

    clone.extraFlags = this.getExtraFlags();
    // flagEnabled has no setter, so it is copied directly.
    clone.flagEnabled = this.flagEnabled;
    clone.setPort( this.getPort() );
    clone.setSequenceNumber( this.getSequenceNumber() );
    clone.setAddress( this.getAddress() );
    clone.setParamA( this.paramA );
    clone.setLinkType( this.getLinkType() );
    clone.setPortCount( this.getPortCount() );
    clone.setLength( this.length );
    clone.setPayload( this.getPayload().clone() );
    clone.setExtra(getExtra());

    return clone;
  }

}

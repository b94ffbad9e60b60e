package com.cytaria.polarplusmanager.dao;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Vector;

/**
 * An address plus an inclusive port range and a mode byte. The mode is 0 unless setMode is called.
 */
public final class AddressRange extends DataItem {
  
  private InetAddress address;
  private int minPort;
  private int maxPort;
  private byte mode;
  
  
  /**
   * Creates a new single-port address range.
   * 
   * @param address  IP address
   * @param minPort  Port of the range
   */
  public AddressRange(InetAddress address, int minPort) {
    this.address = address;
    this.minPort = minPort;
    // A single port means the lowest and highest port are equal.
    this.maxPort = minPort;
  } // AddressRange()
  
  
  
  /**
   * Creates a new address range from plain descriptors.
   * 
   * @param address  IP address
   * @param minPort  Lowest port in the range
   * @param maxPort  Highest port in the range
   */
  public AddressRange(InetAddress address, int minPort, int maxPort) {
    this.address = address;
    this.minPort = minPort;
    this.maxPort = maxPort;
  } // AddressRange()
  
  
  /**
   * Creates a new address range from plain descriptors.
   * 
   * @param address  IP address
   * @param ports    Port collection
   */
  public AddressRange(InetAddress address, Vector ports) {
    this.address = address;
    
    Object[] portArray = ports.toArray();
    // Sorts a copy and leaves the caller's vector order untouched. Ports must be Integer objects
    // and the vector must not be empty. Example: [8080, 5000, 6000] gives 5000 to 8080.
    Arrays.sort(portArray);
    minPort = ((Integer)portArray[0]).intValue();
    maxPort = ((Integer)portArray[ports.size() - 1]).intValue();
  } // AddressRange()
  
  
  
  /**
   * Returns the IP address descriptor.
   * 
   * @return  IP address
   */
  public final InetAddress getAddress() {
    return address;
  } // getAddress()
  
  
  
  /**
   * Sets the IP address descriptor.
   * 
   * @param address  IP address
   */
  public final void setAddress(InetAddress address) {
    this.address = address;
  } // setAddress()
  
  
  
  public final int getMinPort() {
    return minPort;
  } // getMinPort()
  
  
  
  public final void setMinPort(int port) {
    minPort = port;
  } // setMinPort()
  
  
  
  public final void setPort(int port) {
    setSinglePort(port);
  } // setPort()
  
  
  
  public final void setSinglePort(int port) {
    minPort = port;
    maxPort = port;
  } // setSinglePort()
  
  
  
  /**
   * Returns the same value as getMinPort.
   */
  public final int getLowestPort() {
    return minPort;
  } // getLowestPort()
  
  
  
  public final int getMaxPort() {
    return maxPort;
  } // getMaxPort()
  
  
  
  public final byte getMode() {
    return mode;
  } // getMode()
  
  
  
  public final void setMode(byte mode) {
    this.mode = mode;
  } // setMode()
  
  
  
  /**
   * Determines whether the given data records describes the same data record as this one.
   * 
   * @param object data record to check
   * @return <code>true</code> if both represent the same data resource
   */
  @Override
  public final boolean equals(Object object) {
    boolean isEqual = true;
    
    // Compare type
    if (object instanceof AddressRange) {
      AddressRange ar = (AddressRange)object;
      
      // Compare address descriptors
      if (address == null) {
        if (ar.getAddress() != null)
          isEqual = false;
      } else {
        // InetAddress.equals compares the raw IP addresses, not host names.
        if (!address.equals(ar.getAddress()))
          isEqual = false;
      } // if
      
      // Compare port numbers
      if (minPort != ar.getLowestPort())
          isEqual = false;
      if (maxPort != ar.getMaxPort())
        isEqual = false;
      
      // Compare operation mode
      if (mode != ar.getMode())
        isEqual = false;
      
    } else {
      isEqual = false;
    } // if
    
    return isEqual;
  } // equals()
  
  
  
 
  private AddressRange copy() {
    // The clone shares the immutable InetAddress. The mode is copied separately because no
    // constructor takes it.
    AddressRange ar = new AddressRange(address, minPort, maxPort);
    ar.setMode(mode);
    return ar;
  } // copy()
  
  
  
  @Override
  public final DataItem clone() {
    return copy();
  } // clone()
  
  
  
} // class AddressRange

package com.cytaria.polarplusmanager.dao;

import java.net.InetAddress;

/**
 * Describes where data is sent: a type code, a timeout, an address and a port.
 */
public final class Endpoint {
  
  private byte type;
  private int timeout;
  
  private InetAddress address;
  private int port;
  
  public Endpoint() {
    // Defaults are type 1, timeout 700, no address and port 0.
    type = 1;
    timeout = 700;
    address = null;
    port = 0;
  } // Endpoint()
  
  
  
  public Endpoint(int timeout) {
    this();
    
    this.timeout = timeout;
  } // Endpoint()
  
  
  
  public Endpoint(byte type, InetAddress address, int port) {
    this();
    
    this.type = type;
    this.address = address;
    this.port = port;
  } // Endpoint()
  
  
  
  public final int getTimeout() {
    return timeout;
  } // getTimeout()
  
  
  
  public final void setTimeout(int timeout) {
    this.timeout = timeout;
  } // setTimeout()
  
  
  
  public final byte getType() {
    return type;
  } // getType()
  
  
  
  public final void setType(byte type) {
    this.type = type;
  } // setType()
  
  
  
  public final InetAddress getAddress() {
    return address;
  } // getAddress()
  
  
  
  public final void setAddress(InetAddress address) {
    this.address = address;
  } // setAddress()
  
  
  
  public final int getPort() {
    return port;
  } // getPort()
  
  
  
  public final void setPort(int port) {
    this.port = port;
  } // setPort()
  
  
  
  /**
   * As a SAP service of a device, the timeout field holds the local id and the type the SAP type.
   */
  public final int getLocalId() {
    return timeout;
  } // getLocalId()
  
  
  
  public final byte getSapType() {
    return type;
  } // getSapType()
  
  
  
  /**
   * Same text as the key of the SAP listener for this service.
   */
  public final String getKey() {
    return describe();
  } // getKey()
  
  
  
  public final String describe() {
    String desc = "";
    
    // Types other than 1, 2 and 4 give an empty string. Types 2 and 4 need a non-null address.
    switch (type) {
      case 1:
        desc = "Multicast";
        break;
        
      case 4:
        desc = "TCP:" + address.getHostAddress();
        // The mask prints the port as unsigned 16 bits: -1 prints as 65535 and 70000 as 4464.
        desc = desc + ":" + Integer.toString(port & 0xFFFF);
        break;
        
      case 2:
        desc = "UDP:" + getAddress().getHostAddress();
        desc = desc + ":" + Integer.toString(getPort() & 0xFFFF);
        break;
        
    } // switch
    
    return desc;
  } // describe()
  
  
  
  /**
   * ep must not be null.
   */
  public final boolean isSameAs(Endpoint ep) {
    boolean isSame = false;
    
    // Compare numeric criteria
    isSame = (getType() == ep.getType());
    isSame = isSame && (getTimeout() == ep.getTimeout());
    isSame = isSame && (getPort() == ep.getPort());

    // Compare addresses if at least one is set
    if ((getAddress() != null) || (ep.getAddress() != null)) { 
      try {
        isSame = isSame && getAddress().getHostAddress().equals(ep.getAddress().getHostAddress());
      } catch (Exception e) {
        isSame = false;
      } // try
    } // if
    
    return isSame;
  } // isSameAs()

} // class Endpoint

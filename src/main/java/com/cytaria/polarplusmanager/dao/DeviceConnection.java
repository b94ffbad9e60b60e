package com.cytaria.polarplusmanager.dao;

import com.cytaria.polarcommons.albala.ModuleInfo;
import com.cytaria.polarcommons.albala.Tle3100Client;
import com.cytaria.polarcommons.albala.Tle3100ControlWord;
import com.cytaria.polarcommons.albala.Tle3100StateMessage;
import com.cytaria.polarplusmanager.LicenceManager;

import java.net.InetAddress;

/**
 * Connection to one AVP1222 module through a Tle3100Client, holding the control word that
 * applySettings writes.
 */
public final class DeviceConnection extends AbstractConnection  {
  
  private Tle3100Client connection;
  private Tle3100StateMessage state;
  

  

  /**
   * Creates a new device connection for the given protocol driver.
   */
  public DeviceConnection(Tle3100Client driver) {
    // The id is always 0 for this class.
    super(0);
    
    this.connection = driver;
    state = new Tle3100StateMessage();
  } // DeviceConnection()
  
  
  
  /**
   * Creates a connection for the device with the given name.
   * 
   * @param deviceName Symbolic device name
   */
  public DeviceConnection(String deviceName) {
    super(0);
   
    // Get serial number
    byte[] serial = null;
    // A failed serial read leaves serial null, and the client is still built with it.
    try {
      serial = LicenceManager.getInstance().readSerial();
    } catch (Exception e) {
    } // try
    
    // Instantiate driver object
    ModuleInfo module = new ModuleInfo();
    module.setName(deviceName);
    connection = new Tle3100Client(serial, module);
    state = new Tle3100StateMessage();
  } // DeviceConnection()
  
  
  
  public final Tle3100Client getConnection() {
    return connection;
  } // getConnection()
  
  
  
  @Override
  public final String getName() {
    
    // The prefix keeps its trailing space even without a client, so the name returned here is
    // never null.
    if (connection == null)
      return "AVP1222 ";
    else
      return "AVP1222 " + connection.getModule().getName();
    
  } // getName()
  
  
  
  @Override
  public final InetAddress getAddress() {
    if (connection == null)
      return super.getAddress();
    else
      return connection.getModule().getAddress();
  } // getAddress()
  
  
  
  @Override
  public final boolean isSameDevice(AbstractConnection ac) {
    boolean retValue = false;

    if (ac instanceof DeviceConnection) {
      DeviceConnection dc = (DeviceConnection)ac;
      // Only module names are compared. Both connections need a client with a module, or this
      // throws NullPointerException.
      if (dc.getConnection().getModule().getName().equals(this.getConnection().getModule().getName()))
        retValue = true;
    } // if
    
    return retValue;
  } // isSameDevice()
  
  
  
  public final void setAddresses(InetAddress address, InetAddress netmask, InetAddress gateway) throws Exception {
    // The device is reconfigured first. If that throws, the local module info keeps its old
    // addresses.
    connection.setNetworkConfig(address, netmask, gateway);
    
    // Update address information of the module (mask and gateway swapped, as discovery keeps them)
    ModuleInfo mi = connection.getModule();
    mi.setAddress(address);
    mi.setNetmask(gateway);
    mi.setGateway(netmask);
  } // setAddresses()
  
  



  /**
   * Disconnects from the connected device.
   * 
   * @throws Exception
   */
  @Override
  public final void disconnect() throws Exception {
    connection.syncModuleInfo();
  } // disconnect()
  
  
  
  /**
   * Sends the current control word to the device.
   * 
   * @throws Exception
   */
  @Override
  public final void applySettings() throws Exception {
    
    // Each call opens its own socket, and finally closes it even when opening or writing fails.
    try {
      connection.openTcpSocket();
       
      Tle3100ControlWord cw = state.getState();
      connection.writeAvp1222ControlRegister(cw);
      
    } finally {
      connection.closeTcpSocket();
    } // try
    
    
  } // applySettings()
  
  
  
  /**
   * Resets the control word to its defaults and sends it to the device.
   */
  @Override
  public final void reset() throws Exception {
    
    // Set default state
    state.setState(new Tle3100ControlWord());
    
    // Apply latest state
    applySettings();
    
  } // reset()
  
  
  
  /**
   * Sets the input level of the respective input channel.
   * 
   * @param level Level value (0 to 12)
   * @param channel Channel number (1 or 2)
   */
  @Override
  public final void setLevel(int level, int channel) {
    // Levels outside 0 to 12 and channels other than 1 or 2 are ignored without error. Within that
    // range the cast to byte loses nothing.
    Tle3100ControlWord cw = state.getState();
    
    switch (channel) {
      case 1:
        if ((level >= 0) && (level <= 12))
          cw.setChannel1Level((byte)level);
        break;
        
      case 2:
        if ((level >= 0) && (level <= 12))
          cw.setChannel2Level((byte)level);
        break;
        
      default:
        break;
    } // switch
    
    
  } // setLevel()
  
} // class DeviceConnection

package com.cytaria.polarplusmanager.dao;

import zenraro.application.user.DeviceController;
import zenraro.application.user.NoPermissionException;
import zenraro.application.user.ProgressDialog;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.notification.TextNotification;

import java.net.InetSocketAddress;
import java.util.Vector;

/**
 * An encoder known only by name, address and last-seen time. It has no driver, and its application
 * operations do nothing.
 */
public final class EncoderDevice extends AbstractDevice {

  private long lastSeen;
  private byte category;
  
  private String deviceName;
  private InetSocketAddress socketAddress;
 
  /**
   * Creates a new encoder device description.
   * 
   */
  public EncoderDevice() {
    super();
    
    name = "Encoder Device";
    // New encoders start with status 4 and device name "SDI".
    status = 4;
    deviceName = "SDI";
  } // EncoderDevice()
  
  
  
  /**
   * Notifies all registered observers about a change of the device name.
   */
  private void notifyNameChanged() {
    TextNotification nfy = new TextNotification(deviceName);
    setChanged();
    notifyObservers(nfy); 
  } // notifyNameChanged()
    


  /**
   * This implementation does not provide an operating mode - it is not monitored and 
   * controlled. Does nothing.
   * 
   * @param mode  Operation mode identifier
   * @return <code>null</code>
   * @throws NoPermissionException 
   * @throws LicenceException2 
   * @see {@link AbstractDevice}
   */
  @Override
  protected final DeviceController createDriver(int mode) throws NoPermissionException, LicenceException2 { 
    // Returning null means no driver exists for any mode.
    return null; 
  } // createDriver()


  /**
   * Returns an ID indicating the device type.
   * 
   * @return device type ID
   */
  @Override
  public final byte getDeviceType() {
    return 48;
  } // getDeviceType()
  
  
  /**
   * Returns a time stamp of the last time this device was seen.
   * 
   * @return the last time this device was seen
   */
  public final long getLastSeen() {
    return lastSeen;
  } // getLastSeen()
  
  
  
  /**
   * Sets the time stamp of the last time this device was seen.
   * 
   * @param lastSeen the last time this device was seen
   */
  public final void setLastSeen(long lastSeen) {
    this.lastSeen = lastSeen;
  } // setLastSeen()
  
  
  
  public final byte getCategory() {
    return category;
  } // getCategory()
  
  
  
  public final void setCategory(byte category) {
    this.category = category;
  } // setCategory()
  

  /**
   * Returns the device name.
   * 
   * @return  Device name descriptor
   */
  public final String getDeviceName() {
    return deviceName;
  } // getDeviceName()



  /**
   * Updates the device name and notifies all registered observers. Does nothing
   * if the name has not changed since the last call.
   * 
   * @param name  Device name descriptor
   */
  public final void setDeviceName(String name) {
    
    // Notifies only on a real change: null to a name, a name to null, or one name to another. Null
    // to null sends nothing.
    if ((deviceName == null) && (name != null) || ((deviceName != null) && (!deviceName.equals(name)))) {
      deviceName = name;
      notifyNameChanged();
    } // if
    
  } // setDeviceName()
  

  /**
   * Returns the socket address configured to use for this device.
   * 
   * @return  Addresss/Port pair used with this device
   */
  public final InetSocketAddress getSocketAddress() {
    return socketAddress;
  } // getSocketAddress()
  
  
  
  /**
   * Sets the socket address used with this device.
   * 
   * @param socketAddress  Socket address descriptor
   */
  public final void setSocketAddress(InetSocketAddress socketAddress) {
    this.socketAddress = socketAddress;
  } // setSocketAddress()
  
  
  
  @Override
  public final Vector getSupportedFormats(boolean encapsulation) {
    // Always a new empty vector, whatever the encapsulation flag.
    return new Vector(0);
  } // getSupportedFormats()
  
  
  
 

  
  @Override
  public final void configure(String ts, boolean encapsulationRequired) throws LicenceException {
  } // configure()
  

  
  @Override
  public final void loadApplication(String appFileName, ProgressDialog pd) throws NoPermissionException, LicenceException2, LicenceException {
  
  } // loadApplication()
  

  
  @Override
  public final void initApplication() throws NoPermissionException, LicenceException {
    
  } // initApplication()
  


  @Override
  public final void startApplication() throws NoPermissionException, LicenceException {
    
  } // startApplication()
  

  @Override
  public final void stopApplication() throws NoPermissionException, LicenceException {
    
  } // stopApplication()
  
  
  
  @Override
  public final EncoderDevice clone() {
    // The fresh instance starts with device name "SDI", so copying a different name sends a
    // name-change notification from the clone.
    EncoderDevice retValue = new EncoderDevice();
    
    retValue.setLastSeen(lastSeen);
    retValue.setCategory(category);
    // Status is not copied; the clone keeps the constructor value 4.
    retValue.setName(name);
    retValue.setAddress(getAddress());
    retValue.setDeviceName(deviceName);
    // InetSocketAddress is immutable, so sharing it does not link the original and the clone.
    retValue.setSocketAddress(socketAddress);
    return retValue;
  } // clone()

}

package com.cytaria.polarplusmanager.dao;

/**
 * Firmware device descriptor with fixed type 9 and default name "CDND Device".
 */
public final class CdndDevice extends FirmwareDevice {

  /**
   * Creates a new CDND device descriptor.
   */
  public CdndDevice() {
    super();
    
    name = "CDND Device";
  } // CdndDevice()



  /**
   * Returns an ID indicating the device type. Overrides the respective method of 
   * the superclass.
   * 
   * @return device type ID
   */
  @Override
  public final byte getDeviceType() {
    return 9;
  } // getDeviceType()
  
  
  
  /**
   * Sets a new device name.
   * 
   * @param name updated symbolic name
   */
  @Override
  public final void setName(String name) { 
    // A null name falls back to the default instead of being stored.
    if (name == null) name = "CDND Device";
    super.setName(name); 
  } // setName()

} // class CdndDevice

package com.cytaria.polarplusmanager.dao;

/**
 * Firmware device descriptor with fixed type 8 and default name "CDNE Device".
 */
public final class CdneDevice extends FirmwareDevice {

  /**
   * Creates a new CDNE device descriptor.
   */
  public CdneDevice() {
    super();
    
    name = "CDNE Device";
  } // CdneDevice()



  /**
   * Returns an ID indicating the device type. Overrides the respective method of 
   * the superclass.
   * 
   * @return device type ID
   */
  @Override
  public final byte getDeviceType() {
    return 8;
  } // getDeviceType()
  
  
  
  /**
   * Sets a new device name.
   * 
   * @param name updated symbolic name
   */
  @Override
  public final void setName(String name) { 
    // A null name falls back to the default instead of being stored.
    if (name == null) name = "CDNE Device";
    super.setName(name); 
  } // setName()

} // class CdneDevice

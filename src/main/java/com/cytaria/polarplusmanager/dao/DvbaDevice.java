package com.cytaria.polarplusmanager.dao;

/**
 * Package DAO:<br>
 * Class DvbaDevice.<br>
 * Represents a DVBA device.
 */
public class DvbaDevice extends FirmwareDeviceBase {

  /**
   * Creates a new DVBA device description.
   * 
   */
  public DvbaDevice() {
    super();
    
    name = "DVBA Device";
    // Every new instance gets its own fresh Options object as setup.
    setup = new Options();
  } // DvbaDevice()


  /**
   * Returns an ID indicating the device type.
   * 
   * @return device type ID
   */
  @Override
  public byte getDeviceType() {
    // The device type is always 2.
    return 2;
  } // getDeviceType()


  /**
   * Updates the device name.
   * 
   * @param name  Device name.
   */
  @Override
  public void setName(String name) { 
    // A null name falls back to "DVBA Device" instead of being stored.
    if (name == null) name = "DVBA Device";
    super.setName(name); 
  } // setName()
  
 
} // class DvbaDevice

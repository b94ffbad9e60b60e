package com.cytaria.ppmcl.xml;

/**
 * Defines a simple object to store a program entry of the streaming xml file.
 */
public final class ProgramEntry
{
  /**
   * ConfigureCommand looks the service up in the transponder by this value.
   */
  private short programId;
  private int port;
  private byte slot;
  /**
   * A null value means no control word, and ConfigureCommand then marks a deluxe-family channel
   * inactive.
   */
  private byte[] controlWord;
  /**
   * ConfigureCommand uses this value as the service's IP address.
   */
  private String ipAddress;

  /**
   * The Constructor for this class.
   */
  public ProgramEntry()
  {
  }

  /**
   * @return Returns the programId.
   */
  public final short getProgramId()
  {
    return programId;
  }
  /**
   * @param id The programId to set.
   */
  public final void setProgramId(short id)
  {
    programId = id;
  }
  /**
   * @return Returns the port.
   */
  public final int getPort()
  {
    return port;
  }
  /**
   * @param port The port to set.
   */
  public final void setPort(int port)
  {
    this.port = port;
  }
  /**
   * @return Returns the slot.
   */
  public final byte getSlot()
  {
    return slot;
  }
  /**
   * @param slot The slot to set.
   */
  public final void setSlot(byte slot)
  {
    this.slot = slot;
  }
  /**
   * @return Returns the controlWord.
   */
  public final byte[] getControlWord()
  {
    // Returns the stored array itself, so changes made by the caller show in this entry.
    return controlWord;
  }
  /**
   * @param controlWord The controlWord to set.
   */
  public final void setControlWord(byte[] controlWord)
  {
    // Keeps the caller's array without copying it.
    this.controlWord = controlWord;
  }
  /**
   * @return Returns the ipAddress.
   */
  public final String getIpAddress()
  {
    return ipAddress;
  }
  /**
   * @param ipAddress The ipAddress to set.
   */
  public final void setIpAddress(String ipAddress)
  {
    this.ipAddress = ipAddress;
  }
}

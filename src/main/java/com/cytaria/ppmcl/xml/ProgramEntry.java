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
  private int pid;
  private byte streamType;
  /**
   * A null value means no raw descriptors, and ConfigureCommand then marks a deluxe-family channel
   * inactive.
   */
  private byte[] rawDescriptors;
  /**
   * ConfigureCommand uses this value as the service's IP address.
   */
  private String name;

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
   * @return Returns the pid.
   */
  public final int getPid()
  {
    return pid;
  }
  /**
   * @param pid The pid to set.
   */
  public final void setPid(int pid)
  {
    this.pid = pid;
  }
  /**
   * @return Returns the streamType.
   */
  public final byte getStreamType()
  {
    return streamType;
  }
  /**
   * @param streamType The streamType to set.
   */
  public final void setStreamType(byte streamType)
  {
    this.streamType = streamType;
  }
  /**
   * @return Returns the rawDescriptors.
   */
  public final byte[] getRawDescriptors()
  {
    // Returns the stored array itself, so changes made by the caller show in this entry.
    return rawDescriptors;
  }
  /**
   * @param rawDescriptors The rawDescriptors to set.
   */
  public final void setRawDescriptors(byte[] rawDescriptors)
  {
    // Keeps the caller's array without copying it.
    this.rawDescriptors = rawDescriptors;
  }
  /**
   * @return Returns the name.
   */
  public final String getName()
  {
    return name;
  }
  /**
   * @param name The name to set.
   */
  public final void setName(String name)
  {
    this.name = name;
  }
}

package com.cytaria.polarplusmanager.dao;

/**
 * Pairs a channel id with an int timestamp; both start at zero.
 */
public final class ChannelTiming {

  private short channelId;
  private int timestamp;
  
  public final short getChannelId() {
    return channelId;
  } // getChannelId()
  
  
  
  public final int getTimestamp() {
    return timestamp;
  } // getTimestamp()
  
  
  
  public final void setChannelId(short channelId) {
    this.channelId = channelId;
  } // setChannelId()
  
  
  
  public final void setTimestamp(int timestamp) {
    this.timestamp = timestamp;
  } // setTimestamp()
  
  
  
  /**
   * As a track, the channel id is its PID and the timestamp its bit rate.
   */
  public final void setPid(short pid) {
    this.channelId = pid;
  } // setPid()
  
  public final void setBitRate(int bitRate) {
    this.timestamp = bitRate;
  } // setBitRate()
  
  /**
   * As a table key, the timestamp holds the table id.
   */
  public final byte getTableId() {
    return (byte) timestamp;
  } // getTableId()
  
  public final void setTableId(byte tableId) {
    this.timestamp = tableId;
  } // setTableId()
  
  @Override
  public final ChannelTiming clone() {
    ChannelTiming rv = new ChannelTiming();
    rv.setChannelId(getChannelId());
    rv.setTimestamp(getTimestamp());
    return rv;
  } // clone()
  
  
  
  /**
   * Overwrites both fields in place, so holders of this object see the new values. other must not
   * be null.
   */
  public final void copyFrom(ChannelTiming other) {
    setChannelId(other.getChannelId());
    setTimestamp(other.getTimestamp());
  } // copyFrom()

} // class ChannelTiming

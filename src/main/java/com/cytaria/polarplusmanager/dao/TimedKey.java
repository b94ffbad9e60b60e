/*
 * Immutable key built from a timestamp and a kind byte, equal only when both match.
 */
package com.cytaria.polarplusmanager.dao;

public final class TimedKey {
  
  private long timestamp;
  private byte kind;
  
  public TimedKey(long timestamp, byte kind) {
    this.timestamp = timestamp;
    this.kind = kind;
  } // TimedKey()
  
  
  public final long getTimestamp() {
    return timestamp;
  } // getTimestamp()
  
  
  public final byte getKind() {
    return kind;
  } // getKind()
  
  @Override
  public final boolean equals(Object o) {
    boolean retValue = false;
    
    if (o instanceof TimedKey) {
      TimedKey tk = (TimedKey)o;
      if (tk.getTimestamp() == timestamp)
        if (tk.getKind() == kind)
          retValue = true;
    } // if
    
    return retValue;
  } // equals()
  
  /**
   * Returning 0 for every key keeps hashCode consistent with equals; in a hash table all keys
   * share one bucket and equals tells them apart.
   */
  @Override
  public final int hashCode() {
    return 0;
  } // hashCode()
  
} // class TimedKey

/*
 * Stores two strings per key in two Hashtables that put keeps in step; getPrimary and getSecondary
 * each read one table, and keys enumerates the primary table only.
 */
package zenraro.satdata;

import java.util.Enumeration;
import java.util.Hashtable;

public final class DualStringMap
{
  private Hashtable  primaryMap;
  private Hashtable  secondaryMap;
  
  
  public DualStringMap()
  {
    this.primaryMap = new Hashtable(6);
    this.secondaryMap = new Hashtable(6);
  }
  
  
  /**
   * Clears both tables, then refills them in two passes over source's primary keys, so a key held
   * only in source's secondary table is dropped; a key with no secondary in source makes
   * Hashtable.put throw NullPointerException after the primary table is refilled.
   */
  public final void copyFrom(DualStringMap source)
  {
    String primary = null;
    String secondary = null;
    String key = null;
    
    this.primaryMap.clear();
    this.secondaryMap.clear();
    
    for (Enumeration en = source.keys(); en.hasMoreElements();) {
      key = (String)en.nextElement();
      primary = source.getPrimary(key);
      this.primaryMap.put(key, primary);
    }
    for (Enumeration en = source.keys(); en.hasMoreElements();) {
      key = (String)en.nextElement();
      secondary = source.getSecondary(key);
      this.secondaryMap.put(key, secondary);
    }
  }
  
  public final Enumeration keys()
  {
    return this.primaryMap.keys();
  }
  
  public final String getPrimary(String key) {
    return (String)this.primaryMap.get(key);
  }
  
  public final String getSecondary(String key) {
    return (String)this.secondaryMap.get(key);
  }
  
  /**
   * A null primary or secondary makes Hashtable.put throw; when only the secondary is null, the
   * primary is already stored.
   */
  public final void put(String key, String primary, String secondary) {
    this.primaryMap.put(key, primary);
    this.secondaryMap.put(key, secondary);
  }

  // The names the XML reader and writer use: key = language code, primary = name, secondary =
  // its charset.
  public final void addName(String code, String name, String charset) {
    put(code, name, charset);
  }

  public final String getValue(String code) {
    return getPrimary(code);
  }

  public final String getCharset(String code) {
    return getSecondary(code);
  }
}

package zenraro.satdata;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Two string tables that share one key set. put writes both, so keys(), taken from the primary
 * table, also covers the secondary one.
 */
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
   * The tables are Hashtables, which reject null keys and values. Any null read from the source
   * makes put throw NullPointerException.
   */
  public final void copyFrom(DualStringMap paramDualStringMap)
  {
    String str2 = null;
    String str3 = null;
    String str1 = null;
    
    this.primaryMap.clear();
    this.secondaryMap.clear();
    
    for (Enumeration localEnumeration = paramDualStringMap.keys(); localEnumeration.hasMoreElements();) {
      str1 = (String)localEnumeration.nextElement();
      str2 = paramDualStringMap.getPrimary(str1);
      this.primaryMap.put(str1, str2);
    }
    for (Enumeration localEnumeration = paramDualStringMap.keys(); localEnumeration.hasMoreElements();) {
      str1 = (String)localEnumeration.nextElement();
      str3 = paramDualStringMap.getSecondary(str1);
      this.secondaryMap.put(str1, str3);
    }
  }
  
  public final Enumeration keys()
  {
    return this.primaryMap.keys();
  }
  
  public final String getPrimary(String paramString) {
    return (String)this.primaryMap.get(paramString);
  }
  
  public final String getSecondary(String paramString) {
    return (String)this.secondaryMap.get(paramString);
  }
  
  /**
   * All three arguments must be non-null. An existing key has both of its values replaced.
   */
  public final void put(String paramString1, String paramString2, String paramString3) {
    this.primaryMap.put(paramString1, paramString2);
    this.secondaryMap.put(paramString1, paramString3);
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

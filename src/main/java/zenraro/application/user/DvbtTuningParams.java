/*
 * Keeps tuning parameters with three extra values (a broadcaster id, a subzone and a hierarchy
 * byte) on top of what TuningParams stores. Alias accessors read and write the same state under
 * other names, deriving status and system byte from the inherited modulation. getValue answers the
 * three extra names itself and passes every other name to the superclass, and toString appends the
 * extra values to the superclass text.
 */
package zenraro.application.user;

import zenraro.satdata.TuningParams;

public final class DvbtTuningParams extends TuningParams
{
  // list of the parameter names; the array is built but not kept
  static {
    String[] names = new String[] {
      "Frequency", "Polarization", "Modulation", "SymbolRate",
      "fecInner", "TransmisionMode", "Zone", "Bandwidth", "Subzone", "BroadcasterId", "Hierarchy"
    };
  }

  private int broadcasterId = 0;
  /**
   * Starts at -1, so getValue("Subzone") and toString report -1 until setSubzone is called.
   */
  private int subzone = -1;
  private byte hierarchy = 0;

  public final int getBroadcasterId() {
    return broadcasterId;
  }

  public final int getSubzone() {
    return subzone;
  }

  public final byte getHierarchy() {
    return hierarchy;
  }

  public final void setBroadcasterId(int broadcasterId) {
    this.broadcasterId = broadcasterId;
  }

  public final void setSubzone(int subzone) {
    this.subzone = subzone;
  }

  public final void setHierarchy(byte hierarchy) {
    this.hierarchy = hierarchy;
  }

  /*
   * The dialogs read and write the parameters under these names too.
   */

  /** The system byte is the modulation byte: broadcast type in the high nibble. */
  public final byte getSystemByte() {
    return getModulation();
  }

  /**
   * The same byte goes to both inherited setters, source type first.
   */
  public final void setSystemByte(byte system) {
    setSourceType(system);
    setModulationCode(system);
  }

  public final void setSystemType(byte type) {
    setSourceType(type);
  }

  /** Broadcast type of the stored parameters (0 terrestrial, 0x10 satellite, 0x20 cable). */
  public final byte getStatus() {
    // Keeps only the high nibble: modulation 0x23 gives 0x20, and 0x05 gives 0.
    return (byte) (getModulation() & 0xF0);
  }

  public final String getName() {
    return getSystemName();
  }

  public final String getSatelliteName() {
    return getSystemName();
  }

  public final void setZoneId(int zone) {
    setZone(zone);
  }

  public final void setNetworkId(int networkId) {
    // Writes the same field as setBroadcasterId, which getDefaultBroadcasterId also returns.
    this.broadcasterId = networkId;
  }

  public final int getDefaultBroadcasterId() {
    return broadcasterId;
  }

  @Override
  public final String getValue(String field)
  {
    String ret;
    if( field.equals("BroadcasterId") ) {
      ret = Integer.toString(broadcasterId);
    }
    else if( field.equals("Subzone") ) {
      ret = Integer.toString(subzone);
    }
    else if( field.equals("Hierarchy") ) {
      // Masking with 0xFF reports the byte unsigned, so a stored (byte) 0xC8 reads as "200" rather
      // than "-56".
      ret = Short.toString( (short)(hierarchy & 0xFF));
    }
    else {
      ret = super.getValue(field);
    }
    return ret;
  }

  @Override
  public final String toString()
  {
    String ret = super.toString();

    // Hierarchy and subzone are added only when the modulation's high nibble is zero: 0x03
    // includes them, 0x13 does not.
    if ((getModulation ()& 0xF0) == 0) {
      ret += " | " + "Hierarchy: " + hierarchy;
      ret += " | " + "Subzone: " + subzone;
    }

    ret += " | " + "BroadcasterId :" + broadcasterId;

    return ret;
  }
}

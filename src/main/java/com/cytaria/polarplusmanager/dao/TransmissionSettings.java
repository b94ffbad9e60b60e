package com.cytaria.polarplusmanager.dao;

/**
 * Transmission parameters, modifiable by the user.
 */
public final class TransmissionSettings {
  
  /**
   * All fields start at zero, and the setters store values without range checks.
   */
  private int symbolRate;
  private byte codeRate;
  private byte constellation;
  private byte hierarchy;
  private byte fecOuter;
  private byte fecInner;
  /**
   * Bandwidth and symbol rate are plain ints; the other parameters are byte enumeration codes.
   */
  private int bandwidth;
  private byte guardInterval;
  
  
  /**
   * Returns the symbol rate.
   * 
   * @return  Symbol rate
   */
  public final int getSymbolRate() {
    return symbolRate;
  } // getSymbolRate()
  
  
  
  /**
   * Sets the symbol rate.
   * 
   * @param symbolRate  Symbol rate
   */
  public final void setSymbolRate(int symbolRate) {
    this.symbolRate = symbolRate;
  } // setSymbolRate()
  
  
  
  /**
   * Returns the selected code rate.
   * @return code rate enumeration code
   */
  public final byte getCodeRate() {
    return codeRate;
  } // getCodeRate()
  
  
  
  /**
   * Sets the selected code rate.
   * @param codeRate code rate enumeration code
   */
  public final void setCodeRate(byte codeRate) {
    this.codeRate = codeRate;
  } // setCodeRate()
  
  
  
  /**
   * Returns the selected constellation.
   * @return constellation enumeration code
   */
  public final byte getConstellation() {
    return constellation;
  } // getConstellation()
  
  
  
  /**
   * Sets the selected constellation.
   * @param constellation constellation enumeration code
   */
  public final void setConstellation(byte constellation) {
    this.constellation = constellation;
  } // setConstellation()
  
  
  
  /**
   * Returns the hierarchy mode.
   * @return hierarchy enumeration code
   */
  public final byte getHierarchy() {
    return hierarchy;
  } // getHierarchy()
  
  
  
  /**
   * Sets the hierarchy mode.
   * @param hierarchy hierarchy enumeration code
   */
  public final void setHierarchy(byte hierarchy) {
    this.hierarchy = hierarchy;
  } // setHierarchy()
  
  
  
  /**
   * Returns the outer FEC code.
   * @return FEC enumeration code
   */
  public final byte getFecOuter() {
    return fecOuter;
  } // getFecOuter()
  
  
  
  /**
   * Sets the outer FEC code.
   * @param fec FEC enumeration code
   */
  public final void setFecOuter(byte fec) {
    this.fecOuter = fec;
  } // setFecOuter()
  
  
  
  /**
   * Returns the inner FEC code.
   * @return FEC enumeration code
   */
  public final byte getFecInner() {
    return fecInner;
  } // getFecInner()
  
  
 
  /**
   * Sets the inner FEC code.
   * @param fec FEC enumeration code
   */
  public final void setFecInner(byte fec) {
    this.fecInner = fec;
  } // setFecInner()
  
  
  
  /**
   * Returns the bandwidth.
   * @return bandwidth
   */
  public final int getBandwidth() {
    return bandwidth;
  } // getBandwidth()
  
  
  
  /**
   * Sets the bandwidth.
   * @param bw bandwidth
   */
  public final void setBandwidth(int bw) {
    this.bandwidth = bw;
  } // setBandwidth()
  
  
  
  /**
   * Returns the guard interval parameter.
   * @return guard interval enumeration code
   */
  public final byte getGuardInterval() {
    return guardInterval;
  } // getGuardInterval()
  
  
  
  /**
   * Sets the guard interval parameter.
   * @param gi guard interval enumeration code
   */
  public final void setGuardInterval(byte gi) {
    this.guardInterval = gi;
  } // setGuardInterval()
  
  
  
  /**
   * Creates a new copy of the selected transmission parameters.
   * 
   * @return  New instance with the same data
   */
  @Override
  public final TransmissionSettings clone() {
    // Every field is primitive, so this copy shares no state with the original.
    TransmissionSettings retValue = new TransmissionSettings();
    
    retValue.setSymbolRate(getSymbolRate());
    retValue.setCodeRate(getCodeRate());
    retValue.setConstellation(getConstellation());
    retValue.setHierarchy(getHierarchy());
    retValue.setFecOuter(getFecOuter());
    retValue.setFecInner(getFecInner());
    retValue.setBandwidth(getBandwidth());
    // Any field added to the class must also be copied here, or clones will keep zero for it.
    retValue.setGuardInterval(getGuardInterval());
    
    return retValue;
  } // clone()
  
  
} // class TransmissionSettings

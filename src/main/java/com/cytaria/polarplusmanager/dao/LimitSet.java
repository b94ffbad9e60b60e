package com.cytaria.polarplusmanager.dao;

/**
 * Represents a set of limit parameters and nominal settings.
 */
public final class LimitSet {
  
  /**
   * The primary limit uses a different device type from the other three descriptors.
   */
  private MuxModulatorCofdmDevice primaryLimit;
  private DvbsDevice upperLimit;
  private DvbsDevice lowerLimit;
  private DvbsDevice nominalLimit;
  
  
  /**
   * Creates a new limit set with initially empty descriptors.
   */
  public LimitSet() {
    // All descriptors start null, so each getter may return null until its setter runs.
    primaryLimit = null;
    upperLimit = null;
    lowerLimit = null;
    nominalLimit = null;
  } // LimitSet() 
  
  
  
  /**
   * Returns the primary limit.
   * 
   * @return  Primary limit descriptor
   */
  public final MuxModulatorCofdmDevice getPrimaryLimit() {
    return primaryLimit;
  } // getPrimaryLimit()
  
  
  
  /**
   * Sets the primary limit descriptor.
   * 
   * @param limit Primary limit
   */
  public final void setPrimaryLimit(MuxModulatorCofdmDevice limit) {
    // The setters keep the passed reference without copying, so later changes to that device show
    // through here.
    this.primaryLimit = limit;
  } // setPrimaryLimit()
  
  
  
  /**
   * Returns the upper limit.
   * 
   * @return  Upper limit descriptor
   */
  public final DvbsDevice getUpperLimit() {
    return upperLimit;
  } // getUpperLimit()
  
  
  
  /**
   * Sets the upper limit.
   * 
   * @param limit Upper limit descriptor
   */
  public final void setUpperLimit(DvbsDevice limit) {
    this.upperLimit = limit;
  } // setUpperLimit()
  
  
  
  /**
   * Returns the lower limit.
   * 
   * @return  Bottom limit descriptor
   */
  public final DvbsDevice getLowerLimit() {
    return lowerLimit;
  } // getLowerLimit()
  
  
  
  /**
   * Sets the lower limit.
   * 
   * @param limit Bottom limit descriptor
   */
  public final void setLowerLimit(DvbsDevice limit) {
    this.lowerLimit = limit;
  } // setLowerLimit()
  
  
  
  /**
   * Returns the nominal device parameters.
   * 
   * @return Nominal parameter descriptor
   */
  public final DvbsDevice getNominalLimit() {
    return nominalLimit;
  } // getNominalLimit()
  
  
  
  /**
   * Sets the nominal device parameters.
   * 
   * @param limit Nominal parameter descriptor
   */
  public final void setNominalLimit(DvbsDevice limit) {
    this.nominalLimit = limit;
  } // setNominalLimit()
  
  
  
} // class LimitSet

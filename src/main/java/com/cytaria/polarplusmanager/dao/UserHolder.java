package com.cytaria.polarplusmanager.dao;

import zenraro.application.user.SatelliteTuning;

public final class UserHolder {
  
  /**
   * Holds one tuning user reference, which stays null until setUser is called.
   */
  private SatelliteTuning user;
  
  public UserHolder() {
    user = null;
  } // UserHolder()
  
  
  public final SatelliteTuning getUser() {
    return user;
  } // getUser()
  
  
  /**
   * The tuning the receiver is set to.
   */
  public final SatelliteTuning getTuning() {
    return user;
  } // getTuning()
  
  
  public final SatelliteTuning getSatelliteTuning() {
    return user;
  } // getSatelliteTuning()
  
  
  public final SatelliteTuning getLnbSettings() {
    return user;
  } // getLnbSettings()
  
  
  public final SatelliteTuning getCurrentTuning() {
    return user;
  } // getCurrentTuning()
  
  
  public final void setUser(SatelliteTuning user) {
    this.user = user;
  } // setUser()

} // class UserHolder

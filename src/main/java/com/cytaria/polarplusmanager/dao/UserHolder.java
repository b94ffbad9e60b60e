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
  
  
  public final void setUser(SatelliteTuning user) {
    this.user = user;
  } // setUser()

} // class UserHolder

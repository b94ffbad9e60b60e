/*
 * Turns an error code into a localized message from ThemeManager's resources: code 3 gives the
 * expired-licence text, 1 the invalid-licence text, and 2 the corrupted-installation text. Any
 * other code returns the superclass message unchanged.
 */
package com.cytaria.polarplusmanager;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

public final class 
LicenceException2 
	extends 
LicenceException 
{
 
  /**
   * construeix la excepció
   */
  public  LicenceException2 (int nErrorCode ) 
  { 
    super ( nErrorCode ); 
  }
  
  /**
   * constructor 
   */  
  public LicenceException2 (int nErrorCode, String cDetails ) 
  { 
    super ( nErrorCode, cDetails); 
  }
  
  /**
   * retorna el mensaje d ela excepció en format text
   */
  public final String getMessage ()
  {
	String cMessage = null;
    String cErrorMsg = null;
    	
    /* text per la situació */
    switch ( this.errorCode ) 
    {
      case 3: 
        cMessage = ThemeManager.getInstance ( ).getResources ( ).getString ( "ExpiredLicenceError" );
      break;
    
      case 1: 
    	cMessage = ThemeManager.getInstance ( ).getResources ( ).getString ( "InvalidLicenceError" );
      break;
      
      case 2: 
        cMessage = ThemeManager.getInstance ( ).getResources ( ).getString ( "InstallationCorruptedError" );
        // Only code 2 adds the superclass message as a detail, giving "<corrupted text><Error
        // text>: <detail>". When that message is null, the localized text is returned on its own.
        if ( (cErrorMsg = super.getMessage ()) != null )
          cMessage = cMessage + ThemeManager.getInstance ( ).getResources ( ).getString ( "Error" ) + ": " + cErrorMsg; 
      break;

      default:
    	cMessage = super.getMessage ();
      break;
    }  

    return cMessage;
  }
}

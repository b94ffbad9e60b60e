/*
 * A device of type 64 that is driven through a `KeyCryptConnection`. It stores three engine flags
 * (SCS, CSA and EMMS), each with its own XML text. `loadConfiguration` pulls these XML files from
 * the connection, and `saveConfiguration` pushes one file for each enabled engine. `enable` and
 * `disable` start and stop the engine and record whether it is running. Every method that casts
 * `driver` needs a connected driver to be set beforehand. `copyFrom` copies only the flags and
 * derives the running state from the status.
 */
package com.cytaria.polarplusmanager.dao;

import zenraro.NetException;
import zenraro.application.user.AddressConfig;
import zenraro.application.user.DeviceController;
import zenraro.application.user.NoPermissionException;
import zenraro.application.user.ProgressDialog;
import zenraro.newDriver.commands.FileTransfer;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.simulcrypt.KeyCryptConnection;
import com.cytaria.polarplusmanager.simulcrypt.xml.CsaConfigParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Vector;

public final class SimulcryptDevice extends AbstractDevice
{
	/**
	 * Each flag decides whether its XML file is accepted by `loadConfiguration` and sent by
	 * `saveConfiguration`.
	 */
	private boolean scsEnabled;
	private boolean csaEnabled;
	private boolean emmsEnabled;
	private String scsXml;
	private String csaXml;
	private String emmsXml;
	/**
	 * Set by `enable` and `disable`, or by `copyFrom` from the source device's status.
	 */
	private boolean running;
	
    public SimulcryptDevice()
    {
    	super();
    	
      name = "KeyCrypt";
     
    }
    
    /* METODOS A IMPLEMENTAR */
	@Override
	protected final DeviceController createDriver(int level) throws NoPermissionException, LicenceException2
	{
		return new KeyCryptConnection(this, level);
	}
	
	@Override
	public final byte getDeviceType()
	{
		return 64;
	}

	public final boolean isScsEnabled() {
		return scsEnabled;
	}
	public final void setScsEnabled(boolean scsEnabled) {
		this.scsEnabled = scsEnabled;
	}

	public final boolean isCsaEnabled() {
		return csaEnabled;
	}

	public final void setCsaEnabled(boolean csaEnabled) {
		this.csaEnabled = csaEnabled;
	}

	public final boolean isEmmsEnabled() {
		return emmsEnabled;
	}
	
	public final void setEmmsEnabled(boolean emmsEnabled) {
		this.emmsEnabled = emmsEnabled;
	}

	public final String getScsXml() {
		return scsXml;
	}

	public final void setScsXml(String scsXml) {
		this.scsXml = scsXml;
	}

	public final String getCsaXml() {
		return csaXml;
	}

	public final void setCsaXml(String csaXml) {
		this.csaXml = csaXml;
	}

	public final int getCsaVersion() {
		// The result is the base port reported by the CSA parser; it is -1 when there is no CSA
		// XML or when parsing fails.
		int result = -1;
		if (csaXml != null)
		{
			try
			{
				// `getBytes` uses the platform default charset.
				CsaConfigParser parser = new CsaConfigParser(csaXml.getBytes());
				parser.parse();
				result = parser.getBasePort();
			}
			catch (Exception e)
			{
				// Configuración CSA no válida: se devuelve -1
			}
		}
		return result;
	}

	public final String getEmmsXml() {
		return emmsXml;
	}

	public final void setEmmsXml(String emmsXml) {
		this.emmsXml = emmsXml;
	}

	public final boolean isRunning() {
		return running;
	}

	/**
	 * A device counts as available once its application runs.
	 */
	public final boolean isAvailable() {
		return running;
	}

	@Override
	public final void initApplication() throws NoPermissionException, LicenceException
	{
	  try
	  {
	    // An existing driver is flushed and the connection closed. Otherwise a temporary driver is
	    // created, flushed, then stopped and discarded in `finally`, even when the flush throws.
	    if (driver != null)
	    {
	      /*
	       * Ya hay una aplicando conectada.
	       */
	      driver.flushBuffer();
	      killConnection();
	    }
	    else
	    {
	      try
	      {
	        int newLevel = 0;
	        // Without a setup, the driver is created at level 0.
	        if (getSetup() != null)
	        {
	          newLevel = getSetup().getLevel();
	        }
	        driver = createDriver(newLevel);
	        driver.flushBuffer();
	      }
	      finally
	      {
	        if(driver != null)
	        {
	          driver.stop();
	          driver = null;
	        }
	      }
	    }
	  }
	  catch(NetException e)
	  {
	    // A `NetException` is wrapped into a `LicenceException` that keeps only its message.
	    throw new LicenceException(e.getMessage());
	  }


	}


	@Override
	public final Vector getSupportedFormats(boolean update)
	{
	    Vector result = new Vector(0);
	    // "ofx" is the only accepted format.
	    result.add("ofx");
	    return result;
	}

	@Override
	public final void configure(String formatFile, boolean update) throws LicenceException
	{
	    String errorMessage = "";
	    // The text after the last dot is taken as the extension. With no dot, `lastIndexOf` gives
	    // -1, so the whole path is compared; "fw/KeyCrypt_2.ofx" gives "ofx".
	    String deviceFile = formatFile.substring(formatFile.lastIndexOf(".") + 1);
	    if (!deviceFile.equals("ofx"))
	    {
	      errorMessage = errorMessage + ("Error " + formatFile + " " +
	              "is an invalid upgrading file for the selected device");
	      TraceLog.LOGGER.error(errorMessage);
	      throw new LicenceException(16908307);
	    }
	    String name = formatFile.substring(formatFile.lastIndexOf(File.separator) + 1);
	    // The file name after the last separator must contain "KeyCrypt", and the match is
	    // case-sensitive.
	    if (name.indexOf("KeyCrypt") == -1)
	    {
	    	errorMessage = errorMessage + ("Error " + formatFile + " " +
		              "is an invalid upgrading file for the selected device");
		      TraceLog.LOGGER.error(errorMessage);
		      throw new LicenceException(16908307);
	    }
	    
	    File firmware = new File(formatFile);
	    // The limit is Integer.MAX_VALUE bytes. This method only validates the file and uploads
	    // nothing.
	    long maxRAM = 2147483647L;
	    if (firmware.length() > maxRAM)
	    {
	      errorMessage = errorMessage + ("Error " + formatFile +
	              " is an upgrading file too big");
	      TraceLog.LOGGER.error(errorMessage);
	      throw new LicenceException(16908308);
	    }
		
	}

	@Override
	public final void loadApplication(String formatFile, ProgressDialog pd) throws NoPermissionException, LicenceException2, LicenceException
	{
		// An existing driver is reused and left open; a new driver is set up for the device type,
		// used for the upload, and always closed afterwards.
		if (driver != null)
		{
		    /*
		     * Ya hay una aplicando conectada.
		     */
		    driver.uploadFile(formatFile, this, pd);
		}
		else
		{
		    try
		    {
		      int newLevel = 0;
		      if (setup != null)
		      {
		        newLevel = setup.getLevel();
		      }
		      driver = createDriver(newLevel);
		      driver.initTuner(getDeviceType());
		      driver.uploadFile(formatFile, this, pd);
		    }
		    catch(NetException e)
		    {
		      throw new LicenceException(e.getMessage());
		    }
		    finally
		    {
		      killConnection();
		    }
		  }
	}

	public final void loadConfiguration() throws LicenceException, Exception
	{
		try
		{
			// A driver that is not a `KeyCryptConnection` throws `ClassCastException`, which the
			// generic catch below turns into error code 16908305.
			KeyCryptConnection connector = (KeyCryptConnection)driver;
			Vector configXmls = connector.getConfiguration();
			String errorMessage = "";
	        for (int i = 0; i < configXmls.size(); i++) 
	        {
	        	FileTransfer file = (FileTransfer)configXmls.get(i);
	        	String name = file.getName();
	        	// File names must match exactly; unknown names are skipped. A file for a disabled
	        	// engine aborts the whole load.
	        	if (name.equals("scs.xml")) 
	        	{
	        		if(!scsEnabled)
	        		{
	        			errorMessage = errorMessage + ("Error SCS engine missing");
	      		      TraceLog.LOGGER.error(errorMessage);
	      		      throw new LicenceException(16908302,errorMessage);
	        		}
	        		else
	        		{
	        		  scsXml = new String(file.getData());
	        		}
	          }
	          else if(name.equals("csa.xml"))
	          {
	          	if(!csaEnabled)
	            {
	        			errorMessage = errorMessage + ("Error CSA engine missing");
	      		      TraceLog.LOGGER.error(errorMessage);
	      		      throw new LicenceException(16908304,errorMessage);
	        		}
	          	else
	          	{
	          	  csaXml = new String(file.getData());
	          	}
	          }
	          else if(name.equals("emms.xml"))
	          {
	          	if(!emmsEnabled)
	            {
	        			errorMessage = errorMessage + ("Error EMMS engine missing");
	      		      TraceLog.LOGGER.error(errorMessage);
	      		      throw new LicenceException(16908303,errorMessage);
	        		}
	          	else
	          	{
	          		emmsXml = new String(file.getData());
	          	}
	          }
	        }
		}
		catch(Exception e)
		{
			// Every failure is rethrown as a `LicenceException`: licence errors keep their own
			// code, and any other exception gets 16908305.
			String errorMessage = "";
			int errorCode = 16908305;
			if(e instanceof LicenceException)
			{
				errorMessage = errorMessage + ("Error getting Simulcrypt configuration : " + e.getMessage());
				errorCode = ((LicenceException)e).getErrorCode();
			}
			else
			{
			  errorMessage = errorMessage + ("Unknown error getting Simulcrypt configuration : " + e.getMessage());
			}
			TraceLog.LOGGER.error(errorMessage,e);
		    throw new LicenceException(errorCode,errorMessage);
		}
		// The XML fields are not cleared before loading, so a value kept from an earlier load or
		// setter also satisfies this check.
		if((scsEnabled && scsXml == null) || (csaEnabled && csaXml == null) || (emmsEnabled && emmsXml == null))
		{
			String errorMessage = "";
			errorMessage = errorMessage + ("Error Simulcrypt configuration is uncomplete. Wrong number of configuration files");
			TraceLog.LOGGER.error(errorMessage);
		    throw new LicenceException(16908306,errorMessage);
		}
	}

	public final void saveConfiguration() throws Exception
	{
		// Each enabled engine must already have its XML, since `getBytes` is called on it
		// directly.
		Vector configs = new Vector(0);
		if(scsEnabled)
		{
			configs.add(new FileTransfer((byte) 5,"scs.xml", new ByteArrayInputStream(scsXml.getBytes())));
		}
		if(csaEnabled)
		{
			configs.add(new FileTransfer((byte) 5,"csa.xml", new ByteArrayInputStream(csaXml.getBytes())));
		}
		if(emmsEnabled)
		{
			configs.add(new FileTransfer((byte) 5,"emms.xml", new ByteArrayInputStream(emmsXml.getBytes())));
		}
		KeyCryptConnection connector = (KeyCryptConnection)driver;
		connector.setConfiguration(configs);
	}
	
	public final void enable() throws LicenceException
	{
		KeyCryptConnection connector = (KeyCryptConnection)driver;
		connector.startSimulcrypt();
		// If `startSimulcrypt` throws, `running` is left unchanged.
		running = true;
	}
	
	public final void disable() throws LicenceException
	{
		KeyCryptConnection connector = (KeyCryptConnection)driver;
		connector.stopSimulcrypt();
		running = false;
	}

	@Override
	public final void setIpSettings(AddressConfig addressConfig,
			boolean errorRecover) throws LicenceException
	{
		KeyCryptConnection connector = (KeyCryptConnection)driver;
		try
		{
		  // Any failure is logged with its cause and replaced by a `LicenceException` with a fixed
		  // message.
		  connector.writeGeneralConfig(addressConfig, errorRecover);
		}
		catch (Exception e)
		{
			TraceLog.LOGGER.error("Error setting IP settings", e);
			throw new LicenceException("Error setting IP settings");
		}
		
	}
	
	@Override
	public final void copyFrom(AbstractDevice device)
	{
		super.copyFrom(device);
		// The source must be a `SimulcryptDevice`; the XML strings are not copied, only the flags.
		SimulcryptDevice temp = (SimulcryptDevice) device;
		this.setScsEnabled(temp.isScsEnabled());
		this.setCsaEnabled(temp.isCsaEnabled());
		this.setEmmsEnabled(temp.isEmmsEnabled());
		
		// Status 1 means running, and every other status means stopped.
		if(temp.getStatus() == 1)
		{
			this.running = true;
		}
		else
		{
			this.running = false;
		}
	}
}

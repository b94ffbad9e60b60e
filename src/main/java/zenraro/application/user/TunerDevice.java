/*
 * Drives a tuner through whichever driver it was built with, preferring the RpcManager when
 * present over the BridgeDriver. Settings travel as a 12-byte block: frequency int at 0, hierarchy
 * short at 4, bandwidth short at 6 and slot int at 8. Writes count as successful only on a 0
 * result, and the readers decode the same layout into the cached tuning and hierarchy. tune checks
 * the frequency range first.
 */
package zenraro.application.user;

import zenraro.NetException;
import zenraro.driver.BridgeDriver;
import zenraro.newDriver.RpcManager;
import zenraro.satdata.TuningParams;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceMessageException;
import com.cytaria.polarplusmanager.log.TraceLog;

public final class TunerDevice extends TunerBase implements TraceLog {
	/**
	 * Last hierarchy written or read, stored as a signed byte.
	 */
	private byte	hierarchy;
	
	
	public TunerDevice(BridgeDriver driver) throws NetException {
		super(driver);
	}
	
	
	public TunerDevice(RpcManager newDriver) throws NetException {
		super(newDriver);
	}
	
	
	@Override
	public final boolean isFrequencyValid(TuningParams params)
	{
		boolean isValid = true;
		int freq;
		
		// Accepted frequencies are 174000 to 230000 and 470000 to 862000, both inclusive; 300000
		// and 862001 fail, while 470000 passes.
		if ((freq = params.getFrequency()) < 174000) {
			isValid = false;
		}
		
		else if (freq > 230000 &&  freq < 470000) {
			isValid = false;
		}
		else if (freq > 862000) {
			isValid = false;
		}
		
		return isValid;
	}
	
	
	@Override
	public final int getDeviceType() {
		return 1;
	}
	
	
	public final byte getHierarchy() {
		return this.hierarchy;
	}
	
	
	@Override
	public final void setConfiguration(SatelliteLink configData, TuningParams newTuningParams, int slot, byte newHierarchy) throws NetException {
		if(newTuningParams == null) {
			newTuningParams = new TuningParams();
		}
		
		int handlerVal = 0;
		byte[] configBuffer;
	    
		configBuffer = new byte[12];
		ByteUtils.putInt (configBuffer, 0, newTuningParams.getFrequency());
		ByteUtils.putShort(configBuffer, 4, (short) newHierarchy);
		ByteUtils.putShort(configBuffer, 6, (short) newTuningParams.getBandwidth());
		ByteUtils.putInt (configBuffer, 8, slot);
		
		// An exception from the RPC driver counts as result -1, while the bridge driver reports
		// its own result code.
		if(this.newDriver != null) {
	    	try {
	    		this.newDriver.setTunerConfiguration(configBuffer);
	    		
			} catch (Exception e) {
				handlerVal = -1;
			}
			
	    } else {
	    	handlerVal = driver.writeData(configBuffer);
	    }
		
		// The cached tuning and hierarchy change only after a 0 result.
		if(handlerVal == 0) {
			this.tuning = newTuningParams;
			this.hierarchy = newHierarchy;
			
			return;
		}
		
		LOGGER.error("ERROR setting tuner configuration.");
		throw new NetException("ERROR setting tuner configuration.");
	}
	
	
	@Override
	public final void readConfiguration() throws NetException {
		byte[] configData = null;
		
		if(newDriver != null) {
	    	try {
				configData = newDriver.getTunerConfiguration();
				
			} catch (Exception e) {
				configData = null;
			}
			
	    } else {
	       	configData = driver.readPayload();
	    }
		
		// No data from either driver ends in a NetException.
		if(configData == null) {
			throw new NetException("ERROR getting tuner configuration.");
		}
		
		int tunerIdx = 0;
		
		// Store retrieved settings.
		this.tuning = new TuningParams();
		this.tuning.setModulation((byte) 0);
		this.tuning.setFrequency(ByteUtils.readInt(configData, 0));
		this.hierarchy = (byte) ByteUtils.readShort(configData, 4);
		this.tuning.setBandwidth((int) ByteUtils.readShort(configData, 6));
		
		try {
			int requestedSlot;
			// Any nonzero slot below 150, negative ones included, is recorded with value 1, and
			// errors doing so are ignored.
			if ((requestedSlot = ByteUtils.readInt(configData, 8)) != 0 && requestedSlot < 150) {
				DeviceManager.getInstance().setSlotValue(requestedSlot, 1);
			}
		} catch (Exception e) {
		}
	}
	
	
	@Override
	public final SatelliteLink getConfiguration() throws NetException
	{
		byte[] configData = null;
		
		if(newDriver != null) {
	    	try {
	    		// When data comes back the cached tuning and hierarchy are refreshed from the same
	    		// layout; the method returns null in every case.
	    		configData = newDriver.resetTunerConfiguration();
	    		
			} catch (Exception e) {
				configData = null;
			}
			
	    } else {
	       	configData = driver.readFrame();
	    }
		
		if(configData != null) {
			int tunerIdx = 0;
			
			// store retrieved settings
			this.tuning = new TuningParams();
			this.tuning.setModulation((byte) 0);
			this.tuning.setFrequency(ByteUtils.readInt(configData, 0));
			this.hierarchy = (byte) ByteUtils.readShort(configData, 4);
			this.tuning.setBandwidth((int) ByteUtils.readShort(configData, 6));
		}
		
		return null;
	}
	
	
	@Override
	public final void tune(TuningParams newTuning, int slot, byte hierarchy) throws LicenceMessageException, NetException
	{
		int frequency = newTuning.getFrequency();
		int symbolRate = newTuning.getBandwidth();
		
		
		// A frequency outside the accepted bands is refused before anything is cached or sent.
		if(!isFrequencyValid(newTuning)) {
			throw new LicenceMessageException("Cannot Tune: Values of frequency and symbolRate not supported.");
		}
		
		// Write config
		tuning = new TuningParams(newTuning);
		this.hierarchy = hierarchy;
		// The mask prints the hierarchy unsigned.
		LOGGER.debug("Tuning: " + tuning + " | Hierarchy = " + Integer.toString(this.hierarchy & 0xFF));
		
		byte[] configBuffer = new byte[12];
		ByteUtils.putInt (configBuffer, 0, frequency);
		ByteUtils.putShort(configBuffer, 4, (short) hierarchy);
		// The bandwidth is written at offset 6, the same place setConfiguration uses.
		ByteUtils.putShort(configBuffer, 6, (short) symbolRate);
		ByteUtils.putInt (configBuffer, 8, slot);
		
		int handlerVal = 0;
		if(this.newDriver != null) {
	    	try {
	    		this.newDriver.tuneTuner(configBuffer);
	    	} catch (Exception e) {
	    		handlerVal = -1;
	    	}
	    } else {
	    	handlerVal = driver.applyConfig(configBuffer);
	    }
	    
	    if(handlerVal == 0) {
	    	LOGGER.debug("Tunned: " + newTuning);
	    	return;
	    }
		
		LOGGER.error("ERROR: performTuning: tunerTune(data)" + tuning);
		 throw new NetException("Cannot Tune.");
	}
}

package zenraro.application.user;

import zenraro.NetException;
import zenraro.driver.BridgeDriver;
import zenraro.newDriver.RpcManager;
import zenraro.satdata.TuningParams;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceMessageException;
import com.cytaria.polarplusmanager.log.TraceLog;

/**
 * Cable tuner (device type 3). Its configuration is exchanged as the same 12-byte buffer as
 * TunerDevice: frequency int at 0, modulation code short at 4, symbol rate short at 6 and slot int
 * at 8.
 */
public final class GenericTuner extends TunerBase implements TraceLog {

	public GenericTuner(BridgeDriver driver) throws NetException {
		super(driver);
	}

	public GenericTuner(RpcManager newDriver) throws NetException {
		super(newDriver);
	}

	/**
	 * Accepts the cable band, 47000 to 862000 kHz, ends included.
	 */
	@Override
	public final boolean isFrequencyValid(TuningParams params) {
		int freq = params.getFrequency();
		return freq >= 47000 && freq <= 862000;
	}

	@Override
	public final int getDeviceType() {
		return 3;
	}

	private static byte[] buildBuffer(TuningParams params, int slot) {
		byte[] buffer = new byte[12];
		ByteUtils.putInt(buffer, 0, params.getFrequency());
		ByteUtils.putShort(buffer, 4, (short) params.getModulationCode());
		ByteUtils.putShort(buffer, 6, (short) params.getSymbolRate());
		ByteUtils.putInt(buffer, 8, slot);
		return buffer;
	}

	/** Reads back a buffer written by buildBuffer; the broadcast type is cable (0x20). */
	private static TuningParams parseBuffer(byte[] data) {
		TuningParams params = new TuningParams();
		params.setFrequency(ByteUtils.readInt(data, 0));
		params.setSourceType((byte) 0x20);
		params.setModulationCode((byte) ByteUtils.readShort(data, 4));
		params.setSymbolRate(ByteUtils.readShort(data, 6) & 0xFFFF);
		return params;
	}

	@Override
	public final void setConfiguration(SatelliteLink configData, TuningParams newTuningParams, int slot, byte hierarchy) throws NetException {
		// A null tuning is replaced by a default one so the buffer can still be built.
		if (newTuningParams == null)
			newTuningParams = new TuningParams();

		int handlerVal = 0;
		byte[] configBuffer = buildBuffer(newTuningParams, slot);
		if (newDriver != null) {
			try {
				newDriver.setTunerConfiguration(configBuffer);
			} catch (Exception e) {
				handlerVal = -1;
			}
		} else {
			handlerVal = driver.writeData(configBuffer);
		}

		if (handlerVal != 0) {
			LOGGER.error("ERROR setting tuner configuration.");
			throw new NetException("ERROR setting tuner configuration.");
		}
		this.tuning = newTuningParams;
	}

	@Override
	public final void readConfiguration() throws NetException {
		byte[] configData = null;
		if (newDriver != null) {
			try {
				configData = newDriver.getTunerConfiguration();
			} catch (Exception e) {
				configData = null;
			}
		} else {
			configData = driver.readPayload();
		}
		if (configData == null)
			throw new NetException("ERROR getting tuner configuration.");
		this.tuning = parseBuffer(configData);
	}

	/**
	 * Reads the default frame as the sibling tuners do and takes the last tuning from it; a
	 * missing frame keeps the previous one. A cable tuner has no LNB, so config stays as held.
	 */
	@Override
	public final SatelliteLink getConfiguration() throws NetException {
		byte[] frame = null;
		if (newDriver != null) {
			try {
				frame = newDriver.resetTunerConfiguration();
			} catch (Exception e) {
				frame = null;
			}
		} else {
			frame = driver.readFrame();
		}
		if (frame != null)
			this.tuning = parseBuffer(frame);
		return config;
	}

	@Override
	public final void tune(TuningParams newTuning, int slot, byte polarization) throws LicenceMessageException, NetException {
		if (!isFrequencyValid(newTuning))
			throw new LicenceMessageException("Cannot Tune: Values of frequency and symbolRate not supported.");

		byte[] configBuffer = buildBuffer(newTuning, slot);
		int handlerVal = 0;
		if (newDriver != null) {
			try {
				newDriver.tuneTuner(configBuffer);
			} catch (Exception e) {
				handlerVal = -1;
			}
		} else {
			handlerVal = driver.applyConfig(configBuffer);
		}
		if (handlerVal != 0)
			throw new NetException("ERROR tuning.");
		tuning = new TuningParams(newTuning);
		LOGGER.debug("Tuning: " + tuning);
	}
}

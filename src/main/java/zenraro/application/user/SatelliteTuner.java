/*
 * Configures and tunes a satellite tuner through whichever driver TunerBase holds, using the RPC
 * manager when set and otherwise the bridge driver. Requests are byte frames: an 18-byte LNB block
 * with three frequency ints at offsets 0, 4 and 8, polarization and tone burst at 12 and 13, and
 * four host bytes at 14. The 32-byte form adds frequency, symbol rate, a modulation/polarization
 * byte, FEC and slot. readConfiguration and getConfiguration parse that layout back into the
 * inherited config and tuning. fetchConfiguration queries the device found at the host address and
 * caches its LNB setup, polarization and band, which getBand and getPolarization fill lazily.
 */
package zenraro.application.user;

import zenraro.NetException;
import zenraro.driver.BridgeDriver;
import zenraro.newDriver.RpcManager;
import zenraro.satdata.TuningParams;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.LicenceMessageException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.net.InetAddress;

/**
 * Clase que contiene el objeto SatellitLink con la configuracionde Lnb
 * 
 */
public final class SatelliteTuner extends TunerBase implements TraceLog
{
    /** Cached tuning configuration. */
    private SatelliteLink cachedConfig= null;
    
    /** Cached polarization. */
    private byte cachedPolarization= -1;
    
    /** Cached band. */
    private int cachedBand= -1;

    
    /**
     * The driver passed in decides which path every request takes; the other driver field stays
     * null.
     */
    public SatelliteTuner(final BridgeDriver driverObj) throws NetException
    {
        super(driverObj);
    }

    /**
     * Passing an RpcManager routes every request through it instead of the bridge driver.
     */
    public SatelliteTuner(final RpcManager newDriverObj) throws NetException
    {
        super(newDriverObj);
    }

    @Override
    public final int getDeviceType()
    {
        return 0;
    }

    @Override
    public final boolean isFrequencyValid(final TuningParams tuning)
    {
        // The symbol rate is stored in thousands and scaled to symbols per second. 30000 gives
        // 30,000,000, which is valid for modulation 0. 50000 is rejected for modulation 0 but
        // accepted for modulation 1, whose upper limit is 90,000,000. Any other modulation code
        // passes unchecked.
        final int symbolRate = tuning.getSymbolRate() * 1000;
        boolean support= true;
        
        // DVBS
        if ( tuning.getModulationCode() == 0 )
        {
            if ( (symbolRate > 45000000) || (symbolRate < 1000000) )
                support= false;
        }
        // DVBS2
        else if ( tuning.getModulationCode() == 1 )
        {
            if ( (symbolRate > 90000000) || (symbolRate < 1000000) )
                support= false;
        }

        return support;
    }

    @Override
    public final void reloadConfiguration() throws NetException
    {
        try
        {
            // If reading fails, a blank SatelliteLink is written with no tuning and the read is
            // repeated; an exception from that write or the second read propagates. A fresh object
            // is passed rather than null because setConfiguration reads its fields.
            readConfiguration();
        }
        catch (final Exception e)
        {
            // There is no tuning info, so avoid it.
            setConfiguration(new SatelliteLink(), null, 0, (byte) 0);
            readConfiguration();
        }
    }

    @Override
    public final void setConfiguration(final SatelliteLink config, final TuningParams tuning, final int slot, final byte pol) throws NetException
    {
        byte[] data = null;
        byte polarization;
        byte fec;
        int freq;
        boolean setTuning;
        int symbolRate;

        // A tuning value selects the 32-byte frame with channel data; without it only the 18-byte
        // LNB block is sent and the stored tuning is kept.
        setTuning= (tuning != null);
        
        if ( setTuning )
            data= new byte[32];
        else
            data= new byte[18];
        
        ByteUtils.putInt(data, 0, config.getLowFrequency());
        ByteUtils.putInt(data, 4, config.getLoFrequency());
        ByteUtils.putInt(data, 8, config.getHighFrequency());

        data[12]= config.getPolarization();
        data[13]= config.getToneBurst();

        // getHostBytes must supply at least four bytes, which are copied into offsets 14 to 17.
        final byte[] hostData = config.getHostBytes();
        System.arraycopy(hostData, 0, data, 14, 4);

        if ( setTuning )
        {
            freq= tuning.getFrequency();
            
            ByteUtils.putInt(data, 18, freq);

            // The symbol rate goes out in symbols per second, so 27500 becomes 27,500,000.
            symbolRate= tuning.getSymbolRate() * 1000;

            ByteUtils.putInt(data, 22, symbolRate);

            polarization= tuning.getPolarization();
            fec= tuning.getFecInner();

            // The modulation code fills the high nibble and the polarization the low one:
            // modulation 1 with polarization 2 gives 0x12, and higher bits of either are dropped.
            data[26]= (byte) (((tuning.getModulationCode() << 4) & 0xF0) | (polarization & 0x0F));
            data[27]= fec;
            ByteUtils.putInt(data, 28, slot);
        }

        // An exception from the RPC driver becomes -1, so both paths share the result check below,
        // where only 0 counts as success.
        int result= 0;
        
        if ( newDriver != null )
        {
            try
            {
                newDriver.setTunerConfiguration(data);
            }
            catch (Exception e)
            {
                result= -1;
            }
        }
        else
            result= driver.writeData(data);
        
        if ( result == 0 )
        {
            // config and tuning are replaced only after the device accepts the frame, so a failure
            // leaves the previous state in place.
            this.config= config;
            
            if ( setTuning )
                this.tuning= tuning;
        }
        else
        {
            LOGGER.error("ERROR setting tuner configuration.");
    
            throw new NetException("ERROR setting tuner configuration.");
        }
    }

    public final void sendConfiguration(final AbstractDevice actualDevice, final SatelliteLink config) throws NetException, LicenceException2
    {
        final byte[] data;
        int result;
        
        // Only the 18-byte LNB block is sent, never tuning data.
        data= new byte[18];
        ByteUtils.putInt(data, 0, config.getLowFrequency());
        ByteUtils.putInt(data, 4, config.getLoFrequency());
        ByteUtils.putInt(data, 8, config.getHighFrequency());

        data[12]= config.getPolarization();
        data[13]= config.getToneBurst();

        final byte[] hostData = config.getHostBytes();
        System.arraycopy(hostData, 0, data, 14, 4);

        if ( actualDevice == null )
            throw new NetException("Error in the communication with the slave device.");
        
        // A device with no setup uses entry 0, which may lack a licence value. Any other setup id
        // without a licence entry is refused with NoPermissionException before anything is sent.
        int setupId = 0;
        
        if ( actualDevice.getSetup() != null )
        	setupId = actualDevice.getSetup().getId();
        
        byte[] licenceValue= LicenceManager.getInstance().readEntry(setupId);
        
        if ((licenceValue == null ) && (setupId != 0))
            throw new NoPermissionException();

        // Llamar al newDriver del sistema...
        if ( newDriver != null )
        {
            // The call used depends on this tuner's own driver, not on the target device; the
            // bridge path uses a static call addressed to the device.
            result= 0;

            try
            {
                newDriver.setTunerConfigurationSlave(actualDevice.getAddress(), data, licenceValue);
            }
            catch (Exception e)
            {
                result= -1;
            }
        }
        else
            result= BridgeDriver.setSlaveConfiguration(actualDevice.getAddress(), data, licenceValue);

        if ( result != 0 )
            throw new NetException("Error setting the new configuration in device " + actualDevice.getDisplayName());
    }

    /**
     * Lee del sintonizador la configuracion de LNB y, si la trama la incluye, el ultimo tuning.
     */
    @Override
    public final void readConfiguration() throws NetException
    {
        byte[] frameTuner= null;

        if ( newDriver != null )
        {
            try
            {
                frameTuner= newDriver.getTunerConfiguration();
            }
            catch (Exception e)
            {
                frameTuner= null;
            }
        }
        else
            frameTuner= driver.readPayload();

        // A missing frame from either driver is an error here, unlike in getConfiguration.
        if ( frameTuner == null )
            throw new NetException("ERROR getting tuner configuration.");

        // Values are written into the existing config object, so anything holding the result of
        // getConfig sees them.
        config.setLowFrequency(ByteUtils.readInt(frameTuner, 0));
        config.setLoFrequency(ByteUtils.readInt(frameTuner, 4));
        config.setHighFrequency(ByteUtils.readInt(frameTuner, 8));
        config.setPolarization(frameTuner[12]);
        config.setToneBurst(frameTuner[13]);

        final byte[] addrBytes = new byte[4];
        System.arraycopy(frameTuner, 14, addrBytes, 0, 4);
        config.setHost(addrBytes);

        // Ultimas caracteristicas de sintonizacion
        tuning= new TuningParams();

        // tuning is always replaced by a fresh object, so an 18-byte frame leaves it empty;
        // channel data is parsed only from longer frames.
        if ( frameTuner.length > 18 )
        {
            tuning.setSourceType((byte) 16);
            // The frequency is truncated to a whole thousand, so 11,778,523 becomes 11,778,000;
            // the symbol rate is converted back to thousands.
            tuning.setFrequency(ByteUtils.readInt(frameTuner, 18) / 1000 * 1000);
            tuning.setSymbolRate(ByteUtils.readInt(frameTuner, 22) / 1000);

            // The high nibble of byte 26 is the modulation code and the low nibble the
            // polarization, matching how setConfiguration and tune pack it.
            final byte modCode= (byte) ((frameTuner[26] & 0xF0) >> 4);

            tuning.setModulationCode(modCode);
            tuning.setPolarization((byte) (frameTuner[26] & 0x0F));
            tuning.setFecInner(frameTuner[27]);

            try
            {
                final int slot= ByteUtils.readInt(frameTuner, 28);

                // Only slot numbers 1 to 149 are passed on to the device manager. Any exception
                // while reading or applying the slot is ignored, so the parsed configuration
                // stands.
                if ( (slot != 0) && (slot < 150) )
                    DeviceManager.getInstance().setSlotValue(slot, 0);
            }
            catch (Exception e)
            {
                // Si no se puede procesar el slot, se ignora.
            }
        }
    }

    /**
     * Lee del sintonizador la configuracion de LNB y, si la trama la incluye, el ultimo tuning.
     * 
     * @return config objeto SatellitLink
     */
    @Override
    public final SatelliteLink getConfiguration() throws NetException
    {
        byte[] frameTuner= null;

        if ( newDriver != null )
        {
            try
            {
                // Uses a different RPC call and bridge read than readConfiguration. A missing
                // frame is not an error and returns config and tuning unchanged.
                frameTuner= newDriver.resetTunerConfiguration();
            }
            catch (Exception e)
            {
                frameTuner= null;
            }
        }
        else
            frameTuner= driver.readFrame();

        if ( frameTuner != null )
        {
            config.setLowFrequency(ByteUtils.readInt(frameTuner, 0));
            config.setLoFrequency(ByteUtils.readInt(frameTuner, 4));
            config.setHighFrequency(ByteUtils.readInt(frameTuner, 8));
            config.setPolarization(frameTuner[12]);
            config.setToneBurst(frameTuner[13]);

            final byte[] addrBytes = new byte[4];
            System.arraycopy(frameTuner, 14, addrBytes, 0, 4);
            config.setHost(addrBytes);

            // Ultimas caracteristicas de sintonizacion
            tuning= new TuningParams();

            if ( frameTuner.length > 18 )
            {
                tuning.setSourceType((byte) 16);
                // Unlike readConfiguration, the frequency is kept exactly and the slot field is
                // not read.
                tuning.setFrequency(ByteUtils.readInt(frameTuner, 18));
                tuning.setSymbolRate(ByteUtils.readInt(frameTuner, 22) / 1000);

                final byte modCode= (byte) ((frameTuner[26] & 0xF0) >> 4);

                tuning.setModulationCode(modCode);
                tuning.setPolarization((byte) (frameTuner[26] & 0x0F));
                tuning.setFecInner(frameTuner[27]);
            }
        }
        // El metodo devuelve una configuracion completa.
        return (config);
    }

    public final int selectBand(final int frequency)
    {
        // With a high-band threshold of 11,700,000, frequency 12,000,000 gives 11 and 10,900,000
        // gives 12; a threshold of 0 always gives 12.
        final int freqBand = config.getHighFrequency();
        
        // 11: banda alta, 12: banda baja
        return (((freqBand != 0) && (frequency >= freqBand)) ? 11 : 12);
    }

    public final int getBand()
    {
        // fetchConfiguration queries only while no configuration is cached, so once one is cached
        // a band of -1 is returned without a new query. Any failure, including a missing licence,
        // leaves -1.
        if (cachedConfig == null || cachedBand == -1)
        {
            try
            {
                // The tuner's configured host names the device whose settings are fetched.
                final InetAddress dhcpAddress= InetAddress.getByName(config.getHost());

                fetchConfiguration(dhcpAddress);
            }
            catch (final Exception e)
            {
                cachedBand= -1;
            }
        }

        return (cachedBand);
    }

    public final byte getPolarization()
    {
        // Only an unset polarization triggers a fetch; -1 is returned when none could be
        // determined.
        if (cachedPolarization == -1)
        {
            try
            {
                final InetAddress dhcpAddress= InetAddress.getByName(config.getHost());

                fetchConfiguration(dhcpAddress);
            }
            catch (final Exception e)
            {
                cachedPolarization= -1;
            }
        }

        return (cachedPolarization);
    }

    public final SatelliteLink fetchConfiguration(final InetAddress dhcpAddress) throws LicenceException2, NoPermissionException
    {
        // Work is done only while nothing is cached. Once set, the cached configuration is
        // returned as is and never refreshed by this class.
        if (cachedConfig == null)
        {
            final DeviceManager deviceManager= DeviceManager.getInstance();
            
            // The device is looked up by address with kind 0 first and kind 16 as a fallback; when
            // neither matches, all three caches are reset and null is returned.
            AbstractDevice device = DeviceManager.findDevice(dhcpAddress, 0);
            if (device == null)
            {
                final DeviceManager manager= DeviceManager.getInstance();

                device= DeviceManager.findDevice(dhcpAddress, 16);
            }
            
            if ( device == null )
            {
                cachedConfig = null;
                cachedPolarization = -1;
                cachedBand = -1;
            }
            else
            {
                int slot= 0;
                
                if( device.getSetup() != null )
                    slot= device.getSetup().getId();
                
                // The same licence rule as in sendConfiguration applies, and the exception leaves
                // the caches untouched.
                byte[] licenceValue= LicenceManager.getInstance().readEntry(slot);
                
                if ((licenceValue == null )&& (slot != 0))
                    throw new NoPermissionException("You don't have permissions to get MASTER device information.");
                
                byte[] data= null;
                
                try
                {
                    // A temporary driver of whichever kind the device's secondary unit supports is
                    // opened, read once and closed; any exception is treated as no data.
                    if ( (device.getSecondaryUnit() != null) && device.getSecondaryUnit().supportsNewDriver() )
                    {
                        final RpcManager newDriverObj= new RpcManager(device.getAddress(), device.getBufferSize(), licenceValue);
                        newDriverObj.open();
    
                        data= newDriverObj.getTunerConfiguration();
    
                        newDriverObj.closeDevice();
                    }
                    else
                    {
                        final BridgeDriver aux= new BridgeDriver(device.getAddress(), device.getBufferSize(), licenceValue);
                        aux.open(deviceManager.getSystemSettings().getTimeout());
                        data = aux.readPayload();
                        aux.close();
                    }
                }
                catch (Exception e)
                {
                    data= null;
                }
                
                if ( data == null )
                {
                    cachedConfig = null;
                    cachedPolarization = -1;
                    cachedBand = -1;
                }
                else
                {
                    cachedConfig = new SatelliteLink();
                    
                    try
                    {
                        cachedConfig.setLowFrequency(ByteUtils.readInt(data, 0));
                        cachedConfig.setLoFrequency(ByteUtils.readInt(data, 4));
                        cachedConfig.setHighFrequency(ByteUtils.readInt(data, 8));
                        cachedConfig.setPolarization(data[12]);
                        cachedConfig.setToneBurst(data[13]);
    
                        final byte[] addrBytes= new byte[4];
                        System.arraycopy(data, 14, addrBytes, 0, 4);
                        cachedConfig.setHost(addrBytes);
                        
                        TuningParams partialTuning= new TuningParams();
                        
                        // With tuning data present, polarization comes from the tuning byte. The
                        // band comes from comparing the tuned frequency with the high-band
                        // threshold, or from the tone burst when no frequency was tuned; a
                        // threshold of 0 always means 12.
                        if ( data.length > 18 )
                        {
                            partialTuning.setSourceType((byte) 16);
                            partialTuning.setFrequency(ByteUtils.readInt(data, 18));
                            partialTuning.setSymbolRate(ByteUtils.readInt(data, 22) / 1000);
                
                            final byte modCode= (byte) ((data[26] & 0xF0) >> 4);
                            
                            partialTuning.setModulationCode(modCode);
                            partialTuning.setPolarization((byte) (data[26] & 0x0F));
                            partialTuning.setFecInner(data[27]);
                            
                            cachedPolarization= partialTuning.getPolarization();
                            
                            final int freqBand= cachedConfig.getHighFrequency();
                            final int tuningFreq= partialTuning.getFrequency();
                
                            if ( freqBand != 0 )
                            {
                                if ( tuningFreq == 0 )
                                {
                                    // Tone burst 0 or 2 gives 12, 1 gives 11, and any other value
                                    // gives -1.
                                    switch (cachedConfig.getToneBurst())
                                    {
                                        case 0:
                                            cachedBand= 12;
                                            break;
                                        case 1:
                                            cachedBand= 11;
                                            break;
                                        case 2:
                                            cachedBand= 12;
                                            break;
                                        default:
                                            cachedBand= -1;
                                    }
                                }
                                else
                                {
                                    // For a threshold of 11,700,000, a tuned 10,900,000 gives 12
                                    // and 11,700,000 gives 11.
                                    if ( tuningFreq < freqBand )
                                        cachedBand= 12;
                                    else
                                        cachedBand= 11;
                                }
                            }
                            else
                                cachedBand= 12;
                        }
                        else
                        {
                            // Without tuning data the band follows the tone burst as above.
                            // Polarization becomes 1 only when the LNB polarization is nonzero;
                            // otherwise cachedPolarization keeps its earlier value.
                            switch (cachedConfig.getToneBurst())
                            {
                                case 0:
                                    cachedBand= 12;
                                    break;
                                case 1:
                                    cachedBand= 11;
                                    break;
                                case 2:
                                    cachedBand= 12;
                                    break;
                                default:
                                    cachedBand= -1;
                            }
                            
                            if ( cachedConfig.getPolarization() != 0 )
                                cachedPolarization= 1;
                        }
                    }
                    catch (Exception e)
                    {
                        // Any parse error, such as a frame shorter than the offsets read, clears
                        // all three caches.
                        cachedConfig= null;
                        cachedPolarization= -1;
                        cachedBand= -1;
                    }
                }
            }
        }

        return (cachedConfig);
    }

    /**
     * Tune con TuningParams
     * 
     * @param params
     *            TuningParams
     * @param slot
     *            int
     * @param polarization
     *            byte
     */
    @Override
    public final void tune(final TuningParams params, final int slot, final byte polarization) throws LicenceMessageException, NetException
    {
        byte[] data = null;
        int symbolRate;
        byte fec;

        // The parameters are checked before anything is stored or sent.
        if ( !isFrequencyValid(params) )
        {
            final String msg= "Cannot Tune: Values of frequency and symbolRate not supported.";

            throw new LicenceMessageException(msg);
        }

        // A copy of params becomes the stored tuning before sending, so it reflects the request
        // even if the tuner then rejects it.
        tuning= new TuningParams(params);

        LOGGER.debug("Tuning: " + tuning);

        final int freq= tuning.getFrequency();
        symbolRate= tuning.getSymbolRate() * 1000;

        // Polarization is taken from the tuning parameters. The frame carries the current LNB
        // block followed by the channel data, in the same 32-byte layout as setConfiguration.
        final byte pol= tuning.getPolarization();
        fec= tuning.getFecInner();

        data= new byte[32];

        ByteUtils.putInt(data, 0, config.getLowFrequency());
        ByteUtils.putInt(data, 4, config.getLoFrequency());
        ByteUtils.putInt(data, 8, config.getHighFrequency());
        data[12]= config.getPolarization();
        data[13]= config.getToneBurst();
        
        // Añadir los bytes que habia en la configuracion de red.
        final byte[] hostData = config.getHostBytes();
        System.arraycopy(hostData, 0, data, 14, 4);

        ByteUtils.putInt(data, 18, freq);
        ByteUtils.putInt(data, 22, symbolRate);

        data[26]= (byte) (((tuning.getModulationCode() << 4) & 0xF0) | (pol & 0x0F));
        data[27]= fec;
        ByteUtils.putInt(data, 28, slot);
        int result= 0;

        // RPC exceptions map to -1 as in setConfiguration, and any nonzero result is logged and
        // raises NetException.
        if ( newDriver != null )
        {
            try
            {
                newDriver.tuneTuner(data);
            }
            catch (Exception e)
            {
                result= -1;
            }
        }
        else
            result= driver.applyConfig(data);

        if ( result != 0 )
        {
            LOGGER.error("ERROR Tuning: tunerTune(data) : " + tuning);

            throw new NetException("Cannot Tune.");
        }
        else
            LOGGER.debug("Tunned: " + tuning);
    }

}

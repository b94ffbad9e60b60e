package com.cytaria.polarplusmanager.bridgemod;

import zenraro.NetException;

import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.dao.TransmissionSettings;
import com.cytaria.polarplusmanager.xml.TerrestrialXmlWriter;

/**
* Extends the BridgeConfig to support the managing of the additional configuration information.
*/
public final class MultiplexBridgeConfig extends BridgeConfig
{
    /** Output Configuration Reference */
    private TransmissionSettings outputConfig = null;

    /**
     * The output configuration starts non-null, so clone can call clone on it unless
     * setOutputConfig later stores null.
     */
    public MultiplexBridgeConfig()
    {
        /* Create the Output Configuration */
        outputConfig = new TransmissionSettings();
    }

    /**
    * Get the Transmission interface configuration included in the multiplexer.
    */
    public final TransmissionSettings getOutputConfig()
    {
        return(outputConfig);
    }

    /**
    * Set the Transmission interface configuration included in the multiplexer.
    */
    public final void setOutputConfig(TransmissionSettings oConfig)
    {
        // The reference is stored as given, so the caller and this object share the same
        // TransmissionSettings.
        outputConfig = oConfig;
    }

    /**
    * Write the current configuration into the XML.
    */
    @Override
    public final void save(String stationName) throws NetException
    {
        try
        {
            TerrestrialXmlWriter xmlWriter = new TerrestrialXmlWriter(
                    stationName,
                    this);
            xmlWriter.save();
        }
        catch(NetException ne)
        {
            // A NetException is rethrown unchanged so its message reaches the caller. Any other
            // exception is wrapped with a message chosen by mode.
            throw(ne);
        }
        catch(Exception e)
        {
            if (mode == 2)
            {
                throw(new NetException("General error saving Output Configuration.", e));
            }
            else
            {
                throw(new NetException("General error saving Multiplexing Configuration.", e));
            }
        }
    }

    /**
    * Clones this instance of the class including the output interface configuration.
    */
    @Override
    public final MultiplexBridgeConfig clone()
    {
        MultiplexBridgeConfig cloned = new MultiplexBridgeConfig();

        cloned.setMode(getMode());
        cloned.setPort(getPort());
        cloned.setAddress(getAddress());
        cloned.setBandwidth(getBandwidth());
        cloned.setSlot(getSlot());
        cloned.setDelay(getDelay());
        cloned.setBuffer(getBuffer());
        cloned.setSourceAddress(getSourceAddress());
        cloned.setSourcePort(getSourcePort());
        cloned.setFlags(getFlags());

        // The output configuration is cloned here, while copyFrom shares the reference. A clone
        // can therefore be edited without touching this instance.
        cloned.setOutputConfig(getOutputConfig().clone());

        return(cloned);
    }

    /**
    * Copies the BridgeConfig parameters of the given object to this object.
    *
    * @param bridgeConfig The origin where the parameters will be copied from.
    */
    @Override
    public final void copyFrom(BridgeConfig bridgeConfig)
    {
        setMode(bridgeConfig.getMode());
        setPort(bridgeConfig.getPort());
        setAddress(bridgeConfig.getAddress());
        setBandwidth(bridgeConfig.getBandwidth());
        setSlot(bridgeConfig.getSlot());
        setDelay(bridgeConfig.getDelay());
        setBuffer(bridgeConfig.getBuffer());
        setSourceAddress(bridgeConfig.getSourceAddress());
        setSourcePort(bridgeConfig.getSourcePort());
        setFlags(bridgeConfig.getFlags());
        // The output configuration is only copied from a MultiplexBridgeConfig. From a plain
        // BridgeConfig the current output configuration is kept. The reference is shared, not
        // cloned.
        if(bridgeConfig instanceof MultiplexBridgeConfig == true)
        {
            setOutputConfig(((MultiplexBridgeConfig)bridgeConfig).getOutputConfig());
        }
    }
}

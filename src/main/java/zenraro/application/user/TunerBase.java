package zenraro.application.user;

import zenraro.NetException;
import zenraro.driver.BridgeDriver;
import zenraro.newDriver.RpcManager;
import zenraro.satdata.TuningParams;

import com.cytaria.polarplusmanager.LicenceMessageException;

/**
 *         Clase que unifica todos los driver (antiguo y nuevo).
 */
public abstract class TunerBase
{
    /** Driver del sistema. */
    protected BridgeDriver driver;
    
    /** Nuevo driver para el sistema. */
    protected RpcManager newDriver;
    
    /** Configuracion actual del sintonizador */
    protected SatelliteLink config = new SatelliteLink();

    /** Ultimo tuning */
    protected TuningParams tuning;

    /**
     * Only the old driver is set here, so newDriver stays null and every driver branch in this
     * hierarchy takes the BridgeDriver path.
     */
    public TunerBase(final BridgeDriver driverObj)
    {
        driver = driverObj;
    }

    /**
     * Only the RPC driver is set here; wherever newDriver is non-null it takes precedence over
     * driver.
     */
    public TunerBase(final RpcManager rpcObj)
    {
        newDriver = rpcObj;
    }

    public final TuningParams getTuning()
    {
        return tuning;
    }

    public final SatelliteLink getConfig()
    {
        return config;
    }

    /**
     * Any non-zero status from whichever driver is active is reported as a NetException.
     */
    public final void initialize() throws NetException
    {
        int status;
        
        if ( newDriver != null )
            status= RpcManager.getApiVersion();
        else
            status= driver.getStatus();
        
        if ( status != 0 )
            throw new NetException("ERROR initializing the tuner !!");
    }

    /**
     * If the first read fails, a configuration without tuning is written and the read is tried
     * once more; a second failure propagates to the caller.
     */
    public void reloadConfiguration() throws NetException
    {
        try
        {
            readConfiguration();
        }
        catch (final Exception e)
        {
            // There is no tuning info, so avoid it.
            setConfiguration(null, null, 0, (byte) 0);
            readConfiguration();
        }
    }

    /**
     * Lee la configuracion actual del sintonizador.
     * 
     * @return SatellitLink Con los datos de tuning y LNB
     */
    public abstract SatelliteLink getConfiguration() throws NetException;

    /**
     * Lee la configuracion del sintonizador y actualiza la configuracion de LNB y el ultimo tuning.
     */
    public abstract void readConfiguration() throws NetException;

    /**
     * Configurar el sintonizador con los datos de LNB y, si se indican, los del canal a sintonizar
     * 
     * @param satellitLink SatellitLink
     * @param tuning TuningParams
     * @param slot int
     * @param pol byte
     */
    public abstract void setConfiguration(final SatelliteLink satellitLink, final TuningParams tuning, final int slot, final byte pol) throws NetException;

    /**
     * Comprueba si los parametros de sintonizacion estan soportados por el sintonizador
     * 
     * @param tuningParams
     *            TuningParams
     * @return boolean
     */
    public abstract boolean isFrequencyValid(final TuningParams tuningParams);

    /**
     * Obtiene el tipo de sintonizador
     * 
     * @return int
     */
    public abstract int getDeviceType();

    /**
     * Sintonizacion de un canal con parametros de sintonizacion
     * 
     * @param carrieParams
     *            TuningParams
     */
    public abstract void tune(final TuningParams carrieParams, final int slot, final byte polarization) throws LicenceMessageException, NetException;

}

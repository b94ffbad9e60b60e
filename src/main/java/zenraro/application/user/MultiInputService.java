package zenraro.application.user;

import zenraro.NetAddressUtils;
import zenraro.satdata.ElementaryStream;

import com.cytaria.polarplusmanager.log.TraceLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The MultiIn service structure.
 * 
 */
public final class MultiInputService extends BaseStream implements TraceLog
{
    /** PIDs. */
    private ElementaryStream[] pids= new ElementaryStream[0];

    /** PID Mapping. */
    private Hashtable pidMapping= new Hashtable(0);

    /** Primary destination (address:port). */
    private Address primaryDestination;

    /** Multicast destinations (address:port). */
    private Vector destinations;

    /** Transcoding parameters. */
    private StreamFormat transcodeSettings;

    /** Streaming profile. */    
    private byte profile;
    
    /** PID mask. */
    private short pidMask;
    
    /** Enable or not this destination. */
    private boolean active;

    /** Service code on the device. */
    private byte code;

    /** PID given to the remapped stream (PID remapping modes). */
    private short remap;

    /** PID filtering on (filter modes). */
    private boolean filter;
    
    /**
     * Codes used: 0 SPTS-UDP, 1 SPTS-RTP, 2 MPE, 6 Raw-RTP, 7 ISMA-RTP; any other value is named
     * "Unknown".
     */
    private byte transportMode;

    /**
     * Creates a new MultiInService instance.
     */
    public MultiInputService()
    {
        super();
    }

    /**
     * Creates a new MultiInService instance.
     * 
     * @param drawable
     *            the information to initialize the multiservice instance.
     */
    public MultiInputService(final StreamInfo drawable)
    {
        String broLabel;
        String unicastAddress;
        int numPids, i;

        broLabel = new String(drawable.getName() + " TRANS.");

        label = broLabel;
        identifier = drawable.getIdentifier();

        index = -1;

        // The service PID maps to the first PID; each stream PID added below maps to itself.
        mapPid(drawable.getPid(), (short) drawable.getFirstPid());

        status = 0;

        // Fill PID information (all streams but the PCR one)
        // Stream addresses of type 3 are skipped below
        numPids = 0;
        for (int j= 0; j < drawable.getStreamAddresses().size(); j++)
            if (((StreamAddress) drawable.getStreamAddresses().get(j)).getStreamType() != 3)
                numPids++;

        ElementaryStream[] elements= new ElementaryStream[numPids];
        
        i= 0;
        
        for (int j= 0; j < drawable.getStreamAddresses().size(); j++)
        {
            final StreamAddress streamAddress= (StreamAddress) drawable.getStreamAddresses().get(j);
            
            if (streamAddress.getStreamType() != 3)
            {
                // Stream type 1 becomes -15, type 2 becomes -16, and any other type except 3
                // becomes -128.
                byte type = -128;

                if (streamAddress.getStreamType() == 1)
                    type = -15;
                else if (streamAddress.getStreamType() == 2)
                    type = -16;

                elements[i]= new ElementaryStream((short) streamAddress.getPid(), type);
                i++;

                mapPid((short) streamAddress.getPid(), (short) streamAddress.getPid());
            }
        }
        
        pids= elements;
        
        // Defaults are profile 2, mode SPTS-UDP and PID mask 8191 (0x1FFF, all 13 bits set).
        profile = 2;
        transportMode= 0;
        pidMask = 8191;
        // Every new service starts with one destination on port 50000, using an address taken from
        // the streaming list.
        unicastAddress= DeviceManager.getInstance().getStreamingListView().getFreeAddress(50000);
        addDestination(new Address(unicastAddress, 50000, 50000));
        transcodeSettings = StreamFormat.defaults();
    }

    /**
     * Gets the address list of this Service. The format is address1:port1,...:port2
     * 
     * @return the address:port list.
     */
    @Override
    public String getAddressPortsText()
    {
        Address value = null;
        String address = new String();
        int port, i;
        
        if (destinations != null)
        {
            i = 0;
            
            for (Enumeration e = destinations.elements(); e.hasMoreElements();)
            {
                value = (Address) e.nextElement();
                
                if ( i == 0 )
                {
                    final String hostAddress= value.getHost();
                    
                    // Para direcciones IPv6, escribir el texto entre corchetes.
                    if ( hostAddress.indexOf(":") != -1 )
                    {
                        address= address.concat("[").concat(hostAddress).concat("]:");
                    }
                    else
                        address= address.concat(hostAddress).concat(":");
                }
                
                port = value.getPort();
                
                if ( i == 0 )
                    address= address.concat(Integer.toString( port & 0xFFFF ));
                else
                    address= address.concat("," + Integer.toString( port & 0xFFFF ));
                
                i++;
            }
        }

        return (address);
    }

    /**
     * Adds a MultiInService destination.
     * 
     * @param address
     *            the destination (address:port).
     */
    public void addDestination(final Address address)
    {
        // The list is created on demand, so a null left by setDestinations or clearDestinations is
        // accepted.
        if (destinations == null)
            destinations = new Vector(1);

        destinations.add(address);
    }

    /**
     * Adds a PID mapping to this service.
     * 
     * @param pid
     *            the original PID.
     * @param mappedPid
     *            the mapped PID.
     */
    public void mapPid(final short pid, final short mappedPid)
    {
        // The map is created on demand, so a null left by setPidMapping or clearPidMapping is
        // accepted.
        if (pidMapping == null)
            pidMapping = new Hashtable(1);

        pidMapping.put(new Short(pid), new Short(mappedPid));
    }

    /**
     * Gets the pids information.
     * 
     * @return the pids list.
     */
    public ElementaryStream[] getPids()
    {
        return (pids);
    }

    public Vector getPidList()
    {
        // Returns the PID ids in array order and ignores the mapping.
        final Vector pidList= new Vector(pids.length);
        
        for (int i= 0; i < pids.length; i++)
            pidList.add(new Short(pids[i].getId()));
        
        return (pidList);
    }
    
    /**
     * Sets the pids list.
     * 
     * @param newPids
     *            the pids list.
     */
    public void setPids(final ElementaryStream[] newPids)
    {
        pids = newPids;
    }

    /**
     * Gets the mapping list as a string (0x21,0x24,...0x27).
     * 
     * @return the mapping string.
     */
    public String getPidMappingString()
    {
        // e.g. PIDs 0x21 and 0x24, with 0x24 mapped to 0x30, give "0x21,0x30"; unmapped PIDs print
        // their own id, and no PIDs give "".
        Short value;
        String mapping = new String();
        boolean separator = false;

        for (int i = 0; i < pids.length; i++)
        {
            if (separator)
                mapping = mapping.concat(",");
            
            separator = true;
            value = (Short) pidMapping.get(new Short(pids[i].getId()));
            
            if (value != null)
                mapping = mapping.concat("0x" + Integer.toHexString( value.shortValue() & 0xFFFF ).toUpperCase());
            else
                mapping = mapping.concat("0x" + Integer.toHexString( pids[i].getId() & 0xFFFF ).toUpperCase());
        }

        return (mapping);
    }

    /**
     * Checks the transcoding restrictions of a unicast primary destination.
     * 
     * @return the error message, or null if the configuration is allowed.
     */
    @Override
    public String getLabel()
    {
        // Requires a primary destination. Multicast destinations are never restricted; unicast
        // allows at most 2 PIDs, at most one of them audio and one video.
        final String error;
        
        final Address destination= getPrimaryDestination();
        
        if ( !NetAddressUtils.isValidMulticast(destination.getHost()) )
        {
            error= null;
            
            if ( pids.length > 2 )
                return ("The transcoding of unicast streaming with more than 2 PIDs isn't allowed.");
            else
            {
                int audioCount= 0;
                int videoCount= 0;
                
                for (int i= 0; i < pids.length; i++)
                {
                    if ( pids[i].isAudio() )
                        audioCount++;
                    else if ( pids[i].isVideo() )
                        videoCount++;
                }
                
                if ( (videoCount > 1) || (audioCount > 1) )
                    return ("The transcoding of unicast streaming with 2 audios isn't allowed.");
            }
        }
        else
            error= null;

        return (error);
    }

    /**
     * Gets the transport mode.
     * 
     * @return the transport mode.
     */
    public byte getTransportMode()
    {
        return (transportMode);
    }

    /**
     * Gets the transport mode name.
     * 
     * @return the transport mode.
     */
    public String getTransportModeName()
    {
        final String modeDescription;
        
        switch (transportMode)
        {
            case 0:
                modeDescription= "SPTS-UDP";
                break;

            case 1:
                modeDescription= "SPTS-RTP";
                break;

            case 2:
                modeDescription= "MPE";
                break;

            case 6:
                modeDescription= "Raw-RTP";
                break;

            case 7:
                modeDescription= "ISMA-RTP";
                break;

            default:
                modeDescription= "Unknown";
        }

        return (modeDescription);
    }

    /**
     * Sets the transport mode as a string.
     * 
     * @param stringMode
     *            the transport mode as string (SPTS-UDP, SPTS-RTP, ...).
     */
    public void setTransportModeName(final String stringMode)
    {
        // Unknown names are logged and leave transportMode unchanged.
        Byte mode = null;

        if (stringMode.equals("SPTS-UDP"))
            mode = (byte) 0;
        else if (stringMode.equals("SPTS-RTP"))
            mode = (byte) 1;
        else if (stringMode.equals("SPTS-RTP"))
            mode = (byte) 1;
        else if (stringMode.equals("MPE"))
            mode = (byte) 2;
        else if (stringMode.equals("Raw-RTP"))
            mode = (byte) 6;
        else if (stringMode.equals("ISMA-RTP"))
            mode = (byte) 7;
        else
            LOGGER.error("Error setting stringMode: " + stringMode + " is an unknown mode.");

        if (mode != null)
            transportMode= mode.byteValue();
    }

    /**
     * Sets the transport mode.
     * 
     * @param transportMode
     *            the transport mode.
     */
    public void setTransportMode(final byte transportMode)
    {
        this.transportMode= transportMode;
    }
    
    /**
     * Gets the primary address value.
     * 
     * @return the address.
     */
    public Address getPrimaryDestination()
    {
        return (primaryDestination);
    }

    /**
     * Sets the primary destination of this multiservice.
     * 
     * @param actualAddress
     *            the primary destination.
     */
    public void setPrimaryDestination(final Address actualAddress)
    {
        primaryDestination = actualAddress;
    }

    /**
     * Sets the primary destination of this multiservice.
     * 
     * @param currentAddress
     *            the address.
     * @param currentPort
     *            the port number.
     */
    public void setPrimaryDestinationAddress(final String currentAddress, final int currentPort)
    {
        primaryDestination = new Address(currentAddress, currentPort, 50000);
    }

    /**
     * Gets the transcoding settings.
     * 
     * @return the settings.
     */
    public StreamFormat getTranscodeSettings()
    {
        return (transcodeSettings);
    }

    /**
     * Sets the transcoding settings.
     * 
     * @param newSettings
     *            the settings.
     */
    public void setTranscodeSettings(final StreamFormat newSettings)
    {
        transcodeSettings = newSettings;
    }

    public Vector getDestinations()
    {
        return (destinations);
    }

    public int getDestinationCount()
    {
        int count= 0;

        if (destinations != null)
            count= destinations.size();
        
        return (count);
    }

    public Address getDestination(final int position)
    {
        Address destination= null;

        try
        {
            destination= (Address) destinations.get(position);
        }
        catch (final Exception e)
        {
            // Position out of range or no destinations: null is returned.
        }
        
        return (destination);
    }

    public byte getProfile()
    {
        return (profile);
    }

    public void setProfile(final byte newProfile)
    {
        profile= newProfile;
    }

    public short getPidMask()
    {
        return (pidMask);
    }

    public Hashtable getPidMapping()
    {
        return (pidMapping);
    }

    /**
     * -1 means no map or no entry; a PID stored as mapped to -1 reads the same.
     */
    public short lookupPid(final Short hashKey)
    {
        short value;
        Object obj;

        value= -1;

        if (pidMapping != null)
        {
            obj = pidMapping.get(hashKey);
            if (obj != null)
                value = ((Short) obj).shortValue();
        }

        return (value);
    }

    public boolean hasPidMapping(final short pid)
    {
        boolean found;
        
        found= false;
        
        if ( pidMapping != null )
            found= pidMapping.containsKey(new Short(pid));
        
        return (found);
    }
    
    /**
     * An out-of-range position throws, unlike getDestination.
     */
    public void removeDestination(final int position)
    {
        if (destinations != null)
            destinations.removeElementAt(position);
    }

    public void removePidMapping(final short pid)
    {
        if (pidMapping != null)
            pidMapping.remove(new Short(pid));
    }

    /**
     * The given Vector is stored as is and shared with the caller.
     */
    public void setDestinations(final Vector newValue)
    {
        destinations= null;
        destinations= newValue;
    }

    /**
     * The given Hashtable is stored as is and shared with the caller.
     */
    public void setPidMapping(final Hashtable newMapping)
    {
        pidMapping= null;
        pidMapping= newMapping;
    }

    public void setPidMask(final short mask)
    {
        pidMask= mask;
    }

    /**
     * Gets an exact copy of this object.
     * 
     * @return the cloned object.
     */
    @Override
    public MultiInputService clone()
    {
        // Deep copy of PIDs, transcoding settings, destinations and mapping. transcodeSettings and
        // primaryDestination must be non-null.
        MultiInputService multiIn;
        Address destination;
        final Vector newDestinations;
        final ElementaryStream[] newItems;
        int i;

        multiIn= new MultiInputService();
        // The service name and its encoding; the primary destination is set below.
        multiIn.setServiceName(label, encoding);

        newItems= new ElementaryStream[pids.length];
        
        for (i= 0; i < pids.length; i++)
            newItems[i]= pids[i].clone();
        
        multiIn.setPids(newItems);
        
        multiIn.setStatus(status, (byte) 2);

        multiIn.setTransportMode(transportMode);

        multiIn.setTranscodeSettings(getTranscodeSettings().clone());

        multiIn.setProfile(getProfile());

        multiIn.setPidMask(getPidMask());

        multiIn.setActive(active);

        multiIn.setIndex(index);
        multiIn.setCode(code);
        multiIn.setRemap(remap);
        multiIn.setFilter(filter);

        
        multiIn.setPrimaryDestination(getPrimaryDestination().clone());

        if (destinations != null)
        {
            newDestinations = new Vector(0);

            for (Enumeration e = getDestinations().elements(); e.hasMoreElements();)
            {
                destination = (Address) e.nextElement();
                newDestinations.add(destination.clone());
            }
            
            multiIn.setDestinations(newDestinations);
        }

        if (pidMapping != null)
        {
            final Hashtable mapping = new Hashtable(0);

            Enumeration e = getPidMapping().keys();

            while (e.hasMoreElements())
            {
                final Short hashKey= (Short) e.nextElement();
                final Short value= lookupPid(hashKey);
                
                mapping.put(new Short(hashKey.shortValue()), new Short(value.shortValue()));
            }
            
            multiIn.setPidMapping(mapping);
        }

        return (multiIn);
    }

    /**
     * Shallow copy: the PID array, settings, destinations and mapping are shared with sourceObj,
     * so changes through either object show in both.
     */
    public void copyFrom(final MultiInputService sourceObj)
    {
        setServiceName(sourceObj.getName(), sourceObj.getEncoding());
        setIndex(sourceObj.getIndex());
        setPids(sourceObj.getPids());
        setStatus(sourceObj.getStatus(), (byte) 2);
        setTransportMode(sourceObj.getTransportMode());
        setTranscodeSettings(sourceObj.getTranscodeSettings());
        setProfile(sourceObj.getProfile());
        setPidMask(sourceObj.getPidMask());
        setActive(sourceObj.isActive());
        setPrimaryDestination(sourceObj.getPrimaryDestination());
        setDestinations(sourceObj.getDestinations());
        setPidMapping(sourceObj.getPidMapping());
    }

    /**
     * clear() also empties a map shared through copyFrom or setPidMapping before this service
     * drops its reference.
     */
    public void clearPidMapping()
    {
        if (pidMapping != null)
        {
            pidMapping.clear();
            pidMapping = null;
        }
    }

    /**
     * clear() also empties a Vector shared through copyFrom or setDestinations before this service
     * drops its reference.
     */
    public void clearDestinations()
    {
        if (destinations != null)
        {
            destinations.clear();
            destinations = null;
        }
    }

    public boolean isActive()
    {
        return (active);
    }

    public void setActive(final boolean enabled)
    {
        active = enabled;
    }

    /*
     * The device driver and the dialogs use these names for the members above.
     */

    public byte getCode()
    {
        return code;
    }

    public void setCode(final byte newCode)
    {
        code = newCode;
    }

    public short getRemap()
    {
        return remap;
    }

    public void setRemap(final short newRemap)
    {
        remap = newRemap;
    }

    public boolean getFilter()
    {
        return filter;
    }

    public void setFilter(final boolean newFilter)
    {
        filter = newFilter;
    }

    /** The input (primary destination) address and port. */
    public void setSourceAddress(final String address, final int port)
    {
        setPrimaryDestinationAddress(address, port);
    }

    public void setInputAddress(final String address, final int port)
    {
        setPrimaryDestinationAddress(address, port);
    }

    public void setInputProfile(final byte newProfile)
    {
        setProfile(newProfile);
    }

    public String getEncodedName()
    {
        return getEncoding();
    }

    /** The name of a transcoded service is its label, which is its description as well. */
    @Override
    public String getDescription()
    {
        return getServiceName();
    }

    @Override
    public void setLabel(final String newLabel, final String format)
    {
        setServiceName(newLabel, format);
    }

    @Override
    public String getFormat()
    {
        return getEncoding();
    }

    /** A change not yet sent marks the row enabled, which Start reads to send it again (StartServiceAction.execute). */
    @Override
    public void setModified(boolean modified)
    {
        super.setModified(modified);
        setEnabled(modified);
    }

    public void setStreams(final ElementaryStream[] newPids)
    {
        setPids(newPids);
    }

    public void addPidMapping(final short pid, final short mappedPid)
    {
        mapPid(pid, mappedPid);
    }

    public Hashtable getPidMappings()
    {
        return getPidMapping();
    }

    public short getMappedPid(final Short pid)
    {
        return lookupPid(pid);
    }

    /** The output destinations (Address). */
    public void addAddress(final Address address)
    {
        addDestination(address);
    }

    public Vector getAddresses()
    {
        return getDestinations();
    }

    public Vector getTargets()
    {
        return getDestinations();
    }

    /** The input (source) address and port: the name descriptor a transcoded service is sent and read back with. */
    public Address getFirstAddress()
    {
        return getPrimaryDestination();
    }
}

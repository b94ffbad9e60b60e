package zenraro.application.user;

import zenraro.satdata.ElementaryStream;
import zenraro.satdata.Service;
import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.TextDescriptor3;
import zenraro.tables.descriptor.cytaria.OrionDescriptor;

import com.cytaria.polarcommons.ByteUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Streaming service entry that adds activity, payload, grouping and PID mapping fields to
 * ServiceConfig.
 */
public final class ServiceEntry extends ServiceConfig {
   
    /** Service entry activity. */
    private boolean active = false;
    
    /** Service payload. */
    private byte[] payload;
    
    /** Service hidden flag. */
    private boolean hidden = false;
    
    /** PID type selection (Video, Audio, both, or -1 for all or custom). */
    private int pidType = 3;
    
    /** Service type. */
    private short type = 1;
    
    /** Service entry tag. */
    private byte tag = (byte)-16;
   
    /** Mapping between signalled PID and mapped PID. */
    private Hashtable indexMap = new Hashtable(0);

    /** Broadcaster (satellite, zone or operator) the service was taken from. */
    private int broadcasterId = 0;

    /** PID index mode and packet count of the flow. */
    private byte indexMode = 0;
    private short packetCount = 0;

    /** Selected entry of the service's lists. */
    private int selectedIndex = 0;

    /** CI slot used to descramble the service (-1 none). */
    private int cardSlot = -1;
    
    /*
     * Static initializer.
     */
    static {
    	/* register table ID 0x48 */
		filteredTableIds.add(new Byte((byte)72));
    }
  
	/**
	 * Creates new streaming service instance.
	 */
	public ServiceEntry() {
	}
	
	/**
	 * Import streaming service from config file.
	 * 
	 * @param input Serialized streaming service.
	 */
	public ServiceEntry(byte[] input) {
	    // Layout: options, address type, 4 or 16 address bytes, port, control port, stream type,
	    // name length, name, service id, transport id, mode, one last byte. Multi-byte values are
	    // little endian. With IPv4 and a 5-byte name, the last byte sits at index 22 and the
	    // record is 23 bytes long.
	    int index = 0;
		
		/* get device options */
		tunerIndex = (input[index] >> 5) & 0x7;
		
		/* Check if enabled */
		if ((input[index] & 1) == 1) enabled2 = true;
		else enabled2 = false;
		index++;
	    
	    // Unknown address types fall back to 1 and are then read as a 4-byte address.
	    byte addressType = input[index];
	    if (addressType != 1 &&
	    	addressType != 2) {
	    	addressType = 1;
	    }
	    addressFamily = addressType;
	    index++;
	    
		/* IP Address */
		String ip = new String();
		// Dotted decimal, each byte read as 0 to 255.
		if (addressType == 1) {
			for (int i = 0; i < 4; i++) {
				ip = ip.concat(Integer.toString(ByteUtils.readBits(input, index + i, 0, 8)));
				if (i != 3) {
					ip = ip.concat(".");
				}
			}
			index += 4;
		}
		else if (addressType == 2) {
			// Eight uppercase hex groups without zero compression, e.g. "FE80:0:0:0:0:0:0:1".
			for (int i = 0; i < 16; i += 2) {
				ip = ip.concat(Integer.toHexString(ByteUtils.readShort(input, index + i) & 0xffff).toUpperCase());
				if (i != 14) {
					ip = ip.concat(":");
				}
			}
			index += 16;
		}
		ipAddress = ip;
		
		/* Port */
		port = ByteUtils.readShortLittleEndian(input, index) & 0xffff;
		index += 2;
		
		/* Control Port */
		controlPort = ByteUtils.readShortLittleEndian(input, index) & 0xffff;
		index += 2;
		
		/* Streamtype */
		streamType = input[index];
		index++;
		
		/* Tag */
		setTag((byte)-16);
		
		/* Service name */
		int len = input[index] & 0xff;
		index++;
    	// The name takes len bytes right after the length byte.
    	byte[] temp = new byte[len];
    	System.arraycopy(input, index, temp, 0, len);
		description = TextDescriptor3.decodeText(temp, (short) len);
		descriptionEncoding = TextDescriptor3.getCharsetName(temp, (short) len);
    	index += len;
		
		/* Service id */
		serviceId = ByteUtils.readShortLittleEndian(input, index);
		index += 2;
		
		/* Transport id */
		transportId = ByteUtils.readShortLittleEndian(input, index);
		index += 2;
			
		/* Mode */
		if (input[index] == 32) {
			mode = 17;
		}
		index++;
		
		// Last field, so index is not advanced.
		ciSlot = input[index];
	}
	
	/**
	 * Create streaming service. This may be composed of several program streams.
	 * 
	 * @param service Service to create streaming service from.
	 * @param transportStream The transport stream the service was extracted from.
	 * @param allProgramStreams Add all program streams. Normally the program selection of the scan is considered, if setting is true all program is forced.
	 * @param id Service entry ID.
	 */
	public ServiceEntry(Service service, TStream transportStream, boolean allProgramStreams, byte id) {
       
		// If several matching descriptors exist, the last one wins.
		OrionDescriptor orionDesc = null;
		Vector vector = service.getDescriptorsOfType((byte)-123);
		for (int i = 0; i < vector.size(); i++) {
			BaseDescriptor descriptor = (BaseDescriptor)vector.get(i);
			if (descriptor instanceof OrionDescriptor) {
				orionDesc = (OrionDescriptor)descriptor;
			}
		}
		
		// The single-stream path needs both the service type and the descriptor.
		boolean orion = ((service.getServiceType() == -112) && (orionDesc != null));
		
		/* get common service parameters */
		source = transportStream.getRange();
		serviceId = transportStream.getStreamId();
		transportId = transportStream.getTransportId();
		name = transportStream.getName();
		nameEncoding = transportStream.getEncoding();
		description = service.getName();
		descriptionEncoding = service.getNameCharset();
		providerName = service.getProvider();
		providerNameEncoding = service.getProviderCharset();
        
        /* service mode */
        mode = service.getServiceType();
		encryptionType = service.getHierarchy();
		selectedIndex = 0;
        
		/* audio Pid */
		audioPid = service.getPmtPid();
		
		/* PMT pid */
		pmtPid = service.getProgramNumber();
		
		/* tag */
		setTag(id);
		
		/* card slot unset */
		cardSlot = -1;
        
		/* Get ip address */
		ipAddress = DeviceManager.getInstance().getStreamingListView().lookupAddress(port);
	
        // Returns early, so pcrPid and pidType keep their current values.
        if (orion) {
			/* single stream taken from the descriptor */
        	port = 0;
        	streamType = 2;
        	enabled2 = true;
        	tunerIndex = orionDesc.getExtraFlags();
			
			pidEntries = new ElementaryStream[1];
			ElementaryStream es = new ElementaryStream(orionDesc.getPort(), (byte)0x90);
			pidEntries[0] = es;
			
			return;
		}
		
		/* PCR pid */
		pcrPid = service.getPcrPid();
		
		// The array is sized from getSubServiceCount, which must equal the number of enumerated
		// streams or the loop overruns or leaves null slots.
		if (allProgramStreams) {
			setPidType(-1);
			pidEntries = new ElementaryStream[service.getSubServiceCount()];
			int index = 0;
			for (Enumeration e = service.getSubServices().elements(); e.hasMoreElements(); ) {
				ElementaryStream es = (ElementaryStream)e.nextElement();
				
				ElementaryStream tempEs = es.clone();
				tempEs.clearDescriptors();
				pidEntries[index] = tempEs;
				index++;
			}
			
			return;
		}

		// Only the scan's selected streams are used, and pidType keeps its default of 3.
		Vector selected = service.getSelectedSubServices();		
		pidEntries = new ElementaryStream[selected.size()];
		for (int i = 0; i < selected.size(); i++) {
			ElementaryStream es = (ElementaryStream) selected.get(i);
			ElementaryStream temp = es.clone();
			temp.clearDescriptors();
			pidEntries[i] = temp;
		}
	}
	
	/*
	 * --------------------------------| GETTER/SETTER METHODS |-------------------------------------------
	 */

    /**
     * Not needed for service entries.
     */
    @Override
    public final String getDisplayName() {
        return null;
    }
    
    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return active;
    }
    
    public final void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public final byte[] getPayload() {
        return payload;
    }
     
    public final boolean isHidden() {
        return hidden;
    }
    
    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
    
    public final int getPidType() {
        return pidType;
    }
    
    public final void setPidType(int pidType) {
        this.pidType = pidType;
    }


    public final byte getFlags2() {
        return extraFlags;
    }
    
    public final void setFlags2(byte flags) {
        this.extraFlags = flags;
    }
    

    public final String getServiceNameEncoding() {
    	return descriptionEncoding;
    }

    public final void setServiceNameAndEncoding(String name, String encoding) {
    	this.description = name;
    	this.descriptionEncoding = encoding;
    }

    /** The name given to the entry is its name and the name of its service, its record's text. */
    @Override
    public final void setNameAndEncoding(String name, String encoding) {
    	setName(name, encoding);
    	setServiceNameAndEncoding(name, encoding);
    }

    public final void setCommentWithType(String comment, byte action) {
    	setComment(comment);
    }

    public final void copyEnabledTypes(Vector types) {
    	setEnabledTypes(types);
    }

    /** The PMT PID, which the mode of an MPTS entry is kept in. */
    public final short getModeValue() {
    	return getPmtPid();
    }

    /*
     * Names the streaming service dialog uses.
     */

    /** Descriptor tags always sent with a service (the stream descriptors); they cannot be removed. */
    public static Vector getDefaultTags() {
    	return getStreamDescriptorTags();
    }

    /** Descriptor tags offered as selected for a new service. */
    public static Vector getOptionalTags() {
    	return new Vector(getFilteredTags());
    }

    public static boolean isMandatoryTag(byte tag) {
    	return isStreamDescriptorTag(tag);
    }

    /** The descriptor tags chosen for this service. */
    public final Vector getSelectedTags() {
    	return getEnabledTypes();
    }

    /** Target (destination) port and source (control) port of the stream. */
    public final int getPortTarget() {
    	return getPort();
    }

    public final void setPortTarget(int port) {
    	setPort(port);
    }

    public final int getPortSource() {
    	return getControlPort();
    }

    public final void setPortSource(int port) {
    	setControlPort(port);
    }

    /** Transport of the stream: the stream type, 0 UDP or 1 RTP. */
    public final byte getTransportMode() {
    	return getStreamType();
    }

    public final void setTransportMode(byte mode) {
    	setStreamType(mode);
    }

    /** Protocol (address family) of the destination: 1 IPv4, 2 IPv6. */
    public final void setProtocolType(int family) {
    	setAddressFamily(family);
    }

    /** BISS scrambling is on when the control word is active. */
    public final boolean isBissEnabled() {
    	return isActive();
    }

    public final TuningParams getRange() {
    	return getSource();
    }

    public final void setRange(TuningParams range) {
    	setSource(range);
    }

    public final void setBroadcasterId(int id) {
    	this.broadcasterId = id;
    }

    /*
     * The flow specification of a streaming structure, under the names the driver uses.
     */

    /** The protocol is the stream type (see getStreamTypeName). */
    public final byte getProtocol() {
    	return getStreamType();
    }

    public final void setProtocol(byte protocol) {
    	setStreamType(protocol);
    }

    public final void setServiceNumber(short number) {
    	this.serviceNumber = number;
    }

    /** Without a PID mode tag (0 all, 1 and 2 listed PIDs) the stream is passed through as is. */
    public final boolean isPassThrough() {
    	return tag != 0 && tag != 1 && tag != 2;
    }

    public final void setAddressType(int type) {
    	setAddressFamily(type);
    }

    public final String getDestinationAddress() {
    	return getIpAddress();
    }

    public final void setDestinationAddress(String address) {
    	setIpAddress(address);
    }

    public final int getDestinationPort() {
    	return getPort();
    }

    public final void setDestinationPort(int port) {
    	setPort(port);
    }

    public final int getSecondaryPort() {
    	return getControlPort();
    }

    public final void setSecondaryPort(int port) {
    	setControlPort(port);
    }

    public final byte getIndexMode() {
    	return indexMode;
    }

    public final void setIndexMode(byte mode) {
    	this.indexMode = mode;
    }

    public final short getPacketCount() {
    	return packetCount;
    }

    public final void setPacketCount(short count) {
    	this.packetCount = count;
    }

    /** The code the device reports of a service read back is its PMT PID field (the program), as createPmt sends it. */
    public final short getCode() {
    	return getPmtPid();
    }

    public final void setCode(short code) {
    	setPmtPid(code);
    }

    /** Position of the service in the device's list. */
    public final void setSlotIndex(byte index) {
    	this.listIndex = index;
    }

    public final short getType() {
    	return type;
    }
    
    public final void setType(short type) {
    	this.type = type;
    }
    
    public final void setCategory(byte category) {
        this.category = category;
    }
    
    public final byte getTag() {
    	return tag;
    }
    
    /**
     * Tag 0 sends no PID list (PID mode 0, see DeviceController.createStructures), so an entry of
     * tag 0 read back without PIDs still needs none checked.
     */
    @Override
    public String getLabel() {
    	if (tag == 0 && pidEntries.length == 0) {
    		return null;
    	}
    	return super.getLabel();
    }
    
    public final void setTag(byte tag) {
    	this.tag = tag;
    }

    /**
     * Set the group's children.
     * 
     * @param children vector of children
     */
    public final void setChildren(Vector children) {
        // The old vector is emptied before it is replaced, so anyone holding it from getChildren
        // sees it empty. The new vector is a copy of the argument.
        this.children.clear();
        this.children = new Vector(children);
    }
     
    /**
     * Get routing index from signalled index.
     * 
     * @param signalled Signalled index.
     * @return Routing index.
     */
    public final short getMappedValue(short signalled) {
    	// -1 means "no mapping", so a real mapping to -1 cannot be told apart from a missing one.
    	Short routing = (Short)indexMap.get(new Short(signalled));
    	if (routing == null) {
    		routing = new Short((short)-1);
    	}
    	
    	return routing.shortValue();
    }
    
    /**
     * Get signalled index from routing.
     * 
     * @param routing Routing index.
     * @return Signalled index.
     */
    public final short getMappedKey(short routing) {
    	// Reverse lookup by linear scan. If several keys map to the same value, the first one
    	// enumerated wins. Gives -1 when nothing matches.
    	for (Enumeration e = indexMap.keys(); e.hasMoreElements(); ) {
    		Short signalled = (Short)e.nextElement();
    		Short routingVal = (Short)indexMap.get(signalled);
    		if (routingVal.shortValue() == routing) {
    			return signalled.shortValue();
    		}
    	}
    	
    	return -1;
    }
     
    /**
     * @return Mappings between signalled PID and routing values.
     */
    public final Hashtable getIndexMap() {
    	return indexMap;
    }
    
    /**
     * @param map Mappings between signalled PID and routing values.
     */
    public final void setIndexMap(Hashtable map) {
    	// The old map is emptied for anyone still holding it, and the argument is stored as given,
    	// not copied.
    	indexMap.clear();
    	indexMap = map;
    }
    
    @Override
    public final String formatPids() {
        String pids = new String();
		
        /* Mapped PIDs */
		for (int i = 0; i < pidEntries.length; i++) {
			// Unmapped ids are printed as is. Ids 511 and 512 give " 0x1FF, 0x200", and the mask
			// prints -1 as FFFF.
			short mappedId = getMappedValue(pidEntries[i].getId());
			if (mappedId == -1) mappedId = pidEntries[i].getId();
		    if (i > 0) pids += ",";
		    pids += (" 0x" + Integer.toHexString(mappedId & 0xffff).toUpperCase());
		}
		
		return pids;  
    }
    
	/**
	 * Get mapped PIDs.
	 * 
	 * @return Mapped PIDs.
	 */
	public final Vector getMappedIds() {
		Vector ids = new Vector(pidEntries.length);
		
		for (int i = 0; i < pidEntries.length; i++) {
			short id = pidEntries[i].getId();
			// Unlike formatPids, each id is treated as a routing value and replaced by its
			// signalled key.
			short mappedId = getMappedKey(id);
		    if (mappedId == -1) mappedId = id;
		    ids.add(new Short(mappedId));
		}

		return ids;
	}
	
	/**
     * Deep copy a Service Entry.
     * 
     * @return A complete copy of this service entry.
     */
    private ServiceEntry copy() {
        ServiceEntry copy = new ServiceEntry();
        
        copy.setServiceNameAndEncoding(getServiceName(), getServiceNameEncoding());
        copy.setProviderName(getProviderName(), getProviderNameEncoding());
        copy.setMode(getMode());
        
        ElementaryStream[] esCopy = new ElementaryStream[pidEntries.length];
        for (int i = 0; i < pidEntries.length; i++) {
        	esCopy[i] = pidEntries[i].clone();
        }
        copy.setPidEntries(esCopy);
        
        copy.setSource(new TuningParams(getSource()));
        copy.setServiceId(getServiceId());
        copy.setStreamId(getStreamId());
        copy.setName(getName(),getNameEncoding());
        copy.setTransportId(getTransportId());
        copy.setEncryptionType(getEncryptionType());
        copy.setVersion(getVersion());
        copy.setCommentWithType(getComment(), (byte)2);
        copy.setAudioPid(getAudioPid());
        copy.setPcrPid(getPcrPid());
        copy.setPmtPid(getPmtPid());
        copy.setIpAddress(getIpAddress());
        copy.setAddressFamily(getAddressFamily());
        copy.setControlPort(getControlPort());
        copy.setPort(getPort());
        copy.setStreamType(getStreamType());
        
        copy.setTunerIndex(getTunerIndex());
        copy.setEnabled2(isEnabled2());
        
        copy.setDescriptors(getDescriptors().clone());
		copy.copyEnabledTypes(new Vector(getEnabledTypes()));
        
        copy.setPmtPid(getModeValue());
        
		copy.setActive(isActive());
        // The payload array is cloned, so the copy does not share its bytes.
        copy.setPayload(getPayload() == null ? null : getPayload().clone());
        
		copy.setHidden(isHidden());
		copy.setPidType(getPidType());
        copy.setType(getType());
        copy.setCategory(getCategory());
        copy.setTag(getTag());
        copy.setFlags2(getFlags2());
        
        // The map is rebuilt entry by entry, so the copy's map is separate from this one.
        Hashtable newTable = new Hashtable(0);
        for (Enumeration e1 = indexMap.keys(); e1.hasMoreElements(); ) {
        	Short signalled = (Short)e1.nextElement();
        	Short routing = (Short)indexMap.get(signalled);
        	newTable.put(new Short(signalled.shortValue()), new Short(routing.shortValue()));
        }
        copy.setIndexMap(newTable);

        return copy;
    }

	/**
	 * Fields added by ServiceEntry are copied only when the source is a ServiceEntry. Otherwise
	 * they keep their current values.
	 */
	@Override
	public final void copyFrom(ServiceConfig service) {
		super.copyFrom(service);
		
		if (service instanceof ServiceEntry) {
			ServiceEntry servEntry = (ServiceEntry)service;
			
			/* Set new properties */
			setActive(servEntry.isActive());
	        // The payload array is shared with the source, unlike in copy().
	        setPayload(servEntry.getPayload());
			setHidden(servEntry.isHidden());
			setPidType(servEntry.getPidType());
	        setType(servEntry.getType());
	        setCategory(servEntry.getCategory());
	        setTag(servEntry.getTag());
	        setFlags2(servEntry.getFlags2());
	        
	        /* Copy mapped PIDs */
	        indexMap.clear();
	        Hashtable signalledTable = servEntry.getIndexMap();
	        for (Enumeration e = signalledTable.keys(); e.hasMoreElements(); ) {
	        	Short signalled = (Short)e.nextElement();
	        	Short mapped = servEntry.getMappedValue(signalled.shortValue());
	        	indexMap.put(new Short(signalled.shortValue()), new Short(mapped.shortValue()));
	        }
		}
	}

	@Override
	public final ServiceConfig clone() {
		// Returns the deep copy built by copy().
		return copy();
	}

    /** "PidTypes" of the exported PID list: the PID type selection (getPidType). */
    public final int getPidTypes() {
        return getPidType();
    }

    /** "PmtPidMode" of the exported PID list (getFlags2), as ChannelXmlParser reads it back. */
    public final byte getPmtPidMode() {
        return getFlags2();
    }
}

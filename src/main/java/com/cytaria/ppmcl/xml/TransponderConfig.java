package com.cytaria.ppmcl.xml;

/**
 * Used to represent the Transponder's configuration.
 *
 */
public final class TransponderConfig {

    /**
     * Transponder's Id.
     */
	private short transponderId;
	
    /**
     * Network's name.
     */
	private String networkName;
	
    /**
     * Network's ID.
     */
	private short networkId;
	
	/**
     * Gets the Transponder's ID.
     *
     * @return short with the Transponder's ID.
     */
    public final short getTransponderId() {
        // 0 when TransponderId was missing or parsing stopped at an earlier attribute.
        return transponderId;
    }
    
    /**
     * Sets the Transponder's ID.
     *
     * @param id short with the Transponder's ID.
     */
    public final void setTransponderId (final short id) {
        this.transponderId = id;
    }
    
    /**
     * Gets the Network's name.
     *
     * @return String with the Network's name.
     */
    public final String getNetworkName() {
        // Null when NetworkName was missing or parsing stopped before it.
        return networkName;
    }
    
    /**
     * Sets the Network's name.
     *
     * @param networkNm String with the Network's name.
     */
    public final void setNetworkName (final String networkNm) {
        this.networkName = networkNm;
    }
    
    /**
     * Gets the Network ID.
     *
     * @return Network's ID.
     */
    public final short getNetworkId() {
        // 0 when NetworkId was missing or BroadcasterId was not numeric. Otherwise it holds the
        // low 16 bits of the parsed int.
        return networkId;
    }
    
    /**
     * Sets the Network ID.
     *
     * @param id Network's ID.
     */
    public final void setNetworkId (final short id) {
        this.networkId = id;
    }
}

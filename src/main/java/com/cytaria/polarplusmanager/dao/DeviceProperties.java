package com.cytaria.polarplusmanager.dao;

/**
 * Contains the driver properties of a device
 */
public final class DeviceProperties
{
	/**
	 * Creates a new device properties object.
	 * @param name The name of the device.
	 */
    public DeviceProperties(String name)
    {
        // Only the name is set; it has no setter. Tag, owner, payload and label start null, and a
        // new object is neither enabled nor visible until the setters are called.
        this.name = name;
    }
    
    private String name;
    private Object tag;
    private Object owner;
    private Object payload;
    private String label;
    private boolean enabled;
    private boolean visible;
    
    /**
     * Returns the name of the device.
     */
    public final String getName()
    {
    	return this.name;
    }

    /**
     * Returns a general data tag (optional).
     * @return The data tag
     */
    public final Object getTag()
    {
        return this.tag;
    }
    
    /**
     * Returns the owner of this driver (optional).
     * @return The owner of this driver.
     */
    public final Object getOwner()
    {
        return this.owner;
    }
    
    /**
     * Returns the data payload of this driver, if applicable (optional).
     * @return The payload of this driver
     */
    public final Object getPayload()
    {
        return this.payload;
    }
    
    /**
     * Returns the label of this driver, if applicable (optional).
     * @return The label
     */
    public final String getLabel()
    {
        return this.label;
    }
    
    /**
     * Returns whether the device driver is enabled.
     */
    public final boolean isEnabled()
    {
        return this.enabled;
    }
    
    /**
     * Returns whether the driver is visible in lists.
     */
    public final boolean isVisible()
    {
        return this.visible;
    }
    
    /**
     * Set a data tag (optional)
     * @param tag The data tag
     */
    public final void setTag(Object tag)
    {
        this.tag = tag;
    }
    
    /**
     * Sets the owner reference of this driver
     * @param owner The owner
     */
    public final void setOwner(Object owner)
    {
        this.owner = owner;
    }
    
    /**
     * Sets the payload data tag of this driver
     * @param payload The payload data
     */
    public final void setPayload(Object payload)
    {
        this.payload = payload;
    }
    
    /**
     * Sets the label of this driver
     * @param label The label to set.
     */
    public final void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * Sets the enabled state of the driver
     * @param enabled The enabled state
     */
    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Sets the visibility of the driver in lists
     * @param visible The visibility of the driver in lists
     */
    public final void setVisible(boolean visible)
    {
        this.visible = visible;
    }
}

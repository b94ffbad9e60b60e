package com.cytaria.polarplusmanager.simulcrypt;

import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;

/** Primary and backup endpoints together with a table that maps base values to mapped values. */

public final class EndpointMapping
{
    private InetSocketAddress    primaryEndpoint;
    /** Secondary endpoint. */
    private InetSocketAddress    backupEndpoint;
    /** Mapping from base values to mapped values. */
    private Hashtable       pidMap;

    /**
     * Both endpoints start null and the mapping starts empty.
     */
    public EndpointMapping()
    {
        this(null, null);
    }

    public EndpointMapping(final InetSocketAddress _primaryEndpoint, final InetSocketAddress _backupEndpoint)
    {
        primaryEndpoint = _primaryEndpoint;
        backupEndpoint  = _backupEndpoint;
        pidMap          = new Hashtable(0);
    }

    public final InetSocketAddress getPrimary()
    {
        return primaryEndpoint;
    }

    public final void setPrimary(final InetSocketAddress _address)
    {
        primaryEndpoint = _address;
    }

    public final InetSocketAddress getBackup()
    {
        return backupEndpoint;
    }

    public final void setBackup(final InetSocketAddress _address)
    {
        backupEndpoint = _address;
    }

    /** Get enumeration of all base keys. */
    public final Enumeration getKeys()
    {
        // The keys are Short base values.
        return pidMap.keys();
    }

    /** Get mapped value for base value, or -1 if there is none. */
    public final short getMappedId(final short _base)
    {
        // -1 means "no mapping", so a stored value of -1 cannot be told apart from an absent one.
        short id = -1;

        Short  base = new Short(_base);

        if(pidMap.containsKey(base)) id = ((Short)pidMap.get(base)).shortValue();

        return id;
    }

    /** Sets mapped value for base value. */
    public final void putMapping(final short _base, final short _value)
    {
        pidMap.put(new Short(_base), new Short(_value));
    }
    
    /** Clear the current mapping table and replace it with the given one. */
    public final void setMapping(final Hashtable _mapping)
    {
        // The old table is emptied before it is dropped, so a caller still holding it sees it
        // cleared. The new table is kept by reference, not copied.
        pidMap.clear();
        pidMap = _mapping;
    }

}

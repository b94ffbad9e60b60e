/*
 * Holds one channel's settings (ids, name, network address, port, enabled flag, stream type and
 * scramble mode) together with an index drawn from a class-wide counter. copyFrom takes a source's
 * ids, name, address, port and enabled flag, and raises the dirty flag when equals finds any
 * difference. clone builds a full copy that keeps the source's index. equals compares every
 * setting except the index and the dirty flag.
 */
package com.cytaria.polarplusmanager.simulcrypt;

import java.net.InetAddress;

public final class ChannelInfo
{
    private int     id;
    private short   serviceId;
    private String  name;
    private InetAddress   address;
    private int     port;
    private boolean enabled;
    private byte    streamType;
    private byte    scrambleMode;
    private boolean dirty = false;
    /**
     * Set from nextIndex at construction; clone overwrites it with the source's value, so a copy
     * and its original share one index.
     */
    private short index = 0;
    /**
     * Shared by every instance: each constructor call takes its current value and adds one, so the
     * first channel gets 0, the next 1, and so on. Being a short, it wraps to -32768 after 32767.
     */
    private static short  nextIndex = 0;
    
    public ChannelInfo()
    {
        name            = "";
        // -1 marks stream type and scramble mode as not set; copyFrom never changes these two.
        streamType      = -1;
        scrambleMode    = -1;
        index           = nextIndex;

        nextIndex++;
    }

    public final int getId()
    {
        return id;
    }
    
    public final short getServiceId()
    {
        return serviceId;
    }
    
    /**
     * The ECM PID, which is kept as the service id.
     */
    public final short getAudioPid()
    {
        return serviceId;
    }

    public final String getName()
    {
        return name;
    }
    
    public final InetAddress getAddress()
    {
        return address;
    }
    
    public final int getPort()
    {
        return port;
    }
    
    public final boolean isEnabled()
    {
        return enabled;
    }
    
    public final byte getStreamType()
    {
        return streamType;
    }
    
    public final byte getScrambleMode()
    {
        return scrambleMode;
    }

    public final void setId(final int _id)
    {
        id = _id;
    }
    
    public final void setServiceId(final short _sid)
    {
        serviceId = _sid;
    }
    
    public final void setName(final String _name)
    {
        name = _name;
    }
    
    public final void setAddress(final InetAddress _address)
    {
        address = _address;
    }
    
    public final void setPort(final int _port)
    {
        port = _port;
    }
    
    public final void setEnabled(final boolean _enabled)
    {
        enabled = _enabled;
    }
    
    public final void setStreamType(final byte _type)
    {
        streamType = _type;
    }
    
    public final void setScrambleMode(final byte _mode)
    {
        scrambleMode = _mode;
    }

    public final short getIndex()
    {
        return index;
    }
    
    public final void copyFrom(final ChannelInfo _source)
    {
        /* A channel becomes dirty once any of its properties differ from the source */
        setDirty(isDirty() || !equals(_source));
        // Stream type and scramble mode are not copied, though equals compares them, so a source
        // that differs only there marks this channel dirty and leaves those two values unchanged.
        setId(_source.getId());
        setServiceId(_source.getServiceId());
        setEnabled(_source.isEnabled());
        setName(_source.getName());
        setAddress(_source.getAddress());
        setPort(_source.getPort());
    }

    @Override
    public final ChannelInfo clone()
    {
        // The constructor takes a fresh value from the shared counter (for example the counter
        // goes from 5 to 6), even though the index is replaced below.
        ChannelInfo clone = new ChannelInfo();

        clone.setId(id);
        clone.setServiceId(serviceId);
        clone.setEnabled(enabled);
        clone.setName(name);
        clone.setAddress(address);
        clone.setPort(port);
        clone.setStreamType(streamType);
        clone.setScrambleMode(scrambleMode);
        
        // The index is copied too, so the clone keeps the original's identity.
        clone.index = index;
    
        return clone;
    }
    
    @Override
    public final boolean equals(final Object _obj)
    {
        if(_obj instanceof ChannelInfo)
        {
            ChannelInfo info = (ChannelInfo)_obj;
            
            if(info.getId()             != id            ) return false;
            if(info.getServiceId()      != serviceId     ) return false;
            // Names match when both are null or when the argument's name equals this one; the
            // address check below follows the same rule.
            if(!(((info.getName() == null) && (name == null)) || (info.getName() != null && info.getName().equals(name)))) return false;
            if(!(((info.getAddress() == null) && (address == null)) || (info.getAddress() != null && info.getAddress().equals(address)))) return false;
            if(info.getPort()           != port          ) return false;
            if(info.isEnabled()         != enabled       ) return false;
            if(info.getStreamType()     != streamType    ) return false;
            if(info.getScrambleMode()   != scrambleMode  ) return false;
        }
        else return false;
        
        return true;
    }

    public final boolean isDirty()
    {
        return dirty;
    }
    
    public final void setDirty(final boolean _dirty)
    {
        dirty = _dirty;
    }    
}

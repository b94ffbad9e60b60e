/*
 * Holds one service's connection settings as plain mutable fields: service id, audio and video
 * PIDs, destination address and port, enabled flag, stream type and scramble mode. copyFrom
 * overwrites most of these from another instance and raises a dirty flag whenever matchesConfig
 * finds a difference. clone builds a fresh copy whose flag starts false. Only setDirty clears the
 * flag.
 */
package com.cytaria.polarplusmanager.simulcrypt;

import com.cytaria.polarplusmanager.dao.ChannelKey;

import java.net.InetAddress;

/** Connection configuration of a service: pids, address, port and stream settings. */
public final class ConnectionConfig
{
    private int id;
    private short serviceId;
    private short audioPid;
    private short videoPid;
    private InetAddress address;
    private int port;
    private boolean enabled;
    private byte streamType;
    private byte scrambleMode;
    /**
     * Sticky change marker. copyFrom can set it but never clears it, so it records any difference
     * seen since the last setDirty(false).
     */
    private boolean dirty = false;

    public ConnectionConfig()
    {
        try
        {
            // The literal is an IP address, so no name lookup is needed. If the call throws
            // anyway, the exception is swallowed and the address stays null.
            address = InetAddress.getByName("127.0.0.1");
        }
        
        catch(Exception e)
        {
        }
        
        // Both start at -1, the same value setOutputStream stores when no stream is given.
        streamType     = -1;
        scrambleMode   = -1;
    }

    public final int getId()
    {
        return id;
    }
    
    public final short getServiceId()
    {
        return serviceId;
    }
    
    public final short getAudioPid()
    {
        return audioPid;
    }
    
    public final short getVideoPid()
    {
        return videoPid;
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
    
    public final byte getScrambleMode()
    {
        return scrambleMode;
    }
    
    public final void setId(final int _id)
    {
        id = _id;
    }
    
    public final void setServiceId(final short _serviceId)
    {
        serviceId = _serviceId;
    }
    
    public final void setAudioPid(final short _pid)
    {
        audioPid = _pid;
    }
    
    public final void setVideoPid(final short _pid)
    {
        videoPid = _pid;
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
    
    public final void setStreamType(final byte _streamType)
    {
        streamType = _streamType;
    }
    
    /**
     * Attaches the route to the output stream that carries its PID: the stream type is taken from
     * that stream. Without one it goes back to -1.
     */
    public final void setOutputStream(final ChannelKey _stream)
    {
        streamType = (_stream == null) ? -1 : _stream.getStreamType();
    }

    public final void setScrambleMode(final byte _scrambleMode)
    {
        scrambleMode = _scrambleMode;
    }
    
    @Override
    public final ConnectionConfig clone()
    {
        // The copy goes through the public constructor and setters, so dirty is not carried over
        // and the copy starts false. The address reference is shared with this object, not
        // duplicated.
        ConnectionConfig clone = new ConnectionConfig();

        clone.setId(id);
        clone.setServiceId(serviceId);
        clone.setAudioPid(audioPid);
        clone.setVideoPid(videoPid);
        clone.setAddress(address);
        clone.setPort(port);
        clone.setEnabled(enabled);
        clone.setStreamType(streamType);
        clone.setScrambleMode(scrambleMode);
        
        return clone;
    }

    public final void copyFrom(final ConnectionConfig _source)
    {
        // The comparison must run before the setters below overwrite the fields; otherwise this
        // object would be compared with its own new values. For example, port 5000 against a
        // source with 5001 sets dirty to true, and an already-true flag stays true.
        setDirty(isDirty() || !matchesConfig(_source));
        setId(_source.getId());
        setServiceId(_source.getServiceId());
        setAudioPid(_source.getAudioPid());
        setVideoPid(_source.getVideoPid());
        setAddress(_source.getAddress());
        setPort(_source.getPort());
        // Stream type and scramble mode are not taken from the source, so they keep this object's
        // values. A differing stream type still marks the config dirty.
        setEnabled(_source.isEnabled());
    }
    
    /** Tests whether the given config has the same values as this one. */
    private boolean matchesConfig(final ConnectionConfig _config)
    {
        // Non-short-circuit & evaluates every comparison. Addresses are compared by value, so
        // two distinct InetAddress objects for the same host count as equal.
        // Stream type is compared but scramble mode is not.
        return((getId() == _config.getId()) &
                (getServiceId() == _config.getServiceId()) &
                (getAudioPid() == _config.getAudioPid()) &
                (getVideoPid() == _config.getVideoPid()) &
                (getAddress() == null ? _config.getAddress() == null : getAddress().equals(_config.getAddress())) &
                (getPort() == _config.getPort()) &
                (isEnabled() == _config.isEnabled()) &
                (streamType == _config.streamType));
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

package com.cytaria.polarplusmanager.simulcrypt;

import java.util.Enumeration;
import java.util.Vector;

/** Binds a service to the list of channels it uses. */

public final class ServiceBinding extends CloneableBase
{
    /** The bound service. */
    private ServiceDescriptor service;
    /** Channels bound to the service. */
    private Vector       channels;

    /**
     * Creates a binding for the given service with no channels.
     * @param _service
     */
    public ServiceBinding(final ServiceDescriptor _service)
    {
        service  = _service;
        channels = new Vector(0);
    }

    public ServiceBinding()
    {
        this(null);
    }

    
    public final ServiceDescriptor getService()
    {
        return service;
    }

    public final void setService(final ServiceDescriptor _service)
    {
        service = _service;
    }

    public final Vector getChannels()
    {
        // Returns the live Vector; changes to it change the binding.
        return channels;
    }

    public final void setChannels(final Vector _channels)
    {
        channels = _channels;
    }
    
    /** Add a new channel. */
    public final void addChannel(final ChannelInfo _channel)
    {
        // Uses ChannelInfo.equals, so a channel equal by value to one already present is not
        // added.
        if(!channels.contains(_channel)) channels.add(_channel);
    }
    
    /** Clone this binding, cloning its channels; the service is shared. */
    @Override
    public final ServiceBinding clone()
    {
        // The service is shared and the channels are cloned. Each channel clone keeps its
        // original's index.
        ServiceBinding clone = new ServiceBinding(service);

        for(Enumeration e = getChannels().elements(); e.hasMoreElements();)
        {
            clone.addChannel(((ChannelInfo)e.nextElement()).clone());
        }

        return clone;
    }

    /**
     * Shares the source's Vector rather than copying it, so afterwards both bindings change
     * together.
     */
    public final void copyFrom(final ServiceBinding _service)
    {
        service  = _service.getService();
        channels = _service.getChannels();
    }

    @Override
    public final boolean equals(final Object _obj)
    {
        if(_obj instanceof ServiceBinding)
        {
            ServiceBinding binding = (ServiceBinding)_obj;
            
            // The service is compared null-safely. Channels are compared as sets, ignoring order
            // and repeats: [a, a, b] equals [b, a].
            if((binding.getService() == null) && (service != null)) return false;
            if(binding.getService() != null && !binding.getService().equals(service))  return false;
            if(!binding.getChannels().containsAll(channels)) return false;
            if(!channels.containsAll(binding.getChannels())) return false;
        }
        else return false;
        
        return true;
    }
}

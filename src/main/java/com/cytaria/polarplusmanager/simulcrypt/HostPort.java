/*
 * Pairs an address with a port. clone shares the address reference, and equals treats two
 * instances as equal when their addresses are equal and their ports match.
 */
package com.cytaria.polarplusmanager.simulcrypt;

import java.net.InetAddress;

public final class HostPort
{
    private InetAddress address;
    private int port;

    public HostPort(final InetAddress _address, final int _port)
    {
        address = _address;
        port = _port;
    }

    public final InetAddress getAddress()
    {
        return address;
    }
    
    public final int getPort()
    {
        return port;
    }

    public final void setAddress(final InetAddress _address)
    {
        address = _address;
    }

    public final void setPort(final int _port)
    {
        port = _port;
    }
    
    @Override
    public final HostPort clone()
    {
        return new HostPort(address, port);
    }
    
    @Override
    public final boolean equals(final Object _obj)
    {
        if(_obj instanceof HostPort)
        {
            HostPort hostPort = (HostPort)_obj;

            // The argument's address is dereferenced, so comparing with a HostPort whose address
            // is null throws NullPointerException; a null address on this side only yields false.
            if(!hostPort.getAddress().equals(address)) return false;
            if(hostPort.getPort() != port) return false;
        }
        else return false;
        
        return true;
    }
   
}

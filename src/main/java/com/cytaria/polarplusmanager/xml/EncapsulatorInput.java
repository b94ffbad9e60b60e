package com.cytaria.polarplusmanager.xml;

import java.net.InetAddress;

/**
 * One EncapsulatorInput element of an orion encapsulator service: the input address and port, or
 * an ASI source, the PID the input is encapsulated on and its program number.
 */
/*package*/ final class EncapsulatorInput
{
    private InetAddress address;
    private int port;
    private boolean asiSource = false;
    private short pidEncapsulation;
    private short programNumber;

    public EncapsulatorInput (InetAddress address, int port)
    {
        this.address = address;
        this.port = port;
    }

    public final InetAddress getAddress ()
    {
        return address;
    }

    public final int getPort ()
    {
        return port;
    }

    public final boolean isAsiSource ()
    {
        return asiSource;
    }

    public final void setAsiSource (boolean asiSource)
    {
        this.asiSource = asiSource;
    }

    public final short getPidEncapsulation ()
    {
        return pidEncapsulation;
    }

    public final void setPidEncapsulation (short pid)
    {
        this.pidEncapsulation = pid;
    }

    public final short getProgramNumber ()
    {
        return programNumber;
    }

    public final void setProgramNumber (short programNumber)
    {
        this.programNumber = programNumber;
    }
}

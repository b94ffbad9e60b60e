/*
 * Holds the address, port, priority, stream type and packet identifiers of one stream listener as
 * plain mutable state. getStreamType and setStreamType use the field named priority. getPriority,
 * setPriority and getMode use the field named streamType. As a result, each getter returns what
 * its own setter stored.
 */
package com.cytaria.polarplusmanager.xml;

import com.cytaria.polarplusmanager.log.TraceLog;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Vector;

/*package*/ final class StreamListener implements TraceLog
{
    /**
     * Backs getStreamType and setStreamType. It starts at -1, so getStreamType returns -1 until it
     * is set.
     */
    private byte priority = -1;
    /**
     * Backs getPriority, setPriority and getMode, and starts at 0.
     */
    private byte streamType = 0;
    private InetAddress address;
    private int port;
    /**
     * A single pid with its starting value. It is separate from the pids list, which addPid and
     * setPids manage.
     */
    private short pid = (short)0x1FFF;
    private Vector pids;
    
    public StreamListener ()
    {
        super ();
        Hashtable pidTable = new Hashtable (0);
        pids = new Vector (0); 
    }

    public StreamListener (InetAddress address, int port)
    {
        super ();
        this.address = address;
        // Only the low 16 bits are kept, so 65536 becomes 0 and -1 becomes 65535. The no-argument
        // constructor leaves address null and port 0.
        this.port = port & 0x0000FFFF;
        Hashtable pidTable = new Hashtable (0);
        pids = new Vector (0);    
    }
    
    public final byte getStreamType ()
    {
        return this.priority;
    }
    
    public final void setStreamType (byte streamType)
    {
        this.priority = streamType;
    }
    
    public final InetAddress getAddress ()
    {
        return address;
    }
    
    public final int getPort ()
    {
        return port;
    }
    
    public final void setPids (Vector pids)
    {
        // Replaces the list by reference, so later addPid calls append to the Vector passed in. A
        // null argument makes the next addPid throw NullPointerException.
        this.pids = pids;
    }
    
    public final void addPid (Short pid)
    {
        pids.add (pid);
    }
    
    public final short getPid ()
    {
        return this.pid;
    }
    
    public final void setPid (short pid)
    {
        this.pid = pid;
    }
    
    public final byte getPriority ()
    {
        return this.streamType;
    }
    
    /**
     * The listener mode is its priority, the input Type of the configuration file.
     */
    public final byte getMode ()
    {
        return getPriority ();
    }

    public final void setPriority (byte priority)
    {
        this.streamType = priority;
    }
}

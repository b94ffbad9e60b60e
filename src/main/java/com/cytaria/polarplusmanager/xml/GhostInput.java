package com.cytaria.polarplusmanager.xml;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A ghost component of a streaming output: a PID taken from an input listener and put on the
 * output, possibly under another PID. The map goes from the output (remapped) PID to the original
 * PID of the input.
 */
/*package*/ final class GhostInput implements Cloneable
{
    private StreamListener listener;
    private Hashtable pidMap = new Hashtable (0);
    private int bitRate;
    private String name = "";
    private String encoding = "ISO-8859-1";
    private byte outputHandler;
    private int status;

    public final StreamListener getListener ()
    {
        return listener;
    }

    public final void setListener (StreamListener listener)
    {
        this.listener = listener;
    }

    public final int getBitRate ()
    {
        return bitRate;
    }

    public final void setBitRate (int bitRate)
    {
        this.bitRate = bitRate;
    }

    public final void setPidMapping (short originalPid, short remappedPid)
    {
        pidMap.put (new Short (remappedPid), new Short (originalPid));
    }

    /**
     * The output PIDs of this component.
     */
    public final Enumeration getPidKeys ()
    {
        return pidMap.keys ();
    }

    /**
     * Returns the original input PID put on the given output PID, or -1 if there is none.
     */
    public final short getComponentPid (short pid)
    {
        Short original = (Short) pidMap.get (new Short (pid));
        return (original == null) ? -1 : original.shortValue ();
    }

    /**
     * The original PID of the component (the first one when there are several), or -1 without a
     * mapping.
     */
    public final short getOriginalPid ()
    {
        Enumeration e = pidMap.elements ();
        return e.hasMoreElements () ? ((Short) e.nextElement ()).shortValue () : -1;
    }

    /**
     * Returns the output PID the given original PID is put on, or -1 if there is none.
     */
    public final short getRemappedPid (short originalPid)
    {
        for (Enumeration e = pidMap.keys (); e.hasMoreElements ();)
        {
            Short key = (Short) e.nextElement ();
            if (((Short) pidMap.get (key)).shortValue () == originalPid)
            {
                return key.shortValue ();
            }
        }
        return -1;
    }

    public final void setName (String name, String encoding)
    {
        this.name = name;
        this.encoding = encoding;
    }

    public final void setOutputHandler (byte outputHandler)
    {
        this.outputHandler = outputHandler;
    }

    /**
     * The action argument is accepted as in the stream status setters; only the status is kept.
     */
    public final void setStatus (int status, byte action)
    {
        this.status = status;
    }

    /**
     * The listener is shared, the PID map is copied.
     */
    @Override
    public final GhostInput clone ()
    {
        GhostInput copy = new GhostInput ();
        copy.listener = this.listener;
        copy.pidMap = (Hashtable) this.pidMap.clone ();
        copy.bitRate = this.bitRate;
        copy.name = this.name;
        copy.encoding = this.encoding;
        copy.outputHandler = this.outputHandler;
        copy.status = this.status;
        return copy;
    }
}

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
     * The listener is shared, the PID map is copied.
     */
    @Override
    public final GhostInput clone ()
    {
        GhostInput copy = new GhostInput ();
        copy.listener = this.listener;
        copy.pidMap = (Hashtable) this.pidMap.clone ();
        copy.bitRate = this.bitRate;
        return copy;
    }
}

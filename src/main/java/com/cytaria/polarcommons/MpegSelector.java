package com.cytaria.polarcommons;

import com.cytaria.polarcommons.mpeg.ClockReference;
import com.cytaria.polarcommons.mpeg.PesPacket;

/**
 * One assembled section as PacketDemuxer queues it: the UDP port and PID it came from, the
 * section and the clock reference seen before it. The empty selector (no section, PID -1) is
 * queued to wake the reader when no data arrives.
 */
public final class MpegSelector {

    private final int port;
    private final short pid;
    private final PesPacket section;
    private final ClockReference clock;

    public MpegSelector() {
        this(0, (short) -1, null, null);
    }

    public MpegSelector(final int port, final short pid, final PesPacket section,
            final ClockReference clock) {
        this.port = port;
        this.pid = pid;
        this.section = section;
        this.clock = clock;
    }

    public int getPort() {
        return port;
    }

    public short getPid() {
        return pid;
    }

    public PesPacket getSection() {
        return section;
    }

    public ClockReference getClock() {
        return clock;
    }
}

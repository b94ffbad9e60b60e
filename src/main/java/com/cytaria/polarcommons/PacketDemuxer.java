package com.cytaria.polarcommons;

import zenraro.tables.EntrySection;
import zenraro.tables.PatTable;
import zenraro.tables.PmtTable;
import zenraro.tables.SectionPacket;
import com.cytaria.polarcommons.mpeg.ClockReference;
import com.cytaria.polarcommons.mpeg.PesPacket;
import com.cytaria.polarcommons.mpeg.TransportPacket;
import com.cytaria.polarcommons.rtp.RtpPacket;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;

/**
 * The PacketDemuxer receives a raw or RTP-encapsulated MPEG2 transport stream
 * over UDP, strips the RTP layer when needed, and extracts Transport Stream
 * packets, which are grouped depending on their PID into buffers that carry
 * partial MPEG sections.
 *
 * When complete sections are assembled they are made available by this class.
 *
 * Run as a thread it either pumps packets or assembled sections into a queue;
 * it can also read a single PAT, SDT or PMT and then stop.
 */
public final class PacketDemuxer extends Thread implements TraceLog {
    private UdpReceiver receiver;

    private BlockingQueue queue;

    /**
     * Keyed by Short PID. Only PIDs present here pass acceptPacket().
     */
    private Hashtable channels;

    private boolean running;

    /**
     * 0 runs the packet pump, 1 the section pump. Any other value makes run() return at once.
     */
    private byte mode;

    /**
     * Set by the first datagram seen and never reset. The raw-or-RTP decision holds for every
     * later read on this instance.
     */
    private byte rtpState;

    /**
     * Helper class that contains stream continuity counter and stream buffer.
     *
     */
    private static final class ChannelState {
        private byte counter;

        private byte[] buffer;

        public ChannelState() {
        }

        public final byte getCounter() {
            return this.counter;
        }

        public final void setCounter(final byte counter) {
            this.counter = counter;
        }

        public final byte[] getBuffer() {
            return this.buffer;
        }

        public final void setBuffer(final byte[] buffer) {
            this.buffer = buffer;
        }

        /**
         * The counter wraps from 15 back to 0, the 4-bit continuity counter range of a transport
         * stream.
         */
        public final void advanceCounter() {
            this.counter++;
            if (this.counter == 16) {
                this.counter = 0;
            }
        }

        public final void appendBuffer(final byte[] bytes) {
            this.buffer = ByteUtils.concat(this.buffer, bytes);
        }
    }

    public PacketDemuxer(final InetAddress group, final int port) {
        this.receiver = new UdpReceiver(group, port);
        this.channels = new Hashtable();
        this.rtpState = 0;
    }

    private void clearChannels() {
        channels.clear();
    }

    private void addChannel(final short pid) {
        // Replaces any earlier state for the PID, resetting the expected counter to 0 and dropping
        // partial data.
        channels.put(new Short(pid), new ChannelState());
    }

    /**
     * Checks whether the given packet data is an RTP packet or a raw
     * transport stream packet and if it is RTP strip it of its RTP
     * header.
     *
     * The state variable records if it has been decided already if
     * transport stream packets are RTP packets.  Once that has been
     * decided, the same code is used further into the stream.
     *
     * 3 States are possible:
     * 0: unknown
     * 1: raw transport stream
     * 2: RTP packets
     *
     * @param packetData An array of bytes that represent a UDP packet as it
     *                   was received on the network should be stripped in case
     *                   they are RTP packets.
     * @return the unpacked transport stream packet in raw bytes.
     */
    private byte[] stripRtp(final byte[] packetData) {
        byte[] unpacked = null;
        if (packetData != null) {
            switch (this.rtpState) {
            case 0: // The first time data arrives
                // Attempt to interpret data as RTP packet.
                // If success then we now know this is RTP.
                try {
                    // If the first datagram does not parse as RTP, the whole stream is treated as
                    // raw from then on.
                    final RtpPacket rtpPacket = new RtpPacket(packetData);
                    this.rtpState = 2;
                    unpacked = rtpPacket.getPayload();
                } catch (final Exception exception) {
                    // If fail then we now know it is raw.
                    this.rtpState = 1;
                    unpacked = packetData;
                }
                break;
            case 1: // When this is raw transport stream
                unpacked = packetData;
                break;
            case 2: // When this is RTP
                // Strip off RTP layer.
                try {
                    final RtpPacket rtpPacket = new RtpPacket(packetData);
                    unpacked = rtpPacket.getPayload();
                } catch (final Exception exception) {
                    // In RTP mode an unparseable datagram is dropped, and callers see the same
                    // null as a receive timeout.
                    unpacked = null;
                }
                break;
            default:
                break;
            }
        }
        return unpacked;
    }

    /**
     * Checks whether a packet with the given ID should be accepted and
     * if needed checks the continuity counter and throws away any partial
     * MPEG Section data that is stored.
     *
     * @param packetData An array of bytes that represent a Transport Stream
     *                   packet.
     * @param byCounter A flag that enables continuity counter checking.
     * @return the packet if accepted, or null when rejected.
     */
    private TransportPacket acceptPacket(final byte[] packetData,
            final boolean byCounter) {
        TransportPacket tp = null;
        if (packetData != null) {
            try {
                tp = new TransportPacket(packetData);
                final Short pid = new Short(tp.getPid());
                final boolean accept = channels.keySet().contains(pid);
                if (accept) {
                    if (byCounter) {
                        final ChannelState chState = (ChannelState) channels
                                .get(pid);
                        // Example: state 0 and a packet with counter 5 arrives. The packet is
                        // rejected, the state resyncs to 5 and advances to 6, so the next packet
                        // (6) is accepted. The first packet on a PID passes only if its counter is
                        // 0.
                        if (tp.getContinuityCounter() == chState.getCounter()) {
                            // We have a valid packet.
                        } else {
                            // We have lost a packet.
                            chState.setBuffer(null);
                            chState.setCounter(tp.getContinuityCounter());
                            tp = null;
                        }
                        // Continuity counter is checked.
                        chState.advanceCounter();
                    }
                } else {
                    tp = null;
                }
            } catch (final Exception exception) {
                // Any parse error, even one after the PID lookup, rejects the packet.
                tp = null;
            }
        }
        return tp;
    }

    /**
     * Handle the pointer field and extract the payload.
     *
     * @param tPacket The transport packet from which to extract
     *                raw payload data.
     * @return the net MPEG payload in bytes if a table was completed.
     */
    private byte[] extractPayload(final TransportPacket tPacket) {
        byte[] payload = null;
        if (tPacket != null) {
            final ChannelState chState = (ChannelState) channels.get(new Short(
                    tPacket.getPid()));
            // A value of 1 is handled as a packet whose payload starts with a pointer field. Any
            // other value is a continuation.
            switch (tPacket.getPayloadUnitStart()) {
            case 0:
                // Continuation bytes are kept only once a pointer-bearing packet has started a
                // buffer. Earlier packets on the PID are dropped.
                if (chState.getBuffer() != null) {
                    chState.appendBuffer(tPacket.getPayload());
                }
                break;
            case 1:
                final byte[] coded = tPacket.getPayload();
                // pointer counts the bytes after the pointer byte that finish the previous
                // section. For a 184-byte payload with pointer 10, bytes 1..10 close the old
                // section and 173 bytes (184 - 1 - 10) start the new buffer.
                final short pointer = (short) (coded[0] & 0xFF);
                if (pointer > coded.length - 1) {
                    // The pointer runs past the payload; the section data cannot be used.
                    chState.setBuffer(null);
                    break;
                }
                if (chState.getBuffer() != null) {
                    // There are partial data remaining.
                    // Append the beginning of the payload and return the table.
                    byte[] incomplete = new byte[pointer];
                    System.arraycopy(coded, 1, incomplete, 0, incomplete.length);
                    chState.appendBuffer(incomplete);
                    // The finished section is taken before setBuffer() below replaces the buffer,
                    // so later packets do not add to it.
                    payload = chState.getBuffer();
                }
                // Fill the rest into the buffer.
                byte[] partial = new byte[coded.length - 1 - pointer];
                System
                        .arraycopy(coded, 1 + pointer, partial, 0,
                                partial.length);
                chState.setBuffer(partial);
                break;
            default:
                break;
            }
        }
        return payload;
    }

    /**
     * Assemble PES packets from the payload of transport packets.
     *
     * @param tp The transport packet from which to extract
     *           raw payload data.
     * @return the assembled PES packet, or null if none was completed.
     */
    private PesPacket assembleSection(final TransportPacket tp) {
        PesPacket pes = null;
        if (tp != null) {
            final Short pid = new Short(tp.getPid());
            final ChannelState chState = (ChannelState) channels.get(pid);
            switch (tp.getPayloadUnitStart()) {
            case 0:
                if (chState.getBuffer() != null) {
                    chState.appendBuffer(tp.getPayload());
                }
                break;
            case 1:
                // A PES packet counts as complete only when the next start packet on the same PID
                // arrives, so the latest one always stays buffered.
                if (chState.getBuffer() != null) {
                    try {
                        pes = new PesPacket(chState.getBuffer());
                    } catch (Exception exception) {
                        // Buffered data is not a valid PES packet; ignored.
                        pes = null;
                    }
                }
                // Copy the rest from the latest packet
                // into the current buffer.
                chState.setBuffer(tp.getPayload());
                break;
            default:
                break;
            }
        }
        return pes;
    }

    /**
     * Attempt to read a PAT. A PAT is searched until complete for a
     * default of 3 seconds.
     *
     * @return the received PAT table or null if no PAT was found.
     */
    public final PatTable readPat() {
        PatTable table = null;
        this.clearChannels();
        addChannel((short) 0); // PAT PID is always 0
        // Each read opens and closes the receiver itself. The channel table is reset first, so
        // only the wanted PID is accepted.
        this.receiver.open();
        try {
        // The deadline is tested only between receive() calls, so a read can overrun 3 s by one
        // receive() wait.
        final long end = System.currentTimeMillis() + 3000;
        while (table == null && System.currentTimeMillis() < end) {
            byte[] packetData = this.stripRtp(this.receiver.receive());
            if (packetData != null) {
                // At this stage can be TP or raw TS
                byte[] packet = new byte[188];
                // Integer division drops any trailing partial packet. 1316 bytes give 7 packets; a
                // datagram under 188 bytes gives none.
                int packetCount = packetData.length / 188;
                for (int packetNo = 0; packetNo < packetCount; packetNo++) {

                    System.arraycopy(packetData, packetNo * 188, packet, 0,
                            packet.length);
                    TransportPacket tp = acceptPacket(packet, false); // For
                    // PAT,
                    // ignore
                    // counting,
                    // no
                    // matter
                    // which
                    // packet
                    byte[] completePat = extractPayload(tp);
                    if (completePat != null) {
                        try {
                            table = new PatTable();
                            Vector sections = new Vector(1);
                            final SectionPacket section = new SectionPacket(completePat,
                                    0);
                            sections.add(section);
                            table.parse(sections);
                            // Leaves the packet loop. The non-null table then ends the outer loop.
                            break;
                        } catch (Exception e) {
                            // Not a valid PAT.
                            table = null;
                        }
                    }
                }
            }
        }
        } finally {
            this.receiver.close();
        }
        return table;
    }

    /**
     * Attempt to read a SDT. A SDT is searched until complete for a
     * default of 3 seconds.
     *
     * @param tsId The transport stream Id that is checked.
     * @return the received SDT table or null if no SDT was found.
     */
    public final EntrySection readSdt(final short tsId) {
        EntrySection table = null;
        this.clearChannels();
        // 0x11 is the fixed SDT PID in DVB.
        addChannel((short) 0x11); // SDT PID is always 0x11
        this.receiver.open();
        try {
        final long end = System.currentTimeMillis() + 3000;
        while (table == null && System.currentTimeMillis() < end) {
            byte[] packetData = this.stripRtp(this.receiver.receive());
            if (packetData != null) {
                // At this stage can be TP or raw TS
                byte[] packet = new byte[188];
                int packetCount = packetData.length / 188;
                for (int packetNo = 0; packetNo < packetCount; packetNo++) {
                    System.arraycopy(packetData, packetNo * 188, packet, 0,
                            packet.length);
                    TransportPacket tp = acceptPacket(packet, false); // For
                    // SDT,
                    // ignore
                    // counting,
                    // no
                    // matter
                    // which
                    // packet
                    byte[] completeSdt = extractPayload(tp);
                    if (completeSdt != null) {
                        try {
                            table = new EntrySection();
                            Vector sections = new Vector(1);
                            final SectionPacket section = new SectionPacket(completeSdt,
                                    0);
                            sections.add(section);
                            table.parse(sections);

                            // Check if this is a matching SDT.
                            final short mTsId = table.getTableIdExtension();
                            // An SDT for another transport stream is routed into the catch below,
                            // so it is discarded and the search continues.
                            if (mTsId != tsId) {
                                throw new Exception();
                            }

                            break;
                        } catch (Exception e) {
                            // Not a valid SDT.
                            table = null;
                        }
                    }
                }
            }
        }
        } finally {
            this.receiver.close();
        }
        return table;
    }

    /**
     * Attempt to read a PMT. A PMT is searched until complete for a
     * default of 3 seconds.
     *
     * @param pid The PID on which to search for the PMT.
     * @param programNumber The program number the PMT must carry.
     * @return a PMT or null if no PMT was found.
     */
    public final PmtTable readTable(final short pid, final short programNumber) {
        PmtTable table = null;
        this.clearChannels();
        addChannel(pid);
        this.receiver.open();
        try {
        final long end = System.currentTimeMillis() + 3000;
        while (table == null && System.currentTimeMillis() < end) {
            byte[] packetData = this.stripRtp(this.receiver.receive());
            if (packetData != null) {
                // At this stage can be TP or raw TS
                byte[] packet = new byte[188];
                int packetCount = packetData.length / 188;
                for (int packetNo = 0; packetNo < packetCount; packetNo++) {
                    System.arraycopy(packetData, packetNo * 188, packet, 0,
                            packet.length);
                    TransportPacket tp = acceptPacket(packet, false); // For
                    // PMT,
                    // ignore
                    // counting,
                    // no
                    // matter
                    // which
                    // packet
                    byte[] completePmt = extractPayload(tp);
                    if (completePmt != null) {
                        try {
                            Vector sections = null;
                            table = new PmtTable(pid, programNumber);
                            sections = new Vector(1);
                            final SectionPacket section = new SectionPacket(completePmt,
                                    0);

                            sections.add(section);
                            table.parse(sections);
                            // Must double check if we read the correct
                            // program.

                            if (table.getProgramNumber() != programNumber) {
                                // No match, then this cannot be the
                                // table.
                                table = null;
                                // Retry.
                            } else {
                                break;
                            }
                        } catch (Exception e) {
                            // Not a valid PMT.
                            table = null;
                        }
                    }
                }
            }
        }
        } finally {
            this.receiver.close();
        }
        return table;
    }

    /**
     * Receives packets from the UDP source and queues the packets with an
     * accepted PID.
     *
     * When no data arrives an empty packet is queued instead.
     * Packets that cannot be allocated are discarded.
     */
    private void pumpPackets() {
        while (this.running) {
            // Loop for always.
            try {
                byte[] packetData = this.stripRtp(this.receiver.receive());
                if (packetData != null) {
                    byte[] packet = new byte[188];
                    int packetCount = packetData.length / 188;
                    for (int packetNo = 0; packetNo < packetCount; packetNo++) {
                        System.arraycopy(packetData, packetNo * 188, packet, 0,
                                packet.length);
                        TransportPacket tp = acceptPacket(packet, false);
                        if (tp != null) {
                            // put() blocks while the queue is full, which stalls reception.
                            this.queue.put(tp);
                        }
                    }
                } else {
                    // We must wake up from idle even if we get no data.
                    this.queue.put(new TransportPacket((short) -1));
                }
            } catch (final Exception exception) {
                // Keep listening.
            }
        }
    }

    /**
     * Receives packets from the UDP source and places packets with the right
     * ID into the right assembly buffer. When sections are assembled
     * they are placed into the queue.
     *
     * When no data arrives an empty selector is queued instead.
     * Packets that cannot be allocated are discarded.
     */
    private void pumpSections() {
        // clock holds the latest clock reference seen since the last queued section. It is
        // attached to the next section, then cleared.
        ClockReference clock = null;
        while (this.running) {
            // Loop for always.
            try {
                byte[] packetData = this.stripRtp(this.receiver.receive());
                if (packetData != null) {
                    byte[] packet = new byte[188];
                    int packetCount = packetData.length / 188;
                    for (int packetNo = 0; packetNo < packetCount; packetNo++) {
                        System.arraycopy(packetData, packetNo * 188, packet, 0,
                                packet.length);
                        // Continuity is checked only here. A lost packet would corrupt an
                        // assembled PES packet, so its partial data is dropped.
                        TransportPacket tp = acceptPacket(packet, true);
                        if (tp != null) {
                            if (tp.hasClockReference()) {
                                clock = tp.getClockReference();
                            }
                            final PesPacket pes = assembleSection(tp);
                            if (pes != null) {
                                final MpegSelector selector = new MpegSelector(this.receiver
                                        .getPort(), tp.getPid(), pes, clock);
                                this.queue.put(selector);
                                clock = null;
                            }
                        }
                    }
                } else {
                    // We must wake up from idle even if we get no data.
                    this.queue.put(new MpegSelector());
                }
            } catch (final Exception exception) {
                // Keep listening.
            }
        }
    }

    /**
     * Called by the Thread implementation to begin the assembly thread.
     */
    @Override
    public final void run() {
        switch (this.mode) {
        case 0: // Packet pump
            this.pumpPackets();
            break;
        case 1: // Section pump
            this.pumpSections();
            break;
        default:
            break;
        }
    }
}

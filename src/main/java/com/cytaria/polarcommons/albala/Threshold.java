package com.cytaria.polarcommons.albala;

/**
 * Alarm flags of one input channel (main or reserve) from the status register. The bits are laid
 * out like the enable flags of ConfigRecord: null packets in the top bit, signal in bit 1.
 */
public final class Threshold {

    private boolean nullPackets;
    private boolean traffic;
    private boolean patCc;
    private boolean pat;
    private boolean syncWord;
    private boolean packetSync;
    private boolean signal;

    public Threshold() {
        // All flags clear
    }

    public Threshold(byte flags) {
        nullPackets = (flags & 0x80) != 0;
        traffic = (flags & 0x40) != 0;
        patCc = (flags & 0x20) != 0;
        pat = (flags & 0x10) != 0;
        syncWord = (flags & 0x08) != 0;
        packetSync = (flags & 0x04) != 0;
        signal = (flags & 0x02) != 0;
    }

    public final boolean getNullPackets() {return nullPackets;}
    public final boolean getTraffic() {return traffic;}
    public final boolean getPatCc() {return patCc;}
    public final boolean getPat() {return pat;}
    public final boolean getSyncWord() {return syncWord;}
    public final boolean getPacketSync() {return packetSync;}
    public final boolean getSignal() {return signal;}
}

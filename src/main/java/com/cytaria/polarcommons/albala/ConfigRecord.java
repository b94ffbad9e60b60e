/*
 * Holds one mutable record of byte and short settings, eight boolean flags and five slot
 * selections, with no validation of any value. The flags and slots can be reached one by one or as
 * packed bytes: getFlags and setFlags, and getSlotBits and setSlotBits, are inverse bit packings.
 * clone copies the record through those packed forms, and isSameAs compares it through them, field
 * by field.
 */
package com.cytaria.polarcommons.albala;

/**
 * Represents configuration information.
 *
 */
public final class ConfigRecord {

    private byte typeCode;
    private byte subtype;
    private byte version;

    /**
     * Eight booleans that getFlags packs into one byte and setFlags unpacks; ready has no getter
     * or setter of its own, so it is read and written only through those two methods.
     */
    private boolean nullPacketsAlarm;
    private boolean trafficAlarm;
    private boolean patContinuityAlarm;
    private boolean patPresenceAlarm;
    private boolean syncWordAlarm;
    private boolean packetSyncAlarm;
    private boolean signalAlarm;
    private boolean ready;

    /**
     * Each slot holds 0 or 1 when set through setSlotBits, and 0 on a new instance; getSlotBits
     * counts only the value 1 as set.
     */
    private byte slot1;
    private byte slot2;
    private byte slot3;
    private byte slot4;
    private byte slot5;

    private short minTraffic;
    private short maxTraffic;

    private byte minNullRatio;
    private byte maxNullRatio;
    private byte activationDelay;
    private byte restoreDelay;
    private byte patTimeout;
    private byte swapPriority;

    public ConfigRecord() {
        // Empty constructor
    }

    public final byte getTypeCode() {return typeCode;}
    public final byte getSubtype() {return subtype;}
    public final byte getVersion() {return version;}

    /**
     * Packs the eight flags into one byte, with nullPacketsAlarm in the top bit and ready in the
     * lowest. The bits never overlap, so adding equals OR-ing. nullPacketsAlarm and ready alone give
     * 0x81, which is -127 as a byte.
     */
    public final byte getFlags() {
        // Construct the flags
        byte flags = nullPacketsAlarm ? (byte) 0x80 : 0;
        // Compound += narrows the int sum back to byte implicitly; with the top bit already set
        // flags is negative, e.g. -128 + 0x40 gives -64, which is still the bit pattern 0xC0.
        flags += trafficAlarm ? 0x40 : 0;
        flags += patContinuityAlarm ? 0x20 : 0;
        flags += patPresenceAlarm ? 0x10 : 0;
        flags += syncWordAlarm ? 0x08 : 0;
        flags += packetSyncAlarm ? 0x04 : 0;
        flags += signalAlarm ? 0x02 : 0;
        flags += ready ? 0x01 : 0;

        // Return the constructed byte
        return flags;
    }

    public final boolean isNullPacketsAlarm() { return nullPacketsAlarm; }
    public final boolean isTrafficAlarm() { return trafficAlarm; }
    public final boolean isPatContinuityAlarm() { return patContinuityAlarm; }
    public final boolean isPatPresenceAlarm() { return patPresenceAlarm; }
    public final boolean isSyncWordAlarm() { return syncWordAlarm; }
    public final boolean isPacketSyncAlarm() { return packetSyncAlarm; }
    public final boolean isSignalAlarm() { return signalAlarm; }

    public final byte getSlotBits() {
        // Construct the bits
        byte bits = slot1 == 1 ? (byte) 0x01 : 0;
        bits += slot2 == 1 ? 0x02 : 0;
        bits += slot3 == 1 ? 0x04 : 0;
        bits += slot4 == 1 ? 0x08 : 0;
        bits += slot5 == 1 ? 0x10 : 0;

        // Return the constructed byte
        return bits;
    }

    public final short getMinTraffic() {return minTraffic;}
    public final short getMaxTraffic() {return maxTraffic;}
    public final byte getMinNullRatio() {return minNullRatio;}
    public final byte getMaxNullRatio() {return maxNullRatio;}
    public final byte getActivationDelay() {return activationDelay;}
    public final byte getRestoreDelay() {return restoreDelay;}
    public final byte getPatTimeout() {return patTimeout;}
    public final byte getSwapPriority() {return swapPriority;}

    public final void setTypeCode(byte typeCode) {this.typeCode = typeCode;}
    public final void setSubtype(byte subtype) {this.subtype = subtype;}
    public final void setVersion(byte version) {this.version = version;}

    public final void setFlags(byte flags) {
        // Extract the flags
        nullPacketsAlarm = (flags & 0x80) == 0x80;
        trafficAlarm = (flags & 0x40) == 0x40;
        patContinuityAlarm = (flags & 0x20) == 0x20;
        patPresenceAlarm = (flags & 0x10) == 0x10;
        syncWordAlarm = (flags & 0x08) == 0x08;
        packetSyncAlarm = (flags & 0x04) == 0x04;
        signalAlarm = (flags & 0x02) == 0x02;
        ready = (flags & 0x01) == 0x01;
    }

    public final void setNullPacketsAlarm(boolean nullPacketsAlarm) { this.nullPacketsAlarm = nullPacketsAlarm; }
    public final void setTrafficAlarm(boolean trafficAlarm) { this.trafficAlarm = trafficAlarm; }
    public final void setPatContinuityAlarm(boolean patContinuityAlarm) { this.patContinuityAlarm = patContinuityAlarm; }
    public final void setPatPresenceAlarm(boolean patPresenceAlarm) { this.patPresenceAlarm = patPresenceAlarm; }
    public final void setSyncWordAlarm(boolean syncWordAlarm) { this.syncWordAlarm = syncWordAlarm; }
    public final void setPacketSyncAlarm(boolean packetSyncAlarm) { this.packetSyncAlarm = packetSyncAlarm; }
    public final void setSignalAlarm(boolean signalAlarm) { this.signalAlarm = signalAlarm; }

    public final void setSlotBits(byte slots) {
        // Extract the slot bits, each stored as 0 or 1
        slot1 = (byte) (slots  & 0x01);
        slot2 = (byte) ((slots >> 1) & 0x01);
        slot3 = (byte) ((slots >> 2) & 0x01);
        slot4 = (byte) ((slots >> 3) & 0x01);
        slot5 = (byte) ((slots >> 4) & 0x01);
    }

    public final void setMinTraffic(short minTraffic) {this.minTraffic = minTraffic;}
    public final void setMaxTraffic(short maxTraffic) {this.maxTraffic = maxTraffic;}
    public final void setMinNullRatio(byte minNullRatio) {this.minNullRatio = minNullRatio;}
    public final void setMaxNullRatio(byte maxNullRatio) {this.maxNullRatio = maxNullRatio;}
    public final void setActivationDelay(byte activationDelay) {this.activationDelay = activationDelay;}
    public final void setRestoreDelay(byte restoreDelay) {this.restoreDelay = restoreDelay;}
    public final void setPatTimeout(byte patTimeout) {this.patTimeout = patTimeout;}
    public final void setSwapPriority(byte swapPriority) {this.swapPriority = swapPriority;}

    @Override
    public final ConfigRecord clone() {
        // Clone this instance
        ConfigRecord configRecord = new ConfigRecord();
        configRecord.setTypeCode(getTypeCode());
        configRecord.setSubtype(getSubtype());
        configRecord.setVersion(getVersion());
        configRecord.setFlags(getFlags());
        configRecord.setSlotBits(getSlotBits());
        configRecord.setMinTraffic(getMinTraffic());
        configRecord.setMaxTraffic(getMaxTraffic());
        configRecord.setMinNullRatio(getMinNullRatio());
        configRecord.setMaxNullRatio(getMaxNullRatio());
        configRecord.setActivationDelay(getActivationDelay());
        configRecord.setRestoreDelay(getRestoreDelay());
        configRecord.setPatTimeout(getPatTimeout());
        configRecord.setSwapPriority(getSwapPriority());

        // Return clone
        return configRecord;
    }

    public final boolean isSameAs(ConfigRecord other) {
        // Compares the packed flag and slot bytes instead of the single booleans and slots, which
        // gives the same answer while slots hold 0 or 1; a null other throws NullPointerException,
        // and a clone always compares as the same.
        return !(other.getTypeCode() != typeCode ||
                 other.getSubtype() != subtype ||
                 other.getVersion() != version ||
                 other.getFlags() != getFlags() ||
                 other.getSlotBits() != getSlotBits() ||
                 other.getMinTraffic() != minTraffic ||
                 other.getMaxTraffic() != maxTraffic ||
                 other.getMinNullRatio() != minNullRatio ||
                 other.getMaxNullRatio() != maxNullRatio ||
                 other.getActivationDelay() != activationDelay ||
                 other.getRestoreDelay() != restoreDelay ||
                 other.getPatTimeout() != patTimeout ||
                 other.getSwapPriority() != swapPriority);
    }
}

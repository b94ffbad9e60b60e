/*
 * Holds status values: two booleans, two Threshold objects, two shorts and two bytes, each with a
 * plain getter and setter that does no checking.
 */
package com.cytaria.polarcommons.albala;

/**
 * Contains status information.
 *
 */
public final class Status {

    private boolean enabled, active;
    private Threshold primary, secondary;
    private short count, limit;
    private byte mode, level;
    
    /**
     * Both thresholds start as fresh Threshold instances, so their getters return non-null until a
     * setter replaces them with null.
     */
    public Status() {
        primary = new Threshold();
        secondary = new Threshold();
    }
    
    public final boolean getEnabled() {return enabled;}
    public final boolean getActive() {return active;}
    /**
     * Return the held Threshold objects themselves, not copies, and the matching setters store the
     * given reference as is.
     */
    public final Threshold getPrimary() {return primary;}
    public final Threshold getSecondary() {return secondary;}
    public final short getCount() {return count;}
    public final short getLimit() {return limit;}
    public final byte getMode() {return mode;}
    public final byte getLevel() {return level;}
    
    public final void setEnabled(boolean enabled) {this.enabled = enabled;}
    public final void setActive(boolean active) {this.active = active;}
    public final void setPrimary(Threshold primary) {this.primary = primary;}
    public final void setSecondary(Threshold secondary) {this.secondary = secondary;}
    public final void setCount(short count) {this.count = count;}
    public final void setLimit(short limit) {this.limit = limit;}
    public final void setMode(byte mode) {this.mode = mode;}
    public final void setLevel(byte level) {this.level = level;}
}

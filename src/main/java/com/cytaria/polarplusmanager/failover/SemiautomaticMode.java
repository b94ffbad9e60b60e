/*
 * Mode that passes the byte 0 to Typed; every handler starts in it, and ConfigParser builds it for
 * a SemiautomaticMode element.
 */
package com.cytaria.polarplusmanager.failover;

public final class SemiautomaticMode extends Typed {
    
    public SemiautomaticMode() {
        super((byte) 0);
    }
}

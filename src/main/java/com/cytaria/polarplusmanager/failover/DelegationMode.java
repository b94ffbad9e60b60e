/*
 * Mode that passes the byte 3 to Typed; ConfigParser builds it for a DelegationMode element.
 */
package com.cytaria.polarplusmanager.failover;

public final class DelegationMode extends Typed {
    
    public DelegationMode() {
        super((byte) 3);
    }
}

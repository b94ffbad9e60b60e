package com.cytaria.polarplusmanager.dao;

/**
 * Definition of the NONE type.
 */
public final class NoneType extends ByteTag {

    /*
     * Constructor.
     */
    public NoneType() {
        // NONE carries value 0 and equals any ByteTag holding 0.
        super((byte) 0);
    }
}

package com.cytaria.polarplusmanager.dao;

/**
 * Definition of the THREE type.
 */
public final class ThreeType extends ByteTag {


    /**
     * Constructor.
     */
    public ThreeType() {
        // THREE carries value 3 and equals any ByteTag holding 3.
        super((byte) 3);
    }
}

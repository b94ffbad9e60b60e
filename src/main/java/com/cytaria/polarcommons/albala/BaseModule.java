package com.cytaria.polarcommons.albala;

/**
 * Base class for module records.
 *
 */
public abstract class BaseModule {

    /**
     * Subclasses pass a record type code here, and ModuleInfo passes 1.
     */
    public BaseModule(byte type) {
    }
}

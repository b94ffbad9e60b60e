package com.cytaria.polarplusmanager.userinterface.ipmux;

import com.cytaria.polarplusmanager.userinterface.PaintedPanel;

/** Base class for the encapsulation panels. */
abstract class EncapsulationPanelBase extends PaintedPanel {

    /**
     * Creates a new encapsulation panel.
     *
     * This is the base class for the encapsulation panels.
     */
    EncapsulationPanelBase(DataBroadcastIdPanel parent) {
    }


    /** Validates the panel input. */
    public abstract boolean checkInput();


    /** Encodes the values into an encapsulation byte representation. */
    public abstract byte[] encode();   

    /** Enables or disables the panel. */
    @Override
    public abstract void setEnabled(boolean value);    
}

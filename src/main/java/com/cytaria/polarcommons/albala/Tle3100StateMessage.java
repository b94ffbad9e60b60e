package com.cytaria.polarcommons.albala;

public final class Tle3100StateMessage extends BaseModule {

    /**
     * The AVP1222 control word state
     */
    private Tle3100ControlWord state;

    /**
     * The constructor method
     */
    public Tle3100StateMessage() {
        // 3 is the code passed to BaseModule.
        super((byte) 3);
        this.state = new Tle3100ControlWord();
    }

    /**
     * Getter method
     * @return The control word state
     */
    public final Tle3100ControlWord getState() {
        return state;
    }

    /**
     * Setter method
     * @param state The control word state
     */
    public final void setState(Tle3100ControlWord state) {
        this.state = state;
    }

    /**
     * The clone method only copy the message, not the live
     * @return A complete copy of the original
     */
    private Tle3100StateMessage copyState() {
        final Tle3100StateMessage copy = new Tle3100StateMessage();
        // The control word is cloned, so changing the copy's state leaves the original untouched.
        copy.setState(state.clone());
        return copy;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Never throws CloneNotSupportedException.
        return copyState();
    }
}

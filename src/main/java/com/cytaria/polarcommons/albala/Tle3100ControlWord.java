package com.cytaria.polarcommons.albala;

/**
 * The control word of the AVP1222 module.
 */
public final class Tle3100ControlWord {

    /**
     * The input level of channel 1
     */
    private byte channel1Level;

    /**
     * The input level of channel 2
     */
    private byte channel2Level;

    /**
     * The 3th control word byte
     */
    private byte control3;

    /**
     * The 4th control word byte
     */
    private byte control4;
    
    /**
     * The 5th control word byte
     */
    private byte control5;

    /**
     * Constructor method
     */
    public Tle3100ControlWord() {
        // A new word has all five bytes at zero until the setters change them.
        channel1Level=0;
        channel2Level=0;
        control3=0;
        control4=0;
        control5=0;
    }

    /**
     * Getter method
     * @return The input level of channel 1
     */
    public final byte getChannel1Level() {
        return channel1Level;
    }

    /**
     * Getter method
     * @return The input level of channel 2
     */
    public final byte getChannel2Level() {
        return channel2Level;
    }

    /**
     * Getter method
     * @return The 3th byte of the control word
     */
    public final byte getControl3() {
        return control3;
    }

    /**
     * Getter method
     * @return The 4th byte of the control word
     */
    public final byte getControl4() {
        return control4;
    }

    /**
     * Getter method
     * @return The 5th byte of the control word
     */
    public final byte getControl5() {
        return control5;
    }

    /**
     * Setter method
     * @param newChannel1Level The input level of channel 1
     */
    public final void setChannel1Level(byte newChannel1Level) {
        // Any byte value from -128 to 127 is accepted without a check.
        channel1Level=newChannel1Level;
    }

    /**
     * Setter method
     * @param newChannel2Level The input level of channel 2
     */
    public final void setChannel2Level(byte newChannel2Level) {
        channel2Level=newChannel2Level;
    }

    /**
     * Setter method
     * @param newControlByte3 The 3rd byte of the control word
     */
    public final void setControl3(byte newControlByte3) {
        control3=newControlByte3;
    }

    /**
     * Setter method
     * @param newControlByte4 The 4th byte of the control word
     */
    public final void setControl4(byte newControlByte4) {
        control4=newControlByte4;
    }

    /**
     * Setter method
     * @param newControlByte5 The 5th byte of the control word
     */
    public final void setControl5(byte newControlByte5) {
        control5=newControlByte5;
    }
    
    /**
     * This method return a copy of this ControlWord
     *
     * @return A copy of the control word
     */
    @Override
    public final Tle3100ControlWord clone() {
        // Bytes are primitives, so copying each field gives a fully independent word; any new
        // field must be copied here too.
        final Tle3100ControlWord newControlWord=new Tle3100ControlWord();
        newControlWord.setChannel1Level(channel1Level);
        newControlWord.setChannel2Level(channel2Level);
        newControlWord.setControl3(control3);
        newControlWord.setControl4(control4);
        newControlWord.setControl5(control5);
        return newControlWord;
    }
}

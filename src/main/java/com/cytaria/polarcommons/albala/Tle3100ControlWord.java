package com.cytaria.polarcommons.albala;

/**
 * The control word of the AVP1222 module.
 */
public final class Tle3100ControlWord {

    /**
     * The 1th control word byte
     */
    private byte control1;

    /**
     * The 2th control word byte
     */
    private byte control2;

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
        control1=0;
        control2=0;
        control3=0;
        control4=0;
        control5=0;
    }

    /**
     * Getter method
     * @return The 1th byte of the control word
     */
    public final byte getControl1() {
        return control1;
    }

    /**
     * Getter method
     * @return The 2th byte of the control word
     */
    public final byte getControl2() {
        return control2;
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
     * @param newControlByte1 The 1st byte of the control word
     */
    public final void setControl1(byte newControlByte1) {
        // Any byte value from -128 to 127 is accepted without a check.
        control1=newControlByte1;
    }

    /**
     * Setter method
     * @param newControlByte2 The 2nd byte of the control word
     */
    public final void setControl2(byte newControlByte2) {
        control2=newControlByte2;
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
        newControlWord.setControl1(control1);
        newControlWord.setControl2(control2);
        newControlWord.setControl3(control3);
        newControlWord.setControl4(control4);
        newControlWord.setControl5(control5);
        return newControlWord;
    }
}

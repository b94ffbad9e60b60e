/*
 * A Swing label that shows its text in a shared bold font and uses its text colour to flag an
 * error: white normally and red when in error. Every constructor calls the matching JLabel
 * constructor and then applies the font and the white colour, and setError switches between the
 * two colours afterwards.
 */
package com.cytaria.polarplusmanager.userinterface;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;

public class ErrorLabel extends JLabel {

    /**
     * These style values are static, so all ErrorLabel instances share them.
     */
    private static Font labelFont = UiConstants.tahomaBoldFont;
    
    private static Color normalColor = Color.white;
    private static Color errorColor = Color.red;
    
    
    
    public ErrorLabel() {
        
        super();
        
        setFont(labelFont);
        setForeground(normalColor);
    }
    
    public ErrorLabel(Icon image) {
        
        super(image);
        
        setFont(labelFont);
        setForeground(normalColor);
    }
    
    public ErrorLabel(Icon image, int horizontalAlignment) {
        
        super(image, horizontalAlignment);
        
        setFont(labelFont);
        setForeground(normalColor);
    }
    
    public ErrorLabel(String text) {
        
        super(text);
        
        setFont(labelFont);
        setForeground(normalColor);
    }
    
    public ErrorLabel(String text, int horizontalAlignment) {
        
        super(text, horizontalAlignment);
        
        setFont(labelFont);
        setForeground(normalColor);
    }
    
    /**
     * Only the foreground colour changes and the text is left as it is; passing false puts back
     * the white set by the constructors.
     */
    public final void setError(boolean error) {
        if (error) {
            setForeground(errorColor);
        } else {
            setForeground(normalColor);
        }
    }

}

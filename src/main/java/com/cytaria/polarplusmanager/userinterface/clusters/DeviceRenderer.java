/*
 * Draws each entry of the device combo from an EncoderDevice as its device name followed by its
 * display name in parentheses. The selected row is white on blue, the others black on white, and
 * any other value shows as an empty cell.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarplusmanager.dao.EncoderDevice;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;

/**
 * Renderer of device combo.
 */
public final class DeviceRenderer extends ComboRenderer {
    /**
     * Construct a renderer using default colors.
     */
    public DeviceRenderer () {
        this (false);
    }
    
    /** 
     * Construct a renderer using given colors.
     *
     * @param blackFont true if we need black font
     */
    public DeviceRenderer (boolean blackFont) {
        super (blackFont);
        // Opaque so the per-cell background colour is painted.
        setOpaque (true);
    }
    
    // renderer method
    @Override
    public final Component getListCellRendererComponent (
        JList list, Object value, int index,
        boolean isSelected, boolean cellHasFocus) {
        // Any exception leaves the label with whatever was set so far, and the label is still
        // returned.
        try {
            if (value instanceof EncoderDevice) {
				EncoderDevice currentDevice = (EncoderDevice) value;	
				// A device named enc1 with display name Studio A shows as enc1 (Studio A); a null
				// from either getter appears as the text null.
				setText (currentDevice.getDeviceName() + " (" + currentDevice.getDisplayName() + ")");
            }
            else {
                setText ("");
            }
            
            setFont (UiConstants.tahomaPlainFont);
            
            if (isSelected) {
                setBackground (UiConstants.blueColor);
                setForeground (Color.white);
            }
            else {
                setBackground (Color.white);
                setForeground (Color.black);
            }
        }
        catch (Exception e) {}
        return this;
    }
}

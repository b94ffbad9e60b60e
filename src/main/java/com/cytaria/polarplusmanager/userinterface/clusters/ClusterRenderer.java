package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarplusmanager.dao.AbstractConnection;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;

/**
 * Renderer of cluster combo.
 */
public final class ClusterRenderer extends ComboRenderer {
    /**
     * Construct a renderer using default colors.
     */
    public ClusterRenderer () {
        // Defaults to the non-black font variant of the base renderer.
        this (false);
    }
    
    /** 
     * Construct a renderer using given colors.
     *
     * @param blackFont true if we need black font
     */
    public ClusterRenderer (boolean blackFont) {
        super (blackFont);
        // The background colours set while rendering only show if the label paints its own
        // background.
        setOpaque (true);
    }
    
    // renderer method
    @Override
    public final Component getListCellRendererComponent (
        JList list, Object value, int index,
        boolean isSelected, boolean cellHasFocus) {
        // This one instance draws every cell, so each call sets text, font and colours again. A
        // null or non-AbstractConnection value shows as an empty cell.
        try {
            if (value instanceof AbstractConnection)
                setText (((AbstractConnection)value).getName());
            else
                setText ("");
            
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

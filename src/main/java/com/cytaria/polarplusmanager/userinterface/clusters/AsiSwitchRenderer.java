/*
 * Draws each entry of the ASI-switch combo as the MappingTable's name. The text is plain Tahoma,
 * white on blue when selected and black on white otherwise, and any other value shows as an empty
 * cell.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarplusmanager.dao.MappingTable;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;

/**
 * Renderer of ASI switch combo.
 */
public final class AsiSwitchRenderer extends ComboRenderer {
    /**
     * Construct a renderer with default colors.
     */
    public AsiSwitchRenderer () {
        this (false);
    }
    
    /** 
     * Construct a renderer using given colors.
     *
     * @param blackFont true if we need black font
     */
    public AsiSwitchRenderer (boolean blackFont) {
        super (blackFont);
        // Opaque so the background colour set for each cell actually fills it.
        setOpaque (true);
    }
    
    // renderer method
    @Override
    public final Component getListCellRendererComponent (
        JList list, Object value, int index,
        boolean isSelected, boolean cellHasFocus) {
        // The one renderer instance paints every row, so text, font and colours are reset on each
        // call; index and focus are not used.
        try {
            if (value instanceof MappingTable) {
                MappingTable S = (MappingTable) value;
                setText (S.getName());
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

package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;

/**
 *  Encoder type renderer for combo box
 */
public final class EncoderTypeRenderer extends ComboRenderer {

    /**
     *  Constructor for the EncoderTypeRenderer object
     */
    public EncoderTypeRenderer() {
        // Defaults to non-black text.
        this(false);
    }

    /**
     *  Constructor for the EncoderTypeRenderer object
     *
     * @param blackText  true is black text
     */
    public EncoderTypeRenderer(boolean blackText) {
        super(blackText);
        // Opaque so that the background colours set per item are actually painted.
        setOpaque(true);
    }

    /**
     *  Gets the component used to draw the item
     *
     * @param list          renderer list
     * @param value         item
     * @param index         index in list
     * @param isSelected    true is selected
     * @param cellHasFocus  true if the cell holds the focus
     * @return              the list cell component
     */
    @Override
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        
        if (value != null) {
            // Items must be Byte values, or the cast throws. The codes are not contiguous (16, 18,
            // 32, 33 and 48 sit beside 0 to 12), and any unlisted code shows as empty text.
            switch (((Byte) value).byteValue()) {
                case 0:
                    setText("DVBS");
                    break;
                case 16:
                    setText("DVBS2");
                    break;
                case 1:
                    setText("DVBT");
                    break;
                case 2:
                    setText("DVBA");
                    break;
                case 3:
                    setText("DVBC");
                    break;
                case 5:
                    setText("Transcoder");
                    break;
                case 6:
                    setText("BRG-OUT");
                    break;
                case 18:
                    setText("BRG-IN");
                    break;
                case 7:
                    setText("VegaMUX");
                    break;
                case 8:
                    setText("CDNE");
                    break;
                case 9:
                    setText("CDND");
                    break;
                case 12:
                    setText("IPSTB");
                    break;
                case 32:
                    setText("ORION-RCV");
                    break;
                case 33:
                    setText("ORION-ENC");
                    break;
                case 48:
                    setText("ENCODER");
                    break;
                default:
                    setText("");
            }
            // Font and colours are set only for non-null items. The same component is returned for
            // every cell, so a null item keeps whatever styling the previous call left.
            setFont(UiConstants.tahomaPlainFont);
            if (isSelected) {
                setBackground(UiConstants.blueColor);
                setForeground(Color.white);
            } else {
                setBackground(Color.white);
                setForeground(Color.black);
            }
        } else {
            setText("");
        }
        return this;
    }
}

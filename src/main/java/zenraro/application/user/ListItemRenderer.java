/*
 * Renders list cells as labels in plain Tahoma, then styles ChannelItem and DescriptorWrapper
 * values by their flags. Other values keep the base renderer's look.
 */
package zenraro.application.user;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * This class is used for rendering the items of the list boxes. It is appropiate for both, lists
 * including program items or stream item descriptors.
 */
public final class ListItemRenderer extends DefaultListCellRenderer {

    public final Component
    getListCellRendererComponent(	JList list,
				  Object value,
				  int index,
				  boolean isSelected,
				  boolean cellHasFocus ) {

        JLabel label = (JLabel)super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
        // The same label is reused for every cell, so the font is reset to plain before any bold
        // styling.
        label.setFont(UiConstants.tahomaPlainFont);

        if( value instanceof ChannelItem ) {
            ChannelItem item = (ChannelItem)value;
            // Highlighted wins over hidden, and hidden over locked, so a highlighted hidden item
            // is shown bold green, not red.
            if( item.getHighlighted()) {
                label.setFont(UiConstants.tahomaBoldFont);
                label.setForeground( Color.green );
            }
            else
                if( item.getHidden())
                    label.setForeground(Color.red);
                else if( item.getLocked())
                    label.setForeground(Color.blue);
        }
        else if( value instanceof DescriptorWrapper ) {

            DescriptorWrapper descriptor = (DescriptorWrapper)value;

            if( descriptor.getFlagged()) {
                label.setFont(UiConstants.tahomaBoldFont);
                label.setForeground( Color.green );
            }
        }
        return label;
    }


}

package com.cytaria.polarplusmanager.userinterface;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

public final class LabelPreferredSizeUI extends BasicLabelUI {

	/**
     * The returned dimension is the bounding box of the content
     * (ie the union of the icon and text bounds) plus the label insets.
     * When the resulting height exceeds 100 pixels the layout values
     * are printed to standard output.
     *
     * @param c a JLabel
     * @return the preferred size of the JLabel
     */
	@Override
	public final Dimension getPreferredSize(JComponent c) {
	    /* Measure the bounding box of the content, ie the union of
         * the text and icon bounds.
         */
		JLabel label = (JLabel)c;
        String text = label.getText();
        Icon icon = (label.isEnabled()) ? label.getIcon() : label.getDisabledIcon();

        Insets insets = c.getInsets(new Insets(0,0,0,0));
        Font font = label.getFont();

        int dx = insets.left + insets.right;
        int dy = insets.top + insets.bottom;

        // With no icon, and either no text or no font to measure it with, the size is just the
        // insets.
        if ((icon == null) && ((text == null) || ((text != null) && (font == null)))) {
            return new Dimension(dx, dy);
        }
        else if ((text == null) || ((icon != null) && (font == null))) {
            // This branch runs when the text is null, so the icon is non-null here, or when there
            // is an icon but no font. Only the icon is sized.
            return new Dimension(icon.getIconWidth() + dx, icon.getIconHeight() + dy);
        }
        else {
            FontMetrics fm = label.getFontMetrics(font);
            Rectangle iconR     = new Rectangle();
            Rectangle textR     = new Rectangle();
            Rectangle viewR     = new Rectangle();
            iconR.height      = 0;
            iconR.width       = 0;
            iconR.y           = 0;
            iconR.x           = 0;

            textR.height      = 0;
            textR.width       = 0;
            textR.y           = 0;
            textR.x           = 0;

            // A 32767-square view keeps layoutCL from clipping or eliding the text. The start
            // offset cancels out because only extents are used below.
            viewR.x           = dx;
            viewR.y           = dy;
            viewR.height      = Short.MAX_VALUE;
            viewR.width       = Short.MAX_VALUE;

            layoutCL(label, fm, text, icon, viewR, iconR, textR);
            // This is the union of the icon and text rectangles. For example, an icon at y 0..16
            // and text at y 2..14 give a height of 16 before the insets are added.
            int x1 = Math.min(iconR.x, textR.x);
            int x2 = Math.max(iconR.x + iconR.width, textR.x + textR.width);
            int y1 = Math.min(iconR.y, textR.y);
            int y2 = Math.max(iconR.y + iconR.height, textR.y + textR.height);
            Dimension rv = new Dimension(x2 - x1, y2 - y1);
            rv.width += dx;
            rv.height += dy;
            if(rv.height > 100){
            	System.out.println(text);
            	System.out.println("icon sup: " + iconR.y + " -- icon inf: " + (iconR.y + iconR.height));
            	System.out.println("text sup: " + textR.y + " -- text inf: " + (textR.y + textR.height));
            	System.out.println("y1 (min: icon sup, text sup) " + y1);
            	System.out.println("y2 (max: icon inf, text inf) " + y2);
            	System.out.println("height: " + (y2-y1));
            }
            return rv;
        }
    }
}

/*
 * Paints a menu bar by drawing the shared background over Swing's normal painting, using a copy of
 * the Graphics that is then disposed. The static paintBackground passes only the width on, so the
 * height is unused.
 */
package com.cytaria.polarplusmanager.userinterface;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JMenuBar;

public class PaintedMenuBar extends JMenuBar
{
    protected void paintComponent(Graphics graphics)
    {
        super.paintComponent(graphics);
        Graphics2D g2d = (Graphics2D)graphics.create();
        paintBackground(g2d, getWidth(), getHeight());
        g2d.dispose();
    }

    public static void paintBackground(Graphics2D g2d, int width, int height)
    {
        BackgroundPainter.paintBackground(g2d, width);
    }
}

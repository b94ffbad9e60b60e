package com.cytaria.polarplusmanager.userinterface;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JSplitPane;

/**
 * JSplitPane that paints a custom background
 */
public final class PaintedSplitPane extends JSplitPane
{
    /**
     * Constructor with default orientation and no component set
     */
    public PaintedSplitPane()
    {
        super();
    }

    public PaintedSplitPane(int orientation, Component left, Component right)
    {
        super(orientation, left, right);
    }

    /**
     * Method that paints the background of pane
     * @param graphics Graphics
     */
    protected final void paintComponent(Graphics graphics)
    {
        // The background is painted over the default painting. It uses a copy of the graphics so
        // that changes do not carry back into the caller's context.
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D) graphics.create();
        try
        {
            paintGradient(g, getWidth(), getHeight());
        }
        finally
        {
            g.dispose();
        }
    }

    /**
     * Paints the background of pane
     * @param g2d Graphics
     * @param width width
     * @param height height
     */
    private static void paintGradient(Graphics2D g2d, int width, int height)
    {
        BackgroundPainter.paintBackground(g2d, width);
    }

}

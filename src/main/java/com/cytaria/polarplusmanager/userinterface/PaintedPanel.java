package com.cytaria.polarplusmanager.userinterface;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class PaintedPanel extends JPanel {

	    public PaintedPanel() {
	    }

	    /**
	     * Constructor for a JPanel with a specific layout manager.
	     * @param layout the layout manager of the panel
	     */
	    public PaintedPanel(LayoutManager layout) {
	        super(layout);
	    }

	    /**
	     * {@inheritDoc}
	     */
	    @Override
	    protected void paintComponent(Graphics g) {
	        super.paintComponent(g);
	        
	        // The painter draws on a copy from create(), so any state it sets does not reach the
	        // Graphics used for the rest of the painting.
	        Graphics2D g2d = (Graphics2D) g.create();
	        try {
	            prepareGraphics(g2d, getWidth(), getHeight());
	        } finally {
	            g2d.dispose();
	        }
	    }
	    
	    // Paints the shared background; the height is not used.
	    public static void prepareGraphics(Graphics2D g2d, int width, int height) {
	    	BackgroundPainter.paintBackground(g2d, width);
	    }
	}

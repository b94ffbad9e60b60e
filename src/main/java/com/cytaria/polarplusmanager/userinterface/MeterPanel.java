package com.cytaria.polarplusmanager.userinterface;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * Meter panel
 */
public final class MeterPanel extends JPanel {

	/** Level */
	int level = 0;

	/**
	 * Sets the level
	 * @param level The level
	 */
	public final void setLevel(int level) {
		// No repaint is done here. Callers must repaint for the new level to show.
		this.level = level;
	}

	/**
	 * Paints the component
	 * @param g Graphics to use
	 */
	protected final void paintComponent(Graphics g) {
		super.paintComponents(g);
		Graphics2D g2d = (Graphics2D) g;
		Rectangle rect = g2d.getClipBounds();
		float[] fractions = {0.0f, 0.45f, 0.55f, 1.0f};
		Color colors[] = {Color.red, Color.yellow, Color.yellow, Color.green};
		LinearGradientPaint painter;
		painter =
			new LinearGradientPaint(0.0f, 0.0f, getWidth(), 0.0f, fractions,
				colors);
		g2d.setPaint(painter);
		// Levels run from 0 to 255 across the panel width. A width of 200 and a level of 128 fill
		// 100 pixels. The gradient spans the whole width, so the bar ends in red, yellow or green
		// according to the level, and the rest is gray.
		int x1 = getWidth() * level / 255;
		g2d.fillRect(0, rect.y, x1, rect.height);
		g2d.setPaint(Color.gray);
		g2d.fillRect(x1, rect.y, getWidth() - x1, rect.height);
	}
}

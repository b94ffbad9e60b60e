package com.cytaria.polarplusmanager.userinterface;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Paints the shared background of the menu bar, tool bar and painted panels: a left-to-right
 * gradient from the theme colour to a darker shade of it, over the area being painted.
 */
public final class BackgroundPainter {

	private BackgroundPainter() {
	}

	public static void paintBackground(Graphics2D g2d, int width) {
		Color start = ThemeManager.themeColor != null ? ThemeManager.themeColor : UiConstants.blueColor;
		g2d.setPaint(new GradientPaint(0, 0, start, Math.max(width, 1), 0, start.darker().darker()));
		Rectangle clip = g2d.getClipBounds();
		if (clip != null) {
			g2d.fill(clip);
		}
		g2d.dispose();
	}
}

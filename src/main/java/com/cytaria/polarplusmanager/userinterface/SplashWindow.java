package com.cytaria.polarplusmanager.userinterface;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * The undecorated window shown, centred on the screen, while the main window is being built. It
 * shows the theme's logo and the product name and version.
 */
public class SplashWindow extends JWindow {

	public SplashWindow() {
		super();
		JLabel logo = new JLabel(ThemeManager.logoIcon);
		JLabel title = new JLabel(ThemeManager.productName + " " + ThemeManager.appVersion, SwingConstants.CENTER);
		title.setFont(UiConstants.tahomaBoldFont);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(logo, BorderLayout.CENTER);
		getContentPane().add(title, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}
}

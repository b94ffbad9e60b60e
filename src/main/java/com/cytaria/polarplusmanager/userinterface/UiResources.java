package com.cytaria.polarplusmanager.userinterface;

/**
 * The texts of the current language are held by ThemeManager; this gives access to it.
 */
public final class UiResources {

	private UiResources() {
	}

	public static ThemeManager getInstance() {
		return ThemeManager.getInstance();
	}
}

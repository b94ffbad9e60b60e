package com.cytaria.polarplusmanager.userinterface;

/**
 * The option button arrays of the dialogs; they are the ones in UiConstants.
 */
public final class DialogOptions extends UiConstants {

	private DialogOptions() {
	}
}

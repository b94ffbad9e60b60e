package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

/**
 * This class manages the event that occurs when an action to multiplexing a set of service menu is selected
 *
 */
public final class MultiplexServicesAction extends ServiceAction {

	/**
	 * Default constructor
	 */
	public MultiplexServicesAction(){
		// There is no actionPerformed here, so the behaviour comes from ServiceAction. Action id
		// 28 identifies this menu entry.
		super("Multiplex Selected Services",UiConstants.multiplexIcon);
		this.actionId=28;
	}
}

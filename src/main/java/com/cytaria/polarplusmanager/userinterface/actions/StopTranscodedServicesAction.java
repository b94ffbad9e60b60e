package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * The Class StopTranscodedServicesAction.
 */
public final class StopTranscodedServicesAction extends StopServicesAction {

	/**
	 * Instantiates a new StopTranscodedServicesAction.
	 */
	public StopTranscodedServicesAction() {
		// Same behaviour as StopServicesAction, with its own label and action id.
		super("Stop Transcoded Service(s)");
		actionId = 158;
	}

}

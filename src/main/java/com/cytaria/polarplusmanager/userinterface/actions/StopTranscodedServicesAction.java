package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * The Class StopTranscodedServicesAction.
 */
public final class StopTranscodedServicesAction extends StopServiceAction {

	/**
	 * Instantiates a new StopTranscodedServicesAction.
	 */
	public StopTranscodedServicesAction() {
		// Same behaviour as StopServiceAction, with its own label and action id.
		super("Stop Transcoded Service(s)");
		actionId = 158;
	}

}

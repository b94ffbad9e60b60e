package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * Action to start stopped Service
 */
public final class StartOrionServiceAction extends StartServiceAction {

	/**
	 * Default constructor
	 */
	public StartOrionServiceAction() {
		// Only the label and id are set here; all starting behaviour is inherited from
		// StartServiceAction.
		super("Start Orion Service");
		actionId = 147;
	}

}

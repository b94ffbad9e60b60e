package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * The Class ModifyTranscodedServiceAction.
 */
public final class ModifyTranscodedServiceAction extends ModifyServiceAction {

	/**
	 * Instantiates a new ModifyTranscodedServiceAction.
	 */
	public ModifyTranscodedServiceAction() {
		// Same behaviour as ModifyServiceAction, with its own label and action id.
		super("Modify Transcoded Service");
		actionId = 115;
	}

}

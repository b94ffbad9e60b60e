package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * Action that modifies an encapsulated service
 *
 */
public final class ModifyEncapsulatedServiceAction extends ModifyServiceAction {

	/**
	 * Default Constructor
	 *
	 */
	public ModifyEncapsulatedServiceAction(){
		// Only the label and action id 109 are set here. All behaviour comes from
		// ModifyServiceAction.
		super("Modify Encapsulated Service");
		actionId=109;
	}
}

package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * Action to show a dialog with the information that belong to a Multiplexing Service.
 * ActionId: 166
 */
public final class IpmuxViewMultiplexedServiceAction extends ViewServiceInfoAction {

	/**
	* Constructor.
	 */
	public IpmuxViewMultiplexedServiceAction() {
		// All behaviour is inherited; only the label and the id differ.
		super("View Multiplexed Service");
		this.actionId = 166;
	}
};

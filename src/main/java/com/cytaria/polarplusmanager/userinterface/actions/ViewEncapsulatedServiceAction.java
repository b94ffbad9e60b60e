/*
 * View action for encapsulated services that differs from its parent only in its label and action
 * id 165.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

public final class ViewEncapsulatedServiceAction extends ViewServiceInfoAction {
	public ViewEncapsulatedServiceAction() {
		super("View Encapsulated Service");
		this.actionId = 165;
	}
}

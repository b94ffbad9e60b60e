/*
 * Reuses the start service action under its own label and action id 149.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

public final class StartStreamingAction extends StartServiceAction {
	
	public StartStreamingAction() {
		super("Start Streaming Service(s)");
		this.actionId = 149;
	}
}

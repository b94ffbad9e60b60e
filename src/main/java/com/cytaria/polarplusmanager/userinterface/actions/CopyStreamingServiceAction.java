/*
 * Copy action for streaming services that differs from its parent only in its label and action id
 * 22.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

public final class CopyStreamingServiceAction extends CopyServiceAction {

	public CopyStreamingServiceAction() {
		super("Copy Streaming Service");
		this.actionId = 22;
	}
}

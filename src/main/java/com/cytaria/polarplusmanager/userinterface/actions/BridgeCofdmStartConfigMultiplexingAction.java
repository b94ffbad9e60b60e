/*
 * Menu action for starting or configuring multiplexing. Its editBridge opens a bridge-modulator
 * dialog over the main window and returns the settings the dialog holds once setVisible returns.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.bridgemod.MultiplexBridgeConfig;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.bridgemod.BridgeModulatorDialog;

public final class BridgeCofdmStartConfigMultiplexingAction extends StartMultiplexAction {

	public BridgeCofdmStartConfigMultiplexingAction() {
		super("Start/Config. Multiplexing", UiConstants.startIcon);
		this.actionId = 208;
	}
	
	
	@Override
	protected final BridgeConfig editBridge(final BridgeConfig bridge) {
		// The bridge is cast to MultiplexBridgeConfig, so any other BridgeConfig type fails here
		// with a ClassCastException.
		final BridgeModulatorDialog dialog = new BridgeModulatorDialog(DeviceManager.getInstance().getMainWindow(), (MultiplexBridgeConfig) bridge);
		dialog.setVisible(true);
		return dialog.getSettings();
	}
}

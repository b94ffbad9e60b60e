/*
 * Edits the zone selected in the services panel through a ZoneEditorDialog. When the editor
 * returns a zone, its values are copied into the selected Broadcaster and the table model is
 * updated. In every case where no exception occurs, the slot value is then set from the zone's id
 * and type and the change is logged. Any exception shows an error message naming the zone.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.ZoneEditorDialog;
import zenraro.satdata.Broadcaster;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Shows the dialog window to modify an existing Zone
 */
public final class ModifyZoneAction extends BaseManagerAction {

	public ModifyZoneAction() {
		super("Modify Zone");
		this.actionId = 205;		
	}

	/**
	 * Shows the panel for modifying a zone
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		Broadcaster zone = DeviceManager.getInstance().getMainWindow().servicesPanel.zoneModel.getSelectedZone();
		// With no zone selected, the action does nothing.
		if (zone == null) {
			return;
		}
		
		try {
			ZoneEditorDialog editor = new ZoneEditorDialog(DeviceManager.getInstance().getMainWindow(), zone);
			
			editor.setVisible(true);
			
			Broadcaster copyZone = editor.getZone();
			// A null result is handled as a cancel, yet the slot value and the log line below are
			// still written.
			if (copyZone != null) {
				// Copying into the existing object keeps the selected zone's identity, so the
				// model is updated with that same instance.
				zone.copyFrom(copyZone);
				
				DeviceManager.getInstance().getMainWindow().servicesPanel.zoneModel.updateZone(zone);
			}
			DeviceManager.getInstance().setSlotValue(zone.getBroadcasterId(), zone.getType());
			
			LOGGER.info("Modified " + zone.getBroadcasterName() + " Zone" );
		} catch (Exception e) {
			JOptionPane.showOptionDialog( 
					DeviceManager.getInstance().getMainWindow(),
					"Error modifying " + zone.getBroadcasterName() + " Zone",
					"Modify Terrestrial Zone",
					JOptionPane.DEFAULT_OPTION, 
					JOptionPane.ERROR_MESSAGE, 
					null,
					UiConstants.okOptions, 
					UiConstants.okOptions[0]);
		}
	}
}

/*
 * Copies the original satellite group data into the current system data. The first pass walks the
 * current type-0 groups and updates each one that also exists in the loaded copy with that copy's
 * name and position. It then removes the matched group from the copy, so the second pass only sees
 * groups the current data lacks. Those groups have their default frequencies cleared, are added to
 * the current data and are shown in the services panel list. A NetException from any step is
 * reported in an error dialog.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.NetException;
import zenraro.application.user.DeviceManager;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.SystemData;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.JOptionPane;

public final class CompleteSatelliteListAction extends BaseManagerAction {

    /**
     * Class constructor.
     */
    public CompleteSatelliteListAction() {
        super("Complete Satellite List");
        actionId = 24;
    }

    /**
     * Method called when the user executes the action.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            SystemData ss = SystemData.loadOriginalData();

            Enumeration elem = DeviceManager.getInstance().getSystemData()
                    .groupElements(0);

            while (elem.hasMoreElements()) {
                Broadcaster group = (Broadcaster) elem.nextElement();
                Broadcaster original;

                // Groups are matched by broadcaster id within group type 0, and the assignment
                // inside the condition keeps the match for the next lines.
                if ((original = ss.getGroup(0, group.getBroadcasterId())) != null) {
                    group.setBroadcasterName(original.getBroadcasterName());
                    group.setPosition(original.getPositionText());

                    /* Already known: drop the group from the loaded data */
                    ss.removeGroup(original);
                }
            }

            // By now the loaded copy holds only groups whose id was not found in the current data.
            elem = ss.groupElements(0);

            while (elem.hasMoreElements()) {
                Broadcaster group = (Broadcaster) elem.nextElement();
                group.clearDefaultFrequencies();

                // The group object from the loaded copy is added itself, so the same instance then
                // belongs to both the system data and the table.
                DeviceManager.getInstance().getSystemData().addGroup(group);

                /* Show the new group in the satellite table */
                DeviceManager.getInstance().getMainWindow().servicesPanel.list
                        .addZone(group);
            }
        } catch (NetException ex) {
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(),
                    "Complete Satellite List", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
                    null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }
    }

}

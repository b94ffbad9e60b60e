/*
 * An action that adds only a label and an action id to StopServiceAction.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

public final class StopStreamingServicesAction extends StopServiceAction {

    public StopStreamingServicesAction() {

        super("Stop Streaming Service(s)");
        actionId = 157;
    }
}

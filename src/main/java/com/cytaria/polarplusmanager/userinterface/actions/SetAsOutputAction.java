/*
 * Supplies only the label, icon and action id; the behaviour comes from ServiceAction.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

public final class SetAsOutputAction extends ServiceAction {
    public SetAsOutputAction() {
        super("Set as Output", UiConstants.createStrmItemIcon);
        this.actionId = 140;
    }
}

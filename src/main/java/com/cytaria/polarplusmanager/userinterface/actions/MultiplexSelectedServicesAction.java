/*
 * Gives ServiceAction a label, the streaming-creation icon and action id 190. All behaviour is
 * inherited from ServiceAction.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

/**
 * Multiplexes the selected Services.
 */
final public class MultiplexSelectedServicesAction extends ServiceAction
{
    public MultiplexSelectedServicesAction()
    {
        super("Multiplex Selected Services", UiConstants.createStrmItemIcon);
        actionId = 190;
    }
}

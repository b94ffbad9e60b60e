/*
 * Reuses StartMultiplexAction, supplying only the label, the start icon and action id 142.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

/**
 * Starts the output configuration of the device.
 */
final public class StartConfigOutputAction extends StartMultiplexAction
{
    public StartConfigOutputAction()
    {
        super("Start/Config. Output", UiConstants.startIcon);
        actionId = 142;
    }
}

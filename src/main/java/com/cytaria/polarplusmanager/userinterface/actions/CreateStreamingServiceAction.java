/*
 * Gives ServiceAction a label, the creation icon and action id 30. All behaviour is inherited from
 * ServiceAction.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

/**
 * Creates Streaming Services.
 */
final public class CreateStreamingServiceAction extends ServiceAction
{
    public CreateStreamingServiceAction()
    {
        super("Create Streaming Service(s)", UiConstants.createStrmItemIcon);
        actionId = 30;
    }
}

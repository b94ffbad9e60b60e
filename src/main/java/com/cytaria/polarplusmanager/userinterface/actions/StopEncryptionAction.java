/*
 * Keeps StopDeviceAction's behaviour and changes only the label to "Stop Encryption", the icon to
 * the stop icon and the action id to 153.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

/**
 * Stop Encryption
 */

public final class StopEncryptionAction
  extends StopDeviceAction
{
    public StopEncryptionAction(){
        super("Stop Encryption", UiConstants.stopIcon);
        actionId = 153;
    }
}

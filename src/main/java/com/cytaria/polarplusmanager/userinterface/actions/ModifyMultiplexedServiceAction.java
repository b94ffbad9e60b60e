/*
 * Reuses ModifyServiceAction unchanged, supplying only its label and action id 192.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * Modifies a Multiplexed Service data.
 */
public final class ModifyMultiplexedServiceAction extends ModifyServiceAction
{
    public ModifyMultiplexedServiceAction()
    {
        super("Modify Multiplexed Service");
        actionId = 192;
    }
}

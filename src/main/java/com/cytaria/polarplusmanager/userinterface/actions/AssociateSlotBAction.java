package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

/**
 * Associate to the slot B of the device.
 */
public final class AssociateSlotBAction extends SlotAssociationAction
{
	/**
	 * Default constructor.
	 */
	public AssociateSlotBAction()
	{
		super("Associate to Slot B", UiConstants.slotBIcon);
		actionId = Integer.valueOf(184);
		// Sets associationMode to 1, together with the slot B label and icon.
		associationMode = 1;
	}
}

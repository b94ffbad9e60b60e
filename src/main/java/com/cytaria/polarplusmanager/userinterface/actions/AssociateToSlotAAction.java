/*
 * Builds a SlotAssociationAction for slot A, with its own label and icon, under identifier 185 and
 * with association mode 2.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

/**
 * The Class AssociateToSlotAAction.
 * 
 */
public final class AssociateToSlotAAction extends SlotAssociationAction
{
	/**
	 * The Constructor.
	 */
	public AssociateToSlotAAction()
	{
		super("Associate to Slot A", UiConstants.slotAIcon);
		actionId = 185;
		associationMode = 2;
	}
}

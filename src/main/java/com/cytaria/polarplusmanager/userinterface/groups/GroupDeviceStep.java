package com.cytaria.polarplusmanager.userinterface.groups;

import com.cytaria.polarcommons.wizard.WizardPage;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.AbstractDevice;

/**
 * Wizard step for selecting the inputs and outputs of a device of the group.
 */
public final class GroupDeviceStep extends WizardPage
{
	/**
	 * The position (0 first entry) in the group for this device selection.
	 */
	public int index = 0;

	/**
	 * The total number of device steps.
	 */
	public int count = 0;


	/**
	 * Constructor that will create the panel of the step.
	 * 
	 * @param i the position of the device in the group.
	 * @param table the group to display.
	 * @param device the device of this step.
	 * @param mode the operation to perform (create new group, modify group, view info)
	 */
	public GroupDeviceStep(int i, RoutingTable table, AbstractDevice device, int mode)
	{
		// The page id is the prefix plus the position, for example GROUP_INFO_DEVICE_INS_OUTS_2.
		// getNextIdentifier() and getPreviousIdentifier() rebuild ids the same way, so the prefix
		// must match in all three places.
		super(
				"GROUP_INFO_DEVICE_INS_OUTS_".concat(Integer.toString(i)),
				new DeviceGroupPanel(table, device, mode));

		index = i;
	}


	/**
	 * Get the ID of the next wizard page that must be shown, if the current
	 * selection is supported.
	 *
	 * @return the next page to show.
	 */
	@Override
	public final String getNextIdentifier()
	{
		String prefix;

		if (DeviceGroupPanel.isSupported())
		{
			// count is set by GroupWizard. Left at 0, this test never matches, and the final page
			// is never chosen.
			if ((index + 1) == count)
			{
				// the last panel must be shown
				prefix = "GROUP_INFO_FINAL";
			}
			else
			{
				// we will return the next step's ID
				prefix = "GROUP_INFO_DEVICE_INS_OUTS_".concat((Integer.toString(index + 1)));
			}
		}
		else
		{
			// we will use the default behavior of the dialog
			prefix = super.getIdentifier();
		}

		return prefix;
	}

	/*
	 * Get the ID of the previous wizard page that must be shown.
	 */
	@Override
	public final String getPreviousIdentifier()
	{
		String prefix = "GROUP_INFO_INITIAL";

		// The first device page goes back to the initial page.
		if (index != 0)
		{
			// if it is not the first device step, use the previous device step
			prefix = "GROUP_INFO_DEVICE_INS_OUTS_".concat((Integer.toString(index - 1)));
		}

		return prefix;
	}


	/*
	 * Update the panel components using the current
	 * state of the group being modified.
	 */
	@Override
	public final void onEnter()
	{
		DeviceGroupPanel panel = (DeviceGroupPanel) getPanel();
		RoutingTable table = ((GroupWizard) getDialog()).getGroup();

		// refresh the state to show the current assigned ids
		panel.refresh(table);
	}

	/*
	 * Store the selected inputs and outputs of the current panel
	 * into the group.
	 */
	@Override
	public final void onLeave()
	{
		// the current group instance will always be updated
		DeviceGroupPanel panel = (DeviceGroupPanel) getPanel();
		GroupWizard wizard = (GroupWizard) getDialog();

		// This runs whenever the page is left, including with Back, so the selection is always
		// written into the group.
		wizard.updateLinks(
				panel.getSelectedInputs(),
				panel.getSelectedOutputs(),
				panel.getNodeId());
	}
}

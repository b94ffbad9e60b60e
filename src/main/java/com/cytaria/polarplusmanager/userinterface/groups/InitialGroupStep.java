package com.cytaria.polarplusmanager.userinterface.groups;

import com.cytaria.polarcommons.wizard.WizardPage;

import java.util.Vector;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Initial step of the group wizard, where the devices of the group are
 * chosen. The next button is only enabled while the group has devices.
 */
public final class InitialGroupStep extends WizardPage implements
		ListDataListener {
	private static final String IDENTIFIER = "GROUP_INFO_INITIAL";

	/**
	 * Creates a new group wizard step.
	 * 
	 * @param groupId
	 *            is passed to the {@link GroupPanel} as its mode.
	 */
	public InitialGroupStep(int groupId) {
		// The group list of the panel reports to this step, so adding or removing a device
		// re-checks the Next button.
		super(IDENTIFIER, new GroupPanel(groupId));
		((GroupPanel) getPanel()).addListDataListener(this);
	}

	@Override
	public final String getNextIdentifier() {
		// Always moves on to the step with suffix 0, whatever groupId was given.
		return "GROUP_INFO_DEVICE_INS_OUTS_" + Integer.toString(0);
	}

	@Override
	public final void onEnter() {
		GroupPanel groupPanel = (GroupPanel) getPanel();
		// The group must be loaded before updateNextEnabled, so the button reflects that group's
		// devices.
		groupPanel.setGroup(((GroupWizard) getDialog()).getGroup());
		updateNextEnabled();
	}

	@Override
	public final void onLeave() {
		// Leaving hands the current group list back to the wizard, in list order.
		GroupPanel groupPanel = (GroupPanel) getPanel();
		((GroupWizard) getDialog()).updateDevices(groupPanel.getGroupDevices());
	}

	@Override
	public final void contentsChanged(ListDataEvent e) {
	}

	@Override
	public final void intervalAdded(ListDataEvent e) {
		updateNextEnabled();
	}

	@Override
	public final void intervalRemoved(ListDataEvent e) {
		updateNextEnabled();
	}

	private void updateNextEnabled() {
		GroupPanel groupPanel = (GroupPanel) getPanel();
		Vector<Object> devices = groupPanel.getGroupDevices();
		int size = devices.size();
		GroupWizard wizard = (GroupWizard) getDialog();
		wizard.setNextEnabled(size > 0);
	}
}

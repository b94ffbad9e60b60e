package com.cytaria.polarplusmanager.userinterface.groups;

import com.cytaria.polarcommons.wizard.WizardPage;

/**
 * This wizard step is the last one.
 * 
 */
public final class FinalGroupStep extends WizardPage {
	private static final String IDENTIFIER = "GROUP_INFO_FINAL";
	private int groupId;

	/**
	 * Creates a new wizard group step.
	 * 
	 * @param groupId
	 *            is the suffix of the previous step identifier.
	 */
	public FinalGroupStep(int groupId) {
		super(IDENTIFIER, new LayoutPanel());
		// groupId is used only to rebuild the previous step's identifier.
		this.groupId = groupId;
	}

	@Override
	public final String getNextIdentifier() {
		return "Finish";
	}

	@Override
	public final String getPreviousIdentifier() {
		// Back goes to the device in/out step with this groupId suffix.
		return "GROUP_INFO_DEVICE_INS_OUTS_" + Integer.toString(groupId);
	}

	/**
	 * Entering sets the divider with false and leaving sets it with true, so these two calls must
	 * stay paired.
	 */
	@Override
	public final void onEnter() {
		((GroupWizard) getDialog()).setDividerPosition(false);
	}

	@Override
	public final void onLeave() {
		((GroupWizard) getDialog()).setDividerPosition(true);
	}
}

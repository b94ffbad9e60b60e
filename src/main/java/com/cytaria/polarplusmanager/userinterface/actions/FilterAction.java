package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.RegexMap;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.FilterDialog;

import java.awt.event.ActionEvent;

/**
 * Filter rule applied to a table.
 */
public final class FilterAction extends BaseManagerAction
{
	/**
	 * Default constructor.
	 */
	public FilterAction()
	{
		super("Filter");
		// The char ';' widens to the id 59.
		actionId = Integer.valueOf((int)';');
	}

	/**
	 * Called after the action is triggered.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Acts only when view 1 is selected; any other view does nothing.
		if(DeviceManager.getInstance().getMainWindow().getSelectedView() == 1)
		{
			// Show the filter dialog box
			String[] headers = DeviceManager.getInstance().getMainWindow().servicesPanel.list.getColumnNames();
			// The current filter is passed to the dialog.
			RegexMap filter = DeviceManager.getInstance().getMainWindow().servicesPanel.list.getFilter();
			FilterDialog dialog = new FilterDialog(DeviceManager.getInstance().getMainWindow(), filter, headers);
			dialog.setVisible(true);
			filter = dialog.getFilterRule();
			// A null rule keeps the current filter unchanged.
			if(filter != null)
			{
				// Set the selected filter
				DeviceManager.getInstance().getMainWindow().servicesPanel.list.setFilter(filter);
			}
		}
	}
}

package com.cytaria.polarplusmanager.userinterface.groups;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarcommons.wizard.WizardDialog;
import com.cytaria.polarplusmanager.dao.ChannelSelection;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.userinterface.PaintedSplitPane;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * A class for displaying a wizard to manage the groups of devices.
 */
public final class GroupWizard extends WizardDialog
{
	//
	// Private data for the wizard
	//

	/**
	 * The group being created or modified.
	 */
	private RoutingTable group;

	/**
	 * The panel for displaying the diagram of the group.
	 */
	private DiagramPanel groupPanel;

	/**
	 * The split pane that divides the wizard for displaying the panel.
	 */
	private JSplitPane splitPane;


	//
	// Public methods and constructors
	//

	/**
	 * Constructor used in order to create a new group.
	 */
	public GroupWizard(JFrame owner)
	{
		// Mode code 100 selects the "Create New Group" title in initComponents().
		super(owner, 100);

		// try to create a new group
		try
		{
			// The returned instance is discarded. The call comes before the static
			// getDeviceMode(), which gives the new table its mode.
			DeviceManager.getInstance();
			group = new RoutingTable(DeviceManager.getDeviceMode());
			initPages();

			// Width is 4/5 and height half of the screen. On a 1920x1080 screen this is 1536x540.
			setSize(
					(int) ((Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 4) / 5),
					(int) ((Toolkit.getDefaultToolkit().getScreenSize().getHeight() * 2) / 4));

			// X uses a third and y half of the free space. For 1536x540 on 1920x1080 this gives
			// (1920-1536)/3 = 128 and (1080-540)/2 = 270.
			setLocation( 
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 3,
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2);

			pack();
		}
		catch (Exception e)
		{
			// we do nothing, the wizard won't be shown in case of error
		}
	}

	/**
	 * Create a new wizard for managing the group.
	 *
	 * @param owner the parent window for the dialog.
	 * @param group the group we are managing.
	 * @param operation the operation to perform (create new group, modify group, view info)
	 */
	public GroupWizard(JFrame owner, RoutingTable group, int operation)
	{
		super(owner, operation);

		// try to load the wizard with a copy of the group
		try
		{
			// The wizard edits the result of clone(), not the passed table, and getGroup() returns
			// that result. A null group throws here, and the catch below leaves the wizard without
			// pages.
			this.group = group.clone();
			initPages();

			setSize(
					(int) ((Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 4) / 5),
					(int) ((Toolkit.getDefaultToolkit().getScreenSize().getHeight() * 2) / 4));

			setLocation( 
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 3,
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2);

			pack();
		}
		catch (Exception e)
		{
			// we do nothing, the wizard won't be shown in case of error
		}
	}


	/**
	 * Will show the first wizard page and draw the group.
	 */
	private void initPages()
	{
		// we must set the first page as active page
		showPage("GROUP_INFO_INITIAL");

		// draw the current group in the diagram
		groupPanel.loadDevices(group);
		// groupPanel is assigned in initComponents(). If it is still null here, the
		// NullPointerException ends in the constructors' catch.
		groupPanel.repaint();
	}

	/**
	 * Will check if all devices have at least an input
	 * or an output (or both).
	 * 
	 * @return true if all devices have at least one input
	 * or output, false otherwise.
	 */
	private boolean allDevicesHaveIo()
	{
		// A group with zero or one entries always passes, even if that device has no links.
		if (group.getEntryCount() <= 1)
		{
			// we do not check devices if
			// only there is one.
			return true;
		}

		Enumeration entries = group.getDevices();

		while (entries.hasMoreElements())
		{
			AbstractDevice device = (AbstractDevice) entries.nextElement();
			ChannelSelection selection = group.getEntry(device);

			// Included ids are a device's inputs and excluded ids its outputs, as updateLinks()
			// stores them. A device passes if either list is non-empty.
			if (selection.getIncludedCount() == 0
					&& selection.getExcludedCount() == 0)
			{
				// we reached a device without no inputs nor outputs.
				return false;
			}
		}

		// we checked all device inputs/outputs and no one is empty
		return true;
	}

	@Override
	protected final void initComponents()
	{
		// The buttons are assigned before super.initComponents(), so they already exist while it
		// runs.
		backButton = new JButton(getBackLabel());
		nextButton = new JButton(getNextLabel());
		finishButton = new JButton(getFinishLabel());
		cancelButton = new JButton(getCancelLabel());

		super.initComponents();

		// the title depends on the mode setup in the constructor
		switch (startMode)
		{
		// startMode codes are 100 create, 101 modify and 102 view. Any other value leaves the
		// title unset.
		case 100 :
			setTitle("Create New Group");
			break;

		case 101 :
			setTitle("Modify Group");
			break;

		case 102 :
			setTitle("View Group Information");
			break;

		default :
			// we do nothing
			break;
		}

		// minimum size for both sides of the split pane
		Dimension minimum = new Dimension(100, 50);

		// the panel that draws the diagram of the group
		groupPanel = new DiagramPanel();
		groupPanel.setMinimumSize(minimum);

		// we will show into a split pane the previous panel and the new diagram panel
		JPanel panel = (JPanel) getContentPane().getComponent(0);
		panel.setOpaque(false);
		panel.setMinimumSize(minimum);

		splitPane = new PaintedSplitPane(JSplitPane.HORIZONTAL_SPLIT, panel, groupPanel);

		// add the split pane
		getContentPane().removeAll();
		getContentPane().add(splitPane);

		// the first page of the wizard
		InitialGroupStep initialStep = new InitialGroupStep(startMode);
		// Only the initial page is added here. Device pages and the final page are added by
		// updateDevices().
		addPage(initialStep.getIdentifier(), initialStep);
	}

	/**
	 * Perform a check before closing to check if all devices
	 * has at least an input or output.
	 * 
	 * @param option the option used to close the dialog.
	 */
	@Override
	protected final void close(int option)
	{
		// On OK with a device lacking links, only the warning is shown and the dialog stays open.
		// Any other option closes at once.
		if (option == JOptionPane.OK_OPTION
				&& allDevicesHaveIo() == false)
		{
			// we must show an information to the user
			JOptionPane.showOptionDialog(
					this.getParent(),
					"There is a device without no inputs nor outputs.",
					this.getTitle(),
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
		else
		{
			// the user wants to finish the program (click on cancel)
			// or all devices have at least one or more inputs and/or outputs

			// close the dialog as usually done
			super.close(option);
		}
	}


	/**
	 * Get the current modified group.
	 * @return the group after configuring it.
	 */
	public final RoutingTable getGroup()
	{
		return group;
	}

	/**
	 * Will update the list of devices of the group.
	 * 
	 * @param list a list with the devices of the group.
	 */
	public final void updateDevices(Vector list)
	{
		// copy the old entries before taking out any of them
		RoutingTable old = group.clone();

		// in first place, all old entries that aren't on the list are removed
		Enumeration ids = old.getDevices();

		// The loop walks the clone because entries are removed from group inside it.
		while (ids.hasMoreElements())
		{
			AbstractDevice dev = (AbstractDevice) ids.nextElement();

			if (list.contains(dev) == false)
			{
				// this device doesn't belong to the group anymore
				group.removeEntry(dev);
			}
		}

		// all devices in the list must appear in the entry
		Enumeration newDevices = list.elements();

		while (newDevices.hasMoreElements())
		{
			AbstractDevice dev = (AbstractDevice) newDevices.nextElement();

			// Only devices without an entry get a fresh ChannelSelection, so links of devices kept
			// in the group survive.
			if (group.getEntry(dev) == null)
			{
				group.addEntry(dev, new ChannelSelection());
			}
		}

		// now we will recreate the list of steps
		int index = 0;
		int count = list.size();

		Enumeration currentList = group.getDevices();

		while (currentList.hasMoreElements())
		{
			AbstractDevice dev = (AbstractDevice) currentList.nextElement();

			if (list.contains(dev))
			{
				// the device is in the list
				// so we must create the step
				GroupDeviceStep next = new GroupDeviceStep(index, group, dev, startMode);
				// count lets the step detect the last device page (index + 1 == count).
				next.count = count;
				addPage(next.getIdentifier(), next);
			}

			// index advances for every enumerated device, so page ids follow the group's
			// enumeration order.
			index++;
		}

		// we will add last the 'Final' wizard
		FinalGroupStep cluster = new FinalGroupStep(index - 1);
		// The final step receives the last device position. With three devices the pages are 0, 1
		// and 2, and FinalGroupStep gets 2. With no devices it gets -1.
		addPage(cluster.getIdentifier(), cluster);

		// we must update the status of the back/next buttons
		updateButtons();

		// update the diagram
		groupPanel.loadDevices(group);
		groupPanel.repaint();
	}

	/**
	 * Will update the inputs and outputs of the device with the given id,
	 * keeping the links of the other devices of the group consistent.
	 * 
	 * @param inputs the devices selected as inputs.
	 * @param outputs the devices selected as outputs.
	 * @param id the id of the device being updated.
	 */
	public final void updateLinks(Vector inputs, Vector outputs, short id)
	{
		ChannelSelection selection = group.findEntryById(id);

		// we will get the list of old included IDs
		Vector oldInput = selection.getIncludedIds();

		// Links are kept symmetric. If A is an input of this device, this id is in A's excluded
		// ids. If B is an output, this id is in B's included ids.
		Vector newInput = new Vector(inputs.size());
		Enumeration incl = inputs.elements();

		while (incl.hasMoreElements())
		{
			AbstractDevice device = (AbstractDevice) incl.nextElement();
			ChannelSelection entry = group.getEntry(device);

			// Ids are stored as Short objects, so Vector.contains() and remove() match by value.
			newInput.add(new Short(entry.getDefaultId()));

			if (entry.getExcludedIds().contains(new Short(id)) == false)
			{
				// if the id is not excluded we must add it
				entry.getExcludedIds().add(new Short(id));
			}
		}

		// now we must check if some of the old included inputs have been removed
		Enumeration oldEntry = oldInput.elements();

		while (oldEntry.hasMoreElements())
		{
			Short devId = (Short) oldEntry.nextElement();

			// The back-link is dropped for inputs no longer selected. The add above checks
			// contains() first, so at most one copy exists to remove.
			if (newInput.contains(devId) == false)
			{
				// if this old input id is not on the new input, we have to unexclude
				// the id
				ChannelSelection entry = group.findEntryById(devId.shortValue());

				// we should check if it was excluded
				if (entry.getExcludedIds().contains(new Short(id)))
				{
					entry.getExcludedIds().remove(new Short(id));
				}
			}
		}


		// we will get the list of old excluded IDs
		Vector oldOutput = selection.getExcludedIds();

		// we must update all channels excluded
		Vector newOutput = new Vector(outputs.size());
		Enumeration excl = outputs.elements();

		while (excl.hasMoreElements())
		{
			AbstractDevice device = (AbstractDevice) excl.nextElement();
			ChannelSelection entry = group.getEntry(device);

			newOutput.add(new Short(entry.getDefaultId()));

			if (entry.getIncludedIds().contains(new Short(id)) == false)
			{
				// we must include the id in the selection
				entry.getIncludedIds().add(new Short(id));
			}
		}

		// now we must check if some of the old excluded outputs have been removed
		Enumeration oldOEntry = oldOutput.elements();

		while (oldOEntry.hasMoreElements())
		{
			Short devId = (Short) oldOEntry.nextElement();

			// The same cleanup applies to outputs: deselected devices lose this id from their
			// included ids.
			if (newOutput.contains(devId) == false)
			{
				// if this old output id is not on the new output, we have to
				// remove the id from its included ids
				ChannelSelection entry = group.findEntryById(devId.shortValue());

				// we should check if it was included
				if (entry.getIncludedIds().contains(new Short(id)))
				{
					entry.getIncludedIds().remove(new Short(id));
				}
			}
		}

		// These lists are replaced only after both loops, because the loops read the old included
		// and excluded vectors.
		selection.setIncludedIds(newInput);
		selection.setExcludedIds(newOutput);

		// update the diagram
		groupPanel.loadDevices(group);
		groupPanel.repaint();
	}

	/**
	 * Will set the position of the splitter between the diagram and the wizard.
	 * 
	 * @param visible true if the edition of the diagram is visible.
	 */
	public final void setDividerPosition(boolean visible)
	{
		double position = 0.2;

		if (visible)
		{
			// a 0.5 means half of the window
			position = 0.5;
		}

		// The fraction goes to the left, wizard side, so 0.2 leaves 80% to the diagram. A
		// proportional location takes effect only once the pane is shown and sized.
		splitPane.setDividerLocation(position);
	}
}

package com.cytaria.polarplusmanager.userinterface.groups;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.dao.ClusterDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.ServiceInfo;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

/**
 * A dialog for selecting groups from the list to modify or remove.
 */
public final class GroupSelectDialog extends JDialog
{
	//
	// Renderer for the dialog
	//

	/**
	 * Renderer for the group list.
	 */
	final class GroupCellRenderer extends JLabel implements ListCellRenderer
	{
		/**
		 * Default constructor that will set the label always to be opaque.
		 */
		public GroupCellRenderer()
		{
			// JLabel is not opaque by default, and without this the background colours below would
			// not paint.
			setOpaque(true);
		}

		/**
		 * Gets the component that will be used to show a cell inside the list.
		 * @param list the list to render.
		 * @param value the object stored in the list.
		 * @param index the index of the current object.
		 * @param selected true if the current object is selected.
		 * @param focused true if the current object has focus.
		 */
		public final Component getListCellRendererComponent(
				JList list,
				Object value,
				int index,
				boolean selected,
				boolean focused)
		{
			try
			{
				// Two spaces rather than empty text keep the row at text height for values that
				// are not RoutingTable.
				String text = "  ";

				if (value instanceof RoutingTable)
				{
					// get the text prepared for the rendering
					RoutingTable group = (RoutingTable) value;
					// For example, getKind() returning 5 shows "Group 5".
					text = "Group " + Integer.toString(group.getKind());
				}

				// set the text from the object
				setText(text);

				// set the best font for this item
				setFont(UiConstants.tahomaPlainFont);

				// changed the used colors for the item
				if (selected)
				{
					setBackground(UiConstants.blueColor);
					setForeground(Color.white);
				}
				else
				{
					setBackground(Color.white);
					setForeground(Color.black);
				}
			}
			catch (Exception e)
			{
				// we will ignore the exception and it selection could be drawn
				// maybe uncorrectly
			}

			// just return this object
			return this;
		}
	}

	//
	// Private data for the dialog
	//

	/**
	 * The label to indicate the instructions.
	 */
	private ErrorLabel instructionLabel = null;

	/**
	 * The list that will contains all the groups to be selected.
	 */
	private JList groupList = null;

	/**
	 * The model for the current list.
	 */
	private DefaultListModel listModel = null;

	/**
	 * A pointer to select easily the scroll with the list.
	 */
	private JScrollPane listScroll = null;

	/**
	 * The panel with the buttons.
	 */
	private JPanel buttonPanel = null;

	/**
	 * The button for confirming the operation.
	 */
	private JButton okButton = null;

	/**
	 * The cancel button for closing the dialog without action.
	 */
	private JButton cancelButton = null;


	/**
	 * The operation mode for the dialog.
	 */
	private int mode;

	/**
	 * It will be true if the user haven clicked on OK button.
	 */
	private boolean confirmed = false;


	/**
	 * Creates a new select dialog for modifying or removing groups.
	 */
	public GroupSelectDialog(JFrame owner, int operation)
	{
		// the dialog is modal to the owner
		super(owner, true);

		// set the operation mode
		mode = operation;

		try
		{
			// initialize the contents of this dialog
			buildUi();
			// If the services vector holds anything other than a RoutingTable, the cast inside
			// throws and the catch below leaves the list partly filled.
			loadGroups();

			// put the dialog between the screen limits.
			setSize(
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 4,
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 4);

			// With the 480x270 size this places the dialog at (1920-480)/4 = 360 and (1080-270)/4
			// = 202.
			setLocation(
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 4,
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 4);

			pack();
		}
		catch (Exception e)
		{
			// we will do nothing but the dialog wont' be visible
		}
	}

	/**
	 * Will create the UI for the dialog.
	 */
	private void buildUi() throws Exception
	{
		// set the dialog title depending on the operation mode
		if (mode == 101)
		{
			// Mode 101 is modify. Every other mode gets the remove title and instructions.
			setTitle("Modify Group");
		}
		else
		{
			setTitle("Remove Group");
		}

		setContentPane(new PaintedPanel());

		// create the instructions label
		instructionLabel = new ErrorLabel("", 2);

		// the instructions will change depending on the mode
		if (mode == 101)
		{
			instructionLabel.setText("   Select ONE group :");
		}
		else
		{
			instructionLabel.setText("   Select groups :");
		}

		// we must lock the size to show completely all labels
		instructionLabel.setPreferredSize(new Dimension(300, 30));

		// create the list and the scrollbar that will be inserted in the content
		listModel = new DefaultListModel();
		groupList = new JList(listModel);
		groupList.setCellRenderer(new GroupCellRenderer());

		Border line = BorderFactory.createLineBorder(Color.darkGray, 2);

		listScroll = new JScrollPane(groupList);
		listScroll.setBorder(line);

		// fixed preferred size for the scroll of the list
		listScroll.setPreferredSize(new Dimension(
				(int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 4,
				(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 4));

		// configure the listener to respond to the buttons
		ActionListener actions = new ActionListener()
		{
			public final void actionPerformed(ActionEvent event)
			{
				// These commands must match the setActionCommand() strings given to the two
				// buttons below.
				String action = event.getActionCommand();

				// check if it is the 'OK' button that has been clicked
				if (action.equals("OK"))
				{
					onOk();
				}

				// the user wants to close the dialog y clicking on 'Cancel' button
				else if (action.equals("Cancel"))
				{
					onCancel();
				}
			}
		};

		// create both buttons for this dialog
		okButton = new JButton();
		okButton.setActionCommand("OK");

		// the label depends on the operation mode for this dialog
		if (mode == 103)
		{
			okButton.setText("Remove");
		}

		else if (mode == 101)
		{
			okButton.setText("Modify");
		}

		// Only modes 103 and 101 label this button. Any other mode leaves it blank, though its
		// command is still "OK".
		okButton.addActionListener(actions);

		cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(actions);

		// add the buttons to the panel and this panel to 
		// then 'insert' it into the dialog
		buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		// Layout mode 1 uses fixed 130x25 buttons in a grid bag. Any other value uses a 1x2 grid
		// with equal widths.
		switch (ThemeManager.getInstance().getLayoutMode())
		{
		case 1 :
			buttonPanel.setLayout(new GridBagLayout());

			// relocate the buttons with the new preferred size
			okButton.setPreferredSize(new Dimension(130, 25));
			cancelButton.setPreferredSize(new Dimension(130, 25));

			// and change the layout format using constraints
			buttonPanel.add(okButton, new GridBagConstraints(
					0, 0, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 0), 0, 0));

			buttonPanel.add(cancelButton, new GridBagConstraints(
					1, 0, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0));
			break;

		default :
			buttonPanel.setLayout(new GridLayout(1, 2));

			// add the two buttons
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
			break;

		}

		// we will add all controls with a grid bag layout
		getContentPane().setLayout(new GridBagLayout());

		getContentPane().add(instructionLabel, new GridBagConstraints(
				0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));		

		getContentPane().add(listScroll, new GridBagConstraints(
				0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));		

		getContentPane().add(buttonPanel, new GridBagConstraints(
				0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	}

	/**
	 * It will load the groups that can be selected in the current mode.
	 */
	private void loadGroups()
	{
		Enumeration groups = DeviceManager.getInstance().getServices().elements();

		while (groups.hasMoreElements())
		{
			RoutingTable group = (RoutingTable) groups.nextElement();

			// the way to verify the group is different depending on the mode
			switch (mode)
			{
			// Mode 101 lists a group only if it is active and not in a cluster.
			case 101 :

				// only active groups that are not in a cluster can be modified
				if (DeviceManager.getInstance().isServiceInCluster(group) == false
						&& DeviceManager.getInstance().isServiceActive(group))
				{
					listModel.addElement(group);
				}

				break;				

			// Mode 103 scans every adapter and stops at the first ClusterDevice that has this
			// group as an endpoint. Adapters of other types are skipped.
			case 103 :

				// we must first check if it has been already used in cluster
				Enumeration clusters = DeviceManager.getInstance().getAdapters().elements();
				boolean used = false;

				while (clusters.hasMoreElements())
				{
					ServiceInfo next = (ServiceInfo) clusters.nextElement();

					if (next instanceof ClusterDevice)
					{
						if (((ClusterDevice) next).hasEndpoint(group))
						{
							used = true;
							break;
						}
					}
				}

				// if it is not used we may add it to the list if we want to remove it
				if (used == false
						&& DeviceManager.getInstance().isServiceActive(group))
				{
					listModel.addElement(group);
				}    		

				break;

			// Any other mode lists nothing, so the dialog opens with an empty list.
			default :
				break;
			}
		}
	}

	/**
	 * Verify that the current selection satisfies the operation to perform.
	 * For example, only one group can be selected in order to be modified.
	 */
	private boolean validateSelection()
	{
		boolean response = true;
		int[] selection = groupList.getSelectedIndices();

		// Mode 101 needs exactly one selected group. Every other mode needs at least one.
		if (mode == 101)
		{
			// only one group can be selected to modify
			if (selection.length != 1)
			{
				response = false;

				// we must choose only ONE group
				JOptionPane.showOptionDialog(
						DeviceManager.getInstance().getMainWindow(),
						"Please, select ONLY ONE Group to modify.", "Modify Group",
						JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, 
						null, UiConstants.okOptions, UiConstants.okOptions[0]);
			}	
		}
		else
			// a least one group must be selected
			if (selection.length < 1)
			{
				response = false;

				// we must choose at least one group
				JOptionPane.showOptionDialog(
						DeviceManager.getInstance().getMainWindow(),
						"Please, select one Group at least to remove.", "Remove Group",
						JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, 
						null, UiConstants.okOptions, UiConstants.okOptions[0]);
			}

		return response;
	}

	/**
	 * It will check the selection and close the dialog as confirmed.
	 */
	private void onOk()
	{
		// On a failed check the warning is shown and the dialog stays visible.
		if (validateSelection())
		{
			// now we must close the dialog
			confirmed = true;
			// Hiding a modal dialog returns control to the caller of setVisible(true), which then
			// reads isConfirmed() and getSelectedGroups().
			setVisible(false);
		}
	}

	/**
	 * Close without action.
	 */
	private void onCancel()
	{
		// now we must close the dialog
		setVisible(false);
	}


	/**
	 * Get the list of selected groups by being selected in the list.
	 */
	public final Vector getSelectedGroups()
	{
		// Groups come in ascending list index order. With no selection the result is an empty
		// vector.
		Object[] array = groupList.getSelectedValues();
		Vector selection = new Vector(array.length);

		// fill the vector with the group objects
		for (int i = 0; i < array.length; i++)
		{
			RoutingTable group = (RoutingTable) array[i];
			selection.add(group);
		}

		return selection;
	}

	/**
	 * Retrieve if the dialog was confirmed by the user.
	 */
	public final boolean isConfirmed()
	{
		return confirmed;
	}
}

/*
 * Shows one encapsulated output in a modal dialog, where the name and the list of inputs can be
 * edited. All changes go to a clone of the caller's output. initComponents builds the controls,
 * and loadOutput refills the name field and the input list from the clone. Add and Remove change
 * the clone's services and then reload the list. OK checks the name, writes it into the clone and
 * its main entry, and stores the clone as the result. In mode 102 the name cannot be edited, Add
 * and Remove are hidden, there is no Cancel button, and OK only closes the dialog.
 */
package com.cytaria.polarplusmanager.userinterface.orionencapsulator;

import zenraro.application.user.orionencapsulator.EncapsulatedOutput;

import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Modal dialog for an encapsulated output of an Orion encapsulator: its name and its inputs.
 * Mode 101 edits a copy of the output; mode 102 only shows it. After it closes, getResult() holds
 * the edited copy on OK in mode 101, or null.
 */
public final class OrionEncapsulatorDialog extends JDialog
{
	private JPanel				outputPanel		= null;
	private ErrorLabel			nameLabel		= null;
	private JTextField			nameField		= null;
	private ErrorLabel			inputsLabel		= null;
	private DefaultListModel	inputsModel		= null;
	private JList				inputsList		= null;
	private JButton				addButton		= null;
	private JButton				removeButton	= null;
	private JPanel				buttonPanel		= null;
	private JButton				okButton		= null;
	private JButton				cancelButton	= null;
	/**
	 * The clone that Add, Remove and OK change.
	 */
	private EncapsulatedOutput	output			= null;
	/**
	 * Set only by confirm, so it stays null unless OK passes in an editable mode.
	 */
	private EncapsulatedOutput	result			= null;
	private int					mode;

	public OrionEncapsulatorDialog(JFrame parent, EncapsulatedOutput service, int mode)
	{
		super(parent, mode == 102 ? "View Encapsulated Service" : "Modify Encapsulated Service", true);
		// Edits go to a copy, so Cancel leaves the caller's output as it was.
		this.output = service.clone();
		this.mode = mode;
		try
		{
			initComponents();
			loadOutput();
			// Subtracts the dialog size from the screen size and halves it: a screen 1920 wide and
			// a dialog 400 wide give x = 760.
			setLocation((int) ((Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 2),
					(int) ((Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2));
			pack();
		}
		catch (Exception ex)
		{
		}
	}

	/** The edited output after OK in mode 101; null after Cancel, Close or in mode 102. */
	public final EncapsulatedOutput getResult()
	{
		return result;
	}

	private void loadOutput()
	{
		nameField.setText(output.getName());
		// Clearing first makes the list match the clone after each add or remove, with no leftover
		// rows.
		inputsModel.clear();
		Vector inputs = output.listServices();
		for (int i = 0; i < inputs.size(); i++)
			inputsModel.addElement(new InputItem((EntryList) inputs.get(i)));
	}

	private void addInput()
	{
		AddEncapsulatorInputDialog dialog = new AddEncapsulatorInputDialog(this);
		dialog.setVisible(true);
		// The chosen input is read after the dialog is hidden; null means nothing was chosen, and
		// the clone is left unchanged.
		EntryList input = dialog.getResult();
		if (input == null)
			return;
		try
		{
			// If addService throws, its message is shown in an error dialog and the list is not
			// reloaded.
			output.addService(input);
			loadOutput();
		}
		catch (Exception ex)
		{
			JOptionPane.showOptionDialog(this, ex.getMessage(), "Add Input", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
	}

	private void removeInput()
	{
		Object selected = inputsList.getSelectedValue();
		// Remove does nothing when no row is selected.
		if (selected == null)
			return;
		// The row's own EntryList is handed back to the clone, and the list is then rebuilt from
		// the clone.
		output.removeService(((InputItem) selected).input);
		loadOutput();
	}

	/** The name must not be empty; the output keeps its encoding. */
	private void confirm()
	{
		// In mode 102, OK only closes the dialog, so result stays null.
		if (mode == 102)
		{
			setVisible(false);
			return;
		}
		String name = nameField.getText();
		// Only an empty name is refused; a name made only of spaces passes.
		if (name.equals(""))
		{
			nameLabel.setError(true);
			return;
		}
		nameLabel.setError(false);
		// The name is written both to the output and to its main entry's label, each time with the
		// output's current encoding.
		output.setName(name, output.getEncoding());
		output.getMainEntry().setLabelAndEncoding(name, output.getEncoding());
		// result is set before the dialog is hidden, so a caller reading getResult after the modal
		// dialog returns sees the edited clone.
		result = output;
		setVisible(false);
	}

	private void initComponents()
	{
		setContentPane(new PaintedPanel());
		getContentPane().setLayout(new GridBagLayout());

		outputPanel = new JPanel(new GridBagLayout());
		outputPanel.setBorder(BorderFactory.createLineBorder(Color.white, 2));
		outputPanel.setOpaque(false);

		nameLabel = new ErrorLabel("Name");
		nameField = new JTextField();
		nameField.setPreferredSize(new Dimension(200, 20));

		inputsLabel = new ErrorLabel("Inputs");
		inputsModel = new DefaultListModel();
		inputsList = new JList(inputsModel);
		JScrollPane inputsScroll = new JScrollPane(inputsList);
		inputsScroll.setPreferredSize(new Dimension(200, 100));

		// One listener serves all four buttons and picks the action by comparing the event source
		// with the button fields.
		ActionListener buttonListener = new ActionListener()
		{
			public final void actionPerformed(ActionEvent ev)
			{
				Object source = ev.getSource();
				if (source == okButton)
					confirm();
				else if (source == cancelButton)
					setVisible(false);
				else if (source == addButton)
					addInput();
				else if (source == removeButton)
					removeInput();
			}
		};
		addButton = new JButton("Add");
		addButton.addActionListener(buttonListener);
		removeButton = new JButton("Remove");
		removeButton.addActionListener(buttonListener);

		outputPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// The name field spans columns 1 and 2, so it is as wide as the Add and Remove buttons
		// below it.
		outputPanel.add(nameField, new GridBagConstraints(1, 0, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		outputPanel.add(inputsLabel, new GridBagConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		// A weight of 1 and BOTH fill give extra height and width to the input list.
		outputPanel.add(inputsScroll, new GridBagConstraints(1, 1, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
		outputPanel.add(addButton, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		outputPanel.add(removeButton, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

		okButton = new JButton("OK");
		okButton.addActionListener(buttonListener);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(buttonListener);
		buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.add(okButton);
		// View mode has only the OK button and nothing editable.
		if (mode == 102)
		{
			nameField.setEditable(false);
			addButton.setVisible(false);
			removeButton.setVisible(false);
		}
		else
			buttonPanel.add(cancelButton);

		getContentPane().add(outputPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		getContentPane().add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
	}

	/** A list row: an input shown by its label. */
	private static final class InputItem
	{
		/**
		 * Kept so that Remove passes this exact entry back to removeService.
		 */
		private final EntryList input;

		InputItem(EntryList input)
		{
			this.input = input;
		}

		public String toString()
		{
			// JList shows each row through toString, so the row text is the input's label.
			return input.getLabel();
		}
	}
}

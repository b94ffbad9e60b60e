/*
 * Modal dialog that lists encoder devices and lets the user choose one to modify (mode 101) or
 * view (102), or one or more to remove (103). The constructor builds the widgets, then fills the
 * list through loadEncoders, which filters by mode. Both buttons go through one listener keyed on
 * the action command. confirm checks the selected count for the mode, copies the selection into
 * selectedEncoders and hides the dialog. cancel only hides it, so callers read getSelectedEncoders
 * after the modal show returns.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.dao.EncoderDevice;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.BorderLayout;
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

//
//Allows the user to select one or more encoders from the available list
//

@SuppressWarnings("serial")
public final class EncoderSelectDialog extends JDialog
{
	/**
	 * Set once by the constructor and consulted by the titles, the list filter and validation;
	 * 101, 102 and 103 are the only values the switches act on.
	 */
	private int mode = 0;
	private ErrorLabel titleLabel = null;
	private JList encoderList = null;
	private DefaultListModel listModel = null;
	private JScrollPane listScroll = null;
	private JPanel buttonPanel = null;
	private JButton actionButton = null;
	private JButton cancelButton = null;
	
	/**
	 * Null until a confirm succeeds; it then holds the selected EncoderDevice objects in list
	 * order.
	 */
	private Vector selectedEncoders = null;
	/**
	 * Renders each entry as the display name followed by the host address in parentheses, with
	 * white on blue when selected and black on white otherwise.
	 */
	final class EncoderCellRenderer extends JLabel implements ListCellRenderer
	{
		public EncoderCellRenderer()
		{
			super();
			// A JLabel is transparent by default, so without this the background colours set per
			// cell would not be painted.
			setOpaque(true);
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, 
                									  Object value, 
                									  int index, 
                									  boolean isSelected, 
                									  boolean cellHasFocus) 
        {
			try
			{
				if (value instanceof EncoderDevice)
				{
					EncoderDevice device = (EncoderDevice)value;
					String str = device.getDisplayName();
					String addr = device.getAddress().getHostAddress();
					setText(str + " (" + addr + ")");
				}
				else
				{
					// Values that are not EncoderDevice objects render as blank rows.
					setText("");
				}
			
				setFont(UiConstants.tahomaPlainFont);
				if (isSelected)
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
			catch (Exception ex) {}
            // The same label instance is returned for every cell, so each call must set text, font
            // and colours afresh.
            return this;
        }
	}
	
	/**
	 * Creates an instance of the EncoderSelectDialog
	 * @param owner
	 * @param mode 101 modify, 102 view, 103 remove
	 */
	public EncoderSelectDialog(JFrame owner, int mode)
	{
		// true makes the dialog modal, so setVisible(true) blocks the caller until confirm or
		// cancel hides it.
		super(owner, true);
		
		this.mode = mode;
		
		try
		{
			// buildUi must run before loadEncoders, which adds to the listModel that buildUi
			// creates.
			buildUi();
			loadEncoders();
			this.setSize((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 4, 
						 (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 4);
			this.setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 4, 
							 (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 4);
			// pack resizes the dialog to its components' preferred sizes, mainly the list scroll
			// pane sized in buildUi; the location set above is kept.
			pack();
		}
		catch (Exception ex)
		{
		}
	}
	
	private void buildUi() throws Exception
	{
		PaintedPanel pnl = new PaintedPanel();
		this.setContentPane(pnl);
		
		switch (mode)
		{
		case 101:
			this.setTitle("Modify Encoder");
			break;
		case 102:
			this.setTitle("View Encoder");
			break;
		case 103:
			this.setTitle("Remove Encoder");
			break;
		}
		
		// Modes 101 and 102 ask for one encoder, and 103 for several; validateSelection enforces
		// the same counts.
		switch (mode)
		{
		case 101:
		case 102:
			titleLabel = new ErrorLabel("   Select one Encoder:", JLabel.LEFT);
			break;
		case 103:
			titleLabel = new ErrorLabel("   Select one or more Encoders:", JLabel.LEFT);
			break;
		}
		titleLabel.setPreferredSize(new Dimension(300, 30));
		
		listModel = new DefaultListModel();
		// A JList allows multiple-interval selection by default, so several rows can be picked in
		// every mode, and validateSelection must reject more than one for 101 and 102.
		encoderList = new JList(listModel);
		encoderList.setCellRenderer(new EncoderCellRenderer());
		
		Border line = BorderFactory.createLineBorder(Color.darkGray, 2);
		listScroll = new JScrollPane(encoderList);
		listScroll.setBorder(line);
		// The dialog has not been sized yet (0x0), so on a 1920x1080 screen this works out to
		// 480x270.
		listScroll.setPreferredSize(new Dimension((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 4,
												  (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 4));
	
		// One listener serves both buttons and dispatches on the "OK" and "Cancel" commands set
		// below, not on the button labels, which vary by mode.
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent aae)
			{						
				String str = aae.getActionCommand();
				if (str.equals("OK"))
					confirm();
				else if (str.equals("Cancel"))
					cancel();
			}
		};
		
		switch (mode)
		{
		case 101:
			actionButton = new JButton("Modify");
			break;
		case 102:
			actionButton = new JButton("View");
			break;
		case 103:
			actionButton = new JButton("Remove");
			break;
		}
		actionButton.setActionCommand("OK");
		actionButton.addActionListener(l);
		cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(l);
		
		buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		// Style 1 gives fixed 130x25 buttons centred in a GridBagLayout with 5-pixel gaps; any
		// other style stretches both buttons over two equal grid cells.
		switch (ThemeManager.getInstance().getStyle())
		{
		case 1:
			buttonPanel.setLayout(new GridBagLayout());
			actionButton.setPreferredSize(new Dimension(130, 25));
			cancelButton.setPreferredSize(new Dimension(130, 25));
			buttonPanel.add(actionButton, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
			buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			break;
		default:
			buttonPanel.setLayout(new GridLayout(1, 2));
			buttonPanel.add(actionButton);
			buttonPanel.add(cancelButton);
			break;
		}

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(titleLabel, BorderLayout.NORTH);
		getContentPane().add(listScroll, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Loads the available encoders
	 */
	private void loadEncoders()
	{
		// Walks the devices DeviceManager returns for type code 48 and casts each one to
		// EncoderDevice, so that list must hold only encoders.
		Enumeration encs = DeviceManager.getInstance().getDevicesByType((byte)48).elements();
		while (encs.hasMoreElements())
		{
			// check for NE with the right owner PC
			long mac = DeviceManager.getInstance().getDeviceSettings().getCode();
			
			EncoderDevice enc = (EncoderDevice)encs.nextElement();
			// For modify and remove, an encoder is listed only when its last-seen code equals this
			// station's settings code, it is linked, and its port is not linked. View lists every
			// encoder, and any other mode lists none.
			switch (mode)
			{
			case 101:
			case 103:
				if (enc.getLastSeen() != mac || !DeviceManager.getInstance().isDeviceLinked(enc) ||
					DeviceManager.getInstance().isPortLinked(enc))
					continue;
				break;
			case 102:
				break;
			default:
				continue;
			}
			listModel.addElement(enc);
		}
	}

	/**
	 * Checks for a valid encoder selection
	 * @return true if the selection is valid
	 */
	private boolean validateSelection()
	{
		boolean result = true;
		
		String msg = null;
		int[] index = encoderList.getSelectedIndices();
		switch (mode)
		{
		case 101:
			if (index.length == 0)
				msg = "Please, select one Encoder to modify";
			else if (index.length > 1)
				msg = "Please, select only one Encoder to modify";
			break;
		case 102:
			if (index.length == 0)
				msg = "Please, select one Encoder to view";
			else if (index.length > 1)
				msg = "Please, select only one Encoder to view";
			break;
		// Remove accepts any count from one upward.
		case 103:
			if (index.length == 0)
				msg = "Please, select one Encoder to remove";
			break;
		}
		
		if (msg != null)
		{
			// The warning is parented to DeviceManager's main window and titled with this dialog's
			// mode title; the dialog stays open so the user can try again.
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), msg, this.getTitle(), 
										 JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			result = false;
		}
		return result;
	}
	
	/**
	 * Confirm the selection
	 */
	private void confirm()
	{
		if (validateSelection())
		{
			// getSelectedValues returns the chosen entries in ascending index order.
			Object encoders[] = encoderList.getSelectedValues();
			selectedEncoders = new Vector(encoders.length);
			for (int i = 0; i < encoders.length; i++)
			{
				EncoderDevice device = (EncoderDevice)encoders[i];
				selectedEncoders.add(device);
			}
			// Hiding the dialog ends the modal show, so the caller continues and can read
			// getSelectedEncoders.
			this.setVisible(false);	
		}
	}
	
	/**
	 * Cancel the selection
	 */
	private void cancel()
	{
		// selectedEncoders is left as it was, so a cancel before any successful confirm makes
		// getSelectedEncoders return null.
		this.setVisible(false);
	}
	
	/**
	 * @return selected encoders
	 */
	public Vector getSelectedEncoders()
	{
		return selectedEncoders;
	}
}

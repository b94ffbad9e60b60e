/*
 * Modal dialog that lets the user pick which of a cluster's two routing groups, its primary or its
 * secondary, should become active. The constructor builds the widgets, fills the combo and sizes
 * the window. Showing the dialog blocks the caller until OK or Cancel hides it. The caller then
 * reads isConfirmed and, if it is true, getSelectedGroupId.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarplusmanager.dao.ClusterDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

@SuppressWarnings("serial")
public final class ActiveGroupDialog extends JDialog
{
	private JPanel contentPanel = null;
	private ErrorLabel groupLabel = null;
	private JComboBox groupCombo = null;
	private JPanel buttonPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	/**
	 * Set only by confirm after validation passes and never reset, so closing or cancelling leaves
	 * it false.
	 */
	private boolean confirmed = false;
	
	public ActiveGroupDialog(JFrame owner, ClusterDevice cluster)
	{
		super(owner, "Select New Active Group", true);
		try
		{
			buildUi();
			populateGroups(cluster);
			// The starting size is a quarter of the screen width and a tenth of its height, e.g.
			// 480 x 108 on a 1920 x 1080 screen, and the location centres that size; pack then
			// resizes the window from the components' preferred sizes.
			this.setSize((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 1.0 / 4.0),
						 (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() * 1.0 / 10.0));
			this.setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - this.getSize().width) / 2, 
							 (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - this.getSize().height) / 2);
			
			pack();
		}
		catch (Exception ex)
		{
		}
	}
	
	// fill groups combo
	private void populateGroups(ClusterDevice cluster)
	{
		// The primary is added first, so with an empty combo it becomes the initial selection.
		groupCombo.addItem(cluster.getPrimary());
		groupCombo.addItem(cluster.getSecondary());
	}
	
	// validate the selection
	private boolean validateSelection()
	{
		boolean result = true;
		// Index -1 means nothing is selected; the label stays in its error state until a later
		// check passes.
		if (groupCombo.getSelectedIndex() == -1)
		{
			result = false;
			groupLabel.setError(true);
		}
		else
		{
			groupLabel.setError(false);
		}
		return result;
	}
	
	// return the dialog result
	public boolean isConfirmed() {return confirmed;}
	/**
	 * Returns the kind of the selected RoutingTable, or 0 when nothing is selected; every item
	 * must be a RoutingTable or the cast throws.
	 */
	public byte getSelectedGroupId()
	{
		byte id = 0;
		RoutingTable rout = (RoutingTable)groupCombo.getSelectedItem();
		if (rout != null)
			id = rout.getKind();
		return id;
	}
	
	// handle confirmation
	private void confirm()
	{
		// An invalid selection keeps the dialog open; only a valid one records confirmation before
		// hiding, which ends the modal wait.
		if (validateSelection())
		{
			confirmed = true;	
			this.setVisible(false);
		}
	}
	
	// handle cancellation
	private void cancel()
	{
		this.setVisible(false);
	}
	
	// build the graphical interface
	private void buildUi()
	{
		PaintedPanel pnl = new PaintedPanel();
		this.setContentPane(pnl);
		
		contentPanel = new JPanel(new GridBagLayout());
		contentPanel.setOpaque(false);
		Border line = BorderFactory.createLineBorder(Color.white, 2);
		contentPanel.setBorder(line);
		contentPanel.setPreferredSize(new Dimension((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 1.0 / 4.0), (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() * 1.0 / 10.0)));
		
		groupLabel = new ErrorLabel("Group to Active :", JLabel.LEFT);
		groupCombo = new JComboBox();
		groupCombo.setRenderer(new GroupCellRenderer());
				
		contentPanel.add(groupLabel, new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		contentPanel.add(groupCombo, new GridBagConstraints(1, 0, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent aae)
			{						
				// Dispatch depends on the source being a JButton and on its text, so renaming
				// either button breaks its action.
				JButton button = (JButton)aae.getSource();
				String str = button.getText();
				if (str.equals("OK"))
					confirm();
				else if (str.equals("Cancel"))
					cancel();
			}
		};
		
		okButton = new JButton("OK");
		okButton.addActionListener(l);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(l);
		
		buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		// Style 1 gives two fixed 130 x 25 buttons in a GridBagLayout; any other style stretches
		// both buttons into two equal GridLayout cells.
		switch (ThemeManager.getInstance().getStyle())
		{
		case 1:
			buttonPanel.setLayout(new GridBagLayout());
			okButton.setPreferredSize(new Dimension(130, 25));
			cancelButton.setPreferredSize(new Dimension(130, 25));
			buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
			buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			break;
		default:
			buttonPanel.setLayout(new GridLayout(1, 2));
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
			break;
		}
			
		getContentPane().setLayout(new GridBagLayout());
		// The content panel sits on row 0 and the buttons on row 1, each spanning two columns and
		// filling horizontally.
		getContentPane().add(contentPanel, new GridBagConstraints(0, 0, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
		getContentPane().add(buttonPanel, new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	}
}

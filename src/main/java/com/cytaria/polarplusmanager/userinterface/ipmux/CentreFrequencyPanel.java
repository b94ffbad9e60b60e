/*
 * Lets the user view and edit a LinkageDescriptor's coding type and its list of centre
 * frequencies. The constructor builds the add dialog, lays out the controls, loads the
 * descriptor's values and then applies the mode. The list model holds strings and is shared by
 * three paths: loadFrequencies fills it, the dialog's confirm appends to it, and removeSelected
 * takes from it. commitValue parses every string back into an int and replaces the descriptor's
 * frequency list with the result. Mode 102 disables every control, and setEnabled only has an
 * effect in mode 101.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.application.user.DeviceManager;
import zenraro.tables.descriptor.LinkageDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.actions.ButtonClickAction;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public final class CentreFrequencyPanel extends AbstractFieldPanel
{
	private ErrorLabel codingLabel = null;
	private JComboBox codingCombo = null;
	
	private ErrorLabel frequencyLabel = null;
	/**
	 * Holds each frequency as text, either as loaded (unsigned decimal) or exactly as typed in the
	 * dialog, which may be hex such as "0x1F"; commitValue must parse both forms.
	 */
	private DefaultListModel frequencyModel = null;
	private JList frequencyList = null;
	private JScrollPane listScroll = null;
	
	private JPanel buttonPanel = null;
	private JButton addButton = null;
	private JButton removeButton = null;
	
	/**
	 * Source for loadFrequencies at construction and target of commitValue; nothing here reloads
	 * it after construction.
	 */
	private LinkageDescriptor descriptor = null;
	/**
	 * Created once and reused for every Add click; showAddDialog empties its field before each
	 * showing.
	 */
	private AddFrequencyDialog addDialog = null;
	
	/**
	 * Modal dialog owned by the main window; on a valid entry it appends straight to the enclosing
	 * panel's frequencyModel.
	 */
	private final class AddFrequencyDialog extends JDialog
	{
		private ErrorLabel frequencyLabel = new ErrorLabel();
		private JTextField frequencyField = new JTextField();
		
		private JPanel buttonPanel = new JPanel();
		private JButton okButton = new JButton();
		private JButton cancelButton = new JButton();
		
		AddFrequencyDialog()
		{
			// Being modal, setVisible(true) in showAddDialog blocks until confirm or cancel hides
			// the dialog.
			super(DeviceManager.getInstance().getMainWindow(), "Add centre frequency", true);
			try
			{
				this.initLayout();
				this.pack();
				
				// Centres the packed dialog on screen: a 1920-pixel-wide screen and a
				// 200-pixel-wide dialog give left = 860.
				int left = (int) (java.awt.Toolkit.getDefaultToolkit().getScreenSize().getWidth()
						- this.getSize().width) / 2;
				int top = (int) (java.awt.Toolkit.getDefaultToolkit().getScreenSize().getHeight()
						- this.getSize().height) / 2;
				
				this.setLocation(left, top);
			}
			catch(Exception ex)
			{
			}
		}
		
		public final void clearField()
		{
			frequencyField.setText("");
		}
		
		private void initLayout()
		{
			final int PREF_W = 80; 
			final int PREF_H = 20; 
			final int PREF_W1 = 90;
			
			//Preferred sizes
			frequencyLabel.setPreferredSize(new Dimension(PREF_W1, PREF_H));
			frequencyField.setPreferredSize(new Dimension(PREF_W, PREF_H));
		
			okButton.setPreferredSize(new Dimension(PREF_W, PREF_H));
			cancelButton.setPreferredSize(new Dimension(PREF_W, PREF_H));
			
			//Content
			frequencyLabel.setText("Center frequency");
			final String TARGET = "enter";
			final String TARGET1 = "esc";
		
			okButton.setText("Ok");
			cancelButton.setText("Cancel");

			//Listeners
			okButton.addActionListener(new java.awt.event.ActionListener()
			{
				public final void actionPerformed(java.awt.event.ActionEvent evt)
				{
					confirm();	
				}
			});
		
			cancelButton.addActionListener(new java.awt.event.ActionListener()
			{
				public final void actionPerformed(java.awt.event.ActionEvent evt)
				{
					cancel();	
				}
			});
			
			// Enter fires on key release and only while the Ok button has focus, since the default
			// input map is used; Escape is bound WHEN_IN_FOCUSED_WINDOW, so it works from any
			// control in the dialog.
			okButton.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), TARGET);
			okButton.getActionMap().put(TARGET, 
					new ButtonClickAction());
			cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), TARGET1);
			cancelButton.getActionMap().put(TARGET1, 
					new ButtonClickAction());
			
		  	//Layout
		  	buttonPanel.setOpaque(false);
		  	buttonPanel.setLayout(new GridBagLayout());
		  	
		  	buttonPanel.add(okButton, new GridBagConstraints(/*x*/ 0, /*y*/ 0,
		  													/*w*/1, /*h*/ 1, 
		  													/*weightx*/ 1.0d, /*weighty*/ 1.0d, 
		  													/*anchor*/ GridBagConstraints.CENTER,
		  													/*fill*/ GridBagConstraints.BOTH,
		  													/*inset*/ new Insets(5, 5, 5, 5), 
		    												/*delX*/ 0, /*delY*/ 0)
		    		);
		  	
		  	buttonPanel.add(cancelButton, new GridBagConstraints(/*x*/ 1, /*y*/ 0, 
					/*w*/1, /*h*/ 1, 
					/*weightx*/ 1.0d, /*weighty*/ 1.0d, 
					/*anchor*/ GridBagConstraints.CENTER,
					/*fill*/ GridBagConstraints.BOTH,
					/*inset*/ new Insets(5, 0, 5, 5), 
					/*delX*/ 0, /*delY*/ 0)
				);
		  	
		  	setContentPane(new PaintedPanel());
		  	JPanel panel = (JPanel) getContentPane();
		  	panel.setLayout(new GridBagLayout());
		  	panel.add(frequencyLabel, new GridBagConstraints(/*x*/ 0, /*y*/ 0,
		  													/*w*/1, /*h*/ 1, 
		  													/*weightx*/ 0.0d, /*weighty*/ 0.0d, 
		  													/*anchor*/ GridBagConstraints.NORTHWEST,
		  													/*fill*/ GridBagConstraints.NONE,
		  													/*inset*/ new Insets(5, 5, 0, 5), 
		    												/*delX*/ 0, /*delY*/ 0)
		    		);

		  	panel.add(frequencyField, new GridBagConstraints(/*x*/ 1, /*y*/ 0,
					/*w*/1, /*h*/ 1, 
					/*weightx*/ 1.0d, /*weighty*/ 0.0d, 
					/*anchor*/ GridBagConstraints.NORTHWEST,
					/*fill*/ GridBagConstraints.NONE,
					/*inset*/ new Insets(5, 0, 0, 5), 
					/*delX*/ 0, /*delY*/ 0)
				);
		  	
		  	panel.add(buttonPanel, new GridBagConstraints(/*x*/ 0, /*y*/ 1,
						/*w*/2, /*h*/ 1, 
						/*weightx*/ 1.0d, /*weighty*/ 1.0d, 
						/*anchor*/ GridBagConstraints.CENTER,
						/*fill*/ GridBagConstraints.NONE,
						/*inset*/ new Insets(5, 5, 5, 5), 
						/*delX*/ 0, /*delY*/ 0)
			);
		}
		
		/**
		 * Any "x" or "X" in the text makes it hex with the first two characters dropped, so "0x1F"
		 * gives 31. Text such as "12x" becomes "x", fails to parse and is flagged. Empty text,
		 * negatives and values above 0xFFFFFFFE (4294967294) are rejected. Each call also sets the
		 * label's error state.
		 */
		private boolean isFrequencyValid()
		{
			boolean ok = true;
			
			long freq; 
			try
			{
				if(frequencyField.getText().indexOf("x") != -1 || frequencyField.getText().indexOf("X") != -1)
				{
					freq = Long.parseLong(frequencyField.getText().substring(2), 16);
				}
				else
				{
					freq = Long.parseLong(frequencyField.getText());
				}
				
				if(freq < 0 || freq > 0xFFFFFFFEL)
				{
					frequencyLabel.setError(true);
					ok = false;	
				}
				else
				{
					frequencyLabel.setError(false);
				}
			}
			catch(Exception ex)
			{
				frequencyLabel.setError(true);
				ok = false;
			}
			return ok;
		}
		
		private void confirm()
		{
			if(isFrequencyValid() == true)
			{
				// Stores the text as typed, without normalising it and without a duplicate check.
				frequencyModel.addElement(frequencyField.getText());
				setVisible(false);
			}
		}
		
		private void cancel()
		{
			setVisible(false);
		}
	}
	
	/**
	 * loadFrequencies needs the combo and model that initLayout creates. An exception in any step
	 * is swallowed silently and skips the steps after it, applyMode included.
	 */
	public CentreFrequencyPanel(LinkageDescriptor descriptor, byte mode)
	{
		super(mode);
		try
		{
			this.descriptor = descriptor;
			this.addDialog = new AddFrequencyDialog();
			this.initLayout();	
			this.loadFrequencies();
			this.applyMode();
		}
		catch(Exception ex)
		{
		}
	}
	
	private void initLayout()
	{
		setOpaque(false);
		
		codingLabel = new ErrorLabel("Coding type");
		codingCombo = new JComboBox();
		codingCombo.addItem("Not defined");
		codingCombo.addItem("Satellite");
		codingCombo.addItem("Cable");
		codingCombo.addItem("Terrestrial");
		
		frequencyLabel = new ErrorLabel("List of centre frequencies");
		frequencyModel = new DefaultListModel();
		frequencyList = new JList(frequencyModel);
		listScroll = new JScrollPane(frequencyList);
		
		addButton = new JButton();
		addButton.setText("Add");
		addButton.addActionListener(new java.awt.event.ActionListener()
		{
			public final void actionPerformed(java.awt.event.ActionEvent evt)
			{
				showAddDialog();	
			}
		});
		removeButton = new JButton();
		removeButton.setText("Remove");
		removeButton.addActionListener(new java.awt.event.ActionListener()
		{
			public final void actionPerformed(java.awt.event.ActionEvent evt)
			{
				removeSelected();	
			}
		});
		
		buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(new GridBagLayout());
		
		addButton.setPreferredSize(new Dimension(80, 20));
		removeButton.setPreferredSize(new Dimension(80, 20));
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
			
		//Layout
		setLayout(new GridBagLayout());
		
		add(codingLabel, new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0,2), 0, 0));
		add(codingCombo, new GridBagConstraints(1, 0, 3, 1, 1.0d, 1.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0,2), 0, 0));
		
		add(frequencyLabel, new GridBagConstraints(0, 1, 4, 1, 1.0d, 1.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0,2), 0, 0));
		add(listScroll, new GridBagConstraints(0, 2, 4, 1, 1.0d, 1.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0,2), 0, 0));
		add(buttonPanel, new GridBagConstraints(0, 3, 4, 1, 1.0d, 1.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0,2), 0, 0));
	}
	
	private void applyMode()
	{
		//Read-only mode
		if(mode == 102)
		{
			codingCombo.setEnabled(false);
			frequencyList.setEnabled(false);
			addButton.setEnabled(false);
			removeButton.setEnabled(false);
		}
	}
	
	private void loadFrequencies()
	{
		int coding = descriptor.getCodingType();
		// A code outside 0-3 has no item, so the combo is left with no selection and the code
		// is kept as it is.
		if(coding >= 0 && coding < codingCombo.getItemCount())
		{
			codingCombo.setSelectedIndex(coding);
		}
		else
		{
			codingCombo.setSelectedIndex(-1);
		}
		// Clearing first keeps a reload from appending to entries that are already there.
		frequencyModel.clear();
		Vector frequencies = descriptor.getFrequencies();
		
		for(Iterator iterator = frequencies.iterator(); iterator.hasNext();)
		{
		    Integer number = (Integer) iterator.next();	
		    //Frequencies are stored as unsigned 32-bit values
		    long value = (number.longValue() & 0xFFFFFFFFL);
		    frequencyModel.addElement(String.valueOf(value)); 
		}
	}
	
	private void showAddDialog()
	{
		addDialog.clearField();
		addDialog.setVisible(true);
	}
	
	private void removeSelected()
	{
		// Returns -1 when nothing is selected, so nothing is removed. When several rows are
		// selected, only the lowest selected index is removed.
		int index = frequencyList.getSelectedIndex();
		if(index > -1)
		{
			frequencyModel.removeElementAt(index);	
		}
	}
	
	@Override
	public final boolean isInputValid()
	{
		// Always true: entries can only be added through the dialog's validation, and loaded
		// entries come from the descriptor.
		return true;
	}
	
	@Override
	public final void commitValue()
	{
		try
		{
			// With no selection (a loaded code outside the combo's items), the descriptor keeps
			// its existing coding type.
			if(codingCombo.getSelectedIndex() != -1)
			{
				descriptor.setCodingType((byte)codingCombo.getSelectedIndex());
			}
			// A fresh Vector replaces the descriptor's whole list, so removals and additions both
			// take effect.
			Vector newList = new Vector(0);
			
			for(int i = 0; i < frequencyModel.getSize(); i++)
			{
				String input = (String)frequencyModel.getElementAt(i);
				long value;
				// Applies the same hex rule as isFrequencyValid, so a typed "0x1F" is committed as
				// 31.
				if(input.indexOf("x") == -1 && input.indexOf("X") == -1)
				{
					value = Long.parseLong(input);
				}
				else
				{
				    value = Long.parseLong(input.substring(2), 16);	
				}
				
				// The cast keeps the low 32 bits, undoing loadFrequencies' mask: 4294967294
				// becomes -2.
				Integer freq = new Integer((int)value);
				newList.add(freq);
			}
			descriptor.setFrequencies(newList);
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Does not call the superclass. In read-only mode the call is ignored, so the controls
	 * disabled by applyMode stay disabled.
	 */
	@Override
	public final void setEnabled(boolean value)
	{
		//Editable mode
		if(mode == 101)
		{
			codingCombo.setEnabled(value);
			frequencyList.setEnabled(value);
			addButton.setEnabled(value);
			removeButton.setEnabled(value);
		}	
	}
}

/*
 * Edits an IntDescriptor's availability flag and its list of country codes through a checkbox, a
 * list and Add/Remove buttons. The constructor builds the widgets, copies the descriptor's values
 * into them, then locks them in mode 102. Each of those steps depends on the one before, and an
 * exception anywhere silently skips the rest. Edits stay in the list model until commitValue
 * writes the flag and a fresh Vector of codes back to the descriptor. New codes come from a
 * reusable modal dialog that appends to the same list model.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.application.user.DeviceManager;
import zenraro.tables.descriptor.IntDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.actions.ButtonClickAction;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public final class CountryAvailabilityPanel extends AbstractFieldPanel 
{

	//GUI Components
	private JCheckBox availableCheck;
	private ErrorLabel countriesLabel;
	private DefaultListModel countryModel;
	private JList countryList;
	private JScrollPane listScroll;
	private JPanel buttonPanel;
	private JButton addButton;
	private JButton removeButton;
	/**
	 * Built once and reused for every Add click; its inner class appends straight to countryModel.
	 */
	private AddLanguageDialog addDialog;
	
	/**
	 * Read in loadValues and written in commitValue; between those calls the panel's state lives
	 * only in its widgets.
	 */
	private IntDescriptor descriptor;

	public CountryAvailabilityPanel(IntDescriptor descriptor, byte mode)
	{
		super(mode);
		try
		{
			this.descriptor = descriptor;
			// Must run before loadValues, which writes into the components created here.
			initComponents();
			loadValues();
			disableControls();
		}
		catch (Exception e)
		{}
	}

	private void initComponents()
	{
		this.setOpaque(false);
		addDialog = new AddLanguageDialog();
		
		availableCheck = new JCheckBox("Available for next countries");
		availableCheck.setOpaque(false);
		countriesLabel = new ErrorLabel("List of countries");
		
		countryModel = new DefaultListModel();
		countryList = new JList(countryModel);
		listScroll = new JScrollPane(countryList);
		
		addButton = new JButton();
		addButton.setText("Add");
		addButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e) 
			{
				showAddDialog();
			}
		});
		
		removeButton = new JButton();
		removeButton.setText("Remove");
		removeButton.addActionListener(new ActionListener() 
		{
			public final void actionPerformed(ActionEvent e) 
			{
				removeSelectedCountry();
			}
		});
		
		buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(new GridBagLayout());
		addButton.setPreferredSize(new Dimension(80,20));
		removeButton.setPreferredSize(new Dimension(80,20));
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		
		this.setLayout(new GridBagLayout());
		// The list in row 2 spans two columns and fills both ways, so it takes the extra space;
		// the other rows stretch only horizontally.
		this.add(availableCheck,new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,2,0,2),0,0));
		this.add(countriesLabel,new GridBagConstraints(0,1,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,2,0,2),0,0));
		this.add(listScroll,new GridBagConstraints(0,2,2,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(0,2,0,2),0,0));
		this.add(buttonPanel,new GridBagConstraints(0,3,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,2,0,2),0,0));
	}
	
	private void disableControls() 
	{
		// 102: read-only mode
		if (mode==102)
		{
			availableCheck.setEnabled(false);
			countryList.setEnabled(false);
			addButton.setEnabled(false);
			removeButton.setEnabled(false);
		}
	}

	private void loadValues()
	{
		availableCheck.setSelected(descriptor.isAvailable());
		// Cleared first so that a reload replaces the codes already in the model instead of
		// appending to them.
		countryModel.removeAllElements();
		Vector v = descriptor.getCountryCodes();
		String code;
		for(int i=0;i<v.size();i++)
		{
			// Each element must be a String; any other type throws ClassCastException, which the
			// constructor catches, leaving the list partly filled.
			code = (String)v.elementAt(i);
			countryModel.addElement(code);
		}
	}
	
	private void showAddDialog()
	{
		// Cleared on every open because the same dialog instance keeps the text from its last use.
		addDialog.clearCode();
		// The dialog is modal, so this call blocks until confirm or cancel hides it.
		addDialog.setVisible(true);
	}
	
	private void removeSelectedCountry()
	{
		// getSelectedIndex returns -1 when nothing is selected, so the check makes that case a
		// no-op; with several rows selected only the first is removed.
		int i = countryList.getSelectedIndex();
		if (i > -1)
			countryModel.removeElementAt(i);
	}
	
	@Override
	public final boolean isInputValid()
	{
		// Always true: codes are checked in the dialog before they enter the list, and the
		// checkbox cannot hold a bad value.
		return true;
	}
	
	@Override
	public final void commitValue()
	{
		try
		{
			descriptor.setAvailable(availableCheck.isSelected());
			// A new Vector is filled in list order and handed over, so the descriptor's previous
			// list is replaced, not merged; an empty list commits an empty Vector.
			Vector v = new Vector(0);
			for(int i=0;i<countryModel.getSize();i++)
			{
				v.add((String)countryModel.getElementAt(i));
			}
			descriptor.setCountryCodes(v);
		}
		catch(Exception e)
		{}
	}
	
	/**
	 * Only the child controls change, never the panel itself, and only in mode 101, so controls
	 * disabled in read-only mode stay disabled whatever b is.
	 */
	@Override
	public final void setEnabled(boolean b)
	{
		// 101: editable mode
		if (mode==101)
		{
			availableCheck.setEnabled(b);
			countryList.setEnabled(b);
			addButton.setEnabled(b);
			removeButton.setEnabled(b);
		}
	}
	
	/**
	 * Modal dialog owned by the application's main window; it asks for one code and appends it to
	 * the outer panel's countryModel.
	 */
	private final class AddLanguageDialog extends JDialog
	{
		private ErrorLabel languageCodeLabel;
		private JTextField codeField;
		private JPanel buttonPanel;
		private JButton okButton;
		private JButton cancelButton;
		
		AddLanguageDialog()
		{
			super(DeviceManager.getInstance().getMainWindow(),"Add Language",true);
			languageCodeLabel = new ErrorLabel();
			codeField = new JTextField();
			buttonPanel = new JPanel();
			okButton = new JButton();
			cancelButton = new JButton();
			
			try 
			{
				initComponents();
				this.pack();
				Dimension d = this.getSize();
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				// Centres the packed dialog on the screen; for example, a 1920x1080 screen and a
				// 200x90 dialog give the location (860, 495).
				setLocation((int)(screenSize.getWidth()-d.width)/2,(int)(screenSize.getHeight()-d.height)/2);
			} 
			catch (Exception e) 
			{}
		}
		
		public final void clearCode()
		{
			codeField.setText("");
		}
		
		private void initComponents()
		{
			languageCodeLabel.setPreferredSize(new Dimension(90,20));
			codeField.setPreferredSize(new Dimension(80,20));
			okButton.setPreferredSize(new Dimension(80,20));
			cancelButton.setPreferredSize(new Dimension(80,20));
			
			languageCodeLabel.setText("Language code");
			okButton.setText("Ok");
			cancelButton.setText("Cancel");
			
			okButton.addActionListener(new ActionListener(){
				final AddLanguageDialog dialog;
				{
					// Captures the enclosing dialog so the listener can call its private confirm
					// method.
					dialog = AddLanguageDialog.this;
				}
				public final void actionPerformed(ActionEvent e)
				{
					dialog.confirm();
				}
			});
			cancelButton.addActionListener(new ActionListener(){
				final AddLanguageDialog dialog;
				{
					dialog = AddLanguageDialog.this;
				}
				public final void actionPerformed(ActionEvent e)
				{
					dialog.cancel();
				}
			});
			
			// Enter is bound to the key release and only while the OK button has focus, because
			// the default input map is used; Escape uses the window-wide map, so it also works
			// from the text field.
			okButton.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,true),"enter");
			okButton.getActionMap().put("enter",new ButtonClickAction());
			cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,true),"esc");
			cancelButton.getActionMap().put("esc",new ButtonClickAction());
			
			buttonPanel.setOpaque(false);
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.add(okButton,new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));
			buttonPanel.add(cancelButton,new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,0,5,5),0,0));
			
			this.setContentPane(new PaintedPanel());
			JPanel panel = (JPanel)this.getContentPane();
			panel.setLayout(new GridBagLayout());
			panel.add(languageCodeLabel,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,5,0,5),0,0));
			panel.add(codeField,new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,0,0,5),0,0));
			panel.add(buttonPanel,new GridBagConstraints(0,1,2,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		}
		
		private boolean isCodeValid()
		{
			boolean status = true;
			String code = codeField.getText();
			// Only the length is checked: "ab" or "abcd" fail and flag the label, while any three
			// characters, including digits or spaces, pass.
			if (code.length() != 3)
			{
				status = false;
				languageCodeLabel.setError(true);
			}
			else
				languageCodeLabel.setError(false);
			return status;
		}
		
		private void confirm()
		{
			if (isCodeValid())
			{
				// Duplicates are not filtered, so the same code can be added twice; invalid input
				// leaves the dialog open for correction.
				countryModel.addElement(codeField.getText());
				setVisible(false);
			}
		}
		
		private void cancel()
		{
			setVisible(false);
		}
	}
}

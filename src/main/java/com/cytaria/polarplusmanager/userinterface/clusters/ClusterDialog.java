/*
 * Modal dialog that creates, edits or shows a device cluster. The constructor builds the tabs and
 * buttons, then loads the given cluster into the general tab. Choosing type 48 in that tab's combo
 * box adds the switch and remapping tabs, and any other type removes them. OK checks every tab
 * that is present and flags the ones that fail; if all pass, it stores a new cluster built from
 * the panels and hides the dialog. Cancel stores null, and callers read the outcome through
 * getCluster once the dialog is hidden.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarplusmanager.dao.AddressBook;
import com.cytaria.polarplusmanager.dao.DeviceList;
import com.cytaria.polarplusmanager.userinterface.ColoredTabbedPane;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ClusterDialog extends JDialog
{
	private ColoredTabbedPane tabbedPane;
	private ClusterEditPanel editPanel;
	private SwitchSelectionPanel switchPanel;
	private AddressMappingPanel mappingPanel;
	
	private JPanel buttonPanel;
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * Holds the input cluster until OK or Cancel, then the built cluster, or null after Cancel, as
	 * returned by getCluster.
	 */
	private AddressBook cluster;
	private int mode;

	/**
	 * Construct a cluster dialog.
	 * 
	 * @param parent The window's parent.
	 * @param cluster The initial cluster or null.
	 * @param mode The dialog's mode.
	 */
	public ClusterDialog(final JFrame parent, AddressBook cluster, int mode)
	{
		// Modal, so a caller's setVisible(true) blocks until onOk or onCancel hides the dialog.
		super(parent, true);
		
		this.cluster = cluster;
		this.mode = mode;

		try
		{
			buildUi();
			loadCluster();

			// The window starts at a third of the screen width and a quarter of its height, e.g.
			// 640 by 270 on a 1920 by 1080 screen. The location centres that size, and pack() then
			// resizes the window to the preferred size of its contents.
			this.setSize((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 1.0 / 3.0),(int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() * 1.0 / 4.0));
			this.setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - this.getSize().width) / 2, (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - this.getSize().height) / 2);
			this.pack();		
		}
		catch (Exception x)
		{
		}
	}

	public ClusterDialog(final JFrame parent)
	{
		// Create mode with no initial cluster, so loadCluster passes null to the edit panel and
		// skips the DeviceList steps.
		this(parent, null, MODE_NEW);
	}
	
	/**
	 * Build the UI components.
	 */
    private void buildUi()
    {
    	this.setContentPane(new PaintedPanel());
        
    	// A mode other than the three constants leaves the title unset.
    	switch (mode)
    	{
    		case MODE_NEW:
    			this.setTitle(LANG_CREATE_CLUSTER);
    			break;
    		case MODE_CHANGE:
    			this.setTitle(LANG_MODIFY_CLUSTER);
    			break;
    		case MODE_BROWSE:
    			this.setTitle(LANG_BROWSE_CLUSTER);
    			break;
    	}
    	
    	// Handed to the edit panel so that its type selection drives onTypeChanged, which adds or
    	// removes tabs 1 and 2.
    	ActionListener onSelect = new ActionListener()
    	{
    		public final void actionPerformed(ActionEvent event)
    		{
    			onTypeChanged(event);
    		}
    	};
    	
    	editPanel = new ClusterEditPanel(onSelect, mode);
    	
    	this.tabbedPane = new ColoredTabbedPane();
    	this.tabbedPane.add(editPanel, 0);
    	this.tabbedPane.setTitleAt(0, "General configuration");
    	
    	// Switching tabs refreshes the later tabs from the devices currently chosen on tab 0.
    	this.tabbedPane.addChangeListener(new ChangeListener()
    	{
    		public final void stateChanged(ChangeEvent event)
    		{
    			onTabChanged();
    		}
    	});
    	
    	// Create the buttons.
    	this.okButton = new JButton(LANG_OK);
    	this.okButton.addActionListener(new ActionListener()
    	{ 
    		@Override
    		public final void actionPerformed(final ActionEvent event)
    		{
    			onOk();
    		}
    	});
    	
    	this.cancelButton = new JButton(LANG_CANCEL);
    	this.cancelButton.addActionListener(new ActionListener()
    	{
    		@Override
    		public final void actionPerformed(ActionEvent event)
    		{
    			onCancel();
    		}
    	});
    	
        this.buttonPanel = new JPanel();
    	buttonPanel.setOpaque( false );
    	
        // Theme 1 gives the buttons a fixed 130 by 25 size with equal horizontal weight; every
        // other theme splits the row into two equal cells.
        switch (ThemeManager.getInstance().getTheme())
        {
        	default:
        		buttonPanel.setLayout(new GridLayout(1, 2 ));
                buttonPanel.add(okButton);
                buttonPanel.add(cancelButton);
            	break;

        	case 1:
            	buttonPanel.setLayout( new GridBagLayout() );
            	okButton.setPreferredSize(new Dimension(130, 25));
            	cancelButton.setPreferredSize(new Dimension(130, 25));

            	buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 5, 5, 5, 0 ), 0, 0 ) );
            	buttonPanel.add(cancelButton, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0 ) );
            	break;
        }
        
        this.getContentPane().setLayout(new BorderLayout());		
    	this.getContentPane().add(this.tabbedPane, BorderLayout.CENTER);
    	this.getContentPane().add(this.buttonPanel, BorderLayout.SOUTH);
    }
    
    /**
     * Load the cluster.
     */
    private void loadCluster()
    {
    	this.editPanel.loadConfig(cluster);    		
    	
    	// The DeviceList branch uses the switch and mapping panels, which only onTypeChanged
    	// creates, so they must exist by this point.
    	if (this.cluster != null)
    	{
    		if (this.cluster instanceof DeviceList)
    		{
    			DeviceList list = (DeviceList)this.cluster;
    			
    			this.switchPanel.updateData(this.editPanel.getMainDevices(), this.editPanel.getReserveDevices());
    			this.switchPanel.selectSwitch(list.getSettings());
    			this.mappingPanel.setMappings(list.getAddressMap());
    		}
    	}    	
    }
    
    /**
     * Check if the form is valid.
     * 
     * @return Information about input validity.
     */
    private boolean validateForm()
    {
    	// Every panel is checked even after a failure, so each tab's alert flag shows that tab's
    	// own state. Tabs 1 and 2 are checked only while they exist.
    	boolean valid = true;
    	
    	if (this.editPanel.validateInput())
    	{
        	tabbedPane.setTabAlert(0, false);
    	}
    	else
    	{
    		valid = false;
        	tabbedPane.setTabAlert(0, true);
    	}
    	if (this.switchPanel != null)
    	{
    		if (this.switchPanel.validateData())
    		{
    			this.tabbedPane.setTabAlert(1,false);
    		}
    		else
    		{
    			valid = false;
    			this.tabbedPane.setTabAlert(1,true);
    		}
    	}
    	if (this.mappingPanel != null)
    	{
    		if (this.mappingPanel.validateAddresses())
    		{
    			this.tabbedPane.setTabAlert(2,false);
    		}
    		else
    		{
    			valid = false;
    			this.tabbedPane.setTabAlert(2,true);
    		}
    	}
    	
    	return valid;
    }
    
	/**
	 * Process OK action.
	 */
	private void onOk()
	{
		if (validateForm())
		{
			// Replaces the input cluster with a new object built from the panels. For a
			// DeviceList, the switch selection and the address map are copied in from tabs 1 and
			// 2.
			this.cluster = this.editPanel.buildConfig();
			
            if (this.cluster instanceof DeviceList)
            {
                DeviceList groups = (DeviceList)this.cluster;
                groups.setSettings(this.switchPanel.getSelectedSwitch());
                groups.setAddressMap(this.mappingPanel.getMappings());
            }
            
    		// Hiding the modal dialog returns control to the caller, which then reads getCluster.
    		// An invalid form keeps the dialog open with the failing tabs flagged.
    		this.setVisible(false);
		}
	}
	
	/**
	 * Process Cancel action.
	 */
	private void onCancel()
	{
		// Null tells the caller that nothing was created or changed.
		this.cluster = null;
		this.setVisible(false);
	}
	
    /**
     * The cluster type has changed.
     * 
     * @param event The action event.
     */
    private void onTypeChanged(ActionEvent event)
    {
    	JComboBox types = (JComboBox)event.getSource();
    	// The combo box holds Byte items, and a null selection changes nothing.
    	Byte selected = (Byte)types.getSelectedItem();
    	
    	if (selected != null)
    	{
        	switch (selected)
        	{
        		case 48:
        			// Tabs that are already present are kept, so selecting 48 again neither
        			// duplicates the panels nor discards their input.
        			if (this.tabbedPane.getTabCount() > 1)
        			{
        				break;
        			}
        			this.switchPanel = new SwitchSelectionPanel(editPanel.getMainDevices(), editPanel.getReserveDevices(), mode);
        			this.tabbedPane.add(switchPanel, 1);
        			this.tabbedPane.setTitleAt(1, "SDI switch configuration");
        			
        			this.mappingPanel = new AddressMappingPanel(mode);
        			this.tabbedPane.add(mappingPanel, 2);
        			this.tabbedPane.setTitleAt(2, "IP remap configuration");
        			break;
        		default:
        			// Removes tabs from the end until only the general tab is left; with three
        			// tabs it removes index 2, then index 1.
        			while (this.tabbedPane.getTabCount() > 1)
        			{
        				this.tabbedPane.remove(this.tabbedPane.getTabCount() - 1);
        			}
        			// Nulling the panels makes validateForm skip tabs 1 and 2, and lets a later
        			// selection of 48 rebuild them.
        			this.switchPanel = null;
        			this.mappingPanel = null;
        			break;
        	}
    	}    	
    }
    
    /**
     * The tab has changed.
     */
    private void onTabChanged()
    {
    	// Tab 0 may have changed since these panels were filled, so the selected panel is
    	// refreshed from the edit panel's devices each time it is shown.
    	Component tab = this.tabbedPane.getSelectedComponent();
    	
    	if (tab instanceof SwitchSelectionPanel)
    	{
    		this.switchPanel.updateData(this.editPanel.getMainDevices(), this.editPanel.getReserveDevices());
    	}
    	else if (tab instanceof AddressMappingPanel)
    	{
    		this.mappingPanel.setMembers(editPanel.getMainDevices());
    	}
    }
    
	/**
	 * Return the cluster which has been added or modified.
	 * 
	 * @return The cluster or null.
	 */
	public final AddressBook getCluster()
	{
		return this.cluster;
	}

    //
    // Attributes
    //
    private static final int MODE_NEW = 100;
    private static final int MODE_CHANGE = 101;
    private static final int MODE_BROWSE = 102;
    
    /**
     * Window titles that buildUi chooses according to the mode.
     */
    private static final String LANG_CREATE_CLUSTER = "Create Device Cluster";
    private static final String LANG_MODIFY_CLUSTER = "Modify Device Cluster";
    private static final String LANG_BROWSE_CLUSTER = "Device Cluster Information";
    
    private static final String LANG_OK = "OK";
    private static final String LANG_CANCEL = "Cancel";
}

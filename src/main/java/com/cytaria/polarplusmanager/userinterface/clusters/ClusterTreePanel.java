package com.cytaria.polarplusmanager.userinterface.clusters;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.AddressBook;
import com.cytaria.polarplusmanager.dao.ClusterDevice;
import com.cytaria.polarplusmanager.dao.MappingTable;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.ServiceInfo;
import com.cytaria.polarplusmanager.dao.TimedKey;
import com.cytaria.polarplusmanager.notification.BodyNotification;
import com.cytaria.polarplusmanager.notification.EnumerationNotification;
import com.cytaria.polarplusmanager.notification.EventHolderNotification;
import com.cytaria.polarplusmanager.notification.IncidentNotification;
import com.cytaria.polarplusmanager.notification.MessageNotification;
import com.cytaria.polarplusmanager.notification.ModeNotification;
import com.cytaria.polarplusmanager.notification.Notification;
import com.cytaria.polarplusmanager.notification.QueryNotification;
import com.cytaria.polarplusmanager.notification.RequestNotification;
import com.cytaria.polarplusmanager.notification.StatusNotification;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.actions.ActionFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree view of clusters. It observes the program's DeviceManager and every cluster, endpoint, mapping table and
 * device it is told about, and maps each notification type to an update of ClusterTreeModel.
 */
public final class ClusterTreePanel extends PaintedPanel implements Observer
{
	private ErrorLabel headerLabel = null;
	private ClusterTreeModel treeModel = null;
    private JTree tree = null;
    private JScrollPane scrollPane = null;
    
    private JPopupMenu popupMenu = null;
    
	private JMenuItem createItem = null;
	private JMenuItem modifyItem = null;
	private JMenuItem deleteItem = null;
	private JMenuItem activateItem = null;
	private JMenuItem deactivateItem = null;
	private JMenuItem switchItem = null;
	private JMenuItem helpItem = null;

	/**
	 * Construct a device tree.
	 */
	public ClusterTreePanel()
	{
        try
        {
            // Registration happens before initComponents, while treeModel is still null.
            com.cytaria.polarplusmanager.DeviceManager.getInstance().addObserver(this);        

			initComponents();
            
    	    // Preferred size is three quarters of the screen width and two thirds of its height,
    	    // for example 1440x720 on 1920x1080.
    	    setPreferredSize(new Dimension(Toolkit.getDefaultToolkit().getScreenSize().getSize().width * 3/4, Toolkit.getDefaultToolkit().getScreenSize().getSize().height * 2/3));        		    
		}
		catch (Exception x)
		{
		}
	}
	
	/**
	 * Look for the storage object at the specified location.
	 * 
	 * @param locX
	 *            The X location.
	 * @param locY
	 *            The Y location.
	 * @return The storage object or null.
	 */
	private Object findObjectAt(int locX, int locY)
	{
        Object element = null;
		TreePath path = this.tree.getPathForLocation(locX, locY);

		if (path != null)
		{
			TreeNode node = null;
			
			// Selects the row under the pointer, so the popup and later menu actions apply to the
			// clicked node rather than the earlier selection. Returns null when no row is there.
			tree.setSelectionPath(path);
			node = (TreeNode)path.getLastPathComponent();
			element = ClusterTreeModel.userObjectOf(node);
		}
        
		return element;
	}
	
    /**
     * Build the UI components.
     */
	private void initComponents()
	{
		this.headerLabel = new ErrorLabel("High Availability Information", 0);
		this.headerLabel.setFont(UiConstants.lucidaBoldFont);
		
		this.treeModel = new ClusterTreeModel();
		this.tree = new JTree(treeModel);
		// The root is hidden, so clusters appear as top-level nodes with their own expand handles.
		this.tree.setRootVisible(false);
		this.tree.setShowsRootHandles(true);
		this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		this.tree.setCellRenderer(new ClusterTreeCellRenderer());
		ToolTipManager.sharedInstance().registerComponent(tree);
		
		this.tree.addMouseListener(new MouseAdapter()
		{
			public final void mousePressed(final MouseEvent event)
			{
	            // This reads the selection from before the click, so a right-press only opens the
	            // popup when something was already selected; mouseClicked has no such check.
	            Object node = getSelectedObject();
	            
				if (node != null && popupMenu.isEnabled())
                {
					if (event.getClickCount() == 1)
					{
						// Checking BUTTON3 as well as isPopupTrigger opens the menu whether the
						// platform reports the trigger on press or on release.
						if (event.isPopupTrigger() || event.getButton() == MouseEvent.BUTTON3)
						{
							showPopup(event);
						}
					}
                }
			}
			
			public final void mouseClicked(final MouseEvent event)
			{
				if (popupMenu.isEnabled())
				{
					if (event.getClickCount() == 1)
					{
						if (event.isPopupTrigger() || event.getButton() == MouseEvent.BUTTON3)
						{
							showPopup(event);
						}
					}
				}
            }
        });
		
		this.scrollPane = new JScrollPane(this.tree);
		scrollPane.setBorder(BorderFactory.createLineBorder(Color.gray, 2));

    	setLayout(new BorderLayout());

        // Add a header, depending on the style.
        switch (ThemeManager.getInstance().getTheme())
        {
        	case 0:
        	case 2:
        		this.add(this.headerLabel, BorderLayout.NORTH);
        		break;
        	default:
        		break;
        }
        
        this.add(this.scrollPane, BorderLayout.CENTER);
        
        this.popupMenu = new JPopupMenu();
        this.popupMenu.setFont(UiConstants.tahomaBoldFont);
        this.createItem = new JMenuItem(ActionFactory.getAction(69));
        this.modifyItem = new JMenuItem(ActionFactory.getAction(71));
        this.deleteItem = new JMenuItem(ActionFactory.getAction(76));
        this.activateItem = new JMenuItem(ActionFactory.getAction(74));
        this.deactivateItem = new JMenuItem(ActionFactory.getAction(75));
        this.switchItem = new JMenuItem(ActionFactory.getAction(68));
		this.helpItem = new JMenuItem(ActionFactory.getAction(0));
    }
	
	/**
	 * Show the popup menu for the specified event.
	 * 
	 * @param event
	 *            The mouse event.
	 */
	private void showPopup(final MouseEvent event)
	{
		Object node = findObjectAt(event.getX(), event.getY());
		
		// Objects of any other type show no popup.
		if (node instanceof ClusterDevice)
		{
			buildConnectionMenu((ClusterDevice)node);			
			this.popupMenu.show(event.getComponent(), event.getX(), event.getY());
		}
		else if (node instanceof AddressBook)
		{
			buildClusterMenu((AddressBook)node);
			this.popupMenu.show(event.getComponent(), event.getX(), event.getY());
		}
		else if (node instanceof MappingTable)
		{
			buildEmptyMenu();
			this.popupMenu.show(event.getComponent(), event.getX(), event.getY());
		}
	}
	
	/**
	 * A device cluster got clicked.
	 * 
	 * @param connection The device cluster.
	 */
	private void buildConnectionMenu(ClusterDevice connection)
	{
		// The menu items are shared between all menus, so any enabled state not set here keeps its
		// value from the previous popup.
		this.popupMenu.removeAll();
		this.popupMenu.add(createItem);
		this.popupMenu.add(modifyItem);
		this.popupMenu.add(deleteItem);
		this.popupMenu.addSeparator();
		this.popupMenu.add(activateItem);
		this.popupMenu.add(deactivateItem);
		this.popupMenu.add(switchItem);
				
		// Index 0 enables create and activate; any other index enables only deactivate.
		this.createItem.setEnabled(connection.getIndex() == 0);
		this.activateItem.setEnabled(connection.getIndex() == 0);
		this.deactivateItem.setEnabled(connection.getIndex() != 0);
		
		// Group mode decides whether switching is allowed; a mode outside 0 to 3 leaves switchItem
		// as it was.
		switch (connection.getGroup().getMode())
		{
			case 0:
				this.switchItem.setEnabled(connection.getIndex() == 1);		
				break;
			case 1:
				// Mode 1 allows a switch only at index 1 while the active kind differs from the
				// primary's kind.
				boolean canSwitch = (connection.getIndex() == 1 && connection.getPrimary().getKind() != connection.getActiveKind());
				this.switchItem.setEnabled(canSwitch);		
				break;
			case 2:
				this.switchItem.setEnabled(false);		
				break;
			case 3:
				MappingTable config = connection.getSettings();
				// Mode 3 adds the condition that the mapping table's type is 2.
				boolean sdiSwitch = (connection.getIndex() == 1 && config.getType() == 2 && connection.getPrimary().getKind() != connection.getActiveKind()); 
				this.switchItem.setEnabled(sdiSwitch != false);		
				break;
		}
	}
	
	/**
	 * A device cluster got clicked.
	 * 
	 * @param cluster The device cluster.
	 */
	private void buildClusterMenu(AddressBook cluster)
	{
		this.popupMenu.removeAll();
		this.popupMenu.add(createItem);
		this.popupMenu.add(modifyItem);
		this.popupMenu.add(deleteItem);
		this.popupMenu.addSeparator();
		this.popupMenu.add(activateItem);
		this.popupMenu.add(deactivateItem);
		this.popupMenu.add(switchItem);
				
		this.createItem.setEnabled(cluster.getIndex() == 0);
		this.activateItem.setEnabled(cluster.getIndex() == 0);
		this.deactivateItem.setEnabled(cluster.getIndex() != 0);
		
		switch (cluster.getGroup().getMode())
		{
			case 0:
				this.switchItem.setEnabled(cluster.getIndex() == 1);		
				break;
			case 2:
				this.switchItem.setEnabled(false);		
				break;
			// For modes other than 0 and 2, the return leaves switchItem's previous enabled state.
			default:
				return;
		}		
	}
	
	
	/**
	 * There is no defined popup menu for this object.
	 */
	private void buildEmptyMenu()
	{
		this.popupMenu.removeAll();
		this.popupMenu.add(helpItem);
	}

	/**
	 * Process the 'node added' event.
	 * 
	 * @param item
	 *            The node.
	 */
	private void onNodeAdded(ServiceInfo item)
	{
		this.treeModel.clusterChanged(item);
	}

	/**
	 * Process the 'node changed' event.
	 * 
	 * @param item
	 *            The node.
	 */
	private void onNodeChanged(ServiceInfo item)
	{
		this.treeModel.clusterChanged(item);
	}

	/**
	 * Process the 'node updated' event.
	 * 
	 * @param item
	 *            The node.
	 */
	private void onNodeUpdated(ServiceInfo item)
	{
		this.treeModel.clusterChanged(item);
	}
	
	/**
	 * A member endpoint was added to the cluster device.
	 * 
	 * @param owner The cluster device.
	 * @param event The notification carrying the endpoint.
	 */
	private void onMemberAdded(ClusterDevice owner, EventHolderNotification event)
	{
		RoutingTable endpoint = event.getEvent();

		// The endpoint is observed so that its 1536 and 1537 notifications reach this panel.
		// Members go to slot 1 and links to slot 2.
		endpoint.addObserver(this);
		treeModel.setSlot(endpoint, owner, 1);
	}

	/**
	 * A link endpoint was added to the cluster device.
	 * 
	 * @param owner The cluster device.
	 * @param event The notification carrying the endpoint.
	 */
	private void onLinkAdded(ClusterDevice owner, IncidentNotification event)
	{
		RoutingTable endpoint = event.getIncident(); 

		endpoint.addObserver(this);
		treeModel.setSlot(endpoint, owner, 2);
	}

	/**
	 * A mapping table was added to the cluster device.
	 * 
	 * @param owner The cluster device.
	 * @param event The notification carrying the mapping table.
	 */
	private void onSubnodeAdded(ClusterDevice owner, StatusNotification event)
	{
		MappingTable satellite = event.getStatus();
		
		// The mapping table is observed so that its 2304 notification reaches onLinkRemoved.
		satellite.addObserver(this);
		treeModel.addGroup(satellite, owner);
	}
	
    /**
     * There has been a connection change.
     * 
     * @param owner The cluster device.
     * @param event The mode notification.
     */
    private void onConnectionChanged(ClusterDevice owner, ModeNotification event)
    {
        byte type = event.getMode();
        // The changed endpoint is found by the owner's time and the new kind. The unchanged one is
        // whichever of primary or secondary lacks that kind, and both slots are refreshed, the
        // unchanged one first.
        TimedKey key = new TimedKey(owner.getTime(), type);
        RoutingTable changed = DeviceManager.getInstance().findServiceByKey(key);
        RoutingTable unchanged = null;
        
        if (type == owner.getPrimary().getKind())
        {
            unchanged = owner.getSecondary();
        }
        else
        {
            unchanged = owner.getPrimary();
        }
        
        treeModel.slotChanged(unchanged, owner);
        treeModel.slotChanged(changed, owner);
    }
	
	/**
	 * Refresh the given node.
	 * 
	 * @param cluster The node.
	 */
	private void onNodeChangedOther(ServiceInfo cluster)
	{
		treeModel.clusterChanged(cluster);
	}		

	/**
	 * An endpoint was changed.
	 * 
	 * @param endpoint
	 *            The endpoint.
	 */
	private void onGroupChanged(RoutingTable endpoint)
	{
		// Only the first cluster device holding the endpoint is refreshed; if none holds it,
		// nothing happens.
		Enumeration<?> items = DeviceManager.getInstance().getAdapters().elements();
        ServiceInfo device = null;
        
		while (items.hasMoreElements())
		{
			device = (ServiceInfo) items.nextElement();

			if (device instanceof ClusterDevice)
			{
				ClusterDevice cluster = (ClusterDevice) device;

				if (cluster.hasEndpoint(endpoint))
				{
					treeModel.slotChanged(endpoint, device);
					return;
				}
			}
		}
	}

	/**
	 * The endpoint contents were changed.
	 * 
	 * @param endpoint The endpoint.
	 * @param notification The enumeration notification.
	 */
	private void onGroupMembersChanged(RoutingTable endpoint, EnumerationNotification notification)
	{
		Enumeration<?> contained = notification.getItems();
		
		Enumeration<?> items = DeviceManager.getInstance().getAdapters().elements();
        ServiceInfo device = null;
        
		while (items.hasMoreElements())
		{
			device = (ServiceInfo) items.nextElement();

			if (device instanceof ClusterDevice)
			{
				ClusterDevice cluster = (ClusterDevice) device;

				if (cluster.hasEndpoint(endpoint))
				{
					this.treeModel.setSlotDevices(contained, endpoint, device);
					return;
				}
			}
		}
	}	
	
	/**
	 * A device has been changed.
	 * 
	 * @param device The device being changed.
	 */
	private void onDeviceChanged(AbstractDevice device)
	{
		Enumeration<?> items = DeviceManager.getInstance().getAdapters().elements();
		ServiceInfo owner = null;

		while (items.hasMoreElements())
		{
			owner = (ServiceInfo) items.nextElement();

			if (owner instanceof AddressBook)
			{
				AddressBook cluster = (AddressBook) owner;

				// Only the first address book containing the device has its contents rebuilt.
				if (cluster.containsItem(device))
				{
					this.treeModel.setClusterContents(cluster);
					return;
				}
			}
		}
	}	
	
	/**
	 * A mapping table was changed.
	 * 
	 * @param connection
	 *            The mapping table.
	 */
	private void onLinkRemoved(MappingTable connection)
	{
		ServiceInfo cluster = DeviceManager.getInstance().findItemForSatellite(connection);
		// A mapping table with no owning item is ignored.
		if (cluster != null) this.treeModel.updateGroup(connection, cluster);
	}

	/**
	 * One cluster item has been added.
	 * 
	 * @param notification The request notification.
	 */
	private void onItemAdded(RequestNotification notification)
	{
		RequestNotification event = notification;
		ServiceInfo device = event.getRequest();

		// The new item is observed so that its later notifications reach update.
		device.addObserver(this);
		treeModel.addCluster(device);
	}
	
	/**
	 * One cluster item has been removed.
	 * 
	 * @param notification The query notification.
	 */
	private void onItemChanged(QueryNotification notification)
	{
		QueryNotification event = notification;
		ServiceInfo device = event.getQuery();

		if (device != null) device.deleteObserver(this);
		treeModel.removeCluster(device);
	}

	/**
	 * A device was added to the cluster.
	 * 
	 * @param cluster The device group.
	 * @param notification The message notification.
	 */
	private void onClusterAdded(AddressBook cluster, MessageNotification notification)
	{
		AbstractDevice device = notification.getMessage();

		// The added device is observed so that notification types 1, 2, 6 and 4096 reach
		// onDeviceChanged; removing a device stops observing it.
		device.addObserver(this);    
		treeModel.setClusterContents(cluster);
	}
	
	/**
	 * A device was removed from the cluster.
	 * 
	 * @param cluster The device group.
	 * @param notification The body notification.
	 */
	private void onClusterRemoved(AddressBook cluster, BodyNotification notification)
	{
		AbstractDevice server = notification.getBody();

		server.deleteObserver(this);    
		treeModel.setClusterContents(cluster);
	}	
	
	/**
	 * Called when the cluster is updated.
	 * 
	 * @param group
	 *            The device group.
	 */
	private void onClusterUpdated(AddressBook group)
	{
		treeModel.setClusterContents(group);
	}
	/**
	 * Called when the cluster is modified.
	 * 
	 * @param group
	 *            The device group.
	 */
	private void onClusterModified(AddressBook group)
	{
		treeModel.setClusterContents(group);
	}
	
	/**
	 * Allow the popup menu to be enabled or disabled.
	 * 
	 * @param enabled
	 *            The popup enabled flag.
	 */
	public final void setPopupEnabled(boolean enabled)
	{
		// Disabling the popup stops both mouse handlers from opening it.
		this.popupMenu.setEnabled(enabled);
	}

	/**
	 * Return the main selected object.
	 * 
	 * @return The object or null.
	 */
	public final Object getSelectedObject()
	{
		TreePath path = this.tree.getSelectionPath();
        Object node = null;
        
		if (path != null)
		{
			TreeNode statusNode = (TreeNode)path.getLastPathComponent();
			node = ClusterTreeModel.userObjectOf(statusNode);
		}
		
		return node;
	}
	
	/**
	 * Return all selected objects as a vector.
	 * 
	 * @return The list of selected objects, or null if nothing is selected or an error occurred.
	 */
	public final Vector<ServiceInfo> getSelectedObjects()
	{
		Vector<ServiceInfo> selected = new Vector<ServiceInfo>(0);
		try
		{
			// getSelectionPaths returns null when nothing is selected; the resulting exception is
			// caught, so an empty selection returns null rather than an empty vector.
			TreePath[] paths = this.tree.getSelectionPaths();
			for (int i = 0; i < paths.length; i++)
			{
				TreeNode statusNode = (TreeNode)paths[i].getLastPathComponent();
				selected.add((ServiceInfo)ClusterTreeModel.userObjectOf(statusNode));
			}
		}
		catch (Exception e)
		{
			selected = null;
		}
		
		return selected;		
	}	
	
    /**
     * Observe updates on the cluster objects.
     * 
     * @param source The object that has been changed.
     * @param argument The notification event.
     */
	public final void update(Observable source, Object argument)
	{
		// Arguments that are not a Notification, and unlisted types, are ignored. Each type code
		// fixes the classes that the source and argument are cast to below, and a mismatch throws
		// out of update.
		if (argument instanceof Notification)
		{
			Notification event = (Notification)argument;
			
			switch (event.getType())
			{
				case 1:
				case 2:
				case 6:
					onDeviceChanged((AbstractDevice)source);
					break;
				case 1280:
					onNodeAdded((ServiceInfo)source);
					break;
				case 1281:
					onNodeChanged((ServiceInfo)source);
					break;
				case 1282:
					onNodeUpdated((ServiceInfo)source);
					break;
				case 1283:
					this.onNodeChangedOther((ServiceInfo)source);
					break;			
				case 1296:
					onMemberAdded((ClusterDevice)source, (EventHolderNotification)argument);
					break;
				case 1297:
					onLinkAdded((ClusterDevice)source, (IncidentNotification)argument);
					break;
				case 1299:
					onSubnodeAdded((ClusterDevice)source, (StatusNotification)argument);
					break;
                case 1300:
                    onConnectionChanged((ClusterDevice)source, (ModeNotification)argument);
                    break;
				case 1301:
					onItemAdded((RequestNotification)argument);
					break;
				case 1302:
					onItemChanged((QueryNotification)argument);
					break;
				case 1536:
                    onGroupChanged((RoutingTable)source);
					break;
				case 1537:
					this.onGroupMembersChanged((RoutingTable)source, (EnumerationNotification)argument);
					break;	
				case 2048:
					onClusterAdded((AddressBook)source, (MessageNotification)argument);
					break;				
				case 2049:
					onClusterRemoved((AddressBook)source, (BodyNotification)argument);
					break;
				case 2050:
					onClusterUpdated((AddressBook)source);
					break;
				case 2051:
					onClusterModified((AddressBook)source);
					break;
				case 2304:
					onLinkRemoved((MappingTable)source);
					break;
				case 4096:
					onDeviceChanged((AbstractDevice)source);
					break;
			}
		}
	}
}

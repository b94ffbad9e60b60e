package zenraro.application.user;


import javax.swing.SwingUtilities;
import com.cytaria.polarplusmanager.dao.AbstractCluster;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.notification.LevelNotification;
import com.cytaria.polarplusmanager.notification.Notification;
import com.cytaria.polarplusmanager.notification.PayloadNotification;
import com.cytaria.polarplusmanager.notification.ProfileNotification;
import com.cytaria.polarplusmanager.notification.RecordNotification;
import com.cytaria.polarplusmanager.notification.TargetNotification;
import com.cytaria.polarplusmanager.notification.UserNotification;
import com.cytaria.polarplusmanager.userinterface.ActionMenuItem;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ServiceTreeCellRenderer;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.actions.ActionFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Creates a tree view of all devices known to the DeviceManager
 */
public final class DeviceTreePanel extends PaintedPanel implements Observer,
TraceLog {
	private ErrorLabel headerLabel;

	private GridBagLayout layout;

	private GridBagConstraints constraints;

	private JScrollPane scrollPane;

	private DeviceTreeModel treeModel;

	private JTree tree;

	private JPopupMenu popupMenu = null;

	private JMenuItem connectItem = null;

	private JMenuItem disabledItem = null;

	private JMenuItem detailsItem = null;

	private JMenuItem editItem = null;

	private JMenuItem blindScanItem = null;

	private JMenuItem checkOnlineItem = null;

	private JMenuItem deleteItem = null;

	private Vector deviceTypes = new Vector(0);

	/**
	 * Builds the UI, fills the type filter, loads devices, then asks for three quarters of the
	 * screen width by two thirds of its height; integer division gives 1440 x 720 on a 1920 x 1080
	 * screen.
	 */
	public DeviceTreePanel() {
		current = this;
		try {
			// Observing starts before the tree exists, but devices are loaded only after buildUi,
			// so notifications raised while loading reach a built model.
			com.cytaria.polarplusmanager.DeviceManager.getInstance().addObserver(this);

			// buildUi
			buildUi();

			// initialize deviceTypes
			initDeviceTypes();

			// preset size
			setPreferredSize(new Dimension((Toolkit.getDefaultToolkit()
					.getScreenSize().getSize().width * 3) / 4, Toolkit.getDefaultToolkit()
					.getScreenSize().getSize().height * 2/3));
		} catch (Exception ex) {
			// Construction errors are only printed, so the panel may be left partly built.
			ex.printStackTrace();
		}
	}

	/**
	 * Initializes the user interface
	 * 
	 * @throws Exception
	 *             will be passed from subsequent calls
	 */
	private void buildUi() throws Exception {
		// create new layout
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		setLayout(layout);

		// create heading
		headerLabel = new ErrorLabel();
		headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
		headerLabel.setFont(UiConstants.lucidaBoldFont);

		// headings adds horizontal space, but no vertical space
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 0;
		// REMAINDER ends the row, so the scroll pane added later gets a row of its own.
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		// add label if needed
		layout.setConstraints(headerLabel, constraints);

		// only themes 0 and 2 show the heading
		switch (ThemeManager.getInstance().getThemeId()) {
		// For any other theme the label is built but never added, leaving the scroll pane alone in
		// the panel.
		case 0:
		case 2:
			headerLabel.setText("Available Devices");
			add(headerLabel, constraints);
			break;
		default:
			break;
		}

		// create device tree (attach models to views)
		treeModel = new DeviceTreeModel();
		tree = new JTree(treeModel);

		// synchronized models
		tree.setRootVisible(false);
		// With the root hidden its children are the top-level rows; root handles keep those rows
		// expandable.
		tree.setShowsRootHandles(true);
		// getSelectedObject reads a single selection path, which single selection keeps
		// unambiguous.
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);

		// attach cell renderer
		tree.setCellRenderer(new ServiceTreeCellRenderer());

		// enable tooltips
		ToolTipManager.sharedInstance().registerComponent(tree);

		// setup mouse handler
		tree.addMouseListener(new MouseAdapter() {
			/**
			 * on left mousedown / popup trigger, select node 
			 */
			@Override
			public final void mousePressed(MouseEvent e) {
				try {
					// get selection
					Object selection = getSelectedObject();

					// check for device
					if (selection instanceof AbstractDevice) {
						// cast to device
						AbstractDevice device = (AbstractDevice) selection;

						// set current device.
						DeviceManager.getInstance().getMainWindow().menuBar
								.updateSidebarItemsState(device);
						// Menu bar and tool bar follow the pressed device even while the popup is
						// disabled; only the double-click action and the popup depend on it being
						// enabled.
						DeviceManager.getInstance().getMainWindow().toolBar
								.updateForObject(device);

						// only do something, if popup is enabled
						if (popupMenu.isEnabled()) {

							// if double-click, simulate "connect" action click
							if (e.getClickCount() == 2) {
								// create actoin
								ActionFactory
										.getAction(89)
										.actionPerformed(null);
							} else if (e.getClickCount() == 1
									&& (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)) {
								// call popup menu
								showPopupMenu(e);
							}
						}
					}

					// check for stream info
					else if (selection instanceof StreamInfo) {
						// cast to stream info
						StreamInfo streamInfo = (StreamInfo) selection;

						// only listen to double clicks
						if (e.getClickCount() == 2) {
							// create actoin
							ActionFactory.getAction(89)
									.actionPerformed(null);

							// get current device
							AbstractDevice device = DeviceManager.getInstance()
									.getCurrentDevice();

							// if current device is null, exit
							if (device == null) {
								// The stream view is switched to only when a current device exists
								// after action 89 has run.
								return;
							}

							DeviceManager.getInstance().getMainWindow()
									.selectTab(2);

							// The service row is located by the stream's key and first PID.
							RowItem item = DeviceManager.getInstance()
									.getStreamingListView().findService(
											streamInfo.getStreamKey(),
											streamInfo.getFirstPid());

							DeviceManager.getInstance().getMainWindow().streamingPanel
									.setServices((BaseStream) item);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			/**
			 * on mouseclicked / popup trigger (right-mousebutton), call popup
			 * menu
			 */
			@Override
			public final void mouseClicked(MouseEvent e) {
				// Right-clicks are also handled here because isPopupTrigger is reported on press
				// on some platforms and on release on others.
				if (popupMenu.isEnabled() && e.getClickCount() == 1
						&& (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)) {
					showPopupMenu(e);
				}
			}
		});

		// create horizontal scroll pane
		scrollPane = new JScrollPane(tree);

		// ensure a basic border
		scrollPane.setBorder(BorderFactory.createLineBorder(Color.gray, 2));

		// allow to resize the panel
		constraints.weighty = 1;
		// weighty 1 gives the scroll pane all vertical space left over by the heading row, which
		// keeps weighty 0.
		constraints.insets = new Insets(0, 0, 0, 0);
		// add label for sub-panel
		layout.setConstraints(tree, constraints);
		add(scrollPane, constraints);

		// create new popup menu
		popupMenu = new JPopupMenu();
		// set font
		popupMenu.setFont(UiConstants.tahomaBoldFont);

		// add items to popup menu
		connectItem = new ActionMenuItem(ActionFactory
				.getAction(89));
		// The popup menu is created after the mouse listener is registered; the listener reads it
		// only when events arrive, after buildUi has returned.
		popupMenu.add(connectItem);
		disabledItem = new ActionMenuItem(ActionFactory
				.getAction(91));
		// The action 91 item starts disabled; onSelectionChanged enables it only while a target
		// device is set.
		disabledItem.setEnabled(false);
		popupMenu.add(disabledItem);

		popupMenu.addSeparator();

		detailsItem = new ActionMenuItem(ActionFactory
				.getAction(104));
		popupMenu.add(detailsItem);
		editItem = new ActionMenuItem(ActionFactory
				.getAction(98));
		popupMenu.add(editItem);
		blindScanItem = new ActionMenuItem(ActionFactory
				.getAction(102));
		popupMenu.add(blindScanItem);
		checkOnlineItem = new ActionMenuItem(ActionFactory
				.getAction(99));
		popupMenu.add(checkOnlineItem);

		popupMenu.addSeparator();

		deleteItem = new ActionMenuItem(ActionFactory
				.getAction(95));
		popupMenu.add(deleteItem);
	}

	/**
	 * Initializes list of allowed device types.
	 */
	private void initDeviceTypes() {
		// add all known device types
		deviceTypes.add(new Integer(-1));
		deviceTypes.add(new Integer(0));
		deviceTypes.add(new Integer(16));
		deviceTypes.add(new Integer(1));
		deviceTypes.add(new Integer(2));
		deviceTypes.add(new Integer(18));
		deviceTypes.add(new Integer(3));
		deviceTypes.add(new Integer(5));
		deviceTypes.add(new Integer(6));
		deviceTypes.add(new Integer(7));
		deviceTypes.add(new Integer(8));
		deviceTypes.add(new Integer(9));
		deviceTypes.add(new Integer(12));
		deviceTypes.add(new Integer(19));
		deviceTypes.add(new Integer(20));
		deviceTypes.add(new Integer(21));
		deviceTypes.add(new Integer(32));
		deviceTypes.add(new Integer(33));
		
		// load known devices
		DeviceManager.getInstance().loadDevices();
		// Devices load only after the type list is filled, because onDeviceConnected and
		// onDeviceStateChanged test it before adding a node. Default remote devices load after the
		// stored ones.
		DeviceManager.getInstance().loadDefaultRemoteDevices();
	}

	/**
	 * Receive DeviceNode at location.
	 * 
	 * @param x
	 *            x location
	 * @param y
	 *            y location
	 * @return
	 */
	private AbstractDevice findDeviceAt(int x, int y) {
		/**
		 * Find index of node.
		 */
		TreePath path = tree.getPathForLocation(x, y);
		// A click on empty space gives no path: the selection is left as is, null is returned and
		// no popup is shown.
		if (path != null) {
			// The node under the cursor becomes the selection, so the popup acts on the row that
			// was clicked, not the previously selected one.
			tree.setSelectionPath(path);

			// get last path component
			TreeNode lastNode = (TreeNode) path.getLastPathComponent();
			// Nodes whose user object is not a device, such as ports and programs, yield null.
			Object userObject = DeviceTreeModel.userObjectOf(lastNode);

			// test for correct instance
			if (userObject instanceof AbstractDevice) {
				// set as node also return
				return (AbstractDevice) userObject;
			}
		}
		return null;
	}

	/**
	 * Shows a popup menu with commands for the current selected device.
	 * 
	 * @param e
	 */
	private void showPopupMenu(MouseEvent e) {
		// get node index
		AbstractDevice device = findDeviceAt(e.getX(), e.getY());

		// node index gets valid
		if (device != null) {
			/**
			 * for these device types, hide blind-scan and check-online items
			 */
			boolean b = true;
			// Blind scan and check online are hidden for these types; details is hidden only for
			// 32 and 33. Visibility is set on every show, so settings from a previously shown
			// device never linger.
			if (device.getDeviceType() == 5
					|| device.getDeviceType() == 7
					|| device.getDeviceType() == 6
					|| device.getDeviceType() == 33
					|| device.getDeviceType() == 32
					|| device.getDeviceType() == 20
					|| device.getDeviceType() == 19
					|| device.getDeviceType() == 21) {
				b = false;
			}
			blindScanItem.setVisible(b);
			checkOnlineItem.setVisible(b);
			b = !(device.getDeviceType() == 33 || device
					.getDeviceType() == 32);
			detailsItem.setVisible(b);
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * Enables / disables the device-tree-popup menu
	 * 
	 * @param enabled
	 */
	public final void setPopupEnabled(boolean enabled) {
		// Disabling makes both mouse handlers skip the popup and also the double-click action on
		// device nodes; the menu items keep their own state.
		popupMenu.setEnabled(enabled);
	}

	/**
	 * Returns current selected object
	 * 
	 * @return
	 */
	public final Object getSelectedObject() {
		// Returns the user object of the selected node, or null when nothing is selected.
		Object object = null;

		// get selection path
		TreePath path = tree.getSelectionPath();

		// if path is not null
		if (path != null) {
			Object last = path.getLastPathComponent();

			object = DeviceTreeModel.userObjectOf((TreeNode) last);
		}
		return object;
	}

	@Override
	public final void update(Observable o, Object arg) {
		try {
			// NotificationEvents come from observed ports and services rather than
			// NotificationCenter, so they are routed before the cast to Notification.
			if (arg instanceof NotificationEvent) {
				onSubjectNotification(o, arg);
				return;
			}

			// Past this point arg must be a Notification, and each case casts o to the device or
			// cluster type its notification type implies; a mismatch throws ClassCastException,
			// which the catch below only prints.
			Notification notification = (Notification) arg;

			// Only the listed notification types touch the tree; every other type falls through to
			// default and is ignored.
			switch (notification.getType()) {
			case 1:
				onDeviceAdded((AbstractDevice) o);
				break;
			case 2:
				onDeviceRemoved((AbstractDevice) o);
				break;
			case 3:
				onDeviceChanged((AbstractDevice) o);
				break;
			case 4:
				onDeviceStateChanged((AbstractDevice) o);
				break;
			case 5:
				onDeviceUpdated((AbstractDevice) o);
				break;
			case 6:
				onDeviceFlagged((AbstractDevice) o);
				break;
			case 9:
				onDeviceTypeAlt((AbstractDevice) o);
				break;
			case 10:
				onDeviceEnabled((AbstractDevice) o);
				break;
			case 11:
				onDeviceDisabled((AbstractDevice) o);
				break;
			case 12:
				onDeviceLocked((AbstractDevice) o);
				break;
			case 16:
				onDeviceUnlocked((AbstractDevice) o);
				break;
			case 7:
				onChildAttached((AbstractDevice) o, (UserNotification) arg);
				break;
			case 8:
				onChildDetached((AbstractDevice) o, (ProfileNotification) arg);
				break;
			case 24:
				onDeviceConnected((RecordNotification) arg);
				break;
			case 25:
				onDeviceDeleted((PayloadNotification) arg);
				break;
			case 1793:
				onComposedDeviceChanged((AbstractCluster) o, (LevelNotification) arg);
				break;
			case 512:
				onDeviceListChanged((DvbsDevice) o);
				break;
			case 15:
				onDeviceStatus((AbstractDevice) o);
				break;
			case 768:
				onDeviceRefresh((AbstractDevice) o);
				break;
			case 769:
				onDeviceReset((AbstractDevice) o);
				break;
			case 23:
				onSelectionChanged((TargetNotification) arg);
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Called if a device was added to the device-list of DeviceManager
	 * 
	 * @param device
	 */
	private void onDeviceAdded(AbstractDevice device) {
		treeModel.deviceChanged(device);
	}

	/**
	 * Called if a device was removed from device-list of DeviceManager
	 * 
	 * @param device
	 */
	private void onDeviceRemoved(AbstractDevice device) {
		treeModel.updateDevice(device);
	}

	/**
	 * Called if a device changed
	 * 
	 * @param device
	 */
	private void onDeviceChanged(AbstractDevice device) {
		treeModel.deviceChanged(device);
	}

	/**
	 * Called if a devices state changed; adds the device if it is not yet in
	 * the tree
	 * 
	 * @param device
	 */
	private void onDeviceStateChanged(AbstractDevice device) {
		// A state change is also how a device not yet in the tree gets added, under the same type
		// and isSupported test as onDeviceConnected.
		if (treeModel.findDeviceNode(device) == null) {
			if (deviceTypes.contains(new Integer(device.getDeviceType()))
					&& device.isSupported()) {
				treeModel.addDevice(device);
			}
		} else {
			treeModel.deviceChanged(device);
		}
	}

	/**
	 * Called if device was updated
	 * 
	 * @param device
	 */
	private void onDeviceUpdated(AbstractDevice device) {
		treeModel.deviceChanged(device);
	}

	/**
	 * Called if device was flagged
	 * 
	 * @param device
	 */
	private void onDeviceFlagged(AbstractDevice device) {
		treeModel.deviceChanged(device);
	}

	/**
	 * Rebuild if TYPEID changed
	 * 
	 * @param device
	 */
	private void onDeviceTypeAlt(AbstractDevice device) {
		// Only type 32 refreshes the node; for other types this notification is ignored.
		if (device.getDeviceType() == 32) {
			treeModel.deviceChanged(device);
		}
	}

	/**
	 * Called if Devices status hsa been changed
	 * 
	 * @param device
	 */
	private void onDeviceStatus(AbstractDevice device) {
		treeModel.deviceChanged(device);
	}

	/**
	 * Called if devices have been added/removed or moves.
	 */
	private void onDeviceListChanged(DvbsDevice masterDevice) {
		treeModel.relocateDevice(masterDevice);
	}

	/**
	 * Called if the system has been refreshed.
	 * 
	 * @param masterDevice
	 */
	private void onDeviceRefresh(AbstractDevice masterDevice) {
		treeModel.deviceChanged(masterDevice);
	}

	/**
	 * Called if the system has been reset.
	 * 
	 * @param masterDevice
	 */
	private void onDeviceReset(AbstractDevice masterDevice) {
		treeModel.deviceChanged(masterDevice);
	}

	/**
	 * Called if a child has been attached to a device.
	 * 
	 * @param parent
	 * @param notification
	 */
	private void onChildAttached(AbstractDevice parent,
			UserNotification notification) {
		// The child is observed before its node is added, so its events are handled from the
		// start.
		StreamInfo child = notification.getService();

		// attach observer
		child.addObserver(this);

		treeModel.addPort(child, parent);
	}

	/**
	 * Called if a child has been removed from device.
	 * 
	 * @param device
	 * @param notification
	 */
	private void onChildDetached(AbstractDevice device,
			ProfileNotification notification) {
		StreamInfo child = notification.getService();

		// detach observer
		child.deleteObserver(this);

		treeModel.removePort(child, device);
	}

	/**
	 * Called if device was enabled.
	 * 
	 * @param device
	 */
	private void onDeviceEnabled(AbstractDevice device) {
		treeModel.deviceChanged(device);
	}

	/**
	 * Called if device was disabled.
	 * 
	 * @param device
	 */
	private void onDeviceDisabled(AbstractDevice device) {
		treeModel.deviceChanged(device);
	}

	/**
	 * Called if device was locked.
	 * 
	 * @param device
	 */
	private void onDeviceLocked(AbstractDevice device) {
		// update node
		treeModel.deviceChanged(device);
	}

	/**
	 * Called if device was unlocked.
	 * 
	 * @param device
	 */
	private void onDeviceUnlocked(AbstractDevice device) {
		// update node
		treeModel.deviceChanged(device);
	}

	/**
	 * Called if a device was connected.
	 * 
	 * @param notification
	 */
	private void onDeviceConnected(RecordNotification notification) {
		AbstractDevice device = notification.getDevice();

		// The device is observed even when the type filter rejects it, so a later state change can
		// still add it through onDeviceStateChanged.
		device.addObserver(this);

		// only add if accepted
		if (deviceTypes.contains(new Integer(device.getDeviceType()))
				&& device.isSupported()) {
			treeModel.addDevice(device);
		}
	}

	/**
	 * Called if a device was deleted.
	 * 
	 * @param notification
	 */
	private void onDeviceDeleted(PayloadNotification notification) {
		AbstractDevice device = notification.getDevice();

		treeModel.removeDevice(device);
	}

	/**
	 * Called if the currently selected device has changed.
	 * 
	 * @param notification
	 */
	private void onSelectionChanged(TargetNotification notification) {
		AbstractDevice device = notification.getTarget();
		// if disabled
		if (device == null) {
			// With no target only the action 91 item is disabled; the model is still told of the
			// change, with null.
			disabledItem.setEnabled(false);
		} else {
			/**
			 * Deactivate device details for these device types.
			 */
			if (device.getDeviceType() == 7
					|| device.getDeviceType() == 5
					|| device.getDeviceType() == 8
					|| device.getDeviceType() == 9
					|| device.getDeviceType() == 6
					|| device.getDeviceType() == 19
					|| device.getDeviceType() == 20
					|| device.getDeviceType() == 21
					|| device.getDeviceType() == 32
					|| device.getDeviceType() == 33) {
				// For these types the main window's views are disabled; the action 91 item is
				// enabled either way.
				DeviceManager.getInstance().getMainWindow().disableViews();
			}
			disabledItem.setEnabled(true);
		}
		// update node
		treeModel.deviceChanged(device);
	}

	/**
	 * Called if the composed device has changed.
	 * 
	 * @param subject
	 * @param notification
	 *            level 0: device added, level 1: device removed
	 */
	private void onComposedDeviceChanged(AbstractCluster subject,
			LevelNotification notification) {
		// Level 0 adds the cluster only if it passes the type filter and isSupported; level 1
		// removes it regardless of the filter. Other levels do nothing.
		if (notification.getLevel() == 0
				// device has been added
				&& deviceTypes.contains(new Integer(subject.getDeviceType()))
				&& subject.isSupported()) {
			treeModel.addDevice(subject);

		}

		else if (notification.getLevel() == 1) {
			// device has been removed
			treeModel.removeDevice(subject);

			// Removing the current device triggers a licence check.
			if (subject.equals(DeviceManager.getInstance().getCurrentDevice())) {
				LOGGER
						.debug("LSM -- ManagerPanel.handleNotification (ComposedDeviceListChangedNotification) -- REMOVE == "
								+ subject);
				MainFrame2.checkLicence();
			}

		}
	}

	/**
	 * Called on notifications from attached services / programs
	 * 
	 * @param o
	 * @param arg
	 */
	private void onSubjectNotification(Observable o, Object arg) {
		// Ports find their device by address and port, services by address and type id. For
		// services the port is then looked up on the device under the key host address, ':' and
		// port, e.g. port 5000 gives host:5000. Unlisted event types are ignored.
		NotificationEvent event = (NotificationEvent) arg;

		// subject is a port
		if (o instanceof StreamInfo) {
			StreamInfo port = (StreamInfo) o;

			switch (event.getType()) {
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35: {
				AbstractDevice device = DeviceManager.getInstance()
						.findDevice(port.getAddress(), port.getPort());
				treeModel.portChanged(port, device);
			}
				break;
			case 36:{
				AbstractDevice device = DeviceManager.getInstance().findDevice(port.getAddress(), port.getPort());
				treeModel.refreshPort(port, device);
			} break;
			case 40: {
				// get service instance
				StreamInfo2 service = (StreamInfo2) event.getValue();

				// attach any other
				service.addObserver(this);

				// get parent and root-node
				AbstractDevice device = DeviceManager.getInstance()
						.findDevice(port.getAddress(), port.getPort());

				// The new program's service is observed before it is inserted, so its own events
				// reach the service branch below.
				treeModel.addProgram(service, port, device);
			}
				break;
			}
		}

		// subject is a service
		else if (o instanceof StreamInfo2) {
			StreamInfo2 service = (StreamInfo2) o;

			switch (event.getType()) {
			case 41:
			case 42: {
				AbstractDevice device = DeviceManager.getInstance()
						.findDevice(service.getAddress(), service.getTypeId());
				StreamInfo port = device.getService(service.getHostAddress()
						+ ":" + Integer.toString(service.getPort()));

				treeModel.programChanged(service, port, device);
			}
				break;
			case 43: {
				AbstractDevice device = DeviceManager.getInstance()
						.findDevice(service.getAddress(), service.getTypeId());
				StreamInfo port = device.getService(service.getHostAddress()
						+ ":" + Integer.toString(service.getPort()));
				treeModel.refreshProgram(service, port, device);
			}
				break;
			}
		}
	}

	/**
	 * Adds a new device type to this view.
	 * 
	 * @param deviceTypeID
	 */
	public final void addDeviceType(int deviceTypeID) {
		// if not already added
		if (!deviceTypes.contains(new Integer(deviceTypeID))) {
			// Duplicates are never stored, and the tree is rebuilt only when the list actually
			// changes.
			this.deviceTypes.add(new Integer(deviceTypeID));
			rebuildTree();
		}
	}

	/**
	 * Removes an existing device type from this view.
	 * 
	 * @param deviceTypeID
	 */
	public final void removeDeviceType(int deviceTypeID) {
		// if already added
		if (deviceTypes.contains(new Integer(deviceTypeID))) {
			// Passing an Integer selects remove(Object), which removes by equals; an int would
			// select remove(int) and remove by index.
			deviceTypes.remove(new Integer(deviceTypeID));
			rebuildTree();
		}
	}

	/** The device tree of the main window (the last one built), for DeviceManager.refreshDevices. */
	private static DeviceTreePanel current;

	/**
	 * Rebuilds the tree from the device list. The main window keeps its device tree private, so
	 * DeviceManager reaches it through refreshCurrent.
	 */
	public final void refresh() {
		if (SwingUtilities.isEventDispatchThread()) {
			rebuildTree();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					rebuildTree();
				}
			});
		}
	}

	/** Refreshes the main window's device tree, if one was built. */
	public static void refreshCurrent() {
		DeviceTreePanel panel = current;
		if (panel != null) {
			panel.refresh();
		}
	}

	/**
	 * Completely rebuilds tree, based on device-types and device-children
	 */
	private void rebuildTree() {
		// Ports and programs are added for every device whose type is allowed, even when its
		// device node is skipped by isSupported. An exception stops the rebuild part way, leaving
		// the devices added so far.
		try {
			// clear tree model
			treeModel.clear();

			/*
			 * Get all devices from device manager and check, if they are in
			 * allowed devices list. If so, add the device and all associated
			 * childs to tree model
			 */
			for (AbstractDevice device : DeviceManager.getInstance()
					.getDevices()) {
				// if current device is allowed
				if (deviceTypes.contains(new Integer(device.getDeviceType()))) {
					// add devcie to tree model
					if (device.isSupported()) {
						treeModel.addDevice(device);
					}

					for (StreamInfo child : (Vector<StreamInfo>) device
							.getServices()) {
						// add port
						treeModel.addPort(child, device);

						// add any
						if (child instanceof UserStream) {
							UserStream userPort = (UserStream) child;
							// Only UserStream ports carry programs.
							for (StreamInfo2 service : (Vector<StreamInfo2>) userPort
									.getComponents())
								treeModel.addProgram(service, child, device);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

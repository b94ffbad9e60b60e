/*
 * Builds and runs the application's main window: a split pane with a tabbed pane on one side and
 * an event log panel on the other, plus menu bar, toolbar and status bar. The frame observes the
 * device manager and individual devices, and update() sends each notification type to a handler
 * that rebuilds the tabs and refreshes the title and status for the connected device. Tabs are
 * addressed by codes 0 to 3, which findTabIndex and getSelectedView map to panel instances;
 * currentView decides whether the first tab holds the device tree or the service table. The static
 * mode setters act on the current device through the shared DeviceManager, asking for confirmation
 * first. openConnection closes the previous connection before opening a new one.
 */
package com.cytaria.polarplusmanager.userinterface;

import zenraro.RegexMap;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.DeviceTreePanel;
import zenraro.application.user.EventLogPanel;
import zenraro.application.user.EventsLogPanel;
import zenraro.application.user.MainMenuBar;
import zenraro.application.user.MainSplitPanel;
import zenraro.application.user.MessagePanel;
import zenraro.application.user.NoPermissionException;
import zenraro.application.user.PollingPanel;
import zenraro.application.user.ServiceBrowserPanel;
import zenraro.application.user.StreamInfo;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.BridgeDevice;
import com.cytaria.polarplusmanager.dao.BridgeInDevice;
import com.cytaria.polarplusmanager.dao.DvbaDevice;
import com.cytaria.polarplusmanager.dao.IpstbDevice;
import com.cytaria.polarplusmanager.dao.OrionReceiver;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.notification.Notification;
import com.cytaria.polarplusmanager.notification.RecordNotification;
import com.cytaria.polarplusmanager.notification.TargetNotification;
import com.cytaria.polarplusmanager.userinterface.clusters.ClusterTreePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * UesrApp main frame.
 */
public class MainFrame2 extends MainWindow implements Observer, TraceLog {
	
	// menuBar, toolBar, contentPanel, statusBar, streamingPanel, servicesPanel and haPanel are
	// declared in MainWindow.
	private PaintedSplitPane 		splitPane = new PaintedSplitPane();
	/**
	 * Holds the first tab (device or service manager) and the optional high-availability tab. When
	 * a device is connected, the services and streaming panels are inserted at positions 1 and 2.
	 */
	private ColoredTabbedPane		tabbedPane = new ColoredTabbedPane();
	
	/**
	 * setView swaps deviceManagerPanel and serviceManagerPanel in the first tab, so both count as
	 * tab code 0 in findTabIndex and getSelectedView.
	 */
	private DeviceTreePanel			deviceManagerPanel;
	private ServiceTablePanel		serviceManagerPanel;
	
	// 200: device manager view, 300: service manager view
	private int						currentView = 200;


	/**
	 * UesrApp main frame constructor.
	 */
	public MainFrame2() {
		// The frame registers itself as main window and as an observer before its components
		// exist. An exception from setup is only logged and not rethrown, so the caller still gets
		// the frame even if initComponents stopped part way.
		try {
			DeviceManager.getInstance().setMainWindow(this);
			com.cytaria.polarplusmanager.DeviceManager.getInstance().addObserver(this);
			initComponents();
		} catch (Exception e) {
			AppLogger.debug("UesrApp jbInit() ERROR: " + e.toString(), e);
		}
	}


	/**
	 * Initializes the application's GUI.
	 */
	private void initComponents() throws Exception {
		// The same title string is rebuilt in handleConnectionChange and onDeviceConnected, so any
		// change here must be made there too.
		this.setTitle(ThemeManager.appName + " " + "8.4.1");
		this.setIconImage(ThemeManager.appIcon.getImage());
		
		// Closing is left to the windowClosing handler below, so the window stays open unless the
		// exit dialog is confirmed.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.addWindowStateListener(new WindowStateListener() {
			public final void windowStateChanged(WindowEvent e) {
				// Entering and leaving the maximized state both reset the divider-positioned flag
				// on the two split panels.
				if (e.getNewState() == Frame.MAXIMIZED_BOTH) {
					suspendPanels();
				}
				if (e.getOldState() == Frame.MAXIMIZED_BOTH) {
					suspendPanels();
				}
			}
		});
		
		addWindowListener(new WindowAdapter() {
			@Override
			public final void windowActivated(WindowEvent e) {
				repaint();
			}
			
			@Override
			public final void windowClosing(WindowEvent e) {
				// showOptionDialog returns the index of the chosen button, and YES_OPTION is 0.
				// Only the first entry of yesNoOptions exits. Closing the dialog returns
				// CLOSED_OPTION (-1) and keeps the application running.
				int ret = JOptionPane.showOptionDialog(
							DeviceManager.getInstance().getMainWindow(),
							"Do you really want to exit?",
							"Exit",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							UiConstants.yesNoOptions,
							UiConstants.yesNoOptions[0]);

				if (ret == JOptionPane.YES_OPTION) {
					PolarPlusManagerApplication.getInstance().exit();
				}
			}
		});
		
		// Theme mode 1 stacks the two halves vertically with an EventLogPanel. Any other mode
		// places them side by side with an EventsLogPanel. contentPanel must exist before it is
		// set into the split pane.
		switch (ThemeManager.getInstance().getMode()) {
			case 1:
				splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
				contentPanel = new EventLogPanel();
				break;
			default:
				splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
				contentPanel = new EventsLogPanel();
				break;
		}
		// The panels inherited from MainWindow are assigned here. This must happen before the
		// tabs, the layout and the licence checks below use them.
		statusBar = new MessagePanel();
		menuBar = new MainMenuBar();
		toolBar = new ActionToolBar();
		servicesPanel = new MainSplitPanel();
		streamingPanel = new ServiceBrowserPanel();
		serviceManagerPanel = new ServiceTablePanel();
		deviceManagerPanel = new DeviceTreePanel();
		haPanel = new ClusterTreePanel();
		
		Dimension screenDimensions = Toolkit.getDefaultToolkit().getScreenSize();
		// Integer arithmetic multiplies first and then divides. For example, a 1920x1080 screen
		// gives a preferred size of 1440x720.
		tabbedPane.setPreferredSize(new Dimension(screenDimensions.width * 3/4, screenDimensions.height * 2/3));
		// Every selection change pushes the current tab code (or -1 when nothing is selected) to
		// the menu bar and toolbar.
		tabbedPane.addChangeListener(new ChangeListener() {
			public final void stateChanged(ChangeEvent event) {
				onTabChanged();
			}
		});
		
		// The tabs take the left (or top) side and the log panel takes the right (or bottom).
		splitPane.setRightComponent(contentPanel);
		splitPane.setLeftComponent(tabbedPane);
		splitPane.setOneTouchExpandable(true);
		splitPane.setPreferredSize(new Dimension(screenDimensions.width * 3/4, screenDimensions.height * 2/3));

		tabbedPane.addTab("Device Manager", deviceManagerPanel);
		// The high-availability tab is added only when a licence is available and its flag is
		// enabled. Without it, findTabIndex(3) returns -1.
		if (LicenceManager.getInstance().isAvailable()) {
			if (LicenceManager.getInstance().isFlagEnabled()) {
				tabbedPane.addTab("High Availability", haPanel);
			}
		}
		// Tab code 0 is the first tab, added just above.
		selectTab(0);
		
		this.setJMenuBar(menuBar);
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(toolBar, BorderLayout.PAGE_START);
		this.getContentPane().add(splitPane, BorderLayout.CENTER);
		this.getContentPane().add(statusBar, BorderLayout.SOUTH);
		// The location centres the frame horizontally and places a third of the spare height above
		// it. With 1080 height and a 720-high frame, that is (1080-720)/3 = 120 pixels. pack()
		// below may then change the size from the preferred sizes.
		this.setSize(screenDimensions.width * 3/4, screenDimensions.height * 2/3);
		this.setLocation((screenDimensions.width - this.getSize().width) / 2,
						 (screenDimensions.height - this.getSize().height) / 3);
		
		this.pack();
		
		// The divider is set after pack() so the split pane has a real size. A location of 1.0
		// gives all space to the tabbed pane and collapses the log panel. A resize weight of 1
		// sends any extra space to that same side.
		splitPane.setDividerLocation(1.0);
		splitPane.setResizeWeight(1);

		// security control
		boolean isLicenced = LicenceManager.getInstance().isAvailable();
		// The single licence check both decides whether disableViews is called and enables or
		// disables the menus, toolbar, tree popups and split pane.
		if (isLicenced) {
			disableViews();
		}
		menuBar.setMenusEnabled(isLicenced);
		toolBar.setAllEnabled(isLicenced);
		deviceManagerPanel.setPopupEnabled(isLicenced);
		haPanel.setPopupEnabled(isLicenced);
		splitPane.setEnabled(isLicenced);
		
	}
	
	
	/**
	 * Clears the divider-positioned flag on servicesPanel and streamingPanel.
	 */
	private void suspendPanels() {
		servicesPanel.setDividerPositioned(false);
		streamingPanel.setDividerPositioned(false);
	}
	
	
	/**
	 * Keeps the menu bar and toolbar in step with the selected tab code.
	 */
	private void onTabChanged() {
		int viewMode = getSelectedView();
		menuBar.showMenuForMode(viewMode);
		toolBar.setMode(viewMode);
	}

	
	/**
	 * Compares every tab's component by identity and returns the index of the last match, or -1
	 * when absent or when the code is not 0 to 3. Example: a start of [Device Manager, High
	 * Availability] becomes [Device Manager, Database, Streaming Services, High Availability]
	 * after the default updateTabs case, and code 3 then returns 3.
	 */
	private int findTabIndex(int tab) {
		Component c;
		int idx = -1;
		
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			c = tabbedPane.getComponentAt(i);
			switch (tab) {
				case 0: if ((c == deviceManagerPanel) || (c == serviceManagerPanel)) {
							idx = i;
						}
						break;
				case 1: if (c == servicesPanel) {
							idx = i;
						}
						break;
				case 2: if (c == streamingPanel) {
							idx = i;
						}
						break;
				case 3: if (c == haPanel) {
							idx = i;
						}
						break;
			}
		}
		
		return idx;
	}
	
	
	/**
	 * JTabbedPane.add(component, index) first removes a component that is already present, so
	 * calling this again moves tabs instead of duplicating them. The title defaults to the
	 * component's name, hence each setTitleAt. A null device means no connection: tab 0 is
	 * selected before the services and streaming tabs are removed.
	 */
	private void updateTabs(AbstractDevice device) {
		int dbTab, streamTab;
		
		if (device == null) {
			selectTab(0);
			if ((dbTab = findTabIndex(1)) != -1) {
				tabbedPane.remove(dbTab);
			}
			if ((streamTab = findTabIndex(2)) != -1) {
				tabbedPane.remove(streamTab);
			}
		} else {
			switch (device.getDeviceType()) {
				case 2:
				case 18:
					DvbaDevice dvba = (DvbaDevice)device;
					int pos = 1;
					
					// For types 2 and 18, state 0 gives [.., Database, Streaming Services] at
					// positions 1 and 2. Any other state removes the services tab and puts
					// streaming at position 1.
					if (dvba.getState() == 0) {
						int dbIdx = 1;
						tabbedPane.add(servicesPanel, dbIdx);
						tabbedPane.setTitleAt(dbIdx, "Database");
						pos = dbIdx + 1;
					} else {
						if ((dbTab = findTabIndex(1)) != -1) {
							tabbedPane.remove(dbTab);
						}
					}
					
					tabbedPane.add(streamingPanel, pos);
					tabbedPane.setTitleAt(pos, "Streaming Services");
					break;
					
				case 6:
				case 21:
					BridgeDevice bridge = (BridgeDevice)device;
					
					tabbedPane.add(servicesPanel, 1);
					tabbedPane.setTitleAt(1, "Available Services");
					tabbedPane.add(streamingPanel, 2);
					// The bridge configuration's mode 2 titles the streaming tab "Output"; any
					// other mode uses "Multiplexed Services".
					if (bridge.getBridgeConfig().getMode() == 2) {
						tabbedPane.setTitleAt(2, "Output");
					} else {
						tabbedPane.setTitleAt(2, "Multiplexed Services");
					}
					break;
					
				case 7:
					// Types 7, 5 and 33 without a setup get the same tab layout as no connection.
					// With a setup, they differ only in the second tab title.
					if (device.getSetup() == null) {
						selectTab(0);
						if ((dbTab = findTabIndex(1)) != -1) {
							tabbedPane.remove(dbTab);
						}
						if ((streamTab = findTabIndex(2)) != -1) {
							tabbedPane.remove(streamTab);
						}
					} else {
						tabbedPane.add(servicesPanel, 1);
						tabbedPane.setTitleAt(1, "Available Services");
						tabbedPane.add(streamingPanel, 2);
						tabbedPane.setTitleAt(2, "Multiplexed Services");
					}
					break;
					
				case 5:
					if (device.getSetup() == null) {
						selectTab(0);
						if ((dbTab = findTabIndex(1)) != -1) {
							tabbedPane.remove(dbTab);
						}
						if ((streamTab = findTabIndex(2)) != -1) {
							tabbedPane.remove(streamTab);
						}
					} else {
						tabbedPane.add(servicesPanel, 1);
						tabbedPane.setTitleAt(1, "Available Services");
						tabbedPane.add(streamingPanel, 2);
						tabbedPane.setTitleAt(2, "Transcoded Services");
					}
					break;

				case 33:
					if (device.getSetup() == null) {
						selectTab(0);
						if ((dbTab = findTabIndex(1)) != -1) {
							tabbedPane.remove(dbTab);
						}
						if ((streamTab = findTabIndex(2)) != -1) {
							tabbedPane.remove(streamTab);
						}
					} else {
						tabbedPane.add(servicesPanel, 1);
						tabbedPane.setTitleAt(1, "Available Services");
						tabbedPane.add(streamingPanel, 2);
						tabbedPane.setTitleAt(2, "Output");
					}
					break;
					
				case 12:
					IpstbDevice ipstb = (IpstbDevice)device;
					// Type 12 follows the same state-dependent layout as types 2 and 18.
					pos = 1;
					
					if (ipstb.getState() == 0) {
						dbTab = 1;
						tabbedPane.add(servicesPanel, dbTab);
						tabbedPane.setTitleAt(dbTab, "Database");
						pos = dbTab + 1;
					} else {
						if ((dbTab = findTabIndex(1)) != -1) {
							tabbedPane.remove(dbTab);
						}
					}
					
					tabbedPane.add(streamingPanel, pos);
					tabbedPane.setTitleAt(pos, "Streaming Services");
					break;
					
				// Types 8 and 9 insert only the streaming panel, at position 1. The services panel
				// is not added or removed here.
				case 8:
				case 9:
					tabbedPane.add(streamingPanel, 1);
					tabbedPane.setTitleAt(1, "Excluded PIDs");
					break;
					
				case 19:
				case 20:
					tabbedPane.add(servicesPanel, 1);
					tabbedPane.setTitleAt(1, "Available Services");
					tabbedPane.add(streamingPanel, 2);
					tabbedPane.setTitleAt(2, "Multiplexed Services");
					break;
					
				case 32:
					tabbedPane.add(servicesPanel, 1);
					tabbedPane.setTitleAt(1, "Database");
					tabbedPane.add(streamingPanel, 2);
					tabbedPane.setTitleAt(2, "Orion Services");
					break;
					
				// Device types not listed above get a Database tab and a Streaming Services tab.
				default:
					tabbedPane.add(servicesPanel, 1);
					tabbedPane.setTitleAt(1, "Database");
					tabbedPane.add(streamingPanel, 2);
					tabbedPane.setTitleAt(2, "Streaming Services");
					break;
			}
		}
	}

	
	/**
	 * Handles a type 23 notification whose target is the new current device, or null after a
	 * disconnect. Tabs are rebuilt first, then the title, status and import menu item follow.
	 * Types 2, 18 and 12 are also observed, so their later notifications reach update(). Types 5,
	 * 33 and 7 without a setup disable the import item again.
	 */
	private void handleConnectionChange(TargetNotification notif) {
		AbstractDevice device = notif.getTarget();
		
		updateTabs(device);
		if (device == null) {
			setTitle(ThemeManager.appName + " " + "8.4.1");
			// getOwnedWindows returns every window owned by this frame, so any open dialogs are
			// disposed. A failure here is only logged and does not stop the disconnect handling.
			showStatus(" ");
			
			menuBar.getImportDatabaseMenuItem().setEnabled(false);
			try {
				Window[] winArray = this.getOwnedWindows();
				for (int w = 0; w < winArray.length; w++) {
					winArray[w].dispose();
				}
			} catch (Exception e) {
				AppLogger.debug("ERROR destroying the showing dialogs: " + e.toString());
			}
		} else {
			setTitle(ThemeManager.appName + " " + "8.4.1" + ": "
									      + device.getDisplayName());
			showStatus(device.getDisplayName() + " connected.");
			
			menuBar.getImportDatabaseMenuItem().setEnabled(true);
			switch(device.getDeviceType()) {
				case 2:
					DvbaDevice dvba = (DvbaDevice)device;
					dvba.addObserver(this);
					break;
					
				case 5:
					if (device.getSetup() == null) {
						menuBar.getImportDatabaseMenuItem().setEnabled(false);
					}
					break;
										
				case 18:
					BridgeInDevice streamer = (BridgeInDevice)device;
					streamer.addObserver(this);
					break;
 					
				case 33:
					if (device.getSetup() == null) {
						menuBar.getImportDatabaseMenuItem().setEnabled(false);
					}
					break;
					
				case 7:
					if (device.getSetup() == null) {
						menuBar.getImportDatabaseMenuItem().setEnabled(false);
					}
					break;
					
				case 12:
					IpstbDevice ipstb = (IpstbDevice)device;
					ipstb.addObserver(this);					
					break;
					
				default:
					break;
			}
		}
	}
	
	
	/**
	 * Runs for a type 9 notification, but only for the current device and the three listed
	 * classes. The selected tab code is saved before the tabs are rebuilt and reselected
	 * afterwards. If that tab no longer exists, selectTab passes -1 and the pane is left with no
	 * selection.
	 */
	private void onDeviceUpdated(AbstractDevice source) {
		if (source.equals(DeviceManager.getCurrentDevice())) {
			if ((source instanceof DvbaDevice)
	  		 || (source instanceof IpstbDevice)
	  		 || (source instanceof BridgeDevice)) {
				int viewMode = getSelectedView();
				updateTabs(source);
				selectTab(viewMode);
			}
		}
	}
	
	
	/**
	 * A type 24 notification carries a RecordNotification. The frame starts observing its device,
	 * so that device's later notifications come to update().
	 */
	private void observeDevice(RecordNotification notif) {
		AbstractDevice device = notif.getDevice();
		device.addObserver(this);
	}
	
	
	/**
	 * Notifications from devices other than the current one are ignored.
	 */
	private void onDeviceConnected(AbstractDevice source) {
		if (source.equals(DeviceManager.getCurrentDevice())) {
			setTitle(ThemeManager.appName + " " + "8.4.1" + ": "
									  	  + source.getDisplayName());
			showStatus(source.getDisplayName() + " connected.");
		}
	}
	
	
	/**
	 * Shows the given status <b>String</b> in the status bar.
	 * 
	 * @param status the status <b>String</b> to be shown.
	 */
	public final void showStatus(String status) {
		statusBar.setMessage(status);
	}
	
	
	/**
	 * Sets the view mode to the given mode <b>int</b>.
	 * 
	 * @param view a <b>int</b> identifying the view mode to be set.
	 */
	public final void setView(int view) {
		// currentView is stored even for values other than 200 and 300. For those, the first tab
		// is left unchanged, but getSelectedDevice and getSelectedItem then treat the frame as
		// being in service view.
		currentView = view;
		int idx = findTabIndex(0);
		
		switch (view) {
			case 200:
				tabbedPane.setComponentAt(idx, deviceManagerPanel);
				tabbedPane.setTitleAt(idx, "Device Manager");
				break;
			case 300:
				tabbedPane.setComponentAt(idx, serviceManagerPanel);
				tabbedPane.setTitleAt(idx, "Service Manager");
				break;
		}
	}
	
	
	/**
	 * Makes the tables visible and places both dividers at 65% of the split pane. The menu bar
	 * switches to normal view and the toolbar enables only cancel.
	 */
	public final void enableViews() {
		servicesPanel.setTableVisible(true);
		servicesPanel.getSplitPane().setDividerLocation(0.65);
		streamingPanel.setTableVisible(true);
		streamingPanel.getSplitPane().setDividerLocation(0.65);

		menuBar.selectNormalView();
		toolBar.enableCancelOnly();
		
		servicesPanel.repaint();
		streamingPanel.repaint();
	}
	
	
	/**
	 * Hides the tables, switches the menu bar to advanced view and enables only apply on the
	 * toolbar.
	 */
	public final void disableViews() {
		servicesPanel.setTableVisible(false);
		streamingPanel.setTableVisible(false);
		
		menuBar.selectAdvancedView();
		toolBar.enableApplyOnly();

		servicesPanel.repaint();
		streamingPanel.repaint();
	}

	
	/**
	 * Only Notification arguments are handled. Types 1 and 9 cast the Observable to
	 * AbstractDevice, so they must come from a device. Types 24 and 23 cast the argument to their
	 * notification class. All other types are ignored.
	 */
	public void update(Observable o, Object arg) {
		if (arg instanceof Notification) {
			Notification noti = (Notification)arg;
			
			switch (noti.getType()) {
				case 1:
					onDeviceConnected((AbstractDevice)o);
					break;
					
				case 9:
					onDeviceUpdated((AbstractDevice)o);
					break;
					
				case 24:
					observeDevice((RecordNotification)arg);
					break;
					
				case 23:
					handleConnectionChange((TargetNotification)arg);
					break;
					
				default:
					break;
			
			}
		}
	}
	
	
	/**
	 * Uses the same tab codes as findTabIndex. A code with no tab resolves to -1, which clears the
	 * selection.
	 */
	public final void selectTab(int tab) {
		int idx = findTabIndex(tab);
		tabbedPane.setSelectedIndex(idx);
	}
	
	
	/**
	 * Maps the selected component back to its tab code, the inverse of findTabIndex. Returns -1
	 * when nothing is selected or the component is unknown.
	 */
	public final int getSelectedView() {
		Component comp;
		int view = -1;
		
		if ((comp = tabbedPane.getSelectedComponent()) != null) {
			if ((comp == deviceManagerPanel) || (comp == serviceManagerPanel)) {
				view = 0;
			} else if (comp == servicesPanel) {
				view = 1;
			} else if (comp == streamingPanel) {
				view = 2;
			} else if (comp == haPanel) {
				view = 3;
			}
		}
		
		return view;
	}

	
	/**
	 * In device view the tree selection must be a device; in service view the selected StreamInfo
	 * is resolved to the device of its address and device type. Returns null for any other
	 * selection.
	 */
	public final AbstractDevice getSelectedDevice() {
		Object o;
		AbstractDevice device = null;
		
		// Any currentView other than 200 takes the service-view branch.
		if (currentView == 200) {
			if ((o = deviceManagerPanel.getSelectedObject()) instanceof AbstractDevice) {
				device = (AbstractDevice)o;
			}
		} else {
			if ((o = serviceManagerPanel.getSelectedItem()) instanceof StreamInfo) {
				StreamInfo info = (StreamInfo)o;
				device = DeviceManager.findDevice(info.getAddress(), info.getDeviceType());
			}
		}
		
		return device;
	}
	
	
	/**
	 * Reads the same panel as getSelectedDevice for the current view. In device view the tree
	 * selection may itself be a StreamInfo.
	 */
	public final StreamInfo getSelectedItem() {
		Object o;
		StreamInfo info = null;
		
		if (currentView == 200) {
			if ((o = deviceManagerPanel.getSelectedObject()) instanceof StreamInfo) {
				info = (StreamInfo)o;
			}
		} else {
			if ((o = serviceManagerPanel.getSelectedItem()) instanceof StreamInfo) {
				info = (StreamInfo)o;
			}
		}
		
		return info;
	}
	
	
	/**
	 * The same type index is applied to both panels, so the tree and the service table stay
	 * filtered alike.
	 */
	public final void setDeviceIndex(int index) {
		deviceManagerPanel.addDeviceType(index);
		serviceManagerPanel.addVisibleType(index);
	}
	
	
	/**
	 * The counterpart of setDeviceIndex; it removes the type from both panels.
	 */
	public final void clearDeviceIndex(int index) {
		deviceManagerPanel.removeDeviceType(index);
		serviceManagerPanel.removeVisibleType(index);
	}
	
	
	/**
	 * Casts the current device to OrionReceiver, so it must be one. Nothing happens if it is
	 * already in the requested mode. The mode setters share one order of steps: refuse if the
	 * device's routing entry belongs to an active cluster, ask for confirmation when streams are
	 * configured, then apply the change and show any exception message.
	 */
	public static void setOrionReceiverMode(int orionMode) {
		int option2;
		
		OrionReceiver orion = (OrionReceiver)DeviceManager.getInstance().getCurrentDevice();
		
		if (orion.getMode() == orionMode) {
			return;
		}
		
		if (orion.getNetworkSettings() != null) {
			RoutingTable info = DeviceManager.getInstance().findServiceByKey(orion.getNetworkSettings());
			if (DeviceManager.getInstance().isServiceInCluster(info)) {
				JOptionPane.showOptionDialog(
						DeviceManager.getInstance().getMainWindow(),
						"This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.",
						"Set Orion Receiver Mode",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE,
						null,
						UiConstants.okOptions,
						UiConstants.okOptions[0]);
				return;
			}
		}

		int ret = DeviceManager.getInstance().getStreamingListView().getStreamCount();
		if (ret > 0) {
			option2 = JOptionPane.showOptionDialog(
							DeviceManager.getInstance().getMainWindow(),
							"The streaming services configured in the device, will be deleted. Do you want to continue?",
							"Setting Orion Receiver Mode",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.WARNING_MESSAGE,
							null,
							UiConstants.yesNoOptions,
							UiConstants.yesNoOptions[0]);
			// Only the first button (Yes) continues. No, or closing the dialog (-1), leaves the
			// mode unchanged.
			if (option2 != 0) {
				return;
			}
		}
		try {
			DeviceManager.getInstance().setModeValue(orionMode);
		} catch (Exception e) {
			JOptionPane.showOptionDialog(
					DeviceManager.getInstance().getMainWindow(),
					e.getMessage(),
					"Setting Orion Receiver Mode",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE,
					null,
					UiConstants.okOptions,
					UiConstants.okOptions[0]);
			return;
		}
	}
	
	
	/**
	 * Follows the same order as setOrionReceiverMode, without the same-mode check. Only a
	 * LicenceException from setMuxMode is caught.
	 */
	public static void setMultiplexingMode() {
		int option2;
		
		AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
		
		if (device.getNetworkSettings() != null) {
			RoutingTable info = DeviceManager.getInstance().findServiceByKey(device.getNetworkSettings());
			if (DeviceManager.getInstance().isServiceInCluster(info)) {
				JOptionPane.showOptionDialog(
						DeviceManager.getInstance().getMainWindow(),
						"This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.",
						"Set Multiplexing Mode",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE,
						null,
						UiConstants.okOptions,
						UiConstants.okOptions[0]);
				return;
			}
		}
		
		int ret = DeviceManager.getInstance().getStreamingListView().getStreamCount();
		if (ret > 0) {
			option2 = JOptionPane.showOptionDialog(
							DeviceManager.getInstance().getMainWindow(),
							"The streaming services configured in the device, will be deleted. Do you want to continue?",
							"Setting Multiplexing Mode",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.WARNING_MESSAGE,
							null,
							UiConstants.yesNoOptions,
							UiConstants.yesNoOptions[0]);
			if (option2 != 0) {
				return;
			}
		}
		
		try {
			DeviceManager.getInstance().setMuxMode();
		} catch (LicenceException licenceEx) {
			JOptionPane.showOptionDialog
				(DeviceManager.getInstance().getMainWindow(),
				 licenceEx.getMessage(), "Setting Multiplexing Mode",
				JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
				UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
	}


	/**
	 * Follows the same order of steps, applying bridge mode. Only a LicenceException is caught.
	 */
	public static void setBridgeMode() {
		int option2;
		
		AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
		
		if (device.getNetworkSettings() != null) {
			RoutingTable info = DeviceManager.getInstance().findServiceByKey(device.getNetworkSettings());
			if (DeviceManager.getInstance().isServiceInCluster(info)) {
				JOptionPane.showOptionDialog(
						DeviceManager.getInstance().getMainWindow(),
						"This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.",
						"Set BRIDGE Mode",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE,
						null,
						UiConstants.okOptions,
						UiConstants.okOptions[0]);
				return;
			}
		}
		
		int ret = DeviceManager.getInstance().getStreamingListView().getStreamCount();
		if (ret > 0) {
			option2 = JOptionPane.showOptionDialog(
							DeviceManager.getInstance().getMainWindow(),
							"The streaming services configured in the device, will be deleted. Do you want to continue?",
							"Setting Bridge Mode",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.WARNING_MESSAGE,
							null,
							UiConstants.yesNoOptions,
							UiConstants.yesNoOptions[0]);
			if (option2 != 0) {
				return;
			}
		}
		
		try {
			DeviceManager.getInstance().setBridgeMode();
		} catch (LicenceException licenceEx) {
			JOptionPane.showOptionDialog(
					DeviceManager.getInstance().getMainWindow(),
					licenceEx.getMessage(),
					"Setting Bridge Mode",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE,
					null,
					UiConstants.okOptions,
					UiConstants.okOptions[0]);
			return;
		}
	}


	/**
	 * Three-way choice: Cancel or closing the dialog aborts, Yes saves the streaming configuration
	 * before switching, and No switches without saving. After disableMode, the view menu items are
	 * refreshed for the selected tab code. The -1 option type equals JOptionPane.DEFAULT_OPTION.
	 */
	public static void setSptsMode() {
		int option2;
		
		AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
		
		if (device.getNetworkSettings() != null) {
			RoutingTable info = DeviceManager.getInstance().findServiceByKey(device.getNetworkSettings());
			if (DeviceManager.getInstance().isServiceInCluster(info)) {
				JOptionPane.showOptionDialog(
						DeviceManager.getInstance().getMainWindow(),
						"This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.",
						"Set SPTS Mode",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE,
						null,
						UiConstants.okOptions,
						UiConstants.okOptions[0]);
				return;
			}
		}
		
		int ret = DeviceManager.getInstance().getStreamingListView().getStreamCount();
		if (ret > 0) {
			option2 = JOptionPane.showOptionDialog(
							DeviceManager.getInstance().getMainWindow(),
							"The streaming services configured in the device, will be deleted. Do you want to save streaming configuration?",
							"Setting SPTS Mode",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.WARNING_MESSAGE,
							null,
							UiConstants.yesNoCancelOptions,
							UiConstants.yesNoCancelOptions[0]);

			// CANCEL_OPTION is 2, so the third button of yesNoCancelOptions cancels.
			if ((option2 == JOptionPane.CANCEL_OPTION) || (option2 == JOptionPane.CLOSED_OPTION)) {
				return;
			} else if (option2 == JOptionPane.YES_OPTION) {
				ServiceBrowserPanel.saveStreamingConfig();
			}
		}
		
		try {
			DeviceManager.getInstance().disableMode();
			
			int viewMode = DeviceManager.getInstance().getMainWindow().getSelectedView();
			DeviceManager.getInstance().getMainWindow().menuBar.updateViewItemsState(viewMode);
		} catch (LicenceException licenceEx) {
			JOptionPane.showOptionDialog(
					DeviceManager.getInstance().getMainWindow(),
					licenceEx.getMessage(),
					"Setting SPTS Mode",
					-1,
					JOptionPane.ERROR_MESSAGE,
					null,
					UiConstants.okOptions,
					UiConstants.okOptions[0]);
			return;
		}
	}

	
	/**
	 * Uses the same three-way save prompt as setSptsMode. After enableMpts, types 2, 18 and 12
	 * jump to tab code 2, while others refresh the view menu items. The services list filter is
	 * then replaced with a new RegexMap.
	 */
	public static void setMptsMode() {
		int option2;
		
		AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
		
		if (device.getNetworkSettings() != null) {
			RoutingTable info = DeviceManager.getInstance().findServiceByKey(device.getNetworkSettings());
			if (DeviceManager.getInstance().isServiceInCluster(info)) {
				JOptionPane.showOptionDialog(
						DeviceManager.getInstance().getMainWindow(),
						"This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.",
						"Set MPTS Mode",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE,
						null,
						UiConstants.okOptions,
						UiConstants.okOptions[0]);
				return;
			}
		}
		
		int ret = DeviceManager.getInstance().getStreamingListView().getStreamCount();
		if (ret > 0) {
			option2 = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							"The streaming services configured in the device, will be deleted.\n Do you want to save streaming configuration?",
							"Setting MPTS Mode",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.WARNING_MESSAGE,
							null,
							UiConstants.yesNoCancelOptions,
							UiConstants.yesNoCancelOptions[0]);
			if ((option2 == JOptionPane.CANCEL_OPTION) || (option2 == JOptionPane.CLOSED_OPTION)) {
				return;
			} else if (option2 == JOptionPane.YES_OPTION) {
				ServiceBrowserPanel.saveStreamingConfig();
			}
		}
		
		try {
			DeviceManager.getInstance().enableMpts();
			
			if ((device.getDeviceType() == 2)
					|| (device.getDeviceType() == 18)
					|| (device.getDeviceType() == 12)) {
				DeviceManager.getInstance().getMainWindow().selectTab(2);
			} else {
				int viewMode = DeviceManager.getInstance().getMainWindow().getSelectedView();
				DeviceManager.getInstance().getMainWindow().menuBar.updateViewItemsState(viewMode);
			}
			DeviceManager.getInstance().getMainWindow().servicesPanel.list.setFilter(new RegexMap());
		} catch (LicenceException licenceEx) {
			JOptionPane.showOptionDialog(
					DeviceManager.getInstance().getMainWindow(),
					licenceEx.getMessage(),
					"Setting MPTS Mode",
					-1,
					JOptionPane.ERROR_MESSAGE,
					null,
					UiConstants.okOptions,
					UiConstants.okOptions[0]);
			return;
		}
	}


	/**
	 * Uses the same steps as setMptsMode, but after enabling it always jumps to tab code 2.
	 */
	public static void setIpdcMode() {
		int option2;
		
		AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
		
		if (device.getNetworkSettings() != null) {
			RoutingTable info = DeviceManager.getInstance().findServiceByKey(device.getNetworkSettings());
			if (DeviceManager.getInstance().isServiceInCluster(info)) {
				JOptionPane.showOptionDialog(
						DeviceManager.getInstance().getMainWindow(),
						"This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.",
						"Set IPDC Mode",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE,
						null,
						UiConstants.okOptions,
						UiConstants.okOptions[0]);
				return;
			}
		}

		int ret = DeviceManager.getInstance().getStreamingListView().getStreamCount();
		if (ret > 0) {
			option2 = JOptionPane.showOptionDialog(
							DeviceManager.getInstance().getMainWindow(),
							"The streaming services configured in the device, will be deleted.\n Do you want to save streaming configuration?",
							"Setting IPDC Mode",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.WARNING_MESSAGE,
							null,
							UiConstants.yesNoCancelOptions,
							UiConstants.yesNoCancelOptions[0]);
			if ((option2 == JOptionPane.CANCEL_OPTION) || (option2 == JOptionPane.CLOSED_OPTION)) {
				return;
			} else if (option2 == JOptionPane.YES_OPTION) {
				ServiceBrowserPanel.saveStreamingConfig();
			}
		}
		
		try {
			DeviceManager.getInstance().enableIpdc();
			DeviceManager.getInstance().getMainWindow().selectTab(2);
			DeviceManager.getInstance().getMainWindow().servicesPanel.list.setFilter(new RegexMap());
		} catch (LicenceException licenceEx) {
			JOptionPane.showOptionDialog(
					DeviceManager.getInstance().getMainWindow(),
					licenceEx.getMessage(),
					"Setting IPDC Mode",
					-1,
					JOptionPane.ERROR_MESSAGE,
					null,
					UiConstants.okOptions,
					UiConstants.okOptions[0]);
			return;
		}
	}
	

	/**
	 * If killConnection throws LicenceException2, the error is logged and shown, then the
	 * application exits through exitAndSave.
	 */
	public static void checkLicence() {
		try {
			DeviceManager.getInstance().killConnection();
		} catch (LicenceException2 l2) {
			AppLogger.error(l2.getMessage());
			
			JOptionPane.showOptionDialog(
					DeviceManager.getInstance().getMainWindow(),
					l2.getMessage(),
					"Licence",
					-1,
					JOptionPane.ERROR_MESSAGE,
					null,
					UiConstants.okOptions,
					UiConstants.okOptions[0]);

			PolarPlusManagerApplication.getInstance().exitAndSave();
		}
	}
	
	/**
	 * In the first phase, the current connection is killed when its status is -1 or 2 and
	 * otherwise only its adapter is closed. openAdapter then returns an error text, or null. A
	 * licence failure exits the application. A permission failure shows a message and leaves error
	 * null. The second phase reports any error, depending on whether a current device now exists.
	 */
	public final void openConnection(AbstractDevice device) {
		DeviceManager manager = DeviceManager.getInstance();
		String error = null;

		try {
			AbstractDevice current = DeviceManager.getCurrentDevice();
			if (current != null) {
				// status -1 or 2: the connection is killed, otherwise only the old adapter is closed
				if ((current.getStatus() == -1)
						|| (current.getStatus() == 2)) {
					manager.killConnection();
				} else {
					manager.closeOldAdapter();
				}
			}
			error = manager.openAdapter(device);
		} catch (LicenceException2 l2) {
			AppLogger.error(l2.getMessage());
			
			JOptionPane.showOptionDialog(
					manager.getMainWindow(),
					l2.getMessage(),
					"Licence",
					-1,
					JOptionPane.ERROR_MESSAGE,
					null,
					UiConstants.okOptions,
					UiConstants.okOptions[0]);
			PolarPlusManagerApplication.getInstance().exitAndSave();
		} catch (NoPermissionException e) {
			AppLogger.error(e.getMessage());
			
			JOptionPane.showOptionDialog(
					manager.getMainWindow(),
					e.getMessage(),
					"Connect",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE,
					null,
					UiConstants.okOptions,
					UiConstants.okOptions[0]);
			manager.getMainWindow().showStatus("Don't have permissions for: " + device.getDisplayName());
		}
		
		try {
			if (DeviceManager.getCurrentDevice() == null) {
				boolean repeat = false;
				try {
					// If the device has no services or the first is not a StreamInfo, the
					// exception is swallowed and repeat stays false, so the plain error dialog is
					// used.
					StreamInfo stream = (StreamInfo)device.getServices().get(0);
					if ((stream.getType() == 4) || (stream.getType() == 3)) {
						repeat = true;
					}
				} catch (Exception e) {}
				
				// When there is no current device, an error, and a first service of type 3 or 4, a
				// retry dialog is offered instead of the plain one. The default button is
				// retryOptions[1].
				if (repeat && (error != null)) {
					int option;
					
					manager.getMainWindow().showStatus("Error Opening " + device.getDisplayName());
					
					option = JOptionPane.showOptionDialog(
								manager.getMainWindow(),
								error,
								"Opening Connection",
								JOptionPane.DEFAULT_OPTION,
								JOptionPane.ERROR_MESSAGE,
								null,
								UiConstants.retryOptions,
								UiConstants.retryOptions[1]);
					// Button 0 retries at once. Button 1 stops the device's application and then
					// retries, unless stopping fails. Closing the dialog gives up. Each retry
					// recurses into openConnection, so repeated choices nest calls.
					switch (option) {
						case JOptionPane.YES_OPTION:
							openConnection(device);
							break;
							
						case JOptionPane.NO_OPTION:
							try {
								device.stopApplication();
							} catch (Exception e) {
								JOptionPane.showOptionDialog(
										manager.getMainWindow(),
										e.getMessage(),
										"Suspend Device",
										JOptionPane.DEFAULT_OPTION,
										JOptionPane.ERROR_MESSAGE,
										null,
										UiConstants.okOptions,
										UiConstants.okOptions[0]);
								return;
							}
							openConnection(device);
							break;
							
						default:
							break;
					}
					
					// Returning here keeps the plain error dialog below from also being shown.
					return;
				}
			
				if (error != null) {
					manager.getMainWindow().showStatus("Error Opening " + device.getDisplayName());
					JOptionPane.showOptionDialog(
							manager.getMainWindow(),
							error,
							"Opening Connection",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE,
							null,
							UiConstants.okOptions,
							UiConstants.okOptions[0]);

					return;
				}
			} else {
				// Reached when a current device exists after opening, meaning the connection was
				// made but openAdapter still returned an error text.
				if (error != null) {
					JOptionPane.showOptionDialog(
							manager.getMainWindow(),
							error,
							"Error in initialization",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE,
							null,
							UiConstants.okOptions,
							UiConstants.okOptions[0]);

					return;
				}
			}
		} catch (Exception e) {
			// Any exception while reporting is discarded without logging.
			return;
		}
	}
}

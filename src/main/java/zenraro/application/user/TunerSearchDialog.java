/*
 * Shows a modal dialog where the user picks a satellite or cable operator, chosen by
 * broadcastType, and runs a tuner scan on the current device, either over all of the broadcaster's
 * default frequencies or over one of its networks. The dialog can also add, edit and delete
 * broadcasters and delete networks. The constructor builds every component through initComponents,
 * and a single shared ActionListener routes buttons and menu items by comparing their text with
 * bundle strings. scan() checks the table selections and the active tab, picks a scan command, and
 * then calls scanBroadcaster or scanNetwork. Each of these runs the driver inside a BackgroundTask
 * while a ProgressDialog is shown, reads the result after that dialog's setVisible(true) returns,
 * merges it into the main window's services list, and disposes this dialog. The two table models
 * and the tab pane are state shared by these methods.
 */
package zenraro.application.user;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.ColoredTabbedPane;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedMenuBar;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.BackgroundTask;
import zenraro.application.user.NetworkTableModel;
import zenraro.application.user.SatelliteTableModel;
import zenraro.satdata.TuningParams;
import zenraro.satdata.Network;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.SystemData;
import com.cytaria.polarplusmanager.LicenceMessageException;
import zenraro.NetException;

/**************************************************************************************************************************************
 * UI class representing an automatic search dialog for a broadcaster (satellite or cable operator). It contains UI components
 * allowing the user to search for networks and services inside a broadcaster. One can either scan a whole broadcaster for networks
 * and services or scan a single network of the selected broadcaster.
 **************************************************************************************************************************************/
public final class TunerSearchDialog extends JDialog implements TraceLog
{
	/*****************************************************************************************************************************
	 * Instantiate automatic search panel 
	 * @param parent Parent frame of dialog
	 * @param broadcastType Broadcaster type to show
	 ****************************************************************************************************************************/
	public TunerSearchDialog(JFrame parent, int broadcastType)
	{
		// The second argument makes the dialog modal, so the calling code's setVisible(true) does
		// not return until closeDialog() or the window is disposed.
		super(parent, true);
		this.broadcastType = broadcastType;
		// initComponents must run before anything touches a component field. Any exception it
		// throws is dropped here, so the dialog still opens with whatever had been built before
		// the failure.
		try { initComponents(); }
		catch (Exception exception) { }
		// Centres the dialog using the size set at the end of initComponents (a third of the
		// screen width by half its height). On a 1920x1080 screen that size is 640x540, so the
		// top-left corner lands at (640, 270).
		setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - this.getSize().width) / 2, (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - this.getSize().height) / 2);
		// pack() runs after the location is set, so the top-left corner stays where it was placed
		// while the size changes to the layout's preferred size.
		this.pack();
	}

	/*****************************************************************************************************************************
	 * Close the dialog.
	 ****************************************************************************************************************************/
	public final void closeDialog()
	{
		// Both scan methods end here, so a finished scan always closes the search dialog. scan()
		// also ends here when the user cancels the save question.
		dispose();
	}

	/*****************************************************************************************************************************
	 * Scan the given network
	 * @param networkId Network identifier
	 * @param networkName Name of network
	 * @param broadcaster Broadcaster containing this network
	 ****************************************************************************************************************************/
	private void scanNetwork(short networkId, String networkName, Broadcaster broadcaster)
	{
		// Check if a device is selected
		AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
		// Without a current device nothing is scanned. The status bar shows NoDeviceConfigured and
		// the dialog is still closed at the end.
		if (device != null)
		{
			// Refreshes the main window's services list before the scan results are merged into
			// it.
			DeviceManager.getInstance().getMainWindow().servicesPanel.list.refresh();
			// Store tuning of current network
			TuningParams tuning = broadcaster.findTransportByKey(networkId, networkName).getLinkage();
			// Store broadcaster id of current broadcaster
			int broadcasterId = broadcaster.getBroadcasterId();
			// Initialize progress dialog
			ProgressDialog progress = new ProgressDialog();
			// Centres the progress dialog using the size it has at this point, in the same way as
			// the constructor centres this dialog.
			progress.setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - progress.getSize().width) / 2, (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - progress.getSize().height) / 2);
			// Start network scan
			BackgroundTask task = new BackgroundTask()
			{
				// compute() asks the device driver to scan the single transponder whose tuning
				// belongs to the chosen network. The progress dialog is passed in with that
				// tuning, so it can follow the scan's progress and abort state.
				@Override
				public final Object compute()
				{ 
					try
					{
						// The value returned here becomes task.getResult() and is cast to Network
						// below. A null value means either that nothing was found or that the scan
						// failed.
						return device.getDriver().scanTransponder(tuning, broadcasterId, progress);
					}
					catch (LicenceMessageException exception)
					{
						// Show the error message
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), exception.getMessage(), ThemeManager.getInstance().getBundle().getString("Error"), -1, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
						// After a licence error has been shown, returning null sends the caller
						// into the NoNetworkFound status branch.
						return null;
					}
					catch (NetException exception)
					{
						// If the user aborted through the progress dialog, the resulting
						// NetException is not reported. In both cases null is returned, so the
						// status falls back to NoNetworkFound.
						if (!progress.isAborted())
							JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), exception.getMessage(), ThemeManager.getInstance().getBundle().getString("Error"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
						return null;
					}
				}

				@Override
				public final void onFinished()
				{
					// Hiding the progress dialog when the task finishes lets
					// progress.setVisible(true) below return, so the result is read only after
					// that point.
					progress.setVisible(false);
				}
			};
			// Start task
			task.execute();
			// Show progress dialog
			progress.setVisible(true);
			// Get scan result
			Network network = null;
			// The assignment and the null test share one condition. A non-null Network is reported
			// and merged, and null goes to the else branch.
			if ((network = (Network)task.getResult()) != null)
				try
				{
					// The network's total length is used as its service count. This single
					// argument fills the first placeholder of the ServicesFound pattern.
					Object[] args = { network.getTotalLength() };
					MessageFormat message = new MessageFormat(ThemeManager.getInstance().getBundle().getString("ServicesFound"));
					// The status text is NetworkScanSuccess, then a space, then the formatted
					// count message.
					DeviceManager.getInstance().getMainWindow().setStatus(new StringBuilder(String.valueOf(ThemeManager.getInstance().getBundle().getString("NetworkScanSuccess"))).append(" ").append(message.format(args)).toString());
					// Add network to model and update tree
					DeviceManager.getInstance().getMainWindow().servicesPanel.list.mergeNetwork(network, broadcaster);
				}
				catch (Exception exception)
				{
					// Any exception from formatting or merging ends up here. It is reported both
					// in the status bar and in a dialog as InconsistentInfoFound.
					DeviceManager.getInstance().getMainWindow().setStatus(new StringBuilder(String.valueOf(ThemeManager.getInstance().getBundle().getString("Error"))).append(": ").append(ThemeManager.getInstance().getBundle().getString("InconsistentInfoFound")).toString());
					// This dialog is still open at this point, so the error box is parented on it.
					// closeDialog() runs afterwards.
					JOptionPane.showOptionDialog(this, ThemeManager.getInstance().getBundle().getString("InconsistentInfoFound"), ThemeManager.getInstance().getBundle().getString("Error"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
				}
			else
			{
				// Show status message
				DeviceManager.getInstance().getMainWindow().setStatus(ThemeManager.getInstance().getBundle().getString("NoNetworkFound"));
			}
		}
		else
			DeviceManager.getInstance().getMainWindow().setStatus(ThemeManager.getInstance().getBundle().getString("NoDeviceConfigured"));
		// Close dialog
		closeDialog();
	}

	/*****************************************************************************************************************************
	 * Scan the given broadcaster
	 * @param broadcaster Broadcaster to scan for networks and services
	 ****************************************************************************************************************************/
	private void scanBroadcaster(Broadcaster broadcaster)
	{
		// Check if broadcaster has any frequencies
		if (broadcaster.getDefaultFrequencyCount() == 0)
		{
			// Load default frequencies, otherwise ask user to add them
			try
			{
				// Load default groups for this broadcaster
				Broadcaster defaultBroadcaster = null;
				// A broadcaster without default frequencies gets them from the stored default
				// group with the same type and broadcaster id. A null group is turned into an
				// exception so that it takes the same path as a load failure.
				if ((defaultBroadcaster = SystemData.loadGroup(broadcaster.getType(), broadcaster.getBroadcasterId())) != null)
					broadcaster.copyFrom(defaultBroadcaster);
				else
					throw new Exception();
			}
			catch (Exception exception)
			{
				// Set broadcaster to show in dialog message
				String broadcasterString = null;
				// Picks the noun for the message. Types 0, 16 and 32 count as satellites and type
				// 3 as a cable operator; any other type leaves the string null.
				switch (broadcastType)
				{
					// Satellite types
					case 0:
					case 16:
					case 32:
						broadcasterString = ThemeManager.getInstance().getBundle().getString("satellite"); 
						break;
					// Cable operator
					case 3:
						broadcasterString = ThemeManager.getInstance().getBundle().getString("cableOperator"); 
						break;
				}
				Object[] args = { broadcasterString };
				// Tells the user to add default frequencies. The return that follows skips
				// closeDialog(), so the search dialog stays open.
				JOptionPane.showOptionDialog(this, new MessageFormat(ThemeManager.getInstance().getBundle().getString("AddDefaultFrequenciesToBroadcaster")).format(args), ThemeManager.getInstance().getBundle().getString("AutomaticSearch"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
				return;
			}
		}
		
		// Check if a device is selected
		AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
		if (device != null)
		{
			// Refreshes the services list before the broadcaster scan, as in scanNetwork.
			DeviceManager.getInstance().getMainWindow().servicesPanel.list.refresh();
			// Build tuning params list ...
			Hashtable<String, TuningParams> tuningMap = new Hashtable<String, TuningParams>(broadcaster.getDefaultFrequencyCount());
			// ... keyed by frequency and polarization
			for (Enumeration e = broadcaster.getDefaultFrequencyElements(); e.hasMoreElements(); )
			{
				// Each element of the default frequency enumeration is cast to TuningParams, so
				// the enumeration must hold only that type.
				TuningParams tuning = (TuningParams)e.nextElement();
				// The key is the decimal frequency immediately followed by the polarization value,
				// so each frequency/polarization pair appears once. If two entries share both, the
				// later put replaces the earlier one and only one of them is scanned.
				tuningMap.put(new StringBuilder(String.valueOf(Integer.toString(tuning.getFrequency()))).append(tuning.getPolarization()).toString(), tuning);
			}
			// Store broadcaster id of current broadcaster
			int broadcasterId = broadcaster.getBroadcasterId();
			// Initialize progress dialog
			ProgressDialog progress = new ProgressDialog();
			// Centres the progress dialog in the same way as in scanNetwork.
			progress.setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - progress.getSize().width) / 2, (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - progress.getSize().height) / 2);
			// Start broadcaster scan
			BackgroundTask task = new BackgroundTask()
			{
				// compute() scans every tuning in the map for this broadcaster id. The result is
				// cast below to a Hashtable of Network values.
				@Override
				public final Object compute()
				{ 
					try
					{
						// Only NetException is handled in this call. The single-network scan
						// handles LicenceMessageException as well.
						return device.getDriver().scanMuxes(tuningMap, broadcasterId, progress);
					} 
					catch (NetException exception)
					{
						// An abort triggered through the progress dialog suppresses the error box.
						// Null is still returned, so the no-result branch runs.
						if (!progress.isAborted())
							JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), exception.getMessage(), ThemeManager.getInstance().getBundle().getString("Error"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
						return null;
					}
				}

				// Hides the progress dialog so that the blocking setVisible(true) call below
				// returns.
				@Override
				public final void onFinished()
				{
					// Once this runs, the task result is read by the code after
					// progress.setVisible(true).
					progress.setVisible(false);
				}
			};
			// Start task
			task.execute();
			// Show progress dialog
			progress.setVisible(true);
			// Get scan result
			Hashtable<String, Network> networksResult = null;
			// A null result and an empty map are treated the same way: both end in the "not found"
			// warning.
			if ((networksResult = (Hashtable<String, Network>)task.getResult()) != null && networksResult.size() > 0)
			{
				// Set scan header
				String result = null;
				// The success header follows the same type grouping as the other switches: 0, 16
				// and 32 are satellites and 3 is a cable operator.
				switch (broadcastType)
				{
					case 0:
					case 16:
					case 32:
						result = ThemeManager.getInstance().getBundle().getString("SatelliteScanSuccess");
						break;
					case 3:
						result = ThemeManager.getInstance().getBundle().getString("CableOperatorScanSuccess");
						break;
				}
				// Count number of services
				int serviceCount = 0;
				// Calculate number of services
				for (Enumeration e = networksResult.elements(); e.hasMoreElements(); )
					serviceCount += ((Network)e.nextElement()).getTotalLength();
				// The services of all found networks are added up. For example, two networks with
				// total lengths 12 and 30 give 42.
				Object[] args = { serviceCount };
				MessageFormat message = new MessageFormat(ThemeManager.getInstance().getBundle().getString("ServicesFound"));
				// The status is the header, a space, and the ServicesFound text with the summed
				// count.
				DeviceManager.getInstance().getMainWindow().setStatus(new StringBuilder(String.valueOf(result)).append(" ").append(message.format(args)).toString());
				// Add networks to model and update tree
				try { DeviceManager.getInstance().getMainWindow().servicesPanel.list.mergeNetworks(networksResult, broadcaster); }
				catch (Exception exception)
				{
					// A failure while merging the found networks into the services list is
					// reported in the status bar and in a dialog.
					DeviceManager.getInstance().getMainWindow().setStatus(new StringBuilder(String.valueOf(ThemeManager.getInstance().getBundle().getString("Error"))).append(": ").append(ThemeManager.getInstance().getBundle().getString("InconsistentInfoFound")).toString());
					JOptionPane.showOptionDialog(this, ThemeManager.getInstance().getBundle().getString("InconsistentInfoFound"), ThemeManager.getInstance().getBundle().getString("Error"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
				}
			}
			else
			{
				// Set scan header
				String result = null;
				// Chooses the "not found" text by broadcaster type, using the same grouping as the
				// success case.
				switch (broadcastType)
				{
					case 0:
					case 16:
					case 32:
						result = ThemeManager.getInstance().getBundle().getString("NoSatelliteFound");
						break;
					case 3:
						result = ThemeManager.getInstance().getBundle().getString("NoCableOperatorFound");
						break;
				}
				// Show status message
				DeviceManager.getInstance().getMainWindow().setStatus(result);
				// The warning is parented on the main window. This dialog is closed right after.
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), result, ThemeManager.getInstance().getBundle().getString("AutomaticSearch"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			}
		}
		else
			DeviceManager.getInstance().getMainWindow().setStatus(ThemeManager.getInstance().getBundle().getString("NoDeviceConfigured"));
		// Close dialog
		closeDialog();
	}

	/*****************************************************************************************************************************
	 * Start scan of broadcasters / networks. Verify data and close dialog
	 ****************************************************************************************************************************/
	public final void scan()
	{
		// Set broadcaster to show in dialog message
		String broadcasterString = null;
		// The broadcaster noun fills the PleaseSelectOneBroadcaster message below.
		switch (broadcastType)
		{
			case 0:
			case 16:
			case 32:
				broadcasterString = ThemeManager.getInstance().getBundle().getString("satellite"); 
				break;
			case 3:
				broadcasterString = ThemeManager.getInstance().getBundle().getString("cableOperator"); 
				break;
		}
		// Command to perform
		int command;
		// Get table selections
		Object[] args = { broadcasterString };
		// The two tables use single selection, so getSelectedRow gives the only selected row, or
		// -1 when nothing is selected. Sorting is done inside the model, and no RowSorter is set,
		// so view rows are also model rows.
		int selectedSatellite = satelliteTable.getSelectedRow();
		// The network table shows the transports of the broadcaster that was selected when the
		// network tab was opened (see onTabChanged).
		int selectedNetwork = networkTable.getSelectedRow();
		// Check whether the network search tab is showing
		if (searchTabs.getSelectedIndex() == QUICK_SEARCH)
		{
			// On the network tab (QUICK_SEARCH, index 1) a broadcaster must still be selected.
			// That selection is kept from the broadcaster tab.
			if (selectedSatellite == -1)
			{
				JOptionPane.showOptionDialog(this, new MessageFormat(ThemeManager.getInstance().getBundle().getString("PleaseSelectOneBroadcaster")).format(args), ThemeManager.getInstance().getBundle().getString("AutomaticSearch"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
				return;
			}
			// A network row is required even when the all-networks box is ticked. With the box
			// ticked, the command scans the whole broadcaster instead of that network.
			if (selectedNetwork == -1)
			{
				JOptionPane.showOptionDialog(this, ThemeManager.getInstance().getBundle().getString("PleaseSelectOneNetwork"), ThemeManager.getInstance().getBundle().getString("AutomaticSearch"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
				return;
			}
			else
				if (allNetworksCheckBox.isSelected()) command = SCAN_ALL_NETWORKS;
				else command = SCAN_NETWORK;
		}
		else
		{
			// On the broadcaster tab (FULL_SEARCH, index 0) only a broadcaster selection is
			// needed.
			if (selectedSatellite == -1)
			{
				JOptionPane.showOptionDialog(this, new MessageFormat(ThemeManager.getInstance().getBundle().getString("PleaseSelectOneBroadcaster")).format(args), ThemeManager.getInstance().getBundle().getString("AutomaticSearch"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
				return;
			}
			// On the broadcaster tab the scan always covers every default frequency of the
			// selected broadcaster.
			command = SCAN_BROADCASTER;
		}
		// Check if a device is selected
		AbstractDevice device = null;
		// Without a current device only the status is set, and the dialog stays open. This differs
		// from the scan methods, which close it.
		if ((device = DeviceManager.getInstance().getCurrentDevice()) != null)
		{
			// Get number of configured streams
			int streamCount = DeviceManager.getInstance().getStreamingListView().getStreamCount();
			// Check if we have to warn the user that scan will change data for streaming devices
			int slaveDeviceCount = DeviceManager.getInstance().getStreamingDevicesByAddress(device.getAddress()).size();
			// Streaming devices registered at the current device's address only trigger an
			// informational warning. The scan goes on regardless of which option the user picks.
			if (slaveDeviceCount > 0)
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ThemeManager.getInstance().getBundle().getString("TheTuningOfSlaveDevicesWillBeAffected"), ThemeManager.getInstance().getBundle().getString("AutomaticSearch"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			// Save changes?
			if (streamCount != 0)
			{
				// Ask user to save changes
				int saveConfig = JOptionPane.NO_OPTION;
				// The comparison depends on yesNoCancelOptions being ordered yes, no, cancel,
				// because showOptionDialog returns the index of the chosen option. Closing the
				// dialog returns CLOSED_OPTION (-1), which cancels as well.
				if ((saveConfig = JOptionPane.showOptionDialog(this, ThemeManager.getInstance().getBundle().getString("SaveStreamingConfigurationQuestion"), ThemeManager.getInstance().getBundle().getString("AutomaticSearch"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.yesNoCancelOptions, UiConstants.yesNoCancelOptions[0])) == JOptionPane.CANCEL_OPTION
						|| saveConfig == JOptionPane.CLOSED_OPTION)
				{
					// Cancelling or closing the save question closes the search dialog without
					// scanning.
					closeDialog();
					return;
				}
				// Yes saves the streaming configuration first. No skips the save. Both then
				// refresh the services list and continue with the scan.
				if (saveConfig == JOptionPane.YES_OPTION)
					ServiceBrowserPanel.saveStreamingConfig();
				DeviceManager.getInstance().getMainWindow().servicesPanel.list.refresh();
			}
			// Get selection row
			Broadcaster selectedBroadcaster = satelliteTableModel.getSatellite(selectedSatellite);
			// Set slot value to broadcaster
			DeviceManager.getInstance().setSlotValue(selectedBroadcaster.getBroadcasterId(), selectedBroadcaster.getType());
			// Perform menu action
			switch (command)
			{
				// The all-networks command and the broadcaster command share one path: a scan over
				// all of the selected broadcaster's default frequencies.
				case SCAN_ALL_NETWORKS:
				case SCAN_BROADCASTER:
					scanBroadcaster(selectedBroadcaster);
					break;
				case SCAN_NETWORK:
					// The selected network row supplies the id and name that scanNetwork uses to
					// look up the transport's tuning.
					Network network = networkTableModel.getNetwork(selectedNetwork);
					scanNetwork(network.getNetworkId(), network.getNetworkName(), selectedBroadcaster);
					break;
			}
		}
		else
			DeviceManager.getInstance().getMainWindow().setStatus(ThemeManager.getInstance().getBundle().getString("NoDeviceConfigured"));
	}

	/*****************************************************************************************************************************
	 * Cancel the dialog
	 ****************************************************************************************************************************/
	public final void cancel()
	{
		closeDialog();
	}

	/*****************************************************************************************************************************
	 * Called when the user switches the search tab. Menus are shown or hidden according to the current search mode and the
	 * network list is updated
	 ****************************************************************************************************************************/
	public final void onTabChanged()
	{
		// Tab index 0 is the broadcaster panel (FULL_SEARCH) and index 1 is the network panel
		// (QUICK_SEARCH), following the order the tabs are added in initComponents.
		int selectedTab = searchTabs.getSelectedIndex();
		// The network admin menu is shown only on the network tab, because its only item acts on
		// the network table.
		adminNetworksMenu.setVisible(selectedTab == QUICK_SEARCH);
		// Only one of the two broadcaster menus exists for a given broadcastType, so each is
		// null-checked before its visibility is changed.
		if (satellitesMenu != null)
			satellitesMenu.setVisible(selectedTab == FULL_SEARCH);
		if (cableOperatorsMenu != null)
			cableOperatorsMenu.setVisible(selectedTab == FULL_SEARCH);
		// Every tab change reloads the network table from the selected broadcaster's transports.
		// With no broadcaster selected, the table keeps its earlier contents, which are empty
		// before the first reload.
		int selectedSatellite = satelliteTable.getSelectedRow();
		if (selectedSatellite != -1)
		{
			Broadcaster broadcaster = satelliteTableModel.getSatellite(selectedSatellite);
			networkTableModel.setNetworks(broadcaster.getTransports());
		}
		// The delete-network item follows the reloaded row count.
		updateNetworkButtons();
	}

	/*****************************************************************************************************************************
	 * Delete selected network.
	 ****************************************************************************************************************************/
	public final void deleteNetwork()
	{
		// Delete selected network
		try
		{
			// The row index selects the network in both the table model and the broadcaster.
			int selectedNetwork = networkTable.getSelectedRow();
			if (selectedNetwork == -1)
			{
				JOptionPane.showOptionDialog(this, ThemeManager.getInstance().getBundle().getString("PleaseSelectOneNetwork"), ThemeManager.getInstance().getBundle().getString("DeleteNetwork"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
				return;
			}
			Network network = networkTableModel.getNetwork(selectedNetwork);
			// The table row is removed before the broadcaster's transport list is changed.
			networkTableModel.removeRow(selectedNetwork);
			int selectedSatellite = satelliteTable.getSelectedRow();
			Broadcaster selectedBroadcaster = null;
			// With no broadcaster selected, the owner is looked up in the system data by the
			// network's type and broadcaster id.
			if (selectedSatellite != -1)
				selectedBroadcaster = satelliteTableModel.getSatellite(selectedSatellite);
			else
				selectedBroadcaster = DeviceManager.getInstance().getSystemData().getGroup(network.getNetworkType(), network.getBroadcasterId());
			// The network is removed from the owning broadcaster's data. The services tree below
			// is updated only when its selected zone has the same broadcaster id.
			selectedBroadcaster.removeTransport(network);
			// Update tree
			if (DeviceManager.getInstance().getMainWindow().servicesPanel.list.getSelectedZone().getBroadcasterId() == network.getBroadcasterId())
				DeviceManager.getInstance().getMainWindow().servicesPanel.list.removeNetwork(network);
			// Update buttons
			updateNetworkButtons();
			// A successful delete is logged with the network's name.
			LOGGER.info(new StringBuilder("Network ").append(network.getNetworkName()).append(" deleted.").toString());
		}
		catch (Exception e)
		{
			// Any failure in the steps above is only logged. No message is shown to the user.
			LOGGER.error(new StringBuilder("Error deleting network from AutomaticSearchPanel: ").append(e.getMessage()).toString());
		}
	}

	/*****************************************************************************************************************************
	 * Add new broadcaster to table.
	 ****************************************************************************************************************************/
	public final void addBroadcaster()
	{
		// Get broadcaster to add
		Broadcaster broadcaster = null;
		// addNewZone returns the broadcaster it created, or null. On null, neither the table nor
		// the menu items change.
		if ((broadcaster = DeviceManager.getInstance().getMainWindow().servicesPanel.list.addNewZone(broadcastType)) != null)
		{
			// A new row can enable the modify and delete items when the table was empty before.
			satelliteTableModel.addSatellite(broadcaster);
			// Update buttons
			updateBroadcasterButtons();
		}
	}

	/*****************************************************************************************************************************
	 * Edit selected broadcaster.
	 ****************************************************************************************************************************/
	public final void modifyBroadcaster()
	{
		// Get selected broadcaster item
		int selectedSatellite = satelliteTable.getSelectedRow();
		// Without a selection, a warning titled with the type-specific modify text is shown and
		// nothing is edited.
		if (selectedSatellite == -1)
		{
			// Set title for dialog message
			String broadcasterString = null;
			String modifyBroadcasterString = null;
			switch (broadcastType)
			{
				case 0:
				case 16:
				case 32:
					broadcasterString = ThemeManager.getInstance().getBundle().getString("satellite");
					modifyBroadcasterString = ThemeManager.getInstance().getBundle().getString("ModifySatellite");
					break;
				case 3:
					broadcasterString = ThemeManager.getInstance().getBundle().getString("cableOperator");
					modifyBroadcasterString = ThemeManager.getInstance().getBundle().getString("ModifyCableOperator");
					break;
			}
			Object[] args = { broadcasterString };
			JOptionPane.showOptionDialog(this, new MessageFormat(ThemeManager.getInstance().getBundle().getString("PleaseSelectOneBroadcaster")).format(args), modifyBroadcasterString, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
		// Get selected item
		Broadcaster broadcaster = satelliteTableModel.getSatellite(selectedSatellite);
		// Update broadcaster
		DeviceManager.getInstance().getMainWindow().servicesPanel.list.modifyZone(broadcaster);
		// Fires an update for the one edited row so the table redraws it with the changed values.
		satelliteTableModel.fireTableRowsUpdated(selectedSatellite, selectedSatellite);
	}

	/*****************************************************************************************************************************
	 * Delete selected broadcaster.
	 ****************************************************************************************************************************/
	public final void deleteBroadcaster()
	{
		// Get selected broadcaster item
		int selectedSatellite = satelliteTable.getSelectedRow();
		// Without a selection, a warning titled with the type-specific delete text is shown and
		// nothing is removed.
		if (selectedSatellite == -1)
		{
			// Set title for dialog message
			String broadcasterString = null;
			String deleteBroadcasterString = null;
			switch (broadcastType)
			{
				case 0:
				case 16:
				case 32:
					broadcasterString = ThemeManager.getInstance().getBundle().getString("satellite");
					deleteBroadcasterString = ThemeManager.getInstance().getBundle().getString("DeleteSatellite");
					break;
				case 3:
					broadcasterString = ThemeManager.getInstance().getBundle().getString("cableOperator");
					deleteBroadcasterString = ThemeManager.getInstance().getBundle().getString("DeleteCableOperator");
					break;
			}
			Object[] args = { broadcasterString };
			JOptionPane.showOptionDialog(this, new MessageFormat(ThemeManager.getInstance().getBundle().getString("PleaseSelectOneBroadcaster")).format(args), deleteBroadcasterString, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
		// Get selected item
		Broadcaster broadcaster = satelliteTableModel.getSatellite(selectedSatellite);
		// Remove broadcaster from tree and table
		if (DeviceManager.getInstance().getMainWindow().servicesPanel.list.deleteZone(broadcaster))
		{
			// The row is removed only when deleteZone returned true. Otherwise the table keeps the
			// broadcaster.
			satelliteTableModel.removeSatellite(broadcaster);
			// Update buttons
			updateBroadcasterButtons();
		}
	}

	/*****************************************************************************************************************************
	 * Update edit and delete buttons.
	 ****************************************************************************************************************************/
	private void updateBroadcasterButtons()
	{
		// Modify and delete are enabled only while the broadcaster table has rows. The add items
		// are never changed here.
		boolean areSatellites = satelliteTableModel.getRowCount() != 0;
		if (satellitesMenu != null)
		{
			// The satellite menu exists only for types 0, 16 and 32. The cable operator menu is
			// handled in the else branch.
			modifySatelliteItem.setEnabled(areSatellites);
			deleteSatelliteItem.setEnabled(areSatellites);
		}
		else
		if (cableOperatorsMenu != null)
		{
			// The cable operator items exist only for type 3. For any other type neither branch
			// runs.
			modifyCableOperatorItem.setEnabled(areSatellites);
			deleteCableOperatorItem.setEnabled(areSatellites);
		}
	}

	/*****************************************************************************************************************************
	 * Update delete network button.
	 ****************************************************************************************************************************/
	private void updateNetworkButtons()
	{
		// The single network menu item is enabled exactly when the network table has rows.
		boolean areNetworks = networkTableModel.getRowCount() != 0;
		deleteNetworkItem.setEnabled(areNetworks);
	}

	/*****************************************************************************************************************************
	 * Sort table by column.
	 * @param e The mouse event because of that the method is called
	 ****************************************************************************************************************************/
	public final void sortByColumn(MouseEvent e)
	{
		// Get header of the satellite table
		JTableHeader header = satelliteTableHeader;
		// Get the column model
		TableColumnModel columnModel = header.getColumnModel();
		// Get the selected table column
		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		// Convert the view column to the corresponding model column
		int column = (viewColumn == -1) ? -1 : columnModel.getColumn(viewColumn).getModelIndex();
		// Sort table according to column content
		if (column != -1)
		{
			// getColumnIndexAtX returns -1 for a click past the last column, so such clicks never
			// sort. Otherwise the model toggles the sort on the clicked model column.
			satelliteTableModel.toggleSort(column);
			// Repainting the header lets the sort renderer redraw the header.
			header.repaint();
		}
	}

	/*****************************************************************************************************************************
	 * Initialize automatic search panel components.
	 ****************************************************************************************************************************/
	private void initComponents()
	{
		/**
		 * Set title according to panel mode
		 */
		String broadcasterString = null;
		// Set broadcaster string for title
		switch (broadcastType)
		{
			// Types 0, 16 and 32 get the satellite noun and 3 the cable operator noun in the
			// window title.
			case 0:
			case 16:
			case 32:
				broadcasterString = ThemeManager.getInstance().getBundle().getString("satellite"); 
				break;
			case 3:
				broadcasterString = ThemeManager.getInstance().getBundle().getString("cableOperator");
				break;
		}
		Object[] args = { broadcasterString };
		// The title comes from the AutomaticSearchFor pattern with the broadcaster noun as its one
		// argument.
		setTitle(new MessageFormat(ThemeManager.getInstance().getBundle().getString("AutomaticSearchFor")).format(args));
		/**
		 * Set background
		 */
		setContentPane(new PaintedPanel());
		// The content pane is replaced before the layout is set, so this GridBagLayout applies to
		// the painted panel.
		getContentPane().setLayout(new GridBagLayout());

		/**
		 * Default action for buttons and menu items
		 */
		ActionListener actionListener = new ActionListener()
		{
			// Dispatch is by the component's visible text compared with bundle strings. Renaming a
			// bundle entry without changing these comparisons disconnects that action, and the
			// add, modify and delete pairs for satellites and cable operators call the same
			// methods.
			public void actionPerformed(ActionEvent event)
			{
				Object source = null;
				String commandString = null;
				// Every source other than a JButton is cast to JMenuItem, so this listener must
				// only be registered on buttons and menu items.
				if ((source = event.getSource()) instanceof JButton)
				{
					// Scan and Cancel are told apart by label. A button whose text matches neither
					// does nothing.
					commandString = ((JButton)source).getText();
					// Scan and cancel buttons
					if (commandString.equals(ThemeManager.getInstance().getBundle().getString("Scan")))
						scan();
					else
					if (commandString.equals(ThemeManager.getInstance().getBundle().getString("Cancel")))
						cancel();
				}
				else
				{
					commandString = ((JMenuItem)source).getText();
					if (commandString.equals(ThemeManager.getInstance().getBundle().getString("DeleteNetwork")))
						deleteNetwork();
					else
					if (commandString.equals(ThemeManager.getInstance().getBundle().getString("AddSatellite")))
						addBroadcaster();
					else
					if (commandString.equals(ThemeManager.getInstance().getBundle().getString("ModifySatellite")))
						modifyBroadcaster();
					else
					if (commandString.equals(ThemeManager.getInstance().getBundle().getString("DeleteSatellite")))
						deleteBroadcaster();
					else
					if (commandString.equals(ThemeManager.getInstance().getBundle().getString("AddCableOperator")))
						addBroadcaster();
					else
					if (commandString.equals(ThemeManager.getInstance().getBundle().getString("ModifyCableOperator")))
						modifyBroadcaster();
					else
					if (commandString.equals(ThemeManager.getInstance().getBundle().getString("DeleteCableOperator")))
						deleteBroadcaster();
				}
			}
		};

		/**
		 * Network menu
		 */
		adminNetworksMenu = new JMenu(ThemeManager.getInstance().getBundle().getString("AdminNetworks"));
		// The same colour, opacity and font settings are applied to each admin menu so that they
		// match on the painted menu bar.
		adminNetworksMenu.setForeground(Color.white);
		adminNetworksMenu.setBackground(ThemeManager.menuBackground);
		adminNetworksMenu.setOpaque(false);
		adminNetworksMenu.setFont(UiConstants.tahomaBoldFont);
		deleteNetworkItem = new JMenuItem(ThemeManager.getInstance().getBundle().getString("DeleteNetwork"));
		deleteNetworkItem.addActionListener(actionListener);
		// Starts disabled because the network table begins empty. updateNetworkButtons enables it
		// later.
		deleteNetworkItem.setEnabled(false);
		adminNetworksMenu.add(deleteNetworkItem);
		// Hidden at start to match the first selected tab, the broadcaster tab. The change
		// listener is added only after the tabs, so onTabChanged does not run during construction.
		adminNetworksMenu.setVisible(false);
		// Satellite menu
		if (broadcastType == 0 || broadcastType == 16 || broadcastType == 32)
		{
			// Only satellite types get the satellite menu. The cable operator menu is built only
			// for type 3.
			satellitesMenu = new JMenu(ThemeManager.getInstance().getBundle().getString("AdminSatellites"));
			satellitesMenu.setOpaque(false);
			satellitesMenu.setForeground(Color.white);
			satellitesMenu.setBackground(ThemeManager.menuBackground);
			satellitesMenu.setFont(UiConstants.tahomaBoldFont);
			addSatelliteItem = new JMenuItem(ThemeManager.getInstance().getBundle().getString("AddSatellite"));
			addSatelliteItem.addActionListener(actionListener);
			satellitesMenu.add(addSatelliteItem);
			modifySatelliteItem = new JMenuItem(ThemeManager.getInstance().getBundle().getString("ModifySatellite"));
			modifySatelliteItem.addActionListener(actionListener);
			satellitesMenu.add(modifySatelliteItem);
			deleteSatelliteItem = new JMenuItem(ThemeManager.getInstance().getBundle().getString("DeleteSatellite"));
			deleteSatelliteItem.addActionListener(actionListener);
			satellitesMenu.add(deleteSatelliteItem);
		}
		else
		if (broadcastType == 3)
		{
			cableOperatorsMenu = new JMenu(ThemeManager.getInstance().getBundle().getString("AdminCableOperators"));
			cableOperatorsMenu.setOpaque(false);
			cableOperatorsMenu.setForeground(Color.white);
			cableOperatorsMenu.setBackground(ThemeManager.menuBackground);
			cableOperatorsMenu.setFont(UiConstants.tahomaBoldFont);
			addCableOperatorItem = new JMenuItem(ThemeManager.getInstance().getBundle().getString("AddCableOperator"));
			addCableOperatorItem.addActionListener(actionListener);
			cableOperatorsMenu.add(addCableOperatorItem);
			modifyCableOperatorItem = new JMenuItem(ThemeManager.getInstance().getBundle().getString("ModifyCableOperator"));
			modifyCableOperatorItem.addActionListener(actionListener);
			cableOperatorsMenu.add(modifyCableOperatorItem);
			deleteCableOperatorItem = new JMenuItem(ThemeManager.getInstance().getBundle().getString("DeleteCableOperator"));
			deleteCableOperatorItem.addActionListener(actionListener);
			cableOperatorsMenu.add(deleteCableOperatorItem);
		}
		// Each broadcaster menu that exists comes before the network admin menu on the bar.
		menuBar = new PaintedMenuBar();
		if (satellitesMenu != null)
			menuBar.add(satellitesMenu);
		if (cableOperatorsMenu != null)
			menuBar.add(cableOperatorsMenu);
		menuBar.add(adminNetworksMenu);
		setJMenuBar(menuBar);

		/**
		 * All labels, tables and panels inside of search tabs
		 */
		// Border of the lists
		panelBorder = BorderFactory.createLineBorder(Color.darkGray, 2);
		
		/**
		 * Satellite list
		 */
		satelliteLayout = new GridBagLayout();
		// The same constraints object is changed and reused for each component. Each
		// setConstraints call stores its own copy, so later changes do not affect components
		// already placed.
		satelliteConstraints = new GridBagConstraints();
		satellitePanel = new PaintedPanel();
		satellitePanel.setLayout(satelliteLayout);
		if (broadcastType == 0 || broadcastType == 16 || broadcastType == 32)
			satellitesList = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("SatellitesList"), SwingConstants.CENTER);
		else
		if (broadcastType == 3)
			satellitesList = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("CableOperatorsList"), SwingConstants.CENTER);
		// Width 1 and height weight 0 let the list label stretch across but not grow vertically.
		// REMAINDER ends the row, so the table goes below it.
		satelliteConstraints.fill = GridBagConstraints.BOTH;
		satelliteConstraints.weightx = 1.0;
		satelliteConstraints.weighty = 0.0;
		satelliteConstraints.gridwidth = GridBagConstraints.REMAINDER;
		satelliteLayout.setConstraints(satellitesList, satelliteConstraints);
		satellitePanel.add(satellitesList);
		satelliteTableModel = new SatelliteTableModel();
		// The column layout depends on broadcastType and is set before the broadcaster rows are
		// loaded.
		satelliteTableModel.setColumnLayout(broadcastType);
		// Loads the system data's group map for this broadcast type into the table.
		satelliteTableModel.setSatellites(DeviceManager.getInstance().getSystemData().getGroupMap(broadcastType));
		// Called once the model is filled, so the modify and delete items match the initial row
		// count.
		updateBroadcasterButtons();
		satelliteTable = new JTable(satelliteTableModel);
		// Single selection keeps getSelectedRow the only row that any action works on.
		satelliteTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		satelliteTable.getTableHeader().setReorderingAllowed(false);
		// A double press on the table opens the modify action for the selected row.
		satelliteTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public final void mousePressed(MouseEvent event)
			{
				// getClickCount() == 2 reacts only to the second press of a double click. A third
				// rapid press does not repeat it.
				if (event.getClickCount() == 2)
					modifyBroadcaster();
			}
		});
		
		/**
		 * Sorting
		 */
		satelliteTableHeader = satelliteTable.getTableHeader();
		satelliteTableHeader.setReorderingAllowed(false);
		// Clicking the header sorts through sortByColumn, which maps the click position to a model
		// column.
		satelliteTableHeader.addMouseListener(new MouseAdapter()
		{
			@Override
			public final void mouseClicked(MouseEvent e)
			{
				sortByColumn(e);
			}
		});
		// The new renderer wraps the header's default renderer.
		satelliteTableHeader.setDefaultRenderer(new SortHeaderRenderer(
				satelliteTableHeader.getDefaultRenderer()));
		/**
		 * Finish list
		 */
		satelliteScrollPane = new JScrollPane(satelliteTable);
		// Both list scroll panes share the dark grey border and the 250x180 minimum and preferred
		// size.
		satelliteScrollPane.setBorder(panelBorder);
		satelliteScrollPane.setMinimumSize(panelSize);
		satelliteScrollPane.setPreferredSize(panelSize);
		satelliteScrollPane.getViewport().setBackground(Color.white);
		satelliteConstraints.fill = GridBagConstraints.BOTH;
		satelliteConstraints.weightx = 1.0;
		// The scroll pane gets vertical weight 1, so it takes up the extra height instead of the
		// label.
		satelliteConstraints.weighty = 1.0;
		// Internal padding is added to the scroll pane's size. Together with the 8-pixel insets it
		// keeps space around the table.
		satelliteConstraints.ipadx = 83;
		satelliteConstraints.ipady = 39;
		satelliteConstraints.insets = new Insets(8, 8, 8, 8);
		satelliteConstraints.gridwidth = GridBagConstraints.REMAINDER;
		satelliteLayout.setConstraints(satelliteScrollPane,
				satelliteConstraints);
		satellitePanel.add(satelliteScrollPane);
		/**
		 * Network list
		 */
		networkLayout = new GridBagLayout();
		networkConstraints = new GridBagConstraints();
		networkPanel = new PaintedPanel();
		networkPanel.setLayout(networkLayout);
		// The network panel repeats the broadcaster panel's layout: a label row, then a weighted
		// scroll pane.
		networksList = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("NetworksList"), SwingConstants.CENTER);
		networkConstraints.fill = GridBagConstraints.BOTH;
		networkConstraints.weightx = 1.0;
		networkConstraints.weighty = 0.0;
		networkConstraints.gridwidth = GridBagConstraints.REMAINDER;
		networkLayout.setConstraints(networksList, networkConstraints);
		networkPanel.add(networksList);
		networkTable = new JTable();
		// The model starts with an empty map. onTabChanged fills it from the selected
		// broadcaster's transports.
		networkTableModel = new NetworkTableModel(new Hashtable<String, Network>());
		networkTable.setModel(networkTableModel);
		// Single selection, so scan() and deleteNetwork() each work on exactly one network.
		networkTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		networkTable.getTableHeader().setReorderingAllowed(false);
		/**
		 * Finish list
		 */
		networkScrollPane = new JScrollPane(networkTable);
		networkScrollPane.setBorder(panelBorder);
		networkScrollPane.setMinimumSize(panelSize);
		networkScrollPane.setPreferredSize(panelSize);
		networkScrollPane.getViewport().setBackground(Color.white);
		networkConstraints.fill = GridBagConstraints.BOTH;
		networkConstraints.weightx = 1.0;
		networkConstraints.weighty = 1.0;
		networkConstraints.ipadx = 83;
		networkConstraints.ipady = 39;
		networkConstraints.insets = new Insets(8, 8, 8, 8);
		networkConstraints.gridwidth = GridBagConstraints.REMAINDER;
		networkLayout
				.setConstraints(networkScrollPane, networkConstraints);
		networkPanel.add(networkScrollPane);
		/**
		 * Select all networks checkbox
		 */
		checkboxPanel = new JPanel();
		allNetworksCheckBox = new JCheckBox(
				ThemeManager.getInstance().getBundle().getString("AllAvailableNetworks"));
		// Unticked at start, so the network tab scans only the chosen network unless the user
		// ticks the box.
		allNetworksCheckBox.setSelected(false);
		allNetworksCheckBox.setOpaque(false);
		allNetworksCheckBox.setForeground(Color.white);
		allNetworksCheckBox.setFont(UiConstants.tahomaBoldFont);
		checkboxPanel.add(allNetworksCheckBox, BorderLayout.CENTER);
		checkboxPanel.setOpaque(false);
		// Padding and insets are reset because the constraints object still holds the scroll
		// pane's values.
		networkConstraints.ipadx = 0;
		networkConstraints.ipady = 0;
		networkConstraints.insets = new Insets(5, 0, 5, 0);
		networkLayout.setConstraints(checkboxPanel, networkConstraints);
		networkPanel.add(checkboxPanel);
		/**
		 * Tabs with quick search / full search
		 */
		searchTabs = new ColoredTabbedPane();
		if (broadcastType == 0 || broadcastType == 16 || broadcastType == 32)
			searchTabs.add(ThemeManager.getInstance().getBundle().getString("SatelliteSearch"), satellitePanel);
		else
		if (broadcastType == 3)
			searchTabs.add(ThemeManager.getInstance().getBundle().getString("CableOperatorSearch"), satellitePanel);
		searchTabs.add(ThemeManager.getInstance().getBundle().getString("NetworkSearch"), networkPanel);
		// Each tab switch calls onTabChanged, which swaps the visible menus and reloads the
		// network table.
		searchTabs.addChangeListener(new ChangeListener()
		{
			public final void stateChanged(ChangeEvent e)
			{
				onTabChanged();
			}
		});
		/**
		 * Buttons
		 */
		buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		scanButton = new JButton(ThemeManager.getInstance().getBundle().getString("Scan"));
		cancelButton = new JButton(ThemeManager.getInstance().getBundle().getString("Cancel"));
		scanButton.addActionListener(actionListener);
		cancelButton.addActionListener(actionListener);
		// Layout type 1 gives the two buttons a fixed 130x25 size in a GridBagLayout. Every other
		// value puts them side by side in equal grid cells.
		switch (ThemeManager.getInstance().getLayoutType())
		{
			default:
				buttonPanel.setLayout(new GridLayout(1, 2));
				buttonPanel.add(scanButton);
				buttonPanel.add(cancelButton);
				break;
			case 1:
				buttonPanel.setLayout(new GridBagLayout());
				scanButton.setPreferredSize(new Dimension(130, 25));
				cancelButton.setPreferredSize(new Dimension(130, 25));
				// The two buttons sit in columns 0 and 1 of row 2, each with weight 1 so that they
				// share the panel's width.
				buttonPanel.add(scanButton, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
				buttonPanel.add(cancelButton, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
				break;
		}
		/**
		 * Add components to panel
		 */
		getContentPane().add(searchTabs, new GridBagConstraints(0, 1, 1, 3, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 5, 0, 5), 0, 0));
		// The buttons go in row 4 below the tabs, which take rows 1 to 3, and get half the tabs'
		// vertical weight.
		getContentPane().add(buttonPanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));

		// The first size is a third of the screen width by half of its height, for example 640x540
		// on 1920x1080. The constructor centres the dialog using this size before pack() runs.
		setSize((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 3.0), (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 2.0));
	}

	/******************************************************************************************************************************
	 * UI tabs
	 *****************************************************************************************************************************/
	private static final int FULL_SEARCH = 0;
	/**
	 * These indexes must match the order in which the panels are added to searchTabs.
	 */
	private static final int QUICK_SEARCH = 1;
	/******************************************************************************************************************************
	 * Scan commands
	 *****************************************************************************************************************************/
	private static final int SCAN_ALL_NETWORKS = 7;
	/**
	 * Command values only select a branch in scan(). Both SCAN_ALL_NETWORKS and SCAN_BROADCASTER
	 * lead to scanBroadcaster.
	 */
	private static final int SCAN_BROADCASTER = 8;
	/**
	 * Only this command scans a single network via scanNetwork.
	 */
	private static final int SCAN_NETWORK = 10;

	/**
	 * Used as both the minimum and the preferred size of both list scroll panes.
	 */
	private final Dimension panelSize = new Dimension(250, 180);

	/**
	 * Built in initComponents and installed as the dialog's menu bar.
	 */
	private PaintedMenuBar menuBar = null;
	/**
	 * Shown only while the network tab is selected.
	 */
	private JMenu adminNetworksMenu = null;
	private JMenuItem deleteNetworkItem = null;
	/**
	 * Non-null only for broadcast types 0, 16 and 32. Null checks elsewhere depend on this.
	 */
	private JMenu satellitesMenu = null;
	private JMenuItem addSatelliteItem = null;
	private JMenuItem modifySatelliteItem = null;
	private JMenuItem deleteSatelliteItem = null;
	/**
	 * Non-null only for broadcast type 3, so at most one of the two broadcaster menus exists.
	 */
	private JMenu cableOperatorsMenu = null;
	private JMenuItem addCableOperatorItem = null;
	private JMenuItem modifyCableOperatorItem = null;
	private JMenuItem deleteCableOperatorItem = null;

	/**
	 * The selected index chooses between the broadcaster scan and the network scan in scan().
	 */
	private ColoredTabbedPane searchTabs = null;

	private Border panelBorder = null;

	private JPanel satellitePanel = null;
	private ErrorLabel satellitesList = null;
	private GridBagLayout satelliteLayout = null;
	private GridBagConstraints satelliteConstraints = null;
	/**
	 * Its selected row chooses the broadcaster for scanning, editing, deleting and loading
	 * networks.
	 */
	private JTable satelliteTable = null;
	private JTableHeader satelliteTableHeader = null;
	/**
	 * Holds the broadcaster list for this type and does its own sorting through toggleSort.
	 */
	private SatelliteTableModel satelliteTableModel = null;
	private JScrollPane satelliteScrollPane = null;

	private JPanel networkPanel = null;
	private ErrorLabel networksList = null;
	private GridBagLayout networkLayout = null;
	private GridBagConstraints networkConstraints = null;
	private JTable networkTable = null;
	/**
	 * Refilled from the selected broadcaster's transports on every tab change.
	 */
	private NetworkTableModel networkTableModel = null;
	private JScrollPane networkScrollPane = null;
	private JPanel checkboxPanel = null;
	/**
	 * When ticked on the network tab, the command becomes a scan of the whole broadcaster.
	 */
	private JCheckBox allNetworksCheckBox = null;

	private JPanel buttonPanel = null;
	private JButton scanButton = null;
	private JButton cancelButton = null;

	/**
	 * Chooses the wording, the menus and the broadcaster list. The values 0, 16 and 32 are handled
	 * as satellites and 3 as cable operators.
	 */
	private int broadcastType;
	
}

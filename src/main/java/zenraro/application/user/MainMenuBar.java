/*
 * Builds the application's main menu bar and keeps the visibility and enabled state of every menu
 * and item in step with the current device, the view mode and the service selection. The
 * constructor registers the bar as an observer of DeviceManager and of the streaming list view.
 * buildMenus then creates each item from an ActionFactory action and nests it. After that, update
 * routes each Notification to a handler that calls one or more update*State methods, and routes
 * each NotificationEvent from the streaming list view to the state method for the current device
 * type. showMenuForMode is public and is never called inside this class; it picks the top-level
 * menus for modes 0 to 3. Several methods reach separators by position through getMenuComponent,
 * so those indexes depend on the add order in buildMenus.
 */
package zenraro.application.user;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.dao.BridgeDevice;
import com.cytaria.polarplusmanager.dao.CdneDevice;
import com.cytaria.polarplusmanager.dao.CdndDevice;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.dao.OrionEncapsulatorDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.DvbtDevice;
import com.cytaria.polarplusmanager.dao.DvbcDevice;
import com.cytaria.polarplusmanager.dao.BridgeCofdmDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.FirmwareDeviceBase;
import com.cytaria.polarplusmanager.dao.ServiceInfo;
import com.cytaria.polarplusmanager.dao.IpstbDevice;
import com.cytaria.polarplusmanager.dao.OrionReceiver;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.ClusterDevice;
import com.cytaria.polarplusmanager.dao.DeviceList;
import com.cytaria.polarplusmanager.dao.EncoderDevice;
import com.cytaria.polarplusmanager.dao.FirmwareDevice;
import com.cytaria.polarplusmanager.dao.DeviceSlot;
import com.cytaria.polarplusmanager.dao.DvbaDevice;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.DeviceManager;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.notification.RequestNotification;
import com.cytaria.polarplusmanager.notification.QueryNotification;
import com.cytaria.polarplusmanager.notification.Notification;
import com.cytaria.polarplusmanager.notification.TargetNotification;
import com.cytaria.polarplusmanager.notification.KindNotification;
import com.cytaria.polarplusmanager.notification.RecordNotification;
import com.cytaria.polarplusmanager.notification.PayloadNotification;
import com.cytaria.polarplusmanager.userinterface.ActionMenuItem;
import com.cytaria.polarplusmanager.userinterface.PaintedMenuBar;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.actions.ActionFactory;
import zenraro.application.user.orionrcv.OrionReceiverService;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The bar holds no state of its own apart from the Swing components in its fields. Each update
 * method recomputes its items from AppContext on every call, so calling any of them again is
 * harmless. The ItemListener role serves only the By Type check boxes, and the Observer role
 * receives both device notifications and streaming list events through update.
 */
public final class MainMenuBar extends PaintedMenuBar implements
ItemListener, Observer, TraceLog{
	/**
	 * Every menu and item field is assigned once, in buildMenus, and is never replaced. If
	 * buildMenus throws partway, the constructor swallows the exception, and every field from the
	 * failing one onward stays null. A handler that touches such a field then throws
	 * NullPointerException.
	 */
	JMenu fileMenu;
	JMenuItem importDatabaseMenuItem;
	JMenuItem exportDatabaseMenuItem;
	JMenuItem fileMenuItem3;
	JMenuItem fileMenuItem4;
	JMenuItem saveLogMenuItem;
	JMenuItem clearLogMenuItem;
	JMenuItem exitMenuItem;

	/**
	 * The order in which managerMenu's children are added fixes their component indexes. connect,
	 * disconnect and manual connection are 0 to 2, a separator is 3, remoteDevicesMenu is 4, and
	 * separators 5 and 7 enclose groupsMenu at 6. updateManagerItemsState hides 5 and 7 by index,
	 * so inserting anything above them shifts the separators it reaches.
	 */
	JMenu managerMenu;
	JMenuItem connectMenuItem;
	JMenuItem disconnectMenuItem;
	JMenuItem manualConnectionMenuItem;
	JMenu remoteDevicesMenu;
	JMenuItem removeRemoteDevicesMenuItem;
	JMenuItem loadRemoteDevicesListMenuItem;
	JMenuItem saveRemoteDevicesListMenuItem;
	JMenu groupsMenu;
	JMenuItem createGroupMenuItem;
	JMenuItem modifyGroupMenuItem;
	JMenuItem removeGroupMenuItem;
	JMenuItem uploadFirmwareMenuItem;
	JMenuItem uploadAllMenuItem;
	JMenuItem resetDeviceMenuItem;
	JMenuItem suspendDeviceMenuItem;
	JMenuItem resumeDeviceMenuItem;
	JMenuItem suspendAllMenuItem;
	JMenuItem resumeAllMenuItem;
	JMenuItem viewDevicesOffMenuItem;
	JMenuItem deleteDeviceOffMenuItem;
	JMenuItem moreInfoMenuItem;

	/**
	 * Visible only in mode 3 of showMenuForMode. Its item states come from
	 * updateHighAvailabilityState, which reads the HA panel selection, and from
	 * updateCreateClusterState, which counts encoders.
	 */
	JMenu highAvailabilityMenu;
	JMenuItem createEncoderMenuItem;
	JMenuItem modifyEncoderMenuItem;
	JMenuItem removeEncoderMenuItem;
	JMenuItem viewEncoderMenuItem;
	/**
	 * Submenu holding the group and device cluster items. Only groupClusterMenuItem gets an
	 * enabled state here: it is on when some active service is in no ClusterDevice.
	 * deviceClusterMenuItem keeps the state of its action.
	 */
	JMenu createClusterMenu;
	JMenuItem groupClusterMenuItem;
	JMenuItem deviceClusterMenuItem;
	JMenuItem modifyClusterMenuItem;
	JMenuItem removeClusterMenuItem;
	JMenuItem viewClusterMenuItem;
	JMenuItem startClusterMenuItem;
	JMenuItem stopClusterMenuItem;
	JMenuItem manualSwitchMenuItem;
	JMenuItem actualizeAlarmsMenuItem;
	JMenuItem asiSwitchConfigurationMenuItem;
	JMenuItem sdiSwitchConfigurationMenuItem;

	/**
	 * The component indexes of servicesMenu matter. deleteNetworkMenuItem is 2 and separator 3
	 * follows it. The satellite, cable operator, zone and subzone items fill 4 to 16. Separator 17
	 * sits above refreshServiceMenuItem at 18, and another separator comes before the create
	 * items. updateServicesVisibility toggles index 3 and updateSlotMenuState toggles index 17.
	 */
	JMenu servicesMenu;
	JMenuItem deleteServicesMenuItem;
	JMenuItem deleteFrequenciesMenuItem;
	JMenuItem deleteNetworkMenuItem;
	JMenuItem addNewZoneMenuItem;
	JMenuItem modifyZoneMenuItem;
	JMenuItem deleteZoneMenuItem;
	JMenuItem addNewSubzoneMenuItem;
	JMenuItem deleteSubzoneMenuItem;
	JMenuItem addNewSatelliteMenuItem;
	JMenuItem modifySatelliteMenuItem;
	JMenuItem deleteSatelliteMenuItem;
	JMenuItem completeSatelliteListMenuItem;
	JMenuItem completeZoneListMenuItem;
	JMenuItem addNewCableOperatorMenuItem;
	JMenuItem modifyCableOperatorMenuItem;
	JMenuItem deleteCableOperatorMenuItem;
	JMenuItem refreshServiceMenuItem;
	JMenuItem createMptsServiceMenuItem;
	JMenuItem createStreamingServiceMenuItem;
	JMenuItem createStrmServiceAllPidsMenuItem;
	JMenuItem createOrionServiceMenuItem;

	/**
	 * A second menu titled "Services", shown in mode 1 for device types 5, 6, 7, 19, 20, 21 and
	 * 33. refreshServicesListMenuItem always stays visible. The updateServicesFor* methods and
	 * updateBridgeServicesState each make exactly one of the other six items visible.
	 */
	JMenu servicesMenu2;
	JMenuItem refreshServicesListMenuItem;
	JMenuItem transcodeSelectedServicesMenuItem;
	JMenuItem multiplexServicesMenuItem;
	JMenuItem setAsOutputMenuItem;
	JMenuItem encapsulateSelectedServicesMenuItem;
	JMenuItem multiplexSelectedServicesMenuItem;
	JMenuItem modulateSelectedServicesMenuItem;

	/**
	 * The default streaming menu in mode 2, used for any device type without a dedicated menu. Its
	 * selection-dependent items are set by updateStmServicesState.
	 */
	JMenu stmServicesMenu;
	JMenuItem addStreamingServiceMenuItem;
	JMenuItem modifyStreamingServiceMenuItem;
	JMenuItem deleteStreamingServicesMenuItem;
	JMenuItem viewStreamingServiceInfoMenuItem;
	JMenuItem copyStreamingServiceMenuItem;
	JMenuItem refreshStreamingServicesMenuItem;
	JMenuItem startStreamingServicesMenuItem;
	JMenuItem stopStreamingServicesMenuItem;
	JMenuItem deleteAllStreamingServicesMenuItem;
	JMenuItem loadStreamingConfigurationMenuItem;
	JMenuItem saveStreamingConfigurationMenuItem;

	JMenu transServicesMenu;
	JMenuItem addNewTranscodedServiceMenuItem;
	JMenuItem modifyTranscodedServiceMenuItem;
	JMenuItem viewTranscodedServiceInfoMenuItem;
	JMenuItem deleteTranscodedServicesMenuItem;
	JMenuItem copyTranscodedServiceMenuItem;
	JMenuItem refreshTranscodedServicesMenuItem;
	JMenuItem startTranscodedServicesMenuItem;
	JMenuItem stopTranscodedServicesMenuItem;
	JMenuItem deleteAllTranscodedServicesMenuItem;
	JMenuItem loadTranscodingConfigurationMenuItem;
	JMenuItem saveTranscodingConfigurationMenuItem;
	JMenuItem saveSdpInformationMenuItem;

	/**
	 * Shown for bridge devices (type 6) in mode 2 unless the bridge mode is 2. In that mode
	 * updateMuxServicesState hides it in favour of outputMenu.
	 */
	JMenu muxServicesMenu;
	JMenuItem muxAddInputServiceMenuItem;
	JMenuItem muxStartConfigMultiplexingMenuItem;
	JMenuItem muxDeleteMultiplexingServicesMenuItem;
	JMenuItem muxRefreshMultiplexingServicesMenuItem;
	JMenuItem muxLoadMultiplexingConfigurationMenuItem;
	JMenuItem muxSaveMultiplexingConfigurationMenuItem;

	/**
	 * outputMenu children are: add input 0, start/config 1, separator 2, delete 3, refresh 4,
	 * separator 5, load 6, save 7, separator 8, manual switch 9. updateMuxServicesState reaches
	 * separator 8 by index.
	 */
	JMenu outputMenu;
	JMenuItem outputAddInputServiceMenuItem;
	JMenuItem startConfigOutputMenuItem;
	JMenuItem deleteOutputMenuItem;
	JMenuItem refreshOutputInformationMenuItem;
	JMenuItem loadOutputConfigurationMenuItem;
	JMenuItem saveOutputConfigurationMenuItem;
	JMenuItem manualSwitchInputMenuItem;

	/**
	 * Built with the same ten-component layout as outputMenu, so updateOutputServicesState uses
	 * index 8 for the separator above the manual switch item. It is shown for type 21 in mode 2.
	 */
	JMenu bridgeCofdmOutputMenu;
	JMenuItem bridgeCofdmAddNewInputServiceMenuItem;
	JMenuItem bridgeCofdmStartConfigMultiplexingMenuItem;
	JMenuItem bridgeCofdmDeleteOutputMenuItem;
	JMenuItem bridgeCofdmRefreshOutputInformationMenuItem;
	JMenuItem bridgeCofdmLoadOutputConfigurationMenuItem;
	JMenuItem bridgeCofdmSaveOutputConfigurationMenuItem;
	JMenuItem bridgeCofdmManualSwitchInputMenuItem;

	/**
	 * Shown for type 7 in mode 2. updateMultiplexedServicesState casts the current device to
	 * IpmuxDevice to read its simulcrypt flag.
	 */
	JMenu multiplexedMenu;
	JMenuItem addNewInputMenuItem;
	JMenuItem modifyMultiplexedServiceMenuItem;
	JMenuItem viewMultiplexedServiceMenuItem;
	JMenuItem deleteMultiplexedServicesMenuItem;
	JMenuItem deleteAllMultiplexedServicesMenuItem;
	JMenuItem refreshMultiplexedServicesMenuItem;
	JMenuItem startMultiplexingMenuItem;
	JMenuItem stopMultiplexingMenuItem;
	JMenuItem loadMultiplexingConfigurationMenuItem;
	JMenuItem addMultiplexingConfigurationMenuItem;
	JMenuItem saveMultiplexingConfigurationMenuItem;
	JMenuItem manageLcnListMenuItem;

	/**
	 * Shown for types 19 and 20 in mode 2. Its state depends only on the selection count.
	 */
	JMenu muxModulatorMultiplexedMenu;
	JMenuItem muxModulatorAddNewInputMenuItem;
	JMenuItem muxModulatorModifyMultiplexedServiceMenuItem;
	JMenuItem muxModulatorViewMultiplexedServiceMenuItem;
	JMenuItem muxModulatorDeleteMultiplexedServicesMenuItem;
	JMenuItem muxModulatorDeleteAllMultiplexedServicesMenuItem;
	JMenuItem muxModulatorRefreshMultiplexedServicesMenuItem;
	JMenuItem muxModulatorStartMultiplexingMenuItem;
	JMenuItem muxModulatorStopMultiplexingMenuItem;
	JMenuItem muxModulatorLoadMultiplexingConfigurationMenuItem;
	JMenuItem muxModulatorSaveMultiplexingConfigurationMenuItem;

	/**
	 * Shown for types 8 and 9 in mode 2. Both the encryption and the decryption start/stop pairs
	 * live here, and updateExcludedPidsState shows one pair according to the device class.
	 */
	JMenu excludedPidsMenu;
	JMenuItem addExcludedPidMenuItem;
	JMenuItem removeExcludedPidsMenuItem;
	JMenuItem refreshExcludedPidsMenuItem;
	JMenuItem startEncryptionMenuItem;
	JMenuItem stopEncryptionMenuItem;
	JMenuItem startDecryptionMenuItem;
	JMenuItem stopDecryptionMenuItem;

	/**
	 * Shown for type 33 in mode 2, with its selection-dependent items set by
	 * updateEncapsulatedServicesState.
	 */
	JMenu encapsulatedMenu;
	JMenuItem addEncapsulatorInputMenuItem;
	JMenuItem modifyEncapsulatedServiceMenuItem;
	JMenuItem viewEncapsulatedServiceMenuItem;
	JMenuItem deleteEncapsulatedServicesMenuItem;
	JMenuItem resetEncapsulationInfoMenuItem;
	JMenuItem refreshEncapsulatedServicesMenuItem;
	JMenuItem startEncapsulationMenuItem;
	JMenuItem stopEncapsulationMenuItem;
	JMenuItem loadEncapsulationInfoMenuItem;
	JMenuItem saveEncapsulationInfoMenuItem;

	/**
	 * Shown for type 32 in mode 2. The children count to index 14 for the manual switch item, so
	 * index 13 is the separator above it. updateOrionServicesState toggles that separator by
	 * position.
	 */
	JMenu orionServicesMenu;
	JMenuItem addIpInputMenuItem;
	JMenuItem modifyOrionServiceMenuItem;
	JMenuItem deleteOrionServiceMenuItem;
	JMenuItem viewOrionServiceMenuItem;
	JMenuItem deleteAllOrionServicesMenuItem;
	JMenuItem refreshOrionServiceMenuItem;
	JMenuItem startOrionServiceMenuItem;
	JMenuItem stopOrionServiceMenuItem;
	JMenuItem loadOrionConfigurationMenuItem;
	JMenuItem saveOrionConfigurationMenuItem;
	JMenuItem orionManualSwitchInputMenuItem;

	/**
	 * Shown in mode 1 for type 32 and for the types that take the default branch. Inside it,
	 * updateSearchMenuState hides the manual search item for certain device types.
	 */
	JMenu searchMenu;
	JMenuItem automaticSearchMenuItem;
	JMenuItem manualSearchMenuItem;

	/**
	 * viewMenu children are: filter 0, separator 1, normal 2, advanced 3, device manager 4,
	 * service manager 5, separator 6, By Type submenu 7. updateViewItemsState relies on indexes 1
	 * and 6.
	 */
	JMenu viewMenu;
	JMenuItem filterMenuItem;
	/**
	 * normalViewItem and advancedViewItem share one ButtonGroup, and the two manager view items
	 * share another, so selecting one item clears its partner.
	 */
	JCheckBoxMenuItem normalViewItem;
	JCheckBoxMenuItem advancedViewItem;
	JCheckBoxMenuItem deviceManagerViewItem;
	JCheckBoxMenuItem serviceManagerViewItem;
	/**
	 * Fourteen type filter check boxes, all selected at first. A change to any of them, whether by
	 * the user or by setSelected, reaches itemStateChanged.
	 */
	JMenu byTypeMenu;
	JCheckBoxMenuItem byTypeItemDvbs;
	JCheckBoxMenuItem byTypeItemDvbt;
	JCheckBoxMenuItem byTypeItemDvbc;
	JCheckBoxMenuItem byTypeItemDvba;
	JCheckBoxMenuItem byTypeItemBridgeIn;
	JCheckBoxMenuItem byTypeItemBridge;
	JCheckBoxMenuItem byTypeItemTrans;
	JCheckBoxMenuItem byTypeItemIpmux;
	JCheckBoxMenuItem byTypeItemCdne;
	JCheckBoxMenuItem byTypeItemMuxAsi;
	JCheckBoxMenuItem byTypeItemMuxCofdm;
	JCheckBoxMenuItem byTypeItemBridgeCofdm;
	JCheckBoxMenuItem byTypeItemOrionEnc;
	JCheckBoxMenuItem byTypeItemOrionRcv;

	/**
	 * Built hidden. onCurrentChanged is the only place that shows it, when the new target has
	 * firmware or a common interface.
	 */
	JMenu ciManagerMenu;
	JMenuItem getSlotInformationMenuItem;
	JMenu  slotAMenu;
	JMenuItem slotAPowerOffMenuItem;
	JMenuItem slotAResetMenuItem;
	JMenu  slotBMenu;
	JMenuItem slotBPowerOffMenuItem;
	JMenuItem slotBResetMenuItem;
	JMenuItem enterCiMenuMenuItem;

	/**
	 * Made visible only by updateConfigurationMenuState: for type 7 when isSimulcryptEnabled is
	 * true, and for type 33 when hasSimulcast is true. Every other path hides it.
	 */
	JMenu simulcryptMenu;
	JMenuItem simulcryptMenuItem;

	/**
	 * configurationMenu children are: LNB 0, device settings 1, licence submenu 2, device log 3,
	 * SAP 4, separator 5, the seven mode items 6 to 12, separator 13, system config 14, default
	 * config 15. updateConfigurationMenuState toggles 5 and 13 by index.
	 */
	JMenu configurationMenu;
	JMenuItem systemConfigMenuItem;
	JMenuItem defaultConfigMenuItem;
	JMenuItem lnbSettingsMenuItem;
	JMenuItem deviceSettingsMenuItem;
	JMenu deviceLicenceMenu;
	JMenuItem deviceLicenceMenuItem1;
	JMenuItem deviceLicenceMenuItem2;
	JMenuItem getDeviceLogMenuItem;
	JMenuItem sapConfigurationMenuItem;
	JMenuItem setSptsModeMenuItem;
	JMenuItem setMptsModeMenuItem;
	JMenuItem setIpdcModeMenuItem;
	JMenuItem setBridgeModeMenuItem;
	JMenuItem setMultiplexingModeMenuItem;
	JMenuItem setGatewayModeMenuItem;
	JMenuItem setDesencapsulationModeMenuItem;

	JMenu helpMenu;
	JMenuItem aboutMenuItem;

	/**
	 * The bar is registered as an observer on both sources before any menu exists. Creation and
	 * wiring happen together, so the bar is usable only after the constructor returns without an
	 * exception.
	 */
	public MainMenuBar() {
		super();
		try {
			// This DeviceManager is the imported com.cytaria class. AppContext.getInstance()
			// returns the same-package zenraro.application.user.DeviceManager, a different type.
			// The single-type import shadows the same-package name, which is why the rest of the
			// class writes that type fully qualified.
			DeviceManager srvMgr = DeviceManager.getInstance();
			srvMgr.addObserver(this);

			// The streaming list view's events arrive in update as NotificationEvent arguments and
			// go to onObservableUpdate, which acts only when the source equals this view.
			AppContext.getInstance().getStreamingListView().addObserver(this);

			buildMenus();

		} catch (Exception e) {
			// Any exception here ends construction silently. Top-level menus are added to the bar
			// only after every item is created, so a failure during item creation leaves the bar
			// with no menus at all.
			return;
		}
	}

	/**
	 * Works in three phases: create each menu and its ActionMenuItem items, add the top-level
	 * menus in display order, then nest the items and separators. The nesting order fixes the
	 * getMenuComponent indexes used by several update methods, so moving or inserting an item or
	 * separator shifts them. The method ends by applying the no-mode configuration state, hiding
	 * the CI menu and setting the theme backgrounds.
	 */
	private void buildMenus() throws Exception {
		/**
		 * File Menu
		 */

		fileMenu = new JMenu();
		fileMenu.setText("File");
		// Every top-level menu gets the same four styling calls: non-opaque, white text, bold
		// Tahoma font. Backgrounds are assigned together at the end of buildMenus.
		fileMenu.setOpaque(false);
		fileMenu.setForeground(Color.white);
		fileMenu.setFont(UiConstants.tahomaBoldFont);
		// Each ActionMenuItem takes its behaviour from the action returned by
		// ActionFactory.getAction for the given number. The number alone decides what the item
		// does, so giving two fields the same number gives them the same action.
		importDatabaseMenuItem = new ActionMenuItem(ActionFactory.getAction(34));
		exportDatabaseMenuItem = new ActionMenuItem(ActionFactory.getAction(33));
		fileMenuItem3 = new ActionMenuItem(ActionFactory.getAction(62));
		fileMenuItem4 = new ActionMenuItem(ActionFactory.getAction(83));
		saveLogMenuItem = new ActionMenuItem(ActionFactory.getAction(88));
		clearLogMenuItem = new ActionMenuItem(ActionFactory.getAction(87));
		exitMenuItem = new ActionMenuItem(ActionFactory.getAction(58));

		/**
		 * Manager Menu
		 */

		managerMenu = new JMenu();
		managerMenu.setText("Manager");
		managerMenu.setOpaque(false);
		managerMenu.setForeground(Color.white);
		managerMenu.setFont(UiConstants.tahomaBoldFont);
		connectMenuItem = new ActionMenuItem(ActionFactory.getAction(89));
		disconnectMenuItem = new ActionMenuItem(ActionFactory.getAction(91));
		manualConnectionMenuItem = new ActionMenuItem(ActionFactory.getAction(93));
		// Submenus such as this one and groupsMenu skip the top-level styling and keep the default
		// look.
		remoteDevicesMenu = new JMenu();
		remoteDevicesMenu.setText("Remote Devices");
		removeRemoteDevicesMenuItem = new ActionMenuItem(ActionFactory.getAction(97));
		loadRemoteDevicesListMenuItem = new ActionMenuItem(ActionFactory.getAction(92));
		saveRemoteDevicesListMenuItem = new ActionMenuItem(ActionFactory.getAction(101));
		groupsMenu = new JMenu();
		groupsMenu.setText("Groups");
		createGroupMenuItem = new ActionMenuItem(ActionFactory.getAction(90));
		modifyGroupMenuItem = new ActionMenuItem(ActionFactory.getAction(94));
		removeGroupMenuItem = new ActionMenuItem(ActionFactory.getAction(96));
		uploadFirmwareMenuItem = new ActionMenuItem(ActionFactory.getAction(104));
		uploadAllMenuItem = new ActionMenuItem(ActionFactory.getAction(105));
		resetDeviceMenuItem = new ActionMenuItem(ActionFactory.getAction(98));
		suspendDeviceMenuItem = new ActionMenuItem(ActionFactory.getAction(102));
		resumeDeviceMenuItem = new ActionMenuItem(ActionFactory.getAction(99));
		suspendAllMenuItem = new ActionMenuItem(ActionFactory.getAction(103));
		resumeAllMenuItem = new ActionMenuItem(ActionFactory.getAction(100));
		viewDevicesOffMenuItem = new ActionMenuItem(ActionFactory.getAction(106));
		deleteDeviceOffMenuItem = new ActionMenuItem(ActionFactory.getAction(188));
		moreInfoMenuItem = new ActionMenuItem(ActionFactory.getAction(95));

		/**
		 * HA Menu
		 */

		highAvailabilityMenu = new JMenu();
		highAvailabilityMenu.setText("High Availability");
		highAvailabilityMenu.setOpaque(false);
		highAvailabilityMenu.setForeground(Color.white);
		highAvailabilityMenu.setFont(UiConstants.tahomaBoldFont);
		createEncoderMenuItem = new ActionMenuItem(ActionFactory.getAction(66));
		modifyEncoderMenuItem = new ActionMenuItem(ActionFactory.getAction(70));
		removeEncoderMenuItem = new ActionMenuItem(ActionFactory.getAction(72));
		viewEncoderMenuItem = new ActionMenuItem(ActionFactory.getAction(77));
		createClusterMenu = new JMenu();
		createClusterMenu.setText("Create Cluster");
		groupClusterMenuItem = new ActionMenuItem(ActionFactory.getAction(67));
		deviceClusterMenuItem = new ActionMenuItem(ActionFactory.getAction(65));
		modifyClusterMenuItem = new ActionMenuItem(ActionFactory.getAction(69));
		removeClusterMenuItem = new ActionMenuItem(ActionFactory.getAction(71));
		viewClusterMenuItem = new ActionMenuItem(ActionFactory.getAction(76));
		startClusterMenuItem = new ActionMenuItem(ActionFactory.getAction(74));
		stopClusterMenuItem = new ActionMenuItem(ActionFactory.getAction(75));
		manualSwitchMenuItem = new ActionMenuItem(ActionFactory.getAction(68));
		// Starts enabled. updateHighAvailabilityState enables it only when the HA panel selection
		// is a RoutingTable and disables it in every other case.
		actualizeAlarmsMenuItem = new ActionMenuItem(ActionFactory.getAction(0));
		asiSwitchConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(64));
		sdiSwitchConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(73));

		/**
		 * Services Menu
		 */

		servicesMenu = new JMenu();
		servicesMenu.setText("Services");
		servicesMenu.setOpaque(false);
		servicesMenu.setForeground(Color.white);
		servicesMenu.setFont(UiConstants.tahomaBoldFont);
		deleteServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(43));
		deleteFrequenciesMenuItem = new ActionMenuItem(ActionFactory.getAction(52));
		deleteNetworkMenuItem = new ActionMenuItem(ActionFactory.getAction(46));
		addNewZoneMenuItem = new ActionMenuItem(ActionFactory.getAction(9));
		modifyZoneMenuItem = new ActionMenuItem(ActionFactory.getAction(205));
		deleteZoneMenuItem = new ActionMenuItem(ActionFactory.getAction(54));
		addNewSubzoneMenuItem = new ActionMenuItem(ActionFactory.getAction(8));
		deleteSubzoneMenuItem = new ActionMenuItem(ActionFactory.getAction(51));
		addNewSatelliteMenuItem = new ActionMenuItem(ActionFactory.getAction(7));
		modifySatelliteMenuItem = new ActionMenuItem(ActionFactory.getAction(112));
		deleteSatelliteMenuItem = new ActionMenuItem(ActionFactory.getAction(48));
		completeSatelliteListMenuItem = new ActionMenuItem(ActionFactory.getAction(24));
		completeZoneListMenuItem = new ActionMenuItem(ActionFactory.getAction(204));
		addNewCableOperatorMenuItem = new ActionMenuItem(ActionFactory.getAction(4));
		modifyCableOperatorMenuItem = new ActionMenuItem(ActionFactory.getAction(108));
		deleteCableOperatorMenuItem = new ActionMenuItem(ActionFactory.getAction(42));
		refreshServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(126));
		createMptsServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(27));
		createStreamingServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(30));
		createStrmServiceAllPidsMenuItem = new ActionMenuItem(ActionFactory.getAction(31));
		createOrionServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(29));

		/**
		 * Services Menu2
		 */

		servicesMenu2 = new JMenu();
		servicesMenu2.setText("Services");
		servicesMenu2.setOpaque(false);
		servicesMenu2.setForeground(Color.white);
		servicesMenu2.setFont(UiConstants.tahomaBoldFont);
		refreshServicesListMenuItem = new ActionMenuItem(ActionFactory.getAction(122));
		transcodeSelectedServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(32));
		multiplexServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(28));
		setAsOutputMenuItem = new ActionMenuItem(ActionFactory.getAction(140));
		encapsulateSelectedServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(26));
		multiplexSelectedServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(190));
		modulateSelectedServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(206));

		/**
		 * Stm Services Menu
		 */

		stmServicesMenu = new JMenu();
		stmServicesMenu.setText("Stm. Services");
		stmServicesMenu.setOpaque(false);
		stmServicesMenu.setForeground(Color.white);
		stmServicesMenu.setFont(UiConstants.tahomaBoldFont);
		addStreamingServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(11));
		modifyStreamingServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(114));
		deleteStreamingServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(50));
		viewStreamingServiceInfoMenuItem = new ActionMenuItem(ActionFactory.getAction(182));
		copyStreamingServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(22));
		refreshStreamingServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(127));
		startStreamingServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(149));
		stopStreamingServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(157));
		deleteAllStreamingServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(38));
		loadStreamingConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(85));
		saveStreamingConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(136));

		/**
		 * Trans Services Menu
		 */

		transServicesMenu = new JMenu();
		transServicesMenu.setText("Trans. Services");
		transServicesMenu.setOpaque(false);
		transServicesMenu.setForeground(Color.white);
		transServicesMenu.setFont(UiConstants.tahomaBoldFont);
		addNewTranscodedServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(12));
		modifyTranscodedServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(115));
		viewTranscodedServiceInfoMenuItem = new ActionMenuItem(ActionFactory.getAction(183));
		deleteTranscodedServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(53));
		copyTranscodedServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(23));
		refreshTranscodedServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(128));
		startTranscodedServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(150));
		stopTranscodedServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(158));
		deleteAllTranscodedServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(39));
		loadTranscodingConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(86));
		saveTranscodingConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(137));
		saveSdpInformationMenuItem = new ActionMenuItem(ActionFactory.getAction(138));

		/**
		 * Mux Services Menu
		 */

		muxServicesMenu = new JMenu();
		muxServicesMenu.setText("Mux. Services");
		muxServicesMenu.setOpaque(false);
		muxServicesMenu.setForeground(Color.white);
		muxServicesMenu.setFont(UiConstants.tahomaBoldFont);
		muxAddInputServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(3));
		muxStartConfigMultiplexingMenuItem = new ActionMenuItem(ActionFactory.getAction(141));
		muxDeleteMultiplexingServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(40));
		muxRefreshMultiplexingServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(119));
		muxLoadMultiplexingConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(79));
		muxSaveMultiplexingConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(131));

		/**
		 * Output Menu
		 */

		outputMenu = new JMenu();
		outputMenu.setText("Output");
		outputMenu.setOpaque(false);
		outputMenu.setForeground(Color.white);
		outputMenu.setFont(UiConstants.tahomaBoldFont);
		// Uses the same action number as muxAddInputServiceMenuItem. The two are separate
		// components in separate menus, so updateMuxServicesState sets their enabled states
		// independently.
		outputAddInputServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(3));
		startConfigOutputMenuItem = new ActionMenuItem(ActionFactory.getAction(142));
		deleteOutputMenuItem = new ActionMenuItem(ActionFactory.getAction(41));
		refreshOutputInformationMenuItem = new ActionMenuItem(ActionFactory.getAction(120));
		loadOutputConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(80));
		saveOutputConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(132));
		manualSwitchInputMenuItem = new ActionMenuItem(ActionFactory.getAction(160));

		/**
		 * Bridge COFDM Output Menu
		 */

		bridgeCofdmOutputMenu = new JMenu();
		bridgeCofdmOutputMenu.setText("Output");
		bridgeCofdmOutputMenu.setOpaque(false);
		bridgeCofdmOutputMenu.setForeground(Color.white);
		bridgeCofdmOutputMenu.setFont(UiConstants.tahomaBoldFont);
		bridgeCofdmAddNewInputServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(207));
		bridgeCofdmStartConfigMultiplexingMenuItem = new ActionMenuItem(ActionFactory.getAction(208));
		bridgeCofdmDeleteOutputMenuItem = new ActionMenuItem(ActionFactory.getAction(209));
		bridgeCofdmRefreshOutputInformationMenuItem = new ActionMenuItem(ActionFactory.getAction(210));
		bridgeCofdmLoadOutputConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(211));
		bridgeCofdmSaveOutputConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(212));
		bridgeCofdmManualSwitchInputMenuItem = new ActionMenuItem(ActionFactory.getAction(213));

		/**
		 * Multiplexed Menu
		 */

		multiplexedMenu = new JMenu();
		multiplexedMenu.setText("Multiplexed Services");
		multiplexedMenu.setOpaque(false);
		multiplexedMenu.setForeground(Color.white);
		multiplexedMenu.setFont(UiConstants.tahomaBoldFont);
		addNewInputMenuItem = new ActionMenuItem(ActionFactory.getAction(2));
		modifyMultiplexedServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(110));
		viewMultiplexedServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(166));
		deleteMultiplexedServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(45));
		deleteAllMultiplexedServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(37));
		refreshMultiplexedServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(123));
		startMultiplexingMenuItem = new ActionMenuItem(ActionFactory.getAction(146));
		stopMultiplexingMenuItem = new ActionMenuItem(ActionFactory.getAction(154));
		loadMultiplexingConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(82));
		addMultiplexingConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(400));
		saveMultiplexingConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(134));
		manageLcnListMenuItem = new ActionMenuItem(ActionFactory.getAction(401));

		/**
		 * Mux Modulator Multiplexed Menu
		 */

		muxModulatorMultiplexedMenu = new JMenu();
		muxModulatorMultiplexedMenu.setText("Multiplexed Services");
		muxModulatorMultiplexedMenu.setOpaque(false);
		muxModulatorMultiplexedMenu.setForeground(Color.white);
		muxModulatorMultiplexedMenu.setFont(UiConstants.tahomaBoldFont);
		muxModulatorAddNewInputMenuItem = new ActionMenuItem(ActionFactory.getAction(191));
		muxModulatorModifyMultiplexedServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(192));
		muxModulatorViewMultiplexedServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(193));
		muxModulatorDeleteMultiplexedServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(194));
		muxModulatorDeleteAllMultiplexedServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(195));
		muxModulatorRefreshMultiplexedServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(196));
		muxModulatorStartMultiplexingMenuItem = new ActionMenuItem(ActionFactory.getAction(197));
		muxModulatorStopMultiplexingMenuItem = new ActionMenuItem(ActionFactory.getAction(198));
		muxModulatorLoadMultiplexingConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(199));
		muxModulatorSaveMultiplexingConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(200));

		/**
		 * Excluded Pids Menu
		 */

		excludedPidsMenu = new JMenu();
		excludedPidsMenu.setText("Excluded PIDs");
		excludedPidsMenu.setOpaque(false);
		excludedPidsMenu.setForeground(Color.white);
		excludedPidsMenu.setFont(UiConstants.tahomaBoldFont);
		addExcludedPidMenuItem = new ActionMenuItem(ActionFactory.getAction(1));
		removeExcludedPidsMenuItem = new ActionMenuItem(ActionFactory.getAction(129));
		refreshExcludedPidsMenuItem = new ActionMenuItem(ActionFactory.getAction(125));
		startEncryptionMenuItem = new ActionMenuItem(ActionFactory.getAction(145));
		stopEncryptionMenuItem = new ActionMenuItem(ActionFactory.getAction(153));
		startDecryptionMenuItem = new ActionMenuItem(ActionFactory.getAction(143));
		stopDecryptionMenuItem = new ActionMenuItem(ActionFactory.getAction(151));

		/**
		 * Encapsulated Menu
		 */

		encapsulatedMenu = new JMenu();
		encapsulatedMenu.setText("Encapsulated Services");
		encapsulatedMenu.setOpaque(false);
		encapsulatedMenu.setForeground(Color.white);
		encapsulatedMenu.setFont(UiConstants.tahomaBoldFont);
		addEncapsulatorInputMenuItem = new ActionMenuItem(ActionFactory.getAction(5));
		modifyEncapsulatedServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(109));
		viewEncapsulatedServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(165));
		deleteEncapsulatedServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(44));
		resetEncapsulationInfoMenuItem = new ActionMenuItem(ActionFactory.getAction(36));
		refreshEncapsulatedServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(121));
		startEncapsulationMenuItem = new ActionMenuItem(ActionFactory.getAction(144));
		stopEncapsulationMenuItem = new ActionMenuItem(ActionFactory.getAction(152));
		loadEncapsulationInfoMenuItem = new ActionMenuItem(ActionFactory.getAction(81));
		saveEncapsulationInfoMenuItem = new ActionMenuItem(ActionFactory.getAction(133));

		/**
		 * Orion Services Menu
		 */

		orionServicesMenu = new JMenu();
		orionServicesMenu.setText("Orion Services");
		orionServicesMenu.setOpaque(false);
		orionServicesMenu.setForeground(Color.white);
		orionServicesMenu.setFont(UiConstants.tahomaBoldFont);
		addIpInputMenuItem = new ActionMenuItem(ActionFactory.getAction(6));
		modifyOrionServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(111));
		deleteOrionServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(47));
		viewOrionServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(179));
		deleteAllOrionServicesMenuItem = new ActionMenuItem(ActionFactory.getAction(187));
		refreshOrionServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(124));
		startOrionServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(147));
		stopOrionServiceMenuItem = new ActionMenuItem(ActionFactory.getAction(155));
		loadOrionConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(84));
		saveOrionConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(135));
		orionManualSwitchInputMenuItem = new ActionMenuItem(ActionFactory.getAction(161));

		/**
		 * Search Menu
		 */

		searchMenu = new JMenu();
		searchMenu.setText("Search");
		searchMenu.setOpaque(false);
		searchMenu.setForeground(Color.white);
		searchMenu.setFont(UiConstants.tahomaBoldFont);
		automaticSearchMenuItem = new ActionMenuItem(ActionFactory.getAction(13));
		manualSearchMenuItem = new ActionMenuItem(ActionFactory.getAction(107));

		/**
		 * View Menu
		 */

		viewMenu = new JMenu();
		viewMenu.setText("View");
		viewMenu.setOpaque(false);
		viewMenu.setForeground(Color.white);
		viewMenu.setFont(UiConstants.tahomaBoldFont);
		filterMenuItem = new ActionMenuItem(ActionFactory.getAction(59));
		// The labels passed here are replaced when setAction is called below, because
		// AbstractButton takes its text from the action's name. The initial selected flags set the
		// defaults: Normal View and Device Manager.
		normalViewItem = new JCheckBoxMenuItem("Normal View", true);
		advancedViewItem = new JCheckBoxMenuItem("Advanced View", false);
		deviceManagerViewItem = new JCheckBoxMenuItem("Device Manager", true);
		serviceManagerViewItem = new JCheckBoxMenuItem("Service Manager", false);
		byTypeMenu = new JMenu();
		byTypeItemDvbs = new JCheckBoxMenuItem("DVBS/DVBS2", true);
		byTypeItemDvbt = new JCheckBoxMenuItem("DVBT", true);
		byTypeItemDvbc = new JCheckBoxMenuItem("DVBC", true);
		byTypeItemDvba = new JCheckBoxMenuItem("DVBA", true);
		byTypeItemBridgeIn = new JCheckBoxMenuItem("BRIDGE-IN", true);
		byTypeItemBridge = new JCheckBoxMenuItem("BRIDGE", true);
		byTypeItemTrans = new JCheckBoxMenuItem("TRANS", true);
		byTypeItemIpmux = new JCheckBoxMenuItem("IPMUX", true);
		byTypeItemCdne = new JCheckBoxMenuItem("CDNE/CDND", true);
		byTypeItemMuxAsi = new JCheckBoxMenuItem("MUX-ASI", true);
		byTypeItemMuxCofdm = new JCheckBoxMenuItem("MUX-COFDM", true);
		byTypeItemBridgeCofdm = new JCheckBoxMenuItem("BRIDGE-COFDM", true);
		byTypeItemOrionEnc = new JCheckBoxMenuItem("ORION-ENC", true);
		byTypeItemOrionRcv = new JCheckBoxMenuItem("ORION-RCV", true);

		filterMenuItem.setAction(ActionFactory.getAction(59));
		normalViewItem.setAction(ActionFactory.getAction(178));
		// Clearing the icon after setAction removes any icon the action supplied, so these two
		// check boxes show only their check mark.
		normalViewItem.setIcon(null);
		advancedViewItem.setAction(ActionFactory.getAction(163));
		advancedViewItem.setIcon(null);
		deviceManagerViewItem.setAction(ActionFactory.getAction(164));
		serviceManagerViewItem.setAction(ActionFactory.getAction(181));

		// Reusing the variable for the second group leaves the first group intact, because each
		// ButtonGroup keeps its own buttons.
		ButtonGroup group = new ButtonGroup();
		group.add(normalViewItem);
		group.add(advancedViewItem);
		group = new ButtonGroup();
		group.add(deviceManagerViewItem);
		group.add(serviceManagerViewItem);

		byTypeMenu.setText("By Type");

		// Each type filter gets its own action plus this bar as ItemListener. A toggle therefore
		// runs the action and also calls itemStateChanged, which reopens the menus.
		byTypeItemDvbs.setAction(ActionFactory.getAction(172));
		byTypeItemDvbs.addItemListener(this);
		byTypeItemDvbt.setAction(ActionFactory.getAction(173));
		byTypeItemDvbt.addItemListener(this);
		byTypeItemDvbc.setAction(ActionFactory.getAction(171));
		byTypeItemDvbc.addItemListener(this);
		byTypeItemDvba.setAction(ActionFactory.getAction(167));
		byTypeItemDvba.addItemListener(this);
		byTypeItemBridgeIn.setAction(ActionFactory.getAction(168));
		byTypeItemBridgeIn.addItemListener(this);
		byTypeItemBridge.setAction(ActionFactory.getAction(169));
		byTypeItemBridge.addItemListener(this);
		byTypeItemTrans.setAction(ActionFactory.getAction(177));
		byTypeItemTrans.addItemListener(this);
		byTypeItemIpmux.setAction(ActionFactory.getAction(174));
		byTypeItemIpmux.addItemListener(this);
		byTypeItemCdne.setAction(ActionFactory.getAction(170));
		byTypeItemCdne.addItemListener(this);
		byTypeItemMuxAsi.setAction(ActionFactory.getAction(300));
		byTypeItemMuxAsi.addItemListener(this);
		byTypeItemMuxCofdm.setAction(ActionFactory.getAction(189));
		byTypeItemMuxCofdm.addItemListener(this);
		byTypeItemBridgeCofdm.setAction(ActionFactory.getAction(214));
		byTypeItemBridgeCofdm.addItemListener(this);
		byTypeItemOrionEnc.setAction(ActionFactory.getAction(175));
		byTypeItemOrionEnc.addItemListener(this);
		byTypeItemOrionRcv.setAction(ActionFactory.getAction(176));
		byTypeItemOrionRcv.addItemListener(this);

		/**
		 * CI Manager Menu
		 */

		ciManagerMenu = new JMenu();
		ciManagerMenu.setText("CI Manager");
		ciManagerMenu.setOpaque(false);
		ciManagerMenu.setForeground(Color.white);
		ciManagerMenu.setFont(UiConstants.tahomaBoldFont);
		getSlotInformationMenuItem = new ActionMenuItem(ActionFactory.getAction(16));
		slotAMenu = new JMenu();
		slotAMenu.setText("SLOT A");
		slotAPowerOffMenuItem = new ActionMenuItem(ActionFactory.getAction(18));
		slotAResetMenuItem = new ActionMenuItem(ActionFactory.getAction(20));
		slotBMenu = new JMenu();
		slotBMenu.setText("SLOT B");
		slotBPowerOffMenuItem = new ActionMenuItem(ActionFactory.getAction(19));
		slotBResetMenuItem = new ActionMenuItem(ActionFactory.getAction(21));
		enterCiMenuMenuItem = new ActionMenuItem(ActionFactory.getAction(17));

		/**
		 * Simulcrypt Menu
		 */

		simulcryptMenu = new JMenu();
		simulcryptMenu.setText("Simulcrypt");
		simulcryptMenu.setOpaque(false);
		simulcryptMenu.setForeground(Color.white);
		simulcryptMenu.setFont(UiConstants.tahomaBoldFont);
		simulcryptMenuItem = new ActionMenuItem(ActionFactory.getAction(186));

		/**
		 * Configuration Menu
		 */

		configurationMenu = new JMenu();
		configurationMenu.setText("Configuration");
		configurationMenu.setOpaque(false);
		configurationMenu.setForeground(Color.white);
		configurationMenu.setFont(UiConstants.tahomaBoldFont);
		systemConfigMenuItem = new ActionMenuItem(ActionFactory.getAction(162));
		defaultConfigMenuItem = new ActionMenuItem(ActionFactory.getAction(35));
		lnbSettingsMenuItem = new ActionMenuItem(ActionFactory.getAction(78));
		deviceSettingsMenuItem = new ActionMenuItem(ActionFactory.getAction(57));
		deviceLicenceMenu = new JMenu();
		deviceLicenceMenu.setText("Device Licence");
		deviceLicenceMenuItem1 = new ActionMenuItem(ActionFactory.getAction(61));
		deviceLicenceMenuItem2 = new ActionMenuItem(ActionFactory.getAction(139));
		getDeviceLogMenuItem = new ActionMenuItem(ActionFactory.getAction(60));
		sapConfigurationMenuItem = new ActionMenuItem(ActionFactory.getAction(130));
		setSptsModeMenuItem = new ActionMenuItem(ActionFactory.getAction(56));
		setMptsModeMenuItem = new ActionMenuItem(ActionFactory.getAction(55));
		setIpdcModeMenuItem = new ActionMenuItem(ActionFactory.getAction(1000));
		setBridgeModeMenuItem = new ActionMenuItem(ActionFactory.getAction(14));
		setMultiplexingModeMenuItem = new ActionMenuItem(ActionFactory.getAction(15));
		setGatewayModeMenuItem = new ActionMenuItem(ActionFactory.getAction(117));
		setDesencapsulationModeMenuItem = new ActionMenuItem(ActionFactory.getAction(116));

		/**
		 * Help Menu
		 */

		helpMenu = new JMenu();
		helpMenu.setText("Help");
		helpMenu.setOpaque(false);
		helpMenu.setForeground(Color.white);
		helpMenu.setFont(UiConstants.tahomaBoldFont);
		aboutMenuItem = new ActionMenuItem(ActionFactory.getAction(63));


		// This order is the left-to-right order in the bar. showMenuForMode hides most of these,
		// so only a few show for any one mode and device type.
		add(fileMenu);
		add(managerMenu);
		add(highAvailabilityMenu);
		add(servicesMenu);
		add(servicesMenu2);
		add(stmServicesMenu);
		add(transServicesMenu);
		add(muxServicesMenu);
		add(outputMenu);
		add(bridgeCofdmOutputMenu);
		add(multiplexedMenu);
		add(muxModulatorMultiplexedMenu);
		add(orionServicesMenu);
		add(excludedPidsMenu);
		add(encapsulatedMenu);
		add(searchMenu);
		add(viewMenu);
		add(ciManagerMenu);
		add(simulcryptMenu);
		add(configurationMenu);
		add(helpMenu);



		// Separators split fileMenu into database, the two numbered items, log, and exit.
		fileMenu.add(importDatabaseMenuItem);
		fileMenu.add(exportDatabaseMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(fileMenuItem3);
		fileMenu.add(fileMenuItem4);
		fileMenu.addSeparator();
		fileMenu.add(saveLogMenuItem);
		fileMenu.add(clearLogMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(exitMenuItem);


		managerMenu.add(connectMenuItem);
		managerMenu.add(disconnectMenuItem);
		managerMenu.add(manualConnectionMenuItem);
		managerMenu.addSeparator();
		remoteDevicesMenu.add(removeRemoteDevicesMenuItem);
		remoteDevicesMenu.addSeparator();
		remoteDevicesMenu.add(loadRemoteDevicesListMenuItem);
		remoteDevicesMenu.add(saveRemoteDevicesListMenuItem);
		managerMenu.add(remoteDevicesMenu);
		managerMenu.addSeparator();
		groupsMenu.add(createGroupMenuItem);
		groupsMenu.add(modifyGroupMenuItem);
		groupsMenu.add(removeGroupMenuItem);
		managerMenu.add(groupsMenu);
		managerMenu.addSeparator();
		managerMenu.add(uploadFirmwareMenuItem);
		managerMenu.add(uploadAllMenuItem);
		managerMenu.addSeparator();
		managerMenu.add(resetDeviceMenuItem);
		managerMenu.addSeparator();
		managerMenu.add(suspendDeviceMenuItem);
		managerMenu.add(resumeDeviceMenuItem);
		managerMenu.add(suspendAllMenuItem);
		managerMenu.add(resumeAllMenuItem);
		managerMenu.addSeparator();
		managerMenu.add(viewDevicesOffMenuItem);
		managerMenu.add(deleteDeviceOffMenuItem);
		managerMenu.add(moreInfoMenuItem);

		highAvailabilityMenu.add(createEncoderMenuItem);
		highAvailabilityMenu.add(modifyEncoderMenuItem);
		highAvailabilityMenu.add(removeEncoderMenuItem);
		highAvailabilityMenu.add(viewEncoderMenuItem);
		highAvailabilityMenu.addSeparator();
		highAvailabilityMenu.add(createClusterMenu);
		createClusterMenu.add(groupClusterMenuItem);
		createClusterMenu.add(deviceClusterMenuItem);
		highAvailabilityMenu.add(modifyClusterMenuItem);
		highAvailabilityMenu.add(removeClusterMenuItem);
		highAvailabilityMenu.add(viewClusterMenuItem);
		highAvailabilityMenu.addSeparator();
		highAvailabilityMenu.add(startClusterMenuItem);
		highAvailabilityMenu.add(stopClusterMenuItem);
		highAvailabilityMenu.add(manualSwitchMenuItem);
		highAvailabilityMenu.addSeparator();
		highAvailabilityMenu.add(actualizeAlarmsMenuItem);
		highAvailabilityMenu.addSeparator();
		highAvailabilityMenu.add(asiSwitchConfigurationMenuItem);
		highAvailabilityMenu.add(sdiSwitchConfigurationMenuItem);


		servicesMenu.add(deleteServicesMenuItem);
		servicesMenu.add(deleteFrequenciesMenuItem);
		servicesMenu.add(deleteNetworkMenuItem);
		servicesMenu.addSeparator();
		servicesMenu.add(addNewSatelliteMenuItem);
		servicesMenu.add(modifySatelliteMenuItem);
		servicesMenu.add(deleteSatelliteMenuItem);
		servicesMenu.add(completeSatelliteListMenuItem);
		servicesMenu.add(addNewCableOperatorMenuItem);
		servicesMenu.add(modifyCableOperatorMenuItem);
		servicesMenu.add(deleteCableOperatorMenuItem);
		servicesMenu.add(addNewZoneMenuItem);
		servicesMenu.add(modifyZoneMenuItem);
		servicesMenu.add(deleteZoneMenuItem);
		servicesMenu.add(addNewSubzoneMenuItem);
		servicesMenu.add(deleteSubzoneMenuItem);
		servicesMenu.add(completeZoneListMenuItem);
		servicesMenu.addSeparator();
		servicesMenu.add(refreshServiceMenuItem);
		servicesMenu.addSeparator();
		servicesMenu.add(createMptsServiceMenuItem);
		servicesMenu.add(createStreamingServiceMenuItem);
		servicesMenu.add(createStrmServiceAllPidsMenuItem);
		servicesMenu.add(createOrionServiceMenuItem);



		servicesMenu2.add(refreshServicesListMenuItem);
		servicesMenu2.addSeparator();
		servicesMenu2.add(transcodeSelectedServicesMenuItem);
		servicesMenu2.add(multiplexServicesMenuItem);
		servicesMenu2.add(setAsOutputMenuItem);
		servicesMenu2.add(encapsulateSelectedServicesMenuItem);
		servicesMenu2.add(multiplexSelectedServicesMenuItem);
		servicesMenu2.add(modulateSelectedServicesMenuItem);

		stmServicesMenu.add(addStreamingServiceMenuItem);
		stmServicesMenu.add(modifyStreamingServiceMenuItem);
		stmServicesMenu.add(copyStreamingServiceMenuItem);
		stmServicesMenu.add(viewStreamingServiceInfoMenuItem);
		stmServicesMenu.add(deleteStreamingServicesMenuItem);
		stmServicesMenu.add(deleteAllStreamingServicesMenuItem);
		stmServicesMenu.addSeparator();
		stmServicesMenu.add(refreshStreamingServicesMenuItem);
		stmServicesMenu.add(getSlotInformationMenuItem);
		stmServicesMenu.addSeparator();
		stmServicesMenu.add(startStreamingServicesMenuItem);
		stmServicesMenu.add(stopStreamingServicesMenuItem);
		stmServicesMenu.addSeparator();
		stmServicesMenu.add(loadStreamingConfigurationMenuItem);
		stmServicesMenu.add(saveStreamingConfigurationMenuItem);


		transServicesMenu.add(addNewTranscodedServiceMenuItem);
		transServicesMenu.add(modifyTranscodedServiceMenuItem);
		transServicesMenu.add(viewTranscodedServiceInfoMenuItem);
		transServicesMenu.add(copyTranscodedServiceMenuItem);
		transServicesMenu.add(deleteTranscodedServicesMenuItem);
		transServicesMenu.add(deleteAllTranscodedServicesMenuItem);
		transServicesMenu.addSeparator();
		transServicesMenu.add(refreshTranscodedServicesMenuItem);
		transServicesMenu.addSeparator();
		transServicesMenu.add(startTranscodedServicesMenuItem);
		transServicesMenu.add(stopTranscodedServicesMenuItem);
		transServicesMenu.addSeparator();
		transServicesMenu.add(loadTranscodingConfigurationMenuItem);
		transServicesMenu.add(saveTranscodingConfigurationMenuItem);
		transServicesMenu.addSeparator();
		transServicesMenu.add(saveSdpInformationMenuItem);


		muxServicesMenu.add(muxAddInputServiceMenuItem);
		muxServicesMenu.add(muxStartConfigMultiplexingMenuItem);
		muxServicesMenu.addSeparator();
		muxServicesMenu.add(muxDeleteMultiplexingServicesMenuItem);
		muxServicesMenu.add(muxRefreshMultiplexingServicesMenuItem);
		muxServicesMenu.addSeparator();
		muxServicesMenu.add(muxLoadMultiplexingConfigurationMenuItem);
		muxServicesMenu.add(muxSaveMultiplexingConfigurationMenuItem);

		outputMenu.add(outputAddInputServiceMenuItem);
		outputMenu.add(startConfigOutputMenuItem);
		outputMenu.addSeparator();
		outputMenu.add(deleteOutputMenuItem);
		outputMenu.add(refreshOutputInformationMenuItem);
		outputMenu.addSeparator();
		outputMenu.add(loadOutputConfigurationMenuItem);
		outputMenu.add(saveOutputConfigurationMenuItem);
		outputMenu.addSeparator();
		outputMenu.add(manualSwitchInputMenuItem);

		bridgeCofdmOutputMenu.add(bridgeCofdmAddNewInputServiceMenuItem);
		bridgeCofdmOutputMenu.add(bridgeCofdmStartConfigMultiplexingMenuItem);
		bridgeCofdmOutputMenu.addSeparator();
		bridgeCofdmOutputMenu.add(bridgeCofdmDeleteOutputMenuItem);
		bridgeCofdmOutputMenu.add(bridgeCofdmRefreshOutputInformationMenuItem);
		bridgeCofdmOutputMenu.addSeparator();
		bridgeCofdmOutputMenu.add(bridgeCofdmLoadOutputConfigurationMenuItem);
		bridgeCofdmOutputMenu.add(bridgeCofdmSaveOutputConfigurationMenuItem);
		bridgeCofdmOutputMenu.addSeparator();
		bridgeCofdmOutputMenu.add(bridgeCofdmManualSwitchInputMenuItem);

		multiplexedMenu.add(addNewInputMenuItem);
		multiplexedMenu.add(modifyMultiplexedServiceMenuItem);
		multiplexedMenu.add(viewMultiplexedServiceMenuItem);
		multiplexedMenu.add(deleteMultiplexedServicesMenuItem);
		multiplexedMenu.add(deleteAllMultiplexedServicesMenuItem);
		multiplexedMenu.addSeparator();
		multiplexedMenu.add(refreshMultiplexedServicesMenuItem);
		multiplexedMenu.addSeparator();
		multiplexedMenu.add(startMultiplexingMenuItem);
		multiplexedMenu.add(stopMultiplexingMenuItem);
		multiplexedMenu.addSeparator();
		multiplexedMenu.add(loadMultiplexingConfigurationMenuItem);
		multiplexedMenu.add(addMultiplexingConfigurationMenuItem);
		multiplexedMenu.add(saveMultiplexingConfigurationMenuItem);
		multiplexedMenu.addSeparator();
		multiplexedMenu.add(manageLcnListMenuItem);

		muxModulatorMultiplexedMenu.add(muxModulatorAddNewInputMenuItem);
		muxModulatorMultiplexedMenu.add(muxModulatorModifyMultiplexedServiceMenuItem);
		muxModulatorMultiplexedMenu.add(muxModulatorViewMultiplexedServiceMenuItem);
		muxModulatorMultiplexedMenu.add(muxModulatorDeleteMultiplexedServicesMenuItem);
		muxModulatorMultiplexedMenu.add(muxModulatorDeleteAllMultiplexedServicesMenuItem);
		muxModulatorMultiplexedMenu.addSeparator();
		muxModulatorMultiplexedMenu.add(muxModulatorRefreshMultiplexedServicesMenuItem);
		muxModulatorMultiplexedMenu.addSeparator();
		muxModulatorMultiplexedMenu.add(muxModulatorStartMultiplexingMenuItem);
		muxModulatorMultiplexedMenu.add(muxModulatorStopMultiplexingMenuItem);
		muxModulatorMultiplexedMenu.addSeparator();
		muxModulatorMultiplexedMenu.add(muxModulatorLoadMultiplexingConfigurationMenuItem);
		muxModulatorMultiplexedMenu.add(muxModulatorSaveMultiplexingConfigurationMenuItem);

		excludedPidsMenu.add(addExcludedPidMenuItem);
		excludedPidsMenu.add(removeExcludedPidsMenuItem);
		excludedPidsMenu.addSeparator();
		excludedPidsMenu.add(refreshExcludedPidsMenuItem);
		excludedPidsMenu.addSeparator();
		excludedPidsMenu.add(startEncryptionMenuItem);
		excludedPidsMenu.add(stopEncryptionMenuItem);
		excludedPidsMenu.add(startDecryptionMenuItem);
		excludedPidsMenu.add(stopDecryptionMenuItem);

		encapsulatedMenu.add(addEncapsulatorInputMenuItem);
		encapsulatedMenu.add(modifyEncapsulatedServiceMenuItem);
		encapsulatedMenu.add(viewEncapsulatedServiceMenuItem);
		encapsulatedMenu.add(deleteEncapsulatedServicesMenuItem);
		encapsulatedMenu.add(resetEncapsulationInfoMenuItem);
		encapsulatedMenu.addSeparator();
		encapsulatedMenu.add(refreshEncapsulatedServicesMenuItem);
		encapsulatedMenu.addSeparator();
		encapsulatedMenu.add(startEncapsulationMenuItem);
		encapsulatedMenu.add(stopEncapsulationMenuItem);
		encapsulatedMenu.addSeparator();
		encapsulatedMenu.add(loadEncapsulationInfoMenuItem);
		encapsulatedMenu.add(saveEncapsulationInfoMenuItem);

		orionServicesMenu.add(addIpInputMenuItem);
		orionServicesMenu.add(modifyOrionServiceMenuItem);
		orionServicesMenu.add(deleteOrionServiceMenuItem);
		orionServicesMenu.add(viewOrionServiceMenuItem);
		orionServicesMenu.add(deleteAllOrionServicesMenuItem);
		orionServicesMenu.addSeparator();
		orionServicesMenu.add(refreshOrionServiceMenuItem);
		orionServicesMenu.addSeparator();
		orionServicesMenu.add(startOrionServiceMenuItem);
		orionServicesMenu.add(stopOrionServiceMenuItem);
		orionServicesMenu.addSeparator();
		orionServicesMenu.add(loadOrionConfigurationMenuItem);
		orionServicesMenu.add(saveOrionConfigurationMenuItem);
		orionServicesMenu.addSeparator();
		orionServicesMenu.add(orionManualSwitchInputMenuItem);

		searchMenu.add(automaticSearchMenuItem);
		searchMenu.add(manualSearchMenuItem);



		viewMenu.add(filterMenuItem);
		viewMenu.addSeparator();
		viewMenu.add(normalViewItem);
		viewMenu.add(advancedViewItem);
		viewMenu.add(deviceManagerViewItem);
		viewMenu.add(serviceManagerViewItem);
		viewMenu.addSeparator();

		byTypeMenu.add(byTypeItemDvbs);
		byTypeMenu.add(byTypeItemDvbt);
		byTypeMenu.add(byTypeItemDvbc);
		byTypeMenu.add(byTypeItemDvba);
		byTypeMenu.add(byTypeItemBridgeIn);
		byTypeMenu.add(byTypeItemBridge);
		byTypeMenu.add(byTypeItemTrans);
		byTypeMenu.add(byTypeItemIpmux);
		byTypeMenu.add(byTypeItemCdne);
		byTypeMenu.add(byTypeItemMuxAsi);
		byTypeMenu.add(byTypeItemMuxCofdm);
		byTypeMenu.add(byTypeItemBridgeCofdm);
		byTypeMenu.add(byTypeItemOrionEnc);
		byTypeMenu.add(byTypeItemOrionRcv);
		// By Type goes last, so it sits at index 7, after the separator at 6 that
		// updateViewItemsState toggles together with it.
		viewMenu.add(byTypeMenu);

		// A Swing component has only one parent, so adding getSlotInformationMenuItem here takes it out of
		// stmServicesMenu, where it was placed earlier. From now on it appears only under the CI
		// Manager menu.
		ciManagerMenu.add(getSlotInformationMenuItem);
		ciManagerMenu.addSeparator();
		slotAMenu.add(slotAPowerOffMenuItem);
		slotAMenu.add(slotAResetMenuItem);
		ciManagerMenu.add(slotAMenu);
		slotBMenu.add(slotBPowerOffMenuItem);
		slotBMenu.add(slotBResetMenuItem);
		ciManagerMenu.add(slotBMenu);
		ciManagerMenu.addSeparator();
		ciManagerMenu.add(enterCiMenuMenuItem);


		simulcryptMenu.add(simulcryptMenuItem);

		// This add order produces separator indexes 5 and 13. Filling deviceLicenceMenu after it
		// has been added is allowed in Swing and changes no index in configurationMenu.
		configurationMenu.add(lnbSettingsMenuItem);
		configurationMenu.add(deviceSettingsMenuItem);
		configurationMenu.add(deviceLicenceMenu);
		configurationMenu.add(getDeviceLogMenuItem);
		configurationMenu.add(sapConfigurationMenuItem);
		configurationMenu.addSeparator();
		configurationMenu.add(setSptsModeMenuItem);
		configurationMenu.add(setMptsModeMenuItem);
		configurationMenu.add(setIpdcModeMenuItem);
		configurationMenu.add(setBridgeModeMenuItem);
		configurationMenu.add(setMultiplexingModeMenuItem);
		configurationMenu.add(setGatewayModeMenuItem);
		configurationMenu.add(setDesencapsulationModeMenuItem);
		configurationMenu.addSeparator();
		configurationMenu.add(systemConfigMenuItem);
		configurationMenu.add(defaultConfigMenuItem);
		deviceLicenceMenu.add(deviceLicenceMenuItem1);
		deviceLicenceMenu.add(deviceLicenceMenuItem2);

		helpMenu.add(aboutMenuItem);

		// Applies the configuration state for the device AppContext reports as current. At
		// construction time that is usually none, which hides every optional configuration item
		// and both separators.
		updateConfigurationMenuState(0);

		// The CI menu stays hidden until onCurrentChanged finds a device with firmware or a common
		// interface.
		ciManagerMenu.setVisible(false);
		// Every top-level menu gets the theme background. Submenus such as groupsMenu and
		// byTypeMenu keep the look-and-feel default.
		setBackground(ThemeManager.backgroundColor);
		fileMenu.setBackground(ThemeManager.backgroundColor);
		managerMenu.setBackground(ThemeManager.backgroundColor);
		highAvailabilityMenu.setBackground(ThemeManager.backgroundColor);
		searchMenu.setBackground(ThemeManager.backgroundColor);
		configurationMenu.setBackground(ThemeManager.backgroundColor);
		viewMenu.setBackground(ThemeManager.backgroundColor);
		helpMenu.setBackground(ThemeManager.backgroundColor);
		servicesMenu.setBackground(ThemeManager.backgroundColor);
		servicesMenu2.setBackground(ThemeManager.backgroundColor);
		stmServicesMenu.setBackground(ThemeManager.backgroundColor);
		orionServicesMenu.setBackground(ThemeManager.backgroundColor);
		transServicesMenu.setBackground(ThemeManager.backgroundColor);
		muxServicesMenu.setBackground(ThemeManager.backgroundColor);
		outputMenu.setBackground(ThemeManager.backgroundColor);
		bridgeCofdmOutputMenu.setBackground(ThemeManager.backgroundColor);
		multiplexedMenu.setBackground(ThemeManager.backgroundColor);
		muxModulatorMultiplexedMenu.setBackground(ThemeManager.backgroundColor);
		excludedPidsMenu.setBackground(ThemeManager.backgroundColor);
		encapsulatedMenu.setBackground(ThemeManager.backgroundColor);
		ciManagerMenu.setBackground(ThemeManager.backgroundColor);
		simulcryptMenu.setBackground(ThemeManager.backgroundColor);
	}

	/**
	 * Only onCurrentChanged calls this, after it has checked that its notification target is
	 * non-null. This method reads AppContext's current device instead, so that device must also be
	 * set. Example: type 0 and type 32 keep manual search visible, while types 2, 12 and 21 hide
	 * it.
	 */
	private void updateSearchMenuState(){
	    AbstractDevice device = AppContext.getInstance().getCurrentDevice();
	    byte devtype = device.getDeviceType();
	    // manualSearchMenuItem is hidden for the listed types. For example, type 32 keeps it and type 5
	    // hides it. A current device is required.
	    boolean state = devtype != 2 && devtype != 18 && devtype != 5 && devtype != 6
	    		&& devtype != 7 && devtype != 19 && devtype != 20 && devtype != 21
	    		&& devtype != 12 && devtype != 8 && devtype != 9;
	    manualSearchMenuItem.setVisible(state);
	   }

	/**
	 * Serves the default streaming menu, called from showMenuForMode in mode 2 and from
	 * onObservableUpdate. copyStreamingServiceMenuItem is both enabled by the selection and hidden
	 * by the device checks below, so it can be enabled yet invisible.
	 */
	private void updateStmServicesState(){
		int selected = AppContext.getInstance().getStreamingListView().
		getSelectedCount();
		boolean state = selected != 0;
		// These items act on selected services, so they need at least one selected. The add,
		// refresh, delete all and load items stay enabled regardless.
		modifyStreamingServiceMenuItem.setEnabled(state);
		viewStreamingServiceInfoMenuItem.setEnabled(state);
		copyStreamingServiceMenuItem.setEnabled(state);
		startStreamingServicesMenuItem.setEnabled(state);
		stopStreamingServicesMenuItem.setEnabled(state);
		deleteStreamingServicesMenuItem.setEnabled(state);
		saveStreamingConfigurationMenuItem.setEnabled(state);
		// getModeCode is AppContext's own code. It is distinct from the mode argument of
		// showMenuForMode, although both use small integers.
		boolean b = AppContext.getInstance().getModeCode() == 0;
		boolean B = AppContext.getInstance().getModeCode() == 2;

		AbstractDevice device = AppContext.getInstance().getCurrentDevice();

		final boolean stand = device.getSecondaryUnit() != null && device.getSecondaryUnit().isPresent();
		// A device that is not a FirmwareDeviceBase counts as having no firmware, so firmware
		// alone never hides the add item for it.
		final boolean s = device instanceof FirmwareDeviceBase ? ((FirmwareDeviceBase) device).hasFirmware() : false;
		// The add and copy items are hidden when the mode code is 0 or 2, when the device has firmware,
		// when a secondary unit is present, or for type 12.
		if(b || B || s || stand || device.getDeviceType() == 12){
			addStreamingServiceMenuItem.setVisible(false);
			copyStreamingServiceMenuItem.setVisible(false);
		}
		else{
			addStreamingServiceMenuItem.setVisible(true);
			copyStreamingServiceMenuItem.setVisible(true);
		}
	}

	/**
	 * Used for type 5 in mode 2 and on streaming list events for type 5. Unlike
	 * updateStmServicesState, it changes no visibility.
	 */
	private void updateTransServicesState(){
		int selected = AppContext.getInstance().getStreamingListView().
		getSelectedCount();
		boolean state = selected != 0;
		// Items acting on selected services need at least one selected. The add, refresh, delete
		// all and load items keep their state.
		modifyTranscodedServiceMenuItem.setEnabled(state);
		viewTranscodedServiceInfoMenuItem.setEnabled(state);
		copyTranscodedServiceMenuItem.setEnabled(state);
		startTranscodedServicesMenuItem.setEnabled(state);
		stopTranscodedServicesMenuItem.setEnabled(state);
		deleteTranscodedServicesMenuItem.setEnabled(state);
		saveTranscodingConfigurationMenuItem.setEnabled(state);
		// The SDP save item follows the selection like the other save item, so with nothing
		// selected both are disabled.
		saveSdpInformationMenuItem.setEnabled(state);
	}

	/**
	 * Applies only to bridge devices. The cast throws ClassCastException for any other current
	 * device. When the main window's selected view is not 2, the method returns before changing
	 * anything, leaving both muxServicesMenu and outputMenu as the caller set them.
	 */
	private void updateMuxServicesState(){
		if(AppContext.getInstance().getMainWindow().getSelectedView() != 2){
			return;
		}
		int selected = AppContext.getInstance().getStreamingListView()
		.getSelectedCount();
		boolean state = false;
		// The application-level DeviceManager from AppContext, not the imported com.cytaria
		// DeviceManager.
		zenraro.application.user.DeviceManager APPCTX = AppContext.getInstance();

		BridgeDevice device = (BridgeDevice)APPCTX.getCurrentDevice();
		BridgeConfig config = device.getBridgeConfig();
		// Bridge mode 2 swaps muxServicesMenu for outputMenu. Example: mode 2, slot 1, three
		// services selected gives add input disabled, start/config and save enabled, and manual
		// switch visible and enabled.
		if(config.getMode() == 2){
			muxServicesMenu.setVisible(false);
			outputMenu.setVisible(true);
			// outputAddInputServiceMenuItem is enabled only with an empty selection, the opposite of
			// the start/config and save items.
			boolean s = selected == 0;
			outputAddInputServiceMenuItem.setEnabled(s);
			state = selected != 0;
			startConfigOutputMenuItem.setEnabled(state);
			saveOutputConfigurationMenuItem.setEnabled(state);
			// component 8 is the separator above the last item
			if(config.getSlot() == -1){
				outputMenu.getMenuComponent(8).setVisible(false);
				manualSwitchInputMenuItem.setVisible(false);
			}
			else{
				outputMenu.getMenuComponent(8).setVisible(true);
				manualSwitchInputMenuItem.setVisible(true);
				// manualSwitchInputMenuItem needs at least one selected service and a slot other than 0.
				state = selected > 0 && config.getSlot() != 0 && config.getSlot() != -1;
				manualSwitchInputMenuItem.setEnabled(state);
			}
		}
		else{
			muxServicesMenu.setVisible(true);
			outputMenu.setVisible(false);
			state = selected < 8;
			// Adding a service through muxAddInputServiceMenuItem stays enabled below a selection limit.
			// The limit is 8, or 14 with a present secondary unit. For example, 7 selected enables
			// it and 8 disables it, unless the secondary unit is present, in which case up to 13
			// is allowed.
			if(device.getSecondaryUnit() != null && device.getSecondaryUnit().isPresent()){
				state = selected < 14;
			}
			muxAddInputServiceMenuItem.setEnabled(state);
			// In this branch start/config and save also require at least one selected service.
			state = selected != 0;
			muxStartConfigMultiplexingMenuItem.setEnabled(state);
			muxSaveMultiplexingConfigurationMenuItem.setEnabled(state);
		}
	}

	/**
	 * Used for type 7. The current device must be an IpmuxDevice: another class throws
	 * ClassCastException, and null throws at isSimulcryptEnabled. The add, delete all, refresh and
	 * load items keep their prior state.
	 */
	private void updateMultiplexedServicesState(){
		zenraro.application.user.DeviceManager APPCTX = AppContext.getInstance();

		IpmuxDevice device = (IpmuxDevice)APPCTX.getCurrentDevice();
		boolean b  = APPCTX.getStreamingListView().getSelectedCount() != 0;

		modifyMultiplexedServiceMenuItem.setEnabled(b);
		viewMultiplexedServiceMenuItem.setEnabled(b);
		deleteMultiplexedServicesMenuItem.setEnabled(b);
		startMultiplexingMenuItem.setEnabled(b);
		stopMultiplexingMenuItem.setEnabled(b);
		// The add configuration and LCN list items follow the selection like the other
		// selection-dependent items.
		addMultiplexingConfigurationMenuItem.setEnabled(b);
		manageLcnListMenuItem.setEnabled(b);
		// With simulcrypt enabled, the save item is available even with no selection.
		if(device.isSimulcryptEnabled()){
			saveMultiplexingConfigurationMenuItem.setEnabled(true);
		}
		else{
			saveMultiplexingConfigurationMenuItem.setEnabled(b);
		}

	}

	/**
	 * Reads no device, so any current device works. Only the selection count decides the items.
	 */
	private void updateMuxModulatorMultiplexedServicesState(){
		boolean b  = AppContext.getInstance().getStreamingListView().getSelectedCount() != 0;
		// The add, delete all, refresh and load items keep their state and do not depend on the
		// selection.
		muxModulatorModifyMultiplexedServiceMenuItem.setEnabled(b);
		muxModulatorViewMultiplexedServiceMenuItem.setEnabled(b);
		muxModulatorDeleteMultiplexedServicesMenuItem.setEnabled(b);
		muxModulatorStartMultiplexingMenuItem.setEnabled(b);
		muxModulatorStopMultiplexingMenuItem.setEnabled(b);
		muxModulatorSaveMultiplexingConfigurationMenuItem.setEnabled(b);
	}

	/**
	 * Used for type 21 in mode 2 and on its streaming list events. The current device must cast to
	 * BridgeDevice. As in updateMuxServicesState, nothing changes unless the main window's
	 * selected view is 2. Example: slot 0 with two selected shows manual switch but disables it.
	 */
	private void updateOutputServicesState(){
		if(AppContext.getInstance().getMainWindow().getSelectedView() != 2)
			return;

		int selected = AppContext.getInstance().getStreamingListView()
		.getSelectedCount();
		zenraro.application.user.DeviceManager APPCTX = AppContext.getInstance();
		BridgeDevice device = (BridgeDevice)APPCTX.getCurrentDevice();
		BridgeConfig config = device.getBridgeConfig();
		boolean s = selected == 0;
		// The add item is enabled only with nothing selected, and the start/config and save items
		// only with a selection. Manual switch input also needs a slot other than 0.
		bridgeCofdmAddNewInputServiceMenuItem.setEnabled(s);
		s = selected != 0;
		bridgeCofdmStartConfigMultiplexingMenuItem.setEnabled(s);
		bridgeCofdmSaveOutputConfigurationMenuItem.setEnabled(s);
		if(config.getSlot() == -1){
			// Component 8 is the separator just above bridgeCofdmManualSwitchInputMenuItem. It follows the item's
			// visibility, and both are hidden for slot -1.
			bridgeCofdmOutputMenu.getMenuComponent(8).setVisible(false);
			bridgeCofdmManualSwitchInputMenuItem.setVisible(false);
		}
		else{
			bridgeCofdmOutputMenu.getMenuComponent(8).setVisible(true);
			bridgeCofdmManualSwitchInputMenuItem.setVisible(true);
			s = selected > 0 && config.getSlot() != 0 && config.getSlot() != -1;
			bridgeCofdmManualSwitchInputMenuItem.setEnabled(s);
		}

	}

	/**
	 * Public, and also reached from the menu visibility and streaming list handlers. The current
	 * device must be an OrionReceiver or null: the cast runs before the null check, so another
	 * class throws ClassCastException.
	 */
	public final void updateOrionServicesState(){
		OrionReceiver device = (OrionReceiver)AppContext.getInstance().getCurrentDevice();
		if(device == null){
			return;
		}
		boolean b = AppContext.getInstance().getStreamingListView().getSelectedCount() > 0;
		// Unlike the add items of the other streaming menus, adding an IP input here needs a
		// selection too.
		addIpInputMenuItem.setEnabled(b);
		modifyOrionServiceMenuItem.setEnabled(b);
		deleteOrionServiceMenuItem.setEnabled(b);
		viewOrionServiceMenuItem.setEnabled(b);
		// Delete all is enabled whether or not anything is selected.
		deleteAllOrionServicesMenuItem.setEnabled(true);
		startOrionServiceMenuItem.setEnabled(b);
		stopOrionServiceMenuItem.setEnabled(b);
		saveOrionConfigurationMenuItem.setEnabled(b);
		// Device mode 0 offers manual switching. The switch is enabled only when the first item of
		// the main window's serviceList selection, cast to OrionReceiverService, has a non-null
		// source. The code assumes serviceList has at least one selected item whenever the
		// streaming list view's count is positive, because get(0) throws otherwise.
		if(device.getMode() == 0){
			orionManualSwitchInputMenuItem.setVisible(true);
			// Component 13 is the separator just above orionManualSwitchInputMenuItem and shares its
			// visibility.
			orionServicesMenu.getMenuComponent(13).setVisible(true);
			if(b){
				OrionReceiverService service = (OrionReceiverService)
				AppContext.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedItems().get(0);
				orionManualSwitchInputMenuItem.setEnabled(service.getSource() != null);
			}
			else{
				orionManualSwitchInputMenuItem.setEnabled(false);
			}
		}
		else{
			orionManualSwitchInputMenuItem.setVisible(false);
			orionServicesMenu.getMenuComponent(13).setVisible(false);
		}
	}

	/**
	 * Used for types 8 and 9 and for the three access notifications. The current device must be a
	 * FirmwareDevice or null. A device of another class throws ClassCastException at the cast.
	 */
	private void updateExcludedPidsState(){
		FirmwareDevice device = (FirmwareDevice)AppContext.getInstance().getCurrentDevice();
		// The cast accepts null, so the else branch handles a missing device. In that branch the
		// remove item keeps its previous enabled state.
		if(device != null){
			// CDNE devices use the encryption items, and all others use the decryption items, so
			// only one pair is ever visible.
			boolean s = device instanceof CdneDevice;
			startEncryptionMenuItem.setVisible(s);
			startDecryptionMenuItem.setVisible(!s);
			stopEncryptionMenuItem.setVisible(s);
			stopDecryptionMenuItem.setVisible(!s);
			// Status 1 enables the stop items and disables the start items, and every other status
			// does the reverse. Example: a CDNE device in status 1 shows only the encryption pair,
			// with stop enabled and start disabled.
			boolean ready = device.getStatus() == 1;
			boolean has = false;
			try{
				// Any failure reading the service ids counts as having none, which disables the
				// remove item.
				has = device.getServiceIds().size() > 0;
			}catch (Exception e) {
				//ignored
			}
			startEncryptionMenuItem.setEnabled(!ready);
			startDecryptionMenuItem.setEnabled(!ready);
			stopEncryptionMenuItem.setEnabled(ready);
			stopDecryptionMenuItem.setEnabled(ready);
			removeExcludedPidsMenuItem.setEnabled(has);
		}
		else{
			startEncryptionMenuItem.setVisible(false);
			startDecryptionMenuItem.setVisible(false);
			stopEncryptionMenuItem.setVisible(false);
			stopDecryptionMenuItem.setVisible(false);
		}
	}

	/**
	 * Used for type 33. It depends only on the selection count and changes no visibility.
	 */
	private void updateEncapsulatedServicesState(){
		boolean b = AppContext.getInstance().getStreamingListView()
		.getSelectedCount() != 0;

		// The add, reset, refresh and load items keep their state and do not depend on the selection.
		modifyEncapsulatedServiceMenuItem.setEnabled(b);
		viewEncapsulatedServiceMenuItem.setEnabled(b);
		deleteEncapsulatedServicesMenuItem.setEnabled(b);
		startEncapsulationMenuItem.setEnabled(b);
		stopEncapsulationMenuItem.setEnabled(b);
		saveEncapsulationInfoMenuItem.setEnabled(b);
	}

	/**
	 * Counts services that are active and not in a cluster, using AppContext's own tests. Example:
	 * three services, two of them active and one of those clustered, give a count of 1, so modify
	 * and remove group are enabled.
	 */
	private void updateGroupsState(){
		int count = 0;
		Vector services = AppContext.getInstance().getServices();
		Enumeration srvenum = services.elements();
		while(srvenum.hasMoreElements()){
			// Every element of the services Vector must be a RoutingTable, or the cast throws
			// ClassCastException.
			RoutingTable service = (RoutingTable)srvenum.nextElement();
			// Counts linked services not in a cluster, using isServiceInCluster. The high
			// availability count derives clustering from the ClusterDevice infos instead.
			if((AppContext.getInstance().isServiceActive(service)
				&& !(AppContext.getInstance().isServiceInCluster(service)))) {
			count++;
			}
		}

		// Modify and remove group need at least one such service. Create group keeps its state.
		boolean en = count > 0;
		modifyGroupMenuItem.setEnabled(en);
		removeGroupMenuItem.setEnabled(en);
	}

	/**
	 * Works in two parts. First it counts active services held by no ClusterDevice, to decide the
	 * group cluster item. Then it sets the cluster item states from the HA panel selection. A
	 * ServiceInfo selection and a RoutingTable selection each return early, and any other
	 * selection falls through to disable everything.
	 */
	public final void updateHighAvailabilityState(){
		// count linked services that are not yet part of any cluster
		int count = 0;
		// Cost is services times service infos. Each linked service scans the infos until a
		// ClusterDevice containing it is found.
		Enumeration srvenum = AppContext.getInstance().getServices().elements();
		while(srvenum.hasMoreElements()){
			RoutingTable service = (RoutingTable)srvenum.nextElement();
			if(AppContext.getInstance().isServiceActive(service)){
				boolean clustered = false;
				// Only ClusterDevice elements among the adapters can mark a service as clustered.
				// Other ServiceInfo kinds are skipped.
				Enumeration infos = AppContext.getInstance().getAdapters().elements();
				while(infos.hasMoreElements()){
					ServiceInfo info = (ServiceInfo)infos.nextElement();
					if(info instanceof ClusterDevice
						&& ((ClusterDevice)info).hasEndpoint(service)){
						clustered = true;
						break;
					}
				}
				if(!clustered){
					count++;
				}
			}
		}
		// Example: two active services, one of them an endpoint of some ClusterDevice, give a
		// count of 1, which enables the group cluster item.
		groupClusterMenuItem.setEnabled(count > 0);

		// The ServiceInfo test runs before the RoutingTable test, so an object of both kinds would
		// take the ServiceInfo branch.
		Object selection = AppContext.getInstance().getMainWindow().haPanel.getSelectedObject();
		if(selection != null){
			if(selection instanceof ServiceInfo){
				ServiceInfo info = (ServiceInfo)selection;
				// Modify and start cluster need state 0, and stop cluster needs any other state.
				// Remove and view cluster are enabled for any ServiceInfo selection.
				modifyClusterMenuItem.setEnabled(zenraro.application.user.DeviceManager.clusterState(info) == 0);
				removeClusterMenuItem.setEnabled(true);
				viewClusterMenuItem.setEnabled(true);
				startClusterMenuItem.setEnabled(zenraro.application.user.DeviceManager.clusterState(info) == 0);
				stopClusterMenuItem.setEnabled(zenraro.application.user.DeviceManager.clusterState(info) != 0);
				boolean failover = false;
				// Manual switch is enabled only for state 1 with a redundancy set. Type 0 always
				// qualifies and type 2 never does. Type 1 qualifies for a DeviceList or for a
				// cluster member whose active unit is not its primary. Type 3 qualifies only for a
				// member of a policy 2 cluster with the same active/primary mismatch. Example:
				// state 1, type 1, active kind 4, primary kind 3 gives true. Any other type gives
				// false.
				if(zenraro.application.user.DeviceManager.clusterState(info) == 1 && info.getGroup() != null){
					// The group value picks the redundancy type examined below. A null group
					// leaves failover false.
					switch(info.getGroup().getValue()){
						case 0:
							failover = true;
							break;
						case 1:
							if(info instanceof ClusterDevice){
								ClusterDevice member = (ClusterDevice)info;
								failover = member.getPrimary().getKind() != member.getActiveKind();
							}
							else{
								failover = info instanceof DeviceList;
							}
							break;
						case 2:
							failover = false;
							break;
						case 3:
							if(info instanceof ClusterDevice
								&& ((ClusterDevice)info).getSettings().getType() == 2){
								ClusterDevice member = (ClusterDevice)info;
								failover = member.getPrimary().getKind() != member.getActiveKind();
							}
							break;
						default:
							break;
					}
				}
				manualSwitchMenuItem.setEnabled(failover);
				// Actualize alarms is never enabled for a ServiceInfo selection. Only the
				// RoutingTable branch turns it on.
				actualizeAlarmsMenuItem.setEnabled(false);
				return;
			}
			// A cluster selection enables only actualize alarms.
			if(selection instanceof RoutingTable){
				modifyClusterMenuItem.setEnabled(false);
				removeClusterMenuItem.setEnabled(false);
				viewClusterMenuItem.setEnabled(false);
				startClusterMenuItem.setEnabled(false);
				stopClusterMenuItem.setEnabled(false);
				manualSwitchMenuItem.setEnabled(false);
				actualizeAlarmsMenuItem.setEnabled(true);
				return;
			}
		}
		// No selection, or a selection of another kind, disables modify cluster to actualize alarms.
		modifyClusterMenuItem.setEnabled(false);
		removeClusterMenuItem.setEnabled(false);
		viewClusterMenuItem.setEnabled(false);
		startClusterMenuItem.setEnabled(false);
		stopClusterMenuItem.setEnabled(false);
		manualSwitchMenuItem.setEnabled(false);
		actualizeAlarmsMenuItem.setEnabled(false);
	}

	/**
	 * Works only when AppContext has device settings. Without them all three encoder items keep
	 * their prior state. count is the number of encoders in the current settings' category, and
	 * ccount the number of those that are linked while their port is not.
	 */
	private void updateCreateClusterState(){
		zenraro.application.user.DeviceManager APPCTX = AppContext.getInstance();
		// Every element of this Vector is cast to EncoderDevice below, so a device of any other
		// class in it throws ClassCastException.
		Vector devices = APPCTX.getDevicesByType((byte) 48);
		if(AppContext.getInstance().getDeviceSettings() != null){
			long category = AppContext.getInstance().getDeviceSettings().getId();
			int count = 0;
			int ccount = 0;
			Enumeration enumer = devices.elements();
			while(enumer.hasMoreElements()){
				EncoderDevice device = (EncoderDevice)enumer.nextElement();
				if(device.getCategory() == category){
					count++;
					zenraro.application.user.DeviceManager appctxx = AppContext.getInstance();
					if(appctxx.isDeviceLinked(device) && !(AppContext.getInstance().isPortLinked(device))){
						ccount++;
					}
				}
			}

			// Example: in a category of three encoders where one is linked with its port unlinked,
			// modify, remove and view encoder are enabled. If that port is also linked, modify and
			// remove go off and view stays on.
			if(ccount > 0){
				modifyEncoderMenuItem.setEnabled(true);
				removeEncoderMenuItem.setEnabled(true);
			}
			else{
				modifyEncoderMenuItem.setEnabled(false);
				removeEncoderMenuItem.setEnabled(false);
			}

			if(count > 0){
				viewEncoderMenuItem.setEnabled(true);
			}
			else{
				viewEncoderMenuItem.setEnabled(false);
			}
		}
	}

	/**
	 * Returns the live menu. Visibility a caller sets on it is overwritten the next time
	 * showMenuForMode runs.
	 */
	public final JMenu getSearchMenu(){
		return this.searchMenu;
	}

	/**
	 * Ignores the event contents. Clicking viewMenu and then byTypeMenu reopens both menus, so
	 * after one type filter is toggled the user can toggle the next without reopening them.
	 * Programmatic setSelected calls also land here.
	 */
	public final void itemStateChanged(ItemEvent e) {
		viewMenu.doClick();
		byTypeMenu.doClick();
	}

	/**
	 * Modes 0 to 3 each set a fixed set of top-level menus. Modes 1 and 2 then refine the choice
	 * by the current device type, which must exist, because getDeviceType on null throws. Any
	 * other mode only updates the configuration menu. fileMenu, configurationMenu and helpMenu are
	 * never hidden here, and ciManagerMenu is left to onCurrentChanged.
	 */
	public final void showMenuForMode(int mode){
		// Runs before the switch, so configuration and simulcrypt visibility always reflect the
		// current device. Mode 3 takes the no-device branch there and hides every device-specific
		// configuration item.
		updateConfigurationMenuState(mode);
		switch(mode){
			// Mode 0 shows the manager and view menus and refreshes the manager, groups and view
			// items.
			case 0:
				managerMenu.setVisible(true);
				highAvailabilityMenu.setVisible(false);
				servicesMenu.setVisible(false);
				servicesMenu2.setVisible(false);
				stmServicesMenu.setVisible(false);
				orionServicesMenu.setVisible(false);
				transServicesMenu.setVisible(false);
				muxServicesMenu.setVisible(false);
				outputMenu.setVisible(false);
				bridgeCofdmOutputMenu.setVisible(false);
				multiplexedMenu.setVisible(false);
				muxModulatorMultiplexedMenu.setVisible(false);
				excludedPidsMenu.setVisible(false);
				encapsulatedMenu.setVisible(false);
				searchMenu.setVisible(false);
				viewMenu.setVisible(true);
				updateManagerItemsState();
				updateGroupsState();
				updateViewItemsState(mode);
				break;
			// Mode 1 picks between servicesMenu and servicesMenu2 by device type. Example: type 6
			// shows servicesMenu2 with either the multiplex or the set-as-output item, according
			// to the bridge mode.
			case 1:
			{
				managerMenu.setVisible(false);
				highAvailabilityMenu.setVisible(false);
				stmServicesMenu.setVisible(false);
				orionServicesMenu.setVisible(false);
				transServicesMenu.setVisible(false);
				muxServicesMenu.setVisible(false);
				outputMenu.setVisible(false);
				bridgeCofdmOutputMenu.setVisible(false);
				multiplexedMenu.setVisible(false);
				muxModulatorMultiplexedMenu.setVisible(false);
				excludedPidsMenu.setVisible(false);
				encapsulatedMenu.setVisible(false);
				zenraro.application.user.DeviceManager APPCTX = AppContext.getInstance();
				AbstractDevice device = APPCTX.getCurrentDevice();
				switch(device.getDeviceType()){
					case 5:
						servicesMenu.setVisible(false);
						servicesMenu2.setVisible(true);
						searchMenu.setVisible(false);
						viewMenu.setVisible(false);
						updateServicesForTypeFive();
						break;
					case 6:
						servicesMenu.setVisible(false);
						servicesMenu2.setVisible(true);
						searchMenu.setVisible(false);
						viewMenu.setVisible(false);
						updateServicesForTypeSix();
						break;
					case 7:
						servicesMenu.setVisible(false);
						servicesMenu2.setVisible(true);
						searchMenu.setVisible(false);
						viewMenu.setVisible(false);
						updateServicesForTypeSeven();
						break;
					// Types 8 and 9 hide both services menus as well as search and view.
					case 8:
					case 9:
						servicesMenu.setVisible(false);
						servicesMenu2.setVisible(false);
						searchMenu.setVisible(false);
						viewMenu.setVisible(false);
						break;
					case 19:
					case 20:
						servicesMenu.setVisible(false);
						servicesMenu2.setVisible(true);
						searchMenu.setVisible(false);
						viewMenu.setVisible(false);
						updateServicesForTypeNineteen();
						break;
					case 21:
						servicesMenu.setVisible(false);
						servicesMenu2.setVisible(true);
						searchMenu.setVisible(false);
						viewMenu.setVisible(false);
						updateServicesForTypeTwentyOne();
						break;
					case 32:
						servicesMenu.setVisible(true);
						servicesMenu2.setVisible(false);
						searchMenu.setVisible(true);
						viewMenu.setVisible(false);
						break;
					case 33:
						servicesMenu.setVisible(false);
						servicesMenu2.setVisible(true);
						searchMenu.setVisible(false);
						viewMenu.setVisible(false);
						updateBridgeServicesState();
						break;
					// Types without a dedicated case, such as 0 or 3, get servicesMenu, search and
					// view. View items are set for mode 1.
					default:
						servicesMenu.setVisible(true);
						servicesMenu2.setVisible(false);
						searchMenu.setVisible(true);
						viewMenu.setVisible(true);
						updateViewItemsState(mode);
				}
			}
			break;
			// Mode 2 shows at most one streaming menu per device type. Type 6 is the exception: it
			// sets both muxServicesMenu and outputMenu visible, and updateMuxServicesState then
			// hides one of them when the selected view is 2.
			case 2:
					managerMenu.setVisible(false);
					highAvailabilityMenu.setVisible(false);
					servicesMenu.setVisible(false);
					servicesMenu2.setVisible(false);
					searchMenu.setVisible(false);
					// Declared without braces, these names stay in scope for the rest of the
					// switch block. Case 1 wraps its own declarations of the same names in a
					// block, so the two do not clash.
					zenraro.application.user.DeviceManager APPCTX = AppContext.getInstance();
					AbstractDevice device = APPCTX.getCurrentDevice();
					switch(device.getDeviceType()){
					case 5:
						stmServicesMenu.setVisible(false);
						transServicesMenu.setVisible(true);
						muxServicesMenu.setVisible(false);
						outputMenu.setVisible(false);
						bridgeCofdmOutputMenu.setVisible(false);
						multiplexedMenu.setVisible(false);
						muxModulatorMultiplexedMenu.setVisible(false);
						excludedPidsMenu.setVisible(false);
						encapsulatedMenu.setVisible(false);
						orionServicesMenu.setVisible(false);
						viewMenu.setVisible(false);
						updateTransServicesState();
						break;
					case 6:
						stmServicesMenu.setVisible(false);
						transServicesMenu.setVisible(false);
						muxServicesMenu.setVisible(true);
						outputMenu.setVisible(true);
						bridgeCofdmOutputMenu.setVisible(false);
						multiplexedMenu.setVisible(false);
						muxModulatorMultiplexedMenu.setVisible(false);
						excludedPidsMenu.setVisible(false);
						encapsulatedMenu.setVisible(false);
						orionServicesMenu.setVisible(false);
						viewMenu.setVisible(false);
						updateMuxServicesState();
						break;
					case 7:
						stmServicesMenu.setVisible(false);
						transServicesMenu.setVisible(false);
						muxServicesMenu.setVisible(false);
						outputMenu.setVisible(false);
						bridgeCofdmOutputMenu.setVisible(false);
						multiplexedMenu.setVisible(true);
						muxModulatorMultiplexedMenu.setVisible(false);
						excludedPidsMenu.setVisible(false);
						encapsulatedMenu.setVisible(false);
						orionServicesMenu.setVisible(false);
						viewMenu.setVisible(false);
						updateMultiplexedServicesState();
						break;
					case 8:
					case 9:
						stmServicesMenu.setVisible(false);
						transServicesMenu.setVisible(false);
						muxServicesMenu.setVisible(false);
						outputMenu.setVisible(false);
						bridgeCofdmOutputMenu.setVisible(false);
						multiplexedMenu.setVisible(false);
						muxModulatorMultiplexedMenu.setVisible(false);
						excludedPidsMenu.setVisible(true);
						encapsulatedMenu.setVisible(false);
						orionServicesMenu.setVisible(false);
						viewMenu.setVisible(false);
						updateExcludedPidsState();
						break;
					case 19:
					case 20:
						stmServicesMenu.setVisible(false);
						transServicesMenu.setVisible(false);
						muxServicesMenu.setVisible(false);
						outputMenu.setVisible(false);
						bridgeCofdmOutputMenu.setVisible(false);
						multiplexedMenu.setVisible(false);
						muxModulatorMultiplexedMenu.setVisible(true);
						excludedPidsMenu.setVisible(false);
						encapsulatedMenu.setVisible(false);
						orionServicesMenu.setVisible(false);
						viewMenu.setVisible(false);
						updateMuxModulatorMultiplexedServicesState();
						break;
					case 21:
						stmServicesMenu.setVisible(false);
						transServicesMenu.setVisible(false);
						muxServicesMenu.setVisible(false);
						outputMenu.setVisible(false);
						bridgeCofdmOutputMenu.setVisible(true);
						multiplexedMenu.setVisible(false);
						muxModulatorMultiplexedMenu.setVisible(false);
						excludedPidsMenu.setVisible(false);
						encapsulatedMenu.setVisible(false);
						orionServicesMenu.setVisible(false);
						viewMenu.setVisible(false);
						updateOutputServicesState();
						break;
					case 32:
						stmServicesMenu.setVisible(false);
						transServicesMenu.setVisible(false);
						muxServicesMenu.setVisible(false);
						outputMenu.setVisible(false);
						bridgeCofdmOutputMenu.setVisible(false);
						multiplexedMenu.setVisible(false);
						muxModulatorMultiplexedMenu.setVisible(false);
						excludedPidsMenu.setVisible(false);
						encapsulatedMenu.setVisible(false);
						orionServicesMenu.setVisible(true);
						viewMenu.setVisible(false);
						updateOrionServicesState();
						break;
					case 33:
						stmServicesMenu.setVisible(false);
						transServicesMenu.setVisible(false);
						muxServicesMenu.setVisible(false);
						outputMenu.setVisible(false);
						bridgeCofdmOutputMenu.setVisible(false);
						multiplexedMenu.setVisible(false);
						muxModulatorMultiplexedMenu.setVisible(false);
						excludedPidsMenu.setVisible(false);
						encapsulatedMenu.setVisible(true);
						orionServicesMenu.setVisible(false);
						viewMenu.setVisible(false);
						updateEncapsulatedServicesState();
						break;
					default:
						stmServicesMenu.setVisible(true);
						transServicesMenu.setVisible(false);
						muxServicesMenu.setVisible(false);
						outputMenu.setVisible(false);
						bridgeCofdmOutputMenu.setVisible(false);
						multiplexedMenu.setVisible(false);
						muxModulatorMultiplexedMenu.setVisible(false);
						excludedPidsMenu.setVisible(false);
						encapsulatedMenu.setVisible(false);
						orionServicesMenu.setVisible(false);
						viewMenu.setVisible(true);
						updateStmServicesState();
						updateViewItemsState(mode);
						break;
				}
				break;
			// Mode 3 shows only the high availability menu besides the menus that always show, and
			// refreshes both the cluster and encoder items.
			case 3:
				managerMenu.setVisible(false);
				highAvailabilityMenu.setVisible(true);
				servicesMenu.setVisible(false);
				servicesMenu2.setVisible(false);
				stmServicesMenu.setVisible(false);
				transServicesMenu.setVisible(false);
				muxServicesMenu.setVisible(false);
				outputMenu.setVisible(false);
				bridgeCofdmOutputMenu.setVisible(false);
				multiplexedMenu.setVisible(false);
				muxModulatorMultiplexedMenu.setVisible(false);
				excludedPidsMenu.setVisible(false);
				encapsulatedMenu.setVisible(false);
				orionServicesMenu.setVisible(false);
				searchMenu.setVisible(false);
				viewMenu.setVisible(false);
				updateHighAvailabilityState();
				updateCreateClusterState();
				break;
			default:
				break;
		}
	}

	/**
	 * Example: two known devices with a licence available enable connect and every device action.
	 * With zero devices, or with no licence, they are all disabled. Disconnect is always turned
	 * off here and is turned on only by onCurrentChanged.
	 */
	public final void updateManagerItemsState(){
		zenraro.application.user.DeviceManager APPCTXX = AppContext.getInstance();
		int count = APPCTXX.getDeviceCount();
		// Most manager items need at least one device and an available licence. manualConnectionMenuItem
		// is never changed by this class.
		boolean b = count > 0 && LicenceManager.getInstance().isAvailable();
		connectMenuItem.setEnabled(b);
		disconnectMenuItem.setEnabled(false);
		uploadFirmwareMenuItem.setEnabled(b);
		uploadAllMenuItem.setEnabled(b);
		resetDeviceMenuItem.setEnabled(b);
		suspendDeviceMenuItem.setEnabled(b);
		resumeDeviceMenuItem.setEnabled(b);
		suspendAllMenuItem.setEnabled(b);
		resumeAllMenuItem.setEnabled(b);
		viewDevicesOffMenuItem.setEnabled(b);
		deleteDeviceOffMenuItem.setEnabled(b);
		moreInfoMenuItem.setEnabled(b);
		// Connected devices are counted separately from the total device count, so the remote
		// device items can be off while connect is on.
		boolean B = AppContext.getInstance().countConnectedDevices() > 0;


		boolean flagEnabled = false;
		// If reading the licence flag throws, the flag stays false, which hides the groups submenu
		// and both of its separators.
		try{
			flagEnabled = LicenceManager.getInstance().isFlagEnabled();
		}catch (Exception e) {
		}
		groupsMenu.setVisible(flagEnabled);
		// Removing devices and saving the list need at least one connected device. Loading the list
		// keeps its state.
		removeRemoteDevicesMenuItem.setEnabled(B);
		saveRemoteDevicesListMenuItem.setEnabled(B);

		// separators around the groups submenu
		managerMenu.getMenuComponent(5).setVisible(flagEnabled);
		managerMenu.getMenuComponent(7).setVisible(flagEnabled);
	}

	/**
	 * Example: mode 1 with mode code 0 shows the filter and its separator. Mode 0 hides them and
	 * the normal/advanced pair, and shows the two manager items, separator 6 and By Type.
	 */
	public final void updateViewItemsState(int mode) {
		final boolean res;
		if(mode == 1){
			int aux = AppContext.getInstance().getModeCode();
			res = aux != 1;
			filterMenuItem.setVisible(res);
			// Component 1 is the separator after filterMenuItem. Both are shown in mode 1 unless
			// the mode code is 1, and hidden in every other mode.
			viewMenu.getMenuComponent(1).setVisible(res);
		}
		else{
			filterMenuItem.setVisible(false);
			viewMenu.getMenuComponent(1).setVisible(false);
		}
		normalViewItem.setVisible(mode != 0);
		advancedViewItem.setVisible(mode != 0);
		// Separator 6 divides the manager view items from By Type and is shown only with them, in
		// mode 0.
		viewMenu.getMenuComponent(6).setVisible(mode == 0);
		deviceManagerViewItem.setVisible(mode == 0);
		serviceManagerViewItem.setVisible(mode == 0);
		byTypeMenu.setVisible(mode == 0);
	}

	/**
	 * state enables or disables the modify and delete items of all three groups, including the
	 * hidden ones, while their add and complete list items keep their enabled state. Example: mode
	 * 16 with state false shows the satellite items with modify and delete disabled.
	 */
	public final void updateServicesVisibility(boolean state, int mode) {
		boolean b = false;
		// The mode parameter picks one group of service items: the satellite items for 0, 16 and
		// 32; the zone items for 1; the cable operator items for 3.
		switch(mode){
			case 0:
			case 16:
			case 32:
				b = true;
				addNewSatelliteMenuItem.setVisible(true);
				modifySatelliteMenuItem.setVisible(true);
				deleteSatelliteMenuItem.setVisible(true);
				completeSatelliteListMenuItem.setVisible(true);
				addNewCableOperatorMenuItem.setVisible(false);
				modifyCableOperatorMenuItem.setVisible(false);
				deleteCableOperatorMenuItem.setVisible(false);
				addNewZoneMenuItem.setVisible(false);
				modifyZoneMenuItem.setVisible(false);
				deleteZoneMenuItem.setVisible(false);
				completeZoneListMenuItem.setVisible(false);
				break;
			case 1:
				b = true;
				addNewSatelliteMenuItem.setVisible(false);
				modifySatelliteMenuItem.setVisible(false);
				deleteSatelliteMenuItem.setVisible(false);
				completeSatelliteListMenuItem.setVisible(false);
				addNewCableOperatorMenuItem.setVisible(false);
				modifyCableOperatorMenuItem.setVisible(false);
				deleteCableOperatorMenuItem.setVisible(false);
				addNewZoneMenuItem.setVisible(true);
				modifyZoneMenuItem.setVisible(true);
				deleteZoneMenuItem.setVisible(true);
				completeZoneListMenuItem.setVisible(true);
				break;
			case 3:
				b = true;
				addNewSatelliteMenuItem.setVisible(false);
				modifySatelliteMenuItem.setVisible(false);
				deleteSatelliteMenuItem.setVisible(false);
				completeSatelliteListMenuItem.setVisible(false);
				addNewCableOperatorMenuItem.setVisible(true);
				modifyCableOperatorMenuItem.setVisible(true);
				deleteCableOperatorMenuItem.setVisible(true);
				addNewZoneMenuItem.setVisible(false);
				modifyZoneMenuItem.setVisible(false);
				deleteZoneMenuItem.setVisible(false);
				completeZoneListMenuItem.setVisible(false);
				break;
			default:
				addNewSatelliteMenuItem.setVisible(false);
				modifySatelliteMenuItem.setVisible(false);
				deleteSatelliteMenuItem.setVisible(false);
				completeSatelliteListMenuItem.setVisible(false);
				addNewCableOperatorMenuItem.setVisible(false);
				modifyCableOperatorMenuItem.setVisible(false);
				deleteCableOperatorMenuItem.setVisible(false);
				addNewZoneMenuItem.setVisible(false);
				modifyZoneMenuItem.setVisible(false);
				deleteZoneMenuItem.setVisible(false);
				completeZoneListMenuItem.setVisible(false);
				break;
		}

		// Component 3 is the separator after deleteNetworkMenuItem. It shows only for the values 0, 1,
		// 3, 16 and 32.
		servicesMenu.getMenuComponent(3).setVisible(b);
		modifySatelliteMenuItem.setEnabled(state);
		deleteSatelliteMenuItem.setEnabled(state);
		modifyCableOperatorMenuItem.setEnabled(state);
		deleteCableOperatorMenuItem.setEnabled(state);
		modifyZoneMenuItem.setEnabled(state);
		deleteZoneMenuItem.setEnabled(state);
	}

	/**
	 * state reaches only the one delete item that ends up visible. The add subzone item is shown
	 * or hidden but never enabled or disabled here.
	 */
	public final void updateSingleServiceItems(boolean state, int mode) {
		// Exactly one of deleteNetworkMenuItem and the subzone pair is visible for known values. Unknown
		// values hide all three.
		switch(mode){
			case 0:
			case 3:
			case 16:
			case 32:
				deleteNetworkMenuItem.setVisible(true);
				addNewSubzoneMenuItem.setVisible(false);
				deleteSubzoneMenuItem.setVisible(false);
				deleteNetworkMenuItem.setEnabled(state);
				break;
			case 1:
				deleteNetworkMenuItem.setVisible(false);
				addNewSubzoneMenuItem.setVisible(true);
				deleteSubzoneMenuItem.setVisible(true);
				deleteSubzoneMenuItem.setEnabled(state);
				break;
			default:
				deleteNetworkMenuItem.setVisible(false);
				addNewSubzoneMenuItem.setVisible(false);
				deleteSubzoneMenuItem.setVisible(false);
				break;
		}
	}

	/**
	 * Needs a current device. available drives every item this method enables. Example: type 0
	 * with mode code 1 shows create MPTS and delete frequencies, both enabled per available, and
	 * hides create streaming, delete services and refresh.
	 */
	public final void updateSlotMenuState(boolean available){
		zenraro.application.user.DeviceManager APPCTX = AppContext.getInstance();
		AbstractDevice device = APPCTX.getCurrentDevice();
		boolean b = AppContext.getInstance().getModeCode() == 1;
		// Type 32 replaces the MPTS and streaming service items with the Orion one. Other types show
		// the MPTS item for mode code 1 and the streaming one otherwise.
		if(device.getDeviceType() == 32){
			createStreamingServiceMenuItem.setVisible(false);
			createMptsServiceMenuItem.setVisible(false);
			createOrionServiceMenuItem.setVisible(true);
			createOrionServiceMenuItem.setEnabled(available);
		}
		else{
			createStreamingServiceMenuItem.setVisible(!b);
			createMptsServiceMenuItem.setVisible(b);
			createOrionServiceMenuItem.setVisible(false);
		}
		// These follow the mode code for every device type, so type 32 with mode code 1 still
		// shows delete frequencies.
		deleteFrequenciesMenuItem.setVisible(b);
		deleteServicesMenuItem.setVisible(!b);
		refreshServiceMenuItem.setVisible(!b);
		// Component 17 is the separator just above refreshServiceMenuItem and shares its visibility.
		servicesMenu.getMenuComponent(17).setVisible(!b);
		// Under mode code 1, the all-PIDs item's enabled state is left untouched. Its visibility
		// is handled by selectNormalView, selectAdvancedView and onSelectedStateChanged.
		if(b){
			deleteFrequenciesMenuItem.setEnabled(available);
			createMptsServiceMenuItem.setEnabled(available);
		}
		else{
			deleteServicesMenuItem.setEnabled(available);
			refreshServiceMenuItem.setEnabled(available);
			createStreamingServiceMenuItem.setEnabled(available);
			createStrmServiceAllPidsMenuItem.setEnabled(available);
		}
	}

	/**
	 * available becomes true as soon as any known device has at least one service, not only the
	 * current device. With no devices, or none with services, the transcode item is disabled. The
	 * other four updateServicesFor methods repeat the same scan.
	 */
	public final void updateServicesForTypeFive(){
		boolean available = false;
		zenraro.application.user.DeviceManager APPCTX = AppContext.getInstance();
		Vector devices = APPCTX.getDevices();
		Enumeration enumeration = devices.elements();
		while(enumeration.hasMoreElements()){
			AbstractDevice device = (AbstractDevice)enumeration.nextElement();
			if(device.getServices().size() > 0){
				available = true;
				break;
			}
		}
		transcodeSelectedServicesMenuItem.setEnabled(available);
		// Each updateServicesForType method shows exactly one of the servicesMenu2 items below
		// refreshServicesListMenuItem, which is never hidden.
		transcodeSelectedServicesMenuItem.setVisible(true);
		multiplexServicesMenuItem.setVisible(false);
		setAsOutputMenuItem.setVisible(false);
		encapsulateSelectedServicesMenuItem.setVisible(false);
		multiplexSelectedServicesMenuItem.setVisible(false);
		modulateSelectedServicesMenuItem.setVisible(false);
	}

	/**
	 * The current device must be a BridgeDevice, or the cast throws ClassCastException. The
	 * selected item is enabled by the same any-device service scan.
	 */
	public final void updateServicesForTypeSix(){
		boolean available = false;
		zenraro.application.user.DeviceManager APPCTX = AppContext.getInstance();
		Vector devices = APPCTX.getDevices();
		Enumeration enumeration = devices.elements();
		while(enumeration.hasMoreElements()){
			AbstractDevice device = (AbstractDevice)enumeration.nextElement();
			if(device.getServices().size() > 0){
				available = true;
				break;
			}
		}
		zenraro.application.user.DeviceManager APPCTXX = AppContext.getInstance();
		BridgeDevice bridgedevice = (BridgeDevice)APPCTXX.getCurrentDevice();
		// The current device must be a BridgeDevice. Bridge mode 2 shows setAsOutputMenuItem, and
		// any other mode shows multiplexServicesMenuItem.
		boolean b  = bridgedevice.getBridgeConfig().getMode() == 2;
		transcodeSelectedServicesMenuItem.setVisible(false);
		multiplexServicesMenuItem.setVisible(!b);
		multiplexServicesMenuItem.setEnabled(available);
		setAsOutputMenuItem.setVisible(b);
		setAsOutputMenuItem.setEnabled(available);
		encapsulateSelectedServicesMenuItem.setVisible(false);
		multiplexSelectedServicesMenuItem.setVisible(false);
		modulateSelectedServicesMenuItem.setVisible(false);
	}

	/**
	 * Used for type 7. It shows the multiplex item and enables it when any device has services.
	 */
	public final void updateServicesForTypeSeven(){
		boolean available = false;
		zenraro.application.user.DeviceManager APPCTX = AppContext.getInstance();
		Vector devices = APPCTX.getDevices();
		Enumeration enumeration = devices.elements();
		while(enumeration.hasMoreElements()){
			AbstractDevice device = (AbstractDevice)enumeration.nextElement();
			if(device.getServices().size() > 0){
				available = true;
				break;
			}
		}
		transcodeSelectedServicesMenuItem.setVisible(false);
		multiplexServicesMenuItem.setVisible(true);
		multiplexServicesMenuItem.setEnabled(available);
		setAsOutputMenuItem.setVisible(false);
		encapsulateSelectedServicesMenuItem.setVisible(false);
		multiplexSelectedServicesMenuItem.setVisible(false);
		modulateSelectedServicesMenuItem.setVisible(false);
	}

	/**
	 * Used for types 19 and 20. It shows the multiplex selected item and enables it when any
	 * device has services.
	 */
	public final void updateServicesForTypeNineteen(){
		boolean available = false;
		zenraro.application.user.DeviceManager APPCTX = AppContext.getInstance();
		Vector devices = APPCTX.getDevices();
		Enumeration enumeration = devices.elements();
		while(enumeration.hasMoreElements()){
			AbstractDevice device = (AbstractDevice)enumeration.nextElement();
		if(device.getServices().size() > 0){
			available = true;
			break;
			}
		}
		transcodeSelectedServicesMenuItem.setVisible(false);
		multiplexServicesMenuItem.setVisible(false);
		setAsOutputMenuItem.setVisible(false);
		encapsulateSelectedServicesMenuItem.setVisible(false);
		multiplexSelectedServicesMenuItem.setVisible(true);
		multiplexSelectedServicesMenuItem.setEnabled(available);
		modulateSelectedServicesMenuItem.setVisible(false);
}

	/**
	 * Used for type 21. It shows the modulate item, and also runs from onSelectedStateChanged for
	 * BridgeCofdmDevice.
	 */
	public final void updateServicesForTypeTwentyOne(){
		boolean available = false;
		zenraro.application.user.DeviceManager APPCTX = AppContext.getInstance();
		Vector devices = APPCTX.getDevices();
		Enumeration enumeration = devices.elements();
		while(enumeration.hasMoreElements()){
			AbstractDevice device = (AbstractDevice)enumeration.nextElement();
		if(device.getServices().size() > 0){
			available = true;
			break;
			}
		}
		transcodeSelectedServicesMenuItem.setVisible(false);
		multiplexServicesMenuItem.setVisible(false);
		setAsOutputMenuItem.setVisible(false);
		encapsulateSelectedServicesMenuItem.setVisible(false);
		multiplexSelectedServicesMenuItem.setVisible(false);
		modulateSelectedServicesMenuItem.setVisible(true);
		modulateSelectedServicesMenuItem.setEnabled(available);
}

	/**
	 * Used for type 33 in mode 1. It performs no service scan.
	 */
	public final void updateBridgeServicesState(){
		// encapsulateSelectedServicesMenuItem is shown without a change to its enabled state.
		transcodeSelectedServicesMenuItem.setVisible(false);
		multiplexServicesMenuItem.setVisible(false);
		setAsOutputMenuItem.setVisible(false);
		encapsulateSelectedServicesMenuItem.setVisible(true);
		multiplexSelectedServicesMenuItem.setVisible(false);
		modulateSelectedServicesMenuItem.setVisible(false);
	}

  /**
   * Sets which configuration items suit the current device. systemConfigMenuItem and
   * defaultConfigMenuItem are never touched here, so they stay visible in every case.
   */
  private void updateConfigurationMenuState(int mode){
    // The device comes from AppContext, not from a parameter. Callers that pass mode 0 still get
    // device-specific items, and only mode 3 or a missing device selects the hidden state.
    zenraro.application.user.DeviceManager appctx = AppContext.getInstance();
    AbstractDevice device = appctx.getCurrentDevice();
    // components 5 and 13 are the separators of the configuration menu
    if(device != null && mode  != 3){
    // Device types are tied to classes by the casts below: 0 and 16 are DvbsDevice, 1 DvbtDevice,
    // 2 DvbaDevice, 3 DvbcDevice, 6 BridgeDevice, 7 IpmuxDevice, 12 IpstbDevice, 32 OrionReceiver
    // and 33 OrionEncapsulatorDevice. Any device of those types that is not of that class throws
    // ClassCastException. Separator 5 sits between sapConfigurationMenuItem and
    // setSptsModeMenuItem. It is shown exactly when one of the mode items is visible.
    switch(device.getDeviceType()){
      // Satellite devices are the only ones here besides type 32 that show LNB settings. Mode 1
      // enables SPTS and disables MPTS, and any other mode does the reverse. Example: getMode 0
      // gives MPTS enabled and SPTS disabled.
      case 0:
      case 16:
      {
        DvbsDevice dvbsDevice =(DvbsDevice)device;
        boolean b = dvbsDevice.getMode() == 1;
        lnbSettingsMenuItem.setVisible(true);
        deviceSettingsMenuItem.setVisible(true);
        deviceSettingsMenuItem.setEnabled(true);
        deviceLicenceMenu.setVisible(false);
        getDeviceLogMenuItem.setVisible(false);
        sapConfigurationMenuItem.setVisible(true);
        sapConfigurationMenuItem.setEnabled(true);
        setSptsModeMenuItem.setVisible(true);
        setSptsModeMenuItem.setEnabled(b);
        setMptsModeMenuItem.setVisible(true);
        setMptsModeMenuItem.setEnabled(!b);
        setIpdcModeMenuItem.setVisible(false);
        setBridgeModeMenuItem.setVisible(false);
        setMultiplexingModeMenuItem.setVisible(false);
        setDesencapsulationModeMenuItem.setVisible(false);
        setGatewayModeMenuItem.setVisible(false);
        simulcryptMenu.setVisible(false);
        configurationMenu.getMenuComponent(5).setVisible(true);
        configurationMenu.getMenuComponent(13).setVisible(true);
        return;
      }
      // Same SPTS/MPTS rule as the satellite case, but without LNB settings.
      case 1:
      {
        DvbtDevice dvbtDevice = (DvbtDevice)device;
        boolean b = dvbtDevice.getMode() == 1;
        lnbSettingsMenuItem.setVisible(false);
        deviceSettingsMenuItem.setVisible(true);
        deviceSettingsMenuItem.setEnabled(true);
        deviceLicenceMenu.setVisible(false);
        getDeviceLogMenuItem.setVisible(false);
        sapConfigurationMenuItem.setVisible(true);
        sapConfigurationMenuItem.setEnabled(true);
        setSptsModeMenuItem.setVisible(true);
        setSptsModeMenuItem.setEnabled(b);
        setMptsModeMenuItem.setVisible(true);
        setMptsModeMenuItem.setEnabled(!b);
        setIpdcModeMenuItem.setVisible(false);
        setBridgeModeMenuItem.setVisible(false);
        setMultiplexingModeMenuItem.setVisible(false);
        setDesencapsulationModeMenuItem.setVisible(false);
        setGatewayModeMenuItem.setVisible(false);
        simulcryptMenu.setVisible(false);
        configurationMenu.getMenuComponent(5).setVisible(true);
        configurationMenu.getMenuComponent(13).setVisible(true);
        return;
      }
      // The IPDC item is the only mode item gated on device firmware version, through
      // ByteUtils.compareVersions. Its enabled state is set even when it is hidden.
      case 2:
      {
        DvbaDevice dvbaDevice = (DvbaDevice)device;
        byte dvbaMode = dvbaDevice.getMode();
        String version = dvbaDevice.getNameFormat().getVersion();
        // setIpdcModeMenuItem is shown only when compareVersions ranks the device version at or
        // above "v4.2".
        boolean newFirmware = ByteUtils.compareVersions(version, "v4.2") >= 0;
        lnbSettingsMenuItem.setVisible(false);
        deviceSettingsMenuItem.setVisible(true);
        deviceSettingsMenuItem.setEnabled(true);
        deviceLicenceMenu.setVisible(false);
        getDeviceLogMenuItem.setVisible(false);
        sapConfigurationMenuItem.setVisible(true);
        sapConfigurationMenuItem.setEnabled(true);
        setSptsModeMenuItem.setVisible(true);
        // Each of the SPTS, MPTS and IPDC items is disabled for exactly one mode value: 0, 1 and
        // 2 respectively. For example, mode 1 enables SPTS and IPDC and disables MPTS.
        setSptsModeMenuItem.setEnabled(dvbaMode != 0);
        setMptsModeMenuItem.setVisible(true);
        setMptsModeMenuItem.setEnabled(dvbaMode != 1);
        setIpdcModeMenuItem.setVisible(newFirmware);
        setIpdcModeMenuItem.setEnabled(dvbaMode != 2);
        setBridgeModeMenuItem.setVisible(false);
        setMultiplexingModeMenuItem.setVisible(false);
        setDesencapsulationModeMenuItem.setVisible(false);
        setGatewayModeMenuItem.setVisible(false);
        simulcryptMenu.setVisible(false);
        configurationMenu.getMenuComponent(5).setVisible(true);
        configurationMenu.getMenuComponent(13).setVisible(true);
        return;
      }
      // Same SPTS/MPTS rule as the satellite and terrestrial cases, using the cable device's mode.
      case 3:
      {
        DvbcDevice dvbcDevice = (DvbcDevice)device;
        boolean a = dvbcDevice.getMode() == 1;
        lnbSettingsMenuItem.setVisible(false);
        deviceSettingsMenuItem.setVisible(true);
        deviceSettingsMenuItem.setEnabled(true);
        deviceLicenceMenu.setVisible(false);
        getDeviceLogMenuItem.setVisible(false);
        sapConfigurationMenuItem.setVisible(true);
        sapConfigurationMenuItem.setEnabled(true);
        setSptsModeMenuItem.setVisible(true);
        setSptsModeMenuItem.setEnabled(a);
        setMptsModeMenuItem.setVisible(true);
        setMptsModeMenuItem.setEnabled(!a);
        setIpdcModeMenuItem.setVisible(false);
        setBridgeModeMenuItem.setVisible(false);
        setMultiplexingModeMenuItem.setVisible(false);
        setDesencapsulationModeMenuItem.setVisible(false);
        setGatewayModeMenuItem.setVisible(false);
        simulcryptMenu.setVisible(false);
        configurationMenu.getMenuComponent(5).setVisible(true);
        configurationMenu.getMenuComponent(13).setVisible(true);
        return;
      }
      // Shows the licence submenu and hides every mode item and separator 5. Enabled states depend
      // on whether a setup exists.
      case 5:
        lnbSettingsMenuItem.setVisible(false);
        deviceSettingsMenuItem.setVisible(true);
        deviceLicenceMenu.setVisible(true);
        getDeviceLogMenuItem.setVisible(false);
        sapConfigurationMenuItem.setVisible(true);
        setSptsModeMenuItem.setVisible(false);
        setMptsModeMenuItem.setVisible(false);
        setIpdcModeMenuItem.setVisible(false);
        setBridgeModeMenuItem.setVisible(false);
        setMultiplexingModeMenuItem.setVisible(false);
        setDesencapsulationModeMenuItem.setVisible(false);
        setGatewayModeMenuItem.setVisible(false);
        simulcryptMenu.setVisible(false);
        configurationMenu.getMenuComponent(5).setVisible(false);
        configurationMenu.getMenuComponent(13).setVisible(true);
        // Device settings and SAP configuration need a device setup. Without one they stay visible but disabled.
        if(device.getSetup() == null){
          deviceSettingsMenuItem.setEnabled(false);
          sapConfigurationMenuItem.setEnabled(false);
          return;
        }
        deviceSettingsMenuItem.setEnabled(true);
        sapConfigurationMenuItem.setEnabled(true);
        return;
      case 6:
      {
        BridgeDevice bridgeDevice = (BridgeDevice)device;
        lnbSettingsMenuItem.setVisible(false);
        deviceSettingsMenuItem.setVisible(true);
        deviceSettingsMenuItem.setEnabled(true);
        deviceLicenceMenu.setVisible(false);
        getDeviceLogMenuItem.setVisible(false);
        sapConfigurationMenuItem.setVisible(true);
        sapConfigurationMenuItem.setEnabled(true);
        setSptsModeMenuItem.setVisible(false);
        setMptsModeMenuItem.setVisible(false);
        setIpdcModeMenuItem.setVisible(false);
        // Needs a non-null setup that is a DeviceSlot. Otherwise the cast or getType2 throws
        // before any later item is updated. The bridge and multiplexing mode items and separator 5
        // appear only for slot type 3.
        DeviceSlot slot = (DeviceSlot)bridgeDevice.getSetup();
        boolean bridgeSlot = slot.getType2() == 3;
        setBridgeModeMenuItem.setVisible(bridgeSlot);
        setMultiplexingModeMenuItem.setVisible(bridgeSlot);
        setDesencapsulationModeMenuItem.setVisible(false);
        setGatewayModeMenuItem.setVisible(false);
        simulcryptMenu.setVisible(false);
        configurationMenu.getMenuComponent(5).setVisible(bridgeSlot);
        configurationMenu.getMenuComponent(13).setVisible(true);
        if(bridgeSlot){
          // Set bridge mode is enabled unless the bridge mode is 2. Set multiplexing mode is
          // enabled only for modes other than 0 and 1. onSelectedStateChanged applies the same rule to the notification
          // kind, so the two must change together.
          byte e = bridgeDevice.getBridgeConfig().getMode();
          setBridgeModeMenuItem.setEnabled(e != 2);
          setMultiplexingModeMenuItem.setEnabled(e != 0 && e != 1);
          return;
        }
        // When the slot type is not 3, execution leaves the switch with the bridge and
        // multiplexing items hidden and their enabled state unchanged.
        break;
      }
      // Only this case and type 33 can show simulcryptMenu, here following the multiplexer's
      // simulcrypt flag.
      case 7:
      {
        IpmuxDevice muux = (IpmuxDevice)device;
        lnbSettingsMenuItem.setVisible(false);
        deviceSettingsMenuItem.setVisible(true);
        deviceLicenceMenu.setVisible(true);
        getDeviceLogMenuItem.setVisible(false);
        sapConfigurationMenuItem.setVisible(true);
        setSptsModeMenuItem.setVisible(false);
        setMptsModeMenuItem.setVisible(false);
        setIpdcModeMenuItem.setVisible(false);
        setBridgeModeMenuItem.setVisible(false);
        setMultiplexingModeMenuItem.setVisible(false);
        setDesencapsulationModeMenuItem.setVisible(false);
        setGatewayModeMenuItem.setVisible(false);
        simulcryptMenu.setVisible(muux.isSimulcryptEnabled());
        configurationMenu.getMenuComponent(5).setVisible(false);
        configurationMenu.getMenuComponent(13).setVisible(true);
        // With no setup, device settings, device log and SAP configuration are disabled, though
        // the device log item is hidden.
        if(device.getSetup() == null){
          deviceSettingsMenuItem.setEnabled(false);
          getDeviceLogMenuItem.setEnabled(false);
          sapConfigurationMenuItem.setEnabled(false);
          return;
        }
        deviceSettingsMenuItem.setEnabled(true);
        getDeviceLogMenuItem.setEnabled(true);
        sapConfigurationMenuItem.setEnabled(true);
        return;
      }
      // Types 8 and 9 show only the generic items, with no mode items and separator 5 hidden.
      case 8:
      case 9:
        lnbSettingsMenuItem.setVisible(false);
        deviceSettingsMenuItem.setVisible(true);
        deviceSettingsMenuItem.setEnabled(true);
        deviceLicenceMenu.setVisible(false);
        getDeviceLogMenuItem.setVisible(false);
        sapConfigurationMenuItem.setVisible(true);
        sapConfigurationMenuItem.setEnabled(true);
        setSptsModeMenuItem.setVisible(false);
        setMptsModeMenuItem.setVisible(false);
        setIpdcModeMenuItem.setVisible(false);
        setBridgeModeMenuItem.setVisible(false);
        setMultiplexingModeMenuItem.setVisible(false);
        setDesencapsulationModeMenuItem.setVisible(false);
        setGatewayModeMenuItem.setVisible(false);
        simulcryptMenu.setVisible(false);
        configurationMenu.getMenuComponent(5).setVisible(false);
        configurationMenu.getMenuComponent(13).setVisible(true);
        return;
      // Same SPTS/MPTS rule as the DVB cases, driven by the IPSTB device's mode.
      case 12:
      {
        IpstbDevice ipstbDevice = (IpstbDevice)device;
        boolean b = ipstbDevice.getMode() == 1;
        lnbSettingsMenuItem.setVisible(false);
        deviceSettingsMenuItem.setVisible(true);
        deviceSettingsMenuItem.setEnabled(true);
        deviceLicenceMenu.setVisible(false);
        getDeviceLogMenuItem.setVisible(false);
        sapConfigurationMenuItem.setVisible(true);
        sapConfigurationMenuItem.setEnabled(true);
        setSptsModeMenuItem.setVisible(true);
        setSptsModeMenuItem.setEnabled(b);
        setMptsModeMenuItem.setVisible(true);
        setMptsModeMenuItem.setEnabled(!b);
        setIpdcModeMenuItem.setVisible(false);
        setBridgeModeMenuItem.setVisible(false);
        setMultiplexingModeMenuItem.setVisible(false);
        setDesencapsulationModeMenuItem.setVisible(false);
        setGatewayModeMenuItem.setVisible(false);
        simulcryptMenu.setVisible(false);
        configurationMenu.getMenuComponent(5).setVisible(true);
        configurationMenu.getMenuComponent(13).setVisible(true);
        return;
      }
      // Type 18 shows only device settings and SAP, both enabled, with no device cast.
      case 18:
        lnbSettingsMenuItem.setVisible(false);
        deviceSettingsMenuItem.setVisible(true);
        deviceSettingsMenuItem.setEnabled(true);
        deviceLicenceMenu.setVisible(false);
        getDeviceLogMenuItem.setVisible(false);
        sapConfigurationMenuItem.setVisible(true);
        sapConfigurationMenuItem.setEnabled(true);
        setSptsModeMenuItem.setVisible(false);
        setMptsModeMenuItem.setVisible(false);
        setIpdcModeMenuItem.setVisible(false);
        setBridgeModeMenuItem.setVisible(false);
        setMultiplexingModeMenuItem.setVisible(false);
        setDesencapsulationModeMenuItem.setVisible(false);
        setGatewayModeMenuItem.setVisible(false);
        simulcryptMenu.setVisible(false);
        configurationMenu.getMenuComponent(5).setVisible(false);
        configurationMenu.getMenuComponent(13).setVisible(true);
        return;
      case 19:
      case 20:
        lnbSettingsMenuItem.setVisible(false);
        deviceSettingsMenuItem.setVisible(true);
        deviceLicenceMenu.setVisible(false);
        // Device settings and SAP configuration keep whatever enabled state the previous device left.
        getDeviceLogMenuItem.setVisible(false);
        sapConfigurationMenuItem.setVisible(true);
        setSptsModeMenuItem.setVisible(false);
        setMptsModeMenuItem.setVisible(false);
        setIpdcModeMenuItem.setVisible(false);
        setBridgeModeMenuItem.setVisible(false);
        setMultiplexingModeMenuItem.setVisible(false);
        setDesencapsulationModeMenuItem.setVisible(false);
        setGatewayModeMenuItem.setVisible(false);
        simulcryptMenu.setVisible(false);
        configurationMenu.getMenuComponent(5).setVisible(false);
        configurationMenu.getMenuComponent(13).setVisible(true);
        return;
      // Type 21 shows only device settings and SAP, both enabled.
      case 21:
        lnbSettingsMenuItem.setVisible(false);
        deviceSettingsMenuItem.setVisible(true);
        deviceSettingsMenuItem.setEnabled(true);
        deviceLicenceMenu.setVisible(false);
        getDeviceLogMenuItem.setVisible(false);
        sapConfigurationMenuItem.setVisible(true);
        sapConfigurationMenuItem.setEnabled(true);
        setSptsModeMenuItem.setVisible(false);
        setMptsModeMenuItem.setVisible(false);
        setIpdcModeMenuItem.setVisible(false);
        setBridgeModeMenuItem.setVisible(false);
        setMultiplexingModeMenuItem.setVisible(false);
        setDesencapsulationModeMenuItem.setVisible(false);
        setGatewayModeMenuItem.setVisible(false);
        simulcryptMenu.setVisible(false);
        configurationMenu.getMenuComponent(5).setVisible(false);
        configurationMenu.getMenuComponent(13).setVisible(true);
        return;
      // Example: an OrionReceiver with no setup shows device settings disabled and SAP enabled.
      // The two Orion mode items and both separators are shown.
      case 32:
        lnbSettingsMenuItem.setVisible(true);
        deviceSettingsMenuItem.setVisible(true);
        deviceSettingsMenuItem.setEnabled(device.getSetup() != null);
        deviceLicenceMenu.setVisible(false);
        getDeviceLogMenuItem.setVisible(false);
        sapConfigurationMenuItem.setVisible(true);
        sapConfigurationMenuItem.setEnabled(true);
        setSptsModeMenuItem.setVisible(false);
        setMptsModeMenuItem.setVisible(false);
        setIpdcModeMenuItem.setVisible(false);
        setBridgeModeMenuItem.setVisible(false);
        setMultiplexingModeMenuItem.setVisible(false);
        setDesencapsulationModeMenuItem.setVisible(true);
        setGatewayModeMenuItem.setVisible(true);
        simulcryptMenu.setVisible(false);
        configurationMenu.getMenuComponent(5).setVisible(true);
        configurationMenu.getMenuComponent(13).setVisible(true);
        // OrionReceiver mode 0 enables set desencapsulation mode, and any other mode enables set
        // gateway mode. Exactly one of the two is usable.
        if(((OrionReceiver)device).getMode() == 0){
          setDesencapsulationModeMenuItem.setEnabled(true);
          setGatewayModeMenuItem.setEnabled(false);
          return;
        }
        setDesencapsulationModeMenuItem.setEnabled(false);
        setGatewayModeMenuItem.setEnabled(true);
        // Leaves the switch; nothing follows it, so it behaves like the return used by the other
        // cases.
        break;
      // Shows the licence submenu. Simulcrypt follows hasSimulcast, and device settings need a
      // setup.
      case 33:
      {
        OrionEncapsulatorDevice encapsDevice = (OrionEncapsulatorDevice)device;
        lnbSettingsMenuItem.setVisible(false);
        deviceSettingsMenuItem.setVisible(true);
        deviceSettingsMenuItem.setEnabled(device.getSetup() != null);
        deviceLicenceMenu.setVisible(true);
        getDeviceLogMenuItem.setVisible(false);
        sapConfigurationMenuItem.setVisible(true);
        sapConfigurationMenuItem.setEnabled(true);
        setSptsModeMenuItem.setVisible(false);
        setMptsModeMenuItem.setVisible(false);
        setIpdcModeMenuItem.setVisible(false);
        setBridgeModeMenuItem.setVisible(false);
        setMultiplexingModeMenuItem.setVisible(false);
        setDesencapsulationModeMenuItem.setVisible(false);
        setGatewayModeMenuItem.setVisible(false);
        simulcryptMenu.setVisible(encapsDevice.hasSimulcast());
        configurationMenu.getMenuComponent(5).setVisible(false);
        configurationMenu.getMenuComponent(13).setVisible(true);
        return;
      }
      // Device types not listed leave every configuration item as the previous device left it.
      default:
        break;
      }
    }
    else{
     // Reached with no current device or in mode 3. Both separators are hidden as well, so only
     // systemConfigMenuItem and defaultConfigMenuItem remain.
     lnbSettingsMenuItem.setVisible(false);
     deviceSettingsMenuItem.setVisible(false);
     deviceLicenceMenu.setVisible(false);
     getDeviceLogMenuItem.setVisible(false);
     sapConfigurationMenuItem.setVisible(false);
     setSptsModeMenuItem.setVisible(false);
     setMptsModeMenuItem.setVisible(false);
     setIpdcModeMenuItem.setVisible(false);
     setBridgeModeMenuItem.setVisible(false);
     setMultiplexingModeMenuItem.setVisible(false);
     setDesencapsulationModeMenuItem.setVisible(false);
     setGatewayModeMenuItem.setVisible(false);
     simulcryptMenu.setVisible(false);
     configurationMenu.getMenuComponent(5).setVisible(false);
     configurationMenu.getMenuComponent(13).setVisible(false);
    }
  }

	/**
	 * Needs a current device. revalidate and repaint make the bar lay out and redraw after the
	 * visibility change.
	 */
	public final void selectNormalView() {
		// Leaves advancedViewItem selected and normalViewItem cleared. createStrmServiceAllPidsMenuItem then
		// shows only for mode code 0 on a device of any type but 32.
		normalViewItem.setSelected(false);
		advancedViewItem.setSelected(true);
		zenraro.application.user.DeviceManager APPCTXX = AppContext.getInstance();
		AbstractDevice device = APPCTXX.getCurrentDevice();

		if(device.getDeviceType() == 32){
			createStrmServiceAllPidsMenuItem.setVisible(false);
		}
		else{
			boolean aux = AppContext.getInstance().getModeCode() == 0;
			createStrmServiceAllPidsMenuItem.setVisible(aux);
		}
		revalidate();
		repaint();
	}

	/**
	 * Needs no device. It only swaps the selection and hides the all-PIDs item.
	 */
	public final void selectAdvancedView() {
		// Leaves normalViewItem selected, and createStrmServiceAllPidsMenuItem is hidden whatever the device.
		normalViewItem.setSelected(true);
		advancedViewItem.setSelected(false);
		createStrmServiceAllPidsMenuItem.setVisible(false);
		revalidate();
		repaint();
	}

	/**
	 * Disabling a JMenu stops it from opening, so its items become unreachable while keeping their
	 * own enabled flags. Passing true again brings them back as they were.
	 */
	public final void setMenusEnabled(boolean state) {
		// Only these follow the given state. fileMenuItem3, fileMenuItem4 and exitMenuItem and
		// the per-device streaming menus keep theirs.
		importDatabaseMenuItem.setEnabled(state);
		exportDatabaseMenuItem.setEnabled(state);
		saveLogMenuItem.setEnabled(state);
		clearLogMenuItem.setEnabled(state);
		managerMenu.setEnabled(state);
		highAvailabilityMenu.setEnabled(state);
		servicesMenu.setEnabled(state);
		servicesMenu2.setEnabled(state);
		stmServicesMenu.setEnabled(state);
		searchMenu.setEnabled(state);
		viewMenu.setEnabled(state);
		simulcryptMenu.setEnabled(state);
		configurationMenu.setEnabled(state);
		ciManagerMenu.setEnabled(state);
	}

	/**
	 * Uses the device passed in rather than AppContext's current one. Example: type 5 hides
	 * suspend and resume but keeps upload firmware. Type 32 hides all three.
	 */
	public final void updateSidebarItemsState(AbstractDevice device) {
		final byte type = device.getDeviceType();
		// Suspend and resume are hidden for the listed types. Upload firmware is hidden only for 32
		// and 33.
		boolean predictVisibility = type != 5 && type != 6 && type != 7 &&
		type != 19 && type != 20 && type != 21 &&
		type != 33 && type != 32;
		suspendDeviceMenuItem.setVisible(predictVisibility);
		resumeDeviceMenuItem.setVisible(predictVisibility);
		uploadFirmwareMenuItem.setVisible(type != 33 && type != 32);
		// Delete device off is enabled only while the device status is -1.
		deleteDeviceOffMenuItem.setEnabled(device.getStatus() == -1);

	}

	/**
	 * Two argument kinds arrive. A NotificationEvent goes to onObservableUpdate. Anything else is
	 * cast to Notification, so another class throws ClassCastException and a null argument throws
	 * at getType. Cases 6, 9 and 768 also cast the source to AbstractDevice, so those types must
	 * come from a device.
	 */
	public final void update(Observable obj, Object arg) {
		if(arg instanceof NotificationEvent){
			onObservableUpdate(obj, arg);
			return;
		}
		Notification notification = (Notification)arg;
		int type = notification.getType();
		switch (type) {
		case 6:
			onSelectedDeviceChanged((AbstractDevice)obj);
			break;
		case 9:
			onSelectedStateChanged((AbstractDevice)obj, (KindNotification)arg);
			break;
		case 23:
			onCurrentChanged((TargetNotification)arg);
			break;
		case 24:
			this.onDeviceAdded((RecordNotification)arg);
			break;
		case 25:
			onDeviceRemoved((PayloadNotification)arg);
			break;
		// The three access notifications, 256 to 258, all refresh only the excluded PID items.
		case 256:
			onAccessChangedA();
			break;
		case 257:
			onAccessChangedB();
			break;
		case 258:
			onAccessChangedC();
			break;
		case 768:
			onMenuVisibilityChanged((AbstractDevice)obj);
			break;
		case 1281:
			onStatusChanged();
			break;
		case 1283:
			onLoaded();
			break;
		case 1300:
			onReloaded();
			break;
		case 1301:
			onObservableAdded((RequestNotification)arg);
			break;
		case 1302:
			// The counterpart of 1301: the bar stops observing the removed ServiceInfo, then
			// refreshes the cluster and encoder items. A null query skips the deregistration but
			// still refreshes.
			ServiceInfo removed = ((QueryNotification)arg).getQuery();
			if (removed != null) removed.deleteObserver(this);
			refreshServiceState();
			break;
		case 1538:
			onDeviceUpdate();
			break;
		case 1539:
			onServiceUpdate();
			break;
		default:
			break;
		}
	}

	/**
	 * onDeviceUpdate and onServiceUpdate refresh the same two item groups.
	 */
	private void onDeviceUpdate() {
		updateGroupsState();
		updateHighAvailabilityState();
	}

	private void onServiceUpdate() {
		updateGroupsState();
		updateHighAvailabilityState();
	}

	/**
	 * Registers on the new ServiceInfo so that its later notifications also reach update. The
	 * request must be non-null, or addObserver throws before any refresh.
	 */
	private void onObservableAdded(RequestNotification notification){
		ServiceInfo req = notification.getRequest();
		req.addObserver(this);
		updateHighAvailabilityState();
		updateCreateClusterState();
	}

	/**
	 * Runs after a ServiceInfo is removed, refreshing the same items as onObservableAdded.
	 */
	private void refreshServiceState(){
		updateHighAvailabilityState();
		updateCreateClusterState();
	}

	/**
	 * onAccessChangedA, B and C share the same body and differ only in the notification type that
	 * reaches them.
	 */
	private void onAccessChangedA(){
		updateExcludedPidsState();

	}

	private void onAccessChangedB(){
		updateExcludedPidsState();
	}

	private void onAccessChangedC(){
		updateExcludedPidsState();
	}

	/**
	 * Reacts only when the notifying device is the current device and is a CDND or CDNE device.
	 * Every other case is ignored.
	 */
	private void onSelectedDeviceChanged(AbstractDevice device){
		zenraro.application.user.DeviceManager APPCTXXXX = AppContext.getInstance();
		AbstractDevice current = APPCTXXXX.getCurrentDevice();
		if(device.equals(current)){
			if(device instanceof CdndDevice || device instanceof CdneDevice){
				this.updateExcludedPidsState();
			}
		}
	}

	/**
	 * Acts only when the notifying device is the current device. The notification's kind drives
	 * the item states, and the class tests below run in a fixed order, so each device gets only
	 * the first branch it matches.
	 */
	private void onSelectedStateChanged(AbstractDevice device,
	KindNotification notification){
		zenraro.application.user.DeviceManager APPCTXX = AppContext.getInstance();
		AbstractDevice aCurrent = APPCTXX.getCurrentDevice();
		if(device.equals(aCurrent)){
			// Runs first because it sets the bridge and multiplexing mode items from the stored bridge mode. The
			// BridgeDevice branch below then overrides them with the kind carried by the
			// notification.
			updateConfigurationMenuState(0);
			boolean b = advancedViewItem.isSelected();
			// Tested before FirmwareDeviceBase. If an IpstbDevice were also a FirmwareDeviceBase,
			// it must still get only this handling, which always hides the add and copy streaming service items.
			if(device instanceof IpstbDevice){
				// Example: an IpstbDevice with kind 0 and advancedViewItem selected shows the
				// all-PIDs item. Kind 1 hides it. With advancedViewItem not selected, the item is
				// left alone.
				boolean d = notification.getKind() == 0;
				addStreamingServiceMenuItem.setVisible(false);
				copyStreamingServiceMenuItem.setVisible(false);
				// createStrmServiceAllPidsMenuItem is shown only while advancedViewItem is selected. That is the
				// state selectNormalView leaves, and selectAdvancedView hides the item again.
				if(b){
					createStrmServiceAllPidsMenuItem.setVisible(d);
				}
			}
			else if(device instanceof FirmwareDeviceBase){
				boolean s = notification.getKind() == 0;
				boolean fw = ((FirmwareDeviceBase)device).hasFirmware();
				final boolean stand = device.getSecondaryUnit() != null && device.getSecondaryUnit().isPresent();
				addStreamingServiceMenuItem.setVisible(s && !fw && !stand);
				copyStreamingServiceMenuItem.setVisible(s && !fw && !stand);
				if(b){
				createStrmServiceAllPidsMenuItem.setVisible(s);
				}
				// The modify and view info items are hidden only for kind 2.
				s = notification.getKind() != 2;
				modifyStreamingServiceMenuItem.setVisible(s);
				viewStreamingServiceInfoMenuItem.setVisible(s);
			}
			else if(device instanceof BridgeCofdmDevice){
				updateServicesForTypeTwentyOne();
				updateOutputServicesState();
			}
			else if(device instanceof BridgeDevice){
				updateServicesForTypeSix();
				updateMuxServicesState();
				// Same rule as the bridge case of updateConfigurationMenuState: set bridge mode is off
				// for kind 2, and set multiplexing mode is on only for kinds other than 0 and 1.
				setBridgeModeMenuItem.setEnabled(notification.getKind() != 2);
				setMultiplexingModeMenuItem.setEnabled(notification.getKind() != 0 &&
				notification.getKind() != 1);
			}
			else if(device instanceof OrionReceiver)
				updateOrionServicesState();
		}
	}

	/**
	 * Removal of an encoder refreshes only cluster creation. Any other removal refreshes only the
	 * manager items.
	 */
	private void onDeviceRemoved(PayloadNotification notification){
		final AbstractDevice aEncoder = notification.getDevice();
		// An encoder device refreshes cluster creation. Anything else refreshes the manager
		// items.
		if(aEncoder instanceof EncoderDevice){
			this.updateCreateClusterState();
		}
		else{
			updateManagerItemsState();
		}
	}

	private void onDeviceAdded(RecordNotification notification){
		final AbstractDevice device = notification.getDevice();
		if(device instanceof EncoderDevice){
			this.updateCreateClusterState();
			return;
		}
		updateManagerItemsState();
		// The device must be non-null, or this throws after the manager items were updated.
		// Observable.addObserver ignores an observer that is already registered, so repeated
		// events do not stack registrations. Encoders take the early return and are never observed
		// here.
		device.addObserver(this);
	}

	/**
	 * Refreshes encoder items before cluster items. Neither update reads the other's result, so
	 * the order has no effect.
	 */
	private void onStatusChanged(){
		updateCreateClusterState();
		updateHighAvailabilityState();
	}

	/**
	 * onLoaded and onReloaded both refresh only the high availability items.
	 */
	private void onLoaded(){
		updateHighAvailabilityState();
	}

	private void onReloaded(){
		updateHighAvailabilityState();
	}

	/**
	 * Only type 32 sources act. updateOrionServicesState then reads AppContext's current device,
	 * not this source device.
	 */
	private void onMenuVisibilityChanged(AbstractDevice device){
		if(device.getDeviceType() == 32){
			updateOrionServicesState();
		}
	}

	/**
	 * Example: a FirmwareDeviceBase target with firmware shows the CI menu, and an OrionReceiver
	 * target without a common interface hides it. Any other class leaves ci false.
	 */
	private void onCurrentChanged(TargetNotification notification){
		AbstractDevice device = notification.getTarget();
		// With no target, disconnectMenuItem and the CI menu go away. The configuration menu falls
		// back to its no-device state only if AppContext also has no current device.
		if(device == null){
			disconnectMenuItem.setEnabled(false);
			ciManagerMenu.setVisible(false);
			updateConfigurationMenuState(0);
			return;
		}
		disconnectMenuItem.setEnabled(true);
		boolean ci = false;
		if(device instanceof FirmwareDeviceBase){
			ci = ((FirmwareDeviceBase)device).hasFirmware();
		}
		else if(device instanceof OrionReceiver){
			ci = ((OrionReceiver)device).hasCommonInterface();
		}
		ciManagerMenu.setVisible(ci);
		// updateSearchMenuState and updateConfigurationMenuState read AppContext's current device,
		// not this notification's target.
		updateSearchMenuState();
		updateConfigurationMenuState(0);
	}

	/**
	 * Acts only for events from the streaming list view with types 50 to 54, and other events are
	 * ignored. Example: type 7 as the current device routes to updateMultiplexedServicesState. A
	 * null current device throws at getDeviceType.
	 */
	private void onObservableUpdate(Observable obj, Object arg){
		NotificationEvent ev = (NotificationEvent)arg;
		if(obj.equals(AppContext.getInstance().getStreamingListView())){
			switch(ev.getType()){
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
				zenraro.application.user.DeviceManager APPCTX = AppContext.getInstance();
				AbstractDevice aCurrent = APPCTX.getCurrentDevice();
				// Mirrors the mode 2 table of showMenuForMode. Types with no case here, including
				// 8 and 9, use updateStmServicesState.
				switch(aCurrent.getDeviceType()){
					case 5:
						updateTransServicesState();
						break;
					case 6:
						updateMuxServicesState();
						break;
					case 7:
						updateMultiplexedServicesState();
						break;
					case 19:
					case 20:
						updateMuxModulatorMultiplexedServicesState();
						break;
					case 21:
						updateOutputServicesState();
						break;
					case 32:
						updateOrionServicesState();
						break;
					case 33:
						updateEncapsulatedServicesState();
						break;
					default:
						updateStmServicesState();
						break;
				}
				break;
			default:
				break;
			}
		}
	}

	/** The File menu's first item (MainFrame2 enables it as devices connect). */
	public final JMenuItem getImportDatabaseMenuItem() {
		// Returns the live item, so enabling it from outside changes the menu directly, and a
		// later setMenusEnabled call can overwrite that.
		return importDatabaseMenuItem;
	}
}

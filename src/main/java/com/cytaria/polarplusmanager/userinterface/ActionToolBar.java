/*
 * Builds a horizontal toolbar of action buttons and keeps their visibility and enabled state in
 * step with the chosen mode, the current device and that device's state. buildToolBar creates
 * every button once and adds them in a fixed order that splits them into lettered groups, each
 * closed by a separator; the setGroup methods find that separator by its component index. setMode
 * stores currentMode (0 to 3), picks which groups to show from it and the current device type,
 * then calls a helper that adjusts single buttons; most helpers return at once unless currentMode
 * is the mode they serve. update receives notifications from both DeviceManager classes, their
 * streaming list view and each subscribed device, and routes them to handlers that run those
 * helpers again. onSelectionChanged refills the mode combo for the selected device, and
 * itemStateChanged turns a user's choice into a mode switch, putting the combo back if the switch
 * did not take.
 */
package com.cytaria.polarplusmanager.userinterface;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.NotificationEvent;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.BridgeDevice;
import com.cytaria.polarplusmanager.dao.CdndDevice;
import com.cytaria.polarplusmanager.dao.CdneDevice;
import com.cytaria.polarplusmanager.dao.DeviceSlot;
import com.cytaria.polarplusmanager.dao.DvbaDevice;
import com.cytaria.polarplusmanager.dao.DvbcDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.DvbtDevice;
import com.cytaria.polarplusmanager.dao.EncoderDevice;
import com.cytaria.polarplusmanager.dao.FirmwareDevice;
import com.cytaria.polarplusmanager.dao.FirmwareDeviceBase;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.dao.IpstbDevice;
import com.cytaria.polarplusmanager.dao.OrionReceiver;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.notification.KindNotification;
import com.cytaria.polarplusmanager.notification.Notification;
import com.cytaria.polarplusmanager.notification.RecordNotification;
import com.cytaria.polarplusmanager.notification.TargetNotification;
import com.cytaria.polarplusmanager.userinterface.actions.ActionFactory;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComboBox;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * Toolbar whose buttons fall into groups (C to R), each group followed by its own separator.
 * setMode picks the groups to show from currentMode (0 to 3) and the current device type. The
 * toolbar observes the program's DeviceManager and the streaming list view to keep the groups current.
 */
public class ActionToolBar extends JToolBar implements ItemListener, Observer, TraceLog {

    /**
     * Start and stop come before the first separator and belong to no lettered group: no setGroup
     * method changes their visibility, and only setAllEnabled(false) touches their enabled state.
     */
    private HoverButton startButton = null;
    private HoverButton stopButton = null;
    /**
     * First of the eight group C buttons, at component indices 3 to 10 with separator s2 at index
     * 11. Group C is shown only in mode 0, where updateStartEnabled sets their enabled state.
     */
    private HoverButton spareButtonC = null;
    /**
     * On top of the group C rule, updateStartEnabled enables this button only when a current
     * device exists, and onSelectionChanged disables it for a null selection and enables it for
     * any other.
     */
    private HoverButton applyButton = null;
    private HoverButton editButtonE = null;
    private HoverButton editButtonF = null;
    private HoverButton refreshButton = null;
    /**
     * deleteButton and copyButton can be hidden by updateForObject for certain device types even
     * while group C is shown.
     */
    private HoverButton deleteButton = null;
    private HoverButton copyButton = null;
    private HoverButton exportButton = null;
    /**
     * Group D, indices 12 to 14 with separator s3 at 15. setGroupDVisible decides which of the
     * three appear from the device type and the mode code.
     */
    private HoverButton addEntryButton = null;
    private HoverButton removeEntryButton = null;
    private HoverButton moveEntryButton = null;
    /**
     * Group E, indices 16 to 22 with separator s4 at 23. Mode 1 shows it for types 5, 6, 7, 19,
     * 20, 21 and 33, and one updateFor...Mode helper then picks which of its buttons appear; none
     * of those helpers touches addSourceButton.
     */
    private HoverButton addSourceButton = null;
    private HoverButton browseSourceButton = null;
    private HoverButton mptsButton = null;
    private HoverButton bridgeButton = null;
    private HoverButton setupButton = null;
    private HoverButton scanButton = null;
    private HoverButton probeButton = null;
    /**
     * Group F, indices 24 and 25 with separator s5 at 26. In mode 1 updateMuxVisibility can hide
     * addInputButton again after the group is shown.
     */
    private HoverButton addInputButton = null;
    private HoverButton removeInputButton = null;
    /**
     * Group G, indices 27 to 36 with separator s6 at 37. Mode 2 shows it for device types with no
     * case of their own, and updateGatewayVisibility then refines it.
     */
    private HoverButton networkButton = null;
    private HoverButton ipSettingsButton = null;
    private HoverButton configButton = null;
    private HoverButton saveButton = null;
    private HoverButton resetButton = null;
    private HoverButton restartButton = null;
    /**
     * The card buttons are never shown by setGroupGVisible. Only updateGatewayVisibility makes
     * them visible, and only when the device has firmware and the mode code is neither 1 nor 2.
     */
    private HoverButton addCardButton = null;
    private HoverButton removeCardButton = null;
    private HoverButton uploadButton = null;
    private HoverButton downloadButton = null;
    /**
     * Group H, indices 38 to 45 with separator s7 at 46. Mode 2 shows it for type 5, and
     * updateBridgeEnabled sets five of its buttons from the list count.
     */
    private HoverButton addProgramButton = null;
    private HoverButton editProgramButton = null;
    private HoverButton removeProgramButton = null;
    private HoverButton moveProgramButton = null;
    private HoverButton sortProgramButton = null;
    private HoverButton filterButton = null;
    private HoverButton exportProgramButton = null;
    private HoverButton importButton = null;
    /**
     * Group I, indices 47 to 52 with separator s8 at 53. It is left visible for a type 6 device
     * whose bridge config type is not 2.
     */
    private HoverButton addDeviceButton = null;
    private HoverButton removeDeviceButton = null;
    private HoverButton editDeviceButton = null;
    private HoverButton resetDeviceButton = null;
    private HoverButton deviceInfoButton = null;
    private HoverButton deviceSettingsButton = null;
    /**
     * Group J, indices 54 to 59 with separator s9 at 60. addStreamButton is built from action id
     * 3, like addDeviceButton. The group is left visible for a type 6 device whose bridge config
     * type is 2.
     */
    private HoverButton addStreamButton = null;
    private HoverButton removeStreamButton = null;
    private HoverButton editStreamButton = null;
    private HoverButton startStreamButton = null;
    private HoverButton stopStreamButton = null;
    private HoverButton streamInfoButton = null;
    /**
     * Group K, indices 61 to 66 with separator s10 at 67. Mode 2 shows it for type 21, and
     * updatePidEnabled then enables exactly one of add and remove.
     */
    private HoverButton addServiceEntryButton = null;
    private HoverButton removeServiceEntryButton = null;
    private HoverButton editServiceEntryButton = null;
    private HoverButton moveServiceUpButton = null;
    private HoverButton moveServiceDownButton = null;
    private HoverButton serviceInfoButton = null;
    /**
     * Group L, indices 68 to 74 with separator s11 at 75. The buttons are added in a different
     * order from these fields (addTable and removeTable before editTs); only the add order decides
     * the indices.
     */
    private HoverButton addTsButton = null;
    private HoverButton removeTsButton = null;
    private HoverButton editTsButton = null;
    private HoverButton addTableButton = null;
    private HoverButton removeTableButton = null;
    private HoverButton tableInfoButton = null;
    private HoverButton tableSettingsButton = null;
    /**
     * Group M, indices 76 to 82 with separator s12 at 83. It is added with pidInfo and pidSettings
     * ahead of editPid, and mode 2 shows it for types 19 and 20.
     */
    private HoverButton addPidButton = null;
    private HoverButton removePidButton = null;
    private HoverButton editPidButton = null;
    private HoverButton pidInfoButton = null;
    private HoverButton pidSettingsButton = null;
    private HoverButton pidMoveButton = null;
    private HoverButton pidResetButton = null;
    /**
     * Group N, indices 84 to 90 with separator s13 at 91. Mode 2 shows it for types 8 and 9, and
     * refreshForCurrentObject then leaves two of start, stop, enable and disable visible.
     */
    private HoverButton addOutputButton = null;
    private HoverButton removeOutputButton = null;
    private HoverButton editOutputButton = null;
    private HoverButton startOutputButton = null;
    private HoverButton stopOutputButton = null;
    private HoverButton enableOutputButton = null;
    private HoverButton disableOutputButton = null;
    /**
     * Group P is declared before group O but added after it, at indices 100 to 108 with separator
     * s15 at 109. Mode 2 shows it for type 32.
     */
    private HoverButton addGatewayButton = null;
    private HoverButton removeGatewayButton = null;
    private HoverButton editGatewayButton = null;
    private HoverButton startGatewayButton = null;
    private HoverButton stopGatewayButton = null;
    /**
     * The on and off buttons use action ids 185 and 184, like addCardButton and removeCardButton.
     * setGroupPVisible only ever hides them; updateTableEnabled decides when they show.
     */
    private HoverButton gatewayOnButton = null;
    private HoverButton gatewayOffButton = null;
    private HoverButton gatewayInfoButton = null;
    private HoverButton gatewayResetButton = null;
    /**
     * Group O, indices 92 to 98 with separator s14 at 99. Mode 2 shows it for type 33.
     */
    private HoverButton addAdapterButton = null;
    private HoverButton removeAdapterButton = null;
    private HoverButton editAdapterButton = null;
    private HoverButton startAdapterButton = null;
    private HoverButton stopAdapterButton = null;
    /**
     * setGroupOVisible hides adapterInfoButton and adapterSettingsButton whatever its argument,
     * and nothing else in this class makes them visible.
     */
    private HoverButton adapterInfoButton = null;
    private HoverButton adapterSettingsButton = null;
    /**
     * Group Q, indices 110 and 111 with separator s16 at 112. enableApplyOnly and enableCancelOnly
     * each leave exactly one of these two enabled.
     */
    private HoverButton pauseButton = null;
    private HoverButton resumeButton = null;
    /**
     * Group R, indices 113 and 114 with separator s17 at 115. setMode never touches it; it starts
     * hidden after buildToolBar and then follows the selected device in onSelectionChanged.
     */
    private HoverButton sapStartButton = null;
    private HoverButton sapStopButton = null;
    /**
     * infoButton and the three mode widgets come after the last separator, at indices 116 to 119.
     * updateModeCombo manages them rather than a group method.
     */
    private HoverButton infoButton = null;
    /**
     * Icon label placed in front of the combo or text field. updateModeCombo shows it whenever
     * either of them is in use.
     */
    private ErrorLabel modeSelector = null;
    /**
     * Holds the mode names that onSelectionChanged adds. The toolbar registers as its item
     * listener only there, so a selection made before the first non-null device selection reaches
     * no handler.
     */
    private JComboBox modeCombo = null;
    /**
     * Read-only text shown instead of the combo when the mode cannot be chosen, as for type 18 or
     * for a type 6 device whose slot type2 is not 3.
     */
    private JTextField modeField = null;

    /**
     * Only setMode sets this, and values 0 to 3 are handled. Each update helper compares it with
     * the one mode it serves and returns otherwise, so a call made while another mode is active
     * changes nothing.
     */
    private int currentMode = 0;

    /**
     * Registers with the program's own DeviceManager singleton and with the streaming list view of
     * the imported DeviceManager, then builds the buttons. Any exception from these steps is
     * caught and dropped, so the toolbar can be left with only some of its components.
     */
    public ActionToolBar() {
        super("Actions", HORIZONTAL);

        try {
            com.cytaria.polarplusmanager.DeviceManager.getInstance().addObserver(this);
            DeviceManager.getInstance().getStreamingListView().addObserver(this);

            // Building comes after registration. buildToolBar ends in updateModeCombo, which
            // already reads the current device.
            buildToolBar();
        } catch (Exception ex) {
        }
    }

    /**
     * Creates each button from an action id, then adds all components in one fixed order. The
     * setGroup methods look up each separator by its index in that order, so adding, removing or
     * reordering any component here shifts those indices and each getComponent call must be
     * changed to match.
     */
    private void buildToolBar() throws Exception {
        // With rollover on, toolbar buttons draw their border only while the pointer is over them.
        setRollover(true);

        startButton = new HoverButton(ActionFactory.getAction(34));
        stopButton = new HoverButton(ActionFactory.getAction(33));

        // Each separator is opaque and has a fixed preferred size of 2 by 29, so it shows as a
        // thin bar under the FlowLayout set below, which lays components out at their preferred
        // size.
        JSeparator s1 = new JSeparator();
        s1.setOpaque(true);
        s1.setPreferredSize(new Dimension(2, 29));

        spareButtonC = new HoverButton(ActionFactory.getAction(89));

        applyButton = new HoverButton(ActionFactory.getAction(91));

        editButtonE = new HoverButton(ActionFactory.getAction(104));
        editButtonF = new HoverButton(ActionFactory.getAction(105));
        refreshButton = new HoverButton(ActionFactory.getAction(98));
        deleteButton = new HoverButton(ActionFactory.getAction(102));
        copyButton = new HoverButton(ActionFactory.getAction(99));
        exportButton = new HoverButton(ActionFactory.getAction(95));

        JSeparator s2 = new JSeparator();
        s2.setOpaque(true);
        s2.setPreferredSize(new Dimension(2, 29));

        addEntryButton = new HoverButton(ActionFactory.getAction(27));
        removeEntryButton = new HoverButton(ActionFactory.getAction(30));
        moveEntryButton = new HoverButton(ActionFactory.getAction(29));

        JSeparator s3 = new JSeparator();
        s3.setOpaque(true);
        s3.setPreferredSize(new Dimension(2, 29));

        addSourceButton = new HoverButton(ActionFactory.getAction(122));
        browseSourceButton = new HoverButton(ActionFactory.getAction(32));
        mptsButton = new HoverButton(ActionFactory.getAction(28));
        bridgeButton = new HoverButton(ActionFactory.getAction(140));
        setupButton = new HoverButton(ActionFactory.getAction(26));
        scanButton = new HoverButton(ActionFactory.getAction(190));
        probeButton = new HoverButton(ActionFactory.getAction(206));

        JSeparator s4 = new JSeparator();
        s4.setOpaque(true);
        s4.setPreferredSize(new Dimension(2, 29));

        addInputButton = new HoverButton(ActionFactory.getAction(107));
        removeInputButton = new HoverButton(ActionFactory.getAction(13));

        JSeparator s5 = new JSeparator();
        s5.setOpaque(true);
        s5.setPreferredSize(new Dimension(2, 29));

        networkButton = new HoverButton(ActionFactory.getAction(11));
        ipSettingsButton = new HoverButton(ActionFactory.getAction(22));
        configButton = new HoverButton(ActionFactory.getAction(50));
        saveButton = new HoverButton(ActionFactory.getAction(127));
        resetButton = new HoverButton(ActionFactory.getAction(149));
        restartButton = new HoverButton(ActionFactory.getAction(157));
        addCardButton = new HoverButton(ActionFactory.getAction(185));
        removeCardButton = new HoverButton(ActionFactory.getAction(184));
        uploadButton = new HoverButton(ActionFactory.getAction(85));
        downloadButton = new HoverButton(ActionFactory.getAction(136));

        JSeparator s6 = new JSeparator();
        s6.setOpaque(true);
        s6.setPreferredSize(new Dimension(2, 29));

        addProgramButton = new HoverButton(ActionFactory.getAction(12));
        editProgramButton = new HoverButton(ActionFactory.getAction(23));
        removeProgramButton = new HoverButton(ActionFactory.getAction(53));
        moveProgramButton = new HoverButton(ActionFactory.getAction(128));
        sortProgramButton = new HoverButton(ActionFactory.getAction(150));
        filterButton = new HoverButton(ActionFactory.getAction(158));
        exportProgramButton = new HoverButton(ActionFactory.getAction(86));
        importButton = new HoverButton(ActionFactory.getAction(137));

        JSeparator s7 = new JSeparator();
        s7.setOpaque(true);
        s7.setPreferredSize(new Dimension(2, 29));

        addDeviceButton = new HoverButton(ActionFactory.getAction(3));
        removeDeviceButton = new HoverButton(ActionFactory.getAction(141));
        editDeviceButton = new HoverButton(ActionFactory.getAction(40));
        resetDeviceButton = new HoverButton(ActionFactory.getAction(119));
        deviceInfoButton = new HoverButton(ActionFactory.getAction(79));
        deviceSettingsButton = new HoverButton(ActionFactory.getAction(131));

        JSeparator s8 = new JSeparator();
        s8.setOpaque(true);
        s8.setPreferredSize(new Dimension(2, 29));

        addStreamButton = new HoverButton(ActionFactory.getAction(3));
        removeStreamButton = new HoverButton(ActionFactory.getAction(142));
        editStreamButton = new HoverButton(ActionFactory.getAction(41));
        startStreamButton = new HoverButton(ActionFactory.getAction(120));
        stopStreamButton = new HoverButton(ActionFactory.getAction(80));
        streamInfoButton = new HoverButton(ActionFactory.getAction(132));

        JSeparator s9 = new JSeparator();
        s9.setOpaque(true);
        s9.setPreferredSize(new Dimension(2, 29));

        addServiceEntryButton = new HoverButton(ActionFactory.getAction(207));
        removeServiceEntryButton = new HoverButton(ActionFactory.getAction(208));
        editServiceEntryButton = new HoverButton(ActionFactory.getAction(209));
        moveServiceUpButton = new HoverButton(ActionFactory.getAction(210));
        moveServiceDownButton = new HoverButton(ActionFactory.getAction(211));
        serviceInfoButton = new HoverButton(ActionFactory.getAction(212));

        JSeparator s10 = new JSeparator();
        s10.setOpaque(true);
        s10.setPreferredSize(new Dimension(2, 29));

        addTsButton = new HoverButton(ActionFactory.getAction(2));
        removeTsButton = new HoverButton(ActionFactory.getAction(45));
        editTsButton = new HoverButton(ActionFactory.getAction(123));
        addTableButton = new HoverButton(ActionFactory.getAction(146));
        removeTableButton = new HoverButton(ActionFactory.getAction(154));
        tableInfoButton = new HoverButton(ActionFactory.getAction(82));
        tableSettingsButton = new HoverButton(ActionFactory.getAction(134));

        JSeparator s11 = new JSeparator();
        s11.setOpaque(true);
        s11.setPreferredSize(new Dimension(2, 29));

        addPidButton = new HoverButton(ActionFactory.getAction(191));
        removePidButton = new HoverButton(ActionFactory.getAction(194));
        editPidButton = new HoverButton(ActionFactory.getAction(196));
        pidInfoButton = new HoverButton(ActionFactory.getAction(197));
        pidSettingsButton = new HoverButton(ActionFactory.getAction(198));
        pidMoveButton = new HoverButton(ActionFactory.getAction(199));
        pidResetButton = new HoverButton(ActionFactory.getAction(200));

        JSeparator s12 = new JSeparator();
        s12.setOpaque(true);
        s12.setPreferredSize(new Dimension(2, 29));

        addOutputButton = new HoverButton(ActionFactory.getAction(1));
        removeOutputButton = new HoverButton(ActionFactory.getAction(129));
        editOutputButton = new HoverButton(ActionFactory.getAction(125));
        startOutputButton = new HoverButton(ActionFactory.getAction(145));
        stopOutputButton = new HoverButton(ActionFactory.getAction(143));
        enableOutputButton = new HoverButton(ActionFactory.getAction(153));
        disableOutputButton = new HoverButton(ActionFactory.getAction(151));

        JSeparator s13 = new JSeparator();
        s13.setOpaque(true);
        s13.setPreferredSize(new Dimension(2, 29));

        addAdapterButton = new HoverButton(ActionFactory.getAction(5));
        removeAdapterButton = new HoverButton(ActionFactory.getAction(44));
        editAdapterButton = new HoverButton(ActionFactory.getAction(121));
        startAdapterButton = new HoverButton(ActionFactory.getAction(144));
        stopAdapterButton = new HoverButton(ActionFactory.getAction(152));
        adapterInfoButton = new HoverButton(ActionFactory.getAction(81));
        adapterSettingsButton = new HoverButton(ActionFactory.getAction(133));

        JSeparator s14 = new JSeparator();
        s14.setOpaque(true);
        s14.setPreferredSize(new Dimension(2, 29));

        addGatewayButton = new HoverButton(ActionFactory.getAction(6));
        removeGatewayButton = new HoverButton(ActionFactory.getAction(47));
        editGatewayButton = new HoverButton(ActionFactory.getAction(124));
        startGatewayButton = new HoverButton(ActionFactory.getAction(147));
        stopGatewayButton = new HoverButton(ActionFactory.getAction(155));
        gatewayOnButton = new HoverButton(ActionFactory.getAction(185));
        gatewayOffButton = new HoverButton(ActionFactory.getAction(184));
        gatewayInfoButton = new HoverButton(ActionFactory.getAction(84));
        gatewayResetButton = new HoverButton(ActionFactory.getAction(135));

        JSeparator s15 = new JSeparator();
        s15.setOpaque(true);
        s15.setPreferredSize(new Dimension(2, 29));

        pauseButton = new HoverButton(ActionFactory.getAction(178));
        resumeButton = new HoverButton(ActionFactory.getAction(163));

        JSeparator s16 = new JSeparator();
        s16.setOpaque(true);
        s16.setPreferredSize(new Dimension(2, 29));

        sapStartButton = new HoverButton(ActionFactory.getAction(16));
        sapStopButton = new HoverButton(ActionFactory.getAction(17));

        JSeparator s17 = new JSeparator();
        s17.setOpaque(true);
        s17.setPreferredSize(new Dimension(2, 29));

        infoButton = new HoverButton(ActionFactory.getAction(57));

        modeSelector = new ErrorLabel(ThemeManager.modeIcon);
        modeSelector.setToolTipText("Operation Mode");

        modeCombo = new JComboBox();
        // Preferred and maximum size are both 100 by 20, so the combo and the field take the same
        // fixed slot.
        modeCombo.setPreferredSize(new Dimension(100, 20));
        modeCombo.setMaximumSize(new Dimension(100, 20));

        modeField = new JTextField();
        modeField.setEditable(false);
        modeField.setPreferredSize(new Dimension(100, 20));
        modeField.setMaximumSize(new Dimension(100, 20));

        // Replaces JToolBar's default layout with a left-aligned FlowLayout with 1 pixel gaps, so
        // components wrap onto another row when the toolbar is too narrow.
        setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));

        // The add order fixes the component indices: start and stop are 0 and 1, s1 is 2 and group
        // C's eight buttons are 3 to 10, so s2 lands at index 11, the index setGroupCVisible uses.
        this.add(startButton);
        this.add(stopButton);
        this.add(s1);
        this.add(spareButtonC);
        this.add(applyButton);
        this.add(editButtonE);
        this.add(editButtonF);
        this.add(refreshButton);
        this.add(deleteButton);
        this.add(copyButton);
        this.add(exportButton);
        this.add(s2);
        this.add(addEntryButton);
        this.add(removeEntryButton);
        this.add(moveEntryButton);
        this.add(s3);
        this.add(addSourceButton);
        this.add(browseSourceButton);
        this.add(mptsButton);
        this.add(bridgeButton);
        this.add(setupButton);
        this.add(scanButton);
        this.add(probeButton);
        this.add(s4);
        this.add(addInputButton);
        this.add(removeInputButton);
        this.add(s5);
        this.add(networkButton);
        this.add(ipSettingsButton);
        this.add(configButton);
        this.add(saveButton);
        this.add(resetButton);
        this.add(restartButton);
        this.add(addCardButton);
        this.add(removeCardButton);
        this.add(uploadButton);
        this.add(downloadButton);
        this.add(s6);
        this.add(addProgramButton);
        this.add(editProgramButton);
        this.add(removeProgramButton);
        this.add(moveProgramButton);
        this.add(sortProgramButton);
        this.add(filterButton);
        this.add(exportProgramButton);
        this.add(importButton);
        this.add(s7);
        this.add(addDeviceButton);
        this.add(removeDeviceButton);
        this.add(editDeviceButton);
        this.add(resetDeviceButton);
        this.add(deviceInfoButton);
        this.add(deviceSettingsButton);
        this.add(s8);
        this.add(addStreamButton);
        this.add(removeStreamButton);
        this.add(editStreamButton);
        this.add(startStreamButton);
        this.add(stopStreamButton);
        this.add(streamInfoButton);
        this.add(s9);
        this.add(addServiceEntryButton);
        this.add(removeServiceEntryButton);
        this.add(editServiceEntryButton);
        this.add(moveServiceUpButton);
        this.add(moveServiceDownButton);
        this.add(serviceInfoButton);
        this.add(s10);
        this.add(addTsButton);
        this.add(removeTsButton);
        this.add(addTableButton);
        this.add(removeTableButton);
        this.add(editTsButton);
        this.add(tableInfoButton);
        this.add(tableSettingsButton);
        this.add(s11);
        this.add(addPidButton);
        this.add(removePidButton);
        this.add(pidInfoButton);
        this.add(pidSettingsButton);
        this.add(editPidButton);
        this.add(pidMoveButton);
        this.add(pidResetButton);
        this.add(s12);
        this.add(addOutputButton);
        this.add(removeOutputButton);
        this.add(editOutputButton);
        this.add(startOutputButton);
        this.add(stopOutputButton);
        this.add(enableOutputButton);
        this.add(disableOutputButton);
        this.add(s13);
        this.add(addAdapterButton);
        this.add(removeAdapterButton);
        this.add(editAdapterButton);
        this.add(startAdapterButton);
        this.add(stopAdapterButton);
        this.add(adapterInfoButton);
        this.add(adapterSettingsButton);
        this.add(s14);
        this.add(addGatewayButton);
        this.add(removeGatewayButton);
        this.add(editGatewayButton);
        this.add(startGatewayButton);
        this.add(stopGatewayButton);
        this.add(gatewayOnButton);
        this.add(gatewayOffButton);
        this.add(gatewayInfoButton);
        this.add(gatewayResetButton);
        this.add(s15);
        this.add(pauseButton);
        this.add(resumeButton);
        this.add(s16);
        this.add(sapStartButton);
        this.add(sapStopButton);
        this.add(s17);
        this.add(infoButton);
        this.add(modeSelector);
        this.add(modeCombo);
        this.add(modeField);

        // Sets the first state of infoButton and the mode widgets; with no current device
        // updateModeCombo hides all four.
        updateModeCombo();

        // Group R starts hidden, and only onSelectionChanged can show it again.
        setGroupRVisible(false);
    }

    /**
     * In mode 1 hides addInputButton for device types 2, 18, 5, 6, 7, 19, 20, 21, 12 and 33 and
     * shows it for any other type; other modes return at once. Example: type 0 gives visible true,
     * type 12 gives false. setMode calls it for type 32 and for the default case.
     */
    private void updateMuxVisibility() {
        if (currentMode != 1) {
            return;
        }

        DeviceManager.getInstance();
        byte type = DeviceManager.getCurrentDevice().getDeviceType();
        boolean visible = type != 2 &&
                type != 18 &&
                type != 5 &&
                type != 6 &&
                type != 7 &&
                type != 19 &&
                type != 20 &&
                type != 21 &&
                type != 12 &&
                type != 33;

        addInputButton.setVisible(visible);
    }

    /**
     * Refines group G in mode 2. Five buttons are enabled only while the streaming list view holds
     * at least one item, and the network, ipSettings and card buttons are shown or hidden from the
     * mode code, the firmware flag, the secondary unit and the device class.
     */
    private void updateGatewayVisibility() {
        if (currentMode != 2) {
            return;
        }

        // A count of zero disables all five buttons below; any positive count enables them.
        boolean gotDevices = DeviceManager.getInstance().getStreamingListView().getCount() != 0;

        ipSettingsButton.setEnabled(gotDevices);
        resetButton.setEnabled(gotDevices);
        restartButton.setEnabled(gotDevices);
        configButton.setEnabled(gotDevices);
        downloadButton.setEnabled(gotDevices);

        // check operating mode
        boolean mptsMode = DeviceManager.getInstance().getModeCode() == 1;
        // Mode codes 1 and 2 come from the same getModeCode that itemStateChanged checks; code 0
        // leaves both flags false.
        boolean bridgeMode = DeviceManager.getInstance().getModeCode() == 2;

        // check for secondary unit
        DeviceManager.getInstance();
        AbstractDevice device = DeviceManager.getCurrentDevice();
        // A secondary unit counts only when it exists and reports itself active.
        boolean hasSecondary = device.getSecondaryUnit() != null && device.getSecondaryUnit().isActive();

        boolean hasFirmware = false;
        // Only a FirmwareDeviceBase can report firmware; any other class keeps hasFirmware false.
        if (device instanceof FirmwareDeviceBase) {
            FirmwareDeviceBase firmwareDevice = (FirmwareDeviceBase) device;
            hasFirmware = firmwareDevice.hasFirmware();
        }

        // Example: mode code 0, no firmware, no active secondary and not an IpstbDevice shows
        // network and ipSettings; any one of these conditions being true hides both.
        if (mptsMode || bridgeMode || hasFirmware || hasSecondary || device instanceof IpstbDevice) {
            networkButton.setVisible(false);
            ipSettingsButton.setVisible(false);
        } else {
            networkButton.setVisible(true);
            ipSettingsButton.setVisible(true);
        }

        // The card buttons follow hasFirmware only when neither mode flag is set; mode code 1 or 2
        // hides them whatever the firmware.
        if (mptsMode || bridgeMode) {
            addCardButton.setVisible(false);
            removeCardButton.setVisible(false);
        } else {
            addCardButton.setVisible(hasFirmware);
            removeCardButton.setVisible(hasFirmware);
        }
    }

    /**
     * In mode 2 enables five group H buttons while the list view has items and disables them when
     * it is empty; addProgram, moveProgram and exportProgram keep whatever state they had.
     */
    private void updateBridgeEnabled() {
        if (currentMode != 2) {
            return;
        }

        boolean gotDevices = DeviceManager.getInstance().getStreamingListView().getCount() != 0;

        editProgramButton.setEnabled(gotDevices);
        sortProgramButton.setEnabled(gotDevices);
        filterButton.setEnabled(gotDevices);
        removeProgramButton.setEnabled(gotDevices);
        importButton.setEnabled(gotDevices);
    }

    private void updateMultiplexEnabled() {
        if (currentMode != 2) {
            return;
        }

        DeviceManager.getInstance();
        BridgeDevice device = (BridgeDevice) DeviceManager.getCurrentDevice();

        int count = DeviceManager.getInstance().getStreamingListView().getCount();

        byte mode = device.getBridgeConfig().getType();

        // Config type 2 shows group J. A stream can be added only while the list is empty and
        // removed only while it is not, so exactly one of the two is enabled.
        if (mode == 2) {
            setGroupIVisible(false);
            setGroupJVisible(true);

            addStreamButton.setEnabled(count == 0);
            removeStreamButton.setEnabled(count != 0);
        } else {
            setGroupIVisible(true);
            setGroupJVisible(false);

            boolean hasSecondary = device.getSecondaryUnit() != null && device.getSecondaryUnit().isActive();

            // Without an active secondary unit up to 8 devices can be added, with one up to 14.
            // Example: with a count of 8, add is disabled in the first case and still enabled in
            // the second.
            if (hasSecondary) {
                addDeviceButton.setEnabled(count < 14);
            } else {
                addDeviceButton.setEnabled(count < 8);
            }

            removeDeviceButton.setEnabled(count != 0);
        }

    }

    /**
     * In mode 2, with the current device an IpmuxDevice, enables table add and remove and TS
     * remove while the list view has items.
     */
    private void updateStreamEnabled() {
        if (currentMode != 2) {
            return;
        }

        DeviceManager.getInstance();
        IpmuxDevice device = (IpmuxDevice) DeviceManager.getCurrentDevice();

        boolean gotDevices = DeviceManager.getInstance().getStreamingListView().getCount() != 0;

        addTableButton.setEnabled(gotDevices);
        removeTableButton.setEnabled(gotDevices);
        removeTsButton.setEnabled(gotDevices);
        // With simulcrypt enabled, table settings stay enabled even on an empty list; otherwise
        // they follow the item count like the other three buttons.
        if (device.isSimulcryptEnabled()) {
            tableSettingsButton.setEnabled(true);
        } else {
            tableSettingsButton.setEnabled(gotDevices);
        }
    }

    /**
     * In mode 2 enables four group M buttons only while the list view has items; add, edit and
     * move keep their state.
     */
    private void updateServiceEnabled() {
        if (currentMode != 2) {
            return;
        }

        boolean gotDevices = DeviceManager.getInstance().getStreamingListView().getCount() != 0;

        pidInfoButton.setEnabled(gotDevices);
        pidSettingsButton.setEnabled(gotDevices);
        removePidButton.setEnabled(gotDevices);
        pidResetButton.setEnabled(gotDevices);
    }

    /**
     * In mode 2 offers either adding a service entry (empty list) or removing one (non-empty
     * list), never both. Example: a count of 0 enables add only, a count of 3 enables remove only.
     */
    private void updatePidEnabled() {
        if (currentMode != 2) {
            return;
        }

        int count = DeviceManager.getInstance().getStreamingListView().getCount();

        addServiceEntryButton.setEnabled(count == 0);
        removeServiceEntryButton.setEnabled(count != 0);
    }

    /**
     * Sets the visibility and enabled state of group N's start, stop, enable and disable buttons,
     * and the enabled state of removeOutputButton, from the current device, which is cast to
     * FirmwareDevice when not null. There is no currentMode check, so the notification handlers
     * that call it change these buttons in any mode.
     */
    public final void refreshForCurrentObject() {
        DeviceManager.getInstance();
        AbstractDevice currentDevice = DeviceManager.getCurrentDevice();

        if (currentDevice != null) {
            FirmwareDevice device = (FirmwareDevice) currentDevice;

            // A CdneDevice shows start and enable; any other device shows stop and disable, so
            // exactly two of the four are visible.
            startOutputButton.setVisible(device instanceof CdneDevice);
            stopOutputButton.setVisible(!(device instanceof CdneDevice));
            enableOutputButton.setVisible(device instanceof CdneDevice);
            disableOutputButton.setVisible(!(device instanceof CdneDevice));

            // Status 1 counts as started; any other status counts as not started.
            boolean started = device.getStatus() == 1;

            boolean hasServices = false;
            // An exception from getServiceIds leaves hasServices false, which disables
            // removeOutputButton below.
            try {
                hasServices = device.getServiceIds().size() > 0;
            } catch (Exception ex) {
            }

            // Start and stop share one enabled state, and enable and disable share the opposite
            // one: status 1 enables only enable and disable, any other status only start and stop.
            startOutputButton.setEnabled(!started);
            stopOutputButton.setEnabled(!started);
            enableOutputButton.setEnabled(started);
            disableOutputButton.setEnabled(started);

            removeOutputButton.setEnabled(hasServices);
        } else {
            // With no current device all four are hidden, while removeOutputButton keeps its
            // previous enabled state.
            startOutputButton.setVisible(false);
            stopOutputButton.setVisible(false);
            enableOutputButton.setVisible(false);
            disableOutputButton.setVisible(false);
        }
    }

    /**
     * In mode 2 enables four group O buttons while the list view has items; add, edit and the two
     * always-hidden buttons are not touched.
     */
    private void updateAdapterEnabled() {
        if (currentMode != 2) {
            return;
        }

        boolean gotDevices = DeviceManager.getInstance().getStreamingListView().getCount() != 0;

        removeAdapterButton.setEnabled(gotDevices);
        startAdapterButton.setEnabled(gotDevices);
        stopAdapterButton.setEnabled(gotDevices);
        adapterSettingsButton.setEnabled(gotDevices);
    }

    /**
     * In mode 2 enables five group P buttons while the list view has items, and decides whether
     * the on and off buttons show, with the current device cast to OrionReceiver.
     */
    private void updateTableEnabled() {
        if (currentMode != 2) {
            return;
        }

        boolean gotDevices = DeviceManager.getInstance().getStreamingListView().getCount() != 0;

        addGatewayButton.setEnabled(gotDevices);
        removeGatewayButton.setEnabled(gotDevices);
        startGatewayButton.setEnabled(gotDevices);
        stopGatewayButton.setEnabled(gotDevices);
        gatewayResetButton.setEnabled(gotDevices);

        // On/Off gateway switch
        DeviceManager.getInstance();
        OrionReceiver rec = (OrionReceiver) DeviceManager.getCurrentDevice();
        // On and off are hidden when the receiver mode is 0 or the list is empty; otherwise both
        // follow isRunning, so they always show or hide together.
        if (rec.getMode() == 0 ||
                DeviceManager.getInstance().getStreamingListView().getCount() <= 0) {
            gatewayOnButton.setVisible(false);
            gatewayOffButton.setVisible(false);
        } else {
            gatewayOnButton.setVisible(rec.isRunning());
            gatewayOffButton.setVisible(rec.isRunning());
        }
    }

    /**
     * Shows or hides infoButton and the mode widgets for the current device, then selects the
     * combo item or field text that matches the device's mode. It only selects; onSelectionChanged
     * fills the item list, and setSelectedItem with a name not in a non-editable combo's list
     * leaves the selection unchanged.
     */
    private void updateModeCombo() {
        DeviceManager.getInstance();
        AbstractDevice device = DeviceManager.getCurrentDevice();

        // No current device, or mode 3, hides all four widgets and returns before the per-type
        // switch.
        if (device == null || currentMode == 3) {
            infoButton.setVisible(false);

            modeSelector.setVisible(false);
            modeCombo.setVisible(false);
            modeField.setVisible(false);
            return;
        }

        // Every other path starts with infoButton visible and enabled; only types 5, 7 and 33 can
        // disable it again below.
        infoButton.setVisible(true);
        infoButton.setEnabled(true);

        // Each case decides which of the label, combo and field appear; a device-class cast in a
        // case requires the device type to match that class.
        switch (device.getDeviceType()) {
            case 0:
            case 16: {
                DvbsDevice dev = (DvbsDevice) device;

                modeSelector.setVisible(true);
                modeCombo.setVisible(true);
                modeField.setVisible(false);

                // A multiplex mode of 1 selects MPTS; any other value selects SPTS.
                if (dev.getMultiplexMode() == 1) {
                    modeCombo.setSelectedItem("MPTS");
                } else {
                    modeCombo.setSelectedItem("SPTS");
                }
                break;
            }

            case 1: {
                DvbtDevice dev = (DvbtDevice) device;

                modeSelector.setVisible(true);
                modeCombo.setVisible(true);
                modeField.setVisible(false);

                if (dev.getMultiplexMode() == 1) {
                    modeCombo.setSelectedItem("MPTS");
                } else {
                    modeCombo.setSelectedItem("SPTS");
                }
                break;
            }

            case 2: {
                DvbaDevice dev = (DvbaDevice) device;

                modeSelector.setVisible(true);
                modeCombo.setVisible(true);
                modeField.setVisible(false);

                // Type 2 has a third mode: 1 gives MPTS, 2 gives IPDC, anything else SPTS.
                if (dev.getMultiplexMode() == 1) {
                    modeCombo.setSelectedItem("MPTS");
                } else if (dev.getMultiplexMode() == 2) {
                    modeCombo.setSelectedItem("IPDC");
                } else {
                    modeCombo.setSelectedItem("SPTS");
                }
                break;
            }

            case 3: {
                DvbcDevice dev = (DvbcDevice) device;

                modeSelector.setVisible(true);
                modeCombo.setVisible(true);
                modeField.setVisible(false);

                if (dev.getMultiplexMode() == 1) {
                    modeCombo.setSelectedItem("MPTS");
                } else {
                    modeCombo.setSelectedItem("SPTS");
                }
                break;
            }

            case 5:
            case 7:
            case 33: {
                modeSelector.setVisible(false);
                modeCombo.setVisible(false);
                modeField.setVisible(false);

                // For types 5, 7 and 33 no mode widget shows, and infoButton is enabled only when
                // the device has a setup object.
                if (device.getSetup() == null) {
                    infoButton.setEnabled(false);
                } else {
                    infoButton.setEnabled(true);
                }

                break;
            }

            case 6: {
                BridgeDevice dev = (BridgeDevice) device;

                // The setup of a type 6 device is read as a DeviceSlot. A type2 of 3 lets the mode
                // be chosen from the combo; any other value shows it as read-only text.
                DeviceSlot slot = (DeviceSlot) dev.getSetup();

                boolean multiCard = slot.getType2() == 3;

                modeSelector.setVisible(true);
                modeCombo.setVisible(multiCard);
                modeField.setVisible(!multiCard);

                byte mode = dev.getBridgeConfig().getType();

                // Config type 0x02 is shown as Bridge and anything else as Mux, in whichever
                // widget is visible.
                if (multiCard) {
                    if (mode == 0x02) {
                        modeCombo.setSelectedItem("Bridge");
                    } else {
                        modeCombo.setSelectedItem("Mux");
                    }
                } else {
                    if (mode == 0x02) {
                        modeField.setText("Bridge");
                    } else {
                        modeField.setText("Mux");
                    }
                }
                break;
            }

            // These types show no mode widget while infoButton stays visible and enabled.
            case 8:
            case 9:
            case 19:
            case 20:
            case 21: {
                modeSelector.setVisible(false);
                modeCombo.setVisible(false);
                modeField.setVisible(false);
                break;
            }

            case 12: {
                IpstbDevice dev = (IpstbDevice) device;

                modeSelector.setVisible(true);
                modeCombo.setVisible(true);
                modeField.setVisible(false);

                if (dev.getMultiplexMode() == 1) {
                    modeCombo.setSelectedItem("MPTS");
                } else {
                    modeCombo.setSelectedItem("SPTS");
                }
                break;
            }

            // Type 18 always shows MPTS as fixed text.
            case 18: {
                modeSelector.setVisible(true);
                modeCombo.setVisible(false);
                modeField.setVisible(true);
                modeField.setText("MPTS");
                break;
            }

            case 32: {
                OrionReceiver dev = (OrionReceiver) device;

                modeSelector.setVisible(true);
                modeCombo.setVisible(true);
                modeField.setVisible(false);

                // Receiver mode 0 selects Gateway and any other value Desencapsulation, the same
                // values itemStateChanged passes to setOrionReceiverMode.
                if (dev.getMode() == 0) {
                    modeCombo.setSelectedItem("Gateway");
                } else {
                    modeCombo.setSelectedItem("Desencapsulation");
                }

                break;
            }

            // Other types keep the mode widgets as the previous device left them; only infoButton
            // was changed above.
            default: {
                break;
            }
        }
    }

    /**
     * Shows or hides all eight group C buttons and the separator at index 11, which is s2 in
     * buildToolBar's add order.
     */
    private void setGroupCVisible(boolean visible) {
        spareButtonC.setVisible(visible);
        applyButton.setVisible(visible);
        editButtonE.setVisible(visible);
        editButtonF.setVisible(visible);
        refreshButton.setVisible(visible);
        deleteButton.setVisible(visible);
        copyButton.setVisible(visible);
        exportButton.setVisible(visible);

        getComponent(11).setVisible(visible);
    }

    /**
     * When shown, device type 0x20 (32 in decimal) gets only the move button; any other type gets
     * add when the mode code is 1 and remove otherwise. Example: type 3 with mode code 0 shows
     * removeEntryButton only. Passing true needs a current device.
     */
    private void setGroupDVisible(boolean visible) {
        if (visible) {
            DeviceManager.getInstance();
            AbstractDevice device = DeviceManager.getCurrentDevice();
            if (device.getDeviceType() == 0x20) {
                moveEntryButton.setVisible(true);
                removeEntryButton.setVisible(false);
                addEntryButton.setVisible(false);
            } else {
                boolean mptsMode = DeviceManager.getInstance().getModeCode() == 1;
                removeEntryButton.setVisible(!mptsMode);
                addEntryButton.setVisible(mptsMode);
                moveEntryButton.setVisible(false);
            }
        } else {
            addEntryButton.setVisible(visible);
            removeEntryButton.setVisible(visible);
            moveEntryButton.setVisible(visible);
        }

        // The separator follows the flag even when only one button of the group is visible.
        getComponent(15).setVisible(visible);
    }

    private void setGroupEVisible(boolean visible) {
        addSourceButton.setVisible(visible);
        browseSourceButton.setVisible(visible);
        mptsButton.setVisible(visible);
        bridgeButton.setVisible(visible);
        setupButton.setVisible(visible);
        scanButton.setVisible(visible);
        probeButton.setVisible(visible);

        getComponent(23).setVisible(visible);
    }

    private void setGroupFVisible(boolean visible) {
        addInputButton.setVisible(visible);
        removeInputButton.setVisible(visible);

        getComponent(26).setVisible(visible);
    }

    /**
     * Passing true leaves addCardButton and removeCardButton as they are; passing false hides them
     * along with the rest.
     */
    private void setGroupGVisible(boolean visible) {
        networkButton.setVisible(visible);
        ipSettingsButton.setVisible(visible);
        configButton.setVisible(visible);
        saveButton.setVisible(visible);
        resetButton.setVisible(visible);
        restartButton.setVisible(visible);

        if (!visible) {
            addCardButton.setVisible(visible);
            removeCardButton.setVisible(visible);
        }

        uploadButton.setVisible(visible);
        downloadButton.setVisible(visible);

        getComponent(37).setVisible(visible);
    }

    private void setGroupHVisible(boolean visible) {
        addProgramButton.setVisible(visible);
        editProgramButton.setVisible(visible);
        removeProgramButton.setVisible(visible);
        moveProgramButton.setVisible(visible);
        sortProgramButton.setVisible(visible);
        filterButton.setVisible(visible);
        exportProgramButton.setVisible(visible);
        importButton.setVisible(visible);

        getComponent(46).setVisible(visible);
    }

    private void setGroupIVisible(boolean visible) {
        addDeviceButton.setVisible(visible);
        removeDeviceButton.setVisible(visible);
        editDeviceButton.setVisible(visible);
        resetDeviceButton.setVisible(visible);
        deviceInfoButton.setVisible(visible);
        deviceSettingsButton.setVisible(visible);

        getComponent(53).setVisible(visible);
    }

    private void setGroupJVisible(boolean visible) {
        addStreamButton.setVisible(visible);
        removeStreamButton.setVisible(visible);
        editStreamButton.setVisible(visible);
        startStreamButton.setVisible(visible);
        stopStreamButton.setVisible(visible);
        streamInfoButton.setVisible(visible);

        getComponent(60).setVisible(visible);
    }

    private void setGroupKVisible(boolean visible) {
        addServiceEntryButton.setVisible(visible);
        removeServiceEntryButton.setVisible(visible);
        editServiceEntryButton.setVisible(visible);
        moveServiceUpButton.setVisible(visible);
        moveServiceDownButton.setVisible(visible);
        serviceInfoButton.setVisible(visible);

        getComponent(67).setVisible(visible);
    }

    private void setGroupLVisible(boolean visible) {
        addTsButton.setVisible(visible);
        removeTsButton.setVisible(visible);
        editTsButton.setVisible(visible);
        addTableButton.setVisible(visible);
        removeTableButton.setVisible(visible);
        tableInfoButton.setVisible(visible);
        tableSettingsButton.setVisible(visible);

        getComponent(75).setVisible(visible);
    }

    private void setGroupMVisible(boolean visible) {
        addPidButton.setVisible(visible);
        removePidButton.setVisible(visible);
        editPidButton.setVisible(visible);
        pidInfoButton.setVisible(visible);
        pidSettingsButton.setVisible(visible);
        pidMoveButton.setVisible(visible);
        pidResetButton.setVisible(visible);

        getComponent(83).setVisible(visible);
    }

    private void setGroupNVisible(boolean visible) {
        addOutputButton.setVisible(visible);
        removeOutputButton.setVisible(visible);
        editOutputButton.setVisible(visible);
        startOutputButton.setVisible(visible);
        stopOutputButton.setVisible(visible);
        enableOutputButton.setVisible(visible);
        disableOutputButton.setVisible(visible);

        getComponent(91).setVisible(visible);
    }

    private void setGroupOVisible(boolean visible) {
        addAdapterButton.setVisible(visible);
        removeAdapterButton.setVisible(visible);
        editAdapterButton.setVisible(visible);
        startAdapterButton.setVisible(visible);
        stopAdapterButton.setVisible(visible);
        // Passing true leaves these two hidden while the other five buttons and the separator
        // show.
        adapterInfoButton.setVisible(false);
        adapterSettingsButton.setVisible(false);

        getComponent(99).setVisible(visible);
    }

    private void setGroupPVisible(boolean visible) {
        addGatewayButton.setVisible(visible);
        removeGatewayButton.setVisible(visible);
        editGatewayButton.setVisible(visible);
        startGatewayButton.setVisible(visible);
        stopGatewayButton.setVisible(visible);

        // Like the card buttons in group G, on and off are only hidden here; updateTableEnabled is
        // what shows them.
        if (!visible) {
            gatewayOnButton.setVisible(visible);
            gatewayOffButton.setVisible(visible);
        }

        gatewayInfoButton.setVisible(visible);
        gatewayResetButton.setVisible(visible);

        getComponent(109).setVisible(visible);
    }

    private void setGroupQVisible(boolean visible) {
        pauseButton.setVisible(visible);
        resumeButton.setVisible(visible);

        getComponent(112).setVisible(visible);
    }

    /**
     * Used by buildToolBar and onSelectionChanged; setMode leaves group R alone.
     */
    private void setGroupRVisible(boolean visible) {
        sapStartButton.setVisible(visible);
        sapStopButton.setVisible(visible);

        getComponent(115).setVisible(visible);
    }

    /**
     * Shows or hides the label, combo and field together; only onSelectionChanged calls it, with
     * false.
     */
    private void setModeVisible(boolean visible) {
        modeSelector.setVisible(visible);
        modeCombo.setVisible(visible);
        modeField.setVisible(visible);
    }

    /**
     * Turns a combo choice into a mode switch. For each mode name it compares the mode now in
     * force, calls the MainFrame2 setter only if they differ, reads the mode again and puts the
     * combo back on the name of the mode actually in force if the switch did not take.
     */
    public void itemStateChanged(ItemEvent e) {
        // Swing sends DESELECTED for the old item and SELECTED for the new one; only the SELECTED
        // event is handled, so each change acts once.
        if (e.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }

        Object source = e.getSource();

        if (source instanceof JComboBox) {
            JComboBox combo = (JComboBox) source;

            // A null selection is ignored.
            String newMode = (String) combo.getSelectedItem();

            if (newMode == null) {
                return;
            }

            // Mode codes in these three branches: 0 for SPTS, 1 for MPTS, 2 for IPDC.
            if (newMode.equals("SPTS")) {
                byte mode = DeviceManager.getInstance().getModeCode();

                if (mode != 0) {
                    DeviceManager.getInstance();
                    MainFrame2.setSptsMode();

                    mode = DeviceManager.getInstance().getModeCode();

                    // Example: the code is 1 and the user picks SPTS. If setSptsMode leaves the
                    // code at 1, the combo goes back to MPTS; that reselection comes back through
                    // this method, the MPTS branch sees code 1 and does nothing, so there is no
                    // loop.
                    if (mode == 1) {
                        modeCombo.setSelectedItem("MPTS");
                    } else if (mode == 2) {
                        modeCombo.setSelectedItem("IPDC");
                    }
                }
            } else if (newMode.equals("MPTS")) {
                byte mode = DeviceManager.getInstance().getModeCode();

                if (mode != 1) {
                    DeviceManager.getInstance();
                    MainFrame2.setMptsMode();

                    mode = DeviceManager.getInstance().getModeCode();

                    if (mode == 0) {
                        modeCombo.setSelectedItem("SPTS");
                    } else if (mode == 2) {
                        modeCombo.setSelectedItem("IPDC");
                    }
                }
            } else if (newMode.equals("IPDC")) {
                byte mode = DeviceManager.getInstance().getModeCode();

                if (mode != 2) {
                    DeviceManager.getInstance();
                    MainFrame2.setIpdcMode();

                    mode = DeviceManager.getInstance().getModeCode();

                    if (mode == 0) {
                        modeCombo.setSelectedItem("SPTS");
                    } else if (mode == 1) {
                        modeCombo.setSelectedItem("MPTS");
                    }
                }
            } else if (newMode.equals("Gateway")) {
                // Gateway and Desencapsulation use the receiver's own mode (0 and 1) instead of
                // the program's mode code, and read it again from the same receiver object after
                // setOrionReceiverMode.
                DeviceManager.getInstance();
                OrionReceiver rec = (OrionReceiver) DeviceManager.getCurrentDevice();
                int mode = rec.getMode();

                if (mode == 1) {
                    DeviceManager.getInstance();
                    MainFrame2.setOrionReceiverMode(0);

                    mode = rec.getMode();
                    if (mode == 1) {
                        modeCombo.setSelectedItem("Desencapsulation");
                    }
                }
            } else if (newMode.equals("Desencapsulation")) {
                DeviceManager.getInstance();
                OrionReceiver rec = (OrionReceiver) DeviceManager.getCurrentDevice();
                int mode = rec.getMode();

                if (mode == 0) {
                    DeviceManager.getInstance();
                    MainFrame2.setOrionReceiverMode(1);

                    mode = rec.getMode();
                    if (mode == 0) {
                        modeCombo.setSelectedItem("Gateway");
                    }
                }
            } else if (newMode.equals("Bridge")) {
                // Bridge goes with mode code 2; if setBridgeMode does not reach code 2 the combo
                // returns to Mux.
                byte mode = DeviceManager.getInstance().getModeCode();

                if (mode != 2) {
                    DeviceManager.getInstance();
                    MainFrame2.setBridgeMode();

                    mode = DeviceManager.getInstance().getModeCode();

                    if (mode != 2) {
                        modeCombo.setSelectedItem("Mux");
                    }
                }
            } else if (newMode.equals("Mux")) {
                // Mux acts only when the code is 2 now; if setMultiplexingMode leaves it at 2 the
                // combo returns to Bridge.
                byte mode = DeviceManager.getInstance().getModeCode();

                if (mode == 2) {
                    DeviceManager.getInstance();
                    MainFrame2.setMultiplexingMode();

                    mode = DeviceManager.getInstance().getModeCode();

                    if (mode == 2) {
                        modeCombo.setSelectedItem("Bridge");
                    }
                }
            }

        }

    }

    /**
     * Passing false disables the toolbar, every button, the mode label and the combo. Passing true
     * only re-enables the toolbar itself and leaves each button as it is, so the update helpers
     * must run again to re-enable them. modeField is not included.
     */
    public final void setAllEnabled(boolean enabled) {
        this.setEnabled(enabled);

        if (!enabled) {
            startButton.setEnabled(enabled);
            stopButton.setEnabled(enabled);
            spareButtonC.setEnabled(enabled);
            applyButton.setEnabled(enabled);
            editButtonE.setEnabled(enabled);
            editButtonF.setEnabled(enabled);
            refreshButton.setEnabled(enabled);
            deleteButton.setEnabled(enabled);
            copyButton.setEnabled(enabled);
            exportButton.setEnabled(enabled);
            addEntryButton.setEnabled(enabled);
            removeEntryButton.setEnabled(enabled);
            moveEntryButton.setEnabled(enabled);
            addSourceButton.setEnabled(enabled);
            browseSourceButton.setEnabled(enabled);
            mptsButton.setEnabled(enabled);
            bridgeButton.setEnabled(enabled);
            setupButton.setEnabled(enabled);
            scanButton.setEnabled(enabled);
            probeButton.setEnabled(enabled);
            addInputButton.setEnabled(enabled);
            removeInputButton.setEnabled(enabled);
            networkButton.setEnabled(enabled);
            ipSettingsButton.setEnabled(enabled);
            configButton.setEnabled(enabled);
            saveButton.setEnabled(enabled);
            resetButton.setEnabled(enabled);
            restartButton.setEnabled(enabled);
            addCardButton.setEnabled(enabled);
            removeCardButton.setEnabled(enabled);
            uploadButton.setEnabled(enabled);
            downloadButton.setEnabled(enabled);
            addProgramButton.setEnabled(enabled);
            editProgramButton.setEnabled(enabled);
            removeProgramButton.setEnabled(enabled);
            moveProgramButton.setEnabled(enabled);
            sortProgramButton.setEnabled(enabled);
            filterButton.setEnabled(enabled);
            exportProgramButton.setEnabled(enabled);
            importButton.setEnabled(enabled);
            addDeviceButton.setEnabled(enabled);
            removeDeviceButton.setEnabled(enabled);
            editDeviceButton.setEnabled(enabled);
            resetDeviceButton.setEnabled(enabled);
            deviceInfoButton.setEnabled(enabled);
            deviceSettingsButton.setEnabled(enabled);
            addStreamButton.setEnabled(enabled);
            removeStreamButton.setEnabled(enabled);
            editStreamButton.setEnabled(enabled);
            startStreamButton.setEnabled(enabled);
            stopStreamButton.setEnabled(enabled);
            streamInfoButton.setEnabled(enabled);
            addServiceEntryButton.setEnabled(enabled);
            removeServiceEntryButton.setEnabled(enabled);
            editServiceEntryButton.setEnabled(enabled);
            moveServiceUpButton.setEnabled(enabled);
            moveServiceDownButton.setEnabled(enabled);
            serviceInfoButton.setEnabled(enabled);
            addTsButton.setEnabled(enabled);
            removeTsButton.setEnabled(enabled);
            editTsButton.setEnabled(enabled);
            addTableButton.setEnabled(enabled);
            removeTableButton.setEnabled(enabled);
            tableInfoButton.setEnabled(enabled);
            tableSettingsButton.setEnabled(enabled);
            addPidButton.setEnabled(enabled);
            removePidButton.setEnabled(enabled);
            editPidButton.setEnabled(enabled);
            pidInfoButton.setEnabled(enabled);
            pidSettingsButton.setEnabled(enabled);
            pidMoveButton.setEnabled(enabled);
            pidResetButton.setEnabled(enabled);
            addOutputButton.setEnabled(enabled);
            removeOutputButton.setEnabled(enabled);
            editOutputButton.setEnabled(enabled);
            startOutputButton.setEnabled(enabled);
            stopOutputButton.setEnabled(enabled);
            enableOutputButton.setEnabled(enabled);
            disableOutputButton.setEnabled(enabled);
            addAdapterButton.setEnabled(enabled);
            removeAdapterButton.setEnabled(enabled);
            editAdapterButton.setEnabled(enabled);
            startAdapterButton.setEnabled(enabled);
            stopAdapterButton.setEnabled(enabled);
            adapterInfoButton.setEnabled(enabled);
            adapterSettingsButton.setEnabled(enabled);
            addGatewayButton.setEnabled(enabled);
            removeGatewayButton.setEnabled(enabled);
            editGatewayButton.setEnabled(enabled);
            startGatewayButton.setEnabled(enabled);
            stopGatewayButton.setEnabled(enabled);
            gatewayOnButton.setEnabled(enabled);
            gatewayOffButton.setEnabled(enabled);
            gatewayInfoButton.setEnabled(enabled);
            gatewayResetButton.setEnabled(enabled);
            pauseButton.setEnabled(enabled);
            resumeButton.setEnabled(enabled);
            sapStartButton.setEnabled(enabled);
            sapStopButton.setEnabled(enabled);
            infoButton.setEnabled(enabled);

            modeSelector.setEnabled(enabled);
            modeCombo.setEnabled(enabled);
        }
    }

    /**
     * Hides deleteButton and copyButton for device types 5, 6, 7, 19, 20, 21, 32 and 33, and
     * editButtonE for 32 and 33; other types show them. A null device changes nothing.
     */
    public final void updateForObject(AbstractDevice device) {
        if (device != null) {
            boolean visible = device.getDeviceType() != 5 &&
                    device.getDeviceType() != 7 &&
                    device.getDeviceType() != 6 &&
                    device.getDeviceType() != 19 &&
                    device.getDeviceType() != 20 &&
                    device.getDeviceType() != 33 &&
                    device.getDeviceType() != 21 &&
                    device.getDeviceType() != 32;

            deleteButton.setVisible(visible);
            copyButton.setVisible(visible);

            boolean editVisible = device.getDeviceType() != 33 &&
                    device.getDeviceType() != 32;

            editButtonE.setVisible(editVisible);
        }
    }

    /**
     * Stores the mode first because updateModeCombo and every helper called below check
     * currentMode; calling them earlier would make them act on the old mode. Each case sets the
     * visibility of groups C to Q as it needs, then runs the helper for the device type. A value
     * outside 0 to 3 only updates currentMode and the mode widgets.
     */
    public final void setMode(int mode) {
        currentMode = mode;
        updateModeCombo();

        switch (mode) {
            case 0: {
                // Mode 0 shows group C only.
                setGroupCVisible(true);
                setGroupDVisible(false);
                setGroupEVisible(false);
                setGroupFVisible(false);
                setGroupGVisible(false);
                setGroupHVisible(false);
                setGroupIVisible(false);
                setGroupJVisible(false);
                setGroupKVisible(false);
                setGroupLVisible(false);
                setGroupMVisible(false);
                setGroupNVisible(false);
                setGroupOVisible(false);
                setGroupPVisible(false);
                setGroupQVisible(false);

                updateStartEnabled();

                // updateForObject runs after setGroupCVisible(true), so its hiding of delete, copy
                // and edit for the device selected in the main window is kept.
                updateForObject(DeviceManager.getInstance().getMainWindow().getSelectedDevice());
                break;
            }

            case 1: {
                // Mode 1 always hides C and G to P; D, E, F and Q depend on the device type below,
                // and group R is left as it is.
                setGroupCVisible(false);
                setGroupGVisible(false);
                setGroupHVisible(false);
                setGroupIVisible(false);
                setGroupJVisible(false);
                setGroupKVisible(false);
                setGroupLVisible(false);
                setGroupMVisible(false);
                setGroupNVisible(false);
                setGroupOVisible(false);
                setGroupPVisible(false);

                // Modes 1 and 2 read the current device's type directly, so a current device must
                // be set before switching to them.
                DeviceManager.getInstance();
                AbstractDevice device = DeviceManager.getCurrentDevice();

                // Types 5, 6, 7, 19, 20, 21 and 33 show group E, each with its own helper that
                // picks the E buttons; type 32 and all other types show D and F, and only the
                // default also shows Q.
                switch (device.getDeviceType()) {

                    case 5: {
                        setGroupDVisible(false);
                        setGroupEVisible(true);
                        setGroupFVisible(false);
                        setGroupQVisible(false);

                        updateForSpecialMode();
                        break;
                    }

                    case 6: {
                        setGroupDVisible(false);
                        setGroupEVisible(true);
                        setGroupFVisible(false);
                        setGroupQVisible(false);

                        updateForBridgeMode();
                        break;
                    }

                    case 7: {
                        setGroupDVisible(false);
                        setGroupEVisible(true);
                        setGroupFVisible(false);
                        setGroupQVisible(false);

                        updateForMuxMode();
                        break;
                    }

                    case 19:
                    case 20: {
                        setGroupDVisible(false);
                        setGroupEVisible(true);
                        setGroupFVisible(false);
                        setGroupQVisible(false);

                        updateForGatewayMode();
                        break;
                    }

                    case 21: {
                        setGroupDVisible(false);
                        setGroupEVisible(true);
                        setGroupFVisible(false);
                        setGroupQVisible(false);

                        updateForEncapMode();
                        break;
                    }

                    case 32: {
                        setGroupDVisible(true);
                        setGroupEVisible(false);
                        setGroupFVisible(true);
                        setGroupQVisible(false);

                        updateMuxVisibility();
                        break;
                    }

                    case 33: {
                        setGroupDVisible(false);
                        setGroupEVisible(true);
                        setGroupFVisible(false);
                        setGroupQVisible(false);

                        updateForDescrambleMode();
                        break;
                    }

                    default: {
                        setGroupDVisible(true);
                        setGroupEVisible(false);
                        setGroupFVisible(true);
                        setGroupQVisible(true);

                        updateMuxVisibility();
                        break;
                    }
                }

                break;
            }

            case 2: {
                setGroupCVisible(false);
                setGroupDVisible(false);
                setGroupEVisible(false);
                setGroupFVisible(false);

                DeviceManager.getInstance();
                AbstractDevice device = DeviceManager.getCurrentDevice();

                switch (device.getDeviceType()) {

                    case 5: {
                        setGroupGVisible(false);
                        setGroupHVisible(true);
                        setGroupIVisible(false);
                        setGroupJVisible(false);
                        setGroupKVisible(false);
                        setGroupLVisible(false);
                        setGroupMVisible(false);
                        setGroupNVisible(false);
                        setGroupOVisible(false);
                        setGroupPVisible(false);
                        setGroupQVisible(false);

                        updateBridgeEnabled();
                        break;
                    }

                    case 6: {
                        setGroupGVisible(false);
                        setGroupHVisible(false);
                        setGroupIVisible(true);
                        setGroupJVisible(true);
                        setGroupKVisible(false);
                        setGroupLVisible(false);
                        setGroupMVisible(false);
                        setGroupNVisible(false);
                        setGroupOVisible(false);
                        setGroupPVisible(false);
                        setGroupQVisible(false);

                        updateMultiplexEnabled();
                        break;
                    }

                    case 7: {
                        setGroupGVisible(false);
                        setGroupHVisible(false);
                        setGroupIVisible(false);
                        setGroupJVisible(false);
                        setGroupKVisible(false);
                        setGroupLVisible(true);
                        setGroupMVisible(false);
                        setGroupNVisible(false);
                        setGroupOVisible(false);
                        setGroupPVisible(false);
                        setGroupQVisible(false);

                        updateStreamEnabled();
                        break;
                    }
                    case 8:
                    case 9: {
                        setGroupGVisible(false);
                        setGroupHVisible(false);
                        setGroupIVisible(false);
                        setGroupJVisible(false);
                        setGroupKVisible(false);
                        setGroupLVisible(false);
                        setGroupMVisible(false);
                        setGroupNVisible(true);
                        setGroupOVisible(false);
                        setGroupPVisible(false);
                        setGroupQVisible(false);

                        // refreshForCurrentObject decides which of the output buttons show inside
                        // group N.
                        refreshForCurrentObject();
                        break;
                    }
                    case 19:
                    case 20: {
                        setGroupGVisible(false);
                        setGroupHVisible(false);
                        setGroupIVisible(false);
                        setGroupJVisible(false);
                        setGroupKVisible(false);
                        setGroupLVisible(false);
                        setGroupMVisible(true);
                        setGroupNVisible(false);
                        setGroupOVisible(false);
                        setGroupPVisible(false);
                        setGroupQVisible(false);

                        updateServiceEnabled();
                        break;
                    }
                    case 21: {
                        setGroupGVisible(false);
                        setGroupHVisible(false);
                        setGroupIVisible(false);
                        setGroupJVisible(false);
                        setGroupKVisible(true);
                        setGroupLVisible(false);
                        setGroupMVisible(false);
                        setGroupNVisible(false);
                        setGroupOVisible(false);
                        setGroupPVisible(false);
                        setGroupQVisible(false);

                        updatePidEnabled();
                        break;
                    }
                    case 32: {
                        setGroupGVisible(false);
                        setGroupHVisible(false);
                        setGroupIVisible(false);
                        setGroupJVisible(false);
                        setGroupKVisible(false);
                        setGroupLVisible(false);
                        setGroupMVisible(false);
                        setGroupNVisible(false);
                        setGroupOVisible(false);
                        setGroupPVisible(true);
                        setGroupQVisible(false);

                        updateTableEnabled();
                        break;
                    }
                    case 33: {
                        setGroupGVisible(false);
                        setGroupHVisible(false);
                        setGroupIVisible(false);
                        setGroupJVisible(false);
                        setGroupKVisible(false);
                        setGroupLVisible(false);
                        setGroupMVisible(false);
                        setGroupNVisible(false);
                        setGroupOVisible(true);
                        setGroupPVisible(false);
                        setGroupQVisible(false);

                        updateAdapterEnabled();
                        break;
                    }
                    default: {
                        setGroupGVisible(true);
                        setGroupHVisible(false);
                        setGroupIVisible(false);
                        setGroupJVisible(false);
                        setGroupKVisible(false);
                        setGroupLVisible(false);
                        setGroupMVisible(false);
                        setGroupNVisible(false);
                        setGroupOVisible(false);
                        setGroupPVisible(false);
                        setGroupQVisible(true);

                        // Device types with no case of their own end here, and
                        // updateGatewayVisibility refines group G from the mode code and the
                        // device's firmware.
                        updateGatewayVisibility();
                        break;
                    }
                }

                break;
            }

            // Mode 3 hides groups C to Q; updateModeCombo above has already hidden infoButton and
            // the mode widgets.
            case 3: {
                setGroupCVisible(false);
                setGroupDVisible(false);
                setGroupEVisible(false);
                setGroupFVisible(false);
                setGroupGVisible(false);
                setGroupHVisible(false);
                setGroupIVisible(false);
                setGroupJVisible(false);
                setGroupKVisible(false);
                setGroupLVisible(false);
                setGroupMVisible(false);
                setGroupNVisible(false);
                setGroupOVisible(false);
                setGroupPVisible(false);
                setGroupQVisible(false);
                break;
            }
        }
    }

    /**
     * In mode 1 scans every device and stops at the first with at least one service; the result
     * enables whichever of mptsButton and bridgeButton is visible. Config type 2 shows
     * bridgeButton, any other type mptsButton. Browse, setup, scan and probe are hidden and
     * addSourceButton is not touched.
     */
    public final void updateForBridgeMode() {
        if (currentMode != 1) {
            return;
        }

        boolean hasServices = false;

        DeviceManager.getInstance();
        // With no devices the loop never runs and hasServices stays false, leaving both buttons
        // disabled.
        Enumeration iter = DeviceManager.getDevices().elements();

        while (iter.hasMoreElements()) {
            AbstractDevice device = (AbstractDevice) iter.nextElement();

            if (device.getServices().size() > 0) {
                hasServices = true;
                break;
            }
        }

        DeviceManager.getInstance();
        BridgeDevice device = (BridgeDevice) DeviceManager.getCurrentDevice();
        // The current device must be a BridgeDevice, as it is for type 6, the only type setMode
        // calls this for.
        boolean bridgeMode = device.getBridgeConfig().getType() == 2;

        this.browseSourceButton.setVisible(false);

        this.mptsButton.setVisible(!bridgeMode);
        this.mptsButton.setEnabled(hasServices);
        this.bridgeButton.setVisible(bridgeMode);
        this.bridgeButton.setEnabled(hasServices);
        this.setupButton.setVisible(false);
        this.scanButton.setVisible(false);
        this.probeButton.setVisible(false);
    }

    /**
     * Same service scan as updateForBridgeMode; apart from addSourceButton only mptsButton shows,
     * enabled when some device has services.
     */
    public final void updateForMuxMode() {
        if (currentMode != 1) {
            return;
        }

        boolean hasServices = false;

        DeviceManager.getInstance();
        Enumeration iter = DeviceManager.getDevices().elements();

        while (iter.hasMoreElements()) {
            AbstractDevice device = (AbstractDevice) iter.nextElement();

            if (device.getServices().size() > 0) {
                hasServices = true;
                break;
            }
        }

        this.browseSourceButton.setVisible(false);

        this.mptsButton.setVisible(true);
        this.mptsButton.setEnabled(hasServices);
        this.bridgeButton.setVisible(false);
        this.setupButton.setVisible(false);
        this.scanButton.setVisible(false);
        this.probeButton.setVisible(false);
    }

    /**
     * Shows scanButton only, enabled when any device has at least one service; with no devices the
     * loop does not run and scan stays disabled.
     */
    public final void updateForGatewayMode() {
        if (currentMode != 1) {
            return;
        }

        boolean hasServices = false;

        DeviceManager.getInstance();
        Enumeration iter = DeviceManager.getDevices().elements();

        while (iter.hasMoreElements()) {
            AbstractDevice device = (AbstractDevice) iter.nextElement();

            if (device.getServices().size() > 0) {
                hasServices = true;
                break;
            }
        }

        this.browseSourceButton.setVisible(false);

        this.mptsButton.setVisible(false);
        this.bridgeButton.setVisible(false);
        this.setupButton.setVisible(false);
        this.scanButton.setVisible(true);
        this.scanButton.setEnabled(hasServices);
        this.probeButton.setVisible(false);

    }

    /**
     * Shows probeButton only, enabled by the same any-device-has-services rule as the other
     * helpers.
     */
    public final void updateForEncapMode() {
        if (currentMode != 1) {
            return;
        }

        boolean hasServices = false;

        DeviceManager.getInstance();
        Enumeration iter = DeviceManager.getDevices().elements();

        while (iter.hasMoreElements()) {
            AbstractDevice device = (AbstractDevice) iter.nextElement();

            if (device.getServices().size() > 0) {
                hasServices = true;
                break;
            }
        }

        this.browseSourceButton.setVisible(false);

        this.mptsButton.setVisible(false);
        this.bridgeButton.setVisible(false);
        this.setupButton.setVisible(false);
        this.scanButton.setVisible(false);
        this.probeButton.setVisible(true);
        this.probeButton.setEnabled(hasServices);
    }

    /**
     * Shows setupButton only, with no service scan and no change to its enabled state.
     */
    public final void updateForDescrambleMode() {
        if (currentMode != 1) {
            return;
        }

        this.browseSourceButton.setVisible(false);

        this.mptsButton.setVisible(false);
        this.bridgeButton.setVisible(false);
        this.setupButton.setVisible(true);
        this.scanButton.setVisible(false);
        this.probeButton.setVisible(false);

    }

    /**
     * In mode 0 enables group C when at least one device exists and the licence manager reports
     * the licence available; otherwise disables it. Example: two devices, licence available and no
     * current device enables everything but applyButton.
     */
    public final void updateStartEnabled() {
        if (currentMode != 0) {
            return;
        }

        DeviceManager.getInstance();
        boolean enabled = DeviceManager.getDeviceCount() > 0 && LicenceManager.getInstance().isAvailable();

        this.spareButtonC.setEnabled(enabled);

        if (enabled) {
            DeviceManager.getInstance();
            // applyButton also needs a current device, even when the other group C buttons are
            // enabled.
            this.applyButton.setEnabled(DeviceManager.getCurrentDevice() != null);
        } else {
            this.applyButton.setEnabled(false);
        }

        editButtonE.setEnabled(enabled);
        editButtonF.setEnabled(enabled);
        refreshButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
        copyButton.setEnabled(enabled);
        exportButton.setEnabled(enabled);
    }

    /**
     * In mode 1 sets the enabled state of the three group D buttons; other modes ignore the call.
     */
    public final void setEditEnabled(boolean enabled) {
        if (currentMode != 1) {
            return;
        }

        addEntryButton.setEnabled(enabled);
        removeEntryButton.setEnabled(enabled);
        moveEntryButton.setEnabled(enabled);
    }

    /**
     * Used for type 5 in mode 1: shows browseSourceButton, enabled when any device has services,
     * and hides mpts, bridge, setup, scan and probe.
     */
    public final void updateForSpecialMode() {
        if (currentMode != 1) {
            return;
        }

        boolean hasServices = false;

        DeviceManager.getInstance();
        Enumeration iter = DeviceManager.getDevices().elements();

        while (iter.hasMoreElements()) {
            AbstractDevice device = (AbstractDevice) iter.nextElement();

            if (device.getServices().size() > 0) {
                hasServices = true;
                break;
            }
        }

        this.browseSourceButton.setEnabled(hasServices);
        this.browseSourceButton.setVisible(true);

        this.mptsButton.setVisible(false);
        this.bridgeButton.setVisible(false);
        this.setupButton.setVisible(false);
        this.scanButton.setVisible(false);
        this.probeButton.setVisible(false);
    }

    /**
     * Disables pause and enables resume; enableCancelOnly below does the reverse.
     */
    public final void enableApplyOnly() {
        this.pauseButton.setEnabled(false);
        this.resumeButton.setEnabled(true);
    }

    public final void enableCancelOnly() {
        this.pauseButton.setEnabled(true);
        this.resumeButton.setEnabled(false);
    }

    /**
     * Observer callback for both device managers, the streaming list view and each device
     * subscribed in onEventReceived. NotificationEvent arguments go to onAppStateChanged; any
     * other argument must be a Notification and is routed by its type. For types 6 and 9 the
     * Observable itself is the device, which is why onEventReceived subscribes the toolbar to each
     * device.
     */
    public void update(Observable o, Object arg) {
        if (arg instanceof NotificationEvent) {
            onAppStateChanged(o, arg);
            return;
        }

        Notification notification = (Notification) arg;

        switch (notification.getType()) {
            case 6:
                onDaoChanged((AbstractDevice) o);
                break;
            case 9:
                onObjectUpdated((AbstractDevice) o, (KindNotification) arg);
                break;
            case 23:
                onSelectionChanged((TargetNotification) arg);
                break;
            case 24:
                onEventReceived((RecordNotification) arg);
                break;
            // Types 256, 257 and 258 each only refresh the output buttons.
            case 256:
                onFirstChange();
                break;
            case 257:
                onSecondChange();
                break;
            case 258:
                onThirdChange();
                break;
            default:
                break;
        }
    }

    private void onFirstChange() {
        refreshForCurrentObject();
    }

    private void onSecondChange() {
        refreshForCurrentObject();
    }

    private void onThirdChange() {
        refreshForCurrentObject();
    }

    /**
     * Only changes from a CdndDevice or CdneDevice refresh the output buttons; other device
     * classes are ignored.
     */
    private void onDaoChanged(AbstractDevice dev) {
        if (dev instanceof CdndDevice || dev instanceof CdneDevice) {
            refreshForCurrentObject();
        }
    }

    /**
     * Acts only when the updated device is the current one: it syncs the mode widgets again, then
     * adjusts the network and mode controls by device class.
     */
    private void onObjectUpdated(AbstractDevice dev, KindNotification notification) {
        DeviceManager.getInstance();

        if (dev.equals(DeviceManager.getCurrentDevice())) {
            updateModeCombo();

            // IpstbDevice is tested first, so such a device never reaches the FirmwareDeviceBase
            // branch.
            if (dev instanceof IpstbDevice) {
                networkButton.setVisible(false);
                ipSettingsButton.setVisible(false);
            } else if (dev instanceof FirmwareDeviceBase) {

                // Kind 0 is needed for network and ipSettings to show; any other kind hides both.
                // Example: kind 0, no firmware and no active secondary shows both.
                boolean singleMode = notification.getKind() == 0;

                FirmwareDeviceBase device = (FirmwareDeviceBase) dev;

                boolean hasFirmware = device.hasFirmware();

                boolean hasSecondary = dev.getSecondaryUnit() != null && dev.getSecondaryUnit().isActive();

                networkButton.setVisible(singleMode && !hasFirmware && !hasSecondary);
                ipSettingsButton.setVisible(singleMode && !hasFirmware && !hasSecondary);

            } else if (dev instanceof BridgeDevice) {
                updateForBridgeMode();
                updateMultiplexEnabled();

                // While the toolbar listens to the combo, this selection also runs
                // itemStateChanged, which switches the program mode if the mode code does not
                // already match.
                if (notification.getKind() == 2) {
                    modeCombo.setSelectedItem("Bridge");
                } else {
                    modeCombo.setSelectedItem("Mux");
                }
            }
        }
    }

    /**
     * For each device that is not an EncoderDevice, refreshes group C's enabled state and
     * subscribes the toolbar to that device so its notifications of types 6 and 9 reach update.
     */
    private void onEventReceived(RecordNotification not) {
        AbstractDevice device;

        device = not.getDevice();
        if (!(device instanceof EncoderDevice)) {
            updateStartEnabled();
            device.addObserver(this);
        }
    }

    /**
     * Rebuilds the combo's item list for the newly selected device, sets group R from the device
     * and syncs the mode widgets.
     */
    private void onSelectionChanged(TargetNotification not) {
        AbstractDevice device = not.getTarget();

        // With no target the listener is detached, the combo emptied, apply disabled and info,
        // group R and the mode widgets hidden; the listener stays detached until a device is
        // selected again.
        if (device == null) {

            modeCombo.removeItemListener(this);
            modeCombo.removeAllItems();
            modeField.setText("");
            applyButton.setEnabled(false);
            infoButton.setVisible(false);

            setGroupRVisible(false);
            setModeVisible(false);

            updateModeCombo();
            return;
        }

        // The listener is removed before emptying and refilling, so the item events from
        // removeAllItems and addItem do not run itemStateChanged and switch modes.
        modeCombo.removeItemListener(this);
        modeCombo.removeAllItems();

        boolean firmwareSpts = false;

        // Types 0, 1, 3, 12 and 16 offer SPTS and MPTS; type 2 can add IPDC; 0x06 offers Bridge
        // and Mux; 0x20 (32) offers Gateway and Desencapsulation; any other type leaves the combo
        // empty.
        switch (device.getDeviceType()) {
            case 0:
            case 1:
            case 3:
            case 12:
            case 16: {
                FirmwareDeviceBase dev = (FirmwareDeviceBase) device;
                // For these types firmwareSpts, which decides group R, is the device's
                // hasFirmware; for 0x20 it is isRunning, and other types keep false.
                firmwareSpts = dev.hasFirmware();

                modeCombo.addItem("SPTS");
                modeCombo.addItem("MPTS");
                break;
            }

            case 2: {
                FirmwareDeviceBase dev = (FirmwareDeviceBase) device;
                firmwareSpts = dev.hasFirmware();

                modeCombo.addItem("SPTS");
                modeCombo.addItem("MPTS");

                String version = dev.getNameFormat().getVersion();
                // IPDC is added only when compareVersions returns zero or more for the device's
                // name-format version against "v4.2".
                if (ByteUtils.compareVersions(version, "v4.2") >= 0) {
                    modeCombo.addItem("IPDC");
                }
                break;
            }

            case 0x06: {
                modeCombo.addItem("Bridge");
                modeCombo.addItem("Mux");
                break;
            }

            case 0x20: {
                OrionReceiver dev = (OrionReceiver) device;
                firmwareSpts = dev.isRunning();

                modeCombo.addItem("Gateway");
                modeCombo.addItem("Desencapsulation");
                break;
            }
        }

        // The listener is attached again before updateModeCombo, so its selections go through
        // itemStateChanged; each branch there acts only when the chosen mode differs from the one
        // in force.
        modeCombo.addItemListener(this);
        applyButton.setEnabled(true);

        setGroupRVisible(firmwareSpts);
        updateModeCombo();
    }

    /**
     * Handles only events from the streaming list view with types 50 to 54, running the mode 2
     * helper that matches the current device type; each helper returns unless currentMode is 2.
     */
    public final void onAppStateChanged(Observable o, Object arg) {
        NotificationEvent not = (NotificationEvent) arg;

        if (o.equals(DeviceManager.getInstance().getStreamingListView())) {
            switch (not.getType()) {
                case 50:
                case 51:
                case 52:
                case 53:
                case 54: {

                    DeviceManager.getInstance();
                    AbstractDevice device = DeviceManager.getCurrentDevice();

                    // Follows setMode's mode 2 switch, except that types 8 and 9 have no case here
                    // and reach the default.
                    switch (device.getDeviceType()) {

                        case 5: {
                            updateBridgeEnabled();
                            break;
                        }

                        case 6: {
                            updateMultiplexEnabled();
                            break;
                        }

                        case 7: {
                            updateStreamEnabled();
                            break;
                        }

                        case 19:
                        case 20: {
                            updateServiceEnabled();
                            break;
                        }
                        case 21: {
                            updatePidEnabled();
                            break;
                        }

                        case 32: {
                            updateTableEnabled();
                            break;
                        }

                        case 33: {
                            updateAdapterEnabled();
                            break;
                        }

                        default: {
                            updateGatewayVisibility();
                            break;
                        }

                    }

                    break;
                }
            }
        }
    }

    /**
     * Paints the background on a copy of the Graphics and disposes the copy, so nothing set on it
     * affects later painting. JToolBar's own background painting in super.paintComponent is not
     * run; the child buttons are still painted afterwards by paintChildren.
     */
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        paintBackground(g2, getWidth(), getHeight());
        g2.dispose();
    }

    /**
     * Public and static, so it can be called without a toolbar instance; only the width reaches
     * BackgroundPainter, and h is not used.
     */
    public static void paintBackground(Graphics2D g2, int w, int h) {
        BackgroundPainter.paintBackground(g2, w);
    }

}

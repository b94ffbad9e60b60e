/*
 * Runs a modal dialog where the user picks a zone (a Broadcaster from the shared system data), a
 * subzone (a Network of that zone), a hierarchy choice and frequency bands, and then starts a
 * terrestrial channel scan on the current device. Choosing a zone refills the subzone list and the
 * band panel. When the zone has no bands of its own, default bands are loaded for it. Ok validates
 * the choices, may save the streaming configuration first, maps the hierarchy choice to a byte and
 * passes everything to runSearch. runSearch scans through a background task while a progress
 * dialog is shown, then merges any network it finds into the main window's service list. The new
 * zone and new subzone buttons create entries through ServiceListPanel and add them both to this
 * dialog and to that list.
 */
package zenraro.application.user;

import zenraro.NetException;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.Network;
import zenraro.satdata.SystemData;

import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.dao.DvbtDevice;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The dialog used for performing the automatic terrestrial search.
 */
public final class AutomaticSearchDialog extends JDialog implements TraceLog {

    // auxillary components
    private ErrorLabel zoneLabel;
    /**
     * Lists the zones as Broadcaster objects, filled from group map 1 of the system data.
     */
    private SortableComboModel zoneModel;
    private JComboBox zoneCombo;
    private JButton newZoneButton;

    private ErrorLabel subzoneLabel;
    /**
     * Starts empty and is refilled with the selected zone's transports on each zone change.
     */
    private SortableComboModel subzoneModel;
    private JComboBox subzoneCombo;
    private JButton newSubzoneButton;

    /**
     * Shows the frequency ranges of the selected zone; its selected bands are passed to the scan.
     */
    private BandListPanel bandsPanel;

    private ErrorLabel hierarchyLabel;
    private JComboBox hierarchyCombo;

    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;

    /** The only constructor. */
    public AutomaticSearchDialog(JFrame parent) {
        // The dialog is modal, so setVisible(true) blocks the caller until close or runSearch
        // hides it.
        super(parent, true);

        try {
            buildUi();

            setSize(400, 200);

            // Centres the dialog using the 400x200 size just set. For example, a 1920x1080 screen
            // gives the corner (760, 440). The following pack changes the size but keeps this
            // corner, so the position reflects 400x200 rather than the packed size.
            this.setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - this.getSize().width) / 2, (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - this.getSize().height) / 2);
            this.pack();
        } catch (Exception ex) {
        }
    }

    private void buildUi() {
        // The localized word for terrestrial is passed as the first argument of the localized
        // AutomaticSearchFor pattern to build the title.
        Object args[] = {ThemeManager.getInstance().getBundle().getString("Terrestrial")};
        MessageFormat mf = new MessageFormat(ThemeManager.getInstance().getBundle().getString("AutomaticSearchFor"));
        this.setTitle(mf.format(args));

        // One listener serves all four text buttons and picks the handler by comparing the clicked
        // button's label with localized strings. If a bundle entry is renamed, or two buttons get
        // the same text, a different handler runs or none runs.
        ActionListener listener = new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent event) {
                String action = ((JButton) event.getSource()).getText();

                if (action.equals(ThemeManager.getInstance().getBundle().getString("Ok"))) {
                    confirm();
                } else if (action.equals(ThemeManager.getInstance().getBundle().getString("Cancel"))) {
                    close();
                } else if (action.equals(ThemeManager.getInstance().getBundle().getString("NewZone"))) {
                    onNewZone();
                } else if (action.equals(ThemeManager.getInstance().getBundle().getString("NewSubzone"))) {
                    onNewSubzone();
                }
            }
        };

        zoneLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("SelectZone"), 2);
        zoneModel = new SortableComboModel(DeviceManager.getInstance().getSystemData().getGroupMap(1), true);
        zoneCombo = new JComboBox(zoneModel);
        // Starts with no zone chosen, so validateInput rejects Ok until the user picks one. The
        // zone listener is attached only afterwards, so this call runs no handler.
        zoneCombo.setSelectedIndex(-1);
        // Each change of the zone selection reloads the subzones and bands through onZoneSelected.
        zoneCombo.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent ev) {
                onZoneSelected();
            }
        });
        newZoneButton = new JButton(ThemeManager.getInstance().getBundle().getString("NewZone"));
        newZoneButton.addActionListener(listener);

        subzoneLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("SelectSubzone"), 2);
        subzoneModel = new SortableComboModel(false);
        subzoneCombo = new JComboBox(subzoneModel);
        // Stays without a selection until a zone is chosen and onZoneSelected selects index 0.
        subzoneCombo.setSelectedIndex(-1);
        newSubzoneButton = new JButton(ThemeManager.getInstance().getBundle().getString("NewSubzone"));
        newSubzoneButton.addActionListener(listener);

        bandsPanel = new BandListPanel(this);

        hierarchyLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Hierarchy"), 2);
        hierarchyCombo = new JComboBox();
        hierarchyCombo.removeAllItems();
        // The three labels must match the ones confirm compares against, because confirm maps them
        // to the bytes 0, 1 and 17. High plus low is preselected, so a fresh dialog always has a
        // hierarchy.
        hierarchyCombo.addItem(ThemeManager.getInstance().getBundle().getString("HighPriority"));
        hierarchyCombo.addItem(ThemeManager.getInstance().getBundle().getString("LowPriority"));
        hierarchyCombo.addItem(ThemeManager.getInstance().getBundle().getString("HighPlusLowPriority"));
        hierarchyCombo.setSelectedItem(ThemeManager.getInstance().getBundle().getString("HighPlusLowPriority"));

        buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        okButton = new JButton(ThemeManager.getInstance().getBundle().getString("Ok"));
        okButton.addActionListener(listener);
        cancelButton = new JButton(ThemeManager.getInstance().getBundle().getString("Cancel"));
        cancelButton.addActionListener(listener);

        // Style 1 lays out OK and Cancel as fixed 130x25 buttons on a GridBag; any other style
        // splits the panel into two equal GridLayout cells.
        switch (ThemeManager.getInstance().getStyle()) {
            case 1:
                buttonPanel.setLayout(new GridBagLayout());
                okButton.setPreferredSize(new Dimension(130, 25));
                cancelButton.setPreferredSize(new Dimension(130, 25));
                buttonPanel.add(okButton, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
                buttonPanel.add(cancelButton, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
                break;
            default:
                buttonPanel.setLayout(new GridLayout(1, 2));
                buttonPanel.add(okButton);
                buttonPanel.add(cancelButton);
                break;
        }

        // All rows sit on a four-column GridBag grid: rows 0 to 2 hold zone, subzone and
        // hierarchy, row 3 holds the bands panel and row 4 the buttons.
        this.setContentPane(new PaintedPanel());
        this.getContentPane().setLayout(new GridBagLayout());

        this.getContentPane().add(zoneLabel, new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 10, 2, 2), 0, 0));
        // The combos span columns 1 and 2 because column 3 of rows 0 and 1 holds the new zone and
        // new subzone buttons.
        this.getContentPane().add(zoneCombo, new GridBagConstraints(1, 0, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 2, 2), 0, 0));

        this.getContentPane().add(subzoneLabel, new GridBagConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 10, 2, 2), 0, 0));
        this.getContentPane().add(subzoneCombo, new GridBagConstraints(1, 1, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

        switch (ThemeManager.getInstance().getStyle()) {
            case 1:
                newZoneButton.setPreferredSize(new Dimension(120, 20));
                newSubzoneButton.setPreferredSize(new Dimension(120, 20));

                this.getContentPane().add(newZoneButton, new GridBagConstraints(3, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 2, 2, 10), 0, 0));
                this.getContentPane().add(newSubzoneButton, new GridBagConstraints(3, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 10), 0, 0));
                break;
            default:
                this.getContentPane().add(newZoneButton, new GridBagConstraints(3, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 2, 10), 0, 0));
                this.getContentPane().add(newSubzoneButton, new GridBagConstraints(3, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 10), 0, 0));
                break;
        }

        this.getContentPane().add(hierarchyLabel, new GridBagConstraints(0, 2, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 10, 5, 2), 0, 0));
        // Spans three columns because the hierarchy row has no button in column 3.
        this.getContentPane().add(hierarchyCombo, new GridBagConstraints(1, 2, 3, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 5, 10), 0, 0));

        this.getContentPane().add(bandsPanel, new GridBagConstraints(0, 3, 4, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        this.getContentPane().add(buttonPanel, new GridBagConstraints(0, 4, 4, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    }

    /**
     * Does nothing unless validateInput passes. After that it may prompt about the streaming
     * configuration, then reads all four selections and calls runSearch.
     */
    private void confirm() {
        if (validateInput() == true) {
            // before running the terrestrial search we must first save the streaming configuration,
            //if there is one
            if (DeviceManager.getInstance().getStreamingListView().getCount() != 0) {
                // Asked only when a streaming configuration exists. Answer 2, or closing the
                // prompt (-1), cancels the whole search and answer 0 saves first. Answer 1
                // continues without saving.
                int doSave = JOptionPane.showOptionDialog(this,
                        ThemeManager.getInstance().getBundle().getString("SaveStreamingConfigurationQuestion"), ThemeManager.getInstance().getBundle().getString("AutomaticSearch"),
                        JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                        null, UiConstants.yesNoCancelOptions, UiConstants.yesNoCancelOptions[0]);

                if (doSave == 2 || doSave == -1) {
                    return;
                } else if (doSave == 0) {
                    DeviceManager.getInstance();
                    ServiceBrowserPanel.saveStreamingConfig();
                } // end of if-else

                // Clears the status bar only after the prompt is answered with save or continue.
                DeviceManager.getInstance().getMainWindow().statusBar.clear();
            } // end of if

            // Casting is possible here because validateInput required a selected index in both
            // combos.
            Broadcaster broadcaster = (Broadcaster) zoneCombo.getSelectedItem();
            Vector bands = bandsPanel.getSelectedBands();
            Network network = (Network) subzoneCombo.getSelectedItem();
            // Starts at 17, the same value as the high-plus-low choice, so a selection matching
            // none of the three labels falls back to it.
            byte hierarchy = 17;
            if (hierarchyCombo.getSelectedItem().equals(ThemeManager.getInstance().getBundle().getString("HighPriority"))) {
                hierarchy = 0;
            } else if (hierarchyCombo.getSelectedItem().equals(ThemeManager.getInstance().getBundle().getString("LowPriority"))) {
                hierarchy = 1;
            } else if (hierarchyCombo.getSelectedItem().equals(ThemeManager.getInstance().getBundle().getString("HighPlusLowPriority"))) {
                hierarchy = 17;
            }
            runSearch(broadcaster, bands, network, hierarchy);
        }
    }

    /**
     * Checks the licence, scans on the current device, reports the outcome in the main window and
     * ends by hiding this dialog.
     */
    private void runSearch(final Broadcaster broadcaster, final Vector bands, final Network network,
            final byte hierarchy) {
        try {
            // A null key skips validation. Any exception from reading or validating shows its
            // message and then calls exitAndSave.
            byte[] activeKey = LicenceManager.getInstance().readLicence();
            if (activeKey != null) {
                LicenceManager.getInstance().validateLicence(activeKey);
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), ThemeManager.getInstance().getBundle().getString("Licence"), JOptionPane.ERROR_MESSAGE);
            PolarPlusManagerApplication.getInstance().exitAndSave();
        }


        DeviceManager.getInstance();
        // The current device is cast to DvbtDevice. If it is null, only the no-device status
        // message is shown and the dialog is hidden.
        final DvbtDevice device = (DvbtDevice) DeviceManager.getCurrentDevice();
        if (device != null) {
            // clear all selection flags
            DeviceManager.getInstance().getMainWindow().servicesPanel.list.clearSelectionFlags();

            final ProgressDialog progress = new ProgressDialog();
            progress.setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - progress.getSize().width) / 2, (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - progress.getSize().height) / 2);

            // The slot value comes from the chosen zone's id and type and is set before the
            // background task starts.
            DeviceManager.getInstance().setSlotValue(broadcaster.getBroadcasterId(), broadcaster.getType());

            // run the search in the background
            BackgroundTask task = new BackgroundTask() {
                // Returns the scanned Network, or null when scanChannels throws NetException. The
                // error box is skipped when the progress dialog reports that the user aborted.
                @Override
                public final Object compute() {
                    Network result = null;
                    try {
                        // and scan the terrestrial network
                        result = device.getDriver().scanChannels(broadcaster.getBroadcasterId(), bands, network, progress, hierarchy);
                    } catch (NetException ex) {
                        if (progress.isAborted() == false) {
                            JOptionPane.showMessageDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), ThemeManager.getInstance().getBundle().getString("Error"), JOptionPane.ERROR_MESSAGE);
                        }

                        result = null;
                    }

                    return result;
                }

                // Hiding the progress dialog when the task finishes lets the flow after
                // progress.setVisible(true) continue.
                @Override
                public final void onFinished() {
                    progress.setVisible(false);
                }
            };
            task.execute();

            progress.setVisible(true);

            // A null result covers both a failed scan and an aborted scan, and both lead to the
            // no-network message.
            Network foundNetwork = (Network) task.getResult();
            if (foundNetwork != null) {
                try {
                    // The found network's total length is the number inserted into the
                    // ServicesFound message.
                    Object args[] = {foundNetwork.getTotalLength()};
                    MessageFormat mf = new MessageFormat(ThemeManager.getInstance().getBundle().getString("ServicesFound"));
                    DeviceManager.getInstance().getMainWindow().showMessage(ThemeManager.getInstance().getBundle().getString("TerrestrialNetworkScanSuccess") + " " + mf.format(args));

                    // The found services are merged under the chosen zone. Any exception from
                    // reporting or merging is shown as inconsistent information, both in the
                    // status bar and in an error dialog.
                    DeviceManager.getInstance().getMainWindow().servicesPanel.list.mergeNetwork(foundNetwork, broadcaster);
                } catch (Exception ex) {
                    DeviceManager.getInstance().getMainWindow().showMessage(ThemeManager.getInstance().getBundle().getString("Error") + ": " + ThemeManager.getInstance().getBundle().getString("InconsistentInfoFound"));
                    JOptionPane.showOptionDialog(this,
                            ThemeManager.getInstance().getBundle().getString("InconsistentInfoFound"), ThemeManager.getInstance().getBundle().getString("Error"),
                            JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
                            null, UiConstants.okOptions, UiConstants.okOptions[0]);
                }
            } else {
                DeviceManager.getInstance().getMainWindow().showMessage(ThemeManager.getInstance().getBundle().getString("NoNetworkFound"));
            }
        } else {
            DeviceManager.getInstance().getMainWindow().showMessage(ThemeManager.getInstance().getBundle().getString("NoDeviceConfigured"));
        } // end of if-else

        // Runs on every path, including when no device or no network was found, so the modal
        // dialog always closes after a search attempt.
        this.setVisible(false);
    }

    /**
     * A null result from the new zone dialog changes nothing. Otherwise the zone is appended at
     * the end of the list, selected, and registered with the main service list.
     */
    private void onNewZone() {
        DeviceManager.getInstance();
        Broadcaster broadcaster = ServiceListPanel.addNewZoneDialog();
        if (broadcaster != null) {
            zoneModel.insertItem(zoneModel.getSize(), broadcaster);
            zoneModel.setSelectedItem(broadcaster);

            DeviceManager.getInstance().getMainWindow().servicesPanel.list.addZone(broadcaster);
        }
    }

    /**
     * A subzone needs a zone to belong to, so with no zone selected the method only warns.
     * Otherwise the new network is created for the selected broadcaster, appended, selected and
     * added to the main list.
     */
    private void onNewSubzone() {
        if (zoneCombo.getSelectedIndex() == -1) {
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                    ThemeManager.getInstance().getBundle().getString("PleaseSelectOneZoneFirst"), ThemeManager.getInstance().getBundle().getString("AutomaticSearch"),
                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                    null, UiConstants.okOptions, UiConstants.okOptions[0]);
        } else {
            Broadcaster broadcaster = (Broadcaster) zoneCombo.getSelectedItem();
            DeviceManager.getInstance();
            Network network = ServiceListPanel.addNewSubzone(broadcaster);
            if (network != null) {
                subzoneModel.insertItem(subzoneModel.getSize(), network);
                subzoneModel.setSelectedItem(network);

                DeviceManager.getInstance().getMainWindow().servicesPanel.list.addNetwork(network);
            }
        } // end of if-else
    }

    /**
     * Marks the label of each empty combo and clears the mark on filled ones, so a later attempt
     * resets earlier marks. A missing zone or subzone shows one shared warning, and in that case
     * the band check is skipped. A missing hierarchy only marks its label and fails validation
     * without a message.
     */
    private boolean validateInput() {
        boolean valid = true;
        boolean showError = false;

        if (zoneCombo.getSelectedIndex() == -1) {
            showError = true;
            valid = false;
            zoneLabel.setError(true);
        } else {
            zoneLabel.setError(false);
        }

        if (subzoneCombo.getSelectedIndex() == -1) {
            showError = true;
            valid = false;
            subzoneLabel.setError(true);
        } else {
            subzoneLabel.setError(false);
        } // end of if-else

        if (hierarchyCombo.getSelectedIndex() == -1) {
            valid = false;
            hierarchyLabel.setError(true);
        } else {
            hierarchyLabel.setError(false);
        } // end of if-else

        if (showError == true) {
            JOptionPane.showOptionDialog(this,
                    ThemeManager.getInstance().getBundle().getString("PleaseSelectOneZoneAndOneSubzone"), ThemeManager.getInstance().getBundle().getString("AutomaticSearch"),
                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                    null, UiConstants.okOptions, UiConstants.okOptions[0]);
        } else {
            // test for at least one selected broadcast band
            if (bandsPanel.ensureSelection() == false) {
                valid = false;
            } // end of if
        } // end of if-else

        return valid;
    }

    private void onZoneSelected() {
        Broadcaster broadcaster = (Broadcaster) zoneCombo.getSelectedItem();

        if (broadcaster != null) {
            // Replaces the subzone items with the transports of the newly selected zone.
            subzoneModel.setItems(broadcaster.getTransports());

            if (subzoneModel.getSize() == 0) {
                // A zone with no transports gets a network named Default with id 1. It is added
                // both to the combo and to the zone, so choosing the zone again finds it.
                Network network = new Network((short) 1, "Default", "ISO-8859-1", 1);
                subzoneModel.insertItem(0, network);

                // also add the newly created network to the zone
                broadcaster.addTransport(network);
            } // end of if

            // Index 0 always exists at this point, because an empty list has just been given the
            // Default network.
            subzoneCombo.setSelectedIndex(0);

            Vector ranges = broadcaster.getFrequencyRanges();
            // The zone's own ranges take priority. Only an empty range list triggers loading the
            // defaults for group 1 by the zone's id, which are then copied into the broadcaster.
            if (ranges.size() == 0) {
                try {
                    Broadcaster group = SystemData.loadGroup(1, broadcaster.getBroadcasterId());
                    if (group != null) {
                        broadcaster.copyFrom(group);

                        // set the ranges on the band editor
                        bandsPanel.setBands(broadcaster.getFrequencyRanges());
                    } else {
                        // A missing default group is turned into an exception so it shares the
                        // clear-and-warn path below.
                        throw new Exception();
                    }
                } catch (Exception ex) {
                    // erase items from the list
                    bandsPanel.setBands(new Vector(0));

                    JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                            ThemeManager.getInstance().getBundle().getString("ThereIsntAnyDefaultInformationFor") + broadcaster.getBroadcasterName(), ThemeManager.getInstance().getBundle().getString("LoadDefaultBands"),
                            JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                            null, UiConstants.okOptions, UiConstants.okOptions[0]);
                }
            } else {
                bandsPanel.setBands(ranges);
            } // end of if-else

            // Resizes the dialog to fit the new band list.
            pack();
            repaint();
        } // end of if
    }

    /**
     * Hides the dialog without disposing it, in the same way as the end of runSearch.
     */
    public final void close() {
        this.setVisible(false);
    }

}

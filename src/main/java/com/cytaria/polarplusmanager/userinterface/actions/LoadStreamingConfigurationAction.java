/*
 * Base action for loading a device's streaming services from an XML file. actionPerformed refuses
 * when the device is in an active cluster and asks before replacing a non-empty streaming list. It
 * then lets the user pick a file, starting from the last stored file name, and runs
 * loadConfiguration in a BackgroundTask while a progress dialog is shown. loadConfiguration stops
 * streaming on the device, parses the file into a service list and hands that list to the device's
 * applySettings. Subclasses supply the action name and can change streamingLabel, which is
 * inserted into every dialog title and message.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.NetException;
import zenraro.application.user.BackgroundTask;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.UserActionAbortException;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.OrionReceiver;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.FileExtensionFilter;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.xml.ChannelXmlParser;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public abstract class LoadStreamingConfigurationAction extends BaseManagerAction {
    /**
     * Default label.
     */
    protected String streamingLabel = "Streaming";

    /**
     * Class constructor.
     */
    public LoadStreamingConfigurationAction(final String actionName) {
        super(actionName, ThemeManager.loadConfigurationIcon);
    }

    /**
     * Removes the current services of the device and applies the ones read from the XML file.
     *
     * @param configurationFile the XML configuration file
     * @param device            the device to configure
     * @param progress          dialog that shows the progress
     */
    protected void loadConfiguration(
            String configurationFile, AbstractDevice device, ProgressDialog progress)
            throws UserActionAbortException, LicenceException {
        // The existing services are stopped before the file is parsed, so a parse failure leaves
        // the device with streaming stopped.
        progress.reportProgress("Removing Services ...", 2.0F);

        DeviceManager.getInstance().stopStreaming(device);

        progress.reportProgress("Loading XML information ...", 10.0F);

        Vector services = null;

        try {
            // hasB is true only when a secondary unit exists and is enabled, and the parser
            // receives it as its second argument.
            boolean hasB = (device.getSecondaryUnit() != null)
                    && device.getSecondaryUnit().isEnabled();
            // An Orion receiver's services are set on its DVB-S unit: that unit's secondary unit
            // decides, as in Create Orion Service (the receiver's own is its product id).
            if (device instanceof OrionReceiver)
                hasB = ((OrionReceiver) device).getEncoder(0).getSecondaryUnit().isEnabled();

            ChannelXmlParser cxp = new ChannelXmlParser(configurationFile, hasB);
            cxp.load();

            services = cxp.getServices();
        } catch (NetException e) {
            LOGGER.error("Error loading the Streaming Services Configuration.", e);
            // The parse error is rethrown as LicenceException, which the caller's background task
            // catches and shows in a dialog.
            throw new LicenceException(e.getMessage());
        }

        // Now, apply the lists of services.
        device.applySettings(services, progress);
    }

    /**
     * Asks for a configuration file and loads it in the background.
     */
    @SuppressWarnings({"MismatchedReadAndWriteOfArray", "MismatchedQueryAndUpdateOfCollection",
            "UnusedAssignment"})
    public void actionPerformed(ActionEvent actionEvent) {
        // The device is read once here and then captured by the background task, so a later device
        // switch does not change the target.
        AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();

        if (device.getNetworkSettings() != null) {
            RoutingTable addressBook = DeviceManager.getInstance().findServiceByKey(device.getNetworkSettings());

            /* Check if the service is contained to a cluster that is ACTIVE. */
            if (DeviceManager.getInstance().isServiceInCluster(addressBook)) {
                JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                        "This device is into a Group that belongs to a Active Cluster.\n" +
                                "Please, stop the cluster before.",
                        "Load " + streamingLabel + " Configuration",
                        JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                        UiConstants.okOptions, UiConstants.okOptions[0]);

                return;
            }
        }

        int ret = 0;

        // The confirmation is only asked when the streaming list already has entries, and an empty
        // list loads without a prompt.
        if (DeviceManager.getInstance().getStreamingListView().size() > 0) {
            ret = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                    "The current " + streamingLabel + " list will be deleted." +
                            " Do you want to continue?",
                    "Loading " + streamingLabel + " Configuration", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, UiConstants.yesNoOptions,
                    UiConstants.yesNoOptions[0]);

            if (ret != JOptionPane.YES_OPTION) {
                return;
            }
        }

        // The chooser starts from the last configuration file name kept in the system settings.
        String backupDir = DeviceManager.getInstance().getSystemSettings().getFileName();

        File file = new File(backupDir);

        // If that file no longer exists, for example when /data/a.xml was deleted, the chooser
        // opens in /data instead.
        if (!file.exists()) {
            backupDir = file.getParent();
        }

        // Create a file chooser
        JFileChooser fc = new JFileChooser(backupDir);
        fc.addChoosableFileFilter(new FileExtensionFilter(1004));
        fc.setDialogTitle("Loading " + streamingLabel + " Configuration");

        ret = fc.showOpenDialog(DeviceManager.getInstance().getMainWindow());

        if (ret == JFileChooser.APPROVE_OPTION) {
            final String filename = fc.getSelectedFile().getAbsolutePath();

            final ProgressDialog progress = new ProgressDialog();
            // Centres the dialog on screen: x = (screenWidth − dialogWidth) / 2, so a 400-pixel
            // dialog on a 1920-pixel screen sits at x = 760.
            progress.setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() -
                    progress.getSize().width) / 2, (int) (Toolkit.getDefaultToolkit().getScreenSize()
                    .getHeight() - progress.getSize().height) / 2);

            BackgroundTask task = new BackgroundTask() {
                @Override
                public final Object compute() {
                    try {
                        // The name is stored before loading, so the next chooser starts from this
                        // file even if the load fails.
                        DeviceManager.getInstance().getSystemSettings().setFileName(filename);

                        loadConfiguration(filename, device, progress);

                        DeviceManager.getInstance().getMainWindow()
                                .setStatus(streamingLabel + " Configuration Loaded");
                    } catch (UserActionAbortException e) {
                        // After a user abort the device's streaming is stopped again, and any
                        // error from that cleanup is ignored.
                        try {
                            DeviceManager.getInstance().stopStreaming(device);
                        } catch (Exception d) {
                            // ignore
                        }
                    } catch (Exception e) {
                        // Any other failure, including the LicenceException wrapped from a parse
                        // error, is shown with its message.
                        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                                e.getMessage(), "Loading " + streamingLabel + " Configuration",
                                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
                                null, UiConstants.okOptions, UiConstants.okOptions[0]);
                    }

                    return null;
                }

                @Override
                public final void onFinished() {
                    // Hides the progress dialog once compute has returned, whatever the outcome.
                    progress.setVisible(false);
                }
            };

            // The task is started before the dialog is made visible, and onFinished is what hides
            // it again.
            task.execute();

            progress.setVisible(true);
        }
    }
}

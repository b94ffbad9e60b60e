/*
 * Shows a modal dialog with the CAM status of a device's two slots and lets the user ask for a
 * slot's CA information, reset it or power it off. Device slot index 0 is shown as SLOT B and
 * index 1 as SLOT A, and the same mapping is used for driver queries and for the commands sent. On
 * construction, loadSlotInfo reads both slots from the driver, caches them in the device's
 * firmware or playback registry and subscribes the dialog to the device. The device's later
 * notifications then refresh or clear the panels through showSlotInfo. Button clicks reach
 * actionPerformed, which takes the action from the button text and the slot from the button's
 * component name.
 */
package zenraro.application.user;

import zenraro.NetException;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.FirmwareDeviceBase;
import com.cytaria.polarplusmanager.dao.ItemRegistry;
import com.cytaria.polarplusmanager.dao.OrionReceiver;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.notification.AccountNotification;
import com.cytaria.polarplusmanager.notification.Notification;
import com.cytaria.polarplusmanager.notification.ResponseNotification;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

/**
 * Listens to its own buttons and, once loadSlotInfo registers it, to the current device's
 * notifications.
 */
public final class SlotInfoDialog extends JDialog implements ActionListener, Observer
{

    private JPanel slotAPanel;
    private ErrorLabel slotAStatus;
    private JButton slotAInfoButton;
    private JButton slotAResetButton;
    private JButton slotAPowerOffButton;
    private JPanel slotBPanel;
    private ErrorLabel slotBStatus;
    private JButton slotBInfoButton;
    private JButton slotBResetButton;
    private JButton slotBPowerOffButton;
    private JPanel buttonPanel;
    private JButton okButton;
    /**
     * These names are stamped on each slot's buttons, and actionPerformed compares getName()
     * against them to pick the slot index, so the two values must differ.
     */
    private String slotAName;
    private String slotBName;

    /**
     * Builds the dialog, loads both slots and positions it. Any exception from these steps is
     * swallowed, which leaves a dialog holding whatever was built before the failure.
     */
    public SlotInfoDialog(JFrame frame)
    {
        super(frame, "Slots Information", true);
        slotAName = "SLOT A";
        slotBName = "SLOT B";
        try
        {
            initComponents();
            loadSlotInfo();
            // The pack() call below replaces this size with the preferred size, so 500x250 only
            // feeds the position. On a 1920x1080 screen, x = (1920 - 500) / 3 = 473 and y = (1080
            // - 250) / 3 = 276.
            setSize(500, 250);
            setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 3,
                        (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 3);
            pack();
        }
        catch (Exception _ex) { }
    }

    /**
     * Lays out two slot panels of the same shape and an OK row. Each slot's three buttons carry
     * that slot's name as their component name.
     */
    private void initComponents()
    {
        setContentPane(new PaintedPanel());
        // Closing the window this way skips the observer removal done by the OK button.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());
        Font font = UiConstants.trebuchetBoldLargeFont;
        slotAPanel = new JPanel(new GridBagLayout());
        // The slot panels are non-opaque so the PaintedPanel content pane shows through behind
        // them.
        slotAPanel.setOpaque(false);
        slotAPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
                                              "SLOT A Information"));
        slotAStatus = new ErrorLabel("SLOT A - CAM not inserted.", 2);
        slotAStatus.setFont(font);
        slotAInfoButton = new JButton("CA Information");
        slotAInfoButton.setName(slotAName);
        slotAInfoButton.addActionListener(this);
        slotAResetButton = new JButton("Reset");
        slotAResetButton.setName(slotAName);
        slotAResetButton.addActionListener(this);
        slotAPowerOffButton = new JButton("Power Off");
        slotAPowerOffButton.setName(slotAName);
        slotAPowerOffButton.addActionListener(this);
        // The status label spans the three button columns below it.
        slotAPanel.add(slotAStatus, new GridBagConstraints(0, 0, 3, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        slotAPanel.add(slotAInfoButton, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        slotAPanel.add(slotAResetButton, new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        slotAPanel.add(slotAPowerOffButton, new GridBagConstraints(2, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        slotBPanel = new JPanel(new GridBagLayout());
        slotBPanel.setOpaque(false);
        slotBPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
                                              "SLOT B Information"));
        slotBStatus = new ErrorLabel("SLOT B - CAM not inserted.", 2);
        slotBStatus.setFont(font);
        slotBInfoButton = new JButton("CA Information");
        slotBInfoButton.setName(slotBName);
        slotBInfoButton.addActionListener(this);
        slotBResetButton = new JButton("Reset");
        slotBResetButton.setName(slotBName);
        slotBResetButton.addActionListener(this);
        slotBPowerOffButton = new JButton("Power Off");
        slotBPowerOffButton.setName(slotBName);
        slotBPowerOffButton.addActionListener(this);
        slotBPanel.add(slotBStatus, new GridBagConstraints(0, 0, 3, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        slotBPanel.add(slotBInfoButton, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        slotBPanel.add(slotBResetButton, new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        slotBPanel.add(slotBPowerOffButton, new GridBagConstraints(2, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        okButton = new JButton("OK");
        okButton.addActionListener(this);
        buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        // Theme type 1 gets a compact 130x25 OK button, and any other theme gets a 600x22 one.
        switch (ThemeManager.getInstance().getThemeType())
        {
            case 1:
                okButton.setPreferredSize(new Dimension(130, 25));
                buttonPanel.add(okButton);
                break;

            default:
                okButton.setPreferredSize(new Dimension(600, 22));
                buttonPanel.add(okButton);
                break;
        }
        // Slot A takes grid rows 0-3, slot B rows 4-7 and the OK row row 8, so SLOT A appears
        // above SLOT B.
        getContentPane().add(slotAPanel, new GridBagConstraints(0, 0, 1, 4, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(slotBPanel, new GridBagConstraints(0, 4, 1, 4, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        getContentPane().add(buttonPanel, new GridBagConstraints(0, 8, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 5), 0, 0));
    }

    /**
     * Updates one slot panel: index 0 goes to the SLOT B panel and index 1 to the SLOT A panel.
     * When the info reports an inserted CAM, that slot's buttons become visible and the status
     * shows the CAM name, or the slot label if the name is empty, followed by the status message.
     * Otherwise the panel chosen by integer, or by the info's own slot, is reset to not inserted
     * and its buttons hidden. Any other index leaves both panels unchanged.
     */
    private void showSlotInfo(CamSlotInfo theCamSlotInfo, int integer)
    {
        if (theCamSlotInfo != null && theCamSlotInfo.isInserted())
        {
            if (theCamSlotInfo.getSlot() == 0)
            {
                slotBInfoButton.setVisible(true);
                slotBResetButton.setVisible(true);
                slotBPowerOffButton.setVisible(true);
                if (theCamSlotInfo.getName().equals(""))
                    slotBStatus.setText((new StringBuilder("SLOT B - ")).append(theCamSlotInfo.getStatusMessage()).toString());
                else
                    slotBStatus.setText((new StringBuilder(String.valueOf(theCamSlotInfo.getName()))).append(" - ").
                                        append(theCamSlotInfo.getStatusMessage()).toString());
                slotBStatus.setIcon(new ImageIcon(UiConstants.class.getResource("images/cam_b.png")));
                // CA Information is clickable only when the CAM reports CA support; Reset and
                // Power Off do not depend on it.
                slotBInfoButton.setEnabled(theCamSlotInfo.hasCaSupport());
            }
            else
            if (theCamSlotInfo.getSlot() == 1)
            {
                slotAInfoButton.setVisible(true);
                slotAResetButton.setVisible(true);
                slotAPowerOffButton.setVisible(true);
                if (theCamSlotInfo.getName().equals(""))
                    slotAStatus.setText((new StringBuilder("SLOT A - ")).append(theCamSlotInfo.getStatusMessage()).toString());
                else
                    slotAStatus.setText((new StringBuilder(String.valueOf(theCamSlotInfo.getName()))).append(" - ").
                                        append(theCamSlotInfo.getStatusMessage()).toString());
                slotAStatus.setIcon(new ImageIcon(UiConstants.class.getResource("images/cam_a.png")));
                slotAInfoButton.setEnabled(theCamSlotInfo.hasCaSupport());
            }
        }
        else
        if (integer == 0 || theCamSlotInfo != null && theCamSlotInfo.getSlot() == 0)
        {
            // Reached when info is null or not inserted. Because && binds tighter than ||, this
            // clears SLOT B when integer is 0 or the given info is for slot 0. For example,
            // showSlotInfo(null, 1) skips this branch and clears SLOT A below.
            slotBStatus.setText("SLOT B - CAM not inserted.");
            slotBInfoButton.setVisible(false);
            slotBResetButton.setVisible(false);
            slotBPowerOffButton.setVisible(false);
        }
        else
        if (integer == 1 || theCamSlotInfo != null && theCamSlotInfo.getSlot() == 1)
        {
            slotAStatus.setText("SLOT A - CAM not inserted.");
            slotAInfoButton.setVisible(false);
            slotAResetButton.setVisible(false);
            slotAPowerOffButton.setVisible(false);
        }
    }

    /**
     * Handles a response carrying a registry of both slots: item 1 goes to SLOT A and item 0 to
     * SLOT B. Each item must be present, because its getSlot is called before showSlotInfo's null
     * check.
     */
    private void handleResponse(ResponseNotification theResponse)
    {
        ItemRegistry camSlotInfo = theResponse.getResponse();
        CamSlotInfo slotA = camSlotInfo.getItem(1);
        showSlotInfo(slotA, slotA.getSlot());
        CamSlotInfo slotB = camSlotInfo.getItem(0);
        showSlotInfo(slotB, slotB.getSlot());
    }

    /**
     * With null info, the second argument alone picks the panel, so these two calls reset both
     * panels to not inserted.
     */
    private void clearSlots()
    {
        showSlotInfo(null, 1);
        showSlotInfo(null, 0);
    }

    /**
     * Refreshes only the slot named by the account info in the notification.
     */
    private void handleAccountNotification(AccountNotification caNotification)
    {
        CamSlotInfo camSlotInfo = caNotification.getAccount();
        showSlotInfo(camSlotInfo, camSlotInfo.getSlot());
    }

    /**
     * Because the dialog was created modal, this call blocks until the dialog is closed.
     */
    public final void showDialog()
    {
        setVisible(true);
    }

    /**
     * Queries both slots from the current device's driver, caches each result in the device's
     * firmware or playback registry, updates the panels and subscribes to the device. A null
     * current device throws at the network settings check, and the constructor swallows that
     * before the observer is added.
     */
    private void loadSlotInfo()
    {
        DeviceManager.getInstance();
        AbstractDevice device = DeviceManager.getCurrentDevice();
        DeviceManager.getInstance();
        if (DeviceManager.getCurrentDevice().getNetworkSettings() != null)
        {
            DeviceManager.getInstance();
            DeviceManager.getInstance();
            RoutingTable routingTableEntry = 
                DeviceManager.findServiceByKey(DeviceManager.getCurrentDevice().getNetworkSettings());
            // When isServiceInCluster reports the device's routing entry, all six slot buttons are
            // hidden. This runs before the loop, whose showSlotInfo calls set each slot's button
            // visibility again.
            if (DeviceManager.getInstance().isServiceInCluster(routingTableEntry))
            {
                slotAInfoButton.setVisible(false);
                slotAResetButton.setVisible(false);
                slotAPowerOffButton.setVisible(false);
                slotBInfoButton.setVisible(false);
                slotBResetButton.setVisible(false);
                slotBPowerOffButton.setVisible(false);
            }
        }
        String slotsNotLoaded = "Error getting the information of the slots: ";
        boolean errorSlots = false;
        // A failure on one index is recorded and the loop continues, so the other slot still
        // loads.
        for (int i = 0; i < 2; i++)
        {
            try
            {
                CamSlotInfo camSlotInfo = device.getDriver().getSlotInfo(i);
                if (device instanceof FirmwareDeviceBase)
                    ((FirmwareDeviceBase) device).getFirmware().putItem(camSlotInfo);
                else if (device instanceof OrionReceiver)
                    ((OrionReceiver) device).getPlayback().putItem(camSlotInfo);
                showSlotInfo(camSlotInfo, i);
            }
            catch (Exception e)
            {
                // Appends the failing device index, so if both slots fail the text ends with
                // "slots: 0, 1, ".
                slotsNotLoaded = slotsNotLoaded.concat((new StringBuilder(String.valueOf(Integer.toString(i)))).append(", ").toString());
                errorSlots = true;
            }
        }

        // Subscribes even when loading failed, so later notifications can still fill the panels;
        // the OK branch in actionPerformed is what unsubscribes.
        device.addObserver(this);
        if (errorSlots)
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), slotsNotLoaded,
                                         "Getting Slot Information", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                                         UiConstants.okOptions, UiConstants.okOptions[0]);
    }

    /**
     * Dispatches on the button's label text, so changing a label string breaks its branch. The
     * slot comes from the component name set in initComponents. Each slot action first looks up
     * the current device; when there is none, it runs the licence check and closes the dialog
     * through the OK path.
     */
    public final void actionPerformed(ActionEvent ev)
    {
        int slotIdx;
        AbstractDevice currentDevice = null;
        String buttonName = ((JButton) ev.getSource()).getText();
        if (buttonName.equals("OK"))
        {
            // Removes the observer before disposing, so the device stops notifying a closed
            // dialog.
            DeviceManager.getInstance();
            currentDevice = DeviceManager.getCurrentDevice();
            if (currentDevice != null)
                currentDevice.deleteObserver(this);
            setVisible(false);
            dispose();
            return;
        }
        if (buttonName.equals("CA Information"))
        {
            DeviceManager.getInstance();
            currentDevice = DeviceManager.getCurrentDevice();
            if (currentDevice == null)
            {
                DeviceManager.getInstance();
                MainFrame2.checkLicence();
                // doClick runs the OK branch, which removes the observer and disposes the dialog.
                okButton.doClick();
                return;
            }
            String slotName = ((JButton) ev.getSource()).getName();
            // Stays 0, meaning SLOT B, if the name matches neither slot.
            slotIdx = 0;
            if (slotName.equals(slotBName))
                slotIdx = 0;
            else
            if (slotName.equals(slotAName))
                slotIdx = 1;
            // Fetches fresh info from the driver instead of reusing the cached registry item.
            CamSlotInfo response = currentDevice.getDriver().getSlotInfo(slotIdx);
            // A null reply shows an error and leaves both the cache and the panels unchanged.
            if (response == null)
            {
                JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                                             "Error getting slot information.", "Getting Slot Information",
                                             JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                return;
            }
            // Copies the fresh info into the registry item that loadSlotInfo cached, keeping it in
            // step with the driver.
            if (currentDevice instanceof FirmwareDeviceBase)
            {
                CamSlotInfo camSlotInfo = ((FirmwareDeviceBase) currentDevice).getFirmware().getItem(slotIdx);
                camSlotInfo.copyFrom(response);
            }
            else
            if (currentDevice instanceof OrionReceiver)
            {
                CamSlotInfo camSlotInfo = ((OrionReceiver) currentDevice).getPlayback().getItem(slotIdx);
                camSlotInfo.copyFrom(response);
            }
            // Opens a separate dialog and passes it the slot name and the CA system ids from the
            // fresh reply.
            CaInfoDialog infoDialog = new CaInfoDialog(DeviceManager.getInstance().getMainWindow(), slotName, response.getCaSystemIds());
            infoDialog.showDialog();
        }
        else
        if (buttonName.equals("Reset"))
        {
            DeviceManager.getInstance();
            currentDevice = DeviceManager.getCurrentDevice();
            if (currentDevice == null)
            {
                try
                {
                    DeviceManager.getInstance();
                    MainFrame2.checkLicence();
                }
                catch (Exception _ex) { }
                okButton.doClick();
                return;
            }
            String slotName = ((JButton) ev.getSource()).getName();
            if (slotName.equals(slotBName))
            {
                try
                {
                    // The first argument is the device slot index, 0 for SLOT B and 1 for SLOT A.
                    // The second is the command code: 4 for Reset here and 6 in the Power Off
                    // branch.
                    currentDevice.getDriver().sendCommand(0, 4);
                }
                catch (NetException netEx)
                {
                    // A NetException shows its own message, while any other failure gets a generic
                    // text.
                    JOptionPane.showOptionDialog(this, (new StringBuilder("ERROR: ")).append(netEx.getMessage()).toString(), "Reset SLOT B",
                                                 JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                }
                catch (Exception e)
                {
                    JOptionPane.showOptionDialog(this, "General error sending command to the SLOT B", "Reset SLOT B",
                                                 JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                }
            }
            else
            if (slotName.equals(slotAName))
            {
                try
                {
                    currentDevice.getDriver().sendCommand(1, 4);
                }
                catch (NetException netEx)
                {
                    JOptionPane.showOptionDialog(this, (new StringBuilder("ERROR: ")).append(netEx.getMessage()).toString(), "Reset SLOT A",
                                                 JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                }
                catch (Exception e)
                {
                    JOptionPane.showOptionDialog(this, "General error sending command to the SLOT A", "Reset SLOT A",
                                                 JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                }
            }
        }
        else
        if (buttonName.equals("Power Off"))
        {
            String slotName = ((JButton) ev.getSource()).getName();
            DeviceManager.getInstance();
            currentDevice = DeviceManager.getCurrentDevice();
            if (currentDevice == null)
            {
                try
                {
                    DeviceManager.getInstance();
                    MainFrame2.checkLicence();
                }
                catch (Exception _ex) { }
                okButton.doClick();
                return;
            }
            if (slotName.equals(slotBName))
            {
                try
                {
                    // Same call as Reset, with command code 6.
                    currentDevice.getDriver().sendCommand(0, 6);
                }
                catch (NetException netEx)
                {
                    JOptionPane.showOptionDialog(this, (new StringBuilder("ERROR: ")).append(netEx.getMessage()).toString(), "Power Off SLOT B",
                                                 JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                }
                catch (Exception e)
                {
                    JOptionPane.showOptionDialog(this, "General error sending command to the SLOT B", "Power Off SLOT B",
                                                 JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                }
            }
            else
            if (slotName.equals(slotAName))
            {
                try
                {
                    currentDevice.getDriver().sendCommand(1, 6);
                }
                catch (NetException netEx)
                {
                    JOptionPane.showOptionDialog(this, (new StringBuilder("ERROR: ")).append(netEx.getMessage()).toString(), "Power Off SLOT A",
                                                 JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                }
                catch (Exception e)
                {
                    JOptionPane.showOptionDialog(this, "General error sending command to the SLOT A", "Power Off SLOT A",
                                                 JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                }
            }
        }
    }

    /**
     * Observer callback from the device, and obj must be a Notification or the cast throws. Type
     * 10 refreshes both slots from a response, 11 clears both and 12 refreshes one slot from an
     * account notification. Any other type is ignored.
     */
    public final void update(Observable observable, Object obj)
    {
        Notification notification = (Notification) obj;
        switch (notification.getType())
        {
            case 10:
                handleResponse((ResponseNotification) obj);
                break;

            case 11:
                clearSlots();
                break;

            case 12:
                handleAccountNotification((AccountNotification) obj);
                break;
        }
    }

}

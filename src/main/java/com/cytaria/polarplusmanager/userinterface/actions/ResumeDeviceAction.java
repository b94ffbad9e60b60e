/*
 * Resumes the device selected in the main window, after two guards and a confirmation. It rejects
 * an empty selection and devices of type 5, then asks OK/Cancel. It then calls
 * DeviceManager.resumeDevice while a wait cursor is shown. Permission and licence failures are
 * reported in dialogs. A LicenceException2 also ends the application through exitAndSave.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.NoPermissionException;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Action to resume a device.
 */
final public class ResumeDeviceAction extends BaseManagerAction
{

    public ResumeDeviceAction()
    {
        super("Resume", UiConstants.startIcon);
        actionId = 99;
    }

    public final void actionPerformed(final ActionEvent e)
    {

        int option;
        final DeviceManager dvmngr = DeviceManager.getInstance();

        // The selection drives everything below: the type check, the dialog titles and the device
        // handed to resumeDevice.
        final AbstractDevice sdevice = dvmngr.getMainWindow().getSelectedDevice();

        // With nothing selected there is no device to check or resume, so the user is warned and
        // the method returns.
        if (sdevice == null)
        {
            JOptionPane.showOptionDialog(dvmngr.getMainWindow(), "Please, select a device.", "Resume", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            return;
        }

        // Devices of type 5 cannot be resumed
        if (sdevice.getDeviceType() == 5)
        {
            JOptionPane.showOptionDialog(dvmngr.getMainWindow(), "This type of device can't be resumed.", "Resume",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            return;
        }

        // The title adds the display name, for example "Resume" followed by the name, so the user
        // can see which device is meant.
        option = JOptionPane.showOptionDialog(dvmngr.getMainWindow(), "Are you sure to continue?", "Resume" + " " + sdevice.getDisplayName(),
                JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okCancelOptions, UiConstants.okCancelOptions[0]);

        // OK_OPTION is 0, the first okCancelOptions entry, which is also the default. Cancel or
        // closing the dialog (-1) skips the call and leaves the cursor alone.
        if (option == JOptionPane.OK_OPTION)
        {
            // The wait cursor is set before the call and reset after the try block, so it stays up
            // until resumeDevice returns or a handled exception has been reported.
            dvmngr.getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));

            try
            {
                dvmngr.resumeDevice(sdevice);
            }
            catch (NoPermissionException npe)
            {
                // The dialog title uses the device's host address, while the status bar text below
                // uses its display name.
                JOptionPane.showOptionDialog(dvmngr.getMainWindow(), npe.getMessage(), "Resume" + " " + sdevice.getAddress().getHostAddress(),
                        JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

                dvmngr.getMainWindow().setStatusText("Don't have permissions for: " + sdevice.getDisplayName());
            }
            catch (LicenceException2 le)
            {
                // This licence failure is fatal here: after the message, exitAndSave is called on
                // the application instance.
                JOptionPane.showOptionDialog(dvmngr.getMainWindow(), le.getMessage(), "Licence", JOptionPane.DEFAULT_OPTION,
                        JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

                PolarPlusManagerApplication.getInstance().exitAndSave();
            }
            catch (LicenceException le)
            {
                // Other licence failures only show their message under the Resume title, and the
                // application keeps running.
                JOptionPane.showOptionDialog(dvmngr.getMainWindow(), le.getMessage(), "Resume", JOptionPane.DEFAULT_OPTION,
                        JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            }

            // Restores the default cursor after success and after each of the three handled
            // failures.
            dvmngr.getMainWindow().setCursor(Cursor.getDefaultCursor());
        }
    }
}

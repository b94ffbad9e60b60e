/*
 * Resets the device selected in the application frame after the user confirms, taking every title
 * and message from the localized resource bundle. The selected device is read from MainFrame2 or
 * MainFrame, whichever type the frame is; with no selection a warning is shown and nothing else
 * happens. The reset itself is delegated to DeviceManager.resetDevice, and each of its three
 * checked failures is reported in a dialog.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.NoPermissionException;

import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.userinterface.MainFrame;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public final class ResetDeviceAction extends BaseManagerAction
{
  public ResetDeviceAction()
  {
    // The label is read from the bundle key Reset once, in the constructor, so it follows the
    // language ThemeManager has loaded at that moment.
    super(ThemeManager.getInstance().getBundle().getString("Reset"), ThemeManager.resetIcon);
    this.actionId = 98;
  }

  public final void actionPerformed(ActionEvent e)
  {
    AbstractDevice selectedDevice = null;
    JFrame mainFrame = PolarPlusManagerApplication.getInstance().getFrame();
    // MainFrame2 is checked first; a frame of neither type leaves selectedDevice null and ends in
    // the warning below.
    if (mainFrame instanceof MainFrame2) {
      selectedDevice = ((MainFrame2)mainFrame).getSelectedDevice();
    } else if (mainFrame instanceof MainFrame) {
      selectedDevice = ((MainFrame)mainFrame).getSelectedNode();
    }
    if (selectedDevice == null)
    {
      JOptionPane.showMessageDialog(mainFrame, ThemeManager.getInstance().getBundle().getString("SelectDeviceMessage"), ThemeManager.getInstance().getBundle().getString("Reset"), JOptionPane.WARNING_MESSAGE);

      return;
    }

    // Only answer 0 (YES) goes on to the reset.
    int answer = JOptionPane.showConfirmDialog(mainFrame, ThemeManager.getInstance().getBundle().getString("ContinueQuestion"), ThemeManager.getInstance().getBundle().getString("Reset") + " " + selectedDevice.getDisplayName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (answer == 0) {
      // The wait cursor is shown while resetDevice runs. It is reset to the default after the
      // catch blocks.
      mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      try
      {
        DeviceManager.getInstance().resetDevice(selectedDevice);
      } catch (NoPermissionException e1) {
        JOptionPane.showMessageDialog(mainFrame, e1.getMessage(), ThemeManager.getInstance().getBundle().getString("Reset"), JOptionPane.ERROR_MESSAGE);
      }
      catch (LicenceException2 ex)
      {
        // A LicenceException2 ends the application through exitAndSave after its message is shown,
        // unlike the other two failures.
        JOptionPane.showMessageDialog(mainFrame, ex.getMessage(), ThemeManager.getInstance().getBundle().getString("Licence"), 0);

        PolarPlusManagerApplication.getInstance().exitAndSave();
      } catch (com.cytaria.polarplusmanager.LicenceException ex) {
        // Here 0 is JOptionPane.ERROR_MESSAGE, and the dialog uses the Reset title rather than the
        // Licence title used above.
        JOptionPane.showMessageDialog(mainFrame, ex.getMessage(), ThemeManager.getInstance().getBundle().getString("Reset"), 0);
      }

      mainFrame.setCursor(Cursor.getDefaultCursor());
    }
  }
}

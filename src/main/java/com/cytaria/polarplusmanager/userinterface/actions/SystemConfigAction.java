/*
 * Opens the system configuration dialog on the current settings and, when it returns a non-null
 * config, applies the changed language and retry values, stores and saves the new settings and
 * switches the theme language. If storing or saving fails, default settings are stored and saved
 * instead. A restart prompt follows when the multicast address changed or the defaults were saved.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.SystemConfigDialog;
import zenraro.application.user.SystemSettings;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public final class SystemConfigAction extends BaseManagerAction
{
  public SystemConfigAction()
  {
    super("System Config.");

    this.actionId = 162;
  }

  public final void actionPerformed(ActionEvent evt)
  {
    SystemSettings oldSettings = DeviceManager.getInstance().getSystemSettings();
    SystemConfigDialog dialog = new SystemConfigDialog(DeviceManager.getInstance().getMainWindow(), oldSettings);

    // getConfig is read after setVisible returns; a null result skips every change below.
    dialog.setVisible(true);

    SystemSettings settings = dialog.getConfig();

    if (settings != null)
    {
      DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
      // Compared against the previous settings before they are replaced, so the change can still
      // be detected after setSystemSettings.
      boolean needsRestart = !settings.getMulticastAddress().equals(oldSettings.getMulticastAddress());

      int lang = settings.getLanguageIndex();
      // The language is pushed to the current device's setup only when its index differs; a
      // failure there is ignored and saving goes on.
      if (lang != oldSettings.getLanguageIndex()) try {
          DeviceManager.getInstance();
          DeviceManager.getCurrentDevice().getSetup().setLanguage(lang);
        }
        catch (Exception e)
        {
        }
      int retries;
      // A changed retries value is passed to DeviceManager.setSelectedIndex; any exception there
      // is ignored as well.
      if ((retries = settings.getRetries()) != oldSettings.getRetries()) try {
          DeviceManager.getInstance();
          DeviceManager.setSelectedIndex(retries);
        }
        catch (Exception e)
        {
        }
      try
      {
        DeviceManager.getInstance().setSystemSettings(settings);
        DeviceManager.getInstance().getSystemSettings().save();
        ThemeManager.getInstance().setLanguage(settings.getLanguage());
      } catch (Exception x) {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Error saving the changes. The defaults settings will be loaded.", "Saving changes", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        try
        {
          DeviceManager.getInstance().setSystemSettings(SystemSettings.createDefault());
          DeviceManager.getInstance().getSystemSettings().save();
          // Once the defaults are saved, a restart is requested whatever the multicast comparison
          // gave.
          needsRestart = true;
        }
        catch (Exception e)
        {
        }

      }

      if (needsRestart) {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "The application must be restarted to apply the changes.", "Saving Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
      }

      DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }
}

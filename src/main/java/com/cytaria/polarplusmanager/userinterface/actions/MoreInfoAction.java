/*
 * Shows a MoreInfoDialog for the device selected in whichever main frame the application is using,
 * or a warning asking the user to select a device when nothing is selected.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.userinterface.MainFrame;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import zenraro.application.user.MoreInfoDialog;
import com.cytaria.polarplusmanager.dao.AbstractDevice;

public final class MoreInfoAction extends BaseManagerAction {
   public MoreInfoAction() {
      super(ThemeManager.getInstance().getBundle().getString("MoreInfo"),
            ThemeManager.moreInfoIcon);
      actionId = 95;
   }

   public final void actionPerformed(ActionEvent actionEvent) {
      AbstractDevice selectedDevice = null;
      JFrame frame = PolarPlusManagerApplication.getInstance().getFrame();
      // MainFrame2 is tested before MainFrame; any other frame type leaves selectedDevice null, so
      // the warning is shown.
      if (frame instanceof MainFrame2) {
         selectedDevice = ((MainFrame2)frame).getSelectedDevice();
      } else if (frame instanceof MainFrame) {
         selectedDevice = ((MainFrame)frame).getSelectedNode();
      }
      if (selectedDevice == null) {
         // Title and message both come from the theme's resource bundle, so the keys MoreInfo and
         // SelectDeviceMessage must exist there or getString throws.
         JOptionPane.showMessageDialog(
            frame,
            ThemeManager.getInstance().getBundle()
               .getString("SelectDeviceMessage"),
            ThemeManager.getInstance().getBundle().getString("MoreInfo"),
            JOptionPane.WARNING_MESSAGE);
      } else {
         MoreInfoDialog moreInfoDialog =
            new MoreInfoDialog(selectedDevice);
         moreInfoDialog.setVisible(true);
      }
   }
}

/*
 * Shows a modal two-tab editor for a multiplex bridge configuration and hands the edited result
 * back to the caller. The constructor clones the given settings and passes only that clone to both
 * tab panels. OK validates both tabs and flags any that fail. On success it has the bridge tab
 * apply its input and stores the modulation tab's TransmissionSettings as the clone's output
 * config, then hides the dialog. Cancel or closing the window sets the clone to null. Because the
 * dialog is modal, the caller reads getSettings once setVisible(true) returns.
 */
package com.cytaria.polarplusmanager.userinterface.bridgemod;

import zenraro.satdata.Broadcaster;
import zenraro.satdata.SystemData;

import com.cytaria.polarplusmanager.bridgemod.MultiplexBridgeConfig;
import com.cytaria.polarplusmanager.dao.TransmissionSettings;
import com.cytaria.polarplusmanager.userinterface.ColoredTabbedPane;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public final class BridgeModulatorDialog extends JDialog
{
  private BridgeModePanel configPanel = null;
  private ModulationPanel modulationPanel = null;
  private ColoredTabbedPane tabs = null;
  private JPanel buttonPanel = null;
  private JButton okButton = null;
  private JButton cancelButton = null;
  /**
   * Working copy made in the constructor; cancel sets it to null, which is how getSettings tells
   * the caller the edit was abandoned.
   */
  private MultiplexBridgeConfig settings = null;
  /**
   * Tab positions used by validateInputs to flag errors; they match the order the panels are added
   * in initComponents, so reordering the tabs means changing these too.
   */
  private int configTabIndex = 0;
  private int modulationTabIndex = 1;

  public BridgeModulatorDialog(JFrame parent, MultiplexBridgeConfig settings)
  {
    super(parent, "Bridge-Modulator Configuration", true);
    this.settings = settings.clone();

    try
    {
      initComponents();
      pack();
      // setSize replaces the size pack just computed, so the dialog always opens at 400 by 450.
      setSize(new Dimension(400, 450));
      // For example, on a 1920 by 1080 screen x = (1920 - 400) / 6 = 253 and y = (1080 - 450) / 3
      // = 210, placing the dialog left of centre and toward the top.
      setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 6, 
              (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 3);
    }
    catch (Exception ex)
    {
      // A failure during setup is only printed, and the constructor still returns a dialog that
      // may lack some components.
      ex.printStackTrace();
    }
  }

  private void initComponents()
  {
    // Closing from the title bar goes through cancel, so it also clears settings.
    addWindowListener(new WindowAdapter()
    {
      @Override
      public final void windowClosing(WindowEvent e)
      {
        cancel();
      }
    });

    ActionListener listener = new ActionListener()
    {
      @Override
      public final void actionPerformed(ActionEvent e)
      {
        Object source = e.getSource();
        Object result = null;

        if (source instanceof JButton)
        {
          // The buttons are told apart by their label text, so renaming either button means
          // changing these comparisons too.
          String name = ((JButton)source).getText();

          if (name.equals("OK"))
          {
            confirm();
          }
          else if (name.equals("Cancel"))
          {
            cancel();
          }
        }
      }
    };

    configPanel = new BridgeModePanel(this, settings);
    configPanel.setAutoCalcControlsVisible(false);
    // The transponder list is read afresh for each dialog, and the modulation panel shares the
    // same settings clone as the bridge panel.
    modulationPanel = new ModulationPanel(settings, loadTransponders());
    
    okButton = new JButton("OK");
    okButton.addActionListener(listener);
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(listener);

    buttonPanel = new JPanel();
    buttonPanel.setOpaque(false);

    switch (ThemeManager.getInstance().getLayoutMode())
    {
      // Layout mode 1 puts two fixed 130 by 25 buttons in a grid with equal weights so they split
      // the row; other modes use the panel's default flow layout.
      case 1:
        okButton.setPreferredSize(new Dimension(130, 25));
        cancelButton.setPreferredSize(new Dimension(130, 25));
        buttonPanel.setLayout(new GridBagLayout());
        buttonPanel.add(okButton, new GridBagConstraints(0, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        buttonPanel.add(cancelButton, new GridBagConstraints(1, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        
        break;

      default:
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
    }

    setContentPane(new PaintedPanel());
    getContentPane().setLayout(new BorderLayout());
    tabs = new ColoredTabbedPane();
    tabs.add("Bridge Configuration", configPanel);
    tabs.add("Modulation Information", modulationPanel);
    getContentPane().add(tabs, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
  }

  /**
   * Collects every element of group 1 of the loaded SystemData as a Broadcaster. Any exception
   * ends the loop silently, so the result holds whatever was added before the failure and may be
   * empty, leaving the modulation tab with no regions.
   */
  private static Vector loadTransponders()
  {
    Vector result = new Vector(0);

    try
    {
      SystemData data = SystemData.loadOriginalData();
      Enumeration enumeration = data.groupElements(1);

      while (enumeration.hasMoreElements())
      {
        Broadcaster broadcaster = (Broadcaster)enumeration.nextElement();
        result.add(broadcaster);
      }
    }
    catch (Exception exception)
    {;}

    return result;
  }

  private void cancel()
  {
    settings = null;
    setVisible(false);
  }

  private void confirm()
  {
    // When validation fails nothing is written and the dialog stays open with the failing tabs
    // flagged.
    if (validateInputs())
    {
      configPanel.applyToBridge();
      TransmissionSettings ts = modulationPanel.getSettings();
      settings.setOutputConfig(ts);
      setVisible(false);
    }
  }

  private boolean validateInputs()
  {
    // Both panels are checked even after the first fails, so each tab's alert is set or cleared on
    // every OK.
    boolean valid = true;

    if (configPanel.validateInput())
      tabs.setTabAlert(configTabIndex, false);
    else
    {
      valid = false;
      tabs.setTabAlert(configTabIndex, true);
    }

    if (modulationPanel.isValidInput())
      tabs.setTabAlert(modulationTabIndex, false);
    else
    {
      valid = false;
      tabs.setTabAlert(modulationTabIndex, true);
    }

    return valid;
  }

  public final MultiplexBridgeConfig getSettings()
  {
    // Null after Cancel or a window close; otherwise the edited clone.
    return settings;
  }
}

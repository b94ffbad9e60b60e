package com.cytaria.polarplusmanager.userinterface.vegamux;

import zenraro.satdata.Broadcaster;
import zenraro.satdata.SystemData;

import com.cytaria.polarplusmanager.dao.FieldLimits;
import com.cytaria.polarplusmanager.muxmod.MultiInputMux;
import com.cytaria.polarplusmanager.muxmod.MuxConfig;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * VegaMux application compliant version of the ScanDialog base class.
 * Overrides some methods to handle and display multi-input
 * multiplexer/modulator device settings.
 * This extension also adds a tab to the dialog for the modulation
 * settings of the MUX devices that support them.
 * 
 */
public final class ModulationEditDialog extends ScanDialog
{

 /**
  * Created only when mux is a MuxConfig. Every use is guarded by the same instanceof check, so it
  * stays null for other devices.
  */
 private TunerSettingsPanel modulationPanel;

 public ModulationEditDialog(JFrame parent, MultiInputMux device, int frequencyOffset)
 {
  super(parent, device, frequencyOffset);
 }

 @Override
 protected final void buildControls()
 {
  PaintedPanel content;

  super.buildControls();

  /*Rearrange the controls contained in the previous Dialog.*/    
  controlPanel.remove(removedLabel);
  controlPanel.remove(removedCombo);
  controlPanel.remove(removedField);
  controlPanel.remove(removedButton);

  controlPanel.add(typeLabel,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,5,0,5),0,0));
  controlPanel.add(typeCombo,new GridBagConstraints(1,1,1,1,1.0,0.5,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,5,0,5),0,0));
  controlPanel.add(extraButton,new GridBagConstraints(2,1,2,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(2,5,2,5),0,0));

  /*Modulation settings are only supported by device of certain type.*/
  if(mux instanceof MuxConfig)
  {
   /*Create the Modulation settings.*/
   modulationPanel = new TunerSettingsPanel(loadSatelliteEntries());
   modulationPanel.setOpaque(false);
   modulationPanel.fillLists();

   /*Arrange the settings to display them properly*/
   content = new PaintedPanel(new GridBagLayout());
   content.add(modulationPanel,new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));

   /*Add 1 more tab to host Modulation Settings*/
   tabbedPane.add(content,3);
   tabbedPane.setTitleAt(3,"Modulation Information");
  }
 }

 @Override
 protected final void refreshSettings()
 {
  super.refreshSettings();

  /*Load the parameters composed of other types of values.*/
  if(mux instanceof MuxConfig)
   modulationPanel.loadSettings(limits);
 }

 @Override
 protected final void saveSettings()
 {
  FieldLimits newLimits;

  super.saveSettings();

  // After the base save, the panel is reloaded from readParams, so it shows what the device
  // returns rather than what was typed.
  if(mux instanceof MuxConfig)
  {
   /*Read the parameters that contains other types of values.*/
   newLimits = ((MuxConfig)mux).readParams();
   modulationPanel.loadSettings(newLimits);
  }
 }

 @Override
 protected final boolean validateTab(int tabIndex)
 {
  boolean valid;
  int serviceIndex = 0;

  switch(tabIndex)
  {
   default:
    valid = super.validateTab(tabIndex);
   break;
   case 3: 
    valid = validateModulation();
   break;
  }
  return valid;
 }

 @Override
 protected final void applyIfValid()
 {
  // An invalid modulation tab blocks the whole base apply. For devices that are not a MuxConfig,
  // validateModulation returns true.
  if(validateModulation() == true)
   super.applyIfValid();
 }

 @Override
 protected final void handleTabAction(int tabIndex)
 {
  switch(tabIndex)
  {
   default:
    super.handleTabAction(tabIndex);
   break;
   case 3:
    saveModulation();
   break;
  }
 }

 /**
  * A database failure is swallowed, leaving whatever broadcasters were collected before it. The
  * result may be an empty vector, never null.
  */
 private static Vector loadSatelliteEntries() 
 {
  /*Obtain the broadcasters and save their values.*/
  Vector value = new Vector(0);
  Broadcaster current;
  SystemData database;

  try
  {
   database = SystemData.loadOriginalData();
   Enumeration broadcasters = database.groupElements(1);
   while(broadcasters.hasMoreElements())
   {
    current = (Broadcaster)broadcasters.nextElement();
    value.add(current);
   }
  } catch(Exception exception) {/*Unable to load the database.*/}

  return value;
 }

 private boolean validateModulation()
 {
  boolean valid = true;

  if(mux instanceof MuxConfig)
  {
   valid = modulationPanel.validateSelections();
   if(valid == true)
    tabbedPane.setTabAlert(3,false);
   else
    tabbedPane.setTabAlert(3,true);
  }

  return valid;
 }

 private void saveModulation()
 {
  FieldLimits newLimits;

  if(mux instanceof MuxConfig)
  {
   // An exception from getSettings or writeParams is reported to the user with an error message.
   try
   {
    newLimits = modulationPanel.getSettings();
    ((MuxConfig)mux).writeParams(newLimits);
   } catch(Exception exception) {
    JOptionPane.showMessageDialog(null,"The modulation settings could not be saved.","Modulation Information",JOptionPane.ERROR_MESSAGE);
   }
  }
 }

}

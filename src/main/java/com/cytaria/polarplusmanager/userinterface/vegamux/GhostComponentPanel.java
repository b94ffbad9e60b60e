/*
 * Input panel for a ghost component: an input stream, an original PID, a remapped PID and an
 * optional maximum bitrate. Mode 100 (first constructor) creates a component from a list of
 * streams, and mode 101 (second constructor) edits a given one, with the input and original PID
 * controls disabled. loadFields fills the controls, and the combo listeners chain: choosing an
 * input lists the original PIDs still free, and choosing a PID copies it into the remapped field.
 * validateInput flags bad fields on their labels; saveFields, which relies on that check having
 * passed, writes the parsed values into the ChannelTiming objects that the getters return.
 */
package com.cytaria.polarplusmanager.userinterface.vegamux;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarplusmanager.dao.ChannelKey;
import com.cytaria.polarplusmanager.dao.ChannelTiming;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.Priority;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.vegamux.MuxEntry;
import com.cytaria.polarplusmanager.vegamux.MuxFilter;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class implements the logic to load the fields and 
 * validate the data entered in this input panel.
 * 
 */
public final class GhostComponentPanel extends JPanel
{

 /**
  * validateInput marks each failing field by setting error on its label, and clears it when the
  * field passes.
  */
 private ErrorLabel inputLabel, originalPidLabel, remappedPidLabel, limitLabel, maxBitrateLabel;

 private JComboBox inputCombo, originalPidCombo;
 private JTextField remappedPidField, maxBitrateField;
 private JCheckBox limitCheck;

 private VegaMuxService muxService;
 /**
  * streams is only set in mode 100; selectedStream and the two ChannelTiming values come from the
  * edit constructor, or from saveFields in mode 100.
  */
 private Vector streams;
 private ChannelTiming originalInfo, remappedInfo;
 private EntryList selectedStream;

 /*100 creates a new component, 101 edits an existing one.*/
 private int mode;

 public GhostComponentPanel(VegaMuxService muxService, Vector streams)
 {
  this.muxService = muxService;
  this.streams = streams;
  this.mode = 100;
  buildLayout();
 }

 /**
  * Edit mode: saveFields later changes originalInfo and remappedInfo in place rather than creating
  * new objects.
  */
 public GhostComponentPanel(VegaMuxService muxService, EntryList selectedStream, ChannelTiming originalInfo,
                           ChannelTiming remappedInfo)
 {
  this.muxService = muxService;
  this.selectedStream = selectedStream;
  this.originalInfo = originalInfo;
  this.remappedInfo = remappedInfo;
  this.mode = 101;
  buildLayout();
 }

 private void buildLayout()
 {
  setLayout(new GridBagLayout());
  setOpaque(false);

  /*Create the control components.*/
  inputLabel = new ErrorLabel("Input");
  inputCombo = new JComboBox();
  inputCombo.setRenderer(new AddressCellRenderer(mode == 101));
  inputCombo.setPreferredSize(new Dimension(200,20));
  // Only creation mode lets the input and original PID change; editing touches just the remapped
  // PID and bitrate.
  inputCombo.setEnabled(mode == 100);
  // Also fires when loadFields adds or selects items programmatically, so the original PID list
  // follows every selection change, including a cleared one.
  inputCombo.addActionListener(new ActionListener() {
   public final void actionPerformed(ActionEvent event) {
    refreshOriginalPids();
   }
  });

  originalPidLabel = new ErrorLabel("Original PID");
  originalPidCombo = new JComboBox();
  originalPidCombo.setPreferredSize(new Dimension(80,20));
  originalPidCombo.setRenderer(new ComboRenderer(mode != 100));
  originalPidCombo.setEditable(mode == 100);
  originalPidCombo.setEnabled(mode == 100);
  // Each selection change, including the one made when refreshOriginalPids empties the list,
  // overwrites the remapped field with the chosen original PID text.
  originalPidCombo.addActionListener(new ActionListener() {
   public final void actionPerformed(ActionEvent event) {
    copyPidToRemapped();
   }
  });

  remappedPidLabel = new ErrorLabel("Remapped PID");
  remappedPidField = new JTextField();
  remappedPidField.setPreferredSize(new Dimension(80,20));

  limitLabel = new ErrorLabel("Limit Max. bitrate");
  limitCheck = new JCheckBox();
  limitCheck.setOpaque(false);
  limitCheck.addActionListener(new ActionListener() {
   public final void actionPerformed(ActionEvent event) {
    onLimitToggled();
   }
  });

  maxBitrateLabel = new ErrorLabel("Max. bitrate (bps.)");
  maxBitrateField = new JTextField();
  maxBitrateField.setPreferredSize(new Dimension(80,20));

  /*Arrange all the fields in position.*/
  add(inputLabel,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,5,0,0),0,0));
  add(inputCombo,new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,0,5),0,0));

  add(originalPidLabel,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,5,0,0),0,0));
  add(originalPidCombo,new GridBagConstraints(1,1,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,5,0,5),0,0));

  add(remappedPidLabel,new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,5,0,0),0,0));
  add(remappedPidField,new GridBagConstraints(1,2,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,5,0,5),0,0));

  add(limitLabel,new GridBagConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,5,0,0),0,0));
  add(limitCheck,new GridBagConstraints(1,3,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,5,0,5),0,0));
  add(maxBitrateLabel,new GridBagConstraints(0,4,1,1,0.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,5,0,0),0,0));
  add(maxBitrateField,new GridBagConstraints(1,4,1,1,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,5,0,5),0,0));
 }

 /*Displaying the original PIDS.*/
 private void refreshOriginalPids()
 {
  // Lists the original PIDs that may still be used for the selected input: each stream PID of
  // every multiplex in its owning service table, unless a MuxFilter entry among the services
  // findServices returns for that multiplex already maps it, then each PID from getEmmPids for
  // which findComponentByPid finds no component. An input whose owner is not a ServiceTableCache
  // leaves the list empty.
  Multiplex multiplex, current;
  MuxFilter information;
  MuxEntry entry;
  Vector services;
  ChannelKey pid;
  EntryList selection;
  Priority parent;
  ServiceTableCache serviceTable;
  boolean unique;
  Short ECMPid;

  /*Initialize the combo.*/
  originalPidCombo.removeAllItems();

  /*Validate if there's a selection*/
  selection = (EntryList)inputCombo.getSelectedItem();
  // A null selection, such as after setSelectedIndex(-1) in loadFields, just leaves the list
  // cleared.
  if(selection != null)
  {

   /*Retrieve the multiplexes filtered from the service table.*/
   parent = selection.getOwner();
   if(parent instanceof ServiceTableCache)
   {
    serviceTable = (ServiceTableCache)parent;
    Enumeration multiplexes = serviceTable.getServices().elements();
    while(multiplexes.hasMoreElements())
    {

     /*Iterate trought them to get the PIDS and their mappings.*/
     multiplex = (Multiplex)multiplexes.nextElement();
     services = muxService.findServices(selection,multiplex.getServiceId());

     /*Determine if it someone already set a mapped value that equals the original PID.*/
     Enumeration streamList = multiplex.getStreams().elements();
     while(streamList.hasMoreElements())
     {
      /*Get the stream and check it is mapped*/
      pid = (ChannelKey)streamList.nextElement();
      unique = true;
      Enumeration servicesList = services.elements();
      // Stops at the first service whose filter maps this PID.
      while(servicesList.hasMoreElements() && unique == true)
      {
       current = (Multiplex)servicesList.nextElement();
       entry = muxService.getServiceInfo(current.getServiceId());
       if(entry instanceof MuxFilter)
       {
        information = (MuxFilter)entry;
        // getMappedValue returns -1 when the PID has no mapping.
        if(information.getMappedValue(pid.getPid()) != -1)
         unique = false;
       }
      }
      // Masking with 0xFFFF keeps the hex text positive: a short of -1 prints as 0xffff rather
      // than 0xffffffff.
      if(unique == true)
       originalPidCombo.addItem("0x"+Integer.toHexString(pid.getPid()&0x0000FFFF));
     }
    }

    /*Iterate trought the ECM list filter the values duplicated.*/
    Enumeration ecmPids = serviceTable.getEmmPids().elements();    
    while(ecmPids.hasMoreElements())
    {
     ECMPid = (Short)ecmPids.nextElement();
     if(muxService.findComponentByPid(selection,ECMPid) == null)
      originalPidCombo.addItem("0x"+Integer.toHexString(ECMPid.shortValue()&0x0000FFFF));
    }

    /*Select the first item by default.*/
    if(originalPidCombo.getItemCount() > 0)
     originalPidCombo.setSelectedIndex(0);
   }
  }

 }

 /*Copying the original pids to the maped value*/
 private void copyPidToRemapped()
 {
  String value;

  value = (String)originalPidCombo.getSelectedItem();
  // The selection is null right after the list has been emptied, so the remapped field is cleared
  // then.
  if(value == null)
   remappedPidField.setText("");
  else
   remappedPidField.setText(value);
 }

 private void onLimitToggled()
 {
  // Checking the box prefills the limit held in remappedInfo's timestamp, or 100000 when there is
  // no remappedInfo or its limit is 0; unchecking clears and disables the field.
  if(limitCheck.isSelected() == true)
  {
   maxBitrateLabel.setEnabled(true);
   maxBitrateField.setEnabled(true);
   if(remappedInfo == null || remappedInfo.getTimestamp() == 0)
    maxBitrateField.setText("100000");
   else
    maxBitrateField.setText(Long.toString(remappedInfo.getTimestamp()));
  }
  else
  {
   maxBitrateLabel.setEnabled(false);
   maxBitrateField.setEnabled(false);
   maxBitrateField.setText("");
  }
 }

 /**
  * Text containing x or X is read as hex after its first two characters, so "0x1F" gives 31; other
  * text is decimal, so "100" gives 100. A null selection or bad text leaves -1, which
  * validateInput's range check rejects. The int is narrowed to short.
  */
 private short parseOriginalPid() 
 {
  String hexValue;
  int value;

  value = -1; 
  try
  {
   hexValue = (String)originalPidCombo.getSelectedItem();
   if(hexValue.indexOf("x") == -1 && hexValue.indexOf("X") == -1)
    value = Integer.parseInt(hexValue);
   else
    value = Integer.parseInt(hexValue.substring(2),16);
  } catch(Exception exception) {}
  return (short)value;
 }

 /**
  * Same parsing as parseOriginalPid, applied to the remapped field text.
  */
 private short parseRemappedPid()
 {
  String hexValue;
  int value;

  value = -1; 
  try
  {
   hexValue = remappedPidField.getText();
   if(hexValue.indexOf("x") == -1 && hexValue.indexOf("X") == -1)
    value = Integer.parseInt(hexValue);
   else
    value = Integer.parseInt(hexValue.substring(2),16);
  } catch(Exception exception) {}
  return (short)value;
 }

 /**
  * Returns 0 when the limit box is unchecked, meaning no limit; when checked, the parsed field
  * value, with text containing commas going through ByteUtils.parseLongWithCommas. Empty or
  * unparsable text leaves -1, which validateInput rejects.
  */
 private int parseMaxBitrate()
 {      
  int value;

  value = -1; 
  try
  {
   if(limitCheck.isSelected() == true)
   {
    if(maxBitrateField.getText().indexOf(",") != -1)
     value = (int)ByteUtils.parseLongWithCommas(maxBitrateField.getText());
    else
     value = (int)Long.parseLong(maxBitrateField.getText());
   }
   else
    value = 0;
  } catch(Exception exception) {}
  return value;
 }

 /**
  * Must run once after construction: mode 100 reads streams, mode 101 the three values given to
  * the edit constructor.
  */
 public final void loadFields()
 {
  EntryList stream;
  String hexValue;

  switch(mode)
  {
   case 100:
    Enumeration streamList = streams.elements();
    while(streamList.hasMoreElements())
    {
     stream = (EntryList)streamList.nextElement();
     inputCombo.addItem(stream);
    }
    // Adding the first item selects it, so the selection is cleared to make the user pick an
    // input; that also empties the original PID list.
    inputCombo.setSelectedIndex(-1);
    limitCheck.setSelected(false);
    // The bitrate controls are created enabled, so they are disabled here to match the unchecked
    // box.
    maxBitrateLabel.setEnabled(false);
    maxBitrateField.setEnabled(false);
   break;
   case 101:
    /*Display the Input information items.*/
    inputCombo.addItem(selectedStream);
    inputCombo.setSelectedItem(selectedStream);

    /*Write down the original PID information.*/
    hexValue = "0x"+Integer.toHexString(originalInfo.getChannelId()&0x0000FFFF);
    // In this non-editable combo, setSelectedItem ignores a value that is not listed, which the
    // check below detects before adding it. Either selection also fires copyPidToRemapped, so the
    // remapped field has to be written after this.
    originalPidCombo.setSelectedItem(hexValue);
    if(hexValue.equals(originalPidCombo.getSelectedItem()) == false)
    {
     originalPidCombo.addItem(hexValue);
     originalPidCombo.setSelectedItem(hexValue);
    }

    /*Load max. bitrate limite information*/
    remappedPidField.setText("0x"+Integer.toHexString(remappedInfo.getChannelId()&0x0000FFFF));
    // A timestamp of 0 means no bitrate limit; any other value checks the box and shows it with
    // the field left enabled. setSelected does not fire the box's action listener, so the control
    // states are set here directly.
    if(remappedInfo.getTimestamp() == 0)
    {
     limitCheck.setSelected(false);
     maxBitrateLabel.setEnabled(false);
     maxBitrateField.setEnabled(false);
    }
    else
    {
     limitCheck.setSelected(true);
     maxBitrateField.setText(Long.toString(remappedInfo.getTimestamp()));
    }
   break;
  }
 }

 /**
  * Runs every check even after one fails, so each label shows its own state, and returns true only
  * if all pass. The original PID checks apply in mode 100 only.
  */
 public final boolean validateInput()
 {
  boolean valid;
  EntryList selection;
  MuxEntry entry;
  MuxFilter information;
  Multiplex multiplex, current;
  ServiceTableCache src;
  short pid;
  Vector list;
  int maxBitrate;

  valid = true;
  if(mode == 100)
  {
 
   /*Check there's a selected input.*/
   selection = (EntryList)inputCombo.getSelectedItem();
   if(selection == null)
   {
    inputLabel.setError(true);
    valid = false;
   }
   else
    inputLabel.setError(false);

   /*Check the original PID, validate the range and see there's any program with this PID*/
   pid = parseOriginalPid();
   // Accepted PIDs are 32 to 8190, and the -1 from a failed parse is rejected here. Without an
   // input, an in-range PID cannot be checked for duplicates and is accepted.
   if(pid < 32 || pid >= 8191)
   {
    originalPidLabel.setError(true);
    valid = false;
   }
   else if(selection == null)
    originalPidLabel.setError(false);
   else if(muxService.findComponentByPid(selection,pid) != null)
   {
    JOptionPane.showOptionDialog(null,"This ghost component has been already added.","Error",JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE,null,UiConstants.okOptions,UiConstants.okOptions[0]);
    originalPidLabel.setError(true);
    valid = false;
   }
   else
   {
    // Finds the first MuxFilter among the input's multiplexes that already maps this PID, and
    // names that multiplex in the error.
    multiplex = null;

    /*Retrieve the multiplexes in the same service table.*/
    list = muxService.getMultiplexes(selection);
    Enumeration multiplexes = list.elements();
    while(multiplexes.hasMoreElements() && multiplex == null)
    {
     current = (Multiplex)multiplexes.nextElement();
     entry = muxService.getServiceInfo(current.getServiceId());
     if(entry instanceof MuxFilter)
     {
      information = (MuxFilter)entry;
      if(information.getMappedValue(pid) != -1)
       multiplex = current;
     }
    }

    /*Throw a report dialog when there's a duplicated value.*/
    if(multiplex == null)
     originalPidLabel.setError(false);
    else
    {
     JOptionPane.showOptionDialog(null,"The program "+multiplex.getName()+" has an Elementary Stream with the same original PID.","Error",JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,null,UiConstants.okOptions,UiConstants.okOptions[0]);
     originalPidLabel.setError(true);
     valid = false;
    }
   }
  }

  /*Check the Remapped PID, validate the range and check duplicity.*/
  pid = parseRemappedPid();
  if(pid < 32 || pid >= 8191)
  {
   remappedPidLabel.setError(true);
   valid = false;
  }
  else
  {
   // The remapped PID must not be any PID already listed by getAllPids of the table holder's
   // owner.
   src = (ServiceTableCache)muxService.getTableHolder().getOwner();
   list = src.getAllPids();
   // When editing, the component's own current remapped PID is dropped from the list, so keeping
   // it unchanged passes; for example, a component remapped to 0x200 may stay at 512. Short
   // equality is by value.
   if(mode == 101)
    list.removeElement(new Short(remappedInfo.getChannelId()));
   if(list.contains(new Short(pid)) == true)
   {
    JOptionPane.showOptionDialog(null,"The value of the Remapped PID already exits.","Error",JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,null,UiConstants.okOptions,UiConstants.okOptions[0]);
    remappedPidLabel.setError(true);
    valid = false;
   }
   else
    remappedPidLabel.setError(false);
  }

  /*Check the max. bitrate field validating the input*/
  maxBitrate = parseMaxBitrate();
  // -1 means the box is checked but the bitrate text is empty or unparsable.
  if(maxBitrate == -1)
  {
   maxBitrateLabel.setError(true);
   valid = false;
  }
  else
   maxBitrateLabel.setError(false);

  return valid;
 }

 /**
  * Call only after validateInput returns true, otherwise the -1 parse results are stored. Mode 100
  * takes the chosen input and creates fresh ChannelTiming objects. Both originalInfo and
  * remappedInfo receive the same bitrate in their timestamp, where 0 means no limit.
  */
 public final void saveFields()
 {
  /*Provides the embedded class with the selection values.*/
  if(mode == 100)
  {
   selectedStream = (EntryList)inputCombo.getSelectedItem();    
   originalInfo = new ChannelTiming();
   remappedInfo = new ChannelTiming();
  }

  originalInfo.setChannelId(parseOriginalPid());
  originalInfo.setTimestamp(parseMaxBitrate());
  remappedInfo.setChannelId(parseRemappedPid());
  remappedInfo.setTimestamp(parseMaxBitrate());

 }

 /**
  * In mode 100 these three getters return null until saveFields has run.
  */
 public final EntryList getSelectedStream()
 {
  return selectedStream;
 }

 public final ChannelTiming getOriginalInfo()
 {
  return originalInfo;
 }

 public final ChannelTiming getRemappedInfo()
 {
  return remappedInfo;
 }

}

/*
 * Modal dialog that hosts a GhostComponentPanel in edit mode, built from the stream and the two
 * ChannelTiming values it is given. The constructor places the panel above Save and Cancel, has
 * the panel load its fields, then sizes and centres itself. Save runs the panel's validation and,
 * only if it passes, writes the fields back and hides the dialog with result 1, while Cancel hides
 * it with result 2. Afterwards the caller reads getResultCode and getEditedInfo.
 */
package com.cytaria.polarplusmanager.userinterface.vegamux;

import com.cytaria.polarplusmanager.dao.ChannelTiming;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Window dialog for the Ghost component edition
 * in the VegaMux application.
 * 
 */
public final class GhostComponentDialog extends JDialog
{

 private GhostComponentPanel componentEditor;
 private JButton saveButton, cancelButton;

 /*1 when the changes were saved, 2 when cancelled.*/
 private byte result;

 public GhostComponentDialog(JDialog parent, VegaMuxService muxService, EntryList selectedStream,
                            ChannelTiming originalInfo, ChannelTiming remappedInfo)
 {
  super(parent,"Edit Ghost Component",true);
  try
  {
   buildLayout(muxService,selectedStream,originalInfo,remappedInfo);
   initEditor();
   pack();
   // Centring needs the packed size, so this comes after pack(): on a 1920x1080 screen a 400x200
   // dialog lands at (760,440).
   setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()-getSize().width)/2,
               (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight()-getSize().height)/2);
  } catch(Exception exception) {
   // Any failure while building or loading is rethrown unchecked, so the caller never receives a
   // half-built dialog.
   throw new IllegalStateException("Cannot initialize the Ghost component dialog.", exception);
  }
 }

 private void buildLayout(VegaMuxService muxService, EntryList selectedStream, ChannelTiming originalInfo,
                         ChannelTiming remappedInfo)
 {
  PaintedPanel content;

  /*Preparing the component GUI.*/
  componentEditor = new GhostComponentPanel(muxService,selectedStream,originalInfo,remappedInfo);
  
  saveButton = new JButton("Save");
  saveButton.setPreferredSize(new Dimension(80,20));
  saveButton.addActionListener(new ActionListener() {
   public final void actionPerformed(ActionEvent event) {
    onSave();
   }
  });

  cancelButton = new JButton("Cancel");
  cancelButton.setPreferredSize(new Dimension(80,20));
  cancelButton.addActionListener(new ActionListener() {
   public final void actionPerformed(ActionEvent event) {
    onCancel();
   }
  });

  /*Arrange the controls positions.*/
  content = new PaintedPanel(new GridBagLayout());
  setContentPane(content);

  // The editor spans both columns and takes all spare space; the buttons share row 1 and keep
  // their 80x20 size.
  getContentPane().add(componentEditor,new GridBagConstraints(0,0,2,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,0,5),0,0));
  getContentPane().add(saveButton,new GridBagConstraints(0,1,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(10,5,10,0),0,0));
  getContentPane().add(cancelButton,new GridBagConstraints(1,1,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(10,5,10,5),0,0));
 }

 private void initEditor()
 {
  componentEditor.loadFields();
 }

 private void onSave()
 {
  // On failed validation the dialog stays open, and the panel has already flagged the bad fields.
  if(componentEditor.validateInput() == true)
  {
   componentEditor.saveFields();
   result = 1;
   setVisible(false);
  }
 }

 private void onCancel()
 {
  result = 2;
  setVisible(false);
 }

 public final byte getResultCode()
 {
  return result;
 }

 public final ChannelTiming getEditedInfo()
 {
  ChannelTiming returnValue = null;
  // Returns null unless Save succeeded; in edit mode this is the same remappedInfo object passed
  // to the constructor, updated in place by saveFields.
  if(result == 1)
   returnValue = componentEditor.getRemappedInfo();
  return returnValue;
 }

}

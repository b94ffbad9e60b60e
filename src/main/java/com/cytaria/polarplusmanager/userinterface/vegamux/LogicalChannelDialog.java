/*
 * Shows one tab per NetworkTable, each a ServiceListDialog titled with the network name and hex
 * id, above Save and Cancel buttons. Save validates every tab, marks failing tabs with an alert,
 * and hides the modal dialog only when all of them pass. Cancel or closing the window records a
 * cancel. After the dialog is hidden, getSelections returns null for a cancel and otherwise one
 * service list per tab, in tab order.
 */
package com.cytaria.polarplusmanager.userinterface.vegamux;

import com.cytaria.polarplusmanager.dao.NetworkTable;
import com.cytaria.polarplusmanager.userinterface.ColoredTabbedPane;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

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

/**
 * This is the logical channel numbers dialog for the VegaMux
 * application. It shows one tab per network, built from the
 * networks it receives, and validates every tab before saving.
 * 
 */
public final class LogicalChannelDialog extends JDialog
{

 protected ColoredTabbedPane channels;

 private JButton saveButton, cancelButton;
 /**
  * This stays false unless Cancel or the window's close box is used, and getSelections relies on
  * it.
  */
 private boolean cancelled = false;

 public LogicalChannelDialog(JFrame parent, Vector logicalChannels)
 {
  super(parent,"Logical Channel Numbers By Networks",true);
  try
  {
   buildLayout();
   populateChannels(logicalChannels);

   // Sets half of the screen in each direction, for example 960 by 540 on a 1920 by 1080 screen;
   // the centered position below is computed from this size.
   setSize((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()*2/4),
           (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight()*2/4));

   setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()-getSize().width)/2,
               (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight()-getSize().height)/2);

   // pack() then resizes the window to its preferred size and keeps the position already computed.
   pack();
  } catch(Exception exception) {
  }
 }

 private void buildLayout()
 {
  GridBagConstraints constraints;
  PaintedPanel content;

  /*Closing the window counts as a cancel.*/
  addWindowListener(new WindowAdapter() {
   public final void windowClosing(WindowEvent event) {
    cancelled = true;
   }
  });

  channels = new ColoredTabbedPane();    /*Build the channels component.*/

  /*Prepare the button navigation.*/
  saveButton = new JButton("Save");
  saveButton.addActionListener(new ActionListener() {
   public final void actionPerformed(ActionEvent event) {
    onSave();
   }
  });

  cancelButton = new JButton("Cancel");
  cancelButton.addActionListener(new ActionListener() {
   public final void actionPerformed(ActionEvent event) {
    onCancel();
   }
  });

  /*Arrange components in position.*/
  content = new PaintedPanel(new GridBagLayout());
  setContentPane(content);

  content.add(channels,new GridBagConstraints(0,0,2,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,0,5),0,0));

  // Style 1 keeps both buttons at 130 by 25 pixels. Any other style lets each button fill its half
  // of the bottom row, since both cells have weight 1.0.
  switch(ThemeManager.getInstance().getButtonStyle())
  {
   case 1: /*This button style uses fixed-size buttons.*/

    saveButton.setPreferredSize(new Dimension(130,25));
    cancelButton.setPreferredSize(new Dimension(130,25));
    saveButton.setMinimumSize(new Dimension(130,25));
    cancelButton.setMinimumSize(new Dimension(130,25));

    content.add(saveButton,new GridBagConstraints(0,1,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,5,5,0),0,0));
    content.add(cancelButton,new GridBagConstraints(1,1,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));

   break;

   default: 
    content.add(saveButton,new GridBagConstraints(0,1,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,5,0),0,0));
    content.add(cancelButton,new GridBagConstraints(1,1,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));
   break;
  }

 }


 private void populateChannels(Vector logicalChannels)
 {
  NetworkTable chNetwork;
  ServiceListDialog chTab;
  String chTabText;

  /*Load the channels data.*/
  Enumeration networkIterator = logicalChannels.elements();
  while(networkIterator.hasMoreElements())
  {
   chNetwork = (NetworkTable)networkIterator.nextElement();
   chTab = new ServiceListDialog(chNetwork);
   // For example, a network named North with id 0x3001 gets the title North(0x3001); the id is
   // masked to its low 16 bits.
   chTabText = chNetwork.getName()+"(0x"+Integer.toHexString(chNetwork.getId()&0x0000FFFF)+")";
   channels.add(chTabText,chTab);
  }
 }

 private boolean validateChannels()
 {
  boolean valid = true;
  ServiceListDialog item;

  // All tabs are checked, not just those up to the first failure, so each failing tab gets its
  // alert and each passing tab loses an earlier one.
  for(int i = 0; i < channels.getComponentCount(); i++)
  {
   item = (ServiceListDialog)channels.getComponentAt(i);
   if(item.validateEntries() == true)
    channels.setTabAlert(i,false);
   else
   {
    channels.setTabAlert(i,true);
    valid = false;
   }
  }

  return valid;
 }

 private void onSave()
 {
  // On failure the dialog stays open so the alerted tabs can be corrected.
  if(validateChannels() == true)
   setVisible(false);
 }

 private void onCancel()
 {
  cancelled = true;
  setVisible(false);
 }

 public final Vector getSelections()
 {
  ServiceListDialog chTab;
  Vector selections = null;

  // The lists are read only after a successful Save, one per tab, in the order the networks were
  // given to the constructor.
  if(cancelled == false)
  {
   selections = new Vector(0);
   for(int i = 0; i < channels.getComponentCount(); i++)
   {
    chTab = (ServiceListDialog)channels.getComponentAt(i);
    selections.add(chTab.getServiceList());
   }
  }

  return selections;
 }

}

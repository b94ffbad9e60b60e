package com.cytaria.polarplusmanager.userinterface.vegamux;

import zenraro.NetException;
import zenraro.application.user.DeviceManager;
import zenraro.tables.PagedSection;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.DataItem;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.FieldLimits;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.muxmod.MuxConfig;
import com.cytaria.polarplusmanager.userinterface.ColoredTabbedPane;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ServiceInfoPanel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;
import com.cytaria.polarplusmanager.xml.NitXmlWriter;
import com.cytaria.polarplusmanager.xml.StreamingConfigExporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

/**
 * Modal dialog for one output of a VegaMux multiplexer. Mode 101 edits a copy of the output,
 * which getResult() returns after Apply (null after Cancel or in mode 102, the view mode).
 * Tab 0 holds the output's name and its inputs, tab 1 the output's services with their PIDs,
 * ECM PIDs, section tags and tables, tab 2 the PSI/SI tables. Subclasses rearrange tab 0
 * (buildControls), add tabs, and extend the settings, validation and apply steps.
 */
public class ScanDialog extends JDialog implements TraceLog
{
 /** The edited copy of the output. */
 protected VegaMuxService mux;
 /** The modulation limits kept in the name of a MUX-MOD output, or null. */
 protected FieldLimits limits;

 protected ColoredTabbedPane tabbedPane;
 protected JPanel controlPanel;
 /** The IP input row of tab 0: input list, its address, and the button that adds an input. */
 protected ErrorLabel removedLabel;
 protected JComboBox removedCombo;
 protected JTextField removedField;
 protected JButton removedButton;
 /** Input list and program button for outputs whose inputs are not added by address. */
 protected ErrorLabel typeLabel;
 protected JComboBox typeCombo;
 protected JButton extraButton;

 /** The input or program dialog while it is open; cleared when the user closes its window. */
 JDialog openDialog;

 private final VegaMuxService original;
 private final int mode;
 private VegaMuxService result;
 private int currentTab = 0;

 private ErrorLabel nameLabel;
 private JTextField nameField;
 /** The output's bit rate: the value of the owner of its table holder, which validate requires. */
 private ErrorLabel bitRateLabel;
 private JTextField bitRateField;
 private DefaultListModel serviceModel, pidModel, ecmModel, categoryModel, tableModel;
 private JList serviceList, pidList, ecmList, categoryList, tableList;
 private JButton deleteButton, clearButton, refreshButton;
 private JButton startButton, stopButton, saveButton, exportButton, resetButton, reloadButton;
 private JButton applyButton, cancelButton;
 private ServiceInfoPanel tablesPanel;

 public ScanDialog(JFrame parent, VegaMuxService service, int mode)
 {
  super(parent, mode == 102 ? "View Multiplexed Output" : "Modify Multiplexed Output", true);
  this.original = service;
  this.mux = service.clone();
  this.mode = mode;
  try
  {
   buildControls();
   refreshSettings();
   reloadViews();
   pack();
   setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()-getSize().width)/2,
               (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight()-getSize().height)/2);
  } catch(Exception exception) {
   LOGGER.error("Creating the multiplexed output dialog", exception);
  }
 }

 /** The edited output after Apply in mode 101; otherwise null. */
 public final VegaMuxService getResult()
 {
  return result;
 }

 protected void buildControls()
 {
  PaintedPanel content = new PaintedPanel(new BorderLayout());
  setContentPane(content);

  /*Tab 0: name and inputs.*/
  controlPanel = new JPanel(new GridBagLayout());
  controlPanel.setOpaque(false);
  nameLabel = new ErrorLabel("Name");
  nameField = new JTextField();
  nameField.setPreferredSize(new Dimension(200,20));
  bitRateLabel = new ErrorLabel("Bit Rate");
  bitRateField = new JTextField();
  bitRateField.setPreferredSize(new Dimension(140,20));
  removedLabel = new ErrorLabel("IP Input");
  removedCombo = new JComboBox();
  removedField = new JTextField();
  removedField.setEditable(false);
  removedField.setPreferredSize(new Dimension(140,20));
  removedButton = new JButton("Add Input...");
  removedButton.addActionListener(new OpenActionHandler(this));
  typeLabel = new ErrorLabel("Input");
  typeCombo = new JComboBox();
  extraButton = new JButton("Add Program...");
  extraButton.addActionListener(new UpdateActionHandler(this));
  ActionListener inputListener = new ActionListener() {
   public final void actionPerformed(ActionEvent event) {
    showInputAddress();
   }
  };
  removedCombo.addActionListener(inputListener);
  controlPanel.add(nameLabel,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,5,0,5),0,0));
  controlPanel.add(nameField,new GridBagConstraints(1,0,3,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,0,5),0,0));
  controlPanel.add(removedLabel,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(2,5,0,5),0,0));
  controlPanel.add(removedCombo,new GridBagConstraints(1,1,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,5,0,5),0,0));
  controlPanel.add(removedField,new GridBagConstraints(2,1,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(2,5,0,5),0,0));
  controlPanel.add(removedButton,new GridBagConstraints(3,1,1,1,0.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(2,5,2,5),0,0));
  controlPanel.add(bitRateLabel,new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(2,5,5,5),0,0));
  controlPanel.add(bitRateField,new GridBagConstraints(1,2,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(2,5,5,5),0,0));

  /*Tab 1: services, PIDs, ECM PIDs, section tags and tables of the output.*/
  JPanel servicePanel = new JPanel(new GridLayout(1,5,5,0));
  servicePanel.setOpaque(false);
  serviceModel = new DefaultListModel();
  serviceList = createList(serviceModel,servicePanel,"Services");
  serviceList.addListSelectionListener(new ServiceSelectionHandler(this));
  pidModel = new DefaultListModel();
  pidList = createList(pidModel,servicePanel,"PIDs");
  pidList.addListSelectionListener(new PidSelectionHandler(this));
  ecmModel = new DefaultListModel();
  ecmList = createList(ecmModel,servicePanel,"ECM PIDs");
  ecmList.addListSelectionListener(new EntrySelectionHandler(this));
  categoryModel = new DefaultListModel();
  categoryList = createList(categoryModel,servicePanel,"Sections");
  categoryList.addListSelectionListener(new ListSelectionChangeHandler(this));
  tableModel = new DefaultListModel();
  tableList = createList(tableModel,servicePanel,"Tables");
  tableList.addListSelectionListener(new TableSelectionHandler(this));
  deleteButton = new JButton("Delete");
  deleteButton.addActionListener(new DeleteActionHandler(this));
  clearButton = new JButton("Clear");
  clearButton.addActionListener(new ClearActionHandler(this));
  refreshButton = new JButton("Refresh");
  refreshButton.addActionListener(new RefreshActionHandler(this));
  JPanel serviceButtons = new JPanel();
  serviceButtons.setOpaque(false);
  serviceButtons.add(deleteButton);
  serviceButtons.add(clearButton);
  serviceButtons.add(refreshButton);
  PaintedPanel servicesTab = new PaintedPanel(new BorderLayout());
  servicesTab.add(servicePanel,BorderLayout.CENTER);
  servicesTab.add(serviceButtons,BorderLayout.SOUTH);

  /*Tab 2: tables.*/
  tablesPanel = new ServiceInfoPanel();
  tablesPanel.setEditMode((byte)mode);

  PaintedPanel outputTab = new PaintedPanel(new BorderLayout());
  outputTab.add(controlPanel,BorderLayout.CENTER);
  tabbedPane = new ColoredTabbedPane();
  tabbedPane.add(outputTab,0);
  tabbedPane.setTitleAt(0,"Output");
  tabbedPane.add(servicesTab,1);
  tabbedPane.setTitleAt(1,"Services");
  tabbedPane.add(tablesPanel,2);
  tabbedPane.setTitleAt(2,"Tables");
  tabbedPane.addChangeListener(new StateChangeHandler(this));

  /*Buttons.*/
  startButton = new JButton("Start");
  startButton.addActionListener(new StartActionHandler(this));
  stopButton = new JButton("Stop");
  stopButton.addActionListener(new StopActionHandler(this));
  saveButton = new JButton("Save...");
  saveButton.addActionListener(new SaveActionHandler(this));
  exportButton = new JButton("Export NIT...");
  exportButton.addActionListener(new ExportActionHandler(this));
  resetButton = new JButton("Reset");
  resetButton.addActionListener(new ResetActionHandler(this));
  reloadButton = new JButton("Reload");
  reloadButton.addActionListener(new ReloadActionHandler(this));
  applyButton = new JButton("Apply");
  applyButton.addActionListener(new ApplyActionHandler(this));
  cancelButton = new JButton(mode == 102 ? "Close" : "Cancel");
  cancelButton.addActionListener(new CancelActionHandler(this));
  JPanel buttonPanel = new JPanel();
  buttonPanel.setOpaque(false);
  JButton[] buttons = {startButton,stopButton,saveButton,exportButton,resetButton,reloadButton,applyButton,cancelButton};
  for(int i = 0; i < buttons.length; i++)
   buttonPanel.add(buttons[i]);

  /*View mode edits nothing: only saving, exporting and closing stay available.*/
  if(mode == 102)
  {
   nameField.setEditable(false);
   bitRateField.setEditable(false);
   JButton[] editing = {removedButton,extraButton,deleteButton,clearButton,startButton,stopButton,resetButton,reloadButton,applyButton};
   for(int i = 0; i < editing.length; i++)
    editing[i].setEnabled(false);
  }

  getContentPane().add(tabbedPane,BorderLayout.CENTER);
  getContentPane().add(buttonPanel,BorderLayout.SOUTH);
 }

 private static JList createList(DefaultListModel model, JPanel parent, String title)
 {
  JList list = new JList(model);
  list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  JScrollPane scroll = new JScrollPane(list);
  scroll.setBorder(BorderFactory.createTitledBorder(title));
  scroll.setPreferredSize(new Dimension(120,160));
  parent.add(scroll);
  return list;
 }

 /** Loads the fields from the edited copy. */
 protected void refreshSettings()
 {
  nameField.setText(mux.getDescription());
  nameLabel.setError(false);
  bitRateField.setText(Integer.toString(mux.getTableHolder().getOwner().getBitRate()));
  bitRateLabel.setError(false);
  limits = (mux instanceof MuxConfig) ? ((MuxConfig)mux).readParams() : null;
  Vector inputs = mux.getServiceOwners();
  removedCombo.removeAllItems();
  typeCombo.removeAllItems();
  for(Enumeration e = inputs.elements(); e.hasMoreElements();)
  {
   InputItem item = new InputItem((EntryList)e.nextElement());
   removedCombo.addItem(item);
   typeCombo.addItem(item);
  }
  showInputAddress();
  tablesPanel.loadMux(mux);
 }

 /** Writes the fields into the edited copy. */
 protected void saveSettings()
 {
  handleTabAction(0);
  handleTabAction(2);
 }

 /** Tab 0 needs a name and tab 2 valid tables; the services tab is always valid. */
 protected boolean validateTab(int tabIndex)
 {
  boolean valid = true;
  switch(tabIndex)
  {
   case 0:
    valid = nameField.getText().trim().length() > 0;
    nameLabel.setError(!valid);
   break;
   case 2:
    valid = tablesPanel.validateAll();
   break;
   default:
   break;
  }
  return valid;
 }

 /** Writes the fields of one tab into the edited copy. */
 protected void handleTabAction(int tabIndex)
 {
  switch(tabIndex)
  {
   case 0:
    mux.setDescription(nameField.getText(),mux.getCharset());
    mux.getTableHolder().getOwner().setBitRate(bitRate());
   break;
   case 2:
    tablesPanel.commitTables();
   break;
   default:
   break;
  }
 }

 /**
  * Every tab is validated and flagged. Only when all are valid, and the output itself passes its
  * own check, is the copy kept as the result and the dialog closed.
  */
 protected void applyIfValid()
 {
  boolean valid = true;
  for(int i = 0; i < tabbedPane.getTabCount(); i++)
  {
   boolean tabValid = validateTab(i);
   tabbedPane.setTabAlert(i,!tabValid);
   valid = valid && tabValid;
  }
  if(valid == false)
   return;
  saveSettings();
  String error = mux.validate(false);
  if(error != null)
  {
   bitRateLabel.setError(mux.getTableHolder().getOwner().getBitRate() == 0);
   showError(error,"Multiplexed Output");
   return;
  }
  result = mux;
  setVisible(false);
 }

 /** The bit rate typed; 0 when empty or not a number, which validate refuses. */
 private int bitRate()
 {
  try
  {
   return Integer.parseInt(bitRateField.getText().trim());
  } catch(NumberFormatException exception) {
   return 0;
  }
 }

 private void showError(String message, String title)
 {
  JOptionPane.showOptionDialog(this,message,title,JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE,
                               null,UiConstants.okOptions,UiConstants.okOptions[0]);
 }

 private EntryList selectedInput()
 {
  Object item = (removedCombo.getParent() != null && removedCombo.isVisible()) ? removedCombo.getSelectedItem() : typeCombo.getSelectedItem();
  return (item == null) ? null : ((InputItem)item).input;
 }

 private void showInputAddress()
 {
  String text = "";
  Object item = removedCombo.getSelectedItem();
  if(item != null)
  {
   DataItem entry = ((InputItem)item).input.getFirstEntry();
   if(entry instanceof AddressRange)
    text = ((AddressRange)entry).getAddress().getHostAddress()+":"+(((AddressRange)entry).getMinPort() & 0xFFFF);
  }
  removedField.setText(text);
 }

 private ServiceTableCache cache()
 {
  return (ServiceTableCache)mux.getTableHolder().getOwner();
 }

 private Multiplex selectedService()
 {
  Object item = serviceList.getSelectedValue();
  return (item == null) ? null : ((ServiceItem)item).service;
 }

 /*Handlers of the buttons, lists and tabs.*/

 final void onApply()
 {
  applyIfValid();
 }

 final void onCancel()
 {
  result = null;
  setVisible(false);
 }

 /** Discards the edits of the fields, keeping those already written into the copy. */
 final void onReset()
 {
  refreshSettings();
 }

 /** Discards every edit: the copy is taken again from the output. */
 final void onReload()
 {
  mux = original.clone();
  refreshSettings();
  reloadViews();
 }

 /** Adds an input given by its address (AddInputDialog) to the output. */
 final void onOpen()
 {
  if(openDialog != null)
  {
   openDialog.toFront();
   return;
  }
  AddInputDialog dialog = new AddInputDialog(this,mux.getServiceOwners(),DeviceManager.getInstance().getStreamingListView().getItems());
  dialog.addWindowListener(new WindowCloseHandler(this));
  openDialog = dialog;
  dialog.setVisible(true);
  openDialog = null;
  EntryList input = dialog.getResult();
  if(input != null)
  {
   mux.addInput(input);
   // the typed name and bit rate are kept over the reload of the fields
   handleTabAction(0);
   refreshSettings();
   reloadViews();
  }
 }

 /** Adds one program of an input (AddProgramDialog) to the output. */
 final void onUpdate()
 {
  if(openDialog != null)
  {
   openDialog.toFront();
   return;
  }
  AddProgramDialog dialog = new AddProgramDialog(this,mux.getServiceOwners().elements());
  dialog.addWindowListener(new WindowCloseHandler(this));
  openDialog = dialog;
  dialog.setVisible(true);
  openDialog = null;
  Multiplex program = dialog.getSelectedProgram();
  if(program != null)
  {
   mux.addMultiplexService(dialog.getSelectedInput(),program);
   reloadViews();
  }
 }

 /** Removes the selected service from the output. */
 final void onDelete()
 {
  Multiplex service = selectedService();
  if(service != null)
  {
   mux.removeService(service.getServiceId());
   reloadViews();
  }
 }

 /** Removes the selected input, and every service taken from it, from the output. */
 final void onClear()
 {
  EntryList input = selectedInput();
  if(input != null)
  {
   mux.removeOwner(input);
   // the typed name and bit rate are kept over the reload of the fields
   handleTabAction(0);
   refreshSettings();
   reloadViews();
  }
 }

 /** Starts the output on the current device, as it is configured there. */
 final void onStart()
 {
  AbstractDevice device = DeviceManager.getCurrentDevice();
  try
  {
   device.startService(original);
   DeviceManager.getInstance().getMainWindow().showStatus("Multiplexed output started.");
  } catch(LicenceException exception) {
   showError(exception.getMessage(),"Start Multiplexing");
  }
 }

 final void onStop()
 {
  AbstractDevice device = DeviceManager.getCurrentDevice();
  try
  {
   device.stopService(original);
   DeviceManager.getInstance().getMainWindow().showStatus("Multiplexed output stopped.");
  } catch(LicenceException exception) {
   showError(exception.getMessage(),"Stop Multiplexing");
  }
 }

 /** Saves the edited output to a configuration file chosen by the user. */
 final void onSave()
 {
  String file = chooseFile("Save Output Configuration");
  if(file == null)
   return;
  Vector outputs = new Vector(0);
  outputs.add(mux);
  try
  {
   new StreamingConfigExporter(file,outputs).save();
  } catch(NetException exception) {
   showError(exception.getMessage(),"Save Output Configuration");
  }
 }

 /** Exports the NIT of the output to a file chosen by the user. */
 final void onExport()
 {
  Object nit = cache().getTable((byte)0x40);
  if(!(nit instanceof PagedSection))
  {
   showError("The output has no NIT.","Export NIT");
   return;
  }
  String file = chooseFile("Export NIT");
  if(file == null)
   return;
  try
  {
   new NitXmlWriter(file,(PagedSection)nit).export();
  } catch(NetException exception) {
   showError(exception.getMessage(),"Export NIT");
  }
 }

 private String chooseFile(String title)
 {
  JFileChooser chooser = new JFileChooser();
  chooser.setDialogTitle(title);
  if(chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
   return null;
  return chooser.getSelectedFile().getAbsolutePath();
 }

 /** Leaving a tab validates it and, when valid, writes its fields into the copy. */
 final void onStateChanged()
 {
  if(currentTab < tabbedPane.getTabCount())
  {
   boolean valid = validateTab(currentTab);
   tabbedPane.setTabAlert(currentTab,!valid);
   if(valid && mode != 102)
    handleTabAction(currentTab);
  }
  currentTab = tabbedPane.getSelectedIndex();
 }

 final void onServiceSelectionChanged(ListSelectionEvent event)
 {
  if(!event.getValueIsAdjusting())
  {
   refreshPids();
   updateButtons();
  }
 }

 final void onPidSelectionChanged(ListSelectionEvent event)
 {
  updateButtons();
 }

 final void onEntrySelectionChanged(ListSelectionEvent event)
 {
  updateButtons();
 }

 final void onListSelectionChanged(ListSelectionEvent event)
 {
  updateButtons();
 }

 final void onTableSelectionChanged(ListSelectionEvent event)
 {
  updateButtons();
 }

 private void updateButtons()
 {
  if(mode != 102)
   deleteButton.setEnabled(serviceList.getSelectedIndex() != -1);
 }

 /** The services of the output. */
 final void refreshServices()
 {
  serviceModel.clear();
  for(Enumeration e = cache().getServices().elements(); e.hasMoreElements();)
   serviceModel.addElement(new ServiceItem((Multiplex)e.nextElement()));
 }

 /** The PIDs of the selected service. */
 final void refreshPids()
 {
  pidModel.clear();
  Multiplex service = selectedService();
  if(service != null)
  {
   for(Enumeration e = cache().getServicePids(service.getServiceId()).elements(); e.hasMoreElements();)
    pidModel.addElement(pidText(e.nextElement()));
  }
 }

 /** The section tags the output carries. */
 final void refreshCategories()
 {
  categoryModel.clear();
  for(Enumeration e = mux.getSectionTags().elements(); e.hasMoreElements();)
  {
   Object tag = e.nextElement();
   categoryModel.addElement((tag instanceof Number) ? "0x"+Integer.toHexString(((Number)tag).intValue() & 0xFF).toUpperCase() : String.valueOf(tag));
  }
  tableModel.clear();
  for(Enumeration e = cache().getTableKeys(); e.hasMoreElements();)
   tableModel.addElement(e.nextElement());
 }

 /** The ECM PIDs of the output. */
 final void refreshEcm()
 {
  ecmModel.clear();
  for(Enumeration e = cache().getEcmPids().elements(); e.hasMoreElements();)
   ecmModel.addElement(pidText(e.nextElement()));
 }

 private static String pidText(Object pid)
 {
  if(pid instanceof Number)
   return "0x"+Integer.toHexString(((Number)pid).intValue() & 0xFFFF).toUpperCase();
  return String.valueOf(pid);
 }

 /** Fills every list again and redraws the tabs. */
 final void reloadViews()
 {
  refreshServices();
  refreshPids();
  refreshCategories();
  refreshEcm();
  updateButtons();
  tabbedPane.repaint();
 }

 /** A list row: a service shown by its name and id. */
 private static final class ServiceItem
 {
  private final Multiplex service;

  ServiceItem(Multiplex service)
  {
   this.service = service;
  }

  public String toString()
  {
   return service.getName()+" (0x"+Integer.toHexString(service.getServiceId() & 0xFFFF).toUpperCase()+")";
  }
 }

 /** A combo row: an input shown by its label. */
 private static final class InputItem
 {
  private final EntryList input;

  InputItem(EntryList input)
  {
   this.input = input;
  }

  public String toString()
  {
   return input.getLabel();
  }
 }
}

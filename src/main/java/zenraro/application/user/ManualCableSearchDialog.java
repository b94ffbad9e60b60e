/*
 * Runs a modal dialog for a manual cable search: the user enters frequency, symbol rate,
 * modulation and cable operator, plus an optional program-name filter, and picks either a scan of
 * one transport stream or of the whole network. On Scan, validateFields checks the form, and
 * startScan may ask before clearing streaming services. scanNetwork or scanTransportStream then
 * runs the driver scan in a BackgroundTask behind a ProgressDialog. buildConfig turns the form
 * into tuning parameters and also saves them in system settings, which initComponents reads back
 * to prefill the form next time. Results are filtered by name and merged into the main window's
 * services list.
 */
package zenraro.application.user;

import zenraro.NetException;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.Network;
import zenraro.satdata.Service;
import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;
import zenraro.tables.ShortPair;

import com.cytaria.polarcommons.KeyedComboBox;
import com.cytaria.polarplusmanager.LicenceMessageException;
import com.cytaria.polarplusmanager.dao.DvbcDevice;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * LOGGER, used in addNewOperator, is not declared here, so it comes from the TraceLog interface.
 */
public final class ManualCableSearchDialog extends JDialog implements TraceLog
{
  private JPanel mainPanel = null;
  private ErrorLabel titleLabel = null;
  private GridBagLayout mainLayout = null;
  /**
   * One constraints object is shared by the three addToPanel calls in initComponents; its padding
   * and insets are changed between calls, so each panel gets the values set just before its own
   * call.
   */
  private GridBagConstraints constraints = null;
  private Border panelBorder = null;

  private JPanel formPanel = null;
  private ErrorLabel frequencyLabel = null;
  private ErrorLabel modulationTypeLabel = null;
  private ErrorLabel symbolRateLabel = null;
  private ErrorLabel modulationLabel = null;
  private ErrorLabel operatorLabel = null;
  private ErrorLabel filterLabel = null;

  private JTextField frequencyField = null;
  private JTextField modulationTypeField = null;
  private KeyedComboBox modulationSelector = null;
  private JTextField symbolRateField = null;

  private JComboBox operatorCombo = null;
  /**
   * Holds the type 3 broadcasters shown in operatorCombo; addNewOperator reloads it after a new
   * operator is registered.
   */
  private SortableComboModel operatorModel = null;
  private JButton newOperatorButton = null;

  private JTextField filterField = null;

  private JPanel checkPanel = null;
  /**
   * Decides the scan type in the Scan handler: checked runs startScan with 7 (whole network),
   * unchecked with 11 (single transport stream).
   */
  private JCheckBox allProgramsCheckBox = null;

  private JPanel buttonPanel = null;
  private JButton scanButton = null;
  private JButton cancelButton = null;

  /**
   * The dialog is modal, so setVisible(true) at the end blocks and the constructor does not return
   * until the dialog is disposed by a scan, by Cancel or by the window being closed.
   */
  public ManualCableSearchDialog(JFrame frame)
  {
    super(frame, "Manual Search Cable", true);

    // Crear los componentes de la ventana
    try{
      // Any exception thrown while building the components is dropped here, and the dialog is
      // still sized and shown with whatever was built.
      initComponents();
    }catch(Exception e){

    }

    // Dibujar la ventana
    double w = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
    double h = Toolkit.getDefaultToolkit().getScreenSize().getHeight();
    // Starts at a quarter of the screen, e.g. 480x270 on a 1920x1080 screen, placed at (720, 405);
    // pack() then replaces the size with the preferred size, but the location stays the one
    // computed from the quarter-screen size.
    setSize(new Dimension((int)(w / 4), (int)(h / 4)));
    setLocation((int)(w - this.getSize().width) / 2, (int)(h - this.getSize().height) / 2);
    pack();
    setVisible(true);
  }

  /**
   * Scans the single transport stream described by the form, lists the services found under the
   * selected operator, and disposes the dialog on every path, whether or not a device exists or
   * the scan succeeds.
   */
  private void scanTransportStream()
  {
    // The current device is cast to a cable device; the null check below covers the case where
    // none is configured.
    final DvbcDevice currentDevice = ((DvbcDevice)DeviceManager.getInstance().getCurrentDevice());
    if(currentDevice != null){
      // Hide current services
      DeviceManager.getInstance().getMainWindow().servicesPanel.list.clear();

      // create the configuration
      final TuningParams config = buildConfig();

      // Get operatorId
      final Broadcaster operator =(Broadcaster) operatorCombo.getSelectedItem();
      // Safe to dereference only because validateFields rejected an empty operator selection
      // before startScan was reached.
      final int operatorId = operator.getBroadcasterId();

      final ProgressDialog progress = new ProgressDialog();
      progress.setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - progress.getSize().width) / 2,
              (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - progress.getSize().height) / 2);

      // compute runs the driver scan and its return value becomes getResult; onFinished hides the
      // progress dialog once the scan ends.
      BackgroundTask scanTask = (new BackgroundTask()
      {
        public Object compute()
        {
          try{
            // Returns the scanned TStream, or null when the driver finds nothing; the progress
            // dialog is passed so the driver can report progress and see an abort.
            return currentDevice.getDriver().scanMux(config,operatorId,progress,true,(byte)0);
          }catch(LicenceMessageException lme){
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), lme.getMessage(), "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            return null;
          }catch(NetException ne){
            // A network error is reported only if the user has not aborted through the progress
            // dialog, so cancelling does not pop up an error; either way null is returned and the
            // caller logs that nothing was found.
            if(!progress.isAborted()) JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ne.getMessage(), "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            return null;
          }
        }

        public void onFinished()
        {
          // Close progress
          progress.setVisible(false);
        }
      });

      // The task is started before the progress dialog is shown, and getResult is read right after
      // setVisible(true) returns, so this relies on that call not returning until onFinished has
      // hidden the dialog.
      scanTask.execute();
      progress.setVisible(true);

      TStream transportStream = (TStream)scanTask.getResult();

      if(transportStream != null){
        // Apply Filter
        String filter = this.filterField.getText();
        // An empty filter keeps every service; otherwise services are pruned in place before the
        // stream is counted and listed.
        if(!filter.equals("")) ManualCableSearchDialog.filterTransportStreamsByName(transportStream, filter);

        // List services
        try{
          DeviceManager.getInstance().getMainWindow().logMessage("Transport Stream scan success: " + transportStream.countEntriesByProgramId() + " services.");
          // The services list was cleared before the scan, so after a failure here it stays empty
          // and the error is both logged and shown.
          DeviceManager.getInstance().getMainWindow().servicesPanel.list.addFrequency(transportStream,operator);
        }catch(Exception e){
          DeviceManager.getInstance().getMainWindow().logMessage("ERROR in information found.");
          JOptionPane.showOptionDialog(this, "ERROR in information found.", "Manual Search", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }
      }else{
        DeviceManager.getInstance().getMainWindow().logMessage("No Transport Stream found");
      }
    }else{
      DeviceManager.getInstance().getMainWindow().logMessage("No device configured");
    }

    // Reached on success, on failure and with no device alike, so the dialog always closes after a
    // scan attempt.
    closeDialog();
  }

  /**
   * Same flow as scanTransportStream but asks the driver for the whole network, filters every
   * transport stream in it, and merges the result into the services list instead of adding one
   * frequency.
   */
  private void scanNetwork()
  {
    final DvbcDevice currentDevice = ((DvbcDevice)DeviceManager.getInstance().getCurrentDevice());
    if(currentDevice != null){
      // Hide current services
      DeviceManager.getInstance().getMainWindow().servicesPanel.list.clear();

      // create the configuration
      final TuningParams config = buildConfig();

      // Get operatorId
      final Broadcaster operator =(Broadcaster) operatorCombo.getSelectedItem();
      final int operatorId = operator.getBroadcasterId();

      final ProgressDialog progress = new ProgressDialog();
      progress.setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - progress.getSize().width) / 2,
              (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - progress.getSize().height) / 2);

      BackgroundTask scanTask = (new BackgroundTask()
      {
        public Object compute()
        {
          try{
            // Returns a Network covering all transport streams the driver finds from the tuned
            // frequency, or null.
            return currentDevice.getDriver().scanTransponder(config,operatorId,progress);
          }catch(LicenceMessageException lme){
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), lme.getMessage(), "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            return null;
          }catch(NetException ne){
            if(!progress.isAborted()) JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ne.getMessage(), "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            return null;
          }
        }

        public void onFinished()
        {
          // Close progress
          progress.setVisible(false);
        }
      });

      scanTask.execute();
      progress.setVisible(true);

      Network network = (Network)scanTask.getResult();

      if(network != null){
        // Apply Filter
        String filter = this.filterField.getText();
        // Filters each transport stream of the network in place, so getTotalLength below counts
        // only the services that passed the filter.
        if(!filter.equals("")) ManualCableSearchDialog.filterServicesByName(network, filter);

          // List services
        DeviceManager.getInstance().getMainWindow().logMessage("Network scan sucess: " + network.getTotalLength() + " services.");

        try{
          // mergeNetwork adds the network's services under the selected operator; any exception it
          // throws is reported rather than propagated.
          DeviceManager.getInstance().getMainWindow().servicesPanel.list.mergeNetwork(network,operator);
        }catch(Exception e){
          DeviceManager.getInstance().getMainWindow().logMessage("ERROR in information found.");
          JOptionPane.showOptionDialog(this, "ERROR in information found.", "Manual Search", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }
      }else{
        DeviceManager.getInstance().getMainWindow().logMessage("No Network found");
      }
    }else{
      DeviceManager.getInstance().getMainWindow().logMessage("No device configured");
    }

    closeDialog();
  }

  /**
   * Entry point of the Scan button; type 7 scans the whole network and 11 a single transport
   * stream, and any other value runs no scan and leaves the dialog open.
   */
  public void startScan(byte type)
  {
    // Check that a device is configured
    DvbcDevice currentDevice = (DvbcDevice)DeviceManager.getInstance().getCurrentDevice();
    if(currentDevice == null) {
      // Error, not device configured
      DeviceManager.getInstance().getMainWindow().logMessage("No device configured");
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any device configured!!", "Manual Search", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
      return;
    }
    
    // Check streaming list
    int numOfServices = DeviceManager.getInstance().getStreamingListView().getStreamCount();

    // Fill config
    TuningParams config = buildConfig();

    // The prompt appears only when streaming services exist and the driver reports that the new
    // tuning does not match its current transponder; with zero streaming services, or a matching
    // transponder, the scan proceeds with no question.
    if (numOfServices != 0 && !currentDevice.getDriver().matchesTransponder(config)) {
      // There are streaming services configured. They will be deleted. Do you want to save streaming configuration?
      int select = JOptionPane.showOptionDialog(this, "There are streaming services configured. They will be deleted.\nDo you want to save streaming configuration?", "Manual Search", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.yesNoCancelOptions, UiConstants.yesNoCancelOptions[0]);
      // showOptionDialog returns the index of the chosen option, so yesNoCancelOptions must be
      // ordered yes, no, cancel to match these constants. YES saves and then falls through to the
      // reset. NO resets without saving; closing the prompt cancels.
      switch(select){
        case JOptionPane.CLOSED_OPTION:
        case JOptionPane.CANCEL_OPTION:
          closeDialog();
          return;
        case JOptionPane.YES_OPTION:
          // Save Streaming config
          ServiceBrowserPanel.saveStreamingConfig();
      }
      // Reached after YES (once saved) or NO; the streaming services are removed in both cases
      // before scanning.
      DeviceManager.getInstance().getMainWindow().streamingPanel.removeAllServices();
    }

    // start scan dependig on the type: 7 scans the whole network, 11 a single transport stream
    DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
    // The wait cursor is set before this switch and reset after it, so it stays for the whole
    // scan, including the time the progress dialog is open.
    switch(type){
      case 7:
        scanNetwork();
        break;
      case 11:
        scanTransportStream();
        break;
    }
    DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Handler of the Cancel button; it only disposes the dialog and leaves settings untouched.
   */
  public void cancel()
  {
    closeDialog();
  }

    private void closeDialog()
    {
        dispose();
    }

  /**
   * Loads a saved cable tuning into the form; a null config or a non-cable modulation code leaves
   * the form unchanged.
   */
  private void fillFromConfig(DvbcTuningParams config)
  {
    if (config != null) {

      // Only cable modulation codes (high nibble 0x20) are loaded into the form
      if ((config.getModulationCode() & 0xF0) == 0x20) {
        frequencyField.setText(String.valueOf(config.getFrequency()));
        // The low nibble is the key used by modulationSelector, e.g. a stored code of 0x22 gives 2
        // and selects 64 QAM; this reverses the OR done in buildConfig.
        modulationSelector.selectByValue(Byte.valueOf((byte)(config.getModulationCode() & 0x0F)));
        symbolRateField.setText(String.valueOf(config.getSymbolRate()));

       // Get broadcaster
       Broadcaster broadcaster = DeviceManager.getInstance().getSystemData().findBroadcaster(3, config.getBroadcasterId());
       operatorCombo.setSelectedItem(broadcaster);
      }
    }
  }

  /**
   * Builds the form, the check box and the buttons, then prefills the form from the saved cable
   * tuning or from a remembered operator id.
   */
  private void initComponents()
  {
    setContentPane(new PaintedPanel());
    getContentPane().setLayout(new BorderLayout());

    // Main Panel
    mainPanel = new JPanel();
    titleLabel = new ErrorLabel("Manual Search",0);
    mainLayout = new GridBagLayout();
    constraints = new GridBagConstraints();
    mainPanel.setLayout(mainLayout);
        mainPanel.setOpaque(false);

    // Formulario
    panelBorder = BorderFactory.createLineBorder(Color.white, 1);
    formPanel = new JPanel();
    formPanel.setBorder(panelBorder);
    formPanel.setLayout(new GridBagLayout());
    formPanel.setOpaque(false);
    // These settings apply to formPanel only; they are changed again before the check panel and
    // button panel are added.
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.ipadx = 20;
    constraints.ipady = 20;
    constraints.insets = new Insets(8,8,8,8);
    // GridBagLayout.setConstraints stores a copy of the constraints, so editing the shared object
    // later does not alter the form panel's layout.
    addToPanel(mainPanel, formPanel, mainLayout, constraints);

    frequencyLabel = new ErrorLabel("Frequency (KHz) :", 2);
    frequencyField = new JTextField();
    frequencyField.setName("textFrequency");

    symbolRateLabel = new ErrorLabel("Symbol Rate (KSymbol/sec) :", 2);
    symbolRateField = new JTextField();

    modulationLabel =  new ErrorLabel("Modulation :", 2);
    modulationSelector = new KeyedComboBox();
    // The keys are the low-nibble modulation codes that buildConfig ORs into 0x20, e.g. 256 QAM is
    // key 4 and becomes 0x24; 4 QAM uses key 5, so the list order does not match the key order.
    modulationSelector.addKeyedItem("4 QAM",Byte.valueOf((byte)5));
    modulationSelector.addKeyedItem("16 QAM",Byte.valueOf((byte)0));
    modulationSelector.addKeyedItem("32 QAM",Byte.valueOf((byte)1));
    modulationSelector.addKeyedItem("64 QAM",Byte.valueOf((byte)2));
    modulationSelector.addKeyedItem("128 QAM",Byte.valueOf((byte)3));
    modulationSelector.addKeyedItem("256 QAM",Byte.valueOf((byte)4));
        
    // 16 QAM (key 0) is the default until fillFromConfig selects another value.
    modulationSelector.selectByValue(Byte.valueOf((byte)0));

    modulationTypeLabel = new ErrorLabel("Modulation Type :", 2);
    modulationTypeField = new JTextField();
    modulationTypeField.setEditable(false);
    modulationTypeField.setText("Cable");

    // Broadcaster type 3: cable operators
    operatorLabel = new ErrorLabel("Cable Operator :", 2);
    operatorModel = new SortableComboModel(true);
    operatorModel.setItems(DeviceManager.getInstance().getSystemData().getBroadcasters(3));
    operatorCombo = new JComboBox(operatorModel);

    newOperatorButton = new JButton("New");
    newOperatorButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e){
        addNewOperator();
      }
    });

    filterLabel = new ErrorLabel("Filter by Program Name :", 2);
    filterField = new JTextField();

    // Column 0 holds the labels and each field spans columns 1 and 2, except row 4, where the
    // operator combo takes column 1 and the New button column 2.
    formPanel.add(frequencyLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL , new Insets(2,2,2,2), 0, 0));
    formPanel.add(frequencyField, new GridBagConstraints(1, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL , new Insets(2,2,2,2), 0, 0));
    formPanel.add(symbolRateLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL , new Insets(2,2,2,2), 0, 0));
    formPanel.add(symbolRateField, new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL , new Insets(2,2,2,2), 0, 0));
    formPanel.add(modulationLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL , new Insets(2,2,2,2), 0, 0));
    formPanel.add(modulationSelector, new GridBagConstraints(1, 2, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL , new Insets(2,2,2,2), 0, 0));
    formPanel.add(modulationTypeLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL , new Insets(2,2,2,2), 0, 0));
    formPanel.add(modulationTypeField, new GridBagConstraints(1, 3, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL , new Insets(2,2,2,2), 0, 0));
    formPanel.add(operatorLabel, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL , new Insets(2,2,2,2), 0, 0));
    formPanel.add(operatorCombo, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL , new Insets(2,2,2,2), 0, 0));

    // Look style 1 keeps the New button at its own size, aligned left; any other style stretches
    // it across its cell.
    switch(ThemeManager.getInstance().getLookStyle()){
        case 1:
            formPanel.add(newOperatorButton, new GridBagConstraints(2, 4, 1, 1, 1.0, 1.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            break;
        default:
            formPanel.add(newOperatorButton, new GridBagConstraints(2, 4, 1, 1, 1.0, 1.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            break;
    }

    formPanel.add(filterLabel, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL , new Insets(2,2,2,2), 0, 0));
    formPanel.add(filterField, new GridBagConstraints(1, 5, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL , new Insets(2,2,2,2), 0, 0));

    // Check box
    checkPanel = new JPanel();
    allProgramsCheckBox = new JCheckBox("All Programs in the same Network");
    allProgramsCheckBox.setSelected(false);
    allProgramsCheckBox.setOpaque(false);
    allProgramsCheckBox.setForeground(Color.white);
    allProgramsCheckBox.setFont(UiConstants.tahomaBoldFont);
    checkPanel.add(allProgramsCheckBox,BorderLayout.CENTER);
    checkPanel.setOpaque(false);
    // Padding is dropped and insets changed, and this also carries over to the button panel added
    // later with the same constraints.
    constraints.ipadx = 0;
    constraints.ipady = 0;
    constraints.insets = new Insets(5,5,0,0);
    addToPanel(mainPanel, checkPanel, mainLayout, constraints);

    // Buttons
    buttonPanel = new JPanel();
    buttonPanel.setOpaque(false);
    scanButton = new JButton("Scan");
    cancelButton = new JButton("Cancel");
    // Look style 1 gives both buttons a fixed 130x25 size in a grid bag; other styles split one
    // row equally between them.
    switch(ThemeManager.getInstance().getLookStyle()){
        case 1:
            buttonPanel.setLayout(new GridBagLayout());
            scanButton.setPreferredSize(new Dimension(130, 25));
            cancelButton.setPreferredSize(new Dimension(130, 25));
            buttonPanel.add(scanButton,new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,new Insets(5, 5, 5, 0), 0, 0));
            buttonPanel.add(cancelButton,new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            break;
        default:
            buttonPanel.setLayout(new GridLayout(1,2));
            buttonPanel.add(scanButton);
            buttonPanel.add(cancelButton);
            break;
    }

    ActionListener buttonListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Buttons are told apart by their label text, so renaming Scan or Cancel also requires
        // changing the comparisons below.
        String cmd = ((JButton)e.getSource()).getText();

        if(cmd.equals("Scan")){
          // Check the fields
          if(validateFields()){
            // startScan runs only after every field passes validateFields, which keeps buildConfig
            // from hitting an unparsable number or an empty operator selection.
            if(allProgramsCheckBox.isSelected()) startScan((byte) 7);
            else startScan((byte) 11);
          }else
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Please, fill all the mandatory fields (in red).", "Searching programs", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }else if(cmd.equals("Cancel")) cancel();
      }
    };
    scanButton.addActionListener(buttonListener);
    cancelButton.addActionListener(buttonListener);
    addToPanel(mainPanel, buttonPanel, mainLayout, constraints);

    // Add panels to the content pane
    getContentPane().add(titleLabel, "North");
    getContentPane().add(mainPanel, "Center");

    // Prefill order: the receiver's current tuning is checked first, and when its broadcaster id
    // matches the saved cable tuning, the form is filled from that tuning. Otherwise an operator
    // id is taken from the current tuning, or from getSlotValue(3) when that id is 0 or there is
    // no current tuning.
    DvbcTuningParams cableTuning = DeviceManager.getInstance().getSystemSettings().getDvbcTuning();

    Broadcaster bc = null;

    int bcid= 0 ;
    SatelliteTuning currentConfig = ((DvbcDevice)DeviceManager.getInstance().getCurrentDevice()).getReceiver().getCurrentTuning();

    // When the current tuning matches the saved one, bcid stays 0, so the second block below does
    // nothing and only one prefill is done.
    if(currentConfig != null){
      if(currentConfig.getBroadcasterId() == cableTuning.getBroadcasterId())
        fillFromConfig(cableTuning);
      else{
        bcid=currentConfig.getBroadcasterId();
        if(bcid == 0 )
          bcid =DeviceManager.getInstance().getSlotValue(3);
      }
    }else{
      bcid= DeviceManager.getInstance().getSlotValue(3);
    }

    // With an id found, a match with the saved tuning fills the whole form; otherwise only the
    // operator is preselected, if such a broadcaster exists. For example, a current tuning id of
    // 0, a slot value of 12 and a saved tuning with id 12 lead to fillFromConfig.
    if(bcid!=0){
      if(bcid==cableTuning.getBroadcasterId())
        fillFromConfig(cableTuning);
      else{
        bc = DeviceManager.getInstance().getSystemData().findBroadcaster(3, bcid);
          if(bc!=null)
            operatorCombo.setSelectedItem(bc);
      }
    }
  }

  /**
   * Registers the constraints with the layout and adds the component; the layout keeps a copy, so
   * callers may reuse gbc.
   */
  private static void addToPanel(JPanel panel, Component component, GridBagLayout gbl, GridBagConstraints gbc)
  {
    gbl.setConstraints(component, gbc);
    panel.add(component);
  }

  /**
   * Every check runs, even after one fails, so all invalid fields are marked red at once and the
   * result is false if any of them failed.
   */
  private boolean validateFields()
  {
    boolean result = true;

    // Integer.parseInt rejects empty text, non-digits and values beyond the int range, e.g.
    // 3000000000; negative numbers still pass.
    try{
      Integer.parseInt(frequencyField.getText());
      frequencyLabel.setError(false);
    }catch(Exception e){
      frequencyLabel.setError(true);
      result = false;
    }

    try{
      Integer.parseInt(symbolRateField.getText());
      symbolRateLabel.setError(false);
    }catch(Exception e){
      symbolRateLabel.setError(true);
      result = false;
    }

    // The two selections count as valid whenever something is selected, whatever the value.
    if (modulationSelector.getSelectedIndex() != -1)
      modulationLabel.setError(false);
    else{
      modulationLabel.setError(true);
      result = false;
    }

    if (operatorCombo.getSelectedIndex() != -1)
      operatorLabel.setError(false);
    else{
      operatorLabel.setError(true);
      result = false;
    }

    return result;
  }

  /**
   * Applies the name filter to each transport stream of the network, looking each one up by the
   * major part of its key together with (short) -2.
   */
  private static void filterServicesByName(Network network, String name)
  {
    ShortPair key;
    Enumeration keys = network.getTransportStreamKeys();

    while(keys.hasMoreElements()){
      key = (ShortPair)keys.nextElement();
      // The TStream found is pruned in place, so the Network passed in is changed and nothing is
      // returned.
      filterTransportStreamsByName(network.findTransportStream(key.getMajor(), (short) -2), name);
    }
  }

  /**
   * Keeps only the services whose name contains the given text and removes the rest from the
   * stream in place.
   */
  private static void filterTransportStreamsByName(TStream transportStream, String name)
  {
    Enumeration programIds;
    double programId;
    Service currentService;

    programIds = transportStream.getEntryProgramIds();

    while(programIds.hasMoreElements()) {
      programId = ((Double)programIds.nextElement()).doubleValue();
      currentService = transportStream.getEntry(programId);

      // The match is a case-sensitive substring test, e.g. the filter "News" keeps "City News" but
      // removes "news 24".
      if(currentService.getName().indexOf(name) != -1){
        transportStream.addEntry(currentService);
      }else{
        transportStream.removeEntry(programId);
      }
    }
  }

  /**
   * Builds cable tuning parameters from the form and, as a side effect, saves them as the system's
   * cable tuning and stores the broadcaster id through setSlotValue. Both are what initComponents
   * reads to prefill the form later.
   */
  private TuningParams buildConfig()
  {
    DvbcTuningParams result = new DvbcTuningParams();
    result.setFrequency(Integer.parseInt(frequencyField.getText()));
    // The high nibble 0x20 marks the code as cable, e.g. 64 QAM (key 2) gives 0x22; fillFromConfig
    // loads only codes with this high nibble.
    result.setModulation((byte)(0x20 | (((Byte)modulationSelector.getSelectedValue()).byteValue())));
    result.setSymbolRate(Integer.parseInt(symbolRateField.getText()));
    Broadcaster operator = (Broadcaster)operatorCombo.getSelectedItem();
    result.setBroadcasterId(operator.getBroadcasterId());

    // startScan and each scan method call buildConfig, so these settings are written even when the
    // user then cancels the streaming prompt.
    DeviceManager.getInstance().getSystemSettings().setDvbcTuning(result);
    DeviceManager.getInstance().setSlotValue(result.getBroadcasterId(),3);
    return result;
  }

  /**
   * Opens the dialog for a new type 3 broadcaster and, if it is accepted, registers it and selects
   * it in the operator combo; any exception is shown as an error message.
   */
  private void addNewOperator()
  {
    try{
      // getInfo is read after setVisible returns and yields null when the dialog is not accepted.
      FrequencyDialog diag = new FrequencyDialog(DeviceManager.getInstance().getMainWindow(), 3);
      diag.setVisible(true);

      Broadcaster newOperator = diag.getInfo();
      // If dialog is not accepted, do nothing
      if (newOperator == null) return;

      // The new operator is added and selected as a zone in the services list before being stored
      // in the system data.
      DeviceManager.getInstance().getMainWindow().servicesPanel.list.addZone(newOperator);
      DeviceManager.getInstance().getMainWindow().servicesPanel.list.selectZone(newOperator);
      DeviceManager.getInstance().getSystemData().addBroadcaster(newOperator);

      // Refrescar los componentes de la ventana
      operatorModel.setItems(DeviceManager.getInstance().getSystemData().getBroadcasters(3));

      // The model was reloaded from system data after addBroadcaster, so the new operator is in
      // the list and can be selected.
      operatorCombo.setSelectedItem(newOperator);

      // Logged only after the broadcaster is registered and selected; an exception before this
      // point skips the log and shows the error dialog.
      LOGGER.debug("Add New Cable Operator " +newOperator.getBroadcasterName());
    }catch(Exception e){
      JOptionPane.showOptionDialog(this, "Error adding new cable operator.", "Add New Cable Operator", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
    }
  }
}

/*
 * Builds and runs the main window: a tree of devices with their ports and programs, plus a panel
 * that reads and writes tuner settings on the primary device. The constructor lays out menus and
 * panels, then loads the settings set and attaches each device to the device manager and the tree
 * model, with the frame as the device's observer. Notifications come back through update, which
 * sends device notifications to handlers that mostly redraw the device's tree row, and sends
 * stream and program events to handleNotification. State changes of the primary device unlock the
 * first refresh, and the Refresh and Apply buttons then open the adapter, read or rewrite its
 * first mux config, and close the adapter in a finally block.
 */
package com.cytaria.polarplusmanager.userinterface;

import zenraro.application.user.BaseStream;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.DeviceTreeModel;
import zenraro.application.user.NotificationEvent;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.RowItem;
import zenraro.application.user.StreamInfo;
import zenraro.application.user.StreamInfo2;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.SystemData;

import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.FieldLimits;
import com.cytaria.polarplusmanager.dao.LimitSet;
import com.cytaria.polarplusmanager.dao.MuxModulatorCofdmDevice;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.muxmod.MuxConfig;
import com.cytaria.polarplusmanager.notification.Notification;
import com.cytaria.polarplusmanager.notification.ProfileNotification;
import com.cytaria.polarplusmanager.notification.UserNotification;
import com.cytaria.polarplusmanager.userinterface.actions.ActionFactory;
import com.cytaria.polarplusmanager.userinterface.actions.BaseManagerAction;
import com.cytaria.polarplusmanager.userinterface.vegamux.TunerSettingsPanel;
import com.cytaria.polarplusmanager.xml.SettingsReader;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Pegaso main frame of the application
 */
public final class MainFrame extends JFrame implements Observer, TraceLog {

  //menubar
  private JMenu fileMenu;
  private JMenu managerMenu;
  private JMenu configMenu;
  private JMenu helpMenu;

  //popup menu
  private JPopupMenu popupMenu = null;
  
  //main frame gui
  private DeviceTreeModel treeModel;
  /**
   * Holds device rows with ports and programs under them; the root is hidden, so devices appear as
   * top-level rows.
   */
  private JTree tree;
  private PaintedPanel statusPanel;
  private PaintedPanel configPanel;
  /**
   * Shows the tuner choices; hasChoices tells refreshData and onStateChanged whether the lists
   * have been filled yet.
   */
  private TunerSettingsPanel dataPanel;
  private JButton refreshButton;
  /**
   * Enabled only between enableApply and disableApply, so it tracks whether dataPanel holds usable
   * lists.
   */
  private JButton applyButton;
  
  //services data
  private LimitSet settings;

  /**
   * buildUi must run before loadSettings, because attach adds devices to treeModel, which buildUi
   * creates. Any exception from buildUi or from observer registration is only logged at debug
   * level; loadSettings reports its own failures in a dialog.
   */
  public MainFrame() {
    try {
      buildUi();
      loadSettings();
      
      // Registering last means a theme notification can only reach updateTexts after every menu,
      // panel and button it relabels exists.
      ThemeManager.getInstance().addObserver(this);
    }
    catch(Exception e) {
      LOGGER.debug("UesrApp jbInit() ERROR: " + e.toString(), e);
    }
  }

  /**
   * Инициализация
   */
  private void buildUi() throws Exception {
  
    // window listener
    addWindowListener(new WindowAdapter() {
      // Repaints on activation so the painted panels and menu bar are redrawn when the window
      // regains focus.
      public final void windowActivated(WindowEvent e) {
        repaint();
      }
      // The frame is set to DO_NOTHING_ON_CLOSE further down, so closing the window only asks the
      // question; the application exits only on Yes, and any other answer leaves the frame open.
      public final void windowClosing(WindowEvent e) {
        int response = JOptionPane.showConfirmDialog(
            PolarPlusManagerApplication.getInstance().getFrame(),
            ThemeManager.getInstance().getBundle().getString("ExitQuestion"),
            ThemeManager.getInstance().getBundle().getString("Exit"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if(response == JOptionPane.YES_OPTION) {
          PolarPlusManagerApplication.getInstance().exit();
        }
      }
    });
  
    //prepare menubar
    BaseManagerAction exitAction = ActionFactory.getAction(58);
    ActionMenuItem exitItem = new ActionMenuItem( exitAction );
    fileMenu = new JMenu(ThemeManager.getInstance().getBundle().getString("File"));
    fileMenu.add(exitItem);

    BaseManagerAction resetAction = 
      ActionFactory.getAction(98);
    BaseManagerAction uploadFirmwareAction = 
      ActionFactory.getAction(104);
    BaseManagerAction moreInfoAction = 
      ActionFactory.getAction(95);
    ActionMenuItem resetItem = new ActionMenuItem( resetAction );
    ActionMenuItem uploadFirmwareItem = new ActionMenuItem( uploadFirmwareAction );
    ActionMenuItem moreInfoItem = new ActionMenuItem( moreInfoAction );
    managerMenu = 
      new JMenu(ThemeManager.getInstance().getBundle().getString("Manager"));
    managerMenu.add(resetItem);
    managerMenu.add(uploadFirmwareItem);
    managerMenu.addSeparator();
    managerMenu.add(moreInfoItem);

    BaseManagerAction saveConfigurationAction = 
      ActionFactory.getAction(202);
    // Save and load stay disabled until onStateChanged finds every configured device in a status
    // other than -1.
    saveConfigurationAction.setEnabled(false);
    BaseManagerAction loadConfigurationAction = 
      ActionFactory.getAction(201);
    loadConfigurationAction.setEnabled(false);
    ActionMenuItem saveConfigurationItem = 
      new ActionMenuItem(saveConfigurationAction);
    ActionMenuItem loadConfigurationItem = 
      new ActionMenuItem(loadConfigurationAction);
    BaseManagerAction optionsAction = 
      ActionFactory.getAction(203);
    ActionMenuItem optionsItem = new ActionMenuItem(optionsAction);
    configMenu = 
      new JMenu(ThemeManager.getInstance().getBundle().getString("Configuration"));
    configMenu.add(saveConfigurationItem);
    configMenu.add(loadConfigurationItem);
    configMenu.addSeparator();
    configMenu.add(optionsItem);

    BaseManagerAction aboutAction = 
      ActionFactory.getAction(63);
    ActionMenuItem aboutItem = new ActionMenuItem( aboutAction );
    helpMenu = new JMenu(ThemeManager.getInstance().getBundle().getString("Help"));
    helpMenu.add(aboutItem);

    PaintedMenuBar paintedMenuBar = new PaintedMenuBar();
    paintedMenuBar.add(fileMenu);
    paintedMenuBar.add(managerMenu);
    paintedMenuBar.add(configMenu);
    paintedMenuBar.add(helpMenu);
    
    //prepare popup menu
    BaseManagerAction menuUploadFirmware = 
      ActionFactory.getAction(104);
    BaseManagerAction menuReset = ActionFactory.getAction(98);
    BaseManagerAction menuMoreInfo = ActionFactory.getAction(95);
    ActionMenuItem uploadFirmwareMenuItem = new ActionMenuItem(menuUploadFirmware);
    ActionMenuItem resetMenuItem = new ActionMenuItem(menuReset);
    ActionMenuItem moreInfoMenuItem = new ActionMenuItem(menuMoreInfo);
    popupMenu = new JPopupMenu();
    popupMenu.setFont(UiConstants.tahomaBoldFont);
    popupMenu.add(uploadFirmwareMenuItem);
    popupMenu.add(resetMenuItem);
    popupMenu.addSeparator();
    popupMenu.add(moreInfoMenuItem);

    //create status tree
    treeModel = new DeviceTreeModel();
    tree = new JTree(treeModel);
    tree.setCellRenderer(new ServiceTreeCellRenderer());
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);
    
    //add tree to scroll panel
    JScrollPane scrollPane = new JScrollPane(tree);
    // Both mouseClicked and mousePressed are handled, and each accepts either the platform popup
    // trigger or a right-button press, so the menu appears whichever event a platform uses; only
    // single clicks count.
    tree.addMouseListener( new MouseAdapter() {
      public final void mouseClicked(MouseEvent e) {
        if(popupMenu.isEnabled() == true) {
          if(e.getClickCount() == 1 && (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)) {
            showPopup(e);
          }
        }
      }
      public final void mousePressed(MouseEvent e) {
        if(popupMenu.isEnabled() == true) {
          if(e.getClickCount() == 1 && (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)) {
            showPopup(e);
          }
        }
      }
    });
    
    //create panel with scrollable tree
    statusPanel = new PaintedPanel();
    // The title is padded with a space on each side so the border line does not touch the text;
    // updateTexts builds the same string again.
    statusPanel.setBorder(new TitledBorder(" " + ThemeManager.getInstance().getBundle().getString("Status") + " "));
    statusPanel.setLayout( new GridBagLayout() );
    statusPanel.add(
      scrollPane, 
      new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    // The preferred size only sets the starting layout, and pack below uses it when sizing the
    // frame.
    statusPanel.setPreferredSize( new Dimension(800,300) );

    // The buttons are built from the same action objects as the menu items, so enabling or
    // disabling an action also changes the button.
    JButton saveConfigurationButton = new JButton( saveConfigurationAction );
    saveConfigurationButton.setPreferredSize( new Dimension(150, 24) );
    JButton loadConfigurationButton = new JButton( loadConfigurationAction );
    loadConfigurationButton.setPreferredSize( new Dimension(150, 24) );
    JPanel configurationPanel = new JPanel();
    configurationPanel.setOpaque(false);
    configurationPanel.setLayout( new GridBagLayout() );
    configurationPanel.add(
      saveConfigurationButton, 
      new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    configurationPanel.add(
      loadConfigurationButton, 
      new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    // An empty vector comes back if the satellite data cannot be read, so the tuner panel is still
    // built, just with no satellites.
    Vector satellites = loadSatellites();
    dataPanel = new TunerSettingsPanel(satellites);
    dataPanel.setOpaque(false);
    refreshButton = new JButton(ThemeManager.getInstance().getBundle().getString("Refresh"));
    refreshButton.setPreferredSize( new Dimension(90, 24) );
    // Refresh stays disabled until onStateChanged sees the primary device in a status other than
    // -1 and its first refresh has finished.
    refreshButton.setEnabled(false);
    refreshButton.addActionListener( new ActionListener() {
      public final void actionPerformed(ActionEvent evt) {
        refresh();
      }
    });
    applyButton = new JButton(ThemeManager.getInstance().getBundle().getString("Apply"));
    applyButton.setPreferredSize( new Dimension(90, 24) );
    applyButton.setEnabled(false);
    applyButton.addActionListener( new ActionListener() {
      public final void actionPerformed(ActionEvent evt) {
        apply();
      }
    });
    JPanel refreshApplyPanel = new JPanel();
    refreshApplyPanel.setOpaque(false);
    refreshApplyPanel.setLayout( new GridBagLayout() );
    refreshApplyPanel.add(
      refreshButton, 
      new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
      ,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(15, 30, 15, 15), 0, 0));
    refreshApplyPanel.add(
      applyButton, 
      new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
      ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(15, 30, 15, 15), 0, 0));
    JPanel dataContainer = new JPanel();
    dataContainer.setOpaque(false);
    dataContainer.setLayout( new GridBagLayout() );
    dataContainer.setBorder( new TitledBorder("") );
    dataContainer.add(
      dataPanel, 
      new GridBagConstraints(0, 0, 1, 1, 0.2, 0.0
      ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    dataContainer.add(
      refreshApplyPanel, 
      new GridBagConstraints(1, 0, 1, 1, 0.8, 1.0
      ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    //create panel with configuration
    configPanel = new PaintedPanel();
    configPanel.setBorder(new TitledBorder(
      " " + ThemeManager.getInstance().getBundle().getString("Configuration") + " "));
    configPanel.setLayout( new GridBagLayout() );
    configPanel.add(
      configurationPanel, 
      new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    configPanel.add(
      dataContainer, 
      new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    
    //add panels to content pane
    PaintedPanel contentPane = new PaintedPanel();
    contentPane.setLayout(new GridBagLayout());
    contentPane.add(
      statusPanel, 
      new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
    ,      GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
    contentPane.add(
      configPanel, 
      new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
    ,      GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

    //set frame
    setJMenuBar( paintedMenuBar );
    this.setContentPane( contentPane );
    this.setTitle( ThemeManager.appName + " " + "8.4.1" );
    this.setIconImage( ThemeManager.applicationIcon.getImage() );
    setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
    pack();
    // Centres horizontally and puts the frame one third of the way down the free vertical space;
    // e.g. a 1920x1080 screen and an 820x700 frame give x=(1920-820)/2=550 and y=(1080-700)/3=126.
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation( (dim.width - this.getSize().width) / 2, (dim.height - this.getSize().height) / 3 );
    
    // Runs after dataPanel and applyButton exist and starts the panel in its not-available state
    // with Apply off.
    disableApply();
  } 

  /**
   * Show pop-up menu
   * @param e Mouse event
   */
  private void showPopup(MouseEvent e) {
    // The row under the pointer is selected first, so actions run from the popup find it through
    // getSelectedNode.
    TreePath path = tree.getPathForLocation(e.getX(),e.getY());
    if(path != null) {
      tree.setSelectionPath(path);
      TreeNode node = (TreeNode) path.getLastPathComponent();
      Object userObject = DeviceTreeModel.userObjectOf(node);
      // Only device rows get the menu; port and program rows under a device are selected but show
      // nothing.
      if(userObject instanceof AbstractDevice == true) {
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
      }
    }
  }

  /**
   * Load program settings
   */
  private void loadSettings() {
    try {
      // Any failure while reading, including a missing file or a device that cannot be added, ends
      // up in the catch and is shown in an error dialog with no parent window, and attaching stops
      // at that point.
      SettingsReader reader = new SettingsReader("PegasoSettings.xml");
      reader.read();
      settings = reader.getLimitSet();
      
      //add nodes to tree
      attach( settings.getPrimaryLimit() );
      attach( (AbstractDevice) settings.getUpperLimit() );
      if (settings.getLowerLimit() != null) {
        attach( (AbstractDevice) settings.getLowerLimit() );
      }
      if (settings.getNominalLimit() != null) {
        attach( (AbstractDevice) settings.getNominalLimit() );
      }
    }
    catch(Exception e) {
      JOptionPane.showMessageDialog(null,
        e.getMessage(), ThemeManager.getInstance().getBundle().getString("Error"), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Load database of satellites
   * @return Vector<Broadcaster>
   */
  private static Vector loadSatellites() {
    // Starts with capacity zero; any exception, including an element that is not a Broadcaster,
    // ends the loop silently and returns whatever was collected up to then.
    Vector result = new Vector(0);
    try {
      SystemData systemData = SystemData.loadOriginalData();
      // Only elements of group 1 are gathered.
      Enumeration enumeration = systemData.groupElements(1);
      while( enumeration.hasMoreElements() ) {
        result.add( (Broadcaster) enumeration.nextElement() );
      }
    }
    catch(Exception e) {
    }
    return result;
  }

  /**
   * Add device to tree
   * @param device Device
   * @throws Exception
   */
  private void attach(AbstractDevice device) throws Exception {
    // The device is registered with the manager, added to the tree, and only then observed, so
    // notifications it sends before the last step never reach this frame.
    DeviceManager.getInstance().addDevice(device);
    treeModel.addDevice(device);
    device.addObserver(this);
  }

  /**
   * Check is configuration valid
   * @return true if valid
   */
  private boolean isConfigValid() {
    // True only when the primary and upper devices both have a status other than -1 and the lower
    // and nominal devices are either absent or also not at -1; e.g. no lower device and a nominal
    // device at -1 give false.
    return (settings.getPrimaryLimit().getStatus() != -1
       && settings.getUpperLimit().getStatus() != -1
       && (settings.getLowerLimit() == null
        || (settings.getLowerLimit() != null
          && settings.getLowerLimit().getStatus() != -1))
       && (settings.getNominalLimit() == null
        || (settings.getNominalLimit() != null
          && settings.getNominalLimit().getStatus() != -1)));
  }

  /**
   * Enable supporting for applying data
   */
  private void enableApply() {
    // The lists are filled before the button is enabled, so Apply never acts on an empty panel.
    dataPanel.fillLists();
    applyButton.setEnabled(true);
  }
  
  /**
   * Disable supporting for applying data
   */
  private void disableApply() {
    dataPanel.showNotAvailable();
    applyButton.setEnabled(false);
  }
  
  /**
   * Refresh cofdm settings
   * @throws Exception
   */
  private void refreshData() throws Exception {
    // Every path through the try ends in closeOldAdapter; a LicenceException2 from the close is
    // ignored, but any other exception from it propagates to the caller.
    MuxModulatorCofdmDevice adapter = settings.getPrimaryLimit();
    try {
      String result = DeviceManager.getInstance().openAdapter(adapter);
      // A non-null result from openAdapter is an error text and is rethrown as the exception
      // message; null means the adapter is open.
      if(result != null) {
        throw new Exception(result);
      }
      else {
        Vector configs = DeviceManager.getInstance().getStreamingListView().getConfigs();
        // Only the first config is read. The lists are filled the first time (when hasChoices is
        // false), and values are loaded from the config on every refresh.
        if(configs.size() > 0) {
          MuxConfig config = (MuxConfig) configs.firstElement();
          FieldLimits fieldLimits = config.readParams();
          // Null params are thrown as an exception with no message; refresh reports it with the
          // same dialog as any other failure.
          if(fieldLimits == null) {
            throw new Exception();
          }
          else {
            if(dataPanel.hasChoices() == false) {
              enableApply();
            }
            dataPanel.loadSettings(fieldLimits);
          }
        }
        else if(dataPanel.hasChoices() == true) {
          disableApply();
        }
      }
    }
    finally {
      try {
        DeviceManager.getInstance().closeOldAdapter();
      }
      catch(LicenceException2 ie) {
      }
    }
  }

  /**
   * Apply data
   * @throws Exception
   */
  private void applyData() throws Exception {
    MuxModulatorCofdmDevice adapter = settings.getPrimaryLimit();
    try {
      // The panel values are read before the adapter is opened, so a panel error ends the call
      // without any device traffic, though the finally block still runs.
      FieldLimits fieldLimits = dataPanel.getSettings();
      String result = DeviceManager.getInstance().openAdapter(adapter);
      if(result != null) {
        throw new Exception(result);
      }
      else {
        Vector configs = DeviceManager.getInstance().getStreamingListView().getConfigs();
        // An empty config list makes firstElement throw, and apply reports that through its error
        // dialog.
        MuxConfig config = (MuxConfig) configs.firstElement();
        // The config is cloned and rewritten; the original is still the first element and is the
        // one deleted below.
        config = config.clone();
        config.writeParams(fieldLimits);
        // The status is read from the rewritten copy before the service is replaced; a value of 1
        // skips the start call, any other value starts the new service, e.g. 0 leads to setService
        // followed by startService.
        int currentServiceState = config.getStatus();
        adapter.deleteService( (MuxConfig) configs.firstElement() );
        // A null progress dialog is passed, so no progress window is shown by this call.
        adapter.setService( (BaseStream) config, (ProgressDialog) null);
        if(currentServiceState != 1) {
          adapter.startService( config );
        }
      }
    }
    finally {
      try {
        DeviceManager.getInstance().closeOldAdapter();
      }
      catch(LicenceException2 ie) {
      }
    }
  }

  /**
   * Refresh cofdm settings
   */
  private void refresh() {
    // The wait cursor is cleared after both the success and the failure path, since the reset
    // follows the catch.
    setCursor( new Cursor(Cursor.WAIT_CURSOR) );
    try {
      refreshData();
    }
    catch(Exception e) {
      LOGGER.error("Error getting cofdm data: " + e.toString(), e);
      // The display name of the primary device is the first argument of the localized pattern.
      Object[] params = new Object[] { settings.getPrimaryLimit().getDisplayName() };
      MessageFormat form = 
        new MessageFormat(ThemeManager.getInstance().getBundle().getString("RefreshDataError"));
      JOptionPane.showMessageDialog( PolarPlusManagerApplication.getInstance().getFrame()
        ,form.format(params)
        ,ThemeManager.getInstance().getBundle().getString("Error")
        ,JOptionPane.ERROR_MESSAGE );
    }
    setCursor( Cursor.getDefaultCursor() );
  }

  /**
   * Apply cofdm settings
   */
  private void apply() {
    // When validation fails, nothing is applied, the cursor is not changed and no dialog is shown
    // here.
    if(dataPanel.validateSelections() == true) {
      setCursor( new Cursor(Cursor.WAIT_CURSOR) );
      try {
        applyData();
      }
      catch(Exception e) {
        // Unlike refresh, the exception is not passed to the logger, so only its text is logged.
        LOGGER.error("Error setting cofdm data: " + e.toString());
        Object[] params = new Object[] { settings.getPrimaryLimit().getDisplayName() };
        MessageFormat form = 
          new MessageFormat(ThemeManager.getInstance().getBundle().getString("ApplyDataError"));
        JOptionPane.showMessageDialog( PolarPlusManagerApplication.getInstance().getFrame()
          ,form.format(params)
          ,ThemeManager.getInstance().getBundle().getString("Error")
          ,JOptionPane.ERROR_MESSAGE );
      }
      setCursor( Cursor.getDefaultCursor() );
    }
  }


  /**
   * Handle notification
   * @param observable Observable
   * @param obj Object
   */
  private void handleNotification(Observable observable, Object obj) {
    // The argument is always a NotificationEvent here, because update only calls this method for
    // that type.
    NotificationEvent event = (NotificationEvent) obj;
    if(observable instanceof StreamInfo == true) {
      StreamInfo stream = (StreamInfo) observable;
      switch( event.getType() ) {
        // Event types 30 to 35 share one path: the owning device is found by the stream's address
        // and port, and its port row is updated.
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35: {
          DeviceManager deviceManager = DeviceManager.getInstance();
          AbstractDevice device =
            deviceManager.findDevice(stream.getAddress(), stream.getPort());
          treeModel.portChanged(stream, device);
          break;
        }
        case 36: {
          DeviceManager deviceManager = DeviceManager.getInstance();
          AbstractDevice device =
            deviceManager.findDevice(stream.getAddress(), stream.getPort());
          treeModel.refreshPort(stream, device);
          break;
        }
        // A new program is observed right away, so its own events (41 to 43) come back through
        // update into the branch below.
        case 40: {
          StreamInfo2 program = (StreamInfo2) event.getValue();
          program.addObserver(this);
          DeviceManager deviceManager = DeviceManager.getInstance();
          AbstractDevice device =
            deviceManager.findDevice(stream.getAddress(), stream.getPort());
          treeModel.addProgram(program, stream, device);
          break;
        }
      }
    }
    else if(observable instanceof StreamInfo2 == true) {
      StreamInfo2 program = (StreamInfo2) observable;
      switch( event.getType() ) {
        case 41:
        case 42: {
          DeviceManager deviceManager = DeviceManager.getInstance();
          // Programs find their device by address and type id, then their stream by a host:port
          // key; e.g. host "hostA" and port 1234 give the key "hostA:1234".
          AbstractDevice device =
            deviceManager.findDevice(program.getAddress(), program.getTypeId());
          StreamInfo stream =
            device.getService(program.getHostAddress() + ":" + Integer.toString(program.getPort()));
          treeModel.programChanged(program, stream, device);
          break;
        }
        case 43: {
          DeviceManager deviceManager = DeviceManager.getInstance();
          AbstractDevice device =
            deviceManager.findDevice(program.getAddress(), program.getTypeId());
          StreamInfo stream =
            device.getService(program.getHostAddress() + ":" + Integer.toString(program.getPort()));
          treeModel.refreshProgram(program, stream, device);
          break;
        }
      }
    }
  }

  /**
   * Device updated
   * @param device AbstractDevice
   */
  private void onNodeUpdated(AbstractDevice device) {
    // This handler and most of the node handlers below only ask the tree model to redraw the
    // device's row.
    treeModel.deviceChanged(device);
  }

  /**
   * Device changed
   * @param device AbstractDevice
   */
  private void onNodeChanged(AbstractDevice device) {
    treeModel.deviceChanged(device);
  }

  /**
   * Device status changed
   * @param device AbstractDevice
   */
  private void onNodeStatusChanged(AbstractDevice device) {
    treeModel.deviceChanged(device);
  }

  /**
   * Device disconnected
   * @param device AbstractDevice
   */
  private void onNodeDisconnected(AbstractDevice device) {
    treeModel.deviceChanged(device);
  }

  /**
   * State changed
   * @param device AbstractDevice
   */
  private void onStateChanged(AbstractDevice device) {
    // The row is redrawn first; save and load are then enabled together only while isConfigValid
    // holds for all configured devices.
    treeModel.deviceChanged(device);
    
    BaseManagerAction saveConfigurationAction = 
      ActionFactory.getAction(202);
    BaseManagerAction loadConfigurationAction = 
      ActionFactory.getAction(201);
    if(isConfigValid() == true) {
      saveConfigurationAction.setEnabled(true);
      loadConfigurationAction.setEnabled(true);
    }
    else {
      saveConfigurationAction.setEnabled(false);
      loadConfigurationAction.setEnabled(false);
    }
    
    // Only the primary device drives the Refresh and Apply controls; state changes from other
    // devices only affect the row and the save and load actions.
    if(device == settings.getPrimaryLimit()) {
      switch(device.getStatus()) {
        case -1: {
          // Status -1 clears the lists and disables both buttons, so a later state change that is
          // not -1 will queue a new first refresh.
          disableApply();
          refreshButton.setEnabled(false);
          break;
        }
        default: {
          // The first refresh is queued on the event thread, where Refresh and Apply also run, so
          // the notification thread is not blocked by device I/O and refreshes never overlap. Its
          // errors are dropped silently, and Refresh is enabled whatever the outcome.
          if(dataPanel.hasChoices() == false) {
            SwingUtilities.invokeLater(new Runnable() {
              public final void run() {
                try {
                  refreshData();
                }
                catch(Exception e) {
                }
                refreshButton.setEnabled(true);
              }
            });
          }
        }
      }
    }
  }

  /**
   * Service type changed
   * @param device AbstractDevice
   */
  private void onFlagChanged(AbstractDevice device) {
    // Only devices of type 32 are redrawn when this notification arrives; for other types it has
    // no effect here.
    if(device.getDeviceType() == 32) {
      treeModel.deviceChanged(device);
    }
  }

  /**
   * Data changed
   * @param device DvbsDevice
   */
  private void onDataChanged(DvbsDevice device) {
    // Moves the device within the tree model instead of just redrawing its row.
    treeModel.relocateDevice(device);
  }

  /**
   * Channel added
   * @param device AbstractDevice
   * @param notification UserNotification
   */
  private void onChannelAdded(AbstractDevice device, UserNotification notification) {
    StreamInfo stream = notification.getService();
    // The new stream is observed before its port row is added, so its later port and program
    // events reach handleNotification.
    stream.addObserver(this);
    treeModel.addPort(stream, device);
  }

  /**
   * Channel updated
   * @param device AbstractDevice
   * @param notification ProfileNotification
   */
  private void onChannelUpdated(AbstractDevice device, ProfileNotification notification) {
    StreamInfo stream = notification.getService();
    // Despite the handler's name, this removes the stream's port row from under the device.
    treeModel.removePort(stream, device);
  }
  
  /**
   * Device reset
   * @param device AbstractDevice
   */
  private void onNodeReset(AbstractDevice device) {
    treeModel.deviceChanged(device);
  }

  /**
   * Firmware uploaded
   * @param device AbstractDevice
   */
  private void onNodeUploaded(AbstractDevice device) {
    treeModel.deviceChanged(device);
  }

  /**
   * Information changed
   * @param device AbstractDevice
   */
  private void onNodeInfoChanged(AbstractDevice device) {
    treeModel.deviceChanged(device);
  }
  
  /**
   * Update texts depending on language
   */
  private void updateTexts() {
    // The text of every menu, action, border and button is read again from the current bundle; the
    // options name gets " ..." added and the about name gets the application name after a space.
    fileMenu.setText( ThemeManager.getInstance().getBundle().getString("File") );
    BaseManagerAction exitAction = 
      ActionFactory.getAction(58);
    exitAction.setName( ThemeManager.getInstance().getBundle().getString("Exit") );
    managerMenu.setText( ThemeManager.getInstance().getBundle().getString("Manager") );
    BaseManagerAction resetAction = 
      ActionFactory.getAction(98);
    resetAction.setName( ThemeManager.getInstance().getBundle().getString("Reset") );
    BaseManagerAction uploadFirmwareAction = 
      ActionFactory.getAction(104);
    uploadFirmwareAction.setName( ThemeManager.getInstance().getBundle().getString("Upload") );
    BaseManagerAction moreInfoAction = ActionFactory.getAction(95);
    moreInfoAction.setName( ThemeManager.getInstance().getBundle().getString("MoreInfo") );
    configMenu.setText( ThemeManager.getInstance().getBundle().getString("Configuration") );
    BaseManagerAction saveConfigurationAction = 
      ActionFactory.getAction(202);
    saveConfigurationAction.setName( 
      ThemeManager.getInstance().getBundle().getString("SaveConfiguration") );
    BaseManagerAction loadConfigurationAction = 
      ActionFactory.getAction(201);
    loadConfigurationAction.setName( 
      ThemeManager.getInstance().getBundle().getString("LoadConfiguration") );
    BaseManagerAction optionsAction = 
      ActionFactory.getAction(203);
    optionsAction.setName( 
      ThemeManager.getInstance().getBundle().getString("Options") + " ...");
    helpMenu.setText( ThemeManager.getInstance().getBundle().getString("Help") );
    BaseManagerAction moreAction = 
      ActionFactory.getAction(63);
    moreAction.setName( 
      ThemeManager.getInstance().getBundle().getString("About") + ' ' + ThemeManager.appName );
    // New TitledBorder objects replace the old ones, since the title is fixed when a border is
    // built.
    statusPanel.setBorder(new TitledBorder(
      " " + ThemeManager.getInstance().getBundle().getString("Status") + " "));
    configPanel.setBorder(new TitledBorder(
      " " + ThemeManager.getInstance().getBundle().getString("Configuration") + " "));
    dataPanel.localize( ThemeManager.getInstance().getBundle() );
    refreshButton.setText( ThemeManager.getInstance().getBundle().getString("Refresh") );
    applyButton.setText( ThemeManager.getInstance().getBundle().getString("Apply") );
  }

  /**
   * Null if reading the settings file failed before the set was assigned.
   */
  public final LimitSet getSettings() {
    return settings;
  }
  
  /**
   * Returns null when nothing is selected or when the selected row is a port or program rather
   * than a device.
   */
  public final AbstractDevice getSelectedNode() {
    AbstractDevice result = null;
    TreePath path = tree.getSelectionPath(); 
    if(path != null) {
      TreeNode node = (TreeNode) path.getLastPathComponent();
      Object userObject = DeviceTreeModel.userObjectOf(node);
      if(userObject instanceof AbstractDevice == true) {
        result = (AbstractDevice) userObject;
      }
    }
    return result;
  }
  
  /**
   * Stream and program events go to handleNotification; any other argument is cast to Notification
   * and sent by type to a handler, and types not listed are ignored.
   */
  public final void update(Observable o, Object arg) {
    if(arg instanceof NotificationEvent == true) {
      handleNotification(o, arg);
    }
    else {
      Notification event = (Notification) arg;
      switch( event.getType() ) {
        case 1: {
          onNodeUpdated( (AbstractDevice) o );
          break;
        }
        case 6: {
          onStateChanged( (AbstractDevice) o);
          break;
        }
        case 4: {
          onNodeStatusChanged( (AbstractDevice) o );
          break;
        }
        case 3: {
          onNodeChanged( (AbstractDevice) o );
          break;
        }
        case 9: {
          onFlagChanged( (AbstractDevice) o );
          break;
        }
        case 5: {
          onNodeDisconnected( (AbstractDevice) o );
          break;
        }
        // Only type 512 casts the source to DvbsDevice; other types treat it as a general
        // AbstractDevice.
        case 512: {
          onDataChanged( (DvbsDevice) o );
          break;
        }
        // Types 7 and 8 also cast the argument itself to the matching notification subclass to
        // reach its stream.
        case 7: {
          onChannelAdded( (AbstractDevice) o, (UserNotification) arg );
          break;
        }
        case 8: {
          onChannelUpdated( (AbstractDevice) o, (ProfileNotification) arg );
          break;
        }
        case 10: {
          onNodeReset( (AbstractDevice) o );
          break;
        }
        case 11: {
          onNodeUploaded( (AbstractDevice) o );
          break;
        }
        case 12: {
          onNodeInfoChanged( (AbstractDevice) o );
          break;
        }
        // Type 4352 needs no device and relabels the whole frame.
        case 4352: {
          updateTexts();
          break;
        }
      }
    }
  }
  
}

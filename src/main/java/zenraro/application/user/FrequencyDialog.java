/*
 * A modal Swing dialog for entering or editing one broadcaster: a name, an orbital position for
 * the satellite kinds, and a list of TuningParams built from per-frequency fields. One constructor
 * starts an empty form. The other loads a Broadcaster and fills the form through populateFromInfo.
 * Add validates the frequency fields, packs them into a TuningParams through applyFieldsTo and
 * appends it to listModel. Selecting a list row copies its values back into the fields through
 * valueChanged and populateFields. OK runs saveInfo, which writes name, position and the whole
 * list into info and hides the dialog. Callers read the result with getInfo, which is null after
 * Cancel.
 */
package zenraro.application.user;

import zenraro.satdata.Broadcaster;
import zenraro.satdata.SystemData;
import zenraro.satdata.TuningParams;

import com.cytaria.polarcommons.KeyedComboBox;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog listens to its own frequency list, so every selection change refills the frequency
 * fields.
 */
public final class FrequencyDialog extends JDialog implements ListSelectionListener {
  
  /**
   * mode is set once, before buildUi runs. It picks the title, whether the W/E combo starts
   * visible, and whether the Load Default button is placed.
   */
  private static final int NEW_MODE = 100;
  private static final int MODIFY_MODE = 101;
  
  /**
   * The Broadcaster being edited. In new mode it stays null until saveInfo creates it. hideDialog
   * sets it back to null, so after Cancel getInfo returns null.
   */
  private Broadcaster info = null;
  private int kind = -1; // 0, 16 and 32: satellite kinds; 3: cable
  private int mode;
  private JPanel generalPanel = null;
  
  private ErrorLabel nameLabel = null;
  private JTextField nameField = null;
  private ErrorLabel orbitLabel = null;
  private JTextField orbitField = null;
  private JComboBox orbitDirection = null;
  
  private JPanel frequencyPanel = null;
  private JList frequencyList = null;
  private DefaultListModel listModel = null;
  private JScrollPane listScroll = null;
  private JButton clearButton = null;
  private JButton addButton = null;
  private JButton removeButton = null;
  private JButton loadDefaultButton = null;
  
  private ErrorLabel standardLabel = null;
  private JComboBox standardCombo = null;
  
  private ErrorLabel frequencyLabel = null;
  private JTextField frequencyField = null;
  private ErrorLabel symbolRateLabel = null;
  private JTextField symbolRateField = null;
  private KeyedComboBox polarizationCombo = null;
  private ErrorLabel polarizationLabel = null;
  private KeyedComboBox fecCombo = null;
  private ErrorLabel fecLabel = null;
  private ErrorLabel modulationLabel = null;
  private KeyedComboBox modulationCombo = null;
  
  private JPanel buttonPanel = null;
  private JButton okButton = null;
  private JButton cancelButton = null;
  
  /**
   * Starts an empty form in new mode. kind is stored before buildUi because buildUi adds different
   * fields for satellite kinds and for kind 3.
   */
  public FrequencyDialog(JFrame parent, int kind) {
    
    super(parent,true);
    mode = NEW_MODE;
    this.kind = kind;
    
    try {
      buildUi();
      setSize(new Dimension(350,450));
      // The centre is computed from the 350x450 size set just above, not from the size pack()
      // gives afterwards. The +50 moves the dialog 25 px lower. On a 1920x1080 screen this gives x
      // = (1920-350)/2 = 785 and y = (1080-450+50)/2 = 340.
      setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()-getSize().width)/2, (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight()-getSize().height+50)/2);
      pack();
    }
    catch(Exception ex) {
    }
  }
  
  /**
   * Edit mode. kind comes from the given Broadcaster. The form is built and then filled from the
   * object returned by info.clone(), not from the passed object, and getInfo later returns that
   * object.
   */
  public FrequencyDialog(JFrame parent, Broadcaster info) {
    
    super(parent,true);
    
    mode = MODIFY_MODE;
    
    try {
      kind = info.getType();
      this.info = info.clone();
      
      buildUi();
      // Must run after buildUi, since it writes into fields and the list model that buildUi
      // creates.
      populateFromInfo();
      
      setSize(new Dimension(350,450));
      setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()-getSize().width)/2, (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight()-getSize().height+50)/2);
      pack();
    }
    catch(Exception ex) {
    }
  }
  
  /**
   * Marks the name label red when the name is empty, but shows no message for it. For satellite
   * kinds, an empty orbit field is also marked red. The number is parsed only while the W/E combo
   * is visible. When the position came filled in from info, the field is read-only and only its
   * emptiness is checked.
   */
  private boolean validateGeneralInfo() {
    
    boolean isOk = true;
    
    if (nameField.getText().equals("")) {
      isOk = false;
      nameLabel.setError(true);
    }
    else nameLabel.setError(false);
    if(kind == 0 || kind == 16 || kind == 32){
        if (orbitField.getText().equals("")) {
            orbitLabel.setError(true);
            isOk = false;
        } else {
            if (orbitDirection.isVisible()) {
                try {
                    // validation for Orbital Position
                    String ORBText = orbitField.getText().replace(',', '.');
                    int index ;
                    float value ;
                    if ((index=ORBText.indexOf("º"))!=-1) ORBText = ORBText.substring(0,index);
                    // Values outside 0 to 180 are rejected here. The direction comes from the W/E
                    // combo, not from the number.
                    if ((value=Float.parseFloat(ORBText)) > 180 || value < 0) 
                        throw new Exception(ThemeManager.getInstance().getMessages().getString("OrbitalPositionBetween0_180"));
                    
                    // validation for Orbital Direction Combo
                    int degreeIndex = orbitDirection.getSelectedIndex();
                    if( degreeIndex == -1) 
                        throw new Exception("Please, select one of [W-E].");
                    orbitLabel.setError(false);
                }
                catch(Exception ex) {
                    // Each failure in the try block (a parse error, the range check or the
                    // direction check) ends here with one warning dialog. The orbit label is then
                    // marked red.
                    String title = "Save "+Broadcaster.describeType(kind)+" Info";
                    JOptionPane.showOptionDialog(this,
                            ex.getMessage(),
                            title,
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.WARNING_MESSAGE,
                            null,UiConstants.okOptions,UiConstants.okOptions[0]);
                    orbitLabel.setError(true);
                    isOk = false;
                }
            }
        }
    }
    return isOk;
  }
  
  /**
   * Checks every field and does not stop at the first error, so all bad fields turn red at once.
   * The two numbers must be text Integer.parseInt accepts, so empty text fails and a leading sign
   * passes. Satellite kinds need a standard, a polarization and an FEC selected. Kind 3 needs a
   * modulation.
   */
  private boolean validateFrequency(){
    
    boolean isOk = true;
    
    try {
      Integer.parseInt(frequencyField.getText());
      frequencyLabel.setError(false);
    }
    catch(Exception ex) {
      frequencyLabel.setError(true);
      isOk = false;
    }
    try {
      Integer.parseInt(symbolRateField.getText());
      symbolRateLabel.setError(false);
    }
    catch(Exception ex) {
      symbolRateLabel.setError(true);
      isOk = false;
    }
    
    if (kind == 0 || kind == 16 || kind == 32) {
      
      if (standardCombo.getSelectedIndex() == -1) {
        standardLabel.setError(true);
        isOk = false;
      }
      else standardLabel.setError(false);
      
      if (polarizationCombo.getSelectedIndex() == -1) {
        polarizationLabel.setError(true);
        isOk = false;
      }
      else polarizationLabel.setError(false);

      if (fecCombo.getSelectedIndex() == -1) {
        fecLabel.setError(true);
        isOk = false;
      }
      else fecLabel.setError(false);
    }
    else if (kind == 3) {
      if (modulationCombo.getSelectedIndex() == -1) {
        modulationLabel.setError(true);
        isOk = false;
      }
      else modulationLabel.setError(false);
    }
    
    return isOk;
  }
  
  /**
   * Cancel path. Clearing info first is what makes getInfo return null to the caller.
   */
  private void hideDialog() {
    
    info = null;
    setVisible(false);
  }
  
  /**
   * Reached from OK. It checks only the general fields, not the frequency fields, because only the
   * list contents are saved. A failed check, a duplicate name or an exception each return with the
   * dialog still open.
   */
  public final void saveInfo() {
    
    if (!validateGeneralInfo()) return;
    
    int id = 0;
    // For a new broadcaster there is no id yet, so 0 is passed to the name check. Otherwise the
    // edited broadcaster's own id is passed.
    if (info != null) id = info.getBroadcasterId();
    if (!DeviceManager.getInstance().getSystemData().isNameUnique(nameField.getText(),id,kind)) {
      String title = "Save "+Broadcaster.describeType(kind)+" Info";
      JOptionPane.showOptionDialog(this,
              "The name '"+nameField.getText()+"' is used by another "+Broadcaster.describeType(kind),
              title,
              JOptionPane.DEFAULT_OPTION,
              JOptionPane.WARNING_MESSAGE,
              null,UiConstants.okOptions,UiConstants.okOptions[0]);
      return;
    }

    try {
      if (info == null) {
        // info is created only on the first save that gets past both checks. If a later step
        // throws, the next OK reuses this object and its id.
        info = new Broadcaster(kind);
        info.setBroadcasterId(DeviceManager.getInstance().getSystemData().nextFreeId());
      }
      if (kind == 0 || kind == 16 || kind == 32) {
        String position = orbitField.getText();
        position = position.replace(',','.');
        // When the W/E combo is hidden, the position was loaded read-only and is saved as shown,
        // with only commas turned into points.
        if (orbitDirection.isVisible()){
          // Builds text like "19.2ºE" from "19,2" and E. A degree sign already typed, and anything
          // after it, is replaced, so neither the sign nor the direction is doubled.
          if(position.indexOf("º")!=-1) position=position.substring(0,position.indexOf("º"));
          position=position.concat("º");
          position = position.concat((String)orbitDirection.getSelectedItem());
        }
        info.setPosition(position);
      }
      info.setBroadcasterName(nameField.getText());
      // The saved frequencies are replaced as a whole by the list contents. Removing an item from
      // the list therefore removes it from info on save.
      info.clearDefaultFrequencies();
      info.addDefaultFrequencies(listModel.elements()); //services are added from the list
      
      // Hiding is what ends the modal dialog. info is kept so that getInfo returns the saved
      // Broadcaster.
      setVisible(false);
    }
    catch(Exception ex) {
      String title = "Save "+Broadcaster.describeType(kind)+" Info";
      JOptionPane.showOptionDialog(this,
              "Error saving the "+Broadcaster.describeType(kind)+" Information.",
              title,
              JOptionPane.DEFAULT_OPTION,
              JOptionPane.WARNING_MESSAGE,
              null,UiConstants.okOptions,UiConstants.okOptions[0]);
    }
  }
  
  /**
   * Deselecting fires valueChanged with no selected value. The catch in valueChanged absorbs that,
   * so the fields stay cleared.
   */
  private void resetForm() {
    
    clearFrequencyFields();
    frequencyList.setSelectedIndex(-1);
  }
  
  /**
   * Reachable only from the Load Default button, which buildUi places only in modify mode for
   * satellite kinds, so info is never null here.
   */
  private void loadDefaultInfo() {
    
    try {
      Broadcaster groupInfo = SystemData.loadGroup(kind,info.getBroadcasterId());
      if (groupInfo != null) {
        // populateFromInfo skips entries already in the list, so the defaults are merged into the
        // current list rather than replacing it. The name and position fields are overwritten.
        info.copyFrom(groupInfo);
        populateFromInfo();
      }
      else {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                "There isn't any Default Information for "+info.getBroadcasterName(),
                "Load Default Information",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,UiConstants.okOptions,UiConstants.okOptions[0]);
      }
    }
    catch(Exception ex) {
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
              ex.getMessage(),
              "Load Default Information",
              JOptionPane.DEFAULT_OPTION,
              JOptionPane.ERROR_MESSAGE,
              null,UiConstants.okOptions,UiConstants.okOptions[0]);
    }
  }
  
  /**
   * After a removal the list may select another row and refill the fields. clearFrequencyFields
   * then runs last and leaves the fields blank.
   */
  public final void removeFrequency() {
    
    int index = frequencyList.getSelectedIndex();
    if (index != -1) {
      listModel.remove(index);
      clearFrequencyFields();
    }
    else JOptionPane.showOptionDialog(this,"Please, select one item from the list.","Remove Frequency",JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,UiConstants.okOptions,UiConstants.okOptions[0]);
  }
  
  /**
   * Steps run in this order: field validation, the tuner check, the duplicate check, then the
   * append. The order matters because applyFieldsTo parses the fields and would throw on text that
   * validateFrequency rejects.
   */
  public final void addFrequency() {
    
    if (!validateFrequency()) {
      JOptionPane.showOptionDialog(this,"Some fields (in red) have no valid values.","Save Frequency",JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,UiConstants.okOptions,UiConstants.okOptions[0]);
      return;
    }
    
    TuningParams params = new TuningParams();
    applyFieldsTo(params);
    //Check if values are supported by the current device tuner:
    if (!isSupportedByCurrentTuner(params)) {
        JOptionPane.showOptionDialog(this,"Values of frequency and symbolRate not supported.","Add frequency",JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE,null,UiConstants.okOptions,UiConstants.okOptions[0]);
        return;
    }
    // Duplicates are found with TuningParams.sameAs, not equals. A duplicate only triggers a
    // warning, and the list is left unchanged.
    if (containsFrequency(params)) JOptionPane.showOptionDialog(this,"This frequency is already in the list.","Add frequency",
                                                                JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,UiConstants.okOptions,UiConstants.okOptions[0]);
    else {
      listModel.addElement(params);
      // Selecting the new row fires valueChanged, which writes the same values back into the
      // fields.
      frequencyList.setSelectedIndex(listModel.size()-1);
    }
  }
  
  /**
   * Precondition: validateFrequency returned true. Otherwise parseInt throws, or the Byte casts
   * see a null selection.
   */
  private void applyFieldsTo(TuningParams params) {

      params.setFrequency(Integer.parseInt(frequencyField.getText()));
      params.setSymbolRate(Integer.parseInt(symbolRateField.getText()));
      if (kind == 0 || kind == 16 || kind == 32) {
          params.setFecInner(((Byte)fecCombo.getSelectedValue()).byteValue());
          params.setPolarization((Byte)polarizationCombo.getSelectedValue());
          // The standard combo index goes in the low bits, with 0x10 set above it. DVB-S at index
          // 0 gives 0x10, and DVB-S2 at index 1 gives 0x11.
          params.setModulation((byte)((byte)standardCombo.getSelectedIndex() | (byte)0x10));
      } else if (kind == 3) {
          // The cable modulation key is combined with 0x20. For example, 64 QAM has key 2 and is
          // stored as 0x22.
          params.setModulation((byte)(((Byte)modulationCombo.getSelectedValue()).byteValue() | (byte)0x20));
      }
  }
  
  /**
   * The reverse of applyFieldsTo. Only the low four bits of the modulation are read back, so 0x11
   * selects DVB-S2 and 0x22 selects 64 QAM. Any params==null case throws here and is caught by
   * valueChanged.
   */
  private void populateFields(TuningParams params) {
    
    frequencyField.setText(String.valueOf(params.getFrequency()));
    symbolRateField.setText(String.valueOf(params.getSymbolRate()));
    if (kind == 0 || kind == 16 || kind == 32) {
      // The standard must be set before the FEC. Setting it fires the standard combo's listener,
      // which rebuilds the FEC items, so a FEC selected earlier would be lost.
      standardCombo.setSelectedIndex(params.getModulation() & 0x0F);
      polarizationCombo.selectByValue(Byte.valueOf(params.getPolarization()));
      fecCombo.selectByValue(Byte.valueOf(params.getFecInner()));
    }
    else if (kind == 3) {
      modulationCombo.selectByValue(Byte.valueOf((byte)(params.getModulation() & 0x0F)));
    }
  }
  
  /**
   * For satellite kinds, deselecting the standard fires its listener with no selected item. That
   * empties the FEC combo until a standard is picked again. For kind 3, the 16 QAM default set in
   * buildUi is cleared too.
   */
  private void clearFrequencyFields() {
    
    frequencyField.setText("");
    symbolRateField.setText("");
    if (kind == 0 || kind == 16 || kind == 32) {
      standardCombo.setSelectedIndex(-1);
      polarizationCombo.setSelectedIndex(-1);
      fecCombo.setSelectedIndex(-1);
    }
    else if (kind == 3) {
      modulationCombo.setSelectedIndex(-1);
    }
  }
  
  /**
   * A linear scan that keeps going after a match. It returns true if any list element is sameAs
   * the given params.
   */
  private boolean containsFrequency(TuningParams params) {
    
    boolean bool = false;
    Enumeration enumer = listModel.elements();
    while(enumer.hasMoreElements()) {
      TuningParams element = (TuningParams)enumer.nextElement();
      if (element.sameAs(params)) bool = true;
    }
    
    return bool;
  }
  
  /**
   * The orbit field becomes editable, and the W/E combo visible, only when the stored position
   * text is empty. A stored position stays read-only so its direction text is not parsed again.
   */
  private void populateFromInfo() {
    
    nameField.setText(info.getBroadcasterName());
    if (kind == 0 || kind == 16 || kind == 32) {
      orbitField.setText(info.getPositionText());
      if(orbitField.getText().equals("") ){
        orbitField.setEditable(true);
        orbitDirection.setVisible(true);
      }else orbitField.setEditable(false);
    }
    
    Enumeration enumer = info.getDefaultFrequencyElements();
    while(enumer.hasMoreElements()) {
      TuningParams params = (TuningParams)enumer.nextElement();
      // Entries already in the list, by sameAs, are skipped, so repeated loads do not create
      // duplicate rows.
      if (!containsFrequency(params)) listModel.addElement(params);
    }
    
    // Selecting the first row fills the frequency fields through valueChanged.
    if (listModel.size() > 0) frequencyList.setSelectedIndex(0);
  }
  
  /**
   * Builds all components. Which ones exist depends on kind: the orbit fields, polarization, FEC
   * and standard exist only for kinds 0, 16 and 32, and modulation only for kind 3. Methods that
   * use those fields check kind in the same way before touching them.
   */
  private void buildUi() throws Exception{
    
    setContentPane(new PaintedPanel());
    getContentPane().setLayout(new BorderLayout());
    
    if (mode == NEW_MODE) setTitle("Add New "+Broadcaster.describeType(kind));
    else if (mode == MODIFY_MODE) setTitle("Modify "+Broadcaster.describeType(kind));
    
    // One listener serves all six buttons and dispatches on the button text. Changing a button
    // label without changing the matching string here disconnects that button.
    ActionListener buttonListener = new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        String name = ((JButton)e.getSource()).getText();
        if (name.equals("Clear")) resetForm();
        else if (name.equals("Add")) addFrequency();
        else if (name.equals("Remove")) removeFrequency();
        else if (name.equals("Load Default Information")) loadDefaultInfo();
        else if (name.equals("OK"))  saveInfo();
        else if (name.equals("Cancel")) hideDialog();
      }
    };
    
    //General Panel
    generalPanel = new JPanel(new GridBagLayout());
    generalPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148,145,140)),"General Information"));
    generalPanel.setOpaque(false);
    
    nameLabel = new ErrorLabel(Broadcaster.describeType(kind)+" Name : ",SwingConstants.LEFT);
    nameField = new JTextField();
    if (kind == 0 || kind == 16 || kind == 32) {
      orbitLabel = new ErrorLabel("Orbital Position:",SwingConstants.LEFT);
      orbitField = new JTextField();
      // JComboBox for direction definition
      orbitDirection = new JComboBox();
      orbitDirection.addItem("W");
      orbitDirection.addItem("E"); 
      // Visible from the start only in new mode. In modify mode populateFromInfo shows it when the
      // stored position is empty.
      orbitDirection.setVisible(mode==NEW_MODE);
    }
    
    generalPanel.add(nameLabel,new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
    generalPanel.add(nameField,new GridBagConstraints(1,0,2,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
    if (kind == 0 || kind == 16 || kind == 32) {
      generalPanel.add(orbitLabel,new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
      generalPanel.add(orbitField,new GridBagConstraints(1,1,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
      generalPanel.add(orbitDirection,new GridBagConstraints(2,1,1,1,0.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,0,2,2),0,0));
    }

    frequencyPanel = new JPanel(new GridBagLayout());
    frequencyPanel.setOpaque(false);
    frequencyPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148,145,140)),"Frequencies List"));
    frequencyLabel = new ErrorLabel("Frequency (KHz):",SwingConstants.LEFT);
    frequencyField = new JTextField();
    symbolRateLabel = new ErrorLabel("Symbol Rate (KSymbol/sec):",SwingConstants.LEFT);
    symbolRateField = new JTextField();
    
    if (kind == 0 || kind == 16 || kind == 32) {
      polarizationLabel = new ErrorLabel("Polarization :",SwingConstants.LEFT);
      polarizationCombo = new KeyedComboBox();
      polarizationCombo.addKeyedItem("Linear - Horizontal",Byte.valueOf((byte)0));
      polarizationCombo.addKeyedItem("Linear - Vertical",Byte.valueOf((byte)1));
      polarizationCombo.addKeyedItem("Circular - Left",Byte.valueOf((byte)2));
      polarizationCombo.addKeyedItem("Circular - Right",Byte.valueOf((byte)3));

      fecLabel = new ErrorLabel("FEC Inner :",SwingConstants.LEFT);
      fecCombo = new KeyedComboBox();
      // Kind 0 gets the seven FEC rates up to 9/10, and kind 16 also gets keys 8 to 12. Kind 32
      // gets no items here. Its FEC list is filled only when the standard combo's listener runs.
      if (kind == 0) {
        fecCombo.addKeyedItem("1/2",Byte.valueOf((byte)1));
        fecCombo.addKeyedItem("2/3",Byte.valueOf((byte)2));
        fecCombo.addKeyedItem("3/4",Byte.valueOf((byte)3));
        fecCombo.addKeyedItem("5/6",Byte.valueOf((byte)4));
        fecCombo.addKeyedItem("7/8",Byte.valueOf((byte)5));
        fecCombo.addKeyedItem("8/9",Byte.valueOf((byte)6));
        fecCombo.addKeyedItem("9/10",Byte.valueOf((byte)7));
      } else if (kind == 16) {
        fecCombo.addKeyedItem("1/2",Byte.valueOf((byte)1));
        fecCombo.addKeyedItem("2/3",Byte.valueOf((byte)2));
        fecCombo.addKeyedItem("3/4",Byte.valueOf((byte)3));
        fecCombo.addKeyedItem("5/6",Byte.valueOf((byte)4));
        fecCombo.addKeyedItem("7/8",Byte.valueOf((byte)5));
        fecCombo.addKeyedItem("8/9",Byte.valueOf((byte)6));
        fecCombo.addKeyedItem("9/10",Byte.valueOf((byte)7));
        fecCombo.addKeyedItem("1/4",Byte.valueOf((byte)8));
        fecCombo.addKeyedItem("1/3",Byte.valueOf((byte)9));
        fecCombo.addKeyedItem("2/5",Byte.valueOf((byte)10));
        fecCombo.addKeyedItem("3/5",Byte.valueOf((byte)11));
        fecCombo.addKeyedItem("4/5",Byte.valueOf((byte)12));
      }

      standardLabel = new ErrorLabel("Standard :",SwingConstants.LEFT);
      standardCombo = new JComboBox();
      standardCombo.addItem("DVB-S");
      standardCombo.addItem("DVB-S2");
      // This listener is added after both standards, so adding them does not fire it. It runs on
      // later selections, including setSelectedIndex calls from populateFields and
      // clearFrequencyFields, and each run empties the FEC list before refilling it.
      standardCombo.addActionListener(new ActionListener(){
        public final void actionPerformed(ActionEvent e){
          fecCombo.removeAllItems();
          if(standardCombo.getSelectedItem()=="DVB-S"){
            fecCombo.addKeyedItem("1/2",Byte.valueOf((byte)1));
            fecCombo.addKeyedItem("2/3",Byte.valueOf((byte)2));
            fecCombo.addKeyedItem("3/4",Byte.valueOf((byte)3));
            fecCombo.addKeyedItem("5/6",Byte.valueOf((byte)4));
            fecCombo.addKeyedItem("7/8",Byte.valueOf((byte)5));
            fecCombo.addKeyedItem("8/9",Byte.valueOf((byte)6));
            fecCombo.addKeyedItem("9/10",Byte.valueOf((byte)7));
            return;
          }
          if(standardCombo.getSelectedItem()=="DVB-S2"){
            fecCombo.addKeyedItem("1/2",Byte.valueOf((byte)1));
            fecCombo.addKeyedItem("2/3",Byte.valueOf((byte)2));
            fecCombo.addKeyedItem("3/4",Byte.valueOf((byte)3));
            fecCombo.addKeyedItem("5/6",Byte.valueOf((byte)4));
            fecCombo.addKeyedItem("7/8",Byte.valueOf((byte)5));
            fecCombo.addKeyedItem("8/9",Byte.valueOf((byte)6));
            fecCombo.addKeyedItem("9/10",Byte.valueOf((byte)7));
            fecCombo.addKeyedItem("1/4",Byte.valueOf((byte)8));
            fecCombo.addKeyedItem("1/3",Byte.valueOf((byte)9));
            fecCombo.addKeyedItem("2/5",Byte.valueOf((byte)10));
            fecCombo.addKeyedItem("3/5",Byte.valueOf((byte)11));
            fecCombo.addKeyedItem("4/5",Byte.valueOf((byte)12));
          }
        }
      });
    }
    else if (kind == 3) {
      modulationLabel = new ErrorLabel("Modulation :",SwingConstants.LEFT);
      modulationCombo = new KeyedComboBox();
      modulationCombo.addKeyedItem("4 QAM",Byte.valueOf((byte)5));
      modulationCombo.addKeyedItem("16 QAM",Byte.valueOf((byte)0));
      modulationCombo.addKeyedItem("32 QAM",Byte.valueOf((byte)1));
      modulationCombo.addKeyedItem("64 QAM",Byte.valueOf((byte)2));
      modulationCombo.addKeyedItem("128 QAM",Byte.valueOf((byte)3));
      modulationCombo.addKeyedItem("256 QAM",Byte.valueOf((byte)4));
      // Cable frequencies start with 16 QAM, key 0, selected.
      modulationCombo.selectByValue(Byte.valueOf((byte)0));
    }
    
    listModel = new DefaultListModel();
    frequencyList = new JList(listModel);
    frequencyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    frequencyList.addListSelectionListener(this);
    listScroll = new JScrollPane(frequencyList);
    listScroll.setBorder(BorderFactory.createLineBorder(Color.darkGray,2));
    listScroll.setPreferredSize(new Dimension(200,200));
    
    clearButton = new JButton("Clear");
    clearButton.addActionListener(buttonListener);
    addButton = new JButton("Add");
    addButton.addActionListener(buttonListener);
    removeButton = new JButton("Remove");
    removeButton.addActionListener(buttonListener);
    loadDefaultButton = new JButton("Load Default Information");
    loadDefaultButton.addActionListener(buttonListener);
    
    // i is the next free grid row. Frequency is row 0 and symbol rate row 1. Satellite kinds then
    // take rows 2 to 4 and the list starts at row 5. Kind 3 takes row 2 and the list starts at row
    // 3.
    int i =0; 

    frequencyPanel.add(frequencyLabel,new GridBagConstraints(0,i,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,0,2,0),0,0));
    frequencyPanel.add(frequencyField,new GridBagConstraints(1,i,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,0,2,0),0,0));
    frequencyPanel.add(clearButton,new GridBagConstraints(3,i,1,2,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
    switch(ThemeManager.getInstance().getLayoutStyle()) {
      case 1:
        clearButton.setPreferredSize(new Dimension(100,20));
        // Adding clearButton again moves it within the same panel, so the constraints used in this
        // switch are the ones that take effect.
        frequencyPanel.add(clearButton,new GridBagConstraints(3,i,1,2,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
        break;
      default:
        frequencyPanel.add(clearButton,new GridBagConstraints(3,i,1,2,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
        break;
    }
    i++;

    frequencyPanel.add(symbolRateLabel,new GridBagConstraints(0,i,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,0,2,0),0,0));
    frequencyPanel.add(symbolRateField,new GridBagConstraints(1,i,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,0,2,0),0,0));
    i++;

    switch(ThemeManager.getInstance().getLayoutStyle()) {
      case 1:
        addButton.setPreferredSize(new Dimension(100,20));
        frequencyPanel.add(addButton,new GridBagConstraints(3,i,1,2,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
        break;
      default:
        frequencyPanel.add(addButton,new GridBagConstraints(3,i,1,2,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
        break;
    }

    if (kind == 16 || kind == 0 || kind == 32) {
      frequencyPanel.add(polarizationLabel,new GridBagConstraints(0,i,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,0,2,0),0,0));
      frequencyPanel.add(polarizationCombo,new GridBagConstraints(1,i,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,0,2,0),0,0));
      i++;

      frequencyPanel.add(fecLabel,new GridBagConstraints(0,i,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,0,2,0),0,0));
      frequencyPanel.add(fecCombo,new GridBagConstraints(1,i,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,0,2,0),0,0));
      i++;

      frequencyPanel.add(standardLabel,new GridBagConstraints(0,i,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,0,2,0),0,0));
      frequencyPanel.add(standardCombo,new GridBagConstraints(1,i,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,0,2,0),0,0));
      i++;
    }
    else if (kind == 3) {
      frequencyPanel.add(modulationLabel,new GridBagConstraints(0,i,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,0,2,0),0,0));
      frequencyPanel.add(modulationCombo,new GridBagConstraints(1,i,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,0,2,0),0,0));
      i++;
    }
    
    // The list spans two columns and eight rows, with both weights 1.0, so it takes the extra
    // space when the dialog is resized.
    frequencyPanel.add(listScroll,new GridBagConstraints(0,i,2,8,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(2,2,2,2),0,0));
    
    switch(ThemeManager.getInstance().getLayoutStyle()) {
      case 1:
        removeButton.setPreferredSize(new Dimension(100,20));
        loadDefaultButton.setPreferredSize(new Dimension(100,20));
        frequencyPanel.add(removeButton,new GridBagConstraints(3,i,1,2,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
        // The Load Default button sits two rows below Remove, matching the two-row span of each
        // button in column 3.
        if ((kind == 16 || kind == 0 || kind == 32) && mode!=NEW_MODE) //add the button only in modify mode
          frequencyPanel.add(loadDefaultButton,new GridBagConstraints(3,i+2,1,2,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
        break;
      default:
        frequencyPanel.add(removeButton,new GridBagConstraints(3,i,1,2,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(2,2,2,2),0,0));
        if ((kind == 16 || kind == 0 || kind == 32) && mode!=NEW_MODE) //add the button only in modify mode
          frequencyPanel.add(loadDefaultButton,new GridBagConstraints(3,i+2,1,2,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(2,2,2,2),0,0));
        break;
    }
    
    buttonPanel = new JPanel();
    buttonPanel.setOpaque(false);
    okButton = new JButton("OK");
    okButton.addActionListener(buttonListener);
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(buttonListener);
    
    // Layout style 1 gives the OK and Cancel buttons a fixed size and centres each in its own
    // cell. Any other style gives them two equal cells of a one-row grid.
    switch(ThemeManager.getInstance().getLayoutStyle()) {
      case 1:
        buttonPanel.setLayout(new GridBagLayout());
        okButton.setPreferredSize(new Dimension(130,25));
        cancelButton.setPreferredSize(new Dimension(130,25));
        buttonPanel.add(okButton,new GridBagConstraints(0,2,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,5,5,0),0,0));
        buttonPanel.add(cancelButton,new GridBagConstraints(1,2,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
        break;
      default:
        buttonPanel.setLayout(new GridLayout(1,2));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        break;
    }
    
    getContentPane().add(generalPanel,BorderLayout.NORTH);
    getContentPane().add(frequencyPanel,BorderLayout.CENTER);
    getContentPane().add(buttonPanel,BorderLayout.SOUTH);
  }
  
  /**
   * Returns null after Cancel, and null in new mode if no save succeeded. After a successful OK it
   * returns the Broadcaster that saveInfo filled.
   */
  public final Broadcaster getInfo() {
    
    return info;
  }
  
  public final void valueChanged(ListSelectionEvent e) {
    
    try {
      // When the selection is cleared, getSelectedValue is null and populateFields throws. The
      // empty catch leaves the fields as they were.
      TuningParams params = (TuningParams)((JList)e.getSource()).getSelectedValue();
      populateFields(params);
    }
    catch(Exception ex) {
    }
  }


  /**
   * Whether the current device's tuner takes these values. The tuner settings
   * (TunableService.getTuner(), ChannelSettings) keep no frequency or symbol rate limits, so
   * the values the fields accepted pass for any device with a tuner; a device without one
   * (or no device) takes none.
   */
  private static boolean isSupportedByCurrentTuner(TuningParams params) {
    // Called by addFrequency after the fields have been parsed into params, so params is non-null
    // on that path.
    Object device = DeviceManager.getInstance().getCurrentDevice();
    return (params != null)
        && (device instanceof com.cytaria.polarplusmanager.dao.TunableService);
  }
}

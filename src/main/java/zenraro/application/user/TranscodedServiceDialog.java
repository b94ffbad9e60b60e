/*
 * Runs a modal Swing dialog that adds, modifies or shows a transcoded service in three tabs: input
 * (IP, port, component PIDs), transcoding parameters, and output (service name plus an
 * OutputConfigPanel). A constructor fixes the mode, builds every widget in initComponents, then
 * fills them from defaults (add) or from a cloned MultiInputService (modify or view). Save runs
 * validateInputs, copies the fields back into serviceModel, lets outputStreamingPanel write its
 * part, and hides the dialog. Cancel and OK set serviceModel to null, so the caller reads
 * getServiceModel after the modal dialog returns and treats null as nothing saved.
 */
package zenraro.application.user;

import zenraro.satdata.ElementaryStream;

import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.userinterface.ColoredTabbedPane;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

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
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * The mode value chosen in a constructor decides which widgets are editable, which buttons exist
 * and which checks validateInputs runs, so every method here depends on it.
 */
public final class TranscodedServiceDialog extends JDialog {
	/**
	 * One renderer shared by the four combos on the transcoding tab; it is built with a flag that
	 * is true only in read-only mode 102.
	 */
	private ComboRenderer listRenderer;
	/**
	 * validateInputs refers to tabs by index 0, 1 and 2 in setTabAlert, so the tabs must keep the
	 * add order Input, Transcoding, Output used in initComponents.
	 */
	private ColoredTabbedPane tabbedPane;

	private JPanel inputPanel;
	private JPanel streamingPanel;	
	
	private ErrorLabel portLabel;
	private JTextField portField;
	
	private ErrorLabel ipAddressLabel;
	private IpAddressField ipAddressField;

	private ErrorLabel componentListLabel;
	/**
	 * Holds only ElementaryStream objects; containsPid, saveService and getComponentList cast
	 * every element to that type.
	 */
	private JList componentList;
	private DefaultListModel componentListModel;
	private JScrollPane componentScrollPane;
	/**
	 * Both component buttons stay null in mode 102, and each use of them in initComponents sits
	 * behind the same mode check.
	 */
	private JButton removeComponentButton;
	private JButton addComponentButton;
		
	private JPanel transcodingTabPanel;
	
	private JPanel transcodingPanel;
	
	private ErrorLabel videoCodecLabel;
	/**
	 * The item text is passed to setVideoCodecName on save and compared with "H-264" in the mode-6
	 * output check, so the labels are part of the data.
	 */
	private JComboBox videoCodecCombo;
	
	private ErrorLabel videoBitRateLabel;
	/**
	 * Editable, so a rate that is not in the list can be typed; validateInputs parses a value only
	 * when it is typed (selected index -1).
	 */
	private JComboBox videoBitRateCombo;
	
	private ErrorLabel videoResolutionLabel;
	/**
	 * Holds ResolutionOption objects; an option of kind 1 shows and uses the width/height fields,
	 * while the other kinds supply their own width and height.
	 */
	private JComboBox videoResolutionCombo;	
	
	private ErrorLabel videoWidthLabel;
	private JTextField videoWidthField;
	private ErrorLabel videoHeightLabel;
	private JTextField videoHeightField;
	private ErrorLabel frameRateLabel;
	private JTextField frameRateField;	
	private ErrorLabel maxGopLabel;
	private JTextField maxGopField;	
	private ErrorLabel minGopLabel;
	private JTextField minGopField;
	
	private ErrorLabel audioCodecLabel;
	/**
	 * The selected index itself is saved as the audio codec code, so the order of the items is
	 * part of the stored data.
	 */
	private JComboBox audioCodecCombo;
	
	private ErrorLabel audioBitRateLabel;
	private JComboBox audioBitRateCombo;
	
	private JPanel outputTabPanel;
	
	private JPanel serviceNamePanel;
	private ErrorLabel serviceNameLabel;
	private JTextField serviceNameField;
		
	/**
	 * Owns the output settings; it gets this dialog and the mode, loads from and writes to
	 * serviceModel, and is told about each component added or removed so it keeps up with the
	 * list.
	 */
	private OutputConfigPanel outputStreamingPanel;

	private JPanel buttonPanel;	
	private JButton saveButton;	
	private JButton cancelButton;
	private JButton okButton;
		
	// 100 = add, 101 = modify, 102 = read-only information
	private int mode;	
	
	/**
	 * The model this dialog edits; closeDialog sets it to null, so a non-null value after the
	 * modal dialog returns means the user saved.
	 */
	private MultiInputService serviceModel;

	/**
	 * Add-mode constructor: widgets are built before setDefaultValues runs, because that method
	 * writes into them. Any exception is swallowed with no output, unlike in the other
	 * constructor.
	 */
	public TranscodedServiceDialog(JFrame parent) {
		super(parent,"Add New Transcoded Service",true);		
		try
		{
			this.mode=100;
			this.serviceModel = new MultiInputService();			
			initComponents();						
			setDefaultValues();			
			// Places the dialog at a quarter of the free width and a seventh of the free height,
			// using the dialog's size before pack(); if that size is still 0x0, a 1920x1080 screen
			// gives (480, 154).
			setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()-this.getSize().width)/4,(int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight()-this.getSize().height)/7);
			pack();
		} 
		catch(Exception e)
		{
		}
	}

	/**
	 * Used for modify (101) and read-only (102). Only 101 gets the "Modify" title, and any other
	 * value gets the information title. Edits go to the object returned by ms.clone(), and
	 * getServiceModel hands that object back rather than ms.
	 */
	public TranscodedServiceDialog(JFrame parent,MultiInputService ms,int mode) {
		super(parent,true);
		try
		{
			this.mode=mode;
			this.serviceModel=ms.clone();
			if(mode==101){
				setTitle("Modify Transcoded Service");				
			}
			else{				
				setTitle("Transcoded Service Information");				
			}			
			initComponents();							
			// Needs the widgets and outputStreamingPanel that initComponents created.
			populateFields();
			setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()-this.getSize().width)/4,(int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight()-this.getSize().height)/7);
			pack();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initComponents() {
				
		// Shared handler that dispatches on the button's text, so renaming the "Remove Comp" or
		// "Add Comp" labels disconnects their actions without any error.
		ActionListener actionListener = new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				String cmdName = ((JButton)e.getSource()).getText();
				if (cmdName.equals("Remove Comp")) {
					removeSelectedComponents();
				} else if (cmdName.equals("Add Comp")) {
					addComponent();
				}
			}
		};
		
		this.listRenderer = new ComboRenderer(mode == 102);
		
		streamingPanel = new JPanel(new GridBagLayout());
		streamingPanel.setBorder(new TitledBorder(
				BorderFactory.createEtchedBorder(Color.white, new Color(148,
						145, 140)), "Streaming Information"));
		streamingPanel.setOpaque(false);
		
		this.ipAddressLabel = new ErrorLabel("IP Address:",SwingConstants.LEFT);
		this.ipAddressField = new IpAddressField();
		// The IP field and port field are editable only in add mode; saveService writes them back
		// only in mode 100, so in modify mode they show the loaded input unchanged.
		this.ipAddressField.setFieldsEditable(mode == 100);
		
		this.portLabel = new ErrorLabel("Port :",SwingConstants.LEFT);
		this.portField = new JTextField();		
		this.portField.setEditable(mode == 100);
		
		this.componentListLabel = new ErrorLabel("Component List:",SwingConstants.LEFT);
		this.componentListModel = new DefaultListModel();
		this.componentList = new JList(componentListModel);
		this.componentScrollPane = new JScrollPane(componentList);
		this.componentScrollPane.setPreferredSize(new Dimension(180,100));
		if(mode != 102){
			this.removeComponentButton = new JButton("Remove Comp");
			this.removeComponentButton.addActionListener(actionListener);
			this.addComponentButton = new JButton("Add Comp");
			this.addComponentButton.addActionListener(actionListener);
		}
		
		streamingPanel.add(ipAddressLabel,new GridBagConstraints(0, 0, 1, 1, 1.0,1.0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2, 5, 2, 2),0,0));
		streamingPanel.add(ipAddressField,new GridBagConstraints(1,0,1,1,1.0,1.0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2, 2, 2, 5),0,0));
		streamingPanel.add(portLabel,new GridBagConstraints(0, 1, 1, 1, 1.0,1.0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(5, 5, 2, 2),0,0));
		streamingPanel.add(portField,new GridBagConstraints(1,1,1,1,1.0,1.0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(5,2,2,5),0,0));		
		streamingPanel.add(componentListLabel, new GridBagConstraints(0, 2, 2,1, 1.0,1.0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
		streamingPanel.add(this.componentScrollPane, new GridBagConstraints(0, 3, 2, 3, 1.0,1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 5, 5), 0, 0));
		if(mode != 102){
			// Theme mode 1 gives fixed 160x25 buttons with no fill; any other theme stretches them
			// across their grid cells.
			switch (ThemeManager.getInstance().getThemeMode()) {
			case 1:
				addComponentButton.setPreferredSize(new Dimension(160, 25));
				removeComponentButton.setPreferredSize(new Dimension(160, 25));
				streamingPanel.add(removeComponentButton, new GridBagConstraints(0, 6, 1, 1,1.0,1.0,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 2),0, 0));
				streamingPanel.add(addComponentButton, new GridBagConstraints(1, 6,1,1,1.0,1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,new Insets(2, 2, 2, 5),0, 0));
				break;

			default:
				streamingPanel.add(removeComponentButton, new GridBagConstraints(0, 6, 1, 1,1.0,1.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 2),0, 0));
				streamingPanel.add(addComponentButton, new GridBagConstraints(1, 6,1,1,1.0,1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(2, 2, 2, 5),0, 0));
				break;
			}
		}
		
		this.inputPanel = new PaintedPanel(new GridBagLayout());		
		this.inputPanel.add(streamingPanel, new GridBagConstraints(0, 0, 6, 1,1.0,1.0, GridBagConstraints.PAGE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 45, 5), 0, 0));
		
		this.transcodingPanel = new JPanel(new GridBagLayout());	
		this.transcodingPanel.setOpaque(false);
		this.transcodingPanel.setBorder(new TitledBorder(
				BorderFactory.createEtchedBorder(Color.white, new Color(148,
						145, 140)), "Transcoding Information"));
		
		this.videoCodecLabel = new ErrorLabel("Video Codification:",SwingConstants.LEFT);
		this.videoCodecCombo = new JComboBox();
		this.videoCodecCombo.addItem("H-264");
		this.videoCodecCombo.addItem("MPEG-2 video");
		this.videoCodecCombo.addItem("MPEG-4 video");
		this.videoCodecCombo.setEnabled(mode!=102);
		this.videoCodecCombo.setRenderer(listRenderer);
		
		this.videoBitRateLabel = new ErrorLabel("Video Bit Rate (Kb/s):",SwingConstants.LEFT);
		this.videoBitRateCombo = new JComboBox();
		this.videoBitRateCombo.setEditable(mode!=102);
		this.videoBitRateCombo.addItem("3072");
		this.videoBitRateCombo.addItem("2048");
		this.videoBitRateCombo.addItem("1024");
		this.videoBitRateCombo.addItem("768");
		this.videoBitRateCombo.addItem("512");
		this.videoBitRateCombo.addItem("384");
		this.videoBitRateCombo.addItem("256");
		this.videoBitRateCombo.addItem("192");
		this.videoBitRateCombo.addItem("128");
		this.videoBitRateCombo.addItem("96");
		this.videoBitRateCombo.addItem("64");
		this.videoBitRateCombo.addItem("32");
		this.videoBitRateCombo.addItem("16");
		this.videoBitRateCombo.setRenderer(listRenderer);
		this.videoBitRateCombo.setEnabled(mode!=102);
		
		this.videoResolutionLabel = new ErrorLabel("Video Resolution:",SwingConstants.LEFT);
		this.videoResolutionCombo = new JComboBox();
		this.videoResolutionCombo.setRenderer(listRenderer);
		this.videoResolutionCombo.setEnabled(mode!=102);
		
		// One entry for each ResolutionOption.loadAll result, in the returned order;
		// setDefaultValues selects index 0, so the first option is the default for new services.
		ResolutionOption[] options = ResolutionOption.loadAll();
		for(int i=0; i< options.length ; i++){
			this.videoResolutionCombo.addItem(options[i]);
		}

		// Keeps the visibility of the width/height rows in step with the selected resolution
		// option.
		this.videoResolutionCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				updateResolutionFields();
			}
		});		
		videoWidthLabel = new ErrorLabel("Video width: ", SwingConstants.LEFT);
		// Only the two labels start hidden here; updateResolutionFields sets the visibility of
		// both the labels and the fields once a selection fires the combo's listener.
		videoWidthLabel.setVisible(false);
		videoWidthField=new JTextField();
		videoWidthField.setPreferredSize(new Dimension(80,20));
		videoWidthField.setEditable(mode!=102);
		videoHeightLabel = new ErrorLabel("Video height: ", SwingConstants.LEFT);	
		videoHeightLabel.setVisible(false);
		videoHeightField=new JTextField();
		videoHeightField.setPreferredSize(new Dimension(80,20));
		videoHeightField.setEditable(mode!=102);
		
		this.frameRateLabel = new ErrorLabel("Frames per second: ",SwingConstants.LEFT);
		this.frameRateField = new JTextField();
		this.frameRateField.setEditable(mode!=102);
		
		this.maxGopLabel = new ErrorLabel("GOP max.:",SwingConstants.LEFT);
		this.maxGopField = new JTextField();
		this.maxGopField.setEditable(mode!=102);
		
		this.minGopLabel = new ErrorLabel("GOP min.:",SwingConstants.LEFT);
		this.minGopField= new JTextField();
		this.minGopField.setEditable(mode!=102);		
		
		this.audioCodecLabel = new ErrorLabel("Audio Codification:",SwingConstants.LEFT);
		this.audioCodecCombo = new JComboBox();		
		this.audioCodecCombo.addItem("AAC (LATM)");
		this.audioCodecCombo.addItem("MPEG-2 audio");
		this.audioCodecCombo.addItem("MPEG-1 audio");		
		this.audioCodecCombo.addItem("AC3/A52 audio");
		this.audioCodecCombo.setRenderer(listRenderer);
		this.audioCodecCombo.setEnabled(mode!=102);
		
		this.audioBitRateLabel=new ErrorLabel("Audio Bit Rate (Kb/s):",SwingConstants.LEFT);
		this.audioBitRateCombo = new JComboBox();
		this.audioBitRateCombo.setEditable(mode!=102);
		this.audioBitRateCombo.addItem("512");
		this.audioBitRateCombo.addItem("256");
		this.audioBitRateCombo.addItem("192");
		this.audioBitRateCombo.addItem("128");
		this.audioBitRateCombo.addItem("96");
		this.audioBitRateCombo.addItem("64");
		this.audioBitRateCombo.addItem("32");
		this.audioBitRateCombo.setRenderer(listRenderer);
		this.audioBitRateCombo.setEnabled(mode!=102);
		
		this.transcodingPanel.add(videoCodecLabel,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,new Insets(5, 5, 0, 0), 0, 0));
		this.transcodingPanel.add(videoCodecCombo,    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,new Insets(5, 40, 0, 5), 0, 0));
		this.transcodingPanel.add(videoBitRateLabel,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,new Insets(5, 5, 0, 0), 0, 0));
		this.transcodingPanel.add(videoBitRateCombo,  new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,new Insets(5, 40, 0, 5), 0, 0));
		this.transcodingPanel.add(videoResolutionLabel,  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,new Insets(5, 5, 0, 0), 0, 0));
		this.transcodingPanel.add(videoResolutionCombo,  new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,new Insets(5, 40, 0, 5), 0, 0));
		this.transcodingPanel.add(videoWidthLabel,  	new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,new Insets(5, 25, 0, 0), 0, 0));
		this.transcodingPanel.add(videoWidthField,  	new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,new Insets(5, 40, 0, 5), 0, 0));
		this.transcodingPanel.add(videoHeightLabel,  new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,new Insets(5, 25, 0, 0), 0, 0));
		this.transcodingPanel.add(videoHeightField,  	new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,new Insets(5, 40, 0, 5), 0, 0));
		this.transcodingPanel.add(frameRateLabel,    new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,new Insets(5, 5, 0, 0), 0, 0));
		this.transcodingPanel.add(frameRateField,    new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,new Insets(5, 40, 0, 5), 0, 0));
		this.transcodingPanel.add(maxGopLabel,  new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,new Insets(5, 5, 0, 0), 0, 0));
		this.transcodingPanel.add(maxGopField,       new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,new Insets(5, 40, 0, 5), 0, 0));
		this.transcodingPanel.add(minGopLabel,   new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,new Insets(5, 5, 0, 0), 0, 0));
		this.transcodingPanel.add(minGopField,    new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,new Insets(5, 40, 0, 5), 0, 0));
		this.transcodingPanel.add(audioCodecLabel,    new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,new Insets(5, 5, 0, 0), 0, 0));
		this.transcodingPanel.add(audioCodecCombo,    new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,new Insets(5, 40, 0, 5), 0, 0));
		this.transcodingPanel.add(audioBitRateLabel,  new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,new Insets(5, 5, 0, 0), 0, 0));
		this.transcodingPanel.add(audioBitRateCombo,  new GridBagConstraints(1, 9, 1, 1, 1.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,new Insets(5, 40, 0, 5), 0, 0));
		
		this.transcodingTabPanel = new PaintedPanel(new GridBagLayout());
		this.transcodingTabPanel.add(transcodingPanel, new GridBagConstraints(0, 0, 1, 1,1.0,1.0, GridBagConstraints.PAGE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 2, 2), 0, 0));
		
		this.outputTabPanel = new PaintedPanel(new GridBagLayout());
		
		this.serviceNamePanel = new JPanel(new GridBagLayout());
		this.serviceNamePanel.setOpaque(false);
		
		this.serviceNameLabel = new ErrorLabel("Service Name :",SwingConstants.LEFT);		
		this.serviceNameField = new JTextField();		
		this.serviceNameField.setEditable(mode!=102);
		serviceNamePanel.add(serviceNameLabel,new GridBagConstraints(0,0,1,1,0.0,1.0, GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(2,5,0,2),0,0));		
		serviceNamePanel.add(serviceNameField,new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,new Insets(2,80, 0, 2), 0, 0));
		
		// Needs the mode so it can apply the same editability; it must exist before populateFields
		// or setDefaultValues calls loadConfig on it.
		this.outputStreamingPanel = new OutputConfigPanel(this,mode);
		
		outputTabPanel.add(serviceNamePanel, new GridBagConstraints(0, 0, 1, 1, 1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
		outputTabPanel.add(outputStreamingPanel, new GridBagConstraints(0, 1, 1, 4, 1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
		
		buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setOpaque(false);
		// Read-only mode gets a single OK button that only closes the dialog; the other modes get
		// Save and Cancel.
		if (mode == 102) {
			this.okButton = new JButton("OK");
			this.okButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					closeDialog();
				}
			});
			switch (ThemeManager.getInstance().getThemeMode()) {
			case 1:
				okButton.setPreferredSize(new Dimension(130, 25));				
				buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1,1.0,1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 10, 0), 0, 0));
				break;

			default:
				buttonPanel.add(okButton,new GridBagConstraints(0, 0, 1, 1, 1.0,1.0, GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				break;
			}

		} else {
			// Botones...
			this.saveButton = new JButton("Save");
			this.saveButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					saveService();
				}
			});

			this.cancelButton = new JButton("Cancel");
			this.cancelButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					closeDialog();
				}
			});
			switch (ThemeManager.getInstance().getThemeMode()) {
			case 1:
				saveButton.setPreferredSize(new Dimension(130, 25));
				cancelButton.setPreferredSize(new Dimension(130, 25));
				buttonPanel.add(saveButton, new GridBagConstraints(0, 0, 1, 1,1.0,1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 10, 0), 0, 0));
				buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1,1.0,1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 10, 0), 0, 0));
				break;

			default:
				buttonPanel.add(saveButton,new GridBagConstraints(0, 0, 1, 1, 1.0,1.0, GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				buttonPanel.add(cancelButton,new GridBagConstraints(1, 0, 1, 1, 1.0,1.0, GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				break;
			}
		}
		
		// Content				
		this.setContentPane(new PaintedPanel());
		this.getContentPane().setLayout(new BorderLayout(20, 10));
		this.tabbedPane=new ColoredTabbedPane();		
		tabbedPane.add("Input Streaming",this.inputPanel);		
		tabbedPane.add("Transcoding Information",this.transcodingTabPanel);		
		// Tab order set here is the index order that validateInputs uses for its tab alerts.
		tabbedPane.add("Output Streaming", this.outputTabPanel);
		this.getContentPane().add(tabbedPane, BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Copies the cloned model into the widgets; the read-back of each StreamFormat slot mirrors
	 * how saveService writes it.
	 */
	private void populateFields() {
		
		Address input = this.serviceModel.getPrimaryDestination();		
		this.ipAddressField.setAddressText(input.getHost());
		this.portField.setText(String.valueOf(input.getPort()));
		ElementaryStream[] components=this.serviceModel.getPids();
		for(int i=0;i<components.length;i++){
			this.componentListModel.addElement(components[i]);
		}
		
		StreamFormat outputConfig=this.serviceModel.getTranscodeSettings();
		// Codes 0, 2 and 3 map to combo labels; any other code leaves the current selection as it
		// is.
		switch (outputConfig.getVideoCodec()) {
		case 0:
			this.videoCodecCombo.setSelectedItem("H-264");
			break;
			
		case 2:
			this.videoCodecCombo.setSelectedItem("MPEG-2 video");
			break;
			
		case 3:
			this.videoCodecCombo.setSelectedItem("MPEG-4 video");
			break;
			
		default:
			break;
		}

		// The short bitrate is masked so it reads as unsigned: a saved 50000 is stored as short
		// -15536, and -15536 & 0xFFFF gives 50000 again. In read-only mode the combo is not
		// editable, so a value that is not in the list is not selected.
		this.videoBitRateCombo.setSelectedItem(String.valueOf(outputConfig.getVideoBitrate()&0xFFFF));
		// Uses the code directly as an index; a code outside 0..3 makes setSelectedIndex throw
		// IllegalArgumentException, which the constructor catches and prints, leaving the
		// remaining fields unfilled.
		this.audioCodecCombo.setSelectedIndex(outputConfig.getAudioCodec());
		this.audioBitRateCombo.setSelectedItem(String.valueOf(outputConfig.getTotalBitrate()));
		
		// Width and height are kept in StreamFormat's audio-bitrate and sample-rate slots, written
		// the same way by saveService, and find turns that pair into a combo option.
		ResolutionOption option = ResolutionOption.find(outputConfig.getAudioBitrate(), outputConfig.getSampleRate());
		// For a kind-1 option the stored numbers are also put into the text fields, masked to read
		// as unsigned.
		if(option.getKind() == 1){
			this.videoResolutionCombo.setSelectedItem(option);
			this.videoWidthField.setText(Integer.toString(outputConfig.getAudioBitrate()&0xFFFF));
			this.videoHeightField.setText(Integer.toString(outputConfig.getSampleRate()&0xFFFF));
		}
		else{
			this.videoResolutionCombo.setSelectedItem(option);
		}
		
		// Frame rate, maximum GOP and minimum GOP round-trip through the profile, level and
		// frame-rate slots, in that order, as saveService writes them.
		this.frameRateField.setText(Byte.toString(outputConfig.getProfile()));
		this.maxGopField.setText(Byte.toString(outputConfig.getLevel()));
		this.minGopField.setText(Byte.toString(outputConfig.getFrameRate()));
		
		this.serviceNameField.setText(this.serviceModel.getServiceName());
		this.outputStreamingPanel.loadConfig(this.serviceModel);
	}
	
	/**
	 * Add-mode setup: fills the transcoding widgets from StreamFormat.defaults(), then seeds the
	 * new model before the output panel reads it.
	 */
	private void setDefaultValues() {
		
		StreamFormat outputConfig=StreamFormat.defaults();
		switch (outputConfig.getVideoCodec()) {
		case 0:
			this.videoCodecCombo.setSelectedItem("H-264");
			break;
			
		case 2:
			this.videoCodecCombo.setSelectedItem("MPEG-2 video");
			break;
			
		case 3:
			this.videoCodecCombo.setSelectedItem("MPEG-4 video");
			break;
			
		default:
			break;
		}

		this.videoBitRateCombo.setSelectedItem(String.valueOf(outputConfig.getVideoBitrate()&0xFFFF));
		// Selects the first resolution option as the default for new services.
		this.videoResolutionCombo.setSelectedIndex(0);
		this.frameRateField.setText(Byte.toString(outputConfig.getProfile()));
		this.maxGopField.setText(Byte.toString(outputConfig.getLevel()));
		this.minGopField.setText(Byte.toString(outputConfig.getFrameRate()));
		
		this.audioCodecCombo.setSelectedIndex(outputConfig.getAudioCodec());
		this.audioBitRateCombo.setSelectedItem(String.valueOf(outputConfig.getTotalBitrate()));
		this.serviceNameField.setText("Service TRANS.");

		// Sets fixed profile, PID mask and transport-mode values on the model, then adds a default
		// input destination on port 50000, using the address the streaming list view reports for
		// that port.
		this.serviceModel.setProfile((byte)-1);
		this.serviceModel.setPidMask((short)0x1FFF);
		this.serviceModel.setTransportMode((byte)0);
		String ip=DeviceManager.getInstance().getStreamingListView().getAddressForPort(50000);
		Address defaultInput = new Address(ip,50000,50000);
		this.serviceModel.addDestination(defaultInput);
		// Must come after the model is seeded, so the output panel loads the default destination.
		this.outputStreamingPanel.loadConfig(this.serviceModel);
	}
	
	/**
	 * Removes the selected entries from the component list and tells the output panel about each
	 * one; with nothing selected it only shows a warning.
	 */
	private void removeSelectedComponents() {

		int filas[];
		Object servicio = null;
		
		/*Comprobar si hay servicios seleccionados*/
		if((filas = this.componentList.getSelectedIndices()).length == 0){
			JOptionPane.showOptionDialog(this, "Please, select at least one component to remove.", "Removing Components", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
		else{
			// Walks the selected indices from last to first so each removal does not shift the
			// rows still to be removed: with rows 1 and 3 selected, row 3 goes first and index 1
			// still points at the same item. An exception on one row skips only that row.
			for(int i=filas.length-1;i>=0;i--){
					try{
						servicio = this.componentListModel.getElementAt(filas[i]);
						this.componentListModel.removeElementAt(filas[i]);
						
						if(servicio != null){
							// Passes the removed stream's id and the index it had, so the output
							// panel can update its own data for that component.
							this.outputStreamingPanel.onPidRemapUpdated(((ElementaryStream)servicio).getId(), filas[i]);
						}
					}
					catch(Exception e){	}
			}
		}
	}
	
	/**
	 * Lets the user pick a component and adds it to the list; in modify mode the candidates come
	 * from the matching device service, and otherwise a new PID is entered.
	 */
	private void addComponent() {

		ComponentPicker remapDialog = null;
		Vector components = new Vector(0);
		// The offset passed to ComponentPicker is 200 when the candidates come from the original
		// service in modify mode, and 300 in every other case.
		int componentsOffset = 200;
		boolean readFromService = false;
		
		if(this.mode == 101){
			
			Enumeration allStreams;
			StreamInfo servicio;
			Enumeration streamAddresses;
			StreamAddress component;
	
			//Inicializar la clave del servicio a buscar para hallar el servicio original
			String ip = this.serviceModel.getPrimaryDestination().getHost();
			int port = this.serviceModel.getPrimaryDestination().getPort();
			
			// Scans every device's services; readFromService in both loop conditions stops the
			// scan at the first match.
			allStreams = DeviceManager.getInstance().getDevices().elements();
			
			while(allStreams.hasMoreElements() && !readFromService){
				Enumeration tmp = ((AbstractDevice)allStreams.nextElement()).getServices().elements();
				while(tmp.hasMoreElements() && !readFromService){	 	
					servicio = (StreamInfo)tmp.nextElement();
					// A service matches when its description contains the input host text and its
					// first PID equals the input port.
					if(servicio.getDescription().indexOf(ip) != -1 && servicio.getFirstPid() == port){
						readFromService = true;
						//Obtener los componentes del servicio 
						streamAddresses = servicio.getStreamAddresses().elements();
						while(streamAddresses.hasMoreElements()){					
							component = (StreamAddress)streamAddresses.nextElement();
							// PIDs already in the list are not offered again.
							if(!this.containsPid((short)component.getPid())){
								ElementaryStream cmp = new ElementaryStream((short)component.getPid());
								
								// Map the source stream type to the component type; type 3 is not offered
								switch(component.getStreamType()){
								case 1:
									cmp.setType((byte) -15);
									break;
								case 2:
									cmp.setType((byte) -16);
									break;
								case 3:
									// This continue belongs to the enclosing while loop, so a
									// stream of type 3 is dropped before components.add.
									continue;
								case 4:
									cmp.setType((byte) -128);
									break;
								case 96:
									cmp.setType((byte) 27);
									break;
								case 97:
									cmp.setType((byte) -15);
									break;
								default:
									break;
								}
								components.add(cmp);
							}
						}
					}
				}
			}
			// A match with no new PIDs shows a warning and returns without opening the picker.
			// When no service matches at all, the code goes on with an empty candidate list and
			// offset 300.
			if(readFromService && components.size() == 0){
				JOptionPane.showOptionDialog(this, "There aren't any more PIDs in the original service to add.", "Add Component", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
				return;
			}
		}   

		if(this.mode == 100 || !readFromService){
			componentsOffset = 300;
		}		
		
		// isConfirmed is read right after construction, and close runs at the end whether or not
		// the user confirmed.
		remapDialog = new ComponentPicker(this,components.toArray(),componentsOffset);
		
		short remappedPid;
		if (remapDialog.isConfirmed()) {
			// With candidates from the original service, the picked ElementaryStream object is
			// added as it is. Otherwise a new ElementaryStream is built from the entered PID with
			// type -1.
			if(this.mode != 100 && readFromService){
				Object elem;
				elem = remapDialog.getSelectedComponent();
				if (elem instanceof ElementaryStream) {
					ElementaryStream es = (ElementaryStream) elem;
					this.componentListModel.addElement(es);
					// The output panel is told only after the list itself has grown.
					this.outputStreamingPanel.addComponent();
				}
			}
			else{
				remappedPid = remapDialog.getRemappedPid() ;
				ElementaryStream pid = new ElementaryStream(remappedPid, (byte) -1);
				this.componentListModel.addElement(pid);
				this.outputStreamingPanel.addComponent();
			}
		}
		
		remapDialog.close();

	}
	
	private void updateResolutionFields(){
		ResolutionOption option = (ResolutionOption)videoResolutionCombo.getSelectedItem();
		
		// Kind 1 shows both width and height rows; any other kind hides them.
		if(option.getKind() == 1){
			videoWidthLabel.setVisible(true);
			videoWidthField.setVisible(true);
			videoHeightLabel.setVisible(true);
			videoHeightField.setVisible(true);
		}
		else{
			videoWidthLabel.setVisible(false);
			videoWidthField.setVisible(false);
			videoHeightLabel.setVisible(false);
			videoHeightField.setVisible(false);
		}
	}
	/**
	 * Setting the model to null makes getServiceModel return null. Hiding the dialog ends the
	 * modal setVisible(true) call in the caller.
	 */
	private void closeDialog() {
		this.serviceModel=null;
		this.setVisible(false);
	}

	/**
	 * Checks the three tabs in order, marking bad labels red and raising tab alerts, and collects
	 * the messages into one warning dialog. Only when every field passes does it go on to check
	 * the output destinations for clashes with existing services.
	 */
	private boolean validateInputs(){
		boolean validData = true;
		String errorMessage = "";
	
		// Each tab's alert is cleared at the start of its own section and set again by any failure
		// in that section.
		tabbedPane.setTabAlert(0, false);
		// Add mode checks the input IP and port; every other mode instead requires at least one
		// component in the list.
		if(this.mode==100){
			//CHECK PORT
			if(this.portField.getText().equals("")){
				validData=false;
				this.portLabel.setError(true);
				tabbedPane.setTabAlert(0, true);
			}
			else{
				try{
					int aux = Integer.parseInt(this.portField.getText());
					// Accepts ports 1026 through 65534; both 1025 and 65535 are rejected.
					if(aux <=1025 || aux>=65535){
						validData=false;						
						this.portLabel.setError(true);
						tabbedPane.setTabAlert(0, true);
					}
					else{
						this.portLabel.setError(false);
					}
				}
				catch(Exception e){
					validData=false;
					this.portLabel.setError(true);
					tabbedPane.setTabAlert(0, true);
				}
			}

			//CHECK IP ADDRESS -Simple test...
			InetAddress targetAddr = this.ipAddressField.getAddress();
			try{		
				this.ipAddressLabel.setError(false);
				if(targetAddr == null){ 
					validData=false;
					this.ipAddressLabel.setError(true);
					tabbedPane.setTabAlert(0, true);
				}
				else if(targetAddr.equals(InetAddress.getByName("255.255.255.255"))){
					validData=false;
					this.ipAddressLabel.setError(true);
					tabbedPane.setTabAlert(0, true);
				}
				else{
					byte[] bytes = targetAddr.getAddress();
					if(bytes[0]==0){
						validData=false;
						this.ipAddressLabel.setError(true);
						tabbedPane.setTabAlert(0, true);
					}
					else if(bytes[3]==0 || bytes[3]==(byte)255){
						validData=false;
						this.ipAddressLabel.setError(true);
						tabbedPane.setTabAlert(0, true);
					}
				}

			}catch(Exception e){
				validData=false;
				this.ipAddressLabel.setError(true);
				tabbedPane.setTabAlert(0, true);
			}//Check IP address


		}
		else{
			if(this.componentListModel.size() == 0){
					validData=false;
					this.componentListLabel.setError(true);
					tabbedPane.setTabAlert(0, true);
			}
			else{
				this.componentListLabel.setError(false);}
		}
		
		tabbedPane.setTabAlert(1, false);
		if(videoCodecCombo.getSelectedIndex() == -1){
			videoCodecLabel.setError(true);
			tabbedPane.setTabAlert(1, true);
			validData=false;
		}
		else{
			videoCodecLabel.setError(false);
		}
		
		//CHECK VIDEO BIT RATE
		/*
		 * Un servicio TS soporta un Bit rate maximo
		 * de 50Mbps
		 */ 
		if(this.videoBitRateCombo.getSelectedIndex() == -1){
			String strVideoBitRate = (String) this.videoBitRateCombo.getSelectedItem();
			if(strVideoBitRate == null){
				this.videoBitRateLabel.setError(true);
				tabbedPane.setTabAlert(1, true);
				validData=false;
			}
			else {
				try{
					int videoBitrate = Integer.parseInt(strVideoBitRate);
					// Allowed range is 16 to 50000; non-numeric text reaches the same catch and
					// adds the same message.
					if (videoBitrate < 16 || videoBitrate > 50000) {
						throw new Exception();
					} else {
						this.videoBitRateLabel.setError(false);
					}
				} catch (Exception e) {
					errorMessage += "Video Bit Rate has to be between 16 and 50000 Kb/s.\n";
					this.videoBitRateLabel.setError(true);
					tabbedPane.setTabAlert(1, true);
					validData=false;
				}
			}
		}
		else{
			this.videoBitRateLabel.setError(false);
		}
		
		if(this.videoResolutionCombo.getSelectedIndex() == -1){
			videoResolutionLabel.setError(true);
			tabbedPane.setTabAlert(1, true);
			validData=false;
		}
		else {
			ResolutionOption option = (ResolutionOption)videoResolutionCombo.getSelectedItem();
			// For kind 1, width and height only need to parse as a short (-32768..32767); there is
			// no further range check.
			if(option.getKind() == 1){
				try{
					Short.parseShort(videoWidthField.getText());
					videoWidthLabel.setError(false);	
				}
				catch(Exception e){
					errorMessage += "Invalid video width.\n";
					videoWidthLabel.setError(true);
					tabbedPane.setTabAlert(1, true);
					validData = false;
				}

				try{
					Short.parseShort(videoHeightField.getText());
					videoHeightLabel.setError(false);
				}
				catch(Exception e){
					errorMessage += "Invalid video height.\n";
					videoHeightLabel.setError(true);
					tabbedPane.setTabAlert(1, true);
					validData = false;
				}
			}
			else{
				videoResolutionLabel.setError(false);
			}
		}
		//CHECK FRAME RATE
		if(this.frameRateField.getText().equals("")){
			this.frameRateLabel.setError(true);
			tabbedPane.setTabAlert(1, true);
			validData=false;
		}
		else{
			try{
				byte aux = Byte.parseByte(this.frameRateField.getText());
				// Byte.parseByte accepts only -128..127, so text such as "200" throws and reaches
				// the catch. Zero is accepted as well as 10 through 30.
				if((aux <10 || aux>30) && aux!=0){
					validData=false;
					errorMessage += "Invalid frame rate. Frame Rate has to be between 10 and 30 fps.\n";
					this.frameRateLabel.setError(true);
					tabbedPane.setTabAlert(1, true);
				}
				else{
						this.frameRateLabel.setError(false);
				}
			}
			catch(Exception e){
				validData=false;
				errorMessage += "Invalid frame rate. Frame Rate has to be between 10 and 30 fps.\n";
				this.frameRateLabel.setError(true);
				tabbedPane.setTabAlert(1, true);
			}
		}

		// -1 means "not parsed". A parsed negative value fails anyway, so the max/min comparison
		// below runs only when both values are valid non-negative numbers.
		byte maxGop = -1;
		if(this.maxGopField.getText().equals("")){
			this.maxGopLabel.setError(true);
			tabbedPane.setTabAlert(1, true);
			validData=false;
		}
		else{
			try{
				maxGop = Byte.parseByte(this.maxGopField.getText());
				if(maxGop <0){
					validData=false;
					errorMessage += "Invalid maximum GOP.\n";
					this.maxGopLabel.setError(true);
					tabbedPane.setTabAlert(1, true);
				}
				else{
					this.maxGopLabel.setError(false);
				}
			}
			catch(Exception e){
				validData=false;
				errorMessage += "Invalid maximum GOP.\n";
				this.maxGopLabel.setError(true);
				tabbedPane.setTabAlert(1, true);
			}
		}
		
		byte minGop = -1;
		if(this.minGopField.getText().equals("")){
			this.minGopLabel.setError(true);
			tabbedPane.setTabAlert(1, true);
			validData=false;
		}
		else{
			try{
				minGop = Byte.parseByte(this.minGopField.getText());
				if(minGop <0){
					validData=false;
					errorMessage += "Invalid minimum GOP.\n";
					this.minGopLabel.setError(true);
					tabbedPane.setTabAlert(1, true);
				}
				else{
					this.minGopLabel.setError(false);
				}
			}
			catch(Exception e){
				validData=false;
				errorMessage += "Invalid minimum GOP.\n";
				this.minGopLabel.setError(true);
				tabbedPane.setTabAlert(1, true);
			}
		}
		
		if(maxGop != -1 && minGop != -1){
			// Example: maximum 12 with minimum 15 marks both labels red.
			if(maxGop<minGop){
				validData=false;
				this.maxGopLabel.setError(true);
				this.minGopLabel.setError(true);
				tabbedPane.setTabAlert(1, true);
				errorMessage += "The value of maximum GOP can't be smaller than minimum GOP."+"\n";
			}
		}
		
		if(audioCodecCombo.getSelectedIndex() == -1){
			audioCodecLabel.setError(true);
			tabbedPane.setTabAlert(1, true);
			validData=false;
		}
		else{
			audioCodecLabel.setError(false);
		}
		
		//CHECK AUDIO BIT RATE
		//Bit rate maximo = 10Mbps
		if(this.audioBitRateCombo.getSelectedIndex() == -1){
			String strAudioBitRate = (String) this.audioBitRateCombo.getSelectedItem();
			if(strAudioBitRate == null){
				this.audioBitRateLabel.setError(true);
				tabbedPane.setTabAlert(1, true);
				validData=false;
			}
			else {
				try{
					int audioBitrate = Integer.parseInt(strAudioBitRate);
					// Allowed range is 32 to 10000; non-numeric text reaches the same catch.
					if(audioBitrate<32 || audioBitrate > 10000){
						throw new Exception();
					}
					else{
						audioBitRateLabel.setError(false);
					}
				}
				catch(Exception e){
					errorMessage += "Audio Bit Rate has to be between 32 and 10000 Kb/s.\n";
					audioBitRateLabel.setError(true);
					tabbedPane.setTabAlert(1, true);
					validData=false;
				}
			}
		}
		else{
			audioBitRateLabel.setError(false);
		}


		boolean serviceNameError = false;
		tabbedPane.setTabAlert(2, false);
		
		//CHECK Service Name
		
		if(this.serviceNameField.getText().equals("")
				|| this.serviceNameField.getText().length()>64){
			validData=false;
			serviceNameError = true;
			this.serviceNameLabel.setError(true);
			tabbedPane.setTabAlert(2, true);
		}
		else{
			this.serviceNameLabel.setError(false);
		}
		
		// validateFields is always called because it is the first operand. The test is also true
		// when only the name failed, so a bad name adds the Output Streaming message too.
		if(!(this.outputStreamingPanel.validateFields()&&!serviceNameError)){
			validData=false;
			errorMessage+="There are some invalid values in the Output Streaming Panel"+"\n";
			tabbedPane.setTabAlert(2, true);
		}
		if(validData){
			// Runs only when every other check has passed. Streaming mode code 6 requires exactly
			// the "H-264" and "AAC (LATM)" items.
			if(this.outputStreamingPanel.getStreamingModeCode()==6){
				if(!videoCodecCombo.getSelectedItem().equals("H-264")
						||!audioCodecCombo.getSelectedItem().equals("AAC (LATM)")){
					validData=false;
					errorMessage+="RTP Transcoded Service ONLY support 'H264' Video Codification and 'AAC (LATM)' Audio Codification"+"\n";
				}
			}
		}
		
		if(!validData){
			if(errorMessage.equals("")){
				errorMessage = "Please, fill with valid values the fields in red.";
			}
			JOptionPane.showOptionDialog(this, errorMessage, "Check Values", JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions,UiConstants.okOptions[0]);
			return validData;
		}
		else{
			// Each output address is checked against every output port, and each clashing address
			// shows its own error dialog, so several dialogs may appear one after another.
			boolean targetFind = false;
			Vector destinationAddresses = this.outputStreamingPanel.getDestinationAddresses();
			Vector destinationPorts = this.outputStreamingPanel.getPortNumbers();
			
			for(int i = 0; i < destinationAddresses.size();i++){
				String addr = (String)destinationAddresses.get(i);
				targetFind = isUniqueTarget(addr, destinationPorts);
				
				if(!targetFind){
					validData = false;
					JOptionPane.showOptionDialog(this, "There is an input with the same IP and Port Target.", "Check Values", JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,UiConstants.okOptions[0]);
				}
			}
		}
		return validData;
	}
	/**
	 * Returns false when any service in the streaming list view has a primary destination whose
	 * host equals input and whose port equals any entry of destinationPorts. Addresses and ports
	 * are not paired: with ports [5000, 6000], a service at input:6000 counts as a clash. The
	 * break leaves only the port loop, and later services cannot turn the result back to true.
	 */
	private static boolean isUniqueTarget(String input, Vector destinationPorts){
		boolean targetFind = true;

		Iterator iterator = DeviceManager.getInstance().getStreamingListView().getStreamingServices().iterator();
		MultiInputService entry;
		while (iterator.hasNext()) {
			entry = (MultiInputService) iterator.next();
			Address destination = entry.getPrimaryDestination();
			Iterator portIterator = destinationPorts.iterator();
			while (portIterator.hasNext()) {
				int port = ((Integer) portIterator.next()).intValue();
				if (destination.getHost().equals(input)&& destination.getPort() == port) {
					targetFind = false;
					break;
				}
			}
		}
		
		return targetFind;
	}
	/**
	 * Linear scan of the list that stops at the first element whose id equals pid.
	 */
	private boolean containsPid(short pid){
		
		boolean result=false;
		Enumeration elements = this.componentListModel.elements();
		while (elements.hasMoreElements() && !result) {
			ElementaryStream component = (ElementaryStream)elements.nextElement();
			result = component.getId()==pid;
		}
		return result;
	}

	/**
	 * Validates the form, then writes every tab into serviceModel, lets the output panel add its
	 * part, and hides the dialog with the model kept so the caller can read it.
	 */
	private void saveService() {
		boolean valid;
		// Without a current device the dialog closes as if cancelled, and getServiceModel returns
		// null.
		if(DeviceManager.getInstance().getCurrentDevice()==null){
			closeDialog();
			return;
		}
		valid = this.validateInputs();
		//Si es valido --> Almacenar el nuevo servicio
		if(!valid){return;}
		
		
		/*COMMON*/
		//Actualizar el modelo del servicio
		// Service Name
		if(this.serviceModel.getEncodedName() == null 
				|| this.serviceModel.getServiceName().compareTo(this.serviceNameField.getText())!= 0
		){
			this.serviceModel.setServiceName(this.serviceNameField.getText(),"UTF-8");
		}
		//Input
		if(mode==100){
			
			//Profile
			this.serviceModel.setInputProfile((byte)-1);
			
			this.serviceModel.setInputAddress(ipAddressField.getAddress().getHostAddress(), Integer.parseInt(this.portField.getText()));
			
		}		
		//Actualizar los Pids del servicio en el modelo
		
		int numPids = this.componentListModel.size();
		// Copies the list into the model's PID array in display order.
		int counter = 0;
		ElementaryStream[] components = new ElementaryStream[numPids];
		
		Enumeration elements = this.componentListModel.elements();
		while (elements.hasMoreElements()) {
			ElementaryStream component = (ElementaryStream)elements.nextElement();
			components[counter] = component;
			counter++;
		}
		this.serviceModel.setPids(components);
		/*TRANSCODING*/
		StreamFormat outputConfig = new StreamFormat();
		outputConfig.setVideoCodecName((String)videoCodecCombo.getSelectedItem());					 
		// The cast to short keeps the low 16 bits, so 50000 becomes -15536; populateFields masks
		// it with 0xFFFF to read it back.
		outputConfig.setVideoBitrate((short)Integer.parseInt((String)this.videoBitRateCombo.getSelectedItem()));
		
		ResolutionOption option = (ResolutionOption)videoResolutionCombo.getSelectedItem();
		if(option.getKind() == 1){
			// Parse failures are ignored here because validateInputs has already checked that
			// these fields parse.
			try{
				outputConfig.setAudioBitrate(Short.parseShort(videoWidthField.getText()));					
				outputConfig.setSampleRate(Short.parseShort(videoHeightField.getText()));
			}
			catch(Exception e){}	
		}
		else{
			outputConfig.setAudioBitrate(option.getWidth());					
			outputConfig.setSampleRate(option.getHeight());
		}
		
		// The same slots populateFields reads: frame rate into profile, maximum GOP into level,
		// minimum GOP into frame rate.
		try{
			outputConfig.setProfile(Byte.parseByte(this.frameRateField.getText()));
			outputConfig.setLevel(Byte.parseByte(this.maxGopField.getText()));
			outputConfig.setFrameRate(Byte.parseByte(this.minGopField.getText()));			
		}
		catch(Exception e){}
		// The combo index is saved directly as the audio codec code.
		outputConfig.setAudioCodec((byte)this.audioCodecCombo.getSelectedIndex());
		outputConfig.setTotalBitrate((short)Integer.parseInt((String)this.audioBitRateCombo.getSelectedItem()));
		
		this.serviceModel.setTranscodeSettings(outputConfig);
		
		// The output panel writes its settings, and the object it returns replaces serviceModel.
		this.serviceModel=this.outputStreamingPanel.writeConfig(this.serviceModel);
		this.serviceModel.setModified(true);
		
		this.setVisible(false);
	}
	
	public final int getComponentCount() {
		return this.componentListModel.size();
	}
	
	/**
	 * Builds a new Vector on each call that holds the same ElementaryStream objects as the list,
	 * in list order.
	 */
	public final Vector getComponentList() {
		Vector components = new Vector(0);
		for(int i=0;i<this.componentListModel.size();i++){
			components.addElement((ElementaryStream)this.componentListModel.get(i));
		}
		return components;
	}
	/**
	 * Returns null after Cancel, OK, or a save with no current device; after a successful save it
	 * returns the edited model.
	 */
	public final MultiInputService getServiceModel() {
		
		return this.serviceModel;
	}
}

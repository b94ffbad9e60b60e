/*
 * Builds a modal Swing dialog that creates, edits or shows one streaming service for the current
 * device: its target address, input stream, PIDs, descriptor tags and slot association. The
 * constructors lay out the tabs, then fill them from defaults (mode 100) or from an existing
 * ServiceEntry (modes 101 and 102), and serviceType picks a plain PID list (0) or a remapping
 * table (1). Combo listeners chain broadcaster to network to transport stream to PIDs, and
 * descriptor choices add or drop CA and Teletext PIDs. Save validates, writes the shared service
 * object and hides; cancelling nulls it, so callers read getService() after the modal dialog
 * returns.
 */
package zenraro.application.user;

import zenraro.NetException;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.CaDescriptor;
import zenraro.satdata.ElementaryStream;
import zenraro.satdata.Network;
import zenraro.satdata.Service;
import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.ConditionalAccessDescriptor;
import zenraro.tables.descriptor.DescriptorList;

import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarcommons.ControlWordField;
import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.LicenceMessageException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.FirmwareDeviceBase;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.ColoredTabbedPane;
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
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;

/**
 *
 * This class shows a dialog for adding, editing or showing a streaming service
 */
public final class StreamingServiceDialog2 extends JDialog implements TraceLog {

	/**
	 * Tabs are addressed by index in validateInput and save: 0 general, 1 PIDs, 2 descriptors and
	 * 3 slot association. The slot tab is only added when the current device is a firmware device
	 * that reports firmware, so index 3 exists only for those devices.
	 */
	private ColoredTabbedPane tabbedPane;

	/**
	 * Built from whether the dialog is in view mode (102) and set only on the combos that view
	 * mode disables, so it has to be created after mode is assigned in the constructor.
	 */
	private ComboRenderer readOnlyRenderer;

	// General Panel Components
	private JPanel generalPanel;
	private ErrorLabel serviceNameLabel;
	private JTextField serviceNameField;
	private ErrorLabel fakeNameLabel;
	/**
	 * Saved as the service's hidden flag and restored from isHidden() when an existing service is
	 * shown or edited.
	 */
	private JCheckBox fakeNameCheck;
	private ErrorLabel ipTargetLabel;
	/**
	 * Read back as an InetAddress in validateInput, which rejects null, the all-ones broadcast
	 * address, a first octet of 0 and a last octet of 0 or 255.
	 */
	private IpAddressField ipTargetField;
	private ErrorLabel portTargetLabel;
	/**
	 * Must parse to an even number strictly between 1025 and 65535, and together with the IP
	 * target it must not match another configured service.
	 */
	private JTextField portTargetField;
	private ErrorLabel portSourceLabel;
	/**
	 * Must parse to a number strictly between 1025 and 65535; unlike the target port it has no
	 * parity rule.
	 */
	private JTextField portSourceField;
	private ErrorLabel streamingModeLabel;
	private ErrorLabel udpLabel;
	/**
	 * The UDP and RTP radios share one ButtonGroup; save turns them into transport mode 0 (UDP) or
	 * 1 (RTP), and a new service starts with RTP selected.
	 */
	private JRadioButton udpRadio;
	private ErrorLabel rtpLabel;
	private JRadioButton rtpRadio;
	private ErrorLabel bissLabel;
	/**
	 * Named after its label so the shared check box listener can recognise it; toggling it
	 * switches the control word field and its label on or off together, and save stores its state
	 * through setActive.
	 */
	private JCheckBox bissCheck;
	private ErrorLabel controlWordLabel;
	/**
	 * Holds the control word, passed through getValue and setValue as the service payload; it
	 * stays inactive until BISS is enabled.
	 */
	private ControlWordField controlWordField;

	// Pids Panel Components
	private JPanel pidsPanel;
	private ErrorLabel satelliteLabel;
	private SortableComboModel satelliteModel;
	/**
	 * Head of the selection chain: its listener refills networkModel, which feeds frequencyModel,
	 * which feeds the PID views, so each model is only refilled from the combo above it.
	 */
	private JComboBox satelliteCombo;
	private ErrorLabel networkLabel;
	private SortableComboModel networkModel;
	private JComboBox networkCombo;
	private ErrorLabel frequencyLabel;
	private SortableComboModel frequencyModel;
	private JComboBox frequencyCombo;
	private ErrorLabel hierarchyLabel;
	/**
	 * Item 0 "High Priority" stands for hierarchy 0 and item 1 "Low Priority" for hierarchy 1, the
	 * mapping used by save, populateFields, validateInput and candidatePids alike.
	 */
	private JComboBox hierarchyCombo;
	private ErrorLabel pmtPidLabel;
	/**
	 * Read-only until the Remap box is ticked; validateInput checks it only while Remap is ticked,
	 * but save parses its text for every remapping service.
	 */
	private JTextField pmtPidField;
	/**
	 * Its state is stored as flags2 (1 ticked, 0 not), and it is only placed on the PIDs panel for
	 * remapping services.
	 */
	private JCheckBox remapCheck;
	private ErrorLabel remapLabel;
	private ErrorLabel pcrPidLabel;
	/**
	 * Read-only except for new services; save stores the PCR PID and swaps it for its remapped
	 * value when the remap table maps that PID.
	 */
	private JTextField pcrPidField;
	private ErrorLabel pidTypeLabel;
	/**
	 * Item indexes carry meaning: 0 Video, 1 Audio, 2 Video + Audio, 3 ALL and, for remapping
	 * services only, 4 Custom; filterCandidates, validateInput, populateFields and save all switch
	 * on these indexes.
	 */
	private JComboBox pidTypeCombo;
	/**
	 * Backs the plain PID list used when serviceType is 0; CA and CAT entries in it are built as
	 * locked items, which countCaPids and addDescriptorPids pick out again.
	 */
	private ChannelListModel pidListModel;
	private JList pidList;
	private JScrollPane pidListScroll;
	// This is used for pids remapping
	private PaintedPanel remapPanel;
	private ErrorLabel pidListLabel;
	/**
	 * Backs the remapping table used when serviceType is 1; row type names such as "CA PID", "CAT
	 * PID" or a "(Teletext)" suffix are what the descriptor methods match to find and remove their
	 * rows.
	 */
	private RemapTableModel remapTableModel;
	private JTable remapTable;
	private JScrollPane remapTableScroll;
	/**
	 * Add and Remove are only made visible for the Custom PID type outside view mode, by
	 * onPidTypeChanged.
	 */
	private JButton addPidButton;
	private JButton removePidButton;

	// 	Descriptors Panel Components
	private JPanel descriptorsPanel;
	private JPanel descriptorsListPanel;
	private JRadioButton allDescriptorsRadio;
	private ErrorLabel allDescriptorsLabel;
	private JRadioButton selectDescriptorsRadio;
	private ErrorLabel selectDescriptorsLabel;
	private ErrorLabel availableDescriptorsLabel;
	private ErrorLabel selectedDescriptorsLabel;
	private JList selectedTagsList;
	private JList availableTagsList;
	/**
	 * Descriptor tags move between the available and selected models as DescriptorWrapper items;
	 * the selected model is also queried for tags 9 (CA) and 86 (Teletext) to decide which extra
	 * PIDs belong in the PID views.
	 */
	private ServiceListModel selectedTagsModel;
	private ServiceListModel availableTagsModel;
	private JScrollPane selectedTagsScroll;
	private JScrollPane availableTagsScroll;
	private JButton addTagButton;
	private JButton removeTagButton;

	// Slot Association Panel Components
	private PaintedPanel slotPanel;
	private JPanel slotCheckPanel;
	private ErrorLabel slotAssociationLabel;
	private ErrorLabel slotBLabel;
	/**
	 * The two slot boxes encode the slot association: B alone is 1, A alone is 2, both are 3 and
	 * neither is 0.
	 */
	private JCheckBox slotBCheck;
	private ErrorLabel slotALabel;
	private JCheckBox slotACheck;

	// Bottom Panel
	private JPanel buttonPanel;
	/**
	 * Only created when the dialog is not in view mode, which is why every use of it is guarded by
	 * mode != 102.
	 */
	private JButton updateInputButton;
	private JButton saveButton;
	private JButton cancelButton;
	/**
	 * Created only in view mode, where it replaces Update Input Data, Save and Cancel and closes
	 * the dialog through cancel().
	 */
	private JButton okButton;

	// Dialog mode: 100 new service, 101 editing a service, 102 only showing a service
	private int mode;
	/**
	 * The object being edited, shared with the caller: populateFields stores the caller's own
	 * entry here and save writes straight into it, while cancel and window closing reset it to
	 * null.
	 */
	private ServiceEntry service;

	// Control Numbers
	private int actionOff = 0;
	/**
	 * Flags passed to addDescriptorPids and removeDescriptorPids: actionOn (1) adds the CA or
	 * Teletext PIDs and actionOff (0) removes them.
	 */
	private int actionOn = 1;

	// Service Type: 1 uses the PID remapping table, 0 the plain PID list
	private byte serviceType;


	/**
	 * Creates the dialog for a new service (mode 100); initDefaults must run after buildContent
	 * because it writes into the components built there and starts the combo chain. The size set
	 * first is half the screen width by a quarter of its height, e.g. 960 by 270 on a 1920 by 1080
	 * screen, and centring uses that size before pack() resizes to the preferred size. Any
	 * exception is only printed.
	 */
	public StreamingServiceDialog2(javax.swing.JFrame parent, byte serviceType) {
		super(parent, "New Streaming Service", true);
		mode = 100;
		this.serviceType = serviceType;
		try {
			buildContent();
			initDefaults();
			setSize(new Dimension((int) (2 * Toolkit.getDefaultToolkit().getScreenSize().getWidth()/4),
								(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight()/4)));
			setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width ) / 2,
					 	(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height ) / 2);
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Creates the dialog for an existing service; mode 101 titles it for editing and 102 for
	 * viewing, while any other value keeps the empty title from super(parent, true).
	 * populateFields takes the place of initDefaults, and sizing, centring and pack follow the
	 * same steps as the new service constructor.
	 */
	public StreamingServiceDialog2(javax.swing.JFrame parent, byte serviceType, int mode, ServiceEntry service) {
		super(parent, true);
		this.mode = mode;
		this.serviceType = serviceType;
		if (mode == 101) {
			setTitle("Editing Streaming Service");
		} else if (mode == 102) {
			setTitle("Streaming Service Information");
		}

		try {
			buildContent();
			populateFields(service);
			setSize(new Dimension((int) (2 * Toolkit.getDefaultToolkit().getScreenSize().getWidth()/4),
								(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight()/4)));
			setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width ) / 2,
					 (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height ) / 2);
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Builds the dialog content
	 */
	private void buildContent() {

		// Closing the window through its frame counts as cancelling: service becomes null, so
		// getService() reports that nothing was saved.
		this.addWindowListener(new WindowAdapter() {
			public final void windowClosing(WindowEvent we) {
				service = null;
			}
		});

		// Clicking a label acts on the check box or radio button beside it
		MouseListener ml = new MouseListener() {
			public final void mousePressed(MouseEvent event) {
			}
			public final void mouseReleased(MouseEvent event) {
			}
			public final void mouseEntered(MouseEvent event) {
			}
			public final void mouseExited(MouseEvent event) {
			}
			// Lets a click on a label act like a click on the check box or radio button beside it;
			// doClick also fires the control's action listeners, so side effects such as switching
			// the control word field or filling the tag lists still happen.
			public final void mouseClicked(MouseEvent event) {
				// In view mode every control is read-only, so label clicks are ignored.
				if (mode == 102)
					return;
				String labelText = "";
				labelText = ((ErrorLabel) event.getSource()).getText();

				// The dispatch compares the exact label text, so changing a label's wording needs
				// the matching string changed here as well.
				if (labelText.equals("Transport Stream UDP")) {
					udpRadio.doClick();
				} else if (labelText.equals("Transport Stream RTP")) {
					rtpRadio.doClick();
				} else if (labelText.equals("Enable BISS")) {
					bissCheck.doClick();
				} else if (labelText.equals("Remap")) {
					remapCheck.doClick();
				} else if (labelText.equals("SLOT - B")) {
					slotBCheck.doClick();
				} else if (labelText.equals("SLOT - A")) {
					slotACheck.doClick();
				} else if (labelText.equals("ALL Descriptors")) {
					allDescriptorsRadio.doClick();
				} else if (labelText.equals("Select Descriptors from list:")) {
					selectDescriptorsRadio.doClick();
				} else if (labelText.equals("Fake Name")) {
					fakeNameCheck.doClick();
				}
			}
		};

		// Renderer for the combos in "view" mode.
		readOnlyRenderer = new ComboRenderer(mode == 102);


		// Common dimension for text fields
		Dimension textDimension = new Dimension(120,20);

		// BUILDS GENERAL PANEL CONTENT
		generalPanel = new PaintedPanel(new GridBagLayout());
		// Each tab panel gets the same etched border in white and a grey of 148, 145, 140.
		generalPanel.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)));

		// Creates the components
		serviceNameLabel = new ErrorLabel("Service Name :", 2);
		serviceNameLabel.setPreferredSize(textDimension);
		serviceNameField = new JTextField();
		// Text fields follow one pattern throughout buildContent: editable unless the dialog is in
		// view mode (102).
		serviceNameField.setEditable(mode != 102);
		serviceNameField.setPreferredSize(textDimension);

		fakeNameLabel = new ErrorLabel("Fake Name", 2);
		fakeNameLabel.setPreferredSize(textDimension);
		fakeNameLabel.addMouseListener(ml);
		fakeNameCheck = new JCheckBox();
		fakeNameCheck.setOpaque(false);
		fakeNameCheck.setEnabled(mode != 102);

		ipTargetLabel = new ErrorLabel("IP Target :", 2);
		ipTargetLabel.setPreferredSize(textDimension);
		ipTargetField = new IpAddressField();
		ipTargetField.setFieldsEditable(mode != 102);
		ipTargetField.setPreferredSize(textDimension);

		portTargetLabel = new ErrorLabel("Port Target :", 2);
		portTargetLabel.setPreferredSize(textDimension);
		portTargetField = new JTextField();
		portTargetField.setEditable(mode != 102);
		portTargetField.setPreferredSize(textDimension);

		portSourceLabel = new ErrorLabel("Port Source :", 2);
		portSourceLabel.setPreferredSize(textDimension);
		portSourceField = new JTextField();
		portSourceField.setEditable(mode != 102);
		portSourceField.setPreferredSize(textDimension);

		streamingModeLabel = new ErrorLabel("Streaming Mode :", 2);
		streamingModeLabel.setPreferredSize(textDimension);

		ActionListener cbl = new ActionListener() {
			// Shared listener keyed by the component name set through setName; only the BISS box
			// is handled, switching the control word field and its label together.
			public final void actionPerformed(ActionEvent event) {
				String actionName = "";
				actionName = ((JCheckBox) event.getSource()).getName();

				if (actionName.equals("Enable BISS")) {
					boolean selected = ((JCheckBox) event.getSource()).isSelected();
					controlWordField.setActive(selected);
					controlWordLabel.setEnabled(selected);
				}
			}
		};

		udpLabel = new ErrorLabel("Transport Stream UDP");
		udpLabel.setPreferredSize(textDimension);
		udpLabel.addMouseListener(ml);
		udpRadio = new JRadioButton();
		udpRadio.setOpaque(false);
		udpRadio.setEnabled(mode != 102);

		rtpLabel = new ErrorLabel("Transport Stream RTP");
		rtpLabel.setPreferredSize(textDimension);
		rtpLabel.addMouseListener(ml);
		rtpRadio = new JRadioButton();
		rtpRadio.setOpaque(false);
		rtpRadio.setEnabled(mode != 102);

		ButtonGroup bg = new ButtonGroup();
		bg.add(udpRadio);
		bg.add(rtpRadio);
		// A new service defaults to RTP; populateFields overrides this only for transport mode 0
		// or 1.
		rtpRadio.setSelected(true);

		bissLabel = new ErrorLabel("Enable BISS", 2);
		bissLabel.addMouseListener(ml);
		bissCheck = new JCheckBox();
		// The name lets the shared listener tell this box apart, since it only receives the event
		// source.
		bissCheck.setName(bissLabel.getText());	// added for identification
		bissCheck.setOpaque(false);
		bissCheck.addActionListener(cbl);
		bissCheck.setEnabled(mode != 102);

		controlWordLabel = new ErrorLabel("Control Word:", 2);
		controlWordLabel.setPreferredSize(textDimension);
		// Enabled here only in view mode; in the other modes it starts disabled and follows the
		// BISS box through the listener or populateFields.
		controlWordLabel.setEnabled(mode == 102);
		controlWordField = new ControlWordField();
		controlWordField.setPreferredSize(textDimension);
		// Starts inactive and becomes active only when BISS is ticked, either by the user or by
		// populateFields for a service with BISS enabled.
		controlWordField.setActive(false);


		// puts the components
		generalPanel.add(serviceNameLabel,
			new GridBagConstraints(	0, 0, 2, 1, 0.0, 0.0,
									GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
									new Insets(2, 5, 0, 0), 0, 0));
		// The general tab uses an eight-column grid: labels span two columns and fields the
		// remaining six, with horizontal fill and weight 1.0 so the fields take the extra width.
		generalPanel.add(serviceNameField,
			new GridBagConstraints(	2, 0, 6, 1, 1.0, 0.0,
									GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
									new Insets(2, 0, 0, 5), 0, 0));

		// Check boxes sit alone in column 0 and their labels span columns 1 to 7, so the clickable
		// text lines up with the field column.
		generalPanel.add(fakeNameCheck,
				new GridBagConstraints(	0, 1, 1, 1, 0.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
										new Insets(2, 5, 0, 0), 0, 0));
		generalPanel.add(fakeNameLabel,
				new GridBagConstraints(	1, 1, 7, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(2, 0, 0, 5), 0, 0));

		generalPanel.add(ipTargetLabel,
				new GridBagConstraints(	0, 2, 2, 1, 0.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
										new Insets(2, 5, 0, 0), 0, 0));
		generalPanel.add(ipTargetField,
				new GridBagConstraints(	2, 2, 6, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(2, 0, 0, 5), 0, 0));

		generalPanel.add(portTargetLabel,
				new GridBagConstraints(	0, 3, 2, 1, 0.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
										new Insets(2, 5, 0, 0), 0, 0));
		generalPanel.add(portTargetField,
				new GridBagConstraints(	2, 3, 6, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(2, 0, 0, 5), 0, 0));

		generalPanel.add(portSourceLabel,
				new GridBagConstraints(	0, 4, 2, 1, 0.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
										new Insets(2, 5, 0, 0), 0, 0));
		generalPanel.add(portSourceField,
				new GridBagConstraints(	2, 4, 6, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(2, 0, 0, 5), 0, 0));


		generalPanel.add(streamingModeLabel,
				new GridBagConstraints(	0, 5, 2, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(2, 5, 2, 0), 0, 0));

		// UDP and RTP share row 5: each radio takes one column and its label two, filling columns
		// 2 to 7 after the two-column "Streaming Mode" label.
		generalPanel.add(udpRadio,
				new GridBagConstraints(	2, 5, 1, 1, 0.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
										new Insets(2, 0, 0, 0), 0, 0));
		generalPanel.add(udpLabel,
				new GridBagConstraints(	3, 5, 2, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(2, 0, 0, 2), 0, 0));

		generalPanel.add(rtpRadio,
				new GridBagConstraints(	5, 5, 1, 1, 0.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
										new Insets(2, 0, 0, 0), 0, 0));
		generalPanel.add(rtpLabel,
				new GridBagConstraints(	6, 5, 2, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(2, 0, 0, 2), 0, 0));

		generalPanel.add(bissCheck,
				new GridBagConstraints(	0, 6, 1, 1, 0.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(2, 5, 2, 0), 0, 0));
		generalPanel.add(bissLabel,
				new GridBagConstraints(	1, 6, 7, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(5, 0, 2, 0), 0, 0));

		generalPanel.add(controlWordLabel,
				new GridBagConstraints(	0, 7, 2, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(2, 5, 0, 2), 0, 0));
		generalPanel.add(controlWordField,
				new GridBagConstraints(	2, 7, 6, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(2, 0, 0, 5), 0, 0));
		// An empty filler with vertical weight 1.0 takes the spare height so the rows above stay
		// packed at the top.
		generalPanel.add(new PaintedPanel(),
				new GridBagConstraints(	0, 8, 8, 1, 1.0, 1.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(2, 0, 0, 2), 0, 0));


		// BUILDS PIDS PANEL CONTENT
		pidsPanel = new PaintedPanel(new GridBagLayout());
		pidsPanel.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)));

		// Creates the components
		satelliteLabel = new ErrorLabel("Satellite :", 2);
		satelliteLabel.setPreferredSize(new Dimension(80,20));
		satelliteModel = new SortableComboModel(true);
		satelliteCombo = new JComboBox(satelliteModel);
		// In view mode the input combos are disabled and drawn with the read-only renderer; their
		// listeners stay attached, so programmatic selections in populateFields still run the
		// chain.
		if (mode == 102) {
			satelliteCombo.setEnabled(false);
			satelliteCombo.setRenderer(readOnlyRenderer);
		}
		// Starts the chain satellite, network, frequency: onSatelliteChanged refills the networks
		// and selects the first, and the lower combos' own listeners rebuild their lists in turn.
		satelliteCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				onSatelliteChanged();
			}
		} );

		networkLabel = new ErrorLabel("Network :", 2);
		networkLabel.setPreferredSize(new Dimension(80,20));
		networkModel = new SortableComboModel(false);
		networkCombo = new JComboBox(networkModel);
		if (mode == 102) {
			networkCombo.setEnabled(false);
			networkCombo.setRenderer(readOnlyRenderer);
		}
		networkCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				onNetworkChanged();
			}
		} );

		frequencyLabel = new ErrorLabel("Frequency :", 2);
		frequencyLabel.setPreferredSize(new Dimension(80,20));
		frequencyModel = new SortableComboModel(false);
		frequencyCombo = new JComboBox(frequencyModel);
		if (mode == 102) {
			frequencyCombo.setEnabled(false);
			frequencyCombo.setRenderer(readOnlyRenderer);
		}
		frequencyCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				onFrequencyChanged();
			}
		} );

		hierarchyLabel = new ErrorLabel("Hierarchy:", 2);
		hierarchyLabel.setPreferredSize(new Dimension(80,20));
		// Only two hierarchy choices exist, and the first added, High Priority, is the initial
		// selection, which candidatePids and save rely on being present.
		hierarchyCombo = new JComboBox();
		hierarchyCombo.addItem("High Priority");
		hierarchyCombo.addItem("Low Priority");
		if (mode == 102) {
			hierarchyCombo.setEnabled(false);
			hierarchyCombo.setRenderer(readOnlyRenderer);
		}
		// Hierarchy changes rebuild the PIDs through onFrequencyChanged because candidatePids
		// looks up the program service by frequency and hierarchy.
		hierarchyCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				onFrequencyChanged();
			}
		} );

		pmtPidLabel = new ErrorLabel("PMT PID:", 2);
		pmtPidField = new JTextField();
		// Read-only until Remap is ticked; the Remap listener below toggles editability to follow
		// the box.
		pmtPidField.setEditable(false);

		remapLabel = new ErrorLabel("Remap", 2);
		remapLabel.addMouseListener(ml);
		remapCheck = new JCheckBox();
		remapCheck.setName(remapLabel.getText());	// added for identification
		remapCheck.setOpaque(false);
		// Ties PMT editability to the box on every toggle, including the programmatic doClick
		// calls in initDefaults and populateFields.
		remapCheck.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				boolean selected = remapCheck.isSelected();
				pmtPidField.setEditable(selected);
			}
		} );
		remapCheck.setEnabled(mode != 102);

		pcrPidLabel = new ErrorLabel("Pcr Pid", 2);
		pcrPidField = new JTextField();
		pcrPidField.setEditable(false);


		pidTypeLabel = new ErrorLabel("Type of PIDs :", 2);
		// The combo model is filled by position, and those positions are the PID type indexes the
		// rest of the dialog switches on.
		DefaultComboBoxModel cbModel = new DefaultComboBoxModel();
		pidTypeCombo = new JComboBox(cbModel);
		cbModel.addElement("Video");
		cbModel.addElement("Audio");
		cbModel.addElement("Video + Audio");
		cbModel.addElement("ALL");
		// The Custom entry exists only for remapping services, so index 4 is only selectable for
		// them.
		if (serviceType == 1) {
			cbModel.addElement("Custom");
		}
		if (mode == 102) {
			pidTypeCombo.setEnabled(false);
			pidTypeCombo.setRenderer(readOnlyRenderer);
		}
		// Changing the PID type shows or hides the Add and Remove buttons and rebuilds the PID
		// views for the current transport stream.
		pidTypeCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				onPidTypeChanged();
			}
		} );

		// dim1 sizes labels and buttons, dim2 the four scrolling lists and dim3 the two arrow
		// buttons of the descriptors tab.
		Dimension dim1 = new Dimension(120,20);
		Dimension dim2 = new Dimension(150,180);
		Dimension dim3 = new Dimension(60,20);


		pidListModel = new ChannelListModel();
		pidList = new JList(pidListModel);
		// The plain list draws its ChannelItem entries with the shared item renderer, which also
		// serves both descriptor tag lists.
		pidList.setCellRenderer(new ListItemRenderer());
		pidListScroll = new JScrollPane(pidList);
		pidListScroll.setPreferredSize(dim2);

		pidListLabel = new ErrorLabel("PID List", 2);
		pidListLabel.setPreferredSize(dim1);
		remapTableModel = new RemapTableModel();
		// Starts sorted on column 0, the original PID.
		remapTableModel.toggleSort(0);
		remapTableModel.setCellsEditable(mode != 102);
		remapTable = new JTable(remapTableModel);
		// Colours each row from the model's row data rather than the cell value: highlighted rows
		// (flag at index 4) are bold green, and other rows whose type names contain "CA PID" or
		// "CAT PID" are blue.
		remapTable.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {

			public final Component getTableCellRendererComponent(JTable table,
														Object value,
														boolean isSelected,
														boolean hasfocus,
														int row,
														int column) {
				Component c;
				c = super.getTableCellRendererComponent(table, value,isSelected, hasfocus, row, column);

				c.setFont(UiConstants.tahomaPlainFont);
				try {
					// Any failure while reading the row, such as a bad cast, is swallowed so the
					// cell keeps the plain font set just above.
					RemapTableModel m = (RemapTableModel) table.getModel();
					LinkedList<Object> vEntry = (LinkedList<Object>) m.getRow(row);
					boolean highlighted = ((Boolean) vEntry.get(4)).booleanValue();
					String typeName = (String) vEntry.get(2);
					if (highlighted) {
						c.setFont(UiConstants.tahomaBoldFont);
						c.setForeground(Color.green);
					} else {
						if (typeName.indexOf("CA PID") != -1 ||
							typeName.indexOf("CAT PID") != -1) {
							c.setForeground(Color.blue);
						}
					}
				} catch (Exception ex) {
				}
				return c;
			}
		});
		remapTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// Column order is fixed so column 1 stays the remapped value that isCellEditable and
		// setValueAt expect.
		remapTable.getTableHeader().setReorderingAllowed(false);
		remapTableScroll = new JScrollPane(remapTable);
		remapTableScroll.getViewport().setBackground(Color.white);

		addPidButton = new JButton("Add");
		addPidButton.setPreferredSize(dim1);
		// Hidden in view mode from the start; onPidTypeChanged later shows both buttons only for
		// the Custom type outside view mode.
		addPidButton.setVisible(mode != 102);
		addPidButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				addPrivatePid();
			}
		} );
		removePidButton = new JButton("Remove");
		removePidButton.setPreferredSize(dim1);
		removePidButton.setVisible(mode != 102);
		removePidButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				removeSelectedPids();
			}
		} );

		// Puts the components
		remapPanel = new PaintedPanel(new GridBagLayout());
		remapPanel.add(pidListLabel, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
											GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
											new Insets(2, 2, 2, 2), 0, 0));
		// The table spans two grid rows in columns 0 and 1, with Add and Remove stacked in column
		// 2 beside it.
		remapPanel.add(remapTableScroll, new GridBagConstraints(0, 1, 2, 2, 1.0, 1.0,
											GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
											new Insets(2, 2, 2, 2), 0, 0));
		remapPanel.add(addPidButton, new GridBagConstraints(2, 1, 1, 1, 0.2, 0.0,
											GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
											new Insets(2, 0, 0, 2), 0, 0));
		remapPanel.add(removePidButton, new GridBagConstraints(2, 2, 1, 1, 0.2, 0.0,
											GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
											new Insets(2, 0, 2, 2), 0, 0));

		pidsPanel.add(satelliteLabel,
				new GridBagConstraints(	0, 0, 1, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
										new Insets(2, 2, 0, 2), 0, 0));
		pidsPanel.add(satelliteCombo,
				new GridBagConstraints(	1, 0, 2, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(2, 2, 0, 2), 0, 0));

		pidsPanel.add(networkLabel,
				new GridBagConstraints(	0, 1, 1, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
										new Insets(2, 2, 0, 2), 0, 0));
		pidsPanel.add(networkCombo,
				new GridBagConstraints(	1, 1, 2, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(2, 2, 0, 2), 0, 0));

		pidsPanel.add(frequencyLabel,
				new GridBagConstraints(	0, 2, 1, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
										new Insets(2, 2, 0, 2), 0, 0));
		pidsPanel.add(frequencyCombo,
				new GridBagConstraints(	1, 2, 2, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(2, 2, 0, 2), 0, 0));

		pidsPanel.add(hierarchyLabel,
				new GridBagConstraints(	0, 3, 1, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
										new Insets(2, 2, 0, 2), 0, 0));
		pidsPanel.add(hierarchyCombo,
				new GridBagConstraints(	1, 3, 2, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(2, 2, 0, 2), 0, 0));

		pidsPanel.add(pcrPidLabel,
				new GridBagConstraints( 0, 4, 1, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
										new Insets(2, 2, 0, 2), 0, 0));
		pidsPanel.add(pcrPidField,
				new GridBagConstraints( 1, 4, 2, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(2, 2, 0, 2), 0, 0));

		pidsPanel.add(pmtPidLabel,
				new GridBagConstraints(	0, 5, 1, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
										new Insets(2, 2, 0, 2), 0, 0));
		pidsPanel.add(pmtPidField,
				new GridBagConstraints(	1, 5, 1, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(2, 2, 0, 2), 0, 0));
		// The Remap check box and its label are only laid out for remapping services, though they
		// are built for both types.
		if (serviceType == 1) {
			JPanel panel = new JPanel();
			panel.setOpaque(false);
			panel.add(remapCheck);
			panel.add(remapLabel);
			pidsPanel.add(panel,
				new GridBagConstraints(	2, 5, 1, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(2, 2, 0, 2), 0, 0));
		}

		pidsPanel.add(pidTypeLabel,
				new GridBagConstraints(	0, 6, 1, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
										new Insets(2, 2, 0, 2), 0, 0));
		pidsPanel.add(pidTypeCombo,
				new GridBagConstraints(	1, 6, 2, 1, 1.0, 0.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
										new Insets(2, 2, 0, 2), 0, 0));

		// The plain list and the remap panel take the same grid position, and serviceType decides
		// which one of the two is added to the panel.
		if (serviceType == 0) {
			pidsPanel.add(pidListScroll,
				new GridBagConstraints(	0, 7, 3, 2, 1.0, 1.0,
										GridBagConstraints.CENTER, GridBagConstraints.BOTH,
										new Insets(5, 5, 5, 5), 5, 5));
		} else {
			pidsPanel.add(remapPanel,
				new GridBagConstraints(	0, 7, 6, 2, 1.0, 1.0,
										GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
										new Insets(2, 2, 2, 2), 0, 0));
		}

		// BUILDS DESCRIPTORS PANEL CONTENT
		descriptorsPanel = new PaintedPanel(new GridBagLayout());
		descriptorsPanel.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)));

		// Creates the components
		allDescriptorsRadio = new JRadioButton();
		allDescriptorsRadio.setEnabled(mode != 102);
		allDescriptorsRadio.setOpaque(false);
		// Selecting ALL clears both tag lists and adds the CA and Teletext PIDs; the listener only
		// ever sees its own radio being selected, and choosing the other radio runs
		// setSelectDescriptors instead.
		allDescriptorsRadio.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				boolean selected = ((JRadioButton) ae.getSource()).isSelected();
				setAllDescriptors(selected);
			}
		} );

		allDescriptorsLabel = new ErrorLabel("ALL Descriptors", 2);
		allDescriptorsLabel.setPreferredSize(dim1);
		allDescriptorsLabel.addMouseListener(ml);

		selectDescriptorsRadio = new JRadioButton();
		selectDescriptorsRadio.setOpaque(false);
		selectDescriptorsRadio.setEnabled(mode != 102);
		selectDescriptorsRadio.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				boolean selected = ((JRadioButton) ae.getSource()).isSelected();
				setSelectDescriptors(selected);
			}
		} );
		selectDescriptorsLabel = new ErrorLabel("Select Descriptors from list:", 2);
		selectDescriptorsLabel.setPreferredSize(dim1);
		selectDescriptorsLabel.addMouseListener(ml);

		// The two descriptor radios share a ButtonGroup, so at most one is selected; validateInput
		// also handles the case where neither is.
		ButtonGroup bg1 = new ButtonGroup();
		bg1.add(allDescriptorsRadio);
		bg1.add(selectDescriptorsRadio);

		// Routes both arrow buttons by their text: ">>" moves tags into the selected list and "<<"
		// moves them back, so renaming a button needs the matching string changed here.
		ActionListener bl = new ActionListener() {
			public final void actionPerformed(ActionEvent ae)  {
				String actionName = ((JButton) ae.getSource()).getText();
				if (actionName.equals(">>"))
					addSelectedTags();
				else if (actionName.equals("<<"))
					removeSelectedTags();
			}
		};

		descriptorsListPanel = new JPanel(new GridBagLayout());
		descriptorsListPanel.setOpaque(false);

		availableDescriptorsLabel = new ErrorLabel("Available Descriptors", 0);
		availableDescriptorsLabel.setPreferredSize(dim1);
		selectedDescriptorsLabel = new ErrorLabel("Selected Descriptors", 0);
		selectedDescriptorsLabel.setPreferredSize(dim1);

		// The selected and available models start empty; setSelectDescriptors and
		// fillAvailableTags fill them when the user switches to a tag selection.
		selectedTagsModel = new ServiceListModel();
		availableTagsModel = new ServiceListModel();
		selectedTagsList = new JList(selectedTagsModel);
		selectedTagsList.setCellRenderer(new ListItemRenderer());
		availableTagsList = new JList(availableTagsModel);
		availableTagsList.setCellRenderer(new ListItemRenderer());
		selectedTagsScroll = new JScrollPane(selectedTagsList);
		selectedTagsScroll.setPreferredSize(dim2);
		availableTagsScroll = new JScrollPane(availableTagsList);
		availableTagsScroll.setPreferredSize(dim2);

		addTagButton = new JButton(">>");
		addTagButton.addActionListener(bl);
		addTagButton.setPreferredSize(dim3);
		addTagButton.setMaximumSize(dim3);
		addTagButton.setMinimumSize(dim3);
		// The arrow buttons start enabled outside view mode; setSelectDescriptors,
		// setAllDescriptors and the move methods then enable each only while its source list has
		// items.
		addTagButton.setEnabled(mode != 102);
		removeTagButton = new JButton("<<");
		removeTagButton.addActionListener(bl);
		removeTagButton.setPreferredSize(dim3);
		removeTagButton.setMaximumSize(dim3);
		removeTagButton.setMinimumSize(dim3);
		removeTagButton.setEnabled(mode != 102);

		// The descriptor lists sit in a three-column grid: available tags on the left, the arrow
		// buttons in the middle and selected tags on the right, both lists spanning four rows.
		descriptorsListPanel.add(availableDescriptorsLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
									GridBagConstraints.CENTER, GridBagConstraints.NONE,
									new Insets(2, 0, 0, 10), 0, 0));
		descriptorsListPanel.add(selectedDescriptorsLabel, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
									GridBagConstraints.CENTER, GridBagConstraints.NONE,
									new Insets(2, 0, 0, 0), 0, 0));

		// Put the list for available descriptors in the left part of the panel
		descriptorsListPanel.add(availableTagsScroll, new GridBagConstraints(0, 1, 1, 4, 1.0, 1.0,
									GridBagConstraints.CENTER, GridBagConstraints.BOTH,
									new Insets(2, 0, 0, 10), 0, 0));

		// Put the buttons for moving descriptors in the center of the panel
		descriptorsListPanel.add(addTagButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0,
									GridBagConstraints.CENTER, GridBagConstraints.NONE,
									new Insets(0, 0, 0, 10), 0, 0));
		descriptorsListPanel.add(removeTagButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0,
									GridBagConstraints.CENTER, GridBagConstraints.NONE,
									new Insets(0, 0, 0, 10), 0, 0));

		// Put the list for selected descriptors in the right part of the panel
		descriptorsListPanel.add(selectedTagsScroll, new GridBagConstraints(2, 1, 1, 4, 1.0, 1.0,
									GridBagConstraints.CENTER, GridBagConstraints.BOTH,
									new Insets(2, 0, 0, 0), 0, 0));

		// Puts the components
		descriptorsPanel.add(allDescriptorsRadio,
				new GridBagConstraints(	0, 0, 1, 1, 0.0, 0.0,
										GridBagConstraints.CENTER, GridBagConstraints.NONE,
										new Insets(0, 0, 2, 0), 0, 0));
		descriptorsPanel.add(allDescriptorsLabel,
				new GridBagConstraints(	1, 0, 6, 1, 1.0, 0.0,
										GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
										new Insets(2, 0, 2, 0), 0, 0));

		descriptorsPanel.add(selectDescriptorsRadio,
				new GridBagConstraints(	0, 1, 1, 1, 0.0, 0.0,
										GridBagConstraints.CENTER, GridBagConstraints.NONE,
										new Insets(0, 0, 2, 0), 0, 0));
		descriptorsPanel.add(selectDescriptorsLabel,
				new GridBagConstraints(	1, 1, 6, 1, 1.0, 0.0,
										GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
										new Insets(2, 0, 2, 0), 0, 0));

		// The list panel spans all seven columns below the two radio rows and takes all extra
		// space in both directions.
		descriptorsPanel.add(descriptorsListPanel,
				new GridBagConstraints(	0, 2, 7, 6, 1.0, 1.0,
										GridBagConstraints.CENTER, GridBagConstraints.BOTH,
										new Insets(2, 0, 2, 0), 0, 0));

		// BUILDS SLOT PANEL CONTENT
		slotPanel = new PaintedPanel(new GridBagLayout()); // panel
		slotPanel.setOpaque(true);
		slotCheckPanel = new JPanel(new GridBagLayout());
		slotCheckPanel.setOpaque(false);
		slotCheckPanel.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)));
		// The slot panel is half the screen wide, the width the tabbed pane also gets, e.g. 960
		// pixels on a 1920 pixel screen.
		slotCheckPanel.setPreferredSize(new Dimension( (int) (2 * Toolkit.getDefaultToolkit().getScreenSize().getWidth())/4, 40));

		// Both slot boxes sit in column 1 under the heading, each followed by its label, and start
		// unticked until populateFields or the user sets them.
		slotAssociationLabel = new ErrorLabel("Streaming Service will be associated to :", 2);
		slotBLabel = new ErrorLabel("SLOT - B", 2);
		slotBLabel.addMouseListener(ml);
		slotBCheck = new JCheckBox();
		slotBCheck.setOpaque(false);
		slotBCheck.setEnabled(mode != 102);

		slotALabel = new ErrorLabel("SLOT - A", 2);
		slotALabel.addMouseListener(ml);
		slotACheck = new JCheckBox();
		slotACheck.setOpaque(false);
		slotACheck.setEnabled(mode != 102);

		slotCheckPanel.add(slotAssociationLabel, new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0,
									GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
									new Insets(5, 2, 5, 2), 0, 0));
		slotCheckPanel.add(slotACheck, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0,
									GridBagConstraints.CENTER, GridBagConstraints.NONE,
									new Insets(2, 10, 2, 0), 0, 0));
		slotCheckPanel.add(slotALabel, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0,
									GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
									new Insets(2, 0, 2, 10), 0, 0));
		slotCheckPanel.add(slotBCheck, new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0,
									GridBagConstraints.CENTER, GridBagConstraints.NONE,
									new Insets(2, 10, 2, 0), 0, 0));
		slotCheckPanel.add(slotBLabel, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0,
									GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
									new Insets(2, 0, 2, 10), 0, 0));

		// The bottom inset of 45 keeps the slot box group at the top of its tab.
		slotPanel.add(slotCheckPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
									GridBagConstraints.PAGE_START, GridBagConstraints.HORIZONTAL,
									new Insets(0, 0, 45, 0), 0, 0));

		// Common dimension
		Dimension buttonDimension = new Dimension(130, 25);

		// BUILDS BUTTON PANEL CONTENT
		buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setOpaque(false);

		// Edit and new modes get Update Input Data, Save and Cancel, while view mode gets a single
		// OK button that cancels.
		if (mode != 102) {
			// Creates the components
			updateInputButton = new JButton("Update Input Data");
			updateInputButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent ae) {
					updateInputData();
				}
			} );
			saveButton = new JButton("Save");
			saveButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent ae)  {
					save();
				}
			} );
			cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent ae) {
					cancel();
				}
			} );

			// Puts the components
			switch(ThemeManager.getInstance().getStyle()) {
				// Theme style 1 uses fixed 130 by 25 buttons with a bottom gap; every other style
				// lets the buttons fill their grid cells with no insets.
				case 1:
					cancelButton.setPreferredSize(buttonDimension);
					updateInputButton.setPreferredSize(buttonDimension);
					saveButton.setPreferredSize(buttonDimension);
					buttonPanel.add(updateInputButton, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
													GridBagConstraints.CENTER, GridBagConstraints.NONE,
													new Insets(0, 0, 5, 0), 0, 0));
					buttonPanel.add(saveButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0,
													GridBagConstraints.CENTER, GridBagConstraints.NONE,
													new Insets(0, 0, 5, 0), 0, 0));
					buttonPanel.add(cancelButton, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0,
													GridBagConstraints.CENTER, GridBagConstraints.NONE,
													new Insets(0, 0, 5, 0), 0, 0));

					break;
				default:
					buttonPanel.add(updateInputButton, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
													GridBagConstraints.CENTER, GridBagConstraints.BOTH,
													new Insets(0, 0, 0, 0), 0, 0));
					buttonPanel.add(saveButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0,
													GridBagConstraints.CENTER, GridBagConstraints.BOTH,
													new Insets(0, 0, 0, 0), 0, 0));
					buttonPanel.add(cancelButton, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0,
													GridBagConstraints.CENTER, GridBagConstraints.BOTH,
													new Insets(0, 0, 0, 0), 0, 0));
					break;
			}
		} else {
			// Creates the components
			okButton = new JButton("OK");
			// OK in view mode goes through cancel(), so getService() returns null even though
			// nothing was meant to change.
			okButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent ae) {
					cancel();
				}
			} );

			// Puts the components
			switch(ThemeManager.getInstance().getStyle()) {
				case 1:
					okButton.setPreferredSize(buttonDimension);
					buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0, 0, 5, 0), 0, 0));
					break;
				default:
					buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
					break;
			}
		}


		// Insert the previously built panels into the tabbed pane
		AbstractDevice currentDevice = DeviceManager.getInstance().getCurrentDevice();

		double w = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		double h = Toolkit.getDefaultToolkit().getScreenSize().getHeight();

		// Tabs are added in the order that gives them indexes 0 to 3, which the tab alerts depend
		// on.
		tabbedPane = new ColoredTabbedPane();
		tabbedPane.add("General Information", generalPanel);
		tabbedPane.add("PIDs Information",    pidsPanel);
		tabbedPane.add("Descriptors Information", descriptorsPanel);
		// The slot association tab is only shown for firmware devices that report firmware.
		if ( (currentDevice instanceof FirmwareDeviceBase) &&
		     (((FirmwareDeviceBase) currentDevice).hasFirmware()) ) {
			tabbedPane.add("Slot Association", slotPanel);
		}
		// Preferred size is half the screen width by two fifths of its height, e.g. 960 by 432 on
		// a 1920 by 1080 screen.
		tabbedPane.setPreferredSize(new Dimension( (int) (2 * w)/4, (int) (2 * h/5) ));

		// Puts the components into the superclass panel
		setContentPane(new PaintedPanel());
		// The tabs fill the centre of a border layout with a 5 pixel gap and the button row sits
		// at the bottom.
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}


	/**
	 * Initializes all the fields whith default values for adding new streaming service.
	 */
	private void initDefaults() {

		// A fresh ServiceEntry receives everything the user enters; the field defaults below show
		// a name and ports 50000 but only reach the entry through save.
		service = new ServiceEntry();
		serviceNameField.setText("Streaming Service");
		portTargetField.setText(Integer.toString(50000));
		portSourceField.setText(Integer.toString(50000));
		// The IP suggestion is looked up for the new entry's own target port, not for the 50000
		// just typed into the field.
		ipTargetField.setAddressText(DeviceManager.getInstance().getStreamingListView().addressForPort(service.getPortTarget()));

		// doClick ticks the Remap box, which starts clear, and runs its listener, making the PMT
		// PID field editable; the PCR field is then opened, which only happens for new services.
		remapCheck.doClick();
		pcrPidField.setEditable(true);

		// Index 2 is Video + Audio; selecting it runs onPidTypeChanged, which clears the PID views
		// here because no transport stream has been chosen yet.
		pidTypeCombo.setSelectedIndex(2);

		boolean visibility = true;
		// The device type decides both the combo labels below and which broadcasters and networks
		// are loaded.
		byte deviceType = DeviceManager.getInstance().getCurrentDevice().getDeviceType();

		// Relabels the input combos per device type: 0 and 16 keep Satellite and Network, 1 uses
		// Zone and Subzone and shows the hierarchy combo, 3 uses Cable Operator, and 2, 12 and 18
		// hide the input selection; other types keep the defaults with everything visible.
		switch(deviceType) {
			case 0 :
			case 16 :
				satelliteLabel.setText("Satellite :");
				networkLabel.setText("Network :");
				hierarchyLabel.setVisible(false);
				hierarchyCombo.setVisible(false);
				break;
			case 1 :
				satelliteLabel.setText("Zone :");
				networkLabel.setText("Subzone :");
				hierarchyLabel.setVisible(true);
				hierarchyCombo.setVisible(true);
				break;
			case 2 :
			case 12 :
			case 18 :
				// Types 2, 12 and 18 have no tuning data, so broadcaster, network and frequency
				// are hidden and the stream comes from updateInputData instead.
				visibility = false;
				hierarchyLabel.setVisible(false);
				hierarchyCombo.setVisible(false);
				break;
			case 3 :
				satelliteLabel.setText("Cable Operator :");
				networkLabel.setText("Network :");
				hierarchyLabel.setVisible(false);
				hierarchyCombo.setVisible(false);
				break;
		}

		// One flag hides or shows all six input components together, so they never disagree.
		satelliteLabel.setVisible(visibility);
		networkLabel.setVisible(visibility);
		satelliteCombo.setVisible(visibility);
		networkCombo.setVisible(visibility);
		frequencyLabel.setVisible(visibility);
		frequencyCombo.setVisible(visibility);
		// The Update Input Data button appears exactly when the input combos are hidden.
		if (mode != 102) {
			updateInputButton.setVisible(!visibility);
		}
		// Fetched before the placeholder network is prepared, and loaded into the satellite model
		// only at the end, once the placeholder exists.
		Hashtable broadcasters = DeviceManager.getInstance().getSystemData().getBroadcasters(deviceType);
		// Types 2, 12 and 18 share a network found or created under key 2 and name "TEMP"; when it
		// has no streams, a placeholder stream with id 1 and default tuning parameters is added so
		// the frequency combo has something to select.
		if (deviceType == 2 ||
			deviceType == 18 ||
			deviceType == 12) {
			// Devices without tuning data use a temporary network
			Network tmp;
			AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
			if (device!=null) {
				tmp = DeviceManager.getInstance().getSystemData().findOrCreateNetwork(deviceType, 2, "TEMP");
				// The placeholder is only added once; later dialogs find the stream already there.
				if (tmp.getTransportStreamCount()==0) {
					// Adjust network properties
					TStream tmpTStream = new TStream((short)1);
					TuningParams tmpTParams = new TuningParams();
					tmpTStream.setRange(tmpTParams);
					tmp.addTransportStream(tmpTStream);
				}
			}
		}

		// setSelected does not fire action listeners, so setAllDescriptors is not run here; the
		// tag lists simply stay empty, as ALL requires.
		allDescriptorsRadio.setSelected(true);

		// Loading the broadcasters and selecting the first starts the combo chain that fills
		// networks, frequencies and finally the PIDs.
		satelliteModel.setItems(broadcasters);
		if (satelliteModel.getSize() > 0) {
			satelliteModel.setSelectedItem(satelliteModel.getElementAt(0));
		}
	}


	/**
	 * Sets all fields with service values and labels descriptors,
	 * for editing/showing a service
	 */
	private void populateFields(ServiceEntry service) {
		byte deviceType;

		Broadcaster tmpBrcst = null;
		TStream tmpTStream = null;
		// The caller's entry is kept here as is, so every later change from save lands in that
		// same object.
		this.service = service;

		boolean networkFound = false;

		// The general tab is filled straight from the entry; port numbers are shown as plain
		// decimal text.
		serviceNameField.setText(this.service.getServiceName());
		fakeNameCheck.setSelected(this.service.isHidden());
		ipTargetField.setAddressText(this.service.getIpAddress());
		portTargetField.setText(Integer.toString(this.service.getPortTarget()));
		portSourceField.setText(Integer.toString(this.service.getPortSource()));

		// Transport mode 1 selects RTP and 0 UDP; any other value leaves the RTP default chosen in
		// buildContent.
		byte transportMode = this.service.getTransportMode();
		if ( transportMode == 1 ) {
			rtpRadio.setSelected(true);
		} else if ( transportMode == 0 ) {
			udpRadio.setSelected(true);
		}

		// With BISS on, the box is ticked through setSelected, which fires no action, so the
		// control word label and field are switched on by hand to match.
		if(this.service.isBissEnabled()) {
			bissCheck.setSelected(true);
			controlWordLabel.setEnabled(true);
			controlWordField.setActive(true);
		} else  {
			controlWordField.setActive(false);
			controlWordLabel.setEnabled(false);
		}
		// The payload is loaded whether or not BISS is on, so an inactive field still holds the
		// stored control word.
		controlWordField.setValue(this.service.getPayload());

		// Decodes the slot association: 1 ticks only B, 2 only A, 3 both, and any other value
		// clears both boxes.
		switch(this.service.getSlotAssociation()) {
			case 1 :
				slotBCheck.setSelected(true);
				slotACheck.setSelected(false);
				break;
			case 2 :
				slotBCheck.setSelected(false);
				slotACheck.setSelected(true);
				break;
			case 3 :
				slotBCheck.setSelected(true);
				slotACheck.setSelected(true);
				break;
			default :
				slotBCheck.setSelected(false);
				slotACheck.setSelected(false);
				break;
		}


		DeviceManager.getInstance();
		deviceType = DeviceManager.getCurrentDevice().getDeviceType();
		// currentNetwork ends up non-null only when the service's network was resolved, and the
		// combo restore below depends on that.
		Network currentNetwork = null;
		Enumeration allNetworks = null;


		// Types without tuning data reuse the shared "TEMP" network, adding the placeholder stream
		// id 1 when it is empty, and count as found, so the not-found warning and disableControls
		// are skipped.
		if (deviceType == 2 ||
			deviceType == 18 ||
			deviceType == 12) {
			// Devices without tuning data use a temporary network
			currentNetwork = DeviceManager.getInstance().getSystemData().findOrCreateNetwork(deviceType, 2, "TEMP");
			if (currentNetwork.getTransportStreamCount()==0) {
				// Adjust network properties
				TStream tmpLocalTStream = new TStream((short)1);
				TuningParams tmpTParams = new TuningParams();
				tmpLocalTStream.setRange(tmpTParams);
				currentNetwork.addTransportStream(tmpLocalTStream);
			}
			networkFound = true;
			// The entry takes over the resolved network's name and charset.
			this.service.setNetworkName(currentNetwork.getNetworkName(), currentNetwork.getNetworkNameCharset());
		} else {
			// For other types the networks of this device type are searched for the service's
			// network id, then for a transport stream with the same stream id whose tuning
			// matches.
			allNetworks = DeviceManager.getInstance().getSystemData().getNetworks(deviceType);

			// Find current network and tranport stream (frequency)
			while (allNetworks.hasMoreElements()) {
				currentNetwork = (Network) allNetworks.nextElement();
				if (currentNetwork.getNetworkId() == this.service.getNetworkId()) {
					Enumeration allTStreams = currentNetwork.getTransportStreams();

					while(allTStreams.hasMoreElements()) {
						tmpTStream = (TStream) allTStreams.nextElement();
						// A stream matches on its id plus either the same frequency alone in a
						// network of type 1, or tuning parameters equal through sameAs in any
						// network.
						if ( (tmpTStream.getStreamId() == this.service.getStreamId()) &&
							 (((currentNetwork.getNetworkType() == 1) &&
							   (tmpTStream.getRange().getFrequency() == this.service.getRange().getFrequency())) ||
						 		  tmpTStream.getRange().sameAs(this.service.getRange())) ) {
							networkFound = true;
							this.service.setNetworkName(currentNetwork.getNetworkName(), currentNetwork.getNetworkNameCharset());
							break;
						}
					} // Transport Streams enumerator
				}	// If Current network found

				// currentNetwork is reset when a network has no match, so after the loop it is
				// non-null only when the service was found.
				if (networkFound)
					break;
				else
					currentNetwork = null;	// continue and try with other network

			} // Networks enumerator
		}
		// Only a warning: the dialog still opens, and the lookups below then fall back to the
		// service's own components.
		if (!networkFound) {
			JOptionPane.showOptionDialog(
				this,
				"There isn't any information about this services in your data base.",
				"Streaming Services",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				UiConstants.okOptions,
				UiConstants.okOptions[0]);
		}

		// Same relabelling per device type as in initDefaults, applied here after the service's
		// network has been resolved.
		boolean visibility = true;
		switch(deviceType) {
			case 0 :
			case 16 :
				satelliteLabel.setText("Satellite :");
				networkLabel.setText("Network :");
				hierarchyLabel.setVisible(false);
				hierarchyCombo.setVisible(false);
				break;
			case 1 :
				satelliteLabel.setText("Zone :");
				networkLabel.setText("Subzone :");
				hierarchyLabel.setVisible(true);
				hierarchyCombo.setVisible(true);
				break;
			case 2 :
			case 12 :
			case 18 :
				visibility = false;
				hierarchyLabel.setVisible(false);
				hierarchyCombo.setVisible(false);
				break;
			case 3 :
				satelliteLabel.setText("Cable Operator :");
				networkLabel.setText("Network :");
				hierarchyLabel.setVisible(false);
				hierarchyCombo.setVisible(false);
				break;
		}

		// As in initDefaults, one flag drives all six input components and the Update button shows
		// exactly when they are hidden.
		satelliteLabel.setVisible(visibility);
		networkLabel.setVisible(visibility);
		satelliteCombo.setVisible(visibility);
		networkCombo.setVisible(visibility);
		frequencyLabel.setVisible(visibility);
		frequencyCombo.setVisible(visibility);
		if (mode != 102) {
			updateInputButton.setVisible(!visibility);
		}
		// Reverses the encoding written in save(). PID type 1, 2 and 3 select Video, Audio and
		// Video + Audio. PID type -1 selects ALL when the tag is -16 or 0, and Custom (index 4)
		// when the tag is 1 or 2.
		switch(this.service.getPidType()) {
			case -1:
				switch(this.service.getTag()) {
					case -16:
					case 0x00:
						pidTypeCombo.setSelectedIndex(3);
						break;
					case 0x01:
					case 0x02:
						pidTypeCombo.setSelectedIndex(4);
						break;
				}
				break;
			case 0x01:  // Video
				pidTypeCombo.setSelectedIndex(0);
				break;
			case 0x02:  // Audio
				pidTypeCombo.setSelectedIndex(1);
				break;
			case 0x03:  // Video+Audio
				pidTypeCombo.setSelectedIndex(2);
				break;
			default:
				pidTypeCombo.setSelectedIndex(-1);
				break;
		}

		// Remapped pids information
		pmtPidField.setText("0x" + Integer.toHexString(this.service.getPmtPid() & 0xFFFF).toUpperCase());
		// Remap state only matters for remapping services; plain services leave the box unticked
		// and the PMT field read-only.
		if (serviceType == 1) {
			byte flags = this.service.getFlags2();
			// extraFlags 1 means remapping is on. In view mode only the box is ticked. Otherwise
			// doClick also runs the listener that makes the PMT PID field editable.
			if (flags == 1) {
				if (mode == 102) {
					remapCheck.setSelected(true);
				} else {
					remapCheck.doClick();
				}
			}
		}
		// Both PIDs are shown as upper-case hex of the unsigned 16-bit value, e.g. 256 shows as
		// "0x100" and a short of -1 as "0xFFFF".
		pcrPidField.setText("0x"+ Integer.toHexString(this.service.getPcrPid() & 0xFFFF).toUpperCase());

		// Restores the combo chain from the resolved network; when the service was not found
		// currentNetwork is null, the dereference below throws, and the catch block fills the PID
		// views from the service instead.
		try {
			if (this.service.getHierarchy() == 1)
				hierarchyCombo.setSelectedItem("Low Priority");
			else
				hierarchyCombo.setSelectedItem("High Priority");

			// The broadcaster list is reloaded, then broadcaster, network and stream are selected
			// in turn, each after the list it depends on has been filled.
			satelliteModel.setItems(DeviceManager.getInstance().getSystemData().getBroadcasters(deviceType));
			tmpBrcst = DeviceManager.getInstance().getSystemData().findBroadcaster(deviceType, currentNetwork.getBroadcasterId());
			// Selecting the broadcaster runs the satellite listener, which refills the networks
			// before the service's own network is chosen on the next line.
			satelliteModel.setSelectedItem(tmpBrcst);

			// Network Updated
			networkModel.setSelectedItem(currentNetwork);

			// Transport Stream Updated
			frequencyModel.setSelectedItem(currentNetwork.findTransportStreamById(this.service.getStreamId()));

		} catch (Exception ex) {
			// Not in the database: fill the lists from the service itself.
			ElementaryStream[] entries = this.service.getComponents();
			// Fallback for a service missing from the database: every component goes into both the
			// plain list and the remap table, so whichever view serviceType shows is filled.
			for(int i=0; i<entries.length; i++) {
				ChannelItem item = new ChannelItem(entries[i]);
				// A service whose kind is neither 0 nor 1 has its rows highlighted, the same rule
				// onFrequencyChanged and the descriptor methods use.
				boolean highlighted = (this.service.getKind()!=0) && (this.service.getKind()!=1);
				if (highlighted) {
					item.setHighlighted(true);
				} else {
					item.setHighlighted(false);
				}
				pidListModel.addItem(item);
				String psiPid = entries[i].describe();
				short originalValue = entries[i].getId();
				short mappedValue = this.service.getMappedKey(originalValue);
				// A lookup result of -1 means the PID is not remapped, so the original value fills
				// both columns.
				if (mappedValue == -1) {
					mappedValue = originalValue;
				}
				this.remapTableModel.addRow(mappedValue, originalValue, psiPid, true, highlighted);
			}
		}
		// Category 0 restores ALL and 2 the selected tag list; any other value leaves neither
		// radio chosen, which validateInput later reports on the descriptors tab.
		switch(this.service.getCategory()) {
			case 0:
				allDescriptorsRadio.setSelected(true);
				setAllDescriptors(true);
				break;
			case 2:
				selectDescriptorsRadio.setSelected(true);
				setSelectDescriptors(true);
				break;
		}

		// Service not found in the database of a tuned device: only showing is possible
		if (!networkFound && deviceType != 2 &&
			deviceType != 18 &&
			deviceType != 12) {
			// A tuned device whose service was not found gets its input, PID and descriptor
			// controls disabled, while the general fields stay as the mode left them.
			disableControls();
		}
	}


	/**
	 * Sets labels descriptors, for selecting descriptors
	 *
	 * @param value the boolean value
	 */
	private void setSelectDescriptors(boolean value) {
		Iterator itemIterator;
		// Only acts on selection; tags move from the available to the selected model, then
		// fillAvailableTags adds every remaining known tag to the available side.
		if (value) {
			// Kind 0 services get the default and optional tags of ServiceEntry; other kinds get
			// their own selected and child tags, and kind 1 also gets the defaults and optionals.
			if (service.getKind() == 0) {
				// Default descriptors
				Vector<Byte> defaultTags = ServiceEntry.getDefaultTags();
				for(itemIterator = defaultTags.iterator();
					 itemIterator.hasNext();) {
					byte myTag = ((Byte) itemIterator.next()).byteValue();
					DescriptorWrapper dw = new DescriptorWrapper(myTag, false);
					availableTagsModel.removeItem(dw);
					selectedTagsModel.addItem(dw);

				}
				// Optional descriptors
				Vector<Byte> currentTags = ServiceEntry.getOptionalTags();
				for(itemIterator = currentTags.iterator();
				    itemIterator.hasNext();) {
					byte myTag = ((Byte) itemIterator.next()).byteValue();
					DescriptorWrapper dw = new DescriptorWrapper(myTag, false);
					availableTagsModel.removeItem(dw);
					selectedTagsModel.addItem(dw);
				}
			} else {
				// Content includes user defined descriptors list
				Vector<Byte> userTags = service.getSelectedTags();
				for(itemIterator = userTags.iterator();
					itemIterator.hasNext();) {
					byte myTag = ((Byte) itemIterator.next()).byteValue();
					// The service's own selected tags are wrapped with true, while every other tag
					// in this method is wrapped with false.
					DescriptorWrapper dw = new DescriptorWrapper(myTag, true);
					availableTagsModel.removeItem(dw);
					selectedTagsModel.addItem(dw);
				}

				// Content includes children descriptors list
				Vector<Byte> childrenTags = service.getChildren();
				for(itemIterator = childrenTags.iterator();
					itemIterator.hasNext();) {
					byte myTag = ((Byte) itemIterator.next()).byteValue();
					DescriptorWrapper dw = new DescriptorWrapper(myTag, false);
					availableTagsModel.removeItem(dw);
					selectedTagsModel.addItem(dw);
				}

				// Kind 1 adds the default and optional tags on top of its own tags, in the same
				// way kind 0 does on its own.
				if (service.getKind() == 1) {
					// Default descriptors
					Vector<Byte> defaultTags = ServiceEntry.getDefaultTags();
					for(itemIterator = defaultTags.iterator();
						 itemIterator.hasNext();) {
						byte myTag = ((Byte) itemIterator.next()).byteValue();
						DescriptorWrapper dw = new DescriptorWrapper(myTag, false);
						availableTagsModel.removeItem(dw);
						selectedTagsModel.addItem(dw);

					}
					// Optional descriptors
					Vector<Byte> currentTags = ServiceEntry.getOptionalTags();
					for(itemIterator = currentTags.iterator();
					    itemIterator.hasNext();) {
						byte myTag = ((Byte) itemIterator.next()).byteValue();
						DescriptorWrapper dw = new DescriptorWrapper(myTag, false);
						availableTagsModel.removeItem(dw);
						selectedTagsModel.addItem(dw);
					}
				}
			}
			// Filling the available list last means it only receives tags that did not end up
			// selected.
			fillAvailableTags();

			// Tag 9 is the CA descriptor and 86 Teletext (see hasCaTag and hasTeletextTag); their
			// presence adds or removes the matching PIDs so the PID tab follows the tag list.
			if (selectedTagsModel.containsItem(new Byte((byte) 9).byteValue())) {
				addDescriptorPids(actionOn);
			} else {
				addDescriptorPids(actionOff);
			}
			if (selectedTagsModel.containsItem(new Byte((byte) 86).byteValue())) {
				removeDescriptorPids(actionOn);
			} else {
				removeDescriptorPids(actionOff);
			}

			// Each arrow button is enabled only when its source list has items and the dialog is
			// not in view mode.
			addTagButton.setEnabled(availableTagsModel.getSize() != 0 && mode != 102);
			removeTagButton.setEnabled(selectedTagsModel.getSize() != 0 && mode != 102);
		}
	}

	/**
	 * Adds to the available list every known descriptor tag
	 * that is not already selected.
	 */
	private void fillAvailableTags() {
		// Offers every tag from allDescriptorTags that is not already selected, plus the private
		// tag (byte -123) at the end.
		Vector<Byte> descTags = allDescriptorTags();
		for(Iterator itemIterator = descTags.iterator();
			itemIterator.hasNext();) {
			byte myTag = ((Byte) itemIterator.next()).byteValue();
			if (!selectedTagsModel.containsItem(myTag)) {
				DescriptorWrapper dw = new DescriptorWrapper(myTag, false);
				availableTagsModel.addItem(dw);
			}
		}

		// Adds the private descriptor tag 0x85
		if (!selectedTagsModel.containsItem((byte) -123)) {
			// The private tag is added outside the known list, so it only appears in the available
			// list when it is not already selected.
			DescriptorWrapper dw = new DescriptorWrapper((byte) -123, false);
			availableTagsModel.addItem(dw);
		}
	}

	/**
	 * Method allDescriptorTags
	 *
	 *
	 * @return The list of available descriptor tags
	 */
	private static Vector<Byte> allDescriptorTags() {
		// Builds a fresh vector on every call, so callers may change the result freely; tags are
		// passed to the available list in the order added here.
		Vector<Byte> v = new Vector<Byte>(0);

		// Every value is below 128, so none of the byte casts wraps to a negative tag.
		v.add(new Byte((byte) 2));
		v.add(new Byte((byte) 3));
		v.add(new Byte((byte) 4));
		v.add(new Byte((byte) 5));
		v.add(new Byte((byte) 6));
		v.add(new Byte((byte) 7));
		v.add(new Byte((byte) 8));
		v.add(new Byte((byte) 9));
		v.add(new Byte((byte) 10));
		v.add(new Byte((byte) 11));
		v.add(new Byte((byte) 12));
		v.add(new Byte((byte) 13));
		v.add(new Byte((byte) 14));
		v.add(new Byte((byte) 15));
		v.add(new Byte((byte) 16));
		v.add(new Byte((byte) 17));
		v.add(new Byte((byte) 18));
		v.add(new Byte((byte) 27));
		v.add(new Byte((byte) 28));
		v.add(new Byte((byte) 29));
		v.add(new Byte((byte) 30));
		v.add(new Byte((byte) 31));
		v.add(new Byte((byte) 17));
		v.add(new Byte((byte) 32));
		v.add(new Byte((byte) 33));
		v.add(new Byte((byte) 34));
		v.add(new Byte((byte) 35));
		v.add(new Byte((byte) 66));
		v.add(new Byte((byte) 71));
		v.add(new Byte((byte) 72));
		v.add(new Byte((byte) 73));
		v.add(new Byte((byte) 74));
		v.add(new Byte((byte) 75));
		v.add(new Byte((byte) 76));
		v.add(new Byte((byte) 80));
		v.add(new Byte((byte) 81));
		v.add(new Byte((byte) 82));
		v.add(new Byte((byte) 83));
		v.add(new Byte((byte) 86));
		v.add(new Byte((byte) 87));
		v.add(new Byte((byte) 89));
		v.add(new Byte((byte) 93));
		v.add(new Byte((byte) 95));
		v.add(new Byte((byte) 96));
		v.add(new Byte((byte) 100));
		v.add(new Byte((byte) 101));
		v.add(new Byte((byte) 102));
		v.add(new Byte((byte) 106));
		v.add(new Byte((byte) 107));
		v.add(new Byte((byte) 110));
		v.add(new Byte((byte) 111));
		v.add(new Byte((byte) 112));
		v.add(new Byte((byte) 113));
		v.add(new Byte((byte) 114));
		v.add(new Byte((byte) 115));
		v.add(new Byte((byte) 116));
		v.add(new Byte((byte) 120));
		v.add(new Byte((byte) 122));
		v.add(new Byte((byte) 123));
		v.add(new Byte((byte) 124));
		v.add(new Byte((byte) 127));
		return v;
	}


	/**
	 * Does the neccesary actions when the user selects or unselects the
	 * radio button "ALL Descriptors".
	 *
	 *
	 * @param	value	Whether the radio button is selected or unselected.
	 */
	private void setAllDescriptors(boolean value) {
		// ALL means no individual tags, so both lists are emptied and the arrow buttons disabled;
		// the CA and Teletext PIDs are then added, since their add methods accept the ALL radio in
		// place of a selected tag.
		if (value) {
			selectedTagsModel.clear();
			availableTagsModel.clear();
			addTagButton.setEnabled(false);
			removeTagButton.setEnabled(false);

			addDescriptorPids(actionOn);
			// Deselection does nothing here, because choosing the other radio runs
			// setSelectDescriptors, which refills the lists.
			removeDescriptorPids(actionOn);
		}
	}

	/**
	 * Validates the user input fields before getting a new service from them
	 *
	 * @return true, if the input is valid; false, otherwise
	 */
	private boolean validateInput() {
		// Checks every tab and marks each faulty field rather than stopping at the first error, so
		// the user sees all problems at once; allOK collects the overall result.
		boolean allOK = true;

		InetAddress ipAddress = null;
		// Clear all tab alerts
		for(int i = 0; i < tabbedPane.getTabCount(); i++) {
			// Alerts from an earlier attempt are cleared first, so only current problems are
			// flagged.
			tabbedPane.setTabAlert(i, false);
		}

		// General Tab

		// CHECK SERVICE NAME
		if ((serviceNameField.getText().equals("")) ||
		    (serviceNameField.getText().length() > 64)) {
			// Fails for an empty name or one longer than 64 characters; 64 characters still pass.
			allOK = false;
			serviceNameLabel.setError(true);
			tabbedPane.setTabAlert(0, true);
		} else {
			serviceNameLabel.setError(false);
		}

		// CHECK IP TARGET
		try {
			ipAddress = ipTargetField.getAddress();
			if ((ipAddress == null)) {
				allOK = false;
				ipTargetLabel.setError(true);
				tabbedPane.setTabAlert(0, true);
			} else if (ipAddress.equals(InetAddress.getByName("255.255.255.255"))) {
				allOK = false;
				ipTargetLabel.setError(true);
				tabbedPane.setTabAlert(0, true);
			} else {
				// getAddress() gives signed bytes, so a last octet of 255 reads as -1 in the check
				// below.
				byte[] address = ipAddress.getAddress();
				if (address[0] == 0) {
					allOK = false;
					ipTargetLabel.setError(true);
					tabbedPane.setTabAlert(0, true);
				} else if ((address[3] == 0) || (address[3] == -1)) {
					allOK = false;
					ipTargetLabel.setError(true);
					tabbedPane.setTabAlert(0, true);
				} else {
					ipTargetLabel.setError(false);
				}
			}
		} catch (Exception ex) {
			// Any exception from the field, such as an unparsable address, counts as an invalid
			// IP.
			allOK = false;
			ipTargetLabel.setError(true);
			tabbedPane.setTabAlert(0, true);
		}


		// An empty source port is flagged without a dialog; a number out of range gets the range
		// dialog.
		if (portSourceField.getText().equals("")) {
			allOK = false;
			portSourceLabel.setError(true);
			tabbedPane.setTabAlert(0, true);
		} else {
			try {
				int port = Integer.parseInt(portSourceField.getText());
				// Both bounds are excluded, so accepted source ports run from 1026 to 65534; 1025
				// shows the range dialog and "abc" fails parsing silently.
				if ((port > 1025) && (port < 65535)) {
					portSourceLabel.setError(false);
				} else {
					JOptionPane.showOptionDialog(
						this,
						"Port Source value must be between 1025 and 65535 both excluded.",
						"Check Values",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE,
						null,
						UiConstants.okOptions,
						UiConstants.okOptions[0]);

					allOK = false;
					portSourceLabel.setError(true);
					tabbedPane.setTabAlert(0, true);
				}
			} catch (Exception ex) {
				allOK = false;
				portSourceLabel.setError(true);
				tabbedPane.setTabAlert(0, true);
			}
		}

		// portTarget keeps its parsed value for the duplicate check further down, and stays 0 when
		// parsing fails.
		int portTarget = 0;
		if (portTargetField.getText().equals("")) {
			allOK = false;
			portTargetLabel.setError(true);
			tabbedPane.setTabAlert(0, true);
		} else {
			try {
				portTarget = Integer.parseInt(portTargetField.getText());
				if ((portTarget > 1025) && (portTarget < 65535)) {
					// The target port must also be even: 50000 passes and 50001 is flagged with
					// its own dialog.
					if (portTarget % 2 != 0) {
						allOK = false;
						portTargetLabel.setError(true);
						tabbedPane.setTabAlert(0, true);
						JOptionPane.showOptionDialog(
							this,
							"Port Target must be even (multiple of 2).",
							"Check Values",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE,
							null,
							UiConstants.okOptions,
							UiConstants.okOptions[0]);
					} else {
						portTargetLabel.setError(false);
					}
				} else {
					allOK = false;
					JOptionPane.showOptionDialog(
						this,
						"Port Target value must be between 1025 and 65535 both excluded.",
						"Check Values",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE,
						null,
						UiConstants.okOptions,
						UiConstants.okOptions[0]);
					portTargetLabel.setError(true);
					tabbedPane.setTabAlert(0, true);
				}
			} catch (Exception ex) {
				// Non-numeric text, or a number too large for int, lands here and is only logged
				// at debug level.
				LOGGER.debug("ERROR : " + ex.getMessage());
				allOK = false;
				portTargetLabel.setError(true);
				tabbedPane.setTabAlert(0, true);
			}
		}

		ServiceEntry existingService;
		// Runs only when everything so far passed, which also guarantees ipAddress is non-null; a
		// match that is this same service, as when editing it, does not count as a clash.
		if (allOK && (existingService = (ServiceEntry) DeviceManager.
			getInstance().getStreamingListView().findByAddressAndPort(ipAddress.getHostAddress(), portTarget)) != null &&
			!existingService.equals(service)) {
			allOK = false;
			JOptionPane.showOptionDialog(
				this,
				"There is another service with the same IP and Port Target.",
				"Check Values",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.ERROR_MESSAGE,
				null,
				UiConstants.okOptions,
				UiConstants.okOptions[0]);
			ipTargetLabel.setError(true);
			portTargetLabel.setError(true);
			tabbedPane.setTabAlert(0, true);
		}

		// Pids Tab
		int indexTmp;

		// CHECK PIDs
		if ((indexTmp = pidTypeCombo.getSelectedIndex()) == -1) {
			// No PID type chosen flags the PIDs tab; the index stays in indexTmp for the empty
			// table check below.
			allOK = false;
			pidTypeLabel.setError(true);
			tabbedPane.setTabAlert(1, true);
		} else {
			pidTypeLabel.setError(false);
		}

		// The PCR, PMT and remap table checks apply to remapping services only; plain services
		// skip straight to the input checks.
		if (serviceType == 1) {
			// The PCR PID is validated only when creating a service, since the field is read-only
			// otherwise.
			if (mode == 100) {
				try {
					String tempString = pcrPidField.getText();
					short value = 0;
					// Text containing x or X is read as hex after its first two characters, e.g.
					// "0x1FF" gives 511; values outside 0x0020 to 0x1FFE, such as "0x1FFF" or
					// "16", are rejected.
					if (((tempString.indexOf("x") == -1) && (tempString.indexOf("X") == -1))) {
						value = (short) Integer.parseInt(tempString);
					} else {
						value = (short) Integer.parseInt(tempString.substring(2), 16);
					}
					// Valid PIDs are 0x0020 to 0x1FFE
					if ((value<0x0020) || (value>0x1FFE)) {
						throw new Exception();
					}
					pcrPidLabel.setError(false);
				} catch (Exception ex) {
					pcrPidLabel.setError(true);
					tabbedPane.setTabAlert(1, true);
					allOK = false;
				}
			}
			// Validating correctness of PMT PID (with remapping enabled)
			short pmtPid = -1;
			// With Remap on, the PMT PID gets the same hex or decimal parsing and range check;
			// with it off pmtPid stays -1, which no valid PID equals, so the duplicate check
			// ignores it.
			if (remapCheck.isSelected()) {
				try {
					String tempString = pmtPidField.getText();
					if (((tempString.indexOf("x") == -1) && (tempString.indexOf("X") == -1))) {
						pmtPid = (short)Integer.parseInt(tempString);
					} else {
						pmtPid = (short)Integer.parseInt(tempString.substring(2), 16);
					}
					// Valid PIDs are 0x0020 to 0x1FFE
					if ((pmtPid<0x0020) || (pmtPid>0x1FFE)) {
						throw new Exception();
					}
					pmtPidLabel.setError(false);
				} catch (Exception ex) {
					pmtPidLabel.setError(true);
					tabbedPane.setTabAlert(1, true);
					allOK = false;
				}
			}

			// Pids Remap Table must be checked, also.
			boolean errorTable = false;
			// The error flag is cleared before any open cell edit is committed, because
			// stopCellEditing runs setValueAt, which sets the flag on bad input; a refused stop
			// also counts as an error.
			remapTableModel.clearError();
			if (remapTable.isEditing()) {
				errorTable = !remapTable.getCellEditor().stopCellEditing();
			}
			// A parse or range error in the table skips the remaining table checks and leads to
			// the general dialog in the else branch.
			errorTable |= remapTableModel.hasError();
			if (!errorTable) {
				boolean errorDialog = false;
				// countPids holds the row count and errorDialog marks problems already reported in
				// a dialog.
				int countPids = 0;
				// An empty table raises a dialog, but the duplicate and count checks still run.
				// PID type ALL (indexTmp 3) is saved as tag 0, sent without a PID list (PID mode 0).
				if ( (countPids = remapTableModel.getRowCount()) == 0 && indexTmp != 3) {
					JOptionPane.showOptionDialog(
						this,
						"A streaming service must have one PID selected at least.",
						"Check Values",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,
						UiConstants.okOptions,
						UiConstants.okOptions[0]);
					errorDialog = true;
				}
				// Checking duplication among remap pids and with the PMT PID
				boolean error = false;
				// Flags any remapped value used twice or equal to the PMT PID, e.g. remapped
				// values 0x100, 0x101, 0x100 set error.
				Vector<Short> mappedValues = remapTableModel.remappedPids();
				for(int i = 0; i < mappedValues.size(); i++) {
					Short tempDup;
					if ((tempDup = mappedValues.get(i)).shortValue() != pmtPid) {
						for(int j = i + 1; j < mappedValues.size(); j++) {
							if (tempDup.equals(mappedValues.get(j))) {
								error = true;
							}
						}
					} else {
						error = true;
					}
				}

				// Counting the remapped PIDs
				int countMappedValues = 0;
				// Counts rows whose remapped value differs from the original; each original comes
				// from the table, so remapOf finds its row.
				Vector<Short> originalValues = remapTableModel.originalPids();
				for(Short actual : originalValues) {
					short mappedValue = remapTableModel.remapOf(actual).shortValue();
					if (actual.shortValue() != mappedValue) {
						countMappedValues++;
					}
				}

				// More than 14 changed PIDs is refused, e.g. 15; 14 still passes.
				if (countMappedValues > 14) {
					JOptionPane.showOptionDialog(
						this,
						"A streaming service won't be able to remap more than 14 PIDs.",
						"Check Values",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE,
						null,
						UiConstants.okOptions,
						UiConstants.okOptions[0]);
					errorDialog = true;
				}

				// Any PID problem marks the PID list label and the PIDs tab.
				if (error || errorDialog) {
					allOK = false;
					pidListLabel.setError(true);
					tabbedPane.setTabAlert(1, true);
				} else {
					pidListLabel.setError(false);
				}
			} else {
				// A failed cell edit or table parse error is reported with one general dialog in
				// place of the detailed table checks.
				JOptionPane.showOptionDialog(
					this,
					"Error settings the new values of pid remapping.",
					"Check Values",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE,
					null,
					UiConstants.okOptions,
					UiConstants.okOptions[0]);
				allOK = false;
				pidListLabel.setError(true);
				tabbedPane.setTabAlert(1, true);
			}
		}
		// CHECK SATELLITE
		if (satelliteCombo.isVisible() && satelliteModel.getSelectedItem() == null) {
			// The satellite combo is only required while visible, whereas network and frequency
			// are required whether shown or hidden.
			satelliteLabel.setError(true);
			tabbedPane.setTabAlert(1, true);
			allOK = false;
		} else {
			satelliteLabel.setError(false);
		}

		// CHECK NETWORK
		if (networkModel.getSelectedItem() != null) {
			// A network must be selected even when the input combos are hidden.
			networkLabel.setError(false);
		} else {
			networkLabel.setError(true);
			tabbedPane.setTabAlert(1, true);
			allOK = false;
		}

		// CHECK FREQUENCY
		if (frequencyModel.getSelectedItem() != null) {
			// The chosen stream must match the stream id of every configured service, so all
			// streaming services share one transport stream.
			TStream ts = (TStream) frequencyCombo.getSelectedItem();
			// CHECK SAME TRANSPORT STREAM (Id)
			if (!sameTransportStream(ts.getStreamId())) {
				JOptionPane.showOptionDialog(
					DeviceManager.getInstance().getMainWindow(),
					"The Streaming Service '" + service.getName() +
					"' doesn't belong to the same Transport Stream that the Streaming Services Configured.",
					"Check Data",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE,
					null,
					UiConstants.okOptions,
					UiConstants.okOptions[0]);
				frequencyLabel.setError(true);
				allOK = false;
			} else {
				frequencyLabel.setError(false);
			}
		} else {
			frequencyLabel.setError(true);
			tabbedPane.setTabAlert(1, true);
			allOK = false;
		}

		// CHECK HIERARCHY
		if (hierarchyCombo.getSelectedItem() != null) {
			// Hierarchy follows the same pattern: Low Priority is 1, anything else 0, and all
			// configured services must share it.
			int selectedHierarchy = 0;
			if (hierarchyCombo.getSelectedItem().equals("Low Priority")) {
				selectedHierarchy = 1;
			} // it's 0 by default
			if (!sameHierarchy((byte) selectedHierarchy)) {
				JOptionPane.showOptionDialog(
					DeviceManager.getInstance().getMainWindow(),
					"The Streaming Service '" + service.getName() +
					"' doesn't belong to the same hierarchy that the Streaming Services Configured.",
					"Check Data",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE,
					null,
					UiConstants.okOptions,
					UiConstants.okOptions[0]);
				hierarchyLabel.setError(true);
				allOK = false;
			} else {
				hierarchyLabel.setError(false);
			}
		} else {
			hierarchyLabel.setError(true);
			tabbedPane.setTabAlert(1, true);
			allOK = false;
		}


		// Descriptors Tab
		boolean noRadio = !allDescriptorsRadio.isSelected() && !selectDescriptorsRadio.isSelected();
		// Neither radio chosen, or a tag selection with an empty list, flags the descriptors tab
		// without a dialog.
		if (noRadio) {
			allOK = false;
			tabbedPane.setTabAlert(2, true);
		} else if (selectDescriptorsRadio.isSelected() && selectedTagsModel.getSize() == 0) {
			// must have at least one item in the list
			allOK = false;
			tabbedPane.setTabAlert(2, true);
		}

		// save goes on to the slot check only when this returns true.
		return allOK;
	}


	/**
	 * Checks that no more than 8 streaming services can be created for A & B slots
	 *
	 * @return true, if all OK; false, otherwise
	 */
	private boolean checkSlotCapacity() {
		// Counts services per slot across the configured list, skipping those on this service's
		// frequency, then adds this service for each ticked slot; more than 8 in either slot
		// fails. With 8 others on slot B and B ticked the count reaches 9. With neither box ticked
		// nothing is counted and the check passes.
		boolean allOK = true;

		// Services on other frequencies are counted, no more than 8 in each slot
		int countSlotB = 0;
		int countSlotA = 0;
		if (slotBCheck.isSelected() || slotACheck.isSelected()) {
			// get all Streaming Services from devices
			Enumeration en = DeviceManager.getInstance().getStreamingListView().getServices().elements();
			while (en.hasMoreElements()) {
				ServiceEntry se = (ServiceEntry) en.nextElement();
				// Services sharing this service's frequency, this service included, are left out
				// of the count.
				if (se.getFrequency() != service.getFrequency()) {
					switch(se.getSlotAssociation()) {
						case 1:
							countSlotB++;
							break;
						case 2:
							countSlotA++;
							break;
						case 3:
							countSlotB++;
							countSlotA++;
							break;
						default:
							break;
					}
				}
			}

			// This service is counted once for each slot it is ticked for.
			if (slotBCheck.isSelected()) {
				countSlotB++;
			}
			if (slotACheck.isSelected()) {
				countSlotA++;
			}

			if((countSlotB > 8) || (countSlotA > 8) )
				allOK = false;
		}
		return allOK;
	}


	/**
	 * Method sameTransportStream
	 *
	 *
	 * @param streamId The transport stream Id
	 *
	 * @return true, if the services are belonging to the same transport stream, false otherwise
	 */
	private static boolean sameTransportStream(short streamId) {
		// True when every configured service has this stream id; an empty list counts as matching,
		// and the loop stops at the first mismatch.
		List list = DeviceManager.getInstance().getStreamingListView().getServiceList();
		boolean same = true;
		for(Iterator it = list.iterator(); (it.hasNext() && same);) {
			same = (streamId == ((ServiceEntry) it.next()).getStreamId());
		}
		return same;
	}


	/**
	 * Method sameHierarchy
	 *
	 *
	 * @param hi hierarchy
	 *
	 * @return true if the services are belonging to the same hierarchy, false otherwise
	 */
	private static boolean sameHierarchy(byte hi) {
		// Same pattern as sameTransportStream, comparing hierarchy: an empty list passes and the
		// first different hierarchy ends the loop with false.
		List list = DeviceManager.getInstance().getStreamingListView().getServiceList();
		boolean same = true;

		for(Iterator it = list.iterator(); (it.hasNext() && same);) {
			same = (hi == (((ServiceEntry) it.next()).getHierarchy()));
		}
		return same;
	}


	/**
	 * Filters the candidate pids by the selected type of PIDs
	 *
	 *
	 * @return List of pids for the service
	 */
	private Vector filterCandidates() {
		// List of all available PIDs
		Vector allCandidates = candidatePids();
		// The service's PIDs are translated to their remapped values where a mapping exists, so
		// the Custom filter keeps candidates by the values the service currently uses.
		Vector used = service.getPidList();
		// Remapped values of the service pids
		Vector<Short> mappedPids = new Vector<Short>(0);

		// A lookup result of -1 means no remapping, so the PID is kept as it is.
		for(Short pid : (Vector<Short>) used) {
			short mappedValue = 0;
			if ((mappedValue = service.getMappedKey(pid.shortValue())) == -1) {
				mappedPids.add(pid);
			} else {
				mappedPids.add(new Short(mappedValue));
			}
		}

		// Narrows the candidates by PID type index: 0 keeps video, 1 audio, 2 either, 3 (ALL)
		// keeps everything, and 4 (Custom) keeps only PIDs found in mappedPids; for example a
		// video stream is dropped for index 1.
		int currentItem = pidTypeCombo.getSelectedIndex();
		for(Iterator it = allCandidates.iterator(); it.hasNext();) {
			ElementaryStream es = (ElementaryStream) it.next();
			switch(currentItem) {
				case 0: {
					if (!es.isVideo())
						it.remove();
					break;
				}
				case 1: {
					if (!es.isAudio())
						it.remove();
					break;
				}
				case 2: {
					if (!(es.isVideo() || es.isAudio()))
						it.remove();
					break;
				}
				case 4: {
					// When the service has no PIDs yet, Custom keeps every candidate so there is
					// something to start from.
					if (mappedPids.size() > 0) {
						if (!mappedPids.contains(new Short(es.getId()))) {
							it.remove();
						}
					}
					break;
				}
				default:
					break;
			}
		}
		return allCandidates;
	}


	/**
	 * Method candidatePids
	 *
	 *
	 * @return List of available pids
	 */
	private Vector candidatePids() {
		// List of all available pids
		Vector allPids = new Vector(0);
		// Returns an empty vector when no stream or PID type is chosen; otherwise program data is
		// only used when the chosen stream is the service's own stream.
		TStream ts = (TStream) frequencyModel.getSelectedItem();
		int currentPriority = pidTypeCombo.getSelectedIndex();
		if (ts == null || currentPriority == -1) {
			return allPids;
		}

		// Reads the hierarchy combo's selection directly, so the combo must hold a selection here;
		// Low Priority gives 1, otherwise 0.
		int selectedHierarchy = 0;
		if (hierarchyCombo.getSelectedItem().equals("Low Priority")) {
			selectedHierarchy = 1;
		}
		// For any other stream this block is skipped and the final fallback supplies the service's
		// own components.
		if (ts.getStreamId() == service.getStreamId()) {
			// Looks up the program service on this stream for the service's frequency and the
			// chosen hierarchy; when found, its sub-services become the candidates.
			Service ps = ts.getEntry(service.getFrequency(), (byte) selectedHierarchy);
			if (ps == null) {
				// Program service not found: use the pids of the service itself
				if (selectedHierarchy == service.getHierarchy()) {
					// Without a program service, the service's own components are used, but only
					// when the chosen hierarchy is the service's own.
					ElementaryStream[] es = service.getComponents();
					for(int i = 0; i < es.length; i++) {
						allPids.add(es[i]);
					}
				}
				// A new service has none yet: it is offered the pids of its stream's programs
				if (mode == 100 && allPids.size() == 0) {
					// Collects the sub-services of every entry at the chosen hierarchy into one
					// vector, keeping them in the order the entries return them.
					for (Iterator it = ts.getEntries((byte) selectedHierarchy).iterator(); it.hasNext();) {
						allPids.addAll(((Service) it.next()).getSubServices());
					}
				}
			} else {
				allPids.addAll(ps.getSubServices());
			}
		}
		// Last resort for every path: when nothing was found, the service's own components are
		// returned.
		if (allPids.size() == 0) {
			// If it is empty, populate Pids from service
			ElementaryStream[] es = service.getComponents();
			for(int i = 0; i < es.length; i++) {
				allPids.add(es[i]);
			}
		}
		return allPids;
	}

	/**
	 * Method onSatelliteChanged
	 *
	 *
	 */
	private void onSatelliteChanged() {
		// A null selection, e.g. from an empty broadcaster list, empties the network model so no
		// networks of another broadcaster remain.
		Broadcaster currentSatellite = (Broadcaster) satelliteModel.getSelectedItem();
		if (currentSatellite != null) {
			// Set current available networks
			networkModel.setItems(currentSatellite.getTransports());
			// And choose the first available
			if (networkModel.getSize() > 0) {
				networkModel.setSelectedItem(networkModel.getElementAt(0));
			}
		} else {
			networkModel.removeAllElements();
		}
	}

	/**
	 * Method onNetworkChanged
	 *
	 *
	 */
	private void onNetworkChanged() {
		// A network's transport stream map fills the frequency model; with no network the
		// frequencies are emptied, which leaves no stream for the PID views.
		Network currentNetwork = (Network ) networkModel.getSelectedItem();
		if (currentNetwork != null) {
			// Set current available transport streams
			frequencyModel.setItems(currentNetwork.getTransportStreamMap());
			// And choose the first available
			if (frequencyModel.getSize() > 0) {
				frequencyModel.setSelectedItem(frequencyModel.getElementAt(0));
			}
		} else {
			frequencyModel.removeAllElements();
		}
	}

	/**
	 * Method onFrequencyChanged
	 *
	 *
	 */
	private void onFrequencyChanged() {
		// Rebuilds the PID list or remap table for the chosen stream; with no stream or PID type
		// both views are cleared and nothing else runs.
		TStream ts = (TStream) frequencyModel.getSelectedItem();
		int selectedType = pidTypeCombo.getSelectedIndex();
		if (ts == null || selectedType == -1) {
			pidListModel.clear();
			remapTableModel.clearRows();
			return;
		}

		boolean highlighted = false;
		// Empty candidate pids
		Vector candidates = new Vector(0);
		// A new service belongs to the stream chosen for it
		if (mode == 100) {
			// A new service takes the chosen stream's id, so the check below passes and its
			// candidates are loaded; an existing service keeps its stream id.
			service.setStreamId(ts.getStreamId());
		}

		// Only for the transport stream of the service
		if (ts.getStreamId() == service.getStreamId()) {
			// PIDs are only offered for the service's own stream, so choosing any other stream
			// leaves the candidates empty; rows are highlighted for kinds other than 0 and 1.
			highlighted = (service.getKind()!=0) && (service.getKind()!=1);
			candidates = filterCandidates();
		}

		if (serviceType == 1) {
			// The remap table is rebuilt from scratch: each candidate is paired with its remapped
			// value, or with itself when the lookup gives -1.
			remapTableModel.clearRows();
			for (Iterator it = candidates.iterator(); it.hasNext();) {
				ElementaryStream es = (ElementaryStream) it.next();
				String psiPid = es.describe();
				short originalValue = es.getId();
				short mappedValue = service.getMappedValue(originalValue);
				if (mappedValue == -1) {
					mappedValue = originalValue;
				}
				remapTableModel.addRow(originalValue, mappedValue, psiPid, true, highlighted);
			}
		} else {
			// The plain list is rebuilt the same way, one ChannelItem per candidate with the
			// shared highlight flag.
			pidListModel.clear();
			for (Iterator it = candidates.iterator(); it.hasNext();) {
				ChannelItem item = new ChannelItem((ElementaryStream) it.next());
				item.setHighlighted(highlighted);
				pidListModel.addItem(item);
			}
		}
		// The CA and Teletext PIDs are added afterwards, each method checking for itself whether
		// its tag or ALL is selected.
		addDescriptorPids(actionOn);
		removeDescriptorPids(actionOn);
	}

	/**
	 * Method onPidTypeChanged
	 *
	 *
	 */
	private void onPidTypeChanged() {
		boolean visibility = false;
		int selectedType = pidTypeCombo.getSelectedIndex();

		// Only Custom (index 4) outside view mode shows the Add and Remove buttons.
		if (mode != 102 && selectedType == 4) {
			visibility = true;
		}
		addPidButton.setVisible(visibility);
		removePidButton.setVisible(visibility);
		// When changing the type, just refresh the list
		onFrequencyChanged();
	}

	/**
	 * This method implements adding private pids,
	 * which are otherwise hidden.
	 */
	private void addPrivatePid() {
		// Candidates not yet in the remap table
		Vector candidates = candidatePids();
		// Drops candidates whose original PID already has a row, so only PIDs missing from the
		// table are offered.
		for (Iterator it = candidates.iterator(); it.hasNext();) {
			ElementaryStream es = (ElementaryStream) it.next();
			short originalValue = es.getId();
			if (remapTableModel.containsPid(originalValue)) {
				it.remove();
			}
		}

		// When every candidate is already in the table, a notice is shown and nothing is added.
		if (candidates.size() == 0) {
			JOptionPane.showOptionDialog(
				this,
				"There aren't more available PIDs.",
				"Add Pid",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				UiConstants.okOptions,
				UiConstants.okOptions[0]);
		} else {
			// The used remapped values are passed so the sub-dialog can refuse a value already
			// taken.
			Vector usedPids = remapTableModel.remappedPids();

			AddPidDialog addPidDialog = new AddPidDialog(this, usedPids, candidates);
			// The sub-dialog is modal, so this call returns only after OK or Cancel; a null entry
			// means nothing was chosen.
			addPidDialog.setVisible(true);

			ElementaryStream selectedEs;
			if ((selectedEs = addPidDialog.getEntry()) != null) {
				short newPid = addPidDialog.getPid();
				String psiPid = selectedEs.describe();
				// The new row is editable and not highlighted, with the chosen PID as original and
				// the entered value as remapped.
				remapTableModel.addRow(selectedEs.getId(), newPid, psiPid, true, false);
			}
		}
	}


	/**
	 * Removes the selected rows from the remap table.
	 */
	private void removeSelectedPids() {
		// Rows are removed from the highest index down so earlier indexes stay valid, e.g.
		// selected rows 1 and 3 remove row 3 first, then row 1.
		int rows[] = remapTable.getSelectedRows();
		for(int i = rows.length - 1; i >= 0; i--) {
			int entry = rows[i];
			remapTableModel.removeRowAt(entry);
		}
	}


	/**
	 * Adds selected items in the available tags list to the selected tags
	 * list, for selecting descriptors
	 */
	private void addSelectedTags() {
		int selectedIndexes[] = availableTagsList.getSelectedIndices();

		// Nothing selected shows a hint and changes nothing.
		if (selectedIndexes.length < 1) {
			JOptionPane.showOptionDialog(
				this,
				"Please, select one item from the 'Available Descriptors' list.",
				"PIDs Selection",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				UiConstants.okOptions,
				UiConstants.okOptions[0]);
			return;
		}
		// The CA state is captured before the move, so CA PIDs are added only when the CA tag
		// becomes selected now, not again when it already was.
		boolean hadCa = hasCaTag();
		// Indexes are walked from the last to the first so each removal leaves the lower indexes
		// pointing at the same items.
		for(int i = selectedIndexes.length-1; i >= 0; i--) {
			int index =  selectedIndexes[i];
			DescriptorWrapper dw = availableTagsModel.getElementAt(index);
			availableTagsModel.removeItem(dw);
			selectedTagsModel.addItem(dw);
		}
		// If service has CA descriptor, add the CA PIDs.
		if (!hadCa && hasCaTag()) {
			addDescriptorPids(actionOn);
		}
		// Teletext PIDs are requested whenever the tag is selected; removeDescriptorPids itself
		// skips the add when a Teletext row is already in the remap table.
		if (hasTeletextTag()) {
			removeDescriptorPids(actionOn);
		}
		// The arrow buttons follow the list sizes: Add turns off when nothing is left to add and
		// Remove turns on once something is selected.
		if ((mode != 102) && (availableTagsModel.getSize() == 0)) {
			addTagButton.setEnabled(false);
		}
		if ((mode != 102) && (selectedTagsModel.getSize() > 0)) {
			removeTagButton.setEnabled(true);
		}
		// Both selections are cleared so old indexes are not reused on the next click.
		selectedTagsList.clearSelection();
		availableTagsList.clearSelection();
	}


	/**
	 * Removes selected items from the selected tags list and
	 * adds them to the available tags list, for selecting descriptors
	 */
	private void removeSelectedTags() {

		int selectedIndexes[] = selectedTagsList.getSelectedIndices();

		// Nothing selected shows a hint and leaves both lists and the PID views unchanged.
		if (selectedIndexes.length < 1) {
			JOptionPane.showOptionDialog(
					this,
					"Please, select one item from the 'Selected Descriptors' list.",
					"PIDs Selection",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					UiConstants.okOptions,
					UiConstants.okOptions[0]);
			return;
		}

		// The CA and Teletext states before removal are kept so their PIDs are dropped only when a
		// tag actually leaves the selection.
		boolean hadCa = hasCaTag();
		boolean hadTxt = hasTeletextTag();

		boolean invalid = false;
		// Walked from the last index down for the same reason as in addSelectedTags.
		for(int i = selectedIndexes.length-1; i >= 0; i--) {
			int index =  selectedIndexes[i];
			DescriptorWrapper dw = selectedTagsModel.getElementAt(index);
			byte tag = dw.getTag();
			// Mandatory tags, as judged by ServiceEntry.isMandatoryTag, stay selected; one dialog
			// afterwards covers all refused tags.
			if (!ServiceEntry.isMandatoryTag(tag)) {
				selectedTagsModel.removeItem(dw);
				availableTagsModel.addItem(dw);
			} else {
				invalid = true;
			}
		}
		// The warning is shown once however many mandatory tags were in the selection.
		if (invalid) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
				"The descriptors tags 0x1D, 0x1E, 0x1F, 0x6A, 0x7B, 0x05 and 0x48 are mandatory and it's impossible to unselect them.",
				"Unselecting Descriptors",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				UiConstants.okOptions,
				UiConstants.okOptions[0]);
		}
		// If service had CA descriptor and it was unselected, remove the CA PIDs.
		if (hadCa && !hasCaTag()) {
			// Dropping the CA tag removes every CA and CAT row or locked item, whatever source
			// added it.
			addDescriptorPids(actionOff);
		}
		// If service had Teletext descriptor and it was unselected, remove the Teletext PIDs.
		if (hadTxt && !hasTeletextTag()) {
			removeDescriptorPids(actionOff);
		}
		// The arrow buttons are enabled or disabled to match which lists still have items.
		if ((mode != 102) && (selectedTagsModel.getSize() == 0)) {
			removeTagButton.setEnabled(false);
		}
		if (mode != 102 && availableTagsModel.getSize() > 0) {
			addTagButton.setEnabled(true);
		}
		selectedTagsList.clearSelection();
		availableTagsList.clearSelection();
	}


	/**
	 * Adds the CA PIDs (and the CAT PID) to the list or table,
	 * or removes them.
	 *
	 * @param action
	 * 			either actionOn or actionOff
	 */
	private void addDescriptorPids(int action) {
		// Adding needs the ALL radio or the CA tag (9) and a chosen stream. CA PIDs come from the
		// service's own CA descriptors for kinds other than 0 and 1, else from the program
		// service's CA descriptors, else from the service's descriptors when no program service is
		// found.
		if (action == actionOn && (allDescriptorsRadio.isSelected() || hasCaTag())) {
			boolean caPidsFound = false;
			TStream ts = (TStream) frequencyModel.getSelectedItem();
			if (ts != null) {
				boolean highlighted = false;
				// Services of kinds other than 0 and 1 have their CA rows and items highlighted.
				if (service.getKind() != 0 && service.getKind() != 1) {
					highlighted = true;
					// CA PIDs from the conditional access descriptors of the service
					DescriptorList descriptors = service.getDescriptorList();
					// Collects the service's descriptors with tag 9, each read as a
					// ConditionalAccessDescriptor for its CA PID.
					Vector caDescriptors = descriptors.getDescriptors((byte) 9);
					if (caDescriptors.size() > 0) {
						caPidsFound = true;
						for (BaseDescriptor descriptor : (Vector<BaseDescriptor>) caDescriptors) {
							ConditionalAccessDescriptor ca = (ConditionalAccessDescriptor) descriptor;
							if (serviceType == 1) {
								// The row's type name is the description of the CA type (-11),
								// which the Off branch and countCaPids compare with "CA PID"; the
								// row is not editable and maps the PID to itself.
								String psiPid = ElementaryStream.describeType((byte) -11);
								remapTableModel.addRow(ca.getCaPid(), ca.getCaPid(), psiPid, false, false);
								continue;
							}
							// In the plain list CA PIDs are created with the extra flag true, and
							// the Off branch and countCaPids pick out locked items.
							ChannelItem item = new ChannelItem(new ElementaryStream(ca.getCaPid(), (byte) -11), true);
							item.setHighlighted(true);
							pidListModel.addItem(item);
						}
					}
				} else {
					// The program service is looked up by the service's frequency and hierarchy on
					// the chosen stream.
					Service ps = ts.getEntry(new Double(service.getFrequency()).doubleValue(), service.getHierarchy());
					if (ps != null) {
						// CA PIDs from the program service
						Enumeration caEnum = ps.getCaDescriptors().elements();
						while (caEnum.hasMoreElements()) {
							caPidsFound = true;
							CaDescriptor ca = (CaDescriptor) caEnum.nextElement();
							if (serviceType == 1) {
								String psiPid = ElementaryStream.describeType((byte) -11);
								remapTableModel.addRow(ca.getPid(), ca.getPid(), psiPid, false, false);
								continue;
							}
							pidListModel.addItem(new ChannelItem(new ElementaryStream(ca.getPid(), (byte) -11), true));
						}
					} else {
						// Without a program service the service's own CA descriptors are used,
						// this time without highlighting.
						DescriptorList descriptors = service.getDescriptorList();
						Vector caDescriptors = descriptors.getDescriptors((byte) 9);
						if (caDescriptors.size() > 0) {
							caPidsFound = true;
							for (BaseDescriptor descriptor : (Vector<BaseDescriptor>) caDescriptors) {
								ConditionalAccessDescriptor ca = (ConditionalAccessDescriptor) descriptor;
								if (serviceType == 1) {
									String psiPid = ElementaryStream.describeType((byte) -11);
									remapTableModel.addRow(ca.getCaPid(), ca.getCaPid(), psiPid, false, false);
									continue;
								}
								pidListModel.addItem(new ChannelItem(new ElementaryStream(ca.getCaPid(), (byte) -11), true));
							}
						}
					}
				}
				// With CA PIDs the CAT PID (0x0001) is added as well
				if (caPidsFound) {
					// Once any CA PID was added, the CAT PID 0x0001 (type -10) follows with the
					// highlight of the service rows, and the method returns.
					if (serviceType == 1) {
						String psiPid = ElementaryStream.describeType((byte) -10);
						remapTableModel.addRow((short) 1, (short) 1, psiPid, false, highlighted);
						return;
					}
					ChannelItem item = new ChannelItem(new ElementaryStream((short) 1, (byte) -10), true);
					item.setHighlighted(highlighted);
					pidListModel.addItem(item);
					return;
				}
			}
		} else if (action == actionOff) {
			// Removal walks the table from the end so deleting a row does not shift the rows still
			// to be checked.
			if (serviceType == 1) {
				for (int i = remapTableModel.getRowCount() - 1; i >= 0; i--) {
					String typeName = remapTableModel.typeName(i);
					if (typeName.equals("CA PID") || typeName.equals("CAT PID")) {
						remapTableModel.removeRowAt(i);
					}
				}
			} else {
				for (Enumeration itemsEnumerator = pidListModel.elements();
					itemsEnumerator.hasMoreElements();) {
					ChannelItem item = (ChannelItem) itemsEnumerator.nextElement();
					// In the plain list every locked item is removed, which covers both CA and CAT
					// entries.
					if (item.getLocked()) {
						pidListModel.removeItem(item);
					}
				}
			}
		}
	}


	/**
	 * Adds the PIDs with Teletext descriptor to the list or table,
	 * or removes them.
	 *
	 * @param action
	 * 			either actionOn or actionOff
	 */
	private void removeDescriptorPids(int action) {
		// With actionOn, Teletext PIDs are added when none is in the remap table yet and ALL or
		// the Teletext tag (86) is selected; components with a Teletext descriptor come from the
		// service itself or from the program service's sub-services.
		if (action == actionOn && !hasTeletextPid() && (allDescriptorsRadio.isSelected() || hasTeletextTag())) {
			TStream ts = (TStream) frequencyModel.getSelectedItem();
			if (ts != null) {
				// Services of kinds other than 0 and 1 take their Teletext PIDs from their own
				// components, highlighted, and return without consulting program data.
				if (service.getKind() != 0 && service.getKind() != 1) {
					// Teletext PIDs of the service, highlighted
					ElementaryStream[] esCollection = service.getComponents();
					for(int i = 0; i < esCollection.length; i++) {
						if (esCollection[i].hasTeletextDescriptor()) {
							if (serviceType == 1) {
								String psiPid = esCollection[i].describe();
								short originalValue = esCollection[i].getId();
								// A lookup result of -1 means no remapping, so the PID keeps its
								// own value in both columns.
								short mappedValue = service.getMappedKey(originalValue);
								if (mappedValue == -1) {
									mappedValue = originalValue;
								}
								remapTableModel.addRow(mappedValue, originalValue, psiPid, true, true);
							} else {
								ChannelItem item = new ChannelItem(esCollection[i]);
								item.setHighlighted(true);
								pidListModel.addItem(item);
							}
						}
					}
					return;
				}
				// For kinds 0 and 1 the program service is looked up by frequency and hierarchy;
				// without one the service's own components are used, unhighlighted.
				Service ps = ts.getEntry(new Double(service.getFrequency()).doubleValue(), service.getHierarchy());
				if (ps == null) {
					// Teletext PIDs of the service
					ElementaryStream[] esCollection = service.getComponents();
					for(int i = 0; i < esCollection.length; i++) {
						if (esCollection[i].hasTeletextDescriptor()) {
							if (serviceType == 1) {
								String psiPid = esCollection[i].describe();
								short originalValue = esCollection[i].getId();
								short mappedValue = service.getMappedKey(originalValue);
								if (mappedValue == -1) {
									mappedValue = originalValue;
								}
								remapTableModel.addRow(mappedValue, originalValue, psiPid, true, false);
							} else {
								pidListModel.addItem(new ChannelItem(esCollection[i]));
							}
						}
					}
					return;
				}
				// Teletext PIDs of the program service
				for (ElementaryStream es : (Vector<ElementaryStream>) ps.getSubServices()) {
					// Each sub-service with a Teletext descriptor is paired with its remapped
					// value, or itself when the lookup gives -1.
					if (es.hasTeletextDescriptor()) {
						if (serviceType == 1) {
							String psiPid = es.describe();
							short originalValue = es.getId();
							short mappedValue = service.getMappedValue(originalValue);
							if (mappedValue == -1) {
								mappedValue = originalValue;
							}
							remapTableModel.addRow(originalValue, mappedValue, psiPid, true, false);
							continue;
						}
						pidListModel.addItem(new ChannelItem(es));
					}
				}
			}
		} else if (action == actionOff) {
			// Removal matches remap rows whose type name ends in "(Teletext)" and list items whose
			// stream carries a Teletext descriptor.
			if (serviceType == 1) {
				for(int i = remapTableModel.getRowCount()-1; i >= 0; i--) {
					String psiPid = remapTableModel.typeName(i);
					if (psiPid.endsWith("(Teletext)")) {
						remapTableModel.removeRowAt(i);
					}
				}
			} else {
				for (Enumeration itemsEnumerator = pidListModel.elements();
					itemsEnumerator.hasMoreElements();) {
					ChannelItem item = (ChannelItem) itemsEnumerator.nextElement();
					if (item.getChannel().hasTeletextDescriptor()) {
						pidListModel.removeItem(item);
					}
				}
			}
		}
	}

	/**
	 * Returns true if and only if the remap table contains a Teletext PID.
	 */
	private boolean hasTeletextPid() {
		// Only the remap table is searched, so for plain PID lists this returns false.
		boolean found = false;

		if (serviceType == 1) {
			for(int i=0; i < remapTableModel.getRowCount(); i++) {
				if ((remapTableModel.typeName(i)).indexOf("Teletext") != -1) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Method hasTeletextTag
	 *
	 *
	 * @return true, if the Teletext descriptor tag is selected, false otherwise
	 */
	private boolean hasTeletextTag() {
		// Looks up the Teletext tag (86) in the selected model; a null item means it is not
		// selected.
		boolean found = false;
		DescriptorWrapper dw = selectedTagsModel.getItem((byte) 86);
		if (dw != null) {
			found = true;
		}
		return found;
	}

	/**
	 * Method hasCaTag
	 *
	 *
	 * @return true, if the CA descriptor tag is selected, false otherwise
	 */
	private boolean hasCaTag() {
		// The same lookup for the CA tag (9).
		boolean found = false;
		DescriptorWrapper dw = selectedTagsModel.getItem((byte) 9);
		if (dw != null) {
			found = true;
		}
		return found;
	}

	/**
	 * Method countCaPids
	 *
	 *
	 * @return the total number of CA PIDs
	 */
	private int countCaPids() {
		// Counts the CA and CAT entries, by type name in the remap table or by the locked flag in
		// the plain list; save subtracts this count to size the component array.
		int count = 0;

		if (serviceType == 1) {
			for(int i=0; i < remapTableModel.getRowCount(); i++) {
				String typeName = remapTableModel.typeName(i);
				if ( typeName.equals("CA PID") || typeName.equals("CAT PID")) {
					count++;
				}
			}
		} else {
			for(Enumeration en = pidListModel.elements();
				en.hasMoreElements();) {
				ChannelItem item = (ChannelItem) en.nextElement();
				if (item.getLocked()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Updates current service values withe the user input, if it passes
	 * all checking. Otherwise, shows a error message.
	 */
	private void save() {
		// Without a current device there is nothing to save to, so the dialog is cancelled and
		// service becomes null.
		AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
		if (device == null) {
			cancel();
			return;
		}
		// Field validation runs first, then slot capacity; a failure keeps the dialog open with
		// service unchanged so the user can correct the input.
		if (validateInput() == false) {
			return;
		} else {
			if (!checkSlotCapacity()) {
				// The slot alert goes to tab index 3, the slot association tab.
				tabbedPane.setTabAlert(3, true);
				JOptionPane.showOptionDialog(
					this,
					"One slot can only have 8 streamings associated.",
					"Slot Association",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					UiConstants.okOptions,
					UiConstants.okOptions[0]);
			} else {
				// The name and its UTF-8 encoding are set only when the text differs, so an
				// unchanged name keeps its stored encoding.
				if ((service.getServiceName() == null ) || (service.getServiceName().compareTo(serviceNameField.getText()) != 0)) {
					service.setNameAndEncoding(serviceNameField.getText(), "UTF-8");
				}

				service.setHidden(fakeNameCheck.isSelected());
				String ip;
				try {
					// An address that cannot be read is stored as an empty string.
					ip = ipTargetField.getAddress().getHostAddress();
				} catch (Exception ex) {
					ip = "";
				}
				service.setIpAddress(ip);
				// Protocol type is stored as 1 for every service, and mode 0 for both UDP and RTP;
				// only the transport mode tells them apart.
				service.setProtocolType(1);
				service.setPortSource(Integer.parseInt(portSourceField.getText()));
				service.setPortTarget(Integer.parseInt(portTargetField.getText()));
				// sets the user selection for the streaming mode
				if (udpRadio.isSelected()) {
					service.setTransportMode((byte) 0);
					service.setMode((byte) 0);
				}else if (rtpRadio.isSelected()) {
					service.setTransportMode((byte) 1);
					service.setMode((byte) 0);
				}

				// The BISS box goes to setActive and the control word to the payload, whether or
				// not BISS is on.
				service.setActive(bissCheck.isSelected());
				service.setPayload(controlWordField.getValue());

				// Broadcaster, network and stream are only written when selected, so a missing
				// selection keeps the entry's earlier values.
				Broadcaster m_Broadcaster = (Broadcaster) satelliteModel.getSelectedItem();
				if (m_Broadcaster != null) {
					service.setBroadcasterId(m_Broadcaster.getBroadcasterId());
				}

				Network m_Network = (Network) networkModel.getSelectedItem();
				if (m_Network != null) {
					service.setNetworkId(m_Network.getNetworkId());
					service.setNetworkName(m_Network.getNetworkName(), m_Network.getNetworkNameCharset());
					// The slot value is set from the network's broadcaster id for this device
					// type.
					DeviceManager.getInstance().setSlotValue(m_Network.getBroadcasterId(), device.getDeviceType());
				}
				TStream m_TStream = (TStream) frequencyModel.getSelectedItem();
				if (m_TStream != null) {
					service.setStreamId(m_TStream.getStreamId());
					// The service takes the chosen stream's id and its tuning range.
					service.setRange(m_TStream.getRange());
				}
				// Reads the hierarchy combo's selection directly; Low Priority stores 1, anything
				// else 0.
				int index = 0;
				if (hierarchyCombo.getSelectedItem().equals("Low Priority")) {
					index = 1;
				}
				service.setHierarchy((byte) index);

				// The PID type is encoded as pidType plus tag, and populateFields decodes it
				// again. Remap services store tag 0, plain services tag -16, and Custom stores
				// pidType -1 with tag 1.
				switch(pidTypeCombo.getSelectedIndex()) {
					case 0:
						service.setPidType(1);
					if (serviceType == 1) {
						service.setTag((byte)0);
					} else {
						service.setTag((byte) -16);
					}
					break;
					case 1:
						service.setPidType(2);
					if (serviceType == 1) {
						service.setTag((byte)0);
					} else {
						service.setTag((byte)-16);
					}
					break;
					case 2:
						service.setPidType(3);
					if (serviceType == 1) {
						service.setTag((byte)0);
					} else {
						service.setTag((byte)-16);
					}
					break;
					case 3:
						service.setPidType(-1);
					if (serviceType == 1) {
						service.setTag((byte)0);
					} else {
						service.setTag((byte)-16);
					}
					break;
					// Custom stores pidType -1 with tag 1 regardless of service type.
					case 4:
						service.setPidType(-1);
					service.setTag((byte)1);
					break;
				} // END SWITCH

				// Remapping PIDs feature added
				if (serviceType == 1) {
					// The PCR text gets the same hex or decimal parsing as in validateInput.
					int tmpPid = 0;
					String tempString = pcrPidField.getText();
					if (((tempString.indexOf("x") == -1) && (tempString.indexOf("X") == -1))) {
						tmpPid = Integer.parseInt(tempString);
					} else {
						tmpPid = Integer.parseInt(tempString.substring(2), 16);
					}
					// If the PCR PID is an original in the remap table its remapped value is
					// stored instead, e.g. PCR 0x100 remapped to 0x200 is saved as 0x200.
					if (remapTableModel.containsPid((short)tmpPid)) {
						tmpPid = remapTableModel.remapOf(new Short((short) tmpPid)).intValue();
					}
					service.setPcrPid((short)tmpPid);

					// PMT PID
					tmpPid = 0;
					// The PMT PID is parsed the same way and stored whether or not Remap is
					// ticked.
					tempString = pmtPidField.getText();
					if (((tempString.indexOf("x") == -1) && (tempString.indexOf("X") == -1))) {
						tmpPid = (short)Integer.parseInt(tempString);
					} else {
						tmpPid = (short)Integer.parseInt(tempString.substring(2), 16);
					}
					service.setPmtPid((short)tmpPid);

					// The Remap box is saved as flags2 1 or 0, which populateFields reads back.
					if(remapCheck.isSelected()) {
						service.setFlags2((byte)1);
					} else {
						service.setFlags2((byte)0);
					}

					// Components are the candidate pids present in the remap table, without the CA PIDs
					ElementaryStream[] pidList = new ElementaryStream[remapTableModel.getRowCount()-countCaPids()];
					// The component array has one slot per table row minus the CA and CAT rows,
					// and finalIndex marks the next slot to fill.
					int finalIndex = 0;
					// Components are clones of the candidate PIDs whose original value has a row,
					// taken in candidate order.
					Vector elemsList = candidatePids();
					for (Enumeration it = elemsList.elements();
						it.hasMoreElements();) {
						ElementaryStream elem = (ElementaryStream) it.nextElement();
						if (remapTableModel.containsPid(elem.getId())) {
							pidList[finalIndex] = elem.clone();
							finalIndex++;
						}
					}

					service.setPidEntries(pidList);

					// Only rows whose value changed go into the index map, e.g. 0x100 to 0x200 is
					// stored while 0x101 to 0x101 is not.
					Hashtable<Short, Short> remapped = new Hashtable<Short, Short>(0);
					for(int i = 0; i < remapTableModel.getRowCount(); i++) {
						short originalValue = remapTableModel.originalPid(i);
						short remappedValue = remapTableModel.remappedPid(i);
						// Only the pids whose value changed
						if (originalValue != remappedValue) {
							remapped.put(new Short(originalValue), new Short(remappedValue));
						}
					}
					service.setIndexMap(remapped);
				} else {
					int finalIndex = 0;
					// The plain list is copied as clones, skipping CA (-11) and CAT (-10) entries,
					// into an array sized by the list length minus countCaPids.
					ElementaryStream[] pidList = new ElementaryStream[pidListModel.getSize() - countCaPids()];
					for(int i = 0; i < pidListModel.getSize(); i++) {
						ElementaryStream es;
						// CA (-11) and CAT (-10) entries are not stored as components
						if ((es = pidListModel.getElementAt(i).getChannel()).getType() != -11 &&
						   es.getType() != -10) {
							pidList[finalIndex] = es.clone();
							finalIndex++;
						}
					}
					service.setPidEntries(pidList);
				}
				Vector<Byte> tags = new Vector<Byte>(0);
				// ALL stores category 0; a tag selection stores category 2 and the selected tags
				// as children, which setSelectDescriptors reads back when editing.
				if (allDescriptorsRadio.isSelected()) {
					service.setCategory((byte) 0);
				} else if (selectDescriptorsRadio.isSelected()) {
					Enumeration selectedTags = selectedTagsModel.getItems();
					while (selectedTags.hasMoreElements()) {
						byte tag = ((DescriptorWrapper) selectedTags.nextElement()).getTag();
						tags.add(Byte.valueOf(tag));
					}
					service.setCategory((byte) 2);
					service.setChildren(tags);
				}

				// Slot boxes are encoded back to 3, 1, 2 or 0, the values populateFields decodes.
				if ( (slotBCheck.isSelected()) && (slotACheck.isSelected()) ) {
					service.setSlotAssociation((byte) 3);
				} else if (slotBCheck.isSelected()) {
					service.setSlotAssociation((byte) 1);
				} else if (slotACheck.isSelected()) {
					service.setSlotAssociation((byte) 2);
				} else {
					service.setSlotAssociation((byte) 0);
				}

				// A new service gets the next free id from the stream list, searching from 0; an
				// edited service of kind 1 is marked modified.
				if (mode == 100) {
					short serviceId = DeviceManager.getInstance().getStreamingListView().nextFreeId((short)0);
					service.setServiceId(serviceId);
				}
				else if (service.getKind() == 1) {
					service.setModified(true);
				}
				// Hiding the dialog ends the caller's modal setVisible(true) call, after which it
				// reads getService().
				setVisible(false);
			}
		}
	}

	/**
	 * Goes into the network to get the driver updated streaming
	 * services information. Additionally, it updates the satelliteModel list.
	 */
	private void updateInputData() {

		// Shows a wait cursor on the main window during the scan; the default cursor is restored
		// at the end of the method.
		DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));

		AbstractDevice instance = DeviceManager.getInstance().getCurrentDevice();
		if (instance != null) {
			// Tries to get input data...
			DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.refresh();
			Network tmp;
			// The "TEMP" network is looked up under broadcaster 200 and emptied before scanning,
			// so only the new result ends up in it.
			Broadcaster tmpBrcst = DeviceManager.getInstance().getSystemData().findBroadcaster(instance.getDeviceType(), 200);
			tmp = tmpBrcst.findTransportByKey(2, "TEMP");
			tmp.clearTransportStreams();
			final int broadcasterId = tmpBrcst.getBroadcasterId();
			final AbstractDevice device = instance;
			final ProgressDialog progress = new ProgressDialog();
			progress.setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - progress.getSize().width ) / 2,
					 			(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - progress.getSize().height ) / 2);
			// Scans the multiplex in a background task with the progress dialog passed to scanMux;
			// licence and network errors are shown in a dialog, network errors only when the user
			// did not abort, and leave the result null.
			BackgroundTask task = new BackgroundTask() {
				@Override
				public final Object compute() {
					Object transportStream = null;
					try {
						transportStream = device.getDriver().scanMux(null, broadcasterId, progress, false, (byte) 0);
					} catch (LicenceMessageException lex) {
						JOptionPane.showOptionDialog(
							DeviceManager.getInstance().getMainWindow(),
							lex.getMessage(),
							"Error",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE,
							null,
							UiConstants.okOptions,
							UiConstants.okOptions[0]);
						transportStream = null;
					} catch (NetException ex) {
						if (!progress.isAborted()) {
							JOptionPane.showOptionDialog(
								DeviceManager.getInstance().getMainWindow(),
								ex.getMessage(),
								"Error",
								JOptionPane.DEFAULT_OPTION,
								JOptionPane.ERROR_MESSAGE,
								null,
								UiConstants.okOptions,
								UiConstants.okOptions[0]);
						}
						transportStream = null;
					}
					return transportStream;
				}

				@Override
				public final void onFinished() {
					progress.setVisible(false);
				}
			};
			task.execute();
			progress.setVisible(true);

			// The result is read after progress.setVisible(true) returns, and onFinished hides the
			// progress dialog when the task ends.
			TStream inputStream = (TStream)task.getResult();
			// A scanned stream is added to the "TEMP" network and the broadcaster list is
			// reloaded, selecting the first to refill networks, frequencies and PIDs.
			if(inputStream!=null) {
				Hashtable tmpBroadcasters = DeviceManager.getInstance().getSystemData().getBroadcasters(instance.getDeviceType());
				tmp = DeviceManager.getInstance().getSystemData().findOrCreateNetwork(instance.getDeviceType(), 2, "TEMP");
				tmp.addTransportStream(inputStream);
				satelliteModel.setItems(tmpBroadcasters);
				// And choose the first available
				if (satelliteModel.getSize() > 0) {
					satelliteModel.setSelectedItem(satelliteModel.getElementAt(0));
				}

				try {
					// the input view of the former layout is the stream list now: re-read it
					DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.refresh();
				} catch (Exception ex) {
					// A failure while refreshing the stream list is only logged; the new stream
					// has already been added.
					LOGGER.error("ERROR updating input data: " + ex.toString());
				}
			} else {
				// A null result, from an error or an empty scan, only shows a status message.
				DeviceManager.getInstance().getMainWindow().showStatus("No Input Information found");
			}
		} else {
			// Without a current device nothing is scanned and only a status message appears.
			DeviceManager.getInstance().getMainWindow().showStatus("No device configured");
		}

		DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Sets to null the service, in order to indicate that the
	 * dialog was left without saving, and exits the dialog.
	 *
	 */
	private void cancel() {
		// A null service is the caller's sign that nothing was saved; OK in view mode takes this
		// path too.
		service = null;
		setVisible(false);
	}


	/**
	 * Disables the selection components when the service
	 * is not found in the database.
	 */
	private void disableControls() {
		// Blocks changes to input, PIDs and descriptor tags while leaving the general fields, the
		// ALL radio and the slot boxes as they were.
		satelliteCombo.setEnabled(false);
		networkCombo.setEnabled(false);
		frequencyCombo.setEnabled(false);
		pidList.setEnabled(false);
		pidListScroll.setEnabled(false);
		remapTable.setEnabled(false);
		remapTableScroll.setEnabled(false);
		addPidButton.setEnabled(false);
		removePidButton.setEnabled(false);
		selectDescriptorsRadio.setEnabled(false);
		descriptorsListPanel.setEnabled(false);
		selectedTagsList.setEnabled(false);
		availableTagsList.setEnabled(false);
		selectedTagsScroll.setEnabled(false);
		availableTagsScroll.setEnabled(false);
		addTagButton.setEnabled(false);
		removeTagButton.setEnabled(false);
	}


	/**
	 * Method getService. Returns the Service
	 *
	 * @return the ServiceEntry
	 */
	public final ServiceEntry getService() {
		// Returns the shared entry after save, or null after cancel, OK or window close; for a new
		// service it is the entry created in initDefaults.
		return service;
	}


	/**
	 * Table model for the PID remapping. Each row holds the original PID,
	 * the remapped PID, the type name, the editable flag and the highlighted flag.
	 */
	static final class RemapTableModel extends SortableTableModel
	 {
		/**
		 * Cleared through setCellsEditable(false) in view mode, which makes every cell read-only
		 * whatever the row's own flag says.
		 */
		private boolean cellsEditable = true;
		/**
		 * Set by setValueAt on unparsable or out-of-range input and read by validateInput after
		 * clearError.
		 */
		private boolean error = false;

		{
			// Three visible columns, all shown as strings; the editable and highlighted flags
			// stored in each row are not columns.
			columnNames = new String [] {"Original value", "Remapped value", "Type"};
			columnClasses = new Class [] {String.class, String.class, String.class};
		}

		/**
		 * Formats both PID columns as upper-case hex of the unsigned value, e.g. 8191 gives
		 * "0x1FFF"; column 2 is the stored type name and any other column gives null.
		 */
		@Override
		protected Object getCellValue(int row, int column) {
			Object obj = null;
			LinkedList<Object> vEntry = (LinkedList<Object>) rows.get(row);

			switch(column) {
				case 0:
					Short original = (Short) vEntry.get(0);
					obj = "0x"+ Integer.toHexString(original.shortValue() & 0xFFFF).toUpperCase();
					break;
				case 1:
					Short mappedValue = (Short) vEntry.get(1);
					obj = "0x"+ Integer.toHexString(mappedValue.shortValue() & 0xFFFF).toUpperCase();
					break;
				case 2:
					obj = (String) vEntry.get(2);
					break;
			}
			return obj;
		}

		/**
		 * validateInput calls this before committing an open edit, so only errors from that edit
		 * onward are seen.
		 */
		public void clearError() {
			error = false;
		}

		public boolean hasError() {
			return error;
		}

		/**
		 * Rows are five-element lists in the order original, remapped, type name, editable,
		 * highlighted; every add invalidates the sort and signals a full data change.
		 */
		public void addRow(short orPid, short remPid, String psiPid, boolean modifiable, boolean locked) {
			Short originalPid = new Short(orPid);
			Short remappedPid = new Short(remPid);
			LinkedList<Object> vEntry = new LinkedList<Object>();
			vEntry.add(originalPid);	// column 0
			vEntry.add(remappedPid);	// column 1
			vEntry.add(psiPid);		// column 2
			vEntry.add(new Boolean(modifiable));	// editable flag
			vEntry.add(new Boolean(locked));	// highlighted flag
			rows.add(vEntry);
			invalidateSort();
			fireTableDataChanged();
		}

		/**
		 * returns the remapped values (only) of data structure.
		 */
		public Vector<Short> remappedPids() {
			// Lists the remapped column in stored row order, which validateInput scans for
			// duplicates and AddPidDialog uses as the taken values.
			Iterator iterator;
			Vector<Short> remapped = new Vector<Short>(0);
			for(iterator = rows.listIterator(); iterator.hasNext(); ) {
				LinkedList<Object> temp = (LinkedList) iterator.next();
				remapped.add((Short) temp.get(1));
			}
			return remapped;
		}

		/**
		 * returns the original values (only) of data structure.
		 */
		public Vector<Short> originalPids() {
			// Lists the original column in stored row order; validateInput pairs each with remapOf
			// to count changed PIDs.
			Iterator iterator;
			Vector<Short> remapped = new Vector<Short>(0);
			for(iterator = rows.listIterator(); iterator.hasNext(); ) {
				LinkedList<Object> temp = (LinkedList) iterator.next();
				remapped.add((Short) temp.get(0));
			}
			return remapped;
		}

		/**
		 * returns the remapped value of this original, or null if not found.
		 */
		public Short remapOf(Short target) {
			// Linear search on the original column: the first matching row wins and null means no
			// row, so callers pass originals taken from the table or checked with containsPid.
			Short remap = null;
			LinkedList<Object> temp;
			for(Iterator iterator = rows.listIterator(); iterator.hasNext(); ) {
				temp = (LinkedList) iterator.next();
				if (target.equals((Short) temp.get(0))) {
					remap = (Short) temp.get(1);
					break;
				}
			}
			return remap;
		}

		/**
		 * returns the original value of this row.
		 */
		public short originalPid(int row) {
			LinkedList temp;
			temp = (LinkedList) getRow(row);
			Short rowId = ((Short) temp.get(0));
			return rowId.shortValue();
		}

		/**
		 * returns the remapped value of this row.
		 */
		public short remappedPid(int row) {
			LinkedList temp;
			temp = (LinkedList) getRow(row);
			Short rowId = ((Short) temp.get(1));
			return rowId.shortValue();
		}

		/**
		 * returns the type name of this row.
		 */
		public String typeName(int row) {
			// Type names drive the CA, CAT and Teletext matching in the dialog's descriptor
			// methods.
			LinkedList temp;
			temp = (LinkedList) getRow(row);
			return (String) temp.get(2);
		}

		/**
		 * returns true if and only if a row has this original value.
		 */
		public boolean containsPid(short entry) {
			// Compares against the original column only, e.g. containsPid(0x100) finds a row whose
			// original is 0x100 even when it is remapped to 0x200.
			Short rowAtId;
			LinkedList temp;
			boolean found = false;
			for(Iterator it = rows.listIterator(); it.hasNext(); ) {
				temp = (LinkedList) it.next();
				rowAtId = ((Short) temp.get(0));
				if (rowAtId.equals(entry)) {
					found = true;
					break;
				}
			}
			return found;
		}

		/**
		 * sets whether the cells can be edited.
		 */
		public void setCellsEditable(boolean mode) {
			// Applies to all rows at once; per-row flags are only consulted while this is true.
			cellsEditable = mode;
		}


		/**
		 * determines if the cell value of this column can be modified.
		 */
		@Override
		public boolean isCellEditable(int row, int column) {
			// Only column 1 can be edited: with cells editable the row's own flag at index 3
			// decides, so CA and CAT rows added as not modifiable stay fixed; otherwise no cell is
			// editable.
			boolean result = false;
			LinkedList<Object> temp;
			if (column == 1) {
				if (cellsEditable) {
					temp = (LinkedList<Object>) getRow(row);
					result = ((Boolean) temp.get(3)).booleanValue();
				} else {
					result = cellsEditable;
				}
			}
			return result;
		}

		/**
		 * Method setValueAt
		 *
		 * Sets the remapped value of a row after checking its range and
		 * that no other row uses it; on invalid input the error flag is set.
		 *
		 * @param val the entered value
		 * @param row the row
		 * @param column the column
		 *
		 */
		@Override
		public void setValueAt(Object val, int row, int column) {
			// Only the remapped column accepts edits. Text with x or X is read as hex after its
			// first two characters, e.g. "0x200" gives 512; values outside 0x0020 to 0x1FFE are
			// refused unless the value is 0x1FFF on a row whose original is 0x1FFF.
			if (column == 1) {
				try {
					short newValue = 0;
					if (((((String) val).indexOf("x") == -1) && (((String) val).indexOf("X") == -1))) {
						newValue = Short.parseShort((String) val);
					} else {
						newValue = Short.parseShort(((String) val).substring(2), 16);
					}
					// Valid PIDs are 0x0020 to 0x1FFE; 0x1FFF only when the original PID is 0x1FFF
					if ((newValue<0x0020) || (newValue>0x1FFE)) {
						if (newValue != 0x1FFF) {
							throw new Exception();
						}
						if (originalPid(row) != 0x1FFF) {
							throw new Exception();
						}
					}

					// The edited row is fetched once so the duplicate scan can skip it and the
					// accepted value can be stored in it.
					LinkedList rowThere = (LinkedList) getRow(row);
					boolean incorrect = false;
					// The remapped value must not be used by another row
					for (Iterator itEntries = rows.listIterator(); itEntries.hasNext();) {
						// The new value must not be the remapped value of any other row.
						LinkedList current = (LinkedList) itEntries.next();
						if (!current.equals(rowThere)) {
							if (((Short) current.get(1)).equals(newValue)) {
								incorrect = true;
								break;
							}
						}
					}

					// A clash shows a dialog and keeps the old value without setting the error
					// flag, so validateInput is not alerted by it.
					if (incorrect) {
						JOptionPane.showOptionDialog(
							DeviceManager.getInstance().getMainWindow(),
							"The PID " + val + " already exists",
							"Remapped Checks",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE,
							null,
							UiConstants.okOptions,
							UiConstants.okOptions[0]);
					} else {
						// The remapped value is replaced in the stored row list itself.
						rowThere.set(1, new Short(newValue));
					}
				} catch (Exception ex) {
					// Parse and range failures set the error flag silently, without a dialog.
					error = true;
				}
			}
		}
	}


	/**
	 * Dialog for choosing a candidate PID and its remapped value
	 * (only for remapping services).
	 */
	private static final class AddPidDialog extends JDialog {

		/**
		 * Components of the modal picker: the combo lists candidate PIDs and the text field takes
		 * the remapped value.
		 */
		ErrorLabel originalPidLabel;
		JComboBox originalPidCombo;
		ErrorLabel remappedPidLabel;
		JTextField remappedPidField;
		JButton okButton;
		JButton cancelButton;

		/**
		 * selectedPid starts at -1 and selectedEntry at null; confirm sets both together only
		 * after valid input.
		 */
		short selectedPid;
		ElementaryStream selectedEntry;

		/**
		 * availablePids holds the remapped values already used in the table, and pidChoices the
		 * candidate PIDs not yet in it.
		 */
		Vector availablePids;
		Vector pidChoices;

		/**
		 * Modal over the main dialog, so the caller's setVisible(true) blocks until OK or Cancel
		 * hides it; the choices are loaded before pack, and the location uses the size from before
		 * pack.
		 */
		AddPidDialog(javax.swing.JDialog parent, Vector pids, Vector choices) {
			super(parent, "Add PID", true);
			selectedEntry = null;
			selectedPid = -1;
			availablePids = null;
			pidChoices = null;
			try {
				availablePids = pids;
				pidChoices = choices;
				buildContent();
				fillPidChoices();
				setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width ) / 2,
					 	(int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height ) / 2);
				pack();
			} catch (Exception ex) {
			}
		}

		/**
		 * A two-column grid: labels on the left, the PID combo and remapped field on the right, OK
		 * and Cancel underneath.
		 */
		private void buildContent() {
			setContentPane(new PaintedPanel());

			// Common dimesions
			Dimension textDim = new Dimension(120,20);
			Dimension fieldDim = new Dimension(200,20);

			originalPidLabel = new ErrorLabel("Original Pid: ");
			originalPidLabel.setPreferredSize(textDim);
			originalPidCombo = new JComboBox();
			originalPidCombo.setPreferredSize(fieldDim);
			// Each change of original PID refills the remapped field with that same PID, so the
			// default is no remapping.
			originalPidCombo.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent ae) {
					updateRemappedField();
				}
			} );

			remappedPidLabel = new ErrorLabel("Remapped Pid: ");
			remappedPidLabel.setPreferredSize(textDim);
			remappedPidField = new JTextField();
			remappedPidField.setPreferredSize(fieldDim);

			okButton = new JButton("Ok");
			okButton.setPreferredSize(new Dimension(80,20));
			okButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent ae) {
					confirm();
				}
			} );

			cancelButton = new JButton("Cancel");
			cancelButton.setPreferredSize(new Dimension(80,20));
			cancelButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent ae) {
					cancelEdit();
				}
			} );

			// Add components into the final panel
			getContentPane().setLayout(new GridBagLayout());

			getContentPane().add(originalPidLabel,
					new GridBagConstraints(	0, 0, 1, 1, 1.0, 0.0,
											GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
											new Insets(5, 5, 0, 0), 0, 0));
			getContentPane().add(originalPidCombo,
					new GridBagConstraints(	1, 0, 1, 1, 1.0, 0.0,
											GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
											new Insets(5, 5, 0, 5), 0, 0));

			getContentPane().add(remappedPidLabel,
					new GridBagConstraints(	0, 1, 1, 1, 1.0, 1.0,
											GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
											new Insets(5, 5, 0, 0), 0, 0));
			getContentPane().add(remappedPidField,
					new GridBagConstraints(	1, 1, 1, 1, 1.0, 1.0,
											GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
											new Insets(5, 5, 0, 5), 0, 0));

			getContentPane().add(okButton,
				new GridBagConstraints(	0, 2, 1, 1, 1.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.NONE,
							new Insets(5, 5, 5, 5), 0, 0));

			getContentPane().add(cancelButton,
					new GridBagConstraints(	1, 2, 1, 1, 1.0, 0.0,
											GridBagConstraints.CENTER, GridBagConstraints.NONE,
											new Insets(5, 5, 5, 5), 0, 0));
		}


		/**
		 * Adds each candidate in the given order; the first one added becomes the selection, which
		 * fills the remapped field through the combo listener.
		 */
		private void fillPidChoices() {
			// Fills the combo with the candidate pids
			Enumeration en = pidChoices.elements();
			while(en.hasMoreElements()) {
				ElementaryStream es = (ElementaryStream) en.nextElement();
				originalPidCombo.addItem(es);
			}
		}

		/**
		 * Shows the selected PID as upper-case hex, e.g. id 257 gives "0x101".
		 */
		private void updateRemappedField() {
			// Suggest the original value as remapped value
			ElementaryStream selectedItem = (ElementaryStream) originalPidCombo.getSelectedItem();
			remappedPidField.setText("0x"+Integer.toHexString(selectedItem.getId() & 0xFFFF).toUpperCase());
		}

		/**
		 * Only valid input closes the dialog; the entered value is parsed again with the same hex
		 * or decimal rule as isValidInput.
		 */
		private void confirm() {
			if (isValidInput()) {
				selectedEntry = (ElementaryStream) originalPidCombo.getSelectedItem();
				String tempValue = remappedPidField.getText();
				if (((tempValue.indexOf("x") == -1) && (tempValue.indexOf("X") == -1))) {
					selectedPid = Short.parseShort(tempValue);
				} else {
					selectedPid = Short.parseShort(tempValue.substring(2), 16);
				}
				setVisible(false);
			}
		}

		/**
		 * Requires a selected original PID and a remapped value from 0x0020 to 0x1FFE that is not
		 * already used; "0xFFFF" fails because Short.parseShort rejects values above 32767.
		 */
		private boolean isValidInput() {
			boolean allOK = true;

			if (originalPidCombo.getSelectedIndex() == -1) {
				originalPidLabel.setError(true);
				allOK = false;
			} else {
				originalPidLabel.setError(false);
			}
			try {
				short pid = 0;
				if (((remappedPidField.getText().indexOf("x") == -1) && (remappedPidField.getText().indexOf("X") == -1))) {
					pid = Short.parseShort(remappedPidField.getText());
				} else {
					pid = Short.parseShort(remappedPidField.getText().substring(2), 16);
				}
				// Valid PIDs are 0x0020 to 0x1FFE
				if ((pid<0x0020) || (pid>0x1FFE)) {
					throw new Exception();
				}
				// The PID must not be used already
				if (availablePids.contains(new Short(pid)) == true) {
					// A value already used in the table shows a warning first and then fails like
					// any other invalid input.
					JOptionPane.showOptionDialog(
						this,
						"The PID " + remappedPidField.getText() + " already exists",
						"Add Private PID",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,
						UiConstants.okOptions,
						UiConstants.okOptions[0]);
					throw new Exception();
				}


				remappedPidLabel.setError(false);
			} catch (Exception ex) {
				allOK = false;
				remappedPidLabel.setError(true);
			}
			return allOK;
		}

		/**
		 * Clearing the entry tells addPrivatePid that nothing was chosen.
		 */
		private void cancelEdit() {
			setVisible(false);
			selectedEntry = null;
		}

		/**
		 * Null unless OK confirmed valid input.
		 */
		public ElementaryStream getEntry() {
			return selectedEntry;
		}

		/**
		 * Read only when getEntry() is non-null; it stays -1 until OK succeeds.
		 */
		public short getPid() {
			return selectedPid;
		}
	}
}

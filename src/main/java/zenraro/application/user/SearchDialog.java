/*
 * Builds a modal dialog that collects satellite tuning values and runs either a single
 * transport-stream scan or a whole-network scan on the current device. The constructor calls
 * buildUi, which lays out the form and prefills it from the saved tuning settings or the device's
 * own tuning, then shows the dialog and blocks until it is disposed. Pressing Scan runs
 * validateInput, then startScan, which may warn or clear streaming services before calling
 * scanNetwork (mode 7) or scanTransportStream (mode 11). Both scan methods build tuning
 * parameters, run the driver call in a BackgroundTask behind a ProgressDialog, filter services by
 * name if asked, hand the result to the main window's services list and dispose the dialog.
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
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.OrionReceiver;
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
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Manual search for satellite tuners (device types 0, 16 and 32): standard, satellite, frequency,
 * polarization, FEC and symbol rate.
 */
public final class SearchDialog extends JDialog implements TraceLog {

	private JPanel mainPanel = null;
	private ErrorLabel titleLabel = null;
	private GridBagLayout mainLayout = null;
	private GridBagConstraints constraints = null;
	private Border border = null;
	private JPanel formPanel = null;
	private ErrorLabel standardLabel = null;
	private ErrorLabel satelliteLabel = null;
	private ErrorLabel frequencyLabel = null;
	private ErrorLabel polarizationLabel = null;
	private ErrorLabel fecLabel = null;
	private ErrorLabel symbolRateLabel = null;
	private ErrorLabel modulationLabel = null;
	private ErrorLabel filterLabel = null;
	/**
	 * The selected index becomes the low nibble of the system byte in buildTuningParams, so the
	 * order of the items added in buildUi matters.
	 */
	private JComboBox standardCombo = null;
	private JComboBox satelliteCombo = null;
	/**
	 * Backing model of satelliteCombo; addNewSatellite reloads it after a new broadcaster is
	 * registered.
	 */
	private SortableComboModel satelliteModel = null;
	private JButton newSatelliteButton = null;
	private JTextField frequencyField = null;
	private JTextField modulationField = null;
	private KeyedComboBox polarizationCombo = null;
	private KeyedComboBox fecCombo = null;
	private JTextField symbolRateField = null;
	private JTextField programFilterField = null;
	private JPanel checkboxPanel = null;
	/**
	 * Chooses the scan mode in the Scan handler: selected gives mode 7 (network scan), unselected
	 * gives mode 11 (transport-stream scan).
	 */
	private JCheckBox allNetworksCheck = null;
	private JPanel buttonPanel = null;
	private JButton scanButton = null;
	private JButton cancelButton = null;
	
	
	public SearchDialog(JFrame parent) {
		
		// The true flag makes the dialog modal, so the setVisible(true) call below blocks until
		// closeDialog disposes it.
		super(parent, "Manual Search Satellite", true);
		
		try {
			
			
			buildUi();
			
			// Starts at a quarter of the screen, centred; on a 1920x1080 screen that is 480x270 at
			// (720, 405).
			double sizeX = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			double sizeY = Toolkit.getDefaultToolkit().getScreenSize().getHeight();
			Dimension dim = new Dimension((int)(sizeX/4), (int)(sizeY/4));
			setSize(dim);
			setLocation((int) (sizeX - this.getSize().width)/2, (int) (sizeY - this.getSize().height)/2);			
			// pack() then replaces the size with the layout's preferred size but keeps the
			// location computed from the quarter-screen size.
			pack();
			setVisible(true);
			
		}
		
		catch (Exception e) {
			
			// Any exception while building or showing the form is only logged, and the constructor
			// returns normally.
			LOGGER.error("Building manual search.", e);
			
		}
		
	}
	
	/**
	 * Scans the one multiplex described by the form fields and adds the services found to the
	 * services list under the selected satellite. Whatever the outcome, the dialog is disposed at
	 * the end.
	 */
	private void scanTransportStream() {
		
		final AbstractDevice cd;
		cd = DeviceManager.getInstance().getCurrentDevice();
		
		if (cd!=null) {
			
			// The scan marks of the zone list are cleared before the scan, so only this scan's
			// results are marked, even when the scan returns nothing.
			DeviceManager.getInstance().getMainWindow().servicesPanel.list.clearSelectionFlags();
			
			// buildTuningParams also saves these values as the system tuning settings, so the next
			// dialog is prefilled with them.
			final TuningParams tp = buildTuningParams();
			// validateInput has already rejected an empty satellite selection, so this cast and
			// the call below get a Broadcaster.
			final Broadcaster sat = (Broadcaster) satelliteCombo.getSelectedItem();
			final int bId = sat.getBroadcasterId();
			
			
			// Instance progress dialog
			final ProgressDialog pd = new ProgressDialog();
			
			// Center Progress Dialog
			pd.setLocation(
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth()-pd.getSize().width)/2, 
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight()-pd.getSize().height)/2
					);
			
			// compute runs the driver scan and returns a TStream or null; onFinished hides the
			// progress dialog, after which the result is read below.
			final BackgroundTask bt = new BackgroundTask() {
				
				@Override
				public final Object compute() {
					try
					{
						return cd.getDriver().scanMux(tp, bId, pd, true, (byte)0);
					}
					catch (LicenceMessageException e1)
					{
						// A licence error is always reported; the null result then leads to the
						// "No Transport Stream found" status.
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e1.getMessage(), "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
						return null;
					}
					catch (NetException e1)
					{
						// Network errors are shown only when the user did not abort the progress
						// dialog, so cancelling a scan stays silent.
						if (!pd.isAborted())
						{
							JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e1.getMessage(), "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
						}
						return null;
					}
				}
				@Override
				public final void onFinished() {
					pd.setVisible(false);					
				}
			};
			bt.execute();
			// The result is read once this call returns; onFinished hides the dialog when compute
			// has ended.
			pd.setVisible(true);

			final TStream stream = (TStream) bt.getResult();

			if (stream != null) {

				// Filtering happens before addFrequency, so only services whose name contains the
				// filter text reach the list; an empty field keeps them all.
				String filteredText = this.programFilterField.getText();
				if (!filteredText.equals("")) {

					filterEntries(stream, filteredText);

				}
				try {
					// The count is taken after filtering, so it reports the services kept rather
					// than all those found.
					DeviceManager.getInstance().getMainWindow().showStatus(
							"Transport Stream scan success: "+stream.countEntriesByProgramId()+" services."
							);
					// Any failure while adding the stream to the list is shown as a generic error;
					// the scan result is then dropped.
					DeviceManager.getInstance().getMainWindow().servicesPanel.list.addFrequency(stream, sat);
				} catch (Exception e) {
					DeviceManager.getInstance().getMainWindow().showStatus("ERROR in information found.");
					JOptionPane.showOptionDialog(this, 
							"ERROR in information found.", 
							"Manual Search Satellite", 
							JOptionPane.DEFAULT_OPTION, 
							JOptionPane.ERROR_MESSAGE,
							null, 
							UiConstants.okOptions, 
							UiConstants.okOptions[0]);	
				}	
			} else {

				DeviceManager.getInstance().getMainWindow().showStatus("No Transport Stream found");

			}

		} else {

			DeviceManager.getInstance().getMainWindow().showStatus("No device configured");

		}
		// Reached on every branch, including no device and no result, so the dialog always closes
		// after a scan attempt.
		closeDialog();	
	}

	/**
	 * Scans every transport stream of the network reached from the entered transponder and merges
	 * the result into the services list. Errors, filtering and closing follow the same pattern as
	 * scanTransportStream.
	 */
	private void scanNetwork() {

		//First, get current device
		final AbstractDevice cd;
		cd = DeviceManager.getInstance().getCurrentDevice();
		if (cd != null) {
			DeviceManager.getInstance().getMainWindow().servicesPanel.list.clearSelectionFlags();

			//Build tuning parameters using filled fields
			final TuningParams tp = buildTuningParams();

			//Get selected broadcaster
			final Broadcaster sat = (Broadcaster) satelliteCombo.getSelectedItem();
			final int bId = sat.getBroadcasterId();

			// Instance progress dialog
			final ProgressDialog pd = new ProgressDialog();

			// Center Progress Dialog
			pd.setLocation(
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth()-pd.getSize().width)/2, 
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight()-pd.getSize().height)/2
					);
			final BackgroundTask bt = new BackgroundTask() {
				@Override
				public final Object compute() {
					try
					{
						// Returns a Network, or null when the driver throws one of the two caught
						// exceptions.
						return cd.getDriver().scanTransponder(tp, bId, pd);
					}
					catch (LicenceMessageException e1)
					{
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e1.getMessage(), "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
						return null;
					}
					catch (NetException e1)
					{
						if (!pd.isAborted())
						{
							JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e1.getMessage(), "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
						}
						return null;
					}
				}
				@Override
				public final void onFinished() {

					pd.setVisible(false);					
				}
			};

			bt.execute();
			pd.setVisible(true);

			final Network network = (Network) bt.getResult();

			if (network != null) {

				String filteredText = this.programFilterField.getText();
				if (!filteredText.equals("")) {

					// Applies the name filter to each transport stream of the network, in place.
					filterEntries(network, filteredText);

				}

				// The status is shown before the merge, so it still appears when mergeNetwork
				// fails below.
				DeviceManager.getInstance().getMainWindow().showStatus(
						"Network scan sucess: "+network.getTotalLength()+" services."
						);

				try {
					DeviceManager.getInstance().getMainWindow().servicesPanel.list.mergeNetwork(network, sat);
				} catch (Exception e) {
					DeviceManager.getInstance().getMainWindow().showStatus("ERROR in information found.");
					JOptionPane.showOptionDialog(this, 
							"ERROR in information found.", 
							"Manual Search", 
							JOptionPane.DEFAULT_OPTION, 
							JOptionPane.ERROR_MESSAGE,
							null, 
							UiConstants.okOptions, 
							UiConstants.okOptions[0]);
				}
			} else {

				DeviceManager.getInstance().getMainWindow().showStatus("No Network found");

			}

		} else {

			DeviceManager.getInstance().getMainWindow().showStatus("No device configured");

		}
		closeDialog();	
	}
	
	/**
	 * Entry point from the Scan button: mode 7 runs scanNetwork, mode 11 runs scanTransportStream,
	 * and any other value only sets and resets the wait cursor. Before scanning it may warn about
	 * slave devices and may clear streaming services after asking the user.
	 */
	public final void startScan(byte mode) {
		AbstractDevice cd = DeviceManager.getInstance().getCurrentDevice();
		if (cd == null)
		{
			DeviceManager.getInstance().getMainWindow().showStatus("No device configured");
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any device configured!!", "Manual Search", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
		// A single transport stream scan that the driver already supports skips the warnings
		boolean check = true;
		// Only a mode-11 scan can skip the warnings: if the driver's matchesTransponder reports
		// the form's parameters as matching, check becomes false. Note that this path calls
		// buildTuningParams, which saves the settings even before the scan runs.
		if (mode == 11 && !this.allNetworksCheck.isSelected())
		{
			TuningParams tp = buildTuningParams();
			check = !cd.getDriver().matchesTransponder(tp);
		}
		if (check)
		{
			// A non-empty list of streaming devices at the same address triggers an informational
			// warning only; the scan goes on.
			if (DeviceManager.getInstance().getStreamingDevicesByAddress(cd.getAddress()).size() > 0)
			{
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "It is possible that its SLAVE devices are affected.", "Manual Search", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			}
			if (DeviceManager.getInstance().getStreamingListView().getCount() > 0)
			{
				int result;
				result = JOptionPane.showOptionDialog(this, "There are streaming services configured. They will be deleted. Do you want to save streaming configuration?", "Search Selection", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.yesNoCancelOptions, UiConstants.yesNoCancelOptions[0]);
				// Option 2 (Cancel) or -1, the value JOptionPane returns when the dialog is closed
				// without a choice, disposes this dialog without scanning.
				if (result == 2 || result == -1) //Cancel
				{
					closeDialog();
					return;
				}
				else
				{
					// Option 0 saves the streaming configuration first; option 1 skips saving, but
					// both go on to remove all streaming services.
					if (result == 0) //Yes
					{
						DeviceManager.getInstance();
						ServiceBrowserPanel.saveStreamingConfig();
					}
					DeviceManager.getInstance().getMainWindow().streamingPanel.removeAllServices();
				}
			}
		}
		// The wait cursor is set on the main window and restored after the switch; the scan
		// methods block until their progress dialog is hidden.
		DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));

		switch (mode) {
		case 7:
			scanNetwork();
			break;
		case 11:
			scanTransportStream();
			break;
		default:
			break;
		}

		DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
	}
	
	public final void cancel() {
		
		closeDialog();
		
	}
	
	private void closeDialog() {
		
		this.dispose();
		
	}
	
	/**
	 * Fills the form from saved tuning parameters, but only when the system byte's high nibble is
	 * 0x10, the value buildTuningParams writes for satellite. A null argument or any other family
	 * leaves the form unchanged.
	 */
	private void populateFields(final DvbtTuningParams tp) {
		
		if (tp != null) {
			byte systemByte = tp.getSystemByte();
			if ((byte)(systemByte & 0xF0) == 0x10) {
				byte devType = DeviceManager.getInstance().getCurrentDevice().getDeviceType();
				// Device type 0 accepts only a low nibble of 0 (DVB-S), while other device types
				// accept any standard index; for example 0x11 (DVB-S2) is applied to type 16 but
				// ignored for type 0.
				if ((devType != 0) || ((byte)(systemByte & 0x0F) == 0)) {
					this.standardCombo.setSelectedIndex(systemByte & (byte)0x0F);
					this.frequencyField.setText(String.valueOf(tp.getFrequency()));
					this.modulationField.setText(tp.getSatelliteName());
					this.polarizationCombo.selectByValue(Byte.valueOf(tp.getPolarization()));
					this.fecCombo.selectByValue(Byte.valueOf(tp.getFecInner()));
					this.symbolRateField.setText(String.valueOf(tp.getSymbolRate()));				
					// The satellite is looked up by the saved broadcaster id; if the lookup finds
					// nothing, the combo's current selection stays in place.
					int bId = tp.getBroadcasterId();
					Broadcaster b = DeviceManager.getInstance().getSystemData().getSatelliteByKey(
							0, bId
							);
					this.satelliteCombo.setSelectedItem(b);
				}
			}
		}
	}
	
	/**
	 * Creates every component, places the form rows in a GridBagLayout with a running row index,
	 * wires the buttons, and finally chooses which saved tuning, if any, prefills the fields.
	 */
	private void buildUi() {
		
		setContentPane(new PaintedPanel());
		getContentPane().setLayout(new BorderLayout());
		mainPanel = new JPanel();
		titleLabel = new ErrorLabel("Manual Search", SwingConstants.CENTER);
		mainLayout = new GridBagLayout();
		constraints = new GridBagConstraints();
		
		mainPanel.setLayout(mainLayout);
		mainPanel.setOpaque(false);
		
		border = BorderFactory.createLineBorder(Color.white, 1);
		formPanel = new JPanel();
		formPanel.setBorder(border);
		formPanel.setLayout(new GridBagLayout());
		formPanel.setOpaque(false);
		
		// These shared constraints are reused for the form panel, checkbox panel and button panel;
		// they are changed between calls to addToLayout.
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0d;
		constraints.weighty = 1.0d;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.ipadx = 20;
		constraints.ipady = 20;
		constraints.insets = new Insets(8, 8, 8, 8);
		
		addToLayout(mainPanel, formPanel, mainLayout, constraints);
		
		standardLabel = new ErrorLabel("Standard :", SwingConstants.LEFT);
		standardCombo = new JComboBox();
		// The first item added becomes the selection, so on devices that get no standard row the
		// standard stays at index 0 (DVB-S).
		standardCombo.addItem("DVB-S");
		standardCombo.addItem("DVB-S2");
		
		// Rebuilds the FEC list when the standard changes. DVB-S keeps codes 0x01 to 0x07, and
		// DVB-S2 adds 0x08 to 0x0C. The check compares references, which matches here because the
		// items are the same string literals added above.
		standardCombo.addActionListener(
				new ActionListener() {
					
					public final void actionPerformed(ActionEvent ae) {
						
						fecCombo.removeAllItems();
						if (standardCombo.getSelectedItem() == "DVB-S") {
							
							fecCombo.addKeyedItem("1/2", Byte.valueOf((byte)0x01));
							fecCombo.addKeyedItem("2/3", Byte.valueOf((byte)0x02));
							fecCombo.addKeyedItem("3/4", Byte.valueOf((byte)0x03));
							fecCombo.addKeyedItem("5/6", Byte.valueOf((byte)0x04));
							fecCombo.addKeyedItem("7/8", Byte.valueOf((byte)0x05));
							fecCombo.addKeyedItem("8/9", Byte.valueOf((byte)0x06));
							fecCombo.addKeyedItem("9/10", Byte.valueOf((byte)0x07));
							
						} else if (standardCombo.getSelectedItem() == "DVB-S2") {
							
							fecCombo.addKeyedItem("1/2", Byte.valueOf((byte)0x01));
							fecCombo.addKeyedItem("2/3", Byte.valueOf((byte)0x02));
							fecCombo.addKeyedItem("3/4", Byte.valueOf((byte)0x03));
							fecCombo.addKeyedItem("5/6", Byte.valueOf((byte)0x04));
							fecCombo.addKeyedItem("7/8", Byte.valueOf((byte)0x05));
							fecCombo.addKeyedItem("8/9", Byte.valueOf((byte)0x06));
							fecCombo.addKeyedItem("9/10", Byte.valueOf((byte)0x07));
							fecCombo.addKeyedItem("1/4", Byte.valueOf((byte)0x08));
							fecCombo.addKeyedItem("1/3", Byte.valueOf((byte)0x09));
							fecCombo.addKeyedItem("2/5", Byte.valueOf((byte)0x0A));
							fecCombo.addKeyedItem("3/5", Byte.valueOf((byte)0x0B));
							fecCombo.addKeyedItem("4/5", Byte.valueOf((byte)0x0C));
							
						}
						
						return;
						
					}
					
				});
		
		frequencyLabel = new ErrorLabel("Frequency (KHz) :", SwingConstants.LEFT);
		frequencyField = new JTextField();
		frequencyField.setName("textFrequency");
		symbolRateLabel = new ErrorLabel("Symbol Rate (KSymbol/sec) :", SwingConstants.LEFT);
		symbolRateField = new JTextField();
		polarizationLabel = new ErrorLabel("Polarization :", SwingConstants.LEFT);
		polarizationCombo = new KeyedComboBox();
		// The key byte, not the label, is what buildTuningParams stores and what populateFields
		// selects by.
		polarizationCombo.addKeyedItem("Linear - Horizontal", Byte.valueOf((byte) 0));
		polarizationCombo.addKeyedItem("Linear - Vertical", Byte.valueOf((byte) 1));
		polarizationCombo.addKeyedItem("Circular - Left", Byte.valueOf((byte) 2));
		polarizationCombo.addKeyedItem("Circular - Right", Byte.valueOf((byte) 3));
		fecLabel = new ErrorLabel("FEC Inner :", SwingConstants.LEFT);
		fecCombo = new KeyedComboBox();
		fecCombo.addKeyedItem("1/2", Byte.valueOf((byte)0x01));
		fecCombo.addKeyedItem("2/3", Byte.valueOf((byte)0x02));
		fecCombo.addKeyedItem("3/4", Byte.valueOf((byte)0x03));
		fecCombo.addKeyedItem("5/6", Byte.valueOf((byte)0x04));
		fecCombo.addKeyedItem("7/8", Byte.valueOf((byte)0x05));
		fecCombo.addKeyedItem("8/9", Byte.valueOf((byte)0x06));
		fecCombo.addKeyedItem("9/10", Byte.valueOf((byte)0x07));
		satelliteLabel = new ErrorLabel("Satellite: ", SwingConstants.LEFT);
		satelliteModel = new SortableComboModel(true);
		satelliteCombo = new JComboBox(satelliteModel);
		// The list is loaded once here and reloaded only by addNewSatellite.
		satelliteModel.setItems(
				DeviceManager.getInstance().getSystemData().getSatellites(
						0
						)
				);
		newSatelliteButton = new JButton("New");
		
		newSatelliteButton.addActionListener(
				new ActionListener() {
					
					public final void actionPerformed(ActionEvent ae) {
						
						addNewSatellite();
						
					}
					
			});
		
		modulationLabel = new ErrorLabel("Modulation Type :", SwingConstants.LEFT);
		modulationField = new JTextField();
		modulationField.setEditable(false);
		modulationField.setText("Satellite");
		
		filterLabel = new ErrorLabel("Filter by Program Name :", SwingConstants.LEFT);
		programFilterField = new JTextField();
		
		// Running grid row; each label and field pair takes the current row, and then i is
		// increased.
		int i = 0;
		AbstractDevice cd;
		boolean multi = false;
		DeviceManager.getInstance();
		// The standard row appears only for device type 16, or type 32 whose first device type is
		// 16; other devices skip it and every later row moves up one.
		cd = DeviceManager.getCurrentDevice(); 
		if (cd.getDeviceType() == 16)
		{
			multi = true;
		}
		else if (cd.getDeviceType() == 32)
		{
			if ( ((OrionReceiver) cd).getFirstDeviceType() ==  16)
				multi = true;
		}
		
		// With the standard row, rows run from 0 (standard) to 7 (filter); without it, frequency
		// starts at row 0 and filter ends at row 6.
		if (multi) {
		
			formPanel.add(standardLabel, 
					new GridBagConstraints(0, 
							0, 
							1, 
							1, 
							1.0, 
							1.0, 
							GridBagConstraints.CENTER, 
							GridBagConstraints.HORIZONTAL,
							new Insets(2, 2, 2, 2),
							0, 
							0)
					);

			formPanel.add(standardCombo, 
					new GridBagConstraints(1, 
							0, 
							2, 
							1, 
							1.0, 
							1.0, 
							GridBagConstraints.CENTER, 
							GridBagConstraints.HORIZONTAL,
							new Insets(2, 2, 2, 2),
							0, 
							0)
					);
			i++;
		}
		
		formPanel.add(frequencyLabel, 
				new GridBagConstraints(0, 
						i, 
						1, 
						1, 
						1.0, 
						1.0, 
						GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL,
						new Insets(2, 2, 2, 2),
						0, 
						0)
				);

		formPanel.add(frequencyField, 
				new GridBagConstraints(1, 
						i, 
						2, 
						1, 
						1.0, 
						1.0, 
						GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL,
						new Insets(2, 2, 2, 2),
						0, 
						0)
				);
		
		i++;
		
		formPanel.add(symbolRateLabel, 
				new GridBagConstraints(0, 
						i, 
						1, 
						1, 
						1.0, 
						1.0, 
						GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL,
						new Insets(2, 2, 2, 2),
						0, 
						0)
				);
		
		formPanel.add(symbolRateField, 
				new GridBagConstraints(1, 
						i, 
						2, 
						1, 
						1.0, 
						1.0, 
						GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL,
						new Insets(2, 2, 2, 2),
						0, 
						0)
				);
		
		i++;
		
		formPanel.add(polarizationLabel, 
				new GridBagConstraints(0, 
						i, 
						1, 
						1, 
						1.0, 
						1.0, 
						GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL,
						new Insets(2, 2, 2, 2),
						0, 
						0)
				);
		
		formPanel.add(polarizationCombo, 
				new GridBagConstraints(1, 
						i, 
						2, 
						1, 
						1.0, 
						1.0, 
						GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL,
						new Insets(2, 2, 2, 2),
						0, 
						0)
				);
		
		i++;
		
		formPanel.add(fecLabel, 
				new GridBagConstraints(0, 
						i, 
						1, 
						1, 
						1.0, 
						1.0, 
						GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL,
						new Insets(2, 2, 2, 2),
						0, 
						0)
				);

		formPanel.add(fecCombo, 
				new GridBagConstraints(1, 
						i, 
						2, 
						1, 
						1.0, 
						1.0, 
						GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL,
						new Insets(2, 2, 2, 2),
						0, 
						0)
				);
		
		i++;
		
		formPanel.add(satelliteLabel, 
				new GridBagConstraints(0, 
						i, 
						1, 
						1, 
						1.0, 
						1.0, 
						GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL,
						new Insets(2, 2, 2, 2),
						0, 
						0)
				);

		// The satellite combo spans one column instead of two, leaving column 2 free for the New
		// button.
		formPanel.add(satelliteCombo, 
				new GridBagConstraints(1, 
						i, 
						1, 
						1, 
						1.0, 
						1.0, 
						GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL,
						new Insets(2, 2, 2, 2),
						0, 
						0)
				);

		// Style 1 anchors the New button west at its natural size; other styles stretch it across
		// its cell.
		switch (ThemeManager.getInstance().getStyle()) {
		
		case 1:
			
			formPanel.add(newSatelliteButton, 
					new GridBagConstraints(2, 
							i, 
							1, 
							1, 
							1.0, 
							1.0, 
							GridBagConstraints.WEST, 
							GridBagConstraints.NONE,
							new Insets(0, 0, 0, 0),
							0, 
							0)
					);
			
			break;
		
		default:
			
			formPanel.add(newSatelliteButton, 
					new GridBagConstraints(2, 
							i, 
							1, 
							1, 
							1.0, 
							1.0, 
							GridBagConstraints.CENTER, 
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0),
							0, 
							0)
					);
			
			break;
			
		}
		
		i++;
		
		formPanel.add(modulationLabel, 
				new GridBagConstraints(0, 
						i, 
						1, 
						1, 
						1.0, 
						1.0, 
						GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL,
						new Insets(2, 2, 2, 2),
						0, 
						0)
				);
		
		formPanel.add(modulationField, 
				new GridBagConstraints(1, 
						i, 
						2, 
						1, 
						1.0, 
						1.0, 
						GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL,
						new Insets(2, 2, 2, 2),
						0, 
						0)
				);
		
		i++;
		
		formPanel.add(filterLabel, 
				new GridBagConstraints(0, 
						i, 
						1, 
						1, 
						1.0, 
						1.0, 
						GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL,
						new Insets(2, 2, 2, 2),
						0, 
						0)
				);
		
		formPanel.add(programFilterField, 
				new GridBagConstraints(1, 
						i, 
						2, 
						1, 
						1.0, 
						1.0, 
						GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL,
						new Insets(2, 2, 2, 2),
						0, 
						0)
				);
		
		checkboxPanel = new JPanel();
		allNetworksCheck = new JCheckBox("All Programs in the same Network");
		allNetworksCheck.setSelected(false);
		allNetworksCheck.setOpaque(false);
		allNetworksCheck.setForeground(Color.white);
		allNetworksCheck.setFont(UiConstants.tahomaBoldFont);
		checkboxPanel.add(allNetworksCheck, BorderLayout.CENTER);
		checkboxPanel.setOpaque(false);
		
		// Padding is reset before the checkbox and button panels are added; the form panel keeps
		// its own copy of the earlier values, because setConstraints stores a clone.
		constraints.ipadx = 0;
		constraints.ipady = 0;
		constraints.insets = new Insets(5, 5, 0, 0);
		addToLayout(mainPanel, checkboxPanel, mainLayout, constraints);
		
		buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		scanButton = new JButton("Scan");
		cancelButton = new JButton("Cancel");

		// Style 1 gives the two buttons a fixed 130x25 size in a GridBagLayout; other styles split
		// the panel into two equal cells.
		switch (ThemeManager.getInstance().getStyle()) {
		
		case 1:
		
			buttonPanel.setLayout(new GridBagLayout());
			scanButton.setPreferredSize(new Dimension(130, 25));
			cancelButton.setPreferredSize(new Dimension(130, 25));
			buttonPanel.add(scanButton,
					new GridBagConstraints(0,
							2, 
							1,
							1,
							1.0,
							0,
							GridBagConstraints.CENTER,
							GridBagConstraints.NONE,
							new Insets(5,5,5,0),
							0,
							0)
					);
			buttonPanel.add(cancelButton, 
					new GridBagConstraints(
							1, 
							2, 
							1, 
							1, 
							1.0, 
							0, 
							GridBagConstraints.CENTER, 
							GridBagConstraints.NONE, 
							new Insets(5, 5, 5, 5), 
							0, 
							0)
					);
			
			break;
			
		default:

			buttonPanel.setLayout(new GridLayout(1, 2));
			buttonPanel.add(scanButton);
			buttonPanel.add(cancelButton);
			
			break;
			
		}
		
		ActionListener al = new ActionListener() {
			
			public final void actionPerformed(ActionEvent e) {
				
				// The handler is shared by both buttons and branches on the button text, so
				// changing either label also needs a change here.
				String accion = ((JButton)e.getSource()).getText();
				
				if (accion.equals("Scan")) {
					
					if (!validateInput()) {
						
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Please, fill all the mandatory fields (in red).", "Searching programs", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
						
					} else {
						
						// validateInput must pass first, because buildTuningParams parses the text
						// fields and reads the selected items without further checks.
						if (allNetworksCheck.isSelected())
							startScan((byte) 7);
						else 
							startScan((byte) 11);
						
					}
					
				} else if (accion.equals("Cancel")) {
					
					cancel();
					
				}
				
			}
			
		};
		
		scanButton.addActionListener(al);
		cancelButton.addActionListener(al);
		addToLayout(mainPanel, buttonPanel, mainLayout, constraints);
		

		getContentPane().add(titleLabel, 
				BorderLayout.NORTH);
		getContentPane().add(mainPanel, 
				BorderLayout.CENTER);
		
		//Populate all the fiels
		int bId = 0; 
		// Prefill order: saved settings are used when their broadcaster matches the device's
		// current tuning; otherwise the device's broadcaster, or the slot-0 value when that is 0,
		// only preselects the satellite.
		DvbtTuningParams tp = DeviceManager.getInstance().getSystemSettings().getTuningParams();
		
		DeviceManager.getInstance();
		AbstractDevice device = DeviceManager.getCurrentDevice();
		SatelliteTuning ts = null;
		// Type 32 devices report tuning through their device info; any other type is read as a
		// DvbsDevice receiver.
		if (device.getDeviceType() == 32)
			ts = ((OrionReceiver)device).getDeviceInfo().getTuning();
		else
			ts = ((DvbsDevice)device).getReceiver().getTuning();
		if (ts !=  null)
		{
			// For example, device tuning with id 5 and saved id 5 fills every field, and bId stays
			// 0, so the block below is skipped.
			if (ts.getBroadcasterId() == tp.getBroadcasterId())
			{
				populateFields(tp);
			}
			else
			{
				// A device broadcaster id of 0 falls back to the slot-0 value.
				bId = ts.getBroadcasterId();
				if (bId == 0)
				{
					bId = DeviceManager.getInstance().getSlotValue(0);
				}
			}
		}
		else
		{
			// With no tuning from the device, only the slot-0 value can choose the satellite.
			bId = DeviceManager.getInstance().getSlotValue(0);
		}	
		// For example, a slot value of 7 that equals the saved id 7 fills every field; a value of
		// 9 only selects satellite 9, if it exists.
		if (bId != 0)
		{
			if (bId == tp.getBroadcasterId())
			{
				populateFields(tp);
			}
			else if (bId != 0) 
			{
				Broadcaster b = DeviceManager.getInstance().getSystemData().getSatelliteByKey(
						0, bId);

				if (b!= null) {
					
					this.satelliteCombo.setSelectedItem(b);
					
				}
			}
		}
	}
	
	/**
	 * GridBagLayout.setConstraints stores a copy of gc, so later changes to the shared constraints
	 * do not move components already added.
	 */
	private static void addToLayout(JPanel panel, Component c, GridBagLayout gb, GridBagConstraints gc) {

		gb.setConstraints(c, gc);
		panel.add(c);
	}
	
	/**
	 * Marks the label of every required field in error or clears it, and returns false if any
	 * check failed. The modulation and filter fields are not checked.
	 */
	private boolean validateInput() {

		boolean complete = true;

		if(this.standardCombo.getSelectedIndex() == -1) {

			this.standardLabel.setError(true);
			complete = false;			

		} else {

			this.standardLabel.setError(false);			

		}

		try {

			// Frequency and symbol rate must parse as int; an empty field or "12.5" fails, since
			// parseInt accepts only whole numbers.
			Integer.parseInt(this.frequencyField.getText());
			this.frequencyLabel.setError(false);			

		} catch(Exception e) {

			this.frequencyLabel.setError(true);
			complete = false;			

		}

		try {

			Integer.parseInt(this.symbolRateField.getText());
			this.symbolRateLabel.setError(false);			

		} catch(Exception e) {

			this.symbolRateLabel.setError(true);
			complete = false;			

		}

		if(this.fecCombo.getSelectedIndex() == -1) {

			this.fecLabel.setError(true);
			complete = false;			

		} else {

			this.fecLabel.setError(false);			

		}

		if(this.polarizationCombo.getSelectedIndex() == -1) {

			this.polarizationLabel.setError(true);
			complete = false;			

		} else {

			this.polarizationLabel.setError(false);			

		}

		if(this.satelliteCombo.getSelectedIndex() == -1) {

			this.satelliteLabel.setError(true);
			complete = false;			

		} else {

			this.satelliteLabel.setError(false);			

		}

		// All checks run even after one fails, so every faulty field is flagged in a single pass.
		return complete;
	}
	
	/**
	 * Applies the name filter to each transport stream of the network in turn; the network object
	 * is changed in place.
	 */
	private void filterEntries(Network network, String filteredText) {
		Enumeration enu = network.getTransportStreamKeys();
		
		while (enu.hasMoreElements()) {
			
			ShortPair sp = (ShortPair) enu.nextElement();
			// Each stream is fetched with the key's major value and -2 as the second argument.
			filterEntries(
					network.findTransportStream(sp.getMajor(), (short) -2), filteredText);
			
		}

		
	}

	/*
	 * Se eliminan las transmisiones
	 * que no contienen el nombre buscado
	 */

	private static void filterEntries(TStream stream, String filteredText) {

		Service sv = null;
		
		// Program ids are enumerated as Double keys and each entry is kept or removed in place on
		// the stream.
		for (Enumeration e = stream.entryProgramIds(); e.hasMoreElements();) {

			double programId = ((Double) e.nextElement()).doubleValue();
			sv = stream.getEntry(programId);

			// The match is a case-sensitive substring test: the filter "News" keeps "World News"
			// but removes "news 24".
			if (sv.getName().indexOf(filteredText)!=-1) {
					
				// A matching service is added again under its own program id, so it stays in the
				// stream.
				stream.addEntry(sv);
				
			}
			else {
				stream.removeEntry(programId);
			}
		}
	}

	/**
	 * Converts the form into tuning parameters and saves them as the system settings, so the next
	 * dialog is prefilled with them. Callers must have passed validateInput, or the parseInt calls
	 * throw NumberFormatException.
	 */
	private TuningParams buildTuningParams() {
		
		DvbtTuningParams tp = new DvbtTuningParams();
		
		tp.setFrequency(Integer.parseInt(this.frequencyField.getText()));
		tp.setBroadcasterId(((Broadcaster) this.satelliteCombo.getSelectedItem()).getBroadcasterId());
		// The high nibble 0x10 marks the satellite family and the low nibble is the standard
		// index: DVB-S2 at index 1 gives 0x10 | 0x01 = 0x11, which populateFields splits back
		// apart.
		tp.setSystemByte((byte) (0x10 | (byte) this.standardCombo.getSelectedIndex()));
		tp.setPolarization(((Byte) this.polarizationCombo.getSelectedValue()).byteValue());
		tp.setFecInner(((Byte) this.fecCombo.getSelectedValue()).byteValue());
		tp.setSymbolRate(Integer.parseInt(this.symbolRateField.getText()));
		DeviceManager.getInstance().getSystemSettings().setTuningParams(tp);
		// Stores the broadcaster id with 0 as the other argument, the same 0 used by the
		// getSlotValue(0) calls in buildUi.
		DeviceManager.getInstance().setSlotValue(tp.getBroadcasterId(), 0);
		return tp;
	}

	/**
	 * Opens FrequencyDialog to define a new broadcaster and, if one is returned, registers it,
	 * shows it in the services list and selects it here. Any exception on the way is reported with
	 * an error dialog.
	 */
	private void addNewSatellite() {
		
		try {
			
			FrequencyDialog fd = new FrequencyDialog(
					DeviceManager.getInstance().getMainWindow(), 
					0);
			fd.setVisible(true);
			Broadcaster b = fd.getInfo();
			// A null result means no broadcaster was produced, and nothing is changed.
			if (b ==  null) {
				return;
			}
			DeviceManager.getInstance().getMainWindow().servicesPanel.list.addZone(b);
			DeviceManager.getInstance().getMainWindow().servicesPanel.list.selectZone(b);
			// The broadcaster is added to the system data before the model is reloaded, so the new
			// list already contains it when it is selected below.
			DeviceManager.getInstance().getSystemData().addBroadcaster(b);
			this.satelliteModel.setItems(
					DeviceManager.getInstance().getSystemData().getSatellites(0)
					);
			this.satelliteCombo.setSelectedItem(b);
			LOGGER.debug("Add New satellite " + b.getBroadcasterName());
		} catch (Exception e) {
			
			JOptionPane.showOptionDialog(this, "Error adding new satellite.", "Add New Satellite", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			
		}
		
	}
	
}

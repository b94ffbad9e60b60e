/*
 * Lets the user pick a terrestrial zone, subzone, frequency or channel, bandwidth and priority,
 * then runs a background tuner scan and adds the stream it finds to the main window's services
 * list. The constructor builds the form and fills it in from the stored DVB-T tuning, the device's
 * current tuning or a stored slot value. Choosing a zone refills the channel and subzone lists.
 * The frequency field and the channel combo keep each other in step through validateFrequency and
 * onChannelChanged. Scan validates the form, may offer to save the current streaming setup,
 * derives a range slot and hands over to scanAndStore, which collects the form, waits for the scan
 * and closes the dialog.
 */
package zenraro.application.user;

import zenraro.NetException;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.FrequencyRange;
import zenraro.satdata.Network;
import zenraro.satdata.Service;
import zenraro.satdata.SystemData;
import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;

import com.cytaria.polarcommons.KeyedComboBox;
import com.cytaria.polarplusmanager.LicenceMessageException;
import com.cytaria.polarplusmanager.dao.DvbtDevice;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class ManualSearchDialog extends JDialog implements TraceLog {
	private ErrorLabel titleLabel = null;

	private JPanel formPanel = null;

	private ErrorLabel frequencyLabel = null;

	private ErrorLabel modulationLabel = null;

	private ErrorLabel filterLabel = null;

	private ErrorLabel zoneLabel = null;
	private ErrorLabel subzoneLabel = null;
	private ErrorLabel channelLabel = null;
	private ErrorLabel bandwidthLabel = null;
	private ErrorLabel hierarchyLabel = null;

	/**
	 * Frequency in kHz typed by the user; its component name "textFrequency" is what the focus
	 * listener checks before validating, and collectSettings parses it with Integer.parseInt.
	 */
	private JTextField frequencyField = null;

	/**
	 * Read-only; shows "Terrestrial" until fillFromConfig replaces it with the stored
	 * configuration's name, and nothing in this class reads it back.
	 */
	private JTextField systemField = null;

	/**
	 * Holds Broadcaster objects from system data group 1; its action listener runs onZoneChanged,
	 * so selections made by initValues and fillFromConfig also refill the channel and subzone
	 * lists.
	 */
	private JComboBox zoneCombo = null;
	private SortableComboModel zoneModel = null;
	private JButton newZoneButton = null;

	/**
	 * Holds the Network objects of the selected zone; whenever a zone is selected, onZoneChanged
	 * leaves at least one entry here by inserting a "Default" network if the zone has none.
	 */
	private JComboBox subzoneCombo = null;
	private SortableComboModel subzoneModel = null;
	private JButton newSubzoneButton = null;

	/**
	 * Text matched as a case-sensitive substring against service names after a successful scan; an
	 * empty field means no filtering.
	 */
	private JTextField filterField = null;

	/**
	 * Each item pairs a display key with the channel index as its value. The key is the channel
	 * number, or the number plus "A" for a repeated number. onZoneChanged fills the combo, and
	 * resolveRange uses both key and index to pick the range.
	 */
	private KeyedComboBox channelCombo = null;
	/**
	 * Keys are bandwidth names and values are the width in MHz (8, 7 or 6), which
	 * validateFrequency uses as the frequency step.
	 */
	private KeyedComboBox bandwidthCombo = null;
	/**
	 * Holds three literal, untranslated strings that fillFromConfig, scan and collectSettings
	 * compare by text, so renaming one means changing every comparison too.
	 */
	private JComboBox priorityCombo = null;

	private JPanel buttonPanel = null;

	private JButton scanButton = null;
	private JButton cancelButton = null;


	/**
	 * Records whether frequency and channel events must be ignored
	 *
	 * It is set while no zone is selected.
	 */
	private boolean suppressEvents = false;


	/**
	 * Builds, initializes and shows the modal dialog
	 */
	public ManualSearchDialog(JFrame owner) {
		// Because the dialog is modal, setVisible(true) blocks until close() hides it, so the
		// constructor returns only after the dialog has been dismissed.
		super(owner, true);

		try {
			buildUi();
			initValues();

			// The size is first set to a third of the screen and the location centred from it;
			// pack() then resizes the dialog to its preferred size and keeps that earlier
			// location.
			double width = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			double height = Toolkit.getDefaultToolkit().getScreenSize().getHeight();
			setSize(new Dimension((int) (width / 3), (int) (height / 3)));
			setLocation((int) (width - getSize().width) / 2, (int) (height - getSize().height) / 2);

			pack();
			setVisible(true);
		} catch (Exception exc) {
			// An exception while building or filling in the form ends construction before
			// setVisible, so the dialog is never shown; a missing current device in initValues is
			// one such case.
			return;
		}
	}

	/**
	 * Runs the scan for the collected settings. On a result, it labels the stream with the
	 * selected subzone, stamps broadcastingSystemType as the stream's type, applies the name
	 * filter and adds the stream to the services list under the selected zone. The hierarchy
	 * selects which entries are counted for the status message. Every path that completes ends
	 * with close().
	 */
	private void scanAndStore(final byte hierarchy, byte broadcastingSystemType) {
		final DvbtDevice device = (DvbtDevice) DeviceManager.getInstance().getCurrentDevice();

		if (device != null) {
			DeviceManager.getInstance().getMainWindow().servicesPanel.list.clearSelectionFlags();

			// collectSettings runs here for the second time, because scan already called it, so
			// the settings and slot value are written again with the same form values.
			final TuningParams tuningParams = collectSettings();
			Broadcaster bc = (Broadcaster) zoneCombo.getSelectedItem();
			final int bcId = bc.getBroadcasterId();
			final ProgressDialog searchProgress;

			// The progress dialog is centred using its size before it is shown.
			searchProgress = new ProgressDialog();
			searchProgress.setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - searchProgress.getSize().width) / 2, (int) (Toolkit.getDefaultToolkit()
					.getScreenSize().getHeight() - searchProgress.getSize().height) / 2);

			final BackgroundTask scanner = new BackgroundTask() {
				@Override
				public final Object compute() {
					try {
						// Licence and network failures are reported on the main window and turn
						// into a null result, which the code below treats as no services found.
						return device.getDriver().scanWithPriority(tuningParams, bcId, searchProgress, false,
								hierarchy);
					} catch (LicenceMessageException exc) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), exc.getMessage(), ThemeManager.getInstance().getBundle().getString("ManualSearch"),
								JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
					} catch (NetException exc) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), exc.getMessage(), ThemeManager.getInstance().getBundle().getString("ManualSearch"),
								JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
					}
					return null;
				}

				@Override
				public final void onFinished() {
					// The scan starts before the progress dialog is shown, and this callback hides
					// the dialog again when the task completes.
					searchProgress.setVisible(false);
				}
			};

			scanner.execute();
			searchProgress.setVisible(true);

			// The result is read as soon as the progress dialog's setVisible call returns.
			final TStream streamInfo = (TStream) scanner.getResult();

			if (streamInfo != null) {
				Network nw = (Network) subzoneCombo.getSelectedItem();

				// The selected subzone's network id becomes the transport id, and its name and
				// charset become the default stream name.
				streamInfo.setTransportId(nw.getNetworkId());
				/* Sets a Default Stream Name */
				streamInfo.setNameAndEncoding(nw.getNetworkName(), nw.getNetworkNameCharset());
				// The value here is the range slot that scan derived, which is -1 when no range
				// matched.
				streamInfo.setType(broadcastingSystemType);
				/*
				 * Get filter by name text from GUI
				 */
				String filterText;

				filterText = filterField.getText();
				if (!filterText.equals("")) {
					filterServices(streamInfo, filterText);
				}

				try {
					// An exception while counting, formatting or adding to the list is reported
					// both in the status bar and in an error dialog titled with the manual-search
					// caption.
					LOGGER.info("Transport Stream scan success: " + streamInfo.countEntries(hierarchy) + " servicies.");

					Object[] args = { new Integer(streamInfo.countEntries(hierarchy)) };
					MessageFormat fmt = new MessageFormat(ThemeManager.getInstance().getBundle().getString("TransportStreamScanSuccess"));

					DeviceManager.getInstance().getMainWindow().showStatus(fmt.format(args));
					DeviceManager.getInstance().getMainWindow().servicesPanel.list.addFrequency(streamInfo, bc);
				} catch (Exception exc) {
					DeviceManager.getInstance().getMainWindow().showStatus(ThemeManager.getInstance().getBundle().getString("ERRORInInfoFound"));

					Object[] args = { ThemeManager.getInstance().getBundle().getString("Terrestrial") };
					MessageFormat fmt = new MessageFormat(ThemeManager.getInstance().getBundle().getString("ManualSearchFor"));

					JOptionPane.showOptionDialog(this, ThemeManager.getInstance().getBundle().getString("ERRORInInfoFound"), fmt.format(args), JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
				}
			} else {
				DeviceManager.getInstance().getMainWindow().showStatus(ThemeManager.getInstance().getBundle().getString("NoServicesFound"));
			}
		} else {
			DeviceManager.getInstance().getMainWindow().showStatus(ThemeManager.getInstance().getBundle().getString("NoDeviceConfigured"));
		}

		close();
	}

	/**
	 * Entry point of the Scan button. It checks the device and the inputs, offers to save the
	 * current streaming setup when the new scan would replace it, derives the range slot and runs
	 * scanAndStore under a wait cursor.
	 */
	private void scan() {
		final DvbtDevice device = (DvbtDevice) DeviceManager.getInstance().getCurrentDevice();

		/* Stop if device is not configured. */
		if (device == null) {
			DeviceManager.getInstance().getMainWindow().showStatus(ThemeManager.getInstance().getBundle().getString("NoDeviceConfigured"));

			Object[] args = { ThemeManager.getInstance().getBundle().getString("Terrestrial") };
			MessageFormat fmt = new MessageFormat(ThemeManager.getInstance().getBundle().getString("ManualSearchFor"));

			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ThemeManager.getInstance().getBundle().getString("NoDeviceConfigured") + "!!", fmt.format(args),
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

			return;
		}

		/* Stop if inputs are not correct */
		if (!validateInputs()) {
			Object[] args = { ThemeManager.getInstance().getBundle().getString("Terrestrial") };
			MessageFormat fmt = new MessageFormat(ThemeManager.getInstance().getBundle().getString("ManualSearchFor"));

			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ThemeManager.getInstance().getBundle().getString("PleaseFillRedFields"), fmt.format(args),
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

			return;
		}

		boolean saveNeeded = false;
		int streamingServices = DeviceManager.getInstance().getStreamingListView().getItemCount();
		// collectSettings also writes the form into the system settings and the slot value, so
		// this happens before the prompt below, even if the user then cancels.
		TuningParams tuningParams = collectSettings();
		byte hierarchy = ((DvbtTuningParams) tuningParams).getHierarchy();

		// A save is offered only when something is streaming and the new request differs from it.
		// That is the case when the driver reports a different transponder, when both priorities
		// are requested, or when the hierarchy differs from the first streamed item's
		// getEncryptionType value. Example: streaming with hierarchy 0 and a new Low Priority
		// request (1) sets saveNeeded.
		if (streamingServices != 0) {
			if ((!device.getDriver().matchesTransponder(tuningParams))
					|| priorityCombo.getSelectedItem().equals("High + Low Priority") || hierarchy != ((ServiceConfig) DeviceManager.getInstance().getStreamingListView().getItems().get(0)).getEncryptionType()) {
				saveNeeded = true;
			}
		}

		if (saveNeeded) {
			int result;

			Object[] args = { ThemeManager.getInstance().getBundle().getString("Terrestrial") };
			MessageFormat fmt = new MessageFormat(ThemeManager.getInstance().getBundle().getString("ManualSearchFor"));

			/* The given question can be answered with YES/NO/CANCEL */
			result = JOptionPane.showOptionDialog(this, ThemeManager.getInstance().getBundle().getString("SaveStreamingConfigurationQuestion"), fmt.format(args), JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE, null, UiConstants.yesNoCancelOptions, UiConstants.yesNoCancelOptions[0]);

			// showOptionDialog returns the index of the chosen option, so this relies on the order
			// of yesNoCancelOptions. Closing the prompt returns CLOSED_OPTION, which cancels.
			if ((result == JOptionPane.CANCEL_OPTION) || (result == JOptionPane.CLOSED_OPTION)) {
				close();
				return;
			}

			// YES saves the streaming configuration first; both YES and NO then refresh the
			// services list before the scan starts.
			if (result == JOptionPane.YES_OPTION) {
				/* ...store first the current streaming... */
				DeviceManager.getInstance();

				ServiceBrowserPanel.saveStreamingConfig();
			}

			/* ...then refresh the side panel. */
			DeviceManager.getInstance().getMainWindow().servicesPanel.list.refresh();
		}

		// With a channel chosen, the range comes from its index and key; otherwise it comes from
		// the typed frequency and the selected bandwidth. When no range matches, getSlot fails on
		// null and the empty catch leaves slot at -1.
		byte slot = -1;

		try {
			Broadcaster bc = (Broadcaster) zoneCombo.getSelectedItem();

			if (channelCombo.getSelectedIndex() != -1) {
				FrequencyRange fr = bc.resolveRange(((Integer) channelCombo.getSelectedValue()).intValue(), channelCombo.getSelectedKey());

				slot = fr.getSlot();
			} else {
				FrequencyRange fr = bc.findMatchingRange(Integer.parseInt(frequencyField.getText()), ((Integer) bandwidthCombo.getSelectedValue()).intValue(), (byte) 8);

				slot = fr.getSlot();
			}
		} catch (Exception exc) {
		}

		// The main window shows a wait cursor for the whole blocking scan and gets the default
		// cursor back afterwards.
		DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		scanAndStore(hierarchy, slot);
		DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
	}

	private void onCancel() {
		close();
	}

	/**
	 * Hiding also releases the blocking setVisible call in the constructor.
	 */
	private void close() {
		/* Just hide the window */
		setVisible(false);
	}

	/**
	 * Appends the zone returned by the new-zone dialog to the end of the combo, selects it and
	 * adds it to the main window's tree; a null result changes nothing.
	 */
	private void addZone() {
		DeviceManager.getInstance();

		Broadcaster bc = ServiceListPanel.addNewZoneDialog();

		if (bc != null) {
			/* Insert zone into list */
			zoneModel.insertItem(zoneModel.getSize(), bc);
			zoneModel.setSelectedItem(bc);

			/* Insert zone into side panel controllers tree */
			DeviceManager.getInstance().getMainWindow().servicesPanel.list.addZone(bc);
		}
	}

	/**
	 * Requires a selected zone and shows an untranslated warning otherwise. The new network is
	 * created for that zone, appended to the list, selected and added to the tree.
	 */
	private void addSubzone() {
		if (zoneCombo.getSelectedIndex() == -1) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Please, select one Zone first.", "Manual Search", JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

			return;
		}

		/* Add Subzone to current Zone */
		Broadcaster currentBroadcaster = (Broadcaster) zoneCombo.getSelectedItem();

		DeviceManager.getInstance();

		Network nw = ServiceListPanel.addNewSubzone(currentBroadcaster);

		if (nw != null) {
			/* Insert Network into list */
			subzoneModel.insertItem(subzoneModel.getSize(), nw);
			subzoneModel.setSelectedItem(nw);

			/* Insert Network into side panel controllers tree */
			DeviceManager.getInstance().getMainWindow().servicesPanel.list.addNetwork(nw);
		}
	}

	/**
	 * Keeps the channel combo in step with the typed frequency. An out-of-band or unparsable value
	 * flags the frequency label and clears the channel. Otherwise, the selected zone's range
	 * containing the frequency gives the channel index. The search uses the selected bandwidth as
	 * its step, or 8 MHz when none is selected. Selecting that channel can in turn run
	 * onChannelChanged through the channel listener.
	 */
	private void validateFrequency() {
		/* In case where "suppressEvents" flag is ON */
		if (suppressEvents) {
			return;
		}

		try {
			if (!isFrequencyValid()) {
				throw new Exception();
			}

			int value = Integer.parseInt(frequencyField.getText());
			Broadcaster bc = (Broadcaster) zoneCombo.getSelectedItem();
			int stepMHz = 8;

			if (bandwidthCombo.getSelectedIndex() != -1) {
				stepMHz = ((Integer) bandwidthCombo.getSelectedValue()).intValue();
			}

			/* Find the frequency range for the given Frequency */
			FrequencyRange fr;

			fr = bc.findMatchingRange(value, stepMHz, (byte) 8);

			// A valid frequency outside every range of the zone is not an error: the label is
			// cleared and only the channel is deselected.
			if (fr == null) {
				/*
				 * Frequency given is not found in available ranges
				 */
				channelCombo.setSelectedIndex(-1);
			} else {
				int index;

				// Example: if the matching range maps 506000 kHz to index 25, the combo item whose
				// value is 25 is selected.
				index = fr.toIndex(value);
				channelCombo.selectByValue(new Integer(index));
			}

			frequencyLabel.setError(false);
		} catch (Exception exc) {
			frequencyLabel.setError(true);
			channelCombo.setSelectedIndex(-1);
		}
	}

	/**
	 * Does the reverse of validateFrequency: it writes the selected channel's frequency in kHz
	 * into the frequency field and selects its range's step in the bandwidth combo. The key is
	 * passed with the index so that a repeated number such as "23A" can resolve to a different
	 * range from "23". When no range is found, or the lookup throws because nothing is selected,
	 * both fields are cleared.
	 */
	private void onChannelChanged() {
		/* In case where "suppressEvents" flag is ON */
		if (suppressEvents) {
			return;
		}

		try {
			int value = ((Integer) channelCombo.getSelectedValue()).intValue();
			String name = channelCombo.getSelectedKey();

			/* Find the frequency range for the given channel */
			Broadcaster bc;
			FrequencyRange fr;

			bc = (Broadcaster) zoneCombo.getSelectedItem();
			fr = bc.resolveRange(value, name);

			if (fr == null) {
				frequencyField.setText("");
				bandwidthCombo.setSelectedIndex(-1);
			} else {
				int freqKhz;

				freqKhz = fr.toValue(value);
				this.frequencyField.setText(Integer.toString(freqKhz));
				bandwidthCombo.selectByValue(Integer.valueOf(fr.getStepMhz()));
			}
		} catch (Exception exc) {
			frequencyField.setText("");
			bandwidthCombo.setSelectedIndex(-1);
		}
	}

	/**
	 * Copies a stored DVB-T configuration into the form, and only when its status is 0. The zone
	 * is selected first, because onZoneChanged clears frequency and bandwidth and reloads the
	 * channel and subzone lists. The frequency is then set and validated to select the matching
	 * channel. The stored bandwidth is applied last, so it overrides any step the channel handler
	 * set.
	 */
	private void fillFromConfig(DvbtTuningParams dvbtParams) {
		if (dvbtParams != null) {
			byte status = dvbtParams.getStatus();

			if (status == 0) {
				systemField.setText(dvbtParams.getName());

				// Hierarchy codes 0, 1 and 17 map to the three priority strings, matching
				// collectSettings; any other code leaves the priority selection as it was.
				switch (dvbtParams.getHierarchy()) {
				case 0: {
					priorityCombo.setSelectedItem("High Priority");
					break;
				}
				case 1: {
					priorityCombo.setSelectedItem("Low Priority");
					break;
				}
				case 17: {
					priorityCombo.setSelectedItem("High + Low Priority");
					break;
				}
				}

				Broadcaster broadcaster;

				broadcaster = DeviceManager.getInstance().getSystemData().getGroup(1, dvbtParams.getBroadcasterId());

				// An unknown broadcaster id leaves the zone, subzone, frequency and bandwidth
				// untouched.
				if (broadcaster != null) {
					zoneCombo.setSelectedItem(broadcaster);

					Network nw;

					nw = broadcaster.findTransportById(dvbtParams.getSubzone());
					subzoneCombo.setSelectedItem(nw);

					frequencyField.setText(String.valueOf(dvbtParams.getFrequency()));
					validateFrequency();

					bandwidthCombo.selectByValue(new Integer(dvbtParams.getBandwidth()));
				}
			}
		}
	}

	/**
	 * Creates every control, wires the listeners and lays out three rows in the content pane:
	 * title, form and buttons. The form grid puts zone, frequency, channel, bandwidth, hierarchy,
	 * subzone, modulation and filter on rows 0 to 7, with the new-zone and new-subzone buttons in
	 * column 2. Layout style 1 anchors those buttons west at their natural size instead of
	 * stretching them.
	 */
	private void buildUi() {
		Object[] args = { ThemeManager.getInstance().getBundle().getString("Terrestrial") };
		MessageFormat fmt = new MessageFormat(ThemeManager.getInstance().getBundle().getString("ManualSearchFor"));

		setTitle(fmt.format(args));

		/* Create event listeners */
		ActionListener buttonListener = new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				String buttonText;

				buttonText = ((JButton) e.getSource()).getText();

				if (buttonText.equals(ThemeManager.getInstance().getBundle().getString("Scan"))) {
					scan();
				} else if (buttonText.equals(ThemeManager.getInstance().getBundle().getString("Cancel"))) {
					onCancel();
				}
			}
		};

		// Only losing focus triggers validation, and only for the field named "textFrequency" when
		// it has text; the cast assumes the listener is attached to text fields alone.
		FocusListener focusListener = new FocusListener() {
			public final void focusGained(FocusEvent e) {
			}

			public final void focusLost(FocusEvent e) {
				String textFieldName;

				textFieldName = ((JTextField) e.getSource()).getName();
				if (textFieldName.equals("textFrequency") && !frequencyField.getText().equals("")) {
					validateFrequency();
				}
			}
		};

		/*
		 * Declare and initialize GUI elements
		 */
		titleLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("ManualSearch"), 0);
		formPanel = new JPanel(new GridBagLayout());
		formPanel.setBorder(BorderFactory.createLineBorder(Color.white, 1));
		formPanel.setOpaque(false);

		/* Frequency */
		frequencyLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("FrequencyKHz"), 2);
		frequencyField = new JTextField();
		frequencyField.addFocusListener(focusListener);
		frequencyField.setName("textFrequency");

		/* Channel */
		channelLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Channel"), 2);
		channelCombo = new KeyedComboBox();
		// Registered at build time, so channel selections made by code also run onChannelChanged,
		// which suppressEvents can mute.
		channelCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				onChannelChanged();
			}
		});

		/* Bandwidth */
		bandwidthLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Bandwidth"), 2);
		bandwidthCombo = new KeyedComboBox();

		/* Hierarchy */
		hierarchyLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Hierarchy"), 2);
		priorityCombo = new JComboBox();

		/* Zone */
		zoneLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Zone"), 2);
		zoneModel = new SortableComboModel(true);
		zoneCombo = new JComboBox(zoneModel);
		zoneCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				onZoneChanged();
			}
		});

		newZoneButton = new JButton(ThemeManager.getInstance().getBundle().getString("NewZone"));
		newZoneButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				addZone();
			}
		});

		/* Subzone */
		subzoneLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Subzone"), 2);
		subzoneModel = new SortableComboModel(false);
		subzoneCombo = new JComboBox(subzoneModel);

		newSubzoneButton = new JButton("NewSubzone");
		newSubzoneButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				addSubzone();
			}
		});

		/* Modulation */
		modulationLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Modulation"), 2);
		systemField = new JTextField();
		systemField.setEditable(false);
		systemField.setText("Terrestrial");

		/* Filter By Name */
		filterLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("FilterByName"), 2);
		filterField = new JTextField();
		/* Setup the form */
		// Zone
		formPanel.add(zoneLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		formPanel.add(zoneCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		switch (ThemeManager.getInstance().getLayoutStyle()) {
		case 1: {
			formPanel.add(newZoneButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			break;
		}
		default: {
			formPanel.add(newZoneButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
			break;
		}
		}
		// Frequency
		formPanel.add(frequencyLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		formPanel.add(frequencyField, new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		// Channel
		formPanel.add(channelLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		formPanel.add(channelCombo, new GridBagConstraints(1, 2, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		// Bandwidth
		formPanel.add(bandwidthLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		formPanel.add(bandwidthCombo, new GridBagConstraints(1, 3, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		// Hierarchy
		formPanel.add(hierarchyLabel, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		formPanel.add(priorityCombo, new GridBagConstraints(1, 4, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		// Subzone
		formPanel.add(subzoneLabel, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		formPanel.add(subzoneCombo, new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		switch (ThemeManager.getInstance().getLayoutStyle()) {
		case 1: {
			formPanel.add(newSubzoneButton, new GridBagConstraints(2, 5, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			break;
		}
		default: {
			formPanel.add(newSubzoneButton, new GridBagConstraints(2, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
			break;
		}
		}
		// Modulation
		formPanel.add(modulationLabel, new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		formPanel.add(systemField, new GridBagConstraints(1, 6, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		// Filter By Name
		formPanel.add(filterLabel, new GridBagConstraints(0, 7, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		formPanel.add(filterField, new GridBagConstraints(1, 7, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

		/* Setup the buttons */
		buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		scanButton = new JButton(ThemeManager.getInstance().getBundle().getString("Scan"));
		scanButton.addActionListener(buttonListener);
		cancelButton = new JButton(ThemeManager.getInstance().getBundle().getString("Cancel"));
		cancelButton.addActionListener(buttonListener);

		// Style 1 uses a grid bag with fixed 130x25 buttons, while other styles split the row
		// evenly in a 1x2 grid.
		switch (ThemeManager.getInstance().getLayoutStyle()) {
		case 1: {
			buttonPanel.setLayout(new GridBagLayout());
			scanButton.setPreferredSize(new Dimension(130, 25));
			cancelButton.setPreferredSize(new Dimension(130, 25));
			buttonPanel.add(scanButton, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
			buttonPanel.add(cancelButton, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			break;
		}
		default: {
			buttonPanel.setLayout(new GridLayout(1, 2));
			buttonPanel.add(scanButton);
			buttonPanel.add(cancelButton);
			break;
		}
		}

		/* Setup the content pane */
		setContentPane(new PaintedPanel());

		/* Add all panels to main dialog */
		getContentPane().setLayout(new GridBagLayout());
		// The title and button rows get half the vertical weight of the form, which also fills in
		// both directions.
		getContentPane().add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		getContentPane().add(formPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		getContentPane().add(buttonPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	}

	/**
	 * Bandwidths and priorities are filled first so that fillFromConfig can select among them, and
	 * zones are loaded before any selection. The zone id comes from the device's current tuning;
	 * if that id is 0, it falls back to slot value 1 and then to the configuration's default
	 * broadcaster id. Whenever the id equals the stored configuration's broadcaster, the whole
	 * configuration is loaded. Example: tuning broadcaster 0 with slot value 3 and a stored
	 * configuration for 3 runs fillFromConfig. Tuning 5 with configuration 3 selects broadcaster 5
	 * if it exists, otherwise the first zone.
	 */
	private void initValues() {
		/*
		 * Fill comboboxes values
		 */
		fillBandwidths();
		fillPriorities();

		/* Retrieve DVB-T Configuration from Settings and System Data */
		DvbtTuningParams dvbtParams;

		/* First of all, fill zone combo with zones */
		zoneModel.setItems(DeviceManager.getInstance().getSystemData().getGroupMap(1));

		dvbtParams = DeviceManager.getInstance().getSystemSettings().getDvbtTuning();

		/* Obtain Broadcaster for current device setup */
		DvbtDevice device = (DvbtDevice) DeviceManager.getInstance().getCurrentDevice();
		int broadcasterId = 0;
		SatelliteTuning currentTuning = null;

		// A missing current device throws here, and the constructor's catch then leaves the dialog
		// unshown.
		currentTuning = device.getReceiver().getTuning();

		if (currentTuning != null) {
			/*
			 * Saved the Broadcaster. In case that saved configuration matches with DVB-T settings, the zone will be the same.
			 */
			broadcasterId = currentTuning.getBroadcasterId();

			// When the tuning matches the configuration, fillFromConfig runs here and again below,
			// because broadcasterId then equals the configuration's id.
			if (currentTuning.getBroadcasterId() == dvbtParams.getBroadcasterId()) {
				fillFromConfig(dvbtParams);
			} else {
				// The fallbacks apply only when the tuning carries broadcaster id 0; a different
				// non-zero id is kept as it is.
				if (broadcasterId == 0) {
					/* There is no current broadcaster... */
					broadcasterId = DeviceManager.getInstance().getSlotValue(1);
					if (broadcasterId == 0) {
						broadcasterId = dvbtParams.getDefaultBroadcasterId();
					}
				}
			}
		} else {
			/*
			 * Without a current tuning, use the stored terrestrial slot.
			 */
			broadcasterId = DeviceManager.getInstance().getSlotValue(1);
		}

		/*
		 * Look if Zone is already created
		 */
		if (broadcasterId == 0) {
			// With id 0, the first zone is selected; on an empty zone list JComboBox rejects index
			// 0 with an exception, which ends construction.
			zoneCombo.setSelectedIndex(0);
		} else {
			if (broadcasterId == dvbtParams.getBroadcasterId()) {
				fillFromConfig(dvbtParams);
			} else {
				Broadcaster currentBroadcaster = DeviceManager.getInstance().getSystemData().getGroup(1, broadcasterId);

				if (currentBroadcaster == null) {
					zoneCombo.setSelectedIndex(0);
				} else {
					zoneCombo.setSelectedItem(currentBroadcaster);
				}
			}
		}
	}

	/**
	 * Reloads everything tied to the selected zone. It clears frequency and bandwidth, fills the
	 * channel combo from the zone's frequency ranges, rebuilds the subzone list and selects its
	 * first entry. Clearing the zone instead sets suppressEvents and empties the zone-specific
	 * fields.
	 */
	private void onZoneChanged() {
		Broadcaster broadcaster;
		
		broadcaster = (Broadcaster) zoneCombo.getSelectedItem();
		
		if (broadcaster != null) {
			frequencyField.setText("");
			bandwidthCombo.setSelectedIndex(-1);
			
			Vector loadedRanges;
			
			loadedRanges = broadcaster.getFrequencyRanges();
			// A zone with no ranges receives a copy of its default group data; if none can be
			// loaded, a warning names the zone and the channel combo is disabled below.
			if (loadedRanges.size() == 0) {
				try {
					/* Try to load default data for Broadcaster */
					Broadcaster defaultBroadcaster;
					
					defaultBroadcaster = SystemData.loadGroup(1, broadcaster.getBroadcasterId());
					
					if (defaultBroadcaster == null) {
						throw new Exception();
					}

					broadcaster.copyFrom(defaultBroadcaster);
					loadedRanges = broadcaster.getFrequencyRanges();
				}
				catch (Exception exc) {
					JOptionPane.showOptionDialog(
						DeviceManager.getInstance().getMainWindow(), 
						ThemeManager.getInstance().getBundle().getString("ThereIsntAnyDefaultInformationFor") + broadcaster.getBroadcasterName(), 
						ThemeManager.getInstance().getBundle().getString("LoadDefaultBands"), 
						JOptionPane.DEFAULT_OPTION, 
						JOptionPane.WARNING_MESSAGE, 
						null, 
						UiConstants.okOptions, 
						UiConstants.okOptions[0]
					);
				}
			}

			if (loadedRanges.size() != 0) {

				/* Update list of frequencyRanges */
				suppressEvents = false;
				channelCombo.removeAllItems();

				// All channels should be listed in order
				Vector channelValues = new Vector(0);
				Iterator it = loadedRanges.iterator();

				while (it.hasNext()) {
					FrequencyRange fr = (FrequencyRange) it.next();
					for (int i = fr.getBaseIndex(); i <= fr.getLastIndex(); i++) {
						channelValues.add(new Integer(i));
					}
				}

				Object[] channels = channelValues.toArray();

				Arrays.sort(channels);
				Integer freqValue, lastFreqValue = new Integer(0);
				for (int i = 0; i < channels.length; i++) {
					freqValue = (Integer) channels[i];
					if (freqValue.intValue() == lastFreqValue.intValue()) {
						channelCombo.addKeyedItem(Integer.toString(freqValue.intValue()) + "A", freqValue);
					}
					else {
						channelCombo.addKeyedItem(Integer.toString(freqValue.intValue()), freqValue);
					}
					lastFreqValue = freqValue;
				}

				// No channel is preselected; the user chooses one, or validateFrequency does from
				// the typed frequency.
				channelCombo.setSelectedIndex(-1);

				channelCombo.setEnabled(true);
				channelLabel.setEnabled(true);
			} else {
				subzoneModel.removeAllElements();
				channelCombo.removeAllItems();

				channelCombo.setEnabled(false);
				channelLabel.setEnabled(false);
			}

			/* Update list of transport streams */
			subzoneModel.setItems(broadcaster.getTransports());

			if (subzoneModel.getSize() == 0) {
				/* If there are no transport streams, create a default transport stream */
				Network nw = new Network((short) 1, "Default", "ISO-8859-1", 1);
				
				subzoneModel.insertItem(0, nw);
				broadcaster.addTransport(nw);
			}

			subzoneCombo.setSelectedIndex(0);
		} else {
			/* Reset zone specific combo boxes */
			suppressEvents = true;
			frequencyField.setText("");
			subzoneModel.removeAllElements();
			channelCombo.removeAllItems();
			bandwidthCombo.setSelectedIndex(-1);
		}
		
		repaint();
	}

	/**
	 * Index 0 is 8 MHz, the same width validateFrequency assumes when no bandwidth is selected.
	 */
	private void fillBandwidths() {
		bandwidthCombo.removeAllItems();
		bandwidthCombo.addKeyedItem(TuningParams.bandwidthName(8), new Integer(8));
		bandwidthCombo.addKeyedItem(TuningParams.bandwidthName(7), new Integer(7));
		bandwidthCombo.addKeyedItem(TuningParams.bandwidthName(6), new Integer(6));
	}

	/**
	 * The texts, not their indexes, are what the rest of the class compares.
	 */
	private void fillPriorities() {
		priorityCombo.removeAllItems();
		priorityCombo.addItem("High Priority");
		priorityCombo.addItem("Low Priority");
		priorityCombo.addItem("High + Low Priority");
	}

	/**
	 * Checks every field without stopping at the first failure, so each invalid label is flagged
	 * at once. The frequency check replaces the initial true. The channel is required only while
	 * suppressEvents is off.
	 */
	private boolean validateInputs() {
		/* This method returns "true" if all inputs are valid */
		boolean result = true;

		/* Validate frequency input */
		result = isFrequencyValid();

		/* Validate other comboBox inputs */
		if ((channelCombo.getSelectedIndex() == -1) && !suppressEvents) {
			channelLabel.setError(true);
			result = false;
		} else {
			channelLabel.setError(false);
		}
		if (bandwidthCombo.getSelectedIndex() == -1) {
			bandwidthLabel.setError(true);
			result = false;
		} else {
			bandwidthLabel.setError(false);
		}
		if (zoneCombo.getSelectedIndex() == -1) {
			zoneLabel.setError(true);
			result = false;
		} else {
			zoneLabel.setError(false);
		}
		if (subzoneCombo.getSelectedIndex() == -1) {
			subzoneLabel.setError(true);
			result = false;
		} else {
			subzoneLabel.setError(false);
		}
		if (priorityCombo.getSelectedIndex() == -1) {
			hierarchyLabel.setError(true);
			result = false;
		} else {
			hierarchyLabel.setError(false);
		}

		return result;
	}

	/**
	 * Accepts integer kHz values from 174000 to 230000 or from 470000 to 862000, bounds included,
	 * and sets the frequency label's error flag to match. Examples: 230000 and 470000 pass, while
	 * 300000 and 862001 fail. Empty or non-numeric text fails through the parse exception.
	 */
	private boolean isFrequencyValid() {
		boolean result = true;

		/* Validate frequency input */
		try {
			int freq = Integer.parseInt(frequencyField.getText());
			if (freq < 174000) {
				throw new Exception();
			}
			else if (freq > 230000 && freq < 470000) {
				throw new Exception();
			} else if (freq > 862000) {
				throw new Exception();
			} else {
				frequencyLabel.setError(false);
			}
		} catch (Exception exc) {
			frequencyLabel.setError(true);
			result = false;
		}

		return result;
	}

	/**
	 * Keeps only services whose name contains filterText, compared case-sensitively, in program
	 * tables 0 and 1. Matching entries are added back and the rest are removed by program id.
	 * Example: the filter "News" keeps "World News" but drops "news 24".
	 */
	private static void filterServices(TStream transportStream, String filterText) {
		Service serv;

		serv = null;

		/*
		 * First, delete entries that doesn't match with given filter.
		 */
		Enumeration programIds = transportStream.programIdsOf((byte) 0);

		while (programIds.hasMoreElements()) {
			double programId = ((Double) programIds.nextElement()).doubleValue();

			serv = transportStream.getEntry(programId, (byte) 0);
			if (serv.getName().indexOf(filterText) != -1) {
				transportStream.addEntry(serv);
			}
			else {
				transportStream.removeEntry(programId, (byte) 0);
			}
		}

		programIds = transportStream.programIdsOf((byte) 1);

		while (programIds.hasMoreElements()) {
			double programId = ((Double) programIds.nextElement()).doubleValue();

			serv = transportStream.getEntry(programId, (byte) 1);
			if (serv.getName().indexOf(filterText) != -1) {
				transportStream.addEntry(serv);
			}
			else {
				transportStream.removeEntry(programId, (byte) 1);
			}
		}
	}

	/**
	 * Builds tuning parameters from the current form. As a side effect, it stores them as the
	 * system DVB-T tuning and passes the broadcaster id to setSlotValue with 1, the number
	 * initValues later passes to getSlotValue. The zone's broadcaster id fills the broadcaster,
	 * zone and network ids, and the subzone supplies its network id. It needs numeric frequency
	 * text and a selected zone, subzone, bandwidth and priority, which scan checks through
	 * validateInputs first.
	 */
	private TuningParams collectSettings() {
		DvbtTuningParams dvbtParams = new DvbtTuningParams();
		Broadcaster bc = (Broadcaster) zoneCombo.getSelectedItem();

		dvbtParams.setFrequency(Integer.parseInt(frequencyField.getText()));
		dvbtParams.setBroadcasterId(bc.getBroadcasterId());

		dvbtParams.setSystemType((byte) 0);
		/*
		 * First of all, fill Zone's configuration
		 */
		dvbtParams.setZoneId(bc.getBroadcasterId());
		dvbtParams.setNetworkId(bc.getBroadcasterId());
		dvbtParams.setSubzone(((Network) subzoneCombo.getSelectedItem()).getNetworkId());

		/* Setup Bandwidth */
		dvbtParams.setBandwidth(((Integer) bandwidthCombo.getSelectedValue()).intValue());

		/* Now, hierarchy */
		if (priorityCombo.getSelectedItem().equals("High Priority")) {
			dvbtParams.setHierarchy((byte) 0);
		} else if (priorityCombo.getSelectedItem().equals("Low Priority")) {
			dvbtParams.setHierarchy((byte) 1);
		} else if (priorityCombo.getSelectedItem().equals("High + Low Priority")) {
			dvbtParams.setHierarchy((byte) 17);
		}
		
		DeviceManager.getInstance().getSystemSettings().setDvbtTuning(dvbtParams);
		DeviceManager.getInstance().setSlotValue(dvbtParams.getBroadcasterId(), 1);
		return dvbtParams;
	}
}

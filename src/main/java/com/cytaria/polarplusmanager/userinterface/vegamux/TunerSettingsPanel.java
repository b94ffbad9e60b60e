/*
 * A Swing form for choosing a power level, a broadcaster (the "Region" list) and a channel, with
 * read-only fields that show the frequency, step and polarization taken from the broadcaster's
 * frequency range for that channel. Picking a region rebuilds the channel list from that
 * broadcaster's ranges and then refreshes the fields. Picking a channel only refreshes the fields.
 * fillLists fills the lists from the power table and the broadcaster vector, and showNotAvailable
 * replaces every list with a placeholder. loadSettings turns a FieldLimits record into selections,
 * and getSettings builds a record back from them.
 */
package com.cytaria.polarplusmanager.userinterface.vegamux;

import zenraro.satdata.Broadcaster;
import zenraro.satdata.FrequencyRange;

import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarcommons.KeyedComboBox;
import com.cytaria.polarplusmanager.dao.FieldLimits;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class TunerSettingsPanel extends JPanel {
	//	attributes
	private ErrorLabel powerLabel;
	private KeyedComboBox powerCombo;
	private ErrorLabel regionLabel;
	private JComboBox regionCombo;
	private ErrorLabel channelLabel;
	private JComboBox channelCombo;
	private ErrorLabel frequencyLabel;
	private JTextField frequencyField;
	private ErrorLabel bandwidthLabel;
	private JTextField bandwidthField;
	private ErrorLabel fftModeLabel;
	private JTextField fftModeField;
	/**
	 * Broadcaster objects supplied by the caller; fillLists lists them and loadSettings searches
	 * them in order. Only the reference is stored, so later changes to the vector are seen.
	 */
	private Vector sources;

	//	construction
	public TunerSettingsPanel(Vector sources) {
		super();
		try {
			this.sources = sources;
			buildUi();
		} catch(Exception ex) {
		}
	}

	//	members
	private void buildUi() throws Exception {
		powerLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Power"));
		powerCombo = new KeyedComboBox();
		regionLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Region"));
		regionCombo = new JComboBox();
		// The channels are rebuilt before refreshFields runs, so the fields are derived from a
		// channel that belongs to the newly chosen broadcaster.
		regionCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				refreshChannels();
				refreshFields();
			}
		});
		channelLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Channel"));
		channelCombo = new JComboBox();
		channelCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				refreshFields();
			}
		});
		frequencyLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("FrequencyKHz"));
		frequencyField = new JTextField();
		frequencyField.setEditable(false);
		bandwidthLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Bandwidth") + " (MHz)");
		bandwidthField = new JTextField();
		bandwidthField.setEditable(false);
		fftModeLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("FftMode"));
		fftModeField = new JTextField();
		fftModeField.setEditable(false);

		// Two columns: labels at their natural width in column 0, and controls in column 1 that
		// take all extra horizontal space because of weightx 1.0.
		this.setLayout(new GridBagLayout());
		this.add(powerLabel,		new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 5), 0, 0));
		this.add(powerCombo,		new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 5, 0, 15), 0, 0));
		this.add(regionLabel,		new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 5), 0, 0));
		this.add(regionCombo,		new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 5, 0, 15), 0, 0));
		this.add(channelLabel,		new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 5), 0, 0));
		this.add(channelCombo,		new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 5, 0, 15), 0, 0));
		this.add(frequencyLabel,	new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 5), 0, 0));
		this.add(frequencyField,	new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 5, 0, 15), 0, 0));
		this.add(bandwidthLabel,	new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 5), 0, 0));
		this.add(bandwidthField,	new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 5, 0, 15), 0, 0));
		// Only this last row has weighty 1.0, so it absorbs spare height and the NORTHWEST anchor
		// keeps all rows packed at the top; its bottom inset of 15 closes the form.
		this.add(fftModeLabel,		new GridBagConstraints(0, 5, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(15, 15, 15, 5), 0, 0));
		this.add(fftModeField,		new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 5, 15, 15), 0, 0));
	}
	private void refreshFields() {
		// This guard also stops the casts below from meeting the "N/A" strings that
		// showNotAvailable inserts.
		if (hasChoices()) {
			Broadcaster broadcaster;
			if ((broadcaster = (Broadcaster)regionCombo.getSelectedItem()) == null) {
				frequencyField.setText("");
				bandwidthField.setText("");
				fftModeField.setText("");
				return;
			}
			Integer channel;
			// A missing channel, or one outside every range, clears only the frequency; bandwidth
			// and the FftMode field keep their previous text.
			if ((channel = (Integer)channelCombo.getSelectedItem()) != null) {
				FrequencyRange range;
				if ((range = broadcaster.findRangeAt(channel)) != null) {
					// If the range conversion throws, the exception is swallowed and the fields
					// keep whatever was already written.
					try {
						frequencyField.setText(Integer.toString(range.toValue(channel)));
						bandwidthField.setText(Integer.toString(range.getStepMhz()));
						fftModeField.setText(Byte.toString(range.getPolarization()) + "K");
					} catch(Exception ex) {
					}
				} else {
					frequencyField.setText("");
				}
			} else {
				frequencyField.setText("");
			}
		} else {
			frequencyField.setText("");
			bandwidthField.setText("");
			fftModeField.setText("");
		}
	}
	private void refreshChannels() {
		// With no real choices this method does nothing, so the channel list is left as it was.
		if (hasChoices()) {
			Broadcaster broadcaster;
			if ((broadcaster = (Broadcaster)regionCombo.getSelectedItem()) == null) {
				frequencyField.setText("");
				bandwidthField.setText("");
				fftModeField.setText("");
				return;
			}
			if (broadcaster.getFrequencyRanges().size() > 0) {
				// A TreeSet sorts and removes duplicates, so overlapping ranges list each channel
				// once; for example, ranges 5..7 and 6..9 give 5, 6, 7, 8, 9.
				TreeSet channels = new TreeSet();
				Enumeration subEnum = broadcaster.getFrequencyRanges().elements();
				while(subEnum.hasMoreElements()) {
					FrequencyRange range = (FrequencyRange)subEnum.nextElement();
					int index = range.getBaseIndex();
					// Both ends are inclusive: every index from getBaseIndex up to and including
					// getLastIndex is added.
					while(index <= range.getLastIndex()) {
						channels.add(index);
						index++;
					}
				}
				// The selection is read before removeAllItems, which clears it, so it can be
				// restored afterwards if the new list still contains it.
				Integer selected = (Integer)channelCombo.getSelectedItem();
				channelCombo.removeAllItems();
				Iterator cursor = channels.iterator();
				while(cursor.hasNext()) channelCombo.addItem(((Integer)cursor.next()).intValue());
				if (selected != null) {
					if (channels.contains(selected)) channelCombo.setSelectedItem(selected);
				}
			} else {
				// A broadcaster with no ranges has no channels, so the list and all three derived
				// fields are emptied.
				channelCombo.removeAllItems();
				frequencyField.setText("");
				bandwidthField.setText("");
				fftModeField.setText("");
			}
		}
	}
	/**
	 * Uses the same keys as buildUi. The " (MHz)" suffix is appended as a literal and is not
	 * looked up in the bundle.
	 */
	public final void localize(ResourceBundle bundle) {
		powerLabel.setText(bundle.getString("Power"));
		regionLabel.setText(bundle.getString("Region"));
		channelLabel.setText(bundle.getString("Channel"));
		frequencyLabel.setText(bundle.getString("FrequencyKHz"));
		bandwidthLabel.setText(bundle.getString("Bandwidth") + " (MHz)");
		fftModeLabel.setText(bundle.getString("FftMode"));
	}
	/**
	 * Only mode 'f' has an effect: it disables the three lists and gives them ComboRenderer(true).
	 * The text fields are already read-only.
	 */
	public final void lockControls(byte mode) {
		if (mode == 'f') {
			powerCombo.setRenderer(new ComboRenderer(true));
			powerCombo.setEnabled(false);
			regionCombo.setRenderer(new ComboRenderer(true));
			regionCombo.setEnabled(false);
			channelCombo.setRenderer(new ComboRenderer(true));
			channelCombo.setEnabled(false);
		}
	}

	//	implementation
	public final void loadSettings(FieldLimits settings) {
		// A null record clears all three selections and returns without touching the text fields.
		if (settings == null) {
			powerCombo.setSelectedItem(null);
			regionCombo.setSelectedItem(null);
			channelCombo.setSelectedItem(null);
			return;
		}

		//	power
		if (settings.getFirstLimit() == -1) {
			powerCombo.setSelectedItem(null);
		} else {
			powerCombo.selectByValue(Integer.valueOf(settings.getFirstLimit()));
		}

		//	region
		Broadcaster broadcaster;
		FrequencyRange range = null;
		// The broadcaster already selected is tried first, so it keeps priority when several
		// broadcasters have a range matching the same second limit, third limit and flag.
		if ((broadcaster = (Broadcaster)regionCombo.getSelectedItem()) != null) {
			range = broadcaster.findMatchingRange(settings.getSecondLimit(), settings.getThirdLimit(), settings.getFlag());
		}
		Enumeration subEnum = sources.elements();
		// The loop stops at the first match, leaving broadcaster pointing at the broadcaster that
		// owns the range.
		while(subEnum.hasMoreElements() && range == null) {
			broadcaster = (Broadcaster)subEnum.nextElement();
			range = broadcaster.findMatchingRange(settings.getSecondLimit(), settings.getThirdLimit(), settings.getFlag());
		}

		//	exact setting
		if (range != null) {
			try {
				regionCombo.setSelectedItem(broadcaster);
				// Calling this directly makes sure the channel list belongs to the chosen
				// broadcaster before the channel computed by range.toIndex is selected.
				refreshChannels();
				channelCombo.setSelectedItem(new Integer(range.toIndex(settings.getSecondLimit())));
			} catch(Exception ex) {
			}

		//	direct values
		} else {
			// When no range matches, the lists are cleared and the raw values are shown; a -1
			// entry leaves that field's existing text unchanged.
			regionCombo.setSelectedItem(null);
			channelCombo.setSelectedItem(null);
			if (settings.getSecondLimit() != -1) frequencyField.setText(Integer.toString(settings.getSecondLimit()));
			if (settings.getThirdLimit() != -1) bandwidthField.setText(Integer.toString(settings.getThirdLimit()));
			if (settings.getFlag() != -1) fftModeField.setText(Integer.toString(settings.getFlag()) + "K");
		}
	}
	/**
	 * This reverses loadSettings: the power value becomes the first limit, and the range holding
	 * the chosen channel supplies the second limit (toValue), the third limit (step) and the flag
	 * (polarization). It does no null checks, so call it only after validateSelections returns
	 * true and only for a channel that lies inside a range; otherwise it throws.
	 */
	public final FieldLimits getSettings() throws Exception {
		Integer powerIndex;
		powerIndex = (Integer)powerCombo.getSelectedValue();
		Broadcaster broadcaster;
		broadcaster = (Broadcaster)regionCombo.getSelectedItem();
		Integer frequencyIndex;
		frequencyIndex = (Integer)channelCombo.getSelectedItem();
		FrequencyRange range;
		range = broadcaster.findRangeAt(frequencyIndex);
		FieldLimits settings;
		settings = new FieldLimits();
		settings.setFirstLimit(powerIndex.intValue());
		settings.setFlag(range.getPolarization());
		settings.setSecondLimit(range.toValue(frequencyIndex.intValue()));
		settings.setThirdLimit(range.getStepMhz());
		return settings;
	}
	/**
	 * Needs more than one power item and at least one region. After showNotAvailable, each combo
	 * holds just "N/A", so this is false.
	 */
	public final boolean hasChoices() {
		return (powerCombo.getItemCount() > 1 && regionCombo.getItemCount() > 0);
	}
	public final void fillLists() {
		// Each power item pairs a display label with a stored integer; selectByValue in
		// loadSettings and getSelectedValue in getSettings work with the integer, not the label.
		powerCombo.removeAllItems();
		powerCombo.addKeyedItem("50 dbuV", Integer.valueOf(30));
		powerCombo.addKeyedItem("55 dbuV", Integer.valueOf(55));
		powerCombo.addKeyedItem("60 dbuV", Integer.valueOf(95));
		powerCombo.addKeyedItem("65 dbuV", Integer.valueOf(160));
		powerCombo.addKeyedItem("70 dbuV", Integer.valueOf(255));
		regionCombo.removeAllItems();
		try {
			Enumeration subEnum = sources.elements();
			while(subEnum.hasMoreElements()) {
				Broadcaster broadcaster = (Broadcaster)subEnum.nextElement();
				regionCombo.addItem(broadcaster);
			}
		} catch (Exception ex) {
		}
		// The channel list starts empty and is filled when a region is selected.
		channelCombo.removeAllItems();
	}
	public final void showNotAvailable() {
		// Each list gets one String placeholder instead of Integer or Broadcaster items.
		powerCombo.removeAllItems();
		powerCombo.addItem("N/A");
		regionCombo.removeAllItems();
		regionCombo.addItem("N/A");
		channelCombo.removeAllItems();
		channelCombo.addItem("N/A");
	}
	/**
	 * Every list is checked and its label is flagged separately, so all missing selections are
	 * marked at once; the result is true only when power, region and channel are all selected. It
	 * does not check that the channel lies inside one of the broadcaster's ranges.
	 */
	public final boolean validateSelections() {
		boolean result = true;
		Integer power;
		if ((power = (Integer)powerCombo.getSelectedValue()) == null) {
			powerLabel.setError(true);
			result = false;
		} else {
			powerLabel.setError(false);
		}
		Broadcaster broadcaster;
		if ((broadcaster = (Broadcaster)regionCombo.getSelectedItem()) == null) {
			regionLabel.setError(true);
			result = false;
		} else {
			regionLabel.setError(false);
		}
		Integer channel;
		if ((channel = (Integer)channelCombo.getSelectedItem()) == null) {
			channelLabel.setError(true);
			result = false;
		} else {
			channelLabel.setError(false);
		}
		return result;
	}
}

/*
 * Edits the fields of a SatelliteDeliveryDescriptor: frequency, orbital position, west/east flag,
 * polarization, standard, modulation, symbol rate and inner FEC. loadValues decodes the BCD-coded
 * numbers into decimal text and maps each numeric code to a combo item string. commitValue does
 * the reverse: it encodes the text back to BCD and matches each selected item string to its code.
 * The item strings added in layoutComponents are the keys in both directions, so any label change
 * must be made in all three places. The constructor's mode decides whether inputs are non-editable
 * (102) or can be toggled through setEnabled (101).
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.ByteCodec;
import zenraro.tables.descriptor.SatelliteDeliveryDescriptor;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class SatelliteTransponderPanel extends AbstractFieldPanel {

	private ErrorLabel frequencyLabel = new ErrorLabel();
	private JTextField frequencyField = new JTextField();
	private ErrorLabel orbitalLabel = new ErrorLabel();
	private JTextField orbitalField = new JTextField();
	private JRadioButton westFlag = new JRadioButton();
	private JRadioButton eastFlag = new JRadioButton();
	private ErrorLabel polarizationLabel = new ErrorLabel();
	private JComboBox polarizationCombo = new JComboBox();
	private ErrorLabel standardLabel = new ErrorLabel();
	private JComboBox standardCombo = new JComboBox();
	private ErrorLabel modulationLabel = new ErrorLabel();
	private JComboBox modulationCombo = new JComboBox();
	private ErrorLabel symbolRateLabel = new ErrorLabel();
	private JTextField symbolRateField = new JTextField();
	private ErrorLabel fecLabel = new ErrorLabel();
	private JComboBox fecCombo = new JComboBox();

	private SatelliteDeliveryDescriptor descriptor;

	/**
	 * Layout must run before loadValues, because setSelectedItem on these non-editable combos
	 * ignores strings that have not been added yet. Any exception in the three steps is swallowed,
	 * leaving the panel as far as it got.
	 */
	public SatelliteTransponderPanel(SatelliteDeliveryDescriptor descriptor, byte mode) {
		super(mode);
		try {
			this.descriptor = descriptor;
			layoutComponents();
			loadValues();
			applyReadOnlyMode();
		}
		catch (Exception _ex) {
		}
	}

	/**
	 * Each label sits above its input in a single column, in rows 0 to 15.
	 */
	private void layoutComponents(){
		setOpaque(false);

		frequencyLabel.setPreferredSize(new Dimension(120, 20));
		frequencyField.setPreferredSize(new Dimension(120, 20));
		orbitalLabel.setPreferredSize(new Dimension(120, 20));
		orbitalField.setPreferredSize(new Dimension(120, 20));
		polarizationLabel.setPreferredSize(new Dimension(120, 20));
		polarizationCombo.setPreferredSize(new Dimension(120, 20));
		standardLabel.setPreferredSize(new Dimension(120, 20));
		standardCombo.setPreferredSize(new Dimension(120, 20));
		modulationLabel.setPreferredSize(new Dimension(120, 20));
		modulationCombo.setPreferredSize(new Dimension(120, 20));
		symbolRateLabel.setPreferredSize(new Dimension(160, 20));
		symbolRateField.setPreferredSize(new Dimension(120, 20));
		fecLabel.setPreferredSize(new Dimension(120, 20));
		fecCombo.setPreferredSize(new Dimension(140, 20));

		frequencyLabel.setText("Frequency (KHz)");
		orbitalLabel.setText("Orbital position");
		westFlag.setText("West flag");
		westFlag.setOpaque(false);
		eastFlag.setText("East flag");
		eastFlag.setOpaque(false);
		polarizationLabel.setText("Polarization");
		standardLabel.setText("Standard");
		modulationLabel.setText("Modulation");
		symbolRateLabel.setText("Symbol rate (KSymbols/sec)");
		fecLabel.setText("FEC inner");

		// The group keeps west and east mutually exclusive. Both listeners call updateFlags, which
		// only acts in read-only mode.
		ButtonGroup _group = new ButtonGroup();
		_group.add(westFlag);
		_group.add(eastFlag);
		westFlag.addActionListener(new ActionListener() {

				public final void actionPerformed(ActionEvent e) {
					updateFlags();
				}
			});
		eastFlag.addActionListener(new ActionListener() {

				public final void actionPerformed(ActionEvent e) {
					updateFlags();
				}
			});

		// Each combo starts with its first item selected. That item stays selected whenever
		// loadValues finds no case for the descriptor's code.
		polarizationCombo.addItem("linear - horizontal");
		polarizationCombo.addItem("linear - vertical");
		polarizationCombo.addItem("circular - left");
		polarizationCombo.addItem("circular - right");

		standardCombo.addItem("DVB-S");
		standardCombo.addItem("DVB-S2");

		modulationCombo.addItem("auto");
		modulationCombo.addItem("QPSK");
		modulationCombo.addItem("8PSK");
		modulationCombo.addItem("16-QAM");

		// Codes 10 to 14 have no entry, so a descriptor holding one loads as "not defined", and
		// commitValue would then write 0.
		fecCombo.addItem("not defined");
		fecCombo.addItem("1/2 conv. code rate");
		fecCombo.addItem("2/3 conv. code rate");
		fecCombo.addItem("3/4 conv. code rate");
		fecCombo.addItem("5/6 conv. code rate");
		fecCombo.addItem("7/8 conv. code rate");
		fecCombo.addItem("8/9 conv. code rate");
		fecCombo.addItem("3/5 conv. code rate");
		fecCombo.addItem("4/5 conv. code rate");
		fecCombo.addItem("9/10 conv. code rate");
		fecCombo.addItem("no conv. Coding");

		setLayout(new GridBagLayout());
		add(frequencyLabel,  new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
													GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		add(frequencyField,  new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
													GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));

		add(orbitalLabel,  new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
													  GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		add(orbitalField,  new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
													  GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));

		add(westFlag,  new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
												  GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		add(eastFlag,  new GridBagConstraints(0, 5, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
												  GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));

		add(polarizationLabel,  new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
													  GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		add(polarizationCombo,  new GridBagConstraints(0, 7, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
													  GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));

		add(standardLabel,  new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
													  GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		add(standardCombo,  new GridBagConstraints(0, 9, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
													  GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));

		add(modulationLabel,  new GridBagConstraints(0, 10, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
													  GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		add(modulationCombo,  new GridBagConstraints(0, 11, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
													  GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));

		add(symbolRateLabel,  new GridBagConstraints(0, 12, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
													  GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		add(symbolRateField,  new GridBagConstraints(0, 13, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
													  GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));

		// Only the last two rows get a vertical weight, so extra height collects at the bottom and
		// the fields stay packed at the top.
		add(fecLabel,  new GridBagConstraints(0, 14, 1, 1, 0, 1, GridBagConstraints.NORTHWEST,
											 GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		add(fecCombo,  new GridBagConstraints(0, 15, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
											 GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
	}

	private void applyReadOnlyMode() {
		// read-only mode
		if (mode == 102) {
			// One renderer instance is shared by the four combos. The west/east radio buttons are
			// left enabled here; updateFlags puts their selection back when they are clicked.
			ComboRenderer _renderer = new ComboRenderer(true);
			frequencyField.setEditable(false);
			orbitalField.setEditable(false);
			polarizationCombo.setRenderer(_renderer);
			polarizationCombo.setEnabled(false);
			standardCombo.setRenderer(_renderer);
			standardCombo.setEnabled(false);
			modulationCombo.setRenderer(_renderer);
			modulationCombo.setEnabled(false);
			symbolRateField.setEditable(false);
			fecCombo.setRenderer(_renderer);
			fecCombo.setEnabled(false);
		}
	}

	// In read-only mode the flags always show the descriptor's value
	private void updateFlags() {
		// Outside mode 102 this does nothing, so clicks select freely. A flag value other than 0
		// or 1 leaves the clicked button selected.
		if (mode == 102) {
			switch (descriptor.getWestEastFlag()) {
				case 0:
				westFlag.setSelected(true);
				break;
				case 1:
				eastFlag.setSelected(true);
				break;
			}
		}
	}

	private void loadValues() {
		// The frequency is read as eight BCD digits and multiplied by 10, so the stored digits
		// 01175000 decode to 1175000 and show as 11750000.
		byte[] _temp = ByteUtils.intToBytes(descriptor.getFrequency());
		long _frequency = ByteCodec.decodeBcd(_temp, 0, 8) * 10;
		frequencyField.setText(String.valueOf(_frequency));

		_temp = ByteUtils.shortToBytes(descriptor.getOrbitalPosition());
		// The orbital position is four BCD digits in tenths: digits 0192 decode to 192 and show as
		// 19.2.
		float _orbital = ByteCodec.decodeBcd(_temp, 0, 4);
		orbitalField.setText(Float.toString(_orbital / 10));

		// A flag outside 0 and 1 leaves neither button selected, since neither starts selected;
		// commitValue then leaves the flag unchanged.
		switch (descriptor.getWestEastFlag()) {
			case 0:
			westFlag.setSelected(true);
			break;
			case 1:
			eastFlag.setSelected(true);
			break;
		}

		switch (descriptor.getPolarization()) {
			case 0:
				polarizationCombo.setSelectedItem("linear - horizontal");
				break;
			case 1:
				polarizationCombo.setSelectedItem("linear - vertical");
				break;
			case 2:
				polarizationCombo.setSelectedItem("circular - left");
				break;
			case 3:
				polarizationCombo.setSelectedItem("circular - right");
				break;
		}

		// The Standard combo is driven by getModulation and the Modulation combo by getFecOuter.
		// commitValue writes them back through the matching setters.
		switch (descriptor.getModulation()) {
			case 0:
				standardCombo.setSelectedItem("DVB-S");
				break;
			case 1:
				standardCombo.setSelectedItem("DVB-S2");
				break;
		}

		switch (descriptor.getFecOuter()) {
			case 0:
				modulationCombo.setSelectedItem("auto");
				break;
			case 1:
				modulationCombo.setSelectedItem("QPSK");
				break;
			case 2:
				modulationCombo.setSelectedItem("8PSK");
				break;
			case 3:
				modulationCombo.setSelectedItem("16-QAM");
				break;
		}

		_temp = ByteUtils.intToBytes(descriptor.getSymbolRate());
		// Integer division drops the last decoded digit: 275005 shows as 27500, and commitValue
		// multiplies by 10 to store 275000.
		int _symbolRate = ByteCodec.decodeBcd(_temp, 0, 8) / 10;
		symbolRateField.setText(Integer.toString(_symbolRate));

		switch (descriptor.getFecInner()) {
			case 0:
				fecCombo.setSelectedItem("not defined");
				break;
			case 1:
				fecCombo.setSelectedItem("1/2 conv. code rate");
				break;
			case 2:
				fecCombo.setSelectedItem("2/3 conv. code rate");
				break;
			case 3:
				fecCombo.setSelectedItem("3/4 conv. code rate");
				break;
			case 4:
				fecCombo.setSelectedItem("5/6 conv. code rate");
				break;
			case 5:
				fecCombo.setSelectedItem("7/8 conv. code rate");
				break;
			case 6:
				fecCombo.setSelectedItem("8/9 conv. code rate");
				break;
			case 7:
				fecCombo.setSelectedItem("3/5 conv. code rate");
				break;
			case 8:
				fecCombo.setSelectedItem("4/5 conv. code rate");
				break;
			case 9:
				fecCombo.setSelectedItem("9/10 conv. code rate");
				break;
			case 15:
				fecCombo.setSelectedItem("no conv. Coding");
				break;
		}
	}

	/**
	 * Each field is checked in its own try, so every bad field has its label marked in one pass
	 * instead of stopping at the first.
	 */
	@Override
	public final boolean isInputValid() {
		boolean _ok = true;
		try {
			long _frequency = Long.parseLong(frequencyField.getText());
			// Only frequency gets a range check. Orbital position and symbol rate only have to
			// parse as a float and an integer.
			if (_frequency < 0 || _frequency > 99999999) {
				frequencyLabel.setError(true);
				_ok = false;
			}
			else
				frequencyLabel.setError(false);
		}
		catch (Exception _ex) {
			frequencyLabel.setError(true);
			_ok = false;
		}

		try {
			float _value = Float.parseFloat(orbitalField.getText());
			orbitalLabel.setError(false);
		}
		catch (Exception _ex) {
			orbitalLabel.setError(true);
			_ok = false;
		}

		try {
			int _value = Integer.parseInt(symbolRateField.getText());
			symbolRateLabel.setError(false);
		}
		catch (Exception _ex) {
			symbolRateLabel.setError(true);
			_ok = false;
		}
		return _ok;
	}

	@Override
	public final void commitValue() {
		// All writes share one try. An exception, such as one from unparseable text, stops the
		// remaining setters, while setters already called keep their new values, and nothing is
		// reported.
		try {
			// The cast applies before the division, and the range check keeps the value within
			// int. Dividing by 10 undoes the multiplication in loadValues and drops the last
			// digit: 11750005 is stored as 1175000 and reloads as 11750000.
			byte[] _temp = ByteCodec.encodeBcd((int)Long.parseLong(frequencyField.getText()) / 10);
			// Reads all _temp.length * 8 bits from the start of the encoded bytes as one int,
			// which becomes the raw field value.
			int _frequency = ByteUtils.readBits(_temp, 0, 0, _temp.length * 8);
			descriptor.setFrequency(_frequency);

			// Multiplying by 10 stores tenths, the inverse of the division in loadValues: 13.0
			// becomes 130.
			_temp = ByteCodec.encodeBcd((int)(Float.parseFloat(orbitalField.getText()) * 10));
			short _position = (short)ByteUtils.readBits(_temp, 0, 0, _temp.length * 8);
			descriptor.setOrbitalPosition(_position);

			// If neither button is selected, the descriptor's flag keeps its previous value.
			if (westFlag.isSelected())
				descriptor.setWestEastFlag((byte)0);
			else if (eastFlag.isSelected())
				descriptor.setWestEastFlag((byte)1);

			String _polarization = (String)polarizationCombo.getSelectedItem();
			if (_polarization.equals("linear - horizontal"))
				descriptor.setPolarization((byte)0);
			else if (_polarization.equals("linear - vertical"))
				descriptor.setPolarization((byte)1);
			else if (_polarization.equals("circular - left"))
				descriptor.setPolarization((byte)2);
			else if (_polarization.equals("circular - right"))
				descriptor.setPolarization((byte)3);

			String _standard = (String)standardCombo.getSelectedItem();
			if (_standard.equals("DVB-S"))
				descriptor.setModulation((byte)0);
			else if (_standard.equals("DVB-S2"))
				descriptor.setModulation((byte)1);

			String _modulation = (String)modulationCombo.getSelectedItem();
			if (_modulation.equals("auto"))
				descriptor.setFecOuter((byte)0);
			else if (_modulation.equals("QPSK"))
				descriptor.setFecOuter((byte)1);
			else if (_modulation.equals("8PSK"))
				descriptor.setFecOuter((byte)2);
			else if (_modulation.equals("16-QAM"))
				descriptor.setFecOuter((byte)3);

			// Multiplying by 10 reverses the division in loadValues, so an entered 27500 is
			// encoded as 275000.
			_temp = ByteCodec.encodeBcd(Integer.parseInt(symbolRateField.getText()) * 10);
			int _symbolRate = ByteUtils.readBits(_temp, 0, 0, _temp.length * 8);
			descriptor.setSymbolRate(_symbolRate);

			// The FEC strings map back to the same codes that loadValues reads, including 15 for
			// no convolutional coding.
			String _fec = (String)fecCombo.getSelectedItem();
			if (_fec.equals("not defined"))
				descriptor.setFecInner((byte)0);
			else if (_fec.equals("1/2 conv. code rate"))
				descriptor.setFecInner((byte)1);
			else if (_fec.equals("2/3 conv. code rate"))
				descriptor.setFecInner((byte)2);
			else if (_fec.equals("3/4 conv. code rate"))
				descriptor.setFecInner((byte)3);
			else if (_fec.equals("5/6 conv. code rate"))
				descriptor.setFecInner((byte)4);
			else if (_fec.equals("7/8 conv. code rate"))
				descriptor.setFecInner((byte)5);
			else if (_fec.equals("8/9 conv. code rate"))
				descriptor.setFecInner((byte)6);
			else if (_fec.equals("3/5 conv. code rate"))
				descriptor.setFecInner((byte)7);
			else if (_fec.equals("4/5 conv. code rate"))
				descriptor.setFecInner((byte)8);
			else if (_fec.equals("9/10 conv. code rate"))
				descriptor.setFecInner((byte)9);
			else if (_fec.equals("no conv. Coding"))
				descriptor.setFecInner((byte)15);
		}
		catch (Exception _ex) {
		}
	}

	/**
	 * Only mode 101 passes the flag on to the inputs. In any other mode the call is ignored, so
	 * read-only inputs cannot be re-enabled this way.
	 */
	@Override
	public final void setEnabled(boolean enabled) {
		// update mode
		if (mode == 101) {
			frequencyField.setEnabled(enabled);
			orbitalField.setEnabled(enabled);
			westFlag.setEnabled(enabled);
			eastFlag.setEnabled(enabled);
			polarizationCombo.setEnabled(enabled);
			standardCombo.setEnabled(enabled);
			modulationCombo.setEnabled(enabled);
			symbolRateField.setEnabled(enabled);
			fecCombo.setEnabled(enabled);
		}
	}
}

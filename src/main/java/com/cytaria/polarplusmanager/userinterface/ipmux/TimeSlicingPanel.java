/*
 * Edits a StatusDescriptor through a checkbox, three combo boxes and two text fields, each tied to
 * one property. first goes to the checkbox, second to the MPE-FEC box, level to the frame size
 * box, code to the max burst field, high to the average rate box and low to the fec id field. Each
 * combo box stores its selected index as the number, so item order matters. The constructor
 * builds, populates and applies show-only mode, and still applies show-only mode if an earlier
 * step throws. isInputValid checks only the two text fields, and commitValue writes the properties
 * in order, stopping at the first parse failure.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.StatusDescriptor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

/**
 * This class extends the 'AbstractFieldPanel'. It represents
 * the user interface for an 'StatusDescriptor', which is a
 * time-slicing description.
 * 
 */
public final class TimeSlicingPanel extends AbstractFieldPanel 
{
	private ErrorLabel      mpeFecLabel = 			new ErrorLabel();
	private ErrorLabel   	frameSizeLabel =		new ErrorLabel();
	private ErrorLabel      maxBurstLabel = 		new ErrorLabel();
	private ErrorLabel      maxAverageRateLabel = 	new ErrorLabel();
	private ErrorLabel      timeSliceFecIdLabel = 	new ErrorLabel();
	
	private JCheckBox	   timeSlicingBox = 	new JCheckBox("Time slicing ");
	private JComboBox	   mpeFecBox = 			new JComboBox();
	private JComboBox	   frameSizeBox =		new JComboBox();
	private JTextField      maxBurstField =			new JTextField();
	private JComboBox       maxAverageRateBox = 	new JComboBox();
	private JTextField      timeSliceFecIdField = 	new JTextField();

	private StatusDescriptor descriptor;

	public TimeSlicingPanel(StatusDescriptor descriptor, byte mode)
	{
		super(mode);
		try
		{
			this.descriptor = descriptor;
			
			buildComponents();
			populateFields();
			makeReadOnly();
		}
		catch(Exception exc)
		{
			makeReadOnly();
		}
	}
	
	private void buildComponents()
	{
		setOpaque(false);
		
		mpeFecLabel.setPreferredSize(new Dimension(120, 20));
		frameSizeLabel.setPreferredSize(new Dimension(120, 20));
		maxBurstLabel.setPreferredSize(new Dimension(120, 20));
		maxAverageRateLabel.setPreferredSize(new Dimension(120, 20));
		timeSliceFecIdLabel.setPreferredSize(new Dimension(120, 20));
			
		timeSlicingBox.setPreferredSize(new Dimension(150, 20));
		timeSlicingBox.setOpaque(false);
		
		mpeFecBox.setPreferredSize(new Dimension(150, 20));
		mpeFecBox.addItem("MPE-FEC not used");
		// Index 0 means not used and index 1 means used; populateFields and commitValue map the
		// second flag to exactly these two indexes.
		mpeFecBox.addItem("MPE-FEC used (red solomon)");
		
		frameSizeBox.setPreferredSize(new Dimension(150, 20));
		// The selected index is stored as level, so these four items must stay in this order, 0 to
		// 3.
		frameSizeBox.addItem("512 kbits 256 frame rows");
		frameSizeBox.addItem("1024 kbits 512 frame rows");
		frameSizeBox.addItem("1536 kbits 768 frame rows");
		frameSizeBox.addItem("2048 kbits 1024 frame rows");
		
		maxBurstField.setPreferredSize(new Dimension(150, 20));
		
		maxAverageRateBox.setPreferredSize(new Dimension(150, 20));
		// Stored as high by index, from 0 for "16 kbps" to 7 for "2048 kbps", each step doubling
		// the rate.
		maxAverageRateBox.addItem("16 kbps");
		maxAverageRateBox.addItem("32 kbps");
		maxAverageRateBox.addItem("64 kbps");
		maxAverageRateBox.addItem("128 kbps");
		maxAverageRateBox.addItem("256 kbps");
		maxAverageRateBox.addItem("512 kbps");
		maxAverageRateBox.addItem("1024 kbps");
		maxAverageRateBox.addItem("2048 kbps");
		
		timeSliceFecIdField.setPreferredSize(new Dimension(150, 20));
		
		mpeFecLabel.setText("Mpe fec ");
		frameSizeLabel.setText("Frame sice ");
		maxBurstLabel.setText("Max burst duration ");
		maxAverageRateLabel.setText("Max average rate ");
		timeSliceFecIdLabel.setText("Time slice fec id ");
		
		setLayout(new GridBagLayout());
		
		// A gridy of -1 is GridBagConstraints.RELATIVE, so row placement comes from the order of
		// these add calls, and reordering them changes the layout.
		add(timeSlicingBox, new GridBagConstraints(0, -1, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(mpeFecLabel, new GridBagConstraints(0, -1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(mpeFecBox, new GridBagConstraints(1, -1, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(frameSizeLabel, new GridBagConstraints(0, -1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(frameSizeBox, new GridBagConstraints(1, -1, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(maxBurstLabel, new GridBagConstraints(0, -1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(maxBurstField, new GridBagConstraints(1, -1, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(maxAverageRateLabel, new GridBagConstraints(0, -1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(maxAverageRateBox, new GridBagConstraints(1, -1, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(timeSliceFecIdLabel, new GridBagConstraints(0, -1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(timeSliceFecIdField, new GridBagConstraints(1, -1, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	}
	
	private void makeReadOnly()
	{
		// 102: show-only mode
		if(super.mode == 102)
		{
			timeSlicingBox.setEnabled(false);
			mpeFecBox.setEnabled(false);
			frameSizeBox.setEnabled(false);
			maxBurstField.setEditable(false);
			maxAverageRateBox.setEnabled(false);
			timeSliceFecIdField.setEditable(false);
		}
	}
	
	private void populateFields()
	{
		// A level outside 0 to 3 makes setSelectedIndex below throw. The constructor's catch then
		// skips the remaining fields but still applies makeReadOnly.
		timeSlicingBox.setSelected(descriptor.isFirst());
		
		if(descriptor.isSecond())
			mpeFecBox.setSelectedIndex(1);
		else
			mpeFecBox.setSelectedIndex(0);
		
		frameSizeBox.setSelectedIndex((int)descriptor.getLevel());
		
		int temp;
		// A negative code gets 256 added so it shows as 0 to 255, e.g. a stored -56 shows as
		// "200".
		if((temp = descriptor.getCode()) < 0)
			temp += 256;			
		maxBurstField.setText("" + temp);
		
		// high must be 0 to 7 to match the eight rate items.
		maxAverageRateBox.setSelectedIndex((int)descriptor.getHigh());
		
		timeSliceFecIdField.setText("" + descriptor.getLow());
	}
	
	@Override
	public final boolean isInputValid()
	{
		boolean retval = true;
		try
		{
			short value;
			String temp;
			// Decimal, or hex after a two-character prefix when an 'x' or 'X' is present. Parsing
			// as a short lets values up to 32767 through, and the check below then allows only 0
			// to 255, so "0xC8" (200) passes and "300" fails.
			if((temp = maxBurstField.getText()).indexOf("x") == -1 && temp.indexOf("X") == - 1)
				value = Short.parseShort(temp);
			else
				value = Short.parseShort(temp.substring(2), 16);
			
			if(value < 0 || value > 0xFF)
			{
				maxBurstLabel.setError(true);
				retval = false;
			}
			else
				maxBurstLabel.setError(false);
		}
		catch(Exception exc)
		{
			maxBurstLabel.setError(true);
			retval = false;
		}
		try
		{
			int value;
			String temp;
			// Parsed as a byte, so anything outside -128 to 127 throws. Any value other than 0 is
			// then rejected, which leaves 0 or "0x0" as the only accepted fec id.
			if((temp = timeSliceFecIdField.getText()).indexOf("x") == -1 && temp.indexOf("X") == - 1)
				value = Byte.parseByte(temp);
			else
				value = Byte.parseByte(temp.substring(2), 16);
			
			if(value != 0x00)
			{
				timeSliceFecIdLabel.setError(true);
				retval = false;
			}
			else
				timeSliceFecIdLabel.setError(false);
		}
		catch(Exception exc)
		{
			timeSliceFecIdLabel.setError(true);
			retval = false;
		}
		return retval;
	}
	
	@Override
	public final void commitValue() 
	{
		try
		{
			descriptor.setFirst(timeSlicingBox.isSelected());
			
			if(mpeFecBox.getSelectedIndex() == 0)
				descriptor.setSecond(false);
			else
				descriptor.setSecond(true);
			
			descriptor.setLevel((byte)frameSizeBox.getSelectedIndex());
			
			short shortValue;
			String temp;
			if((temp = maxBurstField.getText()).indexOf("x") == -1 && temp.indexOf("X") == - 1)
				shortValue = Short.parseShort(temp);
			else
				shortValue = Short.parseShort(temp.substring(2), 16);
			// Casting to byte keeps the low 8 bits, so an accepted 200 is stored as -56 and shown
			// again as 200 by populateFields. Without isInputValid first, 300 would be stored as
			// 44.
			descriptor.setCode((byte)shortValue);
			
			descriptor.setHigh((byte)maxAverageRateBox.getSelectedIndex());
			
			byte byteValue;
			// If this parse fails, first, second, level, code and high have already been written
			// and low keeps its old value.
			if((temp = timeSliceFecIdField.getText()).indexOf("x") == -1 && temp.indexOf("X") == - 1)
				byteValue = Byte.parseByte(temp);
			else
				byteValue = Byte.parseByte(temp.substring(2), 16);
			
			descriptor.setLow(byteValue);
		}
		catch(Exception exc)
		{
		}		
	}
	
	@Override
	public final void setEnabled(boolean val)
	{
		// 101: edit mode
		if(super.mode == 101)
		{
			// Only edit mode reacts. As in makeReadOnly, the checkbox and combo boxes are enabled
			// or disabled, while the text fields only change whether they can be edited.
			timeSlicingBox.setEnabled(val);
			mpeFecBox.setEnabled(val);
			frameSizeBox.setEnabled(val);
			maxBurstField.setEditable(val);
			maxAverageRateBox.setEnabled(val);
			timeSliceFecIdField.setEditable(val);
		}
	}
}

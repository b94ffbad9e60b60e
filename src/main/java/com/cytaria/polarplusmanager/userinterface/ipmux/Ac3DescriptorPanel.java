/*
 * Builds a Swing form that edits an AC-3 descriptor held in a FlagsDescriptor. The descriptor has
 * a packed flags byte (coding, service type, component type, channel mode), three optional
 * one-byte fields shown as hex, and a free hex payload. The constructor builds the widgets, copies
 * the descriptor into them, then applies the mode restrictions. Listeners keep the combos
 * consistent: the coding choice grows or shrinks the channel-mode list, and a service-type or
 * channel-mode change rebuilds the component-type list. isInputValid flags bad fields through
 * their labels, and commitValue packs the widgets back into the same descriptor object.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import zenraro.tables.descriptor.FlagsDescriptor;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

/**
 *
 * Panel for editing an AC-3 descriptor
 *
 */
public final class Ac3DescriptorPanel
	extends AbstractFieldPanel
{
	
	/**
	 * Each checkbox mirrors one of the descriptor's has-extra flags; unticking it hides the
	 * widgets of its field, and commitValue then writes that flag as 0 and skips the value.
	 */
	private JCheckBox			includeComponentTypeCheck;
	private JCheckBox			includeBsidCheck;
	private JCheckBox			includeMainidCheck;
	private JCheckBox			includeAsvcCheck;

	/**
	 * ErrorLabels caption the inputs; isInputValid calls setError on the label beside a field to
	 * mark or clear bad input.
	 */
	private ErrorLabel			ac3Label;
	private ErrorLabel			fullServiceLabel;
	private ErrorLabel			channelCountLabel;
	private ErrorLabel			serviceTypeLabel;
			
	/**
	 * The combos are read and written by displayed text, not by index, so the item strings must
	 * match exactly the literals used in loadFromDescriptor, updateComponentTypes and commitValue.
	 */
	private JComboBox		codingCombo;
	private JComboBox		serviceTypeCombo;
	private JComboBox		channelModeCombo;
	private JComboBox		componentTypeCombo;
	
	private ErrorLabel			bsidLabel;
	private JTextField			bsidField;
	
	private ErrorLabel			mainidLabel;
	private JTextField			mainidField;
	
	private ErrorLabel			asvcLabel;
	private JTextField			asvcField;
	
	private ErrorLabel			additionalInfoLabel;
	private JTextArea			additionalInfoArea;

	/**
	 * The descriptor is read once at construction and changed in place by commitValue, so the
	 * caller sees the edits through its own reference.
	 */
	private FlagsDescriptor				descriptor;

	/**
	 * The order matters: loadFromDescriptor needs every widget from initComponents, and
	 * applyModeRestrictions runs last. An exception from any step is caught, so construction
	 * always returns.
	 */
	public Ac3DescriptorPanel(
		FlagsDescriptor		descriptor,
		byte						mode)
	{
		super(mode);
		try
		{
			this.descriptor = descriptor;
			initComponents();
			loadFromDescriptor();
			applyModeRestrictions();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The listeners here refer to widgets created further down. This works because they only run
	 * on user or programmatic events after the method has finished.
	 */
	private void initComponents()
	{
		setOpaque(false);
		
		ac3Label = new ErrorLabel("AC3 or Enhanced AC3");
		fullServiceLabel = new ErrorLabel("Full Service");
		channelCountLabel = new ErrorLabel("Number of channels");
		serviceTypeLabel = new ErrorLabel("Service type");
		additionalInfoLabel = new ErrorLabel("Aditional info");
		
		includeComponentTypeCheck = new JCheckBox("Include component_type field");
		includeComponentTypeCheck.setSelected(true);
		includeComponentTypeCheck.setOpaque(false);
		// Shows or hides every widget of the packed flags byte together; the same set is hidden in
		// loadFromDescriptor when the descriptor lacks the first extra.
		includeComponentTypeCheck.addActionListener(new ActionListener()
		{
			public final void actionPerformed(
				ActionEvent event)
			{
				if (includeComponentTypeCheck.isSelected())
				{
					ac3Label.setVisible(true);
					fullServiceLabel.setVisible(true);
					channelCountLabel.setVisible(true);
					serviceTypeLabel.setVisible(true);
					codingCombo.setVisible(true);
					serviceTypeCombo.setVisible(true);
					channelModeCombo.setVisible(true);
					componentTypeCombo.setVisible(true);
				}
				else
				{
					ac3Label.setVisible(false);
					fullServiceLabel.setVisible(false);
					channelCountLabel.setVisible(false);
					serviceTypeLabel.setVisible(false);
					codingCombo.setVisible(false);
					serviceTypeCombo.setVisible(false);
					channelModeCombo.setVisible(false);
					componentTypeCombo.setVisible(false);
				}
			}
		});
		
		codingCombo = new JComboBox();
		codingCombo.setPreferredSize(new Dimension(160, 20));
		codingCombo.addItem("AC-3");
		codingCombo.addItem("Enhanced AC-3");
		// The selection is set before the listener is attached, so this initial choice does not
		// run the channel-list logic.
		codingCombo.setSelectedIndex(0);
		// The channel-mode list grows from five to seven items for Enhanced AC-3, adding the two
		// modes that pack as 5 and 6. loadFromDescriptor depends on this, since it picks the
		// coding before the channel mode.
		codingCombo.addActionListener(new ActionListener()
			{
				public final void actionPerformed(final ActionEvent e)
				{
					// The index is captured before the list is cleared, so it can be restored
					// after the rebuild.
					int channelIndex = channelModeCombo.getSelectedIndex();
					switch (codingCombo.getSelectedIndex())
					{
						case 0: // AC3
							channelModeCombo.removeAllItems();
							channelModeCombo.addItem("Mono");
							channelModeCombo.addItem("1+1 Mode");
							channelModeCombo.addItem("2 channel (stereo)");
							channelModeCombo.addItem("2 channel Dolby Surround encoded (stereo)");
							channelModeCombo.addItem("Multichannel audio (> 2 channels)");
							// After a switch back to AC-3, an index of 5 or 6 no longer exists, so
							// the selection stays on the first item added, "Mono".
							if (channelIndex < channelModeCombo.getItemCount())
								channelModeCombo.setSelectedIndex(channelIndex);
							break;
							
						case 1: // E-AC3
							// The items are added only when the list holds exactly the five AC-3
							// modes, so repeated Enhanced AC-3 events do not add duplicates.
							if (channelModeCombo.getItemCount() != 5)
								break;
							channelModeCombo.addItem("Multichannel audio (> 5.1 channels)");
							channelModeCombo.addItem("Multiple programmes in independent substreams");
							break;
					} 
				}
			} );
		
		serviceTypeCombo= new JComboBox();
		serviceTypeCombo.setPreferredSize(new Dimension(160, 20));
		serviceTypeCombo.addItem("Combined audio service");
		serviceTypeCombo.addItem("Full audio service");
		serviceTypeCombo.setSelectedIndex(0);
		// The component types allowed depend on both the service type and the channel mode, so
		// both combos rebuild the list through updateComponentTypes.
		serviceTypeCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(
				ActionEvent e)
			{
				updateComponentTypes();
			}
		});
		
		channelModeCombo = new JComboBox();
		channelModeCombo.setPreferredSize(new Dimension(160, 20));
		channelModeCombo.addItem("Mono");
		channelModeCombo.addItem("1+1 Mode");
		channelModeCombo.addItem("2 channel (stereo)");
		channelModeCombo.addItem("2 channel Dolby Surround encoded (stereo)");
		channelModeCombo.addItem("Multichannel audio (> 2 channels)");
		channelModeCombo.setSelectedIndex(0);
		channelModeCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(
				ActionEvent e)
			{
				updateComponentTypes();
			}
		});
		
		// This starting list matches what updateComponentTypes builds for a combined service in
		// mono, the two combos' initial selections.
		componentTypeCombo = new JComboBox();
		componentTypeCombo.setPreferredSize(new Dimension(160, 20));
		componentTypeCombo.addItem("Visually Impaired (VI)");
		componentTypeCombo.addItem("Hearing Impaired (HI)");
		componentTypeCombo.addItem("Music and Effects (ME)");
		componentTypeCombo.addItem("Dialogue (D)");
		componentTypeCombo.addItem("Commentary (C)");
		componentTypeCombo.addItem("Voiceover (VO)");
		
		includeBsidCheck = new JCheckBox("Include bsid field");
		includeBsidCheck.setOpaque(false);
		includeBsidCheck.setSelected(true);
		includeBsidCheck.addActionListener(new ActionListener()
		{
			public final void actionPerformed(
				ActionEvent event)
			{
				if (includeBsidCheck.isSelected())
				{
					bsidLabel.setVisible(true);
					bsidField.setVisible(true);
				}
				else
				{
					bsidLabel.setVisible(false);
					bsidField.setVisible(false);
				}
			}
		});
		
		bsidLabel = new ErrorLabel("bsid");
		bsidField = new JTextField();
		
		includeMainidCheck = new JCheckBox("Include mainid field");
		includeMainidCheck.setOpaque(false);
		includeMainidCheck.setSelected(true);
		includeMainidCheck.addActionListener(new ActionListener()
		{
			public final void actionPerformed(
				ActionEvent event)
			{
				if (includeMainidCheck.isSelected())
				{
					mainidLabel.setVisible(true);
					mainidField.setVisible(true);
				}
				else
				{
					mainidLabel.setVisible(false);
					mainidField.setVisible(false);
				}
			}
		});
		
		mainidLabel = new ErrorLabel("mainid");
		mainidField = new JTextField();
		
		includeAsvcCheck = new JCheckBox("Include asvc field");
		includeAsvcCheck.setOpaque(false);
		includeAsvcCheck.setSelected(true);
		includeAsvcCheck.addActionListener(new ActionListener()
		{
			public final void actionPerformed(
				ActionEvent event)
			{
				if (includeAsvcCheck.isSelected())
				{
					asvcLabel.setVisible(true);
					asvcField.setVisible(true);
				}
				else
				{
					asvcLabel.setVisible(false);
					asvcField.setVisible(false);
				}
			}
		});
		
		asvcLabel = new ErrorLabel("asvc");
		asvcField = new JTextField();
	
		additionalInfoArea = new JTextArea();

		// Each widget takes its own grid row, with full width across four columns. The bsid,
		// mainid and asvc rows put the label in column 0 and the field in the remaining three. The
		// payload area fills both ways so it takes any spare space.
		setLayout(new GridBagLayout());
		add(includeComponentTypeCheck, new GridBagConstraints(0, 0, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		add(ac3Label, new GridBagConstraints(0, 1, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		add(codingCombo, new GridBagConstraints(0, 2, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		add(fullServiceLabel, new GridBagConstraints(0, 3, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		add(serviceTypeCombo, new GridBagConstraints(0, 4, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		add(channelCountLabel, new GridBagConstraints(0, 5, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		add(channelModeCombo, new GridBagConstraints(0, 6, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		add(serviceTypeLabel, new GridBagConstraints(0, 7, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		add(componentTypeCombo, new GridBagConstraints(0, 8, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		add(includeBsidCheck, new GridBagConstraints(0, 9, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		add(bsidLabel, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		add(bsidField, new GridBagConstraints(1, 10, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		add(includeMainidCheck, new GridBagConstraints(0, 11, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		add(mainidLabel, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		add(mainidField, new GridBagConstraints(1, 12, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		add(includeAsvcCheck, new GridBagConstraints(0, 13, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		add(asvcLabel, new GridBagConstraints(0, 14, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		add(asvcField, new GridBagConstraints(1, 14, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		add(additionalInfoLabel, new GridBagConstraints(0, 18, 4, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		add(additionalInfoArea, new GridBagConstraints(0, 19, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 2, 0, 0), 0, 0));
	}
	
	/**
	 * Rebuilds the component-type list for the current service type. Commentary plus Voiceover
	 * (combined) or Commentary plus Emergency (full) are offered only when the channel mode is at
	 * index 0, "Mono". The previous choice is kept if the same text sits at the same index in the
	 * new list.
	 */
	private void updateComponentTypes()
	{
		// Both the index and the text are saved before the list is cleared, because removeAllItems
		// drops the selection.
		int componentIndex = componentTypeCombo.getSelectedIndex();
		String component = (String) componentTypeCombo.getSelectedItem();
		
		switch (serviceTypeCombo.getSelectedIndex())
		{
			case 0: // Combined audio service

				componentTypeCombo.removeAllItems();
				componentTypeCombo.addItem("Visually Impaired (VI)");
				componentTypeCombo.addItem("Hearing Impaired (HI)");
				componentTypeCombo.addItem("Music and Effects (ME)");
				componentTypeCombo.addItem("Dialogue (D)");
				if (channelModeCombo.getSelectedIndex() == 0)
				{
					componentTypeCombo.addItem("Commentary (C)");
					componentTypeCombo.addItem("Voiceover (VO)");
				}
				break;
			
			case 1: // Full audio service
				
				componentTypeCombo.removeAllItems();
				componentTypeCombo.addItem("Visually Impaired (VI)");
				componentTypeCombo.addItem("Hearing Impaired (HI)");
				componentTypeCombo.addItem("Complete Main (CM)");
				componentTypeCombo.addItem("Karaoke (mono and 1+1 prohibited)");
				if (channelModeCombo.getSelectedIndex() == 0)
				{
					componentTypeCombo.addItem("Commentary (C)");
					componentTypeCombo.addItem("Emergency (E)");
				}
				break;
		}
		
		// Only an identical entry at the old position is reselected. For example, VI at index 0
		// survives a switch to full service, but ME at index 2 becomes CM there, so the first item
		// stays selected instead.
		if (component.equals(componentTypeCombo.getItemAt(componentIndex)))
			componentTypeCombo.setSelectedIndex(componentIndex);
		
	}
	
	/**
	 * In mode 102 the checkboxes and combos are disabled and the text inputs become read-only. Any
	 * other mode leaves the widgets as built.
	 */
	private void applyModeRestrictions()
	{
		// dissabled
		if (mode == 102)
		{
			// checkboxes
			includeComponentTypeCheck.setEnabled(false);
			includeBsidCheck.setEnabled(false);
			includeMainidCheck.setEnabled(false);
			includeAsvcCheck.setEnabled(false);
			
			// combos
			codingCombo.setEnabled(false);
			serviceTypeCombo.setEnabled(false);
			channelModeCombo.setEnabled(false);
			componentTypeCombo.setEnabled(false);
			
			// edit fields
			bsidField.setEditable(false);
			mainidField.setEditable(false);
			asvcField.setEditable(false);
			additionalInfoArea.setEditable(false);
		}
	}

	/**
	 * Copies the descriptor into the widgets. Each optional field's checkbox follows its has-flag
	 * (1 means present), and the widgets of an absent field are hidden. The payload bytes are
	 * shown as one run of two-digit hex.
	 */
	private void loadFromDescriptor()
	{
		
		// ac3 component
		includeComponentTypeCheck.setSelected(descriptor.getHasFirstExtra() == 1);
		if (includeComponentTypeCheck.isSelected())
		{
			// The flags byte holds coding in bit 7, full service in bit 6, component type in bits
			// 5 to 3 and channel mode in bits 2 to 0. For example, 0xC2 decodes as Enhanced AC-3,
			// full service, component 0 (CM) and channel mode 2 (stereo).
			byte flags = descriptor.getExtraOne();
			// coding
			byte coding = (byte)((flags >> 7) & 1);
			// The coding is set first. Picking Enhanced AC-3 fires the listener that adds channel
			// modes 5 and 6, which must exist before the channel switch below can select them.
			switch (coding)
			{
				case 0: codingCombo.setSelectedItem("AC-3"); break;
				case 1: codingCombo.setSelectedItem("Enhanced AC-3"); break;
			}
			// service type
			byte fullService = (byte)((1 & (flags >> 6)));
			switch (fullService)
			{
				case 0: serviceTypeCombo.setSelectedItem("Combined audio service"); break;
				case 1: serviceTypeCombo.setSelectedItem("Full audio service"); break;
			}
			// channel configuration
			byte channelCount = (byte)(7 & flags);
			// Selecting a service type or a channel mode rebuilds the component-type list. The
			// component type is therefore chosen last, from the final list.
			switch (channelCount)
			{
				case 0: channelModeCombo.setSelectedItem("Mono"); break;
				case 1: channelModeCombo.setSelectedItem("1+1 Mode"); break;
				case 2: channelModeCombo.setSelectedItem("2 channel (stereo)"); break;
				case 3: channelModeCombo.setSelectedItem("2 channel Dolby Surround encoded (stereo)"); break;
				case 4: channelModeCombo.setSelectedItem("Multichannel audio (> 2 channels)"); break;
				case 5: channelModeCombo.setSelectedItem("Multichannel audio (> 5.1 channels)"); break;
				case 6: channelModeCombo.setSelectedItem("Multiple programmes in independent substreams"); break;
			}
			// component type
			byte componentType = (byte)((flags >> 3) & 7);
			// JComboBox ignores setSelectedItem for text that is not in the list. A code whose
			// label is missing from the current list, such as CM under a combined service, leaves
			// the previous selection in place.
			switch (componentType)
			{
				case 0: componentTypeCombo.setSelectedItem("Complete Main (CM)"); break;
				case 1: componentTypeCombo.setSelectedItem("Music and Effects (ME)"); break;
				case 2: componentTypeCombo.setSelectedItem("Visually Impaired (VI)"); break;
				case 3: componentTypeCombo.setSelectedItem("Hearing Impaired (HI)"); break;
				case 4: componentTypeCombo.setSelectedItem("Dialogue (D)"); break;
				case 5: componentTypeCombo.setSelectedItem("Commentary (C)"); break;
				case 6: componentTypeCombo.setSelectedItem("Emergency (E)"); break;
				// Code 7 means Voiceover for a combined service and Karaoke for a full service, so
				// the full-service bit decodes it.
				case 7: if (fullService == 0) componentTypeCombo.setSelectedItem("Voiceover (VO)"); 
							else componentTypeCombo.setSelectedItem("Karaoke (mono and 1+1 prohibited)"); break;
			}
		}
		else
		{
			// Hides the same widget set as the checkbox listener does when it is unticked, because
			// setSelected does not fire that listener.
			ac3Label.setVisible(false);
			fullServiceLabel.setVisible(false);
			channelCountLabel.setVisible(false);
			serviceTypeLabel.setVisible(false);
			codingCombo.setVisible(false);
			serviceTypeCombo.setVisible(false);
			channelModeCombo.setVisible(false);
			componentTypeCombo.setVisible(false);
		}
		
		// bsid
		includeBsidCheck.setSelected(descriptor.getHasSecondExtra() == 1);
		// The byte is masked to 0 to 255 before formatting, so a negative byte shows as, for
		// example, 0xFF rather than a sign-extended value. Only the hex digits are uppercased,
		// giving "0x1F" for 31.
		if (includeBsidCheck.isSelected())
			bsidField.setText("0x" + Integer.toHexString((descriptor.getExtraTwo() & 0xFF)).toUpperCase());
		else
		{
			bsidLabel.setVisible(false);
			bsidField.setVisible(false);
		}
		
		
		// mainid
		includeMainidCheck.setSelected(descriptor.getHasThirdExtra() == 1);
		if (includeMainidCheck.isSelected())
			mainidField.setText("0x" + Integer.toHexString(descriptor.getExtraThree() & 0xFF).toUpperCase());
		else
		{
			mainidLabel.setVisible(false);
			mainidField.setVisible(false);
		}
		
		// asvc
		includeAsvcCheck.setSelected(descriptor.getHasFourthExtra() == 1);
		if (includeAsvcCheck.isSelected())
			asvcField.setText("0x" + Integer.toHexString(descriptor.getExtraFour() & 0xFF).toUpperCase());
		else
		{
			asvcLabel.setVisible(false);
			asvcField.setVisible(false);
		}
		
		// payload
		String addedData = "";
		// A null payload leaves the area empty. Each byte is zero-padded to two digits so that the
		// text can be split back into pairs: bytes 10 and 188 show as "0ABC".
		byte[] additionalBytes = descriptor.getAdditionalInfo();
		
		if (additionalBytes != null)
		{
			for (int i=0; i<additionalBytes.length; i++)
			{
				String byteAsHexString = Integer.toHexString(additionalBytes[i] & 0xFF).toUpperCase();
				if (byteAsHexString.length() == 1)
					addedData += "0" + byteAsHexString;	
				else
					addedData += byteAsHexString;	
			}
		}
		
		additionalInfoArea.setText(addedData);
	}

	/**
	 * Checks every included field and does not stop at the first error, so each bad field gets its
	 * label marked. It returns true only if all checks pass.
	 */
	@Override
	public final boolean isInputValid()
	{
		boolean result = true;
		
		if (includeBsidCheck.isSelected())
		{
			try
			{
				short value = 0;
				// Text without an x or X is parsed as decimal. Otherwise the first two characters
				// are dropped and the rest is parsed as hex, so "0x1F" and "31" both give 31. Text
				// that does not parse marks the label through the catch.
				if ((bsidField.getText().indexOf("x") == -1) && (bsidField.getText().indexOf("X") == -1))
					value = Short.parseShort(bsidField.getText());
				else
					value = Short.parseShort(bsidField.getText().substring(2), 16);
				// bsid is limited to 0 to 31, while mainid and asvc below accept 0 to 255.
				if ((value >= 0) && (value <= 31))
					bsidLabel.setError(false);
				else
				{
					bsidLabel.setError(true);
					result = false;
				}
			}
			catch (Exception e)
			{
				bsidLabel.setError(true);
				result = false;
			}
		}
		
		if (includeMainidCheck.isSelected())
		{
			try
			{
				short value = 0;
				if ((mainidField.getText().indexOf("x") == -1) && (mainidField.getText().indexOf("X") == -1))
					value = Short.parseShort(mainidField.getText());
				else
					value = Short.parseShort(mainidField.getText().substring(2), 16);
				if ((value >= 0) && (value <= 255))
					mainidLabel.setError(false);
				else
				{
					mainidLabel.setError(true);
					result = false;
				}
			}
			catch (Exception e)
			{
				mainidLabel.setError(true);
				result = false;
			}
		}
		
		if (includeAsvcCheck.isSelected())
		{
			try
			{
				short value = 0;
				if ((asvcField.getText().indexOf("x") == -1) && (asvcField.getText().indexOf("X") == -1))
					value = Short.parseShort(asvcField.getText());
				else
					value = Short.parseShort(asvcField.getText().substring(2), 16);
				if ((value >= 0) && (value <= 255))
					asvcLabel.setError(false);
				else
				{
					asvcLabel.setError(true);
					result = false;
				}
			}
			catch (Exception e)
			{
				asvcLabel.setError(true);
				result = false;
			}
		}
		
		try
		{
			// validate private data field
			String w=additionalInfoArea.getText();
			
			// An odd-length payload gets a leading zero, so "ABC" is read as "0ABC", giving the
			// two bytes 0x0A and 0xBC. Empty text is valid and yields no bytes.
			if (w.length() % 2 == 1)
				w = "0" + w;
			
			// The parsed bytes are discarded here; the loop exists only so that a non-hex pair
			// throws and marks the label.
			byte[] b = new byte[w.length()/2]; 
			
			for (int i=0; i<b.length; i++)
				b[i] = (byte) Integer.parseInt(w.substring(2*i, (2*i)+2), 16);
			
			additionalInfoLabel.setError(false);
		}
		catch (Exception e)
		{
			additionalInfoLabel.setError(true);
			result = false;
		}
		
		return result;
	}

	/**
	 * Writes the widgets back into the descriptor. The four has-flags are stored first, then each
	 * included value, and the payload is rebuilt with the same parsing as isInputValid. Any
	 * exception is caught and ends the commit at that step.
	 */
	@Override
	public final void commitValue()
	{
		try
		{
			descriptor.setHasFirstExtra((byte)(includeComponentTypeCheck.isSelected() ? 1 : 0));
			descriptor.setHasSecondExtra((byte)(includeBsidCheck.isSelected() ? 1 : 0));
			descriptor.setHasThirdExtra((byte)(includeMainidCheck.isSelected() ? 1 : 0));
			descriptor.setHasFourthExtra((byte)(includeAsvcCheck.isSelected() ? 1 : 0));
			
			if (includeComponentTypeCheck.isSelected())
			{
				byte extra_one = 0;
				// The bits are ORed into a zero byte. For example, Enhanced AC-3, full service, CM
				// and stereo give 0x80 | 0x40 | 0 | 2 = 0xC2, the reverse of the decoding in
				// loadFromDescriptor.
				if (codingCombo.getSelectedIndex() == 1)
					extra_one |= (1 << 7);
				if (serviceTypeCombo.getSelectedIndex() == 1)
					extra_one |= (1 << 6);
				
				// Complete Main (CM) matches no branch, so bits 5 to 3 stay 0, its load code.
				// Voiceover and Karaoke both pack as 7 and differ only by the full-service bit.
				String component = (String) componentTypeCombo.getSelectedItem();
				if (component.equals("Music and Effects (ME)"))
					extra_one |= (1 << 3);
				else
				if (component.equals("Visually Impaired (VI)"))
					extra_one |= (2 << 3);
				else
				if (component.equals("Hearing Impaired (HI)"))
					extra_one |= (3 << 3);
				else
				if (component.equals("Dialogue (D)"))
					extra_one |= (4 << 3);
				else
				if (component.equals("Commentary (C)"))
					extra_one |= (5 << 3);
				else
				if (component.equals("Emergency (E)"))
					extra_one |= (6 << 3);
				else
				if (component.equals("Voiceover (VO)"))
					extra_one |= (7 << 3);
				else
				if (component.equals("Karaoke (mono and 1+1 prohibited)"))
					extra_one |= (7 << 3);
				
				// Mono matches no branch and leaves bits 2 to 0 at 0; the other modes pack as
				// their load codes 1 to 6.
				String channel = (String) channelModeCombo.getSelectedItem();
				if (channel.equals("1+1 Mode"))
					extra_one |= 1;
				else
				if (channel.equals("2 channel (stereo)"))
					extra_one |= 2;
				else
				if (channel.equals("2 channel Dolby Surround encoded (stereo)"))
					extra_one |= 3;
				else
				if (channel.equals("Multichannel audio (> 2 channels)"))
					extra_one |= 4;
				else
				if (channel.equals("Multichannel audio (> 5.1 channels)"))
					extra_one |= 5;
				else
				if (channel.equals("Multiple programmes in independent substreams"))
					extra_one |= 6;
				
				descriptor.setExtraOne(extra_one);
			}
			
			if (includeBsidCheck.isSelected())
			{
				short value = 0;
				if ((bsidField.getText().indexOf("x") == -1) && (bsidField.getText().indexOf("X") == -1))
					value = Short.parseShort(bsidField.getText());
				else
					value = Short.parseShort(bsidField.getText().substring(2), 16);
				// The cast keeps only the low 8 bits, so a mainid or asvc of 255 is stored as the
				// byte -1. loadFromDescriptor masks it back to 0xFF.
				descriptor.setExtraTwo((byte)(value));
			}
			
			if (includeMainidCheck.isSelected())
			{
				short value = 0;
				if ((mainidField.getText().indexOf("x") == -1) && (mainidField.getText().indexOf("X") == -1))
					value = Short.parseShort(mainidField.getText());
				else
					value = Short.parseShort(mainidField.getText().substring(2), 16);
				descriptor.setExtraThree((byte)(value));
			}
			
			if (includeAsvcCheck.isSelected())
			{
				short value = 0;
				if ((asvcField.getText().indexOf("x") == -1) && (asvcField.getText().indexOf("X") == -1))
					value = Short.parseShort(asvcField.getText());
				else
					value = Short.parseShort(asvcField.getText().substring(2), 16);
				descriptor.setExtraFour((byte)(value));
			}

			// Same pairing as in isInputValid: an odd-length text gets a leading zero, then each
			// two-character pair becomes one byte.
			String w=additionalInfoArea.getText();
			
			if (w.length() % 2 == 1)
				w = "0" + w;
			
			byte[] b = new byte[w.length()/2]; 
			
			for (int i=0; i<b.length; i++)
				b[i] = (byte) Integer.parseInt(w.substring(2*i, (2*i)+2), 16);
			
			descriptor.setAdditionalInfo(b);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Takes effect only when the mode is 101; in any other mode the call changes nothing. The text
	 * fields are toggled with setEnabled, but the payload area is toggled with setEditable.
	 */
	@Override
	public final void setEnabled(
		boolean enabled)
	{
		if (mode == 101)
		{
			includeComponentTypeCheck.setEnabled(enabled);
			includeBsidCheck.setEnabled(enabled);
			includeMainidCheck.setEnabled(enabled);
			includeAsvcCheck.setEnabled(enabled);
			codingCombo.setEnabled(enabled);
			serviceTypeCombo.setEnabled(enabled);
			channelModeCombo.setEnabled(enabled);
			componentTypeCombo.setEnabled(enabled);
			bsidField.setEnabled(enabled);
			mainidField.setEnabled(enabled);
			asvcField.setEnabled(enabled);
			additionalInfoArea.setEditable(enabled);
		}
	}		
}

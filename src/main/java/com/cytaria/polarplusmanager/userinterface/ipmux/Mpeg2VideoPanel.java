/*
 * Edits an MPEG-2 video stream descriptor through checkboxes and combo boxes. loadValues maps the
 * descriptor's numeric codes onto combo indices and commitValue maps the indices back, so the two
 * sets of switch tables must stay mirror images. The MPEG 1 Only checkbox decides which controls
 * are shown: constrained parameter when it is checked, and profile, level, chroma format and frame
 * rate extension when it is not. The same split is applied at load time and by a listener when the
 * user clicks. Still picture, multiple frame rate and frame rate code are edited in both cases.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.VideoStreamDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public final class Mpeg2VideoPanel extends AbstractFieldPanel 
{
	
	//GUI Components
	private ErrorLabel frameRateCodeLabel;
	private ErrorLabel profileLabel;
	private ErrorLabel levelLabel;
	private ErrorLabel chromaLabel;
	private JCheckBox multipleFrameRateCheck;
	private JComboBox frameRateCombo;
	private JCheckBox mpeg1OnlyCheck;
	private JCheckBox constrainedParameterCheck;
	private JCheckBox stillPictureCheck;
	private JComboBox profileCombo;
	private JComboBox levelCombo;
	private JComboBox chromaCombo;
	private JCheckBox frameRateExtensionCheck;

	private VideoStreamDescriptor descriptor;
	
	public Mpeg2VideoPanel(VideoStreamDescriptor descriptor, byte mode)
	{
		super(mode);
		try
		{
			this.descriptor = descriptor;
			initComponents();
			loadValues();
			disableControls();
		}
		catch(Exception e)
		{}
	}
	
	private void initComponents()
	{
		this.setOpaque(false);
		
		frameRateCodeLabel = new ErrorLabel("Frame rate code");
		profileLabel = new ErrorLabel("Profile indication");
		levelLabel = new ErrorLabel("Level indication");
		chromaLabel = new ErrorLabel("Chroma Format");
		
		multipleFrameRateCheck = new JCheckBox("Multiple frama rate");
		multipleFrameRateCheck.setOpaque(false);
		
		frameRateCombo = new JComboBox();
		// Eight entries in order, so index i is written as frame rate code i+1; for example, "25"
		// is index 2 and code 3.
		frameRateCombo.addItem("24 000÷1001 (23,976...)");
		frameRateCombo.addItem("24");
		frameRateCombo.addItem("25");
		frameRateCombo.addItem("30 000÷1001 (29,97...)");
		frameRateCombo.addItem("30");
		frameRateCombo.addItem("50");
		frameRateCombo.addItem("60 000÷1001 (59,94...)");
		frameRateCombo.addItem("60");
		
		mpeg1OnlyCheck = new JCheckBox("MPEG 1 Only");
		mpeg1OnlyCheck.setOpaque(false);
		// Checked by default; setSelected fires no action event, so the visibility listener below
		// does not run here, and loadValues sets visibility itself.
		mpeg1OnlyCheck.setSelected(true);
		// The listener uses components assigned further down; this works because it only runs on
		// user clicks after initComponents has returned.
		mpeg1OnlyCheck.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				if (mpeg1OnlyCheck.isSelected())
				{
					constrainedParameterCheck.setVisible(true);
					profileCombo.setVisible(false);
					levelCombo.setVisible(false);
					chromaCombo.setVisible(false);
					frameRateExtensionCheck.setVisible(false);
					profileLabel.setVisible(false);
					levelLabel.setVisible(false);
					chromaLabel.setVisible(false);
				}
				else
				{
					constrainedParameterCheck.setVisible(false);
					profileCombo.setVisible(true);
					levelCombo.setVisible(true);
					chromaCombo.setVisible(true);
					frameRateExtensionCheck.setVisible(true);
					profileLabel.setVisible(true);
					levelLabel.setVisible(true);
					chromaLabel.setVisible(true);
				}
			}
		});
		
		constrainedParameterCheck = new JCheckBox("Constrained parameter");
		constrainedParameterCheck.setOpaque(false);
		
		stillPictureCheck = new JCheckBox("Still picture");
		stillPictureCheck.setOpaque(false);
		
		// Listed in reverse order of the profile codes: index 0 matches code 5 and index 4 matches
		// code 1.
		profileCombo = new JComboBox();
		profileCombo.addItem("Simple");
		profileCombo.addItem("Main");
		profileCombo.addItem("SNR Scalable");
		profileCombo.addItem("Spatially Scalable");
		profileCombo.addItem("High");
		
		// Listed in reverse order of the level codes: index 0 matches 10, 1 matches 8, 2 matches 6
		// and 3 matches 4.
		levelCombo = new JComboBox();
		levelCombo.addItem("Low");
		levelCombo.addItem("Main");
		levelCombo.addItem("High 1440");
		levelCombo.addItem("High");
	
		// Index i matches chroma format value i+1, both in loadValues and in commitValue.
		chromaCombo = new JComboBox();
		chromaCombo.addItem("4:2:0");
		chromaCombo.addItem("4:2:2");
		chromaCombo.addItem("4:4:4");
		
		frameRateExtensionCheck = new JCheckBox("Frame rate extension");
		frameRateExtensionCheck.setOpaque(false);
		
		this.setLayout(new GridBagLayout());
		this.add(multipleFrameRateCheck,new GridBagConstraints(0,GridBagConstraints.RELATIVE,4,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
		this.add(frameRateCodeLabel,new GridBagConstraints(0,GridBagConstraints.RELATIVE,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
		this.add(frameRateCombo,new GridBagConstraints(1,GridBagConstraints.RELATIVE,3,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
		this.add(mpeg1OnlyCheck,new GridBagConstraints(0,GridBagConstraints.RELATIVE,4,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
		this.add(constrainedParameterCheck,new GridBagConstraints(0,GridBagConstraints.RELATIVE,4,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
		this.add(stillPictureCheck,new GridBagConstraints(0,GridBagConstraints.RELATIVE,4,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
		this.add(profileLabel,new GridBagConstraints(0,GridBagConstraints.RELATIVE,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
		this.add(profileCombo,new GridBagConstraints(1,GridBagConstraints.RELATIVE,3,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
		this.add(levelLabel,new GridBagConstraints(0,GridBagConstraints.RELATIVE,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
		this.add(levelCombo,new GridBagConstraints(1,GridBagConstraints.RELATIVE,3,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
		this.add(chromaLabel,new GridBagConstraints(0,GridBagConstraints.RELATIVE,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
		this.add(chromaCombo,new GridBagConstraints(1,GridBagConstraints.RELATIVE,3,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
		this.add(frameRateExtensionCheck,new GridBagConstraints(0,GridBagConstraints.RELATIVE,4,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
	}
	
	private void disableControls() 
	{
		// 102: read-only mode
		if (mode==102)
		{
			multipleFrameRateCheck.setEnabled(false);
			frameRateCombo.setEnabled(false);
			mpeg1OnlyCheck.setEnabled(false);
			constrainedParameterCheck.setEnabled(false);
			stillPictureCheck.setEnabled(false);
			profileCombo.setEnabled(false);
			levelCombo.setEnabled(false);
			chromaCombo.setEnabled(false);
			frameRateExtensionCheck.setEnabled(false);
		}
	}

	private void loadValues()
	{
		// Any value other than 1 shows the box unchecked, and a later commit writes it back as 0.
		multipleFrameRateCheck.setSelected(descriptor.getMultipleFrameRate()==1);
		// Code 0 and the reserved codes above 8 have no entry, so they are shown as the first one,
		// and a later commit writes them back as 1.
		if (descriptor.getFrameRateCode()==0 || descriptor.getFrameRateCode()>8)
			frameRateCombo.setSelectedIndex(0);
		else
			frameRateCombo.setSelectedIndex(descriptor.getFrameRateCode()-1);
		mpeg1OnlyCheck.setSelected(descriptor.getMpeg1Only()==1);
		// Only 0 takes the MPEG-2 branch; any other value gets the MPEG 1 layout.
		if (descriptor.getMpeg1Only()==0)
		{
			constrainedParameterCheck.setVisible(false);
			stillPictureCheck.setSelected(descriptor.getStillPicture()==1);
			byte profileLevel = descriptor.getProfileLevel();
			// The profile sits in bits 4 to 6 and the level in the low four bits; for example,
			// 0x48 gives profile 4 and level 8, which selects index 1 ("Main") in both combos.
			byte profile = (byte)(profileLevel >> 4 & 0x07);
			byte level = (byte)(profileLevel & 0x0F);
			// Profile codes outside 1 to 5 match no case, so the combo keeps its current
			// selection, which is the first item after construction.
			switch(profile)
			{
			case 1:
				profileCombo.setSelectedIndex(4);
				break;
			case 2:
				profileCombo.setSelectedIndex(3);
				break;
			case 3:
				profileCombo.setSelectedIndex(2);
				break;
			case 4:
				profileCombo.setSelectedIndex(1);
				break;
			case 5:
				profileCombo.setSelectedIndex(0);
				break;
			}
			
			// Level codes with no case, such as odd values, likewise leave the level combo
			// unchanged.
			switch(level)
			{
			case 4:
				levelCombo.setSelectedIndex(3);
				break;
			case 6:
				levelCombo.setSelectedIndex(2);
				break;
			case 8:
				levelCombo.setSelectedIndex(1);
				break;
			case 10:
				levelCombo.setSelectedIndex(0);
				break;
			}
			// Values 1 to 3 select an entry, and 0 clears the selection; a larger value throws
			// IllegalArgumentException, which the constructor swallows, skipping the rest of this
			// method and disableControls.
			chromaCombo.setSelectedIndex(descriptor.getChromaFormat()-1);
			frameRateExtensionCheck.setSelected(descriptor.getFrameRateExtension()==1);
		}
		else
		{
			// In MPEG 1 mode only constrained parameter and still picture are read; the hidden
			// MPEG-2 combos keep their defaults.
			constrainedParameterCheck.setSelected(descriptor.getConstrainedParameter()==1);
			stillPictureCheck.setSelected(descriptor.getStillPicture()==1);
			profileCombo.setVisible(false);
			levelCombo.setVisible(false);
			chromaCombo.setVisible(false);
			frameRateExtensionCheck.setVisible(false);
			profileLabel.setVisible(false);
			levelLabel.setVisible(false);
			chromaLabel.setVisible(false);
		}
	}
	
	@Override
	public final boolean isInputValid()
	{
		return true;
	}
	
	@Override
	public final void commitValue()
	{
		try
		{
			if (multipleFrameRateCheck.isSelected())
				descriptor.setMultipleFrameRate((byte)1);
			else
				descriptor.setMultipleFrameRate((byte)0);
			// Written in both modes, because the frame rate combo is visible in both.
			descriptor.setFrameRateCode((byte)(frameRateCombo.getSelectedIndex()+1));
			if (mpeg1OnlyCheck.isSelected())
			{
				descriptor.setMpeg1Only((byte)1);
				if (constrainedParameterCheck.isSelected())
					descriptor.setConstrainedParameter((byte)1);
				else
					descriptor.setConstrainedParameter((byte)0);
			}
			else
			{
				descriptor.setMpeg1Only((byte)0);
				// In MPEG-2 mode the constrained parameter flag is always written as 1, whatever
				// the hidden checkbox holds.
				descriptor.setConstrainedParameter((byte)1);
				int indProfile = profileCombo.getSelectedIndex();
				int indLevel = levelCombo.getSelectedIndex();
				// Starts at 0, so an index with no case (-1 when nothing is selected) adds no
				// bits; for example, Main profile with High 1440 level gives 0x40 | 0x06 = 0x46.
				byte profileLevel = 0;
				switch(indProfile)
				{
				case 0:
					profileLevel = 0x50;
					break;
				case 1:
					profileLevel = 0x40;
					break;
				case 2:
					profileLevel = 0x30;
					break;
				case 3:
					profileLevel = 0x20;
					break;
				case 4:
					profileLevel = 0x10;
					break;
				}
				switch(indLevel)
				{
				case 0:
					profileLevel |= 0x0A;
					break;
				case 1:
					profileLevel |= 0x08;
					break;
				case 2:
					profileLevel |= 0x06;
					break;
				case 3:
					profileLevel |= 0x04;
					break;
				}
				descriptor.setProfileLevel(profileLevel);
				// A cleared chroma selection (index -1) is written as 0, the same value that
				// cleared it on load.
				descriptor.setChromaFormat((byte)(chromaCombo.getSelectedIndex()+1));
				if (this.frameRateExtensionCheck.isSelected())
					descriptor.setFrameRateExtension((byte)1);
				else
					descriptor.setFrameRateExtension((byte)0);
			}
			// Still picture is written in both modes, matching loadValues, which reads it in both
			// branches.
			if (stillPictureCheck.isSelected())
				descriptor.setStillPicture((byte)1);
			else
				descriptor.setStillPicture((byte)0);
		}
		catch(Exception e)
		{}
	}

	/**
	 * Visibility is not touched, so controls hidden by the MPEG 1 Only state stay hidden when
	 * enabled.
	 */
	@Override
	public final void setEnabled(boolean b)
	{
		// 101: editable mode
		if (mode==101)
		{
			multipleFrameRateCheck.setEnabled(b);
			frameRateCombo.setEnabled(b);
			mpeg1OnlyCheck.setEnabled(b);
			constrainedParameterCheck.setEnabled(b);
			stillPictureCheck.setEnabled(b);
			profileCombo.setEnabled(b);
			levelCombo.setEnabled(b);
			chromaCombo.setEnabled(b);
			frameRateExtensionCheck.setEnabled(b);
		}
	}
}

/*
 * Edits the output TransmissionSettings of a multiplex bridge config for the modulation tab.
 * Choosing a region from the given Broadcaster list rebuilds the channel list. Choosing a channel
 * fills the frequency and may set bandwidth and FFT mode from the matching FrequencyRange, and
 * typing a frequency selects the channel back. Bandwidth, guard interval, constellation and FEC
 * feed ConfigTable to show a bit rate, a typed bit rate is turned back into those three codes, and
 * the updating flag keeps those two directions apart. The constructor builds the controls before
 * loadSettings fills them, and getSettings returns a new object rather than writing into the
 * config.
 */
package com.cytaria.polarplusmanager.userinterface.bridgemod;

import zenraro.satdata.FrequencyRange;
import zenraro.satdata.Broadcaster;

import com.cytaria.polarcommons.KeyedComboBox;
import com.cytaria.polarplusmanager.bridgemod.MultiplexBridgeConfig;
import com.cytaria.polarplusmanager.dao.TransmissionSettings;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class ModulationPanel extends com.cytaria.polarplusmanager.userinterface.PaintedPanel
{
  private ErrorLabel regionLabel;
  private JComboBox regionCombo;
  private ErrorLabel channelLabel;
  private JComboBox channelCombo;
  private ErrorLabel frequencyLabel;
  private JTextField frequencyField;
  private ErrorLabel fftModeLabel;
  private com.cytaria.polarcommons.KeyedComboBox fftModeCombo;
  private ErrorLabel powerLabel;
  private com.cytaria.polarcommons.KeyedComboBox powerCombo;
  private JCheckBox spectralInversionBox;
  private JPanel detailsPanel;
  private ErrorLabel bitRateLabel;
  private JTextField bitRateField;
  private ErrorLabel bandwidthLabel;
  private com.cytaria.polarcommons.KeyedComboBox bandwidthCombo;
  private ErrorLabel guardIntervalLabel;
  private com.cytaria.polarcommons.KeyedComboBox guardIntervalCombo;
  private ErrorLabel constellationLabel;
  private com.cytaria.polarcommons.KeyedComboBox constellationCombo;
  private ErrorLabel fecLabel;
  private com.cytaria.polarcommons.KeyedComboBox fecCombo;

  /**
   * Read only by loadSettings; nothing in this panel writes to it.
   */
  private MultiplexBridgeConfig settings = null;
  /**
   * Broadcaster elements that fill the region combo and are searched by loadSettings.
   */
  private Vector transponders = null;
  /**
   * True while applyBitRate selects combos, so the shared listener skips its recompute;
   * applyBitRate calls updateBitRate once itself.
   */
  private boolean updating = false;
  private com.cytaria.polarplusmanager.bridgemod.ConfigTable calculator = null;

  public ModulationPanel(MultiplexBridgeConfig settings, Vector transponders)
  {
    this.settings = settings;
    this.transponders = transponders;
    calculator = new com.cytaria.polarplusmanager.bridgemod.ConfigTable();
    initComponents();
    loadSettings();
  }

  private void initComponents()
  {
    // Shared by the bandwidth, guard interval, constellation and FEC combos, so any change there
    // recomputes the bit rate field unless updating is set.
    ActionListener listener = new ActionListener()
    {
      @Override
	public final void actionPerformed(ActionEvent e) 
      {
        if (!updating)
          updateBitRate();
      }
    };

    regionLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Region"));
    regionCombo = new JComboBox();

    // A null transponder list is caught here and leaves the region combo empty.
    try
    {
      Enumeration enumeration = transponders.elements();
      
      while (enumeration.hasMoreElements())
      {
        Broadcaster broadcaster = (Broadcaster)enumeration.nextElement();
        regionCombo.addItem(broadcaster);
      }
    }
    catch (Exception e)
    {;}

    // Clears the selection that adding the first item makes by default, before the listener is
    // attached, so no region is chosen until loadSettings or the user picks one.
    regionCombo.setSelectedIndex(-1);
    regionCombo.addActionListener(new ActionListener()
    {
      @Override
	public final void actionPerformed(ActionEvent e) 
      {
        // Channels must be rebuilt for the new region before the frequency is looked up from the
        // selected channel.
        updateChannels();
        updateFrequency();
      }
    });

    channelLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Channel")); 
    channelCombo = new JComboBox();
    channelCombo.setSelectedIndex(-1);
    channelCombo.addActionListener(new ActionListener()
    {
      @Override
	public final void actionPerformed(ActionEvent e) 
      {
        updateFrequency();
      }
    });

    frequencyLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("FrequencyKHz"));
    frequencyField = new JTextField();
    frequencyField.addFocusListener(new FocusListener()
    {
      @Override
	public final void focusGained(FocusEvent e)
      {;}

      @Override
	public final void focusLost(FocusEvent e) 
      {
        // An empty field is left alone, so clearing it neither flags an error nor deselects the
        // channel.
        if (!frequencyField.getText().equals(""))
          updateChannelFromFrequency();
      }
    });

    fftModeLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("FftMode"));
    fftModeCombo = new KeyedComboBox();
    // Each KeyedComboBox shows the key text and pairs it with a value. The casts in getSettings
    // rely on getSelectedValue returning that paired value, so these codes are what reach
    // TransmissionSettings.
    fftModeCombo.addKeyedItem("2K", Byte.valueOf((byte)0));
    fftModeCombo.addKeyedItem("8K", Byte.valueOf((byte)2));

    this.powerLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Power"));
    this.powerCombo = new KeyedComboBox();
    // Power has no listener and plays no part in the bit rate; only its Integer value is saved.
    this.powerCombo.addKeyedItem("50 dbuV", Integer.valueOf(30));
    this.powerCombo.addKeyedItem("55 dbuV", Integer.valueOf(55));
    this.powerCombo.addKeyedItem("60 dbuV", Integer.valueOf(95));
    this.powerCombo.addKeyedItem("65 dbuV", Integer.valueOf(160));
    this.powerCombo.addKeyedItem("70 dbuV", Integer.valueOf(255));

    // Saved as hierarchy 1 when ticked and 0 otherwise.
    this.spectralInversionBox = new JCheckBox(ThemeManager.getInstance().getBundle().getString("SpectralInversion"));
    this.spectralInversionBox.setOpaque(false);
    this.spectralInversionBox.setForeground(Color.white);
    this.spectralInversionBox.setFont(com.cytaria.polarplusmanager.userinterface.UiConstants.tahomaBoldFont);

    detailsPanel = new JPanel(new GridBagLayout());
    detailsPanel.setOpaque(false);
    detailsPanel.setBorder(BorderFactory.createLineBorder(Color.white));

    bitRateLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("BitRatebitsSecond"));
    bitRateField = new JTextField();
    bitRateField.addFocusListener(new FocusListener()
    {
      @Override
	public final void focusGained(FocusEvent e) 
      {;}

      @Override
	public final void focusLost(FocusEvent e) 
      {
        // As with the frequency field, an empty bit rate is ignored when focus leaves.
        if (!bitRateField.getText().equals(""))
          applyBitRate();
      }
    });

    bandwidthLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Bandwidth") + " (MHz)");
    bandwidthCombo = new KeyedComboBox();
    bandwidthCombo.addKeyedItem("6", Byte.valueOf((byte)6));
    bandwidthCombo.addKeyedItem("7", Byte.valueOf((byte)7));
    bandwidthCombo.addKeyedItem("8", Byte.valueOf((byte)8));
    bandwidthCombo.addActionListener(listener);

    guardIntervalLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("GuardInterval"));
    guardIntervalCombo = new KeyedComboBox();
    // Guard interval codes run downward, from 3 for 1/4 to 0 for 1/32, and go to ConfigTable
    // unchanged.
    guardIntervalCombo.addKeyedItem("1/4", Byte.valueOf((byte)3));
    guardIntervalCombo.addKeyedItem("1/8", Byte.valueOf((byte)2));
    guardIntervalCombo.addKeyedItem("1/16", Byte.valueOf((byte)1));
    guardIntervalCombo.addKeyedItem("1/32", Byte.valueOf((byte)0));
    guardIntervalCombo.addActionListener(listener);

    constellationLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Constellation"));
    constellationCombo = new KeyedComboBox();
    constellationCombo.addKeyedItem("QPSK", Byte.valueOf((byte)0));
    constellationCombo.addKeyedItem("16 QAM", Byte.valueOf((byte)1));
    constellationCombo.addKeyedItem("64 QAM", Byte.valueOf((byte)3));
    constellationCombo.addActionListener(listener);

    fecLabel = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Fec"));
    fecCombo = new KeyedComboBox();
    fecCombo.addKeyedItem("1/2", Byte.valueOf((byte)1));
    fecCombo.addKeyedItem("2/3", Byte.valueOf((byte)2));
    fecCombo.addKeyedItem("3/4", Byte.valueOf((byte)3));
    fecCombo.addKeyedItem("5/6", Byte.valueOf((byte)4));
    fecCombo.addKeyedItem("7/8", Byte.valueOf((byte)5));
    fecCombo.addActionListener(listener);

    // Row 0 of the bordered details panel holds the bit rate, with the four combos that drive it
    // in rows 1 to 4.
    detailsPanel.add(bitRateLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 10, 0, 5), 0, 0));
    detailsPanel.add(bitRateField, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 10), 0, 0));
    detailsPanel.add(bandwidthLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 5), 0, 0));
    detailsPanel.add(bandwidthCombo, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 10), 0, 0));
    detailsPanel.add(guardIntervalLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 5), 0, 0));
    detailsPanel.add(guardIntervalCombo, new GridBagConstraints(1, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 10), 0, 0));
    detailsPanel.add(constellationLabel, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 5), 0, 0));
    detailsPanel.add(constellationCombo, new GridBagConstraints(1, 3, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 10), 0, 0));
    detailsPanel.add(fecLabel, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 5), 0, 0));
    detailsPanel.add(fecCombo, new GridBagConstraints(1, 4, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 10), 0, 0));

    setLayout(new GridBagLayout());
    add(regionLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 5), 0, 0)); 
    add(regionCombo, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 10), 0, 0));
    add(channelLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 5), 0, 0)); 
    add(channelCombo, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 10), 0, 0));
    add(frequencyLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 5), 0, 0)); 
    add(frequencyField, new GridBagConstraints(1, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 10), 0, 0));
    add(fftModeLabel, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 5), 0, 0)); 
    add(fftModeCombo, new GridBagConstraints(1, 3, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 10), 0, 0)); 
    add(powerLabel, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 5), 0, 0)); 
    add(powerCombo, new GridBagConstraints(1, 4, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 10), 0, 0)); 
    add(spectralInversionBox, new GridBagConstraints(0, 5, 2, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
    // Only the details panel gets vertical weight, so extra height goes to it and the rows above
    // stay at the top.
    add(detailsPanel, new GridBagConstraints(0, 6, 2, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
  }

  private void loadSettings()
  {
    // This tab reuses TransmissionSettings fields. Symbol rate holds the frequency in kHz, code
    // rate the FFT mode and bandwidth the power. Hierarchy holds the spectral inversion flag,
    // constellation the bandwidth and outer FEC the guard interval. Inner FEC holds the
    // constellation and guard interval the FEC. getSettings writes the same pairings, so saving
    // right after loading keeps each value.
    TransmissionSettings ts = settings.getOutputConfig();
    FrequencyRange fr = null;
    // Right after initComponents no region is selected, so in the constructor this is null and the
    // search starts with the loop below.
    Broadcaster broadcaster = (Broadcaster)regionCombo.getSelectedItem();
    int fftMode = 0;
    
    // FFT mode code (0 / 2) to the 2K / 8K value used by the frequency ranges
    switch (ts.getCodeRate())
    {
      // For example, a stored code of 2 gives 8, and any code other than 0 or 2 leaves 0.
      case 0:
        fftMode = 2;
        
        break;
        
      case 2:
        fftMode = 8;
        
        break;
        
      default:
        break;
    }
    
    if (broadcaster != null)
    {
      fr = broadcaster.findMatchingRange(ts.getSymbolRate(), ts.getConstellation(), (byte)fftMode);
    }
    
    // Falls back to the first broadcaster, in list order, that has a range matching the stored
    // frequency, bandwidth and FFT value; broadcaster ends up holding that match, or the last one
    // tried if none matched.
    Enumeration locations = transponders.elements();
    
    while ((locations.hasMoreElements()) && (fr == null))
    {
      broadcaster = (Broadcaster)locations.nextElement();
      fr = broadcaster.findMatchingRange(ts.getSymbolRate(), ts.getConstellation(), (byte)fftMode);
    }

    try
    {
      if (fr != null)
      {
        // Selecting the region can rebuild channels through its listener; updateChannels is still
        // called so the list is filled before the stored channel index is chosen.
        regionCombo.setSelectedItem(broadcaster);
        updateChannels();
        channelCombo.setSelectedItem(new Integer(fr.toIndex(ts.getSymbolRate())));
      }
      else
      {
        // With no matching range, the frequency is shown as stored with no region or channel, so
        // it can still be saved as is.
        regionCombo.setSelectedIndex(-1);
        channelCombo.setSelectedIndex(-1);
        frequencyField.setText(Integer.toString(ts.getSymbolRate()));
      }
    }
    catch (Exception e)
    {
      // Any failure while selecting falls back to the same unmatched view.
      regionCombo.setSelectedIndex(-1);
      channelCombo.setSelectedIndex(-1);
      frequencyField.setText(Integer.toString(ts.getSymbolRate()));
    }

    // These run after the region and channel are set, so the stored codes replace any bandwidth or
    // FFT mode picked from the channel's range.
    fftModeCombo.selectByValue(new Byte(ts.getCodeRate()));
    powerCombo.selectByValue(new Integer(ts.getBandwidth()));
    spectralInversionBox.setSelected((ts.getHierarchy() == 1));
    bandwidthCombo.selectByValue(new Byte(ts.getConstellation()));
    guardIntervalCombo.selectByValue(new Byte(ts.getFecOuter()));
    constellationCombo.selectByValue(new Byte(ts.getFecInner()));
    fecCombo.selectByValue(new Byte(ts.getGuardInterval()));
  }

  public final boolean isValidInput()
  {
    // Every check runs even after one fails, so each label's error mark is set or cleared in one
    // pass. Region and channel are not required; a frequency that parses as an int is enough.
    boolean valid = true;

    try
    {
      Integer.parseInt(frequencyField.getText());
      frequencyLabel.setError(false);
    }
    catch (Exception e)
    {
      valid = false;
      frequencyLabel.setError(true);
    }

    if (fftModeCombo.getSelectedIndex() == -1)
    {
      valid = false;
      fftModeLabel.setError(true);
    }
    else
      fftModeLabel.setError(false);

    if (powerCombo.getSelectedIndex() == -1)
    {
      valid = false;
      powerLabel.setError(true);
    }
    else
      powerLabel.setError(false);
    
    if (bandwidthCombo.getSelectedIndex() == -1)
    {
      valid = false;
      bandwidthLabel.setError(true);
    }
    else
      bandwidthLabel.setError(false);

    if (guardIntervalCombo.getSelectedIndex() == -1)
    {
      valid = false;
      guardIntervalLabel.setError(true);
    }
    else
      guardIntervalLabel.setError(false);

    if (constellationCombo.getSelectedIndex() == -1)
    {
      valid = false;
      constellationLabel.setError(true);
    }
    else
      constellationLabel.setError(false);

    if (fecCombo.getSelectedIndex() == -1)
    {
      valid = false;
      fecLabel.setError(true);
    }
    else
      fecLabel.setError(false);

    return valid;
  }

  public final TransmissionSettings getSettings()
  {
    // Each combo needs a selection, which isValidInput enforces, because its value is cast and
    // unboxed directly; the dialog calls this only after that check passes.
    TransmissionSettings ts = new TransmissionSettings();
    
    try
    {
      // If the frequency does not parse, setSymbolRate is skipped and the new object keeps its own
      // value.
      ts.setSymbolRate((int)Long.parseLong(frequencyField.getText()));
    }
    catch (Exception e)
    {;}
    
    ts.setCodeRate(((Byte)fftModeCombo.getSelectedValue()).byteValue());
    ts.setBandwidth(((Integer)powerCombo.getSelectedValue()).intValue());
    
    if (spectralInversionBox.isSelected())
      ts.setHierarchy((byte)1);
    else
      ts.setHierarchy((byte)0);

    ts.setConstellation(((Byte)bandwidthCombo.getSelectedValue()).byteValue());
    ts.setFecOuter(((Byte)guardIntervalCombo.getSelectedValue()).byteValue());
    ts.setFecInner(((Byte)constellationCombo.getSelectedValue()).byteValue());
    ts.setGuardInterval(((Byte)fecCombo.getSelectedValue()).byteValue());
    
    return ts;
  }

  private void applyBitRate()
  {
    updating = true;

    try
    {
      // Text containing a comma goes through parseLongWithCommas and other text through
      // Long.parseLong; either result is cut to int.
      int bitRate = 0;
      
      if (bitRateField.getText().indexOf(",") != -1)
        bitRate = (int)com.cytaria.polarcommons.ByteUtils.parseLongWithCommas(bitRateField.getText());
      else
        bitRate = (int)Long.parseLong(bitRateField.getText());
      
      byte banwidth = ((Byte)bandwidthCombo.getSelectedValue()).byteValue();
      // ConfigTable picks guard interval, constellation and FEC codes for the typed rate at the
      // selected bandwidth; the bandwidth itself is kept.
      byte guardInterval = calculator.getRateCode(bitRate, banwidth);
      byte constellation = calculator.getLanesCode(bitRate, banwidth);
      byte fec = calculator.getFractionCode(bitRate, banwidth);
      guardIntervalCombo.selectByValue(new Byte(guardInterval));
      constellationCombo.selectByValue(new Byte(constellation));
      fecCombo.selectByValue(new Byte(fec));
      // The field is then rewritten with the rate those codes give, which can differ from the
      // typed value.
      updateBitRate();
    }
    catch (Exception e)
    {;}

    // Reached on both the normal and the caught path, so the flag is always cleared; an unparsable
    // rate or a missing bandwidth leaves every combo as it was.
    updating = false;
  }

  private void updateBitRate()
  {
    try
    {
      // If any of the four combos has no selection, the exception is swallowed and the field keeps
      // its old text.
      byte bandwidth = ((Byte)bandwidthCombo.getSelectedValue()).byteValue();
      byte constellation = ((Byte)constellationCombo.getSelectedValue()).byteValue();
      byte fec = ((Byte)fecCombo.getSelectedValue()).byteValue();
      byte guardInterval = ((Byte)guardIntervalCombo.getSelectedValue()).byteValue();
      int bitRate = calculator.computeBits(bandwidth, constellation, fec, guardInterval);
      // shown as an unsigned 32-bit value
      long value = bitRate & 0xFFFFFFFFL;
      // For example, a result of -1 shows as 4294967295 rather than a negative number.
      bitRateField.setText(Long.toString(value));
    }
    catch (Exception e)
    {;}
  }

  private void updateFrequency()
  {
    // Each missing step (no region, no channel, or no range at that channel) clears the frequency
    // field and stops.
    Broadcaster broadcaster = (Broadcaster)regionCombo.getSelectedItem();
    Integer channelIndex = null;
    FrequencyRange range = null;

    if (broadcaster == null)
    {
      frequencyField.setText("");
      return;
    }

    channelIndex = (Integer)channelCombo.getSelectedItem();

    if (channelIndex == null)
    {
      frequencyField.setText("");
      return;
    }

    range = broadcaster.findRangeAt(channelIndex);

    if (range == null)
    {
      frequencyField.setText("");
      return;
    }

    try
    {
      frequencyField.setText(Integer.toString(range.toValue(channelIndex.intValue())));
      
      // Steps other than 6, 7 or 8 MHz leave the bandwidth combo unchanged.
      switch (range.getStepMhz())
      {
        case 6:
          bandwidthCombo.selectByKey("6");
          break;
          
        case 7:
          bandwidthCombo.selectByKey("7");
          break;
          
        case 8:
          bandwidthCombo.selectByKey("8");
          break;
      }

      // A range value of 2 selects 2K and 8 selects 8K, the same 2/8 form that loadSettings and
      // updateChannelFromFrequency use to search ranges; other values leave the FFT combo
      // unchanged.
      switch (range.getPolarization())
      {
        case 2:
          fftModeCombo.selectByKey("2K");
          break;
          
        case 8:
          fftModeCombo.selectByKey("8K");
          break;
      }
    }
    catch (Exception e)
    {;}
    
  }

  private void updateChannels()
  {
    // With no region the frequency is cleared, but the old channel list stays in place.
    Broadcaster broadcaster = (Broadcaster)regionCombo.getSelectedItem();

    if (broadcaster == null)
    {
      frequencyField.setText("");
      return;
    }

    if (broadcaster.getFrequencyRanges().size() > 0)
    {
      // A TreeSet merges overlapping ranges and sorts them ascending; for example, ranges 21 to 24
      // and 23 to 26 give the six channels 21 to 26.
      TreeSet set = new TreeSet();
      Enumeration enumeration = broadcaster.getFrequencyRanges().elements();

      while (enumeration.hasMoreElements())
      {
        FrequencyRange range = (FrequencyRange)enumeration.nextElement();
        int i = range.getBaseIndex();
        
        // Both ends of each range are included.
        while (i <= range.getLastIndex())
        {
          set.add(i);
          i++;
        }
      }

      // The previous choice is read before the combo is emptied and is reselected only if the new
      // region still has that channel.
      Integer channel = (Integer)channelCombo.getSelectedItem();
      channelCombo.removeAllItems();
      Iterator iterator = set.iterator();
      
      while (iterator.hasNext())
        channelCombo.addItem(((Integer)iterator.next()).intValue());

      if ((channel != null) && (set.contains(channel)))
        channelCombo.setSelectedItem(channel);
    }
    else
    {
      // A region without ranges leaves no channels and a blank frequency.
      channelCombo.removeAllItems();
      frequencyField.setText("");
    }
  }

  private void updateChannelFromFrequency()
  {
    // Without a region there is no range to match, so the channel is simply deselected.
    Broadcaster broadcaster = (Broadcaster)regionCombo.getSelectedItem();

    if (broadcaster == null)
    {
      channelCombo.setSelectedIndex(-1);
      return;
    }

    try
    {
      int freq = Integer.parseInt(frequencyField.getText());
      frequencyLabel.setError(false);
      // The FFT code is translated back to range form, so code 2 (8K) searches with 8 and any
      // other code with 2; the bandwidth code is passed as the plain 6, 7 or 8.
      FrequencyRange fr = broadcaster.findMatchingRange(freq, ((Byte)bandwidthCombo.getSelectedValue()).intValue(), 
              (byte)((((Byte)fftModeCombo.getSelectedValue()).byteValue() == 2) ? 8 : 2));

      if (fr == null)
      {
        // A frequency outside every range of the region deselects the channel but keeps the typed
        // text.
        channelCombo.setSelectedIndex(-1);
      }
      else
      {
        int channelIndex = fr.toIndex(freq);
        channelCombo.setSelectedItem(new Integer(channelIndex));
      }
    }
    catch (Exception e)
    {
      // Unparsable text, or any failure while matching, marks the frequency label as an error.
      frequencyLabel.setError(true);
    }
  }

}

/*
 * Edits how one service table's content is sourced: generated automatically with a cadence and a
 * tag-specific options panel, taken from the original contribution, or taken from an external IP,
 * port and bit rate. The constructor builds only the sections whose source numbers are in the
 * given types, and for table type 102 it makes their fields read-only. bind must then load a Table
 * entry and a ServiceRef before refreshFields, validateInput or saveSelected are called, because
 * those read the bound objects and the options panel that bind creates. Radio clicks go through
 * onSourceChanged, which enables the matching section or, when locked, restores the bound choice.
 * The panel numbers sources 0, 1, 2 (automatic, original, external) while the ServiceRef uses 0,
 * 3, 2, and bind and the save methods translate between them.
 */
package com.cytaria.polarplusmanager.userinterface;

import zenraro.tables.Table;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.ipmux.AbstractDescriptorPanel;
import com.cytaria.polarplusmanager.userinterface.ipmux.CaDescriptorListPanel;
import com.cytaria.polarplusmanager.userinterface.ipmux.DescriptorEditorPanel;
import com.cytaria.polarplusmanager.userinterface.ipmux.NoOpPanel;
import com.cytaria.polarplusmanager.userinterface.ipmux.NitConfigPanel;
import com.cytaria.polarplusmanager.userinterface.ipmux.ProgramDescriptorPanel;
import com.cytaria.polarplusmanager.vegamux.ServiceRef;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public final class ServiceInfoTablePanel
    extends PaintedPanel
    implements TraceLog
{
    // Common to all tables
    private ErrorLabel pidLabel = null;
    /**
     * Never editable. It shows the entry's kind as 0x-prefixed upper-case hex and is hidden by
     * bind unless the entry's tag is 2.
     */
    private JTextField pidField = null;

    
    // Automatic section only
    private JScrollPane automaticScrollPane = null;
    /**
     * Null unless type 0 was offered. It has no text because it shares a grid cell with the scroll
     * pane, whose titled border supplies the label.
     */
    private JRadioButton automaticRadio = null;
    private JPanel automaticPanel = null;
    private ErrorLabel cadenceLabel = null;
    private JTextField cadenceField = null;
    private JPanel automaticContentPanel = null;
    /**
     * Created in bind from the entry's tag. setAutomaticEnabled, validateAutomatic, loadFromEntry
     * and saveAutomatic call it, so they need a bound entry with a recognised tag.
     */
    private AbstractDescriptorPanel optionsPanel = null;
    
    // Original contribution section
    private JRadioButton originalRadio = null;
    
    // External contribution section
    private JPanel externalPanel = null;
    /**
     * Null unless type 2 was offered; like the automatic radio it has no text and sits over its
     * section's titled border.
     */
    private JRadioButton externalRadio = null;
    private ErrorLabel bitRateLabel = null;
    private JTextField bitRateField = null;
    private ErrorLabel ipLabel = null;
    private IpAddressField ipField = null;
    private ErrorLabel portLabel = null;
    private JTextField portField = null;
    
    // State
    private byte tableType;
    /**
     * Set by bind; supplies the PID (kind), the tag that picks the options panel, and the cadence
     * stored as max size.
     */
    private Table serviceEntry;
    /**
     * Holds the source type in its own numbering (0 automatic, 2 external, 3 original) and the
     * host EntryList read and written for the external source.
     */
    private ServiceRef muxController;
    /**
     * Last source passed to selectSource, in panel numbering; onSourceChanged uses it to undo
     * clicks while the table type is locked.
     */
    private byte selectedType;
        
    /**
     * types is searched with contains(new Byte(...)), and Byte.equals matches only Byte objects,
     * so the vector must hold Byte values; an Integer 0 would not enable the automatic section.
     * Any exception while building is logged and not rethrown, which can leave a partly built
     * panel.
     */
    public ServiceInfoTablePanel(
        Vector types,
        byte tableType)
    {
        try
        {
            this.tableType = tableType;
            // Layout must come first because disableEditingIfLocked touches the fields that
            // buildLayout creates.
            buildLayout(types);
            disableEditingIfLocked();
        }
        catch (Exception e)
        {
            LOGGER.error("Creating service information table panel.", e);
        }
    }
    
    private void buildLayout(
        Vector types)
    {
        // Layout the main panel.
        setLayout(new GridBagLayout());
        
        // Create label and field for PIDs.
        pidLabel = new ErrorLabel("PID");
        pidField = new JTextField();
        
        // Add PID controls.
        add(pidLabel,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                0,
                0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(15,  2, 0, 2),
                0,
                0));
        // Weight x of 1 gives this field all spare width in column 1, while the label in column 0
        // keeps its preferred width.
        add(pidField,
            new GridBagConstraints(
                1,
                0,
                1,
                1,
                1,
                0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(10, 2, 0, 2),
                0,
                0));
        
        // Create table type section.
        int nextTypeRowIndex = 1;

        // One group spans every radio that is created, so picking one deselects the others
        // whatever sections exist.
        ButtonGroup radioGroup = new ButtonGroup();
        
        // Create source change listener.        
        ActionListener sourceListener = new ActionListener()
        {
            // All radios share this listener. It runs on user clicks but not on setSelected from
            // selectSource, because setSelected fires no ActionEvent, so selectSource cannot loop
            // back here.
            public final void actionPerformed(
                ActionEvent event)
            {
                onSourceChanged();
            }
        };
                
        // Check for automatic type.
        if (types.contains(new Byte((byte) 0)))
        {
            // Create automatic section.
            automaticPanel = new JPanel(new GridBagLayout());
            // Panels are made non-opaque throughout so the painted parent shows through them.
            automaticPanel.setOpaque(false);
            
            automaticRadio = new JRadioButton();
            automaticRadio.setOpaque(false);
            automaticRadio.addActionListener(sourceListener);
            radioGroup.add(automaticRadio);
            
            cadenceLabel = new ErrorLabel("Cadence (ms)");
            cadenceField = new JTextField();
            
            // Empty until bind adds the tag-specific options panel at (0,0); it spans both columns
            // below the cadence row and fills the remaining space.
            automaticContentPanel = new JPanel(new GridBagLayout());
            automaticContentPanel.setOpaque(false);
            
            automaticPanel.add(
                cadenceLabel,
                new GridBagConstraints(
                    0,
                    0,
                    1,
                    1,
                    0,
                    0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE,
                    new Insets(0, 2, 2, 2),
                    0,
                    0));
            automaticPanel.add(
                cadenceField,
                new GridBagConstraints(
                    1,
                    0,
                    1,
                    1,
                    1,
                    0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 2, 2),
                    0,
                    0));
            automaticPanel.add(
                automaticContentPanel,
                new GridBagConstraints(
                    0,
                    1,
                    2,
                    1,
                    1,
                    1,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0),
                    0,
                    0));
            
            // The automatic section is wrapped in a scroll pane so a tall options panel can
            // scroll. The viewport is made non-opaque separately because its opacity is its own
            // property and is not taken from the scroll pane.
            automaticScrollPane = new JScrollPane(automaticPanel);
            automaticScrollPane.setBorder(new TitledBorder("       Automatic table generation"));
            automaticScrollPane.setOpaque(false);
            automaticScrollPane.getViewport().setOpaque(false);
            
            // The radio is added before the scroll pane that shares cell (0,1), giving it the
            // lower child index, which Swing paints last, so the radio stays on top. The 10-pixel
            // left inset and the blanks that start the border title leave room for it.
            add(
                automaticRadio,
                new GridBagConstraints(
                    0,
                    1,
                    2,
                    1,
                    1,
                    0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE,
                    new Insets(2, 10, 0, 0),
                    0,
                    0));
            // Weight y of 1 with BOTH fill makes this section take all vertical slack, which is
            // why the trailing spacer is added only when this section is absent.
            add(
                automaticScrollPane,
                new GridBagConstraints(
                    0,
                    1,
                    2,
                    1,
                    1,
                    1,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH,
                    new Insets(4, 3, 0, 0),
                    0,
                    0));
            
            // The automatic section always takes row 1, so later sections start at row 2 when it
            // exists and at row 1 otherwise.
            nextTypeRowIndex++;
        }
        
        // Check for original type.
        if (types.contains(new Byte((byte) 1)))
        {
            // Create original section.
            originalRadio = new JRadioButton("Original Contribution");
            originalRadio.setOpaque(false);
            originalRadio.addActionListener(sourceListener);
            radioGroup.add(originalRadio);
            
            // The original source has no fields, so it is a plain labelled radio on its own row.
            add(
                originalRadio,
                new GridBagConstraints(
                    0,
                    nextTypeRowIndex,
                    2,
                    1,
                    1,
                    0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL,
                    new Insets(0, 10, 0, 0),
                    0,
                    0));
            
            // With types {0, 1, 2}, automatic takes row 1, original row 2 and external row 3.
            nextTypeRowIndex++;
        }
        
        // Check for external type.
        if (types.contains(new Byte((byte) 2)))
        {
            // Create external section.
            externalPanel = new JPanel(new GridBagLayout());
            externalPanel.setOpaque(false);
            externalPanel.setBorder(new TitledBorder("       External contribution"));
            
            externalRadio = new JRadioButton();
            externalRadio.setOpaque(false);
            externalRadio.addActionListener(sourceListener);
            radioGroup.add(externalRadio);
            
            bitRateLabel = new ErrorLabel("Bit Rate");
            bitRateField = new JTextField();
            bitRateField.setMaximumSize(new Dimension(150, 20));
            
            ipLabel = new ErrorLabel("IP");
            ipField = new IpAddressField();
            
            portLabel = new ErrorLabel("Port");
            portField = new JTextField();
            portField.setMaximumSize(new Dimension(150, 20));
            
            externalPanel.add(
                bitRateLabel,
                new GridBagConstraints(
                    0,
                    0,
                    1,
                    1,
                    0,
                    0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE,
                    new Insets(2, 10, 0, 0),
                    0,
                    0));
            externalPanel.add(
                bitRateField,
                new GridBagConstraints(
                    1,
                    0,
                    1,
                    1,
                    0.5,
                    0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL,
                    new Insets(2, 0, 0, 10),
                    0,
                    0));
            externalPanel.add(
                ipLabel,
                new GridBagConstraints(
                    0,
                    1,
                    1,
                    1,
                    0,
                    0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE,
                    new Insets(2, 10, 0, 0),
                    0,
                    0));
            externalPanel.add(
                ipField,
                new GridBagConstraints(
                    1,
                    1,
                    1,
                    1,
                    0.5,
                    0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL,
                    new Insets(2, 0, 0, 10),
                    0,
                    0));
            externalPanel.add(
                portLabel,
                new GridBagConstraints(
                    0,
                    2,
                    1,
                    1,
                    0,
                    0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE,
                    new Insets(2, 10, 0, 0),
                    0,
                    0));
            externalPanel.add(
                portField,
                new GridBagConstraints(
                    1,
                    2,
                    1,
                    1,
                    0.5,
                    0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL,
                    new Insets(2, 0, 0, 10),
                    0,
                    0));
            
            // The same shared-cell arrangement as the automatic section: the radio, added first,
            // is drawn over the external panel's border title in the same row.
            add(externalRadio,
                new GridBagConstraints(
                    0,
                    nextTypeRowIndex,
                    2,
                    1,
                    1,
                    0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE,
                    new Insets(0, 10, 0, 0),
                    0,
                    0));
            // Weight y of 0 keeps the external panel at its preferred height, leaving vertical
            // slack to the automatic section or the spacer.
            add(externalPanel,
                new GridBagConstraints(
                    0,
                    nextTypeRowIndex,
                    2,
                    1,
                    1,
                    0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0),
                    0,
                    0));
            
            // The index now points at the first free row, which the spacer uses.
            nextTypeRowIndex++;
        }
        
        // Add empty panel for spacing.
        if (automaticPanel == null)
        {
            // Without the automatic section no row has vertical weight, so this weighted spacer
            // takes the slack and keeps the sections at the top. For types {1, 2}, original is in
            // row 1, external in row 2 and the spacer in row 3.
            add(
                new PaintedPanel(),
                new GridBagConstraints(
                    0,
                    nextTypeRowIndex,
                    2,
                    1,
                    1,
                    1,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0),
                    0,
                    0));
        }
    }
    
    /**
     * The PID is never editable. Table type 102 locks the cadence and external fields, but the
     * radios stay clickable, and onSourceChanged reverts those clicks. The options panel receives
     * tableType itself in bind.
     */
    private void disableEditingIfLocked()
    {
        // Disable the PID.
        pidField.setEditable(false);
        
        // Disable editing when the table type is locked.
        if (tableType == 102)
        {
            // Disable editing for automatic table type.
            if (automaticPanel != null)
            {
                // Guarded by the panel check because cadenceField exists only when the automatic
                // section was built.
                cadenceField.setEditable(false);
            }
            
            // Disable editing for external table type.
            if (externalPanel != null)
            {
                bitRateField.setEditable(false);
                ipField.setFieldsEditable(false);
                portField.setEditable(false);
            }
        }
    }
    
    /**
     * Stores the choice and selects the matching radio. A value outside 0 to 2 selects nothing but
     * is still stored.
     */
    private void selectSource(
        byte sourceType)
    {
        selectedType = sourceType;
        
        // 0 = automatic, 1 = original, 2 = external.
        switch (sourceType)
        {
        // The radio for the requested type must exist, which means that type was in the
        // constructor's types.
        case 0:
            automaticRadio.setSelected(true);
            break;
        case 1:
            originalRadio.setSelected(true);
            break;
        case 2:
            externalRadio.setSelected(true);
            break;
        }
    }
    
    /**
     * Does nothing when the automatic section was not built; otherwise optionsPanel must already
     * have been created by bind.
     */
    private void setAutomaticEnabled(
        boolean enabled)
    {
        if (automaticPanel != null)
        {
            cadenceLabel.setEnabled(enabled);
            cadenceField.setEnabled(enabled);
            optionsPanel.setEnabled(enabled);
        }
    }
    
    private void setExternalEnabled(
        boolean enabled)
    {
        if (externalPanel != null)
        {
            bitRateLabel.setEnabled(enabled);
            bitRateField.setEnabled(enabled);
            ipLabel.setEnabled(enabled);
            ipField.setEnabled(enabled);
            portLabel.setEnabled(enabled);
            portField.setEnabled(enabled);
        }
    }
    
    /**
     * When the type is locked (102), a click reselects the stored choice. For example, if the
     * bound source is external and the user clicks automatic, the external radio is reselected and
     * the enabled states stay as they were.
     */
    private void onSourceChanged()
    {
        // Handle change in source selection.
        if (tableType == 102)
        {
            // Restore the previous selection.
            selectSource(selectedType);
        }
        else
        {
            // getSelectedSource returns -1 when no radio is selected, which matches no case and
            // changes nothing.
            switch (getSelectedSource())
            {
            case 0:
                setAutomaticEnabled(true);
                setExternalEnabled(false);
                break;
            case 2:
                setAutomaticEnabled(false);
                setExternalEnabled(true);
                break;
            // The original source has no fields of its own, so both sections are disabled.
            case 1:
                setAutomaticEnabled(false);
                setExternalEnabled(false);
                break;
            }
        }
    }
    
    /**
     * Both checks always run, so every invalid field is marked in a single pass, not just the
     * first one.
     */
    private boolean validateAutomatic()
    {
        boolean result = true;
        
        // Validate the cadence.
        try
        {
            // parseInt rejects an empty field and text with commas such as "1,000", which are
            // caught below. "0" and "-5" are turned into errors by the explicit check, while "100"
            // passes.
            int cadence = Integer.parseInt(cadenceField.getText());
            if (cadence <= 0)
            {
                throw new Exception();
            }
            else
            {
                cadenceLabel.setError(false);
            }
        }
        catch (Exception e)
        {
            // Mark as invalid.
            result = false;
            
            cadenceLabel.setError(true);
        }
        
        // The options panel's result affects only the return value; this method marks no label for
        // it.
        if (!optionsPanel.isDataValid())
        {
            // Mark as invalid.
            result = false;
        }
        
        return result;
    }
    
    /**
     * Each field is checked independently and its label's error mark is set or cleared, so a later
     * call clears marks on fields that have been corrected.
     */
    private boolean validateExternal()
    {
        // Start with valid.
        boolean result = true;
        
        // Validate the bit rate.
        try
        {
            // The value is only parsed, not range-checked; ByteUtils.parseLongWithCommas allows
            // grouped input such as "2,000,000".
            ByteUtils.parseLongWithCommas(bitRateField.getText());
            
            bitRateLabel.setError(false);
        }
        catch (Exception e)
        {
            // Mark as invalid.
            result = false;
            
            bitRateLabel.setError(true);
        }
        
        // Validate the IP.
        InetAddress address = ipField.getAddress();
        try
        {
            if (address == null)
            {
                // Mark as invalid.
                result = false;
                
                ipLabel.setError(true);
            }
            else if (address.equals(InetAddress.getByName("255.255.255.255")))
            {
                // Mark as invalid.
                result = false;
                
                ipLabel.setError(true);
            }
            else if (address.getAddress()[0] == (byte)0x00)
            {
                // Mark as invalid.
                result = false;
                
                ipLabel.setError(true);
            }
            else if (address.getAddress()[3] == (byte)0x00 || address.getAddress()[3] == (byte)0xFF)
            {
                // Mark as invalid.
                result = false;
                
                ipLabel.setError(true);
            }
            else
            {
                ipLabel.setError(false);
            }
        }
        catch (Exception e)
        {
            // Mark as invalid.
            result = false;

            ipLabel.setError(true);
        }
        
        // Validate the port.
        try
        {
            int port = Integer.parseInt(portField.getText());
            // The inclusive range is 1023 to 65535: 1022 and 65536 fail, and 1023 and 65535 pass.
            if (port < 1023 || port > 65535)
            {
                throw new Exception();
            }
            else
            {
                portLabel.setError(false);
            }
        }
        catch (Exception e)
        {
            // Mark as invalid.
            result = false;
            
            portLabel.setError(true);
        }
        
        return result;
    }
    
    /**
     * Rereads the PID and cadence from the bound entry and resets the options panel. refreshFields
     * calls it only while automatic is selected.
     */
    private void loadFromEntry()
    {        
        // Masking keeps the low 16 bits, so a kind of 4096 shows as "0x1000" and a sign-extended
        // -1 as "0xFFFF", not "0xFFFFFFFF".
        pidField.setText("0x" + Integer.toHexString(serviceEntry.getKind() & 0xFFFF).toUpperCase());
        cadenceField.setText(Integer.toString(serviceEntry.getMaxSize()));
        
        optionsPanel.reset();
    }
    
    /**
     * Assumes validateAutomatic passed; an unparseable cadence throws NumberFormatException to the
     * caller.
     */
    private void saveAutomatic()
    {
        // The cadence is parsed before anything is written, so a parse failure leaves the options,
        // entry and controller unchanged.
        int cadence = Integer.parseInt(cadenceField.getText());
                
        optionsPanel.build();
        
        serviceEntry.setMaxSize(cadence);
        // Switching from another source also clears the host, dropping any external address. If
        // the controller was already automatic, its host is left as it is.
        if (muxController.getType() != 0)
        {
            muxController.setType((byte) 0);
            muxController.setHost(null);
        }
    }
    
    /**
     * Assumes validateExternal passed; bad bit rate or port text throws to the caller.
     */
    private void saveExternal()
    {
        // The parsed long is narrowed to int, keeping only its low 32 bits.
        int bitRate = (int)ByteUtils.parseLongWithCommas(bitRateField.getText());
        Inet4Address address = ipField.getAddress();
        int port = Integer.parseInt(portField.getText());
        
        // Unlike the other saves, the host is not cleared here, so an existing external host is
        // updated in place.
        if (muxController.getType() != 2)
        {
            muxController.setType((byte) 2);
        }
        
        EntryList entry = muxController.getHost();
        // With no host yet, a new ServiceTableCache owner and a single-port AddressRange are built
        // and attached.
        if (entry == null)
        {
            ServiceTableCache service = new ServiceTableCache();
            service.setBitRate(bitRate);
            
            AddressRange ar = new AddressRange(address, port);
            
            entry = new EntryList(service, ar);
            
            muxController.setHost(entry);
        }
        else
        {
            // The casts expect the host layout this method creates: a ServiceTableCache owner and
            // an AddressRange first entry.
            ServiceTableCache service = (ServiceTableCache) entry.getOwner();
            service.setBitRate(bitRate);
            
            // The port is stored with setSinglePort, and bind reads it back with getMinPort.
            AddressRange ar = (AddressRange)entry.getFirstEntry();
            ar.setAddress(address);
            ar.setSinglePort(port);
        }
    }
    
    /**
     * The original source keeps no settings, so switching to it clears the host.
     */
    private void saveOriginal()
    {
        if (muxController.getType() != 3)
        {
            muxController.setType((byte) 3);
            muxController.setHost(null);
        }
    }
    
    /**
     * Null until bind has run.
     */
    public final Table getServiceEntry()
    {
        return serviceEntry;
    }
    
    /**
     * Checks the radios in the order automatic, original, external, skipping sections that were
     * not built. It returns -1 when none is selected, and the cast to byte keeps -1.
     */
    public final byte getSelectedSource()
    {
        int result = -1;
        
        if (automaticRadio != null && automaticRadio.isSelected())
        {
            result = 0;
        }
        else if (originalRadio != null && originalRadio.isSelected())
        {
            result = 1;
        }
        else if (externalRadio != null && externalRadio.isSelected())
        {
            result = 2;
        }
        
        return (byte)result;
    }
    
    /**
     * The service argument is passed only to the options panel's bind. Calling this more than once
     * adds another options panel to the automatic content panel.
     */
    public final void bind(
        Table serviceEntry,
        ServiceRef muxController,
        ServiceTableCache service)
    {
        // Save the entries.
        this.serviceEntry = serviceEntry;
        this.muxController = muxController;
        
        // Set the PID.
        pidField.setText("0x" + Integer.toHexString(serviceEntry.getKind() & 0xFFFF).toUpperCase());
        
        // Handle PID visibility.
        if (serviceEntry.getTag() != 2)
        {
            // Only entries with tag 2 show the PID row.
            pidLabel.setVisible(false);
            pidField.setVisible(false);
        }
        
        // Check for automatic panel.
        if (automaticPanel != null)
        {
            // Set the cadence.
            cadenceField.setText(Integer.toString(serviceEntry.getMaxSize()));
            
            // Handle the table type.
            switch (serviceEntry.getTag())
            {
            // Tags map to options panels as 64 Nit, 1 CA descriptor list, 0 no-op, 66 program
            // descriptor and 2 descriptor editor. Each panel receives tableType so it can apply
            // the same lock.
            case 64:
                optionsPanel = new NitConfigPanel(tableType);
                break;
            case 1:
                optionsPanel = new CaDescriptorListPanel(tableType);
                break;
            case 0:
                optionsPanel = new NoOpPanel(tableType);
                break;
            case 66:
                optionsPanel = new ProgramDescriptorPanel(tableType);
                break;
            case 2:
                optionsPanel = new DescriptorEditorPanel(tableType);
                break;
            // An unlisted tag leaves optionsPanel as it was, which is null on the first bind.
            default:
                break;
            }
            if (optionsPanel != null)
            {
                // The panel is bound to the entry before it is added to the layout.
                optionsPanel.bind(serviceEntry, service);
                automaticContentPanel.add(
                    optionsPanel,
                    new GridBagConstraints(
                        0,
                        0,
                        1,
                        1,
                        1,
                        1,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0),
                        0,
                        0));
            }
        }
        
        // Check for external range.
        if (externalPanel != null)
        {
            // Set the external fields.
            EntryList entry = muxController.getHost();
            // With no host, the bit rate, IP and port fields stay empty.
            if (entry != null)
            {
                // Set the bit rate.
                bitRateField.setText(Integer.toString(entry.getOwner().getBitRate() & 0xFFFFFFFF));
                
                // Set the IP and port.
                AddressRange addressRange = (AddressRange)entry.getFirstEntry();
                // Only the first AddressRange is shown, and its minimum port fills the port field.
                ipField.setAddress((Inet4Address)addressRange.getAddress());
                portField.setText(Integer.toString(addressRange.getMinPort()));
            }
        }
        
        // Set the type selection and enabled state (controller types: 0 = automatic, 2 = external, 3 = original).
        switch (muxController.getType())
        {
        // Controller types 0 and 2 map to the same panel numbers, and controller type 3 maps to
        // panel source 1. Any other type selects no radio and changes no enabled state.
        case 0:
            selectSource((byte) 0);
            setAutomaticEnabled(true);
            setExternalEnabled(false);
            break;
        case 2:
            selectSource((byte) 2);
            setAutomaticEnabled(false);
            setExternalEnabled(true);
            break;
        case 3:
            selectSource((byte) 1);
            setAutomaticEnabled(false);
            setExternalEnabled(false);
            break;
        }
    }
    
    /**
     * Only the automatic source reloads from the entry; with external, original or nothing
     * selected the fields keep their current text.
     */
    public final void refreshFields()
    {
        // Determine the type.
        switch (getSelectedSource())
        {
        case 0:
            loadFromEntry();
            break;
        }
    }
    
    /**
     * With original selected or nothing selected there is nothing to check, so the result stays
     * true.
     */
    public final boolean validateInput()
    {
        // Default to valid.
        boolean result = true;
        
        // Validate the selected type.
        switch (getSelectedSource())
        {
        case 0:
            result = validateAutomatic();
            break;
        case 2:
            result = validateExternal();
            break;
        }
        
        return result;
    }
    
    /**
     * Should follow a successful validateInput, since the save methods parse the field text
     * without handling errors. With no radio selected nothing is saved.
     */
    public final void saveSelected()
    {
        switch (getSelectedSource())
        {
        case 0:
            saveAutomatic();
            break;
        case 2:
            saveExternal();
            break;
        case 1:
            saveOriginal();
            break;
        }
    }
}

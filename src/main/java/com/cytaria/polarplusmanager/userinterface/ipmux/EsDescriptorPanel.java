/*
 * Shows one extended-info descriptor's initial object descriptor and its list of ES descriptors in
 * a read-only Swing form. The constructor builds the layout first and then loads the descriptor.
 * loadDescriptor fills the top fields, adds every ES descriptor to a one-column table and selects
 * the first row. That selection fires onEsSelectionChanged, which records the chosen ES in
 * selectedEsDescriptor and lets showSelectedEs copy its values into the lower "ES Descriptor"
 * panel. Text fields are made non-editable, both check boxes are disabled, the radio listeners
 * snap back to whatever the descriptor holds, and isInputValid always returns true.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.application.user.SortableTableModel;
import zenraro.tables.descriptor.ChannelDescriptor;
import zenraro.tables.descriptor.ExtendedInfoDescriptor;
import zenraro.tables.descriptor.NestedDescriptor;
import zenraro.tables.descriptor.NestedPayload;
import zenraro.tables.descriptor.ProtectedDataDescriptor;
import zenraro.tables.descriptor.SizedBlock;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Every component is created in a field initializer, so all of them exist before the constructor
 * body runs layoutComponents and loadDescriptor. The panel keeps only a reference to the
 * descriptor it shows and never writes back to it.
 */
final public class EsDescriptorPanel extends AbstractFieldPanel
{
    // Scope of IOD and IOD label
    private ErrorLabel scopeLabel = new ErrorLabel( );
    private JTextField scopeField = new JTextField( );
    private ErrorLabel iodLabel = new ErrorLabel( );
    private JTextField iodField = new JTextField( );

    /**
     * Initial object descriptor rows. loadDescriptor shows either the URL row or the
     * inline-profile rows, never both, depending on the sub-section's isUrl.
     */
    private ErrorLabel objectDescriptorIdLabel = new ErrorLabel( );
    private JTextField objectDescriptorIdField = new JTextField( );
    private JRadioButton urlRadio = new JRadioButton( );
    private JRadioButton profileIndicationsRadio = new JRadioButton( );
    private ErrorLabel descriptorUrlLabel = new ErrorLabel( );
    private JTextField descriptorUrlField = new JTextField( );
    private ErrorLabel includeInlineProfilesLabel = new ErrorLabel( );
    private JCheckBox includeInlineProfilesCheck = new JCheckBox( );
    private ErrorLabel sceneProfileLabel = new ErrorLabel( );
    private JTextField sceneProfileField = new JTextField( );
    private ErrorLabel audioProfileLabel = new ErrorLabel( );
    private JTextField audioProfileField = new JTextField( );
    private ErrorLabel visualProfileLabel = new ErrorLabel( );
    private JTextField visualProfileField = new JTextField( );
    private ErrorLabel graphicsProfileLabel = new ErrorLabel( );
    private JTextField graphicsProfileField = new JTextField( );

    /**
     * The table lists one row per ES descriptor. Selecting exactly one row fills the fields of
     * esDescriptorPanel below it.
     */
    private ErrorLabel esDescriptorListLabel = new ErrorLabel( );
    private EsDescriptorTableModel esDescriptorModel = new EsDescriptorTableModel( );
    private JTable esDescriptorTable = new JTable( esDescriptorModel );
    private JScrollPane esDescriptorScroll = new JScrollPane( esDescriptorTable );

    /**
     * Titled sub-panel holding the detail fields for the single ES descriptor currently selected
     * in the table.
     */
    private JPanel esDescriptorPanel = new JPanel( );
    private ErrorLabel esIdLabel = new ErrorLabel( );
    private JTextField esIdField = new JTextField( );
    private ErrorLabel streamPriorityLabel = new ErrorLabel( );
    private JTextField streamPriorityField = new JTextField( );
    private ErrorLabel dependsOnEsIdLabel = new ErrorLabel( );
    private JTextField dependsOnEsIdField = new JTextField( );
    private ErrorLabel esUrlLabel = new ErrorLabel( );
    private JTextField esUrlField = new JTextField( );
    private ErrorLabel objectProfileIndicationLabel = new ErrorLabel( );
    private JTextField objectProfileIndicationField = new JTextField( );
    private ErrorLabel streamTypeLabel = new ErrorLabel( );
    private JTextField streamTypeField = new JTextField( );
    private ErrorLabel upStreamLabel = new ErrorLabel( );
    private JCheckBox upStreamCheck = new JCheckBox( );
    private ErrorLabel decodingBufferSizeLabel = new ErrorLabel( );
    private JTextField decodingBufferSizeField = new JTextField( );
    private ErrorLabel maxBitrateLabel = new ErrorLabel( );
    private JTextField maxBitrateField = new JTextField( );
    private ErrorLabel avgBitrateLabel = new ErrorLabel( );
    private JTextField avgBitrateField = new JTextField( );
    private ErrorLabel specificInfoLabel = new ErrorLabel( );
    private JTextField specificInfoField = new JTextField( );
    private ErrorLabel slPacketHeaderLabel = new ErrorLabel( );
    private JTextField slPacketHeaderField = new JTextField( );

    private ExtendedInfoDescriptor descriptor; // The current IOD descriptor
    /**
     * Stays null before any row is selected and whenever several rows are selected; showSelectedEs
     * blanks every detail field in that case.
     */
    private NestedDescriptor selectedEsDescriptor; // The selected ES descriptor

    // --------------------------------------------------------------------------------
    public EsDescriptorPanel( ExtendedInfoDescriptor descriptor, byte mode ) {
        // The mode is handed to the superclass. setEnabled reads it later to decide whether
        // enabling has any effect.
        super( mode );
        // Any exception from layout or loading is caught and discarded, so construction always
        // returns. Components not reached before the exception keep their initial empty state.
        try {
            this.descriptor = descriptor;
            // Layout must run first, because it registers the table selection listener.
            // loadDescriptor's selection of row 0 relies on that listener to fill the ES detail
            // panel.
            layoutComponents( );
            loadDescriptor( );
        } catch( Exception ex ) {
        }
    }

    // --------------------------------------------------------------------------------
    @Override
    public final boolean isInputValid( ) {
        // Every input is made non-editable or disabled in loadDescriptor, and commitValue writes
        // nothing, so there is no user input to reject.
        return true;
    }

    // --------------------------------------------------------------------------------
    @Override
    public final void commitValue( ) {
    }

    // --------------------------------------------------------------------------------
    private void layoutComponents( ) {
        // Non-opaque, so the parent's background shows through. Radios and check boxes are set the
        // same way further down.
        setOpaque( false );

        // All components are added with fill NONE, so these preferred sizes are the sizes actually
        // shown. Every row is 20 px high, and labels are mostly 100 to 160 px wide.
        scopeLabel.setPreferredSize( new Dimension( 100, 20 ) );
        scopeField.setPreferredSize( new Dimension( 200, 20 ) );
        iodLabel.setPreferredSize( new Dimension( 100, 20 ) );
        iodField.setPreferredSize( new Dimension( 40, 20 ) );

        objectDescriptorIdLabel.setPreferredSize( new Dimension( 120, 20 ) );
        objectDescriptorIdField.setPreferredSize( new Dimension( 40, 20 ) );
        urlRadio.setPreferredSize( new Dimension( 100, 20 ) );
        profileIndicationsRadio.setPreferredSize( new Dimension( 140, 20 ) );
        descriptorUrlLabel.setPreferredSize( new Dimension( 60, 20 ) );
        descriptorUrlField.setPreferredSize( new Dimension( 200, 20 ) );
        includeInlineProfilesLabel.setPreferredSize( new Dimension( 120, 20 ) );
        sceneProfileLabel.setPreferredSize( new Dimension( 120, 20 ) );
        sceneProfileField.setPreferredSize( new Dimension( 60, 20 ) );
        audioProfileLabel.setPreferredSize( new Dimension( 120, 20 ) );
        audioProfileField.setPreferredSize( new Dimension( 60, 20 ) );
        visualProfileLabel.setPreferredSize( new Dimension( 120, 20 ) );
        visualProfileField.setPreferredSize( new Dimension( 60, 20 ) );
        graphicsProfileLabel.setPreferredSize( new Dimension( 120, 20 ) );
        graphicsProfileField.setPreferredSize( new Dimension( 60, 20 ) );

        esDescriptorListLabel.setPreferredSize( new Dimension( 120, 20 ) );
        esIdLabel.setPreferredSize( new Dimension( 100, 20 ) );
        esIdField.setPreferredSize( new Dimension( 60, 20 ) );
        streamPriorityLabel.setPreferredSize( new Dimension( 100, 20 ) );
        streamPriorityField.setPreferredSize( new Dimension( 60, 20 ) );
        dependsOnEsIdLabel.setPreferredSize( new Dimension( 100, 20 ) );
        dependsOnEsIdField.setPreferredSize( new Dimension( 60, 20 ) );
        esUrlLabel.setPreferredSize( new Dimension( 100, 20 ) );
        esUrlField.setPreferredSize( new Dimension( 200, 20 ) );
        objectProfileIndicationLabel.setPreferredSize( new Dimension( 160, 20 ) );
        objectProfileIndicationField.setPreferredSize( new Dimension( 60, 20 ) );
        streamTypeLabel.setPreferredSize( new Dimension( 100, 20 ) );
        streamTypeField.setPreferredSize( new Dimension( 60, 20 ) );
        upStreamLabel.setPreferredSize( new Dimension( 100, 20 ) );
        decodingBufferSizeLabel.setPreferredSize( new Dimension( 160, 20 ) );
        decodingBufferSizeField.setPreferredSize( new Dimension( 80, 20 ) );
        maxBitrateLabel.setPreferredSize( new Dimension( 100, 20 ) );
        maxBitrateField.setPreferredSize( new Dimension( 80, 20 ) );
        avgBitrateLabel.setPreferredSize( new Dimension( 100, 20 ) );
        avgBitrateField.setPreferredSize( new Dimension( 80, 20 ) );
        specificInfoLabel.setPreferredSize( new Dimension( 120, 20 ) );
        specificInfoField.setPreferredSize( new Dimension( 120, 20 ) );
        slPacketHeaderLabel.setPreferredSize( new Dimension( 120, 20 ) );
        slPacketHeaderField.setPreferredSize( new Dimension( 120, 20 ) );

        scopeLabel.setText( "Scope of IOD label" );
        iodLabel.setText( "IOD label" );

        objectDescriptorIdLabel.setText( "Object descriptor Id" );
        urlRadio.setText( "URL" );
        urlRadio.setFont( UiConstants.tahomaBoldFont );
        profileIndicationsRadio.setText( "Profile indications" );
        profileIndicationsRadio.setFont( UiConstants.tahomaBoldFont );

        descriptorUrlLabel.setText( "URL" );
        includeInlineProfilesLabel.setText( "Include inline profiles" );
        sceneProfileLabel.setText( "Scene profile" );
        audioProfileLabel.setText( "Audio profile" );
        visualProfileLabel.setText( "Visual profile" );
        graphicsProfileLabel.setText( "Graphics profile" );

        esDescriptorListLabel.setText( "ES Descriptor List" );
        esIdLabel.setText( "ES ID" );
        streamPriorityLabel.setText( "Stream priority" );
        dependsOnEsIdLabel.setText( "Depends on ES ID" );
        esUrlLabel.setText( "URL" );
        objectProfileIndicationLabel.setText( "Object profile indication" );
        streamTypeLabel.setText( "Stream type" );
        upStreamLabel.setText( "Up stream" );
        decodingBufferSizeLabel.setText( "Size of the decoding buffer" );
        maxBitrateLabel.setText( "Maximum bitrate" );
        avgBitrateLabel.setText( "Average bitrate" );
        specificInfoLabel.setText( "Specific info" );
        slPacketHeaderLabel.setText( "SL packet header" );

        urlRadio.setOpaque( false );
        profileIndicationsRadio.setOpaque( false );
        includeInlineProfilesCheck.setOpaque( false );
        upStreamCheck.setOpaque( false );
        // The group makes the two radios mutually exclusive: selecting one programmatically in
        // loadDescriptor or in the handlers deselects the other.
        ButtonGroup radioGroup = new ButtonGroup( );
        radioGroup.add( urlRadio );
        radioGroup.add( profileIndicationsRadio );
        // Both radio handlers re-apply the selection that matches the descriptor. A click on the
        // other option is reverted at once, so the choice works as a display, not as an input.
        urlRadio.addActionListener( new ActionListener( ) {
            public final void actionPerformed( final ActionEvent e ) {
                onUrlSelected( );
            }
        } );
        profileIndicationsRadio.addActionListener(
        new ActionListener( ) {
            public final void actionPerformed( ActionEvent e ) {
                onProfilesSelected( );
            }
        } );
        // The white viewport fills the area below the last row. The 60 px preferred height keeps
        // the list short while the detail panel takes the spare space.
        esDescriptorScroll.getViewport( ).setBackground( Color.white );
        esDescriptorScroll.setPreferredSize( new Dimension( 70, 60 ) );
        ListSelectionModel selectionModel = esDescriptorTable.getSelectionModel( );
        // Fires on every selection change, including the programmatic selection of row 0 made by
        // loadDescriptor.
        selectionModel.addListSelectionListener(
        new ListSelectionListener( ) {
            public final void valueChanged( ListSelectionEvent e ) {
                onEsSelectionChanged( e );
            }
        } );

        esDescriptorPanel.setOpaque( false );
        // Two-column grid: labels in column 0 with weightx 0, values in column 1 with weightx 1.
        // All extra width goes to the value column, and NORTHWEST anchoring keeps each value at
        // its left edge.
        esDescriptorPanel.setLayout( new GridBagLayout( ) );
        esDescriptorPanel.setBorder( new TitledBorder( "ES Descriptor" ) );
        esDescriptorPanel.add( esIdLabel, new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( esIdField, new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( streamPriorityLabel, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( streamPriorityField, new GridBagConstraints( 1, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( dependsOnEsIdLabel, new GridBagConstraints( 0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( dependsOnEsIdField, new GridBagConstraints( 1, 2, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( esUrlLabel, new GridBagConstraints( 0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( esUrlField, new GridBagConstraints( 1, 3, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( objectProfileIndicationLabel, new GridBagConstraints( 0, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( objectProfileIndicationField, new GridBagConstraints( 1, 4, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( streamTypeLabel, new GridBagConstraints( 0, 5, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( streamTypeField, new GridBagConstraints( 1, 5, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( upStreamLabel, new GridBagConstraints( 0, 6, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( upStreamCheck, new GridBagConstraints( 1, 6, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( decodingBufferSizeLabel, new GridBagConstraints( 0, 7, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( decodingBufferSizeField, new GridBagConstraints( 1, 7, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( maxBitrateLabel, new GridBagConstraints( 0, 8, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( maxBitrateField, new GridBagConstraints( 1, 8, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 2 ), 0, 0 ) );
        // Rows 9 and 11 are the only ones with weighty 1. Extra height in the ES panel is split
        // between them, and rows 0 to 8 stay packed at the top.
        esDescriptorPanel.add( avgBitrateLabel, new GridBagConstraints( 0, 9, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( avgBitrateField, new GridBagConstraints( 1, 9, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( specificInfoLabel, new GridBagConstraints( 0, 10, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( specificInfoField, new GridBagConstraints( 1, 10, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( slPacketHeaderLabel, new GridBagConstraints( 0, 11, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        esDescriptorPanel.add( slPacketHeaderField, new GridBagConstraints( 1, 11, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 2 ), 0, 0 ) );

        // Same two-column scheme for the outer panel. The table label, the table and the ES panel
        // span both columns in rows 10 to 12.
        setLayout( new GridBagLayout( ) );
        add( scopeLabel, new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        add( scopeField, new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 2 ), 0, 0 ) );
        add( iodLabel, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        add( iodField, new GridBagConstraints( 1, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 2 ), 0, 0 ) );
        add( objectDescriptorIdLabel, new GridBagConstraints( 0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        add( objectDescriptorIdField, new GridBagConstraints( 1, 2, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 2 ), 0, 0 ) );
        // Both radios share row 3, one per column, instead of each having a label beside it.
        add( urlRadio, new GridBagConstraints( 0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        add( profileIndicationsRadio, new GridBagConstraints( 1, 3, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 2 ), 0, 0 ) );
        add( descriptorUrlLabel, new GridBagConstraints( 0, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        add( descriptorUrlField, new GridBagConstraints( 1, 4, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        // Labels and fields hidden in loadDescriptor still hold their grid rows. Hidden components
        // take no space, so those rows collapse to zero height.
        add( includeInlineProfilesLabel, new GridBagConstraints( 0, 5, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 0 ), 0, 0 ) );
        add( includeInlineProfilesCheck, new GridBagConstraints( 1, 5, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        add( sceneProfileLabel, new GridBagConstraints( 0, 6, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        add( sceneProfileField, new GridBagConstraints( 1, 6, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        add( audioProfileLabel, new GridBagConstraints( 0, 7, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        add( audioProfileField, new GridBagConstraints( 1, 7, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        add( visualProfileLabel, new GridBagConstraints( 0, 8, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        add( visualProfileField, new GridBagConstraints( 1, 8, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        add( graphicsProfileLabel, new GridBagConstraints( 0, 9, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        add( graphicsProfileField, new GridBagConstraints( 1, 9, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        add( esDescriptorListLabel, new GridBagConstraints( 0, 10, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        // The table fills both ways, but with weighty 0 it keeps its 60 px height. Only the ES
        // panel below, with weighty 1, grows vertically.
        add( esDescriptorScroll, new GridBagConstraints( 0, 11, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        add( esDescriptorPanel, new GridBagConstraints( 0, 12, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
    }

    // --------------------------------------------------------------------------------
    private void onUrlSelected( ) {
        // Whichever radio was clicked, the selection is reset to match the stored sub-section. A
        // descriptor whose isUrl is true keeps "URL" selected.
        NestedPayload subSection = descriptor.getInitialObjectDescriptor( );
        if( subSection.isUrl( ) ) {
            urlRadio.setSelected( true );
        } else {
            profileIndicationsRadio.setSelected( true );
        }
    }

    // --------------------------------------------------------------------------------
    private void onProfilesSelected( ) {
        // Same body as onUrlSelected, so clicking "Profile indications" on a URL descriptor
        // selects "URL" again.
        NestedPayload subSection = descriptor.getInitialObjectDescriptor( );
        if( subSection.isUrl( ) ) {
            urlRadio.setSelected( true );
        } else {
            profileIndicationsRadio.setSelected( true );
        }
    }

    // --------------------------------------------------------------------------------
    private void onEsSelectionChanged( ListSelectionEvent e ) {
        // Ignores the intermediate events fired while a drag selection is in progress and acts
        // only on the final one.
        if( e.getValueIsAdjusting( ) ) {
            return;
        }
        int[] selectedTableRows = esDescriptorTable.getSelectedRows( );
        // With several rows selected no single ES can be shown, so the selection is cleared and
        // the detail fields are blanked.
        if( selectedTableRows.length > 1 ) {
            selectedEsDescriptor = null;
            showSelectedEs( );
            return;
        }
        // With zero rows selected, neither branch runs, and the previously shown ES stays in the
        // detail panel.
        if( selectedTableRows.length == 1 ) {
            int selectedRow = selectedTableRows [ 0 ];
            if( selectedRow != -1 ) {
                NestedDescriptor esDescriptor = esDescriptorModel.getDescriptor( selectedRow );
                // Skips redrawing when the same descriptor is selected again. When nothing was
                // selected before, equals(null) is false, so the first selection always draws.
                if( !esDescriptor.equals( selectedEsDescriptor ) ) {
                    selectedEsDescriptor = esDescriptor;
                    showSelectedEs( );
                }
            }
        }
    }

    // --------------------------------------------------------------------------------
    private void showSelectedEs( ) {
        // Clears every detail field, including the check box, so no values from an earlier ES
        // remain.
        if( selectedEsDescriptor == null ) {
            esIdField.setText( "" );
            streamPriorityField.setText( "" );
            dependsOnEsIdField.setText( "" );
            esUrlField.setText( "" );
            objectProfileIndicationField.setText( "" );
            streamTypeField.setText( "" );
            upStreamCheck.setSelected( false );
            decodingBufferSizeField.setText( "" );
            maxBitrateField.setText( "" );
            avgBitrateField.setText( "" );
            specificInfoField.setText( "" );
            slPacketHeaderField.setText( "" );
            return;
        }
        // The mask keeps the low 16 bits as a non-negative int. A negative short such as -1
        // therefore prints as 65535, not -1.
        esIdField.setText( Integer.toString( selectedEsDescriptor.getId( ) & 0x0000FFFF ) );
        streamPriorityField.setText( Integer.toString( selectedEsDescriptor.getStreamPriority( ) & 0x000000FF ) );
        // The depends-on ID is shown only when the dependence flag byte is exactly 1. Any other
        // value leaves the field empty.
        if( selectedEsDescriptor.getStreamDependenceFlag( ) == (byte)1 ) {
            dependsOnEsIdField.setText( Integer.toString( selectedEsDescriptor.getDependsOnEsId( ) & 0x0000FFFF ) );
        } else {
            dependsOnEsIdField.setText( "" );
        }
        // The URL is written only when the URL flag is 1. The bytes are turned into text with the
        // platform default charset.
        if( selectedEsDescriptor.getUrlFlag( ) == (byte)1 ) {
            esUrlField.setText( new String( selectedEsDescriptor.getUrl( ) ) );
        } else {
            esUrlField.setText( "" );
        }
        // Object type and stream type are masked to 0..255, so a byte of -128 prints as 128.
        // Buffer size and both bitrates are printed exactly as returned, with no mask.
        ProtectedDataDescriptor slParameters = selectedEsDescriptor.getDecoderConfig( );
        objectProfileIndicationField.setText( Integer.toString( slParameters.getObjectType( ) & 0x000000FF ) );
        streamTypeField.setText( Integer.toString( slParameters.getStreamType( ) & 0x000000FF ) );
        upStreamCheck.setSelected( slParameters.isUpStream( ) );
        decodingBufferSizeField.setText( Integer.toString( slParameters.getBufferSize( ) ) );
        maxBitrateField.setText( Integer.toString( slParameters.getMaxBitrate( ) ) );
        avgBitrateField.setText( Integer.toString( slParameters.getAvgBitrate( ) ) );
        SizedBlock specificInformation = slParameters.getDecoderSpecificInfo( );
        // Builds an uppercase hex string with two digits per byte. An empty array gives an empty
        // field.
        byte[] data = specificInformation.getData( );
        String hexString = "";
        for( int i = 0; i < data.length; i ++ ) {
            // The mask stops sign extension: byte -1 becomes 255 and prints "FF" rather than
            // "FFFFFFFF".
            int currValue = data [ i ] & 0x000000FF;
            String currHex = Integer.toHexString( currValue ).toUpperCase( );
            // Single-digit values get a leading zero so every byte takes two characters. Bytes
            // 0x0A, 0xFF give "0AFF", not "AFF".
            if( currHex.length( ) == 1 ) {
                hexString = hexString + "0" + currHex;
            } else {
                hexString = hexString + currHex;
            }
        }
        specificInfoField.setText( hexString );
        ChannelDescriptor sl = selectedEsDescriptor.getSlConfig( );
        // Only values 0 and 1 have a case, showing "Custom" and "Null". For any other value the
        // field's text is not changed.
        switch( sl.getValue( ) ) {
        case 0:
            slPacketHeaderField.setText( "Custom" );
            break;
        case 1:
            slPacketHeaderField.setText( "Null" );
            break;
        }
    }

    // --------------------------------------------------------------------------------
    private void loadDescriptor( ) {
        // Only code types 0x10 and 0x11 have a case. For any other value the scope field stays
        // empty.
        switch( descriptor.getCodeType( ) ) {
        case 0x10:
            scopeField.setText( "Unique within the program" );
            break;
        case 0x11:
            scopeField.setText( "Unique within the transport stream" );
            break;
        }
        // The code value is masked to 0..255, so a byte stored as -1 shows as 255.
        iodField.setText( Integer.toString( descriptor.getCodeValue( ) & 0x000000FF ) );

        NestedPayload subSection = descriptor.getInitialObjectDescriptor( );
        objectDescriptorIdField.setText( Integer.toString( subSection.getId( ) & 0x0000FFFF ) );
        // A URL sub-section shows its URL and hides all inline-profile rows. Otherwise the
        // profiles are shown and the URL row is hidden.
        if( subSection.isUrl( ) ) {
            urlRadio.setSelected( true );
            descriptorUrlField.setText( new String( subSection.getUrl( ) ) );
            includeInlineProfilesLabel.setVisible( false );
            includeInlineProfilesCheck.setVisible( false );
            sceneProfileLabel.setVisible( false );
            sceneProfileField.setVisible( false );
            audioProfileLabel.setVisible( false );
            audioProfileField.setVisible( false );
            visualProfileLabel.setVisible( false );
            visualProfileField.setVisible( false );
            graphicsProfileLabel.setVisible( false );
            graphicsProfileField.setVisible( false );
        } else {
            profileIndicationsRadio.setSelected( true );
            // The inline-profiles check box is ticked only when isUpStream returns true. It is
            // never cleared here, so it keeps its initial unticked state otherwise.
            if( subSection.isUpStream( ) ) {
                includeInlineProfilesCheck.setSelected( true );
            }
            // Each of the four profile values is masked to 0..255 before printing.
            sceneProfileField.setText( Integer.toString( subSection.getSceneProfile( ) & 0x000000FF ) );
            audioProfileField.setText( Integer.toString( subSection.getAudioProfile( ) & 0x000000FF ) );
            visualProfileField.setText( Integer.toString( subSection.getVisualProfile( ) & 0x000000FF ) );
            graphicsProfileField.setText( Integer.toString( subSection.getGraphicsProfile( ) & 0x000000FF ) );
            descriptorUrlLabel.setVisible( false );
            descriptorUrlField.setVisible( false );
        }
        // Descriptors are added in the order the sub-section returns them. Each addition notifies
        // the table, which drops any selection, so row 0 is selected only after the loop.
        for( NestedDescriptor esDescriptor : (Vector<NestedDescriptor>)subSection.getEsDescriptors( ) ) {
            esDescriptorModel.addDescriptor( esDescriptor );
        }
        // Selecting row 0 fires onEsSelectionChanged, which shows the first ES. With no ES
        // descriptors nothing is selected, and the detail fields stay empty.
        if( esDescriptorTable.getRowCount( ) > 0 ) {
            esDescriptorTable.setRowSelectionInterval( 0, 0 );
        }

        // Locks the top fields after they are filled, so the panel shows data but accepts no
        // edits. The check box is disabled because JCheckBox has no editable flag.
        scopeField.setEditable( false );
        iodField.setEditable( false );
        objectDescriptorIdField.setEditable( false );
        descriptorUrlField.setEditable( false );
        includeInlineProfilesCheck.setEnabled( false );
        sceneProfileField.setEditable( false );
        audioProfileField.setEditable( false );
        visualProfileField.setEditable( false );
        graphicsProfileField.setEditable( false );

        // Same locking for the ES detail fields, which later selections refill through setText.
        esIdField.setEditable( false );
        streamPriorityField.setEditable( false );
        dependsOnEsIdField.setEditable( false );
        esUrlField.setEditable( false );
        objectProfileIndicationField.setEditable( false );
        streamTypeField.setEditable( false );
        upStreamCheck.setEnabled( false );
        decodingBufferSizeField.setEditable( false );
        maxBitrateField.setEditable( false );
        avgBitrateField.setEditable( false );
        specificInfoField.setEditable( false );
        slPacketHeaderField.setEditable( false );
    }

    // --------------------------------------------------------------------------------
    @Override
    public final void setEnabled( boolean enabled ) {
        // Enabling and disabling act only when mode is 101. In any other mode the call changes
        // nothing, and super.setEnabled is never called in either case.
        if( mode == 101 ) {
            esIdField.setEnabled( enabled );
            streamPriorityField.setEnabled( enabled );
            dependsOnEsIdField.setEnabled( enabled );
            esUrlField.setEnabled( enabled );
            objectProfileIndicationField.setEnabled( enabled );
            streamTypeField.setEnabled( enabled );
            upStreamCheck.setEnabled( enabled );
            decodingBufferSizeField.setEnabled( enabled );
            maxBitrateField.setEnabled( enabled );
            avgBitrateField.setEnabled( enabled );
            specificInfoField.setEnabled( enabled );
            slPacketHeaderField.setEnabled( enabled );

            scopeField.setEnabled( enabled );
            iodField.setEnabled( enabled );
            objectDescriptorIdField.setEnabled( enabled );
            urlRadio.setEnabled( enabled );
            profileIndicationsRadio.setEnabled( enabled );
            descriptorUrlField.setEnabled( enabled );
            includeInlineProfilesCheck.setEnabled( enabled );
            sceneProfileField.setEnabled( enabled );
            audioProfileField.setEnabled( enabled );
            visualProfileField.setEnabled( enabled );
            graphicsProfileField.setEnabled( enabled );
        }
    }

    // --------------------------------------------------------------------------------
    // Single-column table listing the ES descriptors by their ES ID
    private final static class EsDescriptorTableModel extends SortableTableModel
    {
        {
            // The instance initializer sets the inherited column arrays before any row is added:
            // one column titled "ES Descriptor" holding String values.
            final String[] columnNameList = new String [ ] {
                "ES Descriptor",
            };
            final Class[] columnClassList = new Class [ ] {
                String.class,
            };
            columnNames = columnNameList;
            columnClasses = columnClassList;
        }

        @Override
        protected final Object getCellValue( int rowId, int columnIndex ) {
            // Each row holds a NestedDescriptor, and the cell shows its ES ID masked to 0..65535
            // as a decimal string.
            NestedDescriptor esDescriptor = (NestedDescriptor)rows.get( rowId );
            return Integer.toString( esDescriptor.getId( ) & 0x0000FFFF );
        }

        /**
         * Appends to the inherited row list, then calls invalidateSort and fireTableDataChanged so
         * the table re-reads every row.
         */
        public final void addDescriptor( NestedDescriptor esDescriptor ) {
            rows.add( esDescriptor );
            invalidateSort( );
            fireTableDataChanged( );
        }

        /**
         * Returns the descriptor stored for the given row index through the inherited getRow.
         * onEsSelectionChanged passes it the index taken from the table's selection.
         */
        public final NestedDescriptor getDescriptor( int rowIndex ) {
            return (NestedDescriptor)getRow( rowIndex );
        }
    }
}

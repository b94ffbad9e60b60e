/*
 * Shows an extended ES descriptor as editable hex text and writes edits back into it. The
 * constructor builds the layout, fills the text area from the serialized descriptor minus its
 * first two bytes, then locks editing in mode 102. isInputValid and commitValue rebuild raw
 * descriptor bytes from the text by putting the held descriptor's tag and a payload length byte in
 * front, then parse them with the ExtendedEsDescriptor byte constructor. Validation only sets the
 * label's error state, while commit copies the parsed fields into the held descriptor.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextArea;

import zenraro.tables.descriptor.ExtendedEsDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

public final class ExtendedEsDescriptorPanel extends AbstractFieldPanel {

	// Member Variables
	// --------------------------------------------------------------

	// label and data area
	private ErrorLabel dataLabel = new ErrorLabel();
	private JTextArea dataArea = new JTextArea();
	
	// descriptor to view/edit
	private ExtendedEsDescriptor descriptor;

	
	public ExtendedEsDescriptorPanel(ExtendedEsDescriptor des, byte mode) {

		super(mode);
		
		try {		
			this.descriptor = des;
			initComponents();
			// The descriptor must be assigned before this call, since loadHexData serializes it.
			loadHexData();
			applyReadOnly();
		} catch (Exception e) {
			
		}
	}
	
	
	private void initComponents() {
		
		setOpaque(false);
			
		// === init components =========================================

		this.dataLabel.setPreferredSize(new Dimension(120, 20));
		this.dataArea.setPreferredSize(new Dimension(150, 120));
		this.dataArea.setLineWrap(true);

		this.dataLabel.setText("Data ");

		// === layout components ========================================

		setLayout(new GridBagLayout());

		add(this.dataLabel, new GridBagConstraints(
				0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
		add(this.dataArea, new GridBagConstraints(
				0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));

	}
	
	private void applyReadOnly() {
		
		// 102: read-only mode
		if (mode == 102) {
			this.dataArea.setEditable(false);
		}
	}
	
	private void loadHexData() {
		byte[] temp = descriptor.serialize();

		String hex = "";

		for (int i = 0; i < temp.length; i++) {

			// Masking with 0xFF maps the signed byte to 0..255, so byte -1 becomes FF rather than
			// FFFFFFFF; a single digit gets a leading zero, so 0x0A shows as 0A.
			String current = Integer.toHexString(temp[i] & 0xFF).toUpperCase();

			if (current.length() == 1) {
				hex = hex + "0" + current;
			} else {
				hex = hex + current;
			}
		}
		
		// skip the tag and length bytes (first four hex digits)
		this.dataArea.setText(hex.substring(4));
	}
	
	
	@Override
	public final boolean isInputValid()
    {
        boolean valid = true;

        try {
        	String hexData = this.dataArea.getText().trim();
        	
        	// An odd digit count is padded at the front, so "ABC" becomes "0ABC" and parses as the
        	// two bytes 0A and BC.
        	if (hexData.length() % 2 == 1) {
				hexData = "0" + hexData;
			}
        	
        	// rebuild the raw descriptor: tag, length, then the hex payload
        	byte[] hexBytes = new byte[(hexData.length() / 2) + 2];
			int j = 0;
			
			hexBytes[j] = this.descriptor.getTag();
			j++;
			
			// The length byte counts payload bytes only, for example 2 for "0ABC"; counts above
			// 127 wrap to negative values in the cast.
			hexBytes[j] = (byte)(hexData.length() / 2);
			j++;
			
			for(int i = 0; i < hexData.length() / 2;i++, j++) {
        		// Integer.parseInt throws NumberFormatException on any non-hex pair, which the
        		// catch below turns into an error label and a false result.
        		hexBytes[j] = (byte)Integer.parseInt(hexData.substring(i*2,i*2+2),16);
        	} 
			// parsing fails with an exception on malformed data
			new ExtendedEsDescriptor(hexBytes, 0); 

            this.dataLabel.setError(false);
            
        }
        catch (Exception e) {
            this.dataLabel.setError(true);
            valid = false;
        }
      
        return valid;
    }
	
	@Override
	public final void commitValue()
    {
    	try {
    		
        	// Same rebuild as in isInputValid, so text that passed validation produces the same
        	// bytes here.
        	String hexData = this.dataArea.getText().trim();
        	
        	if (hexData.length() % 2 == 1) {
				hexData = "0" + hexData;
			}
        	
        	// rebuild the raw descriptor: tag, length, then the hex payload
        	byte[] hexBytes = new byte[(hexData.length() / 2) + 2];
			int j = 0;
			
			hexBytes[j] = this.descriptor.getTag();
			j++;
			
			hexBytes[j] = (byte)(hexData.length() / 2);
			j++;
			
			for(int i = 0; i < hexData.length() / 2;i++, j++) {
        		hexBytes[j] = (byte)Integer.parseInt(hexData.substring(i*2,i*2+2),16);
        	} 
			ExtendedEsDescriptor temp = new ExtendedEsDescriptor(hexBytes, 0);

            // Fields are copied one by one rather than replacing the object, so the descriptor
            // instance given to the constructor is updated in place; its tag is left as it was
            // because the rebuilt bytes reused it.
            this.descriptor.setEsId(temp.getEsId());
            this.descriptor.setDependsId(temp.getDependsId());
            this.descriptor.setOcrId(temp.getOcrId());
            this.descriptor.setStreamType(temp.getStreamType());
            this.descriptor.setTrailingBytes(temp.getTrailingBytes());
            this.descriptor.setLayerType(temp.getLayerType());
            this.descriptor.setDependenceFlag(temp.getDependenceFlag());
            this.descriptor.setBufferSize(temp.getBufferSize());
            this.descriptor.setMaxBitrate(temp.getMaxBitrate());
            this.descriptor.setLength((byte)temp.getLength());

        } catch (Exception e)
        {
           
        }
    }
	
	@Override
	public final void setEnabled(boolean enabled)
    {

        // 101: editable mode
        if (this.mode == 101) {
        	// In any other mode this call changes nothing.
        	this.dataArea.setEnabled(enabled);
        }

    }

}

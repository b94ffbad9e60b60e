/*
 * Builds a Swing panel of twelve input selectors and two output selectors, each a label beside a
 * combo box, and turns the user's choices into tables that map each device to a slot number.
 * Construction lays out the rows first and then loads every input combo from one inputs vector and
 * every output combo from one outputs vector. Each list ends in a null entry, and each combo
 * starts with nothing selected. Later calls can reconcile the lists with fresh device vectors
 * while keeping the selections that still apply, check the picks for duplicates and full coverage,
 * and read or apply the device-to-slot tables.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public final class InputOutputPanel extends JPanel {
	
	/**
	 * Slot n's label and combo form grid row n-1. The label is the one that validateSelections
	 * marks when this combo repeats a device picked in an earlier slot.
	 */
	private ErrorLabel inputLabel1;
	private JComboBox inputCombo1;
	private ErrorLabel inputLabel2;
	private JComboBox inputCombo2;
	private ErrorLabel inputLabel3;
	private JComboBox inputCombo3;
	private ErrorLabel inputLabel4;
	private JComboBox inputCombo4;
	private ErrorLabel inputLabel5;
	private JComboBox inputCombo5;
	private ErrorLabel inputLabel6;
	private JComboBox inputCombo6;
	private ErrorLabel inputLabel7;
	private JComboBox inputCombo7;
	private ErrorLabel inputLabel8;
	private JComboBox inputCombo8;
	private ErrorLabel inputLabel9;
	private JComboBox inputCombo9;
	private ErrorLabel inputLabel10;
	private JComboBox inputCombo10;
	private ErrorLabel inputLabel11;
	private JComboBox inputCombo11;
	private ErrorLabel inputLabel12;
	private JComboBox inputCombo12;
	
	/**
	 * The output rows follow the inputs at grid rows 12 and 13, and they use the outputs vector
	 * and the host renderer instead.
	 */
	private ErrorLabel outputLabel1;
	private JComboBox outputCombo1;
	private ErrorLabel outputLabel2;
	private JComboBox outputCombo2;
	
	/**
	 * Only ever compared with 102: that value disables every combo and is passed as true to both
	 * renderers, while any other value leaves the combos enabled.
	 */
	private int mode;

	/**
	 * Components are built before the models are populated, because populateModels sets models on
	 * the combos that initComponents creates. Both steps share one try, so an exception from
	 * either ends construction silently and leaves any later steps undone.
	 */
	public InputOutputPanel(Vector inputs, Vector outputs, int mode) {
		this.mode = mode;
		try {
			initComponents();
			populateModels(inputs,outputs);
		}
		catch(Exception e) {
			return;
		}
	}
	
	private void initComponents() {
		// One renderer instance serves all twelve input combos, and its mode==102 flag is fixed
		// here at construction.
		DeviceRenderer deviceRenderer = new DeviceRenderer(mode == 102);
		
		// Each label gets a preferred size of 60x20 and each combo 200x20. With fill NONE in the
		// constraints below, these are the sizes the grid keeps even when the panel grows.
		inputLabel1 = new ErrorLabel("Input 1",2);
		inputLabel1.setPreferredSize(new Dimension(60,20));
		inputCombo1 = new JComboBox();
		inputCombo1.setPreferredSize(new Dimension(200,20));
		inputCombo1.setRenderer(deviceRenderer);
		
		inputLabel2 = new ErrorLabel("Input 2",2);
		inputLabel2.setPreferredSize(new Dimension(60,20));
		inputCombo2 = new JComboBox();
		inputCombo2.setPreferredSize(new Dimension(200,20));
		inputCombo2.setRenderer(deviceRenderer);
		
		inputLabel3 = new ErrorLabel("Input 3",2);
		inputLabel3.setPreferredSize(new Dimension(60,20));
		inputCombo3 = new JComboBox();
		inputCombo3.setPreferredSize(new Dimension(200,20));
		inputCombo3.setRenderer(deviceRenderer);
		
		inputLabel4 = new ErrorLabel("Input 4",2);
		inputLabel4.setPreferredSize(new Dimension(60,20));
		inputCombo4 = new JComboBox();
		inputCombo4.setPreferredSize(new Dimension(200,20));
		inputCombo4.setRenderer(deviceRenderer);
		
		inputLabel5 = new ErrorLabel("Input 5",2);
		inputLabel5.setPreferredSize(new Dimension(60,20));
		inputCombo5 = new JComboBox();
		inputCombo5.setPreferredSize(new Dimension(200,20));
		inputCombo5.setRenderer(deviceRenderer);
		
		inputLabel6 = new ErrorLabel("Input 6",2);
		inputLabel6.setPreferredSize(new Dimension(60,20));
		inputCombo6 = new JComboBox();
		inputCombo6.setPreferredSize(new Dimension(200,20));
		inputCombo6.setRenderer(deviceRenderer);
		
		inputLabel7 = new ErrorLabel("Input 7",2);
		inputLabel7.setPreferredSize(new Dimension(60,20));
		inputCombo7 = new JComboBox();
		inputCombo7.setPreferredSize(new Dimension(200,20));
		inputCombo7.setRenderer(deviceRenderer);
		
		inputLabel8 = new ErrorLabel("Input 8",2);
		inputLabel8.setPreferredSize(new Dimension(60,20));
		inputCombo8 = new JComboBox();
		inputCombo8.setPreferredSize(new Dimension(200,20));
		inputCombo8.setRenderer(deviceRenderer);
		
		inputLabel9 = new ErrorLabel("Input 9",2);
		inputLabel9.setPreferredSize(new Dimension(60,20));
		inputCombo9 = new JComboBox();
		inputCombo9.setPreferredSize(new Dimension(200,20));
		inputCombo9.setRenderer(deviceRenderer);
		
		inputLabel10 = new ErrorLabel("Input 10",2);
		inputLabel10.setPreferredSize(new Dimension(60,20));
		inputCombo10 = new JComboBox();
		inputCombo10.setPreferredSize(new Dimension(200,20));
		inputCombo10.setRenderer(deviceRenderer);
		
		inputLabel11 = new ErrorLabel("Input 11",2);
		inputLabel11.setPreferredSize(new Dimension(60,20));
		inputCombo11 = new JComboBox();
		inputCombo11.setPreferredSize(new Dimension(200,20));
		inputCombo11.setRenderer(deviceRenderer);
		
		inputLabel12 = new ErrorLabel("Input 12",2);
		inputLabel12.setPreferredSize(new Dimension(60,20));
		inputCombo12 = new JComboBox();
		inputCombo12.setPreferredSize(new Dimension(200,20));
		inputCombo12.setRenderer(deviceRenderer);
		
		// The outputs get a separate renderer built with the same mode flag.
		HostRenderer hostRenderer = new HostRenderer(mode == 102);
		
		outputLabel1 = new ErrorLabel("Output 1",2);
		outputLabel1.setPreferredSize(new Dimension(60,20));
		outputCombo1 = new JComboBox();
		outputCombo1.setPreferredSize(new Dimension(200,20));
		outputCombo1.setRenderer(hostRenderer);
		
		outputLabel2 = new ErrorLabel("Output 2",2);
		outputLabel2.setPreferredSize(new Dimension(60,20));
		outputCombo2 = new JComboBox();
		outputCombo2.setPreferredSize(new Dimension(200,20));
		outputCombo2.setRenderer(hostRenderer);
		
		// The panel is non-opaque, so the parent's background shows through around the rows.
		setLayout(new GridBagLayout());
		setOpaque(false);
		// The top inset is 5 on the first input row and on the first output row and 3 on every
		// other row, which leaves a slightly wider gap before the outputs.
		add(inputLabel1,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,5,0,5),0,0));
		// Only the combo cells have weightx 1.0, so spare width goes to column 1. Because they are
		// anchored NORTHWEST with fill NONE, the combos stay left-aligned at their preferred
		// width.
		add(inputCombo1,new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,0,0,5),0,0));
		add(inputLabel2,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,5,0,5),0,0));
		add(inputCombo2,new GridBagConstraints(1,1,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,0,0,5),0,0));
		add(inputLabel3,new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,5,0,5),0,0));
		add(inputCombo3,new GridBagConstraints(1,2,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,0,0,5),0,0));
		add(inputLabel4,new GridBagConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,5,0,5),0,0));
		add(inputCombo4,new GridBagConstraints(1,3,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,0,0,5),0,0));
		add(inputLabel5,new GridBagConstraints(0,4,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,5,0,5),0,0));
		add(inputCombo5,new GridBagConstraints(1,4,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,0,0,5),0,0));
		add(inputLabel6,new GridBagConstraints(0,5,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,5,0,5),0,0));
		add(inputCombo6,new GridBagConstraints(1,5,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,0,0,5),0,0));
		add(inputLabel7,new GridBagConstraints(0,6,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,5,0,5),0,0));
		add(inputCombo7,new GridBagConstraints(1,6,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,0,0,5),0,0));
		add(inputLabel8,new GridBagConstraints(0,7,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,5,0,5),0,0));
		add(inputCombo8,new GridBagConstraints(1,7,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,0,0,5),0,0));
		add(inputLabel9,new GridBagConstraints(0,8,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,5,0,5),0,0));
		add(inputCombo9,new GridBagConstraints(1,8,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,0,0,5),0,0));
		add(inputLabel10,new GridBagConstraints(0,9,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,5,0,5),0,0));
		add(inputCombo10,new GridBagConstraints(1,9,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,0,0,5),0,0));
		add(inputLabel11,new GridBagConstraints(0,10,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,5,0,5),0,0));
		add(inputCombo11,new GridBagConstraints(1,10,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,0,0,5),0,0));
		add(inputLabel12,new GridBagConstraints(0,11,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,5,0,5),0,0));
		add(inputCombo12,new GridBagConstraints(1,11,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,0,0,5),0,0));
		add(outputLabel1,new GridBagConstraints(0,12,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,5,0,5),0,0));
		add(outputCombo1,new GridBagConstraints(1,12,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,0,0,5),0,0));
		// The last row alone has weighty 1.0 and a bottom inset of 5. Spare height therefore
		// collects below the outputs, and all rows stay packed at the top.
		add(outputLabel2,new GridBagConstraints(0,13,1,1,0.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,5,5,5),0,0));
		add(outputCombo2,new GridBagConstraints(1,13,1,1,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(3,0,5,5),0,0));
	}
	
	private void populateModels(Vector inputs, Vector outputs) {
		// trailing null entry lets a combo show no selection
		inputs.add(null);
		outputs.add(null);
		// All twelve input models are built from the same inputs vector, and both output models
		// from the same outputs vector, so every input combo offers the same devices in the same
		// order.
		inputCombo1.setModel(new DefaultComboBoxModel(inputs));
		// Index -1 clears the selection the new model would otherwise start with. getSelectedItem
		// then returns null until the user or a setter picks a device.
		inputCombo1.setSelectedIndex(-1);
		// In mode 102 the combos are shown but the user cannot change them. The setters below can
		// still select items in them.
		inputCombo1.setEnabled(mode != 102);
		inputCombo2.setModel(new DefaultComboBoxModel(inputs));
		inputCombo2.setSelectedIndex(-1);
		inputCombo2.setEnabled(mode != 102);
		inputCombo3.setModel(new DefaultComboBoxModel(inputs));
		inputCombo3.setSelectedIndex(-1);
		inputCombo3.setEnabled(mode != 102);
		inputCombo4.setModel(new DefaultComboBoxModel(inputs));
		inputCombo4.setSelectedIndex(-1);
		inputCombo4.setEnabled(mode != 102);
		inputCombo5.setModel(new DefaultComboBoxModel(inputs));
		inputCombo5.setSelectedIndex(-1);
		inputCombo5.setEnabled(mode != 102);
		inputCombo6.setModel(new DefaultComboBoxModel(inputs));
		inputCombo6.setSelectedIndex(-1);
		inputCombo6.setEnabled(mode != 102);
		inputCombo7.setModel(new DefaultComboBoxModel(inputs));
		inputCombo7.setSelectedIndex(-1);
		inputCombo7.setEnabled(mode != 102);
		inputCombo8.setModel(new DefaultComboBoxModel(inputs));
		inputCombo8.setSelectedIndex(-1);
		inputCombo8.setEnabled(mode != 102);
		inputCombo9.setModel(new DefaultComboBoxModel(inputs));
		inputCombo9.setSelectedIndex(-1);
		inputCombo9.setEnabled(mode != 102);
		inputCombo10.setModel(new DefaultComboBoxModel(inputs));
		inputCombo10.setSelectedIndex(-1);
		inputCombo10.setEnabled(mode != 102);
		inputCombo11.setModel(new DefaultComboBoxModel(inputs));
		inputCombo11.setSelectedIndex(-1);
		inputCombo11.setEnabled(mode != 102);
		inputCombo12.setModel(new DefaultComboBoxModel(inputs));
		inputCombo12.setSelectedIndex(-1);
		inputCombo12.setEnabled(mode != 102);
		outputCombo1.setModel(new DefaultComboBoxModel(outputs));
		outputCombo1.setSelectedIndex(-1);
		outputCombo1.setEnabled(mode != 102);
		outputCombo2.setModel(new DefaultComboBoxModel(outputs));
		outputCombo2.setSelectedIndex(-1);
		outputCombo2.setEnabled(mode != 102);
	}
	
	/**
	 * Reconciles the device lists with new inputs and outputs vectors and keeps each combo's
	 * selection if its device survives. Only inputCombo1 and outputCombo1 have items removed or
	 * inserted here; the other combos are only reselected. Presence is decided by Vector.contains,
	 * which compares devices with equals.
	 */
	public final void refreshSelections(Vector inputs, Vector outputs) {
		// Selections are read before the lists change, because removing or inserting items can
		// move a combo's selection. The restore step at the end sets every combo explicitly from
		// these saved values.
		AbstractDevice currentInput1 = (AbstractDevice)inputCombo1.getSelectedItem();
		AbstractDevice currentInput2 = (AbstractDevice)inputCombo2.getSelectedItem();
		AbstractDevice currentInput3 = (AbstractDevice)inputCombo3.getSelectedItem();
		AbstractDevice currentInput4 = (AbstractDevice)inputCombo4.getSelectedItem();
		AbstractDevice currentInput5 = (AbstractDevice)inputCombo5.getSelectedItem();
		AbstractDevice currentInput6 = (AbstractDevice)inputCombo6.getSelectedItem();
		AbstractDevice currentInput7 = (AbstractDevice)inputCombo7.getSelectedItem();
		AbstractDevice currentInput8 = (AbstractDevice)inputCombo8.getSelectedItem();
		AbstractDevice currentInput9 = (AbstractDevice)inputCombo9.getSelectedItem();
		AbstractDevice currentInput10 = (AbstractDevice)inputCombo10.getSelectedItem();
		AbstractDevice currentInput11 = (AbstractDevice)inputCombo11.getSelectedItem();
		AbstractDevice currentInput12 = (AbstractDevice)inputCombo12.getSelectedItem();
		AbstractDevice currentOutput1 = (AbstractDevice)outputCombo1.getSelectedItem();
		AbstractDevice currentOutput2 = (AbstractDevice)outputCombo2.getSelectedItem();
		
		// Collects the non-null devices of the old list that are also in the new inputs. This
		// vector drives both the insert step and the selection restore.
		Vector beforeVector = new Vector(0);
		AbstractDevice device = null;
		
		// getItemCount is re-read on each pass because removals shrink the list. Example: items
		// [A,B,C,null] with inputs [A,C,D]. A is kept, B is removed, i steps back so C (now at
		// index 1) is checked, and the null is skipped, leaving beforeVector [A,C].
		for(int i=0; i<inputCombo1.getItemCount(); i++) {
			// Null entries, including the trailing one, are skipped, so the empty choice is never
			// removed and stays last.
			if((device = (AbstractDevice)inputCombo1.getItemAt(i))!=null) {
				if(inputs.contains(device))
					beforeVector.add(device);
				else {
					// After a removal the next item slides into index i, so i is decremented to
					// examine that item on the next pass instead of skipping it.
					inputCombo1.removeItem(device);
					i--;
				}
			}
		}
		// new items go before the trailing empty entry
		for(Enumeration e = inputs.elements(); e.hasMoreElements();) {
			// Continuing the example, A and C are already listed, so only D is inserted, at
			// itemCount-1 = 2, giving [A,C,D,null]. New devices keep the order they have in
			// inputs.
			if(!beforeVector.contains(device = (AbstractDevice)e.nextElement()))
				inputCombo1.insertItemAt(device,inputCombo1.getItemCount()-1);
		}
		
		// The same remove-then-insert pass runs on outputCombo1 against outputs, with its own list
		// of survivors.
		Vector outputBeforeVector = new Vector(0);
		
		for(int i=0; i<outputCombo1.getItemCount(); i++) {
			if((device = (AbstractDevice)outputCombo1.getItemAt(i))!=null) {
				if(outputs.contains(device))
					outputBeforeVector.add(device);
				else {
					outputCombo1.removeItem(device);
					i--;
				}
			}
		}
		for(Enumeration e = outputs.elements(); e.hasMoreElements();) {
			if(!outputBeforeVector.contains(device = (AbstractDevice)e.nextElement()))
				outputCombo1.insertItemAt(device,outputCombo1.getItemCount()-1);
		}
		
		// A saved device is restored only if it survived. A removed device or a null selection
		// clears the combo to index -1, because beforeVector never holds null. Devices newly
		// inserted above are never selected by this step.
		if(beforeVector.contains(currentInput1))
			inputCombo1.setSelectedItem(currentInput1);
		else
			inputCombo1.setSelectedIndex(-1);
		if(beforeVector.contains(currentInput2))
			inputCombo2.setSelectedItem(currentInput2);
		else
			inputCombo2.setSelectedIndex(-1);
		if(beforeVector.contains(currentInput3))
			inputCombo3.setSelectedItem(currentInput3);
		else
			inputCombo3.setSelectedIndex(-1);
		if(beforeVector.contains(currentInput4))
			inputCombo4.setSelectedItem(currentInput4);
		else
			inputCombo4.setSelectedIndex(-1);
		if(beforeVector.contains(currentInput5))
			inputCombo5.setSelectedItem(currentInput5);
		else
			inputCombo5.setSelectedIndex(-1);
		if(beforeVector.contains(currentInput6))
			inputCombo6.setSelectedItem(currentInput6);
		else
			inputCombo6.setSelectedIndex(-1);
		if(beforeVector.contains(currentInput7))
			inputCombo7.setSelectedItem(currentInput7);
		else
			inputCombo7.setSelectedIndex(-1);
		if(beforeVector.contains(currentInput8))
			inputCombo8.setSelectedItem(currentInput8);
		else
			inputCombo8.setSelectedIndex(-1);
		if(beforeVector.contains(currentInput9))
			inputCombo9.setSelectedItem(currentInput9);
		else
			inputCombo9.setSelectedIndex(-1);
		if(beforeVector.contains(currentInput10))
			inputCombo10.setSelectedItem(currentInput10);
		else
			inputCombo10.setSelectedIndex(-1);
		if(beforeVector.contains(currentInput11))
			inputCombo11.setSelectedItem(currentInput11);
		else
			inputCombo11.setSelectedIndex(-1);
		if(beforeVector.contains(currentInput12))
			inputCombo12.setSelectedItem(currentInput12);
		else
			inputCombo12.setSelectedIndex(-1);
		
		// Outputs are restored against outputBeforeVector, not beforeVector.
		if(outputBeforeVector.contains(currentOutput1))
			outputCombo1.setSelectedItem(currentOutput1);
		else
			outputCombo1.setSelectedIndex(-1);
		if(outputBeforeVector.contains(currentOutput2))
			outputCombo2.setSelectedItem(currentOutput2);
		else
			outputCombo2.setSelectedIndex(-1);
	}
	
	/**
	 * Returns true only when no two input combos share a device, no two output combos share a
	 * device, and every non-null device listed in the first input combo and the first output combo
	 * is selected somewhere. The labels of slots 2-12 and of output 2 are cleared and then marked
	 * on duplicates. The coverage check can make the result false without marking any label.
	 */
	public final boolean validateSelections() {
		boolean valid = true;
		// The totals come from the first combo's item list, skipping the trailing null.
		Vector inputTotal = new Vector(0);
		for(int i=0; i<inputCombo1.getItemCount(); i++) {
			AbstractDevice tempDevice = (AbstractDevice)inputCombo1.getItemAt(i);
			if(tempDevice != null)
				inputTotal.add(tempDevice);
		}
		Vector outputTotal = new Vector(0);
		for(int i=0; i<outputCombo1.getItemCount(); i++) {
			AbstractDevice tempDevice = (AbstractDevice)outputCombo1.getItemAt(i);
			if(tempDevice != null)
				outputTotal.add(tempDevice);
		}
		
		// Each subset holds each distinct selected device once, and a later combo that repeats an
		// earlier device is the one flagged. Example: slots 1=A, 2=B, 3=A flags Input 3 only.
		Vector inputSubset = new Vector(0);
		Vector outputSubset = new Vector(0);
		// Input 1 cannot repeat an earlier pick, so its label is neither cleared nor marked.
		AbstractDevice inputDevice1 = (AbstractDevice)inputCombo1.getSelectedItem();
		if(inputDevice1 != null)
			inputSubset.add(inputDevice1);
		AbstractDevice inputDevice2 = (AbstractDevice)inputCombo2.getSelectedItem();
		// The flag is reset before the check, so a duplicate fixed since the last call no longer
		// shows as an error.
		inputLabel2.setError(false);
		if(inputDevice2 != null) {
			if(!inputSubset.contains(inputDevice2))
				inputSubset.add(inputDevice2);
			else {
				valid = false;
				inputLabel2.setError(true);
			}
		}
		AbstractDevice inputDevice3 = (AbstractDevice)inputCombo3.getSelectedItem();
		inputLabel3.setError(false);
		if(inputDevice3 != null) {
			if(!inputSubset.contains(inputDevice3))
				inputSubset.add(inputDevice3);
			else {
				inputLabel3.setError(true);
				valid = false;
			}
		}
		AbstractDevice inputDevice4 = (AbstractDevice)inputCombo4.getSelectedItem();
		inputLabel4.setError(false);
		if(inputDevice4 != null) {
			if(!inputSubset.contains(inputDevice4))
				inputSubset.add(inputDevice4);
			else {
				inputLabel4.setError(true);
				valid = false;
			}
		}
		AbstractDevice inputDevice5 = (AbstractDevice)inputCombo5.getSelectedItem();
		inputLabel5.setError(false);
		if(inputDevice5 != null) {
			if(!inputSubset.contains(inputDevice5))
				inputSubset.add(inputDevice5);
			else {
				inputLabel5.setError(true);
				valid = false;
			}
		}
		AbstractDevice inputDevice6 = (AbstractDevice)inputCombo6.getSelectedItem();
		inputLabel6.setError(false);
		if(inputDevice6 != null) {
			if(!inputSubset.contains(inputDevice6))
				inputSubset.add(inputDevice6);
			else {
				inputLabel6.setError(true);
				valid = false;
			}
		}
		AbstractDevice inputDevice7 = (AbstractDevice)inputCombo7.getSelectedItem();
		inputLabel7.setError(false);
		if(inputDevice7 != null) {
			if(!inputSubset.contains(inputDevice7))
				inputSubset.add(inputDevice7);
			else {
				inputLabel7.setError(true);
				valid = false;
			}
		}
		AbstractDevice inputDevice8 = (AbstractDevice)inputCombo8.getSelectedItem();
		inputLabel8.setError(false);
		if(inputDevice8 != null) {
			if(!inputSubset.contains(inputDevice8))
				inputSubset.add(inputDevice8);
			else {
				inputLabel8.setError(true);
				valid = false;
			}
		}
		AbstractDevice inputDevice9 = (AbstractDevice)inputCombo9.getSelectedItem();
		inputLabel9.setError(false);
		if(inputDevice9 != null) {
			if(!inputSubset.contains(inputDevice9))
				inputSubset.add(inputDevice9);
			else {
				inputLabel9.setError(true);
				valid = false;
			}
		}
		AbstractDevice inputDevice10 = (AbstractDevice)inputCombo10.getSelectedItem();
		inputLabel10.setError(false);
		if(inputDevice10 != null) {
			if(!inputSubset.contains(inputDevice10))
				inputSubset.add(inputDevice10);
			else {
				inputLabel10.setError(true);
				valid = false;
			}
		}
		AbstractDevice inputDevice11 = (AbstractDevice)inputCombo11.getSelectedItem();
		inputLabel11.setError(false);
		if(inputDevice11 != null) {
			if(!inputSubset.contains(inputDevice11))
				inputSubset.add(inputDevice11);
			else {
				inputLabel11.setError(true);
				valid = false;
			}
		}
		AbstractDevice inputDevice12 = (AbstractDevice)inputCombo12.getSelectedItem();
		inputLabel12.setError(false);
		if(inputDevice12 != null) {
			if(!inputSubset.contains(inputDevice12))
				inputSubset.add(inputDevice12);
			else {
				inputLabel12.setError(true);
				valid = false;
			}
		}
		// Like Input 1, Output 1's label is never cleared or marked.
		AbstractDevice outputDevice1 = (AbstractDevice)outputCombo1.getSelectedItem();
		if(outputDevice1 != null)
			outputSubset.add(outputDevice1);
		AbstractDevice outputDevice2 = (AbstractDevice)outputCombo2.getSelectedItem();
		outputLabel2.setError(false);
		if(outputDevice2 != null) {
			if(!outputSubset.contains(outputDevice2))
				outputSubset.add(outputDevice2);
			else {
				outputLabel2.setError(true);
				valid = false;
			}
		}
		// Because duplicates are never added, subset size counts distinct selections. Example:
		// list [A,B,C] with slots 1=A and 2=B gives 2 against 3, so the result is false although
		// no label is marked. With more than twelve input devices or more than two output devices,
		// this check cannot pass.
		if(inputTotal.size() != inputSubset.size())
			valid = false;
		if(outputTotal.size() != outputSubset.size())
			valid = false;
		return valid;
	}
	
	/**
	 * Maps each selected input device to its slot number 1-12 and skips empty slots. Keys are
	 * matched by the device's equals and hashCode, so a device selected in two slots keeps only
	 * the later slot: A in slots 2 and 5 yields {A=5}.
	 */
	public final Hashtable getInputSelections() {
		Hashtable inputList = new Hashtable();
		AbstractDevice device = null;
		
		if((device = (AbstractDevice)inputCombo1.getSelectedItem())!=null)
			inputList.put(device, new Integer(1));
		if((device = (AbstractDevice)inputCombo2.getSelectedItem())!=null)
			inputList.put(device, new Integer(2));
		if((device = (AbstractDevice)inputCombo3.getSelectedItem())!=null)
			inputList.put(device, new Integer(3));
		if((device = (AbstractDevice)inputCombo4.getSelectedItem())!=null)
			inputList.put(device, new Integer(4));
		if((device = (AbstractDevice)inputCombo5.getSelectedItem())!=null)
			inputList.put(device, new Integer(5));
		if((device = (AbstractDevice)inputCombo6.getSelectedItem())!=null)
			inputList.put(device, new Integer(6));
		if((device = (AbstractDevice)inputCombo7.getSelectedItem())!=null)
			inputList.put(device, new Integer(7));
		if((device = (AbstractDevice)inputCombo8.getSelectedItem())!=null)
			inputList.put(device, new Integer(8));
		if((device = (AbstractDevice)inputCombo9.getSelectedItem())!=null)
			inputList.put(device, new Integer(9));
		if((device = (AbstractDevice)inputCombo10.getSelectedItem())!=null)
			inputList.put(device, new Integer(10));
		if((device = (AbstractDevice)inputCombo11.getSelectedItem())!=null)
			inputList.put(device, new Integer(11));
		if((device = (AbstractDevice)inputCombo12.getSelectedItem())!=null)
			inputList.put(device, new Integer(12));
		return inputList;
	}
	
	/**
	 * Selects each device in the combo named by its slot value. Slot values outside 1-12 match no
	 * case and are ignored. Combos whose slot is absent from the table keep their current
	 * selection, so an empty table changes nothing.
	 */
	public final void setInputSelections(Hashtable inputList) {
		for(Enumeration e = inputList.keys(); e.hasMoreElements();) {
			AbstractDevice device = (AbstractDevice)e.nextElement();
			// Hashtable enumeration order is not fixed. If two devices carry the same slot value,
			// both set the same combo, and whichever is enumerated last wins.
			Integer slot = (Integer)inputList.get(device);
			switch(slot.intValue()) {
				case 1:
					inputCombo1.setSelectedItem(device);
					break;
				case 2:
					inputCombo2.setSelectedItem(device);
					break;
				case 3:
					inputCombo3.setSelectedItem(device);
					break;
				case 4:
					inputCombo4.setSelectedItem(device);
					break;
				case 5:
					inputCombo5.setSelectedItem(device);
					break;
				case 6:
					inputCombo6.setSelectedItem(device);
					break;
				case 7:
					inputCombo7.setSelectedItem(device);
					break;
				case 8:
					inputCombo8.setSelectedItem(device);
					break;
				case 9:
					inputCombo9.setSelectedItem(device);
					break;
				case 10:
					inputCombo10.setSelectedItem(device);
					break;
				case 11:
					inputCombo11.setSelectedItem(device);
					break;
				case 12:
					inputCombo12.setSelectedItem(device);
					break;
			}
		}
	}
	
	/**
	 * Works like getInputSelections for the two output slots. A device picked in both slots yields
	 * {device=2}.
	 */
	public final Hashtable getOutputSelections() {
		Hashtable outputList = new Hashtable();
		AbstractDevice device = null;
		if((device = (AbstractDevice)outputCombo1.getSelectedItem())!=null)
			outputList.put(device, new Integer(1));
		if((device = (AbstractDevice)outputCombo2.getSelectedItem())!=null)
			outputList.put(device, new Integer(2));
		return outputList;
	}
	
	/**
	 * Slot values other than 1 and 2 are ignored, and combos not named in the table keep their
	 * current selection.
	 */
	public final void setOutputSelections(Hashtable outputList) {
		for(Enumeration e = outputList.keys(); e.hasMoreElements();) {
			AbstractDevice device = (AbstractDevice)e.nextElement();
			Integer slot = (Integer)outputList.get(device);
			switch(slot.intValue()) {
				case 1:
					outputCombo1.setSelectedItem(device);
					break;
				case 2:
					outputCombo2.setSelectedItem(device);
					break;
			}
		}
	}

}

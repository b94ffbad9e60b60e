/*
 * Builds a Swing tree branch whose child rows show the tuning parameters of a signal, and rebuilds
 * or refills those rows from TuningParams. All ten LabelNode rows are created once in the
 * constructor and reused, never recreated. updateSignal and showNoData detach them through
 * clearNodes, reattach the subset that fits the device type and set their values. They then call
 * nodeStructureChanged on the shared tree model so listeners reload this node's children.
 */
package zenraro.application.user.treeclasses;

import com.cytaria.polarplusmanager.dao.AbstractDevice;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Description for the signal data.
 */
public final class SignalNode extends DefaultMutableTreeNode
{
    /**
     * Each row below is a child node created once per SignalNode; which rows are attached at a
     * given time depends on the last update.
     */
    private LabelNode		frequency;
    private LabelNode		polarization;
    private LabelNode		modulation;
    private LabelNode		standard;
    private LabelNode		symbolRate;
    private LabelNode		fecInner;
    private LabelNode		transmissionMode;
    private LabelNode		bandwidth;
    /**
     * Row used only for the "No data" message from showNoData; the constructor does not attach it.
     */
    private LabelNode		emptyNode;
    /**
     * Attached only for device type 1; the constructor leaves it detached, like emptyNode.
     */
    private LabelNode		zone;
    /**
     * Kept so each update can call nodeStructureChanged after children are added or removed;
     * without that event, views listening to the model would not learn of the new child set.
     */
    DefaultTreeModel	treeModel;
    /**
     * New node with the signal data.
     *
     * @param text the title of the signal.
     * @param model the tree model that holds this node.
     */
    public SignalNode(String text, DefaultTreeModel model){
        // Every row receives the same model, the one that also holds this node.
        frequency		= new LabelNode("Frequency", model);
        polarization	= new LabelNode("Polarization", model);
        modulation		= new LabelNode("Modulation", model);
        standard		= new LabelNode("Standard", model);
        symbolRate		= new LabelNode("Symbol Rate", model);
        fecInner		= new LabelNode("FEC Inner", model);
        transmissionMode= new LabelNode("Transmission Mode", model);
        bandwidth		= new LabelNode("Bandwidth", model);
        emptyNode		= new LabelNode("", model);
        zone			= new LabelNode("Zone",model);

        // The initial layout attaches eight rows in this order; zone and emptyNode stay detached
        // until an update or showNoData adds them.
        this.add(frequency);
        this.add(polarization);
        this.add(modulation);
        this.add(standard);
        this.add(symbolRate);
        this.add(fecInner);
        this.add(transmissionMode);
        this.add(bandwidth);

        // The title is the user object, which DefaultMutableTreeNode.toString returns, so it is
        // the text shown for this node.
        this.setUserObject(text);

        treeModel=model;
    }

	/**
	 * Shows the TuningParams in the <code>SignalNode</code>
	 *
	 * @param params <code>TuningParams</code> to translate
	 * @param oDev <code>Device</code> that hold the selected node.
	 */
	public final void updateSignal(zenraro.satdata.TuningParams params,
										AbstractDevice oDev){

		// Any exception raised while reading params blanks every row instead of propagating; the
		// structure change event is still fired after the try block.
		try{
            if((oDev != null) && (params != null))
            {
            	// Types 0 and 16 share one six-row layout, attached with standard first: standard,
            	// frequency, polarization, modulation, symbol rate, FEC inner.
            	if((oDev.getDeviceType() == 0) || (oDev.getDeviceType() == 16)){
                    // Detaching every row first means only the rows added below remain, in the
                    // order they are added here.
                    clearNodes();
					frequency.setValue(Integer.toString(params.getFrequency()));
					polarization.setValue(params.polarizationName());
					modulation.setValue(params.getModulationName());
					standard.setValue(params.getSystemName());
					symbolRate.setValue(Integer.toString(params.getSymbolRate()));
					fecInner.setValue(params.fecName());
                    this.add(standard);
					this.add(frequency);
					this.add(polarization);
					this.add(modulation);
					this.add(symbolRate);
					this.add(fecInner);
                }
				else if(oDev.getDeviceType()==1){
                    clearNodes();
					frequency.setValue(Integer.toString(params.getFrequency()));
					modulation.setValue(params.getModulationName());
					transmissionMode.setValue(params.transmissionModeName());
					bandwidth.setValue(params.bandwidthName());
					zone.setValue(params.zoneName());
					this.add(frequency);
					this.add(modulation);
					this.add(transmissionMode);
					this.add(bandwidth);
					this.add(zone);
				}
				else if(oDev.getDeviceType()==3){
                    clearNodes();
					frequency.setValue(Integer.toString(params.getFrequency()));
					modulation.setValue(params.getModulationName());
					symbolRate.setValue(Integer.toString(params.getSymbolRate()));
                    this.add(frequency);
					this.add(modulation);
					this.add(symbolRate);
				}
				else{
					frequency.setValue(Integer.toString(params.getFrequency()));
					polarization.setValue(params.polarizationName());
					modulation.setValue(params.getModulationName());
					standard.setValue(params.getSystemName());
					symbolRate.setValue(Integer.toString(params.getSymbolRate()));
					fecInner.setValue(params.fecName());
					transmissionMode.setValue(params.transmissionModeName());
					bandwidth.setValue(params.bandwidthName());
				}
			}
            else{
				// A null device or null params blanks all ten rows but leaves the attached set as
				// it is.
				frequency.setValue("");
				polarization.setValue("");
				modulation.setValue("");
				standard.setValue("");
				symbolRate.setValue("");
				fecInner.setValue("");
				transmissionMode.setValue("");
				bandwidth.setValue("");
				zone.setValue("");
				emptyNode.setValue("");
			}
		}
        catch(Exception e){
			frequency.setValue("");
			polarization.setValue("");
			modulation.setValue("");
			standard.setValue("");
			symbolRate.setValue("");
			fecInner.setValue("");
			transmissionMode.setValue("");
			bandwidth.setValue("");
			zone.setValue("");
			emptyNode.setValue("");
        }
        // Fired on every path, including both blanking paths, so the view reloads this node's
        // children.
        treeModel.nodeStructureChanged(this);
    }

	/**
	 * Shows no data, if device exists but there is no parameters loaded.
	 *
	 * @param params <code>TuningParams</code> of the selected node.
	 * @param oDev <code>Device</code> that holds the selected node.
	 */
	public final void showNoData(zenraro.satdata.TuningParams params,
										AbstractDevice oDev){
		try {
            // Only a known device with no params changes the structure: every row is detached and
            // the single emptyNode row shows "No data". Any other combination, including a device
            // with params, just blanks the values.
            if ((oDev != null) && (params == null)) {
                clearNodes();
            	emptyNode.setValue("No data");
            	this.add(emptyNode);
            }
            else {
            	frequency.setValue("");
            	polarization.setValue("");
            	modulation.setValue("");
            	standard.setValue("");
            	symbolRate.setValue("");
            	fecInner.setValue("");
            	transmissionMode.setValue("");
            	bandwidth.setValue("");
            	zone.setValue("");
            	emptyNode.setValue("");
            }
        }
        catch (Exception e) {
            frequency.setValue("");
            polarization.setValue("");
            modulation.setValue("");
            standard.setValue("");
            symbolRate.setValue("");
            fecInner.setValue("");
            transmissionMode.setValue("");
            bandwidth.setValue("");
            zone.setValue("");
            emptyNode.setValue("");
        }
        treeModel.nodeStructureChanged(this);
	}

	/**
	 * Removes all the signal nodes.
	 */
	private void clearNodes(){
        // Detaches all ten rows; removeFromParent does nothing for a row that has no parent, so
        // this may be called when some rows are already detached.
        frequency.removeFromParent();
		polarization.removeFromParent();
		modulation.removeFromParent();
		standard.removeFromParent();
		symbolRate.removeFromParent();
		fecInner.removeFromParent();
		transmissionMode.removeFromParent();
		bandwidth.removeFromParent();
		zone.removeFromParent();
		emptyNode.removeFromParent();
    }



}

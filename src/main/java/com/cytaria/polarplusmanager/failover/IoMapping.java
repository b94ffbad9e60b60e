/*
 * Holds a short id together with ordered lists of input and output shorts for one group node;
 * ConfigParser fills it through addInput and addOutput. Values are boxed as Short, and their order
 * and any duplicates are kept. The setters replace the list objects, and the getters return the
 * live Vector, so changes made through it show in the mapping.
 */
package com.cytaria.polarplusmanager.failover;

import java.util.Vector;

public final class IoMapping {
    
    private short id;
    private Vector inputs;
    private Vector outputs;
    
    public IoMapping(final short id) {
        this.id = id;
        this.inputs = new Vector(0);
        this.outputs = new Vector(0);
    }
    
    public final short getId() {
        return this.id;
    }
    
    public final Vector getInputs() {
        return this.inputs;
    }
    
    public final void setInputs(final Vector inputs) {
        this.inputs = inputs;
    }
    
    public final void addInput(final short input) {
        this.inputs.add(new Short(input));
    }
    
    public final Vector getOutputs() {
        return this.outputs;
    }
    
    public final void setOutputs(final Vector outputs) {
        this.outputs = outputs;
    }
    
    public final void addOutput(final short output) {
        this.outputs.add(new Short(output));
    }
}

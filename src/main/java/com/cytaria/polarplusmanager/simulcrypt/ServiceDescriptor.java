/*
 * Describes one service by id, name, type and mode, plus a list of HostPort components kept free
 * of duplicates as judged by equals. A new descriptor starts with an empty name, type 2 and mode
 * 1. clone builds a new component list of cloned entries, while copyFrom takes over the other
 * descriptor's list object itself.
 */
package com.cytaria.polarplusmanager.simulcrypt;

import com.cytaria.polarcommons.ByteUtils;

import java.util.LinkedList;

final public class ServiceDescriptor {
    private int id;
    private String name;
    private byte type;
    private byte mode;
    private LinkedList components;

    public ServiceDescriptor(int id) {
	this.id = id;
	this.name = "";
	this.type = 2;
	this.mode = 1;
	this.components = new LinkedList();
    }

 
    public void addComponent(HostPort component) {
	if (!this.components.contains(component)) {
	    this.components.add(component);
	}
    }

    public int getId() {
	return id;
    }


    public short getShortId() {
	byte[] value = ByteUtils.intToBytes(this.id);

	return (short) ByteUtils.readBits(value, 0, 0, 16);
    }

    public String getName() {
	return name;
    }

    public byte getType() {
	return type;
    }
    
    public byte getMode() {
  	return mode;
      }

    public LinkedList getComponents() {
	return components;
    }

    public void setName(String name) {
	this.name = name;
    }

    public void setType(byte type) {
	this.type = type;
    }
    
    public void setMode(byte mode) {
   	this.mode = mode;
       }

    public void setComponents(LinkedList components) {
	this.components = components;
    }

    @Override
    public ServiceDescriptor clone() {
	// Each HostPort goes into the new list as its own clone, so the copy's list is not this one.
	final ServiceDescriptor clone = new ServiceDescriptor(id);
	clone.setName(this.name);
	clone.setType(this.type);
	clone.setMode(this.getMode());
	
	final LinkedList components = new LinkedList();
	HostPort component = null;
	for (int i = 0; i < this.components.size(); i++) {
	    component = (HostPort) this.components.get(i);
	    components.add(component.clone());
	}
	clone.setComponents(components);
	return (clone);
    }

    /**
     * The id is kept. Afterwards both descriptors hold one shared components list, so adding to
     * either changes both.
     */
    public void copyFrom(ServiceDescriptor other) {
	this.setName(other.getName());
	this.setType(other.getType());
	this.setMode(other.getMode());
	this.setComponents(other.getComponents());
    }

    /**
     * Compares id, name, type and mode; this side's name must not be null.
     */
    public boolean isSameAs(ServiceDescriptor other) {
	boolean result = true;
	result &= this.getId() == other.getId();
	result &= this.getName().equals(other.getName());
	result &= this.getType() == other.getType();
	result &= this.getMode() == other.getMode();
	// components are not compared
	return (result);
    }
}

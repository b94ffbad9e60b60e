/*
 * Holds a module's MAC address, name, model and three InetAddress values as a mutable bean on top
 * of BaseModule. A new instance has a six-byte zeroed MAC, an empty name, a fixed model string and
 * null addresses. clone copies these fields, and isSameAs compares them.
 */
package com.cytaria.polarcommons.albala;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Objects;

/**
 * Represents the network information of a module.
 *
 */
public final class ModuleInfo extends BaseModule {

    private byte[] macAddress;
    private String name, model;
    private InetAddress address, gateway, netmask;
    
    public ModuleInfo() {
        // Every instance, including each one made by clone, passes the same constant byte to
        // BaseModule.
        super((byte) 1);
        
        macAddress = new byte[6];
        name = "";
        model = "TLE3100 Module";
    }

    /**
     * Returns the stored array itself, so writes through it change this instance; setMacAddress
     * likewise keeps the caller's array rather than a copy.
     */
    public final byte[] getMacAddress() {return macAddress;}
    public final String getName() {return name;}
    public final InetAddress getAddress() {return address;}
    public final InetAddress getGateway() {return gateway;}
    public final InetAddress getNetmask() {return netmask;}
    public final String getModel() {return model;}
    
    public final void setMacAddress(byte[] macAddress) {this.macAddress = macAddress;}
    public final void setName(String name) {this.name = name;}
    public final void setAddress(InetAddress address) {this.address = address;}
    public final void setGateway(InetAddress gateway) {this.gateway = gateway;}
    public final void setNetmask(InetAddress netmask) {this.netmask = netmask;}
    public final void setModel(String model) {this.model = model;}
    
    @Override
    public final ModuleInfo clone() {
        // Clone this instance
        ModuleInfo moduleInfo = new ModuleInfo();

        // Only the MAC array gets its own copy, so changing its bytes later leaves the original
        // untouched; the strings and addresses are shared references.
        moduleInfo.setMacAddress(macAddress.clone());
        moduleInfo.setName(name);
        moduleInfo.setAddress(address);
        moduleInfo.setGateway(gateway);
        moduleInfo.setNetmask(netmask);
        moduleInfo.setModel(model);

        // Return clone
        return moduleInfo;
    }

    /**
     * The name and model of other must be non-null, or this throws NullPointerException. Null
     * addresses, as in a freshly constructed instance, match only null addresses.
     */
    public final boolean isSameAs(ModuleInfo other) {
        // Only the six fields declared here are compared, with the MAC matched by content, so
        // state held in BaseModule does not affect the result.
        return !(!Arrays.equals(other.getMacAddress(), macAddress) ||
                 !other.getName().equals(name) ||
                 !Objects.equals(other.getAddress(), address) ||
                 !Objects.equals(other.getGateway(), gateway) ||
                 !Objects.equals(other.getNetmask(), netmask) ||
                 !other.getModel().equals(model));
    }
}

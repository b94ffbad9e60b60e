package com.cytaria.ppmcl.xml;

import zenraro.NetException;

import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DeviceFactory;
import com.cytaria.polarplusmanager.dao.DeviceId;
import com.cytaria.polarplusmanager.xml.XmlDocumentReader;

import java.net.InetAddress;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Used to read the configuration of the Devices (Cards or Boxes) from XML.
 */
public final class DevicesListParser extends XmlDocumentReader {

    /**
     * The Device on query
     */
    private AbstractDevice device = null;
    
    /**
     * Unique Address on the network of the Device on query.
     */
    private int deviceId = -1;

    /**
     * Constructor.
     * @param path 	String with the Path of the xml file. 
     * 				The filename must be included.
     */
	public DevicesListParser (final String path) {
        
		super (path, "PpmclDevicesList.dtd"); 
	}
    
    /**
     * Finds the Device data.
     * 
     * @param deviceId_	Unique Address on the network of the Device to find.
     * @return			The Device data as AbstractDevice.
     */
    public final AbstractDevice findDevice (int deviceId_) {
        
        // Reset first so a failed or unmatched load returns null, not the previous device.
        device = null;
        deviceId = deviceId_;
        
        try {
			load();
		} catch (NetException e) {
			// device not found
		}
        
        return device;
    }
 
    @Override
    protected final void parseDocument () throws Exception {
        
		// The first Device with a matching ID wins. Entries with a missing or non-numeric ID are
		// skipped.
		NodeList nodes = document.getElementsByTagName ("Device");
        
        for (int i = 0; i < nodes.getLength(); i++) {

            Node node = nodes.item (i);       
            NamedNodeMap attrs = node.getAttributes();
            
            Node attr = attrs.getNamedItem ("ID");
            try {
                String value = attr.getNodeValue();
                int id = Integer.parseInt (value);
                if (id != deviceId) continue;
                
                this.device = buildDevice (node, id);
                break;
            }
            catch (Exception e) {
                // skip devices without a valid ID
            }
        }
    }
    
    /**
     * Returns null unless ComponentType is present and non-zero. A failed licence read or IP
     * lookup leaves that setting unset, but the device is still returned.
     */
    private static AbstractDevice buildDevice (Node node, int deviceAddress) {
        
        AbstractDevice device = null;
        
        try {
            NamedNodeMap attrs = node.getAttributes();
            
            DeviceId deviceId = new DeviceId();
            deviceId.setDeviceAddress (deviceAddress);
            
            Node attr = attrs.getNamedItem ("ComponentType");
            if (attr != null) {
                short componentType = (short)Integer.parseInt (attr.getNodeValue());
                if (componentType != 0) {
                
                    deviceId.setDeviceCode (componentType);
                    device = DeviceFactory.createByProduct (deviceId);
                    // apply the licence counter
                    try {
                        int counter = LicenceManager.getInstance().readCounter();
                        device.getSetup().setLicenceCounter (counter);                        
                    }
                    catch (LicenceException2 e) {
                    }
                }
            }
            attr = attrs.getNamedItem ("IP");
            // getByName may do a DNS lookup when IP holds a host name rather than a literal
            // address.
            device.setAddress (InetAddress.getByName (attr.getNodeValue()));    
        }
        catch (Exception e) {
        }
        
        return device;
    }
}

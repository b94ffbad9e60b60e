/*
 * Writes the POLARplusDevicesList XML file from a vector of devices. buildDocument, called from
 * XmlDocumentWriter.save, creates a DOM document whose doctype names the DTD given to the
 * constructor. It then appends one POLARplusDevice element for each device that is neither enabled
 * nor of type 64. deviceElement sends clusters to networkDeviceElement and every other device to
 * plainDeviceElement. Both of those write into the shared document field, so they only work after
 * buildDocument has assigned it.
 */
package com.cytaria.polarplusmanager.xml;

import com.cytaria.polarplusmanager.dao.AbstractCluster;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.FirmwareDeviceBase;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.dao.OrionEncapsulatorDevice;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

public final class DevicesListWriter extends XmlDocumentWriter
{
    /**
     * Devices to write, in vector order; each element must be an AbstractDevice, or the cast in
     * buildDocument throws ClassCastException.
     */
    private Vector devices;

    public DevicesListWriter (String fileName, Vector devices)
    {
    	// The DTD name becomes doctypeSystemId, which is used both for the DocumentType built here
    	// and for the DOCTYPE_SYSTEM output property in save.
    	super (fileName, "POLARplusDevicesList.dtd");
    	this.devices = devices;
    }

    @Override
    protected final void buildDocument()
        throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance ();
        DocumentBuilder builder = factory.newDocumentBuilder ();
        DOMImplementation implementation = builder.getDOMImplementation ();
        DocumentType docType = implementation.createDocumentType ("POLARplusDevicesList", "", doctypeSystemId);
        document = implementation.createDocument ("", "POLARplusDevicesList", docType);
        Element remoteDeviceElement;
        Element rootElement = document.getDocumentElement ();

        for (Enumeration e = this.devices.elements (); e.hasMoreElements ();)
        {
            AbstractDevice device = (AbstractDevice)e.nextElement ();
            
            // Enabled devices and devices of type 64 are left out, so a vector holding only such
            // devices yields an empty root element.
            if (device.isEnabled () || device.getDeviceType () == 64)
            {
                continue;
            }
            remoteDeviceElement = deviceElement (device);
            rootElement.appendChild (remoteDeviceElement);
        }
    }

    private Element deviceElement (AbstractDevice device)
    {
        return (device instanceof AbstractCluster) ? networkDeviceElement ((AbstractCluster)device) : plainDeviceElement (device);
    }
    
    private Element networkDeviceElement (AbstractCluster device)
    {
        Element rdeElement = document.createElement ("POLARplusDevice");
        rdeElement.setAttribute ("Name", device.getName ());
        Vector addresses = device.getAddresses ();
        String ip = "";
        
        for (Enumeration e = addresses.elements (); e.hasMoreElements ();)
        {
            InetAddress address = (InetAddress)e.nextElement ();
            
            if (!ip.equals (""))
            {
                ip = ip.concat (", ");
            }
            ip = ip.concat (address.getHostAddress ());
        }
        rdeElement.setAttribute ("IP", ip);
        rdeElement.setAttribute ("Type", Integer.toString (device.getDeviceType ())); 
        rdeElement.setAttribute ("Querier", Boolean.toString (device.isActive ()));
        // Clusters always write CI as false, without the firmware check made for plain devices.
        rdeElement.setAttribute ("CI", "false");
        // For clusters, ID and Product are always written from the secondary unit. toHexString
        // gives lowercase hex, so unit id 255 becomes 0xff and -1 becomes 0xffffffff.
        rdeElement.setAttribute ("ID", "0x" + Integer.toHexString (device.getSecondaryUnit ().getUnitId ()));
        rdeElement.setAttribute ("Product", Integer.toString (device.getSecondaryUnit ().getProductId ()));
        
        // Only OrionEncapsulatorDevice clusters get a Cipher attribute, taken from hasSimulcast;
        // other clusters have none.
        if (device instanceof OrionEncapsulatorDevice)
        {
            boolean hasSimulcast = ((OrionEncapsulatorDevice)device).hasSimulcast ();
            rdeElement.setAttribute ("Cipher", Boolean.toString (hasSimulcast));
        }        
        return rdeElement;
    }
    
    private Element plainDeviceElement (AbstractDevice device)
    {
        Element rdeElement = document.createElement ("POLARplusDevice");
        rdeElement.setAttribute ("Name", device.getName ());
        rdeElement.setAttribute ("IP", device.getAddress ().getHostAddress ());
        rdeElement.setAttribute ("Type", Integer.toString (device.getDeviceType ()));
        rdeElement.setAttribute ("Querier", Boolean.toString (device.isActive ()));
        // CI stays false unless the device is a FirmwareDeviceBase whose hasFirmware returns true.
        boolean hasFirmware = false;
        
        if (device instanceof FirmwareDeviceBase)
        {
            hasFirmware = ((FirmwareDeviceBase)device).hasFirmware ();
        }
        rdeElement.setAttribute ("CI", Boolean.toString (hasFirmware));
        
        // Product and ID are written only when a secondary unit exists, so a device without one
        // has neither attribute.
        if (device.getSecondaryUnit () != null)
        {
            rdeElement.setAttribute ("Product", Integer.toString (device.getSecondaryUnit ().getProductId ()));
            rdeElement.setAttribute ("ID", "0x" + Integer.toHexString (device.getSecondaryUnit ().getUnitId ()));
        }
        
        // For plain devices Cipher comes from IpmuxDevice.isSimulcryptEnabled; other device kinds
        // omit the attribute.
        if (device instanceof IpmuxDevice)
        {
            boolean hasSimulcrypt = ((IpmuxDevice)device).isSimulcryptEnabled ();
            rdeElement.setAttribute ("Cipher",  Boolean.toString (hasSimulcrypt));
        }
        return rdeElement;
    }
    
}

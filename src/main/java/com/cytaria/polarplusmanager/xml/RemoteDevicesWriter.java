/*
 * Writes the RemoteDevicesList XML file. buildDocument, called from XmlDocumentWriter.save,
 * creates a document whose doctype names RemoteDevicesList.dtd and appends one RemoteDevice
 * element for every device in the vector, with no filtering. Clusters go to networkDeviceElement
 * and other devices to plainDeviceElement. Both then add one SapListener child per Endpoint in the
 * device's service list, through listenerElement. All of these builders use the shared document
 * field, which exists only once buildDocument has assigned it.
 */
package com.cytaria.polarplusmanager.xml;

import com.cytaria.polarplusmanager.dao.AbstractCluster;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.Endpoint;
import com.cytaria.polarplusmanager.dao.FirmwareDeviceBase;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

public final class RemoteDevicesWriter extends XmlDocumentWriter
{
    private Vector devices;

    public RemoteDevicesWriter (String fileName, Vector devices)
    {
        super (fileName, "RemoteDevicesList.dtd");
        this.devices = devices;
    }

    @Override
    protected final void buildDocument()
        throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance ();
        DocumentBuilder builder = factory.newDocumentBuilder ();
        DOMImplementation implementation = builder.getDOMImplementation ();
        DocumentType docType = implementation.createDocumentType ("RemoteDevicesList", "", doctypeSystemId);
        document = implementation.createDocument ("", "RemoteDevicesList", docType);
        Element remoteDeviceElement;
        Element rootElement = document.getDocumentElement ();

        // Every device is written, whatever its enabled state or type, unlike the filtered loop in
        // DevicesListWriter.
        for (Enumeration e = this.devices.elements (); e.hasMoreElements ();)
        {
            AbstractDevice device = (AbstractDevice)e.nextElement ();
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
        Element rdeElement = document.createElement ("RemoteDevice");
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
        // Cluster elements always carry CI false and get no Product or ClientIndex attribute.
        rdeElement.setAttribute ("CI", "false");
        // The unit id is written as lowercase hex with a 0x prefix, so 4096 becomes 0x1000.
        rdeElement.setAttribute ("ID", "0x" + Integer.toHexString (device.getSecondaryUnit ().getUnitId ()));
        
        // SapListener children are added after all the attributes, in the order of the service
        // list; an empty list leaves the element without children.
        for (Enumeration e = device.getServiceList ().elements (); e.hasMoreElements ();)
        {
            Endpoint listener = (Endpoint)e.nextElement ();
            Element sapListenerElement = listenerElement (listener);
            rdeElement.appendChild (sapListenerElement);
        }
        return rdeElement;
    }
    
    private Element plainDeviceElement (AbstractDevice device)
    {
        Element rdeElement = document.createElement ("RemoteDevice");
        rdeElement.setAttribute ("Name", device.getName ());
        rdeElement.setAttribute ("IP", device.getAddress ().getHostAddress ());
        rdeElement.setAttribute ("Type", Integer.toString (device.getDeviceType ()));
        rdeElement.setAttribute ("Querier", Boolean.toString (device.isActive ()));
        // ClientIndex is left out for a device without a setup (one announced without a licence
        // entry), as RemoteDevicesReader reads it back.
        if (device.getSetup () != null)
            rdeElement.setAttribute ("ClientIndex", String.valueOf (device.getSetup ().getClientIndex ()));
        // CI is true only for a FirmwareDeviceBase whose hasFirmware returns true.
        boolean hasFirmware = false;
        
        if (device instanceof FirmwareDeviceBase)
        {
            hasFirmware = ((FirmwareDeviceBase)device).hasFirmware ();
        }
        rdeElement.setAttribute ("CI", Boolean.toString (hasFirmware));
        
        if (device instanceof IpmuxDevice)
        {
            boolean hasSimulcrypt = ((IpmuxDevice)device).isSimulcryptEnabled ();
            // This writer stores isSimulcryptEnabled under CipherCapacity rather than Cipher;
            // String.valueOf gives the same true or false text as Boolean.toString.
            // Non-IpmuxDevice devices omit the attribute.
            rdeElement.setAttribute ("CipherCapacity", String.valueOf (hasSimulcrypt));
        }
        
        for (Enumeration e = device.getServiceList ().elements (); e.hasMoreElements ();)
        {
            Endpoint listener = (Endpoint)e.nextElement ();
            Element sapListenerElement = listenerElement (listener);
            rdeElement.appendChild (sapListenerElement);
        }
        return rdeElement;
    }
    
    private Element listenerElement (Endpoint listener)
    {
        Element slElement = document.createElement ("SapListener");
        slElement.setAttribute ("Type", Integer.toString (listener.getType ()));
        // A listener with no address gets the literal text NULL as its IP, so the attribute is
        // always present.
        String ip = (listener.getAddress () == null) ? "NULL" : listener.getAddress ().getHostAddress ();
        slElement.setAttribute ("IP", ip);
        // Masking keeps the low 16 bits and prints them unsigned: -1 becomes 65535, and 70000
        // becomes 4464 (70000 minus 65536).
        slElement.setAttribute ("Port", Integer.toString (listener.getPort() & 0x0000FFFF));
        return slElement;
    }
}

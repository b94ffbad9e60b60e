package com.cytaria.ppmcl.xml;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DeviceId;
import com.cytaria.polarplusmanager.dao.TunableService;
import com.cytaria.polarplusmanager.xml.XmlDocumentWriter;

import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * DevicesListWriter class.<br>
 *
 * <p>It generates an xml file from  a device list.
 * Results will be like:
 * <P><pre><code>
 * <code>
 * <!DOCTYPE PpmclDevicesList SYSTEM "PpmclDevicesList.dtd">
 * <br><br>&lt;PpmclDevicesList&gt;
 * <br>&lt;Device IP="xxx.xxx.xxx.xxx" ComponentType="n" ID="n"/&gt;
 * <br>&lt;Device IP="xxx.xxx.xxx.xxx" ComponentType="n" ID="n"/&gt;
 * <br>...
 * <br>&lt;/PpmclDevicesList&gt;
 * </code>
 * </pre></P>
 */
public final class DevicesListWriter extends XmlDocumentWriter
{
  /** The list of devices to print*/
  private Vector devices;

  /** The next device id*/
  private int nextDeviceId = 0;

  /**
   * The Constructor for this class.
   */
  public DevicesListWriter(String outPath, Vector list)
  {
    super(outPath, "PpmclDevicesList.dtd");
    devices = list;
  }

  /**
   * Implements the abstract method buildDocument;
   * if an error occurred an exception is thrown.
   */
  @Override
  protected final void buildDocument() throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    DocumentBuilder builder = factory.newDocumentBuilder();

    DOMImplementation impl = builder.getDOMImplementation();
    // The public id is empty, and the root element name created next must match this doctype name.
    DocumentType doctype = impl.createDocumentType("PpmclDevicesList", "", doctypeSystemId);
    document = impl.createDocument("", "PpmclDevicesList", doctype);

    // Creates the root element (PpmclDevicesList)
    Element root = document.getDocumentElement();

    // Inserts each device in the list
    for (Enumeration e = devices.elements(); e.hasMoreElements(); )
    {
      // Every list element must be an AbstractDevice, or the cast throws and the document is not
      // built.
      AbstractDevice dev = (AbstractDevice)e.nextElement();
      root.appendChild(createDeviceElement(dev));
    }
  }

  /**
   * Returns a new Element containing an IP address and the component type
   * of the device
   *
   * @param node the device
   * @return the new element
   */
  private Element createDeviceElement(AbstractDevice node)
  {
    // Creates the element
    Element deviceNode = document.createElement("Device");
    // Sets the IP address
    deviceNode.setAttribute("IP", node.getAddress().getHostAddress());
    // Sets the component type
    if (node.getSecondaryUnit() == null)
    {
      // A device without a secondary unit gets one built from its type and firmware flag. This
      // changes the device object itself, so later users of the same list see the new unit.
      boolean firmware = false;
      if (node instanceof TunableService)
      {
        firmware = ((TunableService)node).hasFirmware();
      }
      node.setSecondaryUnit(new DeviceId(node.getDeviceType(), firmware, false));
    }
    deviceNode.setAttribute("ComponentType", Integer.toString(node.getSecondaryUnit().getDeviceCode()));
    // The id
    deviceNode.setAttribute("ID", Integer.toString(nextDeviceId++));
    return deviceNode;
  }

}

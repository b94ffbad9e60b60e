package com.cytaria.ppmcl.xml;

import zenraro.satdata.Broadcaster;
import zenraro.satdata.ElementaryStream;
import zenraro.satdata.Network;
import zenraro.satdata.Service;
import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.DescriptorList;

import com.cytaria.polarcommons.Base64Codec;
import com.cytaria.polarplusmanager.xml.XmlDocumentWriter;

import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * Defines a simple object for BroadcasterData xml persistence.<br>
 *
 * <p>The file contains networks, transport streams, services and
 * all information about channels.<br>
 * The structure of xml file looks like:
 * <P><pre><code>
 * [DTD Header]
 * <br><br>&lt;BroadcasterData BroadcasterId="n"&gt;
 * <br>dvbData
 * <br>&lt;/BroadcasterData&gt;
 * </code>
 * </pre></P>
 *
 * where <B>dvbData</B> is one or more network element<br>
 * a network element contains a list of transport streams and each transport
 * stream contains a list of services.
 */
public final class BroadcasterDataWriter extends XmlDocumentWriter
{
  // Base64 codec helper
  protected Base64Codec base64Codec = null;

  /** the Broadcaster to write */
  private Broadcaster broadcaster;

  /**
   * Constructor.
   */
  public BroadcasterDataWriter(String outputPath, Broadcaster _broadcaster)
  {
    super(outputPath, "BroadcasterData.dtd");
    broadcaster = _broadcaster;
    base64Codec = new Base64Codec();
  }

  /**
   * Implements the XmlDocumentWriter abstract method buildDocument.<br>
   *
   * <p>If an error occurred an exception is thrown.
   *
   * @throws Exception error occurred while building the document
   */
  @Override
  protected final void buildDocument() throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    DocumentBuilder builder = factory.newDocumentBuilder();

    DOMImplementation impl = builder.getDOMImplementation();
    DocumentType doctype = impl.createDocumentType("BroadcasterData", "", doctypeSystemId);
    document = impl.createDocument("", "BroadcasterData", doctype);

    // Creates the root element (BroadcasterData)
    Element root = document.getDocumentElement();
    // The property value is copied into the root attribute as it is.
    root.setAttribute("BroadcasterId", broadcaster.getProperty("BroadcasterId"));

    // Inserts each network
    for (Enumeration n = broadcaster.getTransportElements(); n.hasMoreElements(); )
    {
      Network nw = (Network)n.nextElement();
      // Creates an XML element for Network entry and adds to the doc
      root.appendChild(createNetworkElement(nw));
    }
  }
  /**
   * Returns a new Element containing all the networks information.
   *
   * @return the new element for the Network Entry
   */
  private Element createNetworkElement(Network network)
  {
    // Creates the element
    Element networkNode = document.createElement("Network");

    // Set Network Properties int the NetworkElement
    networkNode.setAttribute("NetworkId", network.getFieldValue("NetworkId"));
    networkNode.setAttribute("NetworkName", network.getFieldValue("NetworkName"));
    networkNode.setAttribute("NetworkType", network.getFieldValue("NetworkType"));

    // Adding all transport Stream related to network
    for (Enumeration n = network.getTransportStreams(); n.hasMoreElements(); )
    {
      TStream tr = (TStream)n.nextElement();
      networkNode.appendChild(createTransponderElement(tr));
    }
    return networkNode;
  }
  /**
   * Returns a new  Element containing all the transport stream entries.
   *
   * @param tStrm the service
   * @return  the new element for the Transport Stream Entry
   */
  private Element createTransponderElement(TStream tStrm)
  {
    // Creates the element
    Element transpNode = document.createElement("Transponder");

    // Set TStream Attributes
    transpNode.setAttribute("TransponderId", tStrm.getAttribute("TransponderId"));

    // Adding Delivery System Entry
    transpNode.appendChild(createDeliverySystemElement(tStrm.getRange()));

    // Adding all Program Info related to transport Stream, by service type when modulation is 0
    if (tStrm.getRange().getModulation() == 0)
    {
      // Services of type 0
      for (Enumeration m = tStrm.programIdsOf((byte) 0); m.hasMoreElements(); )
      {
        // With modulation 0, entries are keyed by frequency plus a type byte. Only types 0 and 1
        // are enumerated, and all type-0 programs are written before type-1 ones.
        transpNode.appendChild(createProgramElement(tStrm
                                                    .getEntry(((Double)(m.nextElement())).doubleValue(), (byte) 0)));
      }
      // Services of type 1
      for (Enumeration m = tStrm.programIdsOf((byte) 1); m.hasMoreElements(); )
      {
        transpNode.appendChild(createProgramElement(tStrm
                                                    .getEntry(((Double)(m.nextElement())).doubleValue(), (byte) 1)));
      }
    }
    else
    {
      // For any other modulation every entry is looked up by frequency alone, in the stream's
      // enumeration order.
      for (Enumeration m = tStrm.entryProgramIds(); m.hasMoreElements(); )
      {
        transpNode.appendChild(createProgramElement(tStrm
                                                    .getEntry(((Double)(m.nextElement())).doubleValue())));
      }
    }

    return transpNode;
  }

  /**
   * Returns a new Element containing a delivery system entry.
   *
   * @param tuningParams the tuning parameters
   * @return the new element for delivery system entry
   */
  private Element createDeliverySystemElement(TuningParams tuningParams)
  {
    Element dsNode = null;
    // Returns null when no tuning parameters are given.
    if (tuningParams != null)
    {
      // One attribute per TuningParams field name, so the attribute set follows whatever
      // getFieldNames returns.
      String[] fields = TuningParams.getFieldNames();
      // Creates the element
      dsNode = document.createElement("DeliverySystemInfo");
      for (int i = 0; i < fields.length; i++)
      {
        dsNode.setAttribute(fields[i], tuningParams.getValue(fields[i]));
      }
    }
    return dsNode;
  }
  /**
   * Returns a new Element containing a program entry.
   *
   * @param program the program
   * @return the new element for program
   */
  private Element createProgramElement(Service program)
  {
    // Creates the element
    Element progNode = document.createElement("ProgramInfo");
    // One attribute per Service property name, in the order getPropertyNames returns them.
    String[] fields = Service.getPropertyNames();
    for (int k = 0; k < fields.length; k++)
    {
      progNode.setAttribute(fields[k], program.getProperty(fields[k]));
    }

    DescriptorList dl = program.getTableInfo();
    // The Descriptors element is added only when the list has content, and always before the PID
    // children.
    if (dl.getTotalLength() != 0)
    {
      // Creates the Descriptors element
      progNode.appendChild(createDescriptorsElement(dl));
    }
    // One PID child per elementary stream, in the order getSubServices holds them.
    for (Enumeration e = program.getSubServices().elements(); e.hasMoreElements(); )
    {
      ElementaryStream elem = (ElementaryStream)e.nextElement();
      progNode.appendChild(createPidElement(elem));
    }
    return progNode;
  }
  /**
   * Returns a new element with all the data related to an Pid.
   *
   * @param stream the Pid
   * @return the new element for Pid
   */
  private Element createPidElement(ElementaryStream stream)
  {
    // Creates the element
    Element idNode = document.createElement("PID");
    idNode.setAttribute("Id", stream.getFieldValue("Id"));
    idNode.setAttribute("Type", stream.getFieldValue("Type"));

    DescriptorList dl = stream.getDescriptorTable();
    // As for programs, an empty descriptor list produces no Descriptors element.
    if (dl.getTotalLength() > 0)
    {
      // Creates the Descriptors element
      idNode.appendChild(createDescriptorsElement(dl));
    }
    return idNode;
  }
  /**
   * Returns a new element containing the descriptors.
   *
   * @param table the table
   * @return the new element
   */
  private Element createDescriptorsElement(DescriptorList table)
  {
    // Creates the element
    Element descNode = document.createElement("Descriptors");
    // Each descriptor's payload becomes a base64 rawBytes attribute, in list order, so the bytes
    // survive in a text attribute.
    for (Enumeration e = table.getItems().elements();
         e.hasMoreElements(); )
    {
      // Getting the i-th descriptor
      BaseDescriptor desc = (BaseDescriptor)e.nextElement();
      // Creates the Descriptor element
      Element elem = document.createElement("Descriptor");

            // Setting base-64 string
            elem.setAttribute("rawBytes", base64Codec.encode(desc.getPayload()));
            // Appending the element to the descriptions one
            descNode.appendChild(elem);
    }
    return descNode;
  }
}

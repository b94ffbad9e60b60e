/*
 * Loads NIT data from an XML document into a PagedSection. parseDocument looks at every NIT
 * element and turns the data attribute of each direct Section child into a byte array and a
 * SectionPacket. It then hands the collected packets to PagedSection.parse. The result is stored
 * in the nit field and returned by getNit.
 */
package com.cytaria.polarplusmanager.xml;

import zenraro.ByteCodec;
import zenraro.tables.PagedSection;
import zenraro.tables.SectionPacket;

import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class NitReader extends XmlDocumentReader
{
    private PagedSection nit = null;
    
    public NitReader (String fileName)
    {
        super (fileName);
    }
    
    /**
     * Returns null until parsing has met at least one NIT element.
     */
    public final PagedSection getNit()
    {
        return nit;
    }

    @Override
    protected final void parseDocument()
        throws Exception
    {
        readNitSections ();
    }

    private void readNitSections ()
        throws Exception
    {
        NodeList nl = document.getElementsByTagName ("NIT");

        if (nl != null)
        {
            for (int index = 0; index < nl.getLength (); index++) 
            { 
                Node n = nl.item (index);
                readSections (n);
            }
        }
    }
    
    private void readSections (Node nit)
    {
        Vector sections = new Vector (0);
        NodeList children = nit.getChildNodes ();
        int count = children.getLength ();

        for (int index = 0; index < count; index++)
        {
            Node node = children.item (index);

            // Matching on the node name skips whitespace text nodes and any child that is not a
            // Section.
            if (node.getNodeName ().equals ("Section"))
            {
                SectionPacket section = readSection (node);
                sections.add (section);
            }
        }
        // Each NIT element replaces nit with a new PagedSection, so when there are several NIT
        // elements only the sections of the last one remain.
        this.nit = new PagedSection ();
        this.nit.parse (sections);
    }

    private static SectionPacket readSection (Node sectionNode)
    {
        NamedNodeMap attr = sectionNode.getAttributes ();
        Node np = attr.getNamedItem ("data");
        byte[] data = ByteCodec.hexColonToBytes (np.getNodeValue ());
        // The packet is built from the decoded array starting at offset 0.
        return new SectionPacket (data, 0);
    }
}

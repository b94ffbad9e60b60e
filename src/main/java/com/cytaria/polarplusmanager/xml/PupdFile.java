package com.cytaria.polarplusmanager.xml;

import zenraro.NetException;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The XML header of a PUPD firmware package, given as bytes. Each Entry element names one
 * firmware image: the unit id it is for (decimal), its file name, and its offset and size in
 * bytes after the header.
 */
public final class PupdFile extends XmlDocumentReader
{
    private byte[] header;
    private Vector entries = new Vector (0);

    public PupdFile (byte[] header)
    {
        super ("");
        this.header = header;
    }

    /**
     * Returns the image for the given unit id, or null when the package has none.
     */
    public final PupdEntry findEntry (int unitId)
    {
        for (Enumeration e = entries.elements (); e.hasMoreElements ();)
        {
            PupdEntry entry = (PupdEntry) e.nextElement ();
            if (entry.getUnitId () == unitId)
            {
                return entry;
            }
        }
        return null;
    }

    @Override
    public final void parse ()
        throws NetException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance ();
            factory.setFeature ("http://xml.org/sax/features/external-general-entities", false);
            DocumentBuilder docBuilder = factory.newDocumentBuilder ();
            docBuilder.setErrorHandler (this);
            document = docBuilder.parse (new ByteArrayInputStream (header));
            parseDocument ();
        }
        catch (Exception e)
        {
            throw new NetException ("Error reading the PUPD header", e);
        }
    }

    /**
     * Every attribute is required; a missing or non-numeric one fails the parse.
     */
    @Override
    protected final void parseDocument ()
        throws Exception
    {
        NodeList nodes = document.getElementsByTagName ("Entry");
        for (int i = 0; i < nodes.getLength (); i++)
        {
            NamedNodeMap atts = nodes.item (i).getAttributes ();
            int unitId = Integer.parseInt (atts.getNamedItem ("unitId").getNodeValue ());
            String fileName = atts.getNamedItem ("fileName").getNodeValue ();
            int offset = Integer.parseInt (atts.getNamedItem ("offset").getNodeValue ());
            int size = Integer.parseInt (atts.getNamedItem ("size").getNodeValue ());
            entries.add (new PupdEntry (unitId, fileName, offset, size));
        }
    }
}

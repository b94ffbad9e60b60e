package com.cytaria.polarplusmanager.xml;

import zenraro.NetException;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Counterpart of XmlDocumentWriter: parse reads fileName into document, validating against the
 * DOCTYPE when a DTD is named (the DTD file lies beside the XML file), and then lets the subclass
 * read it in parseDocument. Every failure leaves as NetException.
 */
public abstract class XmlDocumentReader implements ErrorHandler, TraceLog
{
    protected String fileName = null;
    protected String dtdName = null;
    protected Document document;

    public XmlDocumentReader (String fileName)
    {
        this.fileName = fileName;
    }

    public XmlDocumentReader (String fileName, String dtdName)
    {
        this.fileName = fileName;
        this.dtdName = dtdName;
    }

    protected abstract void parseDocument ()
        throws Exception;

    public void parse ()
        throws NetException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance ();
            factory.setFeature ("http://xml.org/sax/features/external-general-entities", false);
            factory.setValidating (this.dtdName != null);
            DocumentBuilder docBuilder = factory.newDocumentBuilder ();
            docBuilder.setErrorHandler (this);
            document = docBuilder.parse (new File (this.fileName));
            parseDocument ();
        }
        catch (SAXParseException err)
        {
            throw new NetException ("** Parsing Error, line " + err.getLineNumber () + ", file "
                + this.fileName + ". " + err.getMessage ());
        }
        catch (NetException ne)
        {
            throw ne;
        }
        catch (Exception e)
        {
            throw new NetException ("Error reading " + this.fileName, e);
        }
    }

    /** Same as parse. */
    public final void load ()
        throws NetException
    {
        parse ();
    }

    /** Same as parse. */
    public final void read ()
        throws NetException
    {
        parse ();
    }

    @Override
    public void error (SAXParseException e)
        throws SAXParseException
    {
        // Validation errors fail the load instead of being ignored.
        throw e;
    }

    @Override
    public void fatalError (SAXParseException e)
        throws SAXParseException
    {
        throw e;
    }

    @Override
    public void warning (SAXParseException e)
    {
        LOGGER.warn ("** Warning, line " + e.getLineNumber () + ", uri " + e.getSystemId () + "   " + e.getMessage ());
    }
}

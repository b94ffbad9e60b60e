/*
 * Base class for writing a DOM document to a file. A subclass fills document in buildDocument.
 * save then serialises it with a JAXP Transformer into memory and writes the text to fileName,
 * creating any missing parent directories. Output is indented and uses the encoding field, and a
 * DOCTYPE system id is emitted only when one was passed to the constructor. save reports every
 * failure as a NetException, and write and export just call save.
 */
package com.cytaria.polarplusmanager.xml;

import zenraro.NetException;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public abstract class XmlDocumentWriter implements TraceLog
{
    protected String fileName = null;
    /**
     * Stays null unless the two-argument constructor is used; subclasses also pass it to their
     * DocumentType.
     */
    protected String doctypeSystemId = null;
    /**
     * Assigned by buildDocument on each save, and null before the first one.
     */
    protected Document document;
    /**
     * The same encoding drives the transformer output, the decoding of the buffered bytes to a
     * string, and the final encoding written to the file, so all three match. It is ISO-8859-1
     * unless a subclass changes it.
     */
    protected String encoding = "ISO-8859-1";
    
    public XmlDocumentWriter (String fileName)
    {
    	this.fileName = fileName;
    }
    
    public XmlDocumentWriter (String fileName, String doctypeSystemId)
    {
    	this.fileName = fileName;
    	this.doctypeSystemId = doctypeSystemId;
    }
    
    protected abstract void buildDocument()
        throws Exception;
        
    public void save ()
            throws NetException
    {
        try
        {
            TransformerFactory tf = TransformerFactory.newInstance ();
            Transformer t = tf.newTransformer ();
            t.setOutputProperty (OutputKeys.ENCODING, this.encoding);
            t.setOutputProperty (OutputKeys.INDENT, "yes"); 
           
            if (doctypeSystemId != null)
            {
                t.setOutputProperty (OutputKeys.DOCTYPE_SYSTEM, doctypeSystemId);   
            }
            // The document is rebuilt on every save, after the transformer has been configured, so
            // changes to a subclass's data show up in the next file.
            buildDocument ();
            DOMSource s = new DOMSource (document);
            ByteArrayOutputStream bos = new ByteArrayOutputStream ();
            StreamResult r = new StreamResult (bos);
            t.transform (s, r);
            bos = (ByteArrayOutputStream)r.getOutputStream ();
            String res = bos.toString (this.encoding);

            File f = new File (this.fileName);
            // getParentFile is null for a bare name such as devices.xml; the file then goes to the
            // working directory and no directories are created.
            File dir = f.getParentFile ();
            
            if (dir != null) 
            {
                dir.mkdirs ();
            }
            FileOutputStream fos = new FileOutputStream (this.fileName);
            try
            {
                fos.write (res.getBytes (this.encoding));
            }
            finally
            {
                // The stream is closed even when write throws, and the exception then reaches the
                // catch blocks below.
                fos.close ();
            }
        }
        catch (TransformerException te)
        {
            // TransformerException has to be caught before Exception, which is its supertype. It
            // gets its own message, while build, encoding and I/O errors get a message naming the
            // file.
            throw new NetException ("Error Transforming Dom Document ", te);
        }
        
        catch (Exception e)
        {
            throw new NetException("Error writing " + this.fileName, e);
        }
    }

    /** Same as save. */
    public final void write ()
            throws NetException
    {
        save ();
    }

    /** Same as save. */
    public final void export ()
            throws NetException
    {
        save ();
    }
}

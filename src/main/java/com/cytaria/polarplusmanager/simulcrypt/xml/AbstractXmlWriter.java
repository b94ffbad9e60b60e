/*
 * Serialises a DOM document built by a subclass into an in-memory XML string, and offers shared
 * builders for the console and log sections of the configuration. A subclass sets the encoding and
 * supplies buildDocument. save() then configures a JAXP transformer with that encoding,
 * indentation and an optional system doctype, calls buildDocument, and writes the result into a
 * byte buffer. toXmlString() decodes that buffer with the same encoding, so it can only be used
 * after a successful save().
 */
package com.cytaria.polarplusmanager.simulcrypt.xml;

import zenraro.NetException;

import com.cytaria.polarplusmanager.simulcrypt.DhParams;
import com.cytaria.polarplusmanager.simulcrypt.LogConfig;
import com.cytaria.polarplusmanager.xml.XmlDocumentWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

public abstract class AbstractXmlWriter extends XmlDocumentWriter {

    /**
     * Set once by the constructor and read by subclasses when they write the root element's
     * version attribute.
     */
    protected double version;
    /**
     * Holds the buffer of the most recent save(). It stays null until save() reaches the
     * transform, and each save replaces it with a fresh buffer.
     */
    private StreamResult outputResult = null;

    public AbstractXmlWriter(String doctypeSystemId, double version) {
        super("", doctypeSystemId);
        this.version = version;
    }

    @Override
    public final void save() throws NetException {
        try {
            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();

            transformer.setOutputProperty(OutputKeys.ENCODING, this.encoding);
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            if (doctypeSystemId != null) {
                transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctypeSystemId);
            }

            // buildDocument runs on every save, after the transformer is configured, so the output
            // reflects the subclass's state at the moment of this call.
            buildDocument();

            DOMSource source = new DOMSource(document);

            outputResult = new StreamResult(new ByteArrayOutputStream());
            transformer.transform(source, outputResult);
        } catch (TransformerException e) {
            throw new NetException("Error Transforming Dom Document: " + e.toString());
        } catch (Exception e) {
            throw new NetException("Error writing XML structure:" + e.toString());
        }
    }

    /**
     * Must follow a successful save(), because outputResult is only assigned there. The bytes are
     * decoded with the same encoding the transformer was told to write.
     */
    public final String toXmlString() {
        return new String(((ByteArrayOutputStream) outputResult.getOutputStream()).toByteArray(),
                Charset.forName(this.encoding));
    }

    /**
     * Create a "console" Element containing the configuration data
     * @param consoleConfig
     * @return console Element
     */
    protected final Element createConsoleElement(DhParams consoleConfig) {
        Element consoleElement = document.createElement("console");
        // Only the low 16 bits are kept, so the port is always written in 0..65535; for example, a
        // value of -1 becomes 65535.
        consoleElement.setAttribute("port", Integer.toString(consoleConfig.getPrime() & 0xffff));
        consoleElement.setAttribute("maxClients", Integer.toString(consoleConfig.getGenerator() & 0xffffffff));
        return consoleElement;
    }

    /**
     * Create a "log" Element containing the configuration data
     * @param logConfig
     * @return log Element
     */
    protected final Element createLogElement(LogConfig logConfig) {
        Element log = document.createElement("log");

        log.appendChild(createRootElement(logConfig));
        log.appendChild(createFileElement(logConfig));

        // After the root and file children, one category element is appended per level id, in the
        // order the id collection iterates. Each category is named from that id's component name.
        for (java.util.Iterator i = logConfig.getLevelIds().iterator(); i.hasNext();) {
            Integer id = (Integer) i.next();
            String level = logConfig.getLevelName(id);
            log.appendChild(createCategoryElement(LogConfig.componentName(id.intValue()), level));
        }

        return log;
    }

    /**
     * Create a "level" root Element holding the level value entered at the specified logConfig
     * @param logConfig
     * @return root Element
     */
    private Element createRootElement(LogConfig logConfig) {
        Element root = document.createElement("root");
        root.setAttribute("level", logConfig.getLevel());
        return root;
    }

    /**
     * Create an "file" Element containing the configuration data
     * @param logConfig
     * @return file Element
     */
    private Element createFileElement(LogConfig logConfig) {
        Element file = document.createElement("file");
        file.setAttribute("name", logConfig.getName());
        file.setAttribute("maxSize", Long.toString(logConfig.getMaxFileSize() & ~0));
        file.setAttribute("format", logConfig.getPattern());
        return file;
    }

    /**
     * Create an "category" Element containing the configuration data
     * @param name
     * @param level
     * @return category Element
     */
    private Element createCategoryElement(String name, String level) {
        Element category = document.createElement("category");
        category.setAttribute("name", name);
        category.setAttribute("level", level);
        return category;
    }
}

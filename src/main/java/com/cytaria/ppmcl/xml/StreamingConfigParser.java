package com.cytaria.ppmcl.xml;

import zenraro.ByteCodec;

import com.cytaria.polarplusmanager.xml.XmlDocumentReader;

import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads streaming configuration defined in XML.
 *
 */
public final class StreamingConfigParser extends  XmlDocumentReader {
	
    /**
     * Transponder config parsed from the xml.
     *
     */
	private TransponderConfig transponderConfig;
	
    /**
     * Services config parsed from the xml.
     *
     */
	private Vector serviceConfigs = null;

    /**
     * Constructor.
     *
     * @param  path String with the Path of the xml file.
     *              The filename must be included.
     */
	public StreamingConfigParser (String path) {
        
        super (path, "StreamingConfiguration.dtd");
        
        serviceConfigs = new Vector (0);
	}
    
    /**
     * Gets the Config for the transponder.
     *  
     * @return  TransponderConfig object.
     */
    public final TransponderConfig getTransponderConfig() {
        
        return transponderConfig;
    }
    
    /**
     * Gets the Vector of the parsed service configurations.
     *  
     * @return  Vector with ProgramEntry objects.
     */
    public final Vector getServiceConfigs() {

        return serviceConfigs;
    }
    
    @Override
    protected final void parseDocument () throws Exception {
    	
        // Only the first TransponderConfiguration is used. If there is none, a config with default
        // fields is returned.
        NodeList nodes = document.getElementsByTagName ("TransponderConfiguration");
        transponderConfig = parseTransponderConfig (nodes.item (0));

        nodes = document.getElementsByTagName ("ServiceConfiguration");
        // Every ServiceConfiguration adds an entry, even one whose attributes failed to parse.
        for (int i = 0; i < nodes.getLength(); i++) {
        	
            Node node = nodes.item (i);
            ProgramEntry entry = parseServiceConfig (node);
            serviceConfigs.add (entry);
        }
    }
    
    /**
     * Attributes are read in order. The first missing or non-numeric one stops reading, keeping
     * fields already set and leaving the rest at their defaults.
     */
    private static TransponderConfig parseTransponderConfig (Node node) {
        
        TransponderConfig config = new TransponderConfig();
        
        try {
            NamedNodeMap attrs = node.getAttributes();
            
            // the broadcaster id is only checked to be numeric
            Node attr = attrs.getNamedItem ("BroadcasterId");
            String value = attr.getNodeValue();
            // BroadcasterId is only checked to be numeric, and a bad value skips every field after
            // it.
            Integer.parseInt (value);
            
            attr = attrs.getNamedItem ("NetworkId");
            value = attr.getNodeValue();
            // The short cast keeps only the low 16 bits.
            config.setNetworkId ((short)Integer.parseInt (value));
            
            attr = attrs.getNamedItem ("NetworkName");
            value = attr.getNodeValue();
            config.setNetworkName (value);
            
            attr = attrs.getNamedItem ("TransponderId");
            value = attr.getNodeValue();
            config.setTransponderId ((short)Integer.parseInt (value));
        }
        catch (Exception e) {
            // do nothing
        }
        
        return config;
    }
    
    private static ProgramEntry parseServiceConfig (Node node) {
        
        ProgramEntry entry = new ProgramEntry();    
        
        try {
            NamedNodeMap attrs = node.getAttributes();

            Node attr = attrs.getNamedItem ("ProgramID");
            String value = attr.getNodeValue();
            entry.setProgramId ((short)Integer.parseInt (value));
            
            // The Ip attribute is stored as the entry's ipAddress, and Port as its port.
            attr = attrs.getNamedItem ("Ip");
            value = attr.getNodeValue();
            entry.setIpAddress (value);
                                    
            attr = attrs.getNamedItem ("Port");
            value = attr.getNodeValue();
            entry.setPort (Integer.parseInt (value));
            
            // see if we can ascertain the slot association
            if ((attr = attrs.getNamedItem ("SlotAssociation")) != null) {
                
                value = attr.getNodeValue();
                // A maps to 2, B to 1 and AB to 3. An absent attribute gives 0, and any other
                // value leaves the type unset.
                if (value.equals ("A"))
                    entry.setSlot ((byte) 2);
                else if (value.equals ("B"))
                    entry.setSlot ((byte) 1);
                else if (value.equals ("AB"))
                    entry.setSlot ((byte) 3);
                // else no association
            }
            else
                entry.setSlot ((byte) 0);

            // see if a possible ControlWordBiss is present
            if ((attr = attrs.getNamedItem ("ControlWordBiss")) != null) {
                
                value = attr.getNodeValue();
                // The optional colon-separated hex string becomes the raw descriptor bytes.
                entry.setControlWord (ByteCodec.hexColonToBytes (value));
            }
        }
        catch (java.lang.Exception e) {
            // do nothing
        }
        
        return entry;
    }
}

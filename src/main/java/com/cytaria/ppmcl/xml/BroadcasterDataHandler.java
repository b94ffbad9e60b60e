/*
 * Builds one Broadcaster object tree from a validated XML file using SAX callbacks. startElement
 * creates the object for each known element and keeps it in the matching "current" field.
 * endElement attaches that object to its enclosing current parent and then clears the field, so
 * children are only linked while their parent element is still open. parse() first makes sure
 * BroadcasterData.dtd sits beside the XML file, then runs the parser with this handler and returns
 * the last Broadcaster built. Parse errors and fatal errors are rethrown and end up wrapped in a
 * NetException.
 */
package com.cytaria.ppmcl.xml;

import zenraro.satdata.Broadcaster;
import zenraro.satdata.ElementaryStream;
import zenraro.satdata.Network;
import zenraro.satdata.Service;
import zenraro.satdata.SystemData;
import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;
import zenraro.tables.Attribute;
import zenraro.tables.PmtTable;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.DescriptorList;

import com.cytaria.polarcommons.Base64Codec;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads Broadcaster descriptions defined in XML configuration file.
 *
 * @see  SystemData
 */
public final class BroadcasterDataHandler extends DefaultHandler implements TraceLog {

    /**
     * Path of the xml file with system configuration.
     */
	private String filePath = ""; 
	
	/**
	 * Parser factory.
	 */ 	
    private SAXParserFactory parserFactory;
	
    /**
     * The corresponding PIDs and their embedded descriptors are parsed too.  
     * Internally the package uses a SystemData object as repository.
     * The Broadcaster domain objects are returned with parse() method.
     */
    private SystemData broadcasterStore = new SystemData();

    /** Current Broadcaster */
    private Broadcaster broadcaster = null;

    /** Current Network */
    private Network network = null;

    /** Current MPEG2 Transport Stream */
    private TStream transponder = null;

    /** Current Program */
    private Service program = null;

    /** Current PID */
    private ElementaryStream pid = null;

    /** Current DescriptorTable */
    private DescriptorList descriptors = null;
    
    /**
     * Shared by every parseDescriptor call to turn each Descriptor's rawBytes attribute into the
     * bytes handed to the descriptor parsers.
     */
    private Base64Codec byteDecoder = new Base64Codec();
        
    /**
     * Constructor.
     * @param  p String with the Path of the xml file, including the file name.
     */
    public BroadcasterDataHandler (String p) {
        
    	filePath = p;
		// Validation is on, so DTD violations reach error(), which rethrows them and aborts
		// parse().
		parserFactory = SAXParserFactory.newInstance();
        // set Validation
        parserFactory.setValidating(true);
    }
    
    private void parseBroadcaster (Attributes attrs) {
        
        // A missing BroadcasterId gives parseInt a null and throws NumberFormatException, which
        // parse() reports as a generic error.
        int bcid = Integer.parseInt (attrs.getValue ("BroadcasterId"));
        broadcaster = new Broadcaster();
        broadcaster.setBroadcasterId (bcid);
    }
    
    private void parseNetwork (Attributes attrs) {

        // The cast keeps only the low 16 bits, so 70000 becomes 4464.
        short id = (short)Integer.parseInt (attrs.getValue ("NetworkId"));
        String name = attrs.getValue ("NetworkName");
        String encoding = attrs.getValue ("NetworkNameCharset");
        int type = Integer.parseInt (attrs.getValue ("NetworkType"));
        
        // A missing NetworkNameCharset attribute falls back to ISO-8859-1.
        if (encoding == null) 
        	network = new Network (id, name, "ISO-8859-1", type);
        else
        	network = new Network (id, name, encoding, type);
    }

    private void parseTransponder (Attributes attrs) {

        // Values are read in the order of TStream's attribute names, but only the first one (index
        // 0) is used, as the id.
        String[] names = TStream.getAttributeNames();
        String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++)
            values[i] = attrs.getValue (names[i]);
            
        short id = (short)Integer.parseInt (values[0]);
        transponder = new TStream (id);
        // The transponder takes its transport id and name from the enclosing Network. Without an
        // open Network this dereference throws, and parse() reports a generic error.
        transponder.setTransportId (network.getNetworkId());
        transponder.setNameAndEncoding (network.getNetworkName(), network.getNetworkNameCharset());
    }
    
    private void parseDeliverySystem (Attributes attrs) {

        // values is positional, following TuningParams.getFieldNames(): index 0 frequency, 1
        // polarisation, 2 modulation, 3 symbol rate, 4 FEC, 5 transmission mode, 6 zone, 7
        // bandwidth. Any missing attribute makes its parse call throw.
        String[] names = TuningParams.getFieldNames();
        String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++)
            values[i] = attrs.getValue (names[i]);
            
        int freq = Integer.parseInt (values[0]);
        
        byte pol = Byte.parseByte (values[1]);
        
        // map the modulation index of the file to the internal modulation code
        byte modulation = Byte.parseByte (values[2]);
        // A file index of 1 becomes 16 and 2 becomes 32. Any other value passes through unchanged,
        // so 5 stays 5.
        switch (modulation) {
        case 0: modulation = 0; break;
        case 1: modulation = 16; break;
        case 2: modulation = 32; break;
        default: break;
        }
        
        int sr = Integer.parseInt (values[3]);
        byte fec = Byte.parseByte (values[4]);  
        int tmode = Integer.parseInt (values[5]);
        int zone = Integer.parseInt (values[6]);         
        int bandw = Integer.parseInt (values[7]);

        TuningParams tuning = new TuningParams (freq, pol, modulation, sr, fec, tmode);    	
        tuning.setZone (zone);         
        tuning.setBandwidth (bandw);
        
        // Tuning data goes to the innermost open container: the transponder's range, else the
        // network's linkage, else the broadcaster's default frequencies. With none open it is
        // discarded.
        if (transponder != null)
        	transponder.setRange (tuning);
        else if (network != null) 
        	network.setLinkage (tuning);
        else if (broadcaster != null)
        	broadcaster.addDefaultFrequency (tuning);
    }
    
    private void startDescriptors() {
    	
        // Each Descriptors element starts a fresh list, which endElement later hands to the open
        // PID or program.
        descriptors = new DescriptorList();
    }
    	
    private void parseDescriptor (Attributes attrs) {
    
    	// Any failure drops that one descriptor and logs a warning. This includes bad base64 and a
    	// Descriptor outside a Descriptors element.
    	try {
	        String rawBytes = attrs.getValue ("rawBytes");  
	        byte[] bytes = byteDecoder.decode (rawBytes);
	        
	        // The choice follows whether a PID element is open. Both decoders start at offset 0 of
	        // the decoded bytes.
	        if (pid == null) {
	        	// descriptors are parsed for the program
	        	BaseDescriptor d = PmtTable.parseDescriptor (bytes, 0);
	    		descriptors.add (d);
	        }
	        else {
	        	// descriptors are parsed for the PID
	        	BaseDescriptor d = Attribute.createDescriptor (bytes, 0);
	    		descriptors.add (d);
	        }
    	}
    	catch (Exception e) { 
    		// Only the warning is logged; the rest of the file is still parsed.
    		LOGGER.warn("** Descriptor skipped while parsing " + filePath + ": " + e);
    	}
    }
        
    private void parseProgramInfo (Attributes attrs) {
    	
        // The defaults below survive only for names that getPropertyNames() does not list. A
        // listed attribute that is absent gives null, which is stored as-is for strings and makes
        // the numeric parses throw.
        String[] names = Service.getPropertyNames();
        String[] values = new String[names.length];

        String name="";
        String nameCharset = "ISO-8859-1";
        String provider="";
        String providerCharset = "ISO-8859-1";
        byte serviceType=0x00;
        // The program id is parsed as a double, so "12" yields 12.0.
        double programid=0;
        short pmtPid = 0x1fff;
        short pcrPid = 0x1fff;
        int camode = 0;
        byte hierarchy = 0;
        
        for (int i = 0; i < names.length; i++) {
        	
            values[i] = attrs.getValue (names[i]);
            
            if (names[i].equals ("Name"))
            	name = values[i];
            else
            	if (names[i].equals ("NameCharset"))
            		nameCharset = values[i];
            else
            if (names[i].equals ("Provider"))
            	provider = values[i];   
            else
            	if (names[i].equals ("ProviderCharset"))
            		providerCharset = values[i];   
            else
            if (names[i].equals ("ServiceTypeId"))
            	serviceType = (byte)Integer.parseInt(values[i]);   
            else
            if (names[i].equals ("ProgramID"))
            	programid = Double.parseDouble (values[i]);   
            else
            if (names[i].equals ("PmtPid"))
            	pmtPid = Short.parseShort (values[i]);   
            else
            if (names[i].equals ("PcrPid"))
            	pcrPid = Short.parseShort (values[i]);   
            else
            if (names[i].equals ("CAMode")) {
            	// The match is case-sensitive: "True" gives 1, "False" gives 0, and anything else,
            	// such as "true", gives 2. An absent CAMode throws here because the value is null.
            	if (values[i].equals("True"))
            		camode = 1;
            	else if (values[i].equals("False"))
            		camode = 0;
            	else 
            		camode = 2;
            }   
            else
            if (names[i].equals ("Hierarchy")) 
            	if (values[i] != null)
            		hierarchy = Byte.parseByte (values[i]); 
        }
        
	    // create the program
	    program = new Service (programid);
	    program.setPmtPid (pmtPid);
	    program.setPcrPid (pcrPid);
	    program.setProvider (provider, providerCharset);
	    program.setName (name, nameCharset);
	    program.setServiceType (serviceType);
	    
	    // add info of its parent
	    program.setStreamId (transponder.getStreamId());
	    program.setTransportStreamId (network.getNetworkId());
	    program.setNetworkName (network.getNetworkName(), network.getNetworkNameCharset());
	    program.setCaMode (camode);
	    program.setHierarchy (hierarchy);
    }
    
    private void parsePid (Attributes attrs) {

        // Short.parseShort accepts only values up to 32767; a larger Id throws.
        short id = Short.parseShort (attrs.getValue ("Id"));
        // The cast keeps the low byte, so a Type of 200 is stored as -56.
        byte type = (byte)Integer.parseInt (attrs.getValue ("Type"));               
    	// While this field is non-null, Descriptor elements are decoded as PID descriptors and the
    	// closing Descriptors attaches the list to this PID.
    	this.pid = new ElementaryStream (id, type);
    }
    
    @Override
    public final void startElement (String uri, String localName, String qName, 
    		                        Attributes atts) throws SAXException  {

        String name = localName;
        if ("".equals (name)) name = qName; // namespaceAware = false
        
        // Names are matched case-sensitively. Unknown elements are ignored, although their
        // children are still dispatched.
        if (name.equals ("Network")) 
            parseNetwork (atts);
        
        else if (name.equals ("DeliverySystemInfo")) 
            parseDeliverySystem (atts);
        
        else if (name.equals ("Transponder")) 
            parseTransponder (atts);
        
        else if (name.equals ("ProgramInfo")) 
            parseProgramInfo (atts);
        
        else if (name.equals ("PID")) 
        	parsePid (atts);
        
        else if (name.equals ("BroadcasterData")) 
        	parseBroadcaster (atts);
        
        else if (name.equals ("Descriptors")) 
        	startDescriptors ();
        
        else if (name.equals ("Descriptor")) 
        	parseDescriptor (atts);

	}
    
    @Override
    public final void endElement (String uri, String localName, String qName) 
                                     throws SAXException  {
        
        String name = localName;
        if ("".equals (name)) name = qName; // namespaceAware = false
        
        // Each closing tag links the finished object into its parent only if that parent is open,
        // otherwise the object is dropped. The field is then cleared so the next sibling starts
        // fresh.
        if (name.equals ("Network")) {
        	if (broadcaster != null)
        		broadcaster.addTransport (network);
            network = null;
        }
        else if (name.equals ("Transponder")) {
        	if (network != null)
        		network.addTransportStream (transponder);
            transponder = null;
        }
        else if (name.equals ("ProgramInfo")) {
        	if (transponder != null)
        		transponder.addEntry (program);
            program = null;
        }      
        else if (name.equals ("PID")) {
        	if (program != null)
        		program.addSubService (pid);
        	pid = null;
        }
        else if (name.equals ("Descriptors")) {
        	// The PID is checked first, so descriptors inside a PID go to the PID rather than to
        	// its program.
        	if (pid != null)
        		pid.setDescriptorTable (descriptors);
        	else if (program != null)
        		program.setTableInfo (descriptors);
        	descriptors = null;
        }
        else if (name.equals ("BroadcasterData")) {
        	// broadcaster is not cleared here, which is what lets parse() return it after the
        	// document ends. Each BroadcasterData element is also added to the store.
        	if (broadcaster != null)
        		broadcasterStore.addGroup (broadcaster);
        }
	}
    
    @Override
    public final void characters (char buf[], int offset, int len)
	                           throws SAXException {
        // character data is not used
	}
    
    @Override
    public final void fatalError (SAXParseException exception)
	         throws SAXParseException {

	    // A rethrown fatal error reaches parse()'s SAXParseException handler and becomes a
	    // NetException that carries the line number.
	    throw exception;
    }
    
    /** Error handler: rethrows parse errors */
    @Override
    public final void error (SAXParseException e) throws SAXParseException {
		throw e;
	}

    /** Warning on parse warning */
    @Override
    public final void warning (SAXParseException exception)
	        throws SAXParseException {
        	
		// Warnings are only logged, and parsing continues.
		LOGGER.warn("** Warning"
				  + ", line " + exception.getLineNumber()
				  + ", uri " + exception.getSystemId()
				  + "   " + exception.getMessage());
	}

	/**
	 * Returns null when the file has no BroadcasterData element. Any failure surfaces as a
	 * NetException.
	 */
	public final Broadcaster parse ()
	         throws zenraro.NetException {

		try {		
			File file = new File (filePath);
			File dir = file.getAbsoluteFile().getParentFile();
						
			// search for the dtd to copy it in to the same dir.
			File dtdFile = new File (dir.getAbsolutePath() + File.separatorChar + "BroadcasterData.dtd");
			
			// When no BroadcasterData.dtd exists beside the XML, one is copied from the current
			// working directory. A failed copy is only printed, and parsing still goes ahead.
			if (!dtdFile.exists()) {
				
				File dtdIn = new File ("BroadcasterData.dtd");
				try {
				  ByteUtils.copyFile (dtdIn, dtdFile);
				}
				catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			SAXParser parser = parserFactory.newSAXParser();
			// Passing this handler drives the callbacks above, which fill the fields that are read
			// on the next line.
			parser.parse (new File (filePath), this);
	        	        
			return broadcaster;
		}
        catch (SAXParseException e) {
            
        	// rethrow as a parsing error
        	throw new zenraro.NetException ("** Parsing Error, line " 
        		    + e.getLineNumber()+ ", file " + filePath + "." + e.getMessage());                      
        }
		catch (Exception e) {
			// Other failures, such as bad numbers or missing parent elements, are logged with
			// their cause at debug level. The NetException thrown here carries only the file path.
			LOGGER.debug("Error Genérico en el parseo de " + filePath, e);
			throw new zenraro.NetException ("Error Genérico en el parseo de " + filePath);
		}
	}
}

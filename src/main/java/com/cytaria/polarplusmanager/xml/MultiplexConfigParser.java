/*
 * Reads a multiplexer configuration XML document into one SimulcryptConfig and a list of
 * VegaMuxService objects, which are appended to the inherited services collection. parseDocument
 * reads the first SimulCrypt element before any service, because EMM routes, SCG lookups and CA
 * encryption systems later search the stored simulCrypt. Services come in three element kinds,
 * read in a fixed order. Output and MultiplexingService elements are first read into
 * StreamingOutput, ProgramConfig, GhostInput and EntryRecord objects and then turned into services
 * by buildService, while VegaMuxService elements are built directly. Input endpoints, keyed by
 * their address and port text, are shared across the whole parse; the inputs map lets identical
 * inputs share one EntryList only within a single service and is cleared between services.
 */
package com.cytaria.polarplusmanager.xml;

import zenraro.ByteCodec;
import zenraro.application.user.DeviceManager;
import zenraro.newDriver.commands.EntryRecord;
import zenraro.tables.BatTable;
import zenraro.tables.CatTable;
import zenraro.tables.CitTable;
import zenraro.tables.DitTable;
import zenraro.tables.EitTable;
import zenraro.tables.IntTable;
import zenraro.tables.NitTable;
import zenraro.tables.PatTable;
import zenraro.tables.PmtStream;
import zenraro.tables.PmtTable;
import zenraro.tables.Table;
import zenraro.tables.RstTable;
import zenraro.tables.SdtTable;
import zenraro.tables.SitTable;
import zenraro.tables.TableSection;
import zenraro.tables.TdtTable;
import zenraro.tables.TotTable;
import zenraro.tables.TsdtTable;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.ConditionalAccessDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.CaDescriptor;
import zenraro.tables.descriptor.DescriptorList;

import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.ChannelTiming;
import com.cytaria.polarplusmanager.dao.CopyableValue;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.SimulcryptDevice;
import com.cytaria.polarplusmanager.dao.DataItem;
import com.cytaria.polarplusmanager.dao.Priority;
import com.cytaria.polarplusmanager.dao.UnitValue;
import com.cytaria.polarplusmanager.simulcrypt.SimpleClone;
import com.cytaria.polarplusmanager.simulcrypt.ServiceBinding;
import com.cytaria.polarplusmanager.simulcrypt.ServiceDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.DhParams;
import com.cytaria.polarplusmanager.simulcrypt.ChannelInfo;
import com.cytaria.polarplusmanager.simulcrypt.HostPort;
import com.cytaria.polarplusmanager.simulcrypt.ConnectionConfig;
import com.cytaria.polarplusmanager.simulcrypt.RoutingTable;
import com.cytaria.polarplusmanager.simulcrypt.CloneableBase;
import com.cytaria.polarplusmanager.simulcrypt.LogConfig;
import com.cytaria.polarplusmanager.simulcrypt.SimulcryptConfig;
import com.cytaria.polarplusmanager.vegamux.MuxGroup;
import com.cytaria.polarplusmanager.vegamux.MuxFilter;
import com.cytaria.polarplusmanager.vegamux.MuxEntry;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * MultiplexConfigParser - XML parser for multiplex/streaming configuration files.
 * <p>This parser reads:
 * <ul>
 *   <li>SimulCrypt setup (CA systems, SCGs, EMM ports, timeouts, logs and consoles)</li>
 *   <li>Transport stream outputs and multiplexing services</li>
 *   <li>Program definitions</li>
 *   <li>PID mappings and remapping</li>
 *   <li>Inputs, ghost components and SI tables</li>
 * </ul></p>
 */
public class MultiplexConfigParser extends ChannelXmlParser 
{
	/**
	 * StreamListener objects keyed by the raw address attribute text, a colon and the raw port
	 * text, filled by parseInputEndpoint and parseMultiplexedInput. Nothing in this class clears
	 * it, so an endpoint first seen in one output is the same object in every later output of the
	 * parse. getStreamInput scans its values.
	 */
	protected Hashtable endpoints = new Hashtable(0);

	/**
	 * Maps an input key to the one EntryList used for it within the service being built. Keys come
	 * from inputKey or from getEndpointInput. parseOrionRcvService clears it on entry, and
	 * parseOutputs and parseTranscoderServices clear it after each service, so inputs are never
	 * shared between two services.
	 */
	protected Hashtable inputs = new Hashtable(0);

	/**
	 * Set only when the document holds a SimulCrypt element. EmmList handling,
	 * parseEncryptionInfo, parseEncryptionSystem and buildService read it to look up CA systems by
	 * id and SCGs by ScgId, so it has to be filled before any service is parsed.
	 */
	protected SimulcryptConfig simulCrypt;

	/**
	 * Next stream type handed to an endpoint whose stream type still reads -1, in
	 * parseExternalContributionTable and parseConfigTable. It is a byte, so an increment past 127
	 * wraps to -128. It is never reset during a parse, so the ids run across all services: the
	 * first such endpoint gets 0, the next 1.
	 */
	protected byte nextExternalId = 0;
    
    /**
     * Comma-separated names of the services in which at least one program's RoutingTable failed
     * to parse. Empty when every one parsed.
     */
    protected String programNames = "";

	/**
	 * Hands both arguments to ChannelXmlParser. Besides the field initialisers, no parse state is
	 * set up here.
	 */
	public MultiplexConfigParser( String aFileName, boolean aValidate )
    {
        super( aFileName, aValidate );
    }
    
    /**
     * Returns null when the document has no SimulCrypt element.
     */
    public final SimulcryptConfig getSimulCrypt()
    {
        return( this.simulCrypt );
    }
    
    /**
     * parseOrionRcvService only ever appends to this string and nothing resets it, so the value
     * covers every VegaMuxService element read so far.
     */
    public final String getProgramNames()
    {
        return( this.programNames );
    }
    
    @Override
    protected void parseDocument() throws Exception
    {
        NodeList list;
        if(( list = this.document.getElementsByTagName( "SimulCrypt" )).getLength() > 0 )
        	this.simulCrypt = this.parseSelectedTag( list.item( 0 ));
        this.parseDeliverySystem();
    }

    /**
     * Dispatches each direct child by its element name and ignores any unknown name. The
     * CaSystemList and ScgList children add to the config, so repeating them accumulates entries.
     * Every other child goes through a setter, so when a child repeats, the later value replaces
     * the earlier one.
     */
    protected final SimulcryptConfig parseSelectedTag( Node aNode ) throws Exception
    {
        SimulcryptConfig aSimulCrypt = new SimulcryptConfig( false );
        NodeList list = aNode.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node child = list.item( n );
            // Csa resolves a device from its ip attribute; the parent becomes null when no
            // available device is found.
            if( child.getNodeName().equals( "Csa" ))
                aSimulCrypt.setParent( MultiplexConfigParser.parseDescriptors( child ));
            else if( child.getNodeName().equals( "CaSystemList" ))
            {
                // Each CaSystem becomes a ServiceDescriptor. A version other than 2 on any of them
                // aborts the whole document parse.
                Enumeration e = this.parseSelectedTags( child ).elements();
                while( e.hasMoreElements())
                    aSimulCrypt.addService(( ServiceDescriptor )e.nextElement());
            }
            else if( child.getNodeName().equals( "ScgList" ))
            {
                Enumeration e = this.parseMediaStreamingList( child ).elements();
                while( e.hasMoreElements())
                    aSimulCrypt.addComponent(( CaDescriptor )e.nextElement());
            }
            else if( child.getNodeName().equals( "Emms" ))
            {
                // One Emms element supplies both ports: tcpPort becomes the main port and udpPort
                // the secondary one.
                aSimulCrypt.setMainPort( MultiplexConfigParser.parseOriginalInformation( child ));
                aSimulCrypt.setSecondaryPort( MultiplexConfigParser.parseSatelliteInfo( child ));
            }
            else if( child.getNodeName().equals( "Timeouts" ))
            {
                // Timeout values are written straight into aSimulCrypt rather than returned.
                this.parseTimeouts( child, aSimulCrypt );
            }
            else if( child.getNodeName().equals( "ScsLog" ))
            {
                // Each log setter receives the LogConfig built from the last Log child, or null
                // when the element has none.
                aSimulCrypt.setScsLog( this.parseTranscodification( child ));
            }
            else if( child.getNodeName().equals( "CsaLog" ))
            {
                aSimulCrypt.setCsaLog( this.parseTranscodification( child ));
            }
            else if( child.getNodeName().equals( "EmmsLog" ))
            {
                aSimulCrypt.setEmmsLog( this.parseTranscodification( child ));
            }
            else if( child.getNodeName().equals( "ScsConsole" ))
            {
                // Each console setter receives the DhParams of the last Console child, or null
                // when there is none.
                aSimulCrypt.setPrimaryConfig( this.parseRemappingList( child ));
            }
            else if( child.getNodeName().equals( "EmmsConsole" ))
            {
                aSimulCrypt.setSecondaryConfig( this.parseRemappingList( child ));
            }
            else if(( child.getNodeName().equals( "Advance" )) || ( child.getNodeName().equals( "Advace" )))
            {
                // The same two attribute readers serve both accepted element names.
                aSimulCrypt.setEmmBasePort( parseCsaBasePort( child ));
                aSimulCrypt.setEmmAltPort( parseEmmsPort( child ));
            }
        }
        return( aSimulCrypt );
    }

    /**
     * Resolves the ip attribute with InetAddress.getByName, which throws for a host that cannot be
     * resolved and so aborts the parse. The result is the device registered for that address under
     * key 64, or null when none is found or the device reports itself unavailable.
     */
    private static SimulcryptDevice parseDescriptors( Node Header ) throws Exception
    {
        NamedNodeMap attributes = Header.getAttributes();
        Node ip = attributes.getNamedItem( "ip" );
        InetAddress addr = InetAddress.getByName( ip.getNodeValue());
        DeviceManager manager = DeviceManager.getInstance();
        // The lookup result is cast to SimulcryptDevice, so a device of another type at that
        // address throws ClassCastException.
        SimulcryptDevice rcb = ( SimulcryptDevice )manager.findDevice( addr, 64 );
        if(( rcb == null ) || ( !rcb.isAvailable()))
            rcb = null;
        return( rcb );
    }

    /**
     * Keeps only CaSystem children, in document order. Text and comment nodes between elements are
     * skipped by the name test.
     */
    private Vector parseSelectedTags( Node aNode ) throws Exception
    {
        Vector aCaSystems = new Vector( 0 );
        NodeList list = aNode.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node child = list.item( n );
            if( child.getNodeName().equals( "CaSystem" ))
                aCaSystems.add( this.parseDescriptor( child ));
        }
        return( aCaSystems );
    }

    /**
     * Builds a ServiceDescriptor from its id, name, version and Ecmg children. Any version other than 2
     * fails the whole parse with a plain Exception.
     */
    private ServiceDescriptor parseDescriptor( Node aCaSystem ) throws Exception
    {
        NamedNodeMap attributes = aCaSystem.getAttributes();
        Node id = attributes.getNamedItem( "id" );
        // The id skips its first two characters and reads the rest as hex. It is parsed as a long
        // so that eight hex digits fit: "0x00000100" gives 256, and "0xFFFFFFFF" gives 4294967295,
        // which the int cast turns into -1.
        int cid = ( int )Long.parseLong( id.getNodeValue().substring( 2 ), 16 );
        ServiceDescriptor aCaSystem2 = new ServiceDescriptor( cid );
        Node name = attributes.getNamedItem( "name" );
        aCaSystem2.setName( name.getNodeValue());
        Node version = attributes.getNamedItem( "version" );
        byte b = ( byte )Integer.parseInt( version.getNodeValue());
        if( b != 2 )
            throw( new Exception());
        // Each Ecmg child becomes one HostPort, in document order; other children are ignored.
        LinkedList aEcmGens = new LinkedList();
        NodeList list = aCaSystem.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node child = list.item( n );
            if( child.getNodeName().equals( "Ecmg" ))
            {
                HostPort aConnection = MultiplexConfigParser.parsePid( child );
                if( aConnection != null )
                    aEcmGens.add( aConnection );
            }
        }
        aCaSystem2.setComponents( aEcmGens );
        return( aCaSystem2 );
    }

    /**
     * Builds the ECMG connection from the ip and port attributes. The port is read as decimal, and
     * an address that cannot be resolved throws out of the whole parse.
     */
    private static HostPort parsePid( Node aEcmg ) throws Exception
    {
        NamedNodeMap attributes = aEcmg.getAttributes();
        Node ip = attributes.getNamedItem( "ip" );
        InetAddress addr = InetAddress.getByName( ip.getNodeValue());
        Node port = attributes.getNamedItem( "port" );
        int pnum = Integer.parseInt( port.getNodeValue());
        HostPort aConnection = new HostPort( addr, pnum );
        return( aConnection );
    }

    /**
     * Collects the CaDescriptor of each Scg child in document order.
     */
    private Vector parseMediaStreamingList( Node aScgList ) throws Exception
    {
        Vector aScgs = new Vector( 0 );
        NodeList list = aScgList.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node child = list.item( n );
            if( child.getNodeName().equals( "Scg" ))
                aScgs.add( parseCaInfo( child ));
        }
        return( aScgs );
    }

    /**
     * Reads the SCG attributes: id as a decimal short, cp as the timeout, enabled, encryption as
     * the algorithm, an optional fix_key, and rate as the version. A missing required attribute
     * throws NullPointerException from getNodeValue.
     */
    private CaDescriptor parseCaInfo( Node aScg ) throws Exception
    {
        NamedNodeMap attributes = aScg.getAttributes();
        Node id = attributes.getNamedItem( "id" );
        short scgid = ( short )Integer.parseInt( id.getNodeValue());
        CaDescriptor aScg2 = new CaDescriptor( scgid );
        Node cp = attributes.getNamedItem( "cp" );
        aScg2.setTimeout( Integer.parseInt( cp.getNodeValue()));
        Node enabled = attributes.getNamedItem( "enabled" );
        // Only the exact text "1" enables the SCG; "true" or "yes" leave it disabled.
        aScg2.setEnabled(( enabled.getNodeValue().equals( "1" )) ? true : false);
        Node encryption = attributes.getNamedItem( "encryption" );
        aScg2.setAlgorithm( encryption.getNodeValue());
        Node fix_key = attributes.getNamedItem( "fix_key" );
        // The fix_key attribute decides the active flag: when it is absent the SCG is inactive and
        // no key is encoded.
        if( fix_key == null )
            aScg2.setActive( false );
        else
        {
            aScg2.setActive( true );
            // Unlike the id attributes elsewhere, fix_key is parsed as hex with no prefix skipped:
            // "00FF" gives 255, while "0x00FF" throws NumberFormatException.
            aScg2.encodeKeyValue( Long.parseLong( fix_key.getNodeValue(), 16 ));
        }
        Node rate = attributes.getNamedItem( "rate" );
        aScg2.setVersion(( short )Integer.parseInt( rate.getNodeValue()));
        NodeList list = aScg.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node device = list.item( n );
            // With several Scrambler children, each one overwrites the key index, so the last one
            // wins. The record is replaced only when its device is found and available.
            if( device.getNodeName().equals( "Scrambler" ))
            {
                InetSocketAddress addr = this.parseTranscoderService( device );
                // The scrambler's port number is stored as the SCG key index.
                aScg2.setKeyIndex( addr.getPort());
                DeviceManager manager = DeviceManager.getInstance();
                SimulcryptDevice rcb = ( SimulcryptDevice )manager.findDevice( addr.getAddress(), 64 );
                if(( rcb != null ) && ( rcb.isAvailable()))
                    aScg2.setRecord( rcb );
            }
        }
        return( aScg2 );
    }

    /**
     * Resolves ip and reads port as decimal. The InetSocketAddress constructor rejects ports
     * outside 0 to 65535 with IllegalArgumentException.
     */
    private static InetSocketAddress parseTranscoderService( Node aScrambler ) throws Exception
    {
        NamedNodeMap attributes = aScrambler.getAttributes();
        Node ip = attributes.getNamedItem( "ip" );
        InetAddress ipaddr = InetAddress.getByName( ip.getNodeValue());
        Node port = attributes.getNamedItem( "port" );
        int pnum = Integer.parseInt( port.getNodeValue());
        InetSocketAddress addr = new InetSocketAddress( ipaddr, pnum );
        return( addr );
    }

    /**
     * Returns the Emms tcpPort attribute as a decimal int.
     */
    private static int parseOriginalInformation( Node aEmms ) throws Exception
    {
        NamedNodeMap attrs = aEmms.getAttributes();
        Node num = attrs.getNamedItem( "tcpPort" );
        return( Integer.parseInt( num.getNodeValue()));
    }

    /**
     * Returns the Emms udpPort attribute as a decimal int.
     */
    private static int parseSatelliteInfo( Node aEmms ) throws Exception
    {
        NamedNodeMap attrs = aEmms.getAttributes();
        Node num = attrs.getNamedItem( "udpPort" );
        return( Integer.parseInt( num.getNodeValue()));
    }

    /**
     * Connection, Channel and Stream children each write their own attributes into aTime; other
     * children are ignored.
     */
    private void parseTimeouts( Node aObject, SimulcryptConfig aTime )
    {
        NodeList list = aObject.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node child = list.item( n );
            if( child.getNodeName().equals( "Connection" ))
                MultiplexConfigParser.parseConnectionTimeouts( child, aTime );
            else if( child.getNodeName().equals( "Channel" ))
                MultiplexConfigParser.parseChannelTimeouts( child, aTime );
            else if( child.getNodeName().equals( "Stream" ))
                MultiplexConfigParser.parseStreamTimeouts( child, aTime );
        }
    }

    /**
     * Values are parsed as long and then narrowed to int, so a value beyond the int range wraps
     * instead of throwing.
     */
    private static void parseConnectionTimeouts( Node aObject, SimulcryptConfig aTime )
    {
        NamedNodeMap attrs = aObject.getAttributes();
        Node time = attrs.getNamedItem( "connect" );
        aTime.setInitialDelay(( int )Long.parseLong( time.getNodeValue()));
        time = attrs.getNamedItem( "reconnect" );
        aTime.setRetryDelay(( int )Long.parseLong( time.getNodeValue()));
    }

    /**
     * Channel setup, receive and test are stored through setMaxRetries, setKeepAliveInterval and
     * setAckTimeout, in that order.
     */
    private static void parseChannelTimeouts( Node aObject, SimulcryptConfig aTime )
    {
        NamedNodeMap attrs = aObject.getAttributes();
        Node time = attrs.getNamedItem( "setup" );
        aTime.setMaxRetries(( int )Long.parseLong( time.getNodeValue()));
        time = attrs.getNamedItem( "receive" );
        aTime.setKeepAliveInterval(( int )Long.parseLong( time.getNodeValue()));
        time = attrs.getNamedItem( "test" );
        aTime.setAckTimeout(( int )Long.parseLong( time.getNodeValue()));
    }

    /**
     * Stream setup goes to setResendCount and close goes to setPauseTime.
     */
    private static void parseStreamTimeouts( Node aObject, SimulcryptConfig aTime )
    {
        NamedNodeMap attrs = aObject.getAttributes();
        Node time = attrs.getNamedItem( "setup" );
        aTime.setResendCount(( int )Long.parseLong( time.getNodeValue()));
        time = attrs.getNamedItem( "close" );
        aTime.setPauseTime(( int )Long.parseLong( time.getNodeValue()));
    }

    /**
     * Returns the LogConfig of the last Log child, or null when there is none.
     */
    private LogConfig parseTranscodification( Node aScsLog )
    {
        LogConfig aLog = null;
        NodeList list = aScsLog.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node child = list.item( n );
            if( child.getNodeName().equals( "Log" ))
                aLog = parseLog( child );
        }
        return( aLog );
    }

    /**
     * A Root child sets the root level. A File child sets the name, a decimal maxSize and the
     * format pattern. Each Category child sets a level for the component that
     * LogConfig.parseComponent derives from its name.
     */
    private static LogConfig parseLog( Node aLog )
    {
        LogConfig aLog2 = new LogConfig();
        // Category levels are cleared first, so only the Category elements present are kept. An
        // absent Root or File element keeps the constructor's defaults.
        aLog2.clearLevelNames();
        NodeList list = aLog.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node aObject = list.item( n );
            if( aObject.getNodeName().equals( "Root" ))
            {
                NamedNodeMap attrs = aObject.getAttributes();
                Node level = attrs.getNamedItem( "level" );
                aLog2.setLevel( level.getNodeValue());
            }
            else if( aObject.getNodeName().equals( "File" ))
            {
                NamedNodeMap attrs = aObject.getAttributes();
                Node name = attrs.getNamedItem( "name" );
                aLog2.setName( name.getNodeValue());
                Node size = attrs.getNamedItem( "maxSize" );
                aLog2.setMaxFileSize( Integer.parseInt( size.getNodeValue()));
                Node format = attrs.getNamedItem( "format" );
                aLog2.setPattern( format.getNodeValue());
            }
            else if( aObject.getNodeName().equals( "Category" ))
            {
                NamedNodeMap attrs = aObject.getAttributes();
                Node name = attrs.getNamedItem( "name" );
                Node level = attrs.getNamedItem( "level" );
                aLog2.setLevelName( LogConfig.parseComponent( name.getNodeValue()), level.getNodeValue());
            }
        }
        return( aLog2 );
    }

    /**
     * Returns the settings of the last Console child, or null when there is none.
     */
    private DhParams parseRemappingList( Node aConsole )
    {
        DhParams aConsole2 = null;
        NodeList list = aConsole.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node child = list.item( n );
            if( child.getNodeName().equals( "Console" ))
                aConsole2 = parseConsole( child );
        }
        return( aConsole2 );
    }

    /**
     * The port attribute is stored through setPrime and maxClients through setGenerator, both as
     * decimal ints.
     */
    private static DhParams parseConsole( Node aConsole )
    {
        DhParams aConsole2 = new DhParams();
        NamedNodeMap attrs = aConsole.getAttributes();
        Node port = attrs.getNamedItem( "port" );
        aConsole2.setPrime( Integer.parseInt( port.getNodeValue()));
        Node maxClients = attrs.getNamedItem( "maxClients" );
        aConsole2.setGenerator( Integer.parseInt( maxClients.getNodeValue()));
        return( aConsole2 );
    }

    /**
     * Reads the csaBasePort attribute as a decimal int.
     */
    private static int parseCsaBasePort( Node Advance )
    {
        NamedNodeMap attributes = Advance.getAttributes();
        Node emms = attributes.getNamedItem( "csaBasePort" );
        return( Integer.parseInt( emms.getNodeValue()));
    }

    /**
     * Reads the emmsPort attribute as a decimal int.
     */
    private static int parseEmmsPort( Node Advance )
    {
        NamedNodeMap attributes = Advance.getAttributes();
        Node emms = attributes.getNamedItem( "emmsPort" );
        return( Integer.parseInt( emms.getNodeValue()));
    }

    /**
     * getElementsByTagName searches the whole document at any depth. Services are therefore
     * appended grouped by kind, all Output elements first, then MultiplexingService, then
     * VegaMuxService, whatever their document order.
     */
    private void parseDeliverySystem() throws Exception
    {
        NodeList list;
        if(( list = this.document.getElementsByTagName( "Output" )) != null )
            if( list.getLength() > 0 )
                this.parseOutputs( list );
        if(( list = this.document.getElementsByTagName( "MultiplexingService" )) != null )
            if( list.getLength() > 0 )
                this.parseTranscoderServices( list );
        if(( list = this.document.getElementsByTagName( "VegaMuxService" )) != null )
            if( list.getLength() > 0 )
                this.parseBridgeInputs( list );
    }

    /**
     * Builds one service per VegaMuxService element and appends each in document order.
     */
    protected void parseBridgeInputs( NodeList list ) throws Exception
    {
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            VegaMuxService aService = parseOrionRcvService( list.item( n ));
            this.services.add( aService );
        }
    }

    /**
     * Builds a service directly from a VegaMuxService element. The Type attribute picks the input
     * format, and the children are then read in document order: TransportInfo entries, SI tables,
     * programs, ghost components and EMMs.
     */
    protected final VegaMuxService parseOrionRcvService( Node aService ) throws Exception
    {
        // Clearing first keeps EntryList sharing inside this one service.
        this.inputs.clear();
        VegaMuxService aService2 = new VegaMuxService();
        EntryList aList = aService2.getTableHolder();
        NamedNodeMap attrs = aService.getAttributes();
        Node name = attrs.getNamedItem( "Name" );
        Node nameCharset = attrs.getNamedItem( "NameCharset" );
        // Without a NameCharset attribute the name is stored as ISO-8859-1.
        if( nameCharset == null )
            aService2.setName( name.getNodeValue(), "ISO-8859-1" );
        else
            aService2.setName( name.getNodeValue(), nameCharset.getNodeValue());
        Node status = attrs.getNamedItem( "Status" );
        // The Status text is handed to setStatusByName together with the fixed second argument 2.
        aService2.setStatusByName( status.getNodeValue(), ( byte )2 );
        Node bitRate = attrs.getNamedItem( "BitRate" );
        // BitRate is parsed as a long and narrowed to int, so the value ends up in the format
        // object chosen below.
        int aBitRate = ( int )Long.parseLong( bitRate.getNodeValue());
        Node type = attrs.getNamedItem( "Type" );
        String aTransport = type.getNodeValue();
        // A Type other than Raw_RTP or Mpeg2_TS leaves the format owner the new service started
        // with, and BitRate is then unused.
        if( aTransport.equals( "Raw_RTP" ))
        {
            CopyableValue rtp = new CopyableValue();
            rtp.setValue( aBitRate );
            aList.setOwner( rtp );
        }
        else if( aTransport.equals( "Mpeg2_TS" ))
        {
            ServiceTableCache ts = new ServiceTableCache();
            ts.setValue( aBitRate );
            aList.setOwner( ts );
        }
        // The children are handled in document order, so any ServiceInformation table of mode 2,
        // and any program, already shares the inputs read by earlier children of this service.
        NodeList list = aService.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node child = list.item( n );
            if( child.getNodeName().equals( "TransportInfo" ))
                aList.addEntry( parseIpInputInfo( child ));
            else if( child.getNodeName().equals( "ServiceInformation" ))
                this.parseTables( child, aService2 );
            else if( child.getNodeName().equals( "ProgramList" ))
            {
                // Each service with a failed RoutingTable is added once. For example, failures in
                // services "A" and then "B" give "A, B".
                if( this.parseProgramList( child, aService2 ))
                {
                    if( !this.programNames.equals( "" ))
                        this.programNames = this.programNames.concat( ", " );
                    this.programNames = this.programNames.concat( aService2.getName());
                }
            }            
            else if( child.getNodeName().equals( "GhostComponentList" ))
                this.parseGhostComponents( child, aService2 );
            else if( child.getNodeName().equals( "EmmList" ))
            {
                // Each Emm is routed together with the CA system whose id equals its SupercasId;
                // findService may return null for an unknown id.
                Vector emms = this.parseEmmList( child );
                for( Enumeration e = emms.elements() ; e.hasMoreElements() ; )
                {
                    ConnectionConfig anEmm = ( ConnectionConfig )e.nextElement();
                    aService2.addEcmRoute( anEmm, this.simulCrypt.findService( anEmm.getId()));
                }
            }
        }
        aService2.cleanupServices();
        return( aService2 );
    }

    /**
     * Returns a UnitValue for Type ASI, or an AddressRange for Ethernet, and null for any other
     * type. Callers add the result as an entry without checking it.
     */
    protected static DataItem parseIpInputInfo( Node aInput ) throws Exception
    {
        DataItem aent = null;
        NamedNodeMap attributes = aInput.getAttributes();
        Node type = attributes.getNamedItem( "Type" );
        String atype = type.getNodeValue();
        // The Ethernet branch reads a port range: Port is the first port, LastPort the last, and
        // Protocol becomes the range mode as a byte.
        if( atype.equals( "ASI" ))
            aent = new UnitValue();
        else if( atype.equals( "Ethernet" ))
        {
            Node ip = attributes.getNamedItem( "IpAddress" );
            InetAddress addr = InetAddress.getByName( ip.getNodeValue());
            Node port = attributes.getNamedItem( "Port" );
            int pnum = Integer.parseInt( port.getNodeValue());
            Node port2 = attributes.getNamedItem( "LastPort" );
            int pnum2 = Integer.parseInt( port2.getNodeValue());
            Node streamType = attributes.getNamedItem( "Protocol" );
            byte preference = ( byte )Integer.parseInt( streamType.getNodeValue());
            AddressRange bind = new AddressRange( addr, pnum, pnum2 );
            bind.setMode( preference );
            aent = bind;
        }
        return( aent );
    }

    /**
     * Handles each Table child by its Mode. Modes 0 and 1 carry sections and a cadence, mode 2
     * takes the table from external inputs, mode 3 disables the table id, and any other mode is
     * ignored.
     */
    protected final void parseTables( Node Tables, VegaMuxService aService2 ) throws Exception
    {
        NodeList list = Tables.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node Table = list.item( n );
            if( Table.getNodeName().equals( "Table" ))
            {
                NamedNodeMap attributes = Table.getAttributes();
                Node pid = attributes.getNamedItem( "Pid" );
                // Pid, TableId and TableIdExtension are decimal. TableId is narrowed to a byte, so
                // "66" becomes 0x42 and createTable builds an SdtTable.
                short apid = ( short )Integer.parseInt( pid.getNodeValue());
                Node TableId = attributes.getNamedItem( "TableId" );
                byte aTableId = ( byte )Integer.parseInt( TableId.getNodeValue());
                Node TableExtension = attributes.getNamedItem( "TableIdExtension" );
                short aExtension = ( short )Integer.parseInt( TableExtension.getNodeValue());
                Table aTable = MultiplexConfigParser.createTable( aTableId, aExtension, apid );
                Node mode = attributes.getNamedItem( "Mode" );
                byte aMode = ( byte )Integer.parseInt( mode.getNodeValue());
                // The Mode decides what happens to the table just created.
                switch( aMode )
                {
                case 0:
                case 1:
                    Node cadence = attributes.getNamedItem( "Cadence" );
                    aTable.setCadence(( int )Long.parseLong( cadence.getNodeValue()));
                    aTable.setSections( MultiplexConfigParser.parseSections( Table.getChildNodes()));
                    aService2.addTable( aTable );
                    break;
                case 2:
                    // table taken from external inputs, shared by key
                    NodeList aInputs = Table.getChildNodes();
                    for( int m = 0 ; m < aInputs.getLength() ; m++ )
                    {
                        Node Input = aInputs.item( m );
                        if( Input.getNodeName().equals( "Input" ))
                        {
                            // Each Input child is parsed. When an EntryList with the same inputKey
                            // already exists in this service, that one is kept, so two tables
                            // reading the same input share one object.
                            EntryList aList = this.parseInput( Input );
                            String id = MultiplexConfigParser.inputKey( aList );
                            EntryList existing;
                            if(( existing = ( EntryList )this.inputs.get( id )) == null )
                            {
                                existing = aList;
                                this.inputs.put( id, existing );
                            }
                            // The table id is registered once per Input child, always against the
                            // shared EntryList.
                            aService2.addTableOfType( aTableId, existing );
                        }
                    }
                    break;
                // A disabled table is stored as a table object of the right type without sections
                // or cadence.
                case 3:
                    aService2.addDisabledTable( aTable );
                    break;
                }
            }
        }
    }

    /**
     * Maps a table id to a table object and stores the extension and PID where the type takes
     * them. For example, createTable(0x02, 5, 256) gives a PmtTable with PID 256 and program
     * number 5. The extension becomes the transport stream id, network id, bouquet id or service
     * id for the types that set one. An id not listed below returns null.
     */
    protected static Table createTable( byte aTableId, short aExtension, short aService )
    {
        Table aTable = null;
        switch( aTableId )
        {
        case 0x02:
            PmtTable aPmt = new PmtTable();
            // The PMT setter is given a boxed Short; the other types take the primitive PID.
            aPmt.setPid( Short.valueOf( aService ));
            aPmt.setProgramNumber( aExtension );
            aTable = aPmt;
            break;
        case 0x00:
            PatTable aPat = new PatTable();
            aPat.setTransportStreamId( aExtension );
            aTable = aPat;
            break;
        case 0x42:
            SdtTable anEntry = new SdtTable();
            anEntry.setTransportStreamId( aExtension );
            aTable = anEntry;
            break;
        case 0x01:
            aTable = new CatTable();
            break;
        case 0x40:
            NitTable aNit = new NitTable();
            aNit.setPid( aService );
            aNit.setNetworkId( aExtension );
            aTable = aNit;
            break;
        case 0x70:
            TdtTable aSupercas = new TdtTable();
            aTable = aSupercas;
            break;
        case 0x03:
            TsdtTable aDit = new TsdtTable();
            aTable = aDit;
            break;
        case 0x73:
            TotTable aTot = new TotTable();
            aTable = aTot;
            break;
        case 0x71:
            RstTable anEit = new RstTable();
            aTable = anEit;
            break;
        case 0x4a:
            BatTable aBat = new BatTable();
            aBat.setPid( aService );
            aBat.setBouquetId( aExtension );
            aTable = aBat;
            break;
        case 0x77:
            CitTable anSit = new CitTable();
            aTable = anSit;
            break;
        case 0x4c:
            IntTable anRst = new IntTable();
            anRst.setPid( aService );
            aTable = anRst;
            break;
        case 0x4e:
            EitTable anF2 = new EitTable();
            anF2.setServiceId( aExtension );
            aTable = anF2;
            break;
        case 0x7e:
            DitTable aStuffing = new DitTable();
            aTable = aStuffing;
            break;
        case 0x7f:
            SitTable aPosition = new SitTable();
            aTable = aPosition;
            break;
        }
        return( aTable );
    }

    /**
     * Turns each Section child's data attribute into bytes with ByteCodec.hexColonToBytes and
     * wraps them in a TableSection starting at offset 0, keeping document order.
     */
    private static Vector parseSections( NodeList Sections )
    {
        Vector aSections = new Vector( 0 );
        for( int n = 0 ; n < Sections.getLength() ; n++ )
        {
            Node Section = Sections.item( n );
            if( Section.getNodeName().equals( "Section" ))
            {
                NamedNodeMap attributes = Section.getAttributes();
                Node data = attributes.getNamedItem( "data" );
                byte[] aBuffer = ByteCodec.hexColonToBytes( data.getNodeValue());
                aSections.add( new TableSection( aBuffer, 0 ));
            }
        }
        return( aSections );
    }

    /**
     * Builds the key that lets identical inputs share one EntryList. It is the format tag
     * followed, per entry, by either the host address, a colon, the first port, a dash, the last
     * port and a semicolon, or the text ASI. Example: a Raw_RTP input with one ASI entry gives
     * "RAWASI". A format other than the two known ones adds no tag.
     */
    private static String inputKey( EntryList Input ) 
    {
        // Starts from an empty string, so an input without a known format and without entries
        // gives the key "".
        String id = new String();
        Priority aTs = Input.getOwner();
        if( aTs instanceof ServiceTableCache )
            id = id.concat( "MPEG2" );
        else if( aTs instanceof CopyableValue )
            id = id.concat( "RAW" );
        Vector aEntries = Input.getEntries();
        for( int n = 0 ; n < aEntries.size() ; n++ )
        {
            DataItem anEntry = ( DataItem )aEntries.elementAt( n );
            if( anEntry instanceof AddressRange )
            {
                AddressRange aRange = ( AddressRange )anEntry;
                id = id.concat( aRange.getAddress().getHostAddress());
                // Both ports are masked to their low 16 bits, so a port held as -1 prints as 65535
                // and the key stays positive.
                id = id.concat( ":" + Integer.toString( aRange.getLowestPort() & 0xffff ));
                id = id.concat( "-" + Integer.toString( aRange.getMaxPort() & 0xffff ) + ";" );
            }
            else if( anEntry instanceof UnitValue )
                id = id.concat( "ASI" );
        }
        return( id );
    }

    /**
     * Builds a fresh EntryList for one Input element. The format is chosen as in
     * parseOrionRcvService, and the TransportInfo children follow in order. Callers look up its
     * inputKey right away to reuse an equal EntryList from the same service.
     */
    private EntryList parseInput( Node aInput ) throws Exception
    {
        EntryList Input = new EntryList();
        NamedNodeMap Attributes = aInput.getAttributes();
        Node BitRate = Attributes.getNamedItem( "BitRate" );
        int aBitRate = ( int )Long.parseLong( BitRate.getNodeValue());
        Node aType = Attributes.getNamedItem( "Type" );
        String aTransport = aType.getNodeValue();
        if( aTransport.equals( "Raw_RTP" ))
        {
            CopyableValue rtp = new CopyableValue();
            rtp.setValue( aBitRate );
            Input.setOwner( rtp );
        }
        else if( aTransport.equals( "Mpeg2_TS" ))
        {
            ServiceTableCache ts = new ServiceTableCache();
            ts.setValue( aBitRate );
            Input.setOwner( ts );
        }
        else
        {
            // For a Type other than Raw_RTP or Mpeg2_TS, the bit rate goes to whatever format
            // owner the new EntryList starts with.
            Priority aTs = Input.getOwner();
            aTs.setValue( aBitRate );
        }
        NodeList aEntrys = aInput.getChildNodes();
        for( int n = 0 ; n < aEntrys.getLength() ; n++ )
        {
            Node aEntry = aEntrys.item( n );
            if( aEntry.getNodeName().equals( "TransportInfo" ))
                Input.addEntry( parseIpInputInfo( aEntry ));
        }
        return( Input );
    }

    /**
     * Returns true when at least one program's RoutingTable threw. The remaining programs, and
     * the rest of that program, are still read.
     */
    protected final boolean parseProgramList( Node aProgramList, VegaMuxService aService2 ) throws Exception
    {
        boolean res = false;
        NodeList list = aProgramList.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node Program = list.item( n );
            if( Program.getNodeName().equals( "Program" ))
            {
                NamedNodeMap attributes = Program.getAttributes();
                // The decimal OutputProgramId keys every later registration for this program,
                // through putServiceInfo and putSimulcryptService.
                Node id = attributes.getNamedItem( "OutputProgramId" );
                short aid = ( short )Integer.parseInt( id.getNodeValue());
                Multiplex aService = new Multiplex( aid );
                Node name = attributes.getNamedItem( "Name" );
                Node nameCharset = attributes.getNamedItem( "NameCharset" );
                if( nameCharset == null )
                    aService.setName( name.getNodeValue(), "ISO-8859-1" );
                else
                    aService.setName( name.getNodeValue(), nameCharset.getNodeValue());
                Node pmt = attributes.getNamedItem( "OutputPmtPid" );
                // The output PMT PID is also passed to parseMultiplexation, which maps the input
                // PMT PID onto it.
                short apmt = ( short )Integer.parseInt( pmt.getNodeValue());
                aService.setPmtPid( apmt );
                Node type = attributes.getNamedItem( "ServiceType" );
                byte aServiceType = ( byte )Integer.parseInt( type.getNodeValue());
                aService.setStreamType( aServiceType );
                Node provider = attributes.getNamedItem( "Provider" );
                Node providerCharset = attributes.getNamedItem( "ProviderCharset" );
                if( providerCharset == null )
                    aService.setText( provider.getNodeValue(), "ISO-8859-1" );
                else
                    aService.setText( provider.getNodeValue(), providerCharset.getNodeValue());
                Node aEncrypted = attributes.getNamedItem( "Scrambled" );
                // Boolean.parseBoolean yields true only for "true" in any letter case; any other
                // text, "1" included, leaves the program unscrambled.
                boolean encrypted = Boolean.parseBoolean( aEncrypted.getNodeValue());
                aService.setEncrypted( encrypted );
                NodeList aProps = Program.getChildNodes();
                for( int m = 0 ; m < aProps.getLength() ; m++ )
                {
                    Node aPropList = aProps.item( m );
                    if( aPropList.getNodeName().equals( "EncapsulationInfo" ))
                    {
                        MuxGroup aQueue = this.parseEncapsulation( aPropList );
                        // A program is registered only through its MuxGroup child.
                        // Multiplexation and encryption are stored by output program id either
                        // way.
                        (( ServiceTableCache )aService2.getTableHolder().getOwner()).addService( aService, null );
                        aService2.putServiceInfo( aid, aQueue );
                    }
                    else if( aPropList.getNodeName().equals( "MultiplexationInfo" ))
                    {
                        // The filter's slot is the output program id, and the same id keys the
                        // entry.
                        MuxFilter aTable = this.parseMultiplexation( aPropList, apmt );
                        aTable.setSlot( aid );
                        aService2.putServiceInfo( aid, aTable );
                    }
                    else if( aPropList.getNodeName().equals( "EncryptionInfo" ))
                    {
                        // Any exception while building the RoutingTable is caught here, so one bad
                        // EncryptionInfo does not stop the document parse.
                        try
                        {
                            RoutingTable routing = this.parseEncryptionInfo( aPropList );
                            aService2.putSimulcryptService( aid, routing );
                        }
                        catch( Exception ex )
                        {
                            // program kept without encryption; reported through the return value
                            aService2.putSimulcryptService( aid, null );
                            // Signals the caller to add this service's name to programNames.
                            res = true;
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Pid, read as decimal, becomes the group's channel. Each Input child is replaced by an equal
     * EntryList already known in this service, and with several Inputs the last one becomes the
     * host.
     */
    private MuxGroup parseEncapsulation( Node aPayload ) throws Exception
    {
        MuxGroup aPayload2 = new MuxGroup();
        NamedNodeMap attributes = aPayload.getAttributes();
        Node pid = attributes.getNamedItem( "Pid" );
        aPayload2.setChannel(( short )Integer.parseInt( pid.getNodeValue()));
        NodeList Inputs = aPayload.getChildNodes();
        if( Inputs != null )
        {
            for( int n = 0 ; n < Inputs.getLength() ; n++ )
            {
                Node Input = Inputs.item( n );
                if( Input.getNodeName().equals( "Input" ))
                {
                    EntryList aList = this.parseInput( Input );
                    String id = MultiplexConfigParser.inputKey( aList );
                    EntryList existing;
                    if(( existing = ( EntryList )this.inputs.get( id )) == null )
                    {
                        existing = aList;
                        this.inputs.put( id, existing );
                    }
                    // The host is the shared EntryList, not the freshly parsed one, whenever the
                    // key already existed.
                    aPayload2.setHost( existing );
                }
            }
        }
        return( aPayload2 );
    }

    /**
     * Reads the Input and PidList children first and the attributes last. The InputPmtPid mapping
     * is therefore added after every PidList mapping. With InputPmtPid 100 and an output PMT PID
     * of 200, the filter maps 100 to 200.
     */
    private MuxFilter parseMultiplexation( Node aTable, short aProgramId ) throws Exception
    {
        MuxFilter aTable2 = new MuxFilter();
        NodeList list = aTable.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node child = list.item( n );
            if( child.getNodeName().equals( "Input" ))
            {
                // The Input is shared by inputKey within the service; with several Inputs the last
                // one becomes the host.
                EntryList aList = this.parseInput( child );
                String id = MultiplexConfigParser.inputKey( aList );
                EntryList existing;
                if(( existing = ( EntryList )this.inputs.get( id )) == null )
                {
                    existing = aList;
                    this.inputs.put( id, existing );
                }
                aTable2.setHost( existing );
            }
            else if( child.getNodeName().equals( "PidList" ))
                MultiplexConfigParser.parsePidList( child, aTable2 );
        }
        // InputProgramId, read as decimal, becomes the filter's channel, which is the program
        // number in the input stream.
        NamedNodeMap attributes = aTable.getAttributes();
        Node program = attributes.getNamedItem( "InputProgramId" );
        aTable2.setChannel(( short )Integer.parseInt( program.getNodeValue()));
        Node pid = attributes.getNamedItem( "InputPmtPid" );
        aTable2.putMapping(( short )Integer.parseInt( pid.getNodeValue()), aProgramId );
        return( aTable2 );
    }

    /**
     * Adds one mapping per Pid child, with OriginalPid and RemappedPid both read as decimal. A
     * remapped PID becomes a member only when Fixed is present and parses to true.
     */
    private static void parsePidList( Node aPidList, MuxFilter aTable )
    {
        NodeList list = aPidList.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node child = list.item( n );
            if( child.getNodeName().equals( "Pid" ))
            {
                NamedNodeMap attributes = child.getAttributes();
                Node pid1 = attributes.getNamedItem( "OriginalPid" );
                short pid1num = ( short )Integer.parseInt( pid1.getNodeValue());
                Node pid2 = attributes.getNamedItem( "RemappedPid" );
                short pid2num = ( short )Integer.parseInt( pid2.getNodeValue());
                aTable.putMapping( pid1num, pid2num );
                Node fixed = attributes.getNamedItem( "Fixed" );
                // A missing or non-true Fixed attribute adds the mapping alone.
                if( fixed != null )
                {
                    boolean aFixed = Boolean.parseBoolean( fixed.getNodeValue());
                    if( aFixed )
                        aTable.addMember( pid2num );
                }
            }
        }
    }

    /**
     * An exception from a CA CloneableBase ends the whole RoutingTable, and the caller then
     * stores none for that program. The SCG is looked up by ScgId in this.simulCrypt.
     */
    private RoutingTable parseEncryptionInfo( Node aEncryption ) throws Exception
    {
        RoutingTable routing = new RoutingTable();
        NamedNodeMap attributes = aEncryption.getAttributes();
        Node id = attributes.getNamedItem( "ScgId" );
        short aid = ( short )Integer.parseInt( id.getNodeValue());
        // The SCG is looked up by the decimal ScgId; an unknown id leaves findComponent's result,
        // possibly null, as the descriptor.
        routing.setDescriptor( this.simulCrypt.findComponent( aid ));
        NodeList list = aEncryption.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node child = list.item( n );
            if( child.getNodeName().equals( "ProgramLevel" ))
            {
                // At program level, each EncryptionSystem is paired with the PIDs listed under its
                // own PidList children.
                Vector systems = new Vector( 0 );
                CloneableBase aSystem = null;
                NodeList items = child.getChildNodes();
                for( int m = 0 ; m < items.getLength() ; m++ )
                {
                    Node anItem = items.item( m );
                    if( anItem.getNodeName().equals( "EncryptionSystem" ))
                    {
                        aSystem = this.parseEncryptionSystem( anItem );
                        Vector aPidList = MultiplexConfigParser.parseDescriptorPids( anItem );
                        // An CloneableBase with an unknown Type gives null and is dropped
                        // together with its PID list.
                        if( aSystem != null )
                            routing.setServices( aSystem, aPidList );
                    }
                }
            }
            else if( child.getNodeName().equals( "EsLevel" ))
            {
                // At ES level, each Pid gathers the encryption systems nested under it. Systems
                // with an unknown Type are dropped, and the list is stored even when it ends up
                // empty.
                NodeList list2 = child.getChildNodes();
                for( int m = 0 ; m < list2.getLength() ; m++ )
                {
                    Node pid = list2.item( m );
                    if( pid.getNodeName().equals( "Pid" ))
                    {
                        NamedNodeMap attrs = pid.getAttributes();
                        Node cid = attrs.getNamedItem( "value" );
                        // The value attribute skips two characters and is read as hex: "0x0101"
                        // gives 257.
                        short acid = ( short )Integer.parseInt( cid.getNodeValue().substring( 2 ), 16 );
                        Vector systems = new Vector( 0 );
                        NodeList items = pid.getChildNodes();
                        for( int r = 0 ; r < items.getLength() ; r++ )
                        {
                            Node anItem = items.item( r );
                            if( anItem.getNodeName().equals( "EncryptionSystem" ))
                            {
                                CloneableBase aSystem = this.parseEncryptionSystem( anItem );
                                if( aSystem != null )
                                    systems.add( aSystem );
                            }
                        }
                        // Keys for each elementary PID are stored per Pid element, so a Pid value
                        // that repeats is passed to setKeysForService again.
                        routing.setKeysForService( acid, systems );
                    }
                }
            }
        }
        return( routing );
    }

    /**
     * Returns a SimpleClone for Type BISS and a ServiceBinding for Type CA; any other Type returns
     * null, which callers drop.
     */
    private CloneableBase parseEncryptionSystem( Node aSystem ) throws Exception
    {
        CloneableBase aSystem2 = null;
        NamedNodeMap attributes = aSystem.getAttributes();
        Node type = attributes.getNamedItem( "Type" );
        String engine = type.getNodeValue();
        // The BISS branch reads no child elements.
        if( engine.equals( "BISS" ))
        {
            aSystem2 = new SimpleClone();
        }
        else if( engine.equals( "CA" ))
        {
            aSystem2 = new ServiceBinding();
            NodeList list = aSystem.getChildNodes();
            // The CA system id comes from the last Ecm child read. With no Ecm child it stays 0
            // and the lookup is done for id 0.
            int cid = 0;
            for( int n = 0 ; n < list.getLength() ; n++ )
            {
                Node child = list.item( n );
                if( child.getNodeName().equals( "Ecm" ))
                {
                    ChannelInfo aChannel = MultiplexConfigParser.parseEcm( child );
                    (( ServiceBinding )aSystem2 ).addChannel( aChannel );
                    cid = aChannel.getId();
                }
            }
            ServiceDescriptor aService;
            // A CA id missing from simulCrypt throws. The exception ends parseEncryptionInfo, and
            // parseProgramList then stores no routing for the program.
            if(( aService = this.simulCrypt.findService( cid )) == null )
                throw( new Exception());
            (( ServiceBinding )aSystem2 ).setService( aService );
        }
        return( aSystem2 );
    }

    /**
     * Reads one ECM stream definition. SupercasId and Pid are hex after two skipped characters,
     * Criteria is stored as the name, Visible as the enabled flag, and IpAddress and Port give the
     * connection.
     */
    private static ChannelInfo parseEcm( Node aEcm ) throws Exception
    {
        ChannelInfo aChannel = new ChannelInfo();
        NamedNodeMap attributes = aEcm.getAttributes();
        Node cid = attributes.getNamedItem( "SupercasId" );
        // Parsed as a long before the int cast so that an eight-digit id such as "0xFFFFFFFF" does
        // not throw.
        aChannel.setId(( int )Long.parseLong( cid.getNodeValue().substring( 2 ), 16 ));
        Node pid = attributes.getNamedItem( "Pid" );
        // "0x0200" gives PID 512.
        aChannel.setServiceId(( short )Integer.parseInt( pid.getNodeValue().substring( 2 ), 16 ));
        Node criteria = attributes.getNamedItem( "Criteria" );
        aChannel.setName( criteria.getNodeValue());
        Node visible = attributes.getNamedItem( "Visible" );
        aChannel.setEnabled( Boolean.parseBoolean( visible.getNodeValue()));
        Node ip = attributes.getNamedItem( "IpAddress" );
        InetAddress addr = InetAddress.getByName( ip.getNodeValue());
        aChannel.setAddress( addr );
        Node port = attributes.getNamedItem( "Port" );
        int pnum = Integer.parseInt( port.getNodeValue());
        aChannel.setPort( pnum );
        return( aChannel );
    }

    /**
     * Collects the PIDs of every Pid under every PidList child, in document order, as boxed Short
     * values.
     */
    private static Vector parseDescriptorPids( Node aSystem )
    {
        Vector aPids = new Vector( 0 );
        NodeList list = aSystem.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node child = list.item( n );
            if( child.getNodeName().equals( "PidList" ))
            {
                NodeList list2 = child.getChildNodes();
                for( int m = 0 ; m < list2.getLength() ; m++ )
                {
                    Node pid = list2.item( m );
                    if( pid.getNodeName().equals( "Pid" ))
                    {
                        NamedNodeMap attrs = pid.getAttributes();
                        Node cid = attrs.getNamedItem( "value" );
                        // The first two characters are skipped and the rest read as hex, as with
                        // the other hex attributes.
                        short acid = ( short )Integer.parseInt( cid.getNodeValue().substring( 2 ), 16 );
                        Short bid = new Short( acid );
                        aPids.add( bid );
                    }
                }
            }
        }
        return( aPids );
    }

    /**
     * Builds one ChannelTiming and MuxFilter pair for each GhostComponent child and registers it
     * with putComponentInfo.
     */
    protected final void parseGhostComponents( Node aGhostList, VegaMuxService aService2 ) throws Exception
    {
        NodeList list = aGhostList.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node child = list.item( n );
            if( child.getNodeName().equals( "GhostComponent" ))
            {
                // BitRate is stored through setTimestamp.
                ChannelTiming aComponent = new ChannelTiming();
                MuxFilter aTable = new MuxFilter();
                NamedNodeMap attributes = child.getAttributes();
                Node bitRate = attributes.getNamedItem( "BitRate" );
                aComponent.setTimestamp(( int )Long.parseLong( bitRate.getNodeValue()));
                Node originalPid = attributes.getNamedItem( "OriginalPid" );
                Node realPid = attributes.getNamedItem( "RemappedPid" );
                // The PID mapping and channel id are set only when both OriginalPid and
                // RemappedPid are present; otherwise the filter carries no mapping.
                if(( originalPid != null ) && ( realPid != null ))
                {
                    // Both PIDs are hex after two skipped characters: OriginalPid "0x0100" and
                    // RemappedPid "0x0200" map 256 to 512.
                    short key = ( short )Integer.parseInt( originalPid.getNodeValue().substring( 2 ), 16 );
                    short pid2 = ( short )Integer.parseInt( realPid.getNodeValue().substring( 2 ), 16 );
                    aComponent.setChannelId( pid2 );
                    aTable.putMapping( key, pid2 );
                }
                NodeList list2 = child.getChildNodes();
                for( int m = 0 ; m < list2.getLength() ; m++ )
                {
                    Node entry = list2.item( m );
                    if( entry.getNodeName().equals( "Input" ))
                    {
                        // The Input is shared within the service by inputKey, and with several
                        // Inputs the last one becomes the host.
                        EntryList aList = this.parseInput( entry );
                        String id = MultiplexConfigParser.inputKey( aList );
                        EntryList existing;
                        if(( existing = ( EntryList )this.inputs.get( id )) == null )
                        {
                            existing = aList;
                            this.inputs.put( id, existing );
                        }
                        aTable.setHost( existing );
                    }
                }
                aService2.putComponentInfo( aComponent, aTable );
            }
        }
    }

    /**
     * Returns the Emm children as ConnectionConfig objects in document order.
     */
    protected final Vector parseEmmList( Node aEmmList ) throws Exception
    {
        Vector aEmms = new Vector( 0 );
        NodeList list = aEmmList.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node aEmm = list.item( n );
            if( aEmm.getNodeName().equals( "Emm" ))
                aEmms.add( MultiplexConfigParser.parseEmm( aEmm ));
        }
        return( aEmms );
    }

    /**
     * Maps the EMM attributes onto a ConnectionConfig. SupercasId becomes the id and DataId the
     * service id. The Pid value goes through setAudioPid and MaxBitrate through setVideoPid, while
     * Visible, IpAddress and Port set the rest.
     */
    private static ConnectionConfig parseEmm( Node aEmm ) throws Exception
    {
        ConnectionConfig anEmm = new ConnectionConfig();
        NamedNodeMap attributes = aEmm.getAttributes();
        Node cid = attributes.getNamedItem( "SupercasId" );
        // SupercasId and Pid skip two characters and read hex, while DataId and MaxBitrate are
        // decimal.
        int acid = ( int )Long.parseLong( cid.getNodeValue().substring( 2 ), 16 );
        anEmm.setId( acid );
        cid = attributes.getNamedItem( "DataId" );
        short aid = ( short )Integer.parseInt( cid.getNodeValue());
        anEmm.setServiceId( aid );
        cid = attributes.getNamedItem( "Pid" );
        short apid = ( short )Integer.parseInt( cid.getNodeValue().substring( 2 ), 16 );
        anEmm.setAudioPid( apid );
        cid = attributes.getNamedItem( "MaxBitrate" );
        short abitrate = ( short )Integer.parseInt( cid.getNodeValue());
        anEmm.setVideoPid( abitrate );
        Node visible = attributes.getNamedItem( "Visible" );
        anEmm.setEnabled( Boolean.parseBoolean( visible.getNodeValue()));
        Node ip = attributes.getNamedItem( "IpAddress" );
        InetAddress addr = InetAddress.getByName( ip.getNodeValue());
        anEmm.setAddress( addr );
        Node port = attributes.getNamedItem( "Port" );
        int pnum = Integer.parseInt( port.getNodeValue());
        anEmm.setPort( pnum );
        return( anEmm );
    }

    /**
     * Each Output element becomes a StreamingOutput, which buildService turns into a service with
     * no EMMs.
     */
    private void parseOutputs( NodeList Outputs ) throws Exception
    {
        for( int n = 0 ; n < Outputs.getLength() ; n++ )
        {
            Node Output = Outputs.item( n );
            StreamingOutput outputEntry = this.parseOutput( Output );
            VegaMuxService aService = this.buildService( outputEntry, new Vector( 0 ));
            this.services.add( aService );
            // Clearing after each service stops a later output from reusing this output's
            // EntryLists, while endpoints stay shared.
            this.inputs.clear();
        }
    }

    /**
     * Turns a StreamingOutput into a service. The output binding comes first, then the service
     * information entries, then one filter per program, then EMM routes, and last the ghost
     * components. The later steps depend on the earlier ones: programs read PMTs added from the
     * entries, and ghost components are checked against the PIDs known by then.
     */
    protected final VegaMuxService buildService( StreamingOutput aService, Vector aEmms ) throws Exception
    {
        // The new service's main EntryList owner serves as the transport cache for every PMT, ECM
        // and EMM PID recorded below.
        VegaMuxService aService2 = new VegaMuxService();
        EntryList aHeader = aService2.getTableHolder();
        // The cast relies on a new VegaMuxService's main input starting with an ServiceTableCache
        // format.
        ServiceTableCache aTransport = ( ServiceTableCache )aHeader.getOwner();
        aService2.setName( aService.getName(), aService.getNameCharset());
        aService2.setStatus( aService.getStatus(), ( byte )2 );
        aTransport.setBitRate( aService.getBitRate());
        // A transport mode of 0 binds the output in mode 1; any other value uses mode 2.
        AddressRange aBind = new AddressRange( aService.getOutputAddress(), aService.getInitialPort());
        if( aService.getTransportMode() == 0 )
            aBind.setMode((byte)1);
        else
            aBind.setMode((byte)2);
        aHeader.addEntry( aBind );
        Enumeration programs;
        // Entries come from ServiceInformation or ConfigTables. Mode 2 takes a table from an
        // external input, mode 3 disables a table id, and modes 0 and 1 add a table with a
        // cadence.
        for( programs = aService.getPidFilters().elements() ; programs.hasMoreElements() ; )
        {
            EntryRecord entry = ( EntryRecord )programs.nextElement();
            // An entry with any other mode is skipped.
            switch( entry.getMode())
            {
            case 2:
                // The input is found through the stream type handed to its endpoint by
                // parseExternalContributionTable or parseConfigTable; the entry's value is used as
                // that input's bit rate.
                EntryList aInput = this.getStreamInput( entry.getStreamType());
                aInput.getOwner().setBitRate( entry.getValue());
                aService2.addTableOfType( entry.getTableId(), aInput );
                break;
            case 3:
                // The disabled table is built with 8191 as its extension and the entry's PID.
                aService2.addDisabledTable( MultiplexConfigParser.createTable( entry.getTableId(), ( short )8191, entry.getPid()));
                break;
            case 0:
            case 1:
                Table aTable = entry.getTable();
                // Entries whose table id parseSectionTable or parseTableEntry does not handle
                // carry no table and are skipped here.
                if( aTable == null )
                    break;
                aTable.setCadence( entry.getValue());
                if( aTable instanceof PmtTable )
                    (( PmtTable )aTable ).setPid( Short.valueOf( entry.getPid()));
                aService2.addTable( aTable );
                break;
            }
        }
        // Each program may carry one table entry of its own, handled like the entries above.
        // Unlike the first pass, a mode 0 or 1 entry is used without a null test.
        for( programs = aService.getPrograms().elements() ; programs.hasMoreElements() ; )
        {
            ProgramConfig anEntry = ( ProgramConfig )programs.nextElement();
            EntryRecord aTable2 = null;
            // parseTable returns null for mode 1, so such a program table is skipped by this test.
            if(( aTable2 = anEntry.getCommand()) != null )
            {
                switch( aTable2.getMode())
                {
                case 2:
                    EntryList aInput = this.getStreamInput( aTable2.getStreamType());
                    aInput.getOwner().setBitRate( aTable2.getValue());
                    aService2.addTableOfType( aTable2.getTableId(), aInput );
                    break;
                case 3:
                    aService2.addDisabledTable( MultiplexConfigParser.createTable( aTable2.getTableId(), ( short )8191, aTable2.getPid()));
                    break;
                case 0:
                case 1:
                    Table aTable = aTable2.getTable();
                    aTable.setCadence( aTable2.getValue());
                    if( aTable instanceof PmtTable )
                        (( PmtTable )aTable ).setPid( Short.valueOf( aTable2.getPid()));
                    aService2.addTable( aTable );
                    break;
                }
            }
            // The program's input endpoint resolves to one EntryList per address and port within
            // this service.
            EntryList aInput2 = this.getEndpointInput( anEntry.getOutputType());
            // The program is found in the transport cache by its output program id.
            Multiplex aService3 = aTransport.getService( anEntry.getProgramId());
            // The filter reads the input program number from the shared input and places it in the
            // slot of the output program id.
            MuxFilter aTable3 = new MuxFilter();
            aTable3.setHost( aInput2 );
            aTable3.setChannel( anEntry.getInputProgramId());
            aTable3.setSlot( anEntry.getProgramId());
            Hashtable aList = new Hashtable( 0 );
            // The PMT PID mapping comes first. In the Output format a missing InputPmtPid maps
            // 8191 to the output PMT PID, and in the MultiplexingService format it is always 8191.
            aList.put( new Short( anEntry.getInputPmtPid()), new Short( anEntry.getPmtPid()));
            // The program's PID map is copied into this table as new Short objects, so changes to
            // the filter mapping do not reach the ProgramConfig map.
            for( Enumeration pids = anEntry.getPidMap().keys() ; pids.hasMoreElements() ; )
            {
                Short key = ( Short )pids.nextElement();
                Short value = ( Short )anEntry.getPidMap().get( key );
                aList.put( new Short( key.shortValue()), new Short( value.shortValue()));
            }
            // CA descriptors (tag 9) of the PMT keep their PIDs unchanged
            PmtTable elmt3 = ( PmtTable )aTransport.getTable(( byte )2, aService3.getId());
            // Program-level CA descriptors are read from the PMT's own descriptor list.
            DescriptorList props = elmt3.getDescriptors();
            for( Iterator descriptors = props.getByTag(( byte )9 ).iterator() ; descriptors.hasNext() ; )
            {
                BaseDescriptor pnum2 = ( BaseDescriptor )descriptors.next();
                ConditionalAccessDescriptor aProperty = ( ConditionalAccessDescriptor )pnum2;
                // A CA PID of 8191 is skipped and neither registered nor mapped.
                if( aProperty.getCaPid() == 8191 )
                    continue;
                // Program-level ECM PIDs are recorded per program, while stream-level ones below
                // are recorded per program and stream PID.
                aTransport.addEcmPid( aService3.getId(), aProperty.getCaPid());
                aList.put( new Short( aProperty.getCaPid()), new Short( aProperty.getCaPid()));
            }
            Iterator descriptors;
            // CA descriptors of each elementary stream in the PMT are handled the same way.
            for( descriptors = elmt3.getStreams().iterator() ; descriptors.hasNext() ; )
            {
                PmtStream aStream = ( PmtStream )descriptors.next();
                props = aStream.getDescriptors();
                for( Iterator descriptors2 = props.getByTag(( byte )9 ).iterator() ; descriptors2.hasNext() ; )
                {
                    BaseDescriptor pnum3 = ( BaseDescriptor )descriptors2.next();
                    ConditionalAccessDescriptor aProperty2 = ( ConditionalAccessDescriptor )pnum3;
                    if( aProperty2.getCaPid() == 8191 )
                        continue;
                    aTransport.addStreamEcmPid( aService3.getId(), aStream.getPid(), aProperty2.getCaPid());
                    aList.put( new Short( aProperty2.getCaPid()), new Short( aProperty2.getCaPid()));
                }
            }
            // The complete table, holding the PMT, the program PIDs and the ECM PIDs, replaces the
            // filter's mapping in one call.
            aTable3.setMapping( aList );
            // The entry is keyed by the id of the Multiplex found in the transport cache.
            aService2.putServiceInfo( aService3.getId(), ( MuxEntry )aTable3 );
        }
        // Both callers in this class pass an empty Vector, so for them no EMM route is added.
        for( Enumeration e = aEmms.elements() ; e.hasMoreElements() ; )
        {
            ConnectionConfig anEmm = ( ConnectionConfig )e.nextElement();
            ServiceDescriptor aCa = this.simulCrypt.findService( anEmm.getId());
            // The output stream is found by the EMM's Pid, which parseEmm stored through
            // setAudioPid.
            anEmm.setOutputStream( aTransport.getStreamForPid( anEmm.getAudioPid()));
            aService2.addEcmRoute( anEmm, aCa );
        }
        // The PIDs already known to the transport decide which ghost components are skipped.
        Vector pids = aTransport.getPids();
        for( Enumeration sub = aService.getGhostComponents().elements() ; sub.hasMoreElements() ; )
        {
            GhostInput aSub = ( GhostInput )sub.nextElement();
            StreamListener anEndpoint = aSub.getListener();
            // Ghost components whose listener priority is 1 are not added as separate components.
            if( anEndpoint.getPriority() != 1 )
            {
                short key = aSub.getOriginalPid();
                short pid = aSub.getRemappedPid( key );
                Short cid = new Short( pid );
                // A remapped PID already present in the transport is skipped, so a ghost never
                // duplicates a program PID.
                if( pids.contains( cid ))
                    continue;
                ChannelTiming aTrack = new ChannelTiming();
                aTrack.setChannelId( pid );
                aTrack.setTimestamp( aSub.getBitRate());
                EntryList anInput3 = this.getEndpointInput( anEndpoint );
                MuxFilter aTable4 = new MuxFilter();
                aTable4.setHost( anInput3 );
                aTable4.putMapping( key, pid );
                aService2.putComponentInfo( aTrack, aTable4 );
                // Each added ghost PID is also recorded through addEmmPid.
                aTransport.addEmmPid( pid );
            }
        }
        // cleanupServices runs once the programs, EMMs and ghost components are all in place.
        aService2.cleanupServices();
        return( aService2 );
    }

    /**
     * Returns the shared input of an endpoint with the given stream type, or null when none
     * matches.
     */
    protected final EntryList getStreamInput( byte aStream )
    {
        // the last endpoint with a matching stream wins
        EntryList Input = null;
        // The Hashtable enumeration order is not the document order, so when several endpoints
        // share a stream type, which one is found last depends on the hash order.
        for( Enumeration e = this.endpoints.elements() ; e.hasMoreElements() ; )
        {
            StreamListener anEndpoint = ( StreamListener )e.nextElement();
            if( anEndpoint.getStreamType() == aStream )
                Input = this.getEndpointInput( anEndpoint );
        }
        return( Input );
    }

    /**
     * Returns the single EntryList for an endpoint's address and port, creating an MPEG-2 input
     * bound in mode 2 on first use. The key is the host address, a colon and the port; an
     * endpoint without an address gives an empty host part.
     */
    protected final EntryList getEndpointInput( StreamListener anEndpoint )
    {
        InetAddress addr = anEndpoint.getAddress();
        String id = ( addr == null ) ? new String() : new String( addr.getHostAddress());
        id = id.concat( ":" + Integer.toString( anEndpoint.getPort() & 0xffff ));
        EntryList Input;
        if(( Input = ( EntryList )this.inputs.get( id )) == null )
        {
            // A first use creates an MPEG-2 input with a new ServiceTableCache and one
            // AddressRange entry, and caches it before the source is opened.
            Input = new EntryList( new ServiceTableCache());
            AddressRange bind = new AddressRange( anEndpoint.getAddress(), anEndpoint.getPort());
            bind.setMode((byte)2);
            Input.addEntry( bind );
            this.inputs.put( id, Input );
            // A failure in openSource is swallowed; the input stays cached and is still returned.
            try
            {
                ServiceTableCache transport = ( ServiceTableCache )Input.getOwner();
                transport.openSource( anEndpoint.getAddress(), anEndpoint.getPort());
            }
            catch( Exception ex )
            {}
        }
        return( Input );
    }

    /**
     * Reads an Output element into a StreamingOutput. A repeated Programs, GhostComponents or
     * ServiceInformation child replaces the earlier one.
     */
    protected final StreamingOutput parseOutput( Node Output )
    {
        StreamingOutput outputEntry = new StreamingOutput();
        NamedNodeMap Attributes = Output.getAttributes();
        Node Name = Attributes.getNamedItem( "Name" );
        Node NameCharset = Attributes.getNamedItem( "NameCharset" );
        if( NameCharset == null )
            outputEntry.setName( Name.getNodeValue(), "ISO-8859-1" );
        else
            outputEntry.setName( Name.getNodeValue(), NameCharset.getNodeValue());
        Node Status = Attributes.getNamedItem( "Status" );
        outputEntry.setEnabledFromText( Status.getNodeValue());
        Node Pcr = Attributes.getNamedItem( "PcrMode" );
        outputEntry.setPcrMode( Pcr.getNodeValue());
        Node BitRate = Attributes.getNamedItem( "BitRate" );
        outputEntry.setBitRate( Integer.parseInt( BitRate.getNodeValue()));
        Node addrNode = Attributes.getNamedItem( "IpAddress" );
        InetAddress addr = null;
        // An address that cannot be resolved leaves the output address null instead of stopping
        // the parse.
        try
        {
            addr = InetAddress.getByName( addrNode.getNodeValue());
        }
        catch( Exception ex )
        {}
        outputEntry.setOutputAddress( addr );
        Node Port = Attributes.getNamedItem( "Port" );
        outputEntry.setInitialPort( Integer.parseInt( Port.getNodeValue()));
        Node Type = Attributes.getNamedItem( "Type" );
        // The Type text is handed to setTransportMode, which buildService later reads back as a
        // number that is either 0 or something else.
        outputEntry.setTransportMode( Type.getNodeValue());
        Node TransportStreamId = Attributes.getNamedItem( "TransportStreamId" );
        // TransportStreamId is stored through setServiceId.
        outputEntry.setServiceId(( short )Integer.parseInt( TransportStreamId.getNodeValue()));
        Node NetworkId = Attributes.getNamedItem( "NetworkId" );
        outputEntry.setNetworkId(( short )Integer.parseInt( NetworkId.getNodeValue()));
        // ServiceInformation tables become the pid filters that buildService reads in its first
        // pass.
        NodeList aEntrys = Output.getChildNodes();
        for( int n = 0 ; n < aEntrys.getLength() ; n++ )
        {
            Node aEntry = aEntrys.item( n );
            if( aEntry.getNodeName().equals( "Programs" ))
                outputEntry.setPrograms( this.parsePrograms( aEntry ));
            else if( aEntry.getNodeName().equals( "GhostComponents" ))
                outputEntry.setGhostComponents( this.parseGhostComponentList( aEntry ));
            else if( aEntry.getNodeName().equals( "ServiceInformation" ))
                outputEntry.setPidFilters( this.parseTableList( aEntry ));
        }
        return( outputEntry );
    }

    /**
     * Collects a ProgramConfig for each Program child in document order.
     */
    private Vector parsePrograms( Node aPrograms )
    {
        Vector aPrograms2 = new Vector( 0 );
        NodeList list = aPrograms.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node Program = list.item( n );
            if( Program.getNodeName().equals( "Program" ))
                aPrograms2.add( this.parseProgram( Program ));
        }
        return( aPrograms2 );
    }

    /**
     * Reads a Program element of the Output format. An Input child gives the endpoint,
     * PidInformation the PID map, and a Table child the program's own table entry.
     */
    private ProgramConfig parseProgram( Node Program )
    {
        ProgramConfig anEntry = new ProgramConfig();
        NamedNodeMap Attributes = Program.getAttributes();
        Node Name = Attributes.getNamedItem( "Name" );
        Node NameCharset = Attributes.getNamedItem( "NameCharset" );
        if( NameCharset == null )
            anEntry.setName( Name.getNodeValue(), "ISO-8859-1" );
        else
            anEntry.setName( Name.getNodeValue(), NameCharset.getNodeValue());
        Node ServiceId = Attributes.getNamedItem( "InputProgramId" );
        anEntry.setInputProgramId(( short )Integer.parseInt( ServiceId.getNodeValue()));
        Node OutServiceId = Attributes.getNamedItem( "OutputProgramId" );
        anEntry.setProgramId(( short )Integer.parseInt( OutServiceId.getNodeValue()));
        // InputPmtPid is optional; when absent, 8191 is stored, and buildService maps that PID to
        // the output PMT PID.
        Node InPmtPid = Attributes.getNamedItem( "InputPmtPid" );
        if( InPmtPid != null )
            anEntry.setInputPmtPid(( short )Integer.parseInt( InPmtPid.getNodeValue()));
        else
            anEntry.setInputPmtPid(( short )8191 );
        Node OutPmtPid = Attributes.getNamedItem( "OutputPmtPid" );
        anEntry.setPmtPid(( short )Integer.parseInt( OutPmtPid.getNodeValue()));
        Node Type = Attributes.getNamedItem( "ServiceType" );
        anEntry.setStreamType(( byte )Integer.parseInt( Type.getNodeValue()));
        Node Provider = Attributes.getNamedItem( "Provider" );
        Node ProviderCharset = Attributes.getNamedItem( "ProviderCharset" );
        if( ProviderCharset == null )
            anEntry.setProvider( Provider.getNodeValue(), "ISO-8859-1" );
        else
            anEntry.setProvider( Provider.getNodeValue(), ProviderCharset.getNodeValue());
        Node Scrambled = Attributes.getNamedItem( "Scrambled" );
        anEntry.setScrambled( Boolean.parseBoolean( Scrambled.getNodeValue()));
        // A repeated Input or Table child replaces the earlier one.
        NodeList aEntrys = Program.getChildNodes();
        for( int n = 0 ; n < aEntrys.getLength() ; n++ )
        {
            Node aEntry = aEntrys.item( n );
            if( aEntry.getNodeName().equals( "Input" ))
                anEntry.setOutputType( this.parseInputEndpoint( aEntry ));
            else if( aEntry.getNodeName().equals( "PidInformation" ))
                MultiplexConfigParser.parsePidInformation( aEntry, anEntry );
            else if( aEntry.getNodeName().equals( "Table" ))
                anEntry.setCommand( this.parseTable( aEntry ));
        }
        return( anEntry );
    }

    /**
     * Returns the endpoint for an Input or ExternalContribution element, creating it on first use.
     * A later element with the same address and port text gets the earlier endpoint back, and its
     * own Type and EncapsulationPid are ignored.
     */
    private StreamListener parseInputEndpoint( Node Input )
    {
        StreamListener anEndpoint = null;
        NamedNodeMap Attributes = Input.getAttributes();
        Node IpAddress = Attributes.getNamedItem( "IpAddress" );
        String addrNode = IpAddress.getNodeValue();
        InetAddress addr = null;
        try
        {
            addr = InetAddress.getByName( addrNode );
        }
        catch( Exception e )
        {}
        Node Port = Attributes.getNamedItem( "Port" );
        String portNode = Port.getNodeValue();
        // Port is decimal; a value that is not a number throws NumberFormatException, which
        // propagates.
        int address = Integer.parseInt( portNode );
        Node Type = Attributes.getNamedItem( "Type" );
        byte aTransport = 0;
        // Type is optional, defaults to 0 and is stored as the endpoint priority. Byte.parseByte
        // rejects values outside -128 to 127.
        if( Type != null )
            aTransport = Byte.parseByte( Type.getNodeValue());
        Node EcmPid = Attributes.getNamedItem( "EncapsulationPid" );
        short epid = 8191;
        // EncapsulationPid skips two characters and reads hex; it defaults to 8191 when absent.
        if( EcmPid != null )
            epid = ( short )Integer.parseInt( EcmPid.getNodeValue().substring( 2 ), 16 );
        // The key joins the raw attribute text, so "host" with port "5000" gives "host:5000". It is
        // compared as text, not as a resolved address.
        String bid = addrNode.concat( ":" ).concat( portNode );
        if(( anEndpoint = ( StreamListener )this.endpoints.get( bid )) == null )
        {
            anEndpoint = new StreamListener( addr, address );
            anEndpoint.setPriority( aTransport );
            anEndpoint.setPid( epid );
            this.endpoints.put( bid, anEndpoint );
        }
        return( anEndpoint );
    }

    /**
     * Builds the program's PID map, PID types, PCR PID and separate PCR flag from its PID
     * children.
     */
    private static void parsePidInformation( Node PidInformation, ProgramConfig anEntry )
    {
        Hashtable remappedPids = new Hashtable( 0 );
        HashMap pidTypes = new HashMap( 0 );
        short aPcrPid = 8191;
        boolean aSeparatedPcr = false;
        NodeList list = PidInformation.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node Pid = list.item( n );
            if( Pid.getNodeName().equals( "PID" ))
            {
                NamedNodeMap attributes = Pid.getAttributes();
                Node o_pid = attributes.getNamedItem( "OriginalPid" );
                String ostr = o_pid.getNodeValue();
                // OriginalPid and RemappedPid skip two characters and read hex: "0x0100" gives
                // 256.
                short op = ( short )Integer.parseInt( ostr.substring( 2 ), 16 );
                Node r_pid = attributes.getNamedItem( "RemappedPid" );
                String rstr = r_pid.getNodeValue();
                short rp = ( short )Integer.parseInt( rstr.substring( 2 ), 16 );
                Node streamType = attributes.getNamedItem( "Type" );
                String type = streamType.getNodeValue();
                int t = Integer.parseInt( type );
                Node pcr = attributes.getNamedItem( "PCR" );
                boolean PCR = Boolean.parseBoolean( pcr.getNodeValue());
                // Worked example: OriginalPid "0x0100", RemappedPid "0x0200", Type "-1" and PCR
                // "true" give PCR PID 256, the mapping 256 to 512, a null type and a separated
                // PCR. With Type "27" the same PID gets type 27 instead, and the PCR flag is
                // false.
                if( PCR )
                {
                    aPcrPid = op;
                    // type -1 marks a PCR carried on its own PID
                    if(( aSeparatedPcr = type.equals( "-1" )) == true )
                    {
                        // A PCR on its own PID is mapped only when its original PID is not 8191.
                        // Its type is stored as null, which the HashMap accepts where a Hashtable
                        // would throw.
                        if( op != 8191 )
                        {
                            Short orig = new Short( op );
                            Short remapped = new Short( rp );
                            remappedPids.put( orig, remapped );
                            pidTypes.put( orig, null );
                        }
                    }
                    else
                    {
                        Short orig = new Short( op );
                        Short remapped = new Short( rp );
                        remappedPids.put( orig, remapped );
                        pidTypes.put( orig, new Byte(( byte )t ));
                    }
                }
                else
                {
                    Short orig = new Short( op );
                    Short remapped = new Short( rp );
                    remappedPids.put( orig, remapped );
                    pidTypes.put( orig, new Byte(( byte )t ));
                }
            }
        }
        // With several PCR entries, the last one sets both the PCR PID and the separated flag.
        anEntry.setPidMap( remappedPids );
        anEntry.setPidTypes( pidTypes );
        anEntry.setPcrPid( aPcrPid );
        anEntry.setSeparatedPcr( aSeparatedPcr );
    }

    /**
     * Collects a GhostInput for each GhostComponent child in document order.
     */
    private Vector parseGhostComponentList( Node GhostComponentList )
    {
        Vector list = new Vector( 0 );
        NodeList list2 = GhostComponentList.getChildNodes();
        for( int n = 0 ; n < list2.getLength() ; n++ )
        {
            Node GhostComponent = list2.item( n );
            if( GhostComponent.getNodeName().equals( "GhostComponent" ))
                list.add( this.parseGhostComponent( GhostComponent ));
        }
        return( list );
    }

    /**
     * Reads a ghost component of the Output format. BitRate is decimal and both PIDs are hex after
     * two skipped characters. Each Input child's endpoint gets the original PID added, and the
     * last Input becomes the listener.
     */
    private GhostInput parseGhostComponent( Node GhostComponent )
    {
        GhostInput aSub = new GhostInput();
        NamedNodeMap Attributes = GhostComponent.getAttributes();
        Node BitRate = Attributes.getNamedItem( "BitRate" );
        aSub.setBitRate( Integer.parseInt( BitRate.getNodeValue()));
        Node pid = Attributes.getNamedItem( "OriginalPid" );
        String pidNode = pid.getNodeValue();
        // OriginalPid "0x0100" gives 256, which is both mapped and added to the endpoint.
        int address = Integer.parseInt( pidNode.substring( 2 ), 16 );
        pid = Attributes.getNamedItem( "RemappedPid" );
        String realPidNode = pid.getNodeValue();
        aSub.setPidMapping(( short )address, ( short )Integer.parseInt( realPidNode.substring( 2 ), 16 ));
        NodeList inputList = GhostComponent.getChildNodes();
        for( int n = 0 ; n < inputList.getLength() ; n++ )
        {
            Node anInput = inputList.item( n );
            if( anInput.getNodeName().equals( "Input" ))
            {
                StreamListener anEndpoint = this.parseInputEndpoint( anInput );
                // The endpoint is shared, so its PID list collects the original PIDs of every
                // ghost component that reads from it.
                anEndpoint.addPid( new Short(( short )address ));
                aSub.setListener( anEndpoint );
            }
        }
        return( aSub );
    }

    /**
     * Collects the parseTable result for each Table child. Tables in an unhandled mode add a null
     * to the list.
     */
    private Vector parseTableList( Node Tables )
    {
        Vector list = new Vector( 0 );
        NodeList list2 = Tables.getChildNodes();
        for( int n = 0 ; n < list2.getLength() ; n++ )
        {
            Node Table = list2.item( n );
            if( Table.getNodeName().equals( "Table" ))
                list.add( this.parseTable( Table ));
        }
        return( list );
    }

    /**
     * Mode 2 reads an external contribution, mode 3 a table reference and mode 0 sections. Mode 1
     * and any other mode return null.
     */
    protected final EntryRecord parseTable( Node Table )
    {
        EntryRecord anEntry = null;
        NamedNodeMap Attributes = Table.getAttributes();
        Node Mode = Attributes.getNamedItem( "Mode" );
        byte aMode = ( byte )Integer.parseInt( Mode.getNodeValue());
        switch( aMode )
        {
        case 2:
            anEntry = this.parseExternalContributionTable( Table );
            break;
        case 3:
            anEntry = this.parseTableReference( Table );
            break;
        case 0:
            anEntry = this.parseSectionTable( Table );
            break;
        }
        return( anEntry );
    }

    /**
     * Builds a mode 0 entry with the cadence as its value. Only the PMT, PAT, SDT, CAT and NIT
     * table ids get a table object; the other ids leave the entry without one, and buildService
     * then skips it.
     */
    private EntryRecord parseSectionTable( Node aTable )
    {
        NamedNodeMap Attributes = aTable.getAttributes();
        Node Pid = Attributes.getNamedItem( "Pid" );
        int pidNode = Integer.parseInt( Pid.getNodeValue());
        Node TableId = Attributes.getNamedItem( "TableId" );
        byte aTableId = ( byte )Integer.parseInt( TableId.getNodeValue());
        Node Cadence = Attributes.getNamedItem( "Cadence" );
        int aCadence = Integer.parseInt( Cadence.getNodeValue());
        EntryRecord anEntry = new EntryRecord( aTableId, aCadence, ( short )pidNode, ( byte )0 );
        Vector Sections = new Vector( 0 );
        NodeList Table = aTable.getChildNodes();
        for( int n = 0 ; n < Table.getLength() ; n++ )
        {
            Node aSection = Table.item( n );
            if( aSection.getNodeName().equals( "Section" ))
                Sections.add( MultiplexConfigParser.parseSectionData( aSection ));
        }
        // Only the SDT is decoded here; the other tables keep just their raw sections.
        switch( aTableId )
        {
        case 0x02:
            PmtTable aPmt = new PmtTable();
            aPmt.setSections( Sections );
            anEntry.setTable( aPmt );
            break;
        case 0x00:
            PatTable aPat = new PatTable();
            aPat.setSections( Sections );
            anEntry.setTable( aPat );
            break;
        case 0x42:
            SdtTable anEntry2 = new SdtTable();
            anEntry2.setSections( Sections );
            anEntry2.decode();
            anEntry.setTable( anEntry2 );
            break;
        case 0x01:
            CatTable aDescriptorTable = new CatTable();
            aDescriptorTable.setSections( Sections );
            anEntry.setTable( aDescriptorTable );
            break;
        case 0x40:
            NitTable aNit = new NitTable();
            aNit.setSections( Sections );
            anEntry.setTable( aNit );
            break;
        }
        return( anEntry );
    }

    /**
     * Decodes one Section element the same way parseSections does.
     */
    private static TableSection parseSectionData( Node Section )
    {
        NamedNodeMap Attributes = Section.getAttributes();
        Node Data = Attributes.getNamedItem( "data" );
        String aData = Data.getNodeValue();
        byte[] aSection = ByteCodec.hexColonToBytes( aData );
        TableSection aData2 = new TableSection( aSection, 0 );
        return( aData2 );
    }

    /**
     * Builds a mode 2 entry with the bit rate as its value. Each ExternalContribution child sets
     * the entry's stream type and input PID, so with several the last one wins.
     */
    private EntryRecord parseExternalContributionTable( Node aTable )
    {
        NamedNodeMap Attributes = aTable.getAttributes();
        Node Pid = Attributes.getNamedItem( "Pid" );
        int pidNode = Integer.parseInt( Pid.getNodeValue());
        Node TableId = Attributes.getNamedItem( "TableId" );
        byte aTableId = ( byte )Integer.parseInt( TableId.getNodeValue());
        Node BitRate = Attributes.getNamedItem( "BitRate" );
        int aBitRate = Integer.parseInt( BitRate.getNodeValue());
        EntryRecord anEntry = new EntryRecord( aTableId, aBitRate, ( short )pidNode, ( byte )2 );
        NodeList contributionList = aTable.getChildNodes();
        for( int n = 0 ; n < contributionList.getLength() ; n++ )
        {
            Node aContribution = contributionList.item( n );
            if( aContribution.getNodeName().equals( "ExternalContribution" ))
            {
                // The endpoint is shared by address and port text, so a second table on the same
                // input reuses the id given the first time, and getStreamInput can later find the
                // input by that id.
                StreamListener anEndpoint;
                // endpoints without a stream get the next free id
                if(( anEndpoint = this.parseInputEndpoint( aContribution )).getStreamType() == -1 )
                {
                    anEndpoint.setStreamType( this.nextExternalId );
                    this.nextExternalId++;
                }
                // The entry carries the endpoint's stream type, which buildService uses to find
                // the input again.
                anEntry.setStreamType( anEndpoint.getStreamType());
                NamedNodeMap Attributes2 = aContribution.getAttributes();
                Node InputPid = Attributes2.getNamedItem( "InputPid" );
                // InputPid is read as decimal.
                anEntry.setInputPid(( short )Integer.parseInt( InputPid.getNodeValue()));
            }
        }
        return( anEntry );
    }

    /**
     * Builds a mode 3 entry, with value 0, from the decimal Pid and TableId. buildService turns it
     * into a disabled table.
     */
    private static EntryRecord parseTableReference( Node aTable )
    {
        NamedNodeMap Attributes = aTable.getAttributes();
        Node Pid = Attributes.getNamedItem( "Pid" );
        int aPid = Integer.parseInt( Pid.getNodeValue());
        Node TableId = Attributes.getNamedItem( "TableId" );
        byte aTableId = ( byte )Integer.parseInt( TableId.getNodeValue());
        EntryRecord anEntry = new EntryRecord( aTableId, 0, ( short )aPid, ( byte )3 );
        return( anEntry );
    }

    /**
     * Each MultiplexingService element becomes a StreamingOutput that buildService turns into a
     * service with no EMMs, and the inputs map is cleared after each one.
     */
    private void parseTranscoderServices( NodeList Services ) throws Exception
    {
        for( int m = 0 ; m < Services.getLength() ; m++ )
        {
            Node Service = Services.item( m );
            StreamingOutput outputEntry = this.parseMultiplexedOutput( Service );
            VegaMuxService aService = this.buildService( outputEntry, new Vector( 0 ));
            this.services.add( aService );
            this.inputs.clear();
        }
    }

    /**
     * Reads a MultiplexingService element. Its attribute names differ from those of Output:
     * OutputType, IPAddress, PCRProcess and OriginalNetworkId. Its children are Programs,
     * GhostComponents and ConfigTables.
     */
    private StreamingOutput parseMultiplexedOutput( Node Service )
    {
        StreamingOutput outputEntry = new StreamingOutput();
        NamedNodeMap Attributes = Service.getAttributes();
        Node Type = Attributes.getNamedItem( "OutputType" );
        // OutputType is passed as text to setTransportMode.
        outputEntry.setTransportMode( Type.getNodeValue());
        Node IPAddress = Attributes.getNamedItem( "IPAddress" );
        InetAddress addr = null;
        try
        {
            addr = InetAddress.getByName( IPAddress.getNodeValue());
        }
        catch( Exception ex )
        {}
        outputEntry.setOutputAddress( addr );
        Node Port = Attributes.getNamedItem( "Port" );
        outputEntry.setInitialPort( Integer.parseInt( Port.getNodeValue()));
        Node BitRate = Attributes.getNamedItem( "BitRate" );
        outputEntry.setBitRate( Integer.parseInt( BitRate.getNodeValue()));
        Node PCRProcess = Attributes.getNamedItem( "PCRProcess" );
        outputEntry.setPcrMode( PCRProcess.getNodeValue());
        Node TransportStreamId = Attributes.getNamedItem( "TransportStreamId" );
        outputEntry.setServiceId(( short )Integer.parseInt( TransportStreamId.getNodeValue()));
        Node OriginalNetworkId = Attributes.getNamedItem( "OriginalNetworkId" );
        outputEntry.setNetworkId(( short )Integer.parseInt( OriginalNetworkId.getNodeValue()));
        Node Name = Attributes.getNamedItem( "Name" );
        Node NameCharset = Attributes.getNamedItem( "NameCharset" );
        if( NameCharset == null )
            outputEntry.setName( Name.getNodeValue(), "ISO-8859-1" );
        else
            outputEntry.setName( Name.getNodeValue(), NameCharset.getNodeValue());
        Node Status = Attributes.getNamedItem( "Status" );
        // Status is numeric here, unlike the text form used by Output.
        outputEntry.setStatusCode( Integer.parseInt( Status.getNodeValue()), ( byte )2 );
        NodeList aEntrys = Service.getChildNodes();
        for( int n = 0 ; n < aEntrys.getLength() ; n++ )
        {
            Node aEntry = aEntrys.item( n );
            if( aEntry.getNodeName().equals( "Programs" ))
                outputEntry.setPrograms( this.parseMultiplexedPrograms( aEntry ));
            else if( aEntry.getNodeName().equals( "GhostComponents" ))
                outputEntry.setGhostComponents( this.parseOutputGhostComponents( aEntry ));
            else if( aEntry.getNodeName().equals( "ConfigTables" ))
                outputEntry.setPidFilters( this.parseConfigTables( aEntry ));
        }
        return( outputEntry );
    }

    /**
     * Collects a ProgramConfig for each Program child in document order.
     */
    private Vector parseMultiplexedPrograms( Node Programs )
    {
        Vector aList = new Vector( 0 );
        NodeList list = Programs.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node aProgram = list.item( n );
            if( aProgram.getNodeName().equals( "Program" ))
                aList.add( this.parseOutputProgram( aProgram ));
        }
        return( aList );
    }

    /**
     * Reads a Program of the MultiplexingService format by scanning its attributes, so attribute
     * order and absence do not matter. Name and Provider are set only after the scan, once their
     * charsets are known.
     */
    private ProgramConfig parseOutputProgram( Node Program )
    {
        ProgramConfig anEntry = new ProgramConfig();
        // This format has no input PMT PID attribute, so it is always 8191.
        anEntry.setInputPmtPid(( short )8191 );
        NamedNodeMap Attributes = Program.getAttributes();
        String Name = null;
        String NameCharset = null;
        String Provider = null;
        String ProviderCharset = null;
        // Unknown attribute names are ignored, and an absent attribute leaves whatever the new
        // ProgramConfig holds.
        for( int n = 0 ; n < Attributes.getLength() ; n++ )
        {
            Node Attribute = Attributes.item( n );
            String XNode = Attribute.getNodeName();
            String ValueNode = Attribute.getNodeValue();
            if( XNode.equals( "Type" ))
                anEntry.setStreamType( Byte.parseByte( ValueNode ));
            else if( XNode.equals( "Provider" ))
                Provider = ValueNode;
            else if( XNode.equals( "ProviderCharset" ))
                ProviderCharset = ValueNode;
            else if( XNode.equals( "InputProgramNum" ))
                anEntry.setInputProgramId(( short )Integer.parseInt( ValueNode ));
            else if( XNode.equals( "OutputProgramNum" ))
                anEntry.setProgramId(( short )Integer.parseInt( ValueNode ));
            else if( XNode.equals( "OutputPMTId" ))
                anEntry.setPmtPid(( short )Integer.parseInt( ValueNode ));
            else if( XNode.equals( "Scrambled" ))
                anEntry.setScrambled( Boolean.parseBoolean( ValueNode ));
            else if( XNode.equals( "PcrPid" ))
                anEntry.setPcrPid(( short )Integer.parseInt( ValueNode ));
            else if( XNode.equals( "PcrAlone" ))
                anEntry.setSeparatedPcr( Boolean.parseBoolean( ValueNode ));
            else if( XNode.equals( "Name" ))
                Name = ValueNode;
            else if( XNode.equals( "NameCharset" ))
                NameCharset = ValueNode;
            else if( XNode.equals( "Status" ))
                anEntry.setStatus( Integer.parseInt( ValueNode ), ( byte )2 );
        }
        // A missing Name or Provider is passed on as null with the default ISO-8859-1 charset.
        if( NameCharset == null )
            anEntry.setName( Name, "ISO-8859-1" );
        else
            anEntry.setName( Name, NameCharset );
        if( ProviderCharset == null )
            anEntry.setProvider( Provider, "ISO-8859-1" );
        else
            anEntry.setProvider( Provider, ProviderCharset );
        NodeList aEntrys = Program.getChildNodes();
        for( int n = 0 ; n < aEntrys.getLength() ; n++ )
        {
            Node aEntry = aEntrys.item( n );
            if( aEntry.getNodeName().equals( "MultiplexedInput" ))
                anEntry.setOutputType( this.parseMultiplexedInput( aEntry ));
            else if( aEntry.getNodeName().equals( "Pids" ))
            {
                // A Pids child builds new maps, so a second Pids child replaces the first rather
                // than merging with it.
                HashMap pidTypes = new HashMap( 0 );
                Hashtable remappedPids = new Hashtable( 0 );
                NodeList aList = aEntry.getChildNodes();
                for( int m = 0 ; m < aList.getLength() ; m++ )
                {
                    Node aProp = aList.item( m );
                    if( aProp.getNodeName().equals( "PidInfo" ))
                    {
                        NamedNodeMap attrs = aProp.getAttributes();
                        Node aPid = attrs.getNamedItem( "Pid" );
                        // The Short and Byte string constructors read decimal only, so "256" works
                        // and "0x100" throws NumberFormatException.
                        Short pid = new Short( aPid.getNodeValue());
                        aPid = attrs.getNamedItem( "PidType" );
                        Byte type = new Byte( aPid.getNodeValue());
                        aPid = attrs.getNamedItem( "RemappedPid" );
                        Short attr = new Short( aPid.getNodeValue());
                        pidTypes.put( pid, type );
                        remappedPids.put( pid, attr );
                    }
                }
                anEntry.setPidTypes( pidTypes );
                anEntry.setPidMap( remappedPids );
            }
            else if( aEntry.getNodeName().equals( "ConfigTable" ))
                anEntry.setCommand( this.parseConfigTable( aEntry ));
        }
        return( anEntry );
    }

    /**
     * Returns the endpoint for an element with IP and Port attributes, creating it without a
     * priority or PID on first use. A GhostComponents child replaces its PID list, even when the
     * endpoint already existed.
     */
    private StreamListener parseMultiplexedInput( Node Input )
    {
        StreamListener anEndpoint = null;
        NamedNodeMap Attributes = Input.getAttributes();
        Node IpAddress = Attributes.getNamedItem( "IP" );
        String addrNode = IpAddress.getNodeValue();
        InetAddress addr = null;
        try
        {
            addr = InetAddress.getByName( addrNode );
        }
        catch( Exception ex )
        {}
        Node Port = Attributes.getNamedItem( "Port" );
        String portNode = Port.getNodeValue();
        int address;
        // A negative port is masked into range: "-1" gives 65535.
        if(( address = Integer.parseInt( portNode )) < 0 )
            address &= ( 0xffff );
        // The key uses the raw port text, so "-1" and "65535" give two endpoints on the same port.
        String bid = addrNode.concat( ":" ).concat( portNode );
        if(( anEndpoint = ( StreamListener )this.endpoints.get( bid )) == null )
        {
            anEndpoint = new StreamListener( addr, address );
            this.endpoints.put( bid, anEndpoint );
        }
        // Each GhostComponents child overwrites the shared endpoint's PID list, so the last
        // element read for an address decides it.
        NodeList list = Input.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node child = list.item( n );
            if( child.getNodeName().equals( "GhostComponents" ))
                anEndpoint.setPids( MultiplexConfigParser.parseGhostComponentIds( child ));
        }
        return( anEndpoint );
    }

    /**
     * Returns the decimal Id of each GhostComponent child as a boxed Short.
     */
    private static Vector parseGhostComponentIds( Node GhostComponents )
    {
        Vector list = new Vector( 0 );
        NodeList aComponentList = GhostComponents.getChildNodes();
        for( int m = 0 ; m < aComponentList.getLength() ; m++ )
        {
            Node aComponent = aComponentList.item( m );
            if( aComponent.getNodeName().equals( "GhostComponent" ))
            {
                NamedNodeMap Attributes2 = aComponent.getAttributes();
                Node Id = Attributes2.getNamedItem( "Id" );
                short id = ( short )Integer.parseInt( Id.getNodeValue());
                list.add( new Short( id ));
            }
        }
        return( list );
    }

    /**
     * Builds an entry from the ConfigTable attributes in any order. A Table child supplies the
     * table object, and a MultiplexedInput child supplies the stream type used by mode 2.
     */
    private EntryRecord parseConfigTable( Node ConfigTable )
    {
        EntryRecord anEntry = new EntryRecord();
        NamedNodeMap Attributes = ConfigTable.getAttributes();
        // Cadence is stored as the entry value, which buildService uses either as the cadence or,
        // in mode 2, as the input bit rate.
        for( int n = 0 ; n < Attributes.getLength() ; n++ )
        {
            Node Attribute = Attributes.item( n );
            String XNode = Attribute.getNodeName();
            String ValueNode = Attribute.getNodeValue();
            if( XNode.equals( "TableId" ))
                anEntry.setTableId( Byte.parseByte( ValueNode ));
            else if( XNode.equals( "Cadence" ))
                anEntry.setValue( Integer.parseInt( ValueNode ));
            else if( XNode.equals( "Pid" ))
                anEntry.setPid(( short )Integer.parseInt( ValueNode ));
            else if( XNode.equals( "InputPid" ))
                anEntry.setInputPid(( short )Integer.parseInt( ValueNode ));
            else if( XNode.equals( "Mode" ))
                anEntry.setMode( Byte.parseByte( ValueNode ));
        }
        NodeList aEntrys = ConfigTable.getChildNodes();
        for( int n = 0 ; n < aEntrys.getLength() ; n++ )
        {
            Node aEntry = aEntrys.item( n );
            if( aEntry.getNodeName().equals( "Table" ))
                anEntry.setTable( this.parseTableEntry( aEntry ));
            else if( aEntry.getNodeName().equals( "MultiplexedInput" ))
            {
                // An endpoint whose stream type is still -1 receives the next id from
                // nextExternalId, so tables on the same endpoint share one stream type.
                StreamListener anEndpoint;
                if(( anEndpoint = this.parseMultiplexedInput( aEntry )).getStreamType() == -1 )
                {
                    anEndpoint.setStreamType( this.nextExternalId );
                    this.nextExternalId++;
                }
                anEntry.setStreamType( anEndpoint.getStreamType());
            }
        }
        return( anEntry );
    }

    /**
     * Builds a table object for table id 2, 0, 66 or 1, which give a PMT, PAT, SDT or CAT. Any
     * other id returns null before cadence, version or sections are read.
     */
    private Table parseTableEntry( Node ConfigTable )
    {
        Table aTable = null;
        NamedNodeMap Attributes = ConfigTable.getAttributes();
        byte aTableId = 0;
        short id = 0;
        SdtTable anEntry = null;
        short tpid = 0;
        PmtTable aPmt = null;
        // TableId is decimal and Byte.parseByte is used, so "66" selects the SDT and "0x42"
        // throws.
        if(( aTableId = Byte.parseByte( Attributes.getNamedItem( "TableId" ).getNodeValue())) == 0x02 )
        {
            // The PMT reads its PID from the TransmmisionPid attribute, and the SDT below reads
            // its id from Id.
            tpid = ( short )Integer.parseInt( Attributes.getNamedItem( "TransmmisionPid" ).getNodeValue());
            aPmt = new PmtTable( tpid );
            aTable = aPmt;
        }
        else if( aTableId == 0x00 )
        {
            PatTable aPat = new PatTable();
            aTable = aPat;
        }
        else if( aTableId == 0x42 )
        {
            id = ( short )Integer.parseInt( Attributes.getNamedItem( "Id" ).getNodeValue());
            anEntry = new SdtTable( id );
            aTable = anEntry;
        }
        else if( aTableId == 0x01 )
        {
            CatTable aDescriptorTable = new CatTable();
            aTable = aDescriptorTable;
        }
        else
            return( null );
        // Cadence and VersionNumber may appear in any order; when absent, the table keeps its
        // defaults.
        for( int n = 0 ; n < Attributes.getLength() ; n++ )
        {
            Node Attribute = Attributes.item( n );
            String XNode = Attribute.getNodeName();
            String ValueNode = Attribute.getNodeValue();
            if( XNode.equals( "Cadence" ))
                aTable.setCadence( Integer.parseInt( ValueNode ));
            else if( XNode.equals( "VersionNumber" ))
                aTable.setVersion( Byte.parseByte( ValueNode ));
        }
        // A second Sections child replaces the sections of the first.
        NodeList aEntrys = ConfigTable.getChildNodes();
        for( int n = 0 ; n < aEntrys.getLength() ; n++ )
        {
            Node aEntry = aEntrys.item( n );
            if( aEntry.getNodeName().equals( "Sections" ))
                aTable.setSections( this.parseSectionList( aEntry ));
        }
        return( aTable );
    }

    /**
     * Collects a TableSection for each Section child in document order.
     */
    private Vector parseSectionList( Node Sections )
    {
        Vector list = new Vector( 0 );
        NodeList list2 = Sections.getChildNodes();
        for( int n = 0 ; n < list2.getLength() ; n++ )
        {
            Node Section = list2.item( n );
            if( Section.getNodeName().equals( "Section" ))
                list.add( this.parseSectionAttributes( Section ));
        }
        return( list );
    }

    /**
     * Fills the section header fields from attributes in any order. Byte fields reject text
     * outside -128 to 127, and PrivateData is decoded through the inherited decoder.
     */
    private TableSection parseSectionAttributes( Node Section )
    {
        TableSection aData = new TableSection();
        NamedNodeMap Attributes = Section.getAttributes();
        // Unknown attribute names are ignored.
        for( int n = 0 ; n < Attributes.getLength() ; n++ )
        {
            Node Attribute = Attributes.item( n );
            String XNode = Attribute.getNodeName();
            String ValueNode = Attribute.getNodeValue();
            if( XNode.equals( "TableId" ))
                aData.setTableId( Byte.parseByte( ValueNode ));
            else if( XNode.equals( "SectionSyntaxIndicator" ))
                aData.setSectionSyntaxIndicator( Byte.parseByte( ValueNode ));
            else if( XNode.equals( "SectionLength" ))
                aData.setSectionLength(( short )Integer.parseInt( ValueNode ));
            else if( XNode.equals( "TableIdExtension" ))
                aData.setTableIdExtension(( short )Integer.parseInt( ValueNode ));
            else if( XNode.equals( "VersionNumber" ))
                aData.setVersionNumber( Byte.parseByte( ValueNode ));
            else if( XNode.equals( "CurrentNextIndicator" ))
                aData.setCurrentNextIndicator( Byte.parseByte( ValueNode ));
            else if( XNode.equals( "SectionNumber" ))
                aData.setSectionNumber( Byte.parseByte( ValueNode ));
            else if( XNode.equals( "LastSectionNumber" ))
                aData.setLastSectionNumber( Byte.parseByte( ValueNode ));
            else if( XNode.equals( "PrivateData" ))
                aData.setPrivateData( this.decoder.decode( ValueNode ));
            else if( XNode.equals( "CRC32" ))
            {
                // parsed only to validate the value; it is not stored
                int crc = Integer.parseInt( ValueNode );
            }
        }
        return( aData );
    }

    /**
     * Collects a GhostInput for each GhostComponent child in document order.
     */
    private Vector parseOutputGhostComponents( Node GhostComponents )
    {
        Vector list = new Vector( 0 );
        NodeList list2 = GhostComponents.getChildNodes();
        for( int n = 0 ; n < list2.getLength() ; n++ )
        {
            Node GhostComponent = list2.item( n );
            if( GhostComponent.getNodeName().equals( "GhostComponent" ))
                list.add( this.parseOutputGhostComponent( GhostComponent ));
        }
        return( list );
    }

    /**
     * Reads a MultiplexingService ghost component from its attributes in any order, with both PIDs
     * read as decimal. The last MultiplexedInput child becomes the listener.
     */
    private GhostInput parseOutputGhostComponent( Node GhostComponent )
    {
        GhostInput aSub = new GhostInput();
        // Both PIDs start at 8191, so each one is unset until its attribute appears.
        short pid = 8191;
        short delta = 8191;
        String Name = null;
        String NameCharset = null;
        NamedNodeMap attrs = GhostComponent.getAttributes();
        for( int n = 0 ; n < attrs.getLength() ; n++ )
        {
            Node Attribute = attrs.item( n );
            String XNode = Attribute.getNodeName();
            String ValueNode = Attribute.getNodeValue();
            if( XNode.equals( "OutputHandler" ))
                aSub.setOutputHandler( Byte.parseByte( ValueNode ));
            else if( XNode.equals( "OriginalPid" ))
                pid = ( short )Integer.parseInt( ValueNode );
            else if( XNode.equals( "RemappedPid" ))
                delta = ( short )Integer.parseInt( ValueNode );
            else if( XNode.equals( "BitRate" ))
                aSub.setBitRate( Integer.parseInt( ValueNode ));
            else if( XNode.equals( "Name" ))
                Name = ValueNode;
            else if( XNode.equals( "NameCharset" ))
                NameCharset = ValueNode;
            else if( XNode.equals( "Status" ))
                aSub.setStatus( Integer.parseInt( ValueNode ), ( byte )2 );
        }
        if( NameCharset == null )
            aSub.setName( Name, "ISO-8859-1" );
        else
            aSub.setName( Name, NameCharset );
        // The mapping is stored only when RemappedPid is given. With RemappedPid but no
        // OriginalPid it maps 8191 to that PID.
        if( delta != 8191 )
            aSub.setPidMapping( pid, delta );
        // A ghost component without a MultiplexedInput child keeps no listener.
        NodeList aEntrys = GhostComponent.getChildNodes();
        for( int n = 0 ; n < aEntrys.getLength() ; n++ )
        {
            Node aEntry = aEntrys.item( n );
            if( aEntry.getNodeName().equals( "MultiplexedInput" ))
                aSub.setListener( this.parseMultiplexedInput( aEntry ));
        }
        return( aSub );
    }

    /**
     * Collects the parseConfigTable entry for each ConfigTable child in document order;
     * buildService reads them as the service's pid filters.
     */
    private Vector parseConfigTables( Node ConfigTables )
    {
        Vector aList = new Vector( 0 );
        NodeList list = ConfigTables.getChildNodes();
        for( int n = 0 ; n < list.getLength() ; n++ )
        {
            Node ConfigTable = list.item( n );
            if( ConfigTable.getNodeName().equals( "ConfigTable" ))
                aList.add( this.parseConfigTable( ConfigTable ));
        }
        return( aList );
    }
}

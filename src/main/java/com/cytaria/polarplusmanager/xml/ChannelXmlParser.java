/*
 * Turns a channel XML document into tuning parameters and a flat list of service objects.
 * parseDocument first reads the first DeliverySystemInfo element into the shared deliverySystem
 * field. It then scans the document for four service element kinds (EtherTV, bridge input,
 * transcoder and Orion receiver) and appends one object per element to services, grouped in that
 * kind order. The kinds share helpers for PID children, descriptor lists, remapping tables and IP
 * endpoints. The bissMode flag, fixed at construction, decides whether EtherTV and Orion satellite
 * settings become ServiceEntry objects with extra per-entry settings, and the inPid flag tells the
 * descriptor helper which factory to use.
 */
package com.cytaria.polarplusmanager.xml;

import zenraro.ByteCodec;
import zenraro.application.user.Address;
import zenraro.application.user.ServiceConfig;
import zenraro.application.user.ServiceEntry;
import zenraro.application.user.ServiceEntry2;
import zenraro.application.user.MultiInputService;
import zenraro.application.user.StreamFormat;
import zenraro.satdata.CaDescriptor;
import zenraro.satdata.ElementaryStream;
import zenraro.satdata.TuningParams;
import zenraro.tables.Attribute;
import zenraro.tables.PmtTable;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.DescriptorList;

import com.cytaria.polarcommons.Base64Codec;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parser de fitxers XML de canals
 */

public class ChannelXmlParser extends com.cytaria.polarplusmanager.xml.XmlDocumentReader
{
	/**
	 * Holds mixed element types: ServiceEntry2, ServiceConfig or ServiceEntry, MultiInputService, and
	 * OrionReceiverService, so callers must check each element's type.
	 */
	protected Vector services = null;
	/**
	 * Tuning parameters from the first DeliverySystemInfo element, and null if the document has
	 * none; each EtherTV service is given this value as its source, so it must be read before
	 * those services are parsed.
	 */
	protected zenraro.satdata.TuningParams deliverySystem = null;
	
	/**
	 * True only while parsePid runs, so parseDescriptor builds descriptors nested under a PID with
	 * Attribute.createDescriptor and service-level ones with PmtTable.parseDescriptor.
	 */
	protected boolean inPid = false;
	/**
	 * Set in the constructor and never changed here; when true, EtherTV and satellite settings are
	 * built as ServiceEntry, and the EtherTV reader also loads the BISS attributes and the PID and
	 * descriptor configuration.
	 */
	protected boolean bissMode = false;
	
	/**
	 * Turns the RawBytes attribute text of each Descriptor element into the bytes handed to the
	 * descriptor factories; one instance serves all descriptor parsing of this parser.
	 */
	protected Base64Codec decoder = new Base64Codec();
	
	/**
	 * @param bissMode true if using BISS mode
	 */
	public ChannelXmlParser (String file, boolean bissMode)
	{
		super (file);
		// Starts empty; the parse methods here only append to it, so its order follows the kind
		// order used in parseServices.
		services = new Vector(0);
		this.bissMode = bissMode;
	}

	/**
	 * Servicis de canals que conté el fitxer XML de canals
	 */
	public final Vector getServices ()
	{
		// Returns the same Vector the parse methods fill, not a copy, so changes the caller makes
		// are seen by this parser and the other way round.
		return services;
	}
	
	/**
	 * The delivery system must be read before the services because parseEtherTvService passes the
	 * deliverySystem field to each service it builds; with the calls swapped every EtherTV service
	 * would receive the field's initial null.
	 */
	@Override
	protected void parseDocument () throws Exception
	{
		// linea de delivery system
		parseDeliverySystem ();
		
		// lineas de services
		parseServices ();
	}
	
	// analitza la linea de delivery system
	private void parseDeliverySystem ()
	{
		NodeList nodes;
		
		// getElementsByTagName searches the whole tree in document order, so item(0) is the first
		// DeliverySystemInfo anywhere, which can be one nested inside an Orion SatelliteInfo if no
		// other comes before it.
		nodes = document.getElementsByTagName ("DeliverySystemInfo");
		if (nodes.getLength () > 0)
			deliverySystem = parseDeliverySystemInfo (nodes.item (0));
	}
	
	/**
	 * Reads the eight tuning attributes of a DeliverySystemInfo element. All eight are required: a
	 * missing one makes getNodeValue throw NullPointerException, and non-numeric text throws
	 * NumberFormatException. The byte fields go through Byte.parseByte, so a Polarization of 200
	 * is rejected rather than wrapped. The method is static so the Orion satellite reader can
	 * reuse it on its own nested element.
	 */
	protected static TuningParams parseDeliverySystemInfo (Node node)
	{
		TuningParams system = new TuningParams ();
		NamedNodeMap attributes;
		Node item;
		
		attributes = node.getAttributes ();
		
		// frequency attribute
		item = attributes.getNamedItem ("Frequency");
		system.setFrequency (Integer.parseInt (item.getNodeValue ()));
		
		// polarization system attribute
		item = attributes.getNamedItem ("Polarization");
		system.setPolarization (Byte.parseByte (item.getNodeValue ()));
		
		// modulation attribute
		item = attributes.getNamedItem ("Modulation");
		system.setModulation (Byte.parseByte (item.getNodeValue ()));
		
		// symbol rate
		item = attributes.getNamedItem ("SymbolRate");
		system.setSymbolRate (Integer.parseInt (item.getNodeValue ()));
		
		// fec inner
		item = attributes.getNamedItem ("fecInner");
		system.setFecInner (Byte.parseByte (item.getNodeValue ()));
		
		// transmission mode
		item = attributes.getNamedItem ("TransmisionMode");
		system.setTransmissionMode (Integer.parseInt (item.getNodeValue ()));
		
		// zone
		item = attributes.getNamedItem ("Zone");
		system.setZone (Integer.parseInt (item.getNodeValue ()));
		
		// bandwidth
		item = attributes.getNamedItem ("Bandwidth");
		system.setBandwidth (Integer.parseInt (item.getNodeValue ()));
		
		return system;
	}
	
	// analitza les linies que representen els servicis
	private void parseServices () throws Exception
	{
		// Each kind is collected and appended as one block, so services holds all EtherTV entries
		// first, then bridges, transcoders and Orion receivers, however the elements are
		// interleaved in the file.
		NodeList nodes;
		
		// EtherTV
		nodes = document.getElementsByTagName ("EtherTVStreamingService");
		if (nodes != null && nodes.getLength () > 0)
			parseEtherTvServices (nodes);
			
		// Bridges
		nodes = document.getElementsByTagName ("BridgeInput");
		if (nodes != null && nodes.getLength () > 0)
			parseBridgeInputs (nodes);
		
		// Transcoder
		nodes = document.getElementsByTagName ("TranscoderStreamingService");
		if (nodes != null && nodes.getLength () > 0)
			parseTranscoderServices (nodes);
		
		// Orion Receiver
		nodes = document.getElementsByTagName ("OrionRcvService");
		if (nodes != null && nodes.getLength () > 0)
			parseOrionRcvServices (nodes);
	}
	
	// bridges
	private void parseBridgeInputs (NodeList nodes)
	{
		// Appends one ServiceEntry2 per BridgeInput element in document order; an exception from
		// any element propagates and leaves the remaining ones unparsed.
		ServiceEntry2 channel;
		Node node;
		
		// items
		for (int i = 0; i < nodes.getLength (); i ++)
		{
			node = nodes.item (i);
			channel = parseBridgeInput (node);
			services.add (channel);
		}
	}
	
	// channel de tipo bridge
	private ServiceEntry2 parseBridgeInput (Node node)
	{
		// Name, Status, StreamMode, IpTarget, PortTarget, IpBoard, OriginalIp and OriginalPort are
		// required; NameCharset and TypeBoard are optional.
		ServiceEntry2 channel = new ServiceEntry2 ();
		NamedNodeMap attributes;
		Node item, item2;
		
		attributes = node.getAttributes ();
		
		// name del servicio
		item = attributes.getNamedItem ("Name");
		item2 = attributes.getNamedItem ("NameCharset");
		// Without NameCharset the text is taken as ISO-8859-1; every charset-bearing name in this
		// class uses the same default.
		if (item2 == null)
			channel.setName (item.getNodeValue (), "ISO-8859-1");
		else
			channel.setName (item.getNodeValue (), item2.getNodeValue ());
		
		// status del servicio
		item = attributes.getNamedItem ("Status");
		channel.setStatus (Integer.parseInt (item.getNodeValue ()), (byte) 2);
		
		// tipus de stream
		item = attributes.getNamedItem ("StreamMode");
		channel.setPidType (Byte.parseByte (item.getNodeValue ()));
		
		// direccion ip del target
		item = attributes.getNamedItem ("IpTarget");
		channel.setHost (item.getNodeValue ());
		
		// puerto del target
		item = attributes.getNamedItem ("PortTarget");
		channel.setPort (Integer.parseInt (item.getNodeValue ()));
		
		// IpBoard
		item = attributes.getNamedItem ("IpBoard");
		channel.setIpBoard (item.getNodeValue ());
		
		// OriginalIp
		item = attributes.getNamedItem ("OriginalIp");
		channel.setOriginalIp (item.getNodeValue ());
		
		// OriginalPort
		item = attributes.getNamedItem ("OriginalPort");
		channel.setOriginalPort (Integer.parseInt (item.getNodeValue ()));
		
		// TypeBoard
		item = attributes.getNamedItem ("TypeBoard");
		// When TypeBoard is absent setNumber is not called, and the entry keeps the number it was
		// constructed with.
		if (item != null)
			channel.setNumber (Integer.parseInt (item.getNodeValue ()));
		
		NodeList items;
		ElementaryStream pid;
		Node item3;
		
		// paquetes
		items = node.getChildNodes ();
		Vector pids = new Vector(0);
		// Only direct children are read; whitespace text nodes fail the name test and are skipped,
		// and deeper PID elements are ignored.
		for (int i = 0; i < items.getLength (); i ++)
		{
			item3 = items.item (i);
			if (item3.getNodeName ().equals ("PID"))
			{
				pid = parsePid (item3);
				pids.add (pid);
			}
		}
		
		// añade los pids al servicio
		ElementaryStream[] array = new ElementaryStream[pids.size ()];
		pids.copyInto (array);
		channel.setComponents (array);
		
		return channel;
	}
	
	// EtherTV
	private void parseEtherTvServices (NodeList nodes)
	{
		ServiceConfig channel;
		Node node;
		
		// items
		for (int i = 0; i < nodes.getLength (); i ++)
		{
			node = nodes.item (i);
			// Each ServiceConfig or ServiceEntry is appended as returned; all of them are built
			// with this parser's bissMode and deliverySystem.
			channel = parseEtherTvService (node);
			services.add (channel);
		}
	}
	
	/**
	 * Builds one EtherTV service in three passes over the element: the required attributes, then
	 * the Descriptors, SelectedDescriptorTags and PID children, then, in BISS mode only, the
	 * optional BISS attributes and configured lists. The PID array must be stored before the BISS
	 * pass, because the priority fallback reads it back from the entry. Being protected and final,
	 * it can be called from subclasses but not overridden.
	 */
	protected final ServiceConfig parseEtherTvService (Node node)
	{
		ServiceConfig channel = null;
		NamedNodeMap attributes;
		Node item, item2;
		
		// elemento creado
		if (bissMode)
			channel = new ServiceEntry ();
		else
			channel = new ServiceConfig ();
		
		// delivery system
		channel.setSource (deliverySystem);
		
		attributes = node.getAttributes ();
		
		// name del servicio
		item = attributes.getNamedItem ("Name");
		item2 = attributes.getNamedItem ("NameCharset");
		if (item2 == null)
			channel.setServiceName (item.getNodeValue (), "ISO-8859-1");
		else
			channel.setServiceName (item.getNodeValue (), item2.getNodeValue ());
		
		// status del servicio
		item = attributes.getNamedItem ("Status");
		channel.setStatus (Integer.parseInt (item.getNodeValue ()), (byte) 2);
		
		// ProgramId
		item = attributes.getNamedItem ("ProgramId");
		// The cast keeps only the low 16 bits, so 65535 becomes -1 and 70000 becomes 4464;
		// Integer.parseInt still rejects text beyond the int range.
		channel.setPmtPid ((short) Integer.parseInt (item.getNodeValue ()));
		
		// BroadcasterId
		item = attributes.getNamedItem ("BroadcasterId");
		channel.setVersion (Integer.parseInt (item.getNodeValue ()));
		
		// NetworkId
		item = attributes.getNamedItem ("NetworkId");
		channel.setTransportId ((short) Integer.parseInt (item.getNodeValue ()));
		
		// NetworkName
		item = attributes.getNamedItem ("NetworkName");
		item2 = attributes.getNamedItem ("NetworkNameCharset");
		if (item2 == null)
			channel.setNetworkName (item.getNodeValue (), "ISO-8859-1");
		else
			channel.setNetworkName (item.getNodeValue (), item2.getNodeValue ());
		
		// TransportStreamId
		item = attributes.getNamedItem ("TransportStreamId");
		channel.setServiceId ((short) Integer.parseInt (item.getNodeValue ()));
		
		// ServiceType
		item = attributes.getNamedItem ("ServiceType");
		// The cast keeps the low 8 bits, so a ServiceType of 255 is stored as -1.
		channel.setMode ((byte) Integer.parseInt (item.getNodeValue ()));
		
		// ProviderName
		item = attributes.getNamedItem ("Provider");
		item2 = attributes.getNamedItem ("ProviderCharset");
		if (item2 == null)
			channel.setProviderName (item.getNodeValue (), "ISO-8859-1");
		else
			channel.setProviderName (item.getNodeValue (), item2.getNodeValue ());
		
		// PmtPid
		item = attributes.getNamedItem ("PmtPid");
		channel.setAudioPid ((short) Integer.parseInt (item.getNodeValue ()));
		
		// PcrPid
		item = attributes.getNamedItem ("PcrPid");
		channel.setPcrPid ((short) Integer.parseInt (item.getNodeValue ()));
		
		// BytesMacMapping
		item = attributes.getNamedItem ("BytesMacMapping");
		channel.setTunerIndex (Integer.parseInt (item.getNodeValue ()));
		
		// direccion ip del target
		item = attributes.getNamedItem ("IpTarget");
		channel.setIpAddress (item.getNodeValue ());
		
		// puerto del target
		item = attributes.getNamedItem ("PortTarget");
		channel.setPort (Integer.parseInt (item.getNodeValue ()));
		
		// puerto de origen
		item = attributes.getNamedItem ("PortSource");
		channel.setControlPort (Integer.parseInt (item.getNodeValue ()));
		
		// tipus de stream
		item = attributes.getNamedItem ("StreamingMode");
		channel.setStreamTypeName (item.getNodeValue ());
		
		// slot association
		item = attributes.getNamedItem ("SlotAssociation");
		// Unlike the casts above, Byte.parseByte throws for values outside -128 to 127 instead of
		// wrapping them.
		channel.setSlotAssociation (Byte.parseByte (item.getNodeValue ()));
		
		// Hierarchy
		item = attributes.getNamedItem ("Hierarchy");
		// Hierarchy is the only optional attribute of the service element read outside BISS mode.
		if (item != null)
			channel.setEncryptionType (Byte.parseByte (item.getNodeValue ()));
		
		NodeList items;
		DescriptorList descriptors;
		ElementaryStream pid;
		Vector enabled;
		Node item3;
		
		// descriptores
		items = node.getChildNodes ();
		Vector pids = new Vector(0);
		// Children are handled in document order; a repeated Descriptors or SelectedDescriptorTags
		// element calls its setter again with the later list.
		for (int i = 0; i < items.getLength (); i ++)
		{
			item3 = items.item (i);
			if (item3.getNodeName ().equals ("Descriptors"))
			{
				// Descriptors
				descriptors = parseDescriptors (item3);
				channel.setDescriptors (descriptors);
			}
			else if (item3.getNodeName ().equals ("SelectedDescriptorTags"))
			{
				// SelectedDescriptorTags
				enabled = parseSelectedTags (item3);
				channel.setEnabledTypes (enabled);
			}
			else if (item3.getNodeName ().equals ("PID"))
			{
				pid = parsePid (item3);
				pids.add (pid);
			}
		}
		
		// añade los pids al servicio
		ElementaryStream[] array = new ElementaryStream[pids.size ()];
		pids.copyInto (array);
		channel.setPidEntries (array);
		
		// BISS
		if (bissMode)
		{
			// Every attribute in this block is optional, and an absent one leaves the ServiceEntry
			// value unchanged.
			ServiceEntry entry = (ServiceEntry) channel;
			boolean isDefault = false;
			
			// activo/inactivo
			item = attributes.getNamedItem ("EnabledBISS");
			if (item != null)
				entry.setActive (Boolean.parseBoolean (item.getNodeValue ()));
			
			// payload
			item = attributes.getNamedItem ("ControlWordBISS");
			// The ControlWordBISS text goes through ByteCodec.hexColonToBytes, the same converter
			// used for CAPrivateData.
			if (item != null)
				entry.setPayload (ByteCodec.hexColonToBytes (item.getNodeValue ()));
			
			// fake name
			item = attributes.getNamedItem ("isFakeName");
			if (item != null)
				entry.setHidden (Boolean.parseBoolean (item.getNodeValue ()));
			
			// SI configuration
			item = attributes.getNamedItem ("SIConfiguration");
			if (item != null)
				entry.setType ((short) Integer.parseInt (item.getNodeValue ()));
			
			// mode configuration
			item = attributes.getNamedItem ("ModeConfiguration");
			if (item != null)
				entry.setTag ((byte) Integer.parseInt (item.getNodeValue ()));
			
			// PIDListConfigured
			items = node.getChildNodes ();
			for (int i = 0; i < items.getLength (); i ++)
			{
				item3 = items.item (i);
				if (item3.getNodeName ().equals ("PIDListConfigured"))
				{
					NamedNodeMap attributes2;
					
					isDefault = true;
					
					// atributos
					attributes2 = item3.getAttributes ();
					
					// pid types
					item2 = attributes2.getNamedItem ("PidTypes");
					// PidTypes is parsed as a long and then narrowed, so 4294967295 becomes -1 as
					// an int; text beyond the long range still throws.
					long types = Long.parseLong (item2.getNodeValue ());
					entry.setPidType ((int) types);
					
					// pmt pid mode
					item2 = attributes2.getNamedItem ("PmtPidMode");
					if (item2 != null)
						entry.setFlags2 ((byte) Integer.parseInt (item2.getNodeValue ()));
					
					NodeList items2;
					Node item4;
					
					// remapping list
					items2 = item3.getChildNodes ();
					for (int j = 0; j < items2.getLength (); j ++)
					{
						item4 = items2.item (j);
						if (item4.getNodeName ().equals ("RemappingList"))
						{
							Hashtable map = parseRemappingList (item4);
							entry.setIndexMap (map);
						}
					}
				}
				else if (item3.getNodeName ().equals ("DescriptorListConfigured"))
				{
					// atributos
					attributes = item3.getAttributes ();
					
					// categoria
					item = attributes.getNamedItem ("Configuration");
					// This branch reuses the outer attributes and item variables, which is
					// harmless because the service attributes are not read after this loop;
					// Configuration is required here.
					entry.setCategory ((byte) Integer.parseInt (item.getNodeValue ()));
					
					// descriptores
					enabled = parseConfiguredTags (item3);
					entry.setChildren (enabled);
				}
			}
			
			// si no hay PIDListConfigured, calcula la prioridad
			if (!isDefault)
			{
				// calcula la prioridad
				boolean hasVideo = false;
				boolean hasAudio = false;
				boolean hasData = false;
				// Each component counts under the first test it passes (audio, then video, then
				// type 10), so a stream reporting both audio and video counts as audio only.
				ElementaryStream[] components = entry.getPidEntries ();
				
				for (int i = 0; i < components.length; i ++)
				{
					if (components[i].isAudio ())
						hasAudio = true;
					else if (components[i].isVideo ())
						hasVideo = true;
					else if (components[i].getType () == 10)
						hasData = true;
				}
				
				// Data takes precedence: audio plus video gives 3, audio only gives 2, video only
				// gives 1, and none of them gives -1. Any type 10 stream gives 4, so audio, video
				// and one type 10 PID together give 4, not 3.
				if (hasData)
					entry.setPidType (4);
				else if (!hasAudio || !hasVideo)
				{
					if (hasAudio)
						entry.setPidType (2);
					else if (hasVideo)
						entry.setPidType (1);
					else
						entry.setPidType (-1);
				}
				else
					entry.setPidType (3);
			}
		}
		
		return channel;
	}
	
	// descriptores configurados
	private static Vector parseConfiguredTags (Node node)
	{
		// Collects the tag of each ConfiguredDesc child as a Byte, leaving out tags that narrow to
		// -1.
		Vector enabled = new Vector (0);
		NodeList items;
		NamedNodeMap attributes2;
		Node item, item2;
		byte value;
		
		// sub items
		items = node.getChildNodes ();
		for (int i = 0; i < items.getLength (); i ++)
		{
			item = items.item (i);
			if (item.getNodeName ().equals ("ConfiguredDesc"))
			{
				// atributos
				attributes2 = item.getAttributes ();
				
				// tag value
				item2 = attributes2.getNamedItem ("tag");
				String value2 = item2.getNodeValue ();
				// Everything after the first x is read as hex, so 0x48 gives 72; with no x,
				// indexOf returns -1 and the whole text is parsed, so 48 also gives 72.
				String value3 = value2.substring (value2.indexOf ("x") + 1);
				value = (byte) Integer.parseInt (value3, 16);
				// 0xFF parses to 255, which the byte cast turns into -1, so it is dropped; 0x1FF
				// also narrows to -1 and is dropped too.
				if (value != -1)
					enabled.add (new Byte (value));
			}
		}
		
		return enabled;
	}
	
	// descriptores activos
	private Vector parseSelectedTags (Node node)
	{
		// Uses the same tag format as parseConfiguredTags, but keeps every SelectedTag, duplicates
		// and -1 included.
		Vector enabled = new Vector(0);
		NodeList items;
		byte value;
		Node item;
		
		// sub items
		items = node.getChildNodes ();
		for (int i = 0; i < items.getLength (); i ++)
		{
			item = items.item (i);
			if (item.getNodeName ().equals ("SelectedTag"))
			{
				// selected tag
				value = parseSelectedTag (item);
				enabled.add (new Byte (value));
			}
		}
		
		return enabled;
	}
	
	private static byte parseSelectedTag (Node node)
	{
		NamedNodeMap attributes;
		Node item;
		
		// atributos
		attributes = node.getAttributes ();
		
		// tag value
		item = attributes.getNamedItem ("TagValue");
		String value2 = item.getNodeValue ();
		String value3 = value2.substring (value2.indexOf ("x") + 1);
		// The same text-after-x hex rule gives 10 for 0x0a; a value above 0xFF is narrowed to its
		// low byte.
		return (byte) Integer.parseInt (value3, 16);
	}
	
	private DescriptorList parseDescriptors (Node node)
	{
		// A descriptor that fails to parse comes back null and is left out, so the list can be
		// shorter than the number of Descriptor elements.
		DescriptorList descriptors = new DescriptorList ();
		BaseDescriptor descriptor;
		NodeList items;
		Node item;
		
		// descriptores
		items = node.getChildNodes ();
		for (int i = 0; i < items.getLength (); i ++)
		{
			item = items.item (i);
			if (item.getNodeName ().equals ("Descriptor"))
			{
				// un descriptor
				descriptor = parseDescriptor (item);
				if (descriptor != null)
					descriptors.add (descriptor);
			}
		}
		
		return descriptors;
	}
	
	private BaseDescriptor parseDescriptor (Node node)
	{
		BaseDescriptor descriptor = null;
		NamedNodeMap attributes;
		Node item;
		byte[] data;
		
		// Any exception, whether from a missing RawBytes attribute, undecodable text or the
		// factory, becomes a null result instead of stopping the document.
		try
		{
			// atributos
			attributes = node.getAttributes ();
			
			// RawBytes
			item = attributes.getNamedItem ("RawBytes");
			data = decoder.decode (item.getNodeValue ());
			
			// construye el descriptor
			if (inPid)
				descriptor = Attribute.createDescriptor (data, 0);
			else
				descriptor = PmtTable.parseDescriptor (data, 0);
		}
		catch (Exception e)
		{
			descriptor = null;
		}
		
		return descriptor;
	}
	
	/**
	 * Builds one ElementaryStream from the required Id, Type and PlatformId attributes, then adds
	 * each CAInfo child as a CA component and uses a Descriptors child as its descriptor table.
	 */
	private ElementaryStream parsePid (Node node)
	{
		ElementaryStream pid = null;
		short pid2;
		byte type;
		int platform;
		Node item;
		NamedNodeMap attributes;
		NodeList items;
		CaDescriptor cad;
		
		// Raising inPid here makes the nested parseDescriptors use the PID-level factory; it is
		// lowered before returning, so later service-level Descriptors use the PMT factory.
		inPid = true;

		// atributos
		attributes = node.getAttributes ();
		
		// id
		item = attributes.getNamedItem ("Id");
		// Short.parseShort throws for an Id above 32767, unlike the casts elsewhere that wrap.
		pid2 = Short.parseShort (item.getNodeValue ());
		
		// type
		item = attributes.getNamedItem ("Type");
		// The cast wraps, so a Type of 144 is stored as -112.
		type = (byte) Integer.parseInt (item.getNodeValue ());
		
		// platform
		item = attributes.getNamedItem ("PlatformId");
		platform = Integer.parseInt (item.getNodeValue ());
		
		// construye el pid
		pid = new ElementaryStream (pid2, type);
		pid.setPlatformId (platform);

		Node item3;
		
		// CA informations y descriptores
		items = node.getChildNodes ();
		for (int i = 0; i < items.getLength (); i ++)
		{
			item3 = items.item (i);
			if (item3.getNodeName ().equals ("CAInfo"))
			{
				// CA info
				cad = parseCaInfo (item3);
				pid.addComponent (cad);
			}
			else if (item3.getNodeName ().equals ("Descriptors"))
			{
				// Descriptores
				DescriptorList descriptors = parseDescriptors (item3);
				pid.setDescriptorTable (descriptors);
			}
		}

		inPid = false;

		return pid;
	}

	/**
	 * All three attributes are required; CASystemId and CAPid go through Short.parseShort, so
	 * values above 32767 throw NumberFormatException, which parsePid does not catch.
	 */
	private static CaDescriptor parseCaInfo (Node node)
	{
		CaDescriptor cad = null;
		NamedNodeMap attributes;
		short systemId, caPid;
		byte[] privateData;
		Node item;
		
		// atributos
		attributes = node.getAttributes ();
		
		// id
		item = attributes.getNamedItem ("CASystemId");
		systemId = Short.parseShort (item.getNodeValue ());
		
		// PID
		item = attributes.getNamedItem ("CAPid");
		caPid = Short.parseShort (item.getNodeValue ());
		
		// Private Data
		item = attributes.getNamedItem ("CAPrivateData");
		privateData = ByteCodec.hexColonToBytes (item.getNodeValue ());
		
		// construye la CaDescriptor
		cad = new CaDescriptor (systemId, caPid, privateData);

		return cad;
	}
	
	// Transcoders
	private void parseTranscoderServices (NodeList nodes)
	{
		MultiInputService channel;
		Node node;
		
		// items
		for (int i = 0; i < nodes.getLength (); i ++)
		{
			node = nodes.item (i);
			channel = parseTranscoderService (node);
			services.add (channel);
		}
	}
	
	private MultiInputService parseTranscoderService (Node node)
	{
		// Name, Status, StreamMode, PmtPid and TTL are required and RTCP is optional; children are
		// matched by name in document order, and other names are ignored.
		MultiInputService channel = new MultiInputService ();
		NamedNodeMap attributes;
		Node item, item2;
		
		attributes = node.getAttributes ();
		
		// name del servicio
		item = attributes.getNamedItem ("Name");
		item2 = attributes.getNamedItem ("NameCharset");
		if (item2 == null)
			channel.setName (item.getNodeValue (), "ISO-8859-1");
		else
			channel.setName (item.getNodeValue (), item2.getNodeValue ());
		
		// status del servicio
		item = attributes.getNamedItem ("Status");
		channel.setStatus (Integer.parseInt (item.getNodeValue ()), (byte) 2);
		
		// tipo stream
		item = attributes.getNamedItem ("StreamMode");
		channel.setTransportModeName (item.getNodeValue ());
		
		// activo/inactivo
		item = attributes.getNamedItem ("RTCP");
		if (item != null)
			channel.setActive (Boolean.parseBoolean (item.getNodeValue ()));
		
		// PmtPid
		item = attributes.getNamedItem ("PmtPid");
		channel.setPidMask ((short) Integer.parseInt (item.getNodeValue ()));
		
		// TTL
		item = attributes.getNamedItem ("TTL");
		channel.setProfile ((byte) Integer.parseInt (item.getNodeValue ()));
		
		// Pids, original information, transcodification, remapping list, media streaming list
		NodeList items2;
		Vector pids = new Vector(0);
		items2 = node.getChildNodes ();
		Node item3;
		
		for (int i = 0; i < items2.getLength (); i ++)
		{
			item3 = items2.item (i);
			if (item3.getNodeName ().equals ("PID"))
			{
				// PIDs go through parsePid, so their Descriptors use the PID-level factory, as for
				// bridge and EtherTV streams.
				ElementaryStream pid = parsePid (item3);
				pids.add (pid);
			}
			else if (item3.getNodeName ().equals ("OriginalInformation"))
			{
				Address address = parseOriginalInformation (item3);
				channel.setPrimaryDestination (address);
			}
			else if (item3.getNodeName ().equals ("Transcodification"))
			{
				StreamFormat settings = parseTranscodification (item3);
				channel.setTranscodeSettings (settings);
			}
			else if (item3.getNodeName ().equals ("RemappingList"))
			{
				Hashtable map = parseRemappingList (item3);
				channel.setPidMapping (map);
			}
			else if (item3.getNodeName ().equals ("MediaStreamingList"))
			{
				Vector addresses = parseMediaStreamingList (item3);
				channel.setDestinations (addresses);
			}
		}

		// Pids
		ElementaryStream[] array = new ElementaryStream[pids.size ()];
		// The array is zero-length, not null, when the element has no PID children.
		pids.copyInto (array);
		channel.setPids (array);
		
		return channel;
	}
	
	// Original information
	private static Address parseOriginalInformation (Node node)
	{
		// Reads IpTarget, PortTarget and PortSource into an Address. MediaStreamingList Component
		// elements reuse this method, so both element kinds must carry all three attributes, or a
		// NullPointerException propagates.
		Address info = null;
		NamedNodeMap attributes;
		int srcPort, tgtPort;
		String srcIp;
		Node item;
		
		// atributos
		attributes = node.getAttributes ();
		
		// ip target
		item = attributes.getNamedItem ("IpTarget");
		// The IP is kept as text; unlike parseIpOut and parseIpInputInfo, no InetAddress lookup
		// happens here.
		srcIp = item.getNodeValue ();
		
		// port target
		item = attributes.getNamedItem ("PortTarget");
		srcPort = Integer.parseInt (item.getNodeValue ());
		
		// port source
		item = attributes.getNamedItem ("PortSource");
		tgtPort = Integer.parseInt (item.getNodeValue ());
		
		info = new Address (srcIp, srcPort, tgtPort);
		
		return info;
	}
	
	// Transcodification
	private static StreamFormat parseTranscodification (Node node)
	{
		// All nine attributes are required. Numeric values are narrowed with casts, so a bit rate
		// of 40000 becomes -25536 as a short and an FPS of 200 becomes -56 as a byte.
		StreamFormat settings = new StreamFormat ();
		NamedNodeMap attributes;
		short value;
		byte value2;
		Node item;
		
		// atributos
		attributes = node.getAttributes ();
		
		// VideoCodec
		item = attributes.getNamedItem ("VideoCodec");
		settings.setVideoCodecName (item.getNodeValue ());

		// VideoBitRate
		item = attributes.getNamedItem ("VideoBitRate");
		value = (short) Integer.parseInt (item.getNodeValue ());
		settings.setVideoBitrate (value);
		
		// ResolutionX
		item = attributes.getNamedItem ("ResolutionX");
		value = (short) Integer.parseInt (item.getNodeValue ());
		settings.setAudioBitrate (value);
			
		// ResolutionY
		item = attributes.getNamedItem ("ResolutionY");
		value = (short) Integer.parseInt (item.getNodeValue ());
		settings.setSampleRate (value);
			
		// FPS
		item = attributes.getNamedItem ("FPS");
		value2 = (byte) Integer.parseInt (item.getNodeValue ());
		settings.setProfile (value2);
			
		// GopMax
		item = attributes.getNamedItem ("GopMax");
		value2 = (byte) Integer.parseInt (item.getNodeValue ());
		settings.setLevel (value2);
						
		// GopMin
		item = attributes.getNamedItem ("GopMin");
		value2 = (byte) Integer.parseInt (item.getNodeValue ());
		settings.setFrameRate (value2);
		
		// AudioCodec
		item = attributes.getNamedItem ("AudioCodec");
		settings.setAudioCodecName (item.getNodeValue ());
		
		// AudioBitRate
		item = attributes.getNamedItem ("AudioBitRate");
		value = (short) Integer.parseInt (item.getNodeValue ());
		settings.setTotalBitrate (value);
		
		return settings;
	}
	
	// PID remapping list
	private static Hashtable parseRemappingList (Node node)
	{
		// Builds a Short-to-Short map from the Remapping children; a repeated OriginalPid replaces
		// the earlier mapping, since Hashtable.put overwrites.
		Hashtable map = new Hashtable (0);
		Short originalPid, remappedPid;
		NodeList items;
		NamedNodeMap attributes2;
		Node item, item2;
		long pid;
		
		// sub items
		items = node.getChildNodes ();
		for (int i = 0; i < items.getLength (); i ++)
		{
			item = items.item (i);
			if (item.getNodeName ().equals ("Remapping"))
			{
				// atributos
				attributes2 = item.getAttributes ();
				
				// original pid
				item2 = attributes2.getNamedItem ("OriginalPid");
				// Long.decode accepts decimal, 0x or # hex, and leading-zero octal, so 0x100, #100
				// and 256 all give 256 and 010 gives 8; the result is then cut to its low 16 bits,
				// so 0x10000 maps to 0.
				pid = Long.decode (item2.getNodeValue ()).shortValue ();
				originalPid = new Short ((short) pid);
				
				// remapped pid
				item2 = attributes2.getNamedItem ("RemappedPid");
				pid = Long.decode (item2.getNodeValue ()).shortValue ();
				remappedPid = new Short ((short) pid);
				
				// elemento
				map.put (originalPid, remappedPid);
			}
		}
		
		return map;
	}
	
	// Media streaming list
	private Vector parseMediaStreamingList (Node node)
	{
		// Returns one Address per Component child in document order, and an empty Vector rather
		// than null when there are none.
		Vector components = new Vector(0);
		NodeList items;
		Node item;
		
		// sub items
		items = node.getChildNodes ();
		for (int i = 0; i < items.getLength (); i ++)
		{
			item = items.item (i);
			if (item.getNodeName ().equals ("Component"))
			{
				Address originalInfo = parseOriginalInformation (item);
				components.add (originalInfo);
			}
		}

		return components;
	}
	
	// Orion Receiver
	private void parseOrionRcvServices (NodeList nodes) throws Exception
	{
		zenraro.application.user.orionrcv.OrionReceiverService channel;
		Node node;
		
		// items
		for (int i = 0; i < nodes.getLength (); i ++)
		{
			node = nodes.item (i);
			channel = parseOrionRcvService (node);
			services.add (channel);
		}
	}
	
	// Orion Receiver service
	private zenraro.application.user.orionrcv.OrionReceiverService parseOrionRcvService (Node node)
		throws Exception
	{
		// Name and Status are required. InputInfo and OutputInfo children are handled in document
		// order, and OutputInfo reads the bridge and settings that InputInfo stores, so the result
		// depends on which comes first.
		zenraro.application.user.orionrcv.OrionReceiverService channel =
			new zenraro.application.user.orionrcv.OrionReceiverService ();
		NamedNodeMap attributes;
		Node item, item2;
		
		attributes = node.getAttributes ();
		
		// name del servicio
		item = attributes.getNamedItem ("Name");
		item2 = attributes.getNamedItem ("NameCharset");
		if (item2 == null)
			channel.setName (item.getNodeValue (), "ISO-8859-1");
		else
			channel.setName (item.getNodeValue (), item2.getNodeValue ());
		
		// status del servicio
		item = attributes.getNamedItem ("Status");
		channel.setStatus (Integer.parseInt (item.getNodeValue ()), (byte) 2);
		
		NodeList items;
		Node item3;
		
		// input info y output info
		items = node.getChildNodes ();
		for (int i = 0; i < items.getLength (); i ++)
		{
			item3 = items.item (i);
			if (item3.getNodeName ().equals ("InputInfo"))
				parseInputInfo (item3, channel);
			else if (item3.getNodeName ().equals ("OutputInfo"))
				parseIpOutputInfo (item3, channel);
		}
		
		return channel;
	}
	
	// Input info
	private void parseInputInfo (Node node, zenraro.application.user.orionrcv.OrionReceiverService channel)
		throws Exception
	{
		// Children are handled in document order, and parseRedundancyInfo reads the settings and
		// peer stored by the SatelliteInfo and IpInputInfo branches, so a RedundancyInfo element
		// depends on those appearing before it.
		NodeList items;
		Node item;
		
		// sat. info, ip input info y redundancy info
		items = node.getChildNodes ();
		for (int i = 0; i < items.getLength (); i ++)
		{
			item = items.item (i);
			if (item.getNodeName ().equals ("SatelliteInfo"))
			{
				// Satellite Info
				ServiceConfig settings = parseSatelliteInfo (item);
				channel.setSettings (settings);
			}
			else if (item.getNodeName ().equals ("IpInputInfo"))
			{
				// IP Input Info
				zenraro.application.user.orionrcv.PeerEndpoint peer = parseIpInputInfo (item);
				// parseIpInputInfo returns null when the address or port cannot be read, and that
				// null is passed to connect as is.
				channel.connect (peer);
			}
			else if (item.getNodeName ().equals ("RedundancyInfo"))
			{
				// Redundancy Info
				parseRedundancyInfo (item, channel);
			}
		}
	}
	
	// Satellite Info
	private ServiceConfig parseSatelliteInfo (Node node) throws Exception
	{
		// Builds the satellite-side settings of an Orion receiver. The TS type is preset to -1;
		// BroadcasterId, NetworkId, NetworkName and TransportStreamId are required;
		// DeliverySystemInfo and ProgramInfo children fill in the source and the program.
		ServiceConfig settings = null;
		NamedNodeMap attributes;
		Node item, item2;
		
		// elemento creado
		if (bissMode)
			settings = new ServiceEntry ();
		else
			settings = new ServiceConfig ();
			
		// inicializa los datos
		settings.setTsType ((byte) -1);
			
		// atributos
		attributes = node.getAttributes ();
		
		// BroadcasterId
		item = attributes.getNamedItem ("BroadcasterId");
		settings.setVersion (Integer.parseInt (item.getNodeValue ()));
		
		// NetworkId
		item = attributes.getNamedItem ("NetworkId");
		settings.setTransportId ((short) Integer.parseInt (item.getNodeValue ()));
		
		// NetworkName
		item = attributes.getNamedItem ("NetworkName");
		item2 = attributes.getNamedItem ("NetworkNameCharset");
		if (item2 == null)
			settings.setName (item.getNodeValue (), "ISO-8859-1");
		else
			settings.setName (item.getNodeValue (), item2.getNodeValue ());
		
		// TransportStreamId
		item = attributes.getNamedItem ("TransportStreamId");
		settings.setServiceId ((short) Integer.parseInt (item.getNodeValue ()));
		
		NodeList items2;
		Node item3;
		
		// delivery system info y program info
		items2 = node.getChildNodes ();
		for (int i = 0; i < items2.getLength (); i ++)
		{
			item3 = items2.item (i);
			if (item3.getNodeName ().equals ("DeliverySystemInfo"))
			{
				// Delivery System Info
				TuningParams deliverySystem = parseDeliverySystemInfo (item3);
				// The local deliverySystem shadows the field, so this nested tuning data goes only
				// to these settings and never replaces the document-level value.
				settings.setSource (deliverySystem);
			}
			else if (item3.getNodeName ().equals ("ProgramInfo"))
			{
				// Program Info
				parseProgramInfo (item3, settings);
			}
		}
		// a program (not a whole transport stream, stream type 3 or 4) is sent as Create Orion
		// Service makes it on a ServiceEntry unit: its program, PID mode 0 (tag 0, not passed through)
		if (bissMode && !settings.isMpts ())
			((ServiceEntry) settings).setTag ((byte) 0);
		
		return settings;
	}
	
	// Program Info
	private static void parseProgramInfo (Node node, ServiceConfig settings) throws Exception
	{
		// ProgramId and PmtPid are required; StreamingMode defaults to 4 when absent, and
		// SlotAssociation, StreamingInfo, PID, Name and NameCharset are optional.
		short programId, pid;
		ElementaryStream stream;
		NamedNodeMap attributes;
		String serviceName, inetAddress;
		int portNumber, pos;
		Node item;
		
		// atributos
		attributes = node.getAttributes ();
		
		// ProgramId
		item = attributes.getNamedItem ("ProgramId");
		programId = (short) Integer.parseInt (item.getNodeValue ());
		settings.setPmtPid (programId);
		
		// PmtPid
		item = attributes.getNamedItem ("PmtPid");
		settings.setAudioPid ((short) Integer.parseInt (item.getNodeValue ()));
		
		// tipo de tansporte
		item = attributes.getNamedItem ("StreamingMode");
		if (item == null)
			settings.setStreamType ((byte) 4);
		else
			settings.setStreamType ((byte) Integer.parseInt (item.getNodeValue ()));
		
		// Slot association
		item = attributes.getNamedItem ("SlotAssociation");
		if (item != null)
			settings.setSlotAssociation (Byte.parseByte (item.getNodeValue ()));
		
		// StreamingInfo (maybe no attribute)
		item = attributes.getNamedItem ("StreamingInfo");
		if (item != null)
		{
			// get ip address and port
			String value = item.getNodeValue ();
			pos = value.indexOf (":");
			inetAddress = value.substring (0, pos);
			portNumber = Integer.parseInt (value.substring (pos+1));
			
			// set the values
			settings.setIpAddress (inetAddress);
			settings.setPort (portNumber);
		}
		
		// PID (maybe no attribute)
		item = attributes.getNamedItem ("PID");
		// The PID defaults to ProgramId, so ProgramId 101 with no PID attribute gives a stream on
		// PID 101; the stream type is 0x90 in both cases.
		pid = programId;
		if (item != null)
			pid = (short) Integer.parseInt (item.getNodeValue ());
		stream = new ElementaryStream (pid, (byte) 0x90);
		settings.setPid (pid, stream);
		
		// name of service (maybe no attribute)
		item = attributes.getNamedItem ("Name");
		// The default name masks programId with 0xffff so a wrapped value prints unsigned:
		// ProgramId 65535, stored as -1, gives Service - 65535.
		serviceName = "Service - " + Integer.toString (programId & 0xffff);
		if (item != null)
			serviceName = item.getNodeValue ();
		item = attributes.getNamedItem ("NameCharset");
		if (item == null)
			settings.setServiceName (serviceName, "ISO-8859-1");
		else
			settings.setServiceName (serviceName, item.getNodeValue ());
	}
	
	// IP input info
	private static zenraro.application.user.orionrcv.PeerEndpoint parseIpInputInfo (Node node)
	{
		// Any failure (a missing attribute, an unresolvable host or a bad port) yields null
		// instead of an exception; InetAddress.getByName may perform a DNS lookup when the text is
		// a host name.
		zenraro.application.user.orionrcv.PeerEndpoint peer = null;
		InetAddress inetAddress;
		int portNumber;
		NamedNodeMap attributes;
		Node item;
		
		try
		{
			// atributos
			attributes = node.getAttributes ();
			
			// ip address
			item = attributes.getNamedItem ("IPAddress");
			inetAddress = InetAddress.getByName (item.getNodeValue ());
			
			// port number
			item = attributes.getNamedItem ("Port");
			portNumber = Integer.parseInt (item.getNodeValue ());
			
			// crea el peer
			peer = new zenraro.application.user.orionrcv.PeerEndpoint (inetAddress, portNumber);
		}
		catch (Exception e)
		{
			peer = null;
		}
		
		return peer;
	}
	
	// Redundancy info
	private static void parseRedundancyInfo (Node node, zenraro.application.user.orionrcv.OrionReceiverService channel)
	{
		zenraro.application.user.orionrcv.PeerEndpoint peer;
		NamedNodeMap attributes;
		BridgeConfig bridge;
		Node item;
		String mode, value;
		
		// Bridge mode is fixed at 2 here, as in the bridge that parseIpOutputInfo creates; the
		// Mode attribute only sets the slot.
		bridge = new BridgeConfig ();
		bridge.setMode ((byte) 2);
		
		// atributos
		attributes = node.getAttributes ();
		
		// Mode
		item = attributes.getNamedItem ("Mode");
		mode = item.getNodeValue ();
		// Automatic, Semiautomatic and Manual map to slots 1, 2 and 3. Matching is case-sensitive,
		// and any other text leaves the slot at its BridgeConfig default.
		if (mode.equals ("Automatic"))
			bridge.setSlot ((byte) 1);
		else if (mode.equals ("Semiautomatic"))
			bridge.setSlot ((byte) 2);
		else if (mode.equals ("Manual"))
			bridge.setSlot ((byte) 3);
			
		// IP and port
		item = attributes.getNamedItem ("Main");
		value = item.getNodeValue ();
		// Main set to SAT makes the satellite settings' address and port the bridge target and the
		// IP input peer its source; any other value swaps the two roles. Both branches read the
		// settings and peer already stored on the channel.
		if (value.equals ("SAT"))
		{
			ServiceConfig settings = channel.getSettings ();
			InetAddress address = settings.getInetAddress ();
			int port = settings.getPort ();
			
			bridge.setAddress (address);
			bridge.setPort (port);
			
			peer = channel.getPeer ();
			InetAddress address2 = peer.getAddress ();
			int port2 = peer.getPort ();
			
			bridge.setSourceAddress (address2);
			bridge.setSourcePort (port2);
		}
		else
		{
			peer = channel.getPeer ();
			InetAddress address2 = peer.getAddress ();
			int port2 = peer.getPort ();
			
			bridge.setAddress (address2);
			bridge.setPort (port2);
			
			ServiceConfig settings = channel.getSettings ();
			InetAddress address = settings.getInetAddress ();
			int port = settings.getPort ();

			bridge.setSourceAddress (address);
			bridge.setSourcePort (port);
		}
		
		// TimeOutError
		item = attributes.getNamedItem ("TimeOutError");
		// TimeOutError and TimeOutSwitching are required and go to setBuffer and setDelay.
		bridge.setBuffer (Integer.parseInt (item.getNodeValue ()));
		
		// TimeOutSwitching
		item = attributes.getNamedItem ("TimeOutSwitching");
		bridge.setDelay (Integer.parseInt (item.getNodeValue ()));
		
		// añade el bridge
		channel.setBridge (bridge);
	}
	
	// IP Output info
	private void parseIpOutputInfo (Node node, zenraro.application.user.orionrcv.OrionReceiverService channel)
	{
		NamedNodeMap attributes;
		Node item;
		Vector ports;
		InetAddress ipAddress;
		BridgeConfig bridge;
		
		// atributos
		attributes = node.getAttributes ();

		// BitRate
		item = attributes.getNamedItem ("BitRate");
		// A BitRate value is stored on the channel's bridge through setProgramNumber; when no
		// RedundancyInfo created a bridge, a new one is made with mode 2, slot 0 and the satellite
		// settings' address and port as its target.
		if (item != null)
		{
			int value = Integer.parseInt (item.getNodeValue ());
			bridge = channel.getBridge ();
			
			// necesita crear el bridge?
			if (bridge == null)
			{
				bridge = new BridgeConfig ();
				bridge.setMode ((byte) 2);
				ServiceConfig settings = channel.getSettings ();
				bridge.setAddress (settings.getInetAddress ());
				bridge.setPort (settings.getPort ());
				bridge.setSlot ((byte) 0);
				channel.setBridge (bridge);
			}
			
			// bit rate
			bridge.setProgramNumber (value);
		}
			
		// StreamMode
		item = attributes.getNamedItem ("StreamMode");
		// StreamMode is optional and is narrowed with a cast, so 256 is stored as 0.
		if (item != null)
		{
			int value = Integer.parseInt (item.getNodeValue ());
			channel.setLinkType ((byte) value);
		}

		// IpOut
		NodeList items = node.getChildNodes ();
		Node item2;
		ports = new Vector (0);
		ipAddress = null;
		// IpOut elements that fail to parse are skipped. Only the first valid one supplies the IP
		// address, while each valid one adds its port, so outputs on different hosts all use the
		// first host.
		for (int i = 0; i < items.getLength (); i ++)
		{
			item2 = items.item (i);
			if (item2.getNodeName ().equals ("IpOut"))
			{
				InetSocketAddress address = parseIpOut (item2);
				if (address == null)
					continue;
				if (ipAddress == null)
					ipAddress = address.getAddress ();
				ports.add (new Integer (address.getPort ()));
			}
		}

		// si hay puertos, activa la salida
		if (ports.size () > 0 && ipAddress != null)
		{
			// A single port is passed directly. With several, useAddress gets port 0 and
			// setTargetPorts gets the full list, so ports 5000 and 5002 give useAddress(ip, 0) and
			// the list 5000, 5002. Without any valid IpOut, the output settings are not touched.
			channel.setIpOutputEnabled (true);
			if (ports.size () == 1)
				channel.useAddress (ipAddress, ((Integer) ports.get (0)).intValue ());
			else
			{
				channel.useAddress (ipAddress, 0);
				channel.setTargetPorts (ports);
			}
		}
	}
	
	private static InetSocketAddress parseIpOut (Node node)
	{
		// Returns null for any failure, including a missing attribute, an unresolvable host, or a
		// port outside 0 to 65535, which InetSocketAddress rejects with IllegalArgumentException.
		InetSocketAddress address = null;
		int portNumber;
		InetAddress inetAddress;
		NamedNodeMap attributes;
		Node item;
		
		try
		{
			// atributos
			attributes = node.getAttributes ();
			
			// ip address
			item = attributes.getNamedItem ("IPAddress");
			inetAddress = InetAddress.getByName (item.getNodeValue ());
			
			// port number
			item = attributes.getNamedItem ("Port");
			portNumber = Integer.parseInt (item.getNodeValue ());
		
			address = new InetSocketAddress (inetAddress, portNumber);
		}
		catch (Exception e)
		{
			address = null;
		}
		
		return address;
	}
}

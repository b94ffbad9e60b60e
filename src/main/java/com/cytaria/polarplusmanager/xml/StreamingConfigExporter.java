/*
 * Builds a DOM document with a StreamingConfiguration root that describes a list of streaming
 * services, and stores it in the document field inherited from XmlDocumentWriter. buildDocument
 * may write the delivery system of the first service and the SimulCrypt block of the current
 * device, then passes each service to serviceElement, which picks a builder by the service's
 * runtime type. Every builder creates its element from the shared document, sets attributes from
 * getters, appends children made by smaller helpers and returns the element for the caller to
 * attach. Two builders read the current device from the DeviceManager singleton, so the output
 * also depends on that global state. Numbers are mostly masked so they print as unsigned decimal
 * or hex.
 */
package com.cytaria.polarplusmanager.xml;

import zenraro.ByteCodec;
import zenraro.NetAddressUtils;
import zenraro.application.user.Address;
import zenraro.application.user.BaseStream;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.ServiceConfig;
import zenraro.application.user.ServiceEntry;
import zenraro.application.user.MultiInputService;
import zenraro.application.user.StreamFormat;
import zenraro.application.user.orionencapsulator.EncapsulatedOutput;
import zenraro.application.user.orionrcv.OrionReceiverService;
import zenraro.application.user.orionrcv.PeerEndpoint;
import zenraro.satdata.CaDescriptor;
import zenraro.satdata.ElementaryStream;
import zenraro.satdata.TuningParams;
import zenraro.tables.SectionPacket;
import zenraro.tables.Table;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.DescriptorList;

import com.cytaria.polarcommons.Base64Codec;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.ChannelTiming;
import com.cytaria.polarplusmanager.dao.CopyableValue;
import com.cytaria.polarplusmanager.dao.DataItem;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.OrionEncapsulatorDevice;
import com.cytaria.polarplusmanager.dao.Priority;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.dao.SimulcryptDevice;
import com.cytaria.polarplusmanager.dao.UnitValue;
import com.cytaria.polarplusmanager.simulcrypt.CloneableBase;
import com.cytaria.polarplusmanager.simulcrypt.ChannelInfo;
import com.cytaria.polarplusmanager.simulcrypt.ConnectionConfig;
import com.cytaria.polarplusmanager.simulcrypt.DhParams;
import com.cytaria.polarplusmanager.simulcrypt.HostPort;
import com.cytaria.polarplusmanager.simulcrypt.LogConfig;
import com.cytaria.polarplusmanager.simulcrypt.RoutingTable;
import com.cytaria.polarplusmanager.simulcrypt.ServiceBinding;
import com.cytaria.polarplusmanager.simulcrypt.ServiceDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.SimpleClone;
import com.cytaria.polarplusmanager.simulcrypt.SimulcryptConfig;
import com.cytaria.polarplusmanager.vegamux.MuxEntry;
import com.cytaria.polarplusmanager.vegamux.MuxFilter;
import com.cytaria.polarplusmanager.vegamux.MuxGroup;
import com.cytaria.polarplusmanager.vegamux.ServiceRef;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Element;

public class StreamingConfigExporter extends XmlDocumentWriter {

  /**
   * Base64 encoder for raw descriptor payloads in descriptorsElement; created once per exporter
   * and reused for every descriptor.
   */
  protected Base64Codec encoder;

  /**
   * Raw Vector of services in export order. buildDocument casts every element to BaseStream, so an
   * element of any other type throws ClassCastException. It must be set before export because
   * buildDocument iterates it.
   */
  private Vector services;

  /**
   * Leaves the service list null, so buildDocument has no services to iterate unless the list is
   * set some other way.
   */
  public StreamingConfigExporter(String fileName) {
    this(fileName, null);
  }

  /**
   * aServices is stored by reference and not copied, so changes made to the vector later show up
   * in the next export.
   */
  public StreamingConfigExporter(String fileName, Vector aServices) {
    super(fileName);
    this.encoder = new Base64Codec();
    this.services = aServices;
  }

  /**
   * Creates an empty document, then appends children in a fixed order: an optional
   * DeliverySystemInfo, an optional SimulCrypt block, then one element per service in vector
   * order.
   */
  @Override
  protected void buildDocument() throws Exception {
    Element root;
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    DocumentBuilder builder = factory.newDocumentBuilder();
    DOMImplementation implementation = builder.getDOMImplementation();
    // The root element is named StreamingConfiguration and has no doctype.
    document = implementation.createDocument("", "StreamingConfiguration",
            null);
    root = document.getDocumentElement();
    // Any exception in this block is swallowed, and the export continues without
    // DeliverySystemInfo. This includes NoSuchElementException from an empty list.
    try {
      // The delivery system of the first streaming service is written once at the top
      BaseStream first = (BaseStream) services.firstElement();
      // Only a first element that is a ServiceConfig supplies the tuning parameters; any other
      // first element writes no delivery block.
      if (first instanceof ServiceConfig) {
        ServiceConfig config = (ServiceConfig) first;
        Element satElement = deliverySystemInfoElement(config.getSource());
        root.appendChild(satElement);
      }
    } catch (Exception e) {
    }
    try {
      // SimulCrypt settings are exported only for an IpmuxDevice that has SimulCrypt enabled.
      // Other devices leave the block out; an exception here fails the export.
      DeviceManager manager = DeviceManager.getInstance();
      AbstractDevice current = manager.getCurrentDevice();
      if (current instanceof IpmuxDevice && ((IpmuxDevice) current).isSimulcryptEnabled()) {
        IpmuxDevice device = (IpmuxDevice) current;
        Element configElement = simulCryptElement(device.getSimulcryptConfig());
        root.appendChild(configElement);
      }
    } catch (Exception e) {
      // Rethrown unchanged, so the caller sees the original exception type.
      throw e;
    }
    // Each service becomes one root child, in vector order. serviceElement returns null for a type
    // it does not recognise.
    for (BaseStream service : (Vector<BaseStream>)services) {
      Element serviceElement = serviceElement(service);
      root.appendChild(serviceElement);
    }
  }

  /**
   * Copies each tuning parameter into a DeliverySystemInfo attribute as signed decimal. Byte
   * fields go through Byte.toString, so a byte holding 0x80 prints as -128 rather than 128. It is
   * used for the top-level block and again inside satelliteInfoElement; being final, subclasses
   * can call it but not override it.
   */
  protected final Element deliverySystemInfoElement(TuningParams params) {
    Element infoElement;
    infoElement = document.createElement("DeliverySystemInfo");
    infoElement.setAttribute("Frequency", Integer.toString(params.getFrequency()));
    infoElement.setAttribute("Polarization", Byte.toString(params.getPolarization()));
    infoElement.setAttribute("Modulation", Byte.toString(params.getModulation()));
    infoElement.setAttribute("SymbolRate", Integer.toString(params.getSymbolRate()));
    infoElement.setAttribute("fecInner", Byte.toString(params.getFecInner()));
    infoElement.setAttribute("TransmisionMode", Integer.toString(params.getTransmissionMode()));
    infoElement.setAttribute("Zone", Integer.toString(params.getZone()));
    infoElement.setAttribute("Bandwidth", Integer.toString(params.getBandwidth()));
    return infoElement;
  }

  /**
   * Dispatches on runtime type in a fixed order. ServiceEntry is tested before ServiceConfig so
   * BISS entries reach bissServiceElement, which builds on streamingServiceElement. Any type not
   * listed returns null. orionEncapsulatorServiceElement also calls this recursively for its
   * nested output.
   */
  protected final Element serviceElement(BaseStream service) {
    Element result = null;
    if (service instanceof ServiceEntry) {
      ServiceEntry entry = (ServiceEntry) service;
      result = bissServiceElement(entry);
    } else if (service instanceof ServiceConfig) {
      ServiceConfig config = (ServiceConfig) service;
      result = streamingServiceElement(config);
    } else if (service instanceof MultiInputService) {
      MultiInputService info = (MultiInputService) service;
      result = transcoderServiceElement(info);
    } else if (service instanceof VegaMuxService) {
      VegaMuxService vegaService = (VegaMuxService) service;
      result = vegaMuxServiceElement(vegaService);
    } else if (service instanceof EncapsulatedOutput) {
      EncapsulatedOutput outputService = (EncapsulatedOutput) service;
      result = orionEncapsulatorServiceElement(outputService);
    } else if (service instanceof OrionReceiverService) {
      OrionReceiverService orionService = (OrionReceiverService) service;
      result = orionRcvServiceElement(orionService);
    }
    return result;
  }

  /**
   * Starts from the plain EtherTVStreamingService element and adds BISS settings, a
   * PIDListConfigured child and a DescriptorListConfigured child. The ControlWordBISS attribute is
   * left out when the payload is null; otherwise it is written through ByteCodec.bytesToHexColon.
   */
  private Element bissServiceElement(ServiceEntry entry) {
    Element element;
    element = streamingServiceElement((ServiceConfig) entry);
    element.setAttribute("EnabledBISS", Boolean.toString(entry.isActive()));
    if (entry.getPayload() != null) {
      byte[] keyValue = entry.getPayload();
      element.setAttribute("ControlWordBISS", ByteCodec.bytesToHexColon(keyValue));
    }
    element.setAttribute("isFakeName", Boolean.toString(entry.isHidden()));
    // The mask keeps the low 16 bits, so a value whose 16-bit form is 0xFFFE prints as 65534, not
    // -2. ModeConfiguration keeps 8 bits in the same way.
    element.setAttribute("SIConfiguration", Integer.toString(entry.getType() & 0xffff));
    element.setAttribute("ModeConfiguration", Integer.toString(entry.getTag() & 0xff));
    // These two lists are appended after the children streamingServiceElement already added, so
    // they follow any Descriptors, SelectedDescriptorTags and PID children.
    element.appendChild(pidListElement(entry.getPidTypes(), entry.getPmtPidMode(), entry.getIndexMap()));
    element.appendChild(descriptorListElement(entry.getCategory(),entry.getChildren()));
    return element;
  }

  /**
   * pidTypes is widened to long before printing, which gives the same text as Integer.toString, so
   * a negative mask stays negative. pidMapping must be non-null because remappingListElement
   * enumerates its keys.
   */
  private Element pidListElement(int pidTypes, byte mode, Hashtable pidMapping) {
    Element element;
    element = document.createElement("PIDListConfigured");
    element.setAttribute("PidTypes", Long.toString(pidTypes));
    element.setAttribute("PmtPidMode", Integer.toString(mode & 0xff));
    element.appendChild(remappingListElement(pidMapping));
    return element;
  }

  /**
   * Writes one ConfiguredDesc per tag as 0x followed by the uppercase hex of the unsigned byte,
   * with no zero padding: byte -1 gives 0xFF and byte 10 gives 0xA. tagList must hold only Byte
   * objects.
   */
  private Element descriptorListElement(byte mode, Vector tagList) {
    Element element;
    element = document.createElement("DescriptorListConfigured");
    element.setAttribute("Configuration", Integer.toString(mode & 0xff));
    for (Byte elemRef : (Vector<Byte>)tagList) {
      Element current = document.createElement("ConfiguredDesc");
      current.setAttribute("tag", "0x" + Integer.toHexString(elemRef.byteValue() & 0xff).toUpperCase());
      element.appendChild(current);
    }
    return element;
  }

  /**
   * Maps ServiceConfig getters to EtherTVStreamingService attributes. Each attribute is filled
   * from the getter on its own line, and that getter often has a different name: ProgramId comes
   * from getPmtPid, PmtPid from getAudioPid, NetworkId from getTransportId and TransportStreamId
   * from getServiceId. Change both sides of a pair together.
   */
  private Element streamingServiceElement(ServiceConfig config) {
    Element element;
    element = document.createElement("EtherTVStreamingService");
    element.setAttribute("Name", config.getServiceName());
    element.setAttribute("NameCharset", config.getNameCharset());
    element.setAttribute("Status", Integer.toString(config.getStatus()));
    element.setAttribute("ProgramId", Integer.toString(config.getPmtPid() & 0xffff));
    element.setAttribute("BroadcasterId", Integer.toString(config.getVersion() & 0xffff));
    element.setAttribute("NetworkId", Integer.toString(config.getTransportId() & 0xffff));
    element.setAttribute("NetworkName", config.getName());
    element.setAttribute("NetworkNameCharset", config.getNameEncoding());
    element.setAttribute("TransportStreamId", Integer.toString(config.getServiceId() & 0xffff));
    element.setAttribute("ServiceType", Byte.toString(config.getMode()));
    element.setAttribute("Provider", config.getProviderName());
    element.setAttribute("ProviderCharset", config.getProviderNameEncoding());
    element.setAttribute("PmtPid", Integer.toString(config.getAudioPid() & 0xffff));
    element.setAttribute("PcrPid", Integer.toString(config.getPcrPid() & 0xffff));
    // Only the low 8 bits are kept, so a byte -1 writes 255.
    element.setAttribute("BytesMacMapping", Integer.toString(config.getTunerIndex() & 0xff));
    element.setAttribute("IpTarget", config.getIpAddress());
    element.setAttribute("PortTarget", Integer.toString(config.getPort()));
    element.setAttribute("PortSource", Integer.toString(config.getControlPort()));
    element.setAttribute("StreamingMode", config.getStreamTypeName());
    // Like ServiceType, these are signed bytes printed unmasked, so a value above 127 prints as
    // negative.
    element.setAttribute("SlotAssociation", Byte.toString(config.getSlotAssociation()));
    element.setAttribute("Hierarchy", Byte.toString(config.getEncryptionType()));
    DescriptorList descriptors = config.getDescriptors();
    // A descriptor list with zero total length adds no Descriptors child at all, rather than an
    // empty one.
    if (descriptors.getTotalLength() != 0) {
      element.appendChild(descriptorsElement(descriptors));
    }
    Vector enabledTypes = config.getEnabledTypes();
    // The SelectedDescriptorTags child is written only when at least one tag is enabled.
    if (enabledTypes.size() != 0) {
      element.appendChild(selectedTagsElement(enabledTypes));
    }
    // Writes one PID child per elementary stream, in array order. The array may be empty but must
    // not be null.
    ElementaryStream[] elements = config.getPidEntries();
    for (int i = 0; i < elements.length; i++) {
      element.appendChild(elementaryStreamElement(elements[i]));
    }
    return element;
  }

  /**
   * Each descriptor's raw payload becomes one Base64 RawBytes attribute, in list order. The same
   * helper serves service-level lists and per-PID lists.
   */
  private Element descriptorsElement(DescriptorList descriptors) {
    Element element = document.createElement("Descriptors");
    for (BaseDescriptor descriptor : (Vector<BaseDescriptor>)descriptors.getItems()) {
        Element current = document.createElement("Descriptor");
        current.setAttribute("RawBytes", encoder.encode(descriptor.getPayload()));
        element.appendChild(current);
    }
    return element;
  }

  /**
   * Uses the same hex form as descriptorListElement: byte -128 gives 0x80 and byte 0x5F gives
   * 0x5F.
   */
  private Element selectedTagsElement(Vector tagList) {
    Element element = document.createElement("SelectedDescriptorTags");
    for (Byte elemRef : (Vector<Byte>)tagList) {
      Element current = document.createElement("SelectedTag");
      current.setAttribute("TagValue", "0x" + Integer.toHexString(elemRef.byteValue() & 0xff).toUpperCase());
      element.appendChild(current);
    }
    return element;
  }

  /**
   * Builds a PID element with one CAInfo per CA descriptor, followed by a Descriptors child when
   * the stream's table is non-empty. Id keeps 16 bits and Type keeps 8; PlatformId is written
   * unmasked. It is shared by the streaming and transcoder builders.
   */
  private Element elementaryStreamElement(ElementaryStream stream) {
    Element element = document.createElement("PID");
    element.setAttribute("Id", Integer.toString(stream.getId() & 0xffff));
    element.setAttribute("Type", Integer.toString(stream.getType() & 0xff));
    element.setAttribute("PlatformId", Integer.toString(stream.getPlatformId()));
    for (CaDescriptor descriptor : (Vector<CaDescriptor>)stream.getComponents()) {
      element.appendChild(caInfoElement(descriptor));
    }
    DescriptorList descriptors = stream.getDescriptorTable();
    if (descriptors.getTotalLength() > 0) {
      element.appendChild(descriptorsElement(descriptors));
    }
    return element;
  }

  /**
   * CASystemId and CAPid keep the low 16 bits. The private data bytes are formatted with
   * NetAddressUtils.formatMacAddress.
   */
  private Element caInfoElement(CaDescriptor descriptor) {
    Element element = document.createElement("CAInfo");
    element.setAttribute("CASystemId", Integer.toString(descriptor.getSystemId() & 0xffff));
    element.setAttribute("CAPid", Integer.toString(descriptor.getPid() & 0xffff));
    element.setAttribute("CAPrivateData",
            NetAddressUtils.formatMacAddress(descriptor.getPrivateData()));
    return element;
  }

  /**
   * Children are written in this order: the PIDs, OriginalInformation, Transcodification, an
   * optional RemappingList, then MediaStreamingList. PmtPid is taken from getPidMask (16 bits) and
   * TTL from getProfile (8 bits).
   */
  private Element transcoderServiceElement(MultiInputService info) {
    Element element;
    element = document.createElement("TranscoderStreamingService");
    element.setAttribute("Name", info.getServiceName());
    element.setAttribute("NameCharset", info.getNameCharset());
    element.setAttribute("Status", Integer.toString(info.getStatus()));
    element.setAttribute("StreamMode", info.getTransportModeName());
    // The RTCP attribute appears only when isActive is true, and then it always reads "true"; its
    // absence stands for false.
    if (info.isActive() == true) {
      element.setAttribute("RTCP", String.valueOf(info.isActive()));
    }
    element.setAttribute("PmtPid", Integer.toString(info.getPidMask() & 0xffff));
    element.setAttribute("TTL", Integer.toString(info.getProfile() & 0xff));
    ElementaryStream[] streams = info.getPids();
    for (int i = 0; i < streams.length; i++) {
      element.appendChild(elementaryStreamElement(streams[i]));
    }
    element.appendChild(ipTargetElement("OriginalInformation",
            info.getPrimaryDestination()));
    element.appendChild(transcodificationElement(info.getTranscodeSettings()));
    // The RemappingList is left out when there is no PID mapping, since remappingListElement
    // cannot enumerate null.
    if (info.getPidMapping() != null) {
      element.appendChild(remappingListElement(info.getPidMapping()));
    }
    element.appendChild(mediaStreamingListElement(info.getDestinations()));
    return element;
  }

  /**
   * The element name comes from the caller (OriginalInformation or Component), so one helper
   * covers both. PortSource is filled from the address id, and target must be non-null.
   */
  private Element ipTargetElement(String type, Address target) {
    Element element;
    element = document.createElement(type);
    element.setAttribute("IpTarget", target.getHost());
    element.setAttribute("PortTarget", Integer.toString(target.getPort()));
    element.setAttribute("PortSource", Integer.toString(target.getId()));
    return element;
  }

  /**
   * Turns the codec numbers into display names and copies the numeric settings. Each attribute
   * takes the getter on its own line, whatever that getter is called. Sizes keep 16 bits and
   * frame-related values keep 8.
   */
  private Element transcodificationElement(StreamFormat settings) {
    Element element;
    element = document.createElement("Transcodification");
    String codec = "";
    // Video codec 0 gives H-264 and 1 to 3 give MPEG-1, MPEG-2 and MPEG-4 video. Any other value
    // leaves the attribute as an empty string.
    switch (settings.getVideoCodec()) {
      case 1:
        codec = "MPEG-1 video";
        break;
      case 2:
        codec = "MPEG-2 video";
        break;
      case 3:
        codec = "MPEG-4 video";
        break;
      case 0:
        codec = "H-264";
        break;
    }
    element.setAttribute("VideoCodec", codec);
    element.setAttribute("VideoBitRate", Integer.toString(settings.getVideoBitrate() & 0xffff));
    element.setAttribute("ResolutionX", Integer.toString(settings.getAudioBitrate() & 0xffff));
    element.setAttribute("ResolutionY", Integer.toString(settings.getSampleRate() & 0xffff));
    element.setAttribute("FPS", Integer.toString(settings.getProfile() & 0xff));
    element.setAttribute("GopMax", Integer.toString(settings.getLevel() & 0xff));
    element.setAttribute("GopMin", Integer.toString(settings.getFrameRate() & 0xff));
    // Reset so that an unknown audio codec writes an empty string instead of the video codec name.
    codec = "";
    // Audio numbering differs from video: 2 is MPEG-1 audio, 1 is MPEG-2 audio, 3 is AC3/A52 and 0
    // is AAC (LATM).
    switch (settings.getAudioCodec()) {
      case 2:
        codec = "MPEG-1 audio";
        break;
      case 1:
        codec = "MPEG-2 audio";
        break;
      case 3:
        codec = "AC3/A52 audio";
        break;
      case 0:
        codec = "AAC (LATM)";
        break;
    }
    element.setAttribute("AudioCodec", codec);
    element.setAttribute("AudioBitRate", Integer.toString(settings.getTotalBitrate() & 0xffff));
    return element;
  }

  /**
   * Writes one Remapping per Hashtable entry, in the table's enumeration order, which is neither
   * insertion order nor numeric order. Keys and values must be Short. PIDs are printed as 0x
   * followed by uppercase hex, so a Short of 256 gives 0x100.
   */
  private Element remappingListElement(Hashtable pidMapping) {
    Element element;
    element = document.createElement("RemappingList");
    Enumeration keys = pidMapping.keys();
    while (keys.hasMoreElements()) {
      Short destination = (Short) keys.nextElement();
      Short source = (Short) pidMapping.get(destination);
      Element current = document.createElement("Remapping");
      current.setAttribute("OriginalPid", "0x" + Integer.toHexString(destination.shortValue()).toUpperCase());
      current.setAttribute("RemappedPid", "0x" + Integer.toHexString(source.shortValue()).toUpperCase());
      element.appendChild(current);
    }
    return element;
  }

  /**
   * Writes one Component per Address, in vector order. An element of any other type throws
   * ClassCastException.
   */
  private Element mediaStreamingListElement(Vector ipTargetList) {
    Element element;
    element = document.createElement("MediaStreamingList");
    Enumeration targets = ipTargetList.elements();
    while (targets.hasMoreElements()) {
      Address target = (Address) targets.nextElement();
      element.appendChild(ipTargetElement("Component", target));
    }
    return element;
  }

  /**
   * Builds the OrionEncapsulatorService element. Its SimulCrypt block comes from the current
   * device, not from the service. The nested output goes through the general serviceElement
   * dispatch. The Input child built from the service's main entry is always last. Status is
   * written as text here, while other builders write an integer.
   */
  private Element orionEncapsulatorServiceElement(EncapsulatedOutput service) {
    Element element;
    element = document.createElement("OrionEncapsulatorService");
    element.setAttribute("Name", service.getServiceName());
    element.setAttribute("NameCharset", service.getNameCharset());
    element.setAttribute("Status", service.getStatusText());
    DeviceManager manager = DeviceManager.getInstance();
    AbstractDevice current = manager.getCurrentDevice();
    // The cast is unchecked, so if another device type is current the ClassCastException
    // propagates out of buildDocument.
    OrionEncapsulatorDevice orionDevice = (OrionEncapsulatorDevice) current;
    if (orionDevice.hasSimulcast()) {
      SimulcryptConfig config = orionDevice.getSimulcastConfig();
      element.appendChild(simulCryptElement(config));
    }
    if (service.hasOutput() == true) {
      BaseStream serviceConfig = (BaseStream) service.getOutput();
      // serviceElement returns null when the output's type is not one it handles.
      Element streamingElement = serviceElement(serviceConfig);
      element.appendChild(streamingElement);
    }
    EntryList muxerElement = service.getMainEntry();
    element.appendChild(inputElement(muxerElement));
    return element;
  }

  /**
   * Children follow a fixed order: optional Csa, CaSystemList, ScgList, Emms, Timeouts, ScsLog,
   * optional CsaLog, EmmsLog, optional ScsConsole and EmmsConsole, then Advance. CaSystemList and
   * ScgList are always written, even when empty. The SCS and EMMS log configs must be non-null
   * because logElement reads them.
   */
  private Element simulCryptElement(SimulcryptConfig config) {
    Element element, scg, ecm, emms, timeouts, scsLog, csaLog, emmsLog, scsConsole, emmsConsole, advance;
    element = document.createElement("SimulCrypt");
    if (config.getParent()!= null)
    {
        Element parentElement = csaElement(config.getParent());
        element.appendChild(parentElement);
    }
    ecm = document.createElement("CaSystemList");
    for (ServiceDescriptor ecmElem : (Vector<ServiceDescriptor>) config.getServices()) {
      Element current = caSystemElement(ecmElem);
      ecm.appendChild(current);
    }
    element.appendChild(ecm);
    scg = document.createElement("ScgList");
    Enumeration componentList = config.getComponentEnumeration();
    while (componentList.hasMoreElements()) {
      // Written fully qualified because this simulcrypt CaDescriptor shares its simple name with
      // the imported satdata CaDescriptor.
      com.cytaria.polarplusmanager.simulcrypt.CaDescriptor scgElem = (com.cytaria.polarplusmanager.simulcrypt.CaDescriptor) componentList.nextElement();
      Element current = scgElement(scgElem);
      scg.appendChild(current);
    }
    element.appendChild(scg);
    emms = emmsElement(config.getMainPort(), config.getSecondaryPort());
    element.appendChild(emms);
    timeouts = document.createElement("Timeouts");
    // The Channel arguments are passed positionally, so max retries, keep-alive interval and ack
    // timeout become setup, receive and test, in that order.
    timeouts.appendChild(connectionElement(config.getInitialDelay(), config.getRetryDelay()));
    timeouts.appendChild(channelElement(config.getMaxRetries(),
            config.getKeepAliveInterval(), config.getAckTimeout()));
    timeouts.appendChild(streamElement(config.getResendCount(), config.getPauseTime()));
    element.appendChild(timeouts);
    scsLog = document.createElement("ScsLog");
    scsLog.appendChild(logElement(config.getScsLog()));
    element.appendChild(scsLog);
    if (config.getCsaLog() != null) {
      csaLog = document.createElement("CsaLog");
      csaLog.appendChild(logElement(config.getCsaLog()));
      element.appendChild(csaLog);
    }
    emmsLog = document.createElement("EmmsLog");
    emmsLog.appendChild(logElement(config.getEmmsLog()));
    element.appendChild(emmsLog);
    if (config.getPrimaryConfig() != null) {
      scsConsole = document.createElement("ScsConsole");
      scsConsole.appendChild(consoleElement(config.getPrimaryConfig()));
      element.appendChild(scsConsole);
    }
    if (config.getSecondaryConfig() != null) {
      emmsConsole = document.createElement("EmmsConsole");
      emmsConsole.appendChild(consoleElement(config.getSecondaryConfig()));
      element.appendChild(emmsConsole);
    }
    advance = advanceElement(config.getEmmBasePort(), config.getEmmAltPort());
    element.appendChild(advance);
    return element;
  }

  /**
   * Writes only the parent device's IP, as textual host address; getAddress must be non-null.
   */
  private Element csaElement(SimulcryptDevice device) {
    Element element = document.createElement("Csa");
    element.setAttribute("ip", device.getAddress().getHostAddress());
    return element;
  }

  /**
   * id is 0x followed by unpadded lowercase hex of a long, so 1234 gives 0x4d2. version keeps 8
   * bits. One Ecmg is written per HostPort, in list order.
   */
  private Element caSystemElement(ServiceDescriptor descriptor) {
    Element element = document.createElement("CaSystem");
    element.setAttribute("id", "0x" + Long.toHexString(descriptor.getId()));
    element.setAttribute("name", descriptor.getName());
    element.setAttribute("version", Integer.toString(descriptor.getType() & 0xff));
    for (HostPort component : (LinkedList<HostPort>)descriptor.getComponents()) {
      Element current = ecmgElement(component);
      element.appendChild(current);
    }
    return element;
  }

  private Element ecmgElement(HostPort component) {
    Element element = document.createElement("Ecmg");
    element.setAttribute("ip", component.getAddress().getHostAddress());
    element.setAttribute("port", Integer.toString(component.getPort()));
    return element;
  }

  /**
   * enabled is written as 1 or 0, not true or false. cp comes from getTimeout unmasked, and rate
   * keeps 16 bits of getVersion. The Scrambler child pairs the record device with the key index.
   */
  private Element scgElement(com.cytaria.polarplusmanager.simulcrypt.CaDescriptor component) {
    Element element = document.createElement("Scg");
    element.setAttribute("id", Integer.toString(component.getServiceId() & 0xffff));
    element.setAttribute("cp", Integer.toString(component.getTimeout()));
    element.setAttribute("enabled", component.isEnabled() ? "1" : "0");
    element.setAttribute("encryption", component.getAlgorithm());
    // fix_key appears only when isActive is true. It is lowercase hex of the decoded long with no
    // 0x prefix, so 255 gives ff, unlike the prefixed hex fields elsewhere.
    if (component.isActive() == true) {
        element.setAttribute("fix_key", Long.toHexString(component.decodeKeyValue()));
    }
    element.setAttribute("rate", Integer.toString(component.getVersion() & 0xffff));
    Element scgPort = scramblerElement(component.getRecord(), component.getKeyIndex());
    element.appendChild(scgPort);
    return element;
  }

  private Element scramblerElement(SimulcryptDevice device, int port) {
    Element element = document.createElement("Scrambler");
    // Without a scrambler device the local host is used
    if (device == null) {
      element.setAttribute("ip", "127.0.0.1");
    } else {
      element.setAttribute("ip", device.getAddress().getHostAddress());
    }
    // Only the low 16 bits are kept, so -1 gives 65535 and 70000 gives 4464.
    element.setAttribute("port", Integer.toString(port & 0xffff));
    return element;
  }

  private Element emmsElement(int tcpPort, int udpPort) {
    Element element = document.createElement("Emms");
    element.setAttribute("tcpPort", Integer.toString(tcpPort));
    element.setAttribute("udpPort", Integer.toString(udpPort));
    return element;
  }

  private Element connectionElement(int connect, int reconnect) {
    Element element = document.createElement("Connection");
    element.setAttribute("connect", Integer.toString(connect));
    element.setAttribute("reconnect", Integer.toString(reconnect));
    return element;
  }

  /**
   * The attribute names match the three arguments by position, so every caller must pass them in
   * setup, receive, test order.
   */
  private Element channelElement(int setup, int receive, int test) {
    Element element = document.createElement("Channel");
    element.setAttribute("setup", Integer.toString(setup));
    element.setAttribute("receive", Integer.toString(receive));
    element.setAttribute("test", Integer.toString(test));
    return element;
  }

  private Element streamElement(int setup, int close) {
    Element element = document.createElement("Stream");
    element.setAttribute("setup", Integer.toString(setup));
    element.setAttribute("close", Integer.toString(close));
    return element;
  }

  /**
   * port keeps 16 bits of getPrime, and maxClients is getGenerator unmasked. Being final,
   * subclasses can reuse it but not override it.
   */
  protected final Element consoleElement(DhParams credentials) {
    Element element = document.createElement("Console");
    element.setAttribute("port", Integer.toString(credentials.getPrime() & 0xffff));
    element.setAttribute("maxClients", Integer.toString(credentials.getGenerator()));
    return element;
  }

  /**
   * Appends Root, then File, then one Category per level id, in the iteration order of the set
   * getLevelIds returns. Each category name comes from LogConfig.componentName and its level from
   * getLevelName.
   */
  private Element logElement(LogConfig config) {
    Element result;
    result = document.createElement("Log");
    result.appendChild(rootLevelElement(config));
    result.appendChild(fileElement(config));
    for (Integer level : (Set<Integer>)config.getLevelIds()) {
      String levelName = config.getLevelName(level);
      Element child = categoryElement(LogConfig.componentName(level.intValue()), levelName);
      result.appendChild(child);
    }
    return result;
  }

  private Element rootLevelElement(LogConfig config) {
    Element element;
    element = document.createElement("Root");
    element.setAttribute("level", config.getLevel());
    return element;
  }

  private Element fileElement(LogConfig config) {
    Element element;
    element = document.createElement("File");
    element.setAttribute("name", config.getName());
    // The long size is printed as plain decimal, with no unit suffix.
    element.setAttribute("maxSize", Long.toString(config.getMaxFileSize()));
    element.setAttribute("format", config.getPattern());
    return element;
  }

  private Element categoryElement(String name, String level) {
    Element element;
    element = document.createElement("Category");
    element.setAttribute("name", name);
    element.setAttribute("level", level);
    return element;
  }

  private Element advanceElement(int csaBasePort, int emmsPort) {
    Element element;
    element = document.createElement("Advance");
    element.setAttribute("csaBasePort", Integer.toString(csaBasePort));
    element.setAttribute("emmsPort", Integer.toString(emmsPort));
    return element;
  }

  /**
   * Writes InputInfo and then OutputInfo. Status is an integer here, unlike the text status of the
   * encapsulator and VegaMux builders.
   */
  private Element orionRcvServiceElement(OrionReceiverService service) {
    Element element, inputInfoElement, outputInfoElement;
    element = document.createElement("OrionRcvService");
    element.setAttribute("Name", service.getServiceName());
    element.setAttribute("NameCharset", service.getNameCharset());
    element.setAttribute("Status", Integer.toString(service.getStatus()));
    inputInfoElement = inputInfoElement(service);
    element.appendChild(inputInfoElement);
    outputInfoElement = outputInfoElement(service);
    element.appendChild(outputInfoElement);
    return element;
  }

  /**
   * SatelliteInfo is always written. IpInputInfo and RedundancyInfo are added together, and only
   * when a peer endpoint exists, so a satellite-only service writes just the satellite block.
   */
  private Element inputInfoElement(OrionReceiverService service) {
    PeerEndpoint ipInput;
    Element element, satelliteInfoElement, ipInputInfoElement, redundancyInfoElement;
    element = document.createElement("InputInfo");
    ServiceConfig satellite = service.getSettings();
    satelliteInfoElement = satelliteInfoElement(satellite);
    element.appendChild(satelliteInfoElement);
    ipInput = service.getPeer();
    if (ipInput != null) {
      ipInputInfoElement = ipInputInfoElement(ipInput);
      element.appendChild(ipInputInfoElement);
      redundancyInfoElement = redundancyInfoElement(service);
      element.appendChild(redundancyInfoElement);
    }
    return element;
  }

  /**
   * Reuses deliverySystemInfoElement for the tuning parameters and programInfoElement for the
   * program, with both nested inside SatelliteInfo.
   */
  private Element satelliteInfoElement(ServiceConfig service) {
    Element element, deliveryInfoElement, programInfoElement;
    element = document.createElement("SatelliteInfo");
    element.setAttribute("BroadcasterId", Integer.toString(service.getVersion() & 0xffff));
    element.setAttribute("NetworkId", Integer.toString(service.getTransportId() & 0xffff));
    element.setAttribute("NetworkName", service.getName());
    element.setAttribute("NetworkNameCharset", service.getNameEncoding());
    // the transport stream's id (a row read back holds the unit's id for it as its service id)
    element.setAttribute("TransportStreamId", Integer.toString(service.getTransportStreamId() & 0xffff));
    deliveryInfoElement = deliverySystemInfoElement(service.getSource());
    element.appendChild(deliveryInfoElement);
    programInfoElement = programInfoElement(service);
    element.appendChild(programInfoElement);
    return element;
  }

  private Element programInfoElement(ServiceConfig service) {
    Element element;
    element = document.createElement("ProgramInfo");
    element.setAttribute("Name", service.getServiceName());
    element.setAttribute("NameCharset", service.getNameCharset());
    element.setAttribute("ProgramId", Integer.toString(service.getPmtPid() & 0xffff));
    element.setAttribute("PmtPid", Integer.toString(service.getAudioPid() & 0xffff));
    // Unlike the EtherTVStreamingService element, StreamingMode here is the numeric stream type (8
    // bits), not its name.
    element.setAttribute("StreamingMode", Integer.toString(service.getStreamType() & 0xff));
    element.setAttribute("SlotAssociation", Integer.toString(service.getSlotAssociation() & 0xff));
    // StreamingInfo is the IP text, a colon and the decimal port, so port 5000 ends the value with
    // ":5000".
    element.setAttribute("StreamingInfo", service.getIpAddress().concat(":" + Integer.toString(service.getPort())));
    // A single PID is only written for non-multiplexed services that have one (a row read back
    // may have none); without it the parser takes the program id as the PID
    if (service.isMultiplexed() == false) {
      if (service.getPids().length > 0)
        element.setAttribute("PID", Integer.toString(service.getPids()[0]));
    }
    return element;
  }

  private Element ipInputInfoElement(PeerEndpoint ipInput) {
    Element element;
    element = document.createElement("IpInputInfo");
    element.setAttribute("IPAddress", ipInput.getAddress().getHostAddress());
    element.setAttribute("Port", Integer.toString(ipInput.getPort()));
    return element;
  }

  /**
   * Slot 1, 2 and 3 map to Automatic, Semiautomatic and Manual; any other slot writes "-". The
   * bridge must be non-null here. TimeOutError comes from getBuffer and TimeOutSwitching from
   * getDelay.
   */
  private Element redundancyInfoElement(OrionReceiverService service) {
    BridgeConfig bridge = service.getBridge();
    Element element = document.createElement("RedundancyInfo");
    String value = "-";
    switch (bridge.getSlot()) {
      case 3:
        value = "Manual";
        break;
      case 2:
        value = "Semiautomatic";
        break;
      case 1:
        value = "Automatic";
        break;
    }
    element.setAttribute("Mode", value);
    // The main input is the satellite one when the bridge points at its stream
    value = "IP";
    InetAddress address = bridge.getAddress();
    int port = bridge.getPort();
    ServiceConfig config = service.getSettings();
    // The settings' IP string is compared with the bridge address's textual form, so both must use
    // the same notation; a host name on one side never matches a numeric address on the other, and
    // Main falls back to IP.
    if (config.getIpAddress().equals(address.getHostAddress()) && 
            (config.getPort() == port)) {
      value = "SAT";
    }
    element.setAttribute("Main", value);
    element.setAttribute("TimeOutError", Integer.toString(bridge.getBuffer()));
    element.setAttribute("TimeOutSwitching", Integer.toString(bridge.getDelay()));
    return element;
  }

  /**
   * StreamMode keeps 8 bits of the link type. BitRate is written only when a bridge exists and is
   * read from its getProgramNumber. IpOut children are written only when IP output is enabled, one
   * per target returned by buildTargets, in order.
   */
  private Element outputInfoElement(OrionReceiverService service) {
    Element element, child;
    element = document.createElement("OutputInfo");
    element.setAttribute("StreamMode", Integer.toString(service.getLinkType() & 0xff));
    if (service.hasBridge()) {
      element.setAttribute("BitRate", Integer.toString(service.getBridge().getProgramNumber()));
    }
    if (service.isIpOutputEnabled() == true) {
      Vector addresses = service.buildTargets();
      for (Iterator it = addresses.iterator(); it.hasNext();) {
        InetSocketAddress address = (InetSocketAddress) it.next();
        child = ipOutElement(address);
        element.appendChild(child);
      }
    }
    return element;
  }

  private Element ipOutElement(InetSocketAddress target) {
    Element element;
    element = document.createElement("IpOut");
    element.setAttribute("IPAddress", target.getAddress().getHostAddress());
    element.setAttribute("Port", Integer.toString(target.getPort()));
    return element;
  }

  /**
   * Type depends on the class of the entry list's owner. CopyableValue gives Raw_RTP and no
   * further children. ServiceTableCache gives Mpeg2_TS plus ServiceInformation, ProgramList and
   * the optional ghost and EMM lists. Any other owner writes no Type. TransportInfo is appended
   * before the attributes are set, which does not affect the XML because attributes have no order.
   */
  private Element vegaMuxServiceElement(VegaMuxService service) {
    Element element, transportInfo, tableElem, programList, ghostList, emmList;
    EntryList config = service.getTableHolder();
    Priority first = config.getOwner();
    element = document.createElement("VegaMuxService");
    transportInfo = transportInfoElement(config.getFirstEntry());
    element.appendChild(transportInfo);
    element.setAttribute("Name", config.getLabel());
    element.setAttribute("NameCharset", config.getEncoding());
    element.setAttribute("Status", service.getStatusText());
    element.setAttribute("BitRate", Long.toString(first.getValue()));
    if (first instanceof CopyableValue) {
      element.setAttribute("Type", "Raw_RTP");
    } else if (first instanceof ServiceTableCache) {
      ServiceTableCache mapper = (ServiceTableCache) first;
      element.setAttribute("Type", "Mpeg2_TS");
      Element infoElement = document.createElement("ServiceInformation");
      // One Table is written per key of the cache, each paired with the state the service holds
      // for that same Table object.
      for (Enumeration owners = mapper.getTableKeys(); owners.hasMoreElements();) {
        Table owner = (Table) owners.nextElement();
        ServiceRef ref = service.getTableState(owner);
        tableElem = tableElement(owner, ref);
        infoElement.appendChild(tableElem);
      }
      element.appendChild(infoElement);
      programList = document.createElement("ProgramList");
      // This local shadows the services field and holds only the programs of this multiplex.
      Vector services = mapper.getServices();
      Enumeration services2 = services.elements();
      while (services2.hasMoreElements()) {
        Multiplex child = (Multiplex) services2.nextElement();
        // The mux entry and the routing table are both looked up by the output service id. A null
        // routing table leaves EncryptionInfo out. An entry that is neither MuxGroup nor
        // MuxFilter, including null, leaves the input info out.
        Object muxer = service.getServiceInfo(child.getServiceId());
        RoutingTable table = service.getSimulcryptService(child.getServiceId());
        Element current = programElement(child, (MuxEntry) muxer, table);
        programList.appendChild(current);
      }
      element.appendChild(programList);
      Vector components = service.getComponentKeys();
      // The GhostComponentList is written only when at least one component key exists; each
      // component is paired with its own mux entry.
      if (components.size() > 0) {
        ghostList = document.createElement("GhostComponentList");
        for (ChannelTiming component : (Vector<ChannelTiming>)components) {
          MuxEntry muxer = service.getComponentInfo(component);
          Element current = ghostComponentElement(component, muxer);
          ghostList.appendChild(current);
        }
        element.appendChild(ghostList);
      }
      Vector routes = service.getAllEcmRoutes();
      // The EmmList is written only when routes exist; each route comes from getAllEcmRoutes and
      // is passed to emmElement.
      if (routes.size() > 0) {
        emmList = document.createElement("EmmList");
        Enumeration it = routes.elements();
        while (it.hasMoreElements()) {
            ConnectionConfig route = (ConnectionConfig) it.nextElement();
          Element current = emmElement(route);
          emmList.appendChild(current);
        }
        element.appendChild(emmList);
      }
    }
    return element;
  }

  /**
   * A UnitValue gives Type ASI with no other attributes. An AddressRange gives Ethernet with its
   * address, a 16-bit port range (for example Port 5000, LastPort 5003) and an 8-bit protocol. Any
   * other entry yields a TransportInfo with no attributes.
   */
  private Element transportInfoElement(DataItem entry) {
    Element element;
    element = document.createElement("TransportInfo");
    if (entry instanceof UnitValue) {
      element.setAttribute("Type", "ASI");
    } else if (entry instanceof AddressRange) {
      AddressRange range = (AddressRange) entry;
      element.setAttribute("Type", "Ethernet");
      element.setAttribute("IpAddress", range.getAddress().getHostAddress());
      element.setAttribute("Port", Integer.toString(range.getLowestPort() & 0xffff));
      element.setAttribute("LastPort", Integer.toString(range.getMaxPort() & 0xffff));
      element.setAttribute("Protocol", Integer.toString(range.getMode() & 0xff));
    }
    return element;
  }

  /**
   * Pid and TableIdExtension keep 16 bits and TableId keeps 8, so a table id byte of -64 prints as
   * 192.
   */
  private Element tableElement(Table table, ServiceRef service) {
    Element element, child;
    element = document.createElement("Table");
    element.setAttribute("Pid", Integer.toString(table.getPid() & 0xffff));
    element.setAttribute("TableId", Integer.toString(table.getTableId() & 0xff));
    element.setAttribute("TableIdExtension", Integer.toString(table.getTableIdExtension() & 0xffff));
    element.setAttribute("Mode", Integer.toString(service.getType() & 0xff));
    // Modes 0 and 1 carry a cadence and the raw sections, and mode 2 carries the input the table
    // is taken from, as MultiplexConfigParser reads it back. Any other mode writes only the Mode
    // attribute.
    switch (service.getType()) {
      case 0:
      case 1:
        // Cadence is taken from the table's getMaxSize.
        element.setAttribute("Cadence", Integer.toString(table.getMaxSize()));
        // Writes one Section per nested packet, serialized with toBytes, in list order.
        for (SectionPacket packet : (Vector<SectionPacket>)table.getNested()) {
            child = sectionElement(packet);
            element.appendChild(child);
        }
        break;
      case 2:
        child = inputElement(service.getHost());
        element.appendChild(child);
        break;
    }
    return element;
  }

  private Element sectionElement(SectionPacket packet) {
    Element element;
    element = document.createElement("Section");
    // The section bytes become one colon-separated hex string through ByteCodec.bytesToHexColon.
    element.setAttribute("data", ByteCodec.bytesToHexColon(packet.toBytes()));
    return element;
  }

  /**
   * Writes the output-side program attributes, then adds EncapsulationInfo for a MuxGroup or
   * MultiplexationInfo for a MuxFilter, then EncryptionInfo when a routing table exists. Scrambled
   * is printed as true or false from isEncrypted.
   */
  private Element programElement(Multiplex output, MuxEntry entry,
          RoutingTable simulService) {
    Element element;
    element = document.createElement("Program");
    element.setAttribute("Name", output.getName());
    element.setAttribute("NameCharset", output.getNameCharset());
    element.setAttribute("OutputProgramId", Integer.toString(output.getServiceId() & 0xffff));
    element.setAttribute("OutputPmtPid", Integer.toString(output.getPmtPid() & 0xffff));
    element.setAttribute("ServiceType", Integer.toString(output.getStreamType() & 0xff));
    element.setAttribute("Provider", output.getText());
    element.setAttribute("Scrambled", Boolean.toString(output.isEncrypted()));
    Element child;
    if (entry instanceof MuxGroup) {
      MuxGroup group = (MuxGroup) entry;
      child = encapsulationInfoElement(group);
      element.appendChild(child);
    } else if (entry instanceof MuxFilter) {
      MuxFilter muxer = (MuxFilter) entry;
      // The output PMT PID is passed to findKeyByValue, and the result is written as the
      // InputPmtPid of the multiplexation info.
      short pmtPid = muxer.findKeyByValue(output.getPmtPid());
      child = multiplexationInfoElement(muxer, pmtPid);
      element.appendChild(child);
    }
    if (simulService != null) {
      child = encryptionInfoElement(simulService);
      element.appendChild(child);
    }
    return element;
  }

  /**
   * Uses the same Type rule as the VegaMux root: CopyableValue gives Raw_RTP, ServiceTableCache
   * gives Mpeg2_TS and any other owner writes no Type. One TransportInfo is written per entry. It
   * is shared by the encapsulator, table mode 2, program inputs and ghost components.
   */
  private Element inputElement(EntryList entry) {
    Priority priority;
    Element element;
    element = document.createElement("Input");
    element.setAttribute("BitRate", Long.toString(entry.getOwner().getValue()));
    priority = entry.getOwner();
    if (priority instanceof CopyableValue) {
      element.setAttribute("Type", "Raw_RTP");
    } else if (priority instanceof ServiceTableCache) {
      element.setAttribute("Type", "Mpeg2_TS");
    }
    for (DataItem item : (Vector<DataItem>)entry.getEntries()) {
      Element current = transportInfoElement(item);
      element.appendChild(current);
    }
    return element;
  }

  private Element encapsulationInfoElement(MuxGroup entry) {
    Element element;
    element = document.createElement("EncapsulationInfo");
    // Only the low 16 bits of the channel are kept, so it prints as 0..65535.
    element.setAttribute("Pid", Integer.toString(entry.getChannel() & 0xffff));
    Element current = inputElement(entry.getHost());
    element.appendChild(current);
    return element;
  }

  /**
   * Both ids keep 16 bits, so a programPid of -1 prints as 65535. The Input child comes before the
   * PidList.
   */
  private Element multiplexationInfoElement(MuxFilter muxer, short programPid) {
    Element element;
    element = document.createElement("MultiplexationInfo");
    element.setAttribute("InputProgramId", Integer.toString(muxer.getChannel() & 0xffff));
    element.setAttribute("InputPmtPid", Integer.toString(programPid & 0xffff));
    Element input = inputElement(muxer.getHost());
    element.appendChild(input);
    Element mappingList = pidMappingListElement(muxer.getMapping(), muxer.getMembers());
    element.appendChild(mappingList);
    return element;
  }

  /**
   * Writes one Pid per mapping entry, in Hashtable enumeration order. Fixed is true when the
   * output PID is in members. contains uses equals, so members must hold Short objects: an Integer
   * of the same value never matches.
   */
  private Element pidMappingListElement(Hashtable mapping, Vector members) {
    Element element = document.createElement("PidList");
    Enumeration keys = mapping.keys();
    while (keys.hasMoreElements()) {
      Short inputPid = (Short) keys.nextElement();
      Short outputPid = (Short) mapping.get(inputPid);
      boolean updatePmt = members.contains(outputPid);
      // Both Shorts are unboxed into the short parameters, so a null key or value throws
      // NullPointerException.
      Element current = pidMappingEntryElement(inputPid, outputPid, updatePmt);
      element.appendChild(current);
    }
    return element;
  }

  /**
   * Writes PIDs as unsigned decimal, not the hex that remappingListElement uses, so -1 prints as
   * 65535.
   */
  private Element pidMappingEntryElement(short source, short target,
          boolean updatePmt) {
    Element element;
    element = document.createElement("Pid");
    element.setAttribute("OriginalPid", Integer.toString(source & 0xffff));
    element.setAttribute("RemappedPid", Integer.toString(target & 0xffff));
    element.setAttribute("Fixed", Boolean.toString(updatePmt));
    return element;
  }

  /**
   * Writes the same key-to-PID relation twice. ProgramLevel lists each encryption system with the
   * PIDs it covers, and EsLevel lists each PID with the systems applied to it. ScgId keeps 16 bits
   * of the descriptor's service id.
   */
  private Element encryptionInfoElement(RoutingTable simulService) {
    Element parent, result, child, service, keys;
    Enumeration e;
    result = document.createElement("EncryptionInfo");
    result.setAttribute("ScgId", Integer.toString(simulService.getDescriptor().
            getServiceId() & 0xffff));
    keys = document.createElement("ProgramLevel");
    for (e = simulService.getKeys(); e.hasMoreElements();) {
      CloneableBase super_id = (CloneableBase) e.nextElement();
      service = encryptionSystemElement(super_id);
      Vector vector = simulService.servicesFor(super_id);
      parent = document.createElement("PidList");
      Short stream;
      Element current;
      for (Enumeration s = vector.elements(); s.hasMoreElements();) {
        stream = (Short) s.nextElement();
        current = document.createElement("Pid");
        // Lowercase hex with a 16-bit mask, so a Short of 511 gives 0x1ff and -1 gives 0xffff.
        current.setAttribute("value", "0x" + Integer.toHexString(stream.shortValue() & 0xffff));
        parent.appendChild(current);
      }
      service.appendChild(parent);
      keys.appendChild(service);
    }
    // ProgramLevel must be attached before the keys variable is reused below for each EsLevel Pid
    // element.
    result.appendChild(keys);
    parent = document.createElement("EsLevel");
    Enumeration s = simulService.getServiceIds().elements();
    while (s.hasMoreElements()) {
      Short stream = (Short) s.nextElement();
      keys = document.createElement("Pid");
      // The Short is unboxed for the mask, so a null entry throws NullPointerException.
      keys.setAttribute("value", "0x" + Integer.toHexString(stream & 0xffff));
      Vector vector = simulService.getKeysForService(stream);
      Enumeration t = vector.elements();
      while (t.hasMoreElements()) {
        CloneableBase super_id = (CloneableBase) t.nextElement();
        child = encryptionSystemElement(super_id);
        keys.appendChild(child);
      }
      parent.appendChild(keys);
    }
    result.appendChild(parent);
    return result;
  }

  /**
   * SimpleClone gives Type BISS with no children. ServiceBinding gives Type CA with one Ecm per
   * channel, in order. Any other key gives an EncryptionSystem with no Type.
   */
  private Element encryptionSystemElement(CloneableBase super_id) {
    Element element = document.createElement("EncryptionSystem");
    if (super_id instanceof SimpleClone) {
      element.setAttribute("Type", "BISS");
    } else if (super_id instanceof ServiceBinding) {
      element.setAttribute("Type", "CA");
      ServiceBinding id = (ServiceBinding) super_id;
      Vector ecm = id.getChannels();
      Enumeration it = ecm.elements();
      while (it.hasMoreElements()) {
        ChannelInfo current = (ChannelInfo) it.nextElement();
        Element child = ecmElement(current);
        element.appendChild(child);
      }
    }
    return element;
  }

  /**
   * SupercasId is unpadded lowercase hex of a long. Pid is lowercase hex and Port is decimal, both
   * masked to 16 bits. Visible is the true or false of isEnabled.
   */
  private Element ecmElement(ChannelInfo route) {
    Element element;
    element = document.createElement("Ecm");
    element.setAttribute("SupercasId", "0x" + Long.toHexString(route.getId()));
    element.setAttribute("Pid", "0x" + Integer.toHexString(route.getServiceId() 
            & 0xffff));
    element.setAttribute("Criteria", route.getName());
    element.setAttribute("Visible", Boolean.toString(route.isEnabled()));
    element.setAttribute("IpAddress", route.getAddress().getHostAddress());
    element.setAttribute("Port", Integer.toString(route.getPort() & 0xffff));
    return element;
  }

  /**
   * DataId comes from getServiceId as decimal, Pid from getAudioPid as lowercase hex, and
   * MaxBitrate from getVideoPid as decimal, all keeping 16 bits.
   */
  private Element emmElement(ConnectionConfig route) {
    Element element;
    element = document.createElement("Emm");
    element.setAttribute("SupercasId", "0x" + Long.toHexString(route.getId()));
    element.setAttribute("DataId", Integer.toString(route.getServiceId() & 0xffff));
    element.setAttribute("Pid", "0x" + Integer.toHexString(route.getAudioPid() & 
            0xffff));
    element.setAttribute("MaxBitrate", Integer.toString(route.getVideoPid() & 0xffff));
    element.setAttribute("Visible", Boolean.toString(route.isEnabled()));
    element.setAttribute("IpAddress", route.getAddress().getHostAddress());
    element.setAttribute("Port", Integer.toString(route.getPort() & 0xffff));
    return element;
  }

  /**
   * The PID attributes are written only for a MuxFilter. The original PID is whatever
   * findKeyByValue returns for the component's channel id, and the remapped PID is that channel id
   * masked to 16 bits, so -1 gives 0xFFFF. muxer must be non-null because getHost is called after
   * the branch.
   */
  private Element ghostComponentElement(ChannelTiming component,
          MuxEntry muxer) {
    Element element;
    element = document.createElement("GhostComponent");
    // BitRate is taken from the component's getTimestamp, unmasked.
    element.setAttribute("BitRate", Integer.toString(component.getTimestamp()));
    if (muxer instanceof MuxFilter) {
      MuxFilter filter = (MuxFilter) muxer;
      short source = filter.findKeyByValue(component.getChannelId());
      short value = component.getChannelId();
      element.setAttribute("OriginalPid", "0x" + Integer.toHexString(source).toUpperCase());
      element.setAttribute("RemappedPid", "0x" + Integer.toHexString(value & 0xffff).toUpperCase());
    }
    Element child = inputElement(muxer.getHost());
    element.appendChild(child);
    return element;
  }
}

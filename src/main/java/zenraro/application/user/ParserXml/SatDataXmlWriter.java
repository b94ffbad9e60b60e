/*
 * Serializes a SystemData tree to an XML file. writeToFile first calls buildDocument, which
 * creates a fresh DOM document into the shared document field, then walks each exported
 * broadcaster. The create methods nest in the same order as the data: broadcaster, network,
 * transponder, program, PID. Each of them builds nodes from that shared document, so it must be
 * set before any of them runs. The finished DOM is then serialized in ISO-8859-1, with indentation
 * and an optional DOCTYPE system id, and written to the path given at construction.
 */
package zenraro.application.user.ParserXml;

import zenraro.NetException;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.CaDescriptor;
import zenraro.satdata.ElementaryStream;
import zenraro.satdata.FrequencyRange;
import zenraro.satdata.Network;
import zenraro.satdata.Service;
import zenraro.satdata.SystemData;
import zenraro.satdata.TStream;
import zenraro.satdata.TablePair;
import zenraro.satdata.TuningParams;
import zenraro.tables.ShortPair;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.DescriptorList;

import com.cytaria.polarcommons.Base64Codec;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * Classe permettant de cr&eacute;er et d'&eacute;crire des fichiers
 * XML &agrave; partir d'une structure de donn&eacute;es 'SystemData'
 */
public final class SatDataXmlWriter {
	/**
	 * Chemin du fichier XML de destination.
	 */
	private String outputPath;

	/**
	 * Written as the DOCTYPE system id only when not empty. writeToFile calls equals on it, so a
	 * null value makes every write fail.
	 */
	private String doctypeSystem = "";

	/**
	 * Le document DOM construit.
	 */
	protected Document document;

	/**
	 * Encodes each descriptor payload into the rawBytes attribute of a Descriptor element.
	 */
	protected Base64Codec b64;

	/**
	 * Constructeur de la classe <B>SatDataXmlWriter</B>.
	 * @param OutputPath Le nom du fichier de destination.
	 * @param sDoctypeSystem Le DOCTYPE system &agrave; &eacute;crire, ou "" pour aucun.
	 */
	public SatDataXmlWriter(String OutputPath, String sDoctypeSystem) {
		super();

		this.outputPath = OutputPath;

		this.doctypeSystem = sDoctypeSystem;

		// One codec is created per writer and reused for every descriptor it writes.
		b64 = new Base64Codec();
	}

	/**
	 * Emits one Descriptor child per list item, in the list's order. An empty list gives an empty
	 * Descriptors element, which is why both callers check the total length first.
	 */
	private Element createDescriptorsElement(DescriptorList dl) {
		Element descriptorsNode;
		Element descriptorNode;

		descriptorsNode = document.createElement("Descriptors");

		Vector descrData = dl.getItems();

		for (Iterator it = descrData.iterator(); it.hasNext();) {
			BaseDescriptor bpd = (BaseDescriptor) it.next();

			descriptorNode = document.createElement("Descriptor");
			descriptorNode.setAttribute("rawBytes", b64.encode(bpd.getPayload()));

			descriptorsNode.appendChild(descriptorNode);
		}

		return descriptorsNode;
	}

	/**
	 * Attributes come from the broadcaster's own property names. Children always follow the same
	 * order: every DefaultFrequency, then every Band, then every Network.
	 */
	private Element createBroadcasterElement(Broadcaster broadcaster) {
		String attrName[] = broadcaster.getPropertyNames();

		Element BroadcasterNode = document.createElement("Broadcaster");

		for (int i = 0; i < attrName.length; i++) {
			BroadcasterNode.setAttribute(attrName[i], broadcaster.getProperty(attrName[i]));
		}

		Enumeration e = broadcaster.getDefaultFrequencyElements();

		for (; e.hasMoreElements();) {
			TuningParams tuningParams = (TuningParams) e.nextElement();

			BroadcasterNode.appendChild(createDefaultFrequencyElement(tuningParams));
		}

		e = broadcaster.getFrequencyRanges().elements();

		for (; e.hasMoreElements();) {
			FrequencyRange fRange = (FrequencyRange) e.nextElement();

			BroadcasterNode.appendChild(createBandElement(fRange));
		}

		e = broadcaster.getTransportElements();

		for (; e.hasMoreElements();) {
			Network network = (Network) e.nextElement();

			BroadcasterNode.appendChild(createNetworkElement(network));
		}

		return BroadcasterNode;
	}

	/**
	 * One attribute per TuningParams field name, so the attribute set changes only if that name
	 * list changes.
	 */
	private Element createDefaultFrequencyElement(TuningParams tuningParams) {
		String fieldName[] = TuningParams.getFieldNames();

		Element defaultFreqElement = document.createElement("DefaultFrequency");

		for (int i = 0; i < fieldName.length; i++) {
			defaultFreqElement.setAttribute(fieldName[i], tuningParams.getValue(fieldName[i]));
		}

		return defaultFreqElement;
	}

	/**
	 * Maps a FrequencyRange onto fixed attribute names.
	 */
	private Element createBandElement(FrequencyRange fRange) {
		Element bandElement = document.createElement("Band");

		// Only the low 8 bits are kept, so a slot of -1 is written as 255 rather than as a
		// negative number.
		bandElement.setAttribute("BandId", Integer.toString(fRange.getSlot() & 0xFF));
		bandElement.setAttribute("BandName", fRange.getLabel());
		bandElement.setAttribute("FirstFrequency", Long.toString(fRange.getRangeStart() & 0xFFFFFFFFFFFFFFFFl));
		bandElement.setAttribute("LastFrequency", Long.toString(fRange.getRangeEnd() & 0xFFFFFFFFFFFFFFFFl));
		bandElement.setAttribute("FirstChannel", Integer.toString(fRange.getBaseIndex()));
		bandElement.setAttribute("LastChannel", Integer.toString(fRange.getLastIndex()));
		bandElement.setAttribute("Bandwidth", Integer.toString(fRange.getStepMhz()));
		bandElement.setAttribute("Mode", Integer.toString(fRange.getPolarization() & 0xFF));

		return bandElement;
	}

	/**
	 * Attributes come first. Then comes the optional DeliverySystemInfo, then one Platform per
	 * table pair, then one Transponder per transport stream key.
	 */
	private Element createNetworkElement(Network network) {
		String attrName[] = Network.getFieldNames();

		Element networkElement = document.createElement("Network");

		for (int i = 0; i < attrName.length; i++) {
			networkElement.setAttribute(attrName[i], network.getFieldValue(attrName[i]));
		}

		// Seuls les r&eacute;seaux de type 0, 16 et 3 portent leurs param&egrave;tres de r&eacute;ception
		if (network.getNetworkType() == 0 || network.getNetworkType() == 16 || network.getNetworkType() == 3) {
			networkElement.appendChild(createDeliverySystemElement(network.getLinkage()));
		}

		TablePair pair = null;
		Enumeration e = network.getPlatforms().elements();

		for (; e.hasMoreElements();) {
			pair = (TablePair) e.nextElement();

			networkElement.appendChild(createPlatformElement(pair));
		}

		ShortPair key = null;

		e = network.getTransportStreamKeys();

		for (; e.hasMoreElements();) {
			key = (ShortPair) e.nextElement();

			// Each key is resolved to its stream through its major part only.
			TStream stream = network.findTransportStream(key.getMajor(), (short) -2);

			networkElement.appendChild(createTransponderElement(stream));
		}

		return networkElement;
	}

	/**
	 * Cette m&eacute;thode cr&eacute;e l'&eacute;l&eacute;ment DeliverySystemInfo
	 * @param linkage Les param&egrave;tres de r&eacute;ception &agrave; d&eacute;crire
	 * @return L'&eacute;l&eacute;ment XML cr&eacute;&eacute;, ou null si linkage est null
	 */
	private Element createDeliverySystemElement(TuningParams linkage) {
		Element deliverySystemElement = null;

		if (linkage != null) {
			String fieldName[] = TuningParams.getFieldNames();

			deliverySystemElement = document.createElement("DeliverySystemInfo");

			for (int i = 0; i < fieldName.length; i++) {
				deliverySystemElement.setAttribute(fieldName[i], linkage.getValue(fieldName[i]));
			}
		}

		return deliverySystemElement;
	}

	/**
	 * Names come from the pair's first table and providers from its second. Each entry keeps its
	 * code, its text and its charset, and is written in the order its table's keys enumerate.
	 */
	private Element createPlatformElement(TablePair pair) {
		Element Platform = document.createElement("Platform");

		Platform.setAttribute("PlatformId", Integer.toString(pair.getIndex()));

		String nameCode = null;
		String providerCode = null;
		Enumeration e = pair.getFirstTable().keys();

		for (; e.hasMoreElements();) {
			nameCode = (String) e.nextElement();
			Platform.appendChild(createNameElement(nameCode, pair.getFirstTable().getValue(nameCode), pair.getFirstTable().getCharset(nameCode)));
		}

		e = pair.getSecondTable().keys();

		for (; e.hasMoreElements();) {
			providerCode = (String) e.nextElement();
			Platform.appendChild(createProviderElement(providerCode, pair.getSecondTable().getValue(providerCode), pair.getSecondTable().getCharset(providerCode)));
		}

		return Platform;
	}

	private Element createNameElement(String key, String value, String charSet) {
		Element Name = document.createElement("Name");

		Name.setAttribute("Code", key);
		Name.setAttribute("Name", value);
		Name.setAttribute("NameCharset", charSet);

		return Name;
	}

	/**
	 * Builds the same attributes as createNameElement and differs only in the element name.
	 */
	private Element createProviderElement(String key, String value, String charSet) {
		Element Provider = document.createElement("Provider");

		Provider.setAttribute("Code", key);
		Provider.setAttribute("Name", value);
		Provider.setAttribute("NameCharset", charSet);

		return Provider;
	}

	/**
	 * Children follow a fixed order: DeliverySystemInfo built from the stream's range, then
	 * GhostComponents, then one CAInfo per descriptor, then the ProgramInfo elements.
	 */
	private Element createTransponderElement(TStream stream) {
		String fieldName[] = TStream.getAttributeNames();

		Element transponder = document.createElement("Transponder");

		for (int i = 0; i < fieldName.length; i++) {
			transponder.setAttribute(fieldName[i], stream.getAttribute(fieldName[i]));
		}

		transponder.appendChild(createDeliverySystemElement(stream.getRange()));

		// GhostComponents is left out entirely when the count is zero, rather than written empty.
		if (stream.ghostComponentCount() > 0) {
			Element ghostService = document.createElement("GhostComponents");

			ElementaryStream ghostPID = null;

			Enumeration e = stream.ghostComponentElements();

			for (; e.hasMoreElements();) {
				ghostPID = (ElementaryStream) e.nextElement();

				ghostService.appendChild(createPidElement(ghostPID));
			}

			transponder.appendChild(ghostService);
		}

		CaDescriptor cad = null;
		Enumeration e = stream.getDescriptors().elements();

		for (; e.hasMoreElements();) {
			cad = (CaDescriptor) e.nextElement();

			transponder.appendChild(createCaInfoElement(cad));
		}

		// Modulation 0 : les entr&eacute;es sont r&eacute;parties en deux groupes (0 et 1)
		if (stream.getRange().getModulation() == 0) {
			Service entry = null;
			// Program ids are enumerated as boxed Double values and unboxed to look up the entry
			// within the same group.
			e = stream.programIdsOf((byte) 0);

			for (; e.hasMoreElements();) {
				entry = stream.getEntry(((Double) e.nextElement()).doubleValue(), (byte) 0);

				transponder.appendChild(createProgramInfoElement(entry));
			}

			// Group 1 is written only after all of group 0, so group 0 programs always come first
			// in the transponder.
			e = stream.programIdsOf((byte) 1);

			for (; e.hasMoreElements();) {
				entry = stream.getEntry(((Double) e.nextElement()).doubleValue(), (byte) 1);

				transponder.appendChild(createProgramInfoElement(entry));
			}

			// Modulation 0 returns here, so its entries are never written a second time through
			// entryProgramIds.
			return transponder;
		}

		// Any other modulation writes one ProgramInfo per entry, without grouping.
		Enumeration e2 = stream.entryProgramIds();

		for (; e2.hasMoreElements();) {
			Service entry = stream.getEntry(((Double) e2.nextElement()).doubleValue());

			transponder.appendChild(createProgramInfoElement(entry));
		}

		return transponder;
	}

	/**
	 * Attributes come first. Then come AllowedCountries from the extras and DisallowedCountries
	 * from the ancillary list, each only when the list is non-null and non-empty. After those come
	 * CAInfo per component, Descriptors when the table info has a non-zero length, and one PID per
	 * sub-service.
	 */
	private Element createProgramInfoElement(Service service) {
		Element serviceElement = null;

		serviceElement = document.createElement("ProgramInfo");

		String fieldName[] = Service.getPropertyNames();

		for (int i = 0; i < fieldName.length; i++) {
			serviceElement.setAttribute(fieldName[i], service.getProperty(fieldName[i]));
		}

		Vector tmpExtras = service.getExtras();

		if ((tmpExtras != null) && (tmpExtras.size() > 0)) {
			serviceElement.appendChild(createAllowedCountriesElement(tmpExtras));
		}

		Vector tmpAncillary = service.getAncillary();

		if ((tmpAncillary != null) && (tmpAncillary.size() > 0)) {
			serviceElement.appendChild(createDisallowedCountriesElement(tmpAncillary));
		}

		CaDescriptor ca = null;
		Enumeration e = service.getComponents().elements();

		for (; e.hasMoreElements();) {
			ca = (CaDescriptor) e.nextElement();

			serviceElement.appendChild(createCaInfoElement(ca));
		}

		DescriptorList dl = service.getTableInfo();

		if (dl.getTotalLength() != 0) {
			serviceElement.appendChild(createDescriptorsElement(dl));
		}

		Vector tmpSubServices = service.getSubServices();

		for (Iterator it = tmpSubServices.iterator(); it.hasNext();) {
			ElementaryStream subservice = (ElementaryStream) it.next();

			serviceElement.appendChild(createPidElement(subservice));
		}

		return serviceElement;
	}

	/**
	 * Each vector item must be a String. It becomes the Name attribute of one Country child, in
	 * index order.
	 */
	private Element createAllowedCountriesElement(Vector tmpExtras) {
		int i;
		Element allowedCountriesElement = document.createElement("AllowedCountries");

		Element countryElement = null;

		for (i = 0; i < tmpExtras.size(); i++) {
			countryElement = document.createElement("Country");
			countryElement.setAttribute("Name", (String) tmpExtras.get(i));
			allowedCountriesElement.appendChild(countryElement);
		}

		return allowedCountriesElement;
	}

	/**
	 * Follows the same Country layout as createAllowedCountriesElement, under a
	 * DisallowedCountries parent.
	 */
	private Element createDisallowedCountriesElement(Vector tmpExtras) {
		int i;
		Element allowedCountriesElement = document.createElement("DisallowedCountries");
		Element countryElement = null;

		for (i = 0; i < tmpExtras.size(); i++) {
			countryElement = document.createElement("Country");
			countryElement.setAttribute("Name", (String) tmpExtras.get(i));
			allowedCountriesElement.appendChild(countryElement);
		}

		return allowedCountriesElement;
	}

	/**
	 * Attribute names come from CaDescriptor's own field list, so every CAInfo in the file has the
	 * same attribute set.
	 */
	private Element createCaInfoElement(CaDescriptor ca) {
		Element CA = document.createElement("CAInfo");

		String fieldNames[] = CaDescriptor.getFieldNames();

		for (int i = 0; i < fieldNames.length; i++) {
			CA.setAttribute(fieldNames[i], ca.getValue(fieldNames[i]));
		}

		return CA;
	}

	private Element createTargetElement(String target) {
		Element Target = document.createElement("Target");

		Target.setAttribute("Target", target);

		return Target;
	}

	/**
	 * Attributes come first, then one CAInfo per component. A Target child is added only when the
	 * type name is non-null, and Descriptors only when the descriptor table has a positive total
	 * length.
	 */
	private Element createPidElement(ElementaryStream pid) {
		String fieldNames[] = ElementaryStream.getFieldNames();

		Element pidElement = document.createElement("PID");

		for (int i = 0; i < fieldNames.length; i++)
			pidElement.setAttribute(fieldNames[i], pid.getFieldValue(fieldNames[i]));

		CaDescriptor ca = null;
		Enumeration e = pid.getComponents().elements();

		for (; e.hasMoreElements();) {
			ca = (CaDescriptor) e.nextElement();

			pidElement.appendChild(createCaInfoElement(ca));
		}

		String targetName = pid.getTypeName();

		if (targetName != null) {
			pidElement.appendChild(createTargetElement(targetName));
		}

		DescriptorList dl = pid.getDescriptorTable();

		if (dl.getTotalLength() > 0) {
			pidElement.appendChild(createDescriptorsElement(dl));
		}

		return pidElement;
	}

	/**
	 * The argument is cast to SystemData. Any object of another type ends up as the generic
	 * NetException below.
	 */
	private void buildDocument(Object system) throws NetException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();

			// The DOM root element and its document type are both named InfoZenraro.
			DocumentType dt = impl.createDocumentType("InfoZenraro", "", "SystemData.dtd");

			// Each call creates a new document and replaces the previous one, so repeated writes
			// never accumulate nodes.
			document = impl.createDocument("", "InfoZenraro", dt);
			Element rootElement = document.getDocumentElement();

			Broadcaster broadcaster = null;
			SystemData systemData = (SystemData) system;

			// Every group id is looked up and tested by broadcaster type before being exported.
			Enumeration e = systemData.allGroupIds();

			for (; e.hasMoreElements();) {
				int user = ((Integer) e.nextElement()).intValue();
				broadcaster = systemData.getGroup(-1, user);

				// Les diffuseurs de type 2 et 12 ne sont pas export&eacute;s
				if (broadcaster.getType() != 2) {
					if (broadcaster.getType() != 12) {
						rootElement.appendChild(createBroadcasterElement(broadcaster));
					}
				}
			}
		} catch (ParserConfigurationException pce) {
			throw new NetException("Parser Factory Error:" + pce.getMessage());
		} catch (Exception e) {
			// This catch covers every failure other than parser configuration, such as a bad cast
			// or an error from a create method. The original message is lost here.
			throw new NetException("Error creating DOM document.");
		}
	}

	/**
	 * The output file is opened only after the transform into memory succeeds. A build or
	 * transform failure therefore leaves any existing file at outputPath untouched.
	 */
	public final void writeToFile(Object system) throws NetException {
		try {
			buildDocument(system);

			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();

			transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
			transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");

			// An empty doctypeSystem leaves the DOCTYPE_SYSTEM output property unset.
			if (!doctypeSystem.equals("")) {
				transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, this.doctypeSystem);
			}

			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			DOMSource source = new DOMSource(document);

			ByteArrayOutputStream ByteArrayO = new ByteArrayOutputStream();

			StreamResult result = new StreamResult(ByteArrayO);

			transformer.transform(source, result);
			ByteArrayO = (ByteArrayOutputStream) result.getOutputStream();

			// Those bytes are decoded and encoded again in ISO-8859-1, so they reach the file as the
			// header declares them.
			String temp = ByteArrayO.toString("ISO-8859-1");
			FileOutputStream fileO = new FileOutputStream(outputPath);

			try {
				fileO.write(temp.getBytes("ISO-8859-1"));
				fileO.flush();
			} finally {
				// The stream is closed even when write or flush throws. The failure then reaches
				// the catch below and is wrapped with the path.
				fileO.close();
			}
		} catch (TransformerException tere) {
			throw new NetException("Error Transforming Dom Document ", tere);
		} catch (Exception e) {
			throw new NetException("Error writing " + outputPath, e);
		}
	}
}

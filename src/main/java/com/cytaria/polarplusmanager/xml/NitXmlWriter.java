package com.cytaria.polarplusmanager.xml;

import zenraro.ByteCodec;
import zenraro.tables.PagedSection;
import zenraro.tables.SectionPacket;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Element;

/**
 * Generates an XML document from a PagedSection object.
 *
 */
public final class NitXmlWriter extends XmlDocumentWriter {

	/**
	 * The value of this member is set in the constructor.
	 */
	private PagedSection tables = null;

	/**
	 * A simple construtor.
	 * @param fileName The path and name of the file to write the XML document to.
	 * @param tables The PagedSection object to base the XML generation on.
	 */
	public NitXmlWriter(String fileName, PagedSection tables) {
		super(fileName);
		this.tables = tables;
	}

	/**
	 * Builds a document whose root NitInformation holds a single NIT element. No document type is
	 * attached, unlike the writers that pass a DTD name.
	 */
	@Override
	protected void buildDocument() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		DOMImplementation domImpl = db.getDOMImplementation();
		document = domImpl.createDocument("", "NitInformation", null);
		Element root = document.getDocumentElement();
		root.appendChild(this.createNitElement());
	}

	/**
	 * Creates the NIT element holding one Section element per section packet.
	 * @return Returns the NIT DOM Element.
	 */
	private Element createNitElement() {

		Element nit = document.createElement("NIT");

		// Sections are written in the order getNested returns them. Any entry that is not a
		// SectionPacket ends the build with a ClassCastException.
		for (Object o : tables.getNested()) {
			SectionPacket section = (SectionPacket)o;
			nit.appendChild(this.createSectionElement(section));
		}

		return nit;
	}

	/**
	 * Creates a subelement of the PagedSection element.
	 * @param section The section packet to base the sub element on.
	 * @return Returns an Element representation of a SectionPacket instance.
	 */
	private Element createSectionElement(SectionPacket section) {

		Element sectionElement = document.createElement("Section");

		// The whole serialized packet goes into one attribute as colon-separated hex bytes.
		sectionElement.setAttribute("data",
				ByteCodec.bytesToHexColon(section.toBytes()));

		return sectionElement;

	}

}

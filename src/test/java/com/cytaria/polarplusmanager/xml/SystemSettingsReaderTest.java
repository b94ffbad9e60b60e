/*
 * Checks SystemSettingsReader against a small DTD written beside each file: a full round trip
 * through SystemSettingsXmlWriter, and three files it must refuse. The DTD declares each element
 * the writer emits. GeneralConfiguration's three numbers are required, and every LastManualSearch
 * attribute is implied. write puts the DTD and the XML into the same temporary folder. The DTD has
 * to be written first, because a DOCTYPE names it by a relative path.
 */
package com.cytaria.polarplusmanager.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenraro.NetException;
import zenraro.application.user.SystemSettings;

public class SystemSettingsReaderTest {

	/** The file is validated against SystemSettings.dtd, which lies beside it. */
	private static final String DTD =
		"<!ELEMENT SystemSettings ANY>\n"
		+ "<!ELEMENT GeneralConfiguration ANY>\n"
		+ "<!ATTLIST GeneralConfiguration readTimeout CDATA #REQUIRED daysLogConfig CDATA #REQUIRED deviceOffTimeout CDATA #REQUIRED>\n"
		+ "<!ELEMENT Languages ANY><!ATTLIST Languages selected CDATA #REQUIRED>\n"
		+ "<!ELEMENT Language EMPTY><!ATTLIST Language id CDATA #REQUIRED>\n"
		+ "<!ELEMENT Profiles ANY><!ATTLIST Profiles selected CDATA #REQUIRED>\n"
		+ "<!ELEMENT Profile EMPTY><!ATTLIST Profile id CDATA #REQUIRED>\n"
		+ "<!ELEMENT StreamingConfiguration EMPTY><!ATTLIST StreamingConfiguration classDMulticastAddress CDATA #REQUIRED>\n"
		+ "<!ELEMENT LastManualSearch EMPTY><!ATTLIST LastManualSearch Frequency CDATA #IMPLIED Polarization CDATA #IMPLIED"
		+ " Modulation CDATA #IMPLIED SymbolRate CDATA #IMPLIED fecInner CDATA #IMPLIED TransmissionMode CDATA #IMPLIED"
		+ " Zone CDATA #IMPLIED Bandwidth CDATA #IMPLIED Subzone CDATA #IMPLIED BroadcasterId CDATA #IMPLIED Hierarchy CDATA #IMPLIED>\n"
		+ "<!ELEMENT ConfigurationLastPath EMPTY><!ATTLIST ConfigurationLastPath value CDATA #REQUIRED>\n"
		+ "<!ELEMENT FirmwareLastPath EMPTY><!ATTLIST FirmwareLastPath value CDATA #REQUIRED>\n"
		+ "<!ELEMENT LicenceLastPath EMPTY><!ATTLIST LicenceLastPath value CDATA #REQUIRED>\n"
		+ "<!ELEMENT DatabaseLastPath EMPTY><!ATTLIST DatabaseLastPath value CDATA #REQUIRED>\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedSettingsReadBack() throws Exception {
		// The DTD is written first so it is present when the saved file is read back.
		write("SystemSettings.dtd", DTD);
		// createDefault supplies the language list that is compared after reading; the test
		// overrides only single values on top of it.
		SystemSettings settings = SystemSettings.createDefault();
		settings.setTimeout(7000);
		settings.setDaysLogConfig(12);
		settings.setDeviceOffTimeout(45);
		settings.setLanguage("French");
		settings.setMulticastAddress("234.5.1.2");
		settings.setConfigDirectory("cfgdir");
		settings.setFirmwareDirectory("fwdir");
		settings.setLicenseDirectory("licdir");
		settings.setBackupDirectory("dbdir");
		String file = new File(folder.getRoot(), "settings.xml").getPath();
		new SystemSettingsXmlWriter(file, settings).save();

		SystemSettingsReader reader = new SystemSettingsReader(file);
		reader.read();
		SystemSettings read = reader.getSettings();

		assertEquals(7000, read.getTimeout());
		assertEquals(12, read.getDaysLogConfig());
		assertEquals(45, read.getDeviceOffTimeout());
		assertEquals("French", read.getLanguage());
		// The whole language list from createDefault must come back equal, not just the selected
		// language.
		assertEquals(settings.getLanguages(), read.getLanguages());
		assertEquals("234.5.1.2", read.getMulticastAddress());
		assertEquals("cfgdir", read.getConfigDirectory());
		assertEquals("fwdir", read.getFirmwareDirectory());
		assertEquals("licdir", read.getLicenseDirectory());
		assertEquals("dbdir", read.getBackupDirectory());
	}

	@Test
	public void fileNotMatchingItsDtdOrWithBadNumberFails() throws Exception {
		write("SystemSettings.dtd", DTD);
		// SystemSettings is declared ANY, so an empty root passes the DTD. Its refusal must
		// therefore come from the reader requiring GeneralConfiguration.
		expectFailure(write("nogeneral.xml", "<!DOCTYPE SystemSettings SYSTEM \"SystemSettings.dtd\"><SystemSettings/>"));
		// Other is not declared in the DTD, so validation rejects it.
		expectFailure(write("unknown.xml", "<!DOCTYPE SystemSettings SYSTEM \"SystemSettings.dtd\"><SystemSettings><Other/></SystemSettings>"));
		// readTimeout x satisfies the DTD, where it is CDATA, so this failure comes from the
		// reader's number parsing.
		expectFailure(write("badnumber.xml", "<!DOCTYPE SystemSettings SYSTEM \"SystemSettings.dtd\"><SystemSettings>"
				+ "<GeneralConfiguration readTimeout=\"x\" daysLogConfig=\"1\" deviceOffTimeout=\"1\"/></SystemSettings>"));
	}

	private String write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("ISO-8859-1"));
		out.close();
		return file.getPath();
	}

	private static void expectFailure(String file) {
		try {
			// The AssertionError from fail is not caught, so a file that reads without
			// NetException fails the test.
			new SystemSettingsReader(file).read();
			fail("NetException expected for " + file);
		} catch (NetException expected) {
		}
	}
}

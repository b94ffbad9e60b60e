/*
 * Checks that ConfigurationFileReader resolves the File attributes of a site file against the
 * folder holding that file. It also checks that the reader refuses a reference that leaves the
 * folder, or a file lacking a required element. Each case writes its XML into the temporary folder
 * through write, and expectFailure passes only when load throws NetException.
 */
package com.cytaria.polarplusmanager.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenraro.NetException;

public class ConfigurationFileReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void referencesResolveInsideTheFolderOfTheFile() throws Exception {
		String file = write("site.xml", "<PegasoConfiguration>"
				+ "<EtherTV-COFDM-Config File=\"site/MUX-MOD_site.xml\"/>"
				+ "<EtherTV-DVBS-A-Config File=\"site/SAT-A_site.xml\"/>"
				+ "</PegasoConfiguration>");

		ConfigurationFileReader reader = new ConfigurationFileReader(file);
		reader.load();

		String parent = folder.getRoot().getPath();
		// A relative path such as site/MUX-MOD_site.xml is joined to the folder with
		// File.separator. The forward slash inside it is expected back unchanged.
		assertEquals(parent + File.separator + "site/MUX-MOD_site.xml", reader.getCofdmConfigPath());
		assertEquals(parent + File.separator + "site/SAT-A_site.xml", reader.getDvbsAConfigPath());
		// The DVB-S B and C elements are absent, and their paths come back null rather than
		// causing a failure.
		assertNull(reader.getDvbsBConfigPath());
		assertNull(reader.getDvbsCConfigPath());
	}

	@Test
	public void referenceOutsideTheFolderOrMissingRequiredElementFails() throws Exception {
		// ../cofdm.xml points above the folder and must fail, even though both required elements
		// are present.
		expectFailure(write("escape.xml", "<PegasoConfiguration>"
				+ "<EtherTV-COFDM-Config File=\"../cofdm.xml\"/>"
				+ "<EtherTV-DVBS-A-Config File=\"site/a.xml\"/>"
				+ "</PegasoConfiguration>"));
		// Only the COFDM reference is given. Since B and C are optional, the missing DVB-S A
		// element is what must cause this failure.
		expectFailure(write("nosata.xml", "<PegasoConfiguration>"
				+ "<EtherTV-COFDM-Config File=\"site/cofdm.xml\"/>"
				+ "</PegasoConfiguration>"));
	}

	private String write(String name, String xml) throws Exception {
		File file = new File(folder.getRoot(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(xml.getBytes("ISO-8859-1"));
		out.close();
		return file.getPath();
	}

	private static void expectFailure(String file) {
		try {
			new ConfigurationFileReader(file).load();
			// fail throws AssertionError, which the NetException catch does not swallow, so a load
			// that succeeds fails the test.
			fail("NetException expected for " + file);
		} catch (NetException expected) {
		}
	}
}

/*
 * Checks that scan data read by BroadcasterDataHandler, saved by BroadcasterDataWriter and parsed
 * again still holds the example's values, and that BroadcasterDataHandler and DevicesListParser
 * throw NetException on a file that breaks its DTD. Every input file is written by inTmp into the
 * temporary folder next to copies of both DTDs, so the relative SYSTEM id in each DOCTYPE resolves
 * there.
 */
package com.cytaria.ppmcl.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenraro.NetException;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.TStream;

/**
 * The scan data file (-scan writes it, -configure reads it) and the devices list file: the scan
 * data survives a write and read back, and each reader refuses a file that breaks its DTD.
 */
public class XmlFilesTest
{
	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so files from one test never
	 * reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Copies both DTDs from examples/ppmcl, a path relative to the working directory, before
	 * writing the file. REPLACE_EXISTING lets a second call in the same test run without failing
	 * on the copies already there.
	 */
	private File inTmp(String name, String content) throws Exception
	{
		for (String dtd : new String[] {"BroadcasterData.dtd", "PpmclDevicesList.dtd"})
			Files.copy(Paths.get("examples/ppmcl", dtd), tmp.getRoot().toPath().resolve(dtd), StandardCopyOption.REPLACE_EXISTING);
		Path p = tmp.getRoot().toPath().resolve(name);
		Files.write(p, content.getBytes("ISO-8859-1"));
		return p.toFile();
	}

	@Test
	public void scanDataIsWrittenAndReadBack() throws Exception
	{
		File example = inTmp("in.xml", new String(Files.readAllBytes(Paths.get("examples/ppmcl/scan.xml")), "ISO-8859-1"));
		Broadcaster read = new BroadcasterDataHandler(example.getPath()).parse();
		File out = new File(tmp.getRoot(), "out.xml");
		// The file written here is what the asserts below check, after it has been parsed once
		// more.
		new BroadcasterDataWriter(out.getPath(), read).save();
		Broadcaster again = new BroadcasterDataHandler(out.getPath()).parse();

		assertEquals(1, again.getBroadcasterId());
		// The ids, name and numbers asserted here must match examples/ppmcl/scan.xml; changing
		// that file means changing these values.
		TStream ts = again.findTransportByKey(1, "Red Uno").findTransportStreamById((short) 10);
		assertEquals(11778000, ts.getRange().getFrequency());
		assertEquals("Dos", ts.getEntry((short) 2).getName());
		assertEquals(512, ts.getEntry((short) 2).getPmtPid());
	}

	@Test
	public void readersRefuseFilesThatBreakTheirDtd() throws Exception
	{
		// The Transponder element has no attributes at all, which the DTD must refuse.
		File scan = inTmp("scan.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE BroadcasterData SYSTEM \"BroadcasterData.dtd\">\n"
				+ "<BroadcasterData BroadcasterId=\"1\"><Network NetworkId=\"1\" NetworkName=\"n\" NetworkType=\"0\">"
				+ "<Transponder/></Network></BroadcasterData>\n");
		try
		{
			// Only a NetException counts as a refusal; any other exception escapes and errors the
			// test.
			new BroadcasterDataHandler(scan.getPath()).parse();
			fail("scan data with a Transponder without id was read");
		}
		catch (NetException e)
		{
			// refused
		}
		// The Device element has ComponentType and ID but no IP attribute.
		File list = inTmp("devices.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE PpmclDevicesList SYSTEM \"PpmclDevicesList.dtd\">\n"
				+ "<PpmclDevicesList><Device ComponentType=\"417\" ID=\"0\"/></PpmclDevicesList>\n");
		try
		{
			new DevicesListParser(list.getPath()).load();
			fail("a device without IP was read");
		}
		catch (NetException e)
		{
			// refused
		}
	}
}

package com.cytaria.ppmcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cytaria.polarplusmanager.DeviceManager;
import com.cytaria.ppmcl.xml.DevicesListParser;

import stubs.device.DeviceStandIn;
import zenraro.application.user.SystemSettings;

/**
 * Each ppmcl command as main makes it, on files the test writes. The licence system is absent
 * here and refuses, so the tool itself ends at its check, and -scan and -configure, which ask the
 * licence when they connect, stop there: no scan file, nothing configured on the device stand-in.
 * (-scan also needs the channel data OriginalData.xml in the working directory, absent here.)
 */
public class PpmclCommandsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The files the program reads and writes in its working directory: the example settings, and
	 * the device lists it saves in a scratch folder.
	 */
	@BeforeClass
	public static void workingFiles() throws Exception
	{
		File scratch = Files.createTempDirectory("ppmcl").toFile();
		scratch.deleteOnExit();
		new File(scratch, "devices.xml").deleteOnExit();
		new File(scratch, "remote.xml").deleteOnExit();
		setStatic(SystemSettings.class, "settingsFileName", new File("examples/ppmcl/SystemSettings.xml").getAbsolutePath());
		setStatic(zenraro.application.user.DeviceManager.class, "devicesFileName", new File(scratch, "devices.xml").getPath());
		setStatic(zenraro.application.user.DeviceManager.class, "remoteDevicesFileName", new File(scratch, "remote.xml").getPath());
	}

	private static void setStatic(Class<?> c, String name, String value) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private File copy(String name) throws Exception
	{
		File f = new File(tmp.getRoot(), name);
		Files.copy(Paths.get("examples/ppmcl", name), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	/** The device stand-in on the port the device list implies (16384), if that port is free. */
	private DeviceStandIn standIn() throws Exception
	{
		try (ServerSocket probe = new ServerSocket(16384))
		{
		}
		catch (Exception e)
		{
			Assume.assumeTrue("port 16384 busy", false);
		}
		File data = new File(tmp.getRoot(), "transponders.txt");
		Files.write(data.toPath(), "11778000 1 Uno\n11778000 2 Dos\n".getBytes("US-ASCII"));
		DeviceStandIn device = new DeviceStandIn(data, null);
		device.start(16384);
		return device;
	}

	@Test
	public void toolEndsAtTheRefusedLicence() throws Exception
	{
		File out = new File(tmp.getRoot(), "list.xml");
		PpmclApplication.main(new String[] {"-list", "-o", out.getPath()});
		assertFalse(out.exists());
	}

	@Test
	public void listWritesTheDevicesFound() throws Exception
	{
		copy("PpmclDevicesList.dtd");
		File out = new File(tmp.getRoot(), "list.xml");
		new ListCommand(out.getPath()).execute();
		DevicesListParser read = new DevicesListParser(out.getPath());
		read.load();
		assertEquals(DeviceManager.getInstance().getDevices().isEmpty(), read.findDevice(0) == null);
	}

	@Test
	public void scanWritesNoScanFileHere() throws Exception
	{
		copy("PpmclDevicesList.dtd");
		File devices = copy("devices.xml");
		DeviceStandIn device = standIn();
		File out = new File(tmp.getRoot(), "scan.xml");
		try
		{
			new ScanCommand(0, devices.getPath(), 1, out.getPath()).execute();
		}
		finally
		{
			device.stop();
		}
		assertFalse(out.exists());
		assertTrue(device.getServices().isEmpty());
	}

	@Test
	public void configureSendsNothingBehindTheLicence() throws Exception
	{
		for (String dtd : new String[] {"PpmclDevicesList.dtd", "StreamingConfiguration.dtd", "BroadcasterData.dtd"})
			copy(dtd);
		File devices = copy("devices.xml");
		File scan = copy("scan.xml");
		File services = copy("services.xml");
		DeviceStandIn device = standIn();
		try
		{
			new ConfigureCommand(0, devices.getPath(), scan.getPath(), services.getPath()).execute();
		}
		finally
		{
			device.stop();
		}
		assertTrue(device.getServices().isEmpty());
	}
}

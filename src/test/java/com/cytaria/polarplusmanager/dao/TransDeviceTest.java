package com.cytaria.polarplusmanager.dao;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.File;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cytaria.polarcommons.sdp.SessionDescription;

import stubs.device.DeviceStandIn;
import zenraro.application.user.Address;
import zenraro.application.user.MultiInputService;
import zenraro.satdata.ElementaryStream;

/**
 * A transcoded service made through a transcoder announced on the device stand-in, as the
 * window's Start (setService) and Refresh (getAllStreaming) do, behind the licence check.
 */
public class TransDeviceTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Three Raw-RTP components on three ports: the service reads back with its name, its source and its destinations. */
	@Test
	public void createdServiceReadsBackWithItsNameAndSource() throws Exception
	{
		File data = tmp.newFile("transponders.txt");
		Files.write(data.toPath(), "units 7ff 1 400 1\n".getBytes(StandardCharsets.US_ASCII));
		DeviceStandIn standIn = new DeviceStandIn(data, null);
		String sdp = "v=0\r\no=EtherTV_TRANSC 1 1 IN IP4 127.0.0.1\r\ns=NONE\r\nt=0 0\r\nm=application 16384 udp 0\r\n"
				+ "a=x-product:7ff 1 400 1\r\na=x-ethertv-firmware:3.9.6.3\r\n";
		TransDevice device = (TransDevice) DeviceFactory.parseEntry(new SessionDescription(sdp.getBytes(StandardCharsets.UTF_8)));
		device.setPort(standIn.start(0));
		device.driver = device.createDriver(0);
		MultiInputService service = new MultiInputService();
		// A non-ASCII name written as UTF-8 must come back unchanged, which checks the round trip
		// of the name's encoding.
		service.setServiceName("Canal \u00f1 HD", "UTF-8");
		service.setInputAddress("239.10.0.1", 5000);
		service.setTranscodeSettings(zenraro.application.user.StreamFormat.defaults());
		service.setTransportMode((byte) 6);
		service.setPids(new ElementaryStream[] {new ElementaryStream((short) 0x101, (byte) 0x1b),
				new ElementaryStream((short) 0x102, (byte) 0x03), new ElementaryStream((short) 0x103, (byte) 0x03)});
		// Ports 6000 to 6002 give three destinations on the same group address, one for each of
		// the three streams set above.
		for (int port = 6000; port <= 6002; port++)
			service.addDestination(new Address("239.20.0.1", port, 50000));
		try
		{
			// The driver is opened before setService and closed in the finally block, whatever the
			// assertions do.
			device.getController().getNewDriver().open();
			device.setService(service, null);
			Vector read = device.getAllStreaming();
			MultiInputService back = (MultiInputService) read.get(0);
			assertEquals("Canal \u00f1 HD", back.getServiceName());
			assertEquals("239.10.0.1:5000", back.getPrimaryDestination().getHost() + ":" + back.getPrimaryDestination().getPort());
			assertEquals("239.20.0.1:6000,6001,6002", back.getAddressPortsText());
		}
		finally
		{
			device.getController().getNewDriver().closeDevice();
			standIn.stop();
		}
	}
}

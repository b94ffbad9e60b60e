package com.cytaria.polarplusmanager.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;

import stubs.device.DeviceStandIn;
import zenraro.newDriver.RpcManager;

/**
 * Removing all services of a device restarts it, on the device stand-in.
 */
public class AbstractDeviceTest
{
	@Test
	public void deleteAllServicesRestartsTheDevice() throws Exception
	{
		File data = File.createTempFile("transponders", ".txt");
		data.deleteOnExit();
		Files.write(data.toPath(), "11778000 7 Siete\n11778000 9 Nueve\n".getBytes("US-ASCII"));
		DeviceStandIn standIn = new DeviceStandIn(data, null);
		DvbsDevice device = new DvbsDevice();
		device.setAddress(InetAddress.getLoopbackAddress());
		device.setPort(standIn.start(0));
		device.setSecondaryUnit(new DeviceId((byte) 0, true, true));
		device.driver = device.createDriver(0);
		RpcManager rpc = device.getController().getNewDriver();
		try
		{
			rpc.open();
			rpc.setTunerConfiguration(ByteBuffer.allocate(32).putInt(18, 11778000).array());
			assertEquals(2, standIn.getServices().size());
			device.deleteAllServices();
			// the restart is sent without waiting for a reply
			for (int i = 0; i < 100 && !standIn.getServices().isEmpty(); i++)
				Thread.sleep(20);
			assertTrue(standIn.getServices().isEmpty());
		}
		finally
		{
			rpc.closeDevice();
			standIn.stop();
		}
	}

	@Test
	public void deleteAllServicesRestartsAnOlderDriverDevice() throws Exception
	{
		File data = File.createTempFile("transponders", ".txt");
		data.deleteOnExit();
		DeviceStandIn standIn = new DeviceStandIn(data, null);
		DvbsDevice device = new DvbsDevice();
		device.setAddress(InetAddress.getLoopbackAddress());
		device.setPort(standIn.start(0));
		device.driver = device.createDriver(0);
		try
		{
			// the restart reply is read: a refused or unanswered restart throws here
			device.deleteAllServices();
		}
		finally
		{
			standIn.stop();
		}
	}
}

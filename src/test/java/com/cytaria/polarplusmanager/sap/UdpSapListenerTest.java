package com.cytaria.polarplusmanager.sap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cytaria.polarcommons.sap.SapPacket;
import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.DeviceManager;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DeviceFactory;
import com.cytaria.polarplusmanager.userinterface.MainWindowActionsTest;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;

import org.junit.Test;

import zenraro.application.user.ServiceListPanel;
import zenraro.application.user.StreamInfo;

public class UdpSapListenerTest {

	@Test
	public void announcementReceivedOnLoopbackIsQueuedAndItsSdpParses() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		DatagramSocket probe = new DatagramSocket(0, loopback);
		int port = probe.getLocalPort();
		probe.close();

		SapDiscovery queue = new SapDiscovery();
		UdpSapListener listener = new UdpSapListener(loopback, port, queue);
		listener.start();
		try {
			byte[] sap = sapAnnouncement("v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=Encoder 1\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n");
			DatagramSocket sender = new DatagramSocket();
			SapPacket received = null;
			// The listener may still be opening its socket, so the datagram is sent again until it arrives.
			for (int i = 0; i < 20 && received == null; i++) {
				sender.send(new DatagramPacket(sap, sap.length, loopback, port));
				received = (SapPacket) queue.poll(250, TimeUnit.MILLISECONDS);
			}
			sender.close();

			assertNotNull(received);
			assertEquals("application/sdp", received.getPayloadType());
			SessionDescription sdp = new SessionDescription(received.getPayload());
			assertEquals("Encoder 1", sdp.getSessionName());
			assertEquals(loopback, sdp.getOriginAddress());
		} finally {
			listener.interrupt();
			listener.join(5000);
		}
	}

	/** An announced MPTS stream is kept by the device announcing it (dropped while UserStream left its device type unset). */
	@Test
	public void announcedMptsStreamIsKeptByItsDevice() throws Exception {
		MainWindowActionsTest.writeSettings();
		AbstractDevice source = held("EtherTV_DVBS_Q", "127.0.0.2");
		try {
			announceMpts("239.61.0.1", 6100);
			assertNotNull(source.getService("239.61.0.1:6100"));
		} finally {
			DeviceManager.getInstance().removeDevice(source);
		}
	}

	/**
	 * Streams announced UP stay in an IPMUX's Available Services when the list is rebuilt (it keeps
	 * status 1, which no parser set), and are not at the end of the countdown the status poll
	 * removes them at.
	 */
	@Test
	public void announcedStreamsStayInAvailableServicesWhenTheListIsRebuilt() throws Exception {
		MainWindowActionsTest.writeSettings();
		AbstractDevice source = held("EtherTV_DVBS_Q", "127.0.0.2");
		AbstractDevice ipmux = held("IPMUX", "127.0.0.1");
		try {
			announceMpts("239.61.0.1", 6100);
			announceMpts("239.61.0.2", 6102);
			DeviceManager.getInstance().setActiveDevice(ipmux);
			ServiceListPanel list = new ServiceListPanel();
			list.refresh();
			Field table = ServiceListPanel.class.getDeclaredField("serviceTable");
			table.setAccessible(true);
			assertEquals(2, ((JTable) table.get(list)).getRowCount());
			for (Object stream : source.getServices())
				assertTrue(((StreamInfo) stream).getCountdown() > 0);
		} finally {
			DeviceManager.getInstance().setActiveDevice(null);
			DeviceManager.getInstance().removeDevice(source);
			DeviceManager.getInstance().removeDevice(ipmux);
		}
	}

	/** A device as its announcement makes it, held by the device manager as addDevice keeps it (behind its licence read). */
	private static AbstractDevice held(String user, String address) throws Exception {
		String sdp = "v=0\r\no=" + user + " 1 1 IN IP4 " + address + "\r\ns=NONE\r\nt=0 0\r\nm=application 16384 udp 0\r\n";
		AbstractDevice device = DeviceFactory.parseEntry(new SessionDescription(sdp.getBytes("US-ASCII")));
		DeviceManager.getInstance().getDeviceTable().put(address + device.getDeviceType(), device);
		device.setInitialized(true);
		return device;
	}

	/** An MPTS stream of the DVB-S device at 127.0.0.2, announced UP, handed to the discovery thread as the listener queues it. */
	private static void announceMpts(String address, int port) throws Exception {
		byte[] sap = sapAnnouncement("v=0\r\no=EtherTV_DVBS_Q " + port + " 1 IN IP4 127.0.0.2\r\ns=MPTS\r\nt=0 0\r\na=x-level:UP\r\n"
				+ "m=video " + port + " udp 33\r\nc=IN IP4 " + address + "/16\r\na=x-ethertv-tsmode:MPTS\r\n");
		Method process = SapDiscoveryThread.class.getDeclaredMethod("processAnnouncement", SapPacket.class);
		process.setAccessible(true);
		process.invoke(new SapDiscoveryThread(null), new SapPacket(sap, sap.length));
	}

	/** SAP v1 announcement, IPv4 origin 127.0.0.1, no authentication, with a payload type. */
	private static byte[] sapAnnouncement(String sdp) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x20);
		out.write(0);
		out.write(0x12);
		out.write(0x34);
		out.write(new byte[] {127, 0, 0, 1});
		out.write("application/sdp".getBytes("US-ASCII"));
		out.write(0);
		out.write(sdp.getBytes("UTF-8"));
		return out.toByteArray();
	}
}

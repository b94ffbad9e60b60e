/*
 * Checks that services built from SDP announcements are stored by a device under an address:port
 * key, so two services that share a port but not an address both stay. The helper builds the
 * announcement text and wraps it in SdpStreamParser, which the device accepts as a StreamInfo.
 */
package zenraro.application.user;

import static org.junit.Assert.assertEquals;

import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;

import org.junit.Test;

public class SdpStreamParserTest
{
	/**
	 * Builds a minimal SDP announcement from the arguments: the session name, the connection
	 * address with the /16 multicast TTL suffix on the c= line, and the video port. The text is
	 * encoded as US-ASCII.
	 */
	private static StreamInfo announced(String name, String address, int port) throws Exception
	{
		String sdp = "v=0\r\no=EtherTV_DVBS_Q 1 1 IN IP4 127.0.0.1\r\ns=" + name + "\r\nc=IN IP4 " + address
				+ "/16\r\nt=0 0\r\nm=video " + port + " RTP/AVP 33\r\n";
		return new SdpStreamParser(new SessionDescription(sdp.getBytes("US-ASCII")));
	}

	/** Services announced on the same port but at other addresses are kept apart by the device. */
	@Test
	public void servicesOnTheSamePortKeepTheirOwnKeys() throws Exception
	{
		AbstractDevice device = new DvbsDevice();
		device.setInitialized(true);
		device.addService(announced("Service One", "239.1.1.1", 1234));
		device.addService(announced("Service Two", "239.1.1.2", 1234));
		device.addService(announced("Service Three", "239.1.1.3", 1240));

		assertEquals(3, device.getServices().size());
		assertEquals("Service One", device.getService("239.1.1.1:1234").getName());
		assertEquals("Service Two", device.getService("239.1.1.2:1234").getName());
	}
}

/*
 * Parses an SDP announcement built from CRLF-ended lines. The tests check the session-level
 * fields, attributes and media count, and the text that toString writes back. They also cover a
 * value containing "m=", a UTF-8 name with no charset attribute, and a description with no
 * complete origin.
 */
package com.cytaria.polarcommons.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class SessionDescriptionTest {

	private static final String SDP = "v=0\r\n"
			+ "o=- 1234 5 IN IP4 127.0.0.1\r\n"
			+ "s=News channel\r\n"
			+ "c=IN IP4 239.1.1.1/16\r\n"
			+ "t=0 0\r\n"
			+ "a=charset:UTF-8\r\n"
			+ "a=tool:x:y\r\n"
			+ "m=video 5000 RTP/AVP 33\r\n";

	@Test
	public void parsesSessionLevelAndMediaOfAnAnnouncement() throws Exception {
		SessionDescription sd = new SessionDescription(SDP.getBytes(StandardCharsets.UTF_8));
		assertEquals("News channel", sd.getSessionName());
		// From "o=- 1234 5 ...", the second field is the session id and the third is the version.
		assertEquals(1234L, sd.getOriginSessionId());
		assertEquals(5L, sd.getOriginSessionVersion());
		assertEquals("127.0.0.1", sd.getOriginAddress().getHostAddress());
		// Only the first colon separates the name, so the value keeps "x:y".
		assertEquals("x:y", sd.getAttribute("tool").get(0));
		assertEquals(1, sd.getMediaDescriptions().size());
		// Writing the description back must reproduce the name and media lines.
		String again = sd.toString();
		assertTrue(again, again.contains("s=News channel\r\n"));
		assertTrue(again, again.contains("m=video 5000"));
	}

	@Test
	public void valueHoldingMEqualsStaysInItsLine() throws Exception {
		// "Program=News" contains "m=N", which must not start a second media description.
		String sdp = SDP.replace("s=News channel\r\n", "s=News channel\r\ni=Program=News\r\n");
		SessionDescription sd = new SessionDescription(sdp.getBytes(StandardCharsets.UTF_8));
		assertEquals(1, sd.getMediaDescriptions().size());
		assertTrue(sd.toString(), sd.toString().contains("i=Program=News\r\n"));
	}

	@Test
	public void utf8SessionNameWithoutCharsetIsKept() throws Exception {
		// The charset attribute is removed, so the name bytes must still decode as UTF-8.
		String sdp = SDP.replace("s=News channel", "s=T\u00e9l\u00e9 Sud").replace("a=charset:UTF-8\r\n", "");
		SessionDescription sd = new SessionDescription(sdp.getBytes(StandardCharsets.UTF_8));
		assertEquals("T\u00e9l\u00e9 Sud", sd.getSessionName());
	}

	@Test
	public void incompleteOriginIsNotWritten() {
		SessionDescription sd = new SessionDescription();
		sd.setSessionNameAndCharset("x", "UTF-8");
		// With no origin line set, toString gives null.
		assertNull(sd.toString());
	}
}

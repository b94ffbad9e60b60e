/*
 * The test builds a one-device tree with one port, which holds one stream address and one program
 * parsed from an SDP text. It then calls refreshPort and checks the port node's children, reached
 * as root, then device, then port.
 */
package zenraro.application.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import javax.swing.tree.TreeNode;

import org.junit.Test;

import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.dao.DvbsDevice;

/**
 * The device tree: ports and the programs under them.
 */
public class DeviceTreeModelTest {

	/** refreshPort rebuilds a port's address nodes and keeps the programs added under it. */
	@Test
	public void refreshPortKeepsItsPrograms() throws Exception {
		DeviceTreeModel model = new DeviceTreeModel();
		DvbsDevice device = new DvbsDevice();
		UserStream port = new UserStream(4);
		port.getStreamAddresses().add(new StreamAddress(2, 100));
		String sdp = "v=0\r\no=EtherTV_DVBS_Q 1 1 IN IP4 127.0.0.2\r\ns=News\r\nt=0 0\r\n"
				+ "m=video 6100 udp 33\r\nc=IN IP4 239.61.0.1/16\r\na=x-iptv-videopid:100\r\n";
		StreamInfo2 program = new StreamInfo2(new SessionDescription(sdp.getBytes(StandardCharsets.UTF_8)));
		model.addDevice(device);
		model.addPort(port, device);
		model.addProgram(program, port, device);

		model.refreshPort(port, device);

		// After the refresh the port still has two children, with the address node first and the
		// kept program node second.
		TreeNode portNode = ((TreeNode) model.getRoot()).getChildAt(0).getChildAt(0);
		assertEquals(2, portNode.getChildCount());
		assertTrue(portNode.getChildAt(1) instanceof StreamInfo2Node);
	}
}

package zenraro.application.user;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * An output port (stream) of a device in the device tree; the user object is the StreamInfo.
 */
public class StreamNode extends DefaultMutableTreeNode {

	public StreamNode(StreamInfo item) {
		super(item);
	}

	public StreamInfo getService() {
		return (StreamInfo) getUserObject();
	}
}

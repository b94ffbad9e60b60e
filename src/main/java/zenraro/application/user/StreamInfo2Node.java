package zenraro.application.user;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A program of an output port in the device tree; the user object is the StreamInfo2.
 */
public class StreamInfo2Node extends DefaultMutableTreeNode {

	public StreamInfo2Node(StreamInfo2 item) {
		super(item);
	}

	public StreamInfo2 getStreamInfo2() {
		return (StreamInfo2) getUserObject();
	}
}

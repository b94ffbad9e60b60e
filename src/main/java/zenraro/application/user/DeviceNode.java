package zenraro.application.user;

import com.cytaria.polarplusmanager.dao.AbstractDevice;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A device (or cluster member) in the device tree; the user object is the AbstractDevice.
 */
public class DeviceNode extends DefaultMutableTreeNode {

	public DeviceNode(AbstractDevice item) {
		super(item);
	}

	public AbstractDevice getDevice() {
		return (AbstractDevice) getUserObject();
	}
}

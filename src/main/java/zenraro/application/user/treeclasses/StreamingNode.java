/*
 * Builds a fixed tree branch, titled "Streaming data", of seven labelled rows and fills them from
 * a ServiceConfig. The rows are created and attached once in the constructor, in the order program
 * number, service type, service name, provider, PMT PID, PCR PID, hierarchy. updateStreamInfo only
 * changes their values. The model is handed to the rows but not stored, and no tree model event is
 * fired here.
 */
package zenraro.application.user.treeclasses;

import zenraro.application.user.ServiceConfig;
import zenraro.tables.descriptor.ServiceDescriptor;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Description for the streaming data.
 */
public final class StreamingNode extends DefaultMutableTreeNode
{
    private LabelNode 	programNumber;
    private LabelNode 	pmtPid;
    private LabelNode 	pcrPid;
    private LabelNode 	serviceType;
    private LabelNode 	serviceName;
    private LabelNode 	serviceProvider;
    private LabelNode	hierarchy;

	/**
	 * Create new node for the streaming elements.
	 *
	 * @param model <code>DefaultTreeModel</code> for this node.
	 */
	public StreamingNode(DefaultTreeModel model){

		programNumber	 = new LabelNode("Program Number", model);
		pmtPid			 = new LabelNode("PMT PID", model);
		pcrPid			 = new LabelNode("PCR PID", model);
		serviceType		 = new LabelNode("Service Type", model);
		serviceName		 = new LabelNode("Service Name", model);
		serviceProvider  = new LabelNode("Service Provider", model);
		hierarchy		 = new LabelNode("Hierarchy", model);
		this.add(programNumber);
		this.add(serviceType);
		this.add(serviceName);
		this.add(serviceProvider);
		this.add(pmtPid);
		this.add(pcrPid);
		this.add(hierarchy);

		this.setUserObject("Streaming data");
	}

	/**
	 * Update the streamed information.
	 *
	 * @param config <code>ServiceConfig</code> that holds the data.
	 */
	public final void updateStreamInfo(ServiceConfig config){
		try{
			// Each PID row shows the low 16 bits as upper-case hex followed by the decimal value,
			// e.g. 500 becomes "0x1F4 (500)"; the mask keeps a negative input from printing as
			// eight hex digits.
			programNumber.setValue("0x" + Integer.toHexString(config.getPmtPid()
												&0xffff).toUpperCase() + " ("
												+ Integer.toString(config.getPmtPid() & 0xffff) + ")");
			pmtPid.setValue("0x" + Integer.toHexString(config.getAudioPid()
												&0xffff).toUpperCase() + " ("
												+ Integer.toString(config.getAudioPid() & 0xffff) + ")");
			pcrPid.setValue("0x" + Integer.toHexString(config.getPcrPid()
												&0xffff).toUpperCase() + " ("
												+ Integer.toString(config.getPcrPid() & 0xffff) + ")");
			// Service type shows the low 8 bits in hex, then the name ServiceDescriptor gives for
			// the unmasked value, e.g. 1 gives "0x1 - " followed by that name.
			serviceType.setValue("0x" + Integer.toHexString(config.getMode()
												&0xff).toUpperCase() + " - "
												+ ServiceDescriptor.getServiceTypeName(config.getMode()));
			serviceName.setValue(config.getServiceName());
			serviceProvider.setValue(config.getProviderName());
			// Only an encryption type of exactly 1 is labelled low priority; every other value,
			// including 0, shows as high, e.g. 1 gives "1 - LOW Priority".
			String priority = "HIGH Priority";
				if(config.getEncryptionType()==1){
	            	priority = "LOW Priority";
	            }
			hierarchy.setValue(Integer.toString((config.getEncryptionType()
										& 0xff)) + " - " + priority);
        }
        catch(Exception e){
			// A failure in any getter, such as a null config, blanks all seven rows, including
			// rows already filled before the failure.
			programNumber.setValue("");
			pmtPid.setValue("");
			pcrPid.setValue("");
			serviceType.setValue("");
            serviceName.setValue("");
			serviceProvider.setValue("");
			hierarchy.setValue("");
        }
    }
}

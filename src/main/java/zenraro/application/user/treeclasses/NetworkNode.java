/*
 * Displays a network as a branch with its id, name, multilanguage names and a reference transport
 * stream signal node. update copies each value from the Network and hands the linkage and device
 * to the signal node. On any exception every child is reset, with null passed to the names and
 * signal nodes. The model is notified once at the end either way.
 */
package zenraro.application.user.treeclasses;

import zenraro.satdata.Network;
import com.cytaria.polarplusmanager.dao.AbstractDevice;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public final class NetworkNode extends DefaultMutableTreeNode {
  
  private LabelNode networkIdNode;
  public LabelNode networkNameNode;
  private MultilanguageNamesNode namesNode;
  private SignalNode referenceTsNode;              // Transport Stream
  
  DefaultTreeModel treeModel;
  
  /* ---------------------------------------------- */  
  /* 	C O N S T R U C T O R S                       */   
  /* ---------------------------------------------- */  
  public NetworkNode(DefaultTreeModel treeModel){
     super();
     networkIdNode = new LabelNode("Network Id", treeModel);
     networkNameNode = new LabelNode("Network Name", treeModel);
     namesNode = new MultilanguageNamesNode("Multilanguage Network Names", treeModel);
     referenceTsNode = new SignalNode("Reference Transport Stream", treeModel);
     
     add(networkIdNode);
     add(networkNameNode);
     add(namesNode);
     add(referenceTsNode);
     
     setUserObject("Network data");
     this.treeModel = treeModel;
  }
  /* ---------------------------------------------- */  
  /* 	M E T H O D S                                 */   
  /* ---------------------------------------------- */  
  public final void update(Network theNet, AbstractDevice open3system){
    try{    
      // The id is masked to 16 bits and shown as lower-case hex plus decimal, e.g. 4096 gives
      // "0x1000 (4096)", and -1 shows as "0xffff (65535)".
      networkIdNode.setValue("0x" + Integer.toString((theNet.getNetworkId()&0xFFFF),16) + " (" + Integer.toString((theNet.getNetworkId()&0xFFFF)) + ")");
      networkNameNode.setValue(theNet.getNetworkName());
      namesNode.update(theNet.getDescriptors());
      // The device argument is passed through unchanged.
      referenceTsNode.updateSignal(theNet.getLinkage(), open3system);
    }catch (Exception e){
        networkIdNode.setValue("");
        networkNameNode.setValue("");
        namesNode.update(null);
        referenceTsNode.updateSignal(null, null);
    }
    treeModel.nodeStructureChanged(this);
  }
}

/*
 * Displays a subzone as an id label and a name label. It can be filled from a Network, using its
 * network id and name, or from a ServiceConfig, using its transport id and name. Both overloads
 * share the same id format and the same blank-on-failure handling, and both notify the tree model
 * at the end.
 */
package zenraro.application.user.treeclasses;

import zenraro.application.user.ServiceConfig;
import zenraro.satdata.Network;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public final class SubzoneNode extends DefaultMutableTreeNode {
  private LabelNode subzoneIdNode;
  public LabelNode subzoneNameNode;
  
  DefaultTreeModel treeModel;
  
/* ---------------------------------------------- */  
/* 	C O N S T R U C T O R S                       */   
/* ---------------------------------------------- */
  public SubzoneNode(DefaultTreeModel treeModel){
    super();
    subzoneIdNode = new LabelNode("Subzone Id", treeModel);
    subzoneNameNode = new LabelNode("Subzone Name", treeModel);
    add(subzoneIdNode);
    add(subzoneNameNode);
     
    setUserObject("Subzone data");
    this.treeModel = treeModel;
  }
  
/* ---------------------------------------------- */  
/* 	M E T H O D S                                 */   
/* ---------------------------------------------- */
  public final void update(Network theNet){
    try{    
       // The id is masked to 16 bits and shown as lower-case hex plus decimal, e.g. 43981 gives
       // "0xabcd (43981)".
       subzoneIdNode.setValue("0x" + Integer.toString((theNet.getNetworkId()&0xFFFF),16) + " (" + Integer.toString((theNet.getNetworkId()&0xFFFF)) + ")");
       subzoneNameNode.setValue(theNet.getNetworkName());
    }catch (Exception e){
        subzoneIdNode.setValue("");
        subzoneNameNode.setValue("");
    }
    treeModel.nodeStructureChanged(this);
  }  

  public final void update(ServiceConfig theCfg){
    try{    
       // Same format as the Network overload, with the transport id as the source.
       subzoneIdNode.setValue("0x" + Integer.toString((theCfg.getTransportId()&0xFFFF),16) + " (" + Integer.toString((theCfg.getTransportId()&0xFFFF)) + ")");
       subzoneNameNode.setValue(theCfg.getName());
    }catch (Exception e){
        subzoneIdNode.setValue("");
        subzoneNameNode.setValue("");
    }
    treeModel.nodeStructureChanged(this);
  }  
    
}

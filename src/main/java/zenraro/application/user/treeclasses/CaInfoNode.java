/*
 * Displays one CA descriptor as a branch with three fixed labels: system id, PID and private data.
 * update rewrites the label values and the branch title from the descriptor, then notifies the
 * tree model. If reading the descriptor fails, the three labels are blanked.
 */
package zenraro.application.user.treeclasses;

import zenraro.NetAddressUtils;
import zenraro.satdata.CaDescriptor;
import zenraro.tables.descriptor.ConditionalAccessDescriptor;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public final class CaInfoNode extends DefaultMutableTreeNode {
  private LabelNode caSystemIdNode;
  private LabelNode caPidNode;
  private LabelNode privateDataNode;
  
  DefaultTreeModel treeModel;
  
/* ---------------------------------------------- */  
/* 	C O N S T R U C T O R S                       */   
/* ---------------------------------------------- */  
  public CaInfoNode(DefaultTreeModel treeModel){
    super();
    caSystemIdNode = new LabelNode("CA System Id", treeModel);
    caPidNode = new LabelNode("CA PID", treeModel);
    privateDataNode = new LabelNode("CA Private Data", treeModel);
     
    add(caSystemIdNode);
    add(caPidNode);
    add(privateDataNode);
     
    setUserObject("CA Info");
    this.treeModel = treeModel;
  }

/* ---------------------------------------------- */  
/* 	M E T H O D S                                 */   
/* ---------------------------------------------- */ 
  public final void update(CaDescriptor theCa){
    try{
      caSystemIdNode.setValue(ConditionalAccessDescriptor.getSystemName(theCa.getSystemId()) + 
                        " (0x" + Integer.toHexString(theCa.getSystemId()).toUpperCase() + ")");
      // The PID is shown in upper-case hex and in decimal masked to 16 bits, e.g. 256 gives "0x100
      // (256)".
      caPidNode.setValue("0x" + Integer.toHexString(theCa.getPid()).toUpperCase() + " (" + Integer.toString(theCa.getPid()&0xFFFF) + ")");
      // Private data is rendered through the MAC-address formatter; a null array shows "no data".
      if (theCa.getPrivateData()!= null) privateDataNode.setValue(NetAddressUtils.formatMacAddress(theCa.getPrivateData()));
      else privateDataNode.setValue("no data");
      // The title uses the system id masked to 16 bits, e.g. 0x0B00 gives "CA Info 0xB00".
      setUserObject("CA Info 0x" + Integer.toHexString(theCa.getSystemId()&0xFFFF).toUpperCase());
    }catch (Exception e){
        caSystemIdNode.setValue(""); caPidNode.setValue(""); privateDataNode.setValue("");
    }
    treeModel.nodeStructureChanged(this);
  }
  
}

/*
 * Displays a transport stream as a branch with its id, two delivery-system signal nodes and, when
 * built with hasCat, a CAT info list. update fills the id, feeds the alternative range to the SI
 * node and the main range to the set node, and passes the descriptors to the CAT list. Any
 * exception resets every child, and the model is notified once at the end.
 */
package zenraro.application.user.treeclasses;

import zenraro.satdata.TStream;
import com.cytaria.polarplusmanager.dao.AbstractDevice;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public final class TransportStreamNode extends DefaultMutableTreeNode {
  
   LabelNode transportStreamIdNode;
   SignalNode deliverySiNode;
   SignalNode deliverySetNode;
   CaInfoListNode catInfoNode;
   
   DefaultTreeModel treeModel;
   
   /**
    * This is fixed at construction; catInfoNode exists only when it is true, so every use of
    * catInfoNode is guarded by this flag.
    */
   boolean hasCat;
   
  /* ---------------------------------------------- */  
  /* 	C O N S T R U C T O R S                       */   
  /* ---------------------------------------------- */  
  public TransportStreamNode(DefaultTreeModel treeModel, boolean hasCat){
     super();
     transportStreamIdNode = new LabelNode("Transport Stream Id", treeModel);
     deliverySiNode = new SignalNode("Delivery System Info (SI)", treeModel);
     deliverySetNode = new SignalNode("Delivery System Info (set)", treeModel);
     add(transportStreamIdNode);
     add(deliverySiNode);
     add(deliverySetNode);
     
     if(hasCat) {
        catInfoNode = new CaInfoListNode("CAT Info", treeModel);
        add(catInfoNode);
      }
        
     setUserObject("Transport Stream data");
     
     this.treeModel  = treeModel;
     this.hasCat     = hasCat;
  }
  
  /* ---------------------------------------------- */  
  /* 	M E T H O D S                                 */   
  /* ---------------------------------------------- */  
  public final void update(TStream myTs, AbstractDevice open3system){
    try{    
      // A stream id of -1 shows an empty value; other ids are masked to 16 bits, e.g. 4660 gives
      // "0x1234 (4660)".
      if(myTs.getStreamId() != -1){
          transportStreamIdNode.setValue("0x" + Integer.toString((myTs.getStreamId()&0xFFFF),16) + " (" + Integer.toString((myTs.getStreamId()&0xFFFF)) + ")");
	  } else {
          transportStreamIdNode.setValue("");
      }
      // Without an alternative range, the SI node is told to show no data, still with the device
      // passed through.
      if(myTs.getAltRange() != null)
          this.deliverySiNode.updateSignal(myTs.getAltRange(), open3system);
      else
          this.deliverySiNode.showNoData(null, open3system);
      this.deliverySetNode.updateSignal(myTs.getRange(), open3system);
      if(hasCat){
          this.catInfoNode.setCaInfos(myTs.getDescriptors());
      }
    }catch (Exception e){
        transportStreamIdNode.setValue(""); 
        deliverySiNode.showNoData(null, null);
        deliverySetNode.updateSignal(null, null);
        if(hasCat){
            this.catInfoNode.setCaInfos(null);
        }
    }
    treeModel.nodeStructureChanged(this);
  }
  
}

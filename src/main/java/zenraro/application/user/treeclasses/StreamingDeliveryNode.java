/*
 * Displays the streaming delivery settings of a ServiceConfig: target IP, target port, source port
 * and streaming mode. The four labels are created once and keep their order; update rewrites their
 * values and then notifies the tree model. A null config or any failing getter blanks all four
 * labels.
 */
package zenraro.application.user.treeclasses;

import zenraro.application.user.ServiceConfig;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public final class StreamingDeliveryNode extends DefaultMutableTreeNode {
  
  private LabelNode ipTargetNode;
  private LabelNode portTargetNode;
  private LabelNode portSourceNode;
  private LabelNode streamingModeNode;
  
  DefaultTreeModel treeModel;
  
  /* ---------------------------------------------- */  
  /* 	C O N S T R U C T O R S                       */   
  /* ---------------------------------------------- */  
  public StreamingDeliveryNode(DefaultTreeModel treeModel){
     super();
     ipTargetNode = new LabelNode("IP Target", treeModel);
     portTargetNode = new LabelNode("Port Target", treeModel);
     portSourceNode = new LabelNode("Port Source", treeModel);
     streamingModeNode = new LabelNode("Streaming Mode", treeModel);
     
     add(ipTargetNode);
     add(portTargetNode);
     add(portSourceNode);
     add(streamingModeNode);
     
     setUserObject("Streaming Delivery Data");
     this.treeModel = treeModel;
  }
  
  /* ---------------------------------------------- */  
  /* 	M E T H O D S                                 */   
  /* ---------------------------------------------- */  
  public final void update(ServiceConfig myConfig){
    try{    
       ipTargetNode.setValue(myConfig.getIpAddress());
       // Both ports are shown in plain decimal, and the source port value comes from
       // getControlPort.
       portTargetNode.setValue(Integer.toString(myConfig.getPort()));
       portSourceNode.setValue(Integer.toString(myConfig.getControlPort()));
       streamingModeNode.setValue(myConfig.getStreamTypeName());
    }catch (Exception e){
        // Labels already set before the failure are blanked too, so the branch does not keep a mix
        // of old and new values.
        ipTargetNode.setValue("");
        portTargetNode.setValue("");
        portSourceNode.setValue("");
        streamingModeNode.setValue("");
    }
    treeModel.nodeStructureChanged(this);
  }
  
}

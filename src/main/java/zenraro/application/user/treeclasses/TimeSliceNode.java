package zenraro.application.user.treeclasses;

import zenraro.satdata.ElementaryStream;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Branch with two fixed labels for time slicing and MPE-FEC. update replaces the value labels after
 * them.
 */
public final class TimeSliceNode extends DefaultMutableTreeNode {
  private LabelNode timeSliceNode;               
  private LabelNode mpeFecNode;        
  
  DefaultTreeModel treeModel;

  /* ---------------------------------------------- */  
  /* 	C O N S T R U C T O R S                       */   
  /* ---------------------------------------------- */  
  
  public TimeSliceNode(DefaultTreeModel treeModel){
    super();
    timeSliceNode = new LabelNode("", treeModel);
    mpeFecNode = new LabelNode("", treeModel);
     
    add(timeSliceNode);
    add(mpeFecNode);
     
    setUserObject("Time Slice and FEC Information");
    this.treeModel = treeModel;
  }

  /* ---------------------------------------------- */  
  /* 	M E T H O D S                                 */   
  /* ---------------------------------------------- */  
  public final void update(ElementaryStream theStream){
    while (getChildCount() > 2) remove(2);
    if (theStream.hasTeletext()){ 
       timeSliceNode.setValue("Time Slice used");                       // Time Slice used for this Elementary Stream
       LabelNode maxBurst = new LabelNode("Max Burst Size", treeModel); // Max Burst Size for Time Slice 
       // The size code is read from getPmtPid and decoded only when getStreamPid is 0. Code n
       // shows (n+1)*512 kbits, e.g. 2 gives 1536. Any other case shows "?".
       if (theStream.getStreamPid() == 0x00){
          switch (theStream.getPmtPid()){
          case 0x00: maxBurst.setValue("512 kbits"); break;
          case 0x01: maxBurst.setValue("1024 kbits"); break;
          case 0x02: maxBurst.setValue("1536 kbits"); break;
          case 0x03: maxBurst.setValue("2048 kbits"); break;
          default: maxBurst.setValue("?"); break;
          }
       }  else { maxBurst.setValue("?"); }
       add(maxBurst);  
    } else { timeSliceNode.setValue("Time Slice not used"); }
     
    if (theStream.hasSubtitle()){ 
       mpeFecNode.setValue("MPE-FEC used");                     // MPE-FEC used for this Elementary Stream
       LabelNode maxBurst = new LabelNode("MPE-FEC Frame rows", treeModel);                                              // Frame rows for MPE-FEC
       // Same rule for frame rows: code n shows (n+1)*256, e.g. 3 gives 1024.
       if (theStream.getStreamPid() == 0x00){
          switch (theStream.getPmtPid()){
          case 0x00: maxBurst.setValue("256"); break;
          case 0x01: maxBurst.setValue("512"); break;
          case 0x02: maxBurst.setValue("768"); break;
          case 0x03: maxBurst.setValue("1024"); break;
          default: maxBurst.setValue("?"); break;
          }
       } else { maxBurst.setValue("?"); }
       add(maxBurst);  
    }
    else{ mpeFecNode.setValue("MPE-FEC not used"); }
     
    treeModel.nodeStructureChanged(this);
  }
  
}

/*
 * Displays one elementary stream as a branch with its PID, a stream-type label and a CA info list.
 * update fills these from the ElementaryStream and appends a platform branch when the stream names
 * a platform and a tableHash is supplied. For type -12 it also appends time-slice and target
 * nodes. findServiceName supplies the language shown beside the stream type. Any exception blanks
 * the fixed labels and empties the CA list before the model is notified.
 */
package zenraro.application.user.treeclasses;

import zenraro.satdata.ElementaryStream;
import zenraro.satdata.TablePair;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.LanguageDescriptor;
import zenraro.tables.descriptor.LanguageEntry2;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public final class ElementaryStreamNode extends DefaultMutableTreeNode {
  private LabelNode pidNode;               // Elementary Stream PID
  private LabelNode streamTypeNode;
  private CaInfoListNode caInfoList;
  
  DefaultTreeModel treeModel;
  
  /* ---------------------------------------------- */  
  /* 	C O N S T R U C T O R S                       */   
  /* ---------------------------------------------- */  

  public ElementaryStreamNode(DefaultTreeModel treeModel){
     super();

     pidNode = new LabelNode("Elementary PID", treeModel);
     streamTypeNode = new LabelNode("Stream Type", treeModel);
     caInfoList = new CaInfoListNode("CA Info List", treeModel);
     
     add(pidNode);
     add(streamTypeNode);
     add(caInfoList);
     
     setUserObject("Elementary Stream Data");
     this.treeModel = treeModel;
  }
  
  /* ---------------------------------------------- */  
  /* 	M E T H O D S                                 */   
  /* ---------------------------------------------- */  

  public final void update(ElementaryStream theStream, Hashtable tableHash){
    try{    
      // This is called before any label is set, so an exception from the descriptor table leaves
      // every label to the catch block.
      String ServiceName = findServiceName(theStream);
      pidNode.setValue(theStream.getIdString());
      if (ServiceName != null){ streamTypeNode.setValue(theStream.describe() + " (" + ServiceName + ")");}
      else{ streamTypeNode.setValue(theStream.describe());}
      caInfoList.setCaInfos(theStream.getComponents());
      setUserObject("Elementary PID " + theStream.getIdString());
      if (theStream.getPlatformId() != 0 && tableHash != null){       
         // Hashtable keys are Integer platform ids. A missing id yields null, which
         // PlatformNode.update catches and shows as blank fields, while the node is still added.
         TablePair pairTables = (TablePair) tableHash.get(new Integer(theStream.getPlatformId()));
         PlatformNode platform = new PlatformNode(treeModel);
         platform.update(pairTables);
         add(platform);
      }
      if (theStream.getType() == -12){   // Time Slice
         TimeSliceNode timeSlice = new TimeSliceNode(treeModel);
         // The node is filled before it is attached; the nodeStructureChanged call at the end of
         // this method covers the new children.
         timeSlice.update(theStream);
         add(timeSlice);
         LabelNode target = new LabelNode("Target", treeModel);
         target.setValue(theStream.getTypeName());
         add(target);
      }
    }catch(Exception e){
        pidNode.setValue("");
        streamTypeNode.setValue("");
        caInfoList.setCaInfos(null);
    }
    treeModel.nodeStructureChanged(this);
  }

  // Returns the first entry of the first language descriptor, or null if there is none
  private static String findServiceName(ElementaryStream theStream){
    LanguageDescriptor ld = null;
    LanguageEntry2 le = null;
    for (BaseDescriptor descriptor : (Vector<BaseDescriptor>) theStream.getDescriptorTable().getDescriptors()){
       try{
          if (descriptor instanceof LanguageDescriptor){
             ld = (LanguageDescriptor) descriptor;
             // If the entry list is empty or its first entry fails, the exception is swallowed and
             // the search moves on to the next descriptor.
             le = (LanguageEntry2) ld.getEntries().firstElement();
             return (le.getLanguage());
          }
       }catch (Exception ee){ }
    }
    return(null);
  }
}

/*
 * Shows a list of CA descriptors as a tree branch, with one CaInfoNode child per descriptor or a
 * single "No data" placeholder label when there is nothing to show. setCaInfos builds the new
 * child nodes into a side vector before touching the tree. It then swaps them in and tells the
 * tree model that the branch changed.
 */
package zenraro.application.user.treeclasses;

import zenraro.satdata.CaDescriptor;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public final class CaInfoListNode extends DefaultMutableTreeNode {
  /**
   * Scratch list of the nodes built by the last setCaInfos call, emptied and refilled on every
   * call.
   */
  Vector caInfoNodes = new Vector(4);
  LabelNode placeholderNode;
  DefaultTreeModel treeModel;
  
/* ---------------------------------------------- */  
/* 	C O N S T R U C T O R S                       */   
/* ---------------------------------------------- */  
  public CaInfoListNode(String title, DefaultTreeModel treeModel){
    super();
    placeholderNode = new LabelNode("", treeModel); placeholderNode.setValue("No data");
    add(placeholderNode);
    setUserObject(title);
    this.treeModel = treeModel;
  }
  
/* ---------------------------------------------- */  
/* 	M E T H O D S                                 */   
/* ---------------------------------------------- */  
  public final void setCaInfos(Vector myVector){
    try{
       boolean isEmpty = true;
       caInfoNodes.removeAllElements();

       if (myVector != null){ 
          CaInfoNode tn = null;
          for (Enumeration e = myVector.elements() ; e.hasMoreElements() ;){
             tn = new CaInfoNode(treeModel);
             // Each element must be a CaDescriptor; anything else throws here, and the catch below
             // shows the placeholder instead of a partial list.
             tn.update((CaDescriptor) e.nextElement());
                 
             caInfoNodes.add(tn);
          }
       }
 
       removeAllChildren();
       for (Enumeration e = caInfoNodes.elements(); e.hasMoreElements();){
          isEmpty = false;
          add((CaInfoNode) e.nextElement()); 
       }
       
       if (isEmpty) add(placeholderNode);

    } catch(Exception e){
        removeAllChildren();
        add(placeholderNode);
    }
    treeModel.nodeStructureChanged(this);
  }

}

/*
 * Keeps a tree branch with one child node per elementary stream of a service, or a single
 * placeholder label when there are none. update builds a fresh node for each entry of the
 * service's sub-service list, then swaps them in as children and tells the shared tree model that
 * the branch changed.
 */
package zenraro.application.user.treeclasses;

import zenraro.satdata.ElementaryStream;
import zenraro.satdata.Service;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public final class ElementaryStreamsNode extends DefaultMutableTreeNode {

  private LabelNode placeholderNode;
  private Vector elementaryStreamNodes;
  DefaultTreeModel treeModel;
  
/* ---------------------------------------------- */  
/* 	C O N S T R U C T O R S                       */   
/* ---------------------------------------------- */  
  public ElementaryStreamsNode(){}  
  public ElementaryStreamsNode(DefaultTreeModel treeModel){
    super();
    elementaryStreamNodes = new Vector(6);
    // The placeholder is created once and reattached whenever the branch would otherwise be empty.
    placeholderNode = new LabelNode("", treeModel); placeholderNode.setValue("No elementary streams available");
    add(placeholderNode);
    setUserObject("Elementary Streams");
    this.treeModel = treeModel;
  }

/* ---------------------------------------------- */  
/* 	M E T H O D S                                 */   
/* ---------------------------------------------- */  
  public final void update(Service theService){
    // Passes no table map on to the stream nodes.
    update(theService,null);
  }
  
  public final void update(Service theService, Hashtable tableHash){
    try{
      boolean isEmpty = true;
      // Nodes are collected in this list before any child is removed, so a failure while building
      // reaches the catch block before the old children are touched.
      elementaryStreamNodes.removeAllElements();   
      ElementaryStreamNode tn = null;
      for (Enumeration e = theService.getSubServices().elements() ; e.hasMoreElements() ; ){
         tn = new ElementaryStreamNode(treeModel);        
         ElementaryStream es = (ElementaryStream) e.nextElement();
         tn.update(es, tableHash);
         elementaryStreamNodes.add(tn);
      }
      removeAllChildren();
      for (Enumeration e = elementaryStreamNodes.elements(); e.hasMoreElements();){
         isEmpty = false;
         add((ElementaryStreamNode) e.nextElement());      
      }
      
      // A service with no sub-services shows only the placeholder.
      if (isEmpty) add(placeholderNode);
    }catch(Exception e){
       removeAllChildren();
       add(placeholderNode);
    }
    // Runs on both the normal and the failure path so the tree view redraws this branch.
    treeModel.nodeStructureChanged(this);
  }
}

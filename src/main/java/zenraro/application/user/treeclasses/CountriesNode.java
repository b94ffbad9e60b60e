/*
 * Lists country strings as child labels under a titled branch. setCountries discards the old
 * children and adds one label per entry, or a single "No countries" label for null or empty input,
 * then notifies the tree model.
 */
package zenraro.application.user.treeclasses;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public final class CountriesNode extends DefaultMutableTreeNode {
  
  DefaultTreeModel treeModel;
  
/* ---------------------------------------------- */  
/* 	C O N S T R U C T O R S                       */   
/* ---------------------------------------------- */  
  public CountriesNode(String title, DefaultTreeModel treeModel){
    super();
    setUserObject(title);
    this.treeModel = treeModel;
  }

/* ---------------------------------------------- */  
/* 	M E T H O D S                                 */   
/* ---------------------------------------------- */  
  public final void setCountries(Vector myVector) {
    removeAllChildren();
    if (myVector == null || myVector.size() == 0){ 
       LabelNode tn = new LabelNode("", treeModel);
       tn.setValue("No countries");
       add(tn); 
    } else {
        LabelNode tn = null;
        for (int i=0; i<myVector.size();i++ ){
           tn = new LabelNode("", treeModel);
           // Each element must be a String; a ClassCastException here is not caught and reaches
           // the caller after the old children are already gone.
           tn.setValue((String) myVector.get(i));
           add(tn);
     }
    }
    treeModel.nodeStructureChanged(this);
  }
  
}

package zenraro.application.user.treeclasses;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Leaf whose text is "label : value", or the bare value when the label is empty.
 */
public final class LabelNode extends DefaultMutableTreeNode{
  private String label;
  DefaultTreeModel treeModel;
  /* ---------------------------------------------- */  
  /* 	C O N S T R U C T O R S                       */   
  /* ---------------------------------------------- */ 
  public LabelNode(String userObject, DefaultTreeModel treeModel){
    super();
    label = userObject;
    // treeModel is still unset here, so this first call never notifies the model.
    setValue("");
    this.treeModel = treeModel;
  }
  
  /* ---------------------------------------------- */  
  /* 	M E T H O D S                                 */   
  /* ---------------------------------------------- */
  public final void setValue(String value){
    try{
       if (label.length()>0) setUserObject(label + " : " + value);
       else setUserObject(value);
       if(treeModel==null) return;
       treeModel.nodeStructureChanged(this);
    }catch (Exception e){ }
  }
}

/*
 * Displays platform data from a TablePair: the pair's index as the platform id, the first table as
 * multilanguage platform names and the second as provider names. update fills the three children
 * and notifies the tree model. A null pair or any failure blanks the id and resets both name lists
 * to their placeholders.
 */
package zenraro.application.user.treeclasses;

import zenraro.satdata.TablePair;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public final class PlatformNode extends DefaultMutableTreeNode {
  private LabelNode platformIdNode;
  private MultilanguageNamesNode namesNode;
  private MultilanguageNamesNode providerNamesNode;
  
  DefaultTreeModel treeModel;
  
/* ---------------------------------------------- */  
/* 	C O N S T R U C T O R S                       */   
/* ---------------------------------------------- */  
  
  public PlatformNode(DefaultTreeModel treeModel){    
     super();
     platformIdNode = new LabelNode("Platform Id", treeModel);
     namesNode = new MultilanguageNamesNode("Multilanguage Platform Names", treeModel);
     providerNamesNode = new MultilanguageNamesNode("Multilanguage Platform Provider Names", treeModel);
     add(platformIdNode);
     add(namesNode);
     add(providerNamesNode);
     setUserObject("Platform Data");
     this.treeModel = treeModel;
  }
  
/* ---------------------------------------------- */  
/* 	M E T H O D S                                 */   
/* ---------------------------------------------- */  
  public final void update(TablePair tablePair){
    try{    
      // The index is shown in plain decimal, unlike the hex-and-decimal ids in the other nodes.
      platformIdNode.setValue(Integer.toString(tablePair.getIndex()));
      namesNode.update(tablePair.getFirstTable());
      providerNamesNode.update(tablePair.getSecondTable());
    }catch (Exception e){
       platformIdNode.setValue("");
       namesNode.update(null);
       providerNamesNode.update(null);  
    }
    treeModel.nodeStructureChanged(this);
  }
  
}

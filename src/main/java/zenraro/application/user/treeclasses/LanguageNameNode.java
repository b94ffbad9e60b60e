package zenraro.application.user.treeclasses;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * One language entry with a code label and a name label. The node has no user object of its own.
 */
public final class LanguageNameNode extends DefaultMutableTreeNode {
  private LabelNode languageCodeNode;               // Language Code for multilanguage service name
  private LabelNode nameNode;                       // Name for multilanguage service name
 
  DefaultTreeModel treeModel;
  
  /* ---------------------------------------------- */  
  /* 	C O N S T R U C T O R S                       */   
  /* ---------------------------------------------- */  
  public LanguageNameNode(DefaultTreeModel treeModel){
    super();
    languageCodeNode = new LabelNode("Language Code", treeModel);
    nameNode = new LabelNode("Name", treeModel);
     
    add(languageCodeNode);
    add(nameNode);
     
    this.treeModel = treeModel;
  }

  /* ---------------------------------------------- */  
  /* 	M E T H O D S                                 */   
  /* ---------------------------------------------- */  
  public final void setLanguage(String theLanguage, String theName){
    try{ 
      languageCodeNode.setValue(theLanguage); 
      nameNode.setValue(theName); 
    }catch (Exception e){
        // Failure blanks the language label only.
        languageCodeNode.setValue(""); languageCodeNode.setValue(""); 
    }
    treeModel.nodeStructureChanged(this);
  }

}

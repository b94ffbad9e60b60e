/*
 * Shows language-to-name pairs as a titled branch of LanguageNameNode children, or a placeholder
 * label when there are none. update walks the map's keys as language codes and pairs each with its
 * primary name. It builds all child nodes first, and only then swaps them in and notifies the tree
 * model. Passing null, as NetworkNode, PlatformNode and ProgramNode do in their catch blocks,
 * throws inside the try and leaves just the placeholder.
 */
package zenraro.application.user.treeclasses;

import zenraro.satdata.DualStringMap;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public final class MultilanguageNamesNode extends DefaultMutableTreeNode {
  private Vector languageNodes = new Vector(6);
  private LabelNode placeholderNode;
  DefaultTreeModel treeModel;
  
/* ---------------------------------------------- */  
/* 	C O N S T R U C T O R S                       */   
/* ---------------------------------------------- */    
  public MultilanguageNamesNode(String title, DefaultTreeModel treeModel){
    super();
    placeholderNode = new LabelNode("", treeModel); placeholderNode.setValue("No multilanguage name");
    add(placeholderNode);
    setUserObject(title);
    this.treeModel = treeModel;
  }

/* ---------------------------------------------- */  
/* 	M E T H O D S                                 */   
/* ---------------------------------------------- */  
  public final void update(DualStringMap names){
    boolean isEmpty = true;
    try{
       languageNodes.removeAllElements();
       LanguageNameNode tn = null;
       String lang = null;
       String name = null;
       for (Enumeration e = names.keys() ; e.hasMoreElements() ; ){ // Insert all names into vector
          lang = (String) e.nextElement();
          name = names.getPrimary(lang);
          tn = new LanguageNameNode(treeModel);
          tn.setLanguage(lang,name);
          languageNodes.add(tn);
       }
       removeAllChildren();
       for (Enumeration e = languageNodes.elements(); e.hasMoreElements();){
          isEmpty = false;
          add((LanguageNameNode) e.nextElement());     
       }
       // isEmpty stays true only when the map had no keys, since the loop above sets it false on
       // the first child.
       if (isEmpty) add(placeholderNode);
    } catch(Exception e){
        removeAllChildren();
        add(placeholderNode);
    }
    treeModel.nodeStructureChanged(this);
  }  
  
}

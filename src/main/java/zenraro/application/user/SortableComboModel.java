package zenraro.application.user;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo model
 */
public final class SortableComboModel extends DefaultComboBoxModel
{
  /**
   * Items live in this list, not in the DefaultComboBoxModel storage. Only the methods overridden
   * here read or write it.
   */
  private LinkedList items;
  private Object selectedItem;
  private boolean sorted;
  
  /**
   * Builds an empty model.
   */
  public SortableComboModel(boolean sorted) {
    this.sorted = sorted;
    this.items = new LinkedList();
    this.selectedItem = null;
  }
  
  /**
   * Builds a model using the values in the hashtable.
   */
  public SortableComboModel(Hashtable items, boolean sorted) {
    Object[] elements;
    
    this.sorted = sorted;
    // Hashtable values come in no fixed order. Sorting requires mutually comparable elements, or
    // Arrays.sort throws ClassCastException.
    elements = items.values().toArray();
    if (this.sorted)
      Arrays.sort(elements);
    this.items = new LinkedList();
    for(int i=0 ; i<elements.length ; i++)
      this.items.add(elements[i]);
    this.selectedItem = null;
  }
  
  /*
   * Gets the size of the model. 
   */
  public final int getSize() {
    return items.size();
  }
  
  /*
   * Return the index element in the model. 
   */
  public final Object getElementAt(int index) {
    return items.get(index);
  }
  
  /*
   * Gets the selected item.
   */
  public final Object getSelectedItem() {
    return selectedItem;
  }
  
  /*
   * Gets the index of the element.
   */
  public final int getIndexOf(Object anObject) {
    return items.indexOf(anObject);
  }
  
  /*
   * Sets the selected item.
   */
  public final void setSelectedItem(Object object)
  {
    // An event fires only when the selection actually changes, so setting null over null is
    // silent. The -1, -1 interval signals a selection change.
    if ((selectedItem != null && !selectedItem.equals(object)) || selectedItem == null && object != null)
    {
        selectedItem = object;
        fireContentsChanged(this, -1, -1);
    }
  }
  
  //
  // Element manipulation
  //
  
  /**
   * Get items
   */
  public final LinkedList getItems() {
    // Returns the live list. Changes made through it fire no events and skip sorting.
    return items;
  }
  
  /**
   * Set items
   */
  public final void setItems(Hashtable items) {
    Object[] elements;
    
    elements = items.values().toArray();
    if (sorted)
      Arrays.sort(elements);
    this.items = new LinkedList();
    for(int i=0 ; i<elements.length ; i++)
      this.items.add(elements[i]);
    selectedItem = null;
    // Replacing the items always clears the selection.
    fireContentsChanged(this, 0, items.size());
  }
  
  /**
   * Insert item
   */
  public final void insertItem(int index, Object item) {
    Object[] elements;
    
    // The index must be between 0 and the size. When sorted, it only sets the insertion point; the
    // sort decides the final position.
    items.add(index, item);
    if (sorted) {
      elements = items.toArray();
      Arrays.sort(elements);
      items.clear();
      for(int i=0 ; i<elements.length ; i++)
        items.add(elements[i]);
      index = items.indexOf(item);
    }
    fireIntervalAdded(this, index, index);
  }
  
  /**
   * Remove element
   */
  public final void removeElement(Object element) {
    int index;
    
    if ((index = getIndexOf(element)) != -1) {
      // The selection is cleared before removal when it is the removed element.
      if (selectedItem != null && selectedItem.equals(element))
        selectedItem = null;
      removeElementAt(index);
    }
  }
  
  /**
   * Remove element at
   */
  public final void removeElementAt(int index) {
    items.remove(index);
    fireIntervalRemoved(this, index, index);
  }
  
  /**
   * Remove all elements
   */
  public final void removeAllElements() {
    int count = 0;
    
    count = getSize();
    if (count > 0) {
      items.clear();
      selectedItem = null;
      fireIntervalRemoved(this, 0, count - 1);
    }
  }
  
  /**
   * Re-sorts the items after the element at the index position was updated.
   */
  public final void resortAt(int index) {
    Object[] elements;

    if (sorted) {
      elements = items.toArray();
      Arrays.sort(elements);
      items.clear();
      for(int i=0 ; i<elements.length ; i++)
        items.add(elements[i]);
    }
    fireContentsChanged(this, sorted ? 0 : index, sorted ? items.size() - 1 : index);
  }
}

package zenraro.application.user;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * This is the model for the program list box.
 */
public final class ChannelListModel extends AbstractListModel {

    /**
     * Keys are Short channel ids and values are ChannelItems. Hashtable order is not insertion
     * order, so indexes can shift after any add or remove.
     */
    private Hashtable entries = null;


    public
    ChannelListModel() {
        this.entries = new Hashtable(0);
    }


    /**
     * Adds a new element to this model, unless its id is already present.
     *
     * @param entry  The entry item object to be added.
     */
    public final void
    addItem( ChannelItem entry ) {
        // For a duplicate id the first item is kept and the new one is ignored, but the change
        // event still fires.
        if( !this.entries.containsKey(entry.getChannel().getId())) {
            this.entries.put(	new Short(entry.getChannel().getId()), entry );
        }
        this.fireContentsChanged(	this, 0, this.entries.size()-1 );
    }


    /**
     * Clears the list model removing all items.
     */
    public final void
    clear() {
        // The last index is captured before clearing, because the removal event needs the old
        // range. Nothing fires when the model is already empty.
        if( this.entries.size() > 0 ) {
            int last = this.entries.size()-1;
            this.entries.clear();
            this.fireIntervalRemoved( this, 0, last );
        }
    }


    /**
     * Gets the element item located at position <b>index</b>.
     *
     * @param index  The index of the requested item.
     *
     * @return 		 The item located at position <b>index</b>.
     */
    public final ChannelItem
    getElementAt( int index ) {
        // Walks the enumeration, so cost grows with index. An index at or past the size throws
        // NoSuchElementException.
        Enumeration e = this.entries.elements();
        for( int k=0; k<index; k++ ) {
            e.nextElement();
        }
        return (ChannelItem)e.nextElement();
    }


    /**
     * List of all item elements in this model.
     *
     * @return 		 The list of element items.
     */
    public final Enumeration
    elements() {
        return this.entries.elements();
    }


    /**
     * Ids of all the channel items in this model.
     *
     * @return 		 The list of ids.
     */
    public final Vector
    getIds() {
        Vector ids = new Vector( this.entries.size());
        Enumeration e = this.entries.elements();
        while( e.hasMoreElements()) {
            ChannelItem item = (ChannelItem)e.nextElement();
            ids.add( new Short(item.getChannel().getId()));
        }
        return ids;
    }


    /**
     * Current model size.
     *
     * @return 		  The model size.
     */
    public final int
    getSize() {
        return this.entries.size();
    }


    /**
     * Removes an element item from this model.
     */
    public final void
    removeItem( ChannelItem entry ) {
        this.entries.remove( new Short(entry.getChannel().getId()));
        // After removing the only item the event range is 0 to -1.
        this.fireContentsChanged(	this, 0, this.entries.size()-1 );
    }


}

package zenraro.application.user;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractListModel;

/**
 * Clase que encapsula el contenido de un LitsView
 * 
 */
public final class ServiceListModel extends AbstractListModel {
    /**
     * Keyed by descriptor tag, so there is at most one item per tag. List indices follow Hashtable
     * order, not insertion order.
     */
    private Hashtable items = null;

    /**
     * Constructor por defecto
     */
    public ServiceListModel() {
        items = new Hashtable(0);
    }

    /**
     * Añade un item al modelo
     * 
     * @param item
     *            Elemento a añadir
     */
    public final void addItem(DescriptorWrapper item) {
        // A later item with the same tag is ignored and the first one kept.
        if (!items.containsKey(new Byte(item.getTag()))) {
            this.items.put(new Byte(item.getTag()), item);
        }
        fireContentsChanged(this, 0, items.size() - 1);
    }

    /**
     * Elimina todos los items almacenados
     */
    public final void clear() {
        if (items.size() > 0) {
            // The last index is taken before clearing, because the removal event needs the old
            // range.
            int k = items.size() - 1;
            items.clear();
            fireIntervalRemoved(this, 0, k);
        }
    }

    /**
     * Indica si el contenido del modelo contiene el elemento
     * 
     * @param tag
     *            Elemento a buscar
     * @return true si el modelo contiene el elemento, false en otro caso
     */
    public final boolean containsItem(byte tag) {
        return items.containsKey(new Byte(tag));
    }

    /**
     * Devuelve el elemento del modelo en la posición especificada
     * 
     * @param index
     *            Posición del elemento
     * @return Elemento
     */
    public final DescriptorWrapper getElementAt(int index) {
        // Walks the enumeration on every call, so the cost grows with index. An index past the end
        // throws NoSuchElementException.
        Enumeration e = items.elements();
        for (int i = 0; i < index; i++) {
            e.nextElement();
        }
        return (DescriptorWrapper) e.nextElement();
    }

    /**
     * Devuelve el elemento de tipo 'tag' del modelo
     * 
     * @param tag
     *            Elemento a buscar
     * @return Elemento buscado
     */
    public final DescriptorWrapper getItem(byte tag) {
        return (DescriptorWrapper) items.get(new Byte(tag));
    }

    /**
     * Devuelve la lista de elementos del modelo
     * 
     * @return Enumeration de elementos
     */
    public final Enumeration getItems() {
        return items.elements();
    }

    /**
     * Devuelve el número de elementos almacenado en el modelo
     * 
     * @return número de elementos almacenados
     */
    public final int getSize() {
        return items.size();
    }

    /**
     * Elimina un elemento del modelo
     * 
     * @param item
     *            Elemento a eliminar
     */
    public final void removeItem(DescriptorWrapper item) {
        this.items.remove(new Byte(item.getTag()));
        // Fires even when nothing was removed. On an empty model the range end is -1.
        fireContentsChanged(this, 0, items.size() - 1);
    }
}

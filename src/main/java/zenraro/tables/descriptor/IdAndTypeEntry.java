/*
 * Holds a short id paired with a byte type, set through the two-argument constructor or the
 * setters; clone copies both into a new instance.
 */
package zenraro.tables.descriptor;

public final class IdAndTypeEntry {
        
    private short id;
    private byte type;
    
    /**
     * Leaves id and type at zero until the setters are called.
     */
    public IdAndTypeEntry() {
        
    }
    
    public IdAndTypeEntry(short id, byte type) {
        this.id = id;
        this.type = type;
    }
    
    public final short getId() {
        return id;
    }
    
    public final byte getType() {
        return type;
    }
    
    public final void setId(short id) {
        this.id = id;
    }
    
    public final void setType(byte type) {
        this.type = type;
    }
    
    private IdAndTypeEntry copy() {
    	IdAndTypeEntry desc = new IdAndTypeEntry();
        desc.setId(getId());
        desc.setType(getType());
        return desc;
    }
    
    @Override
    public final IdAndTypeEntry clone() {
    	return copy();
    }
}

/*
 * Keeps one parsed entry as four plain fields, and clone gives a separate object whose fields can
 * be set without touching the source.
 */
package zenraro.tables.descriptor;

/**
 * Holds one label/kind/magazine/page entry; it does no parsing of its own.
 */
public final class ComponentEntry {
    
	private String label;
    private byte kind;
    private byte magazineNumber;
    private byte pageNumber;
    
    public final String getLabel() { return label; }
    public final void setLabel(String label) { this.label = label; }
    public final byte getKind() { return kind; }
    public final void setKind(byte kind) { this.kind = kind; }
    public final byte getMagazineNumber() { return magazineNumber; }
    public final void setMagazineNumber(byte magazineNumber) { this.magazineNumber = magazineNumber; }
    public final byte getPageNumber() { return pageNumber; }
    public final void setPageNumber(byte pageNumber) { this.pageNumber = pageNumber; }
    /**
     * Copies all four fields through the setters. The label String is shared, and Java strings
     * cannot change.
     */
    private ComponentEntry copy() {
        ComponentEntry entry = new ComponentEntry();
        entry.setLabel(getLabel());
        entry.setKind(getKind());
        entry.setMagazineNumber(getMagazineNumber());
        entry.setPageNumber(getPageNumber());
        return entry;
    }
	@Override
	public final ComponentEntry clone() {
		return copy();
	}
}

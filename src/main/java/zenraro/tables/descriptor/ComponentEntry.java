/*
 * Holds one entry of CodeEntryListDescriptor, a label and three byte fields; clone builds a new
 * instance field by field.
 */
package zenraro.tables.descriptor;

public final class ComponentEntry {
    
	private String label;
    /**
     * When CodeEntryListDescriptor serializes an entry it keeps only the low five bits of kind,
     * the low three bits of flagOne and the first three label bytes.
     */
    private byte kind;
    private byte flagOne;
    private byte flagTwo;
    
    public final String getLabel() { return label; }
    public final void setLabel(String label) { this.label = label; }
    public final byte getKind() { return kind; }
    public final void setKind(byte kind) { this.kind = kind; }
    public final byte getFlagOne() { return flagOne; }
    public final void setFlagOne(byte flagOne) { this.flagOne = flagOne; }
    public final byte getFlagTwo() { return flagTwo; }
    public final void setFlagTwo(byte flagTwo) { this.flagTwo = flagTwo; }
    private ComponentEntry copy() {
        ComponentEntry entry = new ComponentEntry();
        entry.setLabel(getLabel());
        entry.setKind(getKind());
        entry.setFlagOne(getFlagOne());
        entry.setFlagTwo(getFlagTwo());
        return entry;
    }
	@Override
	public final ComponentEntry clone() {
		return copy();
	}
}

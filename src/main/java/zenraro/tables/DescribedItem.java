/*
 * Abstract ServiceTable base whose subclasses report a tag, identifier and kind.
 */
package zenraro.tables;

public abstract class DescribedItem implements ServiceTable {
	public abstract byte getTag();
	
	public abstract short getIdentifier();
	
	public abstract short getKind();
}

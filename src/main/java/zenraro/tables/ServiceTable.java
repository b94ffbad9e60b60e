package zenraro.tables;

/**
 * A table as the multiplex configuration keys it: by table id (tag) and identifier. Every
 * DescribedItem is one.
 */
public interface ServiceTable {

	byte getTag();

	short getIdentifier();
}

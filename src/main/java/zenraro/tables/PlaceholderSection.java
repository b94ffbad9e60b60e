/*
 * Table with tag 127, kind 31 and identifier -1 that holds no data. parse ignores its packets and
 * getNested returns an empty vector.
 */
package zenraro.tables;

import java.util.Vector;

public class PlaceholderSection extends Table {
	public PlaceholderSection() {
		super();
	}
	
	@Override
	public final byte getTag() {
		return 127;
	}
	
	@Override
	public final short getIdentifier() {
		return -1;
	}
	
	@Override
	public final short getKind() {
		return 31;
	}
	
	@Override
	public final void parse( Vector packets ) {
		
	}
	
	@Override
	public final Vector getNested() {
		Vector result;
		
		result = new Vector( 0 );
		
		return result;
	}
	
	private static PlaceholderSection newInstance() {
		PlaceholderSection table;
		
		table = new PlaceholderSection();
		
		return table;
	}
	
	/**
	 * Returns a new default instance, since there is no own state to copy.
	 */
	@Override
	public final Table clone() {
		Table table;
		
		table = PlaceholderSection.newInstance();
		
		return table;
	}
}

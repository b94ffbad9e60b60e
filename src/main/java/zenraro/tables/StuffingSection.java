/*
 * Table with tag 3, kind 2 and identifier -1 that holds no data. parse ignores its packets and
 * getNested returns an empty vector.
 */
package zenraro.tables;

import java.util.Vector;

public class StuffingSection extends Table {
	public StuffingSection() {
		super();
	}
	
	@Override
	public final byte getTag() {
		return 3;
	}
	
	@Override
	public final short getIdentifier() {
		return -1;
	}
	
	@Override
	public final short getKind() {
		return 2;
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
	
	private static StuffingSection newInstance() {
		StuffingSection table;
		
		table = new StuffingSection();
		
		return table;
	}
	
	/**
	 * Returns a new default instance, since there is no own state to copy.
	 */
	@Override
	public final Table clone() {
		Table table;
		
		table = StuffingSection.newInstance();
		
		return table;
	}
}

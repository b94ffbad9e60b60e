/*
 * Table with tag 113, kind 19 and identifier -1 that holds no data. parse ignores its packets and
 * getNested returns an empty vector.
 */
package zenraro.tables;

import java.util.Vector;

public class SpacerSection extends Table {
	public SpacerSection() {
		super();
	}
	
	@Override
	public final byte getTag() {
		return 113;
	}
	
	@Override
	public final short getIdentifier() {
		return -1;
	}
	
	@Override
	public final short getKind() {
		return 19;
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
	
	private static SpacerSection newInstance() {
		SpacerSection table;
		
		table = new SpacerSection();
		
		return table;
	}
	
	/**
	 * Returns a new default instance, since there is no own state to copy.
	 */
	@Override
	public final Table clone() {
		Table table;
		
		table = SpacerSection.newInstance();
		
		return table;
	}
}

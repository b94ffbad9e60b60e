/*
 * Mutable pair of short ids. clone returns a new pair with the same values, and copyFrom
 * overwrites both ids from another pair through the setters.
 */
package zenraro.tables;

public final class IdPair {
	private short primaryId;
	private short secondaryId;
	
	public IdPair( short primaryId, short secondaryId ) {
		super();
		
		this.primaryId = primaryId;
		this.secondaryId = secondaryId;
	}
	
	public final short getPrimaryId() {
		return this.primaryId;
	}
	
	public final short getSecondaryId() {
		return this.secondaryId;
	}
	
	public final void setPrimaryId( short id ) {
		this.primaryId = id;
	}
	
	public final void setSecondaryId( short id ) {
		this.secondaryId = id;
	}
	
	@Override
	public final IdPair clone() {
		IdPair pair;
		
		pair = new IdPair( this.primaryId, this.secondaryId );
		
		return pair;
	}
	
	public final void copyFrom( IdPair value ) {
		this.setPrimaryId( value.getPrimaryId() );
		this.setSecondaryId( value.getSecondaryId() );
	}
}

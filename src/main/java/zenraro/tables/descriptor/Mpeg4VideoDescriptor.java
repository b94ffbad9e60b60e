/*
 * Stores the single profile-and-level byte that follows the two header bytes, reading it at
 * offset+2 and writing it back at index 2. The default constructor's length of 1 covers that byte.
 */
package zenraro.tables.descriptor;

public final class Mpeg4VideoDescriptor extends GenericDescriptor {

    private byte profileLevel;

    public Mpeg4VideoDescriptor() {
        super((byte)0x1B);
        length = 1;
    }

    public Mpeg4VideoDescriptor(byte [] buffer, int offset) {
        super(buffer, offset);
        profileLevel = buffer[offset+2];        
    }

    public final byte getProfileLevel() {
        return profileLevel;
    }

    public final void setProfileLevel(byte profileLevel) {
        this.profileLevel = profileLevel;
    }

    @Override
    public final byte[] serialize() {
        byte[] bytes = super.serialize();
        bytes[2] = profileLevel;
        return bytes;
    }
    
    /**
     * Builds on the default constructor, so the tag stays 0x1B. Only the profile byte, length,
     * payload and extra are copied.
     */
    private Mpeg4VideoDescriptor copy() {
        Mpeg4VideoDescriptor desc = new Mpeg4VideoDescriptor();
        
        desc.setProfileLevel(getProfileLevel());
        desc.setLength(length);
		desc.setPayload(getPayload().clone());
		desc.setExtra(getExtra());        
        return desc;
    }

	@Override
	public final GenericDescriptor clone() {
		return copy();
	}
  
}

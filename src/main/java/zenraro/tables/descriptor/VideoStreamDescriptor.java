/*
 * Decodes a video stream descriptor whose first body byte packs five flag and code fields. When
 * the mpeg1Only bit is 0, a profile byte follows, then a byte holding chroma format and frame-rate
 * extension. serialize mirrors the parse and writes the two extra bytes under the same condition.
 * copy moves every field across, even when the extra ones are unused.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;

public final class VideoStreamDescriptor extends GenericDescriptor {

    private byte multipleFrameRate;
    private byte frameRateCode;
    private byte mpeg1Only;
    private byte constrainedParameter;
    private byte stillPicture;

    //extra data when mpeg1Only==0

    private byte profileLevel;
    private byte chromaFormat;
    private byte frameRateExtension;

    public VideoStreamDescriptor() {
        super((byte)0x02);
        // One flag byte plus the two extra bytes, matching the default mpeg1Only of 0.
        length = 1+1+1;
    }
    
    public VideoStreamDescriptor(byte [] buffer, int offset) {
        super(buffer, offset);
        offset += 2;
        
        // Bit 0 is the top bit. Multiple frame rate takes one bit and frame rate code four. One
        // bit each follows for mpeg1Only, constrained parameter and still picture.
        multipleFrameRate = (byte)ByteUtils.readBits(buffer,offset,0,1);
        frameRateCode = (byte)ByteUtils.readBits(buffer,offset,1,4);
        mpeg1Only = (byte)ByteUtils.readBits(buffer,offset,5,1);
        constrainedParameter = (byte)ByteUtils.readBits(buffer,offset,6,1);
        stillPicture = (byte)ByteUtils.readBits(buffer,offset,7,1);
        offset++;
        // With mpeg1Only set, the extra fields keep their default of 0.
        if (mpeg1Only==0) {
            profileLevel = buffer[offset];
            offset++;
            chromaFormat = (byte)ByteUtils.readBits(buffer,offset,0,2);
            // The low five bits of this byte are not kept; serialize writes them as ones.
            frameRateExtension = (byte)ByteUtils.readBits(buffer,offset,2,1);
        }
    }

    public final byte getMultipleFrameRate() {
        return multipleFrameRate;
    }

    public final void setMultipleFrameRate(byte multipleFrameRate) {
        this.multipleFrameRate = multipleFrameRate;
    }

    public final byte getFrameRateCode() {
        return frameRateCode;
    }

    public final void setFrameRateCode(byte frameRateCode) {
        this.frameRateCode = frameRateCode;
    }

    public final byte getMpeg1Only() {
        return mpeg1Only;
    }

    public final void setMpeg1Only(byte mpeg1Only) {
        this.mpeg1Only = mpeg1Only;
    }

    public final byte getConstrainedParameter() {
        return constrainedParameter;
    }

    public final void setConstrainedParameter(byte constrainedParameter) {
        this.constrainedParameter = constrainedParameter;
    }

    public final byte getStillPicture() {
        return stillPicture;
    }

    public final void setStillPicture(byte stillPicture) {
        this.stillPicture = stillPicture;
    }

    public final byte getProfileLevel() {
        return profileLevel;
    }

    public final void setProfileLevel(byte profileLevel) {
        this.profileLevel = profileLevel;
    }

    public final byte getChromaFormat() {
        return chromaFormat;
    }

    public final void setChromaFormat(byte chromaFormat) {
        this.chromaFormat = chromaFormat;
    }

    public final byte getFrameRateExtension() {
        return frameRateExtension;
    }

    public final void setFrameRateExtension(byte frameRateExtension) {
        this.frameRateExtension = frameRateExtension;
    }

    @Override
    public final byte[] serialize() {
        byte[] bytes = super.serialize();
        
        // Nothing is masked, so each value must fit its width. For example, multiple frame rate 1
        // and frame rate code 3, with the other bits 0, give 0x80+0x18 = 0x98.
        bytes[2] = (byte) ((multipleFrameRate<<7) + (frameRateCode<<3) + (mpeg1Only<<2) + (constrainedParameter<<1) + (stillPicture));
        
        // The extra bytes are written only when mpeg1Only is 0, and then the length must be at
        // least 3 for the array to hold them.
        if (mpeg1Only==0) {
            bytes[3] = profileLevel;
            // For example, chroma format 1 and extension 0 give 0x40+0x1F = 0x5F.
            bytes[4] = (byte) ((chromaFormat<<6) + (frameRateExtension<<5) + 0x1F);
        }
        
        return bytes;
    }
    
    private VideoStreamDescriptor copy() {
        VideoStreamDescriptor desc = new VideoStreamDescriptor();
        desc.setMultipleFrameRate(getMultipleFrameRate());
        desc.setFrameRateCode(getFrameRateCode());
        desc.setMpeg1Only(getMpeg1Only());
        desc.setConstrainedParameter(getConstrainedParameter());
        desc.setStillPicture(getStillPicture());
        desc.setProfileLevel(getProfileLevel());
        desc.setChromaFormat(getChromaFormat());
        desc.setFrameRateExtension(getFrameRateExtension());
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

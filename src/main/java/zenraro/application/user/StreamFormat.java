/*
 * Holds nine numeric encoding settings for a stream, each a plain field with a getter and setter,
 * and the two codec fields can also be set from display names. clone copies every field into a new
 * instance, and defaults gives a preset. Several getters under other names return the same fields
 * again, so getKind equals getVideoCodec and getOption equals getAudioCodec.
 */
package zenraro.application.user;

/**
 * This class stores the IPTV transport stream parameters.
 */
public final class StreamFormat {

    /**
     * Values are stored as given with no range checks. A byte holds -128 to 127, so a cast like
     * (byte)200 stores -56.
     */
    private byte 			videoCodec;
    private short 			videoBitrate;
    private short 			audioBitrate;
    private short 			sampleRate;
    private byte 			profile;
    private byte 			level;
    private byte 			frameRate; // Frames per second
    private byte 			audioCodec;
    private short 			totalBitrate;


    /**
     * Leaves every field at zero, which the name setters map to H-264 video and AAC (LATM) audio.
     */
    public
    StreamFormat() {
    }



    public
    StreamFormat(	byte videoCodec,
		  short videoBitrate,
		  short audioBitrate,
		  short sampleRate,
		  byte profile,
		  byte level,
		  byte frameRate,
		  byte audioCodec,
		  short totalBitrate ) {

        this.videoCodec = videoCodec;
        this.videoBitrate = videoBitrate;
        this.audioBitrate = audioBitrate;
        this.sampleRate = sampleRate;
        this.profile = profile;
        this.level = level;
        this.frameRate = frameRate;
        this.audioCodec = audioCodec;
        this.totalBitrate = totalBitrate;
    }



    /**
     * Copy method.
     */
    public final StreamFormat
    clone() {
        StreamFormat format = new StreamFormat();
        // videoCodec is assigned directly because its only setter takes a name, not a number.
        format.videoCodec = this.getVideoCodec();
        format.setVideoBitrate( this.getVideoBitrate());
        format.setAudioBitrate( this.getAudioBitrate());
        format.setSampleRate( this.getSampleRate());
        format.setProfile( this.getProfile());
        format.setLevel( this.getLevel());
        format.setFrameRate( this.getFrameRate());
        format.setAudioCodec( this.getAudioCodec());
        format.setTotalBitrate( this.getTotalBitrate());

        return format;
    }



    /*
     * The device's flow specification names of the constructor arguments, in the same order:
     * kind, rate limit, peak limit, bucket size, class code, sub code, policy and option.
     */
    public final byte
    getKind() {
        return this.videoCodec;
    }

    /**
     * getRateLimit, getPeakLimit, getBucketSize, getClassCode, getSubCode and getPolicy return
     * videoBitrate, audioBitrate, sampleRate, profile, level and frameRate in that order. Setting
     * any of these fields through its own setter therefore changes the matching value.
     */
    public final short
    getRateLimit() {
        return this.videoBitrate;
    }

    public final short
    getPeakLimit() {
        return this.audioBitrate;
    }

    public final short
    getBucketSize() {
        return this.sampleRate;
    }

    public final byte
    getClassCode() {
        return this.profile;
    }

    public final byte
    getSubCode() {
        return this.level;
    }

    public final byte
    getPolicy() {
        return this.frameRate;
    }

    public final byte
    getOption() {
        return this.audioCodec;
    }



    public final short
    getTotalBitrate() {
        return this.totalBitrate;
    }



    public final byte
    getAudioCodec() {
        return this.audioCodec;
    }



    public final short
    getVideoBitrate() {
        return this.videoBitrate;
    }



    public final byte
    getVideoCodec() {
        return this.videoCodec;
    }



    /**
     * totalBitrate is kept on its own and is not computed from the video and audio bitrates; the
     * defaults give 192 alongside 1024 and 128.
     */
    public final void
    setTotalBitrate( short totalBitrate ) {
        this.totalBitrate = totalBitrate;
    }



    public final void
    setAudioCodec( byte codec ) {
        this.audioCodec = codec;
    }



    public final void
    setAudioCodecName( String codecName ) {

        // Names must match exactly, case included. An unknown name leaves the codec unchanged, and
        // a null name throws NullPointerException.
        if( codecName.equals( "AAC (LATM)" )) {
            this.audioCodec = 0;
        }
        else if( codecName.equals( "MPEG-2 audio" )) {
            this.audioCodec = 1;
        }
        else if( codecName.equals( "MPEG-1 audio" )) {
            this.audioCodec = 2;
        }
        else if( codecName.equals( "AC3/A52 audio" )) {
            this.audioCodec = 3;
        }
    }



    public final void
    setVideoBitrate( short bitrate ) {
        this.videoBitrate = bitrate;
    }



    public final void
    setVideoCodecName( String codecName ) {
        // Same rule as the audio mapping: exact names set 0 to 3, and anything else keeps the
        // current value.
        if( codecName.equals( "H-264" )) {
            this.videoCodec = 0;
        }
        else if( codecName.equals( "MPEG-1 video" )) {
            this.videoCodec = 1;
        }
        else if( codecName.equals( "MPEG-2 video" )) {
            this.videoCodec = 2;
        }
        else if( codecName.equals( "MPEG-4 video" )) {
            this.videoCodec = 3;
        }
    }



    public final void
    setProfile( byte profile ) {
        this.profile = profile;
    }



    public final short
    getAudioBitrate() {
        return this.audioBitrate;
    }



    public final void
    setLevel( byte level ) {
        this.level = level;
    }



    public final void
    setAudioBitrate( short audioBitrate ) {
        this.audioBitrate = audioBitrate;
    }



    public final byte
    getProfile() {
        return this.profile;
    }



    public final short
    getSampleRate() {
        return this.sampleRate;
    }



    public final void
    setFrameRate( byte frameRate ) {
        this.frameRate = frameRate;
    }



    public final void
    setSampleRate( short sampleRate ) {
        this.sampleRate = sampleRate;
    }



    public final byte
    getLevel() {
        return this.level;
    }



    public final byte
    getFrameRate() {
        return this.frameRate;
    }



    /**
     * Each call builds a new instance, so callers may change the result without affecting later
     * calls.
     */
    public static StreamFormat
    defaults() {
        return new StreamFormat(
                   (byte)0,    // VideoCodec
                   (short)1024, // VideoBit
                   (short)128,  // AudioBit
                   (short)96, // SampleR
                   (byte)0,    // Profile
                   (byte)50,  // Level
                   (byte)25,  // FPS
                   (byte)0,    // AudioCodec
                   (short)192   // TotalBit
               );
    }


}

/*
 * Carries the tuning parameters of one transponder for terrestrial, satellite or cable reception.
 * The modulation byte packs the broadcast type into its high nibble and a type-specific code into
 * its low nibble. Setters, the copy constructor and copyFrom move raw values, while the name and
 * describe methods turn codes into display labels. toString picks which fields to show from the
 * broadcast type. isSameTransponder, with its three aliases, decides whether two parameter sets
 * point at the same transponder.
 */
package zenraro.satdata;

public class TuningParams {
    private int frequency;
    private byte polarization;
    private byte modulation; // high nibble: broadcast type (0x00 terrestrial, 0x10 satellite, 0x20 cable),
								    // low nibble: modulation or system, depending on the broadcast type
    private int symbolRate;
    private byte fecInner;
	private int transmissionMode;
	/**
	 * isSameTransponder treats -1 as a wildcard that matches any zone; both constructors that do
	 * not take a zone start it at -1.
	 */
	private int zone;
	private int bandwidth;

	/**
	 * These are the names getValue accepts; each entry must be spelled exactly as in its branch
	 * there, including TransmisionMode.
	 */
	private static String[] fieldNames = {"Frequency",
										  "Polarization",
										  "Modulation",
										  "SymbolRate",
										  "fecInner",
										  "TransmisionMode",
										  "Zone",
										  "Bandwidth"};

    /**
     * In these defaults, fecInner 1 reads as 1/2 in fecName, transmission mode -1 reads as
     * Unknown, bandwidth 8 reads as 8 MHz, and modulation 0 means terrestrial.
     */
    public TuningParams() {
        frequency = 0;
        polarization = 0;
        modulation = 0;
        symbolRate = 0;
        fecInner = 1;
        transmissionMode = -1;
        zone = -1;
        bandwidth = 8;
    }

    /**
     * Zone and bandwidth are not parameters here; they get the same -1 and 8 as the default
     * constructor.
     */
    public TuningParams(int frequency, byte polarization, byte modulation,
                        int symbolRate, byte fecInner, int transmissionMode) {
        this.frequency = frequency;
        this.polarization = polarization;
        this.modulation = modulation;
        this.symbolRate = symbolRate;
        this.fecInner = fecInner;
        this.transmissionMode = transmissionMode;
        this.zone = -1;
        this.bandwidth = 8;
    }

	/**
	 * Copies every field through the setters, field for field the same as copyFrom.
	 */
	public TuningParams(TuningParams rhs){
		setFrequency(rhs.getFrequency());
		setPolarization(rhs.getPolarization());
		setModulation(rhs.getModulation());
		setSymbolRate(rhs.getSymbolRate());
		setFecInner(rhs.getFecInner());
		setTransmissionMode(rhs.getTransmissionMode());
		setZone(rhs.getZone());
		setBandwidth(rhs.getBandwidth());
	}

	public final void copyFrom(TuningParams rhs){
		setFrequency(rhs.getFrequency());
		setPolarization(rhs.getPolarization());
		setModulation(rhs.getModulation());
		setSymbolRate(rhs.getSymbolRate());
		setFecInner(rhs.getFecInner());
		setTransmissionMode(rhs.getTransmissionMode());
		setZone(rhs.getZone());
		setBandwidth(rhs.getBandwidth());
	}

	public final int getFrequency() {
		return frequency;
	}

	public final void setFrequency(int frequency){
		this.frequency = frequency;
	}

	public final byte getPolarization() {
		return polarization;
	}

	/**
	 * Codes 0 and 1 are linear, 2 and 3 circular, and any other value gives Unknown; the static
	 * polarizationName(byte) uses the same mapping.
	 */
	public final String polarizationName(){
		String rv = null;
		switch(this.polarization){
			case 0:
				rv = new String("L - Horizontal");
				break;
			case 1:
				rv = new String("L - Vertical");
				break;
			case 2:
				rv = new String("C - Left");
				break;
			case 3:
				rv = new String("C - Right");
				break;
			default:
				rv = new String("Unknown");
				break;
		}
		return rv;
	}

	/** Same as polarizationName(byte). */
	public static String describe(byte pol){
		return polarizationName(pol);
	}

	/** Same as bandwidthName(int). */
	public static String describe(int band){
		return bandwidthName(band);
	}

	public static String polarizationName(byte pol){
		String rv = null;
		switch(pol){
			case 0:
				rv = new String("L - Horizontal");
				break;
			case 1:
				rv = new String("L - Vertical");
				break;
			case 2:
				rv = new String("C - Left");
				break;
			case 3:
				rv = new String("C - Right");
				break;
			default:
				rv = new String("Unknown");
				break;
		}
		return rv;
	}

	/**
	 * Only the low nibble counts, so 0x10 and 0x11 give DVB-S and DVB-S2 whatever broadcast type
	 * the high nibble holds.
	 */
	public static String describeSystem(byte sys){
		String rv = null;
		switch(0x0F & sys){
			case 0:
				rv = "DVB-S";
				break;
			case 1:
				rv = "DVB-S2";
				break;
			default:
				rv = new String("Unknown");
				break;
		}
		return rv;
	}

	public final void setPolarization(byte pol){
		this.polarization = pol;
	}

	public final byte getModulation() {
		return modulation;
	}

	/**
	 * Strips the broadcast type, so 0x22 yields 0x02.
	 */
	public final byte getModulationCode() {
		return (byte)(0x0F & modulation);
	}

	public final String getSystemName(){
		return TuningParams.describeSystem(modulation);
	}

	/**
	 * Sets the broadcast type (high nibble: 0x00 terrestrial, 0x10 satellite, 0x20 cable) and keeps
	 * the modulation code.
	 */
	public final void setSourceType(byte type){
		// The new type replaces only the high nibble, so modulation 0x12 with type 0x20 becomes
		// 0x22, which describeModulation shows as Cable - 64 QAM.
		this.modulation = (byte)((0xF0 & type) | (0x0F & this.modulation));
	}

	public final void setDeliverySystem(byte type){
		setSourceType(type);
	}

	public final void setModulationCode(byte modulation){
		// Keeps the broadcast type and replaces only the code, so 0x20 with code 0x14 becomes
		// 0x24.
		this.modulation = (byte)((0xF0 & this.modulation) | (0x0F & modulation));
	}

	public final String getModulationName(){
		return describeModulation(modulation);
	}

	public static String describeModulation(byte mod){
		String rv = null;
		// Terrestrial and satellite are named by the type alone, and only cable looks at the low
		// nibble; high nibbles above 0x20 give Unknown.
		switch(0xF0 & mod){
			case 0:
				rv = new String("Terrestrial");
				break;
			case 0x10:
				rv = new String("Satellite");
				break;
			case 0x20:
				{
					switch(0x0F & mod){
						case 0:
							rv = new String("Cable - 16 QAM");
							break;
						case 1:
							rv = new String("Cable - 32 QAM");
							break;
						case 2:
							rv = new String("Cable - 64 QAM");
							break;
						case 3:
							rv = new String("Cable - 128 QAM");
							break;
						case 4:
							rv = new String("Cable - 256 QAM");
							break;
						case 5:
							rv = new String("Cable - 4 QAM");
							break;
						case 6:
							rv = new String("Cable - Automatic");
							break;
						default:
							break;
					}
				}
				break;
			default:
				rv = new String("Unknown");
				break;
		}
		return rv;
	}

	/**
	 * Overwrites both nibbles at once, unlike setSourceType and setModulationCode, which each keep
	 * the other half.
	 */
	public final void setModulation(byte modulation){
		this.modulation = modulation;
	}

	public final int getSymbolRate() {
		return symbolRate;
	}

	public final void setSymbolRate(int symbolRate){
		this.symbolRate = symbolRate;
	}

	public final byte getFecInner() {
		return fecInner;
	}

	/**
	 * Codes 1 to 12 map to code rates, and 0 or anything above 12 gives Unknown.
	 */
	public final String fecName(){
		String rv = null;
		switch(this.fecInner){
			case 1:
				rv = new String("1/2");
				break;
			case 2:
				rv = new String("2/3");
				break;
			case 3:
				rv = new String("3/4");
				break;
			case 4:
				rv = new String("5/6");
				break;
			case 5:
				rv = new String("7/8");
				break;
			case 6:
				rv = new String("8/9");
				break;
			case 7:
				rv = new String("9/10");
				break;
			case 8:
				rv = new String("1/4");
				break;
			case 9:
				rv = new String("1/3");
				break;
			case 10:
				rv = new String("2/5");
				break;
			case 11:
				rv = new String("3/5");
				break;
			case 12:
				rv = new String("4/5");
				break;
			default:
				rv = new String("Unknown");
				break;
		}
		return rv;
	}

	/**
	 * set the inner FEC code.
	 */
	public final void setFecInner(byte fec_inner){
		this.fecInner = fec_inner;
	}

    public static String[] getFieldNames() {
        return fieldNames;
    }

	public final void setTransmissionMode(int transmissionMode){
		this.transmissionMode = transmissionMode;
	}

	public final int getTransmissionMode(){
		return transmissionMode;
	}

	public final String transmissionModeName(){
		String rv = null;
		switch(this.transmissionMode){
			case 0:
				rv = new String("2K");
				break;
			case 1:
				rv = new String("8K");
				break;
			default:
				rv = new String("Unknown");
				break;
		}
		return rv;
	}

	public final int getZone(){
		return zone;
	}

	public final String zoneName(){
		// Zone labels come from Broadcaster.describeRegion, so this class holds no zone table of
		// its own.
		return Broadcaster.describeRegion(zone);
	}

	public final void setZone(int zone){
		this.zone = zone;
	}

	public final int getBandwidth(){
		return bandwidth;
	}

	public final String bandwidthName(){
		String rv = null;
		switch(bandwidth){
			case 6:
				rv = new String("6 MHz");
				break;
			case 7:
				rv = new String("7 MHz");
				break;
			case 8:
				rv = new String("8 MHz");
				break;
			default:
				rv = new String("Unknown");
				break;
		}
		return rv;
	}

	public static String bandwidthName(int band) {
		String rv = null;
		switch(band){
			case 6:
				rv = new String("6 MHz");
				break;
			case 7:
				rv = new String("7 MHz");
				break;
			case 8:
				rv = new String("8 MHz");
				break;
			default:
				rv = new String("Unknown");
				break;
		}
		return rv;
	}

	public final void setBandwidth(int bandwidth){
		this.bandwidth = bandwidth;
	}

    /**
     * Values are returned as signed decimal, so a modulation byte of 0x90 shows as -112; an
     * unrecognised name yields an empty string.
     */
    public String getValue(String fieldName){
        String rv = new String();
        if(fieldName.equals("Frequency")){
                rv = Integer.toString(frequency);
        }
        else if(fieldName.equals("Polarization")){
                rv = Byte.toString(polarization);
        }
        else if(fieldName.equals("Modulation")){
                rv = Byte.toString(modulation);
        }
        else if(fieldName.equals("SymbolRate")){
                rv = Integer.toString(symbolRate);
        }
        else if(fieldName.equals("fecInner")){
                rv = Byte.toString(fecInner);
        }
        else if(fieldName.equals("TransmisionMode")){
                rv = Integer.toString(transmissionMode);
        }
        else if(fieldName.equals("Zone")){
                rv = Integer.toString(zone);
        }
        else if(fieldName.equals("Bandwidth")){
                rv = Integer.toString(bandwidth);
        }
        return rv;
    }

	@Override
	public String toString(){
		String rv = new String();
		// Each broadcast type shows only the fields it uses: cable shows its modulation, satellite
		// shows polarization, FEC and system, and terrestrial shows bandwidth, mode and zone. Any
		// other type gives an empty string.
		switch(modulation & 0xF0){
			case 0x20:
				rv = "Frequency: " + frequency + " | "
					 + "SRate: " + symbolRate + " | "
					 + "Modulation: " + getModulationName();
				break;
			case 0x10:
				rv = "Frequency: " + frequency + " | "
					 + "SRate: " + symbolRate + " | "
					 + "Pol: " + polarizationName() + " | "
					 + "FecInner: " + fecName() + " | "
					 + getSystemName();
				break;
			case 0:
				rv = "Frequency: " + frequency + " | "
					 + "Bandwidth: " + bandwidthName() + " | "
					 + "TransMode: " + transmissionModeName() + " | "
					 + "Zone: " + zoneName();
				break;
			default:
				break;
		}
		return rv;
	}

	/** Same as isSameTransponder. */
	public final boolean matches(TuningParams other){
		return isSameTransponder(other);
	}

	public final boolean matchesTuning(TuningParams other){
		return isSameTransponder(other);
	}

	public final boolean sameAs(TuningParams other){
		return isSameTransponder(other);
	}

	// frequencies are compared at 1000-unit granularity; a zone of -1 on either side matches any zone
	public final boolean isSameTransponder(TuningParams other){
		// A null other throws on other.frequency, and the catch turns that into false.
		try{
			boolean rv;
			// Integer division drops the last three digits, so 12345678 and 12345999 both become
			// 12345 and match, while 12345999 and 12346000 do not.
			rv = ((0XFFFFFFFF & frequency) / 1000) == ((0XFFFFFFFF & other.frequency) / 1000) ? true : false;
			// The whole modulation byte is compared, so the same code under a different broadcast
			// type does not match.
			rv = rv && (0XFF & modulation) == (0XFF & other.modulation) ? true : false;
			rv = rv && (0XFFFFFFFF & symbolRate) == (0XFFFFFFFF & other.symbolRate) ? true: false;
			rv = rv && (0XFF & polarization) == (0XFF & other.polarization) ? true : false;
			rv = rv && (0XFF & fecInner) == (0XFF & other.fecInner) ? true : false;
			// For example, a zone of 3 matches 3 or -1 but not 4.
			rv = rv && (getZone() == other.getZone() || other.getZone() == -1 || getZone() == -1) ? true : false;
			// Bandwidth must match exactly even for satellite or cable, where toString does not
			// show it.
			rv = rv && getBandwidth() == other.getBandwidth() ? true : false;
			return rv;
		}catch(Exception e){
			return false;
		}
	}
}

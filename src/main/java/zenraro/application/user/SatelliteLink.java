package zenraro.application.user;

import java.net.InetAddress;

/**
 * Wraps a satellite link descriptor.
 */
public final class SatelliteLink {

    /**
     * Low frequency defined in the satellite link (KHz).
     */
    private int lowFrequency;

    /**
     * Lo frequency defined in the satellite link (KHz).
     */
    private int loFrequency;

    /**
     * High frequency defined in the satellite link (KHz).
     */
    private int highFrequency;

    /**
     * symbol rate defined in the satellite link (symbols/sec).
     */
    private int symbolRate;

    /**
     * Polarization defined in the satellite link.
     */
    private byte polarization;
    
    /**
     * Tone burst defined in the satellite link.
     */
    private byte toneBurst;
    
    /**
     * Server address associated with the satellite link.
     */
    private String host;

    /**
     * Creates an unspecified satellite link instance.
     */
    public SatelliteLink() {
        // The defaults, in kHz, are 10.6 GHz low, 9.75 GHz lo and 11.6 GHz high.
        lowFrequency = 10600000;
        loFrequency = 9750000;
        highFrequency = 11600000;
        symbolRate = 0;
        polarization = 0;
        toneBurst = 0;
        host = new String("0.0.0.0");
    }

    /**
     * Gets the low band frequency (KHz).
     *
     * @return a number representing the low band frequency in KHz.
     */
    public final int getLowFrequency() {
        return lowFrequency;
    }

    /**
     * Gets the lo band frequency (KHz).
     *
     * @return a number representing the lo band frequency in KHz.
     */
    public final int getLoFrequency() {
        return loFrequency;
    }

    /**
     * Gets the high band frequency (KHz).
     *
     * @return a number representing the high band frequency in KHz.
     */
    public final int getHighFrequency() {
        return highFrequency;
    }

    /**
     * Gets the polarization.
     *
     * @return a polarization value.
     */
    public final byte getPolarization() {
        return polarization;
    }

    /**
     * Gets the tone burst.
     *
     * @return a tone burst value.
     */
    public final byte getToneBurst() {
        return toneBurst;
    }

    /**
     * Gets the server address in binary format.
     *
     * @return a byte array containing a network address (4 or 16 bytes), or null if it can not be resolved.
     */
    public final byte[] getHostBytes() {
        byte[] res = null;

        try {
            // A host name, rather than a literal address, may trigger a blocking name lookup. Any
            // failure returns null instead of throwing.
            InetAddress addr = InetAddress.getByName(host);
            res = addr.getAddress();
        } catch (Exception ex) {
            // do nothing.
        }

        return res;
    }

    /**
     * Gets the server address in unicode format.
     *
     * @return a unicode string representing the server address.
     */
    public final String getHost() {
        return host;
    }

    /**
     * A server address is considered unspecified when it is 0.0.0.0.
     *
     * @return true if the link address is unspecified or false otherwise.
     */
    public final boolean isUnspecifiedHost() {
        return host.equals("0.0.0.0");
    }

    /**
     * Sets the low band frequency.
     *
     * @param lowFrequency a number representing a frequency in KHz.
     */
    public final void setLowFrequency(final int lowFrequency) {
        this.lowFrequency = lowFrequency;
    }

    /**
     * Sets the lo band frequency.
     *
     * @param loFrequency a number representing a frequency in KHz.
     */
    public final void setLoFrequency(final int loFrequency) {
        this.loFrequency = loFrequency;
    }

    /**
     * Sets the high band frequency.
     *
     * @param highFrequency a number representing a frequency in Khz.
     */
    public final void setHighFrequency(final int highFrequency) {
        this.highFrequency = highFrequency;
    }

    /**
     * Sets the link polarization.
     *
     * @param polarization a polarization value.
     */
    public final void setPolarization(final byte polarization) {
        this.polarization = polarization;
    }

    /**
     * Sets the link tone burst.
     *
     * @param tb a tone burst value.
     */
    public final void setToneBurst(final byte tb) {
        this.toneBurst = tb;
    }

    /**
     * Sets the server address.
     *
     * @param addr a network address (4 or 16 bytes).
     */
    public final void setHost(final byte[] addr) {
        InetAddress inetAddr = null;

        try {
            inetAddr = InetAddress.getByAddress(addr);
            host = inetAddr.getHostAddress();
        } catch (final Exception ex) {
            // A rejected array, for example one that is not 4 or 16 bytes long, resets the host to
            // the unspecified marker.
            host = new String("0.0.0.0");
        }
    }

    /**
     * Sets the server address in unicode format.
     *
     * @param addr a unicode string representing the server address.
     */
    public final void setHost(final String addr) {
        // Stored unchecked; no resolution happens until getHostBytes.
        host = addr;
    }

    /**
     * Compares two satellite links.
     *
     * @param sl satellite link to compare with.
     *
     * @return true if both are the same or false otherwise.
     */
    public final boolean isSameAs(final SatelliteLink sl) {
        boolean result = false;
        boolean common = false;
        // Every tuning field, including symbolRate (which has no getter), must be equal before the
        // hosts are compared.
        common = (lowFrequency == sl.getLowFrequency());
        common = common && (loFrequency == sl.getLoFrequency());
        common = common && (highFrequency == sl.getHighFrequency());
        common = common && (polarization == sl.getPolarization());
        common = common && (symbolRate == sl.symbolRate);
        common = common && (toneBurst == sl.getToneBurst());

        if (host == null || sl.getHost() == null) {
            result = common && (host == null && sl.getHost() == null);
        } else {
            result = common && (host.equals(sl.getHost()));
        }
        return result;
    }

    /**
     * Determines whether a valid tuning matches with the link.
     *
     * @param tuning satellite tuning.
     *
     * @return true if it matches or false otherwise.
     */
    public final boolean matchesTuning(final SatelliteTuning tuning) {
        boolean result = false;

        if (tuning == null) {
            return false;
        }

        // A zero frequency never matches any link.
        if (tuning.getFrequency() == 0) {
            return false;
        }

        // Link polarization 3 accepts any tuning polarization. Link 1 accepts only tuning 0, and
        // link 2 accepts only tuning 1. Any other link value never matches.
        if (getPolarization() == 3
                || (tuning.getPolarization() == 0
                && getPolarization() == 1)
                || (tuning.getPolarization() == 1
                && getPolarization() == 2)) {
            result = true;
        }
        
        // Tone burst 2 skips the band check. With 0 the frequency must be below highFrequency, and
        // with 1 above it. A frequency exactly equal to highFrequency, or any other tone burst
        // value, never matches. For example, with high 11600000, a tuning of 11700000 matches only
        // tone burst 1 or 2.
        if (getToneBurst() == 2) {
            return result;
        } else {
            result = result && (
                    (tuning.getFrequency() < highFrequency && getToneBurst() == 0)
            || (tuning.getFrequency() > highFrequency && getToneBurst() == 1));
            return result;
        }
    }
}

package com.cytaria.polarcommons.sdp;

/**
 * Implementation of SDP timing parser and generator.
 * (referred in RFC 3264 and RFC 4566)
 */
public final class SdpTiming {
    private long startTime;
    private long stopTime;

    private String repeatInterval;
    private String activeDuration;
    private String[] offsets;

    public SdpTiming() {
        startTime = -1;
        stopTime = -1;
    }

    /**
     * Sets the start- and stoptime for this media.
     * @param newStartTime start time.
     * @param newStopTime stop time.
     */
    public SdpTiming(final long newStartTime, final long newStopTime) {
        startTime = newStartTime;
        stopTime = newStopTime;
    }

    /**
     * Sets start time.
     * @param newStartTime start time.
     */
    public final void setStartTime(final long newStartTime) {
        startTime = newStartTime;
    }

    /**
     * Sets stop time.
     * @param newStopTime stop time.
     */
    public final void setStopTime(final long newStopTime) {
        stopTime = newStopTime;
    }

    /**
     * Sets repeat interval.
     * @param newInterval repeat interval.
     */
    public final void setRepeatInterval(final String newInterval) {
        repeatInterval = newInterval;
    }

    /**
     * Sets active duration.
     * @param newDuration active duration.
     */
    public final void setActiveDuration(final String newDuration) {
        activeDuration = newDuration;
    }

    /**
     * Sets offsets.
     * @param newOffsets offsets from the start time.
     */
    public final void setOffsets(final String[] newOffsets) {
        offsets = newOffsets;
    }

    /**
     * @return the compiled <code>t</code> or
     * <code>r</code> parameter of the SDP attribute.
     */
    @Override
    public final String toString() {
        // check only obligatory fields.
        if (startTime == -1 || stopTime == -1) {
            return null;
        }

        String result = "";

        result = "t=" + Long.toString(startTime) + " " + Long.toString(stopTime) + "\r\n";

        // time repeat part.
        if (repeatInterval != null && activeDuration != null) {
            if (offsets == null) {
                return result;
            }

            result += "r=" + repeatInterval + " " + activeDuration;

            for (int i = 0; i < offsets.length; i++) {
                result += " " + offsets[i];
            }

            result += "\r\n";
        }

        return result;
    }
}

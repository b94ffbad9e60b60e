/*
 * Holds a channel number, a frequency and a bandwidth as plain mutable values behind getters and
 * setters; all three start at zero.
 */
package zenraro.application.user;

public final class ChannelSettings {
    private int channel = 0;
    private double frequency;
    private double bandwidth = 0;

    public final int getChannel() {
        return channel;
    }

    public final double getFrequency() {
        return frequency;
    }

    public final double getBandwidth() {
        return bandwidth;
    }

    public final void setChannel(int channel) {
        this.channel = channel;
    }

    public final void setFrequency(double frequency) {
        this.frequency = frequency;
    }

    public final void setBandwidth(double bandwidth) {
        this.bandwidth = bandwidth;
    }
}

package zenraro.satdata;

/**
 * Tuning parameters as the device manager names them when it makes a blank set; see
 * TuningParams.
 */
public final class TuningData extends TuningParams {

	public TuningData() {
		super();
	}
}

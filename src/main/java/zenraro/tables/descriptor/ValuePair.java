/*
 * Holds two shorts and a boolean with plain accessors, and clone builds a new instance through the
 * setters.
 */
package zenraro.tables.descriptor;

public final class ValuePair {

	private short firstValue;
	private boolean flag;
	private short secondValue;

	public ValuePair() {
	}

	public ValuePair(short firstValue, boolean flag, short secondValue) {
		this.firstValue = firstValue;
		this.flag = flag;
		this.secondValue = secondValue;
	}

	public final short getFirstValue() {
		return firstValue;
	}

	public final void setFirstValue(short firstValue) {
		this.firstValue = firstValue;
	}

	public final boolean isFlag() {
		return flag;
	}

	public final void setFlag(boolean flag) {
		this.flag = flag;
	}

	public final short getSecondValue() {
		return secondValue;
	}

	public final void setSecondValue(short secondValue) {
		this.secondValue = secondValue;
	}

	@Override
	public final ValuePair clone() {
		ValuePair valuePair = new ValuePair();
		valuePair.setFirstValue(getFirstValue());
		valuePair.setFlag(isFlag());
		valuePair.setSecondValue(getSecondValue());
		return valuePair;
	}
}

/*
 * A Typed value of kind 1 that holds a number of seconds as a short.
 */
package com.cytaria.polarplusmanager.failover;

public final class Interval extends Typed {

	private short seconds;

	public Interval(final short newVal) {
		super((byte) 1);

		this.seconds = newVal;
	}

	public final short getSeconds() {
		return seconds;
	}

	public final void setSeconds(final short newVal) {
		seconds = newVal;
	}
}

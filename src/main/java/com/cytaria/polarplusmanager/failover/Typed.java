/*
 * A base for values that carry a kind byte set at construction.
 */
package com.cytaria.polarplusmanager.failover;

public abstract class Typed {

	protected byte kind;

	public Typed(final byte type) {

		this.kind = type;
	}

	public final byte getKind() {
		return kind;
	}
}

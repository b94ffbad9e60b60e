/*
 * Has no state, so clone just returns a new SimpleClone.
 */
package com.cytaria.polarplusmanager.simulcrypt;

final public class SimpleClone extends CloneableBase {
    private static SimpleClone createInstance() {
	return new SimpleClone();
    }

    @Override
    public CloneableBase clone() {
        return SimpleClone.createInstance();
    }
}

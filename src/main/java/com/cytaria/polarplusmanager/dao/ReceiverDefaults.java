/*
 * A subclass of `Options` used as the receiver's default setup, adding no members.
 */
package com.cytaria.polarplusmanager.dao;

public final class ReceiverDefaults extends Options{

}

/*
 * Pairs a primary and a backup Feed with a MappingTable sink, and runs a Synchronizer thread that
 * is told which feed to use. start sets state 1 and launches a new Synchronizer on this handler,
 * and stop interrupts it and sets state 0. switchTo works only between start and stop, because it
 * needs the running worker. Clones share the primary, backup and sink references but never the
 * worker.
 */
package com.cytaria.polarplusmanager.failover;

import com.cytaria.polarplusmanager.dao.MappingTable;

public final class FailoverFeed extends AbstractHandler {
	private Feed primary;
	private Feed backup;
	private MappingTable sink;
	private Synchronizer worker;

	public FailoverFeed(long id, byte type) {
		super((byte) 0, id, type);
	}
	public final Feed getPrimary() {
		return primary;
	}
	public final void setPrimary(Feed primary) {
		this.primary = primary;
	}
	public final Feed getBackup() {
		return backup;
	}
	public final void setBackup(Feed backup) {
		this.backup = backup;
	}
	public final MappingTable getSink() {
		return sink;
	}
	public final void setSink(MappingTable sink) {
		this.sink = sink;
	}
	/**
	 * The copy gets the same id, type, name, state and feed and sink references, but its worker
	 * stays null, so switchTo on a copy throws until start is called on it.
	 */
	private FailoverFeed copy() {
		FailoverFeed handler = new FailoverFeed(id, type);
		
		handler.setName(name);
		handler.setState(state);
		handler.setPrimary(primary);
		handler.setBackup(backup);
		handler.setSink(sink);
		return handler;
	}
	@Override
	public final void start() throws Exception {
		setState((byte) 1);
		worker = new Synchronizer(this);
		worker.start();
	}
	@Override
	public final void stop() {
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
		setState((byte) 0);
	}
	/**
	 * Compares by reference, so an equal but distinct Feed object does not match.
	 */
	public final boolean hasFeed(Feed feed) {
		boolean match;
		
		if ((primary == feed) || (backup == feed)) {
			match = true;
		} else {
			match = false;
		}
		return match;
	}
	/**
	 * The primary is checked first, so when both feeds have the requested type the primary is
	 * chosen.
	 */
	public final void switchTo(byte type) throws Exception {
		Feed feed = null;
		
		// A handler that was never started, or has been stopped, has no worker and rejects the
		// switch.
		if (worker == null) {
			throw new Exception();
		}
		if ((primary != null) && (primary.getType() == type)) {
			feed = primary;
		} else if ((backup != null) && (backup.getType() == type)) {
			feed = backup;
		}
		if (feed == null) {
			throw new Exception();
		}
		worker.saveGroup(feed);
	}
	@Override
	public final Object clone() throws CloneNotSupportedException {
		return copy();
	}
}

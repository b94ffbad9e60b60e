/*
 * Runs failover for an EncoderCluster. run resets the SDI switch, opens one IP channel per
 * remapped source, starts a MulticastMonitor per primary and backup source, and then observes
 * every source. Each type-512 notification goes to handleSourceChange, which dispatches on the
 * mode kind: kind 1 holds a state-3 source behind an ExpiryScheduler before promoting it, and kind
 * 0 acts at once. interrupt undoes run in reverse: it detaches observers, cancels timers, stops
 * workers, tears down channels and resets backup routes. The synchronized methods share the
 * monitor lock, which serializes every routing change.
 */
package com.cytaria.polarplusmanager.failover;

import com.cytaria.polarcommons.ipChannels.IpChannelManager;
import com.cytaria.polarplusmanager.dao.AbstractConnection;
import com.cytaria.polarplusmanager.ha.notification.Notification;

import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;

public final class SourceMonitor extends Thread implements Observer {
	EncoderCluster context;
	private HeartbeatTimer pollTimer;
	private Vector workers;
	/**
	 * Maps a Source to its pending ExpiryScheduler. It is only filled in mode kind 1.
	 */
	private Hashtable expiries;

	public SourceMonitor(EncoderCluster context) {
		this.context = context;
		workers = new Vector(0);
		expiries = new Hashtable();
	}
	/**
	 * A failure for one source skips only that source. workers holds only monitors that started.
	 */
	private void startWorkers() {
		Enumeration elements;
		
		elements = context.getPrimarySources();
		while (elements.hasMoreElements()) {
			try {
				Source entry = (Source) elements.nextElement();
				MulticastMonitor worker = new MulticastMonitor(entry);
				
				worker.start();
				workers.add(worker);
			} catch (Exception e) {
				// No behaviour defined
			}
		}
		elements = context.getBackupSources();
		while (elements.hasMoreElements()) {
			try {
				Source entry = (Source) elements.nextElement();
				MulticastMonitor worker = new MulticastMonitor(entry);
				
				worker.start();
				workers.add(worker);
			} catch (Exception e) {
				// No behaviour defined
			}
		}
	}
	private void stopWorkers() {
		Enumeration elements = workers.elements();

		while (elements.hasMoreElements()) {
			try {
				MulticastMonitor worker = (MulticastMonitor) elements.nextElement();
				
				worker.interrupt();
				// Waits for each worker to end before interrupt tears down the channels it uses.
				worker.join();
			} catch (Exception e) {
				// No behaviour defined
			}
		}
	}
	/**
	 * Index 0 stands in when srcfrom is null. For example, updateRoute(null, b) sets level 0 to
	 * b's slot and then applies it.
	 */
	private void updateRoute(Source srcfrom, Source srcto) throws Exception {
		AbstractConnection sdi = context.getSdiSwitch();
		
		int index = 0;
		if (srcfrom != null) {
			index = sdi.getIndex(srcfrom);
		}
		int slot = sdi.getSlot(srcto);
		sdi.setLevel(index, slot);
		sdi.applySettings();
	}
	private synchronized void cancelExpiries() {
		Set keys = expiries.keySet();
		
		for (Iterator i = keys.iterator(); i.hasNext();) {
			Source key = (Source) i.next();
			ExpiryScheduler expiry = (ExpiryScheduler) expiries.get(key);
			
			// Every timer is cancelled before the table is cleared, so none is left running
			// unreferenced.
			expiry.cancelTimer();
		}
		expiries.clear();
	}
	/**
	 * State 1: a local source with a backup drops its pending hold, a local source without one
	 * takes an unmapped device, and a non-local source is removed. State 3 is described below.
	 */
	private void handleStateWithHold(Source source) {
		ExpiryScheduler entry;
		
		switch (source.getState()) {
		case 1:
			if (context.isLocal(source)) {
				Source backup = context.getBackup(source);
				
				if (backup != null) {
					if ((entry = (ExpiryScheduler) expiries.get(source)) != null) {
						entry.cancelTimer();
						expiries.remove(source);
					}
				} else {
					if ((backup = context.findUnmappedDevice()) != null) {
						try {
							replaceSource(backup, source);
						} catch (Exception e) {
							// No behaviour defined
						}
					}
				}
			} else {
				context.removeSource(source);
			}
			break;
		case 3:
			if (context.isLocal(source)) {
				Source backup = context.getBackup(source);
				
				if (backup != null) {
					// The first report starts the hold timer; if it fires in this state, the source is promoted
					if (expiries.containsKey(source)) {
						try {
							expiries.remove(source);
							promote(source);
							
							// The first primary left in state 1 without a backup is re-dispatched,
							// which for a local one looks for an unmapped device.
							Source replacement;							
							Enumeration enu = context.getPrimarySources();							
							while (enu.hasMoreElements()) {
								replacement = (Source) enu.nextElement();
								if ((replacement.getState() == 1) && (context.getBackup(replacement) == null)) {
									handleSourceChange(replacement);
									break;
								}
							}
						} catch (Exception e) {
							// Cluster state 2 makes handleSourceChange return early for every
							// later change.
							context.setState((byte) 2);
						}
					} else {
						Interval interval = (Interval) context.getMode();
						// Seconds to milliseconds: for example, an interval of 5 gives a delay of
						// 5000.
						long delay = interval.getSeconds() * 1000;
						ExpiryScheduler expiry = new ExpiryScheduler(this, source, delay);
						expiries.put(source, expiry);
					}
				}
			} else {
				if (context.removeSource(source)) {
					Source replacement;
					
					if ((replacement = context.findReplacement(source)) != null) {
						if (replacement.getState() == 1) {
							try {
								checkRoute(source);
							} catch (Exception e) {
								// No behaviour defined
							}
						}
					}
				}
			}
			break;
		}
	}
	/**
	 * Same cases as hold mode, but without timers. A local state-1 source that already has a
	 * backup is left alone, and a state-3 source is removed whether or not it is local.
	 */
	private void handleStateNow(Source source) {
		Source backup;
		
		switch (source.getState()) {
		case 1:
			if (context.isLocal(source)) {
				if ((backup = context.getBackup(source)) == null) {
					if ((backup = context.findUnmappedDevice()) != null) {
						try {
							replaceSource(backup, source);
						} catch (Exception e) {
							// No behaviour defined
						}
					}
				}
			} else {
				context.removeSource(source);
			}
			break;
		case 3:
			if (context.removeSource(source)) {
				Source replacement;
				
				if ((replacement = context.findReplacement(source)) != null) {
					if (replacement.getState() == 1) {
						try {
							checkRoute(source);
						} catch (Exception e) {
							// No behaviour defined
						}
					}
				}
			}
			break;
		}
	}
	/**
	 * Any exception, including one from getMode, puts the cluster into state 2.
	 */
	final synchronized void handleSourceChange(Source source) {
		try {
			if (context.getState() != 1) {
				return;
			}
			switch (context.getMode().getKind()) {
			case 1:
				handleStateWithHold(source);
				break;
			case 0:
				handleStateNow(source);
				break;
			}
		} catch (Exception e) {
			context.setState((byte) 2);
		}
	}
	private void onSourceChanged(Source source) {
		handleSourceChange(source);
	}
	@Override
	public final void interrupt() {
		// Teardown runs in this order so no observer callback or timer acts while workers and
		// channels are being removed.
		pollTimer.cancelTimer();
		
		Enumeration enu;
		
		enu = context.getPrimarySources();
		while (enu.hasMoreElements()) {
			Source source = (Source) enu.nextElement();
			
			source.deleteObserver(this);
		}
		enu = context.getBackupSources();
		while (enu.hasMoreElements()) {
			Source source = (Source) enu.nextElement();
			
			source.deleteObserver(this);
		}
		// Only mode kind 1 fills expiries.
		if (context.getMode().getKind() == 1) {
			cancelExpiries();
		}
		stopWorkers();		
		IpChannelManager ipmgr = context.getIpChannels();
		
		ipmgr.stopAll();
		ipmgr.removeAll();
		
		Source source;
		
		// Each backup's mapping is cleared and its slot is routed back on level 0.
		enu = context.getBackupSources();
		while (enu.hasMoreElements()) {
			source = (Source) enu.nextElement();
			context.setRoute(source, null);
			try {
				updateRoute(null, source);
			} catch (Exception e) {
				// No behaviour defined
			}
		}
		super.interrupt();
	}
	@Override
	public final void run() {
		try {
			AbstractConnection sdi = context.getSdiSwitch();
			
			// A failed reset marks state 2, but startup continues.
			sdi.disconnect();
			sdi.reset();
		} catch (Exception e) {
			context.setState((byte) 2);
		}
		pollTimer = new HeartbeatTimer(this);
		IpChannelManager ipmgr = context.getIpChannels();
		
		Enumeration enu = context.getRemappedAddresses().keys();
		while (enu.hasMoreElements()) {
			Source source;
			InetSocketAddress heartbeat;
			Group group;
			
			source = (Source) enu.nextElement();
			heartbeat = (InetSocketAddress) context.getRemappedAddresses().get(source);
			try {
				// The first address of the first stream group is the video source. A source with
				// no streams throws here and gets no channel.
				group = (Group) source.getStreams().nextElement();
				InetSocketAddress videoaddr = (InetSocketAddress) group.getAddresses().firstElement();
				
				ipmgr.createChannel(videoaddr, heartbeat);
			} catch (Exception e) {
				// No behaviour defined
			}
		}
		ipmgr.startAll();
		startWorkers();
		
		Enumeration elements;
		
		elements = context.getPrimarySources();
		while (elements.hasMoreElements()) {
			Source entry = (Source) elements.nextElement();
			
			// Observers attach last, so state changes raised before this point reach no monitor.
			entry.addObserver(this);
		}
		elements = context.getBackupSources();
		while (elements.hasMoreElements()) {
			Source entry = (Source) elements.nextElement();
			
			entry.addObserver(this);
		}
	}
	/**
	 * checkRoute points the heartbeat channel at srcfrom first. Any backup serving it is then
	 * routed back to level 0 and unmapped.
	 */
	public final synchronized void promote(Source srcfrom) throws Exception {
		checkRoute(srcfrom);
		
		Source srcto;
		
		if ((srcto = context.getBackup(srcfrom)) != null) {
			updateRoute(null, srcto);
			context.setRoute(srcto, null);
		}
	}
	/**
	 * srcfrom is the device taking over srcto. If that device already replaces another source,
	 * that source is promoted first. The switch then routes srcto's index to the device's slot,
	 * and the mapping is recorded.
	 */
	public final synchronized void replaceSource(Source srcfrom, Source srcto) throws Exception {
		Source backup;
		
		if ((backup = context.findReplacement(srcfrom)) != null) {
			promote(backup);
		}
		updateRoute(srcto, srcfrom);
		context.setRoute(srcfrom, srcto);
	}
	public final void update(Observable subject, Object object) {
		// Every notification is cast to Notification, and only type 512 is acted on.
		Notification notify = (Notification) object;
		
		switch (notify.getType()) {
		case 512:
			Source source = (Source) subject;
			
			onSourceChanged(source);
			break;
		default:
			break;
		}
	}
	/**
	 * A local source uses its own heartbeat. A non-local source that is removed uses its
	 * replacement's heartbeat, and otherwise nothing happens.
	 */
	public final void checkRoute(Source srcsrc) throws Exception {
		IpChannelManager ipmgr = context.getIpChannels();
		InetSocketAddress heartbeat = null;
		
		if (context.isLocal(srcsrc)) {
			heartbeat = context.getRemappedAddress(srcsrc);
		} else {
			if (context.removeSource(srcsrc)) {
				Source srcdst = context.findReplacement(srcsrc);
				
				if (srcdst != null) {
					heartbeat = context.getRemappedAddress(srcdst);
				}
			}
		}
		if (heartbeat != null) {
			Group group = (Group) srcsrc.getStreams().nextElement();
			InetSocketAddress srcaddr = (InetSocketAddress) group.getAddresses().firstElement();
			InetSocketAddress curraddr = ipmgr.getSourceAddress(heartbeat);
			
			// The channel is replaced and restarted only when its current source differs, so a
			// repeated call leaves a matching channel running.
			if (!curraddr.equals(srcaddr)) {
				ipmgr.replaceChannel(srcaddr, heartbeat);
				ipmgr.startChannel(heartbeat);
			}
		}
	}
}

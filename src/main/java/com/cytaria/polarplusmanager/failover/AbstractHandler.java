/*
 * Base for failover handlers that hold an id, type, name, mode and state and report changes to
 * java.util.Observable observers. Subclasses supply start and stop. setMode and setState send a
 * ModeNotification1025 or an EmptyNotification1024 to observers only when the new value differs
 * from the current one. A new handler begins in SemiautomaticMode with state 0, and its name stays
 * null until setName is called.
 */
package com.cytaria.polarplusmanager.failover;

import com.cytaria.polarplusmanager.ha.notification.EmptyNotification1024;
import com.cytaria.polarplusmanager.ha.notification.ModeNotification1025;

import java.util.Observable;

/**
 * Object-oriented representation of a failover object.
 */
public abstract class AbstractHandler extends Observable {

    protected long id;
    protected byte type;
    protected String name;
    protected Typed mode;
    protected byte state;
    
    public AbstractHandler(final byte canDelegate, final long id, final byte type) {
        this.id = id;
        this.type = type;
        this.mode = new SemiautomaticMode();
        this.state = 0;
    }

    public abstract void start() throws Exception;

    public abstract void stop();
    
    private void notifyStateChanged() {
        final EmptyNotification1024 response = new EmptyNotification1024();
        // setChanged must come before notifyObservers, because Observable skips its observers when
        // the changed flag is not set.
        setChanged();
        notifyObservers(response);
    }
    
    private void notifyModeChanged() {
        final ModeNotification1025 response = new ModeNotification1025();
        setChanged();
        notifyObservers(response);
    }
    
    public final long getId() {
        return this.id;
    }
    
    public final byte getType() {
        return this.type;
    }
    
    public final String getName() {
        return this.name;
    }
    
    public final void setName(final String name) {
        this.name = name;
    }
    
    public final synchronized Typed getMode() {
        return this.mode;
    }
    
    public final synchronized void setMode(final Typed mode) {
        // Only a mode unequal to the current one is stored and announced, so setting an equal mode
        // sends nothing. getMode and setMode share the instance lock, while the state and name
        // accessors take no lock.
        if (!(this.mode.equals(mode))) {
            this.mode = mode;
            notifyModeChanged();
        }
    }
    
    public final byte getState() {
        return this.state;
    }
    
    public final void setState(final byte state) {
        // State follows the same rule: a change from 0 to 1 notifies observers once, and setting 1
        // again while already 1 sends nothing.
        if (this.state != state) {
            this.state = state;
            notifyStateChanged();
        }
    }
}

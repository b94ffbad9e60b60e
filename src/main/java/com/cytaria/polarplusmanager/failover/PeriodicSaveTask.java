package com.cytaria.polarplusmanager.failover;

import java.util.TimerTask;

/** TimerTask that marks its owner as fired and
 *  lets the owner's synchronizer recheck.
 */
final class PeriodicSaveTask extends TimerTask {
    final DelayTimer  owner;

    PeriodicSaveTask(DelayTimer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Marks the owner first so the recheck below already sees this timer as fired.
        owner.markFired();

        // check synchronizer
        this.owner.synchronizer.recheck();
    }
}

/*
 * Timer task that, when the synchronizer's manager is in state 2, tries to reopen its sink and
 * sets state 1 if that succeeds. It then asks the synchronizer to recheck, whether or not the
 * reopen worked.
 */
package com.cytaria.polarplusmanager.failover;

import java.util.TimerTask;

final class HealthCheckTask extends TimerTask {
    
    final PollTimer owner;
    
    HealthCheckTask(PollTimer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.synchronizer.manager.getState() == 2) {
            try {
                owner.synchronizer.manager.getSink().open();
                owner.synchronizer.manager.setState((byte) 1);
            }
            catch (Exception e) {
                // keep the current state
            }
        }
        owner.synchronizer.recheck();
    }
}

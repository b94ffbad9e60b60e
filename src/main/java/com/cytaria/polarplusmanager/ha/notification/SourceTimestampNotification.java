/*
 * Notification with type code 256 that pairs a Source with a long timestamp. Both are fixed in the
 * constructor, exposed only through getters, and no member changes them.
 */
package com.cytaria.polarplusmanager.ha.notification;

import com.cytaria.polarplusmanager.failover.Source;

public final class SourceTimestampNotification extends Notification {
    private Source source;
    private long timestamp;
    public final Source getSource() {
        return source;
    }

    public final long getTimestamp(){
        return timestamp;
    }

    public SourceTimestampNotification(final Source source, final long timestamp){
        super(256);
        this.source = source;
        this.timestamp = timestamp;
    }
}

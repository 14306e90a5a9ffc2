/*
 * receiveMessage declares no checked exception, so an implementation must handle its own failures.
 */
package org.apache.plexus.messenger.endpoint;

/**
 * Receives every message object that the messenger has converted.
 */
public interface EndPoint
{
    void receiveMessage( Object message );
}

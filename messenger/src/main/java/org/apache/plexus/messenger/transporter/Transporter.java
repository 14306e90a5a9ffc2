/*
 * A marker role that holds only the ROLE key and declares no methods.
 */
package org.apache.plexus.messenger.transporter;

/**
 * Carries messages to and from the messenger; one is looked up for each configured transporter-id.
 */
public interface Transporter
{
    String ROLE = Transporter.class.getName();
}

/*
 * getPersistenceBroker gives the OJB broker through which callers store, query and manage
 * transactions.
 */
package org.apache.plexus.persister;

import org.apache.ojb.broker.PersistenceBroker;

/**
 * Hands out the persistence broker that stores and reads objects.
 */
public interface Persister
{
    String ROLE = Persister.class.getName();

    PersistenceBroker getPersistenceBroker();
}

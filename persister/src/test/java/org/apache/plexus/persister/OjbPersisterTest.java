/*
 * Drives OjbPersister by hand through configure and then initialize, stores two notes, and reads
 * them back. A second test checks that initialize without configure fails with a message naming
 * the missing properties key.
 */
package org.apache.plexus.persister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.TreeMap;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.query.QueryByCriteria;
import org.junit.Test;

public class OjbPersisterTest
{
    private Note note( int id, String text )
    {
        Note note = new Note();

        note.id = id;

        note.text = text;

        return note;
    }

    @Test
    public void brokerStoresAndReadsObjects()
        throws Exception
    {
        // Names OJB.properties and the test repository, which reach the persister only through
        // configure.
        Configuration configuration = new DefaultConfigurationBuilder().build( new ByteArrayInputStream(
            "<configuration><properties>OJB.properties</properties><repository>test</repository></configuration>".getBytes() ) );

        OjbPersister persister = new OjbPersister();

        persister.configure( configuration );

        // Must follow configure, as the second test shows.
        persister.initialize();

        PersistenceBroker broker = persister.getPersistenceBroker();

        // The NOTE table must exist before the first store.
        broker.serviceConnectionManager().getConnection().createStatement().execute( "CREATE TABLE NOTE ( ID INTEGER PRIMARY KEY, TEXT VARCHAR(100) )" );

        broker.beginTransaction();

        broker.store( note( 1, "first" ) );

        broker.store( note( 2, "second" ) );

        broker.commitTransaction();

        // Makes the query build new Note objects from the rows instead of returning the stored
        // instances.
        broker.clearCache();

        TreeMap read = new TreeMap();

        for ( Iterator i = broker.getCollectionByQuery( new QueryByCriteria( Note.class ) ).iterator(); i.hasNext(); )
        {
            Note note = (Note) i.next();

            // A TreeMap sorts by id, so the string compare below does not depend on the order in
            // which the query returns rows.
            read.put( new Integer( note.id ), note.text );
        }

        // TreeMap.toString prints entries in key order, so ids 1 and 2 give "{1=first, 2=second}".
        assertEquals( "{1=first, 2=second}", read.toString() );
    }

    @Test
    public void initializeWithoutConfigureThrows()
    {
        try
        {
            new OjbPersister().initialize();

            fail( "initialize passed without configure" );
        }
        catch ( Exception e )
        {
            // Any exception type passes, as long as its message mentions the
            // ojb.properties.location key.
            assertTrue( e.getMessage(), e.getMessage().indexOf( "ojb.properties.location" ) >= 0 );
        }
    }
}

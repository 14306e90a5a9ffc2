/*
 * Wires the messaging and persistence components together in one run. Implementations are
 * registered by role, then looked up with a Configuration built from an XML string as the hint.
 * One broker from the persister is shared by three steps: the table creation, the endpoint that
 * stores each converted message, and the final query. The INVOICE table is created before any file
 * is passed, so the first store has a table to write into. The cache is cleared before the read,
 * so the printed rows come from the database.
 */
package org.apache.plexus.example;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.query.QueryByCriteria;
import org.apache.plexus.classloader.ResourceManager;
import org.apache.plexus.configuration.PlexusConfigurationHelper;
import org.apache.plexus.context.PlexusContext;
import org.apache.plexus.messenger.DefaultMessenger;
import org.apache.plexus.messenger.Messenger;
import org.apache.plexus.messenger.databinding.MessageReader;
import org.apache.plexus.messenger.databinding.MessageWriter;
import org.apache.plexus.messenger.databinding.castor.CastorMessageReader;
import org.apache.plexus.messenger.databinding.castor.CastorMessageWriter;
import org.apache.plexus.messenger.endpoint.EndPoint;
import org.apache.plexus.messenger.processor.DefaultMessageProcessor;
import org.apache.plexus.messenger.processor.MessageProcessor;
import org.apache.plexus.messenger.validator.Validator;
import org.apache.plexus.messenger.validator.XmlSchemaValidator;
import org.apache.plexus.persister.OjbPersister;
import org.apache.plexus.persister.Persister;
import org.apache.plexus.service.DefaultServiceBroker;

/**
 * Does the container's part: registers the components, starts the persister and the messenger
 * (whose mar directory is the first argument), stores every message that reaches the endpoint and
 * passes each further argument, an XML file, to the messenger.
 */
public class Main
{
    /**
     * Wraps an XML string as a Configuration; getBytes encodes the string with the platform
     * charset.
     */
    private static Configuration configuration( String xml )
        throws Exception
    {
        return PlexusConfigurationHelper.buildFromStream( new ByteArrayInputStream( xml.getBytes() ) );
    }

    public static void main( String[] args )
        throws Exception
    {
        PlexusContext context = new PlexusContext();

        // Stored in the context that every Contextualizable component looked up below receives.
        context.put( "plexus:resource-manager", new ResourceManager( Main.class.getClassLoader() ) );

        DefaultServiceBroker container = new DefaultServiceBroker( context );

        // An id of null makes these the implementations that a lookup with a Configuration hint
        // gets; the validator, reader and writer are found only by their ids xsd and castor.
        container.register( Messenger.ROLE, null, DefaultMessenger.class );

        container.register( MessageProcessor.ROLE, null, DefaultMessageProcessor.class );

        container.register( Validator.ROLE, "xsd", XmlSchemaValidator.class );

        container.register( MessageReader.ROLE, "castor", CastorMessageReader.class );

        container.register( MessageWriter.ROLE, "castor", CastorMessageWriter.class );

        container.register( Persister.ROLE, null, OjbPersister.class );

        // A Configuration hint rather than an id picks the null-id OjbPersister and configures it
        // with these properties and repository names.
        Persister persister = (Persister) container.lookup( Persister.ROLE,
            configuration( "<configuration><properties>OJB.properties</properties><repository>example</repository></configuration>" ) );

        final PersistenceBroker broker = persister.getPersistenceBroker();

        // Created through the broker's own connection before any message arrives, since the
        // endpoint writes rows into this table.
        broker.serviceConnectionManager().getConnection().createStatement().execute(
            "CREATE TABLE INVOICE ( INVOICE_NUMBER INTEGER PRIMARY KEY, CUSTOMER VARCHAR(100) )" );

        // args[0] must be given; with no arguments this line throws
        // ArrayIndexOutOfBoundsException.
        Messenger messenger = (Messenger) container.lookup( Messenger.ROLE,
            configuration( "<configuration><mar-directory>" + args[0] + "</mar-directory></configuration>" ) );

        // Each converted message is stored in its own transaction on the broker that the rest of
        // main also uses.
        messenger.addEndPoint( new EndPoint()
        {
            public void receiveMessage( Object message )
            {
                broker.beginTransaction();

                broker.store( message );

                broker.commitTransaction();

                System.out.println( "Received and stored: " + message );
            }
        } );

        // Starts at 1 because args[0] is the mar directory; each later argument is a file path,
        // opened and handed over in argument order.
        for ( int i = 1; i < args.length; i++ )
        {
            System.out.println( "Passing " + args[i] + " to the messenger" );

            messenger.acceptMessageFromReceptor( new FileInputStream( args[i] ) );
        }

        // Dropping the cached objects makes the query below build its Invoice objects from the
        // rows, so the output shows what was written.
        broker.clearCache();

        // Reads every row of the class mapped to Invoice; the list prints each element through
        // Invoice.toString.
        System.out.println( "Read back from the database: " + broker.getCollectionByQuery( new QueryByCriteria( Invoice.class ) ) );
    }
}

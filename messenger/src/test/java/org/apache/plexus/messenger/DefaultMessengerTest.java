/*
 * Builds two message archives in a temporary folder. Each archive is a jar holding a mar
 * configuration, a processor configuration and a schema. It then looks up a DefaultMessenger over
 * that folder through a broker with every messaging component registered. The tests check that
 * both archives' message ids are registered, how messages reach the endpoints, and that a parse
 * error surfaces. The schema, the processor configuration and the container helpers are static so
 * DefaultMessageProcessorTest can reuse them.
 */
package org.apache.plexus.messenger;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.apache.plexus.classloader.ResourceManager;
import org.apache.plexus.configuration.PlexusConfigurationHelper;
import org.apache.plexus.context.PlexusContext;
import org.apache.plexus.messenger.databinding.MessageReader;
import org.apache.plexus.messenger.databinding.MessageWriter;
import org.apache.plexus.messenger.databinding.castor.CastorMessageReader;
import org.apache.plexus.messenger.databinding.castor.CastorMessageWriter;
import org.apache.plexus.messenger.endpoint.EndPoint;
import org.apache.plexus.messenger.processor.DefaultMessageProcessor;
import org.apache.plexus.messenger.processor.MessageProcessor;
import org.apache.plexus.messenger.validator.Validator;
import org.apache.plexus.messenger.validator.XmlSchemaValidator;
import org.apache.plexus.service.DefaultServiceBroker;
import org.dom4j.DocumentException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DefaultMessengerTest
{
    /**
     * Requires an Invoice root holding number as xs:int, then customer as a string, in that order;
     * a number such as forty-two fails it.
     */
    public static final String SCHEMA = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='Invoice'>"
        + "<xs:complexType><xs:sequence><xs:element name='number' type='xs:int'/>"
        + "<xs:element name='customer' type='xs:string'/></xs:sequence></xs:complexType></xs:element></xs:schema>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DefaultMessenger messenger;

    /**
     * Filled by the endpoint; each test gets a new list, since JUnit makes a new instance for each
     * test method.
     */
    private List received = new ArrayList();

    /**
     * For messageId invoice and root Invoice, it names the processor invoice and binds root
     * Invoice to the test Invoice class. It also points the xsd validator at invoice.xsd and names
     * castor as reader and writer.
     */
    public static String processorConfiguration( String messageId, String rootElement )
    {
        return "<configuration><message-id>" + messageId + "</message-id><message-class>" + Invoice.class.getName()
            + "</message-class><message-root-element>" + rootElement + "</message-root-element>"
            + "<message-validator-id>xsd</message-validator-id><message-validator-schema>" + messageId
            + ".xsd</message-validator-schema><message-reader-id>castor</message-reader-id>"
            + "<message-writer-id>castor</message-writer-id></configuration>";
    }

    /**
     * The same registrations as the example's main, without a persister.
     */
    public static DefaultServiceBroker container( PlexusContext context )
    {
        DefaultServiceBroker container = new DefaultServiceBroker( context );

        container.register( Messenger.ROLE, null, DefaultMessenger.class );

        container.register( MessageProcessor.ROLE, null, DefaultMessageProcessor.class );

        container.register( Validator.ROLE, "xsd", XmlSchemaValidator.class );

        container.register( MessageReader.ROLE, "castor", CastorMessageReader.class );

        container.register( MessageWriter.ROLE, "castor", CastorMessageWriter.class );

        return container;
    }

    public static InputStream stream( String text )
    {
        return new ByteArrayInputStream( text.getBytes() );
    }

    /**
     * Writes a jar of three entries into the temporary folder: the mar configuration that names
     * the processor configuration and schema, then those two files under the message id's names.
     */
    private void writeMar( String name, String messageSetId, String messageId, String rootElement )
        throws Exception
    {
        JarOutputStream jar = new JarOutputStream( new FileOutputStream( new File( folder.getRoot(), name ) ) );

        // Pairs of entry name and content: even indexes are names and odd ones their text, so for
        // invoice the names are mar-configuration/configuration.xml, invoice.xml and invoice.xsd.
        String[] entries = {
            "mar-configuration/configuration.xml",
            "<configuration><message-set-id>" + messageSetId + "</message-set-id><message-configurations>"
                + "<message-configuration><processor-configuration>" + messageId + ".xml</processor-configuration>"
                + "<validation-document>" + messageId + ".xsd</validation-document></message-configuration>"
                + "</message-configurations></configuration>",
            messageId + ".xml", processorConfiguration( messageId, rootElement ),
            messageId + ".xsd", SCHEMA };

        // Steps by two, writing entries[i + 1] as the body of the entry named entries[i]; the
        // array must have an even length.
        for ( int i = 0; i < entries.length; i += 2 )
        {
            jar.putNextEntry( new ZipEntry( entries[i] ) );

            jar.write( entries[i + 1].getBytes() );
        }

        // Closing writes the zip's central directory; without it the jar could not be read as an
        // archive.
        jar.close();
    }

    @Before
    public void setUp()
        throws Exception
    {
        // Both archives must exist before the lookup, since the first test expects their
        // processors right after it.
        writeMar( "a.jar", "papinet", "invoice", "Invoice" );

        writeMar( "b.jar", "other", "order", "Order" );

        PlexusContext context = new PlexusContext();

        context.put( "plexus:resource-manager", new ResourceManager( getClass().getClassLoader() ) );

        // The Configuration hint selects the null-id DefaultMessenger and gives it the folder as
        // its mar-directory.
        messenger = (DefaultMessenger) container( context ).lookup( Messenger.ROLE, PlexusConfigurationHelper.buildFromStream(
            stream( "<configuration><mar-directory>" + folder.getRoot() + "</mar-directory></configuration>" ) ) );
    }

    @Test
    public void startUpRegistersTheProcessorsOfEveryMar()
    {
        // Keys are the message ids from the two processor configurations, not the message set ids
        // papinet and other.
        assertEquals( new HashSet( Arrays.asList( new String[] { "invoice", "order" } ) ), messenger.getMessageProcessors().keySet() );
    }

    @Test
    public void incomingMessageReachesEveryEndPointAndUnmappedOneNone()
        throws Exception
    {
        EndPoint endPoint = new EndPoint()
        {
            public void receiveMessage( Object message )
            {
                received.add( message );
            }
        };

        // Added twice so that the one Invoice message yields two entries, one for each
        // registration.
        messenger.addEndPoint( endPoint );

        messenger.addEndPoint( endPoint );

        messenger.acceptMessageFromReceptor( stream( "<Invoice><number>42</number><customer>Acme</customer></Invoice>" ) );

        // The test expects this Order message to add nothing to the list.
        messenger.acceptMessageFromReceptor( stream( "<Order><number>7</number><customer>Acme</customer></Order>" ) );

        assertEquals( 2, received.size() );

        // Index 1 is the second delivery of the same Invoice message; 42 and Acme come from the
        // XML through the castor reader.
        Invoice invoice = (Invoice) received.get( 1 );

        assertEquals( 42, invoice.getNumber() );

        assertEquals( "Acme", invoice.getCustomer() );
    }

    @Test( expected = DocumentException.class )
    public void malformedIncomingMessageThrowsItsParseError()
        throws Exception
    {
        // The Invoice element is never closed, so reading fails and dom4j's DocumentException
        // reaches the caller unwrapped.
        messenger.acceptMessageFromReceptor( stream( "<Invoice><number>42</number>" ) );
    }
}

/*
 * Looks up one DefaultMessageProcessor for the invoice type through the shared test container and
 * gives it the Invoice schema. It then checks validation and XML writing directly, with no
 * messenger or archive involved.
 */
package org.apache.plexus.messenger.processor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;

import org.apache.plexus.configuration.PlexusConfigurationHelper;
import org.apache.plexus.context.PlexusContext;
import org.apache.plexus.messenger.DefaultMessengerTest;
import org.apache.plexus.messenger.Invoice;
import org.apache.plexus.messenger.validator.ValidationException;
import org.junit.Before;
import org.junit.Test;

public class DefaultMessageProcessorTest
{
    private MessageProcessor processor;

    @Before
    public void setUp()
        throws Exception
    {
        // The Configuration built by processorConfiguration is the hint, so the null-id
        // DefaultMessageProcessor is made and configured with it.
        processor = (MessageProcessor) DefaultMessengerTest.container( new PlexusContext() ).lookup( MessageProcessor.ROLE,
            PlexusConfigurationHelper.buildFromStream( DefaultMessengerTest.stream( DefaultMessengerTest.processorConfiguration( "invoice", "Invoice" ) ) ) );

        // The schema is handed over as a stream here, since no archive holds an invoice.xsd in
        // this test.
        processor.setValidationDocument( DefaultMessengerTest.stream( DefaultMessengerTest.SCHEMA ) );
    }

    @Test
    public void validatePassesAValidMessageAndRejectsAnInvalidOne()
        throws Exception
    {
        processor.validate( DefaultMessengerTest.stream( "<Invoice><number>42</number><customer>Acme</customer></Invoice>" ) );

        try
        {
            // Invalid twice over: forty-two is not an xs:int, and customer is missing.
            processor.validate( DefaultMessengerTest.stream( "<Invoice><number>forty-two</number></Invoice>" ) );

            fail( "an invalid message passed" );
        }
        catch ( ValidationException e )
        {
            // The validator's text must name the bad value forty-two; the message itself is shown
            // when the assertion fails.
            assertTrue( e.getMessage(), e.getMessage().indexOf( "forty-two" ) >= 0 );
        }
    }

    @Test
    public void writeGivesXmlWithTheValues()
        throws Exception
    {
        Invoice invoice = new Invoice();

        invoice.setNumber( 42 );

        invoice.setCustomer( "Acme" );

        StringWriter out = new StringWriter();

        processor.write( invoice, out );

        // Expects the castor writer to put number in an attribute and customer in a child element,
        // under a lower-case invoice element.
        assertTrue( out.toString(), out.toString().indexOf( "<invoice number=\"42\"><customer>Acme</customer></invoice>" ) >= 0 );
    }
}

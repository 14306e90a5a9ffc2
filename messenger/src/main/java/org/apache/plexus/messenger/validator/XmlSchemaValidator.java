/*
 * Compiles a W3C XML Schema from a stream once. It then checks each message stream against that
 * compiled form, using a fresh validator each time. SAX errors are turned into
 * IllegalArgumentException or ValidationException.
 */
package org.apache.plexus.messenger.validator;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Validator for W3C XML Schema documents. Each processor sets its own schema on its own instance.
 */
public class XmlSchemaValidator
    implements Validator
{
    private Schema schema;

    public void setSchema( InputStream schema )
    {
        try
        {
            // An unreadable schema becomes an unchecked IllegalArgumentException that keeps only
            // the SAX message, so setSchema declares no checked exception.
            this.schema = SchemaFactory.newInstance( XMLConstants.W3C_XML_SCHEMA_NS_URI ).newSchema( new StreamSource( schema ) );
        }
        catch ( SAXException e )
        {
            throw new IllegalArgumentException( "Invalid schema: " + e.getMessage() );
        }
    }

    public void validate( InputStream message )
        throws ValidationException, IOException
    {
        try
        {
            // A new Validator on each call, since a javax.xml.validation Validator is not
            // thread-safe while a Schema is; calling this before setSchema throws
            // NullPointerException, and an IOException passes through unwrapped.
            schema.newValidator().validate( new StreamSource( message ) );
        }
        catch ( SAXException e )
        {
            throw new ValidationException( e.getMessage() );
        }
    }
}

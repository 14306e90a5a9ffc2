/*
 * Checked exception carrying only a text message; XmlSchemaValidator fills it with the parser's
 * message.
 */
package org.apache.plexus.messenger.validator;

/**
 * Thrown when a message does not conform to its schema.
 */
public class ValidationException
    extends Exception
{
    public ValidationException( String message )
    {
        super( message );
    }
}

/*
 * Component contract for one message type: it is given a class loader and a validation document,
 * and getMessageId names the type. read and write convert between XML and objects, and validate
 * checks a message and reports nonconformance as ValidationException. The tests set the validation
 * document before calling validate.
 */
package org.apache.plexus.messenger.processor;

import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;

import org.apache.plexus.messenger.validator.ValidationException;

/**
 * Reads, writes and validates the messages of one message type.
 */
public interface MessageProcessor
{
    String ROLE = MessageProcessor.class.getName();

    void setClassLoader( ClassLoader classLoader );

    void setValidationDocument( InputStream validationDocument );

    String getMessageId();

    Object read( Reader reader )
        throws Exception;

    void write( Object message, Writer writer )
        throws Exception;

    void validate( InputStream message )
        throws ValidationException, Exception;
}

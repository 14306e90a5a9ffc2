/*
 * The schema is set once with setSchema, and then validate checks each message stream against it.
 */
package org.apache.plexus.messenger.validator;

import java.io.InputStream;

/**
 * Checks messages against the schema that it is given.
 */
public interface Validator
{
    String ROLE = Validator.class.getName();

    void setSchema( InputStream schema );

    void validate( InputStream message )
        throws ValidationException, Exception;
}

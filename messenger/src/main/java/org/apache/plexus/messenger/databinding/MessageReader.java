/*
 * read builds an object of messageClass from XML text, given a class loader; it may throw any
 * exception.
 */
package org.apache.plexus.messenger.databinding;

import java.io.Reader;

/**
 * Turns XML into an instance of a message class.
 */
public interface MessageReader
{
    String ROLE = MessageReader.class.getName();

    Object read( Class messageClass, ClassLoader classLoader, Reader reader )
        throws Exception;
}

/*
 * write puts a message object's XML onto the given Writer and may throw any exception.
 */
package org.apache.plexus.messenger.databinding;

import java.io.Writer;

/**
 * Turns a message object into XML.
 */
public interface MessageWriter
{
    String ROLE = MessageWriter.class.getName();

    void write( Object message, Writer writer )
        throws Exception;
}

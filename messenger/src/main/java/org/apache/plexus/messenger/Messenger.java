/*
 * Endpoints are registered with addEndPoint; acceptMessageFromReceptor takes one XML message as a
 * stream and may throw any exception.
 */
package org.apache.plexus.messenger;

import java.io.InputStream;

import org.apache.plexus.messenger.endpoint.EndPoint;

/**
 * Turns incoming XML messages into message objects and hands them to its endpoints.
 */
public interface Messenger
{
    String ROLE = Messenger.class.getName();

    void addEndPoint( EndPoint endPoint );

    void acceptMessageFromReceptor( InputStream messageStream )
        throws Exception;
}

/*
 * Lookup runs these steps in order: logging, context, configure (only with a Configuration hint),
 * service, initialize and start. A String hint is the id, and any other hint means id null.
 */
package org.apache.plexus.service;

import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.logger.ConsoleLogger;
import org.apache.avalon.framework.logger.LogEnabled;
import org.apache.plexus.context.Contextualizable;
import org.apache.plexus.context.PlexusContext;

/**
 * Stand-in for the container: maps a role, or a role and an id, to an implementation class. Each
 * lookup makes a new instance and runs the lifecycle steps that it implements.
 */
public class DefaultServiceBroker
    implements ServiceBroker
{
    private Map implementations = new HashMap();

    private PlexusContext context;

    public DefaultServiceBroker( PlexusContext context )
    {
        this.context = context;
    }

    /**
     * An id of null registers the implementation that lookups without a String hint get.
     */
    public void register( String role, String id, Class implementation )
    {
        implementations.put( role + ":" + id, implementation );
    }

    public Object lookup( String role, Object hint )
        throws Exception
    {
        String id = hint instanceof String ? (String) hint : null;

        Class implementation = (Class) implementations.get( role + ":" + id );

        if ( implementation == null )
        {
            throw new Exception( "No implementation of " + role + " with id " + id );
        }

        Object component = implementation.newInstance();

        if ( component instanceof LogEnabled )
        {
            ( (LogEnabled) component ).enableLogging( new ConsoleLogger( ConsoleLogger.LEVEL_INFO ) );
        }

        if ( component instanceof Contextualizable )
        {
            ( (Contextualizable) component ).contextualize( context );
        }

        if ( component instanceof Configurable && hint instanceof Configuration )
        {
            ( (Configurable) component ).configure( (Configuration) hint );
        }

        if ( component instanceof Serviceable )
        {
            ( (Serviceable) component ).service( this );
        }

        if ( component instanceof Initializable )
        {
            ( (Initializable) component ).initialize();
        }

        if ( component instanceof Startable )
        {
            ( (Startable) component ).start();
        }

        return component;
    }
}

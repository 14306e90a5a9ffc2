/*
 * Parses the stream with Avalon's DefaultConfigurationBuilder.
 */
package org.apache.plexus.configuration;

import java.io.InputStream;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;

/**
 * Stand-in for the container's API: builds configurations from XML.
 */
public class PlexusConfigurationHelper
{
    public static Configuration buildFromStream( InputStream stream )
        throws Exception
    {
        return new DefaultConfigurationBuilder().build( stream );
    }
}

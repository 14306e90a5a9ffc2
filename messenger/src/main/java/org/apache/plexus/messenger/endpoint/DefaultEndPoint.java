/*
 * Has empty configure and initialize methods that neither read their arguments nor keep state.
 */
package org.apache.plexus.messenger.endpoint;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

public class DefaultEndPoint
{
    public void configure( Configuration configuration )
        throws ConfigurationException
    {}
    
    public void initialize()
        throws Exception
    {}
}

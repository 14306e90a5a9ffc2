package org.apache.plexus.context;

import org.apache.avalon.framework.context.DefaultContext;

/**
 * Stand-in for the container's API: the context that components are contextualized with.
 */
public class PlexusContext
    extends DefaultContext
{
}

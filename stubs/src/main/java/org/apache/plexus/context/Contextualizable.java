/*
 * One method, given the broker's PlexusContext.
 */
package org.apache.plexus.context;

import org.apache.avalon.framework.context.ContextException;

/**
 * Stand-in for the container's API: a component that reads the container's context.
 */
public interface Contextualizable
{
    void contextualize( PlexusContext context )
        throws ContextException;
}

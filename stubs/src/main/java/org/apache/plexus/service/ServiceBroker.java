package org.apache.plexus.service;

/**
 * Stand-in for the container's API: hands out components by role.
 */
public interface ServiceBroker
{
    /**
     * The hint is the id of one implementation of the role, or the Configuration that the new
     * component gets.
     */
    Object lookup( String role, Object hint )
        throws Exception;
}
